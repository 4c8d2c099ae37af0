/*
 * Stores each phone edit and resets saveDoneState to false, so the form stops counting as saved.
 */
package com.lorvator.transportista.ui.screens

import androidx.compose.runtime.MutableState

internal fun EditarDatosCelularChanged(celularState: MutableState<String>, saveDoneState: MutableState<Boolean>): (String) -> Unit = { nuevo -> celularState.value = nuevo; saveDoneState.value = false }
