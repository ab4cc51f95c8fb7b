/*
 * Ties each shortcut icon constant to one drawable; AppShortcutType.toModel picks the same-named
 * constant.
 */
package com.fendebex.home.v4.model.apps

import androidx.annotation.DrawableRes
import com.fendebex.commons.R

enum class AppIcon(@DrawableRes val drawableResId: Int) {
    LEARN(R.drawable.ic_home_learn),
    STATS(R.drawable.ic_home_header_stats),
    SHOP(R.drawable.ic_home_shop)
}
