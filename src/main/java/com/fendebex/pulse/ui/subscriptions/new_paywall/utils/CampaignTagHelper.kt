/*
 * Derives a tag from the active campaign: "secret" for the secret_deal deeplink identifier,
 * otherwise the name's numeric prefix, otherwise "75".
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.utils

import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign

object CampaignTagHelper {
    fun getCampaignTag(): String {
        val activeCampaign = MarketingCampaign.activeCampaign ?: return "75"

        if (activeCampaign.deeplink["identifier"] == "secret_deal") return "secret"

        // A name like "50p_x" yields "50".
        val match = Regex("^(\\d{2,3})p_.*").find(activeCampaign.name)
        return match?.groups?.get(1)?.value ?: "75"
    }
}
