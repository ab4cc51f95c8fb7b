/*
 * Renders the instrument management screen as a Scaffold with a pinned back-navigating top bar, a
 * drag-reorderable LazyColumn of instrument rows, an add button and a loading spinner.
 * InstrumentMainScreen resolves theme colors and the scroll behavior, then passes every state
 * value and callback to InstrumentMainContent, which maps the models to list UI models and wires
 * up reordering. Each drag step reports a from/to index pair through onInstrumentMove, and
 * onInstrumentMoveFinished fires when the drag handle is released. Taps and deletes look up the
 * model by row index in the original instruments list. The previews wrap the screen in an
 * app-themed context.
 */
package com.fendebex.pulse.ui.instruments.compose

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.instruments.model.MyInstrumentsModel
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding
import com.fendebex.pulse.ui.settings.navigation.settingsNavigationBarInsets
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * The bottom value is also passed to instrumentListFabAwareBottomPadding, so the list leaves room
 * under its last item for the button.
 */
private val INSTRUMENT_MAIN_FAB_END_PADDING = 24.dp
private val INSTRUMENT_MAIN_FAB_BOTTOM_PADDING = 16.dp
/**
 * These fixed keys give the empty-state and explainers items a stable identity, so animateItem can
 * track them across recompositions.
 */
private const val INSTRUMENT_MAIN_EMPTY_STATE_KEY = "instrument-main-empty-state"
private const val INSTRUMENT_MAIN_EXPLAINERS_KEY = "instrument-main-explainers"

@Composable
fun InstrumentMainScreen(
    instruments: List<MyInstrumentsModel>,
    isLoading: Boolean,
    showExplainers: Boolean,
    showTips: Boolean,
    onBackClick: () -> Unit,
    onAddInstrumentClick: () -> Unit,
    onInstrumentClick: (MyInstrumentsModel) -> Unit,
    onInstrumentDelete: (MyInstrumentsModel) -> Unit,
    onInstrumentMove: (Int, Int) -> Unit,
    onInstrumentMoveFinished: () -> Unit,
    onPersonalizeClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val backgroundColor = getThemeColor(R.attr.neutral100)
    val neutral300Color = getThemeColor(R.attr.neutral300)
    val defaultContentColor = getThemeColor(R.attr.neutral900)
    val defaultHighlightColor = getThemeColor(R.attr.defaultHighlightColor)
    val progressIndicatorColor = getThemeColor(R.attr.defaultHighlightColor)
    val hasInstruments = instruments.isNotEmpty()
    // The Scaffold's nestedScroll modifier feeds list scroll events into this behavior, which is
    // how the top bar reacts to scrolling while staying pinned.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // The colors are passed by position, so their order has to match the FendebexTopAppBarColors
    // constructor.
    val topAppBarColors = FendebexTopAppBarColors(
        backgroundColor,
        neutral300Color,
        defaultContentColor,
        defaultHighlightColor,
        defaultHighlightColor,
        Color.Transparent,
        Color.Transparent
    )
    val scaffoldContentWindowInsets = fendebexScaffoldContentWindowInsets()
    Scaffold(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor)
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(id = R.string.USER_SETTINGS_MENU_ITEM_INSTRUMENT),
                variant = FendebexTopAppBarVariant.Small,
                colors = topAppBarColors,
                scrollBehavior = scrollBehavior,
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick
            )
        },
        containerColor = backgroundColor,
        contentWindowInsets = scaffoldContentWindowInsets
    ) { contentPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
                .padding(contentPadding)
                .padding(bottom = settingsAccessoryContentPadding())
        ) {
            // The content is declared first in the Box, so the add button and the spinner declared
            // after it are drawn on top of it.
            InstrumentMainContent(
                instruments = instruments,
                isLoading = isLoading,
                showExplainers = showExplainers,
                showTips = showTips,
                onAddInstrumentClick = onAddInstrumentClick,
                onInstrumentClick = onInstrumentClick,
                onInstrumentDelete = onInstrumentDelete,
                onInstrumentMove = onInstrumentMove,
                onInstrumentMoveFinished = onInstrumentMoveFinished,
                onPersonalizeClick = onPersonalizeClick,
                modifier = Modifier.fillMaxSize()
            )

            // The button only appears when there are instruments, because the empty state carries
            // its own add action.
            if (hasInstruments) {
                // The modifiers apply in order: the button is placed at the bottom-end corner,
                // kept inside the horizontal safe area and the navigation bar insets, and then
                // moved in by the fixed paddings.
                InstrumentAddFab(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .fendebexHorizontalSafeAreaPadding()
                        .windowInsetsPadding(settingsNavigationBarInsets())
                        .padding(
                            end = INSTRUMENT_MAIN_FAB_END_PADDING,
                            bottom = INSTRUMENT_MAIN_FAB_BOTTOM_PADDING
                        ),
                    onClick = onAddInstrumentClick
                )
            }

            // The spinner overlays whatever the list shows. With an empty list it appears above
            // the explainers only, because the empty state is suppressed while loading.
            if (isLoading) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = progressIndicatorColor)
                }
            }
        }
    }
}

@Composable
private fun InstrumentMainContent(
    instruments: List<MyInstrumentsModel>,
    isLoading: Boolean,
    showExplainers: Boolean,
    showTips: Boolean,
    onAddInstrumentClick: () -> Unit,
    onInstrumentClick: (MyInstrumentsModel) -> Unit,
    onInstrumentDelete: (MyInstrumentsModel) -> Unit,
    onInstrumentMove: (Int, Int) -> Unit,
    onInstrumentMoveFinished: () -> Unit,
    onPersonalizeClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val unknownLabel = stringResource(id = R.string.GENERAL_UNKNOWN)
    // The mapping is recomputed only when the instruments list or the localized unknown label
    // changes, not on every recomposition.
    val listItems = remember(instruments, unknownLabel) {
        instruments.map { it.toInstrumentListItemUiModel(unknownLabel) }
    }
    val listState = rememberLazyListState()
    val contentBottomPadding = instrumentListFabAwareBottomPadding(
        additional = INSTRUMENT_MAIN_FAB_BOTTOM_PADDING,
        insets = settingsNavigationBarInsets()
    )
    val rowGap = dimensionResource(R.dimen.division_gap)
    // The callback receives LazyColumn positions. Instrument rows take indices 0 to size-1 and the
    // explainers item comes after them, so a row's position equals its index in listItems. For
    // example, with 3 instruments a drag from 2 onto 3, which is the explainers item, fails the
    // range check and is dropped.
    val reorderableLazyListState = rememberReorderableLazyListState(
        lazyListState = listState
    ) { from, to ->
        // Only instrument rows can be reordered; ignore moves onto the explainers item
        if (from.index in listItems.indices && to.index in listItems.indices) {
            onInstrumentMove(from.index, to.index)
        }
    }

    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .fendebexScreenHorizontalPadding(),
        state = listState,
        contentPadding = PaddingValues(bottom = contentBottomPadding)
    ) {
        // The empty state is shown only once loading has finished, so it does not flash while data
        // is still being fetched.
        if (listItems.isEmpty() && !isLoading) {
            item(key = INSTRUMENT_MAIN_EMPTY_STATE_KEY) {
                InstrumentNoInstrumentsPopup(
                    modifier = Modifier.animateItem(),
                    onAddInstrumentClick = onAddInstrumentClick
                )
            }
        } else {
            // The item key and the ReorderableItem key have to be the same string, because the
            // reorder state finds the dragged item by its LazyColumn key.
            itemsIndexed(
                items = listItems,
                key = { index, item -> item.stableInstrumentKey(index) }
            ) { index, instrument ->
                ReorderableItem(
                    state = reorderableLazyListState,
                    key = instrument.stableInstrumentKey(index)
                ) { isDragging ->
                    Column {
                        InstrumentListRow(
                            instrument = instrument,
                            trailingIcon = com.fendebex.pulse.R.drawable.ic_mover,
                            onClick = { instruments.getOrNull(index)?.let(onInstrumentClick) },
                            onDelete = { instruments.getOrNull(index)?.let(onInstrumentDelete) },
                            shape = instrumentListRowShape(
                                index = index,
                                itemCount = listItems.size
                            ),
                            contentModifier = Modifier.draggableHandle(
                                onDragStopped = onInstrumentMoveFinished
                            ),
                            isDragging = isDragging
                        )

                        // A gap is added between rows but not after the last one. The explainers
                        // item adds its own rowGap spacer instead.
                        if (index < listItems.lastIndex) {
                            Spacer(modifier = Modifier.height(INSTRUMENT_LIST_ROW_GAP))
                        }
                    }
                }
            }
            // Whenever the empty state is not shown, the explainers item is the last item, and it
            // is also present during loading when there are no rows.
            item(key = INSTRUMENT_MAIN_EXPLAINERS_KEY) {
                Column(modifier = Modifier.animateItem()) {
                    Spacer(modifier = Modifier.height(rowGap))

                    InstrumentListingExplainers(
                        showPersonalize = showExplainers,
                        isFreeTrial = showTips,
                        onPersonalizeClick = onPersonalizeClick
                    )
                }
            }
        }
    }
}

// Falls back to title and position when the instrument has no id yet
private fun InstrumentListItemUiModel.stableInstrumentKey(index: Int): String {
    // For example, id "a7" with version 2 gives "a7-2". With no id, title "Bass" at index 1 gives
    // "Bass-1-2". That fallback key changes whenever the row moves.
    return "${id ?: "${title}-$index"}-$swipeResetVersion"
}

/**
 * This preview reuses the light preview's body, and its night uiMode makes the theme attributes
 * resolve to their dark values.
 */
@Preview(name = "Instrument Main Dark", uiMode = Configuration.UI_MODE_NIGHT_YES, showBackground = false)
@Composable
private fun InstrumentMainScreenDarkPreview() {
    InstrumentMainScreenPreview()
}

@Preview(name = "Instrument Main", showBackground = false)
@Composable
private fun InstrumentMainScreenPreview() {
    val context = LocalContext.current
    // Wrapping the context in R.style.AppTheme lets getThemeColor resolve its attributes in the
    // preview. The wrapper is remembered per context so it is not rebuilt on each recomposition.
    val themedContext = remember(context) {
        ContextThemeWrapper(context, R.style.AppTheme)
    }
    CompositionLocalProvider(LocalContext provides themedContext) {
        // An empty, non-loading list shows the empty state and the explainers but no add button,
        // and no callback in the preview does anything.
        InstrumentMainScreen(
            instruments = emptyList(),
            isLoading = false,
            showExplainers = true,
            showTips = true,
            onBackClick = {},
            onAddInstrumentClick = {},
            onInstrumentClick = {},
            onInstrumentDelete = {},
            onInstrumentMove = { _, _ -> },
            onInstrumentMoveFinished = {},
            onPersonalizeClick = {}
        )
    }
}
