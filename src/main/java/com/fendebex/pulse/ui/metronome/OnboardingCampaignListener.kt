/*
 * Campaign listener whose callbacks all do nothing, so every result is ignored, including a plus
 * offer deep link campaign.
 */
package com.fendebex.pulse.ui.metronome

import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaignListener

class OnboardingCampaignListener : MarketingCampaignListener {
    override fun noCampaignAvailable() {

    }

    override fun gotAllAvailableCampaigns() {

    }

    override fun gotPlusOfferDeepLinkCampaign(marketingCampaign: MarketingCampaign?) {

    }
}
