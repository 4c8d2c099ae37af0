/*
 * Sign-up reply, where ok is false and every other field null unless given.
 */
package com.lorvator.transportista.data.network

data class RegisterTransportistaResponse(
    val ok: Boolean = false,
    val message: String? = null,
    val token: String? = null,
    val transportistaId: Long? = null,
    val vehiculoId: Long? = null
)
