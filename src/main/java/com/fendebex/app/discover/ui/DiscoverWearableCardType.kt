/*
 * Wearable card variants passed to the listener's wearable-card and buy-now callbacks.
 */
package com.fendebex.app.discover.ui

enum class DiscoverWearableCardType {
    PULSE_WITHOUT_DISCOUNT,
    PULSE_DISCOUNTED,
    MINUENDO_WITHOUT_DISCOUNT,
    MINUENDO_DISCOUNTED,
    CORE_WITHOUT_DISCOUNT,
    CORE_DISCOUNTED,
    PLUS_DEAL,
    SUBSCRIPTION_DEAL,
    ACCESSORIES,
}
