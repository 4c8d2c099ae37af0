/*
 * Holds one vehicle record deserialized by Gson, with @SerializedName mapping snake_case JSON keys
 * onto camelCase properties.
 */
package com.lorvator.transportista.data.network

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; keys missing
 * from the JSON then leave ids at zero and the other fields null.
 */
data class VehiculoDto(
    val id: Long = 0,
    @SerializedName("transportista_id") val transportistaId: Long = 0,
    @SerializedName("tipo_vehiculo") val tipoVehiculo: String? = null,
    val modelo: String? = null,
    val anio: Int? = null,
    val patente: String? = null,
    @SerializedName("foto_vehiculo_url") val fotoVehiculoUrl: String? = null,
    @SerializedName("foto_vehiculo_trasera_url") val fotoVehiculoTraseraUrl: String? = null,
    @SerializedName("foto_url") val fotoUrl: String? = null,
    val activo: Int? = null,
    val verificado: Int? = null
)
