/*
 * Puts the top app bar offsets back to zero, then scrolls the list to its first item.
 */
package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.TopAppBarState

internal suspend fun resetSettingsScroll(
  topAppBarState: TopAppBarState,
  listState: LazyListState
) {
  topAppBarState.heightOffset = 0f
  topAppBarState.contentOffset = 0f

  // Scrolling is skipped when the laid-out list reports no items.
  if (listState.layoutInfo.totalItemsCount > 0) {
    listState.animateScrollToItem(0)
  }
}
