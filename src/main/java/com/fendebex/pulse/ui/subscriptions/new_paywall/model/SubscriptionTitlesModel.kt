/*
 * Builds localized subscribe-button labels and promo subtitles for the home card and paywall
 * prompt by filling trial and price tokens in string resources. Prices come from
 * PaywallSubscriptionManager; when either price is missing, every subtitle method returns the last
 * home-promo subtitle stored in shared preferences, or the unlock-features title if nothing was
 * stored. Only the two home-promo methods write that stored value, so the prompt's fallback shows
 * whichever home subtitle was built last.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.model

import android.content.Context
import androidx.annotation.StringRes
import com.fendebex.commons.R
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.viewmodel.PaywallViewModel

object SubscriptionTitlesModel {
    @get:StringRes
    val bannerTitleRes: Int
        get() = R.string.UPGRADE_YOUR_PRACTICE_TITLE

    /**
     * Same resource that the cache fallback uses as its default text.
     */
    @get:StringRes
    val noTrialBannerDefaultTitleRes: Int
        get() = R.string.SUBSCRIBE_PLUS_UNLOCK_ALL_BEST_FEATURES

    /**
     * Trial eligibility decides first; the wearable flag only changes the label when a trial is
     * offered, so a wearable user without a trial gets the plain subscribe title.
     */
    fun subscribeButtonTitle(
        context: Context,
        isWearableUser: Boolean,
        isEligibleForTrial: Boolean
    ): String {
        return when {
            // This combined case must stay above the plain trial case, or wearable users would get
            // the app trial label.
            isEligibleForTrial && isWearableUser ->
                context.getString(R.string.HOME_CARD_SUBCRIBE_BUTTON_WEARABLE_TRIAL)

            isEligibleForTrial ->
                context.getString(R.string.HOME_CARD_SUBCRIBE_BUTTON_APP_TRIAL)

            else ->
                context.getString(R.string.SUBSCRIBE_TITLE)
        }
    }

    // Placeholders: %s trial length, %a annual price, %m monthly price of the annual offering.
    // Falls back to the last cached subtitle when prices are not available.
    fun homePromoSubtitleTrial(context: Context, isWearableUser: Boolean): String {
        val weeksText = context.getString(R.string.PAYWALL_TRIAL_WEEK)
        val monthsText = context.getString(R.string.PAYWALL_TRIAL_MONTHS)
        // Wearable users get the months wording and everyone else the weeks wording.
        val freeTrialText = if (isWearableUser) monthsText else weeksText
        // runCatching turns an exception from the price lookup into null, so a failing lookup
        // falls back to the cached subtitle just like a missing price.
        val annualPriceDiscount =
            runCatching { PaywallSubscriptionManager.getAnnualPriceWithDiscount() }.getOrNull()
                ?: return getCachedPromoSubtitle(context)
        val monthlyPriceDiscount =
            runCatching { PaywallSubscriptionManager.getAnnualOfferingPricePerMonthString() }.getOrNull()
                ?: return getCachedPromoSubtitle(context)

        // String.replace swaps every occurrence of each token literally rather than using format
        // arguments, and the finished text is stored for later fallbacks.
        val text = context.getString(R.string.HOME_PLUS_PROMO_VIEW_SUBTITLE_TRIAL)
            .replace("%s", freeTrialText)
            .replace("%a", annualPriceDiscount)
            .replace("%m", monthlyPriceDiscount)
            .also { cachePromoSubtitle(context, it) }

        return text
    }

    /**
     * Same flow as the trial variant, without the trial-length token.
     */
    fun homePromoSubtitleNoTrial(context: Context): String {
        val annualPriceDiscount =
            runCatching { PaywallSubscriptionManager.getAnnualPriceWithDiscount() }.getOrNull()
                ?: return getCachedPromoSubtitle(context)
        val monthlyPriceDiscount =
            runCatching { PaywallSubscriptionManager.getAnnualOfferingPricePerMonthString() }.getOrNull()
                ?: return getCachedPromoSubtitle(context)

        return context.getString(R.string.HOME_PLUS_PROMO_VIEW_SUBTITLE_NO_TRIAL)
            .replace("%a", annualPriceDiscount)
            .replace("%m", monthlyPriceDiscount)
            .also { cachePromoSubtitle(context, it) }
    }

    fun paywallPromptSubtitleTrial(context: Context, viewModel: PaywallViewModel): String {
        val weeksText = context.getString(R.string.PAYWALL_TRIAL_WEEK)
        val monthsText = context.getString(R.string.PAYWALL_TRIAL_MONTHS)
        val freeTrialText = if (viewModel.isWearableUser) monthsText else weeksText
        // Unlike the home variants, exceptions from these price lookups are not caught and reach
        // the caller.
        val annualPriceDiscount = PaywallSubscriptionManager.getAnnualPriceWithDiscount()
            ?: return getCachedPromoSubtitle(context)
        val monthlyPriceDiscount = PaywallSubscriptionManager.getAnnualOfferingPricePerMonthString()
            ?: return getCachedPromoSubtitle(context)
        // The prompt subtitle is returned without being written to the cache.
        return context.getString(R.string.PAYWALL_PROMPT_DEFAULT_SUBTITLE_TRIAL)
            .replace("%s", freeTrialText)
            .replace("%a", annualPriceDiscount)
            .replace("%m", monthlyPriceDiscount)
    }

    fun paywallPromptSubtitleNoTrial(context: Context, viewModel: PaywallViewModel): String {
        val annualPriceDiscount = PaywallSubscriptionManager.getAnnualPriceWithDiscount()
            ?: return getCachedPromoSubtitle(context)
        val monthlyPriceDiscount = PaywallSubscriptionManager.getAnnualOfferingPricePerMonthString()
            ?: return getCachedPromoSubtitle(context)

        return context.getString(R.string.PAYWALL_PROMPT_DEFAULT_SUBTITLE_NO_TRIAL)
            .replace("%a", annualPriceDiscount)
            .replace("%m", monthlyPriceDiscount)
    }

    /**
     * getString returns the default when the key is absent, and the elvis keeps the result
     * non-null for Kotlin callers.
     */
    private fun getCachedPromoSubtitle(context: Context): String {
        return context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE)
            .getString("homePromoSubtitle", noTrialBannerDefaultTitle(context))
            ?: noTrialBannerDefaultTitle(context)
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * this call does not block.
     */
    private fun cachePromoSubtitle(context: Context, subtitle: String) {
        context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE)
            .edit()
            .putString("homePromoSubtitle", subtitle)
            .apply()
    }

    private fun noTrialBannerDefaultTitle(context: Context): String {
        return context.getString(R.string.SUBSCRIBE_PLUS_UNLOCK_ALL_BEST_FEATURES)
    }
}
