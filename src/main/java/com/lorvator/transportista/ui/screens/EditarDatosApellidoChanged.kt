/*
 * Stores each surname edit and clears saveDoneState, so any earlier saved mark is dropped.
 */
package com.lorvator.transportista.ui.screens

import androidx.compose.runtime.MutableState

internal fun EditarDatosApellidoChanged(apellidoState: MutableState<String>, saveDoneState: MutableState<Boolean>): (String) -> Unit = { nuevo -> apellidoState.value = nuevo; saveDoneState.value = false }
