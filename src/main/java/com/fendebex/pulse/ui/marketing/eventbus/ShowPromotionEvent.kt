/*
 * Wraps a read-only PromotionPayload so it can be passed around as one event object.
 */
package com.fendebex.pulse.ui.marketing.eventbus

import com.fendebex.pulse.data.model.pojos.PromotionPayload

class ShowPromotionEvent(val payload: PromotionPayload)
