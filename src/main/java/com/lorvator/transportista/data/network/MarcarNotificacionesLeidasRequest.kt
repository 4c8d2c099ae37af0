/*
 * Request body with one required list of ids, which Gson writes as a JSON array; the list may be
 * empty.
 */
package com.lorvator.transportista.data.network

data class MarcarNotificacionesLeidasRequest(
    val ids: List<Long>
)
