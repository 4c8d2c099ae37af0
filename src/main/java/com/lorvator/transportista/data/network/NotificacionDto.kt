/*
 * Describes one notification as Gson reads it from JSON, with SerializedName mapping the
 * snake_case keys onto properties.
 */
package com.lorvator.transportista.data.network

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and keys missing from
 * the JSON keep these values.
 */
data class NotificacionDto(
    val id: Long = 0L,
    @SerializedName("destinatario_tipo") val destinatarioTipo: String? = null,
    @SerializedName("destinatario_id") val destinatarioId: Long? = null,
    @SerializedName("solicitud_id") val solicitudId: Long? = null,
    val titulo: String = "RUTAVERDE",
    val cuerpo: String = "Tenés una nueva notificación.",
    val tipo: String? = null,
    val leida: Int = 0,
    @SerializedName("created_at") val createdAt: String? = null
)
