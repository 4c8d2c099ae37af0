/*
 * Gson request body for a profile update; email, photo URL and password may be null, and the photo
 * uses the key foto_perfil_url.
 */
package com.lorvator.transportista.data.network

import com.google.gson.annotations.SerializedName

data class UpdateTransportistaPerfilRequest(
    val nombre: String,
    val apellido: String,
    val dni: String,
    val celular: String,
    val email: String? = null,
    val username: String,
    @SerializedName("foto_perfil_url")
    val fotoPerfilUrl: String? = null,
    val password: String? = null
)
