/*
 * Holds a fixed star number and passes that same number to setRatingStars on each call, so star 3
 * sets 3.
 */
package com.lorvator.transportista.ui.screens

internal class EstadoOfertaSeleccionarStar(
    private val star: Int,
    private val ratingStars: androidx.compose.runtime.MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        setRatingStars(ratingStars, star)
    }
}
