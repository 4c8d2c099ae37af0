/*
 * Builds the vehicle photo slot's click handler, which branches on whether a bitmap is already
 * held.
 */
package com.lorvator.transportista.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

// Expands the existing photo, otherwise opens the camera.
internal fun CameraVehiclePhotoClick(bitmap: Bitmap?, onTakePhoto: () -> Unit, isExpanded: MutableState<Boolean>): () -> Unit = {
                        if (bitmap != null) {
                            // Writing this shared state recomposes whatever reads isExpanded.
                            isExpanded.value = true
                        } else {
                            onTakePhoto()
                        }
                    }
