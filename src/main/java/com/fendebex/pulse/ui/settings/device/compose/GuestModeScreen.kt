/*
 * Renders a full-screen guest mode explanation with a factory reset button pinned to the bottom.
 * GuestModeScreen reads the navigation bar inset and works out the button's bottom spacing and the
 * total height of the sticky block, then passes both down. GuestModeContent stacks a scrolling
 * text column and GuestModeStickyAction in one Box. The column gets bottom padding equal to that
 * sticky height plus a division gap, so its last line can scroll clear of the button. The
 * Scaffold's content insets are zeroed, so only this manual spacing accounts for the bottom system
 * bar.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralTealButton
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexThemeAttrColor
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography

/**
 * Full-screen guest mode explanation with a sticky factory reset action.
 *
 * @param onBackClick Callback for the top bar navigation action.
 * @param onFactoryResetClick Callback for the sticky factory reset action.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GuestModeScreen(
    onBackClick: () -> Unit,
    onFactoryResetClick: () -> Unit,
) {
    // Gives the top bar, background, text and primary colors used throughout the screen, with
    // neutral200 for rows and the highlight color as primary.
    val settingsColors = fendebexSettingsScreenColors(
        rowAttr = R.attr.neutral200,
        primaryAttr = R.attr.defaultHighlightColor,
    )
    val density = LocalDensity.current
    val divisionGap = dimensionResource(R.dimen.division_gap)
    // The inset is in pixels. It is turned into Dp below with the same density so it can be added
    // to Dp constants.
    val navigationBarsBottomInset = WindowInsets.navigationBars.getBottom(density)
    val divider = fendebexThemeAttrColor(R.attr.neutral300)
    // Keep the sticky button above the navigation bar, but never closer to the edge than the division gap.
    val stickyActionBottomSpacing = maxOf(
        divisionGap,
        with(density) { navigationBarsBottomInset.toDp() } + GuestModeButtonNavigationGap,
    )
    // Vertical space the sticky block takes, used only as clearance for the scrolling text. It
    // counts the GuestModeButtonHeight constant, not a measured button height. For a 24dp bar
    // inset, the spacing is 24 + 4 = 28dp if divisionGap is smaller, giving 70 + 40 + 28 = 138dp.
    val stickyActionNavigationBarHeight =
        GuestModeStickyGradientHeight + GuestModeButtonHeight + stickyActionBottomSpacing
    // The pinned behavior never collapses the bar. Its nested scroll connection on the Scaffold
    // lets the bar tell when content has scrolled under it.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // Once content scrolls under the bar, its container switches to the neutral300 divider color
    // instead of the default scrolled color.
    val topAppBarColors = settingsColors.topAppBarColors().copy(
        scrolledContainerColor = divider,
    )

    // With zero contentWindowInsets, innerPadding carries only the top bar's height, so the bottom
    // inset is not added twice.
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                title = stringResource(R.string.GUEST_MODE_TITLE),
                variant = FendebexTopAppBarVariant.Small,
                colors = topAppBarColors,
                scrollBehavior = scrollBehavior,
                navigationType = FendebexTopAppBarNavigationType.Close,
                onNavigationClick = onBackClick,
            )
        },
        containerColor = settingsColors.backgroundColor,
        contentWindowInsets = WindowInsets(0.dp),
    ) { innerPadding ->
        GuestModeContent(
            textColor = settingsColors.textColor,
            backgroundColor = settingsColors.backgroundColor,
            primaryColor = settingsColors.primaryColor,
            stickyActionNavigationBarHeight = stickyActionNavigationBarHeight,
            stickyActionBottomSpacing = stickyActionBottomSpacing,
            divisionGap = divisionGap,
            onFactoryResetClick = onFactoryResetClick,
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        )
    }
}

/**
 * Scrollable guest mode content with explicit bottom clearance for the sticky action.
 */
@Composable
private fun GuestModeContent(
    textColor: Color,
    backgroundColor: Color,
    primaryColor: Color,
    stickyActionNavigationBarHeight: Dp,
    stickyActionBottomSpacing: Dp,
    divisionGap: Dp,
    onFactoryResetClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Children are drawn in order, so the sticky action, added after the column, overlaps the
    // scrolling text.
    Box(modifier = modifier.background(backgroundColor)) {
        // The bottom padding is the sticky block height plus the division gap. Without it, the
        // last text would stay hidden behind the gradient and button even when scrolled to the
        // end.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .fendebexHorizontalSafeAreaPadding()
                .padding(
                    start = dimensionResource(R.dimen.spacing_16dp),
                    top = 0.dp,
                    end = dimensionResource(R.dimen.spacing_16dp),
                    bottom = stickyActionNavigationBarHeight + divisionGap,
                ),
        ) {
            Text(
                text = stringResource(R.string.GUEST_MODE_SUBTITLE),
                modifier = Modifier.fillMaxWidth(),
                color = textColor,
                style = FendebexTypography.titleLargeNormal,
            )
        }

        // Aligned to the Box's bottom and outside the scroll container, so it stays fixed while
        // the text scrolls.
        GuestModeStickyAction(
            backgroundColor = backgroundColor,
            primaryColor = primaryColor,
            stickyActionBottomSpacing = stickyActionBottomSpacing,
            onFactoryResetClick = onFactoryResetClick,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

/**
 * Sticky factory reset action that always stays above the navigation bar safe area.
 */
@Composable
private fun GuestModeStickyAction(
    backgroundColor: Color,
    primaryColor: Color,
    stickyActionBottomSpacing: Dp,
    onFactoryResetClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Takes the same horizontal safe-area padding as the text column, so the gradient and button
    // line up with it in landscape.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .fendebexHorizontalSafeAreaPadding(),
    ) {
        // Fades from transparent to the background color, so text passing behind the button blends
        // out instead of being cut off sharply.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(GuestModeStickyGradientHeight)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            backgroundColor.copy(alpha = 0f),
                            backgroundColor,
                        ),
                    ),
                ),
        )
        // The opaque background hides text under the button. The bottom padding lifts the button
        // by the spacing worked out in GuestModeScreen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor)
                .padding(horizontal = dimensionResource(R.dimen.spacing_16dp))
                .padding(bottom = stickyActionBottomSpacing),
        ) {
            GeneralTealButton(
                text = stringResource(R.string.DEVICE_SETTINGS_MENU_ITEM_FACTORY_RESET),
                onClick = onFactoryResetClick,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Gradient height is used both to draw the gradient and in the clearance sum in GuestModeScreen.
 */
private val GuestModeStickyGradientHeight = 70.dp
/**
 * Only added into the clearance sum, never applied to the button, so keep it equal to the button's
 * rendered height.
 */
private val GuestModeButtonHeight = 40.dp
/**
 * Added to the navigation bar inset, e.g. 24dp becomes 28dp, before comparing with the division
 * gap.
 */
private val GuestModeButtonNavigationGap = 4.dp

/**
 * Preview with no-op callbacks on the default portrait device.
 */
@Preview(name = "Guest Mode Portrait", showBackground = true)
@Composable
private fun GuestModeScreenPortraitPreview() {
    GuestModeScreen(
        onBackClick = {},
        onFactoryResetClick = {},
    )
}

/**
 * A wide, short landscape device checks the horizontal safe-area padding and that the sticky block
 * still leaves room to scroll the text.
 */
@Preview(
    name = "Guest Mode Landscape",
    showBackground = true,
    device = "spec:width=891dp,height=411dp,orientation=landscape",
)
@Composable
private fun GuestModeScreenLandscapePreview() {
    GuestModeScreen(
        onBackClick = {},
        onFactoryResetClick = {},
    )
}
