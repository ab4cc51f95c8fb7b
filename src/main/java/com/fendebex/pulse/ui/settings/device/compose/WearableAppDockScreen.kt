/*
 * Renders a settings screen for app dock entries as one flat list, where sectionType picks what
 * each entry draws: a section header, an app row, a promo card, or an entry that only supplies the
 * promo's second button text. WearableAppDockScreen sets up the Scaffold and the scroll-aware top
 * bar, then hands colours and callbacks to WearableAppDockContent, which builds a reorderable
 * LazyColumn. Dragging a row's handle reports each step through onMove as positions in the items
 * list, and calls onMoveFinished when the drag stops. Rows are drawn from items alone, so a move
 * shows on screen only once the caller passes the reordered list. Row shapes, gaps and header
 * spacing are worked out from neighbouring entries on every composition.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexThemeAttrColor
import com.fendebex.pulse.ui.settings.device.fragments.coreappdock.model.app_dock.AppDockModel
import com.fendebex.pulse.ui.settings.device.fragments.coreappdock.utils.AppDockItems

import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Vertical space placed above the promo card.
 */
internal val AppDockSectionSpacing = 28.dp

private val AppDockHeaderBottomPadding = 10.dp
private val AppDockRowGap = 2.dp
/**
 * Also used as the extra space under an empty trailing second header while a drag is running, so
 * the space matches one row.
 */
private val AppDockRowHeight = 56.dp
private val AppDockRowCornerRadius = 4.dp
/**
 * Outer corners of a run of consecutive rows use this radius, and the corners between rows use
 * AppDockRowCornerRadius, so each run reads as one rounded group.
 */
private val AppDockGroupCornerRadius = 16.dp
private val AppDockRowHorizontalPadding = 16.dp
private val AppDockRowContentSpacing = 16.dp
private val AppDockIconSize = 24.dp
private val AppDockDraggedRowElevation = 8.dp

/**
 * Every position passed to onMove and onToggleIncluded is an index into items, which counts
 * headers and promo entries as well as app rows.
 */
@Composable
fun WearableAppDockScreen(
  items: List<AppDockModel>,
  onBackClick: () -> Unit,
  onMove: (fromIndex: Int, toIndex: Int) -> Unit,
  onMoveFinished: () -> Unit,
  onToggleIncluded: (position: Int) -> Unit,
  onLearnMoreClick: () -> Unit,
  onUnlockCodeClick: () -> Unit,
) {
  val colors = fendebexSettingsScreenColors()
  // The pinned behaviour is wired to the Scaffold's nestedScroll, so the top bar changes colour
  // when the list scrolls under it but never collapses.
  val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
  // Only the scrolled colour is replaced; the other top bar colours come from the settings colour
  // set.
  val topAppBarColors = colors.topAppBarColors().copy(
    scrolledContainerColor = fendebexThemeAttrColor(R.attr.neutral300)
  )

  Scaffold(
    modifier = Modifier
      .fillMaxSize()
      .background(colors.backgroundColor)
      .nestedScroll(scrollBehavior.nestedScrollConnection),
    topBar = {
      FendebexScrollableTopAppBar(
        title = stringResource(R.string.DEVICE_SETTINGS_OPTION_APP_DOCK),
        variant = FendebexTopAppBarVariant.Small,
        colors = topAppBarColors,
        scrollBehavior = scrollBehavior,
        modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
        navigationType = FendebexTopAppBarNavigationType.Back,
        onNavigationClick = onBackClick,
      )
    },
    containerColor = colors.backgroundColor,
    contentWindowInsets = WindowInsets(left = 0.dp),
  ) { innerPadding ->
    WearableAppDockContent(
      items = items,
      rowColor = colors.rowColor,
      textColor = colors.textColor,
      subtitleColor = colors.subtitleColor,
      primaryColor = colors.primaryColor,
      onMove = onMove,
      onMoveFinished = onMoveFinished,
      onToggleIncluded = onToggleIncluded,
      onLearnMoreClick = onLearnMoreClick,
      onUnlockCodeClick = onUnlockCodeClick,
      modifier = Modifier
        .fillMaxSize()
        .background(colors.backgroundColor)
        .padding(innerPadding),
    )
  }
}

/**
 * All visual decisions here are based on positions in items, not on the LazyColumn's own item
 * positions, which differ because extra spacing items are inserted before later headers.
 */
@Composable
private fun WearableAppDockContent(
  items: List<AppDockModel>,
  rowColor: Color,
  textColor: Color,
  subtitleColor: Color,
  primaryColor: Color,
  onMove: (fromIndex: Int, toIndex: Int) -> Unit,
  onMoveFinished: () -> Unit,
  onToggleIncluded: (position: Int) -> Unit,
  onLearnMoreClick: () -> Unit,
  onUnlockCodeClick: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // This same state drives both the LazyColumn and the reorderable state, which is what lets drag
  // offsets line up with the laid-out items.
  val columnState = androidx.compose.foundation.lazy.rememberLazyListState()
  val density = LocalDensity.current
  // The navigation bar inset is read in pixels and turned into dp, then the division gap is added,
  // so the last entry can scroll clear of the navigation bar.
  val bottomInset = WindowInsets.navigationBars.getBottom(density)
  val bottomInsetDp = with(density) { bottomInset.toDp() }
  val contentPadding = dimensionResource(R.dimen.division_gap)
  val bottomPadding = bottomInsetDp + contentPadding
  // Keys are rebuilt only when items changes; an app row with id 4 has the key "1002-4", so ids
  // only have to be unique within one sectionType.
  val itemKeys = remember(items) { items.map { it.appDockStableKey() } }
  val reorderableState = rememberReorderableLazyListState(columnState) { from, to ->
    val fromIndex = itemKeys.indexOf(from.key)
    val toIndex = itemKeys.indexOf(to.key)

    // Spacing items have keys ending in "-spacing" that are not in itemKeys, so indexOf gives -1
    // for them and a drag onto one reports nothing.
    if (fromIndex >= 0 && toIndex >= 0) {
      onMove(fromIndex, toIndex)
    }
  }

  LazyColumn(
    modifier = modifier
      .fillMaxWidth()
      .fendebexScreenHorizontalPadding(),
    state = columnState,
    contentPadding = PaddingValues(
      bottom = bottomPadding
    ),
  ) {
    // Each entry yields one lazy item, plus a spacing item in front of every header after the
    // first.
    items.forEachIndexed { index, item ->
      val currentKey = item.appDockStableKey()

      // Section header, other than the first one
      if (item.sectionType == 1001 && index > 0) {
        // The suffix keeps this key apart from the header's own key, because lazy keys must be
        // unique.
        item(key = currentKey + "-spacing") {
        }
      }

      item(
        key = currentKey,
      ) {
        when (item.sectionType) {
          // Section header
          1001 -> {
            // Headers are wrapped as reorderable items with no drag handle, so rows can be dropped
            // onto them, but headers cannot be dragged.
            ReorderableItem(reorderableState, key = currentKey) { _ ->
              val shouldExpandDoNotIncludeSection = reorderableState.isAnyItemDragging &&
                isEmptyTerminalDoNotIncludeSection(items, index)

              AppDockSectionHeader(
                title = item.title,
                color = subtitleColor,
                topSpacing = if (shouldExpandDoNotIncludeSection) {
                  AppDockRowHeight
                } else {
                  0.dp
                },
              )
            }
          }

          // App row
          1002 -> {
            // Re-evaluated whenever the list or this entry changes, so the add or remove icon
            // follows reordering.
            val included = remember(items, item) { AppDockItems.isAppIncluded(items, item) }

            ReorderableItem(
              reorderableState,
              key = currentKey,
            ) { isDragging ->
              Column {
                // The click passes this entry's index in items, not its position among app rows.
                AppDockRow(
                  model = item,
                  included = included,
                  shape = appDockRowShape(items, index),
                  rowColor = rowColor,
                  textColor = textColor,
                  subtitleColor = subtitleColor,
                  onClick = { onToggleIncluded(index) },
                  dragHandleModifier = Modifier.draggableHandle(
                    onDragStopped = onMoveFinished,
                  ),
                  isDragging = isDragging,
                )

                // The gap is placed only between two adjacent app rows, so the last row of a group
                // has no trailing space before a header or the promo.
                if (hasNextAppDockRow(items, index)) {
                  Spacer(Modifier.height(AppDockRowGap))
                }
              }
            }
          }

          // Unlock promo
          1003 -> {
            ReorderableItem(
              reorderableState,
              key = currentKey,
            ) { _ ->
              Column {
                // Sits inside the reorderable item so the space moves with the card.
                Spacer(Modifier.height(AppDockSectionSpacing))
                GeneralInScreenPopup(
                  iconRes = com.fendebex.pulse.R.drawable.ic_tuner_icon,
                  title = item.title,
                  description = item.subtitle,
                  primaryButtonText = item.actionTitle,
                  onPrimaryClick = onLearnMoreClick,
                  secondaryButtonText = unlockButtonText(items),
                  onSecondaryClick = onUnlockCodeClick,
                  backgroundColor = rowColor,
                  titleColor = textColor,
                  iconTint = primaryColor,
                  secondaryButtonColor = subtitleColor,
                  primaryButtonColor = primaryColor,
                  descriptionColor = textColor,
                )
              }
            }
          }

          // Unlock button, shown inside the promo
          1004 -> Unit
        }
      }
    }
  }
}

/**
 * Any extra space goes under the title, between the header and the next row.
 */
@Composable
private fun AppDockSectionHeader(
  title: String,
  color: Color,
  topSpacing: Dp,
  modifier: Modifier = Modifier,
) {
  Column(
    modifier = modifier.fillMaxWidth(),
  ) {
    Text(
      text = title,
      modifier = Modifier.padding(bottom = AppDockHeaderBottomPadding),
      color = color,
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
      style = FendebexTypography.bodyMedium,
    )

    // When there is no extra space, the spacer is left out entirely instead of adding a
    // zero-height child.
    if (topSpacing > 0.dp) {
      Spacer(Modifier.height(topSpacing))
    }
  }
}

// True for the second section header when no app row or promo follows it
private fun isEmptyTerminalDoNotIncludeSection(
  items: List<AppDockModel>,
  index: Int,
): Boolean {
  // Only the second header can be expanded; any other index returns false right away.
  if (!isSecondSectionHeader(items, index)) return false

  // Looks at every entry after the header to the end of the list, not only up to the next header.
  val sectionRows = items.drop(index + 1)
  return sectionRows.isEmpty() ||
    sectionRows.any { item ->
      item.sectionType == 1002 ||
        item.sectionType == 1003
    }.not()
}

/**
 * Counts headers from the start up to and including index. In the preview list the header at index
 * 4 is preceded by the one at index 0, so the count is 2 and the result is true.
 */
private fun isSecondSectionHeader(
  items: List<AppDockModel>,
  index: Int,
): Boolean {
  val item = items.getOrNull(index) ?: return false
  if (item.sectionType != 1001) return false

  val headerPosition = items
    .take(index + 1)
    .count { it.sectionType == 1001 }

  return headerPosition == 2
}

/**
 * The row always has a fixed height, and only the drag handle starts a drag; tapping the leading
 * icon toggles inclusion.
 */
@Composable
private fun AppDockRow(
  model: AppDockModel,
  included: Boolean,
  shape: RoundedCornerShape,
  rowColor: Color,
  textColor: Color,
  subtitleColor: Color,
  onClick: () -> Unit,
  dragHandleModifier: Modifier,
  isDragging: Boolean,
  modifier: Modifier = Modifier,
) {
  // The shadow animates from 0 to 8 dp when a drag starts and back when it ends.
  val elevation by animateDpAsState(
    targetValue = if (isDragging) AppDockDraggedRowElevation else 0.dp,
    label = "App dock row elevation",
  )
  // The shadow is drawn before the clip and with clip false, so it can extend outside the rounded
  // shape, while the background is applied after the clip so its corners are rounded.
  val rowModifier = modifier
    .fillMaxWidth()
    .height(AppDockRowHeight)
    .shadow(
      elevation = elevation,
      shape = shape,
      clip = false,
      ambientColor = Color.Black.copy(alpha = 0.12f),
      spotColor = Color.Black.copy(alpha = 0.20f),
    )
    .clip(shape)
    .background(rowColor)
    .padding(horizontal = AppDockRowHorizontalPadding)

  Row(
    modifier = rowModifier,
    horizontalArrangement = Arrangement.spacedBy(AppDockRowContentSpacing),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Shows the remove icon for included apps and the add icon otherwise.
    AppDockLeadingAction(
      isDeletable = model.isDeletable,
      icon = if (included) com.fendebex.pulse.R.drawable.ic_remove_item else com.fendebex.pulse.R.drawable.ic_add_item,
      onClick = onClick,
    )

    Text(
      text = model.title,
      modifier = Modifier.weight(1f),
      color = textColor,
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
      style = FendebexTypography.titleLargeNormal,
    )

    // The drag modifier is chained after size, so only this 24 dp icon starts a drag.
    Icon(
      painter = painterResource(com.fendebex.pulse.R.drawable.ic_mover),
      contentDescription = null,
      modifier = Modifier
        .size(AppDockIconSize)
        .then(dragHandleModifier),
      tint = subtitleColor,
    )
  }
}

/**
 * For entries that cannot be removed, the icon is hidden with alpha 0 rather than removed, so
 * titles keep the same left edge, and the click is disabled.
 */
@Composable
private fun AppDockLeadingAction(
  isDeletable: Boolean,
  icon: Int,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
) {
  val rippleIndication = ripple(
    bounded = false,
    color = Color.White.copy(alpha = 0.18f),
  )
  // Remembered so the ripple state survives recomposition.
  val interactionSource = remember { MutableInteractionSource() }

  Box(
    modifier = modifier
      .size(AppDockIconSize)
      .alpha(if (isDeletable) 1f else 0f)
      .clickable(
        interactionSource = interactionSource,
        indication = rippleIndication,
        enabled = isDeletable,
        onClick = { onClick() },
      ),
    contentAlignment = Alignment.Center,
  ) {
    Icon(
      painter = painterResource(icon),
      contentDescription = null,
      modifier = Modifier.size(AppDockIconSize),
      tint = Color.Unspecified,
    )
  }
}

/**
 * Uses only the immediate neighbours. With the preview list, the row at index 1 is first in its
 * run (16 dp top, 4 dp bottom), index 2 has 4 dp on all corners, and index 3 is last because a
 * header follows it (4 dp top, 16 dp bottom).
 */
private fun appDockRowShape(
  items: List<AppDockModel>,
  index: Int,
): RoundedCornerShape {
  val hasPreviousRow = hasPreviousAppDockRow(items, index)
  val hasNextRow = hasNextAppDockRow(items, index)

  return when {
    // A row with no app row on either side is a run of one and gets full outer rounding.
    !hasPreviousRow && !hasNextRow -> {
      RoundedCornerShape(AppDockGroupCornerRadius)
    }

    !hasPreviousRow -> {
      RoundedCornerShape(
        topStart = AppDockGroupCornerRadius,
        topEnd = AppDockGroupCornerRadius,
        bottomStart = AppDockRowCornerRadius,
        bottomEnd = AppDockRowCornerRadius,
      )
    }

    !hasNextRow -> {
      RoundedCornerShape(
        topStart = AppDockRowCornerRadius,
        topEnd = AppDockRowCornerRadius,
        bottomStart = AppDockGroupCornerRadius,
        bottomEnd = AppDockGroupCornerRadius,
      )
    }

    else -> {
      RoundedCornerShape(AppDockRowCornerRadius)
    }
  }
}

private fun hasPreviousAppDockRow(
  items: List<AppDockModel>,
  index: Int,
): Boolean {
  // A header or promo directly above counts as no previous row, so each section starts a new
  // group.
  return index > 0 && items.getOrNull(index - 1)?.sectionType == 1002
}

private fun hasNextAppDockRow(
  items: List<AppDockModel>,
  index: Int,
): Boolean {
  return items.getOrNull(index + 1)?.sectionType == 1002
}

/**
 * Returns an empty string when the list has no 1004 entry.
 */
private fun unlockButtonText(items: List<AppDockModel>): String {
  return items.firstOrNull { it.sectionType == 1004 }?.title.orEmpty()
}

/**
 * Combining type and id keeps keys distinct even when two kinds of entry share an id.
 */
private fun AppDockModel.appDockStableKey(): String {
  return "$sectionType-$id"
}

/**
 * Both previews render the same sample list and only change the canvas size to check portrait and
 * landscape layouts.
 */
@Preview(
  name = "App Dock Portrait",
  showBackground = true,
  showSystemUi = true,
  widthDp = 375,
  heightDp = 812,
)
@Composable
private fun WearableAppDockPortraitPreview() {
  val items = previewAppDockItems()
  WearableAppDockScreen(
    items = items,
    onBackClick = {},
    onMove = { _, _ -> },
    onMoveFinished = {},
    onToggleIncluded = {},
    onLearnMoreClick = {},
    onUnlockCodeClick = {},
  )
}

@Preview(
  name = "App Dock Landscape",
  showBackground = true,
  showSystemUi = true,
  widthDp = 812,
  heightDp = 375,
)
@Composable
private fun WearableAppDockLandscapePreview() {
  val items = previewAppDockItems()
  WearableAppDockScreen(
    items = items,
    onBackClick = {},
    onMove = { _, _ -> },
    onMoveFinished = {},
    onToggleIncluded = {},
    onLearnMoreClick = {},
    onUnlockCodeClick = {},
  )
}

/**
 * Composable because titles come from string resources. The settings row has isDeletable false, so
 * it shows no add or remove icon.
 */
@Composable
private fun previewAppDockItems(): List<AppDockModel> {
  return listOf(
    AppDockModel(
      id = 901,
      title = stringResource(R.string.SB_APP_DOCK_SECTION_HEADER_INCLUDE),
      sectionType = 1001,
    ),
    AppDockModel(
      id = 1,
      title = stringResource(R.string.APP_DOCK_METRONOME),
      sectionType = 1002,
    ),
    AppDockModel(
      id = 2,
      title = stringResource(R.string.APP_DOCK_SETLISTS),
      sectionType = 1002,
    ),
    AppDockModel(
      id = 9,
      title = stringResource(R.string.APP_DOCK_SETTINGS),
      sectionType = 1002,
      isDeletable = false,
    ),
    AppDockModel(
      id = 0,
      title = stringResource(R.string.SB_APP_DOCK_SECTION_HEADER_NOT_INCLUDE),
      sectionType = 1001,
    ),
    AppDockModel(
      id = 4,
      title = stringResource(R.string.APP_DOCK_RHYTHM),
      sectionType = 1002,
    ),
    AppDockModel(
      id = 6,
      title = stringResource(R.string.APP_DOCK_TIMER),
      sectionType = 1002,
    ),
    AppDockModel(
      id = 902,
      title = stringResource(R.string.APP_DOCK_UNLOCK_CONTACT_TUNING_TITLE),
      subtitle = stringResource(R.string.APP_DOCK_UNLOCK_CONTACT_TUNING_SUBTITLE),
      actionTitle = stringResource(R.string.LEARN_MORE_BUTTON_TITLE),
      sectionType = 1003,
    ),
    AppDockModel(
      id = 903,
      title = stringResource(R.string.DEVICE_SETTINGS_ENTER_UNLOCK_CODE_FOR_CONTACT_TUNING),
      sectionType = 1004,
    )
  )
}
