package com.lorvator.transportista.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.lorvator.transportista.ui.theme.LorvatorGray
import com.lorvator.transportista.viewmodel.MainViewModel

/** Home: greeting, availability and available requests. */
@Composable
fun InicioScreen(vm: MainViewModel, onAbrirSolicitud: () -> Unit) {
    val sessionState = vm.session.collectAsState()
    val solicitudes by vm.solicitudes.collectAsState()
    val active = sessionState.value?.disponibilidad == "ACTIVO"
    LazyColumn(
        Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { BoxWithConstraints(Modifier.fillMaxWidth()) { InicioScreenHeader(sessionState, active, vm) } }
        item { Text("Solicitudes disponibles", fontSize = 20.sp, fontWeight = FontWeight.Bold) }
        if (solicitudes.isEmpty()) item { Text("No hay solicitudes disponibles por ahora.", color = LorvatorGray) }
        items(solicitudes, key = { it.id }) { solicitud ->
            AvailableTripCard(solicitud) {
                vm.seleccionarSolicitud(solicitud)
                onAbrirSolicitud()
            }
        }
    }
}

/** Detail of the chosen request and the offer form. */
@Composable
fun EnviarOfertaScreen(vm: MainViewModel, navController: NavController) {
    val detalle by vm.detalleSeleccionado.collectAsState()
    val seleccionada by vm.selectedSolicitud.collectAsState()
    val perfil by vm.perfil.collectAsState()
    val loading by vm.isLoading.collectAsState()
    val solicitud = detalle ?: seleccionada
    var precio by rememberSaveable { mutableStateOf("") }
    var mensaje by rememberSaveable { mutableStateOf("") }
    val vehiculos = perfil?.vehiculos.orEmpty()
    var vehiculoId by remember(vehiculos) { mutableStateOf(vehiculos.firstOrNull()?.id) }

    if (solicitud == null) {
        // The request was deleted: back to the list, where the message shows.
        LaunchedEffect(Unit) { navController.popBackStack() }
        return
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(solicitud.numeroSolicitud ?: "Solicitud #${solicitud.id}", color = LorvatorGray)
        Text("${solicitud.origenTexto.orEmpty()} → ${solicitud.destinoTexto.orEmpty()}", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        CargoDescription(solicitud)
        Text("Tu oferta", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        LorvatorTextField(precio, { precio = it }, "Precio (ej. 1.250,50)", keyboardType = KeyboardType.Decimal)
        LorvatorTextField(mensaje, { mensaje = it }, "Mensaje (opcional)")
        if (vehiculos.isNotEmpty()) Text("Vehículo", fontWeight = FontWeight.SemiBold)
        vehiculos.forEach { vehiculo ->
            Row(
                Modifier.fillMaxWidth().selectable(selected = vehiculoId == vehiculo.id, onClick = { vehiculoId = vehiculo.id }),
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(selected = vehiculoId == vehiculo.id, onClick = { vehiculoId = vehiculo.id })
                Text("${vehicleLabel(vehiculo.tipoVehiculo)} ${vehiculo.modelo.orEmpty()} · ${vehiculo.patente.orEmpty()}")
            }
        }
        Button(
            onClick = { vm.enviarOferta(precio, mensaje, vehiculoId, EnviarOfertaNavigateSolicitudes(navController)) },
            enabled = !loading,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Enviar oferta") }
    }
}
