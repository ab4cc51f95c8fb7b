/*
 * Builds a screen where home section types in two lists, included and not included, are reordered
 * by drag and moved between the lists, under a promo or info popup chosen from the locked,
 * subscription and purchase flags. Each section box records its window Rect, grown by 20 px on
 * each side, and each card reports its own Rect into a map keyed by section type. Drag-move
 * callbacks turn the pointer offset into a preview index in the other section, and drop callbacks
 * use the same geometry to choose a target. Indices from the filtered lists on screen are mapped
 * back to the full state lists before the caller's callbacks run. The private helpers do the hit
 * tests and index math, and BackButtonComposable is a separate back arrow whose images follow the
 * light or dark theme.
 */
package com.fendebex.home.v4.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.GeneralInScreenPopupButtonStyle
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.home.v4.HomeV4StagedSectionVisibility
import com.fendebex.home.v4.model.HomeCustomizationState
import com.fendebex.home.v4.model.HomeSectionType
import com.fendebex.home.v4.utils.canCustomizeHome
import com.fendebex.home.v4.utils.getThemeColor
import com.fendebex.home.v4.utils.isPlusUserForHomeV4
import com.fendebex.home.v4.utils.isWearableUserForCustomization
import com.fendebex.home.R as HomeR

/**
 * Renders both card sections and sends every reorder or move to the caller. All indices it passes
 * out are positions in state.includedCards or state.excludedCards, not in the filtered lists it
 * draws. The default onMoveCardToExcludedAt and onMoveCardToIncludedAt drop the index and call the
 * plain move, so a caller that passes only the plain callbacks gets no drop position.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeCustomizationScreen(
    state: HomeCustomizationState,
    onReorderCards: (Int, Int) -> Unit,
    onReorderExcludedCards: (Int, Int) -> Unit = { _, _ -> },
    onMoveCardToExcluded: (HomeSectionType) -> Unit,
    onMoveCardToExcludedAt: (HomeSectionType, Int) -> Unit = { type, _ -> onMoveCardToExcluded(type) },
    onMoveCardToIncluded: (HomeSectionType) -> Unit,
    onMoveCardToIncludedAt: (HomeSectionType, Int) -> Unit = { type, _ -> onMoveCardToIncluded(type) },
    onBack: () -> Unit,
    isLocked: Boolean = true,
    isPurchased: Boolean = false,
    onRedeemFreeTrial: () -> Unit = {},
    buttonTextRes: Int = R.string.REDEEM_FREE_TRIAL,
    onPrimaryAction: (() -> Unit)? = null,
    isTrialAvailable: Boolean = false,
    pendingCount: Int = 0,
) {
    // The context is a key for both remembered flags below, so a new context re-reads them.
    val context = LocalContext.current
    // Recomputed only when context or pendingCount changes, so a new pendingCount is the way to
    // make this composition read the user's status again.
    val isPlusUser = remember(context, pendingCount) {
        isPlusUserForHomeV4(context)
    }
    val isWearableUser = remember(pendingCount, context) {
        isWearableUserForCustomization(context)
    }
    // Not remembered, so it is recomputed on every recomposition from the two cached flags and the
    // current isPurchased.
    val canCustomize = canCustomizeHome(
        isPlusUser,
        isWearableUser,
        isPurchased
    )
    // Recomputed only when the state list changes by equality. The result can be shorter than
    // state.includedCards, which is why every index leaving this screen goes through a mapping
    // step.
    val includedCards = remember(state.includedCards) {
        HomeV4StagedSectionVisibility.visibleCardSectionTypes(state.includedCards)
    }
    val excludedCards = remember(state.excludedCards) {
        HomeV4StagedSectionVisibility.visibleCardSectionTypes(state.excludedCards)
    }
    // Window-space Rects of the two section boxes, null until the first layout pass. Every hit
    // test below reads them.
    val includedSectionBounds = remember { mutableStateOf<Rect?>(null) }
    val excludedSectionBounds = remember { mutableStateOf<Rect?>(null) }
    // Last reported Rect of each card, keyed by section type. Entries for cards that have left a
    // list stay in the map, but lookups only use cards in the current list.
    val includedItemBounds = remember { mutableStateMapOf<HomeSectionType, Rect>() }
    val excludedItemBounds = remember { mutableStateMapOf<HomeSectionType, Rect>() }
    // Preview insertion index in the filtered list of the section being dragged into. It is null
    // while the pointer is not over that section.
    val includedDropPreview = remember { mutableStateOf<Int?>(null) }
    val excludedDropPreview = remember { mutableStateOf<Int?>(null) }
    // While true, the matching section box gets zIndex 1 so a card dragged out of it is drawn
    // above the other section.
    val isDraggingIncluded = remember { mutableStateOf(false) }
    val isDraggingExcluded = remember { mutableStateOf(false) }

    // Shared reset passed to both lists; it clears both previews and both dragging flags at once.
    fun clearDropPreviews() {
        includedDropPreview.value = null
        excludedDropPreview.value = null
        isDraggingIncluded.value = false
        isDraggingExcluded.value = false
    }

    val textColor = getThemeColor(R.attr.SBTextColor)
    val backgroundColor = getThemeColor(R.attr.neutral100)
    val underlineColor = getThemeColor(R.attr.neutral800)
    val tertiaryColor = getThemeColor(R.attr.neutral200)
    val titleColor = getThemeColor(R.attr.neutral300)
    val secondaryColor = getThemeColor(R.attr.neutral900)
    val listAccentColor = getThemeColor(R.attr.neutral800)
    // True only when the screen is locked and the user has neither the subscription nor a
    // purchase. It selects the locked icon, the promo text, the primary button and the second
    // popup below.
    val shouldShowTrialOwnershipSections = isLocked && !isPlusUser && !isPurchased
    val defaultHighlightColor = getThemeColor(R.attr.defaultHighlightColor)
    // The pinned behaviour is joined to the Scaffold through nestedScroll, so the top bar reacts
    // to the list's scroll without collapsing.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    val listState = rememberLazyListState()
    // Bottom padding of the list. For example, with no trial, a 48 px navigation bar at density 2
    // gives 24 dp plus 32 dp, which is 56 dp. With a trial available it is a flat 72 dp.
    val bottomBarHeight = if (isTrialAvailable) {
        72.dp
    } else {
        val density = LocalDensity.current
        with(density) { WindowInsets.navigationBars.getBottom(density).toDp() } + 32.dp
    }
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(id = R.string.PAYWALL_CUSTOMIZE_HOME_TITLE),
                variant = FendebexTopAppBarVariant.Small,
                colors = FendebexTopAppBarDefaults.colors(
                    containerColor = backgroundColor,
                    titleColor = titleColor,
                    navigationIconColor = textColor,
                ),
                scrollBehavior = scrollBehavior,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBack,
            )
        },
        containerColor = backgroundColor,
        contentWindowInsets = fendebexScaffoldContentWindowInsets()
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
                .padding(padding)
                .fendebexHorizontalSafeAreaPadding()
        ) {
            // weight(1f) gives the list all the Column height left after the Scaffold padding.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                // Only two items: the popup block and one item holding both sections, so the
                // sections scroll together and the dimming overlay can cover both.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(backgroundColor),
                    state = listState,
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        top = 0.dp,
                        end = 16.dp,
                        bottom = bottomBarHeight
                    ),
                ) {
                    item {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(28.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The locked icon is drawn without a tint (see iconTint), while the
                            // unlocked icon takes the highlight colour.
                            val iconRes = if (shouldShowTrialOwnershipSections) {
                                HomeR.drawable.ic_home_customization_locked
                            } else {
                                HomeR.drawable.ic_home_customization
                            }
                            val popupTitle = stringResource(R.string.CUSTOMIZE_NAVIGATION_CALLOUT_TITLE)
                            val popupBody = stringResource(
                                if (shouldShowTrialOwnershipSections) R.string.HOME_APPS_SETTINGS_PROMO else R.string.HOME_APPS_SETTINGS_DESCRIPTION
                            )
                            // A buttonTextRes equal to the buy-button title is shown as the
                            // free-trial label, and any other resource is used as given. With no
                            // promo state there is no button text.
                            val buttonText = if (shouldShowTrialOwnershipSections) {
                                stringResource(
                                    if (buttonTextRes == R.string.PAYWALL_BUY_BUTTON_TITLE) R.string.REDEEM_FREE_TRIAL else buttonTextRes
                                )
                            } else null
                            // The click wraps onPrimaryAction, so a null action gives a button
                            // that does nothing. With no promo state the click is null, matching
                            // the null text.
                            val onButtonClick: (() -> Unit)? = if (shouldShowTrialOwnershipSections) {
                                { onPrimaryAction?.invoke() }
                            } else null

                            GeneralInScreenPopup(
                                iconRes = iconRes,
                                title = popupTitle,
                                description = popupBody,
                                primaryButtonText = buttonText,
                                onPrimaryClick = onButtonClick,
                                iconTint = if (shouldShowTrialOwnershipSections) null else defaultHighlightColor,
                                modifier = Modifier.widthIn(max = 648.dp),
                                backgroundColor = tertiaryColor,
                                titleColor = secondaryColor,
                                descriptionColor = underlineColor,
                                buttonStyle = GeneralInScreenPopupButtonStyle.PersonalizeGradient,
                            )

                            // Second popup only for wearable users in the promo state; its button
                            // calls onRedeemFreeTrial rather than onPrimaryAction.
                            if (shouldShowTrialOwnershipSections && isWearableUser) {
                                GeneralInScreenPopup(
                                    iconRes = HomeR.drawable.ic_home_customization_ownership,
                                    title = stringResource(id = R.string.UNLOCK_FEATURE_BUTTON),
                                    description = stringResource(id = R.string.UNLOCK_FEATURE_PROMO),
                                    primaryButtonText = stringResource(id = R.string.UNLOCK_FEATURE_BUTTON),
                                    onPrimaryClick = onRedeemFreeTrial,
                                    iconTint = defaultHighlightColor,
                                    modifier = Modifier.widthIn(max = 648.dp),
                                    backgroundColor = tertiaryColor,
                                    titleColor = secondaryColor,
                                    descriptionColor = underlineColor,
                                    primaryButtonColor = defaultHighlightColor,
                                )
                            }
                        }
                        // Spacing between the popup block and the first section header.
                        Spacer(modifier = Modifier.height(28.dp))
                    }
                    item {
                        Box {
                            Column {
                                Text(
                                    text = stringResource(id = R.string.SB_APP_DOCK_SECTION_HEADER_INCLUDE),
                                    modifier = Modifier.padding(bottom = 10.dp),
                                    color = underlineColor,
                                    style = FendebexTypography.bodyMedium,
                                )
                                // Drop target of the included section. Its minimum height of 52 dp
                                // keeps an area to drop on when the filtered list is empty.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .zIndex(if (isDraggingIncluded.value) 1f else 0f)
                                        .heightIn(min = if (includedCards.isEmpty()) 52.dp else 0.dp)
                                        .onGloballyPositioned { coords ->
                                            val pos = coords.positionInWindow()
                                            // The 20 px margin is in pixels, not dp. For example,
                                            // a box at (16, 300) sized 328 x 200 stores Rect(-4,
                                            // 280, 364, 520).
                                            includedSectionBounds.value = Rect(
                                                pos.x - 20f,
                                                pos.y - 20f,
                                                pos.x + coords.size.width + 20f,
                                                pos.y + coords.size.height + 20f,
                                            )
                                        }
                                ) {
                                    // Arguments are positional; the lambdas in order handle
                                    // reorder, cross-section drop, per-card bounds reports and
                                    // drag moves.
                                    DraggableList(
                                        includedCards,
                                        { fromIndex, toIndex ->
                                            // Maps positions in the visible list to positions in the full list
                                            val fullIndices = state.includedCards.mapIndexedNotNull { index, type ->
                                                if (includedCards.contains(type)) index else null
                                            }
                                            // Example: full [A, B, C, D] with visible [A, C, D]
                                            // gives fullIndices [0, 2, 3], so a visible move from
                                            // 0 to 2 becomes onReorderCards(0, 3).
                                            val from = fullIndices.getOrNull(fromIndex)
                                            val to = fullIndices.getOrNull(toIndex)
                                            // An index outside the visible list makes getOrNull
                                            // return null, and the reorder is dropped silently.
                                            if (from != null && to != null) {
                                                onReorderCards(from, to)
                                            }
                                        },
                                        onMoveCardToExcluded,
                                        { section, offset, category ->
                                            // Returns true when the card was dropped into the excluded section
                                            val includedBounds = includedSectionBounds.value
                                            // The included test runs first and reaches down to the
                                            // excluded section's top, so a drop in the gap between
                                            // headers counts as staying in place and returns
                                            // false.
                                            if (includedBounds != null &&
                                                containsThroughNextGap(includedBounds, offset, excludedSectionBounds.value)
                                            ) {
                                                false
                                            } else {
                                                val excludedBounds = excludedSectionBounds.value
                                                val previewIndex = excludedDropPreview.value
                                                // A preview from the last drag move wins over the
                                                // drop offset, so the card lands where the preview
                                                // showed it.
                                                if (previewIndex != null && category == DragDropCategory.CARDS) {
                                                    onMoveCardToExcludedAt(
                                                        section,
                                                        fullListInsertionIndex(state.excludedCards, excludedCards, previewIndex)
                                                    )
                                                    true
                                                } else {
                                                    // With no preview the target is worked out again
                                                    // from the drop offset; the excluded region here
                                                    // reaches up to the included section's bottom.
                                                    val targetCategory = if (excludedBounds != null &&
                                                        containsFromPreviousGap(excludedBounds, offset, includedSectionBounds.value)
                                                    ) DragDropCategory.CARDS else null
                                                    if (targetCategory != null && targetCategory == category &&
                                                        excludedBounds != null &&
                                                        containsFromPreviousGap(excludedBounds, offset, includedSectionBounds.value)
                                                    ) {
                                                        // The index is a position in the filtered excluded
                                                        // list, converted to a full-list index just below.
                                                        val dropIndex = dropIndexForPosition(
                                                            offset,
                                                            excludedCards,
                                                            excludedItemBounds,
                                                            excludedBounds
                                                        )
                                                        onMoveCardToExcludedAt(
                                                            section,
                                                            fullListInsertionIndex(state.excludedCards, excludedCards, dropIndex)
                                                        )
                                                        true
                                                    } else {
                                                        false
                                                    }
                                                }
                                            }
                                        },
                                        { section, itemBounds -> includedItemBounds[section] = itemBounds },
                                        { _, offset, _ ->
                                            isDraggingIncluded.value = true
                                            // Both previews are cleared on every move, so a
                                            // preview never outlives the pointer leaving the other
                                            // section. The included preview stays null throughout
                                            // a drag that started in the included list.
                                            includedDropPreview.value = null
                                            excludedDropPreview.value = null
                                            // The pointer counts as over the excluded section from
                                            // the included section's bottom down to the excluded
                                            // section's bottom, including the header gap.
                                            val excludedBounds = excludedSectionBounds.value
                                            val includedBounds = includedSectionBounds.value
                                            if (excludedBounds != null &&
                                                containsFromPreviousGap(excludedBounds, offset, includedBounds)
                                            ) {
                                                excludedDropPreview.value = dropIndexForPosition(
                                                    offset,
                                                    excludedCards,
                                                    excludedItemBounds,
                                                    excludedBounds
                                                )
                                            }
                                        },
                                        ::clearDropPreviews,
                                        includedDropPreview.value,
                                        excludedDropPreview.value == null,
                                        tertiaryColor,
                                        secondaryColor,
                                        listAccentColor,
                                    )
                                }

                                // The 28 dp top padding and this header sit in the gap that the
                                // two hit-test helpers stretch over.
                                Text(
                                    text = stringResource(id = R.string.SB_APP_DOCK_SECTION_HEADER_NOT_INCLUDE),
                                    modifier = Modifier.padding(top = 28.dp, bottom = 10.dp),
                                    color = underlineColor,
                                    style = FendebexTypography.bodyMedium,
                                )
                                // Minimum height is 42 dp when the excluded list is empty and 60
                                // dp otherwise, so there is always an area to drop into.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .zIndex(if (isDraggingExcluded.value) 1f else 0f)
                                        .heightIn(min = (if (excludedCards.isEmpty()) 42 else 60).dp)
                                        .onGloballyPositioned { coords ->
                                            val pos = coords.positionInWindow()
                                            // Same 20 px margin on each side as the included box,
                                            // in window pixels.
                                            excludedSectionBounds.value = Rect(
                                                pos.x - 20f,
                                                pos.y - 20f,
                                                pos.x + coords.size.width + 20f,
                                                pos.y + coords.size.height + 20f,
                                            )
                                        }
                                ) {
                                    // Mirror of the included list: reorders map through
                                    // state.excludedCards, and drops target the included section.
                                    ExcludedCardDraggableList(
                                        excludedCards,
                                        { fromIndex, toIndex ->
                                            // Maps positions in the visible list to positions in the full list
                                            val fullIndices = state.excludedCards.mapIndexedNotNull { index, type ->
                                                if (excludedCards.contains(type)) index else null
                                            }
                                            // Same index mapping as the included list, applied to
                                            // the full excluded list.
                                            val from = fullIndices.getOrNull(fromIndex)
                                            val to = fullIndices.getOrNull(toIndex)
                                            if (from != null && to != null) {
                                                onReorderExcludedCards(from, to)
                                            }
                                        },
                                        onMoveCardToIncluded,
                                        { section, offset, category ->
                                            // Returns true when the card was dropped into the included section
                                            val excludedBounds = excludedSectionBounds.value
                                            // The excluded test runs first and reaches up to the
                                            // included section's bottom, so a drop in the header
                                            // gap returns false and the card stays excluded.
                                            if (excludedBounds != null &&
                                                containsFromPreviousGap(excludedBounds, offset, includedSectionBounds.value)
                                            ) {
                                                false
                                            } else {
                                                val includedBounds = includedSectionBounds.value
                                                val previewIndex = includedDropPreview.value
                                                // A preview from the last drag move decides the
                                                // insertion point before any offset test.
                                                if (previewIndex != null && category == DragDropCategory.CARDS) {
                                                    onMoveCardToIncludedAt(
                                                        section,
                                                        fullListInsertionIndex(state.includedCards, includedCards, previewIndex)
                                                    )
                                                    true
                                                } else {
                                                    // Without a preview the included region is tested
                                                    // again, reaching down to the excluded section's
                                                    // top.
                                                    val targetCategory = if (includedBounds != null &&
                                                        containsThroughNextGap(includedBounds, offset, excludedSectionBounds.value)
                                                    ) DragDropCategory.CARDS else null
                                                    if (targetCategory != null && targetCategory == category &&
                                                        includedBounds != null &&
                                                        containsThroughNextGap(includedBounds, offset, excludedSectionBounds.value)
                                                    ) {
                                                        // This is a filtered-list position;
                                                        // fullListInsertionIndex maps it before the move
                                                        // callback.
                                                        val dropIndex = dropIndexForPosition(
                                                            offset,
                                                            includedCards,
                                                            includedItemBounds,
                                                            includedBounds
                                                        )
                                                        // The dropped card is not yet in the included list,
                                                        // so inserting at the mapped index does not shift
                                                        // it.
                                                        onMoveCardToIncludedAt(
                                                            section,
                                                            fullListInsertionIndex(state.includedCards, includedCards, dropIndex)
                                                        )
                                                        true
                                                    } else {
                                                        false
                                                    }
                                                }
                                            }
                                        },
                                        { section, itemBounds -> excludedItemBounds[section] = itemBounds },
                                        { _, offset, _ ->
                                            isDraggingExcluded.value = true
                                            // Mirror of the included drag move: both previews are
                                            // reset, then only the included preview can be set.
                                            excludedDropPreview.value = null
                                            includedDropPreview.value = null
                                            val includedBounds = includedSectionBounds.value
                                            val excludedBounds = excludedSectionBounds.value
                                            if (includedBounds != null &&
                                                containsThroughNextGap(includedBounds, offset, excludedBounds)
                                            ) {
                                                // Preview shown while the pointer is in the included
                                                // region, including the gap down to the excluded
                                                // section's top.
                                                includedDropPreview.value = dropIndexForPosition(
                                                    offset,
                                                    includedCards,
                                                    includedItemBounds,
                                                    includedBounds
                                                )
                                            }
                                        },
                                        ::clearDropPreviews,
                                        excludedDropPreview.value,
                                        includedDropPreview.value == null,
                                        tertiaryColor,
                                        secondaryColor,
                                        listAccentColor,
                                    )
                                }
                            }

                            // The overlay is drawn whenever isLocked is false or canCustomize is
                            // false, and left out only when both are true.
                            if (!(isLocked && canCustomize)) {
                                // Dims the sections and keeps touches away from them
                                Box(
                                    modifier = Modifier
                                        .matchParentSize()
                                        .background(backgroundColor.copy(alpha = 0.5f))
                                        .pointerInput(Unit) {}
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Hit test whose lower edge runs on to the next section's top, so the gap below the section
 * counts. Example: bounds 280 to 520 with the next top at 600 accepts y = 560. Without nextBounds
 * it is a plain containment test. The x test uses only this section's own left and right edges.
 */
private fun containsThroughNextGap(
    bounds: Rect,
    position: Offset,
    nextBounds: Rect?,
): Boolean {
    // If the next top lies above this top, the range is empty and no y matches.
    val lowerBound = nextBounds?.top ?: bounds.bottom
    return position.x in bounds.left..bounds.right &&
        position.y in bounds.top..lowerBound
}

/**
 * Mirror of containsThroughNextGap: the upper edge moves up to the previous section's bottom, or
 * stays at its own top when that is null.
 */
private fun containsFromPreviousGap(
    bounds: Rect,
    position: Offset,
    previousBounds: Rect?,
): Boolean {
    val upperBound = previousBounds?.bottom ?: bounds.top
    return position.x in bounds.left..bounds.right &&
        position.y in upperBound..bounds.bottom
}

/**
 * Returns an insertion index from 0 to items.size for a pointer y. The offset and the recorded
 * card Rects are compared directly, so they must use the same coordinates. Example: card centres
 * at 100, 200 and 300 give 1 for y = 150 and 3 for y = 350.
 */
private fun <T> dropIndexForPosition(
    position: Offset,
    items: List<T>,
    itemBounds: Map<T, Rect>,
    fallbackBounds: Rect?,
): Int {
    // An empty list can only take an insert at 0.
    if (items.isEmpty()) return 0
    var index = 0
    for (item in items) {
        val bounds = itemBounds[item]
        // Cards without a recorded Rect still take up an index, so later indices keep their place
        // in the list.
        if (bounds == null) {
            index++
            continue
        }
        val center = bounds.top + (bounds.bottom - bounds.top) / 2f
        // Strict less-than: a pointer exactly on a centre goes after that card.
        if (position.y < center) {
            return index
        }
        index++
    }
    val hasResolvedItems = items.any { itemBounds[it] != null }
    // Below every known centre means append, even if some cards have no bounds.
    if (hasResolvedItems) return items.size

    // Proportional fallback when no card has reported bounds. Example: a section from 0 to 400
    // with 4 items and y = 250 gives a ratio of 0.625, so 2.5 becomes 2. y at or below the bottom
    // gives 4.
    val bounds = fallbackBounds ?: return items.size
    val height = bounds.bottom - bounds.top
    // A zero or negative height would divide by zero, so append instead.
    if (height <= 0f) return items.size
    val clampedY = (position.y - bounds.top).coerceIn(0f, height)
    val ratio = clampedY / height
    return (ratio * items.size).toInt().coerceIn(0, items.size)
}

/**
 * Turns an insertion point in the filtered list into one in the full list. Example: full [A, B, X,
 * C] with visible [A, B, C]; index 2 maps to C's full index 3, and index 3 falls back to C at 3
 * plus 1, which is 4. indexOf picks the first match if an item repeats.
 */
private fun <T> fullListInsertionIndex(
    fullItems: List<T>,
    visibleItems: List<T>,
    visibleIndex: Int,
): Int {
    // Insert before the visible card now at that index, at its full-list position.
    visibleItems.getOrNull(visibleIndex)?.let { item ->
        val fullIndex = fullItems.indexOf(item)
        if (fullIndex >= 0) {
            return fullIndex
        }
    }

    // At the end of the visible list, insert right after the last visible card, so hidden items
    // behind it move after the new card.
    visibleItems.getOrNull(visibleIndex - 1)?.let { item ->
        val fullIndex = fullItems.indexOf(item)
        if (fullIndex >= 0) {
            return fullIndex + 1
        }
    }

    // Empty visible list or no match: append to the full list.
    return fullItems.size
}

/**
 * A 38 dp clickable box stacking a background image and an arrow icon, both chosen by theme.
 * iconRes replaces only the arrow, never the background.
 */
@Composable
fun BackButtonComposable(
    modifier: Modifier = Modifier,
    iconRes: Int? = null,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    // Read on each composition, not remembered, so a theme change shows at the next recomposition.
    val isLightTheme = ThemeManager.isLightTheme(LocalContext.current)
    val backgroundRes =
        if (isLightTheme) R.drawable.arrow_bg_light else R.drawable.arrow_bg_dark
    val defaultIconRes =
        if (isLightTheme) R.drawable.arrow_back_light else R.drawable.arrow_back_dark

    Box(
        modifier = modifier
            .size(38.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // contentDescription is null so the background is skipped by accessibility; the Icon
        // carries the label.
        Image(
            painter = painterResource(id = backgroundRes),
            contentDescription = null
        )
        // Color.Unspecified keeps the drawable's own colours instead of applying the content
        // colour tint.
        Icon(
            painter = painterResource(id = iconRes ?: defaultIconRes),
            contentDescription = contentDescription ?: stringResource(R.string.GENERAL_BACK_BUTTON_TITLE),
            tint = Color.Unspecified
        )
    }
}
