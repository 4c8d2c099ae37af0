package com.lorvator.transportista

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.lorvator.transportista.data.session.SessionManager
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import stub.backend.StubBackend
import stub.backend.VersionPolicy

/** In-process test backend and user actions on MainActivity. */
object Prueba {
    private lateinit var url: String
    /**
     * Touching backend first starts the server, sets url and publishes the seed requests. preparar
     * does that, so it must run before cuenta, which reads url directly.
     */
    val backend: StubBackend by lazy {
        StubBackend().also {
            // Port 0 lets the system pick a free port. The app finds it through the
            // lorvator.baseUrl property set on the next line.
            url = it.start(0)
            System.setProperty("lorvator.baseUrl", url)
            // The path is relative to the working directory. The backend lives for the whole JVM,
            // so these requests and every test's data stay across tests.
            it.cargarDatos(File("stubs/datos/solicitudes.json"))
        }
    }
    private var contador = 0

    /** Clean state: backend up, version current and no saved session. */
    fun preparar() {
        // Only the version policy is reset. Accounts, offers and requests left by earlier tests
        // remain.
        backend.policy = VersionPolicy()
        runBlocking { SessionManager(ApplicationProvider.getApplicationContext()).clearSession() }
    }

    private val abiertas = mutableListOf<ActivityScenario<MainActivity>>()

    fun iniciar(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { abiertas += it }

    /**
     * Closes the test's activities and lets the main looper run a moment: DataStore runs each edit in
     * its caller's context, and one left waiting would block every later edit.
     */
    fun terminar() {
        // A close that throws must not keep the remaining scenarios open.
        abiertas.forEach { runCatching { it.close() } }
        abiertas.clear()
        dejarCorrer(300)
    }

    /** Runs the main looper for about the given time, so answers already on their way land. */
    fun dejarCorrer(milis: Int) = repeat(milis / 10) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    /** Registers a driver through the backend's API and returns the username. */
    fun cuenta(aprobada: Boolean = true): String {
        // The counter plus nanoTime keeps names apart within the shared backend. The name also
        // serves as DNI because registration rejects a repeated username or DNI.
        val usuario = "chofer${++contador}x${System.nanoTime() % 100000}"
        val json = """{"nombre":"Ana","apellido":"Paz","dni":"$usuario","celular":"1144445555","username":"$usuario",
            "password":"clave1","vehiculo_tipo":"CAMIONETA","vehiculo_modelo":"Kangoo","vehiculo_anio":2018,"vehiculo_patente":"AB123CD"}"""
        val request = Request.Builder().url(url + "api/auth/transportistas/register")
            .post(json.toRequestBody("application/json".toMediaType())).build()
        // The response is not checked. A failed registration only shows later, when transportista
        // finds no match and throws.
        OkHttpClient().newCall(request).execute().close()
        // Ids start at 1, so id 0 matches no one and the username selects the driver.
        if (aprobada) backend.estadoTransportista(0, "APROBADO", usuario)
        return usuario
    }

    /** A customer publishes a request from the given origin to Tigre. */
    fun publicar(origen: String): Long {
        val json = """{"usuario_id":700,"nombre":"Lucía","apellido":"Sosa","origen_texto":"$origen","destino_texto":"Tigre",
            "descripcion_carga":"Sillas","vehiculo_requerido":"UTILITARIO"}"""
        @Suppress("UNCHECKED_CAST")
        return (backend.publicar(JsonParser.parseString(json).asJsonObject) as Map<String, Any?>)["id"] as Long
    }

    fun transportista(usuario: String) = backend.transportistas.first { it["username"] == usuario }

    fun foto(color: Int = Color.RED): Bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** Hands a photo over as the result of the camera app that was opened. */
    fun devolverFoto(scenario: ActivityScenario<MainActivity>, color: Int = Color.RED) = scenario.onActivity { activity ->
        val shadow = shadowOf(activity)
        // This is the camera intent the last tap started, so call it right after that tap and once
        // per photo.
        val started = shadow.nextStartedActivityForResult
        // The camera app returns its small picture as a Bitmap in the "data" extra.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("data", foto(color)))
    }
}

/** Waits for a text; in lazy lists it scrolls them to find it. */
fun ComposeTestRule.esperarTexto(texto: String, substring: Boolean = false) = waitUntil(15_000) {
    // If the text isn't found, each lazy list is scrolled in turn. performScrollToNode throws when
    // a list lacks the text, and runCatching turns that into false.
    val encontrado = onAllNodesWithText(texto, substring = substring).fetchSemanticsNodes().isNotEmpty()
    encontrado || onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().indices.any { i ->
        runCatching { onAllNodes(hasScrollToIndexAction())[i].performScrollToNode(hasText(texto, substring)) }.isSuccess
    }
}

private fun ComposeTestRule.visible(texto: String): SemanticsNodeInteraction {
    esperarTexto(texto)
    // performScrollTo fails on a node outside a scrollable container, which is not an error here.
    return onNodeWithText(texto).apply { runCatching { performScrollTo() } }
}

/**
 * performTextInput adds to what the field already holds; use reemplazar to overwrite.
 */
fun ComposeTestRule.escribir(campo: String, texto: String) = visible(campo).performTextInput(texto)

fun ComposeTestRule.tocar(texto: String) = visible(texto).performClick()

/** Logs in with the given account and waits for the request list. */
fun ComposeTestRule.ingresar(usuario: String, clave: String = "clave1") {
    esperarTexto("Ingresar")
    escribir("Usuario", usuario)
    escribir("Contraseña", clave)
    onNodeWithText("Ingresar").performClick()
    esperarTexto("Solicitudes disponibles")
}

fun ComposeTestRule.reemplazar(campo: String, texto: String) = visible(campo).performTextReplacement(texto)
