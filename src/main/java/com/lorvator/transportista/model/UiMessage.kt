package com.lorvator.transportista.model

/**
 * Mensaje para mostrar en pantalla; isError lo marca como error.
 */
data class UiMessage(
    val text: String,
    val isError: Boolean = false
)
