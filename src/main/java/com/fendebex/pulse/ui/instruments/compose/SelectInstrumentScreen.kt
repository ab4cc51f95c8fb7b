/*
 * Draws a picker where the user chooses one of their instruments by radio-style rows and can save,
 * clear or add. SelectInstrumentScreen owns the top bar, a floating add button and a loading
 * overlay layered in a Box. It hands the list to SelectInstrumentContent, which maps each
 * MyInstrumentsModel to a row model, finds the selected index by id, scrolls to it, and lays out
 * the rows followed by a clear action and explainers. Each row is drawn by SelectInstrumentRow.
 * The state is owned by the caller and flows in as parameters; every user action goes back out
 * through a callback.
 */
package com.fendebex.pulse.ui.instruments.compose

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralTextActionRow
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarTextAction
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.instruments.model.MyInstrumentsModel

/**
 * Gap between the add button and the end edge, applied after the safe-area and navigation-bar
 * insets so it adds to them.
 */
private val SELECT_INSTRUMENT_FAB_END_PADDING = 24.dp

/**
 * Also passed to instrumentListFabAwareBottomPadding, so the list's bottom padding and the
 * button's offset grow or shrink together.
 */
private val SELECT_INSTRUMENT_FAB_BOTTOM_PADDING = 16.dp

/**
 * Vertical padding inside each row, on top of the shared horizontal spacing_16dp.
 */
private val SELECT_INSTRUMENT_ROW_VERTICAL_PADDING = 18.dp

/**
 * Vertical gap between a row's title and its details text.
 */
private val SELECT_INSTRUMENT_ROW_DETAIL_SPACING = 2.dp

/**
 * Full-screen instrument picker with a save action, an add button and a loading overlay.
 */
@Composable
fun SelectInstrumentScreen(
    instruments: List<MyInstrumentsModel>,
    selectedInstrumentId: String?,
    isLoading: Boolean,
    showFirstExplainer: Boolean,
    showSecondExplainer: Boolean,
    hasChanges: Boolean,
    onBackClick: () -> Unit,
    onSaveClick: () -> Unit,
    onAddInstrumentClick: () -> Unit,
    onClearSelectionClick: () -> Unit,
    onInstrumentSelected: (MyInstrumentsModel, Int) -> Unit,
    onPersonalizeClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Colors are read per composition from theme attributes rather than fixed values, so they
    // follow the active theme, including night mode.
    val surfaceColor = getThemeColor(attr = R.attr.neutral200)
    val titleColor = getThemeColor(attr = R.attr.neutral900)
    val actionColor = getThemeColor(attr = R.attr.defaultHighlightColor)
    val progressColor = getThemeColor(attr = R.attr.defaultHighlightColor)
    // The arguments are positional, so each color's role is set by the parameter order of
    // FendebexTopAppBarColors; swapping two arguments changes which bar element gets which color.
    val colors =
        FendebexTopAppBarColors(
            surfaceColor,
            surfaceColor,
            titleColor,
            actionColor,
            actionColor,
            Color.Transparent,
            Color.Transparent,
        )
    // Gates both the Save action and the floating add button; with no instruments, the list's
    // empty-state popup offers the add action instead.
    val hasListContent = instruments.isNotEmpty()
    Box(
        modifier = modifier.fillMaxSize().background(surfaceColor),
        contentAlignment = Alignment.TopStart,
    ) {
        // Top bar and list are stacked in a Column, and the list's weight(1f) gives it all the
        // height the bar leaves.
        Column(
            modifier = Modifier.fillMaxSize().background(surfaceColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            FendebexTopAppBar(
                title = stringResource(R.string.USER_SETTINGS_NAVTITLE_INSTRUMENT),
                variant = FendebexTopAppBarVariant.Small,
                colors = colors,
                navigationType = FendebexTopAppBarNavigationType.Close,
                onNavigationClick = onBackClick,
                actions = {
                    if (hasListContent) {
                        // Gets null instead of onSaveClick unless hasChanges is true and isLoading
                        // is false; for example, hasChanges=true with isLoading=true still passes
                        // null.
                        FendebexTopAppBarTextAction(
                            text = stringResource(R.string.LIBRARY_CREATE_RHYTHM_SAVE),
                            onClick = if (hasChanges && !isLoading) onSaveClick else null,
                        )
                    }
                },
            )

            // weight(1f) is the ColumnScope modifier, so the list's height is bounded and its lazy
            // scrolling works below the bar.
            SelectInstrumentContent(
                instruments = instruments,
                selectedInstrumentId = selectedInstrumentId,
                isLoading = isLoading,
                showFirstExplainer = showFirstExplainer,
                showSecondExplainer = showSecondExplainer,
                onAddInstrumentClick = onAddInstrumentClick,
                onClearSelectionClick = onClearSelectionClick,
                onInstrumentSelected = onInstrumentSelected,
                onPersonalizeClick = onPersonalizeClick,
                modifier = Modifier.weight(1f),
            )
        }

        // Declared after the Column inside the Box, so it draws above the list, pinned to the
        // bottom-end corner.
        if (hasListContent) {
            InstrumentAddFab(
                onClick = onAddInstrumentClick,
                modifier =
                    Modifier
                        .align(Alignment.BottomEnd)
                        .fendebexHorizontalSafeAreaPadding()
                        .navigationBarsPadding()
                        .padding(
                            end = SELECT_INSTRUMENT_FAB_END_PADDING,
                            bottom = SELECT_INSTRUMENT_FAB_BOTTOM_PADDING,
                        ),
            )
        }

        // Declared last in the Box so the spinner draws above both the list and the add button.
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
 * Builds the scrolling body. It shows an empty-state popup only when there are no rows and nothing
 * is loading. Otherwise it shows the rows, a gap, an optional clear action with a gap of its own,
 * and then the explainers.
 */
@Composable
private fun SelectInstrumentContent(
    instruments: List<MyInstrumentsModel>,
    selectedInstrumentId: String?,
    isLoading: Boolean,
    showFirstExplainer: Boolean,
    showSecondExplainer: Boolean,
    onAddInstrumentClick: () -> Unit,
    onClearSelectionClick: () -> Unit,
    onInstrumentSelected: (MyInstrumentsModel, Int) -> Unit,
    onPersonalizeClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Fallback title for rows the mapping cannot name; it is also a remember key, so a resource
    // change (such as a locale switch) remaps the rows.
    val generalUnknownTitle = stringResource(R.string.GENERAL_UNKNOWN)
    val rows =
        remember(instruments, generalUnknownTitle) {
            instruments.map { it.toInstrumentListItemUiModel(generalUnknownTitle) }
        }
    // Yields -1 when nothing matches. The id != null check keeps a row with a null id from
    // matching a null selection; without it, that row would be treated as selected.
    val selectedIndex = remember(rows, selectedInstrumentId) { rows.indexOfFirst { it.id != null && it.id == selectedInstrumentId } }
    val listState = rememberLazyListState()
    // Derived from the button's bottom padding, so the last list item can scroll clear of the
    // floating add button.
    val bottomContentPadding = instrumentListFabAwareBottomPadding(SELECT_INSTRUMENT_FAB_BOTTOM_PADDING)
    val surfaceColor = getThemeColor(attr = R.attr.neutral100)
    val gapBeforeClear = dimensionResource(R.dimen.division_gap)

    // Scroll the selected row into view when it is not already visible.
    LaunchedEffect(rows.size, selectedIndex) {
        // A -1 index (no selection or an unknown id) skips scrolling; scrollToItem(-1) would be
        // invalid.
        if (selectedIndex < 0) return@LaunchedEffect
        // Reads the layout as it stands when the effect runs, and scrolls only to rows off screen;
        // tapping a visible row therefore does not make the list jump.
        val isVisible = listState.layoutInfo.visibleItemsInfo.any { it.index == selectedIndex }
        if (!isVisible) {
            listState.scrollToItem(selectedIndex)
        }
    }

    LazyColumn(
        modifier = modifier.fillMaxWidth().fendebexScreenHorizontalPadding(),
        state = listState,
        contentPadding = PaddingValues(bottom = bottomContentPadding),
    ) {
        // With rows empty and isLoading true, the else branch runs: no rows are emitted, but the
        // gap and explainers still appear, plus the clear row if a selection id is set.
        if (rows.isEmpty() && !isLoading) {
            item {
                InstrumentNoInstrumentsPopup(
                    onAddInstrumentClick = onAddInstrumentClick,
                    color = surfaceColor,
                )
            }
        } else {
            // A stable id is used when present; otherwise the key combines title and index, e.g. a
            // null id, title "Piano" and index 2 give "Piano-2", so same-titled rows without ids
            // stay distinct.
            itemsIndexed(
                items = rows,
                key = { index, item -> item.id ?: "${item.title}-$index" },
            ) { index, model ->
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Shape depends on the row's position and the total count, both passed to
                    // instrumentListRowShape.
                    val shape = instrumentListRowShape(index, rows.size)
                    // Compared by id, not by index, so a null selection marks no row as selected.
                    val isSelected = selectedInstrumentId != null && model.id == selectedInstrumentId
                    // rows comes from instruments by map, so both have the same order and length.
                    // The index therefore finds the original model, and the callback receives the
                    // source object rather than the UI row.
                    val onSelect =
                        remember(instruments, index, onInstrumentSelected) {
                            {
                                // getOrNull keeps a stale index from throwing if instruments has
                                // changed since this lambda was remembered.
                                instruments.getOrNull(index)?.let { onInstrumentSelected(it, index) }
                                // Makes the lambda's result Unit, matching the () -> Unit type
                                // that SelectInstrumentRow expects, whatever let returns.
                                Unit
                            }
                        }
                    SelectInstrumentRow(
                        model = model,
                        isSelected = isSelected,
                        onSelect = onSelect,
                        shape = shape,
                    )
                    // Adds the gap only between rows, never after the last one.
                    if (index < rows.lastIndex) {
                        Spacer(Modifier.height(INSTRUMENT_LIST_ROW_GAP))
                    }
                }
            }

            // Separates the rows from the clear action, or from the explainers when there is no
            // clear action.
            item {
                Spacer(Modifier.height(gapBeforeClear))
            }

            // A null or blank selection id hides the clear action and its trailing gap.
            if (!selectedInstrumentId.isNullOrBlank()) {
                item {
                    // Asking for the shape of index 0 in a one-item list gives the clear action
                    // the same shape as a lone row.
                    val clearShape = instrumentListRowShape(0, 1)
                    GeneralTextActionRow(
                        text = stringResource(R.string.CLEAR_SELECTION_BUTTON_TITLE),
                        onClick = onClearSelectionClick,
                        shape = clearShape,
                    )
                }
                item {
                    Spacer(Modifier.height(gapBeforeClear))
                }
            }

            // Wearable sync is always off here; the second explainer flag is passed through as
            // isFreeTrial.
            item {
                InstrumentListingExplainers(
                    showPersonalize = showFirstExplainer,
                    isFreeTrial = showSecondExplainer,
                    onPersonalizeClick = onPersonalizeClick,
                    showWearableSync = false,
                    color = surfaceColor,
                )
            }
        }
    }
}

/**
 * The whole row is one click target: its clickable modifier is placed after clip, so touch
 * feedback stays inside the rounded shape, and after background, before the inner padding.
 */
@Composable
private fun SelectInstrumentRow(
    model: InstrumentListItemUiModel,
    isSelected: Boolean,
    onSelect: () -> Unit,
    shape: RoundedCornerShape,
    modifier: Modifier = Modifier,
) {
    val cellColor = getThemeColor(attr = R.attr.neutral100)
    val titleColor = getThemeColor(attr = R.attr.neutral900)
    val detailsColor = getThemeColor(attr = R.attr.neutral800)
    val radioActive = getThemeColor(attr = R.attr.defaultHighlightColor)
    val radioInactive = getThemeColor(attr = R.attr.neutral800)

    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(shape)
                .background(cellColor)
                .clickable(onClick = onSelect)
                .padding(
                    horizontal = dimensionResource(id = R.dimen.spacing_16dp),
                    vertical = SELECT_INSTRUMENT_ROW_VERTICAL_PADDING,
                ),
        horizontalArrangement =
            Arrangement.spacedBy(dimensionResource(id = R.dimen.spacing_16dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a null onClick the radio button is not interactive, so taps fall through to the
        // row's clickable and there is one click path per row.
        RadioButton(
            selected = isSelected,
            onClick = null,
            colors =
                RadioButtonDefaults.colors(
                    selectedColor = radioActive,
                    unselectedColor = radioInactive,
                ),
        )

        // The placeholder comes from the app module's R, because the unqualified R in this file
        // refers to com.fendebex.commons.
        InstrumentThumbnail(
            file = model.imageFile,
            placeholder = com.fendebex.pulse.R.drawable.ic_instruments_no_image_place_holder,
        )

        // weight(1f) gives the text column whatever width is left after the radio button and
        // thumbnail, so long titles are ellipsized instead of pushing the row wider.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(SELECT_INSTRUMENT_ROW_DETAIL_SPACING),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = model.title,
                color = titleColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = FendebexTypography.titleLargeNormal,
            )
            // A blank details string leaves out the second Text; titles are limited to one line
            // and details to three.
            if (!model.details.isBlank()) {
                Text(
                    text = model.details,
                    color = detailsColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    style = FendebexTypography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Reuses the light preview under the night UI mode, so theme colors resolve from their dark
 * variants.
 */
@Preview(uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun SelectInstrumentScreenDarkPreview() {
    SelectInstrumentScreenPreview()
}

@Preview
@Composable
private fun SelectInstrumentScreenPreview() {
    val context = LocalContext.current
    // The preview context is wrapped in R.style.AppTheme and provided as LocalContext, so code
    // that reads LocalContext sees that theme.
    val themedContext = remember(context) { ContextThemeWrapper(context, R.style.AppTheme) }
    CompositionLocalProvider(LocalContext provides themedContext) {
        // With an empty list and isLoading false, this renders the empty-state popup, with no Save
        // action and no add button.
        SelectInstrumentScreen(
            instruments = emptyList(),
            selectedInstrumentId = null,
            isLoading = false,
            showFirstExplainer = false,
            showSecondExplainer = false,
            hasChanges = false,
            onBackClick = {},
            onSaveClick = {},
            onAddInstrumentClick = {},
            onClearSelectionClick = {},
            onInstrumentSelected = { _, _ -> },
            onPersonalizeClick = {},
        )
    }
}
