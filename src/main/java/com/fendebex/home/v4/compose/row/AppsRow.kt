/*
 * Lays out the app shortcut cards from an AppsRowModel as one horizontal row, each card showing a
 * title and an icon and passing its shortcut to onClick when tapped. On tablets the row takes half
 * the available width and the gaps widen from 16 to 24 dp. Each card sizes itself by the number of
 * shortcuts, and its title comes from localizedTitle, which maps known ids to string resources.
 */
package com.fendebex.home.v4.compose.row

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.home.v4.model.apps.AppShortcutModel
import com.fendebex.home.v4.model.apps.AppsRowModel
import com.fendebex.home.v4.utils.LocalHomeColors
import com.fendebex.home.v4.utils.homeCardShape
import com.fendebex.home.v4.utils.isTablet

@Composable
fun AppsRow(
    model: AppsRowModel,
    onClick: (AppShortcutModel) -> Unit = {},
) {
    val colors = LocalHomeColors.current
    val tablet = isTablet()
    val count = model.apps.size
    val gap = if (tablet) 24.dp else 16.dp

    // On a tablet the row fills only half of its parent's width.
    val rowModifier = when {
        tablet -> Modifier.fillMaxWidth(0.5f)
        else -> Modifier.fillMaxWidth()
    }

    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.spacedBy(gap),
    ) {
        // Cards appear in list order; an empty list leaves an empty row.
        model.apps.forEach { shortcut ->
            val cardModifier = when {
                // A lone card takes half the row, so on a tablet it spans a quarter of the parent.
                // With two or more cards, weight splits the row equally: three cards on a 360 dp
                // phone get (360 − 2×16) / 3 ≈ 109 dp each.
                !tablet && count == 1 -> Modifier.fillMaxWidth(0.5f)
                tablet && count == 1 -> Modifier.fillMaxWidth(0.5f)
                else -> Modifier.weight(1f)
            }.height(60.dp)
                .clip(homeCardShape)
                .background(colors.neutral200)
                .clickable(role = Role.Button) { onClick(shortcut) }

            Box(modifier = cardModifier) {
                // The title is inset 12 dp from the card's top-left corner.
                Text(
                    text = localizedTitle(shortcut),
                    style = FendebexTypography.bodySemiBold,
                    color = colors.sbTextColor,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = 12.dp, top = 12.dp),
                )
                // The offset pushes the icon 4 dp past the bottom-right corner, and the card's
                // clip trims the overhang. The null description leaves the title as the card's
                // only spoken label.
                Image(
                    painter = painterResource(shortcut.icon.drawableResId),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .offset(x = 4.dp, y = 4.dp),
                )
            }
        }
    }
}

// Known shortcut ids use localized string resources; any other id falls back to model.title.
@Composable
private fun localizedTitle(model: AppShortcutModel): String {
    // Ids must match exactly, so "Shop" falls through to model.title.
    return when (model.id) {
        "shop" -> stringResource(R.string.MAIN_SETTINGS_MENU_ITEM_SHOP)
        "stats" -> stringResource(R.string.HOME_FEATURE_ICON_STATS_TITLE)
        "learn" -> stringResource(R.string.TAB_BAR_LEARN)
        else -> model.title
    }
}
