// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases:purchases): Google Play's billing service can't
// run here. Offerings and prices come from the app asset `revenuecat_offerings.json`; every user is unpaid: a
// purchase or a restore ends the way the store's refusal ends (StoreProblemError), with no entitlement. Only tests
// may mark the user paid (their own grantEntitlementForTests). Callbacks are posted to the main thread.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import com.revenuecat.purchases.models.StoreTransaction
import com.revenuecat.purchases.models.SubscriptionOption
import java.util.Date
import java.util.UUID

class Purchases private constructor(private val context: Context, appUserID: String?) {

    var appUserID: String = appUserID ?: newAnonymousId()
        private set

    val isAnonymous: Boolean get() = appUserID.startsWith(ANONYMOUS_PREFIX)

    var updatedCustomerInfoListener: UpdatedCustomerInfoListener? = null

    private val attributes = LinkedHashMap<String, String?>()
    internal val paid = LinkedHashMap<String, EntitlementInfo>()
    private var offerings: Offerings? = null

    /**
     * Attributes stay in this map and are never synced, while RevenueCat sends them to its
     * backend.
     */
    fun setAttributes(attributes: Map<String, String?>) {
        this.attributes.putAll(attributes)
    }

    fun setDisplayName(displayName: String?) {
        attributes["\$displayName"] = displayName
    }

    fun setEmail(email: String?) {
        attributes["\$email"] = email
    }

    internal fun getOfferings(onError: (PurchasesError) -> Unit, onSuccess: (Offerings) -> Unit) {
        val loaded = try {
            offerings ?: Offerings.fromAsset(context).also { offerings = it }
        } catch (e: Exception) {
            post { onError(PurchasesError(PurchasesErrorCode.ConfigurationError, e.message)) }
            return
        }
        post { onSuccess(loaded) }
    }

    internal fun getCustomerInfo(onSuccess: (CustomerInfo) -> Unit) {
        val info = customerInfo()
        post { onSuccess(info) }
    }

    internal fun purchase(onError: (PurchasesError, Boolean) -> Unit) {
        post { onError(storeRefusal(), false) }
    }

    internal fun restorePurchases(onError: (PurchasesError) -> Unit) {
        post { onError(storeRefusal()) }
    }

    internal fun logIn(newAppUserID: String, onSuccess: (CustomerInfo, Boolean) -> Unit) {
        // Here created only says the ID changed; RevenueCat reports whether its backend made a new
        // user, so a known ID gives false there.
        val created = newAppUserID != appUserID
        appUserID = newAppUserID
        // Granted entitlements carry over to the new user, because customerInfo() reads the same
        // paid map whatever ID is current.
        val info = customerInfo()
        post {
            onSuccess(info, created)
            if (created) updatedCustomerInfoListener?.onReceived(info)
        }
    }

    internal fun logOut(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) {
        if (isAnonymous) {
            post { onError(PurchasesError(PurchasesErrorCode.LogOutWithAnonymousUserError, "The user is anonymous.")) }
            return
        }
        appUserID = newAnonymousId()
        val info = customerInfo()
        post {
            onSuccess(info)
            updatedCustomerInfoListener?.onReceived(info)
        }
    }

    internal fun customerInfo(): CustomerInfo {
        // Every purchase date is the time of this call, and each paid entitlement counts as an
        // active subscription whatever its isActive says.
        val now = Date()
        val products = paid.values.map { it.productIdentifier }
        return CustomerInfo(
            originalAppUserId = appUserID,
            entitlements = EntitlementInfos(LinkedHashMap(paid)),
            activeSubscriptions = products.toSet(),
            allPurchaseDatesByProduct = products.associateWith<String, Date?> { now },
            subscriptionsByProductIdentifier = paid.values.associate { it.productIdentifier to SubscriptionInfo(it.willRenew) },
            requestDate = now
        )
    }

    private fun storeRefusal() =
        PurchasesError(PurchasesErrorCode.StoreProblemError, "There was a problem with the store: billing is unavailable.")

    internal fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    companion object {
        private const val ANONYMOUS_PREFIX = "\$RCAnonymousID:"

        private var instance: Purchases? = null

        @JvmStatic
        val sharedInstance: Purchases
            get() = instance
                ?: throw UninitializedPropertyAccessException("Purchases has not been configured: call Purchases.configure first.")

        @JvmStatic
        val isConfigured: Boolean get() = instance != null

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration.context.applicationContext ?: configuration.context, configuration.appUserID)
                .also { instance = it }

        private fun newAnonymousId() = ANONYMOUS_PREFIX + UUID.randomUUID().toString().replace("-", "")
    }
}

class PurchasesConfiguration private constructor(val context: Context, val apiKey: String, val appUserID: String?) {

    class Builder(private val context: Context, private val apiKey: String) {
        private var appUserID: String? = null

        fun appUserID(appUserID: String?): Builder = apply { this.appUserID = appUserID }

        fun build(): PurchasesConfiguration = PurchasesConfiguration(context, apiKey, appUserID)
    }
}

class PurchaseParams private constructor(val activity: Activity, val subscriptionOption: SubscriptionOption?) {

    class Builder {
        private val activity: Activity
        private val subscriptionOption: SubscriptionOption?

        constructor(activity: Activity, subscriptionOption: SubscriptionOption) {
            this.activity = activity
            this.subscriptionOption = subscriptionOption
        }

        constructor(activity: Activity, packageToPurchase: Package) {
            this.activity = activity
            this.subscriptionOption = packageToPurchase.product.subscriptionOptions?.firstOrNull()
        }

        fun build(): PurchaseParams = PurchaseParams(activity, subscriptionOption)
    }
}

fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (Offerings) -> Unit) =
    getOfferings(onError, onSuccess)

/**
 * onError is dropped: reading customer info never fails here.
 */
fun Purchases.getCustomerInfoWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (CustomerInfo) -> Unit) =
    getCustomerInfo(onSuccess)

fun Purchases.purchaseWith(
    purchaseParams: PurchaseParams,
    onError: (PurchasesError, Boolean) -> Unit = { _, _ -> },
    onSuccess: (StoreTransaction?, CustomerInfo) -> Unit
) = purchase(onError)

fun Purchases.restorePurchasesWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (CustomerInfo) -> Unit) =
    restorePurchases(onError)

fun Purchases.logInWith(appUserID: String, onError: (PurchasesError) -> Unit = {}, onSuccess: (CustomerInfo, Boolean) -> Unit) =
    logIn(appUserID, onSuccess)

fun Purchases.logOutWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (CustomerInfo) -> Unit) =
    logOut(onError, onSuccess)
