/*
 * Models one offer on a request as Gson reads it from snake_case JSON, joining the offer's own
 * fields with flattened details of the request and of the client user. Two computed getters derive
 * a display name and an express flag from those raw fields.
 */
package com.lorvator.transportista.data.network

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys missing from
 * the JSON keep these defaults, such as estado "OFERTADA".
 */
data class OfertaDto(
    val id: Long = 0,
    @SerializedName("solicitud_id") val solicitudId: Long = 0,
    @SerializedName("transportista_id") val transportistaId: Long? = null,
    @SerializedName("vehiculo_id") val vehiculoId: Long? = null,
    val precio: Double = 0.0,
    val mensaje: String? = null,
    val estado: String = "OFERTADA",
    @SerializedName("creada_at") val creadaAt: String? = null,

    @SerializedName("numero_solicitud") val numeroSolicitud: String? = null,
    @SerializedName("origen_texto") val origenTexto: String? = null,
    @SerializedName("destino_texto") val destinoTexto: String? = null,
    @SerializedName("descripcion_carga") val descripcionCarga: String? = null,
    @SerializedName("estado_solicitud") val estadoSolicitud: String? = null,

    // Origen de la solicitud ofertada; "WEB_EXPRESS" la marca como express
    @SerializedName("origen_solicitud") val origenSolicitud: String? = null,
    @SerializedName("es_express") val esExpressInt: Int? = null,

    @SerializedName("usuario_nombre") val usuarioNombre: String? = null,
    @SerializedName("usuario_apellido") val usuarioApellido: String? = null,
    @SerializedName("usuario_celular") val usuarioCelular: String? = null,
    @SerializedName("usuario_foto_perfil_url") val usuarioFotoPerfilUrl: String? = null,
    @SerializedName("usuario_valoracion_promedio") val usuarioValoracionPromedio: Double? = null,
    @SerializedName("usuario_valoraciones_cantidad") val usuarioValoracionesCantidad: Int? = 0
) {
    /**
     * Null parts are skipped before joining and the result is trimmed: "Ana" with a null apellido
     * gives "Ana", and both null give an empty string.
     */
    val usuarioNombreCompleto: String
        get() = listOfNotNull(usuarioNombre, usuarioApellido).joinToString(" ").trim()

    /**
     * Either signal is enough: origenSolicitud matches case-insensitively, so "web_express" counts
     * and a null origen is just false, or esExpressInt is exactly 1.
     */
    val esExpress: Boolean
        get() = origenSolicitud.equals("WEB_EXPRESS", ignoreCase = true) || esExpressInt == 1
}
