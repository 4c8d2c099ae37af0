/*
 * Returns a handler that only opens the expanded photo view and never sets isExpanded back to
 * false.
 */
package com.lorvator.transportista.ui.screens

import androidx.compose.runtime.MutableState

internal fun CameraVehiclePhotoExpand(isExpanded: MutableState<Boolean>): () -> Unit = {
                                                    isExpanded.value = true
                                                }
