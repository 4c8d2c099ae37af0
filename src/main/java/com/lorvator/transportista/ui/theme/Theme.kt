/*
 * Wraps Compose content in MaterialTheme using one fixed light color scheme built from this
 * palette; no dark scheme is selected, so system dark mode leaves colors unchanged.
 */
package com.lorvator.transportista.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not named here keep the lightColorScheme defaults.
 */
private val LightColors = lightColorScheme(
    primary = LorvatorBlack,
    onPrimary = LorvatorWhite,
    secondary = LorvatorOrange,
    tertiary = LorvatorYellow,
    background = LorvatorWhite,
    onBackground = LorvatorBlack,
    surface = LorvatorWhite,
    onSurface = LorvatorBlack,
)

@Composable
fun LorvatorTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LightColors,
        typography = MaterialTheme.typography,
        content = content,
    )
}
