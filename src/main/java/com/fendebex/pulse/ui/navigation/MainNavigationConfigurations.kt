/*
 * Supplies the default bottom navigation setup used by the app.
 */
package com.fendebex.pulse.ui.navigation

object MainNavigationConfigurations {
    /**
     * With four slots and More on, HOME, LIBRARY and SETTINGS show before MORE, while TUNER, LEARN
     * and SHOP overflow.
     */
    val defaultNavigation = MainNavigationConfiguration(
        orderedDestinations = listOf(
            MainNavigationDestination.HOME,
            MainNavigationDestination.LIBRARY,
            MainNavigationDestination.SETTINGS,
            MainNavigationDestination.TUNER,
            MainNavigationDestination.LEARN,
            MainNavigationDestination.SHOP,
        ),
        visibleSlotCount = 4,
        includesMoreDestination = true,
    )
}
