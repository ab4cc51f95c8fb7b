/*
 * Holds fixed string ids for discover cards, grouped as voucher, home and other entries.
 * UpdateHomeCardsWithUserLevel compares DiscoverCard.id against DISCOVER_UID_CORE_TWO_HOME and
 * DISCOVER_UID_PULSE_HOME to decide which cards to drop.
 */
package com.fendebex.home.utils

object DiscoverDummyConstants {
    const val DISCOVER_UID_VOUCHER_CORE_TWO = "voucher_core_two"
    const val DISCOVER_UID_VOUCHER_PLUS = "voucher_plus"
    const val DISCOVER_UID_VOUCHER_PULSE = "voucher_pulse"
    const val DISCOVER_UID_VOUCHER_MINUENDO = "voucher_minuendo"
    const val DISCOVER_UID_VOUCHER_SHOP = "voucher_shop"
    const val DISCOVER_UID_VOUCHER_ACCESSORIES = "voucher_accessories"

    const val DISCOVER_UID_WAVE_IN_EAR_HOME = "wave_in_ear_home"
    const val DISCOVER_UID_WAVE_PRO_HOME = "wave_pro_home"
    /**
     * Some home ids carry a dummy_ prefix and others do not, so matching must use these exact
     * strings.
     */
    const val DISCOVER_UID_PULSE_HOME = "dummy_pulse_home"
    const val DISCOVER_UID_MINUENDO_HOME = "dummy_minuendo_home"
    const val DISCOVER_UID_ACCESSORIES_HOME = "dummy_accessories_home"

    const val DISCOVER_UID_CORE_TWO_HOME = "dummy_core_two_home"
    const val DISCOVER_UID_CORE_TWO_INDIEGOGO = "core_two_indiegogo"
    const val DISCOVER_UID_SUBSCRIPTION_HOME = "dummy_subscription_home"
    const val DISCOVER_UID_PULSE = "dummy_pulse"

    const val DISCOVER_UID_DISCOUNT = "dummy_covid_discount"
}
