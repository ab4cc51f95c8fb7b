/*
 * Loads RevenueCat offerings and customer info for the paywall, then turns the selected offering
 * into a SubscriptionUiResult holding a title and formatted prices. fetchTitleAndPrice first runs
 * loadAndSelectOfferingsIfNeeded, which answers from cachedOfferings or calls fetchAllOfferings.
 * That call fills the cache and App.offeringsMap and triggers onOfferingsLoaded.
 * fetchTitleAndPrice then fetches offerings again through fetchOfferingWithDiscount to pick a
 * discounted offering and a reference offering. Every outcome of fetchTitleAndPrice and
 * fetchOfferingWithDiscount reaches its callback through postToMain. refreshCustomerInfoForPaywall
 * ties each customer-info request to the identity captured at its start and drops results that
 * arrive after that identity changed.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.PackageType.ANNUAL
import com.revenuecat.purchases.PackageType.MONTHLY
import com.revenuecat.purchases.PackageType.SIX_MONTH
import com.revenuecat.purchases.PackageType.THREE_MONTH
import com.revenuecat.purchases.PackageType.TWO_MONTH
import com.revenuecat.purchases.PackageType.WEEKLY
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.getCustomerInfoWith
import com.revenuecat.purchases.getOfferingsWith
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.home.utils.Utils
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.subscriptions.VisualPriceTuner
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.SubscriptionUiResult
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatLog
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.subscriptions.SbSubscriptionOffering

/**
 * Load offerings. Cached offerings are used unless forceRefresh is true.
 * An empty or missing result is reported as onComplete(null, error).
 */
fun PaywallSubscriptionManager.loadAndSelectOfferingsIfNeeded(
    forceRefresh: Boolean = false,
    onComplete: (Map<String, Offering>?, PurchasesError?) -> Unit
) {
    // A cache hit answers synchronously, before this function returns, with no error even if the
    // cached map is empty.
    if (!forceRefresh && cachedOfferings != null) {
        onComplete(cachedOfferings?.all, null)
        return
    }
    fetchAllOfferings { result, error ->
        when {
            // An empty map with no error yields onComplete(null, null), so a caller that only
            // checks the error proceeds as if the load succeeded.
            error != null || result.isNullOrEmpty() -> onComplete(null, error)
            else -> onComplete(result, null)
        }
    }
}

fun PaywallSubscriptionManager.fetchAllOfferings(callback: (Map<String, Offering>?, PurchasesError?) -> Unit) {
    // On success the cache and App.offeringsMap are replaced before onOfferingsLoaded and the
    // callback run, so both see the new data; an error leaves the cache unchanged.
    Purchases.sharedInstance.getOfferingsWith({ error ->
        callback(null, error)
    }) { offerings ->
        cachedOfferings = offerings
        App.offeringsMap = offerings.all
        onOfferingsLoaded()
        callback(offerings.all, null)
    }
}

/**
 * Refresh CustomerInfo, then run [onComplete] whatever the outcome of the refresh.
 */
fun PaywallSubscriptionManager.syncCustomerInfoThenRun(onComplete: () -> Unit) {
    // refreshCustomerInfoForPaywall stays silent when the user identity changed mid-request, so
    // onComplete is not run in that case.
    refreshCustomerInfoForPaywall { _, _ -> onComplete() }
}

/**
 * Same as syncCustomerInfoThenRun but reports whether CustomerInfo was applied.
 * Results for a request whose user identity has changed meanwhile are discarded.
 */
fun PaywallSubscriptionManager.refreshCustomerInfoForPaywall(onComplete: (Boolean, PurchasesError?) -> Unit) {
    // Captured before the request so that a login or logout during the network call can be
    // detected when the answer arrives.
    val requestIdentity = SubscriptionUserState.captureRevenueCatRequest()
    Purchases.sharedInstance.getCustomerInfoWith(
        onError = { error ->
            if (SubscriptionUserState.isCurrentRevenueCatRequest(requestIdentity)) {
                // Only a request that still matches the current identity reports its error; a
                // stale one is logged and its onComplete is never called.
                onComplete(false, error)
            } else {
                RevenueCatLog.d(
                    "MC_9837",
                    "paywall_customer_error_discarded reason=identity_changed"
                )
            }
        },
        onSuccess = { customerInfo ->
            val applied = SubscriptionUserState.applyCustomerInfo(customerInfo, requestIdentity)
            if (applied) {
                onComplete(true, null)
            } else if (!SubscriptionUserState.isCurrentRevenueCatRequest(requestIdentity)) {
                RevenueCatLog.d(
                    "MC_9837",
                    "paywall_customer_result_discarded reason=identity_changed"
                )
            } else {
                // The identity is still current but applyCustomerInfo declined the data, so this
                // reports "not applied" with no error, which sets it apart from a failed fetch.
                onComplete(false, null)
            }
        }
    )
}

/**
 * Contract:
 * - Success: onComplete(result, null)
 * - Failure: onComplete(null, throwable)
 */
fun PaywallSubscriptionManager.fetchTitleAndPrice(
    context: Context,
    onComplete: (SubscriptionUiResult?, Throwable?) -> Unit
) {
    // Runs for its error check and cache warm-up; the map it returns is ignored because
    // fetchOfferingWithDiscount fetches offerings itself.
    loadAndSelectOfferingsIfNeeded(forceRefresh = false) { _, offeringsError ->
        if (offeringsError != null) {
            postToMain { onComplete(null, RuntimeException(offeringsError.message ?: "Offerings error")) }
            return@loadAndSelectOfferingsIfNeeded
        }

        fetchOfferingWithDiscount { offeringWithDiscount, discountError ->
            if (discountError != null) {
                postToMain { onComplete(null, RuntimeException(discountError.message ?: "Discount offering error")) }
                return@fetchOfferingWithDiscount
            }

            // A missing wrapper and a missing offering are handled the same way, as having no
            // offering to show.
            val offeringResult = offeringWithDiscount?.offering
            if (offeringWithDiscount == null || offeringResult == null) {
                postToMain { onComplete(null, IllegalStateException("No current offering")) }
                return@fetchOfferingWithDiscount
            }

            val yearlyPackage = offeringResult.availablePackages.firstOrNull { it.packageType == ANNUAL }
            val monthlyPackage = offeringResult.availablePackages.firstOrNull { it.packageType == MONTHLY }

            // This is the reference offering, null when it resolved to the same offering as the
            // discounted one; its annual package supplies the campaign's original price.
            val originOffering = offeringWithDiscount.originOffering
            val origYearlyPackage = originOffering
                ?.availablePackages
                ?.firstOrNull { it.packageType == ANNUAL }
            val origMonthlyPackage =
                originOffering?.availablePackages?.firstOrNull { it.packageType == MONTHLY }

            // Only the annual package is required; a missing monthly package just makes the
            // monthly figure 0.0.
            if (yearlyPackage == null) {
                postToMain { onComplete(null, IllegalStateException("Annual package not found")) }
                return@fetchOfferingWithDiscount
            }

            // Converts the store price from micro units into whole currency units using the
            // manager's constant.
            val price = yearlyPackage.product.price.run {
                amountMicros / PaywallSubscriptionManager.PRICE_AMOUNT_MICRO_IN_ONE_AMOUNT
            }

            // Prefers the reference offering's monthly plan, so the yearly comparison uses the
            // undiscounted monthly price when one exists.
            var monthlyPricePerYear = (origMonthlyPackage ?: monthlyPackage)?.product?.price?.run {
                amountMicros / PaywallSubscriptionManager.PRICE_AMOUNT_MICRO_IN_ONE_AMOUNT
            } ?: 0.0

            // With ANNUAL the total equals the price, so 59.99 stays 59.99.
            val annualCost = annualCost(ANNUAL, price)

            // Any exception from the tuner falls back to plain arithmetic: a monthly price of 9.99
            // becomes 119.88 per year, and an annual price of 59.88 becomes 4.99 per month.
            val remoteMonthlyPricePerYear =
                try { VisualPriceTuner.getMonthlyPricePerYear(monthlyPricePerYear) } catch (_: Throwable) { monthlyPricePerYear * 12 }
            val remotePricePerMonth =
                try { VisualPriceTuner.getAnnualPricePerMonth(price) } catch (_: Throwable) { price / 12 }

            val priceWithUnitUSD = Utils.getPriceWithUnitUSD(yearlyPackage.product.price.currencyCode, remotePricePerMonth)

            val campaignPriceWithUnitUSD: String = if (MarketingCampaign.activeCampaign != null) {
                val campaignActiveStatus = MarketingCampaign.getMarketingCampaignActiveStatus(
                    context.applicationContext,
                    MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(context)
                )
                // The original price is shown only when the campaign status is exactly true and
                // the reference offering has an annual package; otherwise it is an empty string.
                if (campaignActiveStatus == true && origYearlyPackage != null) {
                    val campaignPrice = origYearlyPackage.product.price.run {
                        amountMicros / PaywallSubscriptionManager.PRICE_AMOUNT_MICRO_IN_ONE_AMOUNT
                    }
                    val campaignPricePerMonth = try {
                        VisualPriceTuner.getAnnualPricePerMonth(campaignPrice)
                    } catch (_: Throwable) {
                        campaignPrice / 12
                    }
                    Utils.getPriceWithUnitUSD(
                        origYearlyPackage.product.price.currencyCode,
                        campaignPricePerMonth
                    )
                } else {
                    ""
                }
            } else {
                ""
            }

            // The title is chosen in this order: for trial-eligible users the trial title, then
            // the discount title; for everyone the discount title; and last a localized default.
            var title = if (SubscriptionEligibilityChecker.isTrialEligibility()) {
                offeringWithDiscount.discountTrialTitle ?: offeringWithDiscount.discountTitle
            } else {
                null
            } ?: offeringWithDiscount.discountTitle ?: defaultSubscriptionTitle(context)

            val uiResult = SubscriptionUiResult(
                title = title,
                monthlyOfAnnualFormatted = priceWithUnitUSD,
                originalMonthlyOfAnnualFormatted = campaignPriceWithUnitUSD,
                totalMonthlyYear = remoteMonthlyPricePerYear,
                totalAnnualYear = annualCost
            )

            postToMain { onComplete(uiResult, null) }
        }
    }
}

/**
 * Scales one period's price to a yearly total, so WEEKLY at 2.0 gives 104.0; any package type not
 * listed gives 0.0.
 */
private fun annualCost(packageType: PackageType, price: Double): Double {
    return when (packageType) {
        ANNUAL -> price
        SIX_MONTH -> price * 2
        THREE_MONTH -> price * 4
        TWO_MONTH -> price * 6
        MONTHLY -> price * 12
        WEEKLY -> price * 52

        else -> 0.0
    }
}

/**
 * Picks one of three string resources: the wearable or the general trial header for trial-eligible
 * users, and upgrade text for everyone else.
 */
private fun defaultSubscriptionTitle(context: Context): String {
    return if (SubscriptionEligibilityChecker.isTrialEligibility()) {
        if (ParseUtilities.isAnyWearableUserFlag(context.applicationContext)) {
            App.instance().getString(R.string.PAYWALL_HEADER_TITLE_WEARABLE)
        } else App.instance().getString(R.string.TRIALS_BANNER_TITLE_OPTION_ONE)
    } else App.instance().getString(R.string.PROMO_PLUS_UPGRADE_YOUR_PRACTICE)
}

/**
 * Creates a new Handler on the main Looper, so the block runs later even when the caller is
 * already on the main thread.
 */
private fun postToMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post { block() }
}

/**
 * Unlike fetchAllOfferings, this neither reads nor updates cachedOfferings, and it posts both
 * outcomes to the main thread.
 */
fun PaywallSubscriptionManager.fetchOfferingWithDiscount(callBack: (SbSubscriptionOffering?, PurchasesError?) -> Unit) {
    Purchases.sharedInstance.getOfferingsWith(
        onError = { error -> postToMain { callBack(null, error) } },
        onSuccess = { offerings ->
            val isWearableUser = ParseUtilities.isAnyWearableUserFlag(App.instance().applicationContext)
            val acquisitionPriceTier = MarketingCampaign
                .activeCampaign
                ?.getEffectiveAcquisitionPriceTier()
                ?.takeUnless { it.contains("secret", ignoreCase = true) }

            val offering = resolveAcquisitionOffering(
                offerings.all, isWearableUser, acquisitionPriceTier
            )?.second

            val originOffering = resolveAcquisitionOffering(
                offerings.all, isWearableUser, "100"
            )?.second

            val sbSubscriptionOffering = offering?.let {
                // The discounted offering comes from the campaign's acquisition tier, which is
                // null when absent or when it contains "secret" in any letter case. The reference
                // offering comes from tier "100" and is dropped when both resolve to the same
                // identifier. If no discounted offering resolves, the callback gets null with no
                // error.
                SbSubscriptionOffering(
                    it,
                    originOffering?.takeIf { origin ->
                        origin.identifier != it.identifier
                    }
                )
            }

            postToMain { callBack(sbSubscriptionOffering, null) }
        }
    )
}
