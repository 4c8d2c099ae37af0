/*
 * Login reply; ok defaults to false, and token, transportista and message stay null when absent.
 */
package com.lorvator.transportista.data.network

data class LoginResponse(
    val ok: Boolean = false,
    val token: String? = null,
    val transportista: TransportistaDto? = null,
    val message: String? = null
)
