// Stand-in for Google Sign-In's entry points (com.google.android.gms:play-services-auth, not served by a registry;
// GoogleSignInAccount and GoogleSignInOptions themselves come from play-services-base in the lock). Nobody is ever
// signed in: the sign-in screen answers at once as a user who cancels (RESULT_CANCELED), reading its result gives
// SIGN_IN_CANCELLED, and no account holds any permission.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(activity)

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(context)

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = null

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> =
        Tasks.forException(ApiException(Status(SIGN_IN_CANCELLED)))

    @JvmStatic
    fun getAccountForExtension(context: Context, extension: GoogleSignInOptionsExtension): GoogleSignInAccount =
        GoogleSignInAccount.createDefault()

    @JvmStatic
    fun hasPermissions(account: GoogleSignInAccount?, extension: GoogleSignInOptionsExtension): Boolean = false

    @JvmStatic
    fun requestPermissions(activity: Activity, requestCode: Int, account: GoogleSignInAccount?, extension: GoogleSignInOptionsExtension) {
        activity.startActivityForResult(GoogleSignInClient(activity).signInIntent, requestCode)
    }

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    const val SIGN_IN_CANCELLED = 12501
}

class GoogleSignInClient internal constructor(private val context: Context) {

    val signInIntent: Intent get() = Intent(context, SignInCancelActivity::class.java)

    fun signOut(): Task<Void> = Tasks.forResult(null)

    fun revokeAccess(): Task<Void> = Tasks.forResult(null)
}

/** The sign-in screen of the stand-in: the user cancels at once. */
class SignInCancelActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
