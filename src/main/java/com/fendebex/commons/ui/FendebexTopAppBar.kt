/*
 * Builds a themed Material 3 top app bar in large, medium or small form, with an optional
 * navigation button, trailing actions, a background layer and a shadow strip. Both public entry
 * points forward to one private content composable and differ only in whether a scroll behavior is
 * passed. That composable picks LargeTopAppBar, MediumTopAppBar or TopAppBar and maps the colors
 * onto Material defaults. For the medium form, the title's layout callback writes its line count
 * and line height into remembered state, and the next composition enlarges the bar's expanded
 * height from that state.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.fendebex.commons.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MediumTopAppBar
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.R

/**
 * Caps the medium title's line count, and stands in for the count when the text is cut off by
 * height.
 */
private const val MediumTopAppBarTitleMaxLines = 3

/**
 * Non-scrolling bar. It passes a null scroll behavior, so the collapsed fraction is read as 0 and
 * a large title keeps its full font size. An explicit navigationIcon overrides navigationType. The
 * built-in action icon appears only when both actionIcon and onActionClick are set.
 */
@Composable
fun FendebexTopAppBar(
    title: String,
    variant: FendebexTopAppBarVariant,
    colors: FendebexTopAppBarColors,
    modifier: Modifier = Modifier,
    navigationType: FendebexTopAppBarNavigationType = FendebexTopAppBarNavigationType.None,
    onNavigationClick: (() -> Unit)? = null,
    actionIcon: Int? = null,
    actionDescription: String? = null,
    onActionClick: (() -> Unit)? = null,
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    background: (@Composable (Modifier) -> Unit)? = null,
    expandedHeight: Dp? = null,
    shadow: Boolean = false,
) {
    FendebexTopAppBarContent(
        title = title,
        variant = variant,
        colors = colors,
        modifier = modifier,
        navigationType = navigationType,
        onNavigationClick = onNavigationClick,
        actionIcon = actionIcon,
        actionDescription = actionDescription,
        onActionClick = onActionClick,
        navigationIcon = navigationIcon,
        actions = actions,
        background = background,
        expandedHeight = expandedHeight,
        scrollBehavior = null,
        shadow = shadow,
    )
}

/**
 * Collapsing bar. The behavior's state supplies collapsedFraction, which shrinks the large title's
 * font. As with any Material 3 scroll behavior, the bar only collapses once the behavior's nested
 * scroll connection is attached to the scrolling content by the caller.
 */
@Composable
fun FendebexScrollableTopAppBar(
    title: String,
    variant: FendebexTopAppBarVariant,
    colors: FendebexTopAppBarColors,
    scrollBehavior: TopAppBarScrollBehavior,
    modifier: Modifier = Modifier,
    navigationType: FendebexTopAppBarNavigationType = FendebexTopAppBarNavigationType.None,
    onNavigationClick: (() -> Unit)? = null,
    actionIcon: Int? = null,
    actionDescription: String? = null,
    onActionClick: (() -> Unit)? = null,
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    background: (@Composable (Modifier) -> Unit)? = null,
    expandedHeight: Dp? = null,
    shadow: Boolean = false,
) {
    FendebexTopAppBarContent(
        title = title,
        variant = variant,
        colors = colors,
        modifier = modifier,
        navigationType = navigationType,
        onNavigationClick = onNavigationClick,
        actionIcon = actionIcon,
        actionDescription = actionDescription,
        onActionClick = onActionClick,
        navigationIcon = navigationIcon,
        actions = actions,
        background = background,
        expandedHeight = expandedHeight,
        scrollBehavior = scrollBehavior,
        shadow = shadow,
    )
}

/**
 * Shared body of both public bars. When expandedHeight is non-null it overrides the large and
 * medium heights. The small bar ignores it.
 */
@Composable
private fun FendebexTopAppBarContent(
    title: String,
    variant: FendebexTopAppBarVariant,
    colors: FendebexTopAppBarColors,
    modifier: Modifier,
    navigationType: FendebexTopAppBarNavigationType,
    onNavigationClick: (() -> Unit)?,
    actionIcon: Int?,
    actionDescription: String?,
    onActionClick: (() -> Unit)?,
    navigationIcon: (@Composable () -> Unit)?,
    actions: @Composable RowScope.() -> Unit,
    background: (@Composable (Modifier) -> Unit)?,
    expandedHeight: Dp?,
    scrollBehavior: TopAppBarScrollBehavior?,
    shadow: Boolean,
) {
    // Keyed on title and variant, so a new title starts again from 1 line and 0 px instead of
    // keeping an older measurement. The first frame of a wrapped medium title therefore uses the
    // default height and grows after layout writes the measured values.
    val mediumTitleLines = remember(title, variant) { mutableIntStateOf(1) }
    val mediumTitleLineHeight = remember(title, variant) { mutableIntStateOf(0) }
    val density = LocalDensity.current
    // The medium bar grows by the height of every title line beyond the first.
    val mediumExpandedHeight = TopAppBarDefaults.MediumAppBarExpandedHeight +
        with(density) { (mediumTitleLineHeight.intValue * (mediumTitleLines.intValue - 1)).toDp() }
    // The grown height is used only for a medium bar whose title spans more than one line and
    // whose line height has been measured. Example: 2 lines of 84 px at density 2 add 84 × (2 − 1)
    // = 84 px, which is 42 dp above the default. Only the Medium branch below reads this value.
    val appBarHeight = expandedHeight ?: if (
        variant == FendebexTopAppBarVariant.Medium &&
        mediumTitleLines.intValue > 1 &&
        mediumTitleLineHeight.intValue > 0
    ) {
        mediumExpandedHeight
    } else {
        TopAppBarDefaults.MediumAppBarExpandedHeight
    }
    // Reading collapsedFraction inside the title lambda means the title recomposes as the bar
    // scrolls.
    val titleContent: @Composable () -> Unit = {
        FendebexTopAppBarTitle(
            title = title,
            variant = variant,
            collapsedFraction = scrollBehavior?.state?.collapsedFraction ?: 0f,
            onTextLayout = { textLayoutResult ->
                if (variant == FendebexTopAppBarVariant.Medium && textLayoutResult.lineCount > 0) {
                    // Takes the average line height as total height divided by line count. For
                    // example, 252 px over 3 lines gives 84 px. The lineCount > 0 check above
                    // keeps this from dividing by zero.
                    mediumTitleLineHeight.intValue = textLayoutResult.size.height / textLayoutResult.lineCount
                    // When the text is cut off at the line cap, the cap is stored as the line
                    // count.
                    mediumTitleLines.intValue = if (textLayoutResult.didOverflowHeight) {
                        MediumTopAppBarTitleMaxLines
                    } else {
                        textLayoutResult.lineCount
                    }
                }
            },
        )
    }
    // The caller's navigationIcon wins over the type-based default. A null result leaves the
    // navigation slot empty, because the slot lambdas below use ?.invoke().
    val navigationIconContent = navigationIcon ?: defaultNavigationIcon(navigationType, colors, onNavigationClick)
    // Caller actions are placed first and the built-in icon action last. The description may be
    // null.
    val actionsContent: @Composable RowScope.() -> Unit = {
        actions()
        if (actionIcon != null && onActionClick != null) {
            FendebexTopAppBarPlainIconButton(
                iconRes = actionIcon,
                contentDescription = actionDescription,
                iconTint = colors.actionColor,
                onClick = onActionClick,
            )
        }
    }
    // Material applies scrolledContainerColor once the scroll behavior reports content scrolled
    // beneath the bar.
    val appBarColors = TopAppBarDefaults.topAppBarColors(
        containerColor = colors.containerColor,
        scrolledContainerColor = colors.scrolledContainerColor,
        navigationIconContentColor = colors.navigationIconColor,
        titleContentColor = colors.titleColor,
        actionIconContentColor = colors.actionColor,
    )
    // Only the top and horizontal safe-drawing insets are applied, so the bar clears the status
    // bar and side cutouts but adds no bottom padding.
    val windowInsets = WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Top)
    val appBarModifier = modifier
        .fillMaxWidth()

    // The Column stacks the shadow strip under the bar, outside the Box that holds the background.
    Column(
        modifier = appBarModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The background is drawn first so it sits behind the bar. matchParentSize sizes it to
            // the bar without changing how the Box measures. The bar still paints its container
            // color on top, so the background only shows through a non-opaque container color.
            background?.invoke(Modifier.matchParentSize())
            when (variant) {
                // The large bar uses the caller's height or the project default. It never uses the
                // measured medium height.
                FendebexTopAppBarVariant.Large -> LargeTopAppBar(
                    title = titleContent,
                    navigationIcon = { navigationIconContent?.invoke() },
                    actions = actionsContent,
                    expandedHeight = expandedHeight ?: FendebexTopAppBarDefaults.LargeExpandedHeight,
                    windowInsets = windowInsets,
                    colors = appBarColors,
                    scrollBehavior = scrollBehavior,
                )
                // The medium bar takes appBarHeight, which includes the extra height from wrapped
                // title lines.
                FendebexTopAppBarVariant.Medium -> MediumTopAppBar(
                    title = titleContent,
                    navigationIcon = { navigationIconContent?.invoke() },
                    actions = actionsContent,
                    expandedHeight = appBarHeight,
                    windowInsets = windowInsets,
                    colors = appBarColors,
                    scrollBehavior = scrollBehavior,
                )
                // The small bar passes no expandedHeight, so a caller's value has no effect here.
                FendebexTopAppBarVariant.Small -> TopAppBar(
                    title = titleContent,
                    navigationIcon = { navigationIconContent?.invoke() },
                    actions = actionsContent,
                    windowInsets = windowInsets,
                    colors = appBarColors,
                    scrollBehavior = scrollBehavior,
                )
            }
        }

        // The shadow is drawn only on request, in the color taken from the colors holder.
        if (shadow) {
            FendebexTopAppBarShadow(colors.shadowColor)
        }
    }
}

/**
 * Chooses the title style and line cap for each variant. The large style's font size is
 * interpolated by how far the bar has collapsed.
 */
@Composable
private fun FendebexTopAppBarTitle(
    title: String,
    variant: FendebexTopAppBarVariant,
    collapsedFraction: Float,
    onTextLayout: (TextLayoutResult) -> Unit = {},
) {
    // The fraction is clamped so the font size never leaves the range between the two styles.
    val progress = collapsedFraction.coerceIn(0f, 1f)
    val style = when (variant) {
        FendebexTopAppBarVariant.Large -> {
            val largeStyle = FendebexTypography.displaySmallTitle
            val smallStyle = FendebexTypography.topAppBarTitle
            // Linear interpolation from the large size to the small size. For example, 36 sp and
            // 20 sp at progress 0.5 give 36 − 16 × 0.5 = 28 sp. Only the font size changes; every
            // other style property comes from the large style.
            largeStyle.copy(
                fontSize = (largeStyle.fontSize.value - (largeStyle.fontSize.value - smallStyle.fontSize.value) * progress)
                    .sp,
            )
        }
        FendebexTopAppBarVariant.Medium -> FendebexTypography.headlineMediumTitle
        FendebexTopAppBarVariant.Small -> FendebexTypography.topAppBarTitle
    }
    // Large and small titles stay on one line. The medium title may wrap up to the shared cap.
    val maxLines = when (variant) {
        FendebexTopAppBarVariant.Large -> 1
        FendebexTopAppBarVariant.Medium -> MediumTopAppBarTitleMaxLines
        FendebexTopAppBarVariant.Small -> 1
    }

    // Overflowing text ends in an ellipsis. The layout callback lets the medium bar measure the
    // result.
    Text(
        text = title,
        style = style,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
        onTextLayout = onTextLayout,
    )
}

/**
 * Standard Material icon button that draws a drawable resource in an explicit tint. It is used for
 * the built-in action icon.
 */
@Composable
fun FendebexTopAppBarPlainIconButton(
    iconRes: Int,
    contentDescription: String?,
    iconTint: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    IconButton(
        onClick = onClick,
        modifier = modifier,
    ) {
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = contentDescription,
            modifier = Modifier,
            tint = iconTint,
        )
    }
}

/**
 * Circular back button with no ripple. The tint is passed through LocalContentColor, which the
 * shared circular button reads. The default circle color comes from the neutral500 theme attribute
 * via FendebexTopAppBarDefaults.themeColor.
 */
@Composable
fun FendebexTopAppBarBackButton(
    iconTint: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = FendebexTopAppBarDefaults.themeColor(R.attr.neutral500),
) {
    CompositionLocalProvider(LocalContentColor provides iconTint) {
        FendebexTopAppBarCircularNavigationButton(
            iconRes = R.drawable.arrow_back_dark,
            contentDescription = "Back",
            containerColor = containerColor,
            onClick = onClick,
            modifier = modifier,
            showIndication = false,
        )
    }
}

/**
 * Same as the back button, but with the close drawable and a "Close" description.
 */
@Composable
fun FendebexTopAppBarCloseButton(
    iconTint: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = FendebexTopAppBarDefaults.themeColor(R.attr.neutral500),
) {
    CompositionLocalProvider(LocalContentColor provides iconTint) {
        FendebexTopAppBarCircularNavigationButton(
            iconRes = R.drawable.ic_material_close_24,
            contentDescription = "Close",
            containerColor = containerColor,
            onClick = onClick,
            modifier = modifier,
            showIndication = false,
        )
    }
}

/**
 * Navigation slot holding a circular icon. With showIndication set to false, the remembered
 * interaction source and null indication keep it clickable without any visual feedback.
 */
@Composable
private fun FendebexTopAppBarCircularNavigationButton(
    iconRes: Int,
    contentDescription: String,
    containerColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    showIndication: Boolean = true,
) {
    // Without indication the button stays clickable but shows no ripple.
    val clickModifier = if (showIndication) {
        Modifier.clickable(onClick = onClick)
    } else {
        Modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = onClick,
        )
    }

    // clickable comes before padding, so the whole slot is the touch area, including the start
    // padding. The circle is only inset visually.
    Box(
        modifier = modifier
            .width(FendebexTopAppBarDefaults.NavigationIconSlotWidth)
            .height(FendebexTopAppBarDefaults.NavigationIconButtonHeight)
            .then(clickModifier)
            .padding(start = FendebexTopAppBarDefaults.NavigationIconStartPadding),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The circle sits at the vertical center of the slot's start edge after the padding.
        Box(
            modifier = Modifier
                .size(FendebexTopAppBarDefaults.NavigationIconContainerSize)
                .clip(CircleShape)
                .background(containerColor),
            contentAlignment = Alignment.Center,
        ) {
            // The tint is read from LocalContentColor, so callers set it with
            // CompositionLocalProvider rather than through a parameter.
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = contentDescription,
                modifier = Modifier.size(24.dp),
                tint = LocalContentColor.current,
            )
        }
    }
}

/**
 * Keeps a 48 dp touch target and draws a 38 dp colored circle with a 24 dp icon at its center.
 */
@Composable
fun FendebexTopAppBarIconButton(
    iconRes: Int,
    contentDescription: String,
    iconTint: Color,
    containerColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    IconButton(
        onClick = onClick,
        modifier = modifier.size(48.dp),
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(CircleShape)
                .background(containerColor),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = contentDescription,
                modifier = Modifier.size(24.dp),
                tint = iconTint,
            )
        }
    }
}

/**
 * Pill-shaped text button. A null onClick disables it and dims it to half opacity instead of
 * hiding it.
 */
@Composable
fun FendebexTopAppBarTextAction(
    text: String,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val enabled = onClick != null
    // The order of modifiers matters here. The end padding acts as an outer margin. Alpha dims
    // everything after it. Clip comes before background and clickable, so the fill and the ripple
    // both stay inside the pill. The final 24 dp padding is inner spacing around the text.
    Box(
        modifier = modifier
            .padding(end = FendebexTopAppBarDefaults.TextActionEndMargin)
            .alpha(if (enabled) 1f else 0.5f)
            .height(40.dp)
            .clip(CircleShape)
            .background(colorResource(R.color.Primary500))
            .clickable(enabled = enabled) {
                onClick?.invoke()
            }
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = androidx.compose.ui.graphics.Color.White,
            maxLines = 1,
            style = FendebexTypography.bodyMediumSemiBold,
        )
    }
}

/**
 * A 4 dp strip that fades from the shadow color at its top edge to transparent at its bottom edge.
 */
@Composable
private fun FendebexTopAppBarShadow(
    shadowColor: Color,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(4.dp)
            .background(
                Brush.verticalGradient(
                    colors = listOf(shadowColor, androidx.compose.ui.graphics.Color.Transparent),
                ),
            ),
    )
}

/**
 * Builds preview colors positionally, so the argument order must match the FendebexTopAppBarColors
 * constructor. The scrolled color defaults to the container color.
 */
private fun fendebexTopAppBarPreviewColors(
    containerColor: Color = Color.Black,
    scrolledContainerColor: Color = containerColor,
    titleColor: Color = Color.White,
    navigationIconColor: Color = Color.White,
    actionColor: Color = Color.White,
    iconContainerColor: Color = Color.DarkGray,
    shadowColor: Color = Color.Black.copy(alpha = 0.2f),
): FendebexTopAppBarColors = FendebexTopAppBarColors(
    containerColor,
    scrolledContainerColor,
    titleColor,
    navigationIconColor,
    actionColor,
    iconContainerColor,
    shadowColor,
)

/**
 * Large bar with only the built-in action icon and no navigation button.
 */
@Preview(showBackground = true)
@Composable
private fun FendebexTopAppBarLargePreview() {
    val colors = fendebexTopAppBarPreviewColors(
        containerColor = Color(0xFFF5F6F8),
        scrolledContainerColor = Color(0xFFE8EAEE),
        titleColor = Color(0xFF111111),
        navigationIconColor = Color(0xFF111111),
        actionColor = Color(0xFF00B59C),
        iconContainerColor = Color.Transparent,
    )
    FendebexTopAppBar(
        title = "Settings",
        variant = FendebexTopAppBarVariant.Large,
        colors = colors,
        actionIcon = R.drawable.ic_plus,
        actionDescription = "Add",
        onActionClick = {},
    )
}

/**
 * The long title makes the medium bar wrap and grow past its default height.
 */
@Preview(showBackground = true)
@Composable
private fun FendebexTopAppBarMediumPreview() {
    val colors = fendebexTopAppBarPreviewColors()
    FendebexTopAppBar(
        title = "Choose your favorite instrument family",
        variant = FendebexTopAppBarVariant.Medium,
        colors = colors,
        navigationType = FendebexTopAppBarNavigationType.Back,
        onNavigationClick = {},
    )
}

/**
 * Small bar with a back button and a caller-supplied circular icon action.
 */
@Preview(showBackground = true)
@Composable
private fun FendebexTopAppBarSmallBackPreview() {
    val colors = fendebexTopAppBarPreviewColors()
    FendebexTopAppBar(
        title = "View instrument",
        variant = FendebexTopAppBarVariant.Small,
        colors = colors,
        navigationType = FendebexTopAppBarNavigationType.Back,
        onNavigationClick = {},
        actions = {
            FendebexTopAppBarIconButton(
                iconRes = R.drawable.bookmark_light,
                contentDescription = "Bookmark",
                iconTint = colors.navigationIconColor,
                containerColor = colors.containerColor,
                onClick = {},
            )
        },
    )
}

/**
 * Small bar with a close button and an enabled Save pill.
 */
@Preview(showBackground = true)
@Composable
private fun FendebexTopAppBarSmallCloseSavePreview() {
    val colors = fendebexTopAppBarPreviewColors()
    FendebexTopAppBar(
        title = "Add instrument",
        variant = FendebexTopAppBarVariant.Small,
        colors = colors,
        navigationType = FendebexTopAppBarNavigationType.Close,
        onNavigationClick = {},
        actions = {
            FendebexTopAppBarTextAction(
                text = "Save",
                onClick = {},
            )
        },
    )
}

/**
 * The null onClick shows the dimmed, non-clickable Save pill.
 */
@Preview(showBackground = true)
@Composable
private fun FendebexTopAppBarSmallCloseDisabledSavePreview() {
    val colors = fendebexTopAppBarPreviewColors()
    FendebexTopAppBar(
        title = "Add instrument",
        variant = FendebexTopAppBarVariant.Small,
        colors = colors,
        navigationType = FendebexTopAppBarNavigationType.Close,
        onNavigationClick = {},
        actions = {
            FendebexTopAppBarTextAction(
                text = "Save",
                onClick = null,
            )
        },
    )
}

/**
 * Maps a navigation type to a composable slot. A Back or Close type with no click handler yields
 * null, so no button is shown. The returned lambdas capture onClick and the navigation icon color.
 */
@Composable
private fun defaultNavigationIcon(
    type: FendebexTopAppBarNavigationType,
    colors: FendebexTopAppBarColors,
    onClick: (() -> Unit)?,
): (@Composable () -> Unit)? {
    if (onClick == null) return null

    return when (type) {
        FendebexTopAppBarNavigationType.None -> null
        FendebexTopAppBarNavigationType.Back -> {
            {
                FendebexTopAppBarBackButton(
                    iconTint = colors.navigationIconColor,
                    onClick = onClick,
                )
            }
        }
        FendebexTopAppBarNavigationType.Close -> {
            {
                FendebexTopAppBarCloseButton(
                    iconTint = colors.navigationIconColor,
                    onClick = onClick,
                )
            }
        }
    }
}
