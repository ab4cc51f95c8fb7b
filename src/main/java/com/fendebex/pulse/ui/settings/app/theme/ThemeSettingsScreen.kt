/*
 * Shows a settings screen where the user picks one of three theme modes from a radio list. The
 * screen keeps no selection state of its own: the chosen key comes in as selectedThemeMode, and
 * taps go out through onThemeSelected, so the caller must pass the new key back for the radio mark
 * to move. ThemeSettingsScreen works out the colors and bottom padding, then hosts
 * ThemeSettingsContent inside a Scaffold with a back-navigating top bar. The previews render the
 * same screen inside a context whose night mode and app theme are set explicitly.
 */
package com.fendebex.pulse.ui.settings.app.theme

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexRadioRowGroup
import com.fendebex.commons.ui.FendebexRadioRowItem
import com.fendebex.commons.ui.FendebexSettingsScreenColors
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.commons.ui.fendebexSettingsScreenColors

@Composable
fun ThemeSettingsScreen(
    selectedThemeMode: String,
    onThemeSelected: (String) -> Unit,
    onBackClick: () -> Unit,
    isLandscape: Boolean = false
) {
    val colors = fendebexSettingsScreenColors(primaryAttr = R.attr.defaultHighlightColor)
    val density = LocalDensity.current
    // Landscape uses the fixed 72dp padding. Portrait adds the navigation bar inset to the
    // division_gap dimension, so the last row clears the system bar; for example, a 48px inset at
    // density 2 becomes 24dp plus the gap.
    val bottomContentPadding = if (isLandscape) {
        MainNavigationBottomContentPadding
    } else {
        // getBottom reports pixels, so the density scope is needed to convert the inset to Dp
        // before adding it to a dimension.
        with(density) { WindowInsets.navigationBars.getBottom(density).toDp() } +
            dimensionResource(R.dimen.division_gap)
    }

    // The Scaffold's innerPadding, which comes from the top bar and the custom content insets, is
    // applied to the content modifier so rows start below the app bar.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            FendebexTopAppBar(
                title = stringResource(R.string.APP_SETTINGS_MENU_ITEM_COLOR_THEME),
                variant = FendebexTopAppBarVariant.Small,
                colors = colors.topAppBarColors(),
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick
            )
        },
        containerColor = colors.backgroundColor,
        contentWindowInsets = fendebexScaffoldContentWindowInsets()
    ) { innerPadding ->
        ThemeSettingsContent(
            selectedThemeMode = selectedThemeMode,
            onThemeSelected = onThemeSelected,
            colors = colors,
            bottomContentPadding = bottomContentPadding,
            modifier = Modifier
                .fillMaxSize()
                .background(colors.backgroundColor)
                .padding(innerPadding)
        )
    }
}

/**
 * Lays out the radio group in a vertically scrolling column that fills the space left by the
 * Scaffold.
 */
@Composable
private fun ThemeSettingsContent(
    selectedThemeMode: String,
    colors: FendebexSettingsScreenColors,
    onThemeSelected: (String) -> Unit,
    bottomContentPadding: Dp,
    modifier: Modifier = Modifier
) {
    val horizontalPadding = dimensionResource(R.dimen.spacing_16dp)

    // The paddings come after verticalScroll in the chain, so they sit inside the scrolled
    // content; the bottom padding scrolls with the list instead of shrinking the viewport.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .fendebexHorizontalSafeAreaPadding()
            .padding(
                start = horizontalPadding,
                top = 0.dp,
                end = horizontalPadding,
                bottom = bottomContentPadding
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Highlights the item whose key equals selectedKey and reports a tapped item's key through
        // onSelectedKeyChange.
        FendebexRadioRowGroup(
            items = themeSettingsOptions(),
            selectedKey = selectedThemeMode,
            onSelectedKeyChange = onThemeSelected,
            modifier = Modifier.fillMaxWidth(),
            backgroundColor = colors.rowColor,
            pressedBackgroundColor = colors.pressedRowColor,
            titleColor = colors.textColor,
            radioSelectedColor = colors.primaryColor,
            subtitleColor = colors.subtitleColor,
            subtitleMaxLines = THEME_SETTINGS_SUBTITLE_MAX_LINES
        )
    }
}

/**
 * Builds the three options each time it composes, because titles come from string resources. The
 * keys are the only values ever passed to onThemeSelected, and callers are expected to supply one
 * of them as selectedThemeMode. Only the system option has a subtitle.
 */
@Composable
private fun themeSettingsOptions(): List<FendebexRadioRowItem<String>> {
    return listOf(
        FendebexRadioRowItem(
            key = "dark_theme",
            title = stringResource(R.string.THEME_DARK_IDENTIFIER)
        ),
        FendebexRadioRowItem(
            key = "light_theme",
            title = stringResource(R.string.THEME_LIGHT_IDENTIFIER)
        ),
        FendebexRadioRowItem(
            key = "system_theme",
            title = stringResource(R.string.THEME_MATCH_IDENTIFIER),
            subtitle = stringResource(R.string.THEME_MATCH_FOOTER)
        )
    )
}

@Preview(
    name = "Theme Settings - Dark",
    showBackground = true,
    uiMode = Configuration.UI_MODE_NIGHT_YES
)
@Composable
private fun ThemeSettingsDarkPreview() {
    ThemeSettingsPreviewContent(selectedThemeMode = "dark_theme")
}

@Preview(
    name = "Theme Settings - Light",
    showBackground = true,
    uiMode = Configuration.UI_MODE_NIGHT_NO
)
@Composable
private fun ThemeSettingsLightPreview() {
    ThemeSettingsPreviewContent(selectedThemeMode = "light_theme")
}

@Preview(
    name = "Theme Settings - Landscape",
    widthDp = 740,
    heightDp = 360,
    showBackground = true
)
@Composable
private fun ThemeSettingsLandscapePreview() {
    ThemeSettingsPreviewContent(selectedThemeMode = "system_theme")
}

/**
 * Shared body of the previews; it supplies no-op callbacks, so taps in a preview do not change the
 * selection.
 */
@Composable
private fun ThemeSettingsPreviewContent(
    selectedThemeMode: String
) {
    val baseContext = LocalContext.current
    // Keeps the preview in the night mode of the hosting configuration
    val isLightMode = (baseContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
        Configuration.UI_MODE_NIGHT_NO
    // Keyed on the base context and the mode, so the wrapped context is rebuilt only when either
    // changes, not on every recomposition.
    val previewContext = remember(baseContext, isLightMode) {
        val previewConfiguration = Configuration(baseContext.resources.configuration).apply {
            // Clears only the night bits before setting them, keeping the other uiMode bits such
            // as the UI type intact.
            uiMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                if (isLightMode) Configuration.UI_MODE_NIGHT_NO else Configuration.UI_MODE_NIGHT_YES
        }
        // Applying R.style.AppTheme lets theme attributes such as defaultHighlightColor resolve
        // when the screen reads its colors.
        ContextThemeWrapper(
            baseContext.createConfigurationContext(previewConfiguration),
            R.style.AppTheme
        )
    }

    // Overrides LocalContext so resource and theme lookups inside the screen use the preview
    // configuration instead of the host's.
    CompositionLocalProvider(LocalContext provides previewContext) {
        ThemeSettingsScreen(
            selectedThemeMode = selectedThemeMode,
            onThemeSelected = {},
            onBackClick = {}
        )
    }
}

/**
 * Bottom content padding used only in landscape, in place of the navigation bar inset.
 */
private val MainNavigationBottomContentPadding = 72.dp

/**
 * Caps the lines shown for any row subtitle; only the system-theme option has one.
 */
private const val THEME_SETTINGS_SUBTITLE_MAX_LINES = 4
