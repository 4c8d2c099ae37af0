package com.lorvator.transportista.data.network

/**
 * Credenciales del login del transportista.
 */
data class LoginRequest(
    val username: String,
    val password: String
)
