/*
 * Robolectric UI tests of the request list after logging in with an account from Prueba.cuenta.
 * They cover sending an offer, refusing a zero price, toggling availability, a new request
 * arriving later, and a request deleted while listed. Each test drives the screens through the
 * rule. It then checks Prueba.backend's lists (ofertas, transportistas, notificaciones) for what
 * the app sent.
 */
package com.lorvator.transportista

import android.os.Looper
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SolicitudesTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun setUp() = Prueba.preparar()

    @After
    fun tearDown() = Prueba.terminar()

    @Test
    fun ofertaConPrecioEsArLlegaAlBackendYVuelveALaLista() {
        val usuario = Prueba.cuenta()
        Prueba.iniciar()
        rule.ingresar(usuario)
        rule.tocar("Palermo, CABA → Quilmes, Buenos Aires")
        // substring = true because the load text only has to appear inside a longer text.
        rule.esperarTexto("Heladera (70 x 65 x 180 cm, 60 kg)", substring = true)
        rule.esperarTexto("Camioneta")
        // The price uses a dot for thousands and a comma for decimals. The offer stored in the
        // backend must hold 1250.5, so the app has to convert the text before sending it.
        rule.escribir("Precio (ej. 1.250,50)", "1.250,50")
        rule.tocar("Enviar oferta")
        rule.esperarTexto("Oferta enviada.")
        rule.esperarTexto("Solicitudes disponibles")
        // last() takes the newest offer, which assumes nothing else added an offer after this one.
        val oferta = Prueba.backend.ofertas.last()
        assertEquals(1250.5, oferta["precio"])
        assertEquals(Prueba.transportista(usuario)["id"], oferta["transportista_id"])
    }

    @Test
    fun precioCeroNoSeEnvia() {
        val usuario = Prueba.cuenta()
        Prueba.iniciar()
        rule.ingresar(usuario)
        rule.tocar("Rosario Centro → Funes, Santa Fe")
        rule.esperarTexto("Express")
        rule.escribir("Precio (ej. 1.250,50)", "0")
        rule.tocar("Enviar oferta")
        rule.esperarTexto("Ingresá un valor válido para ofertar.")
    }

    @Test
    fun disponibilidadSeGuardaEnElBackend() {
        val usuario = Prueba.cuenta()
        Prueba.iniciar()
        rule.ingresar(usuario)
        rule.esperarTexto("Activo")
        // onNode fails unless exactly one toggleable node matches, so the availability switch must
        // be the only one on screen.
        rule.onNode(isToggleable()).performClick()
        rule.esperarTexto("Inactivo")
        rule.tocar("Perfil")
        rule.esperarTexto("Cerrar sesión")
        // Going to Perfil and back checks that the "Inactivo" state outlives the screen change.
        rule.tocar("Solicitudes")
        rule.esperarTexto("Inactivo")
        rule.waitUntil(10_000) { Prueba.transportista(usuario)["disponibilidad"] == "INACTIVO" }
    }

    @Test
    fun solicitudNuevaLlegaConElSondeoYSuAvisoQuedaLeido() {
        val usuario = Prueba.cuenta()
        Prueba.iniciar()
        rule.ingresar(usuario)
        // The request is published after login, so only a list load made later can show it. The
        // looper is therefore advanced 21 s.
        val id = Prueba.publicar("Nuevo Origen $usuario")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        rule.esperarTexto("Nuevo Origen $usuario → Tigre")
        val miId = Prueba.transportista(usuario)["id"]
        // Passes once this driver's notification for the new request has leida == 1.
        rule.waitUntil(10_000) {
            Prueba.backend.notificaciones.any { it["destinatario_id"] == miId && it["solicitud_id"] == id && it["leida"] == 1 }
        }
    }

    @Test
    fun solicitudEliminadaDesapareceAlAbrirla() {
        val usuario = Prueba.cuenta()
        // Published before login, so it is already in the first list shown.
        val id = Prueba.publicar("Borrada $usuario")
        Prueba.iniciar()
        rule.ingresar(usuario)
        rule.esperarTexto("Borrada $usuario → Tigre")
        // Login starts more list loads than the one shown; they land before the request is deleted.
        Prueba.dejarCorrer(2_000)
        // The deletion happens only in the backend, so the row stays listed until it is tapped.
        // Opening it must then show the deletion message and drop the row.
        Prueba.backend.eliminarSolicitud(id)
        rule.tocar("Borrada $usuario → Tigre")
        rule.esperarTexto("Solicitud eliminada por el usuario.")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Borrada $usuario → Tigre").fetchSemanticsNodes().isEmpty() }
    }
}
