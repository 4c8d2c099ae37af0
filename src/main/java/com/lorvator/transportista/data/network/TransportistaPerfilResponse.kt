/*
 * Profile envelope with an ok flag that defaults to false, nullable TransportistaPerfilData and an
 * optional message.
 */
package com.lorvator.transportista.data.network

data class TransportistaPerfilResponse(
    val ok: Boolean = false,
    val data: TransportistaPerfilData? = null,
    val message: String? = null
)
