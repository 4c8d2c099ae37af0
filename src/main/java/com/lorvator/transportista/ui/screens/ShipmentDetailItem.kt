/*
 * Holds one shipment item's description, with optional dimensions and weight stored as nullable
 * strings.
 */
package com.lorvator.transportista.ui.screens

data class ShipmentDetailItem(
    val description: String,
    val lengthCm: String? = null,
    val widthCm: String? = null,
    val depthCm: String? = null,
    val weightKg: String? = null
)
