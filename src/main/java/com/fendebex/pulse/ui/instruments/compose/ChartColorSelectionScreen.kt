/*
 * Draws a full-screen chart color picker: a top app bar with a navigation action and a save
 * action, above a scrollable rounded panel of color options laid out three per row. The caller
 * owns the selection. The screen only reads selectedIndex and reports taps through
 * onColorSelected, so the highlighted swatch moves only when the caller passes a new index back
 * in. Options come from InstrumentChartColorOption.all() and are matched to the selection by their
 * index field. The preview functions wrap the screen in a context forced into light or dark mode.
 */
package com.fendebex.pulse.ui.instruments.compose

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarTextAction
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding
import com.fendebex.pulse.ui.settings.navigation.settingsNavigationBarInsets

/**
 * Sets the number of tiles in each grid row, and also how many spacers pad a short final row.
 */
private const val CHART_COLOR_COLUMN_COUNT = 3

/**
 * The screen keeps no state of its own. When isDoneEnabled is false, the save action gets a null
 * handler instead of onDoneClick.
 */
@Composable
fun ChartColorSelectionScreen(
    selectedIndex: Int,
    isDoneEnabled: Boolean,
    onColorSelected: (Int) -> Unit,
    onBackClick: () -> Unit,
    onDoneClick: () -> Unit,
    modifier: Modifier = Modifier,
    navigationType: FendebexTopAppBarNavigationType = FendebexTopAppBarNavigationType.Close,
) {
    // These colors are read from theme attributes, so they follow the theme and day/night mode of
    // the current context, which the previews depend on.
    val background = getThemeColor(R.attr.neutral200)
    val titleColor = getThemeColor(R.attr.neutral900)
    val highlightColor = getThemeColor(R.attr.defaultHighlightColor)

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FendebexTopAppBar(
            title = stringResource(R.string.CHART_COLOR),
            variant = FendebexTopAppBarVariant.Small,
            colors = FendebexTopAppBarColors(
                containerColor = background,
                scrolledContainerColor = background,
                titleColor = titleColor,
                navigationIconColor = highlightColor,
                actionColor = highlightColor,
                iconContainerColor = Color.Transparent,
                shadowColor = Color.Transparent,
            ),
            navigationType = navigationType,
            onNavigationClick = onBackClick,
            actions = {
                // A null click handler disables the action
                FendebexTopAppBarTextAction(
                    text = stringResource(R.string.LIBRARY_CREATE_RHYTHM_SAVE),
                    onClick = if (isDoneEnabled) onDoneClick else null,
                )
            },
        )
        // weight(1f) gives this column the height left under the app bar, which gives
        // verticalScroll a bounded viewport. The inset and bottom padding come after
        // verticalScroll, so they sit inside the scrolling content and the last row can be
        // scrolled past them.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .windowInsetsPadding(settingsNavigationBarInsets())
                .fendebexScreenHorizontalPadding()
                .padding(
                    bottom = dimensionResource(R.dimen.spacing_40dp) + settingsAccessoryContentPadding(),
                ),
        ) {
            ChartColorGrid(
                selectedIndex = selectedIndex,
                onColorSelected = onColorSelected,
            )
        }
    }
}

@Composable
private fun ChartColorGrid(
    selectedIndex: Int,
    onColorSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The 16dp value sets both the panel's inner padding and the vertical gap between rows, while
    // the 8dp value sets the horizontal gap between tiles within a row.
    val horizontalSpacing = dimensionResource(R.dimen.spacing_16dp)
    val rowSpacing = dimensionResource(R.dimen.spacing_8dp)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(getThemeColor(R.attr.neutral100))
            .padding(horizontalSpacing),
        verticalArrangement = Arrangement.spacedBy(horizontalSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        // chunked splits the options into rows of at most three. For example, if all() returned 8
        // options, the rows would hold 3, 3 and 2 tiles, and the last row would get one spacer.
        InstrumentChartColorOption.all()
            .chunked(CHART_COLOR_COLUMN_COUNT)
            .forEach { rowOptions ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(rowSpacing),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Selection compares option.index, not the option's position in the list, so
                    // it matches the value sent through onColorSelected. A selectedIndex that no
                    // option carries leaves every tile unselected.
                    rowOptions.forEach { option ->
                        ChartColorGridItem(
                            option = option,
                            isSelected = option.index == selectedIndex,
                            onClick = { onColorSelected(option.index) },
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // Fill a short last row so its items keep the same width
                    repeat(CHART_COLOR_COLUMN_COUNT - rowOptions.size) {
                        // The spacer has the same weight as a tile, so in the 3, 3, 2 case each of
                        // the last two tiles still takes a third of the row rather than half.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
    }
}

@Composable
private fun ChartColorGridItem(
    option: InstrumentChartColorOption,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The 67dp minimum height keeps tiles with one-line and two-line labels at a similar size.
    // clip comes before clickable, so the press indication stays inside the rounded corners.
    Column(
        modifier = modifier
            .heightIn(min = 67.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ChartColorSelectionSwatch(
            color = option.color,
            isSelected = isSelected,
        )
        // The label fills the tile width so that centered text is centered across the whole tile.
        // Long names stop at two lines with an ellipsis.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            text = stringResource(option.titleRes),
            color = getThemeColor(R.attr.neutral900),
            style = FendebexTypography.bodySmall,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun ChartColorSelectionSwatch(
    color: Color,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
) {
    // The fixed 44dp box keeps the tile layout the same whether or not the swatch is selected.
    Box(
        modifier = modifier.size(44.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Box children are drawn in order, back to front. The result is a 2dp Primary500 ring
        // ((38−34)/2), then a 3dp gap in the panel color ((34−28)/2), around a 28dp swatch.
        if (isSelected) {
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .background(colorResource(R.color.Primary500)),
            )
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(getThemeColor(R.attr.neutral100)),
            )
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(color),
            )
        } else {
            // An unselected swatch is 30dp, slightly larger than the 28dp inner swatch of a
            // selected one.
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(color),
            )
        }
    }
}

@Preview
@Composable
private fun ChartColorSelectionScreenDarkPreview() {
    ChartColorSelectionScreenPreview(isLightMode = false)
}

@Preview
@Composable
private fun ChartColorSelectionScreenLightPreview() {
    ChartColorSelectionScreenPreview(isLightMode = true)
}

@Preview
@Composable
private fun ChartColorSelectionScreenLandscapePreview() {
    ChartColorSelectionScreenPreview(isLightMode = false)
}

@Composable
private fun ChartColorSelectionScreenPreview(isLightMode: Boolean) {
    val baseContext = LocalContext.current
    // Force the requested day/night mode on the preview context
    val previewContext = remember(baseContext, isLightMode) {
        val configuration = Configuration(baseContext.resources.configuration).apply {
            // The inverted mask clears only the night bits and keeps the rest of uiMode. The
            // chosen NIGHT_NO or NIGHT_YES flag is then ORed in.
            uiMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or if (isLightMode) {
                Configuration.UI_MODE_NIGHT_NO
            } else {
                Configuration.UI_MODE_NIGHT_YES
            }
        }
        // createConfigurationContext returns resources for the forced mode, and the
        // ContextThemeWrapper applies AppTheme on top, so theme attributes resolve in that mode.
        ContextThemeWrapper(
            baseContext.createConfigurationContext(configuration),
            R.style.AppTheme,
        )
    }

    // Providing LocalContext here makes lookups inside the screen, such as stringResource and
    // colorResource, read from the preview context.
    CompositionLocalProvider(LocalContext provides previewContext) {
        // With selectedIndex 3, the option whose index is 3 is drawn with the selection ring, and
        // the save action is enabled.
        ChartColorSelectionScreen(
            selectedIndex = 3,
            isDoneEnabled = true,
            onColorSelected = {},
            onBackClick = {},
            onDoneClick = {},
        )
    }
}
