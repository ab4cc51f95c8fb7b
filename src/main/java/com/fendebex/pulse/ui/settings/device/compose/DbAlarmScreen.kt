/*
 * Renders a settings screen with one on/off switch for the volume alarm, an explanatory info card
 * and a logo image, all driven by DbAlarmUiState. DbAlarmScreen builds the Scaffold and a pinned
 * top bar, then hands the settings theme colors and the switch callback to DbAlarmContent, which
 * lays out the scrolling body. The switch's checked value is read from the passed state, so a
 * toggle only reports the requested value through onVolumeAlarmChanged and the switch moves once
 * the caller supplies an updated state. Two previews render the screen in portrait and landscape
 * with the alarm on and off.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexThemeAttrColor
import com.fendebex.pulse.ui.settings.compose.SettingsRowCornerStyle
import com.fendebex.pulse.ui.settings.compose.SettingsSwitchRow
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding
import com.fendebex.pulse.ui.settings.navigation.settingsNavigationBarInsets

/**
 * Compose DB Alarm screen.
 *
 * This Composable only renders [DbAlarmUiState] and forwards UI events.
 */
@Composable
fun DbAlarmScreen(
    state: DbAlarmUiState,
    onBackClick: () -> Unit,
    onVolumeAlarmChanged: (Boolean) -> Unit,
) {
    val screenColors = fendebexSettingsScreenColors()
    // The pinned behavior keeps the bar in place and only tracks whether content has scrolled
    // beneath it, which switches the bar to its scrolled container color; the remembered state
    // survives recomposition.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(
        rememberTopAppBarState()
    )
    val baseTopAppBarColors = screenColors.topAppBarColors()
    // Only the scrolled color is overridden, so the bar matches the shared settings colors until
    // content scrolls under it, then shows neutral300.
    val dbAlarmTopAppBarColors = baseTopAppBarColors.copy(
        scrolledContainerColor = fendebexThemeAttrColor(R.attr.neutral300)
    )
    // The nestedScroll connection must come from the same scrollBehavior given to the top bar,
    // otherwise the bar never sees scroll events and never changes color. Zero contentWindowInsets
    // stops the Scaffold adding system inset padding, because the content applies its own
    // horizontal safe-area and bottom navigation padding.
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(id = R.string.DEVICE_SETTINGS_VOLUME_ALARM_TITLE),
                variant = FendebexTopAppBarVariant.Small,
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick,
                scrollBehavior = scrollBehavior,
                colors = dbAlarmTopAppBarColors,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding()
            )
        },
        containerColor = screenColors.backgroundColor,
        contentWindowInsets = WindowInsets(0.dp)
    ) { innerPadding ->
        DbAlarmContent(
            state = state,
            rowColor = screenColors.rowColor,
            textColor = screenColors.textColor,
            subtitleColor = screenColors.subtitleColor,
            primaryColor = screenColors.primaryColor,
            onVolumeAlarmChanged = onVolumeAlarmChanged,
            modifier = Modifier
                .fillMaxSize()
                .background(screenColors.backgroundColor)
                .padding(innerPadding)
        )
    }
}

/**
 * Colors arrive as parameters rather than being read from the theme here, so the caller decides
 * the palette for the row, card text and icon tint.
 */
@Composable
private fun DbAlarmContent(
    state: DbAlarmUiState,
    rowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    primaryColor: Color,
    onVolumeAlarmChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val divisionGap = dimensionResource(R.dimen.division_gap)
    val horizontalPadding = dimensionResource(R.dimen.spacing_16dp)
    // The navigation bar inset is measured in pixels and converted with the current density, for
    // example 48 px at density 2.0 becomes 24 dp, before the accessory padding in dp is added.
    val accessoryNavigationChrome =
        density.run {
            settingsNavigationBarInsets().getBottom(this).toDp() +
                settingsAccessoryContentPadding()
        }
    // The extra division gap keeps the last item clear of the bottom navigation and accessory
    // content rather than flush against it.
    val contentBottomPadding = accessoryNavigationChrome + divisionGap
    // Padding is applied after verticalScroll, so the bottom space is part of the scrolled content
    // and the logo can be scrolled fully above the bottom chrome.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .fendebexHorizontalSafeAreaPadding()
            .padding(bottom = contentBottomPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SettingsSwitchRow(
            title = stringResource(id = R.string.DEVICE_SETTINGS_VOLUME_ALARM_TITLE),
            subtitle = stringResource(id = R.string.DEVICE_SETTINGS_VOLUME_ALARM_DESCRIPTION),
            checked = state.isVolumeAlarmEnabled,
            backgroundColor = rowColor,
            titleColor = textColor,
            subtitleColor = subtitleColor,
            style = SettingsRowCornerStyle.SINGLE,
            onCheckedChange = onVolumeAlarmChanged
        )

        Spacer(modifier = Modifier.height(divisionGap))

        // The card gets its own 16 dp horizontal padding, unlike the switch row, so it sits inset
        // from the row edges.
        GeneralInScreenPopup(
            iconRes = com.fendebex.pulse.R.drawable.ic_ear_sound,
            title = stringResource(id = R.string.SETTINGS_DECIBEL_METER_VOLUME_ALARM_TITLE_TWO),
            description = dbAlarmDescription(),
            iconTint = primaryColor,
            modifier = Modifier.padding(horizontal = horizontalPadding),
            backgroundColor = rowColor,
            titleColor = textColor,
            descriptionColor = subtitleColor
        )

        Spacer(modifier = Modifier.height(divisionGap))

        // A null content description makes accessibility services skip the image; Fit scales it to
        // the fixed 160 by 50 dp box without cropping.
        Image(
            painter = painterResource(id = com.fendebex.pulse.R.drawable.ic_logo_who),
            contentDescription = null,
            modifier = Modifier
                .size(width = DbAlarmWhoLogoWidth, height = DbAlarmWhoLogoHeight)
                .align(Alignment.CenterHorizontally),
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * The resources are joined in the order TWO then ONE, with one empty line between them, giving the
 * card two paragraphs.
 */
@Composable
private fun dbAlarmDescription(): String {
    val lines = listOf(
        stringResource(id = R.string.SETTINGS_DECIBEL_METER_VOLUME_ALARM_DESCRIPTION_TWO),
        stringResource(id = R.string.SETTINGS_DECIBEL_METER_VOLUME_ALARM_DESCRIPTION_ONE)
    )
    return lines.joinToString(separator = "\n\n")
}

/**
 * Previews pass no-op callbacks, so toggling the switch in a preview never changes its state.
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 740)
@Composable
private fun DbAlarmPortraitPreview() {
    DbAlarmScreen(
        state = DbAlarmUiState(isVolumeAlarmEnabled = true),
        onBackClick = {},
        onVolumeAlarmChanged = {}
    )
}

@Preview(showBackground = true, widthDp = 740, heightDp = 360)
@Composable
private fun DbAlarmLandscapePreview() {
    DbAlarmScreen(
        state = DbAlarmUiState(isVolumeAlarmEnabled = false),
        onBackClick = {},
        onVolumeAlarmChanged = {}
    )
}

private val DbAlarmWhoLogoWidth = 160.dp
private val DbAlarmWhoLogoHeight = 50.dp
