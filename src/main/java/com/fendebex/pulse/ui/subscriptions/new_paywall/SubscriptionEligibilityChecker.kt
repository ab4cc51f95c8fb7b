/*
 * Decides whether the paywall should offer a free trial. checkTrial looks for a free single-cycle
 * pricing phase in annual packages and records the result in SubscriptionUserState.isTrialEnabled.
 * When such a phase exists, it calls isTrialEligibility, which checks the discount offering's
 * trial periods and the customer's purchase history.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall

import com.revenuecat.purchases.Offering
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatLog

object SubscriptionEligibilityChecker {
    const val TRIAL_PERIOD_1_WEEK = "P1W"
    const val TRIAL_PERIOD_2_WEEK = "P2W"
    const val TRIAL_PERIOD_3_MONTH = "P12W6D"

    fun checkTrial(offering: Offering, onResult: (Boolean) -> Unit) {
        // Product ids containing "annual" qualify unless they also contain "no_trial".
        val annualPackages = offering.availablePackages.filter {
            it.product.id.contains("annual") && !it.product.id.contains("no_trial")
        }

        for (pkg in annualPackages) {
            val subscriptionOptions = pkg.product.subscriptionOptions
            subscriptionOptions?.forEach { option ->
                option.pricingPhases.forEach { phase ->
                    if (phase.billingCycleCount != null && phase.billingCycleCount == 1 && phase.price.amountMicros == 0L) {
                        SubscriptionUserState.isTrialEnabled = true
                        onResult(isTrialEligibility())
                        return
                    }
                }
            }
        }
        SubscriptionUserState.isTrialEnabled = false
        onResult(false)
    }

    fun isTrialEligibility(): Boolean {
        PaywallSubscriptionManager.fetchOfferingWithDiscount { info, _ ->
            PaywallSubscriptionManager.sbPackageInfo = info
        }
        val eligibleTrialPeriods = listOf(
            TRIAL_PERIOD_1_WEEK, TRIAL_PERIOD_2_WEEK, TRIAL_PERIOD_3_MONTH
        )
        // True only if some package's free-trial phase has one of the listed ISO 8601 billing
        // periods; a missing offering or package list yields false.
        val hasEligibleTrial = PaywallSubscriptionManager.sbPackageInfo?.offering?.availablePackages?.any { pkg ->
            val freeTrial = pkg.product.subscriptionOptions?.freeTrial
            val billingCycle = freeTrial?.freePhase?.billingPeriod?.iso8601
            billingCycle in eligibleTrialPeriods
        } ?: false
        val customerInfo = PaywallSubscriptionManager.customerInfo
        RevenueCatLog.d(
            "MC_",
            "hasEligibleTrial = $hasEligibleTrial && customerInfo= ${customerInfo?.allPurchaseDatesByProduct.toString()}"
        )
        if (hasEligibleTrial) {
            // Null customer info gives false; only a customer with no recorded purchases is
            // eligible.
            if (PaywallSubscriptionManager.customerInfo?.allPurchaseDatesByProduct?.isEmpty() == true) {
                return true
            } else {
                return false
            }
        } else {
            return false
        }
    }
}
