/*
 * Callback that upper-cases its text before setPatente, so "ab12cd" becomes "AB12CD".
 */
package com.lorvator.transportista.ui.screens

internal class EditarVehiculoPatenteChange(
    private val patente: androidx.compose.runtime.MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) = setPatente(patente, it.uppercase())
}
