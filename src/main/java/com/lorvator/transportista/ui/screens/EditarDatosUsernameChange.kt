/*
 * Callback that hands new username text to setUsername with its held state, then passes false to
 * setSaveDone.
 */
package com.lorvator.transportista.ui.screens

internal class EditarDatosUsernameChange(
    private val username: androidx.compose.runtime.MutableState<String>,
    private val saveDone: androidx.compose.runtime.MutableState<Boolean>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setUsername(username, it)
        setSaveDone(saveDone, false)
    }
}
