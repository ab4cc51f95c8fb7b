/*
 * Builds a full-screen editor for the main navigation. The user drags the available destinations
 * into a new order and picks how many of them the bar shows, from one to five.
 * MainNavigationEditorScreen filters the configuration's destinations and lays out a callout, a
 * slot count section and the draggable rows in one LazyColumn. Each accepted drag move or slot
 * choice becomes a copied MainNavigationConfiguration passed to onConfigurationChanged. The editor
 * keeps no order of its own, so changes appear only after the caller passes the new configuration
 * back. isCustomizationEnabled gates the edits, dims the controls and swaps the callout to a
 * locked variant with a free trial button.
 */
package com.fendebex.pulse.ui.navigation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex

import com.fendebex.commons.R
import com.fendebex.commons.ui.PersonalizeGradientButton
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTwoLineRowDefaults
import com.fendebex.commons.ui.FendebexTwoLineText
import com.fendebex.commons.ui.FendebexTypography

import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Internal, so visible across the module; here it is the gap between the callout, the slot count
 * section and the destination rows.
 */
internal val NAVIGATION_EDITOR_SECTION_SPACING = 28.dp

internal val NAVIGATION_EDITOR_ROW_GAP = 2.dp

private val NAVIGATION_EDITOR_HORIZONTAL_PADDING = 16.dp

private val NAVIGATION_EDITOR_BOTTOM_PADDING = 28.dp

/**
 * Corner radius of the callout and slot count cards, and of the outer corners of the first and
 * last destination rows, so the rows together read as one card.
 */
private val NAVIGATION_EDITOR_SECTION_RADIUS = 16.dp

/**
 * Radius of the inner corners between adjacent destination rows; navigationEditorRowShape picks
 * between this and the section radius.
 */
private val NAVIGATION_EDITOR_ROW_RADIUS = 4.dp

private val NAVIGATION_EDITOR_CALLOUT_PADDING = 16.dp

private val NAVIGATION_EDITOR_CALLOUT_ICON_SIZE = 32.dp

private val NAVIGATION_EDITOR_CALLOUT_ICON_SPACING = 12.dp

private val NAVIGATION_EDITOR_CALLOUT_ICON_START_PADDING = 2.dp

private val NAVIGATION_EDITOR_CALLOUT_ICON_TOP_PADDING = 4.dp

private val NAVIGATION_EDITOR_CALLOUT_TEXT_SPACING = 4.dp

private val NAVIGATION_EDITOR_CALLOUT_ACTION_SPACING = 16.dp

private val NAVIGATION_EDITOR_DESTINATION_ROW_HEIGHT = 56.dp

private val NAVIGATION_EDITOR_ROW_HORIZONTAL_PADDING = 16.dp

/**
 * Touch target of the drag handle, larger than the 24 dp icon it centers, so the handle is easier
 * to grab than the icon alone.
 */
private val NAVIGATION_EDITOR_DRAG_HANDLE_TOUCH_SIZE = 48.dp

private val NAVIGATION_EDITOR_DRAG_HANDLE_ICON_SIZE = 24.dp

/**
 * Shadow elevation given only to the row currently being dragged; resting rows get 0 dp.
 */
private val NAVIGATION_EDITOR_DRAG_ELEVATION = 8.dp

private val NAVIGATION_EDITOR_DIALOG_RADIUS = 28.dp

/**
 * Upper bound on the dialog width; in narrower windows the dialog fills the space left after the
 * outer padding.
 */
private val NAVIGATION_EDITOR_DIALOG_WIDTH = 312.dp

private val NAVIGATION_EDITOR_DIALOG_OUTER_PADDING = 24.dp

private val NAVIGATION_EDITOR_DIALOG_ELEVATION = 8.dp

private val NAVIGATION_EDITOR_DIALOG_PADDING = 24.dp

private val NAVIGATION_EDITOR_DIALOG_ICON_SIZE = 24.dp

private val NAVIGATION_EDITOR_DIALOG_HEADER_SPACING = 16.dp

private val NAVIGATION_EDITOR_DIALOG_ROW_HEIGHT = 48.dp

/**
 * Alpha applied to the slot count card and the destination rows while customization is disabled.
 */
private const val NAVIGATION_EDITOR_DISABLED_ALPHA = 0.5f

/**
 * Inclusive bounds of the slot counts offered in the dialog, so the choices are 1, 2, 3, 4 and 5.
 */
private const val NAVIGATION_EDITOR_MIN_SLOT_COUNT = 1

private const val NAVIGATION_EDITOR_MAX_SLOT_COUNT = 5

/**
 * Number of LazyColumn items placed before the first destination row. Adding or removing an item
 * above the rows without changing this makes drags map to the wrong destinations.
 */
private const val NAVIGATION_EDITOR_REORDER_LIST_START_INDEX = 4

/**
 * Full-screen Material 3 editor for reordering main navigation destinations and changing
 * how many primary items are visible in the bottom bar.
 */
@Composable
fun MainNavigationEditorScreen(
    configuration: MainNavigationConfiguration,
    isCustomizationEnabled: Boolean,
    onConfigurationChanged: (MainNavigationConfiguration) -> Unit,
    onRedeemFreeTrial: () -> Unit,
    onClose: () -> Unit,
) {
    // The same few theme colors are reused below as card, dialog, text and icon colors, so
    // changing one changes every place it is passed.
    val surfaceColor = rememberMainNavigationThemeColor(R.attr.neutral200)
    val containerColor = rememberMainNavigationThemeColor(R.attr.neutral300)
    val sectionSurfaceColor = rememberMainNavigationThemeColor(R.attr.neutral100)
    val textColor = rememberMainNavigationThemeColor(R.attr.neutral900)
    val disabledTextColor = rememberMainNavigationThemeColor(R.attr.neutral800)
    val enabledIconColor = rememberMainNavigationThemeColor(R.attr.defaultHighlightColor)
    val hapticFeedback = LocalHapticFeedback.current
    // Only available destinations get rows, and drag indices are positions in this filtered list,
    // not in orderedDestinations.
    val destinations = configuration.orderedDestinations
        .filter { it.isAvailable }
    val listState = rememberLazyListState()
    // The reorder library calls this while a row is dragged over another item. from and to are
    // LazyColumn item indices, so they are shifted down by the leading items before destinations
    // is indexed.
    val reorderableListState = rememberReorderableLazyListState(
        lazyListState = listState,
    ) { from, to ->
        // The first list items are the callout, the slot count section and their spacers.
        val fromIndex = from.index - NAVIGATION_EDITOR_REORDER_LIST_START_INDEX
        val toIndex = to.index - NAVIGATION_EDITOR_REORDER_LIST_START_INDEX
        // A move is ignored when customization is off or when nothing changes. It is also ignored
        // when either end lands on the callout, the slot section or a spacer, because those give
        // indices below zero after the shift. Example: list items 5 and 7 become destination
        // indices 1 and 3.
        if (
            isCustomizationEnabled &&
                fromIndex in destinations.indices &&
                toIndex in destinations.indices &&
                fromIndex != toIndex
        ) {
            // Remove, then insert at the target index. For [A, B, C, D], moving index 1 to 3 first
            // gives [A, C, D] and then [A, C, D, B].
            val reorderedDestinations = destinations.toMutableList().apply {
                add(toIndex, removeAt(fromIndex))
            }
            onConfigurationChanged(
                configuration.copy(orderedDestinations = reorderedDestinations),
            )
            // A haptic tick fires on each accepted move; the row's onDragStopped fires another
            // when the finger lifts.
            hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
    }

    // The Scaffold adds no window insets itself. The list applies the top bar padding from
    // innerPadding and then the navigation bar inset through navigationBarsPadding.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            FendebexTopAppBar(
                title = stringResource(R.string.PAYWALL_CUSTOMIZE_NAVIGATION_TITLE),
                variant = FendebexTopAppBarVariant.Small,
                colors = FendebexTopAppBarColors(
                    containerColor = surfaceColor,
                    scrolledContainerColor = containerColor,
                    titleColor = textColor,
                    navigationIconColor = textColor,
                    actionColor = textColor,
                    iconContainerColor = sectionSurfaceColor,
                    shadowColor = Color.Transparent,
                ),
                navigationType = FendebexTopAppBarNavigationType.Close,
                onNavigationClick = onClose,
            )
        },
        containerColor = surfaceColor,
        contentWindowInsets = WindowInsets(0.dp),
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .navigationBarsPadding(),
            state = listState,
            contentPadding = PaddingValues(
                start = NAVIGATION_EDITOR_HORIZONTAL_PADDING,
                end = NAVIGATION_EDITOR_HORIZONTAL_PADDING,
                bottom = NAVIGATION_EDITOR_BOTTOM_PADDING,
            ),
        ) {
            // List item 0; this item and the next three are the leading items that
            // NAVIGATION_EDITOR_REORDER_LIST_START_INDEX counts.
            item {
                NavigationEditorCallout(
                    isCustomizationEnabled = isCustomizationEnabled,
                    surfaceColor = sectionSurfaceColor,
                    titleColor = textColor,
                    bodyColor = disabledTextColor,
                    enabledIconColor = enabledIconColor,
                    onRedeemFreeTrial = onRedeemFreeTrial,
                )
            }
            item {
                Spacer(modifier = Modifier.height(NAVIGATION_EDITOR_SECTION_SPACING))
            }
            // A new slot count replaces only visibleSlotCount, so the current destination order is
            // kept.
            item {
                NavigationSlotCountSection(
                    visibleSlotCount = configuration.visibleSlotCount,
                    isCustomizationEnabled = isCustomizationEnabled,
                    surfaceColor = sectionSurfaceColor,
                    dialogSurfaceColor = surfaceColor,
                    titleColor = textColor,
                    subtitleColor = disabledTextColor,
                    selectedColor = enabledIconColor,
                    onSlotCountChanged = { slotCount ->
                        onConfigurationChanged(
                            configuration.copy(visibleSlotCount = slotCount),
                        )
                    },
                )
            }
            item {
                Spacer(modifier = Modifier.height(NAVIGATION_EDITOR_SECTION_SPACING))
            }
            // The route is the key for both the lazy item and the reorderable item, so routes must
            // be unique, since LazyColumn rejects duplicate keys. Matching keys let the library
            // follow a row as it moves. The draggableHandle modifier goes only on the row's handle
            // box and is disabled when customization is off.
            itemsIndexed(
                items = destinations,
                key = { _, destination -> destination.route },
            ) { index, destination ->
                ReorderableItem(
                    state = reorderableListState,
                    key = destination.route,
                ) { isDragging ->
                    NavigationEditorDestinationRow(
                        label = mainNavigationLabel(destination),
                        index = index,
                        count = destinations.size,
                        isEnabled = isCustomizationEnabled,
                        containerColor = sectionSurfaceColor,
                        textColor = textColor,
                        iconColor = disabledTextColor,
                        isDragging = isDragging,
                        modifier = Modifier.draggableHandle(
                            enabled = isCustomizationEnabled,
                            onDragStopped = {
                                hapticFeedback.performHapticFeedback(
                                    HapticFeedbackType.TextHandleMove,
                                )
                            },
                        ),
                    )
                }
            }
        }
    }
}

/**
 * Top card about the feature. With customization on, it shows the feature icon tinted with the
 * highlight color and the regular body text. Otherwise it shows the locked icon, the free trial
 * body text and a button that calls onRedeemFreeTrial.
 */
@Composable
private fun NavigationEditorCallout(
    isCustomizationEnabled: Boolean,
    surfaceColor: Color,
    titleColor: Color,
    bodyColor: Color,
    enabledIconColor: Color,
    onRedeemFreeTrial: () -> Unit,
) {
    // The unlocked icon comes from the commons library resources and the locked one from this
    // app's own resources.
    val icon = if (isCustomizationEnabled) {
        R.drawable.ic_paywall_feature_menu
    } else {
        com.fendebex.pulse.R.drawable.ic_customize_navigation_menu_locked
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(NAVIGATION_EDITOR_SECTION_RADIUS),
        color = surfaceColor,
    ) {
        // spacedBy adds the action spacing only between children, so the gap below the text
        // appears only when the button is present.
        Column(
            modifier = Modifier.padding(NAVIGATION_EDITOR_CALLOUT_PADDING),
            verticalArrangement = Arrangement.spacedBy(NAVIGATION_EDITOR_CALLOUT_ACTION_SPACING),
        ) {
            Row {
                // Color.Unspecified leaves the locked drawable in its own colors instead of
                // tinting it.
                Icon(
                    painter = painterResource(id = icon),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(
                            start = NAVIGATION_EDITOR_CALLOUT_ICON_START_PADDING,
                            top = NAVIGATION_EDITOR_CALLOUT_ICON_TOP_PADDING,
                        )
                        .size(NAVIGATION_EDITOR_CALLOUT_ICON_SIZE),
                    tint = if (isCustomizationEnabled) enabledIconColor else Color.Unspecified,
                )
                Spacer(modifier = Modifier.width(NAVIGATION_EDITOR_CALLOUT_ICON_SPACING))
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = stringResource(R.string.CUSTOMIZE_NAVIGATION_CALLOUT_TITLE),
                        color = titleColor,
                        style = FendebexTypography.titleMedium,
                    )
                    Spacer(modifier = Modifier.height(NAVIGATION_EDITOR_CALLOUT_TEXT_SPACING))
                    Text(
                        text = if (isCustomizationEnabled) {
                            stringResource(R.string.CUSTOMIZE_NAVIGATION_CALLOUT_BODY)
                        } else {
                            stringResource(R.string.CUSTOMIZE_NAVIGATION_FREE_CALLOUT_BODY)
                        },
                        color = bodyColor,
                        style = FendebexTypography.bodyMedium,
                    )
                }
            }
            // The trial button appears only in the locked state; with customization on, the card
            // is informational.
            if (!isCustomizationEnabled) {
                PersonalizeGradientButton(
                    text = stringResource(R.string.REDEEM_FREE_TRIAL),
                    onClick = onRedeemFreeTrial,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Card showing the current slot count; a tap opens NavigationSlotCountDialog, but only while
 * customization is enabled. The dialog's visibility is remembered state local to this composable,
 * so it starts closed whenever the section enters composition again.
 */
@Composable
private fun NavigationSlotCountSection(
    visibleSlotCount: Int,
    isCustomizationEnabled: Boolean,
    surfaceColor: Color,
    dialogSurfaceColor: Color,
    titleColor: Color,
    subtitleColor: Color,
    selectedColor: Color,
    onSlotCountChanged: (Int) -> Unit,
) {
    val showDialog = remember { mutableStateOf(false) }
    val label = stringResource(R.string.CUSTOMIZE_NAVIGATION_BAR_ITEMS)

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = FendebexTwoLineRowDefaults.minHeight)
            .alpha(if (isCustomizationEnabled) 1f else NAVIGATION_EDITOR_DISABLED_ALPHA)
            .clickable(enabled = isCustomizationEnabled) {
                showDialog.value = true
            },
        shape = RoundedCornerShape(NAVIGATION_EDITOR_SECTION_RADIUS),
        color = surfaceColor,
    ) {
        // Unbounded max lines let long titles wrap instead of being cut off.
        FendebexTwoLineText(
            title = label,
            subtitle = visibleSlotCount.toString(),
            titleColor = titleColor,
            subtitleColor = subtitleColor,
            modifier = Modifier.padding(
                horizontal = FendebexTwoLineRowDefaults.horizontalPadding,
                vertical = FendebexTwoLineRowDefaults.verticalPadding,
            ),
            titleMaxLines = Int.MAX_VALUE,
            subtitleMaxLines = Int.MAX_VALUE,
        )
    }

    // Picking a count forwards it and closes the dialog; dismissing closes it without any change.
    if (showDialog.value) {
        NavigationSlotCountDialog(
            title = label,
            visibleSlotCount = visibleSlotCount,
            surfaceColor = dialogSurfaceColor,
            contentColor = titleColor,
            unselectedColor = subtitleColor,
            selectedColor = selectedColor,
            onSlotCountSelected = { slotCount ->
                onSlotCountChanged(slotCount)
                showDialog.value = false
            },
            onDismiss = { showDialog.value = false },
        )
    }
}

/**
 * Centered dialog listing slot counts 1 to 5 as radio rows. It holds no selection state: the
 * marked radio is whichever equals visibleSlotCount, so a value outside 1..5 marks none. Choosing
 * any row, even the current one, calls onSlotCountSelected.
 */
@Composable
private fun NavigationSlotCountDialog(
    title: String,
    visibleSlotCount: Int,
    surfaceColor: Color,
    contentColor: Color,
    unselectedColor: Color,
    selectedColor: Color,
    onSlotCountSelected: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // The platform default width is turned off, so the width comes from the outer padding of the
    // Box and the 312 dp cap on the Surface.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(NAVIGATION_EDITOR_DIALOG_OUTER_PADDING),
            contentAlignment = Alignment.Center,
        ) {
            Surface(
                modifier = Modifier
                    .widthIn(max = NAVIGATION_EDITOR_DIALOG_WIDTH)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(NAVIGATION_EDITOR_DIALOG_RADIUS),
                color = surfaceColor,
                shadowElevation = NAVIGATION_EDITOR_DIALOG_ELEVATION,
            ) {
                Column(
                    modifier = Modifier.padding(NAVIGATION_EDITOR_DIALOG_PADDING),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_paywall_feature_menu),
                        contentDescription = null,
                        modifier = Modifier.size(NAVIGATION_EDITOR_DIALOG_ICON_SIZE),
                        tint = contentColor,
                    )
                    Spacer(modifier = Modifier.height(NAVIGATION_EDITOR_DIALOG_HEADER_SPACING))
                    Text(
                        text = title,
                        modifier = Modifier.fillMaxWidth(),
                        color = contentColor,
                        textAlign = TextAlign.Center,
                        style = FendebexTypography.titleExtraLarge.copy(
                            fontWeight = FontWeight.Normal,
                        ),
                    )
                    Spacer(modifier = Modifier.height(NAVIGATION_EDITOR_DIALOG_HEADER_SPACING))
                    // Both the row and its radio button call onSlotCountSelected, so a tap
                    // anywhere across the row selects that count.
                    for (slotCount in NAVIGATION_EDITOR_MIN_SLOT_COUNT..NAVIGATION_EDITOR_MAX_SLOT_COUNT) {
                        val isSelected = slotCount == visibleSlotCount
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(NAVIGATION_EDITOR_DIALOG_ROW_HEIGHT)
                                .clickable { onSlotCountSelected(slotCount) },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(
                                selected = isSelected,
                                onClick = { onSlotCountSelected(slotCount) },
                                colors = RadioButtonDefaults.colors(
                                    selectedColor = selectedColor,
                                    unselectedColor = unselectedColor,
                                ),
                            )
                            Text(
                                text = slotCount.toString(),
                                color = contentColor,
                                style = FendebexTypography.titleLargeNormal,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One destination row. While isDragging is true, zIndex raises it above its neighbours and a
 * shadow is drawn in the row's own shape. The caller's drag modifier is applied only to the handle
 * box at the end of the row.
 */
@Composable
private fun NavigationEditorDestinationRow(
    label: String,
    index: Int,
    count: Int,
    isEnabled: Boolean,
    containerColor: Color,
    textColor: Color,
    iconColor: Color,
    isDragging: Boolean,
    modifier: Modifier,
) {
    // The shape depends on the row's position, so the rows together look like one rounded card.
    val shape = navigationEditorRowShape(index = index, count = count)
    val reorderLabel = stringResource(R.string.GENERAL_REORDER)

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(NAVIGATION_EDITOR_DESTINATION_ROW_HEIGHT)
            .alpha(if (isEnabled) 1f else NAVIGATION_EDITOR_DISABLED_ALPHA)
            .zIndex(if (isDragging) 1f else 0f)
            .shadow(
                elevation = if (isDragging) NAVIGATION_EDITOR_DRAG_ELEVATION else 0.dp,
                shape = shape,
            ),
        shape = shape,
        color = containerColor,
    ) {
        Row(
            modifier = Modifier.padding(start = NAVIGATION_EDITOR_ROW_HORIZONTAL_PADDING),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                color = textColor,
                style = FendebexTypography.titleLargeNormal,
            )
            // The drag modifier plus the 48 dp size make the whole box the drag target, not just
            // the 24 dp icon inside it.
            val dragHandleModifier = Modifier
                .then(modifier)
                .size(NAVIGATION_EDITOR_DRAG_HANDLE_TOUCH_SIZE)
                .then(
                    if (isEnabled) {
                        // When enabled, the handle is announced as the reorder label followed by
                        // the destination label. The icon has no description, so it is not read
                        // twice; when disabled, no description is added.
                        Modifier.semantics {
                            contentDescription = "$reorderLabel $label"
                        }
                    } else {
                        Modifier
                    },
                )
            Box(
                modifier = dragHandleModifier,
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_mover),
                    contentDescription = null,
                    modifier = Modifier.size(NAVIGATION_EDITOR_DRAG_HANDLE_ICON_SIZE),
                    tint = iconColor,
                )
            }
        }
    }
}

/**
 * Rounds the outer corners of the first and last rows with the section radius and every other
 * corner with the row radius. With count 3, index 0 gets 16 dp top and 4 dp bottom, and index 1
 * gets 4 dp on all corners. Index 2 gets 4 dp top and 16 dp bottom, and with count 1 the only row
 * gets 16 dp everywhere.
 */
private fun navigationEditorRowShape(
    index: Int,
    count: Int,
): RoundedCornerShape = RoundedCornerShape(
    topStart = if (index == 0) NAVIGATION_EDITOR_SECTION_RADIUS else NAVIGATION_EDITOR_ROW_RADIUS,
    topEnd = if (index == 0) NAVIGATION_EDITOR_SECTION_RADIUS else NAVIGATION_EDITOR_ROW_RADIUS,
    bottomStart = if (index == count - 1) {
        NAVIGATION_EDITOR_SECTION_RADIUS
    } else {
        NAVIGATION_EDITOR_ROW_RADIUS
    },
    bottomEnd = if (index == count - 1) {
        NAVIGATION_EDITOR_SECTION_RADIUS
    } else {
        NAVIGATION_EDITOR_ROW_RADIUS
    },
)
