package com.lorvator.transportista.ui.screens

import androidx.navigation.NavOptionsBuilder

// Bottom-bar navigation: return to the "solicitudes" root keeping tab state, without duplicating destinations.
internal val navigateBottomOptions: NavOptionsBuilder.() -> Unit = {
    popUpTo("solicitudes") { saveState = true }
    launchSingleTop = true
    restoreState = true
}
