/*
 * Robolectric UI tests that drive the activity started by Prueba.iniciar for driver sign-up,
 * login, the version check at start and the end of a session when the driver is blocked. Each test
 * starts from Prueba.preparar and ends with Prueba.terminar. A test may change Prueba.backend
 * before or during the run, either its version policy or a driver's state. It then waits for
 * on-screen texts and reads the backend's records to check what reached it.
 */
package com.lorvator.transportista

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.backend.VersionPolicy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RegistroYVersionTest {
    /**
     * The rule sets no content of its own: the screens come from the activity that Prueba.iniciar
     * starts, and the rule only finds and drives their nodes.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun setUp() = Prueba.preparar()

    @After
    fun tearDown() = Prueba.terminar()

    @Test
    fun registroConFotosIngresoYSesionGuardada() {
        // The username is made from nanoTime modulo 100000, for example nuevo42137, and the DNI
        // reuses it as Dnuevo42137. Repeated runs are then less likely to hit an existing username
        // or DNI, though values can still repeat within that range.
        val usuario = "nuevo${System.nanoTime() % 100000}"
        val scenario = Prueba.iniciar()
        rule.tocar("Crear cuenta de transportista")
        rule.escribir("Nombre y apellido", "Juan Carlos Pérez")
        rule.escribir("DNI", "D$usuario")
        rule.escribir("Celular", "1133334444")
        rule.escribir("Usuario", usuario)
        rule.escribir("Contraseña", "secreta")
        rule.escribir("Modelo", "Hilux")
        rule.escribir("Año", "2019")
        rule.escribir("Patente", "ae111zz")
        rule.tocar("Tomar foto de rostro")
        // Each photo tap is followed by Prueba.devolverFoto on the same scenario before any other
        // control is touched, so the three photos are answered in turn.
        Prueba.devolverFoto(scenario)
        rule.tocar("Frente")
        Prueba.devolverFoto(scenario)
        rule.tocar("Trasera")
        Prueba.devolverFoto(scenario)
        rule.tocar("Crear cuenta")
        rule.esperarTexto("Cuenta creada. Tu registro queda pendiente de aprobación por el administrador.")
        val yo = Prueba.transportista(usuario)
        // The typed "Juan Carlos Pérez" must be stored with apellido "Carlos Pérez", and the plate
        // typed as ae111zz must be stored upper-cased.
        assertEquals("Carlos Pérez", yo["apellido"])
        assertEquals("PENDIENTE", yo["estado_validacion"])
        val vehiculo = Prueba.backend.vehiculos.first { it["transportista_id"] == yo["id"] }
        assertEquals("AE111ZZ", vehiculo["patente"])
        assertTrue(listOf(yo["foto_perfil_url"], vehiculo["foto_vehiculo_url"], vehiculo["foto_vehiculo_trasera_url"]).all { it != null })

        rule.ingresar(usuario, "secreta")
        // Waits up to 10 s for the driver's fcm_token to carry the "fcm-" prefix that the
        // FirebaseMessaging stub gives its token.
        rule.waitUntil(10_000) { (Prueba.transportista(usuario)["fcm_token"] as String?)?.startsWith("fcm-") == true }
        scenario.close()
        // Starting a second activity after closing the first checks that the saved session skips
        // login: the list appears, along with a greeting that uses the first name only.
        Prueba.iniciar()
        rule.esperarTexto("Solicitudes disponibles")
        rule.esperarTexto("Buen día, Juan")
    }

    @Test
    fun registroIncompletoDaElMensajeDelViewModel() {
        Prueba.iniciar()
        rule.tocar("Crear cuenta de transportista")
        rule.escribir("Nombre y apellido", "Juan Pérez")
        rule.tocar("Crear cuenta")
        // With only the name filled, the expected message names every other required field.
        rule.esperarTexto("Completá nombre, DNI, celular, usuario, contraseña, modelo, año y patente.")
    }

    @Test
    fun versionMenorALaMinimaBloquea() {
        // A minimum of 2 is expected to force the update, so this test relies on the app's
        // installed versionCode being below 2.
        Prueba.backend.policy = VersionPolicy(versionCodeActual = 3, versionCodeMinimo = 2, urlApk = "https://descargas.example/app.apk")
        Prueba.iniciar()
        rule.esperarTexto("Actualización obligatoria")
    }

    @Test
    fun mantenimientoBloquea() {
        Prueba.backend.policy = VersionPolicy(mantenimiento = true)
        Prueba.iniciar()
        rule.esperarTexto("LORVATOR en mantenimiento")
    }

    @Test
    fun actualizacionOpcionalAbreLaUrlDelApk() {
        // Current version 2 with the minimum left at its default of 1 should offer the update
        // without forcing it.
        Prueba.backend.policy = VersionPolicy(versionCodeActual = 2, urlApk = "https://descargas.example/app.apk")
        val scenario = Prueba.iniciar()
        rule.esperarTexto("Actualización opcional")
        rule.tocar("Actualizar")
        scenario.onActivity { activity ->
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("https://descargas.example/app.apk", intent.dataString)
        }
        rule.esperarTexto("Ingresar")
    }

    @Test
    fun bloqueoDelTransportistaCierraLaSesion() {
        val usuario = Prueba.cuenta()
        Prueba.iniciar()
        rule.ingresar(usuario)
        // StubBackend's ids start at 1, so id 0 matches no driver and the username selects the one
        // to block.
        Prueba.backend.estadoTransportista(0, "BLOQUEADO", usuario)
        // Moves the main looper's clock 21 s ahead so that timed work due within that span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        rule.esperarTexto("Usuario bloqueado")
        rule.esperarTexto("Ingresar")
    }
}
