/*
 * Hands each promotion payload emitted by a flow to the activity's loadPromotionFromNavigator, one
 * payload per call, in the order they are emitted.
 */
package com.fendebex.pulse.ui.base

import com.fendebex.pulse.data.model.pojos.PromotionPayload
import kotlinx.coroutines.flow.FlowCollector

class PromotionPayloadCollector(
    private val activity: BaseActivity
) : FlowCollector<PromotionPayload> {
    override suspend fun emit(value: PromotionPayload) {
        activity.loadPromotionFromNavigator(value)
    }
}
