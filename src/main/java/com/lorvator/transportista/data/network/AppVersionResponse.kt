/*
 * Reply of the version check. Every parameter has a default, so Kotlin emits a no-argument
 * constructor that Gson uses. Fields absent from the JSON therefore keep these defaults: false
 * flags, zero version codes and null strings.
 */
package com.lorvator.transportista.data.network

data class AppVersionResponse(
    val ok: Boolean = false,
    val app: String? = null,
    val plataforma: String? = null,
    val versionInstalada: Int = 0,
    val versionActual: String? = null,
    val versionCodeActual: Int = 0,
    val versionMinima: String? = null,
    val versionCodeMinimo: Int = 0,
    val updateDisponible: Boolean = false,
    val updateObligatorio: Boolean = false,
    val mantenimiento: Boolean = false,
    val bloqueaUso: Boolean = false,
    val mensaje: String? = null,
    val urlApk: String? = null,
    val urlSoporte: String? = null
)
