package com.lorvator.transportista.data.network

/**
 * The driver's login credentials.
 */
data class LoginRequest(
    val username: String,
    val password: String
)
