package com.lorvator.transportista.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * The result is ignored, so a failed token update is neither reported nor retried here.
 */
fun MainViewModel.registrarTokenFcm(tokenFcm: String) {
    viewModelScope.launch {
        repository.actualizarFcmToken(tokenFcm)
    }
}
