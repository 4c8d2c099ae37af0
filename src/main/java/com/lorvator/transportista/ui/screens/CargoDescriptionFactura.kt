package com.lorvator.transportista.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorvator.transportista.data.network.SolicitudDto

// An invoice is needed only when the flag is exactly 1; a missing flag counts as 0.
internal fun CargoDescriptionFactura(solicitud: SolicitudDto): @Composable () -> Unit = { InfoColumn(Icons.Default.ReceiptLong, "Factura", if ((solicitud.necesitaFactura ?: 0) == 1) "Sí" else "No", modifier = Modifier.fillMaxWidth()) }
