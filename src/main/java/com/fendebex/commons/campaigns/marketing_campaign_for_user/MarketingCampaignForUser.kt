/*
 * Looks up the signed-in user's stored link to a marketing campaign and reports it through a
 * listener. The getters read through the "marketingCampaign" pointer, so each returns null when no
 * campaign is attached. The fetch runs a background Parse query for this user's unexpired records,
 * takes the oldest one, and checks that it has a title, a message and a campaign name. Each call
 * ends in exactly one listener callback: gotCampaignForUser for a usable "Personal" campaign, or
 * noPersonalCampaignAvailable in every other case.
 */
package com.fendebex.commons.campaigns.marketing_campaign_for_user

import android.content.Context
import android.util.Log
import com.parse.FindCallback
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.util.SharedPreferencesUtils
import java.util.Date

@ParseClassName("MarketingCampaignForUser")
class MarketingCampaignForUser : ParseObject() {

    /**
     * Null both when the pointer is unset and when the stored value is not a MarketingCampaign.
     * The fetch includes this pointer so that its fields are loaded along with the record.
     */
    val marketingCampaign: MarketingCampaign?
        get() = get("marketingCampaign") as? MarketingCampaign

    fun getPersonalCampaignTitle(context: Context): String? =
        marketingCampaign?.getPersonalCampaignTitle(context)

    val personalCampaignMessage: String?
        get() = marketingCampaign?.getPersonalCampaignMessage()

    /**
     * Returns the campaign's positive action title, or null when no campaign is attached.
     */
    val personalCampaignPositiveAlertMessage: String?
        get() = marketingCampaign?.getPersonalCampaignPositiveActionTitle()

    val personalCampaignNegativeAlertMessage: String?
        get() = marketingCampaign?.getPersonalCampaignNegativeActionTitle()

    /**
     * Gives the expiry as epoch milliseconds, or null when "expiresAt" is unset.
     */
    val expireDate: Long?
        get() = getDate("expiresAt")?.time

    companion object {

        var activeCampaign: MarketingCampaignForUser? = null

        fun fetchMarketingCampaignForUser(
            listener: MarketingCampaignForUserListener,
            context: Context
        ) {
            // Taken once, before the query is built, and used as the lower bound for expiry.
            val now = Date()
            val query = ParseQuery.getQuery(MarketingCampaignForUser::class.java)
            // Without a signed-in user there is no personal campaign to look up.
            if (ParseUser.getCurrentUser() == null) {
                Log.d(
                    "MC_",
                    "fetchMarketingCampaignForUser: no Parse user, skipping personal → seasonal"
                )
                listener.noPersonalCampaignAvailable()
                return
            }

            Log.d(
                "MC_",
                "user on fetching campaign for user:" + ParseUser.getCurrentUser().objectId
            )
            query.whereEqualTo("user", ParseUser.getCurrentUser())
            query.include("marketingCampaign")
            // The greater-or-equal test keeps records that expire at exactly this moment. Sorting
            // by ascending createdAt then makes first() the oldest record that is still valid.
            query.whereGreaterThanOrEqualTo("expiresAt", now)
            query.orderByAscending("createdAt")

            query.findInBackground(FindCallback { objects, e ->
                if (e == null && !objects.isNullOrEmpty()) {
                    val marketingCampaignForUser = objects.first()
                    val marketingCampaign = marketingCampaignForUser?.marketingCampaign

                    // Skip entries whose campaign pointer is missing.
                    if (marketingCampaignForUser == null || marketingCampaign == null) {
                        Log.d("MC_9837", "personal_campaign_ignored reason=missing_marketing_campaign_pointer")
                    } else {
                        Log.d("MC_", "marketingCampaignForUser=${marketingCampaign}")

                        val marketingCampaignName = marketingCampaign.name
                        val hasCampaignsData =
                            marketingCampaignForUser.personalCampaignMessage != null &&
                                marketingCampaignForUser.getPersonalCampaignTitle(context) != null
                        val eligibleForShow =
                            !marketingCampaignName.isNullOrEmpty() && hasCampaignsData
                        // When the campaign is eligible, this reads the preference keyed by the
                        // campaign name and defaults to true if no value was ever stored.
                        // Otherwise it falls back to hasCampaignsData. For example, an empty name
                        // with both a title and a message gives true.
                        val hasNeverBeenShown = if(eligibleForShow ){ SharedPreferencesUtils.getBoolean(context, marketingCampaignName, true)} else {hasCampaignsData}


                        Log.d("MC_", "marketing campaign = ${marketingCampaign?.type}")

                        // The type match ignores case. Any other type falls through to
                        // noPersonalCampaignAvailable.
                        if (marketingCampaign.type.equals("Personal", ignoreCase = true)) {
                            listener.gotCampaignForUser(
                                marketingCampaignForUser.getPersonalCampaignTitle(context),
                                marketingCampaignForUser.personalCampaignMessage,
                                marketingCampaignForUser.personalCampaignPositiveAlertMessage,
                                marketingCampaignForUser.personalCampaignNegativeAlertMessage,
                                hasNeverBeenShown,
                                marketingCampaignName,
                                marketingCampaignForUser
                            )
                            // Returning here skips the fallback callback below, so the listener
                            // hears only once.
                            return@FindCallback
                        }
                    }
                } else {
                    val msg = e?.message ?: "null"
                    val code = e?.code?.toString() ?: "n/a"
                    Log.d(
                        "MC_",
                        "fetchMarketingCampaignForUser: no personal campaign (error=$msg code=$code objects=${objects?.size ?: 0})"
                    )
                }
                // Reached on a query error, an empty result, a missing campaign pointer or a
                // non-personal type.
                listener.noPersonalCampaignAvailable()
            })
        }


    }
}
