/*
 * Renders a generic search result list as one lazy column inside the search theme. The caller
 * supplies the items, a key function and a slot that draws each item, and this composable puts
 * fixed-key caption and empty-state rows ahead of them. Those extra rows are separate lazy items,
 * so the index handed to the slot counts only entries of results. The caller can hoist the list
 * state to control or observe scrolling.
 */
package com.fendebex.commons.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding

/**
 * Fendebex-styled result list for search screens: an optional result-count caption,
 * an empty state when [results] is empty, and the results laid out with [resultContent].
 *
 * The result-count caption and the empty state are polite [LiveRegionMode] regions.
 * Pass [resultCount = null][FendebexSearchResults] to hide only the caption.
 */
@Composable
fun <T> FendebexSearchResults(
    results: List<T>,
    resultKey: (T) -> Any,
    resultCount: String?,
    emptyHint: String,
    modifier: Modifier = Modifier,
    emptyTitle: String = stringResource(R.string.NO_RESULTS_FOUND),
    colors: FendebexSearchColors = fendebexSearchColors(),
    state: LazyListState = rememberLazyListState(),
    resultContent: @Composable (result: T, index: Int, count: Int) -> Unit,
) {
    // The colors object goes to the theme wrapper and is also read directly below for the caption
    // and empty-state text colors.
    FendebexSearchTheme(colors) {
        // The column fills the available space, and the same segmented gap separates every row,
        // including the caption and the empty block, while 24 dp of bottom padding follows the
        // last row.
        LazyColumn(
            modifier = modifier
                .fillMaxSize()
                .fendebexScreenHorizontalPadding()
                .testTag("search-results"),
            state = state,
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(ListItemDefaults.SegmentedGap),
        ) {
            if (resultCount != null) {
                // Lazy list keys must be unique, so resultKey must never return "search-count" or
                // "search-empty", or Compose rejects the duplicate key.
                item(key = "search-count") {
                    Text(
                        text = resultCount,
                        modifier = Modifier
                            .padding(vertical = 16.dp)
                            .semantics { liveRegion = LiveRegionMode.Polite },
                        style = MaterialTheme.typography.labelLarge,
                        color = colors.secondaryText,
                    )
                }
            }
            // This check does not depend on resultCount, so a non-null caption with an empty list
            // shows the caption above this block.
            if (results.isEmpty()) {
                item(key = "search-empty") {
                    Column(
                        modifier = Modifier
                            .padding(vertical = 16.dp)
                            .semantics { liveRegion = LiveRegionMode.Polite },
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = emptyTitle,
                            style = MaterialTheme.typography.titleMedium,
                            color = colors.text,
                        )
                        Text(
                            text = emptyHint,
                            style = MaterialTheme.typography.bodyMedium,
                            color = colors.text,
                        )
                    }
                }
            }
            // With a caption and three results, the first result is the second row of the column,
            // yet the slot receives index 0 and count 3.
            itemsIndexed(
                results,
                key = { _, result -> resultKey(result) },
            ) { index, result ->
                resultContent(result, index, results.size)
            }
        }
    }
}
