package com.lorvator.transportista.model

/**
 * A message shown on screen; isError marks it as an error.
 */
data class UiMessage(
    val text: String,
    val isError: Boolean = false
)
