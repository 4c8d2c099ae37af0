/*
 * Generic reply body for endpoints that return only a flag, message and state.
 */
package com.lorvator.transportista.data.network

data class ApiMessageResponse(
    val ok: Boolean = false,
    val message: String? = null,
    val estado: String? = null
)
