/*
 * Holds a file location as Gson reads it, under the url_archivo or ruta_archivo keys or plain url
 * and path keys, all optional.
 */
package com.lorvator.transportista.data.network

import com.google.gson.annotations.SerializedName

data class ArchivoDto(
    @SerializedName("url_archivo")
    val urlArchivo: String? = null,

    @SerializedName("ruta_archivo")
    val rutaArchivo: String? = null,
    val url: String? = null,
    val path: String? = null
)
