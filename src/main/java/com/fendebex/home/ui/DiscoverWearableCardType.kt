/*
 * Wearable card variants, passed to the click listener to tell which card or buy button was
 * tapped.
 */
package com.fendebex.home.ui

enum class DiscoverWearableCardType {
    PULSE_WITHOUT_DISCOUNT,
    PULSE_DISCOUNTED,
    MINUENDO_WITHOUT_DISCOUNT,
    MINUENDO_DISCOUNTED,
    CORE_WITHOUT_DISCOUNT,
    CORE_DISCOUNTED,
    SUBSCRIPTION_DEAL,
    ACCESSORIES,
    WAVE_IN_EAR_DISCOUNTED,
    WAVE_IN_EAR_WITHOUT_DISCOUNT
}
