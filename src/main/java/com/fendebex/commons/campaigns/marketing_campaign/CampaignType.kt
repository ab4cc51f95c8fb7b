package com.fendebex.commons.campaigns.marketing_campaign

/**
 * Each property defaults to its own name, capitalized, so CampaignType().seasonal is "Seasonal".
 */
data class CampaignType(
    val seasonal: String = "Seasonal",
    val deeplink: String = "Deeplink",
    val Personal: String = "Personal",
    val None: String = "None"
)
