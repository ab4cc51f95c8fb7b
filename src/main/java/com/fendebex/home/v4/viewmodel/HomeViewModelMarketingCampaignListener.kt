/*
 * Forwards campaign-fetch results to HomeViewModel; every callback ends in a row refresh, and only
 * the full-list callback first syncs the unveiled key.
 */
package com.fendebex.home.v4.viewmodel

import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaignListener

internal class HomeViewModelMarketingCampaignListener(
    private val viewModel: HomeViewModel,
) : MarketingCampaignListener {
    override fun gotAllAvailableCampaigns() {
        viewModel.syncCampaignUnveiledKey()
        viewModel.refreshRows()
    }

    override fun noCampaignAvailable() {
        viewModel.refreshRows()
    }

    /**
     * The campaign argument is not used.
     */
    override fun gotPlusOfferDeepLinkCampaign(campaign: MarketingCampaign?) {
        viewModel.refreshRows()
    }
}
