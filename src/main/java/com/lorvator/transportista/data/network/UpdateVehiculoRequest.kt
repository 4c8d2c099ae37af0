/*
 * Gson request body for a vehicle update: only tipo_vehiculo is required, the other fields default
 * to null, and @SerializedName sets the snake_case keys.
 */
package com.lorvator.transportista.data.network

import com.google.gson.annotations.SerializedName

data class UpdateVehiculoRequest(
    @SerializedName("tipo_vehiculo")
    val tipoVehiculo: String,
    val modelo: String? = null,
    val anio: Int? = null,
    val patente: String? = null,
    @SerializedName("foto_vehiculo_url")
    val fotoVehiculoUrl: String? = null,
    @SerializedName("foto_vehiculo_trasera_url")
    val fotoVehiculoTraseraUrl: String? = null
)
