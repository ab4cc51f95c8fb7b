/*
 * Keeps a per-user navigation configuration in shared preferences as two values: a comma-separated
 * list of destination routes and a visible slot count. Keys are suffixed with the user id. load
 * returns the default configuration, minus unavailable destinations, when there is no user id.
 * Otherwise it rebuilds the saved order, appends the missing default destinations and clamps the
 * slot count. save writes both values back and does nothing without a user id.
 */
package com.fendebex.pulse.ui.navigation

import android.content.Context
import com.fendebex.commons.util.SharedPreferencesUtils

internal object MainNavigationPreferences {
    private const val ORDER_KEY = "main_navigation_order"
    private const val SLOT_COUNT_KEY = "main_navigation_slot_count"
    private const val ORDER_SEPARATOR = ','
    private const val MIN_SLOT_COUNT = 1
    private const val DEFAULT_SLOT_COUNT = 4
    private const val MAX_SLOT_COUNT = 5

    fun load(context: Context, eligibleUserId: String?): MainNavigationConfiguration {
        val defaultConfiguration = availableDefaultConfiguration()
        // Without a user id no preference is read, and the filtered default is returned.
        val userId = eligibleUserId ?: return defaultConfiguration

        // Unknown or unavailable routes are dropped, so an empty or stale stored string yields an
        // empty list here.
        val savedDestinations = SharedPreferencesUtils.getString(
            context,
            userKey(ORDER_KEY, userId),
            "",
        ).split(ORDER_SEPARATOR)
            .mapNotNull { stored ->
                MainNavigationDestination.entries.firstOrNull { destination ->
                    destination.route == stored && destination.isAvailable
                }
            }

        // The saved order comes first, then any available default destination it lacks, in default
        // order; for example saved "b,a" with defaults a,b,c gives b,a,c. distinct drops a route
        // stored twice.
        val persistedDestinations = savedDestinations
            .plus(defaultConfiguration.orderedDestinations.filterNot(savedDestinations::contains))
            .distinct()

        // Out-of-range stored counts are clamped, so 7 loads as 5 and 0 loads as 1.
        val persistedSlotCount = SharedPreferencesUtils.getInt(
            context,
            userKey(SLOT_COUNT_KEY, userId),
            DEFAULT_SLOT_COUNT,
        ).coerceIn(MIN_SLOT_COUNT, MAX_SLOT_COUNT)

        return MainNavigationConfiguration(
            orderedDestinations = persistedDestinations,
            visibleSlotCount = persistedSlotCount,
            includesMoreDestination = true,
        )
    }

    fun save(
        context: Context,
        eligibleUserId: String?,
        configuration: MainNavigationConfiguration,
    ) {
        val userId = eligibleUserId ?: return
        SharedPreferencesUtils.setString(
            context,
            userKey(ORDER_KEY, userId),
            configuration.orderedDestinations.joinToString(",") { destination ->
                destination.route
            },
        )
        // The count is written as given; load applies the 1 to 5 clamp.
        SharedPreferencesUtils.setInt(
            context,
            userKey(SLOT_COUNT_KEY, userId),
            configuration.visibleSlotCount,
        )
    }

    private fun availableDefaultConfiguration(): MainNavigationConfiguration {
        val defaultConfiguration = MainNavigationConfigurations.defaultNavigation
        return defaultConfiguration.copy(
            orderedDestinations = defaultConfiguration.orderedDestinations.filter { destination ->
                destination.isAvailable
            },
        )
    }

    private fun userKey(baseKey: String, userId: String): String {
        // For example, base key "main_navigation_order" and user "u1" give
        // "main_navigation_order_u1".
        return "${baseKey}_$userId"
    }
}
