/*
 * No-argument callback that starts tomarFotoVehiculoTrasera with null, the only input its Void?
 * type allows, and any Bitmap? result goes to that launcher's registered callback.
 */
package com.lorvator.transportista.ui.screens

internal class EditarVehiculoTomarFotoTrasera(
    private val tomarFotoVehiculoTrasera: androidx.activity.compose.ManagedActivityResultLauncher<Void?, android.graphics.Bitmap?>
) : Function0<Unit> {
    override fun invoke() {
        tomarFotoVehiculoTrasera.launch(null)
    }
}
