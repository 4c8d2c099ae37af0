/*
 * Callback that hands new email text to setEmail with its held state, then passes false to
 * setSaveDone.
 */
package com.lorvator.transportista.ui.screens

internal class EditarDatosEmailChange(
    private val email: androidx.compose.runtime.MutableState<String>,
    private val saveDone: androidx.compose.runtime.MutableState<Boolean>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setEmail(email, it)
        setSaveDone(saveDone, false)
    }
}
