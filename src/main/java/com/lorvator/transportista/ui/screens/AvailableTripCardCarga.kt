package com.lorvator.transportista.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorvator.transportista.data.network.SolicitudDto

// Uses the cleaned cargo detail when there is no cargo description.
internal fun AvailableTripCardCarga(solicitud: SolicitudDto): @Composable () -> Unit = {
                            InfoColumn(Icons.Default.Inventory2, "Carga", solicitud.descripcionCarga ?: cleanCargoText(solicitud.detalleCarga), modifier = Modifier.fillMaxWidth())
                        }
