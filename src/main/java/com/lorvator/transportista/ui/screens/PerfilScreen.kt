/*
 * Builds the profile area: a read-only summary of the driver and their vehicles, a form for
 * personal data and photo, and a form to add or edit one vehicle. All three read vm.perfil, but
 * only PerfilScreen asks the view model to load it. The edit screens refill their fields whenever
 * that value changes. Each edit is sent in one view-model call, with the current photo URLs
 * alongside any new bitmap and a cleanup callback for the view model to run. The screens move
 * between each other through the lambdas passed in, with vehicle id 0 meaning a new vehicle.
 */
package com.lorvator.transportista.ui.screens

import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvator.transportista.ui.theme.LorvatorBorder
import com.lorvator.transportista.ui.theme.LorvatorGray
import com.lorvator.transportista.ui.theme.LorvatorGreen
import com.lorvator.transportista.ui.theme.LorvatorRed
import com.lorvator.transportista.viewmodel.MainViewModel

/** My data and vehicles, with links to edit them and the logout. */
@Composable
fun PerfilScreen(vm: MainViewModel, onEditarDatos: () -> Unit, onEditarVehiculo: (Long) -> Unit, onLogout: () -> Unit) {
    val perfil by vm.perfil.collectAsState()
    // Keyed on Unit, so the profile is requested each time this screen enters composition, but not
    // on every recomposition.
    LaunchedEffect(Unit) { vm.cargarPerfil() }
    // t stays null until a load delivers a profile. Until then the header falls back to Mi perfil
    // and the detail lines are skipped, while the buttons below show either way.
    val t = perfil?.transportista
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(t?.let { "${it.nombre} ${it.apellido}" } ?: "Mi perfil", fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        if (t != null) {
            Text("Usuario: ${t.username}")
            Text("DNI: ${t.dni.orEmpty()}")
            Text("Celular: ${t.celular.orEmpty()}")
            Text("Email: ${t.email.orEmpty()}")
            Text("Estado: ${t.estadoValidacion}")
            Text("Viajes realizados: ${t.viajesRealizados}")
            // The average is printed with one decimal in the default locale: 4.25 with 3 ratings
            // shows 4.3 (3) or 4,3 (3). A null average shows - and a null count shows 0.
            Text("Valoración: ${t.valoracionPromedio?.let { "%.1f".format(it) } ?: "-"} (${t.valoracionesCantidad ?: 0})")
        }
        OutlinedButton(onClick = onEditarDatos, modifier = Modifier.fillMaxWidth()) { Text("Editar datos") }
        Text("Mis vehículos", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // A missing profile or vehicle list renders no cards instead of failing.
        perfil?.vehiculos.orEmpty().forEach { vehiculo ->
            Card(
                Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                border = BorderStroke(1.dp, LorvatorBorder)
            ) {
                Column(Modifier.padding(12.dp)) {
                    Text("${vehicleLabel(vehiculo.tipoVehiculo)} · ${vehiculo.modelo.orEmpty()}", fontWeight = FontWeight.Bold)
                    Text("Año ${vehiculo.anio ?: "-"} · Patente ${vehiculo.patente.orEmpty()}", color = LorvatorGray)
                    Row {
                        TextButton(onClick = { onEditarVehiculo(vehiculo.id) }) { Text("Editar") }
                        // EditarVehiculoEliminar(vm, vehiculo) is called while composing, and its
                        // result becomes the click handler, so the delete itself runs only on tap.
                        TextButton(onClick = EditarVehiculoEliminar(vm, vehiculo)) { Text("Eliminar", color = LorvatorRed) }
                    }
                }
            }
        }
        // 0 puts the editor in add mode, because its lookup then finds no vehicle unless one
        // really has id 0.
        OutlinedButton(onClick = { onEditarVehiculo(0) }, modifier = Modifier.fillMaxWidth()) { Text("Agregar vehículo") }
        // vm.logout receives onLogout and decides when to call it.
        Button(onClick = { vm.logout(onLogout) }, modifier = Modifier.fillMaxWidth()) { Text("Cerrar sesión") }
    }
}

/** Edits the personal data, the password and the profile photo. */
@Composable
fun EditarDatosScreen(vm: MainViewModel) {
    val perfil by vm.perfil.collectAsState()
    val loading by vm.isLoading.collectAsState()
    val t = perfil?.transportista
    // Keyed on t, so whenever the loaded transportista object changes, these fields are reset to
    // its values and anything typed is discarded. With no profile yet, they start empty.
    val nombre = remember(t) { mutableStateOf(t?.nombre.orEmpty()) }
    val apellido = remember(t) { mutableStateOf(t?.apellido.orEmpty()) }
    val dni = remember(t) { mutableStateOf(t?.dni.orEmpty()) }
    val celular = remember(t) { mutableStateOf(t?.celular.orEmpty()) }
    val email = remember(t) { mutableStateOf(t?.email.orEmpty()) }
    val username = remember(t) { mutableStateOf(t?.username.orEmpty()) }
    // The password, repeat, photo, saved flag and error states are not keyed, so they survive a
    // profile reload.
    val password = remember { mutableStateOf("") }
    val repetirPassword = remember { mutableStateOf("") }
    val fotoPerfilBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val saveDone = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // A cancelled capture gives null and leaves the current photo untouched.
    val camara = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        if (bitmap != null) setFotoPerfilBitmap(fotoPerfilBitmap, bitmap)
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Editar datos", fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
        CameraProfile(fotoPerfilBitmap.value, EditarDatosTomarFotoPerfil(camara))
        LorvatorTextField(nombre.value, EditarDatosNombreChanged(nombre, saveDone), "Nombre")
        LorvatorTextField(apellido.value, EditarDatosApellidoChanged(apellido, saveDone), "Apellido")
        LorvatorTextField(dni.value, EditarDatosDniChanged(dni, saveDone), "DNI", keyboardType = KeyboardType.Number)
        LorvatorTextField(celular.value, EditarDatosCelularChanged(celular, saveDone), "Celular", keyboardType = KeyboardType.Phone)
        LorvatorTextField(email.value, EditarDatosEmailChange(email, saveDone), "Email", keyboardType = KeyboardType.Email)
        LorvatorTextField(username.value, EditarDatosUsernameChange(username, saveDone), "Usuario")
        LorvatorTextField(password.value, EditarDatosPasswordChange(password, saveDone), "Nueva contraseña (opcional)", isPassword = true)
        LorvatorTextField(repetirPassword.value, EditarDatosRepetirPasswordChange(repetirPassword, saveDone), "Repetir contraseña", isPassword = true)
        error.value?.let { Text(it, color = LorvatorRed) }
        if (saveDone.value) Text("Cambios guardados ✓", color = LorvatorGreen, fontWeight = FontWeight.SemiBold)
        // The two password fields must match before anything is sent. nueva1 against nueva2 only
        // sets the error, while two empty fields match and go ahead.
        Button(
            onClick = {
                if (password.value != repetirPassword.value) {
                    error.value = "Las contraseñas no coinciden."
                } else {
                    // Clears an earlier mismatch message before sending.
                    error.value = null
                    // A blank new password is sent as null. The new bitmap travels with the
                    // current fotoPerfilUrl, so the view model gets both the replacement and the
                    // existing photo. onSuccess is the handler EditarDatosLimpiar builds over the
                    // password fields, the photo and saveDone.
                    vm.actualizarDatosPersonalesConFoto(
                        nombre.value, apellido.value, dni.value, celular.value, email.value, username.value,
                        password.value.ifBlank { null }, fotoPerfilBitmap.value, t?.fotoPerfilUrl,
                        onSuccess = EditarDatosLimpiar(password, repetirPassword, fotoPerfilBitmap, saveDone)
                    )
                }
            },
            enabled = !loading,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Guardar cambios") }
    }
}

/** Adds or edits a vehicle (vehiculoId 0 is a new one), with front and rear photos. */
@Composable
fun EditarVehiculoScreen(vm: MainViewModel, vehiculoId: Long, onEliminado: () -> Unit) {
    val perfil by vm.perfil.collectAsState()
    val loading by vm.isLoading.collectAsState()
    // Looks the id up in the loaded profile. Id 0, an unknown id, or a profile not yet loaded all
    // give null, and the screen stays in add mode until a match appears.
    val vehiculo = perfil?.vehiculos?.firstOrNull { it.id == vehiculoId }
    // Keyed on vehiculo, so these fields are refilled when the matching vehicle arrives or
    // changes. In add mode, the type starts on the first key of tiposVehiculo.
    val tipo = remember(vehiculo) { mutableStateOf(vehiculo?.tipoVehiculo ?: tiposVehiculo.keys.first()) }
    val modelo = remember(vehiculo) { mutableStateOf(vehiculo?.modelo.orEmpty()) }
    // A numeric year such as 2018 becomes the text 2018 for editing, and a null year gives an
    // empty field. guardarVehiculo receives the text as typed.
    val anio = remember(vehiculo) { mutableStateOf(vehiculo?.anio?.toString().orEmpty()) }
    val patente = remember(vehiculo) { mutableStateOf(vehiculo?.patente.orEmpty()) }
    // New photos start empty even when editing; the stored photo URLs are sent separately on save.
    val fotoFrente = remember { mutableStateOf<Bitmap?>(null) }
    val fotoTrasera = remember { mutableStateOf<Bitmap?>(null) }
    val camaraFrente = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { if (it != null) fotoFrente.value = it }
    val camaraTrasera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { if (it != null) fotoTrasera.value = it }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(if (vehiculo == null) "Agregar vehículo" else "Editar vehículo", fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
        TiposVehiculo(tipo.value, EditarVehiculoTipoChange(tipo))
        LorvatorTextField(modelo.value, EditarVehiculoModeloChange(modelo), "Modelo")
        LorvatorTextField(anio.value, EditarVehiculoAnioChange(anio), "Año", keyboardType = KeyboardType.Number)
        LorvatorTextField(patente.value, EditarVehiculoPatenteChange(patente), "Patente")
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CameraVehiclePhoto("Frente", fotoFrente.value, EditarVehiculoTomarFotoFrente(camaraFrente), Modifier.weight(1f))
            CameraVehiclePhoto("Trasera", fotoTrasera.value, EditarVehiculoTomarFotoTrasera(camaraTrasera), Modifier.weight(1f))
        }
        // vehiculo?.id is null in add mode. The current front and rear URLs travel with the new
        // bitmaps, either of which may be null.
        Button(
            onClick = {
                vm.guardarVehiculo(
                    vehiculo?.id, tipo.value, modelo.value, anio.value, patente.value, fotoFrente.value, fotoTrasera.value,
                    vehiculo?.fotoVehiculoUrl, vehiculo?.fotoVehiculoTraseraUrl,
                    EditarVehiculoLimpiar(tipo, modelo, anio, patente, fotoFrente, fotoTrasera)
                )
            },
            enabled = !loading,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Guardar vehículo") }
        if (vehiculo != null) {
            // Builds the same delete handler the profile card uses, runs it, and then calls
            // onEliminado in the same click.
            OutlinedButton(onClick = { EditarVehiculoEliminar(vm, vehiculo)(); onEliminado() }, modifier = Modifier.fillMaxWidth()) {
                Text("Eliminar vehículo", color = LorvatorRed)
            }
        }
    }
}
