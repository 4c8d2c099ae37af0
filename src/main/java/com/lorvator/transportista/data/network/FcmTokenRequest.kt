/*
 * Wraps one required token string, which Gson writes under the key fcm_token.
 */
package com.lorvator.transportista.data.network

import com.google.gson.annotations.SerializedName

data class FcmTokenRequest(
    @SerializedName("fcm_token") val fcmToken: String
)
