/*
 * Shows a scrollable picker of instrument types grouped by family, with the top bar, rows and
 * colours all taken from theme attributes. InstrumentTypeScreen builds a Scaffold with a pinned
 * top bar. Inside it goes one InstrumentTypeFamilySection per family, and each section turns its
 * parallel title and id lists into InstrumentTypeRow items. A row's click sends its id up through
 * onInstrumentClick. The custom-type prompt is added only after a non-empty list, and while
 * isLoading is true a centred progress indicator is drawn above everything. The previews wrap the
 * screen in a context with a forced night mode, so light and dark resources can be compared.
 */
package com.fendebex.pulse.ui.instruments.compose

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.instruments.model.InstrumentTypesWithFamilyModel
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding
import com.fendebex.pulse.ui.settings.navigation.settingsNavigationBarInsets

/**
 * Instrument type selection: family headers, list rows, a custom instrument
 * type prompt below the list and an optional loading indicator.
 */
@Composable
fun InstrumentTypeScreen(
    instrumentFamilies: List<InstrumentTypesWithFamilyModel>,
    isLoading: Boolean,
    onBackClick: () -> Unit,
    onInstrumentClick: (String) -> Unit,
    onCustomInstrumentClick: () -> Unit,
    modifier: Modifier = Modifier,
    navigationType: FendebexTopAppBarNavigationType? = FendebexTopAppBarNavigationType.Close,
) {
    // Colours come from theme attributes through getThemeColor, so they follow whatever theme the
    // current context carries; brandColor and progressColor read the same attribute.
    val backgroundColor = getThemeColor(R.attr.neutral200)
    val onSurfaceColor = getThemeColor(R.attr.neutral900)
    val brandColor = getThemeColor(R.attr.defaultHighlightColor)
    val progressColor = getThemeColor(R.attr.defaultHighlightColor)
    val divisionGap = dimensionResource(R.dimen.division_gap)

    // The scrolled container colour is the same as the resting colour, so the bar looks the same
    // whether or not the content under it has scrolled.
    val topAppBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    val topAppBarColors = FendebexTopAppBarColors(
        containerColor = backgroundColor,
        scrolledContainerColor = backgroundColor,
        titleColor = onSurfaceColor,
        navigationIconColor = brandColor,
        actionColor = brandColor,
        iconContainerColor = Color.Transparent,
        shadowColor = Color.Transparent,
    )

    // The Box lets the loading overlay, declared after the Scaffold, stack on top of it, because
    // later children of a Box draw above earlier ones.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.TopStart,
    ) {
        // The nestedScroll connection must sit on an ancestor of the scrolling Column so that its
        // scroll deltas reach the top bar's scroll behaviour.
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
                .nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
            topBar = {
                FendebexScrollableTopAppBar(
                    title = stringResource(R.string.INSTRUMENT_TYPE_TITLE),
                    variant = FendebexTopAppBarVariant.Small,
                    colors = topAppBarColors,
                    scrollBehavior = topAppBarScrollBehavior,
                    navigationType = navigationType ?: FendebexTopAppBarNavigationType.Close,
                    onNavigationClick = onBackClick,
                )
            },
            containerColor = backgroundColor,
            contentWindowInsets = fendebexScaffoldContentWindowInsets(),
        ) { paddingValues ->
            val scrollState = rememberScrollState()
            // Modifier order matters here. padding(paddingValues) comes before verticalScroll, so
            // the viewport starts below the top bar. The insets and the horizontal padding come
            // after it, so they apply to the content and scroll along with it.
            val screenWidthModifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(scrollState)
                .windowInsetsPadding(settingsNavigationBarInsets())
                .fendebexScreenHorizontalPadding()

            // The bottom padding is spacing_40dp plus the accessory padding, so the last element
            // can scroll that far clear of the viewport's bottom edge.
            Column(
                modifier = screenWidthModifier
                    .padding(bottom = dimensionResource(R.dimen.spacing_40dp) + settingsAccessoryContentPadding()),
            ) {
                // A gap goes only before families after the first. With two families that gives
                // one gap between them and none above the first header.
                instrumentFamilies.forEachIndexed { index, item ->
                    if (index > 0) {
                        Spacer(Modifier.height(divisionGap))
                    }
                    InstrumentTypeFamilySection(
                        item = item,
                        onInstrumentClick = onInstrumentClick,
                    )
                }
                // With an empty list the Column stays empty and no prompt appears, so during a
                // load with no data only the indicator is visible.
                if (instrumentFamilies.isNotEmpty()) {
                    Spacer(Modifier.height(divisionGap))
                    GeneralInScreenPopup(
                        iconRes = com.fendebex.pulse.R.drawable.ic_instrument_type,
                        title = stringResource(R.string.CUSTOM_INSTRUMENT_TYPE_PROMPT_TITLE),
                        description = stringResource(R.string.CUSTOM_INSTRUMENT_TYPE_PROMPT_SUBTITLE),
                        primaryButtonText = stringResource(R.string.ADD_CUSTOM_INSTRUMENT_TYPE_BUTTON_TITLE),
                        onPrimaryClick = onCustomInstrumentClick,
                    )
                }
            }
        }
        // While isLoading is true, the indicator is centred across the whole screen area,
        // including the top bar, and not only inside the Scaffold content.
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = progressColor)
            }
        }
    }
}

/**
 * One family: a single-line header above a rounded block of rows.
 */
@Composable
private fun InstrumentTypeFamilySection(
    item: InstrumentTypesWithFamilyModel,
    onInstrumentClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // A null family title becomes an empty string, so the header line and its bottom padding
        // still take up space.
        Text(
            text = item.instrumentFamilyTitle.orEmpty(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = dimensionResource(R.dimen.spacing_10dp)),
            style = FendebexTypography.bodyMedium,
            color = getThemeColor(R.attr.neutral800),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Clipping the whole block to a 16dp rounded shape rounds only the outer corners of the
        // first and last rows. The 2dp spacedBy gaps let the background behind show through as
        // thin separators.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp)),
            verticalArrangement = Arrangement.spacedBy(INSTRUMENT_TYPE_ROW_GAP),
        ) {
            // Titles drive the loop and ids are matched by position. If a family has three titles
            // but two ids, the third row reports an empty string. Ids beyond the last title are
            // never shown.
            item.instrumentDefaultTitle.forEachIndexed { index, title ->
                val instrumentId = item.instrumentDefaultIds.getOrNull(index) ?: ""
                // remember keyed on the callback and the id keeps the same lambda instance across
                // recompositions. It is rebuilt only when either key changes.
                val onRowClick = remember(onInstrumentClick, instrumentId) {
                    { onInstrumentClick(instrumentId) }
                }
                InstrumentTypeRow(
                    label = title,
                    onClick = onRowClick,
                )
            }
        }
    }
}

@Composable
private fun InstrumentTypeRow(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The background is applied before clickable, so the click indication draws over the fill. The
    // horizontal padding comes after clickable, so the touch target covers the full row width.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.fendebex_single_line_row_height))
            .background(getThemeColor(R.attr.neutral100))
            .clickable(onClick = onClick)
            .padding(horizontal = dimensionResource(R.dimen.spacing_16dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One line with an ellipsis keeps long labels from growing past the fixed row height.
        Text(
            text = label,
            modifier = Modifier.fillMaxWidth(),
            style = FendebexTypography.titleLargeNormal,
            color = getThemeColor(R.attr.neutral900),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Vertical space between rows inside one family block, not between families.
 */
private val INSTRUMENT_TYPE_ROW_GAP = 2.dp

@Composable
@Preview(
    name = "Dark screen",
    showBackground = true,
    showSystemUi = true,
    uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
    widthDp = 411,
    heightDp = 891,
)
/**
 * Dark theme in a portrait phone size of 411 by 891 dp.
 */
private fun InstrumentTypeScreenDarkPreview() {
    InstrumentTypeScreenPreview(isLightTheme = false)
}

@Composable
@Preview(
    name = "Light screen",
    showBackground = true,
    showSystemUi = true,
    uiMode = Configuration.UI_MODE_NIGHT_NO or Configuration.UI_MODE_TYPE_NORMAL,
    widthDp = 411,
    heightDp = 891,
)
/**
 * Same size as the dark preview, with night mode forced off.
 */
private fun InstrumentTypeScreenLightPreview() {
    InstrumentTypeScreenPreview(isLightTheme = true)
}

@Composable
@Preview(
    name = "Landscape",
    showBackground = true,
    showSystemUi = true,
    uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
    widthDp = 891,
    heightDp = 411,
)
/**
 * Landscape swaps the portrait width and height and uses the dark theme.
 */
private fun InstrumentTypeScreenLandscapePreview() {
    InstrumentTypeScreenPreview(isLightTheme = false)
}

@Composable
private fun InstrumentTypeScreenPreview(
    isLightTheme: Boolean,
) {
    // This context is the base for the themed copy built below.
    val base = LocalContext.current
    // Keyed on isLightTheme and the base context, so the wrapper is rebuilt only when either one
    // changes.
    val themedContext = remember(isLightTheme, base) {
        // The Configuration is copied first, so the base context's own configuration is not
        // changed.
        val config = Configuration(base.resources.configuration).apply {
            // The night bits are cleared with the inverted mask, then one night value is set, and
            // every other bit is kept. For example, a base of NIGHT_YES or TYPE_NORMAL with
            // isLightTheme true gives NIGHT_NO or TYPE_NORMAL.
            uiMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                if (isLightTheme) Configuration.UI_MODE_NIGHT_NO else Configuration.UI_MODE_NIGHT_YES
        }
        // createConfigurationContext gives resources that pick qualifiers by the forced night
        // mode, and the wrapper applies R.style.AppTheme on top of them.
        ContextThemeWrapper(
            base.createConfigurationContext(config),
            R.style.AppTheme,
        )
    }
    // The sample data is remembered without keys, so it is built once per preview composition. Its
    // id and title lists have equal lengths, so every row gets a real id.
    val previewFamilies = remember {
        listOf(
            InstrumentTypesWithFamilyModel(
                instrumentDefaultIds = listOf("piano", "keyboard", "organ", "accordion"),
                instrumentDefaultTitle = listOf("Piano", "Electric keyboard", "Organ", "Accordion"),
                instrumentFamilyTitle = "Keyboard family",
            ),
            InstrumentTypesWithFamilyModel(
                instrumentDefaultIds = listOf("acoustic", "electric", "bass", "ukulele"),
                instrumentDefaultTitle = listOf("Acoustic guitar", "Electric guitar", "Bass guitar", "Ukulele"),
                instrumentFamilyTitle = "Strings family",
            ),
        )
    }
    // Providing the themed context as LocalContext makes lookups that read it, such as
    // stringResource and dimensionResource, resolve under the forced night mode. Every callback is
    // a no-op.
    CompositionLocalProvider(LocalContext provides themedContext) {
        InstrumentTypeScreen(
            instrumentFamilies = previewFamilies,
            isLoading = false,
            onBackClick = {},
            onInstrumentClick = {},
            onCustomInstrumentClick = {},
        )
    }
}
