/*
 * No-argument callback that passes false to setShowRatingDialog and, unlike
 * EstadoOfertaResetRating, leaves the stars and comment untouched.
 */
package com.lorvator.transportista.ui.screens

internal class EstadoOfertaCerrarRating(
    private val showRatingDialog: androidx.compose.runtime.MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        setShowRatingDialog(showRatingDialog, false)
    }
}
