/*
 * Callback that hands its text unchanged, with no parsing or checks, to setTipo.
 */
package com.lorvator.transportista.ui.screens

internal class EditarVehiculoTipoChange(
    private val tipo: androidx.compose.runtime.MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setTipo(tipo, it)
    }
}
