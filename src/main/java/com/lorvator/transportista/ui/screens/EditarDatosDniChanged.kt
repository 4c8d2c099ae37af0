/*
 * Stores each DNI edit and resets saveDoneState, so the form no longer reads as saved.
 */
package com.lorvator.transportista.ui.screens

import androidx.compose.runtime.MutableState

internal fun EditarDatosDniChanged(dniState: MutableState<String>, saveDoneState: MutableState<Boolean>): (String) -> Unit = { nuevo -> dniState.value = nuevo; saveDoneState.value = false }
