/*
 * Shows a search field for the Learn screen and lists the content items that match the query,
 * grouped under category headers. Each query typed into FendebexSearch reaches the content lambda,
 * which asks a lazily built LearnSearchIndex for results and shows either an empty-state message
 * or a lazy list. Clicking an item passes through commitSelection. A pending flag lets only one
 * click go through until the search is expanded again. The enabled flag and the click callback are
 * read through updated state, so later callbacks see their current values.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.search.FendebexSearch
import com.fendebex.commons.ui.search.FendebexSearchState
import com.fendebex.commons.ui.search.fendebexSearchColors
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.pulse.ui.learn.learnStringResource
import com.fendebex.pulse.ui.learn.model.CategoryRowItem
import com.fendebex.pulse.ui.learn.model.ContentRowItem
import com.fendebex.pulse.ui.learn.model.LearnSearchIndex
import java.util.Locale

/**
 * Search for the Learn screen, showing matching content grouped by category.
 */
@Composable
internal fun LearnSearch(
    categories: List<CategoryRowItem>,
    enabled: Boolean,
    onContentClick: (ContentRowItem) -> Unit,
    searchState: FendebexSearchState,
    bottomNavigationVisible: Boolean,
    onCloseSearch: (onCloseAnimationFinished: () -> Unit) -> Unit,
) {
    val colors = fendebexSearchColors()
    // Set when an item click starts a selection, and checked by every later click. Only the
    // expansion effect below clears it, so extra taps are ignored until the search is expanded
    // again.
    val selectionPending = remember { mutableStateOf(false) }
    // Reading enabled through State means the click handler and the commitSelection block see the
    // latest value, not the one captured when the item was composed.
    val enabledState = rememberUpdatedState(enabled)
    val onContentClickState = rememberUpdatedState(onContentClick)
    val isSearchExpanded = searchState.isExpanded

    // This effect is keyed on the expanded flag, so it runs again on each change. Only an expanded
    // state clears the flag; collapsing leaves it set.
    LaunchedEffect(isSearchExpanded) {
        if (searchState.isExpanded) {
            // Allow a new selection once the search is expanded again.
            selectionPending.value = false
        }
    }

    // Rebuild the index when the categories or locales change.
    val configuration = LocalConfiguration.current
    // The configuration locales and the JVM default locale are remember keys. When either changes,
    // the old Lazy is dropped and a new index is built.
    val locales = configuration.locales
    val defaultLocale = Locale.getDefault()
    // This remembers the Lazy wrapper, not the index itself. The index is created only when .value
    // is first read.
    val searchIndex = remember(categories, locales, defaultLocale) {
        // The index is only built when it is first searched.
        lazy(LazyThreadSafetyMode.NONE) {
            LearnSearchIndex(categories = categories)
        }
    }
    val placeholderText = learnStringResource(com.fendebex.commons.R.string.LIBRARY_ADD_RHYTHM_TO_SETLIST_SECTION_SEARCH)
    val clearDescription = learnStringResource(com.fendebex.commons.R.string.INPUT_BPM_KEYBOARD_CLEAR)
    val closeDescription = learnStringResource(com.fendebex.commons.R.string.GENERAL_CLOSE_BUTTON_TITLE)

    FendebexSearch(
        clearContentDescription = clearDescription,
        placeholder = placeholderText,
        backContentDescription = closeDescription,
        colors = colors,
        state = searchState,
        onClose = onCloseSearch,
    ) { query, commitSelection ->
        val results = remember(query, searchIndex) {
            // The first query triggers the index build. Results are recomputed when the query
            // changes or a new Lazy replaces the old one.
            searchIndex.value.search(query)
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .fendebexHorizontalSafeAreaPadding(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // A polite live region lets accessibility services announce the empty-result message
            // when it appears.
            if (results.isEmpty()) {
                Text(
                    text = learnStringResource(com.fendebex.commons.R.string.SEARCH_EMPTY_MESSAGE),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(24.dp)
                        .semantics { liveRegion = LiveRegionMode.Polite },
                    color = colors.secondaryText,
                    textAlign = TextAlign.Center,
                    style = FendebexTypography.bodyLarge,
                )
            } else {
                // The list width is capped at 760dp. Bottom padding is 16dp, plus the navigation
                // spacing when the bottom navigation is visible.
                LazyColumn(
                    modifier = Modifier
                        .widthIn(max = 760.dp)
                        .fillMaxWidth(),
                    contentPadding = PaddingValues(
                        top = 16.dp,
                        bottom = 16.dp +
                            (if (bottomNavigationVisible) learnMainNavigationBottomContentSpacing else 0.dp),
                    ),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    results.forEachIndexed { index, categoryResult ->
                        val categoryId = categoryResult.category.category.objectId ?: index.toString()
                        // The header and its items are separate list entries, so each category
                        // header scrolls with the list like a normal row.
                        item(
                            key = "header-$categoryId",
                            contentType = "learn-search-header",
                        ) {
                            LearnSectionHeader(
                                title = categoryResult.category.titleText,
                                color = colors.text,
                            )
                        }
                        // Each item key joins the category id with the item's objectId, or with
                        // its position when the objectId is null. The first such item of that
                        // category gets "2-0", so the same item under two categories still gets
                        // two different keys.
                        itemsIndexed(
                            items = categoryResult.items,
                            key = { itemIndex, item ->
                                "$categoryId-${item.contentItem.objectId ?: itemIndex}"
                            },
                            contentType = { _, _ -> "learn-search-content" },
                        ) { _, item ->
                            LearnHorizontalContentItem(
                                item = item,
                                titleColor = colors.text,
                                subtitleColor = colors.secondaryText,
                                onClick = {
                                    if (
                                        enabledState.value &&
                                        searchState.isExpanded &&
                                        !selectionPending.value
                                    ) {
                                        // The flag is set before commitSelection is called, so a
                                        // second tap that arrives before the selection completes
                                        // is rejected.
                                        selectionPending.value = true
                                        commitSelection {
                                            // The enabled flag is checked again inside the block,
                                            // because the block runs whenever commitSelection
                                            // invokes it. The latest click callback is then called
                                            // with this item.
                                            if (enabledState.value) {
                                                onContentClickState.value(item)
                                            }
                                        }
                                    }
                                },
                                modifier = Modifier.padding(horizontal = learnScreenHorizontalPadding),
                            )
                        }
                    }
                }
            }
        }
    }
}
