package com.fendebex.home.v4.model

/**
 * Defines the types of sections that appear as cards on the home screen.
 */
enum class HomeSectionType {
    /**
     * Declaration order differs from the default card order, so an ordinal is not a display
     * position.
     */
    PROMOTIONS,
    PRACTICE_CALENDAR,
    PRACTICE_LEVEL,
    FEATURED_PRODUCTS,
    RECENT_PRACTICE,
    TOTAL_PRACTICE_TIME,
    TOTAL_PRACTICE_SESSIONS,
    HIGH_SCORES,
    MOST_PLAYED_SONGS,
    NEWSLETTER,
    PRACTICE_REMINDER,
}
