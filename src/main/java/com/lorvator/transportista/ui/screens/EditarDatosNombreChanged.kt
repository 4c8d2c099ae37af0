/*
 * Stores each first-name edit and clears saveDoneState, dropping any earlier saved mark.
 */
package com.lorvator.transportista.ui.screens

import androidx.compose.runtime.MutableState

internal fun EditarDatosNombreChanged(nombreState: MutableState<String>, saveDoneState: MutableState<Boolean>): (String) -> Unit = { nuevo -> nombreState.value = nuevo; saveDoneState.value = false }
