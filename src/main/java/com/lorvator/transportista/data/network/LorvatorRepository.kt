/*
 * Wraps each backend call of the carrier app in a suspend function that returns a Result instead
 * of a Retrofit Response or a thrown exception. Each public method builds its request body,
 * sometimes trimming text first, and passes a lambda to safeCall, which runs it and maps the
 * outcome. Images are sent as multipart parts built either from a content Uri, read fully into
 * memory, or from a Bitmap, which is first downscaled and encoded as JPEG. The only state is the
 * ApiService, which defaults to ApiClient.apiService and can be passed in instead.
 */
package com.lorvator.transportista.data.network

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri

import com.lorvator.transportista.BuildConfig

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.CancellationException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Response

class LorvatorRepository(
    private val api: ApiService = ApiClient.apiService
) {
    /**
     * The app and platform strings are fixed, so BuildConfig.VERSION_CODE is the only value that
     * differs between builds.
     */
    suspend fun checkAppVersion(): Result<AppVersionResponse> = safeCall {
        api.checkVersion(app = "TRANSPORTISTA", plataforma = "ANDROID", versionCode = BuildConfig.VERSION_CODE)
    }

    /**
     * Only the username is trimmed. The password is sent as typed, because surrounding spaces may
     * belong to it.
     */
    suspend fun login(username: String, password: String): Result<LoginResponse> = safeCall {
        api.loginTransportista(LoginRequest(username = username.trim(), password = password))
    }

    suspend fun register(body: RegisterTransportistaRequest): Result<RegisterTransportistaResponse> = safeCall {
        api.registerTransportista(body)
    }

    suspend fun registerMultipart(
        body: RegisterTransportistaRequest,
        fotoRostro: Bitmap?,
        fotoVehiculoFrente: Bitmap?,
        fotoVehiculoTrasera: Bitmap?
    ): Result<RegisterTransportistaResponse> = safeCall {
        // Every field becomes a text/plain part. The nullable email and codigoLorvator are sent as
        // empty strings, not omitted, and the boolean and the year are sent as their toString
        // text. Each photo is optional: a null Bitmap passes null for that part. A non-null photo
        // gets its own field name instead of the default "file".
        api.registerTransportistaMultipart(
            nombre = textPart(body.nombre),
            apellido = textPart(body.apellido),
            dni = textPart(body.dni),
            celular = textPart(body.celular),
            username = textPart(body.username),
            email = textPart(body.email.orEmpty()),
            password = textPart(body.password),
            esLorvator = textPart(body.esLorvator.toString()),
            codigoLorvator = textPart(body.codigoLorvator.orEmpty()),
            vehiculoTipo = textPart(body.vehiculoTipo),
            vehiculoModelo = textPart(body.vehiculoModelo),
            vehiculoAnio = textPart(body.vehiculoAnio.toString()),
            vehiculoPatente = textPart(body.vehiculoPatente),
            fotoPerfil = fotoRostro?.let { createMultipartFromBitmap(it, "foto_perfil.jpg", fieldName = "foto_perfil") },
            fotoVehiculo = fotoVehiculoFrente?.let { createMultipartFromBitmap(it, "foto_vehiculo.jpg", fieldName = "foto_vehiculo") },
            fotoVehiculoTrasera = fotoVehiculoTrasera?.let { createMultipartFromBitmap(it, "foto_vehiculo_trasera.jpg", fieldName = "foto_vehiculo_trasera") }
        )
    }

    suspend fun perfil(): Result<TransportistaPerfilResponse> = safeCall { api.getTransportistaPerfil() }

    suspend fun updatePerfil(body: UpdateTransportistaPerfilRequest): Result<TransportistaPerfilResponse> =
        safeCall { api.updateTransportistaPerfil(body) }

    suspend fun cambiarDisponibilidad(disponibilidad: String): Result<ApiMessageResponse> =
        safeCall { api.cambiarDisponibilidad(UpdateDisponibilidadRequest(disponibilidad)) }

    suspend fun updateVehiculo(id: Long, body: UpdateVehiculoRequest): Result<ApiMessageResponse> =
        safeCall { api.updateVehiculo(id, body) }

    suspend fun createVehiculo(body: CreateVehiculoRequest): Result<ApiMessageResponse> =
        safeCall { api.createVehiculo(body) }

    suspend fun deleteVehiculo(id: Long): Result<ApiMessageResponse> =
        safeCall { api.deleteVehiculo(id) }

    suspend fun solicitudesDisponibles(): Result<SolicitudesResponse> =
        safeCall { api.solicitudesDisponibles() }

    suspend fun detalleSolicitud(id: Long): Result<SolicitudDetalleResponse> = safeCall { api.detalleSolicitud(id) }

    suspend fun crearOferta(solicitudId: Long, precio: Double, mensaje: String?, vehiculoId: Long?): Result<CrearOfertaResponse> =
        safeCall { api.crearOferta(CrearOfertaRequest(solicitudId, precio, mensaje, vehiculoId)) }

    suspend fun misOfertas(): Result<MisOfertasResponse> = safeCall { api.misOfertas() }

    suspend fun reportRequest(solicitudId: Long, reason: String, detail: String?): Result<ApiMessageResponse> = safeCall {
        // The reason is trimmed, but an empty reason is still sent. A blank detail such as "  "
        // becomes null, so it is sent as no detail at all.
        api.reportarSolicitud(solicitudId, ReportBody(reason.trim(), detail?.trim()?.takeIf { it.isNotBlank() }))
    }

    suspend fun valorarUsuario(solicitudId: Long, estrellas: Int, comentario: String?): Result<ApiMessageResponse> = safeCall {
        // The comentario is cleaned the same way as the detail in reportRequest, and estrellas is
        // passed through without any range check here.
        api.valorarUsuario(solicitudId, RatingBody(estrellas, comentario?.trim()?.takeIf { it.isNotBlank() }))
    }

    suspend fun notificaciones(): Result<NotificacionesResponse> = safeCall { api.notificaciones() }

    suspend fun marcarNotificacionesLeidas(ids: List<Long>): Result<ApiMessageResponse> = safeCall {
        api.marcarNotificacionesLeidas(MarcarNotificacionesLeidasRequest(ids))
    }

    suspend fun actualizarFcmToken(token: String): Result<ApiMessageResponse> =
        safeCall { api.actualizarFcmToken(FcmTokenRequest(token)) }

    /**
     * The Uri variants go through createMultipart, which sends the file under the field "file"
     * with the MIME type the resolver reports.
     */
    suspend fun uploadTransportistaPhoto(contentResolver: ContentResolver, uri: Uri, fileName: String): Result<UploadFileResponse> =
        safeCall { api.uploadTransportistaPhoto(createMultipart(contentResolver, uri, fileName)) }

    suspend fun uploadVehiculoPhoto(contentResolver: ContentResolver, uri: Uri, fileName: String): Result<UploadFileResponse> =
        safeCall { api.uploadVehiculoPhoto(createMultipart(contentResolver, uri, fileName)) }

    /**
     * The Bitmap variants are downscaled and encoded as JPEG, and are also sent under the default
     * field name "file".
     */
    suspend fun uploadTransportistaPhotoBitmap(bitmap: Bitmap, fileName: String): Result<UploadFileResponse> =
        safeCall { api.uploadTransportistaPhoto(createMultipartFromBitmap(bitmap, fileName)) }

    suspend fun uploadVehiculoPhotoBitmap(bitmap: Bitmap, fileName: String): Result<UploadFileResponse> =
        safeCall { api.uploadVehiculoPhoto(createMultipartFromBitmap(bitmap, fileName)) }

    private fun textPart(value: String) = value.toRequestBody("text/plain".toMediaTypeOrNull())

    private fun createMultipart(contentResolver: ContentResolver, uri: Uri, fileName: String): MultipartBody.Part {
        // The whole stream is read into memory. If the resolver returns no stream, an empty byte
        // array is uploaded. If the resolver throws, safeCall turns that into a failure, because
        // this runs inside its lambda.
        val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: byteArrayOf()
        // The type falls back to image/jpeg when the resolver cannot report one.
        val mime = contentResolver.getType(uri) ?: "image/jpeg"
        val requestBody = bytes.toRequestBody(mime.toMediaTypeOrNull())
        return MultipartBody.Part.createFormData("file", fileName, requestBody)
    }

    private fun createMultipartFromBitmap(bitmap: Bitmap, fileName: String, fieldName: String = "file"): MultipartBody.Part {
        // Downscale so neither side exceeds 1280 px, then send as JPEG
        val maxSide = 1280f
        // The scale is the larger side-to-1280 ratio, with a floor of 1 so small images are never
        // enlarged. For example, 4000×3000 gives max(3.125, 2.34375, 1) = 3.125, which yields
        // 1280×960. An 800×600 image gives a scale of 1 and is kept as it is.
        val scale = maxOf(bitmap.width / maxSide, bitmap.height / maxSide, 1f)
        // coerceAtLeast(1) stops an extreme aspect ratio from truncating a side to 0. For example,
        // 6400×2 gives a scale of 5, so the height becomes 0.4, which truncates to 0 and is raised
        // to 1.
        val finalWidth = (bitmap.width / scale).toInt().coerceAtLeast(1)
        val finalHeight = (bitmap.height / scale).toInt().coerceAtLeast(1)
        // When no resize is needed, the caller's own bitmap is compressed. Otherwise a filtered,
        // scaled copy is made.
        val optimized = if (finalWidth == bitmap.width && finalHeight == bitmap.height) bitmap
        else Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true)

        val stream = ByteArrayOutputStream()
        // The quality of 82 is on the 0–100 JPEG scale. JPEG has no alpha channel, so any
        // transparency is lost.
        optimized.compress(Bitmap.CompressFormat.JPEG, 82, stream)
        val bytes = stream.toByteArray()
        val requestBody = bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
        // fieldName is the form field the request uses, while fileName is only the file name
        // attached to that part.
        return MultipartBody.Part.createFormData(fieldName, fileName, requestBody)
    }

    /**
     * Turns every outcome into a Result; only cancellation is rethrown, so it still reaches the
     * caller. Failure happens on a non-2xx status, on a 2xx with a null body, or on any other
     * exception from the call. The null-body check matters
     * because a 204 or an empty 200 counts as successful in Retrofit but has no body to return.
     */
    private suspend fun <T> safeCall(call: suspend () -> Response<T>): Result<T> {
        return try {
            val response = call()
            // body() is read twice here, and the !! below depends on this null check.
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                // When the error body is missing or blank, the message falls back to the status
                // code, for example "Error HTTP 500".
                val rawError = response.errorBody()?.string().orEmpty().ifBlank { null }
                Result.failure(Exception(rawError ?: "Error HTTP ${response.code()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
