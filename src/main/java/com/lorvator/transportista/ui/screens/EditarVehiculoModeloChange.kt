/*
 * Callback that hands its text unchanged, with no parsing or checks, to setModelo.
 */
package com.lorvator.transportista.ui.screens

internal class EditarVehiculoModeloChange(
    private val modelo: androidx.compose.runtime.MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setModelo(modelo, it)
    }
}
