package com.fendebex.discover.eventbus

/**
 * Subscription onStart or onStop event.
 */
class SubscriptionDetailEvent(private val event: Event) {

    /**
     * Carries one fixed state, set at construction and never changed.
     */
    fun getEvent(): Event {
        return event
    }

    /**
     * Enum for event with two state On Start and On Stop.
     */
    enum class Event {
        ON_START,
        ON_STOP,
    }
}
