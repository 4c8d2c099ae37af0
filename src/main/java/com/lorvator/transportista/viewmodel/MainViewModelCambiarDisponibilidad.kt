package com.lorvator.transportista.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun MainViewModel.cambiarDisponibilidad(activo: Boolean) {
    viewModelScope.launch {
        // The backend receives a text status; only these two values are ever sent.
        val disponibilidad = if (activo) "ACTIVO" else "INACTIVO"
        repository.cambiarDisponibilidad(disponibilidad)
            .onSuccess {
                // The session is updated only after the server accepts the change, then persisted
                // so the status survives a restart.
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
