/*
 * Draws the app's bottom navigation bar from a MainNavigationUiState, turning each visible
 * destination into a Material 3 item whose icon crossfades between selected and unselected
 * artwork. A MORE destination does not navigate by itself: tapping it opens an overflow menu with
 * the available overflow destinations and an edit entry. The MORE item counts as selected while
 * that menu is open or while an overflow destination is current. Colors come from theme attributes
 * resolved by rememberMainNavigationThemeColor. The bar keeps only the menu's expanded flag and
 * reports every choice through its callbacks.
 */
package com.fendebex.pulse.ui.navigation

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.util.ColorsUtil

private const val NAVIGATION_ICON_CROSSFADE_MILLIS = 120

/**
 * onMoreDestinationSelected defaults to onDestinationSelected, so overflow choices take the same
 * route unless the caller separates them; isInteractive false disables every item and closes the
 * menu.
 */
@Composable
fun MainNavigationBar(
    uiState: MainNavigationUiState,
    onDestinationSelected: (MainNavigationDestination) -> Unit,
    onMoreDestinationSelected: (MainNavigationDestination) -> Unit = onDestinationSelected,
    onEditNavigationSelected: () -> Unit,
    modifier: Modifier = Modifier,
    isInteractive: Boolean = true,
) {
    val containerColor = rememberMainNavigationThemeColor(
        com.fendebex.commons.R.attr.neutral300,
    )
    val selectedIconColor = rememberMainNavigationThemeColor(
        com.fendebex.commons.R.attr.defaultHighlightColor,
    )
    val unselectedContentColor = rememberMainNavigationThemeColor(
        com.fendebex.commons.R.attr.neutral800,
    )
    // Keyed on the configuration, so a new configuration recreates the flag and the menu starts
    // closed again.
    var moreMenuExpanded by remember(uiState.configuration) { mutableStateOf(false) }

    // The menu's expanded argument already checks isInteractive, which hides it at once; clearing
    // the flag here stops it from reappearing when interaction returns.
    LaunchedEffect(isInteractive) {
        if (!isInteractive) {
            moreMenuExpanded = false
        }
    }

    // Unavailable overflow destinations are dropped both from the menu and from the MORE selection
    // check below.
    val overflowDestinations = uiState.configuration.overflowDestinations
        .filter { it.isAvailable }

    NavigationBar(
        modifier = modifier.fillMaxWidth(),
        containerColor = containerColor,
        tonalElevation = 0.dp,
    ) {
        uiState.configuration.visibleDestinations.forEach { destination ->
            val isMoreDestination = destination == MainNavigationDestination.MORE
            // Example: if the current destination sits in the available overflow list, MORE is
            // highlighted even though that destination has no item of its own in the bar.
            val selected = if (isMoreDestination) {
                moreMenuExpanded || overflowDestinations.contains(uiState.selectedDestination)
            } else {
                uiState.selectedDestination == destination
            }
            val label = mainNavigationLabel(destination)
            // An item is clickable only when its destination is available and the whole bar is
            // interactive.
            val enabled = destination.isAvailable && isInteractive

            NavigationBarItem(
                selected = selected,
                onClick = {
                    if (isMoreDestination) {
                        // Tapping MORE only opens the menu and never calls onDestinationSelected.
                        moreMenuExpanded = true
                    } else {
                        onDestinationSelected(destination)
                    }
                },
                icon = {
                    Box {
                        AnimatedNavigationIcon(
                            selected = selected,
                            selectedIconResId = destination.selectedIconResId,
                            unselectedIconResId = destination.unselectedIconResId,
                            contentDescription = label,
                        )

                        // Each menu callback clears the expanded flag before forwarding, so the
                        // menu closes whichever entry is chosen or when it is dismissed.
                        if (isMoreDestination) {
                            MainNavigationMoreMenu(
                                expanded = isInteractive && moreMenuExpanded,
                                destinations = overflowDestinations,
                                selectedDestination = uiState.selectedDestination,
                                onDismissRequest = { moreMenuExpanded = false },
                                onDestinationSelected = {
                                    moreMenuExpanded = false
                                    onMoreDestinationSelected(it)
                                },
                                onEditSelected = {
                                    moreMenuExpanded = false
                                    onEditNavigationSelected()
                                },
                            )
                        }
                    }
                },
                label = {
                    Text(
                        text = label,
                        style = FendebexTypography.bodySmall.copy(
                            fontWeight = FontWeight.Medium,
                            lineHeight = 16.sp,
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                    )
                },
                enabled = enabled,
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = selectedIconColor,
                    selectedTextColor = selectedIconColor,
                    indicatorColor = selectedIconColor.copy(alpha = 0.25f),
                    unselectedIconColor = unselectedContentColor,
                    unselectedTextColor = unselectedContentColor,
                ),
                alwaysShowLabel = true,
            )
        }
    }
}

/**
 * Crossfades between the two icon resources when selected changes, over
 * NAVIGATION_ICON_CROSSFADE_MILLIS; the icon size is fixed at 24dp.
 */
@Composable
private fun AnimatedNavigationIcon(
    selected: Boolean,
    selectedIconResId: Int,
    unselectedIconResId: Int,
    contentDescription: String,
) {
    Crossfade(
        targetState = selected,
        animationSpec = tween(durationMillis = NAVIGATION_ICON_CROSSFADE_MILLIS),
        label = "Main navigation icon crossfade",
    ) { isSelected ->
        Icon(
            painter = painterResource(
                id = if (isSelected) selectedIconResId else unselectedIconResId,
            ),
            contentDescription = contentDescription,
            modifier = Modifier.size(24.dp),
        )
    }
}

/**
 * Used both as the visible item text and as the icon's content description.
 */
@Composable
fun mainNavigationLabel(destination: MainNavigationDestination): String =
    stringResource(destination.labelResId)

/**
 * Resolves a theme color attribute once and caches it. uiMode is part of the key, so a switch such
 * as night mode resolves the color again even if the context object stays the same.
 */
@Composable
fun rememberMainNavigationThemeColor(attributeResId: Int): Color {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val theme = context.theme
    return remember(context, theme, configuration.uiMode, attributeResId) {
        Color(ColorsUtil.resolveColorInt(context, attributeResId))
    }
}
