/*
 * Stand-in for Firebase Cloud Messaging (not served by the registries this project reaches): only
 * getInstance().token, answering a Task that holds a token made once for this install (process).
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    /** This install's push token. */
    val token: Task<String> get() = Tasks.forResult(installToken)

    companion object {
        // Made locally and ready at once, unlike Firebase, whose token comes from its servers.
        private val installToken: String by lazy { "fcm-" + UUID.randomUUID() }
        private val unica by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = unica
    }
}
