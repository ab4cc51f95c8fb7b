package com.fendebex.commons.campaigns.marketing_campaign

/**
 * Each property defaults to its own name, so CampaignType().Seasonal is "Seasonal".
 */
data class CampaignType(
    val Seasonal: String = "Seasonal",
    val Deeplink: String = "Deeplink",
    val Personal: String = "Personal",
    val None: String = "None"
)
