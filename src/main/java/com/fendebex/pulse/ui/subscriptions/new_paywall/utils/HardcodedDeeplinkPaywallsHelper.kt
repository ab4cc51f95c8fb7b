/*
 * Opens the paywall for two deeplink-driven offers, a secret deal and a welcome gift. Each offer
 * checks eligibility, pushes its deeplink identifier to CampaignManager, and starts
 * PaywallActivity from the callback passed third. The listener methods and the last callback are
 * empty, so nothing happens on those paths.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.utils

import android.app.Activity
import android.content.Intent
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaignListener
import com.fendebex.commons.campaigns.utils.CampaignManager
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.deeplink.DeepLinkTypes

object HardcodedDeeplinkPaywallsHelper {
    fun showSecretDeal(activity: Activity) {
        val currentDiscountPrice = PaywallSubscriptionManager.getCurrentDiscountPrice()
        val activeCampaign = MarketingCampaign.activeCampaign
        val effectiveAcquisitionPriceTier = activeCampaign?.getEffectiveAcquisitionPriceTier()

        // The secret deal proceeds only when a discount price exists, contains neither "25" nor
        // "secret" in any case, and the campaign tier, if present, lacks "secret". A null price or
        // one containing "25" only logs.
        if (
            currentDiscountPrice != null
            && !currentDiscountPrice.contains("25", ignoreCase = true)
            && !currentDiscountPrice.contains("secret", ignoreCase = true)
            && (effectiveAcquisitionPriceTier == null || !effectiveAcquisitionPriceTier.contains("secret", ignoreCase = true))
        ) {
            RevenueCatLog.d("MC_", "showing secret deal...")
            // The paywall opens inside the callback, so it reads whichever campaign is active at
            // that point, not the one checked above.
            CampaignManager.pushDeeplink(
                DeepLinkTypes.SECRET_DEAL.identifier,
                object : MarketingCampaignListener {
                    override fun gotAllAvailableCampaigns() {}

                    override fun gotPlusOfferDeepLinkCampaign(marketingCampaign: MarketingCampaign?) {}

                    override fun noCampaignAvailable() {}
                },
                {
                    val marketingCampaign = MarketingCampaign.activeCampaign
                    RevenueCatLog.d("MC_", "@ONREADY open paywall ${marketingCampaign?.name}")
                    // The intent is built from the given activity, so the callback holds a
                    // reference to that activity until it runs.
                    val intent = Intent(activity, PaywallActivity::class.java)
                    intent.putExtra("from_key", 22)
                    intent.putExtra("paywall_source_for_debug", "Forced-paywall | General ad")
                    activity.startActivity(intent)
                },
                {}
            )
        } else {
            RevenueCatLog.d("MC_", "sorry, no secret deal here...")
        }
    }

    fun showWelcomeGiftPaywall(activity: Activity) {
        // A deeplink is popped before any check, so this happens even when the user turns out to
        // be ineligible.
        CampaignManager.popDeeplink()
        RevenueCatLog.d("MC_", "showing welcome gift...")
        val isPlusUser = SharedPreferencesUtils.getBoolean(activity, "is_plus_user", false)
        val hasPlusEntitlement = PaywallSubscriptionManager.hasPlusEntitlement
        val welcomeGiftPromoteDialogShownBefore = SharedPreferencesUtils.getBoolean(activity, "welcomeGiftPromoteDialogShownBefore", false)
        // The gift is shown only to users with no stored plus flag, no plus entitlement and no
        // prior record of the welcome gift. Any one of these suppresses it without logging.
        if (!isPlusUser && !welcomeGiftPromoteDialogShownBefore && !hasPlusEntitlement) {
            CampaignManager.pushDeeplink(
                DeepLinkTypes.WELCOME_GIFT.identifier,
                object : MarketingCampaignListener {
                    override fun gotAllAvailableCampaigns() {}

                    override fun gotPlusOfferDeepLinkCampaign(marketingCampaign: MarketingCampaign?) {}

                    override fun noCampaignAvailable() {}
                },
                {
                    // The shown flag is written only inside the callback, so repeated calls before
                    // it runs pass the check again and push the deeplink again.
                    SharedPreferencesUtils.setBoolean(activity, "welcomeGiftPromoteDialogShownBefore", true)
                    val marketingCampaign = MarketingCampaign.activeCampaign
                    RevenueCatLog.d("MC_", "@ONREADY open paywall ${marketingCampaign?.name}")
                    val intent = Intent(activity, PaywallActivity::class.java)
                    intent.putExtra("from_key", 17)
                    intent.putExtra("paywall_source_for_debug", "Forced-paywall | General ad")
                    activity.startActivity(intent)
                },
                {}
            )
        }
    }
}
