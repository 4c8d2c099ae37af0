/*
 * Describes one transport request as read from JSON with Gson, mapping snake_case keys to Kotlin
 * properties and bundling the client's contact data, cargo photo and image URLs, and attached
 * files. Every constructor parameter has a default, so each one can be left out when building an
 * instance, and esExpress derives the express flag from three separate fields.
 */
package com.lorvator.transportista.data.network

import com.google.gson.annotations.SerializedName

/**
 * Most scalars are nullable and default to null, necesitaFactura defaults to 0, and the four lists
 * default to empty, so callers can tell a missing value from a real one.
 */
data class SolicitudDto(
    val id: Long = 0,
    @SerializedName("numero_solicitud") val numeroSolicitud: String? = null,
    @SerializedName("usuario_id") val usuarioId: Long? = null,
    @SerializedName("solicitante_express_id") val solicitanteExpressId: Long? = null,
    @SerializedName("origen_solicitud") val origenSolicitud: String? = null,
    @SerializedName("es_express") val esExpressInt: Int? = null,
    @SerializedName("vehiculo_requerido") val vehiculoRequerido: String? = null,
    @SerializedName("descripcion_carga") val descripcionCarga: String? = null,
    @SerializedName("detalle_carga") val detalleCarga: String? = null,
    @SerializedName("peso_estimado_kg") val pesoEstimadoKg: Double? = null,
    @SerializedName("origen_texto") val origenTexto: String? = null,
    @SerializedName("destino_texto") val destinoTexto: String? = null,
    @SerializedName("fecha_servicio") val fechaServicio: String? = null,
    @SerializedName("hora_servicio") val horaServicio: String? = null,
    @SerializedName("necesita_factura") val necesitaFactura: Int? = 0,
    @SerializedName("tiempo_excedente_minutos") val tiempoExcedenteMinutos: Int? = null,
    val estado: String? = null,
    @SerializedName("cantidad_ofertas") val cantidadOfertas: Int? = null,
    @SerializedName("max_ofertas") val maxOfertas: Int? = null,
    @SerializedName("publicada_at") val publicadaAt: String? = null,
    @SerializedName("expira_at") val expiraAt: String? = null,
    val observaciones: String? = null,
    // Datos del cliente
    val nombre: String? = null,
    val apellido: String? = null,
    val celular: String? = null,
    @SerializedName("foto_perfil_url") val usuarioFotoPerfilUrl: String? = null,
    // Fotos de la carga — se leen como URL string
    val fotos: List<String> = emptyList(),
    // Fotos del envío
    @SerializedName("fotos_envio") val fotosEnvio: List<String> = emptyList(),
    // Imágenes (URLs) de la carga
    @SerializedName("imagenes") val imagenes: List<String> = emptyList(),
    // Archivos adjuntos de la solicitud
    @SerializedName("archivos") val archivos: List<ArchivoDto> = emptyList()
) {
    // Evaluated on each read and has no backing field, so Gson neither fills nor writes it. Any
    // one signal is enough, for example a null origin with es_express 0 but solicitante_express_id
    // 7 still gives true.
    val esExpress: Boolean get() = origenSolicitud.equals("WEB_EXPRESS", ignoreCase = true) || solicitanteExpressId != null || (esExpressInt == 1)
}
