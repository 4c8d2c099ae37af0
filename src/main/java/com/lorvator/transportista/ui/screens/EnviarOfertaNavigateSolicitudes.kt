/*
 * No-argument callback that navigates to the "solicitudes" route, which must match a destination
 * registered in the NavController's graph.
 */
package com.lorvator.transportista.ui.screens

import androidx.navigation.NavController

internal class EnviarOfertaNavigateSolicitudes(
    private val navController: NavController
) : Function0<Unit> {
    override fun invoke() {
        navController.navigate("solicitudes")
    }
}
