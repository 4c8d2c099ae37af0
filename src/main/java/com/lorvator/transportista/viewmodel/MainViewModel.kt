/*
 * Holds the driver app's screen state as StateFlows and sends every server call through the
 * repository inside viewModelScope. At start it checks the app version. Only when use is not
 * blocked does it restore the stored session, set the API token, load profile, requests and
 * offers, register the push token and start a 20-second polling loop; a successful login runs the
 * same sequence. User actions first validate input synchronously and return with an error message
 * on bad input. Otherwise they raise isLoading around the call and report the outcome through
 * message. Failures go through handleFailure, and requests the server reports as gone are dropped
 * from the local list and selection.
 */
package com.lorvator.transportista.viewmodel

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lorvator.transportista.data.network.ApiClient
import com.lorvator.transportista.data.network.AppVersionResponse
import com.lorvator.transportista.data.network.CreateVehiculoRequest
import com.lorvator.transportista.data.network.LorvatorRepository
import com.lorvator.transportista.data.network.OfertaDto
import com.lorvator.transportista.data.network.RegisterTransportistaRequest
import com.lorvator.transportista.data.network.SolicitudDto
import com.lorvator.transportista.data.network.TransportistaPerfilData
import com.lorvator.transportista.data.network.UpdateTransportistaPerfilRequest
import com.lorvator.transportista.data.network.UpdateVehiculoRequest
import com.lorvator.transportista.data.session.SessionManager
import com.lorvator.transportista.model.TransportistaSession
import com.lorvator.transportista.model.UiMessage
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull

/**
 * Extends AndroidViewModel so the application context can reach SessionManager; every coroutine
 * here runs in viewModelScope and is cancelled when the view model is cleared.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = LorvatorRepository()
    /**
     * Built with the application context rather than an activity, so the manager does not keep a
     * screen alive.
     */
    private val sessionManager = SessionManager(application.applicationContext)

    /**
     * Null means no one is logged in. Init and login set it, and logout and forceLogoutBySecurity
     * clear it. Profile loads, availability changes and personal-data updates copy it and save the
     * copy back to storage.
     */
    private val _session = MutableStateFlow<TransportistaSession?>(null)
    val session: StateFlow<TransportistaSession?> = _session.asStateFlow()

    /**
     * One shared flag. Each user action sets it true before its call and false after both the
     * success and failure branches have run.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Holds only the latest feedback; each outcome overwrites the previous one, and clearMessage
     * resets it after the screen has shown it.
     */
    private val _message = MutableStateFlow<UiMessage?>(null)
    val message: StateFlow<UiMessage?> = _message.asStateFlow()

    /**
     * Stays null when the version check fails, because getOrNull discards the error; init treats
     * that as not blocking.
     */
    private val _versionStatus = MutableStateFlow<AppVersionResponse?>(null)
    val versionStatus: StateFlow<AppVersionResponse?> = _versionStatus.asStateFlow()

    /**
     * Replaced as a whole on each successful ok load; failures and non-ok responses leave the
     * previous list in place.
     */
    private val _solicitudes = MutableStateFlow<List<SolicitudDto>>(emptyList())
    val solicitudes: StateFlow<List<SolicitudDto>> = _solicitudes.asStateFlow()

    private val _ofertas = MutableStateFlow<List<OfertaDto>>(emptyList())
    val ofertas: StateFlow<List<OfertaDto>> = _ofertas.asStateFlow()

    /**
     * Set directly from the tapped item before its detail is fetched, so the screen has something
     * to show immediately.
     */
    private val _selectedSolicitud = MutableStateFlow<SolicitudDto?>(null)
    val selectedSolicitud: StateFlow<SolicitudDto?> = _selectedSolicitud.asStateFlow()

    private val _selectedOferta = MutableStateFlow<OfertaDto?>(null)
    val selectedOferta: StateFlow<OfertaDto?> = _selectedOferta.asStateFlow()

    /**
     * Holds the detail of whichever request or offer was selected last. Both selection methods
     * reset it to null first, so a slow response never shows alongside the previous item.
     */
    private val _detalleSeleccionado = MutableStateFlow<SolicitudDto?>(null)
    val detalleSeleccionado: StateFlow<SolicitudDto?> = _detalleSeleccionado.asStateFlow()

    /**
     * Full profile from the server; its transportista part is also copied into the session by
     * cargarPerfil.
     */
    private val _perfil = MutableStateFlow<TransportistaPerfilData?>(null)
    val perfil: StateFlow<TransportistaPerfilData?> = _perfil.asStateFlow()

    /**
     * Ids of notifications already handled since login, so each poll reacts only to new ones; both
     * logout paths clear it.
     */
    private val notifiedIds = mutableSetOf<Long>()
    /**
     * The polling loop, kept so it is not started twice and can be cancelled on logout.
     */
    private var notificationJob: Job? = null

    init {
        viewModelScope.launch {
            val versionResult = repository.checkAppVersion()
            val version = versionResult.getOrNull()
            _versionStatus.value = version

            // Any of the three flags stops startup before the session is read, so no token is set
            // and no polling starts. Comparing with true makes a null version or null flag count
            // as not blocking.
            if (version?.bloqueaUso == true || version?.mantenimiento == true || version?.updateObligatorio == true) {
                return@launch
            }

            // firstOrNull reads the stored value once and stops collecting, so later writes to
            // storage do not flow back into _session.
            val saved = sessionManager.sessionFlow.firstOrNull()
            _session.value = saved
            // Set before refrescarTodo so the loads carry the restored token; a null session
            // clears the token.
            ApiClient.updateToken(saved?.token)

            if (saved != null) {
                // Each of these calls launches its own coroutine, so the three loads and the token
                // registration run concurrently and are not awaited here.
                refrescarTodo()
                registrarTokenFcm()
                iniciarEscuchaNotificaciones()
            }
        }
    }

    fun clearMessage() { _message.value = null }

    fun login(username: String, password: String, onSuccess: () -> Unit) {
        // Checked before launching, so a blank field makes no request and never touches isLoading.
        if (username.isBlank() || password.isBlank()) {
            _message.value = UiMessage("Completá usuario y contraseña.", isError = true)
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            repository.login(username, password).onSuccess { response ->
                val token = response.token
                val user = response.transportista
                // A response marked ok but missing the token or the driver data is still treated
                // as a failed login and shows the server text or the default.
                if (response.ok && token != null && user != null) {
                    val savedSession = TransportistaSession(
                        id = user.id,
                        nombre = user.nombre,
                        apellido = user.apellido,
                        username = user.username,
                        token = token,
                        disponibilidad = user.disponibilidad,
                        estadoValidacion = user.estadoValidacion,
                        esLorvator = user.esLorvator,
                        viajesRealizados = user.viajesRealizados
                    )
                    // The token is given to ApiClient before the session is stored and published,
                    // so the loads started just below are authenticated.
                    ApiClient.updateToken(token)
                    sessionManager.saveSession(savedSession)
                    _session.value = savedSession
                    _message.value = null
                    refrescarTodo()
                    registrarTokenFcm()
                    iniciarEscuchaNotificaciones()
                    // Runs once the loads and polling have been started, not after they finish.
                    onSuccess()
                } else {
                    _message.value = UiMessage(response.message ?: "No se pudo iniciar sesión.", true)
                }
            }.onFailure { handleFailure(it) }
            // Reached after either branch; handleFailure suspends, so a forced logout completes
            // before the flag drops.
            _isLoading.value = false
        }
    }

    fun register(
        nombreApellido: String,
        dni: String,
        celular: String,
        username: String,
        password: String,
        tipoVehiculo: String,
        modelo: String,
        anio: String,
        patente: String,
        esLorvator: Boolean,
        codigoLorvator: String,
        fotoRostro: Bitmap?,
        fotoVehiculoFrente: Bitmap?,
        fotoVehiculoTrasera: Bitmap?,
        onSuccess: () -> Unit
    ) {
        // Splits on the first run of whitespace only. Example: "Juan Carlos Pérez" gives nombre
        // "Juan" and apellido "Carlos Pérez"; "Juan" alone gives apellido "-"; a blank input gives
        // [""], so nombre is blank and validation fails.
        val partes = nombreApellido.trim().split(Regex("\\s+"), limit = 2)
        val nombre = partes.getOrNull(0).orEmpty()
        val apellido = partes.getOrNull(1).orEmpty().ifBlank { "-" }
        // A non-numeric year such as "20a4" becomes null and fails the check below.
        val anioInt = anio.toIntOrNull()
        // tipoVehiculo, codigoLorvator and the photos are not validated here.
        if (nombre.isBlank() || dni.isBlank() || celular.isBlank() || username.isBlank() ||
            password.isBlank() || modelo.isBlank() || patente.isBlank() || anioInt == null
        ) {
            _message.value = UiMessage("Completá nombre, DNI, celular, usuario, contraseña, modelo, año y patente.", true)
            return
        }

        viewModelScope.launch {
            _isLoading.value = true
            // Text fields are trimmed except the password, which is sent as typed. The plate is
            // also uppercased, so " ab123cd " becomes "AB123CD", and a blank code becomes null.
            val body = RegisterTransportistaRequest(
                nombre = nombre,
                apellido = apellido,
                dni = dni.trim(),
                celular = celular.trim(),
                username = username.trim(),
                password = password,
                esLorvator = esLorvator,
                codigoLorvator = codigoLorvator.ifBlank { null },
                vehiculoTipo = tipoVehiculo,
                vehiculoModelo = modelo.trim(),
                vehiculoAnio = anioInt,
                vehiculoPatente = patente.trim().uppercase()
            )
            // Each photo may be null and is handed to the repository as is.
            repository.registerMultipart(body, fotoRostro, fotoVehiculoFrente, fotoVehiculoTrasera)
                .onSuccess { response ->
                if (response.ok) {
                    // A successful registration creates no session; the user still has to log in.
                    _message.value = UiMessage(response.message ?: "Cuenta creada. Tu registro queda pendiente de aprobación por el administrador.")
                    onSuccess()
                } else {
                    _message.value = UiMessage(response.message ?: "No se pudo registrar.", true)
                }
            }.onFailure { handleFailure(it) }
            _isLoading.value = false
        }
    }

    /**
     * Does nothing without a session. The token arrives asynchronously through the Task listener,
     * and a failed task or a blank token is ignored.
     */
    fun registrarTokenFcm() {
        if (_session.value == null) return
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener
            val token = task.result
            if (token.isNullOrBlank()) return@addOnCompleteListener
            registrarTokenFcm(token)
        }
    }

    /**
     * The result of the server call is not read, so a failed registration shows no message.
     */
    fun registrarTokenFcm(tokenFcm: String) {
        viewModelScope.launch {
            repository.actualizarFcmToken(tokenFcm)
        }
    }

    /**
     * Three independent launches with no ordering between them.
     */
    fun refrescarTodo() {
        cargarPerfil()
        cargarSolicitudes()
        cargarOfertas()
    }

    /**
     * Failures and non-ok responses are ignored here, leaving perfil and the session as they were
     * with no message.
     */
    fun cargarPerfil() {
        viewModelScope.launch {
            repository.perfil().onSuccess { response ->
                if (response.ok) {
                    _perfil.value = response.data
                    val perfilTransportista = response.data?.transportista
                    val current = _session.value
                    if (perfilTransportista != null && current != null) {
                        // copy keeps the session's id and token and only takes the descriptive
                        // fields from the server profile.
                        val updated = current.copy(
                            nombre = perfilTransportista.nombre,
                            apellido = perfilTransportista.apellido,
                            username = perfilTransportista.username,
                            disponibilidad = perfilTransportista.disponibilidad,
                            estadoValidacion = perfilTransportista.estadoValidacion,
                            esLorvator = perfilTransportista.esLorvator,
                            viajesRealizados = perfilTransportista.viajesRealizados
                        )
                        _session.value = updated
                        // Persisted so the next cold start shows the refreshed values before the
                        // network answers.
                        sessionManager.saveSession(updated)
                    }
                }
            }
        }
    }

    fun cargarSolicitudes(mostrarCarga: Boolean = true) {
        viewModelScope.launch {
            // This shares _isLoading with the user actions, so polling passes false and leaves the
            // flag to the action that is running.
            if (mostrarCarga) _isLoading.value = true
            repository.solicitudesDisponibles()
                .onSuccess { response ->
                    if (response.ok) {
                        _solicitudes.value = response.data
                    } else {
                        _message.value = UiMessage(response.message ?: "No se pudieron cargar solicitudes.", true)
                    }
                }
                .onFailure { handleFailure(it) }
            if (mostrarCarga) _isLoading.value = false
        }
    }

    /**
     * A non-ok response leaves the list unchanged without a message; only thrown failures reach
     * handleFailure.
     */
    fun cargarOfertas() {
        viewModelScope.launch {
            repository.misOfertas()
                .onSuccess { response -> if (response.ok) _ofertas.value = response.data }
                .onFailure { handleFailure(it) }
        }
    }

    fun seleccionarSolicitud(solicitud: SolicitudDto) {
        _selectedSolicitud.value = solicitud
        _detalleSeleccionado.value = null
        viewModelScope.launch {
            // Fetches the full detail by id. Answers meaning the request is gone remove it locally
            // instead of showing an error.
            repository.detalleSolicitud(solicitud.id)
                .onSuccess { response ->
                    if (response.ok) {
                        _detalleSeleccionado.value = response.data
                    } else {
                        val msg = response.message ?: "No se pudo abrir la solicitud."
                        if (esSolicitudEliminada(msg)) quitarSolicitudEliminada(solicitud.id)
                        else _message.value = UiMessage(msg, isError = true)
                    }
                }
                .onFailure { error ->
                    val msg = cleanError(error)
                    if (esSolicitudEliminada(msg)) quitarSolicitudEliminada(solicitud.id)
                    else handleFailure(error)
                }
        }
    }


    fun enviarOferta(precioTexto: String, mensaje: String, vehiculoId: Long?, onSuccess: () -> Unit) {
        val solicitud = _selectedSolicitud.value
        // Treats dots as thousands separators and the comma as the decimal mark. "1.250,50"
        // becomes "1250,50", then "1250.50", then 1250.5, and "12,5" becomes 12.5.
        val precio = precioTexto.replace(".", "").replace(",", ".").toDoubleOrNull()
        // The same message covers a missing selection, text that does not parse and a price of
        // zero or less.
        if (solicitud == null || precio == null || precio <= 0.0) {
            _message.value = UiMessage("Ingresá un valor válido para ofertar.", true)
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            // A blank message is sent as null; vehiculoId is passed through and may be null.
            repository.crearOferta(solicitud.id, precio, mensaje.ifBlank { null }, vehiculoId)
                .onSuccess { response ->
                    if (response.ok) {
                        _message.value = UiMessage("Oferta enviada.")
                        // Both lists are reloaded so the offered request and the new offer appear
                        // with their updated state.
                        cargarSolicitudes()
                        cargarOfertas()
                        onSuccess()
                    } else {
                        val msg = response.message ?: "No se pudo enviar la oferta."
                        if (esSolicitudEliminada(msg)) quitarSolicitudEliminada(solicitud.id)
                        else _message.value = UiMessage(msg, isError = true)
                    }
                }
                .onFailure { error ->
                    val msg = cleanError(error)
                    if (esSolicitudEliminada(msg)) quitarSolicitudEliminada(solicitud.id)
                    else handleFailure(error)
                }
            _isLoading.value = false
        }
    }

    fun seleccionarOferta(oferta: OfertaDto) {
        _selectedOferta.value = oferta
        _detalleSeleccionado.value = null
        viewModelScope.launch {
            // Uses the offer's solicitudId, so the removal helper below acts on the request the
            // offer belongs to.
            repository.detalleSolicitud(oferta.solicitudId)
                .onSuccess { response ->
                    if (response.ok) {
                        _detalleSeleccionado.value = response.data
                    } else {
                        val msg = response.message ?: "No se pudo abrir la solicitud."
                        if (esSolicitudEliminada(msg)) quitarSolicitudEliminada(oferta.solicitudId)
                        else _message.value = UiMessage(msg, isError = true)
                    }
                }
                .onFailure { error ->
                    val msg = cleanError(error)
                    if (esSolicitudEliminada(msg)) quitarSolicitudEliminada(oferta.solicitudId)
                    else handleFailure(error)
                }
        }
    }

    /**
     * Only the reason is required; detalle may be null or blank.
     */
    fun reportarUsuario(solicitudId: Long, motivo: String, detalle: String?, onSuccess: () -> Unit) {
        if (motivo.isBlank()) {
            _message.value = UiMessage("Indicá el motivo del reporte.", true)
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            repository.reportRequest(solicitudId, motivo, detalle)
                .onSuccess { response ->
                    if (response.ok) {
                        _message.value = UiMessage(response.message ?: "Reporte enviado correctamente.")
                        onSuccess()
                    } else _message.value = UiMessage(response.message ?: "No se pudo enviar el reporte.", true)
                }
                .onFailure { handleFailure(it) }
            _isLoading.value = false
        }
    }

    fun valorarUsuario(solicitudId: Long, estrellas: Int, comentario: String?, onSuccess: () -> Unit) {
        // Example: 0 or 6 is rejected here before any request; 1 through 5 pass.
        if (estrellas !in 1..5) {
            _message.value = UiMessage("La valoración debe ser de 1 a 5 estrellas.", true)
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            repository.valorarUsuario(solicitudId, estrellas, comentario)
                .onSuccess { response ->
                    if (response.ok) {
                        _message.value = UiMessage(response.message ?: "Valoración registrada correctamente.")
                        // Offers are reloaded after rating so the rated state can be shown.
                        cargarOfertas()
                        onSuccess()
                    } else _message.value = UiMessage(response.message ?: "No se pudo registrar la valoración.", true)
                }
                .onFailure { handleFailure(it) }
            _isLoading.value = false
        }
    }

    fun cambiarDisponibilidad(activo: Boolean) {
        viewModelScope.launch {
            // Maps the boolean to the two literal states the server and toggleActive compare
            // against.
            val disponibilidad = if (activo) "ACTIVO" else "INACTIVO"
            repository.cambiarDisponibilidad(disponibilidad)
                .onSuccess {
                    val sesionActual = _session.value
                    if (sesionActual != null) {
                        val sesion = sesionActual.copy(disponibilidad = disponibilidad)
                        _session.value = sesion
                        sessionManager.saveSession(sesion)
                    }
                    // Requests are reloaded even when there is no stored session
                    cargarSolicitudes()
                }
                .onFailure { handleFailure(it) }
        }
    }

    /** Switches the session's availability between ACTIVO and INACTIVO. */
    fun toggleActive() {
        // A null session or any value other than "ACTIVO" passes true. So "INACTIVO" turns into
        // "ACTIVO", while "ACTIVO" passes false and becomes "INACTIVO".
        cambiarDisponibilidad(_session.value?.disponibilidad != "ACTIVO")
    }


    /**
     * Sends the profile with an already-known photo URL. Email and password become null when
     * blank, and email is trimmed while the password is not.
     */
    fun actualizarDatosPersonales(
        nombre: String,
        apellido: String,
        dni: String,
        celular: String,
        email: String?,
        username: String,
        fotoPerfilUrl: String?,
        password: String?,
        onSuccess: () -> Unit
    ) {
        if (nombre.isBlank() || apellido.isBlank() || dni.isBlank() || celular.isBlank() || username.isBlank()) {
            _message.value = UiMessage("Completá nombre, apellido, DNI, celular y usuario.", true)
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            repository.updatePerfil(
                UpdateTransportistaPerfilRequest(
                    nombre = nombre.trim(),
                    apellido = apellido.trim(),
                    dni = dni.trim(),
                    celular = celular.trim(),
                    email = email?.trim()?.ifBlank { null },
                    username = username.trim(),
                    fotoPerfilUrl = fotoPerfilUrl?.ifBlank { null },
                    password = password?.ifBlank { null }
                )
            ).onSuccess { response ->
                if (response.ok) {
                    _perfil.value = response.data
                    // The session takes the entered name, surname and username rather than reading
                    // them back from the response.
                    _session.value?.let { current ->
                        val updated = current.copy(
                            nombre = nombre.trim(),
                            apellido = apellido.trim(),
                            username = username.trim()
                        )
                        _session.value = updated
                        sessionManager.saveSession(updated)
                    }
                    _message.value = UiMessage("Datos personales actualizados.")
                    onSuccess()
                } else _message.value = UiMessage(response.message ?: "No se pudieron actualizar los datos.", true)
            }.onFailure { handleFailure(it) }
            _isLoading.value = false
        }
    }

    /**
     * Same update as actualizarDatosPersonales, but first uploads a new photo when one is given
     * and uses its stored location as the profile photo.
     */
    fun actualizarDatosPersonalesConFoto(
        nombre: String,
        apellido: String,
        dni: String,
        celular: String,
        email: String?,
        username: String,
        password: String?,
        fotoBitmap: Bitmap?,
        fotoActualUrl: String?,
        onSuccess: () -> Unit
    ) {
        if (nombre.isBlank() || apellido.isBlank() || dni.isBlank() || celular.isBlank() || username.isBlank()) {
            _message.value = UiMessage("Completá nombre, apellido, DNI, celular y usuario.", true)
            return
        }

        viewModelScope.launch {
            _isLoading.value = true
            // Starts from the current URL, so without a new bitmap the existing photo is sent
            // again.
            var fotoFinal = fotoActualUrl
            if (fotoBitmap != null) {
                repository.uploadTransportistaPhotoBitmap(
                    fotoBitmap,
                    "perfil_${System.currentTimeMillis()}.jpg"
                ).onSuccess { response ->
                    fotoFinal = response.file?.path ?: response.file?.url ?: fotoFinal
                }.onFailure { error ->
                    _message.value = UiMessage("No se pudo subir la foto. ${cleanError(error)}", true)
                    // An upload failure resets the flag and ends the coroutine before the profile
                    // update. It sets the message directly, so it does not go through
                    // handleFailure's logout check.
                    _isLoading.value = false
                    return@launch
                }
            }

            repository.updatePerfil(
                UpdateTransportistaPerfilRequest(
                    nombre = nombre.trim(),
                    apellido = apellido.trim(),
                    dni = dni.trim(),
                    celular = celular.trim(),
                    email = email?.trim()?.ifBlank { null },
                    username = username.trim(),
                    fotoPerfilUrl = fotoFinal?.ifBlank { null },
                    password = password?.ifBlank { null }
                )
            ).onSuccess { response ->
                if (response.ok) {
                    _perfil.value = response.data
                    _session.value?.let { current ->
                        val updated = current.copy(
                            nombre = nombre.trim(),
                            apellido = apellido.trim(),
                            username = username.trim()
                        )
                        _session.value = updated
                        sessionManager.saveSession(updated)
                    }
                    _message.value = UiMessage("Datos personales actualizados.")
                    onSuccess()
                } else _message.value = UiMessage(response.message ?: "No se pudieron actualizar los datos.", true)
            }.onFailure { handleFailure(it) }
            _isLoading.value = false
        }
    }

    /**
     * Uploads the front and then the rear photo when given, one after the other, and then creates
     * or updates the vehicle with the resulting URLs. Any upload failure stops before saving.
     */
    fun guardarVehiculo(
        id: Long?,
        tipoVehiculo: String,
        modelo: String,
        anio: String,
        patente: String,
        fotoFrenteBitmap: Bitmap?,
        fotoTraseraBitmap: Bitmap?,
        fotoActualUrl: String?,
        fotoTraseraActualUrl: String?,
        onSuccess: () -> Unit
    ) {
        val anioInt = anio.toIntOrNull()
        // The type is checked here, unlike in register; a year that does not parse also fails.
        if (tipoVehiculo.isBlank() || modelo.isBlank() || patente.isBlank() || anioInt == null) {
            _message.value = UiMessage("Completá tipo, modelo, año y patente.", true)
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            var fotoFinal = fotoActualUrl
            // The timestamp in the file name gives each upload its own name.
            if (fotoFrenteBitmap != null) {
                repository.uploadVehiculoPhotoBitmap(
                    fotoFrenteBitmap,
                    "vehiculo_frente_${System.currentTimeMillis()}.jpg"
                ).onSuccess { response ->
                    fotoFinal = response.file?.path ?: response.file?.url ?: fotoFinal
                }.onFailure { error ->
                    _message.value = UiMessage("No se pudo subir la foto frente del vehículo. ${cleanError(error)}", true)
                    _isLoading.value = false
                    return@launch
                }
            }

            // A rear photo that is not replaced keeps its current URL, and a blank URL is sent as
            // null below.
            var fotoTraseraFinal = fotoTraseraActualUrl
            if (fotoTraseraBitmap != null) {
                repository.uploadVehiculoPhotoBitmap(
                    fotoTraseraBitmap,
                    "vehiculo_trasera_${System.currentTimeMillis()}.jpg"
                ).onSuccess { response ->
                    fotoTraseraFinal = response.file?.path ?: response.file?.url ?: fotoTraseraFinal
                }.onFailure { error ->
                    _message.value = UiMessage("No se pudo subir la foto trasera del vehículo. ${cleanError(error)}", true)
                    _isLoading.value = false
                    return@launch
                }
            }

            // An existing vehicle (positive id) is updated, otherwise a new one is created.
            val result = if (id != null && id > 0) {
                repository.updateVehiculo(
                    id,
                    UpdateVehiculoRequest(
                        tipoVehiculo = tipoVehiculo,
                        modelo = modelo.trim(),
                        anio = anioInt,
                        patente = patente.trim().uppercase(),
                        fotoVehiculoUrl = fotoFinal?.ifBlank { null },
                        fotoVehiculoTraseraUrl = fotoTraseraFinal?.ifBlank { null }
                    )
                )
            } else {
                repository.createVehiculo(
                    CreateVehiculoRequest(
                        tipoVehiculo = tipoVehiculo,
                        modelo = modelo.trim(),
                        anio = anioInt,
                        patente = patente.trim().uppercase(),
                        fotoVehiculoUrl = fotoFinal?.ifBlank { null },
                        fotoVehiculoTraseraUrl = fotoTraseraFinal?.ifBlank { null }
                    )
                )
            }
            // Both branches yield the same Result type, so one handler covers create and update;
            // on success the profile is reloaded.
            result.onSuccess { response ->
                if (response.ok) {
                    _message.value = UiMessage(response.message ?: "Vehículo guardado.")
                    cargarPerfil()
                    onSuccess()
                } else _message.value = UiMessage(response.message ?: "No se pudo guardar el vehículo.", true)
            }.onFailure { handleFailure(it) }
            _isLoading.value = false
        }
    }

    fun actualizarVehiculo(
        id: Long,
        tipoVehiculo: String,
        modelo: String,
        anio: String,
        patente: String,
        onSuccess: () -> Unit
    ) {
        // Passes no bitmaps and null current URLs, so both photo fields are sent as null. An id of
        // 0 or less takes the create branch.
        guardarVehiculo(id, tipoVehiculo, modelo, anio, patente, null, null, null, null, onSuccess)
    }

    fun eliminarVehiculo(id: Long) {
        // Rejects ids of 0 or less locally without calling the server.
        if (id <= 0) {
            _message.value = UiMessage("No se encontró el vehículo para eliminar.", true)
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            repository.deleteVehiculo(id).onSuccess { response ->
                if (response.ok) {
                    _message.value = UiMessage(response.message ?: "Vehículo eliminado.")
                    cargarPerfil()
                } else _message.value = UiMessage(response.message ?: "No se pudo eliminar el vehículo.", true)
            }.onFailure { handleFailure(it) }
            _isLoading.value = false
        }
    }

    fun logout(onDone: () -> Unit) {
        viewModelScope.launch {
            // Polling is cancelled first, so no further loop iteration runs for the old session.
            notificationJob?.cancel()
            notificationJob = null
            notifiedIds.clear()
            // The session is dropped before storage is cleared, so a profile load that finishes
            // meanwhile does not save it again.
            _session.value = null
            sessionManager.clearSession()
            // Clears the token after storage, so later calls go out unauthenticated.
            ApiClient.updateToken(null)
            _solicitudes.value = emptyList()
            _ofertas.value = emptyList()
            _perfil.value = null
            // Called only after all state has been cleared.
            onDone()
        }
    }

    /**
     * Clears everything logout clears plus both selections and the detail, then leaves the reason
     * as the visible error.
     */
    private suspend fun forceLogoutBySecurity(message: String) {
        notificationJob?.cancel()
        notificationJob = null
        notifiedIds.clear()
        sessionManager.clearSession()
        ApiClient.updateToken(null)
        _session.value = null
        _solicitudes.value = emptyList()
        _ofertas.value = emptyList()
        _selectedSolicitud.value = null
        _selectedOferta.value = null
        _detalleSeleccionado.value = null
        _perfil.value = null
        // Set last so nothing in this sequence overwrites the reason shown to the user.
        _message.value = UiMessage(message, isError = true)
    }

    /**
     * Matching is by substring on the lowercased text, so any message containing "401" anywhere,
     * "unauthorized" or "bloqueado", ends the session. handleFailure passes the raw error text,
     * since cleanError rewrites 401 and "unauthorized" texts.
     */
    private fun isSecurityLogoutMessage(message: String): Boolean {
        // Locale.ROOT keeps lowercasing independent of the device language, for example the
        // Turkish dotted i.
        val text = message.lowercase(Locale.ROOT)
        return text.contains("bloqueado") ||
            text.contains("contactate a soporte@transportes.example") ||
            text.contains("token inválido") ||
            text.contains("token invalido") ||
            text.contains("token requerido") ||
            text.contains("unauthorized") ||
            text.contains("401")
    }

    /**
     * Example: a raw "HTTP 401 Unauthorized" becomes "No pudimos validar tu sesión..." through
     * cleanError, and the raw text matches the security check, so the session ends with that text.
     * A raw "timeout" text only sets the message.
     */
    private suspend fun handleFailure(error: Throwable) {
        val message = cleanError(error)
        if (isSecurityLogoutMessage(error.message.orEmpty())) {
            forceLogoutBySecurity(message)
        } else {
            _message.value = UiMessage(message, isError = true)
        }
    }

    /**
     * The check is a case-insensitive substring match on the server's phrases or on the text
     * cleanError gives them.
     */
    private fun esSolicitudEliminada(message: String): Boolean {
        // Locale.ROOT for the same reason as in isSecurityLogoutMessage.
        val text = message.lowercase(Locale.ROOT)
        return text.contains("solicitud no encontrada") || text.contains("not found") ||
            text.contains("ya no está disponible o fue eliminada")
    }

    private fun quitarSolicitudEliminada(solicitudId: Long) {
        // The list is filtered by id, so it is unchanged when the request is not in it.
        _solicitudes.value = _solicitudes.value.filterNot { it.id == solicitudId }
        // The request selection is cleared only when it is the removed request; a selected offer
        // is left in place.
        if (_selectedSolicitud.value?.id == solicitudId) {
            _selectedSolicitud.value = null
            _detalleSeleccionado.value = null
        }
        _message.value = UiMessage("Solicitud eliminada por el usuario.", isError = true)
    }

    // Polls notifications and available requests every 20 seconds while the job is active.
    private fun iniciarEscuchaNotificaciones() {
        // Guards against a second loop, since init and login can both reach this call.
        if (notificationJob?.isActive == true) return
        notificationJob = viewModelScope.launch {
            // isActive ends the loop after cancellation, and delay is cancellable, so logout also
            // stops it during the wait.
            while (isActive) {
                revisarNotificaciones()
                // Passes false so background polling never flips the shared loading flag.
                cargarSolicitudes(mostrarCarga = false)
                delay(20_000)
            }
        }
    }

    private suspend fun revisarNotificaciones() {
        if (_session.value == null) return
        // Any failure or null result skips this round silently.
        val response = repository.notificaciones().getOrNull() ?: return
        if (!response.ok || response.data.isEmpty()) return
        // Ids of 0 or less are never handled, and ids already seen since login are skipped.
        val nuevas = response.data.filter { notification ->
            notification.id > 0 && !notifiedIds.contains(notification.id)
        }
        if (nuevas.isEmpty()) return
        // Ids are recorded before marking them read; the mark call's result is not checked, so
        // later polls skip them either way.
        nuevas.forEach { notifiedIds.add(it.id) }
        repository.marcarNotificacionesLeidas(nuevas.map { it.id })
        // Requests and offers reload as soon as something new arrives, in addition to the loop's
        // own request reload.
        cargarSolicitudes(mostrarCarga = false)
        cargarOfertas()
    }

    private fun cleanError(error: Throwable): String {
        // A null or blank message gives the generic retry text.
        val raw = error.message?.trim().orEmpty()
        if (raw.isBlank()) return "No pudimos completar la operación. Intentá nuevamente."

        // Takes the first "message" string value from a JSON body. Example:
        // {"ok":false,"message":"Solicitud no encontrada"} yields "Solicitud no encontrada".
        // Without a match it strips that exact prefix and suffix and keeps the rest.
        val jsonMessage = Regex("\\\"message\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"").find(raw)?.groupValues?.getOrNull(1)
            ?: raw.replace("{\"ok\":false,\"message\":\"", "").replace("\"}", "")
        val value = jsonMessage.trim()
        val lower = value.lowercase(Locale.ROOT)

        // The first matching branch wins, so order matters. "timeout after 500 ms" reaches the
        // connection text before the "500" server branch, and a text naming both usuario and
        // contraseña gets the credentials text rather than the session one.
        return when {
            lower.contains("usuario") && lower.contains("contraseña") ->
                "Usuario o contraseña incorrectos. Verificá los datos e intentá nuevamente."
            lower.contains("contraseña") || lower.contains("credencial") || lower.contains("unauthorized") || lower.contains("401") ->
                "No pudimos validar tu sesión. Ingresá nuevamente."
            lower.contains("unable to resolve host") || lower.contains("failed to connect") ||
                lower.contains("timeout") || lower.contains("connection refused") ||
                lower.contains("no route to host") || lower.contains("network") || lower.contains("internet") ->
                "No pudimos conectarnos con LORVATOR. Revisá tu conexión e intentá nuevamente."
            lower.contains("clearttext") || lower.contains("cleartext") || lower.contains("ssl") || lower.contains("certificate") ->
                "La conexión con el servidor no pudo establecerse de forma segura. Revisá la configuración del servidor."
            lower.contains("service unavailable") || lower.contains("html") || lower.contains("500") ||
                lower.contains("sql") || lower.contains("exception") ->
                "El servidor no pudo procesar la operación. Intentá nuevamente en unos minutos."
            // Checked after the server branch, so a too-large text that also mentions an exception
            // gets the server text.
            lower.contains("413") || lower.contains("payload") || lower.contains("too large") ->
                "El archivo es demasiado grande. Probá con una imagen más liviana."
            // Matched last among the known phrases, and its output is what esSolicitudEliminada
            // looks for.
            lower.contains("solicitud no encontrada") || lower.contains("not found") ->
                "La solicitud ya no está disponible o fue eliminada."
            else -> value
        }
    }
}
