/*
 * Builds the full-width "Modalidad" cell. Unlike the sibling cells, it takes a ready-made string
 * instead of the request, so the caller decides the text.
 */
package com.lorvator.transportista.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal fun CargoDescriptionModalidad(modalidad: String): @Composable () -> Unit = { InfoColumn(Icons.Default.Person, "Modalidad", modalidad, modifier = Modifier.fillMaxWidth()) }
