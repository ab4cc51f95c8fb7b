/*
 * Renders the display wake settings screen: a raise-to-wake switch and, when the device supports
 * extended settings, two radio groups for after-interaction and metronome-playback wake options.
 * DisplayWakeScreen builds a Scaffold with a pinned top app bar, then passes a flat set of colors
 * and callbacks down to DisplayWakeContent, which scrolls and decides whether to add
 * DisplayWakeExtendedSections. Each extended section is drawn by the generic
 * DisplayWakeOptionSection from a remembered option list. The screen holds no state of its own: it
 * draws whatever DisplayWakeUiState it is given, and every user change leaves only through the
 * callbacks, so the caller must send back updated state for anything to move.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.FendebexRadioRowGroup
import com.fendebex.commons.ui.FendebexRadioRowItem
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexThemeAttrColor
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.pulse.ui.settings.compose.SettingsRowCornerStyle
import com.fendebex.pulse.ui.settings.compose.SettingsSectionHeader
import com.fendebex.pulse.ui.settings.compose.SettingsSwitchRow
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding
import com.fendebex.pulse.ui.settings.navigation.settingsNavigationBarInsets

/**
 * Opacity for the extended sections while raise-to-wake is off. It is applied together with
 * disabled radio rows and an empty selection, so those rows appear greyed out at 60% opacity.
 */
private const val DisplayWakeDisabledContentAlpha = 0.6f

@Composable
fun DisplayWakeScreen(
    uiState: DisplayWakeUiState,
    onBackClick: () -> Unit,
    onRaiseToWakeChanged: (Boolean) -> Unit,
    onAfterInteractionSelected: (DisplayWakeAfterInteractionOption) -> Unit,
    onMetronomeOptionSelected: (DisplayWakeMetronomeOption) -> Unit,
) {
    // One palette from the shared theme, used by both the top bar and the content so their colors
    // stay in step.
    val colors = fendebexSettingsScreenColors()
    // The bar stays pinned, but its scrolled state changes as content scrolls beneath it.
    // rememberTopAppBarState keeps that state across recompositions.
    val scrollBehavior =
        TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // Only the scrolled container color is replaced, so the bar switches to the neutral300 theme
    // color once content has scrolled under it and keeps the palette's other bar colors.
    val topAppBarColors =
        colors.topAppBarColors().copy(
            scrolledContainerColor = fendebexThemeAttrColor(R.attr.neutral300),
        )
    // The nestedScroll modifier sits on the Scaffold so scrolling in the content reaches
    // scrollBehavior. Zero contentWindowInsets keeps system-bar insets out of innerPadding,
    // because DisplayWakeContent applies the horizontal safe area and the bottom navigation inset
    // itself.
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        containerColor = colors.backgroundColor,
        contentWindowInsets = WindowInsets(0.dp),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(id = R.string.CORE_SETTINGS_DISPLAY_WAKE),
                variant = FendebexTopAppBarVariant.Small,
                colors = topAppBarColors,
                scrollBehavior = scrollBehavior,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick,
            )
        },
    ) { innerPadding ->
        DisplayWakeContent(
            uiState = uiState,
            rowColor = colors.rowColor,
            pressedRowColor = colors.pressedRowColor,
            textColor = colors.textColor,
            subtitleColor = colors.subtitleColor,
            selectedColor = colors.primaryColor,
            onRaiseToWakeChanged = onRaiseToWakeChanged,
            onAfterInteractionSelected = onAfterInteractionSelected,
            onMetronomeOptionSelected = onMetronomeOptionSelected,
            modifier = Modifier
                .fillMaxSize()
                .background(colors.backgroundColor)
                .padding(innerPadding),
        )
    }
}

/**
 * Takes colors as plain parameters instead of reading the theme, so the same values reach every
 * row and section below.
 */
@Composable
private fun DisplayWakeContent(
    uiState: DisplayWakeUiState,
    rowColor: Color,
    pressedRowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    selectedColor: Color,
    onRaiseToWakeChanged: (Boolean) -> Unit,
    onAfterInteractionSelected: (DisplayWakeAfterInteractionOption) -> Unit,
    onMetronomeOptionSelected: (DisplayWakeMetronomeOption) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The navigation bar inset is read in pixels, and density converts it to dp.
    val density = LocalDensity.current
    val divisionGap = dimensionResource(R.dimen.division_gap)
    // Sums the navigation bar bottom inset, the accessory content padding and one division gap.
    // For example, a 63 px inset at density 2.625 gives 24 dp; with an assumed 0 dp of accessory
    // padding and an 8 dp gap, the total is 32 dp.
    val bottomPadding =
        with(density) {
            settingsNavigationBarInsets().getBottom(this).toDp() + settingsAccessoryContentPadding()
        } + divisionGap
    // The padding comes after verticalScroll, so it lies inside the scrolled content. The last row
    // can then scroll clear of the navigation bar instead of being clipped by a fixed margin.
    Column(
        modifier =
            modifier
                .verticalScroll(rememberScrollState())
                .fendebexHorizontalSafeAreaPadding()
                .padding(bottom = bottomPadding),
    ) {
        // The switch is shown in every case. Its checked value comes only from uiState, so the
        // toggle moves only once the caller feeds back new state from onRaiseToWakeChanged.
        SettingsSwitchRow(
            title = stringResource(R.string.DEVICE_SETTINGS_DISPLAY_WAKE_SWITCH_TITLE),
            subtitle = stringResource(R.string.DEVICE_ETTINGS_DISPLAY_WAKE_SWITCH_DESCRIPTION),
            checked = uiState.isRaiseToWakeEnabled,
            style = SettingsRowCornerStyle.SINGLE,
            backgroundColor = rowColor,
            titleColor = textColor,
            subtitleColor = subtitleColor,
            onCheckedChange = onRaiseToWakeChanged,
        )
        // Devices without extended wake settings see only the switch, and the two option sections
        // are never composed.
        if (uiState.supportsExtendedWakeSettings) {
            DisplayWakeExtendedSections(
                uiState = uiState,
                rowColor = rowColor,
                pressedRowColor = pressedRowColor,
                textColor = textColor,
                subtitleColor = subtitleColor,
                selectedColor = selectedColor,
                onAfterInteractionSelected = onAfterInteractionSelected,
                onMetronomeOptionSelected = onMetronomeOptionSelected,
            )
        }
    }
}

@Composable
private fun DisplayWakeExtendedSections(
    uiState: DisplayWakeUiState,
    rowColor: Color,
    pressedRowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    selectedColor: Color,
    onAfterInteractionSelected: (DisplayWakeAfterInteractionOption) -> Unit,
    onMetronomeOptionSelected: (DisplayWakeMetronomeOption) -> Unit,
) {
    // Full opacity while raise-to-wake is on, otherwise the dimmed value.
    val contentAlpha =
        if (uiState.isRaiseToWakeEnabled) {
            1f
        } else {
            DisplayWakeDisabledContentAlpha
        }
    // The alpha wraps the whole column, so headers, radio groups and info popups are all dimmed
    // together.
    Column(modifier = Modifier.alpha(contentAlpha)) {
        // While the switch is off, the selection passed down is null, so no radio shows as
        // selected. The stored option stays in uiState, though. For example, with SIXTY_SECONDS
        // stored and the switch off, nothing is marked; turning the switch on marks SIXTY_SECONDS
        // again.
        DisplayWakeOptionSection(
            headerRes = R.string.WAKE_DISPLAY_AFTER_INTERACTIONS_HEADER,
            options = afterInteractionOptions(enabled = uiState.isRaiseToWakeEnabled),
            selectedOption = if (uiState.isRaiseToWakeEnabled) uiState.afterInteractionOption else null,
            onOptionSelected = onAfterInteractionSelected,
            iconRes = com.fendebex.pulse.R.drawable.ic_display_wake_after_interactions,
            footerRes = R.string.WAKE_DISPLAY_AFTER_INTERACTIONS_FOOTER,
            rowColor = rowColor,
            pressedRowColor = pressedRowColor,
            textColor = textColor,
            subtitleColor = subtitleColor,
            selectedColor = selectedColor,
            accentColor = subtitleColor,
        )
        // Uses the same disabled and selection rules as the section above, with the metronome
        // option list and callback.
        DisplayWakeOptionSection(
            headerRes = R.string.WAKE_DISPLAY_WHILE_METRONOME_PLAYBACK_HEADER,
            options = metronomeOptions(enabled = uiState.isRaiseToWakeEnabled),
            selectedOption = if (uiState.isRaiseToWakeEnabled) uiState.metronomeOption else null,
            onOptionSelected = onMetronomeOptionSelected,
            iconRes = com.fendebex.pulse.R.drawable.ic_display_wake_metronome_playback,
            footerRes = R.string.WAKE_DISPLAY_WHILE_METRONOME_PLAYBACK_FOOTER,
            rowColor = rowColor,
            pressedRowColor = pressedRowColor,
            textColor = textColor,
            subtitleColor = subtitleColor,
            selectedColor = selectedColor,
            accentColor = subtitleColor,
        )
    }
}

/**
 * The key type T is non-null so that null can mean "nothing selected" in selectedOption. The
 * section emits, in order, a header, the radio group, a gap and an info popup that reuses the
 * header text as its title.
 */
@Composable
private fun <T : Any> DisplayWakeOptionSection(
    headerRes: Int,
    options: List<com.fendebex.commons.ui.FendebexRadioRowItem<T>>,
    selectedOption: T?,
    onOptionSelected: (T) -> Unit,
    iconRes: Int,
    footerRes: Int,
    rowColor: Color,
    pressedRowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    selectedColor: Color,
    accentColor: Color,
) {
    val horizontalPadding = dimensionResource(R.dimen.spacing_16dp)
    val divisionGap = dimensionResource(R.dimen.division_gap)
    // Resolved here because the popup takes text, while SettingsSectionHeader takes the resource
    // id.
    val headerText = stringResource(headerRes)
    SettingsSectionHeader(
        headerRes = headerRes,
        headerColor = subtitleColor,
    )
    // The selected key is forwarded unchanged through onOptionSelected to the screen's callback.
    // This group holds no selection of its own, only what selectedOption supplies.
    FendebexRadioRowGroup(
        items = options,
        selectedKey = selectedOption,
        onSelectedKeyChange = onOptionSelected,
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = horizontalPadding),
        backgroundColor = rowColor,
        pressedBackgroundColor = pressedRowColor,
        titleColor = textColor,
        radioSelectedColor = selectedColor,
        radioUnselectedColor = accentColor,
        subtitleColor = subtitleColor,
    )
    // A division gap separates the radio group from the info popup below it.
    Spacer(modifier = Modifier.height(divisionGap))
    // The footer string becomes the popup description, and the icon is tinted with the same color
    // as selected radios.
    GeneralInScreenPopup(
        iconRes = iconRes,
        title = headerText,
        description = stringResource(footerRes),
        modifier = Modifier.padding(horizontal = horizontalPadding),
        iconTint = selectedColor,
        backgroundColor = rowColor,
        titleColor = textColor,
        descriptionColor = subtitleColor,
    )
}

/**
 * Builds the two after-interaction rows in a fixed order, each carrying the same enabled flag.
 */
@Composable
private fun afterInteractionOptions(
    enabled: Boolean,
): List<
        com.fendebex.commons.ui.FendebexRadioRowItem<DisplayWakeAfterInteractionOption>,
    > {
    val tenSecondsTitle = stringResource(R.string.WAKE_DISPLAY_AFTER_INTERACTIONS_ONE_TITLE)
    val sixtySecondsTitle = stringResource(R.string.WAKE_DISPLAY_AFTER_INTERACTIONS_TWO_TITLE)
    // Keyed on enabled and both titles, the list is rebuilt only when the switch flips or the
    // strings change, for example after a locale change. Otherwise the same list instance is
    // passed to the radio group on every recomposition.
    return remember(
        enabled,
        tenSecondsTitle,
        sixtySecondsTitle,
    ) {
        listOf(
            FendebexRadioRowItem(
                key = DisplayWakeAfterInteractionOption.TEN_SECONDS,
                title = tenSecondsTitle,
                enabled = enabled,
            ),
            FendebexRadioRowItem(
                key = DisplayWakeAfterInteractionOption.SIXTY_SECONDS,
                title = sixtySecondsTitle,
                enabled = enabled,
            ),
        )
    }
}

/**
 * Builds the three metronome rows in a fixed order, all sharing one enabled flag.
 */
@Composable
private fun metronomeOptions(
    enabled: Boolean,
): List<
        com.fendebex.commons.ui.FendebexRadioRowItem<DisplayWakeMetronomeOption>,
    > {
    val twentySecondsTitle = stringResource(R.string.WAKE_DISPLAY_WHILE_METRONOME_PLAYBACK_ONE_TITLE)
    val oneHundredTwentySecondsTitle = stringResource(R.string.WAKE_DISPLAY_WHILE_METRONOME_PLAYBACK_TWO_TITLE)
    val indefiniteTitle = stringResource(R.string.WAKE_DISPLAY_WHILE_METRONOME_PLAYBACK_THREE_TITLE)
    // Uses the same remember keys as afterInteractionOptions, plus the third title, so any change
    // to one of them rebuilds the list.
    return remember(
        enabled,
        twentySecondsTitle,
        oneHundredTwentySecondsTitle,
        indefiniteTitle,
    ) {
        listOf(
            FendebexRadioRowItem(
                key = DisplayWakeMetronomeOption.TWENTY_SECONDS,
                title = twentySecondsTitle,
                enabled = enabled,
            ),
            FendebexRadioRowItem(
                key = DisplayWakeMetronomeOption.ONE_HUNDRED_TWENTY_SECONDS,
                title = oneHundredTwentySecondsTitle,
                enabled = enabled,
            ),
            FendebexRadioRowItem(
                key = DisplayWakeMetronomeOption.INDEFINITE,
                title = indefiniteTitle,
                enabled = enabled,
            ),
        )
    }
}

/**
 * Preview that uses DisplayWakeUiState defaults, so the visible sections depend on those defaults.
 */
@Preview("Display Wake Portrait", device = Devices.PIXEL_7, showBackground = true)
@Composable
private fun DisplayWakePortraitPreview() {
    DisplayWakeScreen(
        uiState = DisplayWakeUiState(),
        onBackClick = {},
        onRaiseToWakeChanged = {},
        onAfterInteractionSelected = {},
        onMetronomeOptionSelected = {},
    )
}
/**
 * Landscape preview on a custom 891 by 411 dp spec. It passes false as the first constructor
 * argument and explicit non-default options, which shows the layout with safe-area padding across
 * the wide screen.
 */
@Preview("Display Wake Landscape", device = "spec:width=891dp,height=411dp,orientation=landscape", showBackground = true)
@Composable
private fun DisplayWakeLandscapePreview() {
    DisplayWakeScreen(
        uiState =
            DisplayWakeUiState(
                false,
                afterInteractionOption = DisplayWakeAfterInteractionOption.SIXTY_SECONDS,
                metronomeOption = DisplayWakeMetronomeOption.INDEFINITE,
            ),
        onBackClick = {},
        onRaiseToWakeChanged = {},
        onAfterInteractionSelected = {},
        onMetronomeOptionSelected = {},
    )
}
