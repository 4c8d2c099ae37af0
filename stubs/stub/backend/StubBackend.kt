/*
 * Stand-in for the LORVATOR backend (the REST API of data/network/ApiService.kt), which can't be had
 * here: a small working replacement on a port of this machine, state in memory. It also has the
 * other side's calls under /stub/ (a customer publishing or deleting a request, accepting an offer,
 * an administrator approving or blocking a driver). Start: see README.
 */
package stub.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import okhttp3.MultipartReader
import okio.Buffer
import okio.buffer
import okio.source

/** The version policy api/version answers. */
data class VersionPolicy(
    val versionCodeActual: Int = 1,
    val versionCodeMinimo: Int = 1,
    val mantenimiento: Boolean = false,
    val urlApk: String? = null,
    val mensaje: String? = null
)

/** An API error: HTTP status and message. */
class ApiError(val status: Int, message: String) : Exception(message)

private class Peticion(val exchange: HttpExchange, val partes: List<String>, val query: Map<String, String>) {
    val metodo: String = exchange.requestMethod
    val bytes: ByteArray by lazy { exchange.requestBody.readBytes() }
    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject }.getOrElse { JsonObject() }
    }
}

class StubBackend(
    var policy: VersionPolicy = VersionPolicy(),
    private val uploads: File = Files.createTempDirectory("lorvator-uploads").toFile(),
    private val maxUploadBytes: Long = 5L * 1024 * 1024
) {
    private val gson: Gson = GsonBuilder().create()
    private val lock = Any()
    private var siguienteId = 1L
    private var server: HttpServer? = null
    private var baseUrl = ""

    val transportistas = mutableListOf<MutableMap<String, Any?>>()
    val vehiculos = mutableListOf<MutableMap<String, Any?>>()
    val solicitudes = mutableListOf<JsonObject>()
    val ofertas = mutableListOf<MutableMap<String, Any?>>()
    val notificaciones = mutableListOf<MutableMap<String, Any?>>()
    val valoraciones = mutableListOf<MutableMap<String, Any?>>()
    val reportes = mutableListOf<MutableMap<String, Any?>>()
    private val tokens = mutableMapOf<String, Long>()

    /** Starts on the given port (0: a free one) and returns the base URL. */
    fun start(port: Int): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { atender(it) }
        http.executor = Executors.newFixedThreadPool(4)
        http.start()
        server = http
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        return baseUrl
    }

    fun stop() = server?.stop(0)

    private fun nuevoId() = siguienteId++
    private fun ahora() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    private fun atender(exchange: HttpExchange) {
        val (status, cuerpo) = try {
            val partes = exchange.requestURI.path.trim('/').split('/').filter { it.isNotEmpty() }
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
                val (k, v) = it.split('=', limit = 2)
                k to URLDecoder.decode(v, "UTF-8")
            }
            200 to synchronized(lock) { rutear(Peticion(exchange, partes, query)) }
        } catch (e: ApiError) {
            e.status to mapOf("ok" to false, "message" to e.message)
        } catch (e: Exception) {
            500 to mapOf("ok" to false, "message" to "Error interno: ${e.message}")
        }
        val bytes = gson.toJson(cuerpo).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun rutear(p: Peticion): Any {
        val ruta = p.partes.joinToString("/") { if (it.all(Char::isDigit)) "{id}" else it }
        val id = p.partes.lastOrNull { it.all(Char::isDigit) }?.toLong() ?: 0L
        val clave = "${p.metodo} $ruta"
        when (clave) {
            "GET api/version" -> return version(p.query["versionCode"]?.toIntOrNull() ?: 0, p.query)
            "POST api/auth/transportistas/register" -> return registrar(p)
            "POST api/auth/transportistas/login" -> return login(p.json)
            "POST stub/solicitudes" -> return publicar(p.json)
            "DELETE stub/solicitudes/{id}" -> return eliminarSolicitud(id)
            "POST stub/ofertas/{id}/estado" -> return estadoOferta(id, p.json.texto("estado").orEmpty())
            "POST stub/transportistas/{id}/estado" -> return estadoTransportista(id, p.json.texto("estado_validacion").orEmpty())
            "GET stub/estado" -> return mapOf(
                "transportistas" to transportistas, "vehiculos" to vehiculos, "solicitudes" to solicitudes,
                "ofertas" to ofertas, "notificaciones" to notificaciones, "valoraciones" to valoraciones, "reportes" to reportes
            )
        }
        val yo = autenticar(p.exchange.requestHeaders.getFirst("Authorization"))
        val miId = yo["id"] as Long
        return when (clave) {
            "GET api/auth/transportistas/perfil" -> ok("data" to perfil(yo))
            "PUT api/auth/transportistas/perfil" -> actualizarPerfil(yo, p.json)
            "PUT api/auth/transportistas/disponibilidad" -> {
                val valor = p.json.texto("disponibilidad")
                if (valor != "ACTIVO" && valor != "INACTIVO") throw ApiError(400, "Disponibilidad inválida")
                yo["disponibilidad"] = valor
                ok("message" to "Disponibilidad actualizada", "estado" to valor)
            }
            "POST api/auth/transportistas/fcm-token" -> {
                yo["fcm_token"] = p.json.texto("fcm_token") ?: throw ApiError(400, "Falta fcm_token")
                ok("message" to "Token registrado")
            }
            "POST api/auth/transportistas/vehiculos" -> {
                val vehiculo = crearVehiculo(miId, p.json.texto("tipo_vehiculo"), p.json.texto("modelo"), p.json.texto("anio"), p.json.texto("patente"))
                vehiculo["foto_vehiculo_url"] = p.json.texto("foto_vehiculo_url")
                vehiculo["foto_vehiculo_trasera_url"] = p.json.texto("foto_vehiculo_trasera_url")
                ok("message" to "Vehículo agregado.")
            }
            "PUT api/auth/transportistas/vehiculos/{id}" -> {
                val vehiculo = miVehiculo(miId, id)
                mapOf("tipo_vehiculo" to "tipo_vehiculo", "modelo" to "modelo", "patente" to "patente",
                    "foto_vehiculo_url" to "foto_vehiculo_url", "foto_vehiculo_trasera_url" to "foto_vehiculo_trasera_url")
                    .forEach { (campo, clave) -> p.json.texto(clave)?.let { vehiculo[campo] = it } }
                p.json.texto("anio")?.let { vehiculo["anio"] = it.toIntOrNull() ?: throw ApiError(400, "Año inválido") }
                ok("message" to "Vehículo actualizado.")
            }
            "DELETE api/auth/transportistas/vehiculos/{id}" -> {
                vehiculos.remove(miVehiculo(miId, id))
                ok("message" to "Vehículo eliminado.")
            }
            "POST api/uploads/transportistas" -> subir(p, "transportistas")
            "POST api/uploads/vehiculos" -> subir(p, "vehiculos")
            "GET api/notificaciones" -> ok("data" to notificaciones.filter { it["destinatario_id"] == miId && it["leida"] == 0 })
            "POST api/notificaciones/marcar-leidas" -> {
                val ids = p.json.getAsJsonArray("ids")?.map { it.asLong }.orEmpty()
                notificaciones.filter { it["destinatario_id"] == miId && it["id"] in ids }.forEach { it["leida"] = 1 }
                ok("message" to "Notificaciones marcadas como leídas")
            }
            "GET api/solicitudes/disponibles" -> ok("data" to solicitudes.filter { disponible(it) })
            "GET api/solicitudes/{id}" -> ok("data" to solicitud(id))
            "POST api/ofertas" -> ofertar(yo, p.json)
            "GET api/ofertas/mis-ofertas" -> ok("data" to ofertas.filter { it["transportista_id"] == miId }.map { unirOferta(it) })
            "POST api/solicitudes/{id}/valorar-usuario" -> valorar(miId, id, p.json)
            "POST api/solicitudes/{id}/reportar" -> {
                val solicitud = solicitud(id)
                val motivo = p.json.texto("motivo") ?: throw ApiError(400, "Indicá el motivo del reporte")
                reportes += mutableMapOf("solicitud_id" to id, "usuario_id" to solicitud.texto("usuario_id")?.toLongOrNull(),
                    "transportista_id" to miId, "motivo" to motivo, "descripcion" to p.json.texto("descripcion"), "created_at" to ahora())
                ok("message" to "Reporte enviado correctamente.")
            }
            else -> throw ApiError(404, "Ruta no encontrada: ${p.metodo} /${p.partes.joinToString("/")}")
        }
    }

    private fun ok(vararg campos: Pair<String, Any?>): Map<String, Any?> = mapOf("ok" to true) + campos

    private fun version(instalada: Int, query: Map<String, String>) = mapOf(
        "ok" to true, "app" to query["app"], "plataforma" to query["plataforma"],
        "versionInstalada" to instalada,
        "versionActual" to "${policy.versionCodeActual}", "versionCodeActual" to policy.versionCodeActual,
        "versionMinima" to "${policy.versionCodeMinimo}", "versionCodeMinimo" to policy.versionCodeMinimo,
        "updateDisponible" to (instalada < policy.versionCodeActual),
        "updateObligatorio" to (instalada < policy.versionCodeMinimo),
        "mantenimiento" to policy.mantenimiento,
        "bloqueaUso" to (policy.mantenimiento || instalada < policy.versionCodeMinimo),
        "mensaje" to policy.mensaje, "urlApk" to policy.urlApk
    )

    private fun autenticar(header: String?): MutableMap<String, Any?> {
        val token = header?.removePrefix("Bearer ")?.trim()?.ifBlank { null } ?: throw ApiError(401, "Token requerido")
        val id = tokens[token] ?: throw ApiError(401, "Token inválido")
        val yo = transportistas.first { it["id"] == id }
        if (yo["estado_validacion"] == "BLOQUEADO") throw ApiError(403, "Usuario bloqueado")
        return yo
    }

    private fun publico(t: Map<String, Any?>) = t - "password" - "fcm_token" - "codigo_lorvator"

    private fun perfil(yo: Map<String, Any?>) =
        mapOf("transportista" to publico(yo), "vehiculos" to vehiculos.filter { it["transportista_id"] == yo["id"] })

    private fun registrar(p: Peticion): Any {
        val tipo = p.exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val campos = mutableMapOf<String, String>()
        val fotos = mutableMapOf<String, String>()
        if (tipo.startsWith("multipart/")) {
            leerMultipart(p) { nombre, archivo, mime, datos ->
                if (archivo == null) campos[nombre] = String(datos, Charsets.UTF_8)
                else fotos[nombre] = guardar("transportistas", archivo, mime, datos)["path"] as String
            }
        } else {
            p.json.entrySet().forEach { (k, v) -> if (v.isJsonPrimitive) campos[k] = v.asString }
        }
        val obligatorios = listOf("nombre", "apellido", "dni", "celular", "username", "password",
            "vehiculo_tipo", "vehiculo_modelo", "vehiculo_anio", "vehiculo_patente")
        val faltan = obligatorios.filter { campos[it].isNullOrBlank() }
        if (faltan.isNotEmpty()) throw ApiError(400, "Faltan datos: ${faltan.joinToString(", ")}")
        if (transportistas.any { it["username"] == campos["username"] }) throw ApiError(409, "El nombre de usuario ya está en uso")
        if (transportistas.any { it["dni"] == campos["dni"] }) throw ApiError(409, "El DNI ya está registrado")
        val id = nuevoId()
        transportistas += mutableMapOf(
            "id" to id, "nombre" to campos["nombre"], "apellido" to campos["apellido"], "username" to campos["username"],
            "celular" to campos["celular"], "dni" to campos["dni"], "email" to campos["email"]?.ifBlank { null },
            "password" to campos["password"],
            "foto_perfil_url" to (fotos["foto_perfil"] ?: campos["foto_perfil_url"]),
            "disponibilidad" to "ACTIVO", "estado_validacion" to "PENDIENTE",
            "es_lorvator" to if (campos["es_lorvator"] == "true" || campos["es_lorvator"] == "1") 1 else 0,
            "codigo_lorvator" to campos["codigo_lorvator"]?.ifBlank { null },
            "viajes_realizados" to 0, "valoracion_promedio" to null, "valoraciones_cantidad" to 0
        )
        val vehiculo = crearVehiculo(id, campos["vehiculo_tipo"], campos["vehiculo_modelo"], campos["vehiculo_anio"], campos["vehiculo_patente"])
        vehiculo["foto_vehiculo_url"] = fotos["foto_vehiculo"] ?: campos["foto_vehiculo_url"]
        vehiculo["foto_vehiculo_trasera_url"] = fotos["foto_vehiculo_trasera"] ?: campos["foto_vehiculo_trasera_url"]
        return ok(
            "message" to "Cuenta creada. Tu registro queda pendiente de aprobación por el administrador.",
            "transportistaId" to id, "vehiculoId" to vehiculo["id"]
        )
    }

    private fun login(body: JsonObject): Any {
        val yo = transportistas.firstOrNull { it["username"] == body.texto("username") && it["password"] == body.texto("password") }
            ?: throw ApiError(401, "Usuario o contraseña incorrectos")
        if (yo["estado_validacion"] == "BLOQUEADO") throw ApiError(403, "Usuario bloqueado")
        val token = UUID.randomUUID().toString()
        tokens[token] = yo["id"] as Long
        return ok("token" to token, "transportista" to publico(yo))
    }

    private fun actualizarPerfil(yo: MutableMap<String, Any?>, body: JsonObject): Any {
        body.texto("username")?.let { u -> if (transportistas.any { it !== yo && it["username"] == u }) throw ApiError(409, "El nombre de usuario ya está en uso") }
        body.texto("dni")?.let { d -> if (transportistas.any { it !== yo && it["dni"] == d }) throw ApiError(409, "El DNI ya está registrado") }
        listOf("nombre", "apellido", "dni", "celular", "email", "username", "foto_perfil_url", "password")
            .forEach { campo -> body.texto(campo)?.let { yo[campo] = it } }
        return ok("message" to "Datos actualizados", "data" to perfil(yo))
    }

    private fun crearVehiculo(dueno: Long, tipo: String?, modelo: String?, anio: String?, patente: String?): MutableMap<String, Any?> {
        if (tipo.isNullOrBlank() || modelo.isNullOrBlank() || patente.isNullOrBlank() || anio?.toIntOrNull() == null) {
            throw ApiError(400, "Completá tipo, modelo, año y patente")
        }
        val vehiculo = mutableMapOf<String, Any?>(
            "id" to nuevoId(), "transportista_id" to dueno, "tipo_vehiculo" to tipo, "modelo" to modelo,
            "anio" to anio.toInt(), "patente" to patente.uppercase(), "activo" to 1, "verificado" to 0
        )
        vehiculos += vehiculo
        return vehiculo
    }

    private fun miVehiculo(dueno: Long, id: Long) =
        vehiculos.firstOrNull { it["id"] == id && it["transportista_id"] == dueno } ?: throw ApiError(404, "Vehículo no encontrado")

    private fun leerMultipart(p: Peticion, parte: (nombre: String, archivo: String?, tipo: String, datos: ByteArray) -> Unit) {
        val boundary = Regex("boundary=\"?([^\";]+)").find(p.exchange.requestHeaders.getFirst("Content-Type").orEmpty())
            ?.groupValues?.get(1) ?: throw ApiError(400, "Multipart sin boundary")
        MultipartReader(p.exchange.requestBody.source().buffer(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposicion = part.headers["Content-Disposition"].orEmpty()
                val nombre = Regex("name=\"([^\"]*)\"").find(disposicion)?.groupValues?.get(1) ?: continue
                val archivo = Regex("filename=\"([^\"]*)\"").find(disposicion)?.groupValues?.get(1)
                val datos = Buffer()
                while (part.body.read(datos, 8192) != -1L) {
                    if (datos.size > maxUploadBytes) throw ApiError(413, "Archivo demasiado grande")
                }
                parte(nombre, archivo, part.headers["Content-Type"] ?: "application/octet-stream", datos.readByteArray())
            }
        }
    }

    private fun guardar(carpeta: String, original: String, mime: String, datos: ByteArray): Map<String, Any?> {
        val nombre = "${UUID.randomUUID()}-${original.replace(Regex("[^A-Za-z0-9._-]"), "_")}"
        File(uploads, carpeta).apply { mkdirs() }.resolve(nombre).writeBytes(datos)
        val path = "uploads/$carpeta/$nombre"
        return mapOf("filename" to nombre, "originalname" to original, "mimetype" to mime,
            "size" to datos.size.toLong(), "path" to path, "url" to baseUrl + path)
    }

    private fun subir(p: Peticion, carpeta: String): Any {
        var archivo: Map<String, Any?>? = null
        leerMultipart(p) { nombre, original, mime, datos ->
            if (nombre == "file" && original != null) archivo = guardar(carpeta, original, mime, datos)
        }
        return ok("file" to (archivo ?: throw ApiError(400, "Falta el archivo")))
    }

    private fun disponible(s: JsonObject): Boolean {
        val max = s.texto("max_ofertas")?.toIntOrNull()
        val cantidad = s.texto("cantidad_ofertas")?.toIntOrNull() ?: 0
        val expira = s.texto("expira_at")
        return s.texto("estado") == "PUBLICADA" && (max == null || cantidad < max) && (expira == null || expira > ahora())
    }

    private fun solicitud(id: Long) =
        solicitudes.firstOrNull { it.texto("id") == "$id" && it.texto("estado") != "ELIMINADA" } ?: throw ApiError(404, "Solicitud no encontrada")

    private fun ofertar(yo: Map<String, Any?>, body: JsonObject): Any {
        val miId = yo["id"] as Long
        val solicitud = solicitud(body.texto("solicitud_id")?.toLongOrNull() ?: 0L)
        val precio = body.texto("precio")?.toDoubleOrNull() ?: 0.0
        val vehiculoId = body.texto("vehiculo_id")?.toLongOrNull() ?: throw ApiError(400, "Elegí uno de tus vehículos")
        if (yo["estado_validacion"] != "APROBADO") throw ApiError(403, "Tu cuenta todavía no fue aprobada")
        if (!disponible(solicitud)) throw ApiError(400, "La solicitud ya no recibe ofertas")
        if (precio <= 0) throw ApiError(400, "El precio debe ser mayor a cero")
        miVehiculo(miId, vehiculoId)
        val solicitudId = solicitud.texto("id")!!.toLong()
        if (ofertas.any { it["solicitud_id"] == solicitudId && it["transportista_id"] == miId }) throw ApiError(409, "Ya ofertaste en esta solicitud")
        val oferta = mutableMapOf<String, Any?>(
            "id" to nuevoId(), "solicitud_id" to solicitudId, "transportista_id" to miId, "vehiculo_id" to vehiculoId,
            "precio" to precio, "mensaje" to body.texto("mensaje"), "estado" to "OFERTADA", "creada_at" to ahora()
        )
        ofertas += oferta
        solicitud.addProperty("cantidad_ofertas", (solicitud.texto("cantidad_ofertas")?.toIntOrNull() ?: 0) + 1)
        return ok("message" to "Oferta enviada", "ofertaId" to oferta["id"])
    }

    private fun unirOferta(oferta: Map<String, Any?>): Map<String, Any?> {
        val s = solicitudes.first { it.texto("id") == "${oferta["solicitud_id"]}" }
        val usuarioId = s.texto("usuario_id")
        val estrellas = valoraciones.filter { "${it["usuario_id"]}" == usuarioId }.map { it["estrellas"] as Int }
        return oferta + mapOf(
            "numero_solicitud" to s.texto("numero_solicitud"), "origen_texto" to s.texto("origen_texto"),
            "destino_texto" to s.texto("destino_texto"), "descripcion_carga" to s.texto("descripcion_carga"),
            "estado_solicitud" to s.texto("estado"), "origen_solicitud" to s.texto("origen_solicitud"),
            "es_express" to s.texto("es_express")?.toIntOrNull(),
            "usuario_nombre" to s.texto("nombre"), "usuario_apellido" to s.texto("apellido"),
            "usuario_celular" to s.texto("celular"), "usuario_foto_perfil_url" to s.texto("foto_perfil_url"),
            "usuario_valoracion_promedio" to estrellas.takeIf { it.isNotEmpty() }?.average(),
            "usuario_valoraciones_cantidad" to estrellas.size
        )
    }

    private fun valorar(miId: Long, solicitudId: Long, body: JsonObject): Any {
        val solicitud = solicitud(solicitudId)
        val estrellas = body.texto("estrellas")?.toIntOrNull()
        if (estrellas == null || estrellas !in 1..5) throw ApiError(400, "La valoración debe ser de 1 a 5 estrellas")
        val mia = ofertas.any { it["solicitud_id"] == solicitudId && it["transportista_id"] == miId && it["estado"] in setOf("ACEPTADA", "FINALIZADA") }
        if (!mia) throw ApiError(403, "Solo podés valorar solicitudes con tu oferta aceptada")
        if (valoraciones.any { it["solicitud_id"] == solicitudId && it["transportista_id"] == miId }) throw ApiError(409, "Ya valoraste esta solicitud")
        valoraciones += mutableMapOf("solicitud_id" to solicitudId, "usuario_id" to solicitud.texto("usuario_id")?.toLongOrNull(),
            "transportista_id" to miId, "estrellas" to estrellas, "comentario" to body.texto("comentario"))
        return ok("message" to "Valoración registrada correctamente.")
    }

    private fun notificar(destinatario: Long, solicitudId: Long?, titulo: String, cuerpo: String, tipo: String) {
        notificaciones += mutableMapOf(
            "id" to nuevoId(), "destinatario_tipo" to "TRANSPORTISTA", "destinatario_id" to destinatario,
            "solicitud_id" to solicitudId, "titulo" to titulo, "cuerpo" to cuerpo, "tipo" to tipo, "leida" to 0, "created_at" to ahora()
        )
    }

    /** Customer side: publishes a request (SolicitudDto's shape) and notifies the active drivers. */
    fun publicar(datos: JsonObject): Any = synchronized(lock) {
        val id = nuevoId()
        val solicitud = datos.deepCopy().apply {
            addProperty("id", id)
            if (texto("numero_solicitud") == null) addProperty("numero_solicitud", "SOL-%05d".format(id))
            addProperty("estado", "PUBLICADA")
            addProperty("cantidad_ofertas", 0)
            if (texto("max_ofertas") == null) addProperty("max_ofertas", 5)
            addProperty("publicada_at", ahora())
        }
        solicitudes += solicitud
        transportistas.filter { it["disponibilidad"] == "ACTIVO" }.forEach {
            notificar(it["id"] as Long, id, "Nueva solicitud", "${solicitud.texto("origen_texto")} → ${solicitud.texto("destino_texto")}", "NUEVA_SOLICITUD")
        }
        ok("id" to id)
    }

    /** Customer side: deletes a request. */
    fun eliminarSolicitud(id: Long): Any = synchronized(lock) {
        solicitud(id).addProperty("estado", "ELIMINADA")
        ok("message" to "Solicitud eliminada")
    }

    /** Customer side: accepts, rejects or finishes an offer; the driver gets a notification. */
    fun estadoOferta(id: Long, estado: String): Any = synchronized(lock) {
        if (estado !in setOf("ACEPTADA", "RECHAZADA", "FINALIZADA")) throw ApiError(400, "Estado inválido")
        val oferta = ofertas.firstOrNull { it["id"] == id } ?: throw ApiError(404, "Oferta no encontrada")
        oferta["estado"] = estado
        notificar(oferta["transportista_id"] as Long, oferta["solicitud_id"] as Long, "Tu oferta cambió", "Oferta $estado", "OFERTA_$estado")
        ok("message" to "Oferta $estado")
    }

    /** Administrator side: approves or blocks a driver (by id or username). */
    fun estadoTransportista(id: Long, estado: String, username: String? = null): Any = synchronized(lock) {
        if (estado !in setOf("PENDIENTE", "APROBADO", "BLOQUEADO")) throw ApiError(400, "Estado inválido")
        val t = transportistas.firstOrNull { it["id"] == id || (username != null && it["username"] == username) }
            ?: throw ApiError(404, "Transportista no encontrado")
        t["estado_validacion"] = estado
        ok("message" to "Transportista $estado")
    }

    /** Publishes each request of a JSON file (an array in SolicitudDto's shape). */
    fun cargarDatos(archivo: File) {
        JsonParser.parseString(archivo.readText()).asJsonArray.forEach { publicar(it.asJsonObject) }
    }
}

private fun JsonObject.texto(clave: String): String? =
    get(clave)?.takeIf { it.isJsonPrimitive }?.asString?.ifBlank { null }

/** Start: key=value options (port, version-actual, version-minima, mantenimiento, url-apk, mensaje, datos). */
fun main(args: Array<String>) {
    val opciones = args.filter { '=' in it }.associate { it.removePrefix("--").split('=', limit = 2).let { (k, v) -> k to v } }
    val backend = StubBackend(
        VersionPolicy(
            versionCodeActual = opciones["version-actual"]?.toInt() ?: 1,
            versionCodeMinimo = opciones["version-minima"]?.toInt() ?: 1,
            mantenimiento = opciones["mantenimiento"].toBoolean(),
            urlApk = opciones["url-apk"],
            mensaje = opciones["mensaje"]
        )
    )
    opciones["datos"]?.let { backend.cargarDatos(File(it)) }
    println("Backend de prueba en " + backend.start(opciones["port"]?.toInt() ?: 8080))
}
