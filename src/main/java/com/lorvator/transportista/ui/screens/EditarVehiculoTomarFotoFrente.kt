/*
 * No-argument callback that starts tomarFotoVehiculoFrente with null, the only input its Void?
 * type allows, and any Bitmap? result goes to that launcher's registered callback.
 */
package com.lorvator.transportista.ui.screens

internal class EditarVehiculoTomarFotoFrente(
    private val tomarFotoVehiculoFrente: androidx.activity.compose.ManagedActivityResultLauncher<Void?, android.graphics.Bitmap?>
) : Function0<Unit> {
    override fun invoke() {
        tomarFotoVehiculoFrente.launch(null)
    }
}
