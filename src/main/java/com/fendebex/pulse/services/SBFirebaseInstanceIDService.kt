package com.fendebex.pulse.services

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.utilities.datastore.ParseUtilities

class SBFirebaseInstanceIDService : FirebaseInstanceIdService(){
    private val TAG = javaClass.simpleName
    /**
     * Runs when the instance ID token changes; the new token, which may be null, is stored on the
     * Parse installation.
     */
    override fun onTokenRefresh() {
        // Get updated InstanceID token.
        val refreshedToken = FirebaseInstanceId.getInstance().token
        // Only the event is logged, not the token.
        SbLog.log(TAG, "Refreshed token")

        sendRegistrationToServer(refreshedToken)
    }

    /**
     * Stores the token on the Parse installation.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String?) {
        ParseUtilities.updateParseInstallationToken(token)
    }
}
