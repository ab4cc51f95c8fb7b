/*
 * Models a Parse "PromotionCampaign" with delegated properties and builds the queries that fetch
 * campaigns. One query returns Android campaigns running at a given date, oldest created first,
 * with the linked promotion included. The other finds a single campaign by its objectId.
 */
package com.fendebex.pulse.data.model.parseobjects

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.commons.util.SbLog
import java.util.Date

@ParseClassName("PromotionCampaign")
class PromotionCampaign : ParseObject() {
    var promotion by ParseDelegate<Promotion?>()

    var name  by ParseDelegate<String>()

    var startDate  by ParseDelegate<Date>()

    var endDate  by ParseDelegate<Date>()

    var discoverCardImpressionCount  by ParseDelegate<Int>()

    var settingsBannerImpressionCount  by ParseDelegate<Int>()

    var promptImpressionCount  by ParseDelegate<Int>()

    var audienceBitmask by ParseDelegate<Int>()

    companion object {
        /**
         * Builds a parsequery that returns the promotion campaigns valid for the given date
         */
        fun buildQuery(date: Date): ParseQuery<PromotionCampaign> {
            val query = ParseQuery.getQuery(PromotionCampaign::class.java)
            SbLog.log("PromotionCampaign", "Querying for date: $date")

            // Including the pointer makes the promotion arrive populated in the same fetch, not as
            // an unfetched pointer.
            query.include("promotion")

            query.whereEqualTo("deviceType", "android")

            query.orderByAscending("createdAt")

            //(current date must be between startDate and endDate)
            query.whereGreaterThanOrEqualTo("endDate", date)
            // startDate must be strictly before the date while endDate may equal it, so a campaign
            // ending exactly at the date still matches but one starting exactly then does not.
            query.whereLessThan("startDate", date)

            return query
        }

        /**
         * Build the parsequery for getting a single promotion campaign
         */
        fun buildQuery(promotionCampaignObjectId: String): ParseQuery<PromotionCampaign> {
            val query = ParseQuery.getQuery(PromotionCampaign::class.java)
            SbLog.log("PromotionCampaign", "Querying for objectId: $promotionCampaignObjectId")

            query.whereEqualTo("objectId", promotionCampaignObjectId)
            return query
        }
    }
}
