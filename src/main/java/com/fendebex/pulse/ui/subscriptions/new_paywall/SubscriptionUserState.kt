/*
 * Keeps the RevenueCat customer info accepted for the current Parse user and publishes the derived
 * Plus entitlement through LiveData and a stored preference. An identity change starts with
 * beginRevenueCatIdentityRequest, which bumps a generation counter, clears cached state and marks
 * a transition. The returned RevenueCatRequestIdentity is then passed to applyCustomerInfo, which
 * accepts data only while that token is still current and the info belongs to the user.
 * finishRevenueCatIdentityRequest ends the transition. Listener updates arriving through
 * onReceived carry no token and are dropped while a transition is open; identityLock serializes
 * these state changes.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.parse.ParseUser
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatLog
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.util.concurrent.atomic.AtomicLong

object SubscriptionUserState : UpdatedCustomerInfoListener {
    private const val RC_ANONYMOUS_PREFIX = "\$RCAnonymous"

    var currentCustomerInfo: CustomerInfo? = null
        private set

    /**
     * Written by SubscriptionEligibilityChecker.checkTrial; nothing in this object reads it.
     */
    var isTrialEnabled: Boolean = false

    @Volatile
    private var identityTransitionInProgress = false

    /**
     * Zero accepts any request date; otherwise it is one millisecond past the cached info's
     * request date at the moment a transition began.
     */
    @Volatile
    private var minimumAcceptedRequestDateMs = 0L
    private val identityGeneration = AtomicLong(0L)
    private val identityLock = Any()

    val currentUser: ParseUser?
        get() = ParseUser.getCurrentUser()

    private val _entitlementsReadyLiveData = MutableLiveData(false)
    val entitlementsReadyLiveData: LiveData<Boolean> = _entitlementsReadyLiveData
    private val _hasPlusEntitlementLiveData = MutableLiveData(false)
    val hasPlusEntitlementLiveData: LiveData<Boolean> = _hasPlusEntitlementLiveData

    fun customerInfoBelongsToCurrentUser(customerInfo: CustomerInfo): Boolean {
        val customerOriginalAppUserId = customerInfo.originalAppUserId
        val parseUserId = ParseUtilities.userId()
        val revenueCatAppUserId = Purchases.sharedInstance.appUserID

        // Example: if the cached info had request date 1000 ms when a transition began, the floor
        // is 1001, so an info stamped 1000 is treated as stale and rejected.
        if (customerInfo.requestDate.time < minimumAcceptedRequestDateMs) return false

        // A registered user needs the SDK on their Parse id, and the info may originate from that
        // id or an anonymous one; an anonymous SDK id accepts only anonymous-origin info; an
        // unregistered Parse user is matched by SDK id.
        return if (ParseUtilities.isRegistered() && parseUserId != null) {
            revenueCatAppUserId == parseUserId &&
                (customerOriginalAppUserId == parseUserId ||
                    customerOriginalAppUserId.startsWith(RC_ANONYMOUS_PREFIX))
        } else if (revenueCatAppUserId.startsWith(RC_ANONYMOUS_PREFIX)) {
            customerOriginalAppUserId.startsWith(RC_ANONYMOUS_PREFIX)
        } else if (parseUserId != null && revenueCatAppUserId == parseUserId) {
            customerOriginalAppUserId == parseUserId ||
                customerOriginalAppUserId.startsWith(RC_ANONYMOUS_PREFIX)
        } else {
            false
        }
    }

    private fun registeredParseUserId(): String? {
        val parseUserId = ParseUtilities.userId()
        return if (ParseUtilities.isRegistered()) parseUserId else null
    }

    fun captureRevenueCatRequest(): RevenueCatRequestIdentity = RevenueCatRequestIdentity(
        generation = identityGeneration.get(),
        registeredParseUserId = registeredParseUserId(),
        expectedRevenueCatAppUserId = Purchases.sharedInstance.appUserID,
    )

    /**
     * Starts a protected transition to the RevenueCat identity associated with [expectedAppUserId].
     */
    fun beginRevenueCatIdentityRequest(expectedAppUserId: String?): RevenueCatRequestIdentity {
        val sdkAppUserId = Purchases.sharedInstance.appUserID
        // Fast path: the SDK already uses the expected id, so there is no generation bump or state
        // clearing and the token carries the current generation. A null expected id always takes
        // the locked path.
        if (expectedAppUserId != null && sdkAppUserId == expectedAppUserId) {
            return captureRevenueCatRequest()
        }

        return synchronized(identityLock) {
            identityTransitionInProgress = true
            minimumAcceptedRequestDateMs = currentCustomerInfo?.requestDate
                ?.time
                ?.plus(1L)
                ?: 0L
            // Incrementing invalidates every token captured earlier, so replies to older requests
            // fail isCurrentRevenueCatRequest.
            val generation = identityGeneration.incrementAndGet()
            clearCachedSubscriptionState()
            RevenueCatRequestIdentity(
                generation = generation,
                registeredParseUserId = registeredParseUserId(),
                expectedRevenueCatAppUserId = expectedAppUserId,
            )
        }
    }

    fun finishRevenueCatIdentityRequest(requestIdentity: RevenueCatRequestIdentity): Boolean {
        return synchronized(identityLock) {
            // Succeeds only if no later transition began and the registered Parse id is unchanged;
            // otherwise the newer transition keeps the flag set.
            val finished = requestIdentity.generation == identityGeneration.get() &&
                requestIdentity.registeredParseUserId == registeredParseUserId()
            if (finished) identityTransitionInProgress = false
            finished
        }
    }

    fun isCurrentRevenueCatRequest(requestIdentity: RevenueCatRequestIdentity): Boolean {
        val expectedAppUserId = requestIdentity.expectedRevenueCatAppUserId
        // A null expected id skips the SDK comparison.
        val sdkMatchesExpectedIdentity = expectedAppUserId == null ||
            expectedAppUserId == Purchases.sharedInstance.appUserID

        return requestIdentity.generation == identityGeneration.get() &&
            requestIdentity.registeredParseUserId == registeredParseUserId() &&
            sdkMatchesExpectedIdentity
    }

    fun applyCustomerInfo(
        customerInfo: CustomerInfo,
        requestIdentity: RevenueCatRequestIdentity? = null,
    ): Boolean {
        synchronized(identityLock) {
            // Untokened updates are refused during a transition; tokened ones must still be
            // current.
            if (requestIdentity == null && identityTransitionInProgress) return false
            if (requestIdentity != null && !isCurrentRevenueCatRequest(requestIdentity)) return false
            if (!customerInfoBelongsToCurrentUser(customerInfo)) {
                RevenueCatLog.d(
                    "MC_${9837}",
                    "customer_state_rejected " +
                        "parseId=${ParseUtilities.userId()} " +
                        "registered=${ParseUtilities.isRegistered()} " +
                        "revenueCatSdkId=${Purchases.sharedInstance.appUserID} " +
                        "originalAppUserId=${customerInfo.originalAppUserId}",
                )
                return false
            }
            // Accepting an info also closes any open transition.
            identityTransitionInProgress = false
            currentCustomerInfo = customerInfo
        }

        val plusEntitlement = customerInfo.entitlements["cloud-library-basic"]
        // Plus requires an active "cloud-library-basic" entitlement and a registered user; this
        // runs outside the lock and uses postValue, so it can be called from background threads.
        val hasPlusEntitlement = plusEntitlement != null &&
            plusEntitlement.isActive &&
            ParseUtilities.isRegistered()
        val context = CommonAppContext.context

        _hasPlusEntitlementLiveData.postValue(hasPlusEntitlement)
        SharedPreferencesUtils.setBoolean(
            context,
            "is_plus_user",
            hasPlusEntitlement
        )
        _entitlementsReadyLiveData.postValue(true)
        return true
    }

    /**
     * Called while holding identityLock from beginRevenueCatIdentityRequest.
     */
    private fun clearCachedSubscriptionState() {
        val context = CommonAppContext.context
        currentCustomerInfo = null
        _entitlementsReadyLiveData.postValue(false)
        _hasPlusEntitlementLiveData.postValue(false)
        SharedPreferencesUtils.setBoolean(
            context,
            "is_plus_user",
            false
        )
    }

    override fun onReceived(customerInfo: CustomerInfo) {
        // Ids are read before applying, so the log shows the values seen when the update arrived.
        val rcAppUserId = customerInfo.originalAppUserId
        val currentParseUserId = ParseUtilities.userId()
        val applied = applyCustomerInfo(customerInfo)

        if (!applied) {
            RevenueCatLog.d(
                "MC_",
                "RC onReceived ignored (user mismatch). rcAppUserId=$rcAppUserId currentParseUserId=$currentParseUserId isRegistered=${ParseUtilities.isRegistered()}"
            )
            return
        }

        RevenueCatLog.d(
            "MC_",
            "RC onReceived applied. rcAppUserId=$rcAppUserId currentParseUserId=$currentParseUserId isRegistered=${ParseUtilities.isRegistered()}"
        )
    }

    /**
     * Snapshot of the generation and identities at request time, compared later to detect whether
     * the user or SDK identity has changed since.
     */
    class RevenueCatRequestIdentity(
        val generation: Long,
        val registeredParseUserId: String?,
        val expectedRevenueCatAppUserId: String?,
    )
}
