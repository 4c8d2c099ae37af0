package com.lorvator.transportista.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorvator.transportista.data.network.SolicitudDto

// Falls back to the publication date when no service date is set.
internal fun AvailableTripCardFecha(solicitud: SolicitudDto): @Composable () -> Unit = {
                            InfoColumn(Icons.Default.CalendarMonth, "Fecha", formatDateWithWeekday(solicitud.fechaServicio ?: solicitud.publicadaAt), modifier = Modifier.fillMaxWidth())
                        }
