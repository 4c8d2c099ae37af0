/*
 * Wraps onTakePhoto in a no-argument click handler that only forwards the call.
 */
package com.lorvator.transportista.ui.screens

internal fun CameraProfileTakePhoto(onTakePhoto: () -> Unit): () -> Unit = {
            onTakePhoto()
        }
