/*
 * Builds a Compose settings screen that asks the user to grant notification access: a top bar with
 * a close action and, below it, a scrollable description followed by a popup card whose button
 * starts the grant flow. The public screen resolves one colour set from theme attributes and hands
 * its individual colours down to the private content composable, so both parts share one palette.
 * Scrolling in the content column is reported to the top bar through a nested scroll connection,
 * which switches the bar to its scrolled colour. Two previews render the screen in portrait and
 * landscape with no-op callbacks.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexThemeAttrColor
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun NotificationAccessPermissionScreen(
    onBackClick: () -> Unit,
    onGrantPermissionClick: () -> Unit
) {
    // The red attribute is passed as the primary colour, which ends up as the popup's button
    // colour.
    val settingsColors = fendebexSettingsScreenColors(
        R.attr.neutral200,
        R.attr.neutral100,
        primaryAttr = R.attr.rareRed500
    )
    val topAppBarState = rememberTopAppBarState()
    // A pinned behaviour never moves the bar; its state only tracks whether content has scrolled
    // under it, and that switches the bar to the scrolledContainerColor set just below.
    val topAppBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(topAppBarState)
    val topBarColors = settingsColors.topAppBarColors().copy(
        scrolledContainerColor = fendebexThemeAttrColor(R.attr.neutral300)
    )
    // This must sit on the Scaffold so that scroll events from the content column travel up to the
    // bar's behaviour; without it, the bar never changes to its scrolled colour.
    val screenModifier = Modifier.nestedScroll(topAppBarScrollBehavior.nestedScrollConnection)
    // Every side of these insets is zero, so paddingValues carry only the top bar's height. The
    // bottom and side system areas are handled by the content itself instead.
    val zeroStartWindowInsets = WindowInsets(left = 0.dp)

    Scaffold(
        modifier = screenModifier,
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(id = R.string.DEVICE_SETTINGS_MUSIC_PLAYBACK_CONTROLS_TITLE),
                scrollBehavior = topAppBarScrollBehavior,
                variant = FendebexTopAppBarVariant.Small,
                colors = topBarColors,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                navigationType = FendebexTopAppBarNavigationType.Close,
                onNavigationClick = onBackClick
            )
        },
        containerColor = settingsColors.backgroundColor,
        contentWindowInsets = zeroStartWindowInsets
    ) { paddingValues ->
        NotificationAccessPermissionContent(
            rowColor = settingsColors.rowColor,
            textColor = settingsColors.textColor,
            subtitleColor = settingsColors.subtitleColor,
            primaryColor = settingsColors.primaryColor,
            onGrantPermissionClick = onGrantPermissionClick,
            modifier = Modifier
                .fillMaxSize()
                .background(settingsColors.backgroundColor)
                .padding(paddingValues)
        )
    }
}

@Composable
private fun NotificationAccessPermissionContent(
    rowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    primaryColor: Color,
    onGrantPermissionClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current
    val divisionGap = dimensionResource(id = R.dimen.division_gap)
    // Keeps the content clear of the navigation bar at the bottom.
    val toSpaceGap = with(density) {
        // getBottom gives pixels and toDp converts them. For example, a 63 px navigation bar at
        // density 2.625 is 24 dp, and the division gap is then added on top.
        WindowInsets.navigationBars.getBottom(density).toDp()
    } + divisionGap

    // Because the padding comes after verticalScroll, it sits inside the scrolling content. The
    // bottom gap therefore scrolls with the text and leaves the popup resting above the navigation
    // bar instead of shrinking the visible area.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .fendebexHorizontalSafeAreaPadding()
            .padding(
                start = dimensionResource(id = R.dimen.spacing_16dp),
                end = dimensionResource(id = R.dimen.spacing_16dp),
                bottom = toSpaceGap
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.DEVICE_SETTINGS_MUSIC_PLAYBACK_CONTROLS_DESCRIPTION),
            style = FendebexTypography.titleLargeNormal,
            color = textColor,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(divisionGap))
        // The popup's primary button calls onGrantPermissionClick and nothing else. Requesting the
        // permission is left to whoever supplies the callback.
        GeneralInScreenPopup(
            iconRes = com.fendebex.pulse.R.drawable.ic_ringbell_dark,
            title = stringResource(R.string.NOTIFICATIONS_REQUIERED_TITLE),
            description = stringResource(R.string.ONBOARDING_CORE_2_NOTIFICATION_ALERT_DESCRIPTION),
            primaryButtonText = stringResource(R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_BUTTON_TITLE),
            onPrimaryClick = onGrantPermissionClick,
            primaryButtonColor = primaryColor,
            backgroundColor = rowColor,
            titleColor = textColor,
            descriptionColor = subtitleColor
        )
    }
}

@Composable
@Preview(name = "NotificationAccessPermissionPortrait", showSystemUi = true)
private fun NotificationAccessPermissionPortraitPreview() {
    NotificationAccessPermissionScreen(
        onBackClick = {},
        onGrantPermissionClick = {}
    )
}

/**
 * The 640 by 320 dp size gives a short landscape viewport, where the content has to scroll and the
 * horizontal safe-area padding comes into play.
 */
@Composable
@Preview(
    name = "NotificationAccessPermissionLandscape",
    showSystemUi = true,
    widthDp = 640,
    heightDp = 320
)
private fun NotificationAccessPermissionLandscapePreview() {
    NotificationAccessPermissionScreen(
        onBackClick = {},
        onGrantPermissionClick = {}
    )
}
