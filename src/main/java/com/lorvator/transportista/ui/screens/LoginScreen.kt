/*
 * Builds the two entry screens, login and driver sign-up, as forms over MainViewModel. Each form
 * keeps its typed values in local Compose state and hands them all to one view-model call, login
 * or register, together with a navigation callback that the view model runs on its own terms. Both
 * read vm.isLoading to disable their submit button while a request is in flight, and both show the
 * view model's message through MensajeBanner. TiposVehiculo is the vehicle-type picker, which the
 * vehicle editor also uses, and it lays tiposVehiculo out as rows of chips.
 */
package com.lorvator.transportista.ui.screens

import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import com.lorvator.transportista.ui.theme.LorvatorGray
import com.lorvator.transportista.viewmodel.MainViewModel

/** Log in with username and password. */
@Composable
fun LoginScreen(vm: MainViewModel, onLogin: () -> Unit, onRegistro: () -> Unit) {
    // rememberSaveable keeps the typed credentials across configuration changes. Nothing is
    // checked here, so empty fields go to vm.login as they are, and any message comes back through
    // the banner.
    var usuario by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    val loading by vm.isLoading.collectAsState()
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("LORVATOR", fontSize = 34.sp, fontWeight = FontWeight.ExtraBold)
        Text("Ingresá como transportista", color = LorvatorGray)
        MensajeBanner(vm)
        LorvatorTextField(usuario, { usuario = it }, "Usuario")
        LorvatorTextField(password, { password = it }, "Contraseña", isPassword = true)
        // onLogin is passed through rather than called, so navigation happens only when the view
        // model chooses to run it. Disabling the button while loading keeps a double tap from
        // sending a second request.
        Button(onClick = { vm.login(usuario, password, onLogin) }, enabled = !loading, modifier = Modifier.fillMaxWidth()) {
            Text("Ingresar")
        }
        TextButton(onClick = onRegistro, modifier = Modifier.fillMaxWidth()) { Text("Crear cuenta de transportista") }
    }
}

/** Driver sign-up with the vehicle and three photos. */
@Composable
fun RegistroScreen(vm: MainViewModel, onRegistrado: () -> Unit) {
    var nombreApellido by rememberSaveable { mutableStateOf("") }
    var dni by rememberSaveable { mutableStateOf("") }
    var celular by rememberSaveable { mutableStateOf("") }
    var usuario by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Starts on the first key of tiposVehiculo, so the default type follows that map's iteration
    // order.
    var tipo by rememberSaveable { mutableStateOf(tiposVehiculo.keys.first()) }
    var modelo by rememberSaveable { mutableStateOf("") }
    var anio by rememberSaveable { mutableStateOf("") }
    var patente by rememberSaveable { mutableStateOf("") }
    var esLorvator by rememberSaveable { mutableStateOf(false) }
    var codigo by rememberSaveable { mutableStateOf("") }
    // The photos use plain remember rather than rememberSaveable. Unlike the text fields, they
    // survive recomposition but not recreation of the activity.
    val fotoRostro = remember { mutableStateOf<Bitmap?>(null) }
    val fotoFrente = remember { mutableStateOf<Bitmap?>(null) }
    val fotoTrasera = remember { mutableStateOf<Bitmap?>(null) }
    // TakePicturePreview gives null when the capture is cancelled, and falling back to the current
    // value keeps an earlier photo instead of clearing it. The contract takes no input, which is
    // why launch(null) is used below.
    val camaraRostro = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { fotoRostro.value = it ?: fotoRostro.value }
    val camaraFrente = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { fotoFrente.value = it ?: fotoFrente.value }
    val camaraTrasera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { fotoTrasera.value = it ?: fotoTrasera.value }
    val loading by vm.isLoading.collectAsState()

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("Registro de transportista", fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
        MensajeBanner(vm)
        CameraProfile(fotoRostro.value, { camaraRostro.launch(null) }, "foto de rostro")
        LorvatorTextField(nombreApellido, { nombreApellido = it }, "Nombre y apellido")
        LorvatorTextField(dni, { dni = it }, "DNI", keyboardType = KeyboardType.Number)
        LorvatorTextField(celular, { celular = it }, "Celular", keyboardType = KeyboardType.Phone)
        LorvatorTextField(usuario, { usuario = it }, "Usuario")
        LorvatorTextField(password, { password = it }, "Contraseña", isPassword = true)
        Text("Tipo de vehículo", fontWeight = FontWeight.SemiBold)
        TiposVehiculo(tipo) { tipo = it }
        LorvatorTextField(modelo, { modelo = it }, "Modelo")
        LorvatorTextField(anio, { anio = it }, "Año", keyboardType = KeyboardType.Number)
        // Uppercased on every keystroke, so typing ab123cd stores and shows AB123CD.
        LorvatorTextField(patente, { patente = it.uppercase() }, "Patente")
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CameraVehiclePhoto("Frente", fotoFrente.value, { camaraFrente.launch(null) }, Modifier.weight(1f))
            CameraVehiclePhoto("Trasera", fotoTrasera.value, { camaraTrasera.launch(null) }, Modifier.weight(1f))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Soy LORVATOR", modifier = Modifier.weight(1f))
            Switch(checked = esLorvator, onCheckedChange = { esLorvator = it })
        }
        // The code field shows only while the switch is on. codigo keeps its text when the switch
        // is turned off and is still sent to register, together with the switch value.
        if (esLorvator) LorvatorTextField(codigo, { codigo = it }, "Código LORVATOR")
        // All fields and the three photos, each photo possibly null, go to vm.register in one
        // call. Validation, and the decision to run onRegistrado, are left to the view model.
        Button(
            onClick = {
                vm.register(
                    nombreApellido, dni, celular, usuario, password, tipo, modelo, anio, patente,
                    esLorvator, codigo, fotoRostro.value, fotoFrente.value, fotoTrasera.value, onRegistrado
                )
            },
            enabled = !loading,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Crear cuenta") }
    }
}

/** Picks one of the known vehicle types. */
@Composable
internal fun TiposVehiculo(seleccionado: String, onSeleccionar: (String) -> Unit) {
    Column {
        // chunked(3) lays the types out three per row in the map's entry order. For example, seven
        // types give rows of 3, 3 and 1.
        tiposVehiculo.entries.chunked(3).forEach { fila ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                fila.forEach { (clave, etiqueta) ->
                    FilterChip(selected = seleccionado == clave, onClick = { onSeleccionar(clave) }, label = { Text(etiqueta) })
                }
            }
        }
    }
}
