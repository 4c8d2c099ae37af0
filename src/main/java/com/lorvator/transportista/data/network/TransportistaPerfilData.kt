/*
 * Pairs an optional carrier with their vehicles, and the vehicle list is empty by default.
 */
package com.lorvator.transportista.data.network

data class TransportistaPerfilData(
    val transportista: TransportistaDto? = null,
    val vehiculos: List<VehiculoDto> = emptyList()
)
