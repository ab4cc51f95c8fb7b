// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, withdrawn and not served by a registry).
// No token is issued here: `token` is null, and the service base never receives a refresh.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

class FirebaseInstanceId private constructor() {

    val token: String? get() = null

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}

open class FirebaseInstanceIdService : Service() {

    open fun onTokenRefresh() {}

    override fun onBind(intent: Intent?): IBinder? = null
}
