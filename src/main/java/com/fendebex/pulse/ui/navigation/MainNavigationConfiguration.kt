package com.fendebex.pulse.ui.navigation

/**
 * Immutable bottom navigation state.
 *
 * Exactly one [MainNavigationDestination.MORE] entry is added when
 * [includesMoreDestination] is true. Ordered entries that do not fit into the
 * visible slots are returned as overflow destinations.
 */
data class MainNavigationConfiguration(
    val orderedDestinations: List<MainNavigationDestination>,
    val visibleSlotCount: Int,
    val includesMoreDestination: Boolean,
) {
    init {
        require(visibleSlotCount > 0) { "Main navigation must expose at least one slot" }
        require(orderedDestinations.distinct().size == orderedDestinations.size) {
            "Main navigation destinations must be unique"
        }
        require(!orderedDestinations.contains(MainNavigationDestination.MORE)) {
            "More is derived from the slot count and must not be ordered directly"
        }
    }

    val visibleDestinations: List<MainNavigationDestination>
        get() = if (includesMoreDestination) {
            // MORE takes the last slot. With 4 slots and 6 entries, 3 entries show before MORE and
            // 3 overflow.
            orderedDestinations.take(visibleSlotCount - 1) + MainNavigationDestination.MORE
        } else {
            orderedDestinations.take(visibleSlotCount)
        }

    /**
     * Drops the same count that visibleDestinations takes, so each ordered entry lands in exactly
     * one of the two lists.
     */
    val overflowDestinations: List<MainNavigationDestination>
        get() = orderedDestinations.drop(
            if (includesMoreDestination) visibleSlotCount - 1 else visibleSlotCount,
        )
}
