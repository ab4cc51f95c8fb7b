/*
 * Turns each shortcut kind into display data: titleResId picks its string resource, and toModel
 * resolves that string and pairs it with a fixed id and the same-named AppIcon.
 */
package com.fendebex.home.v4.model.apps

import android.content.Context
import androidx.annotation.StringRes
import com.fendebex.commons.R

enum class AppShortcutType {
    LEARN,
    STATS,
    SHOP;

    @StringRes
    fun titleResId(): Int = when (this) {
        LEARN -> R.string.TAB_BAR_LEARN
        STATS -> R.string.HOME_FEATURE_ICON_STATS_TITLE
        SHOP -> R.string.MAIN_SETTINGS_MENU_ITEM_SHOP
    }

    /**
     * The title comes from the given Context, so its language follows that Context; for example,
     * LEARN gives id "learn".
     */
    fun toModel(context: Context): AppShortcutModel = when (this) {
        LEARN -> AppShortcutModel(id = "learn", title = context.getString(titleResId()), icon = AppIcon.LEARN)
        STATS -> AppShortcutModel(id = "stats", title = context.getString(titleResId()), icon = AppIcon.STATS)
        SHOP -> AppShortcutModel(id = "shop", title = context.getString(titleResId()), icon = AppIcon.SHOP)
    }
}
