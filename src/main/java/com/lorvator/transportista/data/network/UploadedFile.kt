/*
 * Details of one uploaded file as the server reports them; every field may be null.
 */
package com.lorvator.transportista.data.network

data class UploadedFile(
    val filename: String? = null,
    val originalname: String? = null,
    val mimetype: String? = null,
    val size: Long? = null,
    val path: String? = null,
    val url: String? = null
)
