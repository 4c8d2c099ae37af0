/*
 * No-argument callback that holds six vehicle form states and hands them all to
 * limpiarFormularioVehiculo in one call.
 */
package com.lorvator.transportista.ui.screens

internal class EditarVehiculoLimpiar(
    private val tipo: androidx.compose.runtime.MutableState<String>,
    private val modelo: androidx.compose.runtime.MutableState<String>,
    private val anio: androidx.compose.runtime.MutableState<String>,
    private val patente: androidx.compose.runtime.MutableState<String>,
    private val fotoVehiculoFrenteBitmap: androidx.compose.runtime.MutableState<android.graphics.Bitmap?>,
    private val fotoVehiculoTraseraBitmap: androidx.compose.runtime.MutableState<android.graphics.Bitmap?>
) : Function0<Unit> {
    override fun invoke() {
        // The argument order must match limpiarFormularioVehiculo's parameters, because swapping
        // two String states would still compile but would target the wrong field.
        limpiarFormularioVehiculo(tipo, modelo, anio, patente, fotoVehiculoFrenteBitmap, fotoVehiculoTraseraBitmap)
    }
}
