/*
 * Request body that carries a single new disponibilidad value as a plain string.
 */
package com.lorvator.transportista.data.network

data class UpdateDisponibilidadRequest(val disponibilidad: String)
