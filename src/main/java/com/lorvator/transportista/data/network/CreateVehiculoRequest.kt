/*
 * Request body for registering a vehicle; tipo_vehiculo and both photo URL keys go out in
 * snake_case, while the front and rear photo URLs may be left null.
 */
package com.lorvator.transportista.data.network

import com.google.gson.annotations.SerializedName

data class CreateVehiculoRequest(
    @SerializedName("tipo_vehiculo") val tipoVehiculo: String,
    val modelo: String,
    val anio: Int,
    val patente: String,
    @SerializedName("foto_vehiculo_url") val fotoVehiculoUrl: String? = null,
    @SerializedName("foto_vehiculo_trasera_url") val fotoVehiculoTraseraUrl: String? = null
)
