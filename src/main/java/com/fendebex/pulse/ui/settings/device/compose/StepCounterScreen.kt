/*
 * Builds the step counter settings screen in Compose: a top-level switch, an optional alert card,
 * and a Google Health sync section that dims when its row is disabled. StepCounterScreen sets up
 * the Scaffold, pinned top bar and theme colors, then hands the state, the colors and every
 * callback to StepCounterContent. StepCounterContent stacks the sections in a scrolling column and
 * passes each one only the fields it reads. None of these functions hold state of their own: each
 * toggle or tap goes straight to a caller's lambda, and the screen changes only when the caller
 * supplies a new StepCounterUiState.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexThemeAttrColor
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.pulse.ui.settings.compose.SettingsRowCornerStyle
import com.fendebex.pulse.ui.settings.compose.SettingsSwitchRow
import com.fendebex.pulse.R as RPulse

/**
 * Width-to-height ratio of the banner, so a 320dp-wide banner is drawn 160dp tall.
 */
private val StepCounterHealthBannerAspectRatio = 2.0f
private val StepCounterGoogleHealthIconSize = 60.dp
private val StepCounterImageCornerRadius = 16.dp
/**
 * Shared dimming factor: it halves the alpha of the sync row background and of the whole section
 * below that row when sync is unavailable.
 */
private val StepCounterDisabledContentAlpha = 0.5f

/**
 * Renders the step counter settings screen for normal, disabled, and alerted states.
 *
 * @param uiState Step counter UI state consumed by the screen.
 * @param onBackClick Invoked when the user leaves the screen through navigation.
 * @param onStepCounterChanged Invoked when the top-level step counter setting changes.
 * @param onGoogleSyncChanged Invoked when Google Health Connect synchronization changes.
 * @param onAlertButtonClick Invoked when the contextual alert action is tapped.
 */
@Composable
fun StepCounterScreen(
    uiState: StepCounterUiState,
    onBackClick: () -> Unit,
    onStepCounterChanged: (Boolean) -> Unit,
    onGoogleSyncChanged: (Boolean) -> Unit,
    onAlertButtonClick: () -> Unit,
) {
    // Resolved once here and split into plain colors for the private composables, so they take no
    // theme lookup of their own.
    val screenColors = fendebexSettingsScreenColors()
    // With the pinned behavior the bar never scrolls away; it only changes to its scrolled
    // container color once content passes beneath it.
    val topAppBarScrollBehavior =
        TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // Overrides only the scrolled color, so the bar keeps the screen's normal top bar color until
    // the user scrolls.
    val topAppBarColors = screenColors.topAppBarColors().copy(
        scrolledContainerColor = fendebexThemeAttrColor(R.attr.neutral300),
    )

    // The nestedScroll modifier passes the column's scroll events to the top bar behavior; without
    // it the bar would never switch to its scrolled color.
    Scaffold(
        modifier = Modifier.nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(R.string.CORE_SETTINGS_STEP_COUNTER_TITLE),
                variant = FendebexTopAppBarVariant.Small,
                colors = topAppBarColors,
                scrollBehavior = topAppBarScrollBehavior,
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick,
            )
        },
        containerColor = screenColors.backgroundColor,
        contentWindowInsets = WindowInsets(0.dp),
    ) { scaffoldPadding ->
        StepCounterContent(
            uiState = uiState,
            rowColor = screenColors.rowColor,
            textColor = screenColors.textColor,
            subtitleColor = screenColors.subtitleColor,
            onStepCounterChanged = onStepCounterChanged,
            onGoogleSyncChanged = onGoogleSyncChanged,
            onAlertButtonClick = onAlertButtonClick,
            modifier = Modifier
                .fillMaxSize()
                .background(color = screenColors.backgroundColor)
                .padding(scaffoldPadding),
        )
    }
}

/**
 * Lays out the switch row, the optional alert and the Google Health section in that order, with
 * one division_gap between neighbours.
 */
@Composable
private fun StepCounterContent(
    uiState: StepCounterUiState,
    rowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    onStepCounterChanged: (Boolean) -> Unit,
    onGoogleSyncChanged: (Boolean) -> Unit,
    onAlertButtonClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Needed to turn the navigation bar inset, which is in pixels, into dp.
    val density = LocalDensity.current
    val horizontalSpacing = dimensionResource(R.dimen.division_gap)
    // Bottom padding is the navigation bar height plus one gap; for example a 48px inset at
    // density 2 becomes 24dp, and the gap is added to that.
    val bottomPadding = with(density) {
        WindowInsets.navigationBars.getBottom(this).toDp()
    } + horizontalSpacing

    // Padding is applied after verticalScroll, so it sits inside the scrolled content and shows
    // only once the user reaches the end, instead of shrinking the viewport.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .fendebexHorizontalSafeAreaPadding()
            .padding(bottom = bottomPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SettingsSwitchRow(
            title = stringResource(R.string.CORE_SETTINGS_STEP_COUNTER_TITLE),
            subtitle = stringResource(R.string.STEP_COUNTER_FOOTER_TITLE),
            checked = uiState.isStepCounterEnabled,
            backgroundColor = rowColor,
            titleColor = textColor,
            subtitleColor = subtitleColor,
            style = SettingsRowCornerStyle.SINGLE,
            onCheckedChange = onStepCounterChanged,
        )

        // The alert and the spacer above it exist only while alert is non-null, so no gap is left
        // behind when there is no alert.
        uiState.alert?.let { state ->
            Spacer(modifier = Modifier.height(horizontalSpacing))
            StepCounterAlert(
                state = state,
                rowColor = rowColor,
                textColor = textColor,
                subtitleColor = subtitleColor,
                onButtonClick = onAlertButtonClick,
            )
        }

        Spacer(modifier = Modifier.height(horizontalSpacing))
        // Passes only the two sync flags: isRowEnabled controls interaction and dimming, while
        // isEnabled is just the switch position.
        StepCounterGoogleHealthSection(
            isRowEnabled = uiState.isGoogleSyncRowEnabled,
            isEnabled = uiState.isGoogleSyncEnabled,
            rowColor = rowColor,
            textColor = textColor,
            subtitleColor = subtitleColor,
            onGoogleSyncChanged = onGoogleSyncChanged,
        )
    }
}

/**
 * Shows the caller's alert inside the same colored popup used elsewhere on this screen.
 */
@Composable
private fun StepCounterAlert(
    state: StepCounterAlertUiState,
    rowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    onButtonClick: () -> Unit,
) {
    GeneralInScreenPopup(
        iconRes = state.iconRes,
        title = state.title,
        description = state.description,
        primaryButtonText = state.buttonText,
        onPrimaryClick = if (state.buttonText != null) onButtonClick else null,
        modifier = Modifier.padding(
            horizontal = dimensionResource(R.dimen.spacing_16dp),
        ),
        backgroundColor = rowColor,
        titleColor = textColor,
        descriptionColor = subtitleColor,
    )
}

/**
 * The switch row stays outside the dimmed column below it, so it is dimmed only through its
 * background and its enabled flag.
 */
@Composable
private fun StepCounterGoogleHealthSection(
    isRowEnabled: Boolean,
    isEnabled: Boolean,
    rowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    onGoogleSyncChanged: (Boolean) -> Unit,
) {
    SettingsSwitchRow(
        title = stringResource(R.string.STEP_COUNTER_GOOGLE_SYNC_TITLE),
        subtitle = stringResource(R.string.STEP_COUNTER_GOOGLE_HEALTH_SYNC_DESCRIPTION),
        checked = isEnabled,
        backgroundColor = rowColor.takeIf { isRowEnabled } ?: rowColor.copy(
            alpha = StepCounterDisabledContentAlpha
        ),
        titleColor = textColor,
        subtitleColor = subtitleColor,
        enabled = isRowEnabled,
        style = SettingsRowCornerStyle.SINGLE,
        onCheckedChange = onGoogleSyncChanged,
    )

    // The alpha modifier fades everything in this column (the privacy popup and both images) at
    // once, by the same factor as the row background.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(alpha = if (isRowEnabled) 1f else StepCounterDisabledContentAlpha),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The division_gap value is used here as the vertical gap between the stacked items.
        val horizontalSpacing = dimensionResource(R.dimen.division_gap)
        Spacer(modifier = Modifier.height(horizontalSpacing))
        GeneralInScreenPopup(
            iconRes = RPulse.drawable.ic_about_privacy,
            title = stringResource(R.string.STEP_COUNTER_PRIVACY_TITLE),
            description = stringResource(R.string.STEP_COUNTER_PRIVACY_DESCRIPTION),
            modifier = Modifier.padding(
                horizontal = dimensionResource(R.dimen.spacing_16dp),
            ),
            backgroundColor = rowColor,
            titleColor = textColor,
            descriptionColor = subtitleColor,
        )

        Spacer(modifier = Modifier.height(horizontalSpacing))
        // contentDescription is null, so accessibility services skip both images and treat them as
        // decorative.
        Image(
            painter = painterResource(id = RPulse.drawable.ic_google_health),
            contentDescription = null,
            modifier = Modifier
                .size(StepCounterGoogleHealthIconSize)
                .align(Alignment.CenterHorizontally),
            contentScale = ContentScale.Fit,
        )

        Spacer(modifier = Modifier.height(horizontalSpacing))
        // Because padding comes before aspectRatio, the height is taken from the width left after
        // the 16dp side insets; Crop fills that box, and clip then rounds its corners.
        Image(
            painter = painterResource(id = RPulse.drawable.ic_google_health_banner),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimensionResource(R.dimen.spacing_16dp),
                )
                .aspectRatio(StepCounterHealthBannerAspectRatio)
                .clip(RoundedCornerShape(StepCounterImageCornerRadius)),
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * Preview of the alert state: the step counter is on, the sync row is disabled and dimmed, and the
 * alert has a button, so its click handler is passed through.
 */
@Preview
@Composable
private fun StepCounterPermissionPreview() {
    StepCounterScreen(
        uiState = StepCounterUiState(
            isStepCounterEnabled = true,
            isGoogleSyncRowEnabled = false,
            alert = StepCounterAlertUiState(
                iconRes = RPulse.drawable.ic_step_counter_heart,
                title = "Google Health Connect permission required",
                description = "You can sync your daily steps to Google Health Connect. " +
                    "This allows you to view charts and statistics of your daily steps in " +
                    "many popular fitness apps.\n\nTo do this, you need to grant us " +
                    "permission to write \"Steps\" data to Google Health Connect.",
                buttonText = "Grant permission",
            )
        ),
        onBackClick = {},
        onStepCounterChanged = {},
        onGoogleSyncChanged = {},
        onAlertButtonClick = {},
    )
}

/**
 * Preview with step counting and sync both enabled and no alert, so the content runs straight from
 * the top switch to the sync section.
 */
@Preview
@Composable
private fun StepCounterLandscapePreview() {
    StepCounterScreen(
        uiState = StepCounterUiState(
            isStepCounterEnabled = true,
            isGoogleSyncEnabled = true,
            isGoogleSyncRowEnabled = true,
        ),
        onBackClick = {},
        onStepCounterChanged = {},
        onGoogleSyncChanged = {},
        onAlertButtonClick = {},
    )
}
