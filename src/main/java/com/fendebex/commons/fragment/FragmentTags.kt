/*
 * Fixed string keys for detail screens; every value differs from the others, so each constant can
 * be told apart from the rest when used as a tag.
 */
package com.fendebex.commons.fragment

object FragmentTags {

    const val SUBSCRIPTION_DEAL_DETAIL_FRAGMENT = "subscription_deal_detail"
    const val DISCOVER_DETAIL_FRAGMENT = "discover_detail"
    const val DISCOVER_DETAIL_CORE_TWO = "discover_core_two"
    const val DISCOVER_DETAIL_WAVE_IN_EAR = "wave_in_ear_detail"
    const val DISCOVER_DETAIL_WAVE_PRO = "wave_pro_detail"

    const val DISCOVER_DETAIL_MINUENDO = "discover_minuendo"
    const val DISCOVER_DETAIL_PULSE = "discover_pulse"

    const val ACCESSORIES_DETAIL = "accessories_detail"
}
