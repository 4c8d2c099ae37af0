/*
 * Returns a trailing-icon lambda that reads a shared MutableState flag. It shows Visibility when
 * the flag is true and VisibilityOff when it is false, tinted LorvatorGray.
 */
package com.lorvator.transportista.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.lorvator.transportista.ui.theme.LorvatorGray

/**
 * The icon is redrawn whenever lorvatorTextFieldVisibilityToggle flips that same state object.
 */
internal fun lorvatorTextFieldTrailingIcon(
    visible: MutableState<Boolean>
): @Composable () -> Unit = {
    Icon(
        imageVector = if (visible.value) Icons.Default.Visibility else Icons.Default.VisibilityOff,
        contentDescription = null,
        tint = LorvatorGray
    )
}
