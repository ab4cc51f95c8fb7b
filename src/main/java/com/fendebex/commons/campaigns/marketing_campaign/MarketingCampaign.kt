/*
 * Wraps a Parse "MarketingCampaign" row and turns its nested maps into typed values for the UI:
 * colors, localized texts, countdown and discount-card windows, paywall settings and a discount
 * percentage. Most text getters read a `crowdinIdentifier` out of a nested map and resolve it
 * through `getLocalized`, which searches the row's own `translations` list and then picks the
 * current locale or English. Readers catch missing keys or wrong types and return a fallback (0,
 * "", false or null) instead of throwing. The companion object runs the background queries that
 * find a seasonal or deep-link campaign. It also holds process-wide state (`activeCampaign`,
 * `isUserEligibleForTrial`) that the discount-card checks read.
 */
package com.fendebex.commons.campaigns.marketing_campaign

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.util.Log
import androidx.core.graphics.ColorUtils
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.campaigns.country_info.ShopifyCountryInfo
import com.fendebex.commons.campaigns.marketing_campaign_for_user.MarketingCampaignForUser
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.StringUtils
import com.fendebex.commons.util.language.InternalLocaleHelper
import java.util.Date
import java.util.Locale

/**
 * The annotation binds this subclass to the Parse class "MarketingCampaign", and the companion
 * queries rely on that when they cast each result to MarketingCampaign.
 */
@ParseClassName("MarketingCampaign")
class MarketingCampaign : ParseObject() {
    /**
     * A missing key or a non-Boolean value makes the cast throw, and the catch turns that into
     * false.
     */
    val isActive: Boolean
        get() = try {
            get("isActive") as Boolean
        } catch (e: Exception) {
            false
        }

    val name: String
        get() = try {
            get("name") as String
        } catch (e: Exception) {
            ""
        }

    /**
     * Reads give null unless the stored value is a map. Setting null removes the key instead of
     * storing a null.
     */
    var shopify: Map<String, Any>?
        get() = try {
            val map = get("shopify") as? Map<*, *>
            @Suppress("UNCHECKED_CAST")
            map as? Map<String, Any>?
        } catch (e: Exception) {
            null
        }
        set(value) {
            if (value != null) {
                put("shopify", value)
            } else {
                remove("shopify")
            }
        }

    /**
     * Null when `title` or its `crowdinIdentifier` is absent; otherwise the text comes from
     * `translations` through getLocalized.
     */
    val localisedName: String?
        get() {
            val crowdinIdentifier = title?.get("crowdinIdentifier") ?: return null
            return getLocalized(crowdinIdentifier)
        }

    /**
     * Looks up the code from InternalLocaleHelper first and falls back to the "en" entry. The
     * result is null when neither key exists.
     */
    private fun localizedString(dictionMap: Map<String, String>): String? {
        val localizedString = dictionMap[InternalLocaleHelper.getLocaleCode()]
        return localizedString ?: dictionMap["en"]
    }

    /**
     * Null when `shopify` is absent or its "code" entry is not a String.
     */
    val shopifyDiscountCode: String?
        get() = shopify?.get("code") as? String

    var isCountdown: Boolean by ParseDelegate()
    var countdownDays: Number? by ParseDelegate()

    /**
     * The properties below are backed by ParseDelegate. Methods that read the non-nullable ones
     * (banner, deeplink, plus, seasonal) wrap the read in try/catch, so a failed read ends as that
     * method's fallback value.
     */
    var title: Map<String, String>? by ParseDelegate()
    val variant: String? by ParseDelegate()
    val type: String? by ParseDelegate()
    val banner: Map<String, Map<String, String>> by ParseDelegate()
    var badge: Map<String, String>? by ParseDelegate()
    var deeplink: Map<String, String> by ParseDelegate()
    var discountCard: Map<String, String>? by ParseDelegate()
    var plus: Map<String, String> by ParseDelegate()
    val seasonal: Map<String, Any> by ParseDelegate()
    val personal: Map<String, Any>? by ParseDelegate()
    var translations: List<Map<String, String>> by ParseDelegate()

    /**
     * Property forms of getHalfOpacityColor, getThemeGradient, getThemeColor and
     * getShopifyDiscountPercentage below.
     */
    @get:JvmName("halfOpacityColor")
    val halfOpacityColor: Int get() = getHalfOpacityColor()

    @get:JvmName("themeGradient")
    val themeGradient: CampaignGradient? get() = getThemeGradient()

    @get:JvmName("themeColor")
    val themeColor: Int get() = getThemeColor()

    @get:JvmName("shopifyDiscountPercentage")
    val shopifyDiscountPercentage: Int? get() = getShopifyDiscountPercentage()

    /**
     * Returns 0 when `discountCard.themeColor` is missing, empty or unparsable, so callers can't
     * tell that case from a transparent color.
     */
    fun getHalfOpacityColor(): Int {
        val colorString = discountCard?.get("themeColor")?.toString()

        if (colorString.isNullOrEmpty()) return 0
        try {
            // 255 * 0.5f is 127.5, which toInt truncates to 127 (0x7F). For example, "#FF0000"
            // becomes 0x7FFF0000.
            val alpha = (255 * 0.5f).toInt() // Calculate alpha as an integer from 0 to 255
            val baseColor = Color.parseColor(colorString)
            return ColorUtils.setAlphaComponent(baseColor, alpha) // Return with applied alpha
        } catch (e: IllegalArgumentException) {
            // Invalid color format
            return 0
        }
    }

    /**
     * Builds a gradient only when all four keys themeColor through themeColor4 hold exactly
     * "#RRGGBB". One bad or missing key returns null, and the caller gets no partial gradient.
     * Each outcome is logged through logThemeGradient.
     */
    fun getThemeGradient(): CampaignGradient? {
        val dc = try {
            get("discountCard") as? Map<String, Any>
        } catch (e: IllegalStateException) {
            null
        }
        if (dc == null) {
            logThemeGradient(null, null, "discountCard missing, invalid, or unfetched")
            return null
        }
        val argbColors = ArrayList<Int>(4)
        val tokenKeys = listOf("themeColor", "themeColor2", "themeColor3", "themeColor4")
        for (key in tokenKeys) {
            val hex = dc[key] as? String
            // The pattern rejects alpha forms such as "#80FFAABB" and bare "FFAABB", even though
            // getThemeColor accepts those. parseColor of "#FFAABB" gives the opaque 0xFFFFAABB.
            if (hex == null || !CAMPAIGN_COLOR_PATTERN.matches(hex)) {
                logThemeGradient(dc, null, "$key missing or not #RRGGBB")
                return null
            }
            argbColors.add(Color.parseColor(hex))
        }
        val gradient = CampaignGradient(argbColors[0], argbColors[1], argbColors[2], argbColors[3])
        logThemeGradient(dc, argbColors, "all four colors valid")
        return gradient
    }

    /**
     * Debug log only. It records the raw value of each of the four keys, cut to 80 characters, and
     * the colors that will actually be used.
     */
    private fun logThemeGradient(
        dc: Map<String, Any>?,
        argbColors: List<Int>?,
        reason: String,
    ) {
        val tokenKeys = listOf("themeColor", "themeColor2", "themeColor3", "themeColor4")
        val rawByKey = tokenKeys.associateWith { key ->
            dc?.get(key)?.toString()?.take(80)
        }
        val effective = argbColors
            ?: listOf(runCatching { getThemeColor() }.getOrDefault(0))
        // Each int is printed as eight hex digits, with Locale.ROOT so the digits don't depend on
        // the device locale. For example, 0xFFFFAABB prints as "#FFFFAABB".
        val effectiveHex = effective.map { "#%08X".format(Locale.ROOT, it) }
        Log.d(
            "MC_",
            "palette campaignId=$objectId raw=$rawByKey mode=${if (argbColors != null) "gradient" else "single-color fallback"} effectiveARGB=$effectiveHex reason=$reason",
        )
    }

    /**
     * Unlike getThemeGradient, this accepts the single themeColor with or without "#". A blank
     * value, the literal text "null" or an unparsable value gives 0.
     */
    fun getThemeColor(): Int {
        return try {
            val hexColor = discountCard?.get("themeColor")?.toString()?.trim()
                ?.takeIf { it.isNotEmpty() && it.lowercase(Locale.ROOT) != "null" }
                ?: return 0

            // "FF0000" and "80FF0000" get a "#" prefix. Values already starting with "#", and any
            // other text, go to parseColor unchanged.
            val normalized = when {
                hexColor.startsWith("#") -> hexColor
                hexColor.matches(Regex("^[0-9A-Fa-f]{6}$|^[0-9A-Fa-f]{8}$")) -> "#$hexColor"
                else -> hexColor
            }

            return try {
                Color.parseColor(normalized)
            }
            catch (e: IllegalArgumentException) {
                // Handle invalid color format
                return 0
            }
        } catch (e: NullPointerException) {
            0
        }
    }

    /**
     * Reads `discountCard.veiled.title.crowdinIdentifier`. It returns null when there is no
     * discount card or when something throws, and "" when no translation resolves.
     */
    fun getDiscountVeiledTitle(context: Context): String? = try {
        discountCard?.let { card ->
            val veiled = card["veiled"] as? Map<*, *>
            val titleCrowdinIdentifier = (veiled?.get("title") as? Map<*, *>)?.get("crowdinIdentifier")?.toString()
            // A missing translation yields an empty string
            getLocalized(titleCrowdinIdentifier)?.let { StringUtils.replaceTokensIfNeeded(it, context) } ?: ""
        }
    } catch (e: Exception)
    {
        null
    }

    /**
     * Same path as the veiled title but with "subtitle". Every failure collapses to "", and only
     * NullPointerException is caught here.
     */
    fun getDiscountVeiledSubTitle(context: Context): String {
        try {
            val card = discountCard ?: return ""
            val crowdinIdentifier = ((card["veiled"] as? Map<*, *>)?.get("subtitle") as? Map<*, *>)?.get("crowdinIdentifier")?.toString()
            return getLocalized(crowdinIdentifier)?.let { StringUtils.replaceTokensIfNeeded(it, context) } ?: ""
        } catch (e: NullPointerException) {
            return ""
        }
    }

    /**
     * Null when there is no discount card, "" when the title is untranslated or a read throws. The
     * context may be null and is passed straight to replaceTokensIfNeeded.
     */
    fun getDiscountUnVeiledTitle(context: Context? = null): String? {
        return try {
            val dc = discountCard ?: return null
            val unveiled = dc["unveiled"] as? Map<*, *>
            val titleCrowdinIdentifier =
                (unveiled?.get("title") as? Map<*, *>)?.get("crowdinIdentifier")?.toString()
            getLocalized(titleCrowdinIdentifier)?.let {
                StringUtils.replaceTokensIfNeeded(it, context)
            } ?: ""
        }
        catch (e: Exception) {
            ""
        }
    }

    /**
     * Shared-preference key for the unveiled state of the discount card.
     * Prefers the Parse [getObjectId], then the campaign name, then the unveiled title identifier.
     */
    fun getDiscountUnveiledPreferenceKey(): String? {
        val key = objectId
            ?: name.takeIf { it.isNotBlank() }
            ?: (discountCard?.get("unveiled") as? Map<*, *>)?.let { uc ->
                (uc["title"] as? Map<*, *>)?.get("crowdinIdentifier")?.toString()
                    ?.takeIf { it.isNotBlank() }
            }
        // For example, objectId "abc123" gives "marketing_campaign_discount_unveiled_abc123". When
        // no identifier is usable the result is null.
        return key?.let { "marketing_campaign_discount_unveiled_$it" }
    }

    /**
     * "" when the banner has no usable title translation, null only when a read throws.
     */
    fun getBannerTitle(context: Context): String? {
        return try {
            val crowdinIdentifier = (banner["title"] as? Map<*, *>)?.get("crowdinIdentifier")?.toString()
            getLocalized(crowdinIdentifier)?.let { StringUtils.replaceTokensIfNeeded(it, context) } ?: ""
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Banner headline: a usable [getBannerTitle] wins; otherwise falls back to
     * [getBadgeTitle]. Returns null when neither is usable.
     */
    fun getDisplayBannerTitle(context: Context): String? =
        usableBannerText(getBannerTitle(context)) ?: usableBannerText(getBadgeTitle(context))

    /** Guards against unresolved locale tokens like "<null>" and plain "null". */
    private fun usableBannerText(text: String?): String? {
        // For example, "  Sale " becomes "Sale", while "", "NULL" and "Offer <null>" all become
        // null.
        val trimmed = text?.trim().orEmpty()
        if (trimmed.isEmpty() ||
            trimmed.equals("null", ignoreCase = true) ||
            trimmed.contains("<null>", ignoreCase = true)
        ) return null
        return trimmed
    }

    /**
     * The countdown next to the home banner is shown only while the campaign is
     * flagged `isCountdown`, its end time lies in the future and the remaining
     * time is within `countdownDays`. Debuggable builds can skip the day window
     * through a debug preference.
     */
    fun isBannerCountdownVisible(context: Context): Boolean {
        // A campaign without an end time never shows the countdown. Neither does one whose end has
        // already passed.
        val endTime = getEndTimeForCampaign() ?: return false
        val now = System.currentTimeMillis()
        val remainingMs = endTime - now
        if (!isCountdown || remainingMs <= 0L) return false

        // Both parts are required: the app must be built debuggable, and the enable preference,
        // which is on by default, must be true. Only then is the ignore-days preference consulted.
        val debugEnabled =
            (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0 &&
            SharedPreferencesUtils.getBoolean(context, "debug_marketing_campaign_enabled", true)
        if (debugEnabled &&
            SharedPreferencesUtils.getBoolean(context, "debug_marketing_campaign_ignore_countdown_days", false)
        ) {
            return true
        }

        val maxVisibleDays = countdownDays?.toDouble() ?: return false
        if (maxVisibleDays < 0) return false
        // For example, countdownDays = 3 gives 259,200,000 ms, so a campaign ending in two days
        // shows the countdown and one ending in four days does not.
        val maxVisibleMs = maxVisibleDays * 24 * 60 * 60 * 1000
        return remainingMs <= maxVisibleMs
    }

    /**
     * Same lookup as the unveiled title but with no try/catch, so a read that throws goes to the
     * caller. It returns null without a discount card and "" without a translation.
     */
    fun getDiscountUnVeiledSubTitle(context: Context): String? {
        val dc = discountCard ?: return null
        val unveiled = dc["unveiled"] as? Map<*, *>
        val crowdinIdentifier = (unveiled?.get("subtitle") as? Map<*, *>)?.get("crowdinIdentifier")?.toString()
        return getLocalized(crowdinIdentifier)?.let { StringUtils.replaceTokensIfNeeded(it, context) } ?: ""
    }

    /**
     * The extension properties below are declared inside the class, so callers outside it need a
     * MarketingCampaign in scope as dispatch receiver (for example via `with`). Each one catches
     * read failures and returns null.
     */
    val MarketingCampaign.isDiscount: Boolean?
        get() = try {
            plus["isDiscount"] as? Boolean
        } catch (e: Exception) {
            null
        }

    val MarketingCampaign.subscriptionPrice: String?
        get() = try {
            (plus["subscriptionPrice"] as? String)?.toString()
        } catch (e: Exception) {
            null
        }

    val MarketingCampaign.payWallConfetti: Boolean?
        get() = try {
            (plus["paywall"] as? Map<*, *>)?.get("confetti") as? Boolean
        } catch (e: Exception) {
            null
        }

    /**
     * Uses hard casts, so any missing level of `plus.paywall.title.wearable.trial` throws, and the
     * catch turns that into null.
     */
    val MarketingCampaign.payWallTitleWearableTrialIdentifier: String?
        get() = try {
            ((((plus["paywall"] as Map<*, *>)["title"] as Map<*, *>)["wearable"] as Map<*, *>)["trial"] as Map<*, *>)["crowdinIdentifier"]?.toString()
        } catch (e: Exception) {
            null
        }
    val MarketingCampaign.payWallTitleWearableNoTrialIdentifier: String?
        get() = try {
            ((((plus["paywall"] as Map<*, *>)["title"] as Map<*, *>)["wearable"] as Map<*, *>)["noTrial"] as Map<*, *>)["crowdinIdentifier"]?.toString()
        } catch (e: Exception) {
            null
        }
    /**
     * Soft casts give null for a missing level. The final `crowdinIdentifier` lookup runs outside
     * the try, on the map the try returned.
     */
    val MarketingCampaign.payWallTitleRegularTrialIdentifier: String?
        get() = try {
            (((plus["paywall"] as? Map<*, *>)?.get("title") as? Map<*, *>)?.get("regular") as? Map<*, *>)?.get("trial") as? Map<*, *>
        } catch (e: Exception) {
            null
        }?.get("crowdinIdentifier")?.toString()

    val MarketingCampaign.payWallTitleRegularNoTrialIdentifier: String?
        get() = try {
            (((plus["paywall"] as? Map<*, *>)?.get("title") as? Map<*, *>)?.get("regular") as? Map<*, *>)?.get("noTrial") as? Map<*, *>
        } catch (e: Exception) {
            null
        }?.get("crowdinIdentifier")?.toString()

    val MarketingCampaign.payWallBestValueBadgeTitleIdentifier: String?
        get() = try {
            ((plus["paywall"] as? Map<*, *>)?.get("bestValueBadge") as? Map<*, *>)?.get("title") as? Map<*, *>
        } catch (e: Exception) {
            null
        }?.get("crowdinIdentifier")?.toString()

    /**
     * A missing layout maps to `Default`. Any other text must equal a PaywallStyles constant name
     * exactly, or valueOf throws IllegalArgumentException.
     */
    fun getPaywallStyle(): PaywallStyles{
        return PaywallStyles.valueOf(getPayWallLayout() ?: "Default")
    }
    /**
     * Personal campaigns take their end from MarketingCampaignForUser.activeCampaign, not from
     * this row. Seasonal ones read `seasonal.endDate`, and a missing or non-Date value is caught
     * and gives null.
     */
    fun getEndTimeForCampaign(): Long?
    {
        return try {
            if (personal != null) {
                MarketingCampaignForUser.activeCampaign?.expireDate
            }
            else
            {
                (seasonal["endDate"] as Date).time
            }
        } catch (e:Exception) {
            null
        }
    }
    /**
     * Only an Int passes the soft cast, so a value stored as another Number type yields null.
     */
    fun getDiscountCardDays(): Int? {
        return try {
            seasonal["discountCardDays"] as? Int
        }catch (e:Exception){
            null
        }
    }
    /**
     * Takes the first translation whose "identifier" matches ignoring case and resolves its
     * "localize" map by locale. The stdlib nullable equals treats two nulls as equal, so a null
     * identifier matches an entry that lacks "identifier".
     */
    private fun getLocalized(identifier: String?): String? {
        translations.find { (it["identifier"]).equals(identifier, ignoreCase = true) }?.let {
            return localizedString(it["localize"] as Map<String, String>)
        }
        return null
    }

    /** Discount % from the Parse Shopify config. */
    fun getShopifyDiscountPercentage(): Int? {
        // Numbers are truncated (15.9 gives 15). Strings must be plain integers, so "20" gives 20
        // but "20%" gives null.
        return when (val v = shopify?.get("percentage")) {
            is Number -> v.toInt()
            is String -> v.toIntOrNull()
            else -> null
        }
    }

    /** Format for home vouchers: "<percentage>%" from Shopify config. */
    fun getShopifyDiscountPercentageForHomeVouchers(): String? {
        // For example, a percentage of 15 gives "15%". No percentage gives null.
        return getShopifyDiscountPercentage()?.let { "$it%" }
    }

    fun isShopifyObjectAvailable():Boolean{
         return shopify != null
    }


    /**
     * Picks the branch `plus.paywall.title.<wearable|regular>.<trial|noTrial>`. The result is null
     * when the path, the identifier or the translation is missing, or when a read throws.
     */
    fun getSubscriptionDetailTitle(context: Context):String?{
        val userSource = if(ParseUtils().isAnyWearableUserFlag(context))"wearable" else "regular"
        // Reads the companion's shared isUserEligibleForTrial flag, so its value must be set
        // before this call. Null counts as not eligible.
        val trialCondition = if(isUserEligibleForTrial == true)"trial" else "noTrial"
        try {
            (((((plus["paywall"] as? Map<*, *>)?.get("title") as? Map<*, *>)?.get(userSource) as? Map<*, *>)?.get(trialCondition) as? Map<*, *>)?.get("crowdinIdentifier")?.toString())?.let {
                return getLocalized(it)?.let { StringUtils.replaceTokensIfNeeded(it, context) }
            }
        }
        catch (e: java.lang.Exception){
            return null
        }
        return null
    }

    /**
     * Secondary subscription detail line from `plus.paywall.title2`, resolved with this
     * campaign's translations; null when the identifier or the text is blank.
     */
    fun getSubscriptionDetailTitle2(context: Context): String? {
        return try {
            val crowdinId = (plus["paywall"] as? Map<*, *>)
                ?.get("title2")
                ?.let { (it as? Map<*, *>)?.get("crowdinIdentifier")?.toString() }
                ?.takeIf { it.isNotBlank() }
                ?: return null
            val localized = getLocalized(crowdinId)?.takeIf { it.isNotBlank() } ?: return null
            StringUtils.replaceTokensIfNeeded(localized, context)?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A missing identifier becomes the text "null" through the string template. The lookup then
     * finds only a translation whose identifier is literally "null".
     */
    fun getPersonalCampaignTitle(context: Context): String? {
        val titleCrowdinIdentifier = ((((personal?.get("alert") as? Map<String, Any>)?.get("title")as? Map<String, Any>)?.get("crowdinIdentifier"))?.toString())
        getLocalized("$titleCrowdinIdentifier")?.let { return StringUtils.replaceTokensIfNeeded(it,context) }
        return null
    }

    fun getPersonalCampaignMessage(): String? {
        // Resolves without token replacement, unlike the title, and uses the same "null" template
        // behavior when the identifier is missing.
        val titleCrowdinIdentifier = (((personal?.get("alert") as? Map<String, Any>)?.get("message")) as? Map<String, Any>)?.get("crowdinIdentifier")
        return getLocalized("$titleCrowdinIdentifier")
    }

    fun getPersonalCampaignPositiveActionTitle(): String? {
        val crowdinIdentifier = (((personal?.get("alert") as? Map<String, Any>)?.get("primaryAction")) as? Map<String, Any>)?.get("crowdinIdentifier")
        return getLocalized("$crowdinIdentifier")
    }

    fun getPersonalCampaignNegativeActionTitle(): String? {
        val crowdinIdentifier = (((personal?.get("alert") as? Map<String, Any>)?.get("secondaryAction")) as? Map<String, Any>)?.get("crowdinIdentifier")
      return getLocalized("$crowdinIdentifier")

    }

    /**
     * An absent or empty translation gives null, not "", and only non-empty text goes through
     * token replacement.
     */
    fun getBadgeTitle(context: Context): String? {
        val crowdinIdentifier = (badge?.get("title") as? Map<*, *>)?.get("crowdinIdentifier")?.toString()
        return getLocalized(crowdinIdentifier).orEmpty()
            .takeIf { it.isNotEmpty() }?.let { StringUtils.replaceTokensIfNeeded(it, context) }
    }

    /** Localized title of the paywall's best-value badge (`plus.paywall.bestValueBadge.title`). */
    fun getPayWallDiscountBadgeTitle(context: Context): String? {
        return try {
            // Hard casts make any missing level throw, and the catch returns null. A missing final
            // identifier becomes the text "null" through the template.
            val crowdinIdentifier = (((plus["paywall"] as Map<*, *>)["bestValueBadge"] as Map<*, *>)["title"] as Map<*, *>)["crowdinIdentifier"]
            getLocalized("$crowdinIdentifier")?.let { StringUtils.replaceTokensIfNeeded(it, context) }

        }
        catch (e:Exception){
            null
        }
    }

    /**
     * A missing key or a non-Boolean value gives false.
     */
    fun isNavigatingToPayWallByDeepLink(): Boolean {
        return try {
            (deeplink["isNavigatingToPaywall"] as? Boolean) ?: false
        }
        catch (e: NullPointerException){
            false
        }

    }

    /**
     * Like the deep-link flag, anything other than a stored true gives false.
     */
    fun isExtendedTrial(): Boolean {
        return try {
            (plus["isExtendedTrial"] as? Boolean) ?: false
        }
        catch (e:Exception){
            false
        }
    }

    /** True when this campaign is reached through the "comeback-gift" deep link. */
    fun isComebackCampaign(): Boolean = try {
        deeplink["identifier"] as? String == "comeback-gift"
    } catch (e: Exception) {
        false
    }

    /**
     * Digits of the discount price in the `plus` map (e.g. "€29.99" → "2999");
     * "secret" when the price has no digits, null when it is blank.
     */
    fun getDiscountPriceAsNumber(): String? {
        return try {
            val price = plus["subscriptionPrice"] as? String ?: ""
            val digits = price.filter { it.isDigit() }
            // For example, "Free" has no digits and gives "secret". A missing price becomes "" and
            // gives null.
            digits.ifEmpty { if (price.isBlank()) null else "secret" }
        }
        catch (e:Exception){
            null
        }
    }

    /**
     * The price tier used for acquisition events: `"25"` for the comeback campaign,
     * otherwise [getDiscountPriceAsNumber].
     */
    fun getEffectiveAcquisitionPriceTier(): String? =
        if (isComebackCampaign()) "25" else getDiscountPriceAsNumber()

    /**
     * Text from here feeds getPaywallStyle, so it must match a PaywallStyles constant name.
     */
    fun getPayWallLayout(): String? {
        return try {

            (plus["paywall"] as? Map<*, *>)?.get("layout")?.toString()
        }
        catch (e:Exception){
            null
        }
    }
    fun getPayWallHeaderImage(): String? {
        return try {
            (plus["paywall"] as? Map<*, *>)?.get("headerImage")?.toString()
        }
        catch (e:Exception){
            null
        }
    }

    /**
     * Accepts any stored Number (2 gives 2.0f). It is 0 when `personal` or the key is missing.
     */
    val expiryDays:Float
        get() = (personal?.get("expiryDays") as? Number)?.toFloat() ?: 0f

    /**
     * Companion state is shared by the whole process. Nothing in this class assigns activeCampaign
     * or isUserEligibleForTrial, so readers see whatever callers last stored.
     */
    companion object {
        /**
         * Matches a hex color string like "#FFAABB"
         */
        private val CAMPAIGN_COLOR_PATTERN = Regex("^#[0-9a-fA-F]{6}$")

        /**
         * Read by getMarketingCampaignActiveStatus and isDiscountCardDaysValidToShowCard. Both
         * treat null as no campaign.
         */
        var activeCampaign: MarketingCampaign? = null
        /**
         * Looks for an active seasonal campaign whose start is strictly before now and whose end
         * is at or after now. Results are sorted oldest first by createdAt. This method does not
         * set activeCampaign.
         */
        fun fetchMarketingCampaign(onComplete: ((MarketingCampaign?) -> Unit)) {
            val currentDate = Date()
            val query = ParseQuery.getQuery(MarketingCampaign::class.java)
                .whereEqualTo("isActive", true)
                .whereEqualTo("type", CampaignType().seasonal)
                .whereLessThan("seasonal.startDate", currentDate)
                .whereGreaterThanOrEqualTo("seasonal.endDate", currentDate)
                .orderByAscending("createdAt")
            Log.d(
                "MC_",
                "fetchMarketingCampaign(seasonal): querying isActive=true type=Seasonal now=$currentDate"
            )
            query.findInBackground { objects, e ->
                if (e == null && !objects.isNullOrEmpty()) {
                    // When several campaigns match, only the oldest is used. A Parse error and an
                    // empty result both reach the callback as null.
                    val c = objects.first() as MarketingCampaign
                    Log.d(
                        "MC_",
                        "fetchMarketingCampaign(seasonal): success count=${objects.size} " +
                                "name=${c.name} type=${c.type} isActive=${c.isActive}"
                    )
                    onComplete(c)
                } else {
                    if (e != null) {
                        Log.e(
                            "MC_",
                            "fetchMarketingCampaign(seasonal): Parse error code=${e.code} msg=${e.message}",
                            e
                        )
                    } else {
                        Log.d(
                            "MC_",
                            "fetchMarketingCampaign(seasonal): no rows (0 seasonal campaigns in date range or query mismatch)"
                        )
                    }
                    onComplete(null)
                }
            }
        }

        /**
         * A plain flag that isAnyDiscountCampaignAvailable returns as it stands.
         */
        var anyDiscountCampaignAvailable: Boolean = false

        fun isAnyDiscountCampaignAvailable(): Boolean = anyDiscountCampaignAvailable

        fun fetchMarketingCampaignWithDeepLink(
            listener: MarketingCampaignListener, identifier: String
        ) {
            // Matches by `deeplink.identifier` among active deep-link campaigns and keeps the
            // oldest. No match and an error both go to noCampaignAvailable.
            val query = ParseQuery.getQuery(MarketingCampaign::class.java)
                .whereEqualTo("isActive", true)
                .whereEqualTo("type", CampaignType().deeplink)
                .whereEqualTo("deeplink.identifier", identifier)
                .orderByAscending("createdAt")
            query.findInBackground { objects, e ->
                if (e == null && !objects.isNullOrEmpty()) {
                    val campaign = objects.first() as MarketingCampaign
                    // Every field of the found campaign is written to the debug log before the
                    // listener runs.
                    val keys: Set<String> = campaign.keySet()
                    for (key in keys) {
                        Log.d("MC_", "value of $key is ${campaign.get(key)}")
                    }
                    listener.gotPlusOfferDeepLinkCampaign(campaign)
                } else {
                    listener.noCampaignAvailable()
                }
            }
        }

        /**
         * The campaign name itself is the preference key. A null name writes nothing.
         */
        fun setDiscountCardUnveiled(
            nameOfCampaign: String?, state: Boolean = false, context: Context
        ) {
            if (nameOfCampaign == null) {
                return
            }
            SharedPreferencesUtils.setBoolean(context, nameOfCampaign, state)
        }

        /**
         * The result depends only on activeCampaign: its isActive, or false when there is none.
         */
        fun getMarketingCampaignActiveStatus(context: Context, nameOfCampaign: String?): Boolean? {
            return activeCampaign?.isActive ?: false
        }

        //FOR DISCOUNT CARD
        var isUserEligibleForTrial: Boolean? = null

        /**
         * True when the time left before the active campaign ends fits inside the discount-card
         * window. Without an end time the result is false.
         */
        fun isDiscountCardDaysValidToShowCard(): Boolean {
            val discountCardDays = activeCampaign?.getDiscountCardDays()
            val expiryDays = activeCampaign?.expiryDays
            val endTime: Long? = activeCampaign?.getEndTimeForCampaign()
            // The substring test is case-sensitive. A Seasonal campaign with discountCardDays uses
            // those days; otherwise the window comes from expiryDays, which is 0 when there is no
            // active campaign.
            val numberOfHours: Double = if (activeCampaign?.type?.contains("Seasonal") == true
                && discountCardDays != null
            ) {
                discountCardDays * 24.0
            }
            else {
                expiryDays?.times(24.0) ?: 0.0
            }
            val milliseconds: Long = System.currentTimeMillis()
            if (endTime == null) return false
            val diff = endTime - milliseconds
            // For example, discountCardDays = 5 gives 120 hours, or 432,000,000 ms. A campaign
            // ending in three days then passes, and one ending in six does not.
            return diff <= numberOfHours * 60 * 60 * 1000
        }

        var discountBadgePercentage: String? = null

        var discountBadgePercentageForVoucher: String? = null

        /**
         * False when no country info is loaded or its free-shipping flag is absent.
         */
        fun isUserEligibleForFreeShipping(): Boolean {
            return ShopifyCountryInfo.shopifyCountryInfo?.isFreeShippingAvailable ?: false
        }
    }


}
