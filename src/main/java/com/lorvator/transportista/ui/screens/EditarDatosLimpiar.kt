/*
 * No-argument callback that clears both password states and the profile bitmap state, then passes
 * true to setSaveDone last.
 */
package com.lorvator.transportista.ui.screens

internal class EditarDatosLimpiar(
    private val password: androidx.compose.runtime.MutableState<String>,
    private val repetirPassword: androidx.compose.runtime.MutableState<String>,
    private val fotoPerfilBitmap: androidx.compose.runtime.MutableState<android.graphics.Bitmap?>,
    private val saveDone: androidx.compose.runtime.MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        setPassword(password, "")
        setRepetirPassword(repetirPassword, "")
        setFotoPerfilBitmap(fotoPerfilBitmap, null)
        setSaveDone(saveDone, true)
    }
}
