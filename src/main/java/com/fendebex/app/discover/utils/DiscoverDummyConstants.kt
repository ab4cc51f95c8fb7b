/*
 * Fixed string ids for locally defined discover cards and vouchers, which are matched against card
 * ids elsewhere. For example, UpdateHomeCardsWithUserLevel compares DISCOVER_UID_CORE_HOME and
 * DISCOVER_UID_PULSE_HOME with each card's id to decide which cards to drop. The values are plain
 * literals and carry no extra meaning in this file.
 */
package com.fendebex.app.discover.utils

object DiscoverDummyConstants {
    // card uuids
    const val DISCOVER_UID_CORE_TWO_INDIEGOGO = "core_two_indiegogo"
    const val DISCOVER_UID_DISCOUNT = "dummy_covid_discount"
    const val DISCOVER_UID_SUBSCRIPTION_HOME = "dummy_subscription_home"
    const val DISCOVER_UID_MINUENDO_HOME = "dummy_minuendo_home"
    const val DISCOVER_UID_CORE_HOME = "dummy_core_home"
    const val DISCOVER_UID_PLUS_HOME = "dummy_plus_home"
    const val DISCOVER_UID_ACCESSORIES_HOME = "dummy_accessories_home"

    const val DISCOVER_UID_PULSE_HOME = "dummy_pulse_home"
    const val DISCOVER_UID_PULSE = "dummy_pulse"

    // voucher uuids
    const val DISCOVER_UID_VOUCHER_CORE = "voucher_core"
    const val DISCOVER_UID_VOUCHER_MINUENDO = "voucher_minuendo"
    const val DISCOVER_UID_VOUCHER_PLUS = "voucher_plus"
    const val DISCOVER_UID_VOUCHER_ACCESSORIES = "voucher_accessories"
    const val DISCOVER_UID_VOUCHER_SHOP = "voucher_shop"

    const val DISCOVER_UID_VOUCHER_PULSE = "voucher_pulse"
}
