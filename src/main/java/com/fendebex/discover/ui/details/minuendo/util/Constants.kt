/*
 * Holds onboarding screen counts and integer view-type ids from 100 to 110.
 */
package com.fendebex.discover.ui.details.minuendo.util

object Constants {
    /**
     * Declared var, unlike the core 1 and pulse counts, so other code can reassign it at runtime.
     */
    var NUMBER_OF_CORE_2_ONBOARDING_SCREENS = 16
    const val NUMBER_OF_CORE_1_ONBOARDING_SCREENS = 14
    const val NUMBER_OF_PULSE_ONBOARDING_SCREENS = 7
    var NUMBER_OF_SPARK_ONBOARDING_SCREENS = 14

    /**
     * Each type id is distinct and they run in order from 100 to 110.
     */
    const val TYPE_HEADERS = 100
    const val TYPE_VIDEOS = 101
    const val TYPE_RENDERED_IMAGES = 102
    const val TYPE_GRID_LAYOUT = 103
    const val TYPE_LARGE_STYLE_GALLERY = 104
    const val TYPE_HEADERS_DESC_START = 105
    const val TYPE_HEADERS_DESC_CENTER = 106
    const val TYPE_GIFT = 107
    const val TYPE_SMALL_STYLE_GALLERY = 108
    const val TYPE_CLICKABLE_LINK = 109
    const val TYPE_REVIEWS_LIST = 110
}
