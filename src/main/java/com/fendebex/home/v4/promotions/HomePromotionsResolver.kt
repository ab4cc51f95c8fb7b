/*
 * Decides which promotions row the home screen shows: a marketing-campaign card when the active
 * campaign passes enablement, visibility and subscription checks, otherwise a subscription promo,
 * otherwise nothing. resolve is the entry point and calls the private builders. It remembers its
 * last result together with an audience key made from the current user id and the visibility
 * context. During a campaign refresh it can then hand back that earlier row instead of rebuilding.
 * A campaign card lists vouchers only after it is unveiled, a state read from shared preferences,
 * and the product vouchers are shuffled with one seed per process. In debuggable builds,
 * preference flags can switch the campaign off, suppress the unveiled state or force the countdown
 * on.
 */
package com.fendebex.home.v4.promotions

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import com.parse.ParseUser
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.utils.CampaignManager
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.home.v4.model.discount.DiscountRowModel
import com.fendebex.home.v4.model.discount.PromotionCardMode
import com.fendebex.home.v4.model.discount.PromotionVoucherType
import com.fendebex.home.v4.model.discount.VoucherModel
import com.fendebex.home.v4.policy.FeaturedProductsContext
import com.fendebex.user.utils.ParseUserUtils
import kotlin.random.Random

/**
 * Selects the home promotions row by priority:
 * marketing campaign → subscription fallback → null.
 */
class HomePromotionsResolver(private val context: Context) {

    companion object {
        private const val TAG = "HomePromotionsResolver"

        /**
         * Stable seed for this process: same session → same voucher order; app restart → new order.
         */
        private val sessionVoucherShuffleSeed: Long = System.currentTimeMillis()
    }

    /**
     * This field and the audience key below are written together at the end of every resolve that
     * does not hit the refresh branch, null results included. They are read only while a campaign
     * refresh is in progress.
     */
    private var lastResolvedRow: DiscountRowModel? = null
    private var lastResolvedAudienceKey: String? = null

    fun resolve(
        visibilityContext: FeaturedProductsContext,
        subscriptionContent: SubscriptionPromoContent
    ): DiscountRowModel? {
        val audienceKey = promotionAudienceKey(visibilityContext)
        // This branch returns without touching the cache. A remembered row with a null
        // countdownEndTimeMillis counts as not ended and is kept. An audience change, or no
        // earlier row, yields null.
        if (CampaignManager.isCampaignRefreshInProgress()) {
            // Keep the previous row for the same audience unless its countdown has already ended.
            val retainedRow = lastResolvedRow
                ?.takeIf { lastResolvedAudienceKey == audienceKey }
                ?.takeUnless { row ->
                    row.countdownEndTimeMillis?.let { it <= System.currentTimeMillis() } == true
                }
            Log.d(
                "MC_9837",
                if (retainedRow != null) {
                    "home_subscription_promotion_retained_during_refresh"
                } else {
                    "home_subscription_promotion_waiting_for_campaign"
                }
            )
            return retainedRow
        }

        val activeCampaign = MarketingCampaign.activeCampaign
        val campaignActive = activeCampaign?.isActive == true
        val marketingCampaignEnabled = isMarketingCampaignEnabled()
        val discountCardVisible = activeCampaign != null && hasVisibleDiscountCard(activeCampaign)

        Log.d(
            TAG,
            "resolve: hasCampaign=${activeCampaign != null}, " +
                "campaignActive=$campaignActive, " +
                "debugCampaignEnabled=$marketingCampaignEnabled, " +
                "discountCardVisible=$discountCardVisible, " +
                "isPlus=${visibilityContext.isPlusUser}, autoRenew=${visibilityContext.isAutoRenewalOn}"
        )

        // The campaign needs all three checks. Auto-renewing Plus users also need the Shopify
        // object: their Plus voucher is left out and every other voucher requires that object, so
        // without it their unveiled card would list no vouchers.
        val campaign = activeCampaign
            ?.takeIf { campaignActive && marketingCampaignEnabled && discountCardVisible }
            ?.takeIf {
                !hasActiveAutoRenewingPlus(visibilityContext) || it.isShopifyObjectAvailable()
            }

        // When no campaign qualifies the fallback is tried, and it may itself be null.
        val row = when {
            campaign != null -> {
                Log.d(TAG, "resolve: rendering CAMPAIGN card")
                buildCampaignRow(campaign, visibilityContext)
            }
            else -> {
                val fallbackRow = buildSubscriptionFallbackRow(visibilityContext, subscriptionContent)
                Log.d(
                    TAG,
                    "resolve: rendering ${if (fallbackRow != null) "SUBSCRIPTION_FALLBACK" else "NO_PROMOTION_ROW"}"
                )
                fallbackRow
            }
        }
        // Cache the outcome, even a null row, so a later refresh for the same audience returns
        // exactly this.
        lastResolvedRow = row
        lastResolvedAudienceKey = audienceKey
        return row
    }

    /**
     * For example, user "abc" gives "abc|" followed by the context's toString(), and a signed-out
     * session uses "anonymous". Any change in that string form counts as a new audience.
     */
    private fun promotionAudienceKey(visibilityContext: FeaturedProductsContext): String {
        val currentUserId = ParseUser.getCurrentUser()?.objectId ?: "anonymous"
        return "$currentUserId|$visibilityContext"
    }

    private fun buildCampaignRow(
        campaign: MarketingCampaign,
        visibilityContext: FeaturedProductsContext
    ): DiscountRowModel {
        // Requires the stored unveil state and the debug unveil flag. Outside debuggable builds
        // that flag is always true.
        val isUnveiled = isCampaignUnveiled(campaign) && isUnveilCardEnabledForDebug()
        val endTime = campaign.getEndTimeForCampaign()
        val isCountdownVisible = isCountdownVisible(campaign, endTime)

        val veiledTitle = campaign.getDiscountVeiledTitle(context).orEmpty()
        val veiledSubTitle = campaign.getDiscountVeiledSubTitle(context)
        val unveiledTitle = campaign.getDiscountUnVeiledTitle(context).orEmpty()
        val unveiledSubTitle = campaign.getDiscountUnVeiledSubTitle(context).orEmpty()

        // Unveiled texts win only when non-blank. Otherwise the veiled texts are shown, and the
        // veiled subtitle may be null.
        val displayTitle = when {
            isUnveiled && unveiledTitle.isNotBlank() -> unveiledTitle
            else -> veiledTitle
        }
        val displaySubTitle = when {
            isUnveiled && unveiledSubTitle.isNotBlank() -> unveiledSubTitle
            else -> veiledSubTitle
        }
        // A veiled card carries no vouchers, so the voucher list is built only after unveiling.
        val discountCards = if (isUnveiled) {
            buildCampaignVouchers(campaign, visibilityContext)
        } else {
            emptyList()
        }

        return DiscountRowModel(
            title = displayTitle,
            description = displaySubTitle,
            vouchers = discountCards,
            mode = PromotionCardMode.CAMPAIGN,
            isUnveiled = isUnveiled,
            veiledTitle = veiledTitle,
            veiledDescription = veiledSubTitle,
            unveiledTitle = unveiledTitle,
            unveiledDescription = unveiledSubTitle,
            countdownEndTimeMillis = endTime,
            showCountdown = isCountdownVisible,
            themeColorInt = campaign.getThemeColor(),
            primaryButtonText = context.getString(R.string.HOME_DISCOUNT_UNVEIL_YOUR_OFFER),
            secondaryButtonText = null,
            themeGradient = campaign.getThemeGradient()
        )
    }

    private fun buildCampaignVouchers(
        campaign: MarketingCampaign,
        visibilityContext: FeaturedProductsContext
    ): List<VoucherModel> {
        // Signed-out users get an unveiled card with no vouchers.
        if (ParseUser.getCurrentUser() == null) {
            return emptyList()
        }

        val rawVouchers = mutableListOf<VoucherModel>()
        val randomizedVouchers = mutableListOf<VoucherModel>()
        // For example, a Shopify percentage of 25.7 truncates to 25 and gives "-25%". A missing
        // percentage gives an empty string.
        val discountValue = campaign.getShopifyDiscountPercentage()?.let { "-${it.toInt()}%" } ?: ""
        val plusDiscountValue = resolvePlusDiscountText(campaign)

        // The Plus voucher goes into the unshuffled list. Users with an auto-renewing Plus
        // subscription do not get it.
        if (!hasActiveAutoRenewingPlus(visibilityContext)) {
            rawVouchers.add(
                voucher(
                    type = PromotionVoucherType.PLUS,
                    title = context.getString(R.string.SUBSCRIPTION_NAV_TITLE),
                    discount = plusDiscountValue,
                    iconRes = com.fendebex.home.R.drawable.img_voucher_plus
                )
            )
        }

        // The Core voucher goes to users without Core, or to Core users whose
        // hasThreeMonthsSinceFirstCoreConnection flag is set. The Pulse voucher below follows the
        // same rule with the Pulse flags.
        if (shouldShowCoreVoucher(visibilityContext) && campaign.isShopifyObjectAvailable()) {
            randomizedVouchers.add(
                voucher(
                    type = PromotionVoucherType.CORE_2,
                    title = "Core 2",
                    discount = discountValue,
                    iconRes = com.fendebex.home.R.drawable.voucher_core
                )
            )
        }

        if (shouldShowPulseVoucher(visibilityContext) && campaign.isShopifyObjectAvailable()) {
            randomizedVouchers.add(
                voucher(
                    type = PromotionVoucherType.PULSE,
                    title = "Pulse",
                    discount = discountValue,
                    iconRes = com.fendebex.home.R.drawable.img_voucher_pulse
                )
            )
        }

        // Accessories appear only for users who own Pulse or Core.
        val showAllAccessories = visibilityContext.isPulseUser || visibilityContext.isCoreUser
        if (showAllAccessories && campaign.isShopifyObjectAvailable()) {
            randomizedVouchers.add(
                voucher(
                    type = PromotionVoucherType.ACCESSORIES,
                    title = "All accessories",
                    discount = discountValue,
                    iconRes = com.fendebex.home.R.drawable.img_voucher_accessory
                )
            )
        }

        // Wave and Wave Pro are always added as a pair, so any campaign with a Shopify object
        // yields at least two product vouchers.
        if (campaign.isShopifyObjectAvailable()) {
            randomizedVouchers.add(
                voucher(
                    type = PromotionVoucherType.WAVE,
                    title = context.getString(R.string.WAVE_VOUCHER_TITLE),
                    discount = discountValue,
                    iconRes = com.fendebex.commons.R.drawable.img_voucher_wave
                )
            )
            randomizedVouchers.add(
                voucher(
                    type = PromotionVoucherType.WAVE_PRO,
                    title = context.getString(R.string.SHOP_COLLECTION_WAVE_PRO_TITLE),
                    discount = discountValue,
                    iconRes = com.fendebex.commons.R.drawable.img_voucher_wave_pro
                )
            )
        }

        val isUserRegistered = ParseUserUtils().isRegistered()
        if (isUserRegistered && campaign.isShopifyObjectAvailable()) {
            randomizedVouchers.add(
                voucher(
                    type = PromotionVoucherType.MINUENDO,
                    title = context.getString(R.string.HOME_PRODUCT_CARD_MINUENDO_EARPLUGS),
                    discount = discountValue,
                    iconRes = com.fendebex.home.R.drawable.img_voucher_minuendo
                )
            )
        }

        // Shop fills the row when fewer than four vouchers exist. For example, an unregistered
        // auto-renewing Plus user who owns Core and Pulse, both within three months, gets
        // Accessories, Wave and Wave Pro, a total of 3, so Shop is added as the fourth.
        if ((rawVouchers.size + randomizedVouchers.size) < 4) {
            if (campaign.isShopifyObjectAvailable()) {
                randomizedVouchers.add(
                    voucher(
                        type = PromotionVoucherType.SHOP,
                        title = context.getString(R.string.FENDEBEX_SHOP_TITLE),
                        discount = discountValue,
                        iconRes = com.fendebex.home.R.drawable.img_voucher_shop
                    )
                )
            }
        }

        // The Plus voucher stays first; the product vouchers follow in a per-session shuffled order.
        val orderedVouchers = randomizedVouchers.shuffled(Random(sessionVoucherShuffleSeed))
        // Appending after rawVouchers keeps Plus, when present, at index 0.
        rawVouchers.addAll(orderedVouchers)

        return rawVouchers
    }

    /**
     * The parameter shadows the Android context field. This and the Pulse check below read only
     * the visibility flags.
     */
    private fun shouldShowCoreVoucher(context: FeaturedProductsContext): Boolean {
        return !context.isCoreUser || context.hasThreeMonthsSinceFirstCoreConnection
    }

    private fun shouldShowPulseVoucher(context: FeaturedProductsContext): Boolean {
        return !context.isPulseUser || context.hasThreeMonthsSinceFirstPulseConnection
    }

    /**
     * Auto-renewing Plus users see no Plus voucher and no fallback row. They also get the campaign
     * card only when the Shopify object exists.
     */
    private fun hasActiveAutoRenewingPlus(visibilityContext: FeaturedProductsContext): Boolean {
        return visibilityContext.isPlusUser && visibilityContext.isAutoRenewalOn
    }

    private fun buildSubscriptionFallbackRow(
        visibilityContext: FeaturedProductsContext,
        subscriptionContent: SubscriptionPromoContent
    ): DiscountRowModel? {
        // Same condition as hasActiveAutoRenewingPlus: these users get no fallback row at all.
        if (visibilityContext.isPlusUser && visibilityContext.isAutoRenewalOn) {
            return null
        }

        // Plus users with renewal off get fixed renewal strings for title, subtitle and primary
        // button. Everyone else gets the supplied content. The secondary button always comes from
        // subscriptionContent.
        val isRenewTitle = visibilityContext.isPlusUser && !visibilityContext.isAutoRenewalOn
        val title = if (isRenewTitle) {
            context.getString(R.string.KEEP_YOUR_BENEFITS_GOING)
        } else {
            subscriptionContent.title
        }
        val subtitle = if (isRenewTitle) {
            context.getString(R.string.RENEW_YOUR_SUBSCRIPTION_SUBTITLE)
        } else {
            subscriptionContent.subtitle
        }
        val discountTitle = if (isRenewTitle) {
            context.getString(R.string.SUBSCRIPTION_ENDED_ALERT_PRIMARY_ACTION)
        } else {
            subscriptionContent.primaryButton
        }

        return DiscountRowModel(
            title = title,
            description = subtitle,
            vouchers = emptyList(),
            mode = PromotionCardMode.SUBSCRIPTION_FALLBACK,
            showCountdown = true,
            themeColorInt = null,
            primaryButtonText = discountTitle,
            secondaryButtonText = subscriptionContent.secondaryButton
        )
    }

    /**
     * A null end time does not hide the card; only an end time at or before now does. Otherwise
     * the card needs a non-blank veiled title, a discountCard node, and either valid days or the
     * debug ignore-days override.
     */
    private fun hasVisibleDiscountCard(campaign: MarketingCampaign): Boolean {
        val endTime = campaign.getEndTimeForCampaign()
        if (endTime != null && endTime <= System.currentTimeMillis()) {
            return false
        }

        val hasTitle = !campaign.getDiscountVeiledTitle(context).isNullOrBlank()
        val hasDiscountCardNode = campaign.discountCard != null
        val daysValid = MarketingCampaign.isDiscountCardDaysValidToShowCard()
        val ignoreCountdownDays = shouldIgnoreCountdownDaysForDebug()
        val hasVisibleCard = hasTitle && hasDiscountCardNode && (daysValid || ignoreCountdownDays)

        Log.d(
            TAG,
            "hasVisibleDiscountCard: hasTitle=$hasTitle, hasDiscountCardNode=$hasDiscountCardNode, " +
                "daysValid=$daysValid, ignoreDays=$ignoreCountdownDays, result=$hasVisibleCard"
        )
        return hasVisibleCard
    }

    /**
     * Example: countdownDays 3 shows the countdown once the end is at most 259,200,000 ms away. A
     * value of 0 shows it at any time, and null countdownDays hides it. A non-countdown campaign
     * or a missing end time hides it before the debug override is checked.
     */
    private fun isCountdownVisible(campaign: MarketingCampaign, endTime: Long?): Boolean {
        if (!campaign.isCountdown || endTime == null) {
            return false
        }
        if (shouldIgnoreCountdownDaysForDebug()) {
            Log.d(TAG, "isCountdownVisible: forced visible by debug ignore-days override")
            return true
        }
        val timeDisappear = campaign.countdownDays?.toInt() ?: return false
        if (timeDisappear == 0) return true
        return endTime - System.currentTimeMillis() <=
            timeDisappear.times(24 * 60 * 60 * 1000L)
    }

    /**
     * The card counts as unveiled if any of three stored flags is true: the campaign's own key, a
     * key equal to the unveiled title text, or the global coupon-unlock flag. A hit through the
     * title or coupon flag is copied onto the campaign key when that key exists, so later checks
     * find it there directly.
     */
    private fun isCampaignUnveiled(campaign: MarketingCampaign): Boolean {
        val preferenceKey = campaign.getDiscountUnveiledPreferenceKey()?.takeIf { it.isNotBlank() }
        val unveiledTitleKey = campaign.getDiscountUnVeiledTitle(context)?.takeIf { it.isNotBlank() }
        val hasUnveiledByKey = preferenceKey != null &&
            SharedPreferencesUtils.getBoolean(context, preferenceKey, false)
        val hasUnveiledByTitle = unveiledTitleKey != null &&
            SharedPreferencesUtils.getBoolean(context, unveiledTitleKey, false)
        val hasUnveiledByCouponUnlock = SharedPreferencesUtils.getBoolean(context, "marketing_campaign_coupon_unlocked", false)
        if (!hasUnveiledByKey && (hasUnveiledByTitle || hasUnveiledByCouponUnlock)) {
            preferenceKey?.let { SharedPreferencesUtils.setBoolean(context, it, true) }
        }
        return hasUnveiledByKey || hasUnveiledByTitle || hasUnveiledByCouponUnlock
    }

    /**
     * Release builds always allow the campaign. Debuggable builds read a preference that defaults
     * to true.
     */
    private fun isMarketingCampaignEnabled(): Boolean {
        if (!isDebugBuild()) return true

        return SharedPreferencesUtils.getBoolean(context, "debug_marketing_campaign_enabled", true)
    }

    /**
     * Returns true unless a debuggable build has the campaign enabled and the unveil preference is
     * set to false.
     */
    private fun isUnveilCardEnabledForDebug(): Boolean {
        if (!isDebugBuild()) return true
        if (!isMarketingCampaignEnabled()) return true

        return SharedPreferencesUtils.getBoolean(
            context,
            "debug_marketing_campaign_unveil_enabled",
            true
        )
    }

    /**
     * Only a debuggable build with the campaign enabled and this preference set to true can ignore
     * the countdown days.
     */
    private fun shouldIgnoreCountdownDaysForDebug(): Boolean {
        if (!isDebugBuild()) return false
        if (!isMarketingCampaignEnabled()) return false

        return SharedPreferencesUtils.getBoolean(
            context,
            "debug_marketing_campaign_ignore_countdown_days",
            false
        )
    }

    private fun isDebugBuild(): Boolean {
        // The check uses the installed app's debuggable flag, so it follows the manifest of the
        // running build.
        return context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    /**
     * The percentage comes from the global badge percentage first, then from the campaign's
     * acquisition price tier, then "50". For example, " 30% off" yields "30", giving "-30%". A
     * value without digits yields "" and falls through to the next source.
     */
    private fun resolvePlusDiscountText(campaign: MarketingCampaign): String {
        val dynamicBadgePercent = extractPercentDigits(MarketingCampaign.discountBadgePercentage)
        val campaignFallbackPercent = extractPercentDigits(campaign.getEffectiveAcquisitionPriceTier())
        val percentDigits = dynamicBadgePercent
            ?.takeIf { it.isNotBlank() }
            ?: campaignFallbackPercent
                ?.takeIf { it.isNotBlank() }
            ?: "50"

        return "-$percentDigits%"
    }

    private fun extractPercentDigits(value: String?): String? {
        // Strips every non-digit character, so "-40 %" becomes "40". A null input stays null.
        return value?.trim()?.filter { it.isDigit() }
    }

    /**
     * The voucher id is the lowercased enum name, for example CORE_2 becomes "core_2". The other
     * positional values are the same for every voucher.
     */
    private fun voucher(
        type: PromotionVoucherType,
        title: String,
        discount: String,
        iconRes: Int
    ): VoucherModel {
        return VoucherModel(
            type.name.lowercase(),
            "",
            null,
            false,
            type,
            title,
            discount,
            iconRes
        )
    }
}
