/*
 * Sorts incoming Firebase messages into notification-only, data-only and notification-with-data
 * types, and acts only on the last type when its data marks it as marketing. The caller supplies a
 * Listener that shows the promotion notification. When the app is in the foreground, the Listener
 * also broadcasts a popup request carrying the promotion payload.
 */
package com.fendebex.pulse.utilities.messages

import com.google.firebase.messaging.RemoteMessage
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.data.model.pojos.PromotionPayload

object RemoteMessagingUtility {
    val TAG = RemoteMessagingUtility::class.java.simpleName
    private const val remoteMessageTypeNotificationOnly = 0
    private const val remoteMessageTypeDataOnly = 1
    private const val remoteMessageTypeNotificationAndData = 2

    /**
     * Any other message type, or a message without the marketing marker, produces no listener
     * calls; a null listener makes every call a no-op.
     */
    fun handleRemoteMessage(remoteMessage: RemoteMessage,
                            isAppInForeground: Boolean,
                            listener: Listener?) {
        val remoteMessageType = getRemoteMessageType(remoteMessage)

        if (remoteMessageType == remoteMessageTypeNotificationAndData) {
            // Only values are searched, not keys, so the marker counts under any data key.
            if (remoteMessage.data.containsValue("kPushNotificationCategoryMarketing")) {

                if (remoteMessage.notification?.title != null && remoteMessage.notification?.body != null) {
                    listener?.showMarketingPromotionNotification(
                        remoteMessage.notification?.title!!,
                        remoteMessage.notification?.body
                    )

                    val promotionId = remoteMessage.data["promotionId"]
                    val modelVersion = remoteMessage.data["modelVersion"]

                    // The popup needs both promotionId and modelVersion. The notification above is
                    // shown even when either is missing or the app is in the background.
                    if (promotionId != null && modelVersion != null) {
                        val promotionPayload = PromotionPayload(promotionId, modelVersion)
                        if (isAppInForeground) {
                            listener?.broadcastShowMarketingPromotionPopupDialog(promotionPayload)
                        }
                    }
                }
            }
        }
    }

    interface Listener {
        fun showMarketingPromotionNotification(messageTitle: String, messageBody: String?)
        fun broadcastShowMarketingPromotionPopupDialog(payload: PromotionPayload)
    }

    /**
     * Example: a titled notification with empty data gives 0, non-empty data with no title gives
     * 1, and both together give 2. A message with neither, or an untitled notification with no
     * data, falls through to -1.
     */
    private fun getRemoteMessageType(remoteMessage: RemoteMessage): Int {
        if (remoteMessage.notification != null &&
            remoteMessage.notification?.title != null &&
            (remoteMessage.data == null || remoteMessage.data.isEmpty())
        ) {
            SbLog.log(TAG, "Notification without data")
            return remoteMessageTypeNotificationOnly
        }

        if (remoteMessage.data != null &&
            remoteMessage.data.isNotEmpty() &&
            (remoteMessage.notification == null || remoteMessage.notification?.title == null)
        ) {
            SbLog.log(TAG, "Data without notification payload")
            return remoteMessageTypeDataOnly
        }

        if (remoteMessage.data != null &&
            remoteMessage.data.isNotEmpty() &&
            remoteMessage.notification != null && remoteMessage.notification?.title != null
        ) {
            SbLog.log(TAG, "Notification with data")
            return remoteMessageTypeNotificationAndData
        }

        return -1
    }
}
