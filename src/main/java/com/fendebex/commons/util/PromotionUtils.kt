/*
 * Decides from a stored campaign name and time whether a promotion is active, can clear both, and
 * picks the Shop Now link resource to match.
 */
package com.fendebex.commons.util

import android.content.Context
import com.fendebex.commons.R
import java.util.Date

object PromotionUtils {

    fun isPromotionCampaignActive(context: Context?): Boolean {
        val activeCampaignName = SharedPreferencesUtils.getString(context, "active_campaign_name")
        // Compares the stored time with a point two days before now; a missing time reads as 0.
        val diff = DateUtils.subtractDays(Date(), 2).let { promotionExpiryDate ->
            DateUtils.noOfMillisecondsFrom(Date(SharedPreferencesUtils.getLong(context, "active_campaign_time_date", 0L)), promotionExpiryDate)
        }
        // 2 days in milliseconds
        val isActiveCampaignTime = diff <= 172_800_000L
        return "Pulse 40% Discount" == activeCampaignName && isActiveCampaignTime
    }

    fun clearPromotionCampaignLocalData(context: Context?) {
        // Blanking the name alone is enough to make isPromotionCampaignActive return false.
        SharedPreferencesUtils.setString(context, "active_campaign_name", "")
        SharedPreferencesUtils.setLong(context, "active_campaign_time_date", 0L)
    }

    /**
     * Returns a string resource id, giving the promotion link only while the campaign is active
     * and the title matches the campaign card's title.
     */
    fun getShopNowButtonUrl(context: Context?, title: String?): Int {
        return if (isPromotionCampaignActive(context) && title == ContextUtils.getStringRes(context, R.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_1_TITLE)) {
                R.string.SB_DISCOVER_CARD_PROMOTION_CAMPAIGN_SHOP_NOW_URL
        } else {
            R.string.SB_SHOP_URL
        }
    }

}
