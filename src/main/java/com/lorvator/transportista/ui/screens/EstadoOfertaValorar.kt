/*
 * No-argument callback that sends the current star and comment values to vm.valorarUsuario for one
 * solicitud id. It passes a lambda that hides the dialog and restores the defaults.
 */
package com.lorvator.transportista.ui.screens

import com.lorvator.transportista.data.network.OfertaDto
import com.lorvator.transportista.data.network.SolicitudDto
import com.lorvator.transportista.viewmodel.MainViewModel

internal class EstadoOfertaValorar(
    private val solicitud: SolicitudDto?,
    private val vm: MainViewModel,
    private val oferta: androidx.compose.runtime.State<OfertaDto?>,
    private val ratingStars: androidx.compose.runtime.MutableState<Int>,
    private val ratingComment: androidx.compose.runtime.MutableState<String>,
    private val showRatingDialog: androidx.compose.runtime.MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // The offer's solicitudId comes first, then the captured solicitud's id, then 0, so a null
        // oferta and solicitud id 42 give 42.
        val sid = oferta.value?.solicitudId ?: solicitud?.id ?: 0L
        // Ids of zero or below skip the call, so nothing is sent and the dialog states stay as
        // they are.
        if (sid > 0) {
            vm.valorarUsuario(sid, ratingStars.value, ratingComment.value, {
                setShowRatingDialog(showRatingDialog, false)
                setRatingStars(ratingStars, 5)
                setRatingComment(ratingComment, "")
            })
        }
    }
}
