package com.lorvator.transportista

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.lorvator.transportista.ui.screens.AppScaffold
import com.lorvator.transportista.ui.screens.EditarDatosScreen
import com.lorvator.transportista.ui.screens.EditarVehiculoScreen
import com.lorvator.transportista.ui.screens.EnviarOfertaScreen
import com.lorvator.transportista.ui.screens.EstadoOfertaScreen
import com.lorvator.transportista.ui.screens.HistorialScreen
import com.lorvator.transportista.ui.screens.InicioScreen
import com.lorvator.transportista.ui.screens.LoginScreen
import com.lorvator.transportista.ui.screens.PerfilScreen
import com.lorvator.transportista.ui.screens.RegistroScreen
import com.lorvator.transportista.ui.theme.LorvatorTheme
import com.lorvator.transportista.viewmodel.MainViewModel

/** The only activity: version check and navigation between screens. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val vm: MainViewModel = viewModel()
            val version by vm.versionStatus.collectAsState()
            LorvatorTheme {
                AppVersionGate(
                    status = version,
                    onOpenUpdateUrl = { url -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                ) {
                    LorvatorApp(vm)
                }
            }
        }
    }
}

private val rutasSinSesion = setOf("login", "registro")

/** The app's routes; without a session it always goes back to login. */
@Composable
private fun LorvatorApp(vm: MainViewModel) {
    val navController = rememberNavController()
    val session by vm.session.collectAsState()
    val entry by navController.currentBackStackEntryAsState()
    val ruta = entry?.destination?.route

    LaunchedEffect(session == null, ruta) {
        // A session saved at start goes straight to solicitudes; one closed or blocked goes to login.
        if (ruta == null) return@LaunchedEffect
        if (session != null && ruta == "login") irA(navController, "solicitudes")
        if (session == null && ruta !in rutasSinSesion) irA(navController, "login")
    }

    NavHost(navController, startDestination = "login") {
        composable("login") {
            LoginScreen(vm, onLogin = { irA(navController, "solicitudes") }, onRegistro = { navController.navigate("registro") })
        }
        composable("registro") { RegistroScreen(vm, onRegistrado = { navController.popBackStack() }) }
        composable("solicitudes") {
            AppScaffold(navController, "solicitudes", vm) { InicioScreen(vm) { navController.navigate("oferta") } }
        }
        composable("oferta") { AppScaffold(navController, "solicitudes", vm) { EnviarOfertaScreen(vm, navController) } }
        composable("historial") {
            AppScaffold(navController, "historial", vm) { HistorialScreen(vm) { navController.navigate("estado_oferta") } }
        }
        composable("estado_oferta") { AppScaffold(navController, "historial", vm) { EstadoOfertaScreen(vm) } }
        composable("perfil") {
            AppScaffold(navController, "perfil", vm) {
                PerfilScreen(
                    vm,
                    onEditarDatos = { navController.navigate("editar_datos") },
                    onEditarVehiculo = { id -> navController.navigate("editar_vehiculo/$id") },
                    onLogout = { irA(navController, "login") }
                )
            }
        }
        composable("editar_datos") { AppScaffold(navController, "perfil", vm) { EditarDatosScreen(vm) } }
        composable("editar_vehiculo/{id}") { backStackEntry ->
            val id = backStackEntry.arguments?.getString("id")?.toLongOrNull() ?: 0L
            AppScaffold(navController, "perfil", vm) { EditarVehiculoScreen(vm, id) { navController.popBackStack() } }
        }
    }
}

/** Navigates to the route, leaving it alone on the back stack. */
private fun irA(navController: NavHostController, ruta: String) {
    navController.navigate(ruta) {
        popUpTo(navController.graph.id) { inclusive = true }
        launchSingleTop = true
    }
}
