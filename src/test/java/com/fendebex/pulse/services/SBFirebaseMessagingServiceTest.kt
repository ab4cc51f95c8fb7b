/*
 * Checks how a push message is handled by category. A marketing message, whether passed to
 * RemoteMessagingUtility.handleRemoteMessage or delivered through the service's onMessageReceived,
 * posts notification 103 with the message's title and body. The first path also emits its
 * promotionId and modelVersion as a PromotionPayload on
 * PromotionNavigatorEventHub.showPromotionRequests. Any other category posts nothing.
 */
package com.fendebex.pulse.services

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.fendebex.pulse.data.model.pojos.PromotionPayload
import com.fendebex.pulse.ui.marketing.PromotionNavigatorEventHub
import com.fendebex.pulse.utilities.messages.RemoteMessagingUtility
import com.fendebex.standins.PlayServicesStandIn
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A marketing push message: shown as a notification, and as the promotion pop-up while the app is in front. */
@RunWith(RobolectricTestRunner::class)
class SBFirebaseMessagingServiceTest {

    /**
     * Builds the message from one Bundle. The "gcm.n.title" and "gcm.n.body" entries are what the
     * tests read back as the notification's title and text, and each pair in data is added as a
     * further key.
     */
    private fun message(vararg data: Pair<String, String>) = RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1")
        putString("gcm.n.title", "Summer deal")
        putString("gcm.n.body", "Half price")
        data.forEach { (key, value) -> putString(key, value) }
    })

    @Test
    fun marketingMessageShowsNotificationAndPromotion() = runBlocking {
        val service = Robolectric.buildService(SBFirebaseMessagingService::class.java).create().get()
        // UNDISPATCHED runs the collector up to its first suspension right here, so it is already
        // waiting on the hub before the message is handled. A collector started later could miss
        // the request.
        val promotion = GlobalScope.async(start = CoroutineStart.UNDISPATCHED) { PromotionNavigatorEventHub.showPromotionRequests.first() }
        RemoteMessagingUtility.handleRemoteMessage(
            message("category" to "kPushNotificationCategoryMarketing", "promotionId" to "p1", "modelVersion" to "2"), true, service
        )
        // Robolectric's NotificationManager shadow returns whatever was posted under id 103, or
        // null if nothing was.
        val shown = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(103)
        assertEquals("Summer deal", shown.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Half price", shown.extras.getString(NotificationCompat.EXTRA_TEXT))
        // PromotionPayload is built from the promotionId and modelVersion data entries, in that
        // order.
        assertEquals(PromotionPayload("p1", "2"), promotion.await())
    }

    @Test
    fun marketingMessageFromFcmShowsTheNotification() {
        PlayServicesStandIn.install(RuntimeEnvironment.getApplication())
        val service = Robolectric.buildService(SBFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(message("category" to "kPushNotificationCategoryMarketing", "promotionId" to "p1", "modelVersion" to "2"))
        val shown = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(103)
        assertEquals("Summer deal", shown.extras.getString(NotificationCompat.EXTRA_TITLE))
    }

    @Test
    fun otherMessagesShowNothing() {
        val service = Robolectric.buildService(SBFirebaseMessagingService::class.java).create().get()
        // The category is not the marketing one, so nothing may be posted under 103.
        RemoteMessagingUtility.handleRemoteMessage(message("category" to "news"), true, service)
        assertNull(shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(103))
    }
}
