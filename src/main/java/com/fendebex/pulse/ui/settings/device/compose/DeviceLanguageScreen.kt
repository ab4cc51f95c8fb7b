/*
 * Shows a settings screen where the user picks a device language from radio rows, plus previews of
 * it in light and dark themes. DeviceLanguageScreen sets up a Scaffold with a pinned scrolling top
 * bar and hands the list to DeviceLanguageContent. That function turns the names into radio items
 * through deviceLanguageOptions and lays them out in a scrollable column. The screen keeps no
 * selection state of its own: the caller passes selectedKey in and gets the tapped key back
 * through onLanguageSelected, then must pass the new key back for the radio mark to move.
 */
package com.fendebex.pulse.ui.settings.device.compose

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexRadioRowGroup
import com.fendebex.commons.ui.FendebexRadioRowItem
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexThemeAttrColor
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding
import com.fendebex.pulse.ui.settings.navigation.settingsNavigationBarInsets

/**
 * A language row's key is this prefix plus the position of its name in languageNames, so
 * "language_1" means the second name; callers map keys back by index, not by name.
 */
const val DEVICE_LANGUAGE_KEY_PREFIX = "language_"

/**
 * Key of the first row, which follows the system language rather than a listed one.
 */
const val DEVICE_LANGUAGE_MATCH_SYSTEM_KEY = "match_system"

@Composable
fun DeviceLanguageScreen(
    languageNames: List<String>,
    selectedKey: String,
    onBackClick: () -> Unit,
    onLanguageSelected: (String) -> Unit,
) {
    val colors = fendebexSettingsScreenColors()
    val topAppBarState = rememberTopAppBarState()
    // The nested scroll connection links content scrolling to this behavior, so the bar switches
    // to the scrolledContainerColor set below once rows pass under it; pinned means the bar never
    // collapses.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(topAppBarState)

    // The content window insets given below set every side to 0.dp, so the Scaffold adds no system
    // insets; horizontal safe areas come from modifiers and the bottom inset is padded by hand in
    // DeviceLanguageContent.
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        containerColor = colors.backgroundColor,
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(R.string.DEVICE_SETTINGS_OPTION_DEVICE_LANGUAGE),
                variant = FendebexTopAppBarVariant.Small,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick,
                colors =
                    colors
                        .topAppBarColors()
                        .copy(
                            scrolledContainerColor = fendebexThemeAttrColor(R.attr.neutral300),
                        ),
                scrollBehavior = scrollBehavior,
            )
        },
        contentWindowInsets = WindowInsets(left = 0.dp),
    ) { innerPadding ->
        DeviceLanguageContent(
            languageNames = languageNames,
            selectedKey = selectedKey,
            rowColor = colors.rowColor,
            textColor = colors.textColor,
            subtitleColor = colors.subtitleColor,
            onLanguageSelected = onLanguageSelected,
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(colors.backgroundColor)
                    .padding(innerPadding),
        )
    }
}

@Composable
private fun DeviceLanguageContent(
    languageNames: List<String>,
    selectedKey: String,
    rowColor: Color,
    textColor: Color,
    subtitleColor: Color,
    onLanguageSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val radioRowHorizontalPadding = dimensionResource(R.dimen.spacing_16dp)
    // The navigation bar inset comes in pixels and is converted to dp with the current density;
    // for example, 48 px at density 2 gives 24.dp.
    val navigationInsetPadding = density.run { settingsNavigationBarInsets().getBottom(this).toDp() }
    val settingsContentBottomInset = navigationInsetPadding + settingsAccessoryContentPadding()
    // The total bottom padding is the navigation inset plus the accessory padding plus one
    // division gap, so the last row can scroll clear of the navigation bar.
    val contentBottomPadding = settingsContentBottomInset + dimensionResource(R.dimen.division_gap)
    val languageOptions = deviceLanguageOptions(languageNames)

    // Padding placed after verticalScroll is applied inside the scrolled content, so the bottom
    // space scrolls with the rows instead of shrinking the viewport.
    Column(
        modifier =
            modifier
                .verticalScroll(rememberScrollState())
                .fendebexHorizontalSafeAreaPadding()
                .padding(bottom = contentBottomPadding),
    ) {
        FendebexRadioRowGroup(
            items = languageOptions,
            selectedKey = selectedKey,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = radioRowHorizontalPadding),
            backgroundColor = rowColor,
            titleColor = textColor,
            subtitleColor = subtitleColor,
            onSelectedKeyChange = onLanguageSelected,
        )
    }
}

@Composable
private fun deviceLanguageOptions(languageNames: List<String>): List<FendebexRadioRowItem<String>> {
    val matchSystemTitle = stringResource(R.string.THEME_MATCH_IDENTIFIER)
    val matchSystemFooter = stringResource(R.string.LANGUAGE_MATCH_SYSTEM_FOOTER)
    return remember(languageNames, matchSystemTitle, matchSystemFooter) {
        buildList {
            add(
                FendebexRadioRowItem(
                    key = DEVICE_LANGUAGE_MATCH_SYSTEM_KEY,
                    title = matchSystemTitle,
                    subtitle = matchSystemFooter,
                ),
            )
            languageNames.forEachIndexed { index, languageName ->
                add(
                    FendebexRadioRowItem(
                        key = "$DEVICE_LANGUAGE_KEY_PREFIX$index",
                        title = languageName,
                    ),
                )
            }
        }
    }
}

@Preview
@Composable
private fun DeviceLanguageLightPreview() {
    DeviceLanguagePreviewContent(isLight = true)
}

@Composable
@Preview
private fun DeviceLanguagePortraitPreview() {
        DeviceLanguagePreviewContent(isLight = false)
}

@Composable
@Preview
private fun DeviceLanguageLandscapePreview() {
        // Dark theme with the second preview name selected.
        DeviceLanguagePreviewContent(
            isLight = false,
            selectedKey = "${DEVICE_LANGUAGE_KEY_PREFIX}1",
        )
}

@Composable
private fun DeviceLanguagePreviewContent(
    isLight: Boolean,
    selectedKey: String = DEVICE_LANGUAGE_MATCH_SYSTEM_KEY,
) {
    val baseContext = LocalContext.current
    // Forces the light or dark night mode so the preview renders with the requested theme.
    val previewThemeContext =
        remember(baseContext, isLight) {
            // The configuration is copied so the base context's own configuration is left
            // unchanged. The mask clears only the night bits before the chosen night flag is ORed
            // in, which keeps the other uiMode bits.
            val configuration =
                Configuration(baseContext.resources.configuration)
                    .apply {
                        uiMode =
                            (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                            if (isLight) {
                                Configuration.UI_MODE_NIGHT_NO
                            } else {
                                Configuration.UI_MODE_NIGHT_YES
                            }
                    }
            // Wrapping the context in AppTheme makes theme attributes such as neutral300 resolve
            // in the preview.
            android.view.ContextThemeWrapper(
                baseContext.createConfigurationContext(configuration),
                com.fendebex.commons.R.style.AppTheme,
            )
        }

    // Providing the wrapped context means LocalContext lookups inside the screen, such as
    // resources and theme attributes, read the forced night mode.
    CompositionLocalProvider(LocalContext provides previewThemeContext) {
        DeviceLanguageScreen(
            languageNames = previewLanguageNames(),
            selectedKey = selectedKey,
            onBackClick = {},
            onLanguageSelected = {},
        )
    }
}

/**
 * Fixed sample names, so the two language rows have keys language_0 and language_1.
 */
private fun previewLanguageNames(): List<String> = listOf("English", "Deutsch")
