/*
 * Wraps a settings screen in a Material 3 Scaffold with a small top bar that navigates back and
 * uses the caller's colors. One pinned scroll behavior is created per call and shared by both
 * parts: its nested-scroll connection sits on the Scaffold, so scrolling in the content drives the
 * bar's scrolled state. The content lambda gets the Scaffold's inner padding with extra bottom
 * space for the settings accessory, so callers should apply that padding instead of the raw
 * insets.
 */
package com.fendebex.pulse.ui.user.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalLayoutDirection
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding

/**
 * Besides the four colors passed in, the icon container and shadow colors are fixed to
 * transparent, so the bar shows no icon backgrounds or shadow.
 */
@Composable
fun UserSettingsSmallTopAppBarScaffold(
    title: String,
    containerColor: Color,
    titleContentColor: Color,
    navigationIconContentColor: Color,
    actionIconContentColor: Color,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (PaddingValues) -> Unit,
) {
    // Start and end padding are relative to layout direction, so resolving them here keeps
    // right-to-left layouts mirrored when the padding is rebuilt below.
    val layoutDirection = LocalLayoutDirection.current
    val settingsAccessoryContentPadding = settingsAccessoryContentPadding()
    // A pinned behavior does not collapse the bar; it only tracks whether content has scrolled
    // beneath it.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())

    // Bottom padding is the Scaffold inset plus the accessory padding, e.g. 24dp + 16dp gives
    // 40dp; top, start and end pass through unchanged.
    Scaffold(
        modifier = modifier
            .fillMaxSize()
            .background(containerColor)
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = title,
                variant = FendebexTopAppBarVariant.Small,
                colors = FendebexTopAppBarColors(
                    containerColor = containerColor,
                    titleColor = titleContentColor,
                    navigationIconColor = navigationIconContentColor,
                    actionColor = actionIconContentColor,
                    iconContainerColor = Color.Transparent,
                    shadowColor = Color.Transparent,
                ),
                scrollBehavior = scrollBehavior,
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick,
            )
        },
        containerColor = containerColor,
        contentWindowInsets = fendebexScaffoldContentWindowInsets(),
    ) { innerPadding ->
        content(
            PaddingValues(
                start = innerPadding.calculateStartPadding(layoutDirection),
                top = innerPadding.calculateTopPadding(),
                end = innerPadding.calculateEndPadding(layoutDirection),
                bottom = innerPadding.calculateBottomPadding() + settingsAccessoryContentPadding,
            ),
        )
    }
}
