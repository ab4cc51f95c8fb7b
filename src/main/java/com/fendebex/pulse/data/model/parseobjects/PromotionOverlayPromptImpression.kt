package com.fendebex.pulse.data.model.parseobjects

import com.parse.ParseClassName
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.utilities.marketing.PromotionManager
import java.util.Date

@ParseClassName("PromotionOverlayPromptImpression")
class PromotionOverlayPromptImpression : ParseObject() {
    /**
     * Pointer to the overlay that should be shown
     */
    var overlayPrompt by ParseDelegate<PromotionOverlayPrompt?>()

    /**
     * If True overlay promotion dialog should not show up again
     */
    var viewed by ParseDelegate<Boolean>()

    fun buildQuery(installation: ParseInstallation): ParseQuery<PromotionOverlayPromptImpression> {
        val query = ParseQuery.getQuery(PromotionOverlayPromptImpression::class.java)
        SbLog.log("PromotionOverlayPromptImpression", "Querying for installation: ${installation.objectId}")

        query.include("overlayPrompt")
        query.whereEqualTo("installation", installation)

        //Is not set as viewed
        query.whereEqualTo("viewed", false)

        //Inner query to check if the overlay is active and has not expired in the meantime
        val promptQuery = ParseQuery.getQuery(PromotionOverlayPrompt::class.java)
        promptQuery.whereEqualTo("active", true)
        // Date() is taken when the query is built, so a query reused later still compares against
        // the build time.
        promptQuery.whereGreaterThan("deactivationDate", Date())

        // Prompts whose modelVersion is not in the supported list are excluded.
        promptQuery.whereContainedIn("modelVersion", PromotionManager.supportedModelVersionsForPromotions)

        // Impressions whose prompt fails the active, expiry or version checks are dropped.
        query.whereMatchesQuery("overlayPrompt", promptQuery)
        // Newest impression first, so the first result is the most recent.
        query.orderByDescending("createdAt")
        return query
    }
}
