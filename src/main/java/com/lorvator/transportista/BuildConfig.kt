package com.lorvator.transportista

/**
 * Build flags; DEBUG turns on the HTTP call log.
 */
object BuildConfig {
    const val DEBUG = false
}
