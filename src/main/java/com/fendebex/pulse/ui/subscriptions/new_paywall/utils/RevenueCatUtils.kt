package com.fendebex.pulse.ui.subscriptions.new_paywall.utils

import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.home.utils.Utils
import com.fendebex.pulse.ui.subscriptions.VisualPriceTuner
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.user.utils.ParseUserUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale

object RevenueCatUtils {

    /**
     * Returns true if the package identifier matches the given trial filter for the Annual package.
     */
    fun matchesTrialForAnnual(pkg: Package, filter: TrialFilter): Boolean {
        // Lowercased first, so "_NO_TRIAL" also counts. TRIAL_ONLY accepts any annual id without
        // the marker, even ones that never mention a trial.
        val id = pkg.identifier.lowercase()
        return when (filter) {
            TrialFilter.TRIAL_ONLY -> !id.contains("_no_trial")
            TrialFilter.NO_TRIAL_ONLY -> id.contains("_no_trial")
        }
    }

    fun isOfferingDiscountMatch(offeringId: String, selectedDiscount: String?): Boolean {
        // A null discount puts no limit on the match, so every offering id matches.
        if (selectedDiscount == null) return true

        // A secret discount without a known discount group falls back to matching "secret"
        val discountPattern = when {
            selectedDiscount.equals("secret", ignoreCase = true) ->
                PaywallSubscriptionManager.getDiscountGroupForSecretOffer()?.let { "${it}p" } ?: "secret"
            else -> "${selectedDiscount}p"
        }

        // This is a plain substring test on the lowercased id. For example, "20" becomes "20p" and
        // matches "pulse_20p_wearable".
        return offeringId.lowercase().contains(discountPattern)
    }

    /**
     * Resolves the offering that should source `availablePackage.product.price` for paywall UI.
     *
     * When `selectedDiscount` contains `"secret"`, the first entry whose map key matches the
     * wearable flag and passes [isOfferingDiscountMatch] is used. Otherwise the offering comes
     * from [PaywallSubscriptionManager.resolveAcquisitionOffering].
     */
    private fun resolveOfferingForPricePresentation(
        offerings: Map<String, Offering>,
        isWearableUser: Boolean,
        selectedDiscount: String?,
    ): Offering? {
        // This uses contains, so any tier mentioning "secret" takes this branch.
        // isOfferingDiscountMatch only treats an exact "secret" as the secret pattern.
        if (selectedDiscount?.contains("secret", ignoreCase = true) == true) {
            // The first matching entry in the map's iteration order wins. The key must contain
            // "wearable" exactly when the user is a wearable user.
            return offerings.entries.find { (key, _) ->
                key.contains("wearable", ignoreCase = true) == isWearableUser &&
                    isOfferingDiscountMatch(key, selectedDiscount)
            }?.value
        }
        val (_, offering) = PaywallSubscriptionManager.resolveAcquisitionOffering(
            offerings,
            isWearableUser,
            selectedDiscount,
        ) ?: return null
        return offering
    }

    /**
     * Calculates the percentage difference between two price strings.
     * Handles cases where the first price is 0 and sets campaign discount percentage.
     *
     * @param price1 The first price string (typically the original price)
     * @param price2 The second price string (typically the discounted price)
     * @return The percentage difference as a string (e.g., "-20%") or null if calculation fails
     */
    fun calculatePercentageDifference(price1: String, price2: String): String? {
        val value1 = parsePriceValue(price1) ?: return null
        val value2 = parsePriceValue(price2) ?: return null

        // When the first price is not positive or the second price is not lower:
        // - If secret discount: return null (no discount percentage)
        // - Default: set percentage to 0
        if (value1 <= 0.0 ||
            (value2 >= value1)) {

            val discountPercentage = MarketingCampaign.activeCampaign?.getEffectiveAcquisitionPriceTier()
                ?.contains("secret", ignoreCase = true) == true

            if (discountPercentage) {
                return null
            }

            MarketingCampaign.discountBadgePercentage = "0"

            return "-0%"
        }

        // Calculate the percentage difference: ((value1 - value2) / value1) * 100
        val percentageDifference = ((value1 - value2) / value1) * 100.0

        // Round to nearest whole number for clean display
        val roundedPercentage = BigDecimal(percentageDifference)
            .setScale(0, RoundingMode.HALF_UP)

        // HALF_UP rounds 12.5 to 13. The badge is stored without the sign or the percent symbol.
        MarketingCampaign.discountBadgePercentage = roundedPercentage.toString()

        // Return as a string with "-" prefix and "%" suffix
        return "-${roundedPercentage}%"
    }

    /**
     * Validates that the discount price is properly ordered (original price > discount price).
     *
     * @param price1 The original price string
     * @param price2 The discounted price string
     * @return true if the discount is valid (original > discounted), false otherwise
     */
    fun isDiscountPriceOrderValid(price1: String, price2: String): Boolean {
        val originalValue = parsePriceValue(price1) ?: return false
        val discountedValue = parsePriceValue(price2) ?: return false

        // Only allow if original price is greater than discount price
        return originalValue > 0.0 && discountedValue > 0.0 && discountedValue < originalValue
    }

    /**
     * Parses a price string and extracts the numeric value.
     * Removes all non-numeric characters except decimal point.
     */
    private fun parsePriceValue(price: String): Double? {
        // Remove all non-numeric characters except decimal point
        val cleanedPrice = price.filter { it.isDigit() || it == '.' }
        // "1,299.00" becomes 1299.0. A string with no digits, or with more than one '.', yields
        // null.
        return cleanedPrice.toDoubleOrNull()
    }

    /**
     * Sets the discount percentage from the annual prices with and without discount.
     * Skipped when the active campaign uses a secret offer.
     */
    fun setDiscountPercentage(
    ) {
        val isSecretOffer = MarketingCampaign.activeCampaign
            ?.getEffectiveAcquisitionPriceTier()
            ?.contains("secret", ignoreCase = true) == true

        // Secret campaigns return here, so this call never sets the badge for them.
        if (isSecretOffer) return

        val annualPriceWithDiscount = PaywallSubscriptionManager.getAnnualPriceWithDiscount() ?: return
        val annualPriceWithoutDiscount = PaywallSubscriptionManager.getAnnualPriceWithoutDiscount() ?: return


        // The return value is discarded. Only the badge that calculatePercentageDifference stores
        // matters here.
        calculatePercentageDifference(annualPriceWithDiscount, annualPriceWithoutDiscount)
    }

    /**
     * Picks the trial filter for the Annual package: trial packages only when the user is eligible and opted in.
     */
    fun resolveTrialFilterForAnnual(trialEligible: Boolean, trialChecked: Boolean = false): TrialFilter {
        // A trial is picked only when the user is eligible and has opted in. Every other
        // combination excludes trial packages.
        if (!trialEligible) return TrialFilter.NO_TRIAL_ONLY
        if (trialChecked && trialEligible) return TrialFilter.TRIAL_ONLY
        return TrialFilter.NO_TRIAL_ONLY
    }

    /**
     * Sets the voucher discount badge percentage from the active campaign's offering,
     * comparing the monthly price per year against the annual price.
     */
    fun setDiscountBadgePercentageFromOfferings(
        offerings: Map<String, Offering>,
        isWearableUser: Boolean,
    ): String? {
        val activeCampaignTier = MarketingCampaign.activeCampaign?.getEffectiveAcquisitionPriceTier() ?: return null

        val offering = resolveOfferingForPricePresentation(offerings, isWearableUser, activeCampaignTier) ?: return null

        val pkgAnnual = offering.availablePackages.find { pkg ->
            pkg.identifier.lowercase().contains("annual")
        } ?: return null

        val pkgMonthly = offering.availablePackages.find { pkg ->
            pkg.identifier.lowercase().contains("monthly")
        } ?: return null

        val monthlyPriceRaw = parsePrice(pkgMonthly.product.price.formatted) ?: return null
        val annualPriceRaw = parsePrice(pkgAnnual.product.price.formatted) ?: return null

        val monthlyBasePrice = VisualPriceTuner.getMonthlyPricePerYear(monthlyPriceRaw)

        // This rejects free or unparsable prices before any percentage is computed.
        if (monthlyBasePrice <= 0.0 || annualPriceRaw <= 0.0) return null

        // Equal prices store and return "0" directly, so calculatePercentageDifference's "-0%" and
        // secret-null branches are never reached here.
        if (monthlyBasePrice == annualPriceRaw) {
            MarketingCampaign.discountBadgePercentage = "0"
            return "0"
        }
        // Both prices are passed through Double.toString, for example 119.88 and 59.99, and then
        // re-parsed by parsePriceValue.
        val percentage = calculatePercentageDifference(monthlyBasePrice.toString(), annualPriceRaw.toString()).toString()
        MarketingCampaign.discountBadgePercentageForVoucher = percentage
        RevenueCatLog.d("MC_", "✅ @setDiscountBadgePercentageFromOfferings: $percentage% (from $monthlyBasePrice -> $annualPriceRaw)")
        RevenueCatLog.d(
            "MC_9837",
            "campaign_discount_resolved tier=$activeCampaignTier offering=${offering.identifier} percent=$percentage base=$monthlyBasePrice current=$annualPriceRaw",
        )
        return percentage
    }


    /**
     * Parses a formatted price (e.g., "$29.99") into a numeric value.
     */
    private fun parsePrice(formattedPrice: String): Double? {
        // Remove all non-numeric characters except "."
        val cleaned = formattedPrice.filter { it.isDigit() || it == '.' }

        // Use NumberFormat to parse the cleaned string
        return NumberFormat.getInstance(Locale.US).parse(cleaned)?.toDouble()
    }

    /** Reads [Package.product.price.amountMicros] as major currency units (e.g. 249.95), with formatted fallback. */
    private fun priceAsDouble(pkg: Package): Double? {
        val micros = pkg.product.price.amountMicros
        // 249_950_000 micros gives 249.95. A zero or negative amount falls back to parsing the
        // formatted text.
        if (micros > 0L) return micros / 1_000_000.0
        return pkg.product.price.formatted.filter { it.isDigit() || it == '.' }.toDoubleOrNull()
    }

    /**
     * Enum for trial filtering when fetching monthly price from annual package.
     */
    enum class TrialFilter {
        TRIAL_ONLY, NO_TRIAL_ONLY
    }

    /**
     * Gets the monthly package price string from the offering resolved for the selected discount.
     * When a campaign discount is active, only returns the discounted monthly price.
     *
     * @param offerings The Map of package ID to Offering from PaywallSubscriptionManager
     * @return Monthly package price formatted as currency
     */
    fun getMonthlyPrice(offerings: Map<String, Offering>, selectedDiscount: String? = MarketingCampaign.activeCampaign?.getEffectiveAcquisitionPriceTier()): String? {
        val isWearableUser = ParseUtils().isAnyWearableUserFlag()

        val offering = resolveOfferingForPricePresentation(offerings, isWearableUser, selectedDiscount) ?: return null

        // The first package whose id contains "monthly" in any letter case is used. Later matches
        // are ignored.
        val monthlyPackage = offering.availablePackages.firstOrNull { pkg ->
            pkg.identifier.contains("monthly", ignoreCase = true)
        } ?: return null

        val amount = priceAsDouble(monthlyPackage) ?: return null
        val code = monthlyPackage.product.price.currencyCode
        return Utils.formatCurrency(amount, code)
    }

    /**
     * Gets the monthly price (formatted as a single month) from an Annual package.
     * Divides the annual price by 12 to show what it works out to per month.
     *
     * When a campaign discount is active, only returns the discounted monthly price.
     *
     * @param offerings The Map of package ID to Offering from PaywallSubscriptionManager
     * @param trialFilterForAnnual Filter for Annual package: TRIAL_ONLY or NO_TRIAL_ONLY (default NO_TRIAL_ONLY).
     * @return Annual price divided by 12, formatted as currency (e.g. "$4.17")
     */
    fun getMonthlyPriceFromAnnual(offerings: Map<String, Offering>, trialFilterForAnnual: TrialFilter = TrialFilter.NO_TRIAL_ONLY, selectedDiscount: String? = MarketingCampaign.activeCampaign?.getEffectiveAcquisitionPriceTier()): String? {
        val isWearableUser = ParseUserUtils().isAnyWearableUserFlag()

        val offering = resolveOfferingForPricePresentation(offerings, isWearableUser, selectedDiscount) ?: return null

        // The annual package must also pass the trial filter. If only the other trial variant
        // exists, the result is null.
        val annualPackage = offering.availablePackages.firstOrNull { pkg ->
            pkg.identifier.contains("annual", ignoreCase = true) &&
                    matchesTrialForAnnual(pkg, trialFilterForAnnual)
        } ?: return null

        val annualPrice = priceAsDouble(annualPackage) ?: return null

        // For example, an annual price of 49.99 gives about 4.166 per month before currency
        // formatting.
        val monthlyEquivalent = annualPrice / 12.0
        val code = annualPackage.product.price.currencyCode
        return Utils.formatCurrency(monthlyEquivalent, code)
    }
}
