/*
 * Builds the app icon settings screen: a scaffold with a back-navigating top bar over either a
 * loading indicator or one lazy list holding two icon sections, classic and practice level, split
 * by a text header. Each row takes its corner shape from its position within its own section,
 * shows a preview image on the left, and shows a status mark on the right chosen from selection,
 * subscription and unlock state. The screen keeps no state of its own besides the top bar's scroll
 * state. Row clicks go to the caller together with the section the row belongs to.
 */
package com.fendebex.pulse.ui.settings.app.appicons

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fendebex.commons.ui.FendebexRow
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.LoadingBox

/**
 * Fixed bottom list padding used when the screen sits above the main navigation, in place of the
 * system navigation bar inset.
 */
private val MainNavigationBottomContentPadding = 72.dp

@Composable
fun AppIconSettingsScreen(
    appIcons: List<IconSettingsItem>,
    practiceLevelIcons: List<IconSettingsItem>,
    isSubscribed: Boolean,
    isLoading: Boolean,
    onCloseClick: () -> Unit,
    onIconClick: (IconSettingsItem, AppIconSection) -> Unit,
    hasMainNavigation: Boolean = false,
) {
    // All surface and text colors are resolved from theme attributes, so they follow the active
    // theme rather than fixed values.
    val backgroundColor = FendebexTopAppBarDefaults.themeColor(com.fendebex.commons.R.attr.neutral100)
    val contentColor = FendebexTopAppBarDefaults.themeColor(com.fendebex.commons.R.attr.neutral300)
    val primaryTextColor = FendebexTopAppBarDefaults.themeColor(com.fendebex.commons.R.attr.neutral900)
    val secondaryTextColor = FendebexTopAppBarDefaults.themeColor(com.fendebex.commons.R.attr.neutral800)
    val cardColor = FendebexTopAppBarDefaults.themeColor(com.fendebex.commons.R.attr.neutral200)
    val density = LocalDensity.current
    // The pinned behavior reads the list's scroll through the nestedScroll modifier on the
    // Scaffold; without that modifier the top bar would never see the list scroll.
    val topAppBarState = rememberTopAppBarState()
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(state = topAppBarState)
    // Example: with no main navigation and a 48dp system navigation bar, the padding is 48 + 24 =
    // 72dp; with main navigation it is 72dp whatever the inset is.
    val bottomContentPadding = if (hasMainNavigation) {
        MainNavigationBottomContentPadding
    } else {
        with(density) { WindowInsets.navigationBars.getBottom(this).toDp() } + 24.dp
    }

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(
                    com.fendebex.commons.R.string.APP_SETTINGS_MENU_ITEM_APP_ICON
                ),
                variant = FendebexTopAppBarVariant.Small,
                colors = FendebexTopAppBarDefaults.colors(
                    containerColor = backgroundColor,
                    navigationIconColor = contentColor,
                    titleColor = primaryTextColor,
                    iconContainerColor = FendebexTopAppBarDefaults.themeColor(
                        com.fendebex.commons.R.attr.neutral500,
                    ),
                    scrolledContainerColor = Color.Transparent,
                ),
                scrollBehavior = scrollBehavior,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onCloseClick,
            )
        },
        containerColor = backgroundColor,
        contentWindowInsets = fendebexScaffoldContentWindowInsets(),
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
                .padding(innerPadding)
        ) {
            // While loading, the whole list is replaced, so neither section nor the header shows
            // until loading ends.
            if (isLoading) {
                LoadingBox()
            } else {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .fendebexHorizontalSafeAreaPadding(),
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        end = 16.dp,
                        bottom = bottomContentPadding,
                    ),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Both sections share this one LazyColumn, so the iconCode keys used by
                    // iconRows must be unique across both lists together, not only within one
                    // section.
                    iconRows(
                        items = appIcons,
                        section = AppIconSection.Classic,
                        backgroundColor = cardColor,
                        rowTitleColor = primaryTextColor,
                        isSubscribed = isSubscribed,
                        onIconClick = onIconClick,
                    )

                    // The header is always emitted, even when practiceLevelIcons is empty.
                    item {
                        PracticeLevelHeader(color = secondaryTextColor)
                    }

                    iconRows(
                        items = practiceLevelIcons,
                        section = AppIconSection.PracticeLevel,
                        backgroundColor = cardColor,
                        rowTitleColor = primaryTextColor,
                        isSubscribed = isSubscribed,
                        onIconClick = onIconClick,
                    )
                }
            }
        }
    }
}

/**
 * Adds one row per item to the surrounding lazy list, keyed by iconCode so rows keep their state
 * when the list changes. Corner shapes are computed from this section's own size, so rounding
 * starts again for each section. The click lambda captures both the item and the section, so the
 * caller can tell which list a tapped icon came from.
 */
private fun LazyListScope.iconRows(
    items: List<IconSettingsItem>,
    section: AppIconSection,
    backgroundColor: Color,
    rowTitleColor: Color,
    isSubscribed: Boolean,
    onIconClick: (IconSettingsItem, AppIconSection) -> Unit,
) {
    itemsIndexed(
        items = items,
        key = { _, item -> item.iconCode },
        contentType = { _, _ -> null },
    ) { index, item ->
        AppIconRow(
            item = item,
            section = section,
            backgroundColor = backgroundColor,
            rowTitleColor = rowTitleColor,
            isSubscribed = isSubscribed,
            shape = roundedListShape(index, items.size),
            onClick = { onIconClick(item, section) },
        )
    }
}

@Composable
private fun PracticeLevelHeader(
    color: Color,
) {
    // The top padding separates the header from the last classic row above it, and the smaller
    // bottom padding keeps it close to the practice level rows below.
    Text(
        text = stringResource(com.fendebex.commons.R.string.PRACTICE_LEVEL_TITLE),
        modifier = Modifier
            .padding(top = 26.dp, bottom = 8.dp)
            .fillMaxWidth(),
        color = color,
        style = FendebexTypography.bodyMedium,
    )
}

@Composable
private fun AppIconRow(
    item: IconSettingsItem,
    section: AppIconSection,
    backgroundColor: Color,
    rowTitleColor: Color,
    isSubscribed: Boolean,
    shape: RoundedCornerShape,
    onClick: () -> Unit,
) {
    // Rows use a fixed 72dp height so the 56dp preview fits with room to spare. The item's unlock
    // flag is passed as the row's enabled state, so locked icons render as disabled rows.
    FendebexRow(
        title = item.iconTitle,
        height = 72.dp,
        backgroundColor = backgroundColor,
        textColor = rowTitleColor,
        style = FendebexTypography.titleLargeNormal,
        shape = shape,
        enabled = item.isUnlocked,
        leadingContent = { AppIconPreview(item = item) },
        trailingContent = {
            AppIconTrailing(
                item = item,
                section = section,
                isSubscribed = isSubscribed,
            )
        },
        onClick = onClick,
    )
}

/**
 * Practice level icons that carry a background color are drawn on a 56dp colored circle with the
 * image cropped to that circle. Every other item, including a practice level icon without a
 * background color, gets a plain 56dp circular crop. In both branches a preview bitmap, when
 * present, takes priority over the iconId drawable resource.
 */
@Composable
private fun AppIconPreview(item: IconSettingsItem) {
    if (item.isPracticeLevelIcon && item.iconBackgroundColor != null) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(Color(item.iconBackgroundColor)),
            contentAlignment = Alignment.Center,
        ) {
            val previewBitmap = item.previewBitmap
            if (previewBitmap == null) {
                Image(
                    painter = painterResource(id = item.iconId),
                    contentDescription = null,
                    modifier = Modifier.size(68.dp),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Image(
                    bitmap = previewBitmap.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.size(68.dp),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    } else {
        val previewBitmap = item.previewBitmap
        if (previewBitmap != null) {
            Image(
                bitmap = previewBitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        } else {
            Image(
                painter = painterResource(id = item.iconId),
                contentDescription = null,
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

@Composable
private fun AppIconTrailing(
    item: IconSettingsItem,
    section: AppIconSection,
    isSubscribed: Boolean,
) {
    // The branches are checked in order, so the first match wins. A selected icon always shows the
    // check, even if it is locked or needs a subscription. Otherwise, a classic icon shows the
    // plus badge when the user is not subscribed, with ".aliasClassic" left out of that rule. A
    // locked practice level icon shows the lock.
    when {
        item.isSelected -> StatusIcon(
            iconRes = com.fendebex.commons.R.drawable.ic_check_teal_24dp,
            tint = Color.Unspecified,
        )

        // The badge is 39dp wide, wider than the 24dp slot the other branches use, so rows
        // carrying it get a wider trailing area.
        section == AppIconSection.Classic && !isSubscribed && item.iconCode != ".aliasClassic" -> Image(
            painter = painterResource(id = com.fendebex.commons.R.drawable.ic_badge_plus_purple),
            contentDescription = null,
            modifier = Modifier.size(width = 39.dp, height = 24.dp),
        )

        // Practice level icons never get the subscription badge; only their own unlock flag
        // decides whether the lock appears.
        section == AppIconSection.PracticeLevel && !item.isUnlocked -> StatusIcon(
            iconRes = com.fendebex.commons.R.drawable.ic_app_icon_lock,
            tint = Color.Unspecified,
        )

        else -> Box(modifier = Modifier.size(24.dp))
    }
}

/**
 * Wraps an icon in a fixed 24dp box so every status mark takes the same space. The modifier
 * parameter is applied only to the inner Icon. The outer box always stays 24dp, whatever modifier
 * is passed in.
 */
@Composable
private fun StatusIcon(
    iconRes: Int,
    tint: Color,
    modifier: Modifier = Modifier.size(24.dp),
) {
    Box(
        modifier = Modifier.size(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The callers pass Color.Unspecified as the tint, which draws the drawable in its own
        // colors instead of tinting it with a single color.
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = modifier,
            tint = tint,
        )
    }
}

/**
 * Picks corners so that one section looks like a single rounded card split into rows. The outer
 * corners of the first and last rows are rounded at 16dp, and every edge between rows gets 4dp.
 * Example with count 3: index 0 has 16dp top and 4dp bottom corners, index 1 has 4dp on all
 * corners, and index 2 has 4dp top and 16dp bottom corners.
 */
private fun roundedListShape(index: Int, count: Int): RoundedCornerShape {
    val outerRadius = 16.dp
    val innerRadius = 4.dp

    return when {
        // A single-item section gets 16dp on all four corners. This check comes first because for
        // count 1 index 0 is both first and last; without it the row would get only its top
        // corners fully rounded.
        count <= 1 -> RoundedCornerShape(outerRadius)
        index == 0 -> RoundedCornerShape(
            topStart = outerRadius,
            topEnd = outerRadius,
            bottomStart = innerRadius,
            bottomEnd = innerRadius,
        )

        index == count - 1 -> RoundedCornerShape(
            topStart = innerRadius,
            topEnd = innerRadius,
            bottomStart = outerRadius,
            bottomEnd = outerRadius,
        )

        else -> RoundedCornerShape(innerRadius)
    }
}
