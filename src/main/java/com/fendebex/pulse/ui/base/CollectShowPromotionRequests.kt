/*
 * Feeds promotion requests to this activity through PromotionPayloadCollector, suspending the
 * caller while collection runs.
 */
package com.fendebex.pulse.ui.base

import com.fendebex.pulse.ui.marketing.PromotionNavigatorEventHub

suspend fun BaseActivity.collectShowPromotionRequests() {
    PromotionNavigatorEventHub.showPromotionRequests.collect(PromotionPayloadCollector(this))
}
