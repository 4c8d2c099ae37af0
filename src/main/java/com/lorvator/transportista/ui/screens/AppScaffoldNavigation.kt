/*
 * Builds the content lambda for a RowScope bar with three fixed entries: solicitudes, historial
 * and perfil. The caller passes the current route and receives the chosen route through
 * onNavigate.
 */
package com.lorvator.transportista.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable

/**
 * Selection is an exact string comparison, so any current value other than these three literals
 * leaves every item unselected. Clicking the item that is already selected still calls onNavigate.
 */
internal fun appScaffoldNavigation(
    current: String,
    onNavigate: (String) -> Unit
): @Composable RowScope.() -> Unit = {
    NavItem(
        icon = Icons.Default.List,
        label = "Solicitudes",
        selected = current == "solicitudes",
        onClick = { onNavigate("solicitudes") }
    )
    NavItem(
        icon = Icons.Default.History,
        label = "Historial",
        selected = current == "historial",
        onClick = { onNavigate("historial") }
    )
    NavItem(
        icon = Icons.Default.Person,
        label = "Perfil",
        selected = current == "perfil",
        onClick = { onNavigate("perfil") }
    )
}
