/*
 * Declares the Retrofit endpoints used by the app: registration, login and profile, vehicles,
 * photo uploads, availability, push token, version check, notifications, requests and offers.
 * Every method suspends and returns Retrofit's Response wrapper, so a non-2xx reply does not
 * throw; callers must check isSuccessful and read the error body themselves. Network failures
 * still surface as exceptions. Paths have no leading slash, so they resolve beneath
 * ApiClient.baseUrl rather than replacing its path.
 */
package com.lorvator.transportista.data.network

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * Each text field goes out as a named form part built by the caller. The three photo parts
     * carry their own names inside MultipartBody.Part, and Retrofit omits any that are null, so
     * registration works without photos.
     */
    @Multipart
    @POST("api/auth/transportistas/register")
    suspend fun registerTransportistaMultipart(
        @Part("nombre") nombre: RequestBody,
        @Part("apellido") apellido: RequestBody,
        @Part("dni") dni: RequestBody,
        @Part("celular") celular: RequestBody,
        @Part("username") username: RequestBody,
        @Part("email") email: RequestBody,
        @Part("password") password: RequestBody,
        @Part("es_lorvator") esLorvator: RequestBody,
        @Part("codigo_lorvator") codigoLorvator: RequestBody,
        @Part("vehiculo_tipo") vehiculoTipo: RequestBody,
        @Part("vehiculo_modelo") vehiculoModelo: RequestBody,
        @Part("vehiculo_anio") vehiculoAnio: RequestBody,
        @Part("vehiculo_patente") vehiculoPatente: RequestBody,
        @Part fotoPerfil: MultipartBody.Part?,
        @Part fotoVehiculo: MultipartBody.Part?,
        @Part fotoVehiculoTrasera: MultipartBody.Part?
    ): Response<RegisterTransportistaResponse>

    /**
     * Same path as the multipart variant, but the body is serialised to JSON by Gson; a call uses
     * one form or the other.
     */
    @POST("api/auth/transportistas/register")
    suspend fun registerTransportista(@Body body: RegisterTransportistaRequest): Response<RegisterTransportistaResponse>

    /**
     * The form field name and filename come from the MultipartBody.Part the caller builds, not
     * from this declaration.
     */
    @Multipart
    @POST("api/uploads/transportistas")
    suspend fun uploadTransportistaPhoto(
        @Part file: MultipartBody.Part
    ): Response<UploadFileResponse>

    @Multipart
    @POST("api/uploads/vehiculos")
    suspend fun uploadVehiculoPhoto(
        @Part file: MultipartBody.Part
    ): Response<UploadFileResponse>

    @POST("api/auth/transportistas/vehiculos")
    suspend fun createVehiculo(@Body body: CreateVehiculoRequest): Response<ApiMessageResponse>

    /**
     * The id fills the path, so updateVehiculo(7, body) sends PUT
     * api/auth/transportistas/vehiculos/7 with body as JSON.
     */
    @PUT("api/auth/transportistas/vehiculos/{id}")
    suspend fun updateVehiculo(
        @Path("id") id: Long,
        @Body body: UpdateVehiculoRequest
    ): Response<ApiMessageResponse>

    @DELETE("api/auth/transportistas/vehiculos/{id}")
    suspend fun deleteVehiculo(@Path("id") id: Long): Response<ApiMessageResponse>

    @POST("api/auth/transportistas/login")
    suspend fun loginTransportista(@Body body: LoginRequest): Response<LoginResponse>

    @GET("api/auth/transportistas/perfil")
    suspend fun getTransportistaPerfil(): Response<TransportistaPerfilResponse>

    @PUT("api/auth/transportistas/perfil")
    suspend fun updateTransportistaPerfil(
        @Body body: UpdateTransportistaPerfilRequest
    ): Response<TransportistaPerfilResponse>

    @PUT("api/auth/transportistas/disponibilidad")
    suspend fun cambiarDisponibilidad(
        @Body body: UpdateDisponibilidadRequest
    ): Response<ApiMessageResponse>

    @POST("api/auth/transportistas/fcm-token")
    suspend fun actualizarFcmToken(
        @Body body: FcmTokenRequest
    ): Response<ApiMessageResponse>

    /**
     * All three values become query parameters, for example checkVersion("x", "android", 42)
     * requests api/version?app=x&plataforma=android&versionCode=42.
     */
    @GET("api/version")
    suspend fun checkVersion(
        @Query("app") app: String,
        @Query("plataforma") plataforma: String,
        @Query("versionCode") versionCode: Int
    ): Response<AppVersionResponse>

    @GET("api/notificaciones")
    suspend fun notificaciones(): Response<NotificacionesResponse>

    @POST("api/notificaciones/marcar-leidas")
    suspend fun marcarNotificacionesLeidas(
        @Body body: MarcarNotificacionesLeidasRequest
    ): Response<ApiMessageResponse>

    @GET("api/solicitudes/disponibles")
    suspend fun solicitudesDisponibles(): Response<SolicitudesResponse>

    @GET("api/ofertas/mis-ofertas")
    suspend fun misOfertas(): Response<MisOfertasResponse>

    /**
     * detalleSolicitud(15) requests api/solicitudes/15.
     */
    @GET("api/solicitudes/{id}")
    suspend fun detalleSolicitud(@Path("id") id: Long): Response<SolicitudDetalleResponse>

    @POST("api/ofertas")
    suspend fun crearOferta(@Body body: CrearOfertaRequest): Response<CrearOfertaResponse>

    /**
     * The rating and the report calls both take the request id in the path plus a JSON body.
     */
    @POST("api/solicitudes/{id}/valorar-usuario")
    suspend fun valorarUsuario(
        @Path("id") id: Long,
        @Body body: RatingBody
    ): Response<ApiMessageResponse>

    @POST("api/solicitudes/{id}/reportar")
    suspend fun reportarSolicitud(
        @Path("id") id: Long,
        @Body body: ReportBody
    ): Response<ApiMessageResponse>

}
