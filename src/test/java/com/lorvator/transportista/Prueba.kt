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

/** Backend de prueba en proceso y acciones de usuario sobre MainActivity. */
object Prueba {
    private lateinit var url: String
    val backend: StubBackend by lazy {
        StubBackend().also {
            url = it.start(0)
            System.setProperty("lorvator.baseUrl", url)
            it.cargarDatos(File("stubs/datos/solicitudes.json"))
        }
    }
    private var contador = 0

    /** Estado limpio: backend arriba, versión al día y sin sesión guardada. */
    fun preparar() {
        backend.policy = VersionPolicy()
        runBlocking { SessionManager(ApplicationProvider.getApplicationContext()).clearSession() }
    }

    private val abiertas = mutableListOf<ActivityScenario<MainActivity>>()

    fun iniciar(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { abiertas += it }

    /**
     * Cierra las actividades del test y deja correr el hilo principal un momento: DataStore ejecuta
     * cada edición en el contexto de quien la pidió, y una que quedara sin correr trabaría las siguientes.
     */
    fun terminar() {
        abiertas.forEach { runCatching { it.close() } }
        abiertas.clear()
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Registra un transportista por la API del backend y devuelve su usuario. */
    fun cuenta(aprobada: Boolean = true): String {
        val usuario = "chofer${++contador}x${System.nanoTime() % 100000}"
        val json = """{"nombre":"Ana","apellido":"Paz","dni":"$usuario","celular":"1144445555","username":"$usuario",
            "password":"clave1","vehiculo_tipo":"CAMIONETA","vehiculo_modelo":"Kangoo","vehiculo_anio":2018,"vehiculo_patente":"AB123CD"}"""
        val request = Request.Builder().url(url + "api/auth/transportistas/register")
            .post(json.toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().close()
        if (aprobada) backend.estadoTransportista(0, "APROBADO", usuario)
        return usuario
    }

    /** Un cliente publica una solicitud de origen dado hacia Tigre. */
    fun publicar(origen: String): Long {
        val json = """{"usuario_id":700,"nombre":"Lucía","apellido":"Sosa","origen_texto":"$origen","destino_texto":"Tigre",
            "descripcion_carga":"Sillas","vehiculo_requerido":"UTILITARIO"}"""
        @Suppress("UNCHECKED_CAST")
        return (backend.publicar(JsonParser.parseString(json).asJsonObject) as Map<String, Any?>)["id"] as Long
    }

    fun transportista(usuario: String) = backend.transportistas.first { it["username"] == usuario }

    fun foto(color: Int = Color.RED): Bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** Entrega una foto como resultado de la app de cámara que se abrió. */
    fun devolverFoto(scenario: ActivityScenario<MainActivity>, color: Int = Color.RED) = scenario.onActivity { activity ->
        val shadow = shadowOf(activity)
        val started = shadow.nextStartedActivityForResult
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("data", foto(color)))
    }
}

/** Espera un texto; en las listas perezosas lo busca desplazándolas. */
fun ComposeTestRule.esperarTexto(texto: String, substring: Boolean = false) = waitUntil(15_000) {
    val encontrado = onAllNodesWithText(texto, substring = substring).fetchSemanticsNodes().isNotEmpty()
    encontrado || onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().indices.any { i ->
        runCatching { onAllNodes(hasScrollToIndexAction())[i].performScrollToNode(hasText(texto, substring)) }.isSuccess
    }
}

private fun ComposeTestRule.visible(texto: String): SemanticsNodeInteraction {
    esperarTexto(texto)
    return onNodeWithText(texto).apply { runCatching { performScrollTo() } }
}

fun ComposeTestRule.escribir(campo: String, texto: String) = visible(campo).performTextInput(texto)

fun ComposeTestRule.tocar(texto: String) = visible(texto).performClick()

/** Ingresa con la cuenta dada y espera la lista de solicitudes. */
fun ComposeTestRule.ingresar(usuario: String, clave: String = "clave1") {
    esperarTexto("Ingresar")
    escribir("Usuario", usuario)
    escribir("Contraseña", clave)
    onNodeWithText("Ingresar").performClick()
    esperarTexto("Solicitudes disponibles")
}

fun ComposeTestRule.reemplazar(campo: String, texto: String) = visible(campo).performTextReplacement(texto)
