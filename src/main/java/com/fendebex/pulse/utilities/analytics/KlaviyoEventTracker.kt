/*
 * Sends analytics events to Klaviyo through the Parse cloud function klaviyoEvent, passing the
 * current user's email and objectId, the event's wire name and a property map. trackEvent is the
 * general entry point. trackAbletonLinkPeerConnectedIfNeeded wraps it with a once-per-day guard
 * kept in shared preferences as a year-and-day stamp. trackProductItem builds its own request for
 * viewed products, with a name and an optional numeric product id. Every send is fire-and-forget:
 * the callbacks only forward the error to Firebase reporting.
 */
package com.fendebex.pulse.utilities.analytics

import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.util.Calendar
import java.util.HashMap

object KlaviyoEventTracker {

    /**
     * Dedupe key for [KlaviyoEvent.ABLETON_LINK_PEER_CONNECTED]: last tracked calendar day
     * ([Calendar.YEAR] × 1000 + [Calendar.DAY_OF_YEAR]).
     */
    private const val abletonLinkPeerConnectedLastTrackedDateKey =
        "KlaviyoEventTracker.abletonLinkPeerConnectedLastTrackedDate"

    private const val klaviyoFunctionIdentifier =
        "klaviyoEvent"

    /**
     * Each constant's eventName is the exact string sent as the event parameter, so changing a
     * string changes what the backend receives.
     */
    enum class KlaviyoEvent(
        val eventName: String
    ) {

        SUBSCRIPTION_PURCHASE_ABANDONED(
            "subscriptionPurchaseAbandoned"
        ),

        FINISH_PLUS_UPGRADE(
            "finishPlusUpgrade"
        ),

        VIEWED_PAYWALL(
            "viewedPaywall"
        ),

        VIEWED_PRODUCT(
            "viewedProduct"
        ),

        APP_REVIEW_PROMPT_SHOWN(
            "appReviewPromptShown"
        ),

        APP_REVIEW_SEND_LOVE(
            "appReviewClickedSendLove"
        ),

        APP_REVIEW_NO_THANKS(
            "appReviewClickedNoThanks"
        ),

        APP_REVIEW_ATTEMPTED_SHOW_NATIVE(
            "appReviewAttemptedToShownNative"
        ),

        /** Ableton Link peer connected — at most once per calendar day via [trackAbletonLinkPeerConnectedIfNeeded]. */
        ABLETON_LINK_PEER_CONNECTED(
            "abletonLinkPeerConnected"
        )
    }

    /**
     * Returns true once the request has been queued, not when the cloud call succeeds. Returns
     * false without sending if the user has no objectId or email. Throws IllegalStateException
     * when ParseUtilities.getCurrentUser returns null, so callers must catch it.
     */
    fun trackEvent(
        event: KlaviyoEvent,
        properties: Map<String, Any>? = null
    ): Boolean {

        val currentUser =
            ParseUtilities.getCurrentUser()
                ?: throw IllegalStateException(
                    "There is no current user"
                )

        if(currentUser.objectId == null) {
            return false
        }

        if(currentUser.email == null) {
            return false
        }

        val functionParams =
            HashMap<String, Any>()

        functionParams["email"] =
            currentUser.email
                ?: return false

        functionParams["event"] =
            event.eventName

        functionParams["userId"] =
            currentUser.objectId
                ?: return false

        // A null properties argument is sent as an empty map, so the request always carries this
        // key.
        functionParams["eventProperties"] =
            properties
                ?: emptyMap<String, Any>()

        ParseCloud.callFunctionInBackground(
            klaviyoFunctionIdentifier,
            functionParams,
            FunctionCallback<HashMap<String, Any>> { data, e ->

                e.sendErrorToFireBase(App.instance().applicationContext)
            }
        )

        return true
    }

    /**
     * Tracks **only the first time per calendar day** (local timezone): skips if last send was already today.
     * Only marks the day as “done” if [trackEvent] returns `true`; otherwise the next call may try again.
     */
    fun trackAbletonLinkPeerConnectedIfNeeded() {

        val context =
            App.instance().applicationContext

        val todayDayStamp =
            currentDayStamp()

        // The default 0 can never equal a real stamp, so the first run on a device always tries to
        // send.
        val lastTrackedDay =
            SharedPreferencesUtils.getLong(
                context,
                abletonLinkPeerConnectedLastTrackedDateKey,
                0L
            )

        if (lastTrackedDay == todayDayStamp) {
            return
        }

        val didAttempt =
            try {
                trackEvent(
                    KlaviyoEvent.ABLETON_LINK_PEER_CONNECTED
                )
            } catch (_: IllegalStateException) {
                false
            }

        if (didAttempt) {
            SharedPreferencesUtils.setLong(
                context,
                abletonLinkPeerConnectedLastTrackedDateKey,
                todayDayStamp
            )
        }
    }

    /**
     * Because DAY_OF_YEAR never exceeds 366, each day gets a distinct value: day 45 of a year
     * yields that year times 1000 plus 45, and the next day adds 46 instead. The default Calendar
     * is used, so days follow the local timezone.
     */
    private fun currentDayStamp(): Long {

        val calendar =
            Calendar.getInstance()

        return calendar.get(
            Calendar.YEAR
        ) * 1000L +
            calendar.get(
                Calendar.DAY_OF_YEAR
            )
    }

    /**
     * Unlike trackEvent, this never throws and returns nothing; if there is no current user,
     * objectId or email, it silently sends nothing.
     */
    fun trackProductItem(productName: String) {

        val eventProperties: MutableMap<String, Any> =
            mutableMapOf(
                "Name" to productName
            )

        // ProductID is added only when ShopifyUtil finds a numeric id for the name; otherwise only
        // Name is sent.
        ShopifyUtil
            .numericShopifyProductIdForKlaviyoViewedProductDisplayName(productName)
            ?.let { idDigits ->
                eventProperties["ProductID"] = idDigits
            }

        // The request carries this read-only copy rather than the mutable map built above.
        val immutableProperties: Map<String, Any> =
            eventProperties.toMap()

        val functionParams =
            HashMap<String, Any>()

        functionParams["event"] = KlaviyoEvent.VIEWED_PRODUCT.eventName

        ParseUtils().getCurrentUser()?.let { user ->
            user.objectId?.let { userId ->
                functionParams["userId"] = userId

                ParseUtils().getCurrentUser()?.let { user ->
                    user.email?.let { email ->
                        functionParams["email"] = email

                        functionParams["eventProperties"] = immutableProperties

                        ParseCloud.callFunctionInBackground(
                            klaviyoFunctionIdentifier,
                            functionParams,
                            FunctionCallback<HashMap<String, Any>> { data, e ->

                                e.sendErrorToFireBase(App.instance().applicationContext)

                            }
                        )
                    }
                }
            }
        }
    }
}
