/*
 * Upload response model; ok defaults to false and file to null.
 */
package com.lorvator.transportista.data.network

data class UploadFileResponse(
    val ok: Boolean = false,
    val file: UploadedFile? = null,
    val message: String? = null
)
