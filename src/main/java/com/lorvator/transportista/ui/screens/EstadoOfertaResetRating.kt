/*
 * No-argument callback that hides the rating dialog and restores five stars and an empty comment,
 * the same reset EstadoOfertaValorar passes to valorarUsuario.
 */
package com.lorvator.transportista.ui.screens

internal class EstadoOfertaResetRating(
    private val showRatingDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val ratingStars: androidx.compose.runtime.MutableState<Int>,
    private val ratingComment: androidx.compose.runtime.MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        setShowRatingDialog(showRatingDialog, false)
        setRatingStars(ratingStars, 5)
        setRatingComment(ratingComment, "")
    }
}
