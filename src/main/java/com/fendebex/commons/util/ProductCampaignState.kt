/*
 * Integer codes for the phases of a product campaign: coming soon, live and ended.
 */
package com.fendebex.commons.util

object ProductCampaignState {
    const val COMING_SOON = 0
    const val LIVE = 1
    const val ENDED = 2
}
