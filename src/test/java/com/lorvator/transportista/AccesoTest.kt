/*
 * UI tests of the login flow, which launch MainActivity under Robolectric against the in-process
 * stub backend. They check the message for empty fields, the message for a wrong password, and the
 * request list shown after a good login.
 */
package com.lorvator.transportista

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccesoTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * preparar clears any saved session before each test, so every launch starts on the login
     * screen.
     */
    @Before
    fun setUp() = Prueba.preparar()

    @After
    fun tearDown() = Prueba.terminar()

    @Test
    fun arrancaEnLoginYPideCompletarCampos() {
        Prueba.iniciar()
        rule.esperarTexto("Ingresar")
        rule.onNodeWithText("Ingresar").performClick()
        rule.esperarTexto("Completá usuario y contraseña.")
    }

    @Test
    fun credencialesIncorrectasDanSuMensaje() {
        // cuenta registers the account with password clave1, so otra is always rejected.
        val usuario = Prueba.cuenta()
        Prueba.iniciar()
        rule.esperarTexto("Ingresar")
        rule.escribir("Usuario", usuario)
        rule.escribir("Contraseña", "otra")
        rule.onNodeWithText("Ingresar").performClick()
        rule.esperarTexto("Usuario o contraseña incorrectos. Verificá los datos e intentá nuevamente.")
    }

    @Test
    fun ingresaYMuestraSolicitudes() {
        val usuario = Prueba.cuenta()
        Prueba.iniciar()
        rule.ingresar(usuario)
        // Ana is the first name cuenta registers with. The route line comes from the request data
        // the backend loads at startup.
        rule.esperarTexto("Buen día, Ana")
        rule.esperarTexto("Palermo, CABA → Quilmes, Buenos Aires")
    }
}
