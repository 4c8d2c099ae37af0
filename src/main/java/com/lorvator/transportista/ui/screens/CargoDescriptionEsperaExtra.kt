/*
 * Builds the full-width "Espera extra" cell from the request's excess waiting time.
 */
package com.lorvator.transportista.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorvator.transportista.data.network.SolicitudDto

/**
 * The minute count is passed unchanged to formatMinutosExtra, which produces the displayed text.
 */
internal fun CargoDescriptionEsperaExtra(solicitud: SolicitudDto): @Composable () -> Unit = { InfoColumn(Icons.Default.Timer, "Espera extra", formatMinutosExtra(solicitud.tiempoExcedenteMinutos), modifier = Modifier.fillMaxWidth()) }
