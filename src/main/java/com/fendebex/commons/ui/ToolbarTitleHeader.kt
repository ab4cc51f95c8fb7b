/*
 * Wraps FendebexTopAppBar in its Small variant behind the older header parameters. A single
 * iconColor tints both the navigation and action icons. The nullable color sets the shadow color
 * and also decides whether the shadow is shown. Right-side actions come from a private helper that
 * prefers custom content over an icon button, and two previews show a plain bar and a bar with
 * icons.
 */
package com.fendebex.commons.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Deprecated(
    message = "Use FendebexTopAppBar with FendebexTopAppBarVariant.Small.",
    replaceWith = ReplaceWith("FendebexTopAppBar"),
)
@Composable
fun ToolbarTitleHeader(
    title: String,
    containerColor: Color,
    titleColor: Color,
    iconColor: Color,
    // Used as the bottom divider color; null hides the divider.
    color: Color?,
    modifier: Modifier = Modifier,
    @DrawableRes navigationIconRes: Int? = null,
    navigationContentDescription: String? = null,
    onNavigationClick: (() -> Unit)? = null,
    @DrawableRes rightIconRes: Int? = null,
    rightContentDescription: String? = null,
    onRightClick: (() -> Unit)? = null,
    rightContent: (@Composable () -> Unit)? = null,
    horizontalPadding: Dp = 0.dp,
    // Any positive value switches the bar to the taller legacy small height.
    legacyPadding: Dp = 0.dp,
) {
    // The horizontal padding is chained after the caller's modifier. When legacyPadding is zero or
    // negative, expandedHeight is null; any positive value, such as 8.dp, gives 64.dp instead. A
    // null color becomes a transparent shadow color with shadow = false.
    FendebexTopAppBar(
        title = title,
        variant = FendebexTopAppBarVariant.Small,
        colors = FendebexTopAppBarColors(
            containerColor = containerColor,
            titleColor = titleColor,
            navigationIconColor = iconColor,
            actionColor = iconColor,
            iconContainerColor = Color.Transparent,
            shadowColor = color ?: Color.Transparent,
        ),
        modifier = modifier.padding(horizontal = horizontalPadding),
        navigationIcon = navigationIconRes?.takeIf { onNavigationClick != null }?.let { iconRes ->
            {
                // The navigation icon is shown only when both the icon resource and the click
                // handler are non-null. Because takeIf already checked the handler, the !! here
                // cannot throw. A missing content description is passed as an empty string.
                FendebexTopAppBarIconButton(
                    iconRes = iconRes,
                    contentDescription = navigationContentDescription ?: "",
                    iconTint = iconColor,
                    containerColor = Color.Transparent,
                    onClick = onNavigationClick!!,
                )
            }
        },
        actions = toolbarTitleHeaderActions(
            rightIconRes = rightIconRes,
            rightContentDescription = rightContentDescription,
            iconTint = iconColor,
            onRightClick = onRightClick,
            rightContent = rightContent,
        ),
        expandedHeight = FendebexTopAppBarSmallHeightWithLegacyTitlePadding.takeIf { legacyPadding > 0.dp },
        shadow = color != null,
    )
}

/**
 * Builds the actions slot lambda once, outside composition. The when has no else branch, so if
 * neither case matches, the action row is empty.
 */
private fun toolbarTitleHeaderActions(
    @DrawableRes rightIconRes: Int?,
    rightContentDescription: String?,
    iconTint: Color,
    onRightClick: (() -> Unit)?,
    rightContent: (@Composable () -> Unit)?,
): @Composable RowScope.() -> Unit = {
    when {
        // Custom rightContent takes precedence even when an icon and a click handler are also
        // given. It is centered in a 48.dp box.
        rightContent != null -> Box(
            modifier = Modifier.size(48.dp),
            contentAlignment = Alignment.Center,
        ) { rightContent() }

        // An icon with no click handler, or a handler with no icon, shows nothing.
        rightIconRes != null && onRightClick != null -> FendebexTopAppBarIconButton(
            iconRes = rightIconRes,
            contentDescription = rightContentDescription ?: "",
            iconTint = iconTint,
            containerColor = Color.Transparent,
            onClick = onRightClick,
        )
    }
}

/**
 * Used only when legacyPadding is positive.
 */
private val FendebexTopAppBarSmallHeightWithLegacyTitlePadding = 64.dp

@Preview
@Composable
private fun ToolbarTitleHeaderPreview() {
    // This preview has no navigation or right icons and uses a 20%-alpha black shadow.
    ToolbarTitleHeader(
        title = "Shop",
        containerColor = Color.White,
        titleColor = Color.Black,
        iconColor = Color.Black,
        color = Color.Black.copy(0.2f),
    )
}

@Preview
@Composable
private fun ToolbarTitleHeaderWithIconsPreview() {
    // This preview passes both icons with empty click handlers, which meets the both-non-null rule
    // for each icon.
    ToolbarTitleHeader(
        title = "Collections",
        containerColor = Color.White,
        titleColor = Color.Black,
        iconColor = Color.Black,
        color = Color.Black.copy(0.2f),
        navigationIconRes = android.R.drawable.ic_menu_close_clear_cancel,
        navigationContentDescription = "Back",
        onNavigationClick = { },
        rightIconRes = android.R.drawable.ic_menu_more,
        rightContentDescription = "More",
        onRightClick = { },
    )
}
