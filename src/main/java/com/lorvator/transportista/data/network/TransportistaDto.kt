/*
 * Holds one carrier's profile fields from the network, with Gson annotations mapping snake_case
 * JSON keys onto camelCase properties.
 */
package com.lorvator.transportista.data.network

import com.google.gson.annotations.SerializedName

data class TransportistaDto(
    val id: Long = 0,
    val nombre: String = "",
    val apellido: String = "",
    val username: String = "",
    val celular: String? = null,
    val dni: String? = null,
    val email: String? = null,
    @SerializedName("foto_perfil_url")   val fotoPerfilUrl: String? = null,
    val disponibilidad: String = "ACTIVO",
    @SerializedName("estado_validacion") val estadoValidacion: String = "PENDIENTE",
    @SerializedName("es_lorvator")        val esLorvatorInt: Int? = null,
    @SerializedName("viajes_realizados")     val viajesRealizados: Int = 0,
    @SerializedName("valoracion_promedio")   val valoracionPromedio: Double? = null,
    @SerializedName("valoraciones_cantidad") val valoracionesCantidad: Int? = 0
) {
    /**
     * True only when the raw flag equals 1, so 0, any other number or null all give false.
     */
    val esLorvator: Boolean get() = esLorvatorInt == 1
}
