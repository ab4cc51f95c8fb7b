/*
 * Carries a single lifecycle value, ON_START or ON_STOP, as an event object.
 */
package com.fendebex.app.discover.eventbus

class SubscriptionDetailEvent constructor(val event: Event) {
    enum class Event {
        ON_START,
        ON_STOP
    }
}
