package com.fendebex.pulse.utilities.google_signin

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.parse.LogInCallback
import com.parse.ParseException
import com.parse.ParseUser

/**
 * Logs in to Parse with a Google account: [logIn] opens Google's account picker through the
 * caller's launcher, [onActivityResult] takes its answer and logs in with the "google" auth data
 * (id and id token). A cancelled picker answers the callback with no user and no error.
 */
object ParseGoogleUtils {
    private const val AUTH_TYPE = "google"

    private var clientId: String? = null
    private var pendingCallback: LogInCallback? = null

    fun initialize(clientId: String) {
        this.clientId = clientId
    }

    fun logIn(activity: Activity, launcher: ActivityResultLauncher<Intent>, callback: LogInCallback) {
        val serverClientId = checkNotNull(clientId) { "ParseGoogleUtils.initialize was not called" }
        pendingCallback = callback
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(serverClientId)
            .requestEmail()
            .build()
        launcher.launch(GoogleSignIn.getClient(activity, options).signInIntent)
    }

    /** Returns whether a log-in was waiting for this result. */
    fun onActivityResult(resultCode: Int, data: Intent?): Boolean {
        val callback = pendingCallback ?: return false
        pendingCallback = null
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.done(null, null)
            return true
        }
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener { task ->
            val account = if (task.isSuccessful) task.result else null
            val id = account?.id
            val idToken = account?.idToken
            if (id == null || idToken == null) {
                callback.done(null, task.exception?.let { ParseException(it) })
                return@addOnCompleteListener
            }
            ParseUser.logInWithInBackground(AUTH_TYPE, mapOf("id" to id, "id_token" to idToken))
                .continueWith { result ->
                    callback.done(result.result, result.error?.let { it as? ParseException ?: ParseException(it) })
                    null
                }
        }
        return true
    }
}
