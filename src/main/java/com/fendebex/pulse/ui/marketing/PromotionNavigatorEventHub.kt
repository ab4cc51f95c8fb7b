/*
 * Relays promotion payloads to whatever collectors are active through a shared flow. Payloads
 * emitted while nothing is collecting are not replayed to later collectors.
 */
package com.fendebex.pulse.ui.marketing

import com.fendebex.pulse.data.model.pojos.PromotionPayload
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object PromotionNavigatorEventHub {
    private val _showPromotionRequests: MutableSharedFlow<PromotionPayload> =
        MutableSharedFlow(
            replay = 0,
            extraBufferCapacity = 8,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    val showPromotionRequests: SharedFlow<PromotionPayload> = _showPromotionRequests

    @JvmStatic
    fun emitShowPromotion(payload: PromotionPayload) {
        // Never suspends. When the eight-slot buffer is full, the oldest pending payload is
        // dropped, so the return value is ignored.
        _showPromotionRequests.tryEmit(payload)
    }
}
