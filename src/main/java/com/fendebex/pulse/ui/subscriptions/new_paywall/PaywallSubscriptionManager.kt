/*
 * Decides the user's subscription status and the paywall's offering, package and price text from
 * RevenueCat data. Status checks read customerInfo, which comes from SubscriptionUserState. When
 * no customer info is loaded they fall back to a cached "is_plus_user" preference, and the
 * entitlement check rewrites that cache. Price and package lookups start from App.offeringsMap and
 * the active campaign's acquisition price tier. They pick an offering through either the
 * secret-offer path or resolveAcquisitionOffering, then narrow it to a package by period, secret
 * markers and trial eligibility. Restore and customer-info requests capture a request identity
 * first and deliver results only while that identity is still current.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall

import android.content.Context
import com.parse.ParseUser
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.getCustomerInfoWith
import com.revenuecat.purchases.restorePurchasesWith
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign.PaywallStyles
import com.fendebex.commons.campaigns.utils.CampaignManager
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.home.utils.Utils
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.subscriptions.VisualPriceTuner
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.SubscriptionUiResult
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatLog
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatUtils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.subscriptions.SbSubscriptionOffering
import com.fendebex.user.utils.ParseUserUtils
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Being an object, every field here is a single copy shared by the whole process.
 */
object PaywallSubscriptionManager {

    // Cached RevenueCat offerings.
    var cachedOfferings: Offerings? = null

    // Becomes true once offerings have been loaded.
    private val _offeringsReady = MutableStateFlow(false)
    /**
     * Stays true after the first onOfferingsLoaded, because nothing here sets it back and
     * clearOfferingsCache leaves it alone, so later collectors waiting for true resume at once.
     */
    val offeringsReady: StateFlow<Boolean> = _offeringsReady

    /**
     * Notifies waiters that offerings are available.
     */
    fun onOfferingsLoaded() {
        // StateFlow ignores a repeated equal value, so calling this again emits nothing new to
        // collectors.
        _offeringsReady.value = true
    }

    /**
     * Matches product ids such as "annual-50p-regular" or "annual-100P-WEARABLE" anywhere in the
     * id, case-insensitively; a digit run followed by p must sit between the dashes.
     */
    private val playStoreSecretRenewalAnnualProductIdRegex =
        Regex("annual-\\d+p-(regular|wearable)", RegexOption.IGNORE_CASE)
    /**
     * Only these tiers are accepted by resolveAcquisitionOffering; any other requested number
     * falls back to DEFAULT_ACQUISITION_PRICE_TIER.
     */
    private val supportedAcquisitionPriceTiers = setOf("25", "50", "75", "100")
    private const val DEFAULT_ACQUISITION_PRICE_TIER = "75"

    // Diagnostic metadata of the last resolved package selection.
    var lastResolvedOfferingIdentifier: String? = null
        private set
    var lastResolvedPackageIdentifier: String? = null
        private set
    var lastResolvedProductIdentifier: String? = null
        private set
    var lastOfferingResolutionSource: String? = null
        private set

    /**
     * Copies the active subscription ids into a list, empty when no customer info is loaded, so
     * callers iterate a fixed list.
     */
    private fun activeSubscriptionsSnapshot(): List<String> =
        customerInfo?.activeSubscriptions?.toList() ?: emptyList()

    /**
     * Record the resolved offering package selection for downstream logging.
     */
    fun recordResolvedOffering(
        offerings: Map<String, Offering>,
        selectedPackage: Package?,
        source: String
    ) {
        // Finds which offerings contain the chosen package, first by object identity. Only when no
        // offering holds that exact instance does it match by equal package identifier and product
        // id. A null package gives an empty list.
        val offeringCandidates = selectedPackage?.let { pkg ->
            offerings.filterValues { offering ->
                offering.availablePackages.any { it === pkg }
            }.keys.toList()
                .ifEmpty {
                    offerings.filterValues { offering ->
                        offering.availablePackages.any {
                            it.identifier == pkg.identifier && it.product.id == pkg.product.id
                        }
                    }.keys.toList()
                }
        }.orEmpty()
        // singleOrNull leaves the offering id null both when nothing matched and when the package
        // sits in two or more offerings; for example, candidates [a, b] records null while the
        // package and product ids are still recorded.
        lastResolvedOfferingIdentifier = offeringCandidates.singleOrNull()
        lastResolvedPackageIdentifier = selectedPackage?.identifier
        lastResolvedProductIdentifier = selectedPackage?.product?.id
        lastOfferingResolutionSource = source
        RevenueCatLog.d(
            "MC_9837",
            "offering_selected source=$source offering=$lastResolvedOfferingIdentifier candidates=$offeringCandidates package=$lastResolvedPackageIdentifier product=$lastResolvedProductIdentifier"
        )
    }

    /**
     * Only the "cloud-library-basic" entitlement's active flag counts here; unlike
     * getHasPlusEntitlement it ignores registration and writes no cache.
     */
    fun getHasActiveSubscriptionPlan(): Boolean {
        return customerInfo?.entitlements?.get("cloud-library-basic")?.isActive == true
    }

    // RevenueCat
    var customerInfo: CustomerInfo? = null
        get() = SubscriptionUserState.currentCustomerInfo
        set(value) {
            // The getter answers from SubscriptionUserState.currentCustomerInfo, so every check in
            // this object sees that shared value.
            field = value
        }

    var isTrialEnabledByUser: Boolean = false

    // Kotlin callers read these as properties, Java callers call the get/is functions below.
    val hasPlusEntitlement: Boolean @JvmName("hasPlusEntitlementValue") get() = getHasPlusEntitlement()
    val isPlusAutoRenewEnabled: Boolean @JvmName("isPlusAutoRenewEnabledValue") get() = isPlusAutoRenewEnabled()
    val hasActiveSubscriptionPlan: Boolean @JvmName("hasActiveSubscriptionPlanValue") get() = getHasActiveSubscriptionPlan()

    /**
     * Answers from live customer info when it exists and caches the answer; with none loaded, the
     * last cached answer stands in, still gated on the user being registered in Parse.
     */
    fun getHasPlusEntitlement(): Boolean {
        val info = customerInfo
        if (info == null) {
            return SharedPreferencesUtils.getBoolean(
                App.instance().applicationContext,
                "is_plus_user",
                false
            ) && ParseUtilities.isRegistered()
        }
        val customer = info.entitlements
        // Computed only for the log line below; the result is derived separately from the
        // entitlement.
        val hasPlusSubscriptionPlan = getHasActiveSubscriptionPlan()
        RevenueCatLog.d("MC_", "customer info is = $customer && userHasActive? $hasPlusSubscriptionPlan")
        val entitlement = info.entitlements["cloud-library-basic"]
        val result = entitlement?.isActive == true && ParseUtilities.isRegistered()
        // Writes the result back so that the null-customer-info branches here and in
        // isPlusAutoRenewEnabled have a value to fall back on; a false result overwrites an
        // earlier true.
        SharedPreferencesUtils.setBoolean(
            App.instance().applicationContext,
            "is_plus_user",
            result
        )
        return result
    }

    /**
     * Returns true only when the plus entitlement is active, the user is registered and at least
     * one RevenueCat renewal signal is set; every path also stores the outcome in
     * Utils.isAutoRenewalOn.
     */
    fun isPlusAutoRenewEnabled(): Boolean {
        val info = customerInfo
        if (info == null) {
            // With no customer info, the cached plus flag stands in for auto-renewal, so a cached
            // plus user counts as renewing.
            val result = SharedPreferencesUtils.getBoolean(
                App.instance().applicationContext,
                "is_plus_user",
                false
            ) && ParseUtilities.isRegistered()
            Utils.isAutoRenewalOn = result
            RevenueCatLog.d("MC_9837", "auto_renewal unresolved customerInfo=false cachedPlus=$result")
            return result
        }
        val entitlement = info.entitlements["cloud-library-basic"]
        val entitlementActive = entitlement?.isActive == true
        val entitlementWillRenew = entitlement?.willRenew == true
        // Looks up the entitlement's own product in the subscription map; a missing product id or
        // subscription counts as false.
        val subscriptionWillRenew = entitlement?.productIdentifier?.let { productIdentifier ->
            info.subscriptionsByProductIdentifier[productIdentifier]?.willRenew == true
        } == true
        // Active ids may carry a base plan after a colon, so each is tried both whole and cut
        // before the first colon; for example, "p:q" checks "p:q" and then "p".
        val hasAutoRenewingPlusSubscription = activeSubscriptionsSnapshot().any { productIdentifier ->
            val baseProductId = productIdentifier.substringBefore(":")
            info.subscriptionsByProductIdentifier[productIdentifier]?.willRenew == true ||
                info.subscriptionsByProductIdentifier[baseProductId]?.willRenew == true
        }
        val revenueCatAutoRenew = entitlementWillRenew || subscriptionWillRenew || hasAutoRenewingPlusSubscription
        // Read only for the log line; the Parse flag does not affect the result.
        val parseAutoRenew = ParseUser.getCurrentUser()?.getBoolean("plusSubscriptionAutoRenewal") == true
        val result = entitlementActive && ParseUtilities.isRegistered() && revenueCatAutoRenew
        RevenueCatLog.d(
            "MC_9837",
            "auto_renewal resolved entitlementActive=$entitlementActive revenueCat=$revenueCatAutoRenew parse=$parseAutoRenew result=$result"
        )
        Utils.isAutoRenewalOn = result
        return result
    }

    /**
     * Order matters: no entitlement gives FREE, an entitlement without renewal gives
     * AUTO_RENEWAL_OFF, and only then is the period read from the first active subscription id.
     * Each getHasPlusEntitlement call rewrites the cached plus flag.
     */
    fun getUserSubscriptionDescription(): UserSubscriptionDescription {
        if (!getHasPlusEntitlement()) {
            return UserSubscriptionDescription.FREE
        } else if (getHasPlusEntitlement() && !isPlusAutoRenewEnabled()) {
            return UserSubscriptionDescription.AUTO_RENEWAL_OFF
        }

        val activeList = activeSubscriptionsSnapshot()
        RevenueCatLog.d("MC_", "subscriptionType is: $activeList")

        return if (activeList.isNotEmpty()) {
            val subType = activeList.first()
            // An id needs at least three underscore-separated parts before its period is read; for
            // example, "a_b_c:monthly" splits into three parts and gives MONTHLY, while
            // "a_b:monthly" gives FREE.
            val split = subType.split("_")
            if ((split.size <= 2)) {
                UserSubscriptionDescription.FREE
            } else {
                // The period comes from text after a colon, checked as weekly, then monthly, then
                // annual; an id with none of these counts as FREE.
                if (subType.contains(":weekly")) {
                    UserSubscriptionDescription.WEEKLY
                } else if (subType.contains(":monthly")) {
                    UserSubscriptionDescription.MONTHLY
                } else if (subType.contains(":annual")) {
                    UserSubscriptionDescription.ANNUALLY
                } else {
                    UserSubscriptionDescription.FREE
                }
            }
        } else {
            UserSubscriptionDescription.FREE
        }
    }

    enum class UserSubscriptionDescription(val value: String) {
        FREE("free"),
        WEEKLY("weekly"),
        MONTHLY("monthly"),
        ANNUALLY("annual"),
        AUTO_RENEWAL_OFF("auto_renew_off")
    }

    /**
     * A single-method interface, so Java code can pass a lambda to fetchTitleAndPriceJava.
     */
    fun interface SubscriptionUiCallback {
        fun onResult(result: SubscriptionUiResult?, error: Throwable?)
    }

    fun fetchTitleAndPriceJava(context: Context, callback: SubscriptionUiCallback) {
        // Passes onResult as a function reference, so fetchTitleAndPrice delivers its result and
        // error through the same two-argument shape.
        fetchTitleAndPrice(context, callback::onResult)
    }

    var sbPackageInfo: SbSubscriptionOffering? = null

    /**
     * Written by selectPackages from selectedOffering; they stay unchanged when selectedOffering
     * is null.
     */
    var selectedMonthlyPackage: Package? = null
    var selectedAnnualPackage: Package? = null
    var selectedOffering: Offering? = null

    // Subscription type position
    const val SUBSCRIPTION_TYPE_POS = 2

    /**
     * Walks every package of selectedOffering and overwrites the monthly or annual slot on each
     * match, so a later matching package replaces an earlier one. Branches are tried in order, so
     * a product id containing "monthly" always lands in the monthly slot even if it also says
     * "secret". An annual id without "no_trial" is taken only when
     * SubscriptionUserState.isTrialEnabled, so with trials off such an id is skipped unless it
     * contains "secret".
     */
    private fun selectPackages() {
        val offering = this.selectedOffering ?: return
        offering.availablePackages?.forEach { pkg ->
            val productId = pkg.product.id

            when {
                productId.contains("monthly") -> {
                    selectedMonthlyPackage = pkg
                }
                // Annual package
                productId.contains("annual") && !productId.contains("no_trial")
                        && SubscriptionUserState.isTrialEnabled -> {
                    selectedAnnualPackage = pkg
                }
                // Annual package - without trial
                productId.contains("annual_no_trial") -> {
                    selectedAnnualPackage = pkg
                }
                // Secret / special offer
                productId.contains("secret") -> {
                    selectedAnnualPackage = pkg
                }
            }
        }
    }

    /**
     * Captures the request identity before calling RevenueCat; an answer that arrives after the
     * identity has changed never reaches the callback and only writes a log line.
     */
    fun restore(callBack: (CustomerInfo?, PurchasesError?) -> Unit) {
        val requestIdentity = SubscriptionUserState.captureRevenueCatRequest()
        Purchases.sharedInstance.restorePurchasesWith(
            onError = { error ->
                if (SubscriptionUserState.isCurrentRevenueCatRequest(requestIdentity)) {
                    callBack(null, error)
                } else {
                    RevenueCatLog.d("MC_9837", "restore_error_discarded reason=identity_changed")
                }
            }
        ) { purchaserInfo ->
            if (SubscriptionUserState.applyCustomerInfo(purchaserInfo, requestIdentity)) {
                callBack(purchaserInfo, null)
            } else if (SubscriptionUserState.isCurrentRevenueCatRequest(requestIdentity)) {
                callBack(null, null)
            } else {
                RevenueCatLog.d("MC_9837", "restore_result_discarded reason=identity_changed")
            }
        }
    }

    /**
     * Falls back to "Default" when there is no active campaign or no layout; enum valueOf throws
     * IllegalArgumentException for any layout string that is not exactly a PaywallStyles constant
     * name.
     */
    fun getPaywallStyle(): PaywallStyles {
        val paywallLayout = MarketingCampaign.activeCampaign?.getPayWallLayout() ?: "Default"
        return PaywallStyles.valueOf(paywallLayout)
    }


    /**
     * Only drops cachedOfferings; App.offeringsMap, which the price lookups read, and
     * offeringsReady are untouched.
     */
    fun clearOfferingsCache() {
        cachedOfferings = null
    }

    // ---- Package filtering helpers ----
    fun packageLooksSecret(pkg: Package): Boolean =
        pkg.identifier.contains("secret", ignoreCase = true) ||
            pkg.product.id.contains("secret", ignoreCase = true)

    /**
     * Play Store annual renewal products are recognized by the shape of their product id alone,
     * for example "annual-75p-wearable".
     */
    fun isPlayStoreSecretRenewalAnnualProduct(pkg: Package): Boolean =
        playStoreSecretRenewalAnnualProductIdRegex.containsMatchIn(pkg.product.id)

    /**
     * True for a package marked secret in its identifier or product id, or one whose product id
     * has the annual renewal shape.
     */
    fun packageLooksSecretOrPlaySecretRenewalAnnual(pkg: Package): Boolean =
        packageLooksSecret(pkg) || isPlayStoreSecretRenewalAnnualProduct(pkg)

    /**
     * Stricter than packageLooksSecretOrPlaySecretRenewalAnnual: a renewal-shaped annual product
     * counts as secret only inside an offering whose id contains "secret", while "secret" in the
     * package's own ids counts in any offering.
     */
    private fun packageLooksSecretForOffering(pkg: Package, offeringId: String): Boolean =
        packageLooksSecret(pkg) ||
            (offeringId.contains("secret", ignoreCase = true) && isPlayStoreSecretRenewalAnnualProduct(pkg))

    /**
     * Checks both the package identifier and the product id, case-insensitively.
     */
    fun packageLooksAnnual(pkg: Package): Boolean =
        pkg.identifier.contains("annual", ignoreCase = true) ||
            pkg.product.id.contains("annual", ignoreCase = true)

    /**
     * Same test as packageLooksSecretOrPlaySecretRenewalAnnual.
     */
    fun isSecretRenewalAnnualCandidate(pkg: Package): Boolean =
        packageLooksSecret(pkg) || isPlayStoreSecretRenewalAnnualProduct(pkg)

    /**
     * Trims and lowercases a tier tag and appends p when it is missing; for example, " 50 "
     * becomes "50p" and "75P" becomes "75p", while null, empty or whitespace-only tags give null.
     */
    private fun normalizeGroupTierTagForOffering(tag: String?): String? {
        val trimmed = tag?.trim()
        if (trimmed.isNullOrEmpty()) return null
        val withP = if (trimmed.endsWith("p", ignoreCase = true)) trimmed else "${trimmed}p"
        return withP.lowercase(Locale.ROOT)
    }

    /**
     * The digit lookarounds keep a tier from matching inside a longer number, so "50p" matches
     * "secret_50p_regular" but not "secret_150p_regular" or "secret_50p0"; a missing tag means no
     * match.
     */
    private fun offeringIdContainsTierGroup(offeringId: String, groupInId: String?): Boolean {
        val normalizedTier = normalizeGroupTierTagForOffering(groupInId) ?: return false
        val pattern = Regex("(?<![0-9])${Regex.escape(normalizedTier)}(?![0-9])", RegexOption.IGNORE_CASE)
        return pattern.containsMatchIn(offeringId)
    }

    /**
     * Among offerings whose id contains "secret" and the normalized tier, carries the right
     * wearable marker and lacks "treatment", returns the one with the alphabetically smallest id,
     * so the choice does not depend on map order. A null or blank tag returns null before any
     * search.
     */
    fun findSecretOfferingForSubscriptionGroup(
        offerings: Map<String, Offering>,
        groupTierTag: String?,
        isWearableUser: Boolean
    ): Offering? {
        val normalizedTier = normalizeGroupTierTagForOffering(groupTierTag) ?: return null
        return offerings.entries
            .asSequence()
            .filter { (id, _) ->
                id.contains("secret", ignoreCase = true) &&
                    offeringIdContainsTierGroup(id, normalizedTier) &&
                    offeringMatchesWearable(id, isWearableUser) &&
                    !id.contains("treatment", ignoreCase = true)
            }
            .sortedBy { (id, _) -> id }
            .map { (_, offering) -> offering }
            .firstOrNull()
    }


    /**
     * Picks the acquisition offering for a price tier. Returns null when the tier names a secret
     * offer or when nothing qualifies.
     */
    fun resolveAcquisitionOffering(
        offerings: Map<String, Offering>,
        isWearableUser: Boolean,
        requestedPriceTier: String?
    ): Pair<String, Offering>? {
        if (requestedPriceTier?.contains("secret", ignoreCase = true) == true) return null

        // Keeps only the first digit run of the request, and only if it is a supported tier: "50"
        // and "50p" give "50", "30" gives "75", and null or "abc" give "75".
        val requestedTier = requestedPriceTier
            ?.let { Regex("\\d+").find(it)?.value }
            ?.takeIf { it in supportedAcquisitionPriceTiers }
            ?: DEFAULT_ACQUISITION_PRICE_TIER
        // The trailing p is optional and the lookarounds stop a tier matching inside a longer
        // number, so "75" matches "x_75p_regular" or "x_75_regular" but not "x_175p_regular".
        val tierPattern = Regex("(?<![0-9])${Regex.escape(requestedTier)}p?(?![0-9])", RegexOption.IGNORE_CASE)

        // Sorting by id first makes the first remaining entry the alphabetically smallest match,
        // and the filtered map keeps that order.
        val matches = offerings.toSortedMap()
            .filterKeys { id ->
                val normalizedId = id.lowercase(Locale.ROOT)
                // Wearable users need "wearable" in the id; everyone else needs "regular" and no
                // "wearable", so an id naming neither is never chosen for them.
                val acquisitionOffering = if (isWearableUser) {
                    normalizedId.contains("wearable")
                } else {
                    normalizedId.contains("regular") && !normalizedId.contains("wearable")
                }
                acquisitionOffering &&
                    tierPattern.containsMatchIn(id) &&
                    !normalizedId.contains("treatment") &&
                    !normalizedId.contains("secret")
            }
            .filterValues { it.availablePackages.isNotEmpty() }

        // Offerings without packages were already dropped, so a selected offering always has at
        // least one package.
        val selected = matches.entries.firstOrNull()
        RevenueCatLog.d(
            "MC_9837",
            "acquisition_offering tier=$requestedTier wearable=$isWearableUser requested=$requestedPriceTier candidates=${matches.keys} selected=${selected?.key}"
        )
        return selected?.let { it.key to it.value }
    }

    /**
     * Returns the first tag, in storePriceTierTags order, found anywhere in the id,
     * case-insensitively; for example, "x_50P_y" gives "50p", while null, blank or untagged ids
     * give null.
     */
    fun priceTierTagFromStoreProductId(productId: String?): String? {
        if (productId.isNullOrBlank()) return null
        for (tier in storePriceTierTags) {
            if (productId.contains(tier, ignoreCase = true)) return tier
        }
        return null
    }

    /**
     * True only when the detected tag is "25p".
     */
    fun isSubscribedOn25pTier(productId: String?): Boolean =
        priceTierTagFromStoreProductId(productId)?.equals("25p", ignoreCase = true) == true

    /**
     * Prefers the previous campaign's acquisition tier, then the stored server discount. Each is
     * skipped when empty or equal to "secret" in any case, so the result never names the secret
     * offer itself.
     */
    fun getDiscountGroupForSecretOffer(): String? {
        val previousAcquisitionTier =
            CampaignManager.getPreviousCampaign()
                ?.getEffectiveAcquisitionPriceTier()
                ?.takeIf { it.isNotEmpty() && !it.equals("secret", ignoreCase = true) }
        if (previousAcquisitionTier != null) return previousAcquisitionTier

        return getCurrentDiscountPrice()
            ?.takeIf { it.isNotEmpty() && !it.equals("secret", ignoreCase = true) }
    }

    /**
     * A null percent accepts every offering. A value of exactly "secret" is replaced by the
     * discount group from getDiscountGroupForSecretOffer and rejects every offering when no group
     * exists. Any other value, even one that merely contains "secret", must appear in the id as a
     * substring.
     */
    private fun offeringMatchesDiscount(offeringId: String, percent: String?): Boolean {
        if (percent == null) return true
        if (percent.equals("secret", ignoreCase = true)) {
            val group = getDiscountGroupForSecretOffer() ?: return false
            return offeringId.contains(group, ignoreCase = true)
        }
        return offeringId.contains(percent, ignoreCase = true)
    }

    /**
     * Wearable users accept only ids containing "wearable"; everyone else accepts only ids without
     * it.
     */
    private fun offeringMatchesWearable(offeringId: String, isWearableUser: Boolean): Boolean {
        val isWearable = offeringId.contains("wearable", ignoreCase = true)
        return if (isWearableUser) isWearable else !isWearable
    }

    /**
     * Looks at the package identifier only, not the product id.
     */
    private fun packageMatchesPeriod(pkg: Package, period: String): Boolean =
        pkg.identifier.contains(period, ignoreCase = true)

    /**
     * RevenueCatUtils derives the trial filter from eligibility and applies it; this only chains
     * the two calls.
     */
    private fun matchesTrial(pkg: Package, isTrialEligible: Boolean): Boolean =
        RevenueCatUtils.matchesTrialForAnnual(pkg, RevenueCatUtils.resolveTrialFilterForAnnual(isTrialEligible))

    /**
     * Fire-and-forget: the info is already applied inside getCustomreInfo, so this callback only
     * logs which user it belongs to.
     */
    fun refreshPurchaseInfo() {
        getCustomreInfo { info, _ ->
            if (info != null) {
                RevenueCatLog.d(
                    "MC_",
                    "refreshPurchaseInfo applied rcAppUserId=${info.originalAppUserId} parseUserId=${ParseUtilities.userId()}"
                )
            } else {
                RevenueCatLog.d(
                    "MC_",
                    "refreshPurchaseInfo returned null customerInfo parseUserId=${ParseUtilities.userId()} isRegistered=${ParseUtilities.isRegistered()}"
                )
            }
        }
    }

    /**
     * Uses the same identity guard as restore. Rejected info is always logged, but (null, null) is
     * returned only while the request is still current, and a stale error or stale rejection
     * produces no callback.
     */
    private fun getCustomreInfo(callBack: (CustomerInfo?, PurchasesError?) -> Unit) {
        val requestIdentity = SubscriptionUserState.captureRevenueCatRequest()
        Purchases.sharedInstance.getCustomerInfoWith(
            onError = { error ->
                if (SubscriptionUserState.isCurrentRevenueCatRequest(requestIdentity)) {
                    callBack(null, error)
                } else {
                    RevenueCatLog.d("MC_9837", "customer_info_error_discarded reason=identity_changed")
                }
            }
        ) { purchaserInfo ->
            if (!SubscriptionUserState.applyCustomerInfo(purchaserInfo, requestIdentity)) {
                RevenueCatLog.d(
                    "MC_",
                    "getCustomerInfo ignored mismatched info rcAppUserId=${purchaserInfo.originalAppUserId} parseUserId=${ParseUtilities.userId()} isRegistered=${ParseUtilities.isRegistered()}"
                )
                if (SubscriptionUserState.isCurrentRevenueCatRequest(requestIdentity)) {
                    callBack(null, null)
                }
            } else {
                callBack(purchaserInfo, null)
            }
        }
    }

    /**
     * Builds the paywall's price text. An annual package, judged by "annual" in its identifier,
     * with a positive price is shown as a per-month figure from VisualPriceTuner inserted into
     * GENERAL_ANNUAL_PER_MONTH. Every other package shows the store's formatted price.
     */
    private fun priceString(pkg: Package): String {
        return try {
            val product = pkg.product
            val currencyCode = product.price.currencyCode
            val isAnnual = pkg.identifier.lowercase(Locale.ROOT).contains("annual")
            if (isAnnual) {
                val amountMicros = product.price.amountMicros
                if (amountMicros > 0) {
                    // Micros are converted to currency units first; for example, 59990000 micros
                    // becomes 59.99, which is what VisualPriceTuner receives.
                    val currentPrice = VisualPriceTuner.getAnnualPricePerMonth(amountMicros / PRICE_AMOUNT_MICRO_IN_ONE_AMOUNT)
                    val formattedCurrentPrice = Utils.getPriceWithUnitUSD(currencyCode, currentPrice)
                    val fullPriceText = App.instance()
                        .getString(R.string.GENERAL_ANNUAL_PER_MONTH)
                    // This is a plain text replace of "%s", not String.format, so other format
                    // markers in the resource stay as written.
                    return fullPriceText.replace("%s", formattedCurrentPrice)
                }
            }
            product.price.formatted
        } catch (_: Throwable) {
            // Any failure while building the text falls back to the formatted price, and if that
            // also throws, to an empty string, which getAnnualOfferingPricePerMonthString turns
            // into null.
            try { pkg.product.price.formatted } catch (_: Throwable) { "" }
        }
    }

    // Price resolution using resolved tokens
    private fun findPackage(
        offerings: Map<String, Offering>,
        serverDiscountPercent: String?,
        isWearableUser: Boolean,
        isTrialEligible: Boolean,
        period: String
    ): Package? {
        // A tier containing "secret" anywhere switches to the secret path, which takes the first
        // offering in map order that matches the wearable flag and offeringMatchesDiscount.
        // resolveAcquisitionOffering returns null for such tiers, which is why the two paths are
        // split here.
        val isSecretOffering = serverDiscountPercent?.contains("secret", ignoreCase = true) == true
        val match = when {
            isSecretOffering -> offerings.entries.firstOrNull { (id, _) ->
                offeringMatchesWearable(id, isWearableUser) &&
                    offeringMatchesDiscount(id, serverDiscountPercent)
            }?.let { it.key to it.value }
            else -> resolveAcquisitionOffering(
                offerings,
                isWearableUser,
                serverDiscountPercent
            )
        }
        // No offering means no package.
        match ?: return null

        val (offeringId, offering) = match
        // Secret lookups try progressively looser filters and return the first hit. Annual
        // requests want a secret package matching trial eligibility, then any secret package, with
        // period ignored, so the identifier need not say "annual". Other periods also require the
        // period in the package identifier.
        if (isSecretOffering) {
            RevenueCatLog.d(
                "MC_SUB",
                "Secret package lookup: offering=$offeringId period=$period trialEligible=$isTrialEligible packages=${offering.availablePackages.joinToString { "${it.identifier}/${it.product.id}/${it.product.price.formatted}/${it.product.price.amountMicros}" }}"
            )
            if (period.equals("annual", ignoreCase = true)) {
                offering.availablePackages
                    .firstOrNull { pkg -> packageLooksSecretForOffering(pkg, offeringId) && matchesTrial(pkg, isTrialEligible) }
                    ?.let { pkg ->
                        RevenueCatLog.d(
                            "MC_SUB",
                            "Secret package selected with trial match: rcPackage=${pkg.identifier} productId=${pkg.product.id} formatted=${pkg.product.price.formatted}"
                        )
                        return pkg
                    }
                offering.availablePackages
                    .firstOrNull { pkg -> packageLooksSecretForOffering(pkg, offeringId) }
                    ?.let { pkg ->
                        RevenueCatLog.d(
                            "MC_SUB",
                            "Secret package selected fallback: rcPackage=${pkg.identifier} productId=${pkg.product.id} formatted=${pkg.product.price.formatted}"
                        )
                        return pkg
                    }
            } else {
                offering.availablePackages
                    .firstOrNull { pkg -> packageLooksSecretForOffering(pkg, offeringId) && packageMatchesPeriod(pkg, period) && matchesTrial(pkg, isTrialEligible) }
                    ?.let { pkg ->
                        RevenueCatLog.d(
                            "MC_SUB",
                            "Secret period package selected with trial match: rcPackage=${pkg.identifier} productId=${pkg.product.id} formatted=${pkg.product.price.formatted}"
                        )
                        return pkg
                    }
                offering.availablePackages
                    .firstOrNull { pkg -> packageLooksSecretForOffering(pkg, offeringId) && packageMatchesPeriod(pkg, period) }
                    ?.let { pkg ->
                        RevenueCatLog.d(
                            "MC_SUB",
                            "Secret period package selected fallback: rcPackage=${pkg.identifier} productId=${pkg.product.id} formatted=${pkg.product.price.formatted}"
                        )
                        return pkg
                    }
            }
        }
        // Reached for every non-secret offering and for a secret one whose searches all failed.
        // Returns the first package with the period in its identifier and a matching trial
        // setting; there is no looser fallback, so a trial mismatch gives null.
        return offering.availablePackages
            .firstOrNull { pkg -> packageMatchesPeriod(pkg, period) && matchesTrial(pkg, isTrialEligible) }
    }

    /**
     * Returns the first offering, in map order, whose wearable marker matches the user.
     */
    private fun findSelectedOffering(
        offerings: Map<String, Offering>,
        isWearableUser: Boolean
    ): Map.Entry<String, Offering>? {
        return offerings.entries.firstOrNull { (id, _) ->
            if (isWearableUser) id.contains("wearable", ignoreCase = true)
            else !id.contains("wearable", ignoreCase = true)
        }
    }

    /**
     * Shows the package that getAnnualOfferingPackage returns for the same state. Returns null
     * when offerings are not loaded, no package fits, or the price text is blank.
     */
    fun getAnnualOfferingPricePerMonthString(): String? {
        val offerings = App.offeringsMap ?: return null
        val serverDiscountPercent = MarketingCampaign.activeCampaign?.getEffectiveAcquisitionPriceTier()
        val isWearableUser = ParseUserUtils().isAnyWearableUserFlag(App.instance().applicationContext)
        val isTrialEligibility = SubscriptionEligibilityChecker.isTrialEligibility()
        val shownPackage = findPackage(offerings, serverDiscountPercent, isWearableUser, isTrialEligibility, "annual") ?: return null
        val priceString = priceString(shownPackage)
        return priceString.takeIf { it.isNotBlank() }
    }

    /**
     * Derives the full-price annual figure from the chosen offering's first monthly package: its
     * price in currency units goes through VisualPriceTuner.getMonthlyPricePerYear and is
     * formatted with the monthly package's currency.
     */
    fun getAnnualPriceWithoutDiscount(): String? {
        val offerings = App.offeringsMap ?: return null
        RevenueCatLog.d("MC_", "@getAnnualPriceWithoutDiscount offerings are ${offerings.entries}")
        val context = CommonAppContext.context
        val isWearableUser = ParseUserUtils().isAnyWearableUserFlag(context)
        val serverDiscountPercent = MarketingCampaign.activeCampaign?.getEffectiveAcquisitionPriceTier()
        // The offering is chosen by the same rules as in findPackage, so the undiscounted and
        // discounted prices come from the same kind of offering.
        val regularOffering = if (serverDiscountPercent?.contains("secret", ignoreCase = true) == true) {
            offerings.entries.firstOrNull { (id, _) ->
                offeringMatchesWearable(id, isWearableUser) &&
                    offeringMatchesDiscount(id, serverDiscountPercent)
            }?.value
        } else {
            resolveAcquisitionOffering(offerings, isWearableUser, serverDiscountPercent)?.second
        } ?: return null

        RevenueCatLog.d("MC_", "offerings packages are ${regularOffering.availablePackages}")
        val monthly = regularOffering.availablePackages
            .firstOrNull { it.identifier.contains("monthly", ignoreCase = true) } ?: return null

        val amountMicros = monthly.product.price.amountMicros
        // A zero or negative monthly price gives null rather than a computed annual price.
        val monthlyPrice = if (amountMicros > 0) amountMicros / PRICE_AMOUNT_MICRO_IN_ONE_AMOUNT else return null
        val currencyCode = monthly.product.price.currencyCode
        val annualPrice = VisualPriceTuner.getMonthlyPricePerYear(monthlyPrice)
        return Utils.getPriceWithUnitUSD(currencyCode, annualPrice)
    }

    /**
     * Returns the chosen annual package's price in currency units, or the store's formatted string
     * when that price is not positive.
     */
    fun getAnnualPriceWithDiscount(): String? {
        val offerings = App.offeringsMap ?: return null
        RevenueCatLog.d("MC_", "@getAnnualPriceWithDiscount offerings are ${offerings.entries}")
        val serverDiscountPercent = MarketingCampaign.activeCampaign?.getEffectiveAcquisitionPriceTier()
        val isWearableUser = ParseUserUtils().isAnyWearableUserFlag(App.instance().applicationContext)
        // Resolved once, so every trial check below uses the same filter.
        val trialFilter = RevenueCatUtils.resolveTrialFilterForAnnual(
            SubscriptionEligibilityChecker.isTrialEligibility()
        )
        val isSecretOffering = serverDiscountPercent
            ?.contains("secret", ignoreCase = true) == true
        val match = when {
            isSecretOffering -> offerings.entries.firstOrNull { (id, _) ->
                offeringMatchesWearable(id, isWearableUser) &&
                    offeringMatchesDiscount(id, serverDiscountPercent)
            }?.let { it.key to it.value }
            else -> resolveAcquisitionOffering(offerings, isWearableUser, serverDiscountPercent)
        } ?: return null

        val (offeringId, selectedOffering) = match
        RevenueCatLog.d("MC_", "offerings packages are ${selectedOffering.availablePackages}")
        // Fallback chain, where the first hit wins: for secret offers, a secret package matching
        // the trial filter, then any secret package. For every offer, an "annual" package matching
        // the trial filter, then any "annual" package; otherwise null. Unlike findPackage,
        // non-secret offers here do get the trial-agnostic fallback.
        val pkg = when {
            isSecretOffering -> {
                RevenueCatLog.d(
                    "MC_SUB",
                    "Secret annual price lookup: offering=$offeringId trialFilter=$trialFilter packages=${selectedOffering.availablePackages.joinToString { "${it.identifier}/${it.product.id}/${it.product.price.formatted}/${it.product.price.amountMicros}" }}"
                )
                selectedOffering.availablePackages
                    .firstOrNull { annualPackage ->
                        packageLooksSecretForOffering(annualPackage, offeringId) &&
                            RevenueCatUtils.matchesTrialForAnnual(annualPackage, trialFilter)
                    }
                    ?.let { annualPackage ->
                        RevenueCatLog.d(
                            "MC_SUB",
                            "Secret annual price selected with trial match: rcPackage=${annualPackage.identifier} productId=${annualPackage.product.id} formatted=${annualPackage.product.price.formatted}"
                        )
                        annualPackage
                    }
                    ?: selectedOffering.availablePackages
                        .firstOrNull { annualPackage ->
                            packageLooksSecretForOffering(annualPackage, offeringId)
                        }
                        ?.also { annualPackage ->
                            RevenueCatLog.d(
                                "MC_SUB",
                                "Secret annual price selected fallback: rcPackage=${annualPackage.identifier} productId=${annualPackage.product.id} formatted=${annualPackage.product.price.formatted}"
                            )
                        }
            }
            else -> null
        }
            ?: selectedOffering.availablePackages
                .firstOrNull { annualPackage ->
                    annualPackage.identifier.contains("annual", ignoreCase = true) &&
                        RevenueCatUtils.matchesTrialForAnnual(annualPackage, trialFilter)
                }
            ?: selectedOffering.availablePackages
                .firstOrNull { it.identifier.contains("annual", ignoreCase = true) }
            ?: return null
        val amountMicros = pkg.product.price.amountMicros
        val currencyCode = pkg.product.price.currencyCode
        // Positive micros are divided into currency units and formatted through Utils; for
        // example, 49990000 becomes 49.99 before formatting.
        return if (amountMicros > 0) {
            val currentPrice = amountMicros / PRICE_AMOUNT_MICRO_IN_ONE_AMOUNT
            Utils.getPriceWithUnitUSD(currencyCode, currentPrice)
        } else pkg.product.price.formatted
    }

    /**
     * Returns the package the paywall offers for annual. Its inputs match
     * getAnnualOfferingPricePerMonthString, so the shown price and this package agree.
     */
    fun getAnnualOfferingPackage(): Package? {
        val offerings = App.offeringsMap ?: return null
        val serverDiscountPercent = MarketingCampaign.activeCampaign?.getEffectiveAcquisitionPriceTier()
        RevenueCatLog.d("MC_", "server discount percent is : $serverDiscountPercent")
        val context = App.instance().applicationContext
        val isWearableUser = ParseUserUtils().isAnyWearableUserFlag(context)
        val isTrialEligibility = SubscriptionEligibilityChecker.isTrialEligibility()
        return findPackage(offerings, serverDiscountPercent, isWearableUser, isTrialEligibility, "annual")
    }

    /**
     * Stored under "discount_from_server"; getDiscountGroupForSecretOffer reads it back when the
     * previous campaign has no usable tier.
     */
    fun setCurrentDiscountPrice(discount:String) {
        SharedPreferencesUtils.setString(App.instance().applicationContext,"discount_from_server", discount)
    }

    fun getCurrentDiscountPrice():String? {
        return SharedPreferencesUtils.getString(App.instance().applicationContext,"discount_from_server")
    }

    /**
     * Renders the date in the device's time zone with a two-digit day, the full English month name
     * and a four-digit year, whatever the device language.
     */
    fun formatExpiryDate(date: Date): String {
        val formatterOut = DateTimeFormatter
            .ofPattern("dd MMMM, yyyy", Locale.ENGLISH)
            .withZone(ZoneId.systemDefault())
        return formatterOut.format(date.toInstant())
    }

    /**
     * Micros per currency unit; dividing a micros amount by this Double gives a fractional price,
     * so 4990000 gives 4.99.
     */
    val PRICE_AMOUNT_MICRO_IN_ONE_AMOUNT: Double = 1000000.0
    /**
     * priceTierTagFromStoreProductId checks these in this order, so the first listed tag present
     * in an id wins.
     */
    private val storePriceTierTags = listOf("100p", "75p", "50p", "25p")
}
