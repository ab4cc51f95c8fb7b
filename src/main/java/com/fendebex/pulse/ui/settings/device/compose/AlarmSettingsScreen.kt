/*
 * Draws the alarm vibration settings screen: a Scaffold with a back-navigating top bar above a
 * scrolling column that holds an explanatory card and a radio list of vibration patterns. The
 * selected pattern comes only from the passed-in state, and a tap is only reported through
 * onPatternSelected, so the caller must write the new pattern into the state for the radio mark to
 * move. A pinned scroll behavior is shared between the Scaffold and the top bar so the bar can
 * react to scrolling of the content.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
import com.fendebex.commons.ui.FendebexRadioRowGroup
import com.fendebex.commons.ui.FendebexRadioRowItem
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexThemeAttrColor
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding
import com.fendebex.pulse.ui.settings.navigation.settingsNavigationBarInsets

/**
 * Stateless entry point that turns the theme's settings colors into plain Color arguments for the
 * content, so the content itself reads no theme.
 */
@Composable
fun AlarmSettingsScreen(
    uiState: AlarmSettingsUiState,
    onBackClick: () -> Unit,
    onPatternSelected: (AlarmVibrationPattern) -> Unit
) {
    val screenColors = fendebexSettingsScreenColors()
    // The pinned behavior keeps the bar in place and only switches it to scrolledContainerColor
    // while content is scrolled beneath it, which needs the nestedScroll connection set on the
    // Scaffold below.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // contentWindowInsets of zero keeps system bar insets out of innerPadding, because the content
    // applies the horizontal safe area and the bottom navigation inset itself.
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(R.string.APP_DOCK_ALARM),
                variant = FendebexTopAppBarVariant.Small,
                colors = screenColors.topAppBarColors().copy(
                    scrolledContainerColor = fendebexThemeAttrColor(R.attr.neutral300)
                ),
                scrollBehavior = scrollBehavior,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick,
            )
        },
        containerColor = screenColors.backgroundColor,
        contentWindowInsets = WindowInsets(0.dp)
    ) { innerPadding ->
        AlarmSettingsContent(
            state = uiState,
            rowColor = screenColors.rowColor,
            pressedRowColor = screenColors.pressedRowColor,
            textColor = screenColors.textColor,
            subtitleColor = screenColors.subtitleColor,
            primaryColor = screenColors.primaryColor,
            onPatternSelected = onPatternSelected,
            modifier = Modifier
                .fillMaxSize()
                .background(screenColors.backgroundColor)
                .padding(innerPadding)
        )
    }
}

@Composable
private fun AlarmSettingsContent(
    state: AlarmSettingsUiState,
    rowColor: Color,
    pressedRowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    primaryColor: Color,
    onPatternSelected: (AlarmVibrationPattern) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val divisionGap = dimensionResource(R.dimen.division_gap)
    val horizontalPadding = dimensionResource(R.dimen.spacing_16dp)
    // The navigation bar inset is given in pixels and converted to dp, then the accessory padding
    // and one division gap are added; for example, 63 px at density 2.625 becomes 24 dp before the
    // other two are added.
    val bottomPadding = with(density) { settingsNavigationBarInsets().getBottom(density).toDp() } +
        settingsAccessoryContentPadding() +
        divisionGap
    val patterns = alarmPatternOptions()
    val scrollState = rememberScrollState()

    // verticalScroll comes before padding, so the bottom padding is part of the scrolled content
    // and the last row can be scrolled clear of the navigation bar and accessory area.
    Column(
        modifier = modifier
            .verticalScroll(scrollState)
            .fendebexHorizontalSafeAreaPadding()
            .padding(bottom = bottomPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GeneralInScreenPopup(
            iconRes = com.fendebex.pulse.R.drawable.ic_alarm_vibration_pattern,
            title = stringResource(R.string.CORE_ALARM_SCREEN_VIBRATION_HEADER_TITLE),
            description = stringResource(R.string.CORE_ALARM_SCREEN_VIBRATION_DESCRIPTION),
            modifier = Modifier.padding(horizontal = horizontalPadding),
            iconTint = primaryColor,
            backgroundColor = rowColor,
            titleColor = textColor,
            descriptionColor = subtitleColor,
        )

        // Puts the same division gap between the card and the radio list that is also added to the
        // bottom padding.
        Spacer(modifier = Modifier.height(divisionGap))

        // The group shows as selected the item whose key equals state.selectedPattern and passes a
        // tapped item's key to onPatternSelected; unselected radios take the subtitle color.
        FendebexRadioRowGroup(
            items = patterns,
            selectedKey = state.selectedPattern,
            onSelectedKeyChange = onPatternSelected,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = horizontalPadding),
            backgroundColor = rowColor,
            pressedBackgroundColor = pressedRowColor,
            titleColor = textColor,
            radioSelectedColor = primaryColor,
            subtitleColor = subtitleColor,
            radioUnselectedColor = subtitleColor,
        )
    }
}

/**
 * Builds one radio item for each of the two shown patterns, in display order: gradual build-up
 * first, then instant peak.
 */
@Composable
private fun alarmPatternOptions(): List<FendebexRadioRowItem<AlarmVibrationPattern>> {
    val gradualTitle = stringResource(R.string.CORE_ALARM_SCREEN_GRADUAL_BUILD_UP_TITLE)
    val instantTitle = stringResource(R.string.CORE_ALARM_SCREEN_INSTANT_PEAK_AMPLITUDE_TITLE)
    // Keying on both titles keeps the same list across recompositions and rebuilds it only when a
    // resolved string changes, such as after a locale change.
    return remember(gradualTitle, instantTitle) {
        listOf(
            FendebexRadioRowItem(
                key = AlarmVibrationPattern.GRADUAL_BUILD_UP,
                title = gradualTitle
            ),
            FendebexRadioRowItem(
                key = AlarmVibrationPattern.INSTANT_PEAK,
                title = instantTitle
            )
        )
    }
}

/**
 * Portrait preview with gradual build-up selected, so both previews together show each selection
 * state.
 */
@Preview(
    name = "Alarm settings — portrait",
    showBackground = true,
    showSystemUi = false,
    device = "spec:width=411dp,height=914dp,dpi=420,orientation=portrait"
)
@Composable
private fun AlarmSettingsPortraitPreview() {
    AlarmSettingsScreen(
        uiState = AlarmSettingsUiState(selectedPattern = AlarmVibrationPattern.GRADUAL_BUILD_UP),
        onBackClick = {},
        onPatternSelected = {}
    )
}

/**
 * Landscape preview with instant peak selected, to check the safe-area padding and wide layout on
 * a large screen.
 */
@Preview(
    name = "Alarm settings — landscape",
    showBackground = true,
    showSystemUi = false,
    device = "spec:width=1280dp,height=800dp,orientation=landscape"
)
@Composable
private fun AlarmSettingsLandscapePreview() {
    AlarmSettingsScreen(
        uiState = AlarmSettingsUiState(selectedPattern = AlarmVibrationPattern.INSTANT_PEAK),
        onBackClick = {},
        onPatternSelected = {}
    )
}
