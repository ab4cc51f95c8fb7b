package com.fendebex.pulse.ui.settings.app.countin

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexRadioRowGroup
import com.fendebex.commons.ui.FendebexRadioRowItem
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.pulse.ui.settings.compose.SettingsRowCornerStyle
import com.fendebex.pulse.ui.settings.compose.SettingsSwitchRow

private val SCREEN_HORIZONTAL_MARGIN = 16.dp
private val SECTION_SPACING = 28.dp
private val CONTENT_BOTTOM_PADDING = 28.dp
/**
 * This is a fixed bottom padding used inside the main navigation shell. No navigation bar inset is
 * added in that mode.
 */
private val MAIN_NAVIGATION_BOTTOM_CONTENT_PADDING = 72.dp
/**
 * This alpha is applied to the bar options while the master switch is off.
 */
private const val DISABLED_CONTENT_ALPHA = 0.5f
private const val MIN_COUNT_IN_BARS = 1
/**
 * These bounds must match the values offered by countInBarOptions (1, 2 and 3). Otherwise the
 * clamped selection could name a value with no option.
 */
private const val MAX_COUNT_IN_BARS = 3

/**
 * Main settings screen for managing metronome count-in configuration.
 *
 * ### Features:
 * - **Top App Bar**: Small, pinned toolbar with back navigation.
 * - **Main Toggle**: Master switch to enable/disable count-in functionality
 * - **Bars Configuration**: Radio group for selecting number of count-in bars (1-3)
 *   - Options are disabled (visible but non-interactive) when count-in is turned off
 * - **Mute Voice Toggle**: Switch to mute the voice count-in
 *   - Disabled when count-in is turned off
 *
 * @param isCountInEnabled Whether count-in is currently enabled (controls alpha/disabled state)
 * @param countInBars Current number of count-in bars setting (clamped to 1..3)
 * @param isMuteVoice Whether voice count-in is muted
 * @param onCountInEnabledChange Callback fired when user toggles the main count-in switch
 * @param onCountInBarsChange Callback fired when user selects a bars value
 * @param onMuteVoiceChange Callback fired when user toggles the mute voice switch
 * @param onBackClick Callback fired when user taps the back button
 * @param hasMainNavigation Whether the screen is presented inside the bottom navigation shell
 */
@Composable
fun CountInSettingsScreen(
    isCountInEnabled: Boolean,
    countInBars: Int,
    isMuteVoice: Boolean,
    onCountInEnabledChange: (Boolean) -> Unit,
    onCountInBarsChange: (Int) -> Unit,
    onMuteVoiceChange: (Boolean) -> Unit,
    onBackClick: () -> Unit,
    hasMainNavigation: Boolean = false
) {
    // Theme colors
    val backgroundColor = FendebexTopAppBarDefaults.themeColor(R.attr.neutral100)
    // This neutral200 color is passed as the primary color of both switch rows and as the row
    // color of the bars group.
    val toolbarForegroundColor = FendebexTopAppBarDefaults.themeColor(R.attr.neutral200)
    val topAppBarIconColor = FendebexTopAppBarDefaults.themeColor(R.attr.neutral500)
    val titleColor = FendebexTopAppBarDefaults.themeColor(R.attr.neutral900)
    val footerColor = FendebexTopAppBarDefaults.themeColor(R.attr.neutral800)
    val primaryColor = FendebexTopAppBarDefaults.themeColor(R.attr.defaultHighlightColor)

    // Scroll behavior for the top app bar
    val topAppBarState = rememberTopAppBarState()
    // The bar stays pinned while the list scrolls. The state still records scrolling, which the
    // bar can use to switch to the neutral300 scrolled container color. This only works because
    // the Scaffold forwards nested scroll events to this behavior.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(state = topAppBarState)
    // The density is needed to convert the navigation bar inset from pixels to dp below.
    val density = LocalDensity.current
    // Bottom content padding depends on navigation mode
    val contentPaddingBottom = if (hasMainNavigation) {
        MAIN_NAVIGATION_BOTTOM_CONTENT_PADDING
    } else {
        // Without the main navigation shell, the list clears the system navigation bar itself. The
        // inset arrives in pixels and is converted to dp before the margin is added. For example,
        // a 48px inset at density 2.0 gives 24dp + 28dp = 52dp.
        with(density) { WindowInsets.navigationBars.getBottom(density).toDp() } + CONTENT_BOTTOM_PADDING
    }

    // Main scaffold with scrollable content
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(id = R.string.APP_SETTINGS_COUNT_IN),
                variant = FendebexTopAppBarVariant.Small,
                colors = FendebexTopAppBarDefaults.colors(
                    containerColor = backgroundColor,
                    scrolledContainerColor = FendebexTopAppBarDefaults.themeColor(R.attr.neutral300),
                    titleColor = titleColor,
                    shadowColor = Color.Transparent
                ),
                scrollBehavior = scrollBehavior,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick
            )
        },
        containerColor = backgroundColor,
        contentWindowInsets = fendebexScaffoldContentWindowInsets()
    ) { scaffoldPadding: PaddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(color = backgroundColor)
                .padding(paddingValues = scaffoldPadding)
                .fendebexHorizontalSafeAreaPadding(),
            contentPadding = PaddingValues(
                start = SCREEN_HORIZONTAL_MARGIN,
                end = SCREEN_HORIZONTAL_MARGIN,
                bottom = contentPaddingBottom
            ),
            verticalArrangement = Arrangement.spacedBy(SECTION_SPACING)
        ) {
            item {
                // This row takes the neutral200 color as its primary color and the title color as
                // its second color. The mute row below uses the same mapping, so both switch rows
                // look alike.
                CountInMasterSwitchRow(
                    isCountInEnabled = isCountInEnabled,
                    primaryColor = toolbarForegroundColor,
                    toolbarForegroundColor = titleColor,
                    footerColor = footerColor,
                    onCountInEnabledChange = onCountInEnabledChange
                )
            }
            // The bars group sits between the master switch and the mute row, and SECTION_SPACING
            // separates each of the three items.
            item {
                // The value is clamped for display only, so the selection always matches one of
                // the three options (0 shows as 1, 5 shows as 3). The caller's stored value is
                // left unchanged until the user picks an option.
                CountInBarsRadioGroup(
                    isCountInEnabled = isCountInEnabled,
                    countInBars = countInBars.coerceIn(MIN_COUNT_IN_BARS, MAX_COUNT_IN_BARS),
                    primaryColor = primaryColor,
                    toolbarForegroundColor = toolbarForegroundColor,
                    titleColor = titleColor,
                    toolbarContainerColor = topAppBarIconColor,
                    footerColor = footerColor,
                    onCountInBarsChange = onCountInBarsChange
                )
            }
            item {
                // The mute row follows the master switch. It still shows the stored mute state
                // while count-in is off, but it cannot be toggled.
                CountInMuteVoiceSwitchRow(
                    isCountInEnabled = isCountInEnabled,
                    isMuteVoice = isMuteVoice,
                    primaryColor = toolbarForegroundColor,
                    toolbarForegroundColor = titleColor,
                    footerColor = footerColor,
                    onMuteVoiceChange = onMuteVoiceChange
                )
            }
        }
    }
}

/**
 * Composable for the main count-in enable/disable switch row.
 *
 * Displays a switch row that controls whether count-in is enabled.
 *
 * @param isCountInEnabled Current enabled state
 * @param primaryColor First row color
 * @param toolbarForegroundColor Second row color
 * @param footerColor Color for the footer description
 * @param onCountInEnabledChange Callback fired when switch is toggled
 */
@Composable
private fun CountInMasterSwitchRow(
    isCountInEnabled: Boolean,
    primaryColor: Color,
    toolbarForegroundColor: Color,
    footerColor: Color,
    onCountInEnabledChange: (Boolean) -> Unit
) {
    // The 16dp screen margin comes from the LazyColumn content padding, so the row adds no
    // horizontal padding of its own.
    SettingsSwitchRow(
        titleRes = R.string.APP_SETTINGS_COUNT_IN,
        subtitle = stringResource(id = R.string.APP_SETTINGS_COUNT_IN_MAIN_SWITCH_FOOTER),
        style = SettingsRowCornerStyle.SINGLE,
        checked = isCountInEnabled,
        backgroundColor = primaryColor,
        titleColor = toolbarForegroundColor,
        subtitleColor = footerColor,
        horizontalPadding = 0.dp,
        onCheckedChange = onCountInEnabledChange
    )
}

/**
 * Composable for the count-in bars radio button group.
 *
 * Displays a radio button group with options for 1, 2, or 3 count-in bars.
 * The options are disabled (alpha applied) when count-in is not enabled.
 *
 * @param isCountInEnabled Whether the main count-in switch is enabled
 * @param countInBars Currently selected number of bars (1..3)
 * @param primaryColor Color for selected item highlighting
 * @param toolbarForegroundColor Row color
 * @param titleColor Title color for radio button text
 * @param toolbarContainerColor Secondary row color
 * @param footerColor Color for the footer description
 * @param onCountInBarsChange Callback fired when user selects a bars value
 */
@Composable
private fun CountInBarsRadioGroup(
    isCountInEnabled: Boolean,
    countInBars: Int,
    primaryColor: Color,
    toolbarForegroundColor: Color,
    titleColor: Color,
    toolbarContainerColor: Color,
    footerColor: Color,
    onCountInBarsChange: (Int) -> Unit
) {
    // Items built with enabled = false are drawn at DISABLED_CONTENT_ALPHA (0.5). The current
    // selection stays visible while count-in is off.
    FendebexRadioRowGroup(
        items = countInBarOptions(isCountInEnabled = isCountInEnabled),
        selectedKey = countInBars,
        onSelectedKeyChange = onCountInBarsChange,
        modifier = Modifier.fillMaxWidth(),
        backgroundColor = toolbarForegroundColor,
        titleColor = titleColor,
        disabledAlpha = DISABLED_CONTENT_ALPHA,
        radioSelectedColor = primaryColor,
        pressedBackgroundColor = toolbarContainerColor,
        subtitleColor = footerColor
    )
}

/**
 * Composable for the mute voice switch row.
 *
 * Displays a switch row that controls whether voice count-in is muted.
 * The switch is disabled when the main count-in switch is off.
 *
 * @param isCountInEnabled Whether the main count-in switch is enabled
 * @param isMuteVoice Current mute voice state
 * @param primaryColor First row color
 * @param toolbarForegroundColor Second row color
 * @param footerColor Color for the footer description
 * @param onMuteVoiceChange Callback fired when switch is toggled
 */
@Composable
private fun CountInMuteVoiceSwitchRow(
    isCountInEnabled: Boolean,
    isMuteVoice: Boolean,
    primaryColor: Color,
    toolbarForegroundColor: Color,
    footerColor: Color,
    onMuteVoiceChange: (Boolean) -> Unit
) {
    SettingsSwitchRow(
        titleRes = R.string.APP_SETTINGS_COUNT_IN_MUTE_VOICE_TITLE,
        subtitle = stringResource(id = R.string.APP_SETTINGS_COUNT_IN_MUTE_VOICE_FOOTER),
        style = SettingsRowCornerStyle.SINGLE,
        checked = isMuteVoice,
        backgroundColor = primaryColor,
        titleColor = toolbarForegroundColor,
        subtitleColor = footerColor,
        enabled = isCountInEnabled,
        horizontalPadding = 0.dp,
        onCheckedChange = onMuteVoiceChange
    )
}

/**
 * Return the list of count-in bar options as radio button items.
 *
 * @param isCountInEnabled Whether count-in is enabled (affects disabled state of items)
 * @return List of [FendebexRadioRowItem] for 1/2/3 bars
 */
@Composable
private fun countInBarOptions(isCountInEnabled: Boolean): List<FendebexRadioRowItem<Int>> = listOf(
    FendebexRadioRowItem(
        key = 1,
        title = stringResource(id = R.string.METRONOME_COUNT_SETTINGS_1_BAR),
        enabled = isCountInEnabled // Items are disabled while count-in is off
    ),
    FendebexRadioRowItem(
        key = 2,
        title = stringResource(id = R.string.METRONOME_COUNT_SETTINGS_2_BARS),
        enabled = isCountInEnabled
    ),
    FendebexRadioRowItem(
        key = 3,
        title = stringResource(id = R.string.METRONOME_COUNT_SETTINGS_3_BARS),
        enabled = isCountInEnabled
    )
)

@Preview(name = "Count-in Settings - Light - Enabled", showBackground = true)
@Composable
private fun CountInSettingsLightPreview() {
    // This preview shows the light theme with count-in on, so every row is interactive.
    CountInSettingsPreview(isLight = true, isEnabled = true)
}

@Preview(name = "Count-in Settings - Dark - Disabled", showBackground = true)
@Composable
private fun CountInSettingsDarkDisabledPreview() {
    // This preview shows the dark theme with count-in off, so the bar options and the mute row
    // appear disabled.
    CountInSettingsPreview(isLight = false, isEnabled = false)
}

/**
 * Both previews share this body. Only the theme and the master switch differ. The bar count is
 * fixed at 1 and all callbacks do nothing.
 */
@Composable
private fun CountInSettingsPreview(isLight: Boolean, isEnabled: Boolean) {
    val previewContext = LocalContext.current
    // Keying on the context and isLight means the themed context is rebuilt only when one of them
    // changes, not on every recomposition.
    val themedContext = remember(previewContext, isLight) {
        val configuration = Configuration(previewContext.resources.configuration).apply {
            // Only the night-mode bits of uiMode are cleared and then set, so the other UI mode
            // bits are kept. For example, clearing UI_MODE_NIGHT_YES and setting UI_MODE_NIGHT_NO
            // turns a dark configuration into a light one.
            uiMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                if (isLight) {
                    Configuration.UI_MODE_NIGHT_NO
                } else {
                    Configuration.UI_MODE_NIGHT_YES
                }
        }
        // The reconfigured context is wrapped in AppTheme so that the theme attributes read for
        // the screen's colors resolve for the chosen night mode.
        ContextThemeWrapper(
            previewContext.createConfigurationContext(configuration),
            R.style.AppTheme
        )
    }

    // Every composable under this call sees the themed context in place of the preview's own
    // context.
    CompositionLocalProvider(LocalContext provides themedContext) {
        CountInSettingsScreen(
            isCountInEnabled = isEnabled,
            countInBars = 1,
            isMuteVoice = false,
            onCountInEnabledChange = {},
            onCountInBarsChange = {},
            onMuteVoiceChange = {},
            onBackClick = {}
        )
    }
}
