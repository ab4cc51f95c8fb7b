/*
 * Lists the main navigation destinations, each pairing a route with an optional graph id, a label
 * and selected and unselected icons. MainNavigationConfiguration orders these entries, and
 * fromDestinationId maps a graph id back to its entry.
 */
package com.fendebex.pulse.ui.navigation

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.fendebex.commons.R as CommonsR
import com.fendebex.pulse.R

/**
 * isAvailable defaults to true, and only TUNER sets it to false. destinationId is null for entries
 * without a graph id.
 */
enum class MainNavigationDestination(
    val route: String,
    @IdRes val destinationId: Int?,
    @StringRes val labelResId: Int,
    @DrawableRes val selectedIconResId: Int,
    @DrawableRes val unselectedIconResId: Int,
    val isAvailable: Boolean = true,
) {
    /**
     * HOME uses fragmentDiscover as its graph id, so a lookup by that id returns HOME.
     */
    HOME(
        route = "home",
        destinationId = R.id.fragmentDiscover,
        labelResId = CommonsR.string.HOME_TITLE,
        selectedIconResId = R.drawable.ic_home,
        unselectedIconResId = R.drawable.ic_home_unselect,
    ),
    METRONOME(
        route = "metronome",
        destinationId = R.id.fragmentMetronome,
        labelResId = CommonsR.string.TAB_BAR_METRONOME,
        selectedIconResId = R.drawable.ic_player,
        unselectedIconResId = R.drawable.ic_player_unselected,
    ),
    LIBRARY(
        route = "library",
        destinationId = R.id.fragmentLibrary,
        labelResId = CommonsR.string.TAB_BAR_LIBRARY,
        selectedIconResId = R.drawable.ic_folder,
        unselectedIconResId = R.drawable.ic_folder_unselected,
    ),
    SETTINGS(
        route = "settings",
        destinationId = R.id.fragmentSettings,
        labelResId = CommonsR.string.TAB_BAR_SETTINGS,
        selectedIconResId = R.drawable.ic_settings,
        unselectedIconResId = R.drawable.ic_settings_unselected,
    ),
    /**
     * This entry is unavailable, has no graph id and uses the same icon for both selection states.
     */
    TUNER(
        route = "tuner",
        destinationId = null,
        labelResId = CommonsR.string.HOME_FEATURE_ICON_TUNER_TITLE,
        selectedIconResId = R.drawable.ic_navigation_tuner,
        unselectedIconResId = R.drawable.ic_navigation_tuner,
        isAvailable = false,
    ),
    LEARN(
        route = "learn",
        destinationId = R.id.nav_learn,
        labelResId = CommonsR.string.TAB_BAR_LEARN,
        selectedIconResId = R.drawable.ic_learn,
        unselectedIconResId = R.drawable.ic_learn_unselected,
    ),
    SHOP(
        route = "shop",
        destinationId = R.id.fragmentShop,
        labelResId = CommonsR.string.MAIN_SETTINGS_MENU_ITEM_SHOP,
        selectedIconResId = R.drawable.ic_local_grocery_store,
        unselectedIconResId = R.drawable.ic_shop_unselected,
    ),
    /**
     * MainNavigationConfiguration rejects this entry in ordered lists and appends it itself when
     * includesMoreDestination is true.
     */
    MORE(
        route = "more",
        destinationId = null,
        labelResId = CommonsR.string.TAB_BAR_MORE,
        selectedIconResId = R.drawable.ic_navigation_more,
        unselectedIconResId = R.drawable.ic_navigation_more,
    );

    companion object {
        /**
         * Scans entries in declaration order and returns the first whose destinationId equals the
         * given id, or null if none does. Entries with a null id, TUNER and MORE, never match.
         */
        fun fromDestinationId(@IdRes destinationId: Int): MainNavigationDestination? =
            entries.firstOrNull { it.destinationId == destinationId }
    }
}
