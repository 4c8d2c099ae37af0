/*
 * Wraps a list of SolicitudDto with an ok flag, which defaults to false, and an optional message.
 */
package com.lorvator.transportista.data.network

data class SolicitudesResponse(
    val ok: Boolean = false,
    val data: List<SolicitudDto> = emptyList(),
    val message: String? = null
)
