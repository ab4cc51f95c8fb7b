package com.fendebex.home.v4.model

import com.fendebex.home.v4.model.apps.AppShortcutType

/**
 * Describes the current state of user's home screen customization.
 */
data class HomeCustomizationState(
    /**
     * The list of shortcut types currently displayed in the "included" section.
     */
    val includedApps: List<AppShortcutType>,
    /**
     * The list of shortcut types currently in the "excluded" section.
     */
    val excludedApps: List<AppShortcutType>,
    /**
     * List of included cards on home screen. Top to bottom.
     */
    val includedCards: List<HomeSectionType>,
    /**
     * List of excluded cards for home screen.
     */
    val excludedCards: List<HomeSectionType>,
) {
    companion object {
        /**
         * Default customization state. The same cards are included whether or not [isPlusUser] is set.
         */
        fun default(isPlusUser: Boolean): HomeCustomizationState {
            val defaultIncludedApps = listOf(
                AppShortcutType.LEARN,
                AppShortcutType.STATS,
                AppShortcutType.SHOP,
            )

            // This order is the default top-to-bottom card order. It is not the enum order:
            // PRACTICE_REMINDER sits between TOTAL_PRACTICE_TIME and TOTAL_PRACTICE_SESSIONS.
            val cardsDefault: MutableList<HomeSectionType> = mutableListOf(
                HomeSectionType.PROMOTIONS,
                HomeSectionType.PRACTICE_CALENDAR,
                HomeSectionType.PRACTICE_LEVEL,

                HomeSectionType.FEATURED_PRODUCTS,
                HomeSectionType.RECENT_PRACTICE,

                HomeSectionType.TOTAL_PRACTICE_TIME,

                HomeSectionType.PRACTICE_REMINDER,

                HomeSectionType.TOTAL_PRACTICE_SESSIONS,

                HomeSectionType.MOST_PLAYED_SONGS,

                HomeSectionType.HIGH_SCORES,
            )

            // Every HomeSectionType appears exactly once across the included and excluded cards,
            // so a new enum value must be placed in one of them.
            val excludedCardsDefault: List<HomeSectionType> = listOf(
                HomeSectionType.NEWSLETTER
            )

            // No app shortcut starts excluded, and only LEARN, STATS and SHOP start included.
            return HomeCustomizationState(
                includedApps = defaultIncludedApps,
                excludedApps = emptyList(),
                includedCards = cardsDefault,
                excludedCards = excludedCardsDefault,
            )
        }
    }
}
