/*
 * Request body for making an offer on a solicitud; Gson writes solicitud_id and vehiculo_id in
 * snake_case, and only the price and solicitud id are required.
 */
package com.lorvator.transportista.data.network

import com.google.gson.annotations.SerializedName

data class CrearOfertaRequest(
    @SerializedName("solicitud_id")
    val solicitudId: Long,

    val precio: Double,
    val mensaje: String? = null,

    @SerializedName("vehiculo_id")
    val vehiculoId: Long? = null
)
