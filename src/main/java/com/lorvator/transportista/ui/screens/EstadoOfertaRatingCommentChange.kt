/*
 * Callback that hands its text unchanged, with no trimming, to setRatingComment.
 */
package com.lorvator.transportista.ui.screens

internal class EstadoOfertaRatingCommentChange(
    private val ratingComment: androidx.compose.runtime.MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setRatingComment(ratingComment, it)
    }
}
