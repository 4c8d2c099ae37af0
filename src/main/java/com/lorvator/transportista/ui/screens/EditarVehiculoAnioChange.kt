/*
 * Callback that hands its text unchanged, with no parsing or checks, to setAnio.
 */
package com.lorvator.transportista.ui.screens

internal class EditarVehiculoAnioChange(
    private val anio: androidx.compose.runtime.MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setAnio(anio, it)
    }
}
