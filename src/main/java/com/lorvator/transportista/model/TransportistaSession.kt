package com.lorvator.transportista.model

/**
 * Sesión del transportista logueado, tal como la guarda SessionManager.
 */
data class TransportistaSession(
    val id: Long,
    val nombre: String,
    val apellido: String,
    val username: String,
    val token: String,
    val disponibilidad: String,
    val estadoValidacion: String,
    val esLorvator: Boolean,
    val viajesRealizados: Int
)
