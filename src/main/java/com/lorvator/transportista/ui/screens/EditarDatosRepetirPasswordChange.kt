/*
 * Callback that hands the repeated password text to setRepetirPassword with its held state, then
 * passes false to setSaveDone.
 */
package com.lorvator.transportista.ui.screens

internal class EditarDatosRepetirPasswordChange(
    private val repetirPassword: androidx.compose.runtime.MutableState<String>,
    private val saveDone: androidx.compose.runtime.MutableState<Boolean>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setRepetirPassword(repetirPassword, it)
        setSaveDone(saveDone, false)
    }
}
