/*
 * Shows a category's content list under a top bar with back and share actions, and covers the
 * whole screen with a tap-blocking spinner while isLoading is true. The caller owns the title, the
 * items, the tablet flag and the loading flag, and every click goes back out through a callback.
 * The only state the screen keeps is the top bar's scroll state and the tablet layout's remembered
 * pairs. LearnCategoryDetailScreen picks the phone list (one item per row) or the tablet list (two
 * items per row), and both use the same padding, spacing and width cap.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.learn.learnStringResource
import com.fendebex.pulse.ui.learn.model.ContentRowItem

/**
 * These sizes are shared by the phone and tablet lists, so switching layouts changes only how
 * items are grouped, not the spacing around them.
 */
private val LearnCategoryDetailContentPadding = 16.dp
private val LearnCategoryDetailBottomPadding = 50.dp
private val LearnCategoryDetailRowSpacing = 16.dp
private val LearnCategoryDetailMaxWidth = 760.dp
/**
 * This color is used only as the background of the loading overlay.
 */
private val LearnCategoryDetailShareOverlayColor = Color(0xE61A1A1A)

/**
 * The overlay is placed after the Scaffold in one Box, so while loading it covers the top bar too
 * and blocks back and share as well as the list. The caller's modifier is applied only to the
 * outer Box.
 */
@Composable
fun LearnCategoryDetailScreen(
    title: String,
    contentItems: List<ContentRowItem>,
    isTablet: Boolean,
    isLoading: Boolean,
    onBackClick: () -> Unit,
    onShareClick: () -> Unit,
    onContentClick: (ContentRowItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // The background color fills both the Scaffold and the top bar container, so the bar sits
    // flush with the page.
    val background = getThemeColor(R.attr.neutral100)
    val primaryText = getThemeColor(R.attr.neutral900)
    val toolbarTint = getThemeColor(R.attr.neutral300)
    // The pinned behavior keeps the bar fixed in place. Its nestedScrollConnection must be
    // attached to the Scaffold below, or list scrolling never reaches the bar's scroll state.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())

    Box(modifier = modifier.fillMaxSize()) {
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .nestedScroll(scrollBehavior.nestedScrollConnection),
            topBar = {
                FendebexScrollableTopAppBar(
                    title = title,
                    variant = FendebexTopAppBarVariant.Small,
                    colors = FendebexTopAppBarColors(
                        containerColor = background,
                        titleColor = primaryText,
                        navigationIconColor = toolbarTint,
                        actionColor = toolbarTint,
                        iconContainerColor = Color.Transparent,
                        shadowColor = getThemeColor(R.attr.toolBarShadowBackgroundColor)
                    ),
                    scrollBehavior = scrollBehavior,
                    navigationType = FendebexTopAppBarNavigationType.Back,
                    onNavigationClick = onBackClick,
                    actionIcon = R.drawable.ic_share,
                    actionDescription = learnStringResource(R.string.GENERAL_ACTION_SHARE),
                    onActionClick = onShareClick
                )
            },
            containerColor = background
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.TopCenter
            ) {
                // isTablet only changes how items are grouped. Both branches get the same colors
                // and the same click callback.
                if (isTablet) {
                    LearnTabletCategoryContent(
                        contentItems = contentItems,
                        primaryTextColor = primaryText,
                        secondaryTextColor = getThemeColor(R.attr.neutral800),
                        onContentClick = onContentClick
                    )
                } else {
                    LearnPhoneCategoryContent(
                        contentItems = contentItems,
                        primaryTextColor = primaryText,
                        secondaryTextColor = getThemeColor(R.attr.neutral800),
                        onContentClick = onContentClick
                    )
                }
            }
        }

        // This Box comes last in the outer Box, so it is drawn on top of everything composed
        // before it.
        if (isLoading) {
            // Overlay swallows taps while the share is being prepared
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(LearnCategoryDetailShareOverlayColor)
                    .pointerInput(Unit) {
                        detectTapGestures { }
                    },
                contentAlignment = Alignment.Center
            ) {
                // The spinner takes its color from the theme's highlight attribute.
                CircularProgressIndicator(
                    color = getThemeColor(R.attr.defaultHighlightColor)
                )
            }
        }
    }
}

/**
 * Phone layout: every item gets its own full-width row.
 */
@Composable
private fun LearnPhoneCategoryContent(
    contentItems: List<ContentRowItem>,
    primaryTextColor: Color,
    secondaryTextColor: Color,
    onContentClick: (ContentRowItem) -> Unit
) {
    // Applying widthIn after fillMaxWidth caps the list on wide windows, and the parent's
    // TopCenter alignment centers the capped column. The 50.dp bottom padding leaves more room
    // under the last item than the 16.dp on the other sides.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = LearnCategoryDetailMaxWidth),
        contentPadding = PaddingValues(
            start = LearnCategoryDetailContentPadding,
            top = LearnCategoryDetailContentPadding,
            end = LearnCategoryDetailContentPadding,
            bottom = LearnCategoryDetailBottomPadding
        ),
        verticalArrangement = Arrangement.spacedBy(LearnCategoryDetailRowSpacing)
    ) {
        // Every item shares one contentType, so any row's composition can be reused for any other
        // row.
        itemsIndexed(
            items = contentItems,
            key = { index, item -> categoryContentKey(index, item) },
            contentType = { _, _ -> "category-content" }
        ) { _, item ->
            LearnHorizontalContentItem(
                item = item,
                titleColor = primaryTextColor,
                subtitleColor = secondaryTextColor,
                onClick = { onContentClick(item) }
            )
        }
    }
}

/**
 * Tablet layout: items are shown two per row in their original order.
 */
@Composable
private fun LearnTabletCategoryContent(
    contentItems: List<ContentRowItem>,
    primaryTextColor: Color,
    secondaryTextColor: Color,
    onContentClick: (ContentRowItem) -> Unit
) {
    // chunked(2) pairs the items in order, so five items become [[0,1],[2,3],[4]]. remember
    // rebuilds the pairs only when a contentItems list that is not equal to the previous one is
    // passed in.
    val rows = remember(contentItems) { contentItems.chunked(2) }

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = LearnCategoryDetailMaxWidth),
        contentPadding = PaddingValues(
            start = LearnCategoryDetailContentPadding,
            top = LearnCategoryDetailContentPadding,
            end = LearnCategoryDetailContentPadding,
            bottom = LearnCategoryDetailBottomPadding
        ),
        verticalArrangement = Arrangement.spacedBy(LearnCategoryDetailRowSpacing)
    ) {
        // A row's key comes from its first item only: objectId, or else the row index and the
        // title. LazyColumn requires keys to be unique, so no two row leaders may share an
        // objectId. Adding or removing an item earlier in the list shifts every later
        // row's leader and therefore its key.
        itemsIndexed(
            items = rows,
            key = { index, row ->
                val firstItem = row.firstOrNull()
                "category-row-${firstItem?.contentItem?.objectId ?: "$index-${firstItem?.titleText.orEmpty()}"}"
            },
            contentType = { _, _ -> "category-content-row" }
        ) { _, row ->
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(LearnCategoryDetailRowSpacing),
                verticalAlignment = Alignment.Top
            ) {
                // Each item gets weight(1f), so a full row splits its width evenly between its two
                // items after the gap.
                row.forEach { item ->
                    LearnHorizontalContentItem(
                        item = item,
                        titleColor = primaryTextColor,
                        subtitleColor = secondaryTextColor,
                        onClick = { onContentClick(item) },
                        modifier = Modifier.weight(1f)
                    )
                }

                // Keeps a lone last item at half width
                if (row.size == 1) {
                    // Worked example: at the 760.dp cap, 16.dp of padding on each side leaves
                    // 728.dp, and after the 16.dp gap each half is 356.dp. That half goes to the
                    // lone item, and the other half goes to this Spacer.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * The key uses objectId when it is present. Otherwise it falls back to the index plus titleText,
 * so index 3 titled "Sleep" gives "category-content-3-Sleep". A fallback key changes when items
 * are inserted or removed above it. LazyColumn throws on duplicate keys, so no two items in the
 * list may share an objectId.
 */
private fun categoryContentKey(index: Int, item: ContentRowItem): String =
    "category-content-${item.contentItem.objectId ?: "$index-${item.titleText}"}"
