/*
 * Reply to offer creation; since every field has a default, ok stays false when the body omits it.
 */
package com.lorvator.transportista.data.network

data class CrearOfertaResponse(
    val ok: Boolean = false,
    val message: String? = null,
    val ofertaId: Long? = null
)
