/*
 * Broadcasts subscription-detail start and stop events to whichever collectors are active.
 */
package com.fendebex.home.events

import kotlin.jvm.JvmStatic
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object SubscriptionDetailEventHub {
    enum class Event {
        ON_START,
        ON_STOP
    }

    /**
     * With no replay, an event emitted while nothing collects is lost, and past two buffered
     * events the oldest is dropped.
     */
    private val _events = MutableSharedFlow<Event>(
        extraBufferCapacity = 2,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val events: SharedFlow<Event> = _events

    @JvmStatic
    fun emit(event: Event) {
        _events.tryEmit(event)
    }
}
