/*
 * Wraps a notification list with a success flag and optional message, each defaulted when absent.
 */
package com.lorvator.transportista.data.network

data class NotificacionesResponse(
    val ok: Boolean = false,
    val data: List<NotificacionDto> = emptyList(),
    val message: String? = null
)
