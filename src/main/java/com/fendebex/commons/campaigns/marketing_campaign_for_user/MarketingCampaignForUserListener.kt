package com.fendebex.commons.campaigns.marketing_campaign_for_user

/**
 * Every callback has an empty default, so implementers override only what they need. The
 * seven-argument form hands on to the six-argument one unless it is overridden.
 */
interface MarketingCampaignForUserListener {
    fun gotCampaignForUser(
        title: String?,
        message: String?,
        positiveButtonTitle: String?,
        negativeButtonTitle: String?,
        showAlert: Boolean,
        campaignName: String?,
        campaignForUser: MarketingCampaignForUser?
    ) {
        gotCampaignForUser(title, message, positiveButtonTitle, negativeButtonTitle, showAlert, campaignName)
    }

    fun gotCampaignForUser(
        title: String?,
        message: String?,
        positiveButtonTitle: String?,
        negativeButtonTitle: String?,
        showAlert: Boolean,
        campaignName: String?
    ) {}

    fun noPersonalCampaignAvailable() {}
}
