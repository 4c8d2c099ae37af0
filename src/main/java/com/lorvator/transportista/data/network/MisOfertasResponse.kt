/*
 * Reply listing offers; data defaults to an empty list, so a missing data key yields no items
 * rather than null.
 */
package com.lorvator.transportista.data.network

data class MisOfertasResponse(
    val ok: Boolean = false,
    val data: List<OfertaDto> = emptyList(),
    val message: String? = null
)
