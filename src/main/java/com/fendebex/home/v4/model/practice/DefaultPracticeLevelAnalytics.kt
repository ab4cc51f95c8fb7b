/*
 * Builds a fixed practice level table once, on first access to the object: each hour threshold
 * becomes a level tagged with the badge it has reached, and each badge spans the levels up to the
 * next badge's start.
 */
package com.fendebex.home.v4.model.practice

internal object DefaultPracticeLevelAnalytics {

    /**
     * Pairs of badge identifier and starting level, in ascending level order, which both lookups
     * below depend on.
     */
    private val badgeDefinitions = listOf(
        "mint" to 0,
        "coral" to 1,
        "indigo" to 20,
        "amber" to 30,
        "azure" to 40,
        "cyan" to 50,
        "crimson" to 60,
        "virtuoso" to 70,
        "elite" to 80,
        "legend" to 90,
        "master" to 100,
    )

    /**
     * Cumulative hours per level, with the index as the level number: 101 entries, levels 0 to
     * 100.
     */
    private val levelThresholdHours = listOf(
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
        12, 14, 16, 18, 20, 22, 24, 26, 28, 30,
        34, 38, 42, 46, 50, 54, 59, 64, 69, 75,
        81, 87, 93, 100, 108, 116, 124, 132, 141, 150,
        163, 176, 190, 205, 220, 236, 252, 268, 284, 300,
        326, 352, 380, 408, 438, 468, 500, 532, 566, 600,
        650, 707, 765, 825, 886, 950, 1016, 1089, 1167, 1250,
        1340, 1436, 1539, 1650, 1768, 1895, 2031, 2176, 2332, 2500,
        2679, 2871, 3077, 3298, 3534, 3788, 4060, 4351, 4664, 5000,
        5357, 5742, 6154, 6596, 7070, 7577, 8121, 8705, 9330, 10000,
    )

    /**
     * Declared after both lists because object properties initialize top to bottom.
     */
    val snapshot: PracticeLevelAnalyticsSnapshot = PracticeLevelAnalyticsSnapshot(
        levels = levelThresholdHours.mapIndexed { index, hours ->
            PracticeLevelAnalyticsLevel(
                index,
                hours.toDouble(),
                null,
                badgeIdentifierForLevel(index),
            )
        },
        badges = badgeDefinitions.mapIndexed { index, (identifier, requiredLevel) ->
            // A badge lasts up to the level before the next badge starts
            val nextRequiredLevel = badgeDefinitions.getOrNull(index + 1)?.second?.minus(1)
                ?: levelThresholdHours.lastIndex
            // For example, coral spans levels 1 to 19, while master spans 100 to 100.
            PracticeLevelBadgeAnalytics(
                identifier = identifier,
                localizedNames = emptyMap(),
                percentage = null,
                minLevel = requiredLevel,
                maxLevel = nextRequiredLevel,
            )
        },
    )

    fun badgeForIdentifier(identifier: String): PracticeLevelBadgeAnalytics? =
        snapshot.badges.firstOrNull { it.identifier == identifier }

    /**
     * Level 25 yields indigo, the last badge starting at or below 25.
     */
    private fun badgeIdentifierForLevel(level: Int): String? =
        badgeDefinitions.lastOrNull { level >= it.second }?.first
}
