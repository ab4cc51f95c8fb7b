/*
 * Callbacks for campaign results; empty defaults let implementers override only what they need.
 */
package com.fendebex.commons.campaigns.marketing_campaign

interface MarketingCampaignListener {
    fun gotAllAvailableCampaigns() {}
    fun gotPlusOfferDeepLinkCampaign(marketingCampaign: MarketingCampaign? = null) {}
    fun noCampaignAvailable() {}
}
