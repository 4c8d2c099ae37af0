/*
 * Launches the camera with null input; the launcher's callback receives a possibly-null Bitmap.
 */
package com.lorvator.transportista.ui.screens

import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher

internal fun EditarDatosTomarFotoPerfil(cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>): () -> Unit = { cameraLauncher.launch(null) }
