/*
 * Detail reply wrapping one SolicitudDto, where data stays null unless given.
 */
package com.lorvator.transportista.data.network

data class SolicitudDetalleResponse(
    val ok: Boolean = false,
    val data: SolicitudDto? = null,
    val message: String? = null
)
