/*
 * UI tests of the history tab. A driver sends an offer on a freshly published request, then rates
 * or reports the customer from its entry in Historial. Each test then checks the stored record on
 * the stub backend.
 */
package com.lorvator.transportista

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistorialTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun setUp() = Prueba.preparar()

    @After
    fun tearDown() = Prueba.terminar()

    /** An offer sent from the app; with aceptada, the customer accepts it. Opens its state from Historial. */
    private fun abrirOferta(aceptada: Boolean): Long {
        val usuario = Prueba.cuenta()
        // The origin includes the unique username, so the route text matches only this test's
        // request among the preloaded ones.
        val origen = "Historial $usuario"
        val solicitudId = Prueba.publicar(origen)
        Prueba.iniciar()
        rule.ingresar(usuario)
        rule.tocar("$origen → Tigre")
        rule.escribir("Precio (ej. 1.250,50)", "2.500")
        rule.tocar("Enviar oferta")
        rule.esperarTexto("Oferta enviada.")
        // Read straight from the backend to get the offer id, which is needed to change the
        // offer's state.
        val oferta = Prueba.backend.ofertas.first { it["solicitud_id"] == solicitudId }
        rule.tocar("Historial")
        // The typed 2.500 is expected back as $ 2.500,00, with the dot taken as a thousands
        // separator.
        rule.esperarTexto("Oferta: $ 2.500,00 · OFERTADA")
        rule.esperarTexto("Cliente: Lucía Sosa")
        // The state is changed on the backend before the request is reopened, so the detail shows
        // it when it loads.
        if (aceptada) Prueba.backend.estadoOferta(oferta["id"] as Long, "ACEPTADA")
        rule.tocar("$origen → Tigre")
        rule.esperarTexto("Valorar")
        return solicitudId
    }

    @Test
    fun valoraAlClienteUnaVezYLaSegundaEsRechazada() {
        val solicitudId = abrirOferta(aceptada = true)
        rule.tocar("Valorar")
        rule.onNodeWithContentDescription("Estrella 4").performClick()
        rule.escribir("Comentario", "Muy amable")
        rule.tocar("Enviar valoración")
        rule.esperarTexto("Valoración registrada correctamente.")
        val valoracion = Prueba.backend.valoraciones.first { it["solicitud_id"] == solicitudId }
        assertEquals(4, valoracion["estrellas"])
        assertEquals("Muy amable", valoracion["comentario"])
        // A second rating of the same request, sent without picking stars again, must come back
        // with the already-rated message.
        rule.tocar("Valorar")
        rule.tocar("Enviar valoración")
        rule.esperarTexto("Ya valoraste esta solicitud")
    }

    @Test
    fun reportaAlClienteConMotivo() {
        val solicitudId = abrirOferta(aceptada = false)
        rule.tocar("Reportar")
        // Sending with an empty motive must first show the validation message.
        rule.tocar("Enviar reporte")
        rule.esperarTexto("Indicá el motivo del reporte.")
        rule.escribir("Motivo", "No respondió")
        rule.tocar("Enviar reporte")
        rule.esperarTexto("Reporte enviado correctamente.")
        assertEquals("No respondió", Prueba.backend.reportes.first { it["solicitud_id"] == solicitudId }["motivo"])
    }
}
