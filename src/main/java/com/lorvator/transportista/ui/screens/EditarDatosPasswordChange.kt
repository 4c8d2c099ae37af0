/*
 * Callback that hands new password text to setPassword with its held state, then passes false to
 * setSaveDone.
 */
package com.lorvator.transportista.ui.screens

internal class EditarDatosPasswordChange(
    private val password: androidx.compose.runtime.MutableState<String>,
    private val saveDone: androidx.compose.runtime.MutableState<Boolean>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setPassword(password, it)
        setSaveDone(saveDone, false)
    }
}
