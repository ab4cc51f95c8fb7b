/*
 * Mirrors the Parse user into the Klaviyo native SDK. It sets the Klaviyo profile from the Parse
 * objectId and email, resets that profile, and fetches the Firebase Cloud Messaging token to hand
 * to Klaviyo. Every entry point first checks isKlaviyoNativeSdkEnabled, which always returns
 * false, so each method currently returns before touching Klaviyo or Firebase.
 */
package com.fendebex.pulse.utilities.analytics

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.klaviyo.analytics.Klaviyo
import com.klaviyo.analytics.model.Profile
import com.parse.ParseUser

object KlaviyoIdentitySync {
    private const val TAG = "KlaviyoIdentitySync"

    @JvmStatic
    fun syncKlaviyoIdentityFromParse() {
        if (!isKlaviyoNativeSdkEnabled()) return

        val parseUser = ParseUser.getCurrentUser()
        val existingExternalId = parseUser?.objectId

        // Without a Parse objectId no profile is set, so Klaviyo is never given an email on its
        // own.
        if (existingExternalId.isNullOrBlank()) return

        Klaviyo.setProfile(
            Profile(
                externalId = existingExternalId,
                email = parseUser.email
            )
        )
    }

    @JvmStatic
    fun resetProfile() {
        if (!isKlaviyoNativeSdkEnabled()) return
        Klaviyo.resetProfile()
    }

    @JvmStatic
    fun registerCurrentPushToken() {
        if (!isKlaviyoNativeSdkEnabled()) return

        // The token arrives asynchronously; on success it is forwarded to submitFcmTokenToKlaviyo,
        // which applies its own checks, and on failure it is only logged.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token ->
                submitFcmTokenToKlaviyo(token)
            }
            .addOnFailureListener { exception ->
                Log.e("MC_", "Failed fetching startup FCM token for Klaviyo", exception)
                Log.w(TAG, "Unable to fetch current FCM token", exception)
            }
    }

    @JvmStatic
    fun submitFcmTokenToKlaviyo(token: String?) {
        if (!isKlaviyoNativeSdkEnabled()) return

        // The push token is held back until a Parse user id exists and is dropped if blank; SDK
        // exceptions are caught and logged rather than thrown.
        val parseUser = ParseUser.getCurrentUser()?.objectId
        if (parseUser.isNullOrBlank()) {
            Log.d(TAG, "Skipped Klaviyo push token until Parse identity is available")
            return
        }

        if (token.isNullOrBlank()) {
            Log.w("MC_", "FCM token was null/blank; skipped Klaviyo submission")
            return
        }

        runCatching { Klaviyo.setPushToken(token) }
            .onSuccess { Log.d("MC_", "Klaviyo push token submitted") }
            .onFailure { e -> Log.e("MC_", "Failed submitting Klaviyo push token", e) }
    }

    @JvmStatic
    fun isKlaviyoNativeSdkEnabled(): Boolean {
        return false
    }
}
