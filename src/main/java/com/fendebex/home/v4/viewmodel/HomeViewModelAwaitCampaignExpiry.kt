/*
 * Suspends until a campaign's end time has passed, then refreshes the home rows and refetches
 * campaigns if that same offer is still the active one.
 */
package com.fendebex.home.v4.viewmodel

import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.utils.CampaignManager
import kotlinx.coroutines.delay

// Polls the wall clock in steps of at most one second until the deadline has passed.
internal suspend fun HomeViewModel.awaitCampaignExpiry(
    endTime: Long,
    expiredCampaign: MarketingCampaign?,
) {
    var remaining = endTime - System.currentTimeMillis()
    while (remaining > 0) {
        // With 2500 ms left, it waits 1000, then 1000, then 500 ms.
        delay(minOf(remaining, 1000L))
        remaining = endTime - System.currentTimeMillis()
    }
    val nowActive = MarketingCampaign.activeCampaign
    // False when no campaign is active or the id or end time differs, so nothing is refreshed.
    val stillSameOfferShown =
        nowActive?.objectId == expiredCampaign?.objectId &&
            nowActive?.getEndTimeForCampaign() == endTime
    if (stillSameOfferShown) {
        refreshRows()
        CampaignManager.refreshSeasonalAndPersonalCampaigns(
            appContext,
            marketingCampaignListener,
        )
    }
}
