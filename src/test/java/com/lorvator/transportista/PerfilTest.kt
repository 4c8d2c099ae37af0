/*
 * UI tests of the profile screens against the stub backend. They cover editing personal data with
 * a photo and a new password, adding, editing and deleting a vehicle, and logging out, then
 * checking that a fresh launch stays logged out. Each test creates its own account and reads the
 * backend's stored maps to confirm what the app sent.
 */
package com.lorvator.transportista

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PerfilTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun setUp() = Prueba.preparar()

    @After
    fun tearDown() = Prueba.terminar()

    /** Starts the app, logs in and opens the Perfil tab. */
    private fun abrirPerfil(usuario: String) = Prueba.iniciar().also {
        rule.ingresar(usuario)
        rule.tocar("Perfil")
    }

    @Test
    fun editaCelularFotoYContrasenia() {
        val usuario = Prueba.cuenta()
        val scenario = abrirPerfil(usuario)
        rule.tocar("Editar datos")
        // 1144445555 is the phone number cuenta registers with, so seeing it shows the form was
        // filled from the loaded profile.
        rule.esperarTexto("1144445555")
        rule.reemplazar("Celular", "1199998888")
        rule.tocar("Tomar foto de perfil")
        Prueba.devolverFoto(scenario)
        rule.esperarTexto("Cambiar foto de perfil")
        rule.escribir("Nueva contraseña (opcional)", "nueva1")
        rule.escribir("Repetir contraseña", "nueva2")
        rule.tocar("Guardar cambios")
        // Mismatched passwords must be caught on screen before the save goes through.
        rule.esperarTexto("Las contraseñas no coinciden.")
        rule.reemplazar("Repetir contraseña", "nueva1")
        rule.tocar("Guardar cambios")
        rule.esperarTexto("Datos personales actualizados.")
        rule.esperarTexto("Cambios guardados ✓")
        val yo = Prueba.transportista(usuario)
        assertEquals("nueva1", yo["password"])
        // The password is checked as the stub stores it, and the URL prefix shows the new photo
        // was uploaded.
        assertTrue((yo["foto_perfil_url"] as String).startsWith("uploads/transportistas/"))
        rule.tocar("Perfil")
        rule.esperarTexto("Celular: 1199998888")
    }

    @Test
    fun agregaEditaYEliminaUnVehiculo() {
        val usuario = Prueba.cuenta()
        val scenario = abrirPerfil(usuario)
        rule.tocar("Agregar vehículo")
        // With the model still empty, the first save must be refused with the required-fields
        // message.
        rule.escribir("Año", "2020")
        rule.escribir("Patente", "ac456bd")
        rule.tocar("Guardar vehículo")
        rule.esperarTexto("Completá tipo, modelo, año y patente.")
        rule.escribir("Modelo", "Partner")
        rule.tocar("Frente")
        Prueba.devolverFoto(scenario)
        rule.tocar("Trasera")
        Prueba.devolverFoto(scenario, android.graphics.Color.BLUE)
        rule.tocar("Guardar vehículo")
        rule.esperarTexto("Vehículo agregado.")
        val miId = Prueba.transportista(usuario)["id"]
        val nuevo = Prueba.backend.vehiculos.first { it["transportista_id"] == miId && it["modelo"] == "Partner" }
        // The patente was typed in lowercase and must be stored uppercased.
        assertEquals("AC456BD", nuevo["patente"])
        assertTrue((nuevo["foto_vehiculo_trasera_url"] as String).startsWith("uploads/vehiculos/"))

        rule.tocar("Perfil")
        rule.esperarTexto("Utilitario · Partner")
        // An exact-text match skips Editar datos. Index 0 is the Kangoo registered by cuenta and
        // index 1 is the new vehicle, which relies on the list order.
        rule.onAllNodesWithText("Editar")[1].performScrollTo().performClick()
        rule.reemplazar("Patente", "ad789ef")
        rule.tocar("Guardar vehículo")
        rule.esperarTexto("Vehículo actualizado.")
        rule.tocar("Perfil")
        rule.esperarTexto("Año 2020 · Patente AD789EF")
        rule.onAllNodesWithText("Eliminar")[1].performScrollTo().performClick()
        rule.esperarTexto("Vehículo eliminado.")
        // The card goes away only once the shown vehicle list no longer has it, so this waits up
        // to 10 seconds.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Utilitario · Partner").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun cerrarSesionVuelveAlLoginTambienEnFrio() {
        val usuario = Prueba.cuenta()
        val scenario = abrirPerfil(usuario)
        rule.tocar("Cerrar sesión")
        rule.esperarTexto("Ingresar")
        // Closing and relaunching checks that the cleared session is not restored from storage.
        scenario.close()
        Prueba.iniciar()
        rule.esperarTexto("Ingresar")
    }
}
