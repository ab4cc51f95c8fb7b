/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. Each message is logged and then,
 * only when Play Services is available, handed to RemoteMessagingUtility along with whether the
 * app has a foreground activity. That utility calls back through the two Listener methods here:
 * one posts a system notification and the other emits an in-app promotion event.
 */
package com.fendebex.pulse.services

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.data.model.pojos.PromotionPayload
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.marketing.PromotionNavigatorEventHub
import com.fendebex.pulse.utilities.CommonUtils
import com.fendebex.pulse.utilities.analytics.KlaviyoIdentitySync
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.messages.NotificationUtils
import com.fendebex.pulse.utilities.messages.RemoteMessagingUtility
import com.fendebex.pulse.utilities.messages.SbNotificationConstants

class SBFirebaseMessagingService : FirebaseMessagingService(), RemoteMessagingUtility.Listener {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("MC_", "notification from " + remoteMessage.from)

        SbLog.log(
            TAG,
            "New Message: TITLE " + remoteMessage.notification?.title + " ; BODY " + remoteMessage.notification?.body + " ; DATA " + remoteMessage.data.values
        )

        // Without Play Services the message is dropped, and only a non-fatal issue is reported.
        if (CommonUtils.checkPlayServicesAvailability(applicationContext)) {
            val hasForegroundActivities = (application as App).hasForegroundActivities()
            RemoteMessagingUtility.handleRemoteMessage(remoteMessage, hasForegroundActivities, this)
        } else {
            SbLog.logToCloudNonFatalIssue("Google Play Services not found")
        }
    }

    /**
     * Each refreshed token goes to both the Parse installation and the Klaviyo sync, so both hold
     * the same value.
     */
    override fun onNewToken(token: String) {
        ParseUtilities.updateParseInstallationToken(token)
        KlaviyoIdentitySync.submitFcmTokenToKlaviyo(token)
    }

    override fun showMarketingPromotionNotification(messageTitle: String, messageBody: String?) {
        SbLog.log(TAG, "showMarketingPromotionNotification: $messageTitle; $messageBody")

        val notification = NotificationUtils.getMarketingPromotionNotification(this, messageTitle, messageBody)

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The notification ID is fixed, so a newer promotion replaces the one already shown
        // instead of stacking beside it.
        manager.notify(SbNotificationConstants.NotificationId.MARKETING_PROMOTION, notification)
    }

    override fun broadcastShowMarketingPromotionPopupDialog(payload: PromotionPayload) {
        SbLog.log(TAG, "broadcastShowMarketingPromotionPopupDialog: $payload")

        // This path posts no notification; the payload goes only to the event hub.
        PromotionNavigatorEventHub.emitShowPromotion(payload)
    }

    companion object {
        private const val TAG = "SBFirebaseMessagingService"
    }
}
