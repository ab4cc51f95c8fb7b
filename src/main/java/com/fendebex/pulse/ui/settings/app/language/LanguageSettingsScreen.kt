/*
 * Shows a list of language choices as single-select radio rows under a top bar with a back button.
 * The caller passes in the rows with the current choice already marked. The screen turns those
 * rows into radio items keyed by language code, takes the first row flagged as selected as the
 * selected key, and maps a picked key back to its row for onLanguageClick. One pinned scroll
 * behavior is shared by the Scaffold's nested scroll and the top bar, so the bar changes to its
 * scrolled color while the list scrolls.
 */
package com.fendebex.pulse.ui.settings.app.language

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexLazyRadioRowGroup
import com.fendebex.commons.ui.FendebexRadioRowItem
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.commons.ui.fendebexSettingsScreenColors

/**
 * Stateless App Settings Language screen.
 *
 * [languages] already carries the language rows and the current selection.
 */
@Composable
fun LanguageSettingsScreen(
    languages: List<LanguageSettingsItem>,
    onBackClick: () -> Unit,
    onLanguageClick: (LanguageSettingsItem) -> Unit,
    hasMainNavigation: Boolean = false,
) {
    // One color set drives the top bar, the screen and list background, the rows, the pressed
    // state and the text, so everything follows the same settings theme.
    val colors = fendebexSettingsScreenColors(pressedRowAttr = R.attr.defaultHighlightColor)
    val density = LocalDensity.current
    // Above the main navigation a fixed gap is enough; otherwise the list also clears the system navigation bar.
    val contentBottomPadding =
        if (hasMainNavigation) {
            MainNavigationBottomContentPadding
        } else {
            // The inset is read in pixels and converted to dp. For example, a 132 px inset at
            // density 2.75 becomes 48dp, and adding 24dp gives 72dp.
            with(density) { WindowInsets.navigationBars.getBottom(this).toDp() } + LegacyBottomContentPadding
        }

    // The Scaffold's nestedScroll and the top bar must get this same behavior instance, or the bar
    // will not react to the list's scrolling.
    val scrollBehavior =
        TopAppBarDefaults.pinnedScrollBehavior(
            rememberTopAppBarState(),
        )
    // Only the color used once content scrolls under the bar is replaced; the other top bar colors
    // stay as the theme sets them.
    val topAppBarColors =
        colors.topAppBarColors().copy(
            scrolledContainerColor = FendebexTopAppBarDefaults.themeColor(R.attr.neutral300),
        )
    // If no row is flagged, this is null and no radio is shown as checked; if several rows are
    // flagged, only the first one counts.
    val selectedLanguageCode = languages.firstOrNull { it.isSelected }?.languageCode
    // The items are rebuilt only when languages changes, and each item's key is its language code.
    // If two rows share a code, a pick resolves to the first of them.
    val items =
        remember(languages) {
            languages.map { language ->
                FendebexRadioRowItem(
                    key = language.languageCode,
                    title = language.languageTitle,
                )
            }
        }

    Scaffold(
        modifier =
            Modifier
                .fillMaxSize()
                .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(R.string.APP_SETTINGS_MENU_ITEM_LANGUAGE),
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                colors = topAppBarColors,
                variant = FendebexTopAppBarVariant.Small,
                scrollBehavior = scrollBehavior,
            )
        },
        containerColor = colors.backgroundColor,
        contentWindowInsets = fendebexScaffoldContentWindowInsets(),
    ) { innerPadding ->
        // Rows are keyed by language code; a selected code is mapped back to its item.
        val onSelectLanguage: (String) -> Unit =
            remember(languages, onLanguageClick) {
                { code ->
                    languages.firstOrNull { it.languageCode == code }?.let(onLanguageClick)
                }
            }

        // The background is applied before innerPadding so its color also fills the area under the
        // bars. The bottom contentPadding sits inside the scrolling list, so the last row can
        // scroll clear of the bottom gap.
        FendebexLazyRadioRowGroup(
            items = items,
            selectedKey = selectedLanguageCode,
            onSelectedKeyChange = onSelectLanguage,
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(colors.backgroundColor)
                    .padding(innerPadding)
                    .fendebexHorizontalSafeAreaPadding(),
            contentPadding =
                PaddingValues(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = contentBottomPadding,
                ),
            backgroundColor = colors.rowColor,
            pressedBackgroundColor = colors.pressedRowColor,
            titleColor = colors.textColor,
            subtitleColor = colors.subtitleColor,
        )
    }
}

/**
 * The fixed bottom gap used when the screen sits above the main navigation.
 */
private val MainNavigationBottomContentPadding = 72.dp
/**
 * Added on top of the system navigation bar inset when there is no main navigation.
 */
private val LegacyBottomContentPadding = 24.dp

@Preview(device = Devices.PIXEL_4, showSystemUi = true)
@Composable
private fun LanguageSettingsPortraitPreview() {
    LanguageSettingsPreviewContent()
}

@Preview(device = Devices.PIXEL_4, showSystemUi = true)
@Composable
private fun LanguageSettingsLandscapePreview() {
    LanguageSettingsPreviewContent()
}

/**
 * Shared sample data for both previews, with English selected and no-op callbacks.
 * hasMainNavigation is left at its default, so the previews show the inset-based bottom padding.
 */
@Composable
private fun LanguageSettingsPreviewContent() {
    LanguageSettingsScreen(
        languages =
            listOf(
                LanguageSettingsItem(languageCode = "en", languageTitle = "English", isSelected = true),
                LanguageSettingsItem(languageCode = "de", languageTitle = "Deutsch", isSelected = false),
                LanguageSettingsItem(languageCode = "fr", languageTitle = "Français", isSelected = false),
                LanguageSettingsItem(languageCode = "ja", languageTitle = "日本語", isSelected = false),
            ),
        onBackClick = {},
        onLanguageClick = {},
    )
}
