/*
 * Returns a click handler that inverts the shared visibility flag on each call.
 */
package com.lorvator.transportista.ui.screens

import androidx.compose.runtime.MutableState

internal fun lorvatorTextFieldVisibilityToggle(visible: MutableState<Boolean>): () -> Unit = { visible.value = !visible.value }
