/*
 * Carries a transportista's sign-up data, including their vehicle, as a request body. Fields
 * marked with @SerializedName go out under snake_case JSON keys, and the rest keep their Kotlin
 * property names.
 */
package com.lorvator.transportista.data.network

import com.google.gson.annotations.SerializedName

/**
 * Only email, the two lorvator fields and the six photo fields have defaults, so every personal
 * and vehicle field must be passed. Each photo has both a URL slot and a base64 slot, and nothing
 * here requires either.
 */
data class RegisterTransportistaRequest(
    val nombre: String,
    val apellido: String,
    val dni: String,
    val celular: String,
    val username: String,
    val email: String? = null,
    val password: String,
    @SerializedName("es_lorvator")
    val esLorvator: Boolean = false,
    @SerializedName("codigo_lorvator")
    val codigoLorvator: String? = null,
    @SerializedName("vehiculo_tipo")
    val vehiculoTipo: String,
    @SerializedName("vehiculo_modelo")
    val vehiculoModelo: String,
    @SerializedName("vehiculo_anio")
    val vehiculoAnio: Int,
    @SerializedName("vehiculo_patente")
    val vehiculoPatente: String,
    @SerializedName("foto_perfil_url")
    val fotoPerfilUrl: String? = null,
    @SerializedName("foto_vehiculo_url")
    val fotoVehiculoUrl: String? = null,
    @SerializedName("foto_vehiculo_trasera_url")
    val fotoVehiculoTraseraUrl: String? = null,
    @SerializedName("foto_perfil_base64")
    val fotoPerfilBase64: String? = null,
    @SerializedName("foto_vehiculo_base64")
    val fotoVehiculoBase64: String? = null,
    @SerializedName("foto_vehiculo_trasera_base64")
    val fotoVehiculoTraseraBase64: String? = null
)
