/*
 * Builds the home screen as a lazy list of row groups beneath a large, collapsing top app bar.
 * HomeScreen passes the incoming rows through HomeV4StagedSectionVisibility and takes the first
 * TopAreaRowModel for the bar's banner. On phones it puts each row in its own list item; on
 * tablets groupRowsForTablet pairs adjacent half-width rows side by side, and every group is keyed
 * by its row ids. HomeRowWithOptionalDismiss draws one row through HomeRow and adds dismiss
 * controls for discount and newsletter rows, and for practice reminder rows when allowed,
 * reporting a HomeSectionType through onSectionClick; discount rows first confirm through
 * PromotionDismissDialog. Colours are resolved once and shared through LocalHomeColors, and
 * navigation reselect events are handed to scrollToTop with the list and bar states.
 */
package com.fendebex.home.v4.compose

import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.home.v4.HomeV4StagedSectionVisibility
import com.fendebex.home.v4.compose.row.HomeRow
import com.fendebex.home.v4.model.HomeRowModel
import com.fendebex.home.v4.model.HomeSectionType
import com.fendebex.home.v4.model.discount.DiscountRowModel
import com.fendebex.home.v4.model.discount.PromotionVoucherType
import com.fendebex.home.v4.model.newsletter.NewsletterRowModel
import com.fendebex.home.v4.model.practice.PracticeCalendarRowModel
import com.fendebex.home.v4.model.practice.PracticeLevelRowModel
import com.fendebex.home.v4.model.practice.PracticeReminderRowModel
import com.fendebex.home.v4.model.practice.RecentPracticeRowModel
import com.fendebex.home.v4.model.practice.TotalPracticeSessionsRowModel
import com.fendebex.home.v4.model.practice.TotalPracticeTimeRowModel
import com.fendebex.home.v4.model.product.ProductCarouselRowModel
import com.fendebex.home.v4.model.scores.HighScoresRowModel
import com.fendebex.home.v4.model.songs.MostPlayedSongsRowModel
import com.fendebex.home.v4.model.top.TopAreaRowModel
import com.fendebex.home.v4.utils.LocalHomeColors
import com.fendebex.home.v4.utils.isTablet
import com.fendebex.home.v4.utils.myCustomFontFamily
import com.fendebex.home.v4.utils.rememberHomeColors
import com.fendebex.home.v4.utils.rememberResolvedThemeColor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/**
 * Extra space below the last list group, applied through the LazyColumn's contentPadding, so the
 * final row can scroll up past the bottom edge by this much instead of stopping flush against it.
 */
private val HOME_LIST_BOTTOM_CONTENT_PADDING = 72.dp

/**
 * The row list is the only content input, and every callback is forwarded unchanged, either to the
 * top app bar or to RowGroupItem for each list item. Derived values are remembered against their
 * inputs, so a recomposition with equal rows and the same layout reuses the visibility result, the
 * top-area lookup and the groups. A non-null onNavigationClicked gives the bar a Close navigation
 * icon with a neutral200 container; null gives no icon and a transparent container.
 */
@Composable
@OptIn(
    ExperimentalMaterial3Api::class,
)
fun HomeScreen(
    rows: List<HomeRowModel>,
    onCustomizeClicked: () -> Unit,
    onNavigationClicked: (() -> Unit)? = null,
    showPracticeReminderDismiss: Boolean = false,
    onSectionClicked: (HomeSectionType) -> Unit = {},
    onBannerImageLoaded: ((ImageView) -> Unit)? = null,
    onRowClicked: () -> Unit = {},
    onVoucherClicked: (PromotionVoucherType) -> Unit = {},
    onPromotionDismissed: () -> Unit = {},
    onPromotionDeclined: () -> Unit = {},
    navigationReselectEvents: Flow<Unit>? = null,
) {
    // Resolved once here and provided through LocalHomeColors below, so the promotion dismiss
    // button and the dialog read this same set through LocalHomeColors.current.
    val homeColors = rememberHomeColors()
    // Used only as the app bar's container colour once content has scrolled under it.
    val neutral300 = rememberResolvedThemeColor(R.attr.neutral300)
    val isTabletView = isTablet()
    // Keyed on rows, so the visibility pass reruns only when a list that is not equal to the
    // previous one arrives; every later derivation works on its result, never on rows directly.
    val visibleRows = remember(rows) {
        HomeV4StagedSectionVisibility.visibleRowsForHome(rows)
    }
    // Only the first top-area row drives the banner; any later ones still appear as list items.
    // With no top area, the banner gets a null path and a cache key of 0L.
    val topAreaModel = remember(visibleRows) {
        visibleRows.filterIsInstance<TopAreaRowModel>().firstOrNull()
    }

    // Derive stable item keys and row groups only when the visible rows or the tablet layout change
    val rowGroups = remember(visibleRows, isTabletView) {
        // With nothing visible, the list gets zero items while the app bar still renders.
        if (visibleRows.isEmpty()) return@remember emptyList()

        val groups: List<List<HomeRowModel>> = if (isTabletView) {
            groupRowsForTablet(visibleRows)
        } else {
            // On phones every group holds one row, so every key is a plain row id.
            visibleRows.map { listOf(it) }
        }
        // Pair each group with its stable key
        groups.map { group ->
            val key = if (group.size == 1) group[0].id
            else "${group[0].id}_${group[1].id}"
            key to group
        }
    }
    // Hoisted here rather than left to LazyColumn's default, so the reselect handler can scroll
    // the same list that is displayed.
    val listState = rememberLazyListState()
    val topAppBarState = rememberTopAppBarState()
    // The scroll behavior is built on topAppBarState so that scrollToTop can reset the same
    // state that the list's nested scroll collapses.
    val topAppBarBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(topAppBarState)

    // Keyed on the flow instance: a different flow cancels the old collection and starts a new
    // one, and a null flow collects nothing. collectLatest cancels a still-running scrollToTop
    // when another reselect arrives, so rapid reselects do not queue up scrolls.
    LaunchedEffect(navigationReselectEvents) {
        navigationReselectEvents?.collectLatest {
            scrollToTop(topAppBarState, listState)
        }
    }

    CompositionLocalProvider(LocalHomeColors provides homeColors) {
        // The nested scroll connection on the Scaffold receives the scroll deltas of the
        // LazyColumn inside it, which is how scrolling the list collapses the top app bar.
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .nestedScroll(topAppBarBehavior.nestedScrollConnection),
            topBar = {
                FendebexScrollableTopAppBar(
                    title = stringResource(R.string.HOME_TITLE),
                    variant = FendebexTopAppBarVariant.Large,
                    colors = FendebexTopAppBarColors(
                        containerColor = Color.Transparent,
                        scrolledContainerColor = neutral300,
                        titleColor = homeColors.sbTextColor,
                        navigationIconColor = homeColors.sbTextColor,
                        actionColor = homeColors.sbTextColor,
                        iconContainerColor = if (onNavigationClicked != null) {
                            homeColors.neutral200
                        } else {
                            Color.Transparent
                        },
                        Color.Transparent,
                    ),
                    scrollBehavior = topAppBarBehavior,
                    navigationType = if (onNavigationClicked != null) {
                        FendebexTopAppBarNavigationType.Close
                    } else {
                        FendebexTopAppBarNavigationType.None
                    },
                    onNavigationClick = onNavigationClicked,
                    actionIcon = R.drawable.ic_home_customize,
                    actionDescription = "Customize home",
                    onActionClick = onCustomizeClicked,
                    background = { topAppBarModifier ->
                        HomeBannerBackground(
                            path = topAreaModel?.bannerImageUrl,
                            cacheKey = topAreaModel?.bannerImageVersion ?: 0L,
                            modifier = topAppBarModifier,
                        )
                    }
                )
            },
            containerColor = homeColors.neutral100,
            contentWindowInsets = fendebexScaffoldContentWindowInsets(),
        ) { scaffoldPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(scaffoldPadding),
            ) {
                // Items are spaced 28dp apart, and the background repeats the Scaffold's container
                // colour across the list area.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(homeColors.neutral100),
                    state = listState,
                    contentPadding = PaddingValues(bottom = HOME_LIST_BOTTOM_CONTENT_PADDING),
                    verticalArrangement = Arrangement.spacedBy(28.dp),
                ) {
                    // contentType lets Compose reuse item compositions only between items of the
                    // same kind. Every pair shares "pairedCards", and a single row uses the simple
                    // name of its model's runtime class. A class with no simple name, such as an
                    // anonymous object, falls back to "unknownSingle".
                    items(
                        count = rowGroups.size,
                        key = { index -> rowGroups[index].first },
                        contentType = { index ->
                            if (rowGroups[index].second.size == 2) "pairedCards"
                            else rowGroups[index].second[0]::class.simpleName ?: "unknownSingle"
                        },
                    ) { index ->
                        RowGroupItem(
                            rowGroups = rowGroups,
                            index = index,
                            isTabletView = isTabletView,
                            showPracticeReminderDismiss = showPracticeReminderDismiss,
                            onCustomizeClicked = onCustomizeClicked,
                            onSectionClicked = onSectionClicked,
                            onBannerImageLoaded = onBannerImageLoaded,
                            onRowClicked = onRowClicked,
                            onVoucherClicked = onVoucherClicked,
                            onPromotionDismissed = onPromotionDismissed,
                            onPromotionDeclined = onPromotionDeclined,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one home row and decides whether it gets a dismiss control. A row is dismissable when it
 * is a DiscountRowModel or NewsletterRowModel, or a PracticeReminderRowModel while
 * canDismissReminder is true. Any other row, including a reminder with the flag off, takes the
 * plain branch. The voucher and promotion callbacks reach HomeRow in both branches.
 */
@Composable
internal fun HomeRowWithOptionalDismiss(
    model: HomeRowModel,
    canDismissReminder: Boolean,
    onRowClick: () -> Unit,
    onSectionClick: (HomeSectionType) -> Unit,
    onBannerImageLoaded: ((ImageView) -> Unit)? = null,
    onHeaderClick: () -> Unit = {},
    onVoucherClick: (PromotionVoucherType) -> Unit = {},
    onPromotionDismiss: () -> Unit = {},
    onPromotionDecline: () -> Unit = {},
) {
    val isDismissable = model is DiscountRowModel ||
            model is NewsletterRowModel ||
            (canDismissReminder && model is PracticeReminderRowModel)
    // Saved through rememberSaveable and keyed on model.id, so an open dialog survives
    // configuration changes and resets to closed when the composable receives a row with another
    // id. The flag exists for every row but is read only for discount rows.
    val showPromotionDialog = rememberSaveable(model.id) { mutableStateOf(false) }
    if (isDismissable) {
        // Discount and newsletter rows get their dismiss button through HomeRow's extra slot. A
        // reminder gets null here, and its button is overlaid on the row instead.
        val headerAction: (@Composable () -> Unit)? = when (model) {
            is DiscountRowModel -> {
                // The discount button only opens the confirmation dialog; nothing is reported
                // until the user picks one of the dialog's actions.
                @Composable {
                    HomePromotionDismissIconButton(
                        onClick = { showPromotionDialog.value = true },
                    )
                }
            }
            is NewsletterRowModel -> {
                // The newsletter button reports dismissal at once, with no confirmation step.
                @Composable {
                    HomePromotionDismissIconButton(
                        onClick = { onSectionClick(HomeSectionType.NEWSLETTER) },
                    )
                }
            }
            else -> null
        }
        // The Box lets the reminder's close button sit on top of the row at its top-end corner,
        // inset 14dp from the top and the end.
        Box {
            HomeRow(
                row = model,
                onRowClick,
                imageCallback = onBannerImageLoaded,
                extra = headerAction,
                onTap = onHeaderClick,
                onVoucherSelected = onVoucherClick,
                onSecondaryTap = onPromotionDismiss,
                onSeeMore = onPromotionDecline,
            )
            if (model is PracticeReminderRowModel) {
                HomeDismissIconButton(
                    onClick = {
                        onSectionClick(HomeSectionType.PRACTICE_REMINDER)
                    },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 14.dp, end = 14.dp),
                )
            }
        }
        // The model check is repeated so that a set flag can show the dialog only for discount
        // rows.
        if (model is DiscountRowModel && showPromotionDialog.value) {
            // Each action clears the flag before calling out, so the dialog closes whatever the
            // callback then does to the rows. Hide reports PROMOTIONS, the alternative calls the
            // row's click handler, and decline or a dismiss request only closes the dialog.
            PromotionDismissDialog(
                onDismiss = { showPromotionDialog.value = false },
                onHide = {
                    showPromotionDialog.value = false
                    onSectionClick(HomeSectionType.PROMOTIONS)
                },
                onAlternative = {
                    showPromotionDialog.value = false
                    onRowClick()
                },
            )
        }
    } else {
        // The top area is drawn edge to edge, and every other plain row is inset 12dp. The padding
        // goes to HomeRow as its fourth positional argument; the dismissable branch does not pass
        // it, so HomeRow's default applies there.
        val horizontalPadding = if (model is TopAreaRowModel) 0.dp else 12.dp
        HomeRow(
            row = model,
            onRowClick,
            imageCallback = onBannerImageLoaded,
            horizontalPadding,
            onTap = onHeaderClick,
            onVoucherSelected = onVoucherClick,
            onSecondaryTap = onPromotionDismiss,
            onSeeMore = onPromotionDecline,
        )
    }
}

/**
 * Small dismiss button for promotion and newsletter home rows.
 * Uses ic_home_promotion_close tinted with the text colour at 50% alpha; 16dp size, top-end aligned.
 */
@Composable
private fun HomePromotionDismissIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clickable modifier sits on this 16dp Box, so the touch target is no larger than the
    // icon.
    Box(
        modifier = modifier
            .size(16.dp)
            .clickable(
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.TopEnd,
    ) {
        // The tint comes from whatever LocalHomeColors provides at this point; inside HomeScreen
        // that is the set resolved there.
        Icon(
            painter = painterResource(com.fendebex.home.R.drawable.ic_home_promotion_close),
            contentDescription = "Remove from home",
            modifier = Modifier.size(16.dp),
            tint = LocalHomeColors.current.sbTextColor.copy(alpha = 0.5f),
        )
    }
}

/**
 * Close button for a dismissable practice reminder: a 32dp IconButton holding a 24dp icon, so the
 * touch target is larger than the drawn glyph. A click only calls onClick;
 * HomeRowWithOptionalDismiss turns that into a PRACTICE_REMINDER section report.
 */
@Composable
private fun HomeDismissIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    IconButton(
        onClick = onClick,
        modifier = modifier.size(32.dp),
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_home_customize_close),
            contentDescription = "Dismiss practice reminder card",
            modifier = Modifier.size(24.dp),
        )
    }
}

/**
 * Confirmation shown before a promotion row is hidden, offering three right-aligned text actions
 * stacked 20dp apart: hide, alternative and decline. onDismiss serves both the decline action and
 * the dialog's own dismiss request, such as a back press or a tap outside, so both paths behave
 * the same.
 */
@Composable
private fun PromotionDismissDialog(
    onDismiss: () -> Unit,
    onHide: () -> Unit,
    onAlternative: () -> Unit,
) {
    val homeColors = LocalHomeColors.current
    Dialog(onDismissRequest = onDismiss) {
        // The full-size Box with 32dp padding centres the card and keeps it at least 32dp from the
        // window edges.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The background is drawn with the rounded shape before the padding, so the colour
            // fills the whole card, including its 24dp vertical padding. The width is held between
            // 312dp and 360dp.
            Column(
                modifier = Modifier
                    .background(homeColors.neutral200, RoundedCornerShape(28.dp))
                    .clip(RoundedCornerShape(28.dp))
                    .padding(vertical = 24.dp)
                    .widthIn(min = 312.dp, max = 360.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Color.Unspecified keeps the drawable's own colours instead of tinting it, and
                // the null description marks the icon as decorative for accessibility services.
                Icon(
                    painter = painterResource(id = R.drawable.ic_hide_promotion),
                    contentDescription = null,
                    tint = Color.Unspecified,
                )
                // The title fills the width so that TextAlign.Center can centre it; the message
                // below does not fill the width and keeps the default alignment.
                Text(
                    text = stringResource(R.string.HIDE_PROMOTION_ALERT_TITLE),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 13.dp)
                        .padding(horizontal = 24.dp),
                    color = homeColors.sbTextColor,
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        fontSize = FendebexTypography.titleExtraLarge.fontSize,
                        fontWeight = FontWeight.Normal,
                        fontFamily = myCustomFontFamily,
                    ),
                )
                Text(
                    text = stringResource(R.string.HIDE_PROMOTION_ALERT_MESSAGE),
                    modifier = Modifier
                        .padding(top = 11.dp)
                        .padding(horizontal = 24.dp),
                    color = homeColors.sbTextColor,
                    style = TextStyle(
                        fontSize = FendebexTypography.body.fontSize,
                        fontWeight = FontWeight.Normal,
                        fontFamily = myCustomFontFamily,
                    ),
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 28.dp, end = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalAlignment = Alignment.End,
                ) {
                    Text(
                        text = stringResource(R.string.HIDE_PROMOTION_ALERT_ACTION),
                        modifier = Modifier.clickable(
                            role = Role.Button,
                            onClick = onHide,
                        ),
                        color = homeColors.defaultHighlightColor,
                        fontSize = FendebexTypography.body.fontSize,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = myCustomFontFamily,
                    )
                    Text(
                        text = stringResource(R.string.HIDE_PROMOTION_ALERT_ALTERNATIVE),
                        modifier = Modifier.clickable(
                            role = Role.Button,
                            onClick = onAlternative,
                        ),
                        color = homeColors.defaultHighlightColor,
                        fontSize = FendebexTypography.body.fontSize,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = myCustomFontFamily,
                    )
                    Text(
                        text = stringResource(R.string.GENERAL_DECLINE),
                        modifier = Modifier.clickable(
                            role = Role.Button,
                            onClick = onDismiss,
                        ),
                        color = homeColors.defaultHighlightColor,
                        fontSize = FendebexTypography.body.fontSize,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = myCustomFontFamily,
                    )
                }
            }
        }
    }
}

/**
 * Renders only the dialog, in light and dark plus one named variant, with empty callbacks.
 */
@PreviewLightDark
@Preview(name = "Home — Promotion Dismiss Dialog", showBackground = true)
@Composable
private fun PromotionDismissDialogPreview() {
    PromotionDismissDialog(
        onDismiss = {},
        onHide = {},
        onAlternative = {},
    )
}

// ── Tablet layout ──────────────────────────────────────────────────────────────

/** Full-width sections span both grid columns on tablet. */
internal fun isFullWidthRowType(row: HomeRowModel): Boolean = when (row) {
    is ProductCarouselRowModel -> true
    is PracticeReminderRowModel -> true
    is HighScoresRowModel -> true
    is DiscountRowModel -> true
    is NewsletterRowModel -> true
    is TopAreaRowModel -> true
    else -> false
}

/**
 * Half-width sections that sit side-by-side on tablet.
 */
private fun isHalfWidthRowType(row: HomeRowModel): Boolean = when (row) {
    is PracticeCalendarRowModel -> true
    is PracticeLevelRowModel -> true
    is RecentPracticeRowModel -> true
    is TotalPracticeTimeRowModel -> true
    is TotalPracticeSessionsRowModel -> true
    is MostPlayedSongsRowModel -> true
    else -> false
}

/**
 * Groups [rows] into a list of row-groups for tablet:
 *  - Full-width sections → one group each (span both columns)
 *  - Half-width sections that can pair with their neighbour → same group (side-by-side)
 *  - Half-width sections that do NOT pair → single group (full-width fallback)
 */
private fun groupRowsForTablet(rows: List<HomeRowModel>): List<List<HomeRowModel>> {
    // Walks the rows once with an index that advances by one or two, so each row lands in exactly
    // one group and order is preserved. For example, [TopArea, Calendar, Level, Recent,
    // HighScores, TotalTime] gives [TopArea], [Calendar, Level], [Recent], [HighScores],
    // [TotalTime]. Recent cannot pair because HighScores is full-width, and TotalTime has no next
    // row.
    val result = mutableListOf<List<HomeRowModel>>()
    var i = 0
    while (i < rows.size) {
        val current = rows[i]
        val next = rows.getOrNull(i + 1)
        when {
            isFullWidthRowType(current) -> {
                result.add(listOf(current))
                i++
            }
            // Pairing is greedy from the left: three consecutive half-width rows give a pair
            // followed by a single, never a single followed by a pair.
            isHalfWidthRowType(current) && next != null && isHalfWidthRowType(next) -> {
                // Pair current + next side-by-side
                result.add(listOf(current, next))
                i += 2
            }
            isHalfWidthRowType(current) -> {
                // Unpaired half-width — span full width (avoids empty half-slot)
                result.add(listOf(current))
                i++
            }
            else -> {
                // Unknown type — treat as full-width
                result.add(listOf(current))
                i++
            }
        }
    }
    return result
}

/**
 * Landscape preview at 1280 by 800dp, shown in light and dark. It reads rows from
 * rememberPreviewHomeViewModel through collectAsState, so the screen recomposes whenever that list
 * changes.
 */
@Preview(
    name = "Home — Samsung Tab",
    showBackground = true,
    device = "spec:width=1280dp,height=800dp,shape=Normal,density=240,orientation=landscape,parent=pixel_7",
)
@PreviewLightDark
@Composable
fun HomeScreenTabletPreview() {
    val previewViewModel = rememberPreviewHomeViewModel()
    val previewRows = previewViewModel.rows.collectAsState().value
    HomeScreen(
        rows = previewRows,
        onCustomizeClicked = {},
        showPracticeReminderDismiss = false,
        onSectionClicked = {},
    )
}

/**
 * Same setup in portrait at 800 by 1280dp, without the light and dark pair.
 */
@Preview(
    name = "Home — Samsung Tab Portrait",
    showBackground = true,
    device = "spec:width=800dp,height=1280dp,shape=Normal,density=240,orientation=portrait,parent=pixel_7",
)
@Composable
fun HomeScreenTabletPortraitPreview() {
    val previewViewModel = rememberPreviewHomeViewModel()
    val previewRows = previewViewModel.rows.collectAsState().value
    HomeScreen(
        rows = previewRows,
        onCustomizeClicked = {},
        showPracticeReminderDismiss = false,
        onSectionClicked = {},
    )
}

/**
 * Preview on the default device, with the same rows and empty callbacks.
 */
@Preview(name = "Home", showBackground = true)
@Composable
private fun HomeScreenPreview() {
    val previewViewModel = rememberPreviewHomeViewModel()
    val previewRows = previewViewModel.rows.collectAsState().value
    HomeScreen(
        rows = previewRows,
        onCustomizeClicked = {},
        showPracticeReminderDismiss = false,
        onSectionClicked = {},
    )
}
