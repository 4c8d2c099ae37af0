package com.lorvator.transportista.model

/**
 * The logged-in driver's session, as SessionManager stores it.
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
