/*
 * Builds the full-width "Vehículo" cell with a truck icon for an available request.
 */
package com.lorvator.transportista.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorvator.transportista.data.network.SolicitudDto

/**
 * vehicleLabel maps the stored required-vehicle value to its display text, so the raw value is
 * never shown here.
 */
internal fun CargoDescriptionVehiculo(solicitud: SolicitudDto): @Composable () -> Unit = { InfoColumn(Icons.Default.LocalShipping, "Vehículo", vehicleLabel(solicitud.vehiculoRequerido), modifier = Modifier.fillMaxWidth()) }
