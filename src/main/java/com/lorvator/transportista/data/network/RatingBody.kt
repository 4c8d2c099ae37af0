/*
 * Request body carrying a star rating and an optional comment.
 */
package com.lorvator.transportista.data.network

data class RatingBody(
    val estrellas: Int,
    val comentario: String? = null
)
