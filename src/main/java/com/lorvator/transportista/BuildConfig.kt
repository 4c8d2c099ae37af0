package com.lorvator.transportista

/**
 * Datos de la compilación; DEBUG activa el log de las llamadas HTTP.
 */
object BuildConfig {
    const val DEBUG = false
}
