/*
 * Report payload where motivo is required and descripcion may be null.
 */
package com.lorvator.transportista.data.network

data class ReportBody(
    val motivo: String,
    val descripcion: String? = null
)
