package com.lorvator.transportista

/**
 * Build flags; DEBUG turns on the HTTP call log. VERSION_CODE is this build's version code.
 */
object BuildConfig {
    const val DEBUG = false
    const val VERSION_CODE = 1
}
