/*
 * Draws one search result as a clickable, full-width list row. Its corner shape depends on where
 * it sits in a run of results, and its colors come from the passed search colors. The row is
 * wrapped in FendebexSearchTheme, which receives the same colors object that fills the row's own
 * color slots. The row's minimum height grows when a subtitle is present.
 */
package com.fendebex.commons.ui.search

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * position is the row's index within its group and count is the group size. Both go to
 * segmentedShapes, so position is expected to lie in 0 until count.
 */
@Composable
fun FendebexSearchResultRow(
    title: String,
    subtitle: String?,
    position: Int,
    count: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: FendebexSearchColors = fendebexSearchColors(),
    leadingContent: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null
) {
    FendebexSearchTheme(colors = colors) {
        SegmentedListItem(
            onClick = onClick,
            // A single result gets fully rounded corners; otherwise it is shaped as part of a group
            shapes = if (count == 1) {
                ListItemDefaults.shapes(MaterialTheme.shapes.large)
            } else {
                // For example, with count 3, position 0 takes the first segment's shape and
                // position 2 takes the last. A count of 1 never reaches this branch.
                ListItemDefaults.segmentedShapes(index = position, count = count)
            },
            modifier = modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = if (subtitle == null) 56.dp else 72.dp),
            leadingContent = leadingContent,
            trailingContent = trailingContent,
            supportingContent = subtitle?.let { { Text(it) } },
            colors = ListItemDefaults.segmentedColors(
                containerColor = colors.resultContainer,
                contentColor = colors.text,
                leadingContentColor = colors.secondaryText,
                trailingContentColor = colors.secondaryText,
                supportingContentColor = colors.secondaryText
            ),
            content = { Text(title) }
        )
    }
}
