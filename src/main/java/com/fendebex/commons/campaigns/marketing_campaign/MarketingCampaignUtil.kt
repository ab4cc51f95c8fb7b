/*
 * Tints image views and stores the last campaign title in shared preferences, so a later campaign
 * can be recognised as the previously active one.
 */
package com.fendebex.commons.campaigns.marketing_campaign

import android.content.Context
import android.content.res.ColorStateList
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat
import com.fendebex.commons.util.SharedPreferencesUtils

object MarketingCampaignUtil {

    /**
     * context is not used; one color replaces the view's image tint for every state.
     */
    fun AppCompatImageView.setTint(context: Context, color: Int) {
        val colorStateList = ColorStateList.valueOf(color)
        ImageViewCompat.setImageTintList(this, colorStateList)
    }

    fun saveDiscountTitle(context: Context, title: String){
        SharedPreferencesUtils.setString(context, "marketing_campaign_title", title)
    }

    /**
     * Matching ignores case, so "Summer Sale" matches "summer sale"; an empty stored title always
     * gives false, even for an empty campaignName.
     */
    fun isPreviousActiveMarketingCampaign(context: Context, campaignName: String): Boolean {
        val marketingCampaignTitle = SharedPreferencesUtils.getString(context, "marketing_campaign_title")
        return if (marketingCampaignTitle.isNotEmpty()){
            marketingCampaignTitle.contentEquals(campaignName, true)
        } else{
            false
        }
    }
}
