/*
 * Builds the full-width "Hora" cell of an available-trip card from the request's service hour.
 */
package com.lorvator.transportista.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorvator.transportista.data.network.SolicitudDto

/**
 * Unlike the date cell, there is no fallback field here: horaServicio goes straight to formatTime.
 */
internal fun AvailableTripCardHora(solicitud: SolicitudDto): @Composable () -> Unit = {
                            InfoColumn(Icons.Default.Timer, "Hora", formatTime(solicitud.horaServicio), modifier = Modifier.fillMaxWidth())
                        }
