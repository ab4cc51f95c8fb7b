/*
 * Shows a user's practice sessions as a paged list grouped into month sections, with
 * swipe-to-delete rows, an empty state, a first-load spinner and a bottom button for adding a
 * missing session. AllPracticeSessionsScreen picks which of these to show from
 * AllPracticeSessionsScreenState. It holds no session data of its own and sends every action back
 * out through callbacks, so the caller must update the state for anything to change. The list
 * calls onLoadMore when scrolling nears its end, and each row loads its thumbnail in the
 * background from a ParseFile. The mapping functions near the end build the UI models from
 * StatsAllSessionsModel and PracticeTrackingSession. They add per-session tokens that make a row
 * start fresh or replay its slide-in.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.parse.GetDataCallback
import com.parse.ParseFile
import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.GeneralTealButton
import com.fendebex.commons.ui.PersonalizeGradientButton
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.commons.util.snackbar_manager.snackbarBottomControl
import com.fendebex.pulse.ui.tracking.model.ActivityPlayTimeModel
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.ui.tracking.model.stats.StatsAllSessionsModel
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.ui.tracking.util.stats.GetGroupSessions
import com.fendebex.pulse.ui.tracking.util.stats.GetSingleSessionDate
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Screen entry point. It only reads state and forwards clicks, swipes and paging requests, so a
 * deleted session stays on screen until the caller removes it from state and this recomposes.
 */
@Composable
fun AllPracticeSessionsScreen(
    state: AllPracticeSessionsScreenState,
    onCloseClick: () -> Unit,
    onTrackPracticeClick: () -> Unit,
    onAddMissingSessionClick: () -> Unit,
    onLockedAddMissingSessionClick: () -> Unit,
    onSessionClick: (PracticeTrackingSession) -> Unit,
    onDeleteSessionClick: (PracticeTrackingSession) -> Unit,
    onLoadMore: () -> Unit,
) {
    // Colors are looked up from theme attributes once here and passed down as parameters; the
    // delete background and the thumbnail still look up their own colors.
    val colorBackground = FendebexTopAppBarDefaults.themeColor(R.attr.neutral200)
    val colorSectionTitle = FendebexTopAppBarDefaults.themeColor(R.attr.neutral100)
    val colorSessionTitle = FendebexTopAppBarDefaults.themeColor(R.attr.neutral900)
    val colorSessionSubtitle = FendebexTopAppBarDefaults.themeColor(R.attr.neutral800)
    val colorNeutral500 = FendebexTopAppBarDefaults.themeColor(R.attr.neutral500)
    val colorNeutralHighlight = FendebexTopAppBarDefaults.themeColor(R.attr.defaultHighlightColor)
    // Pinned scroll behavior keeps the bar in place; giving the same color for the container and
    // the scrolled container means scrolling does not visibly change the bar.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(R.string.PRACTICE_STATS_ALL_SESSIONS),
                variant = FendebexTopAppBarVariant.Small,
                colors =
                    FendebexTopAppBarDefaults.colors(
                        containerColor = colorBackground,
                        scrolledContainerColor = colorBackground,
                        titleColor = colorSessionTitle,
                        navigationIconColor = colorSessionTitle,
                        actionColor = colorNeutral500,
                    ),
                scrollBehavior = scrollBehavior,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                navigationType = FendebexTopAppBarNavigationType.Close,
                onNavigationClick = onCloseClick,
            )
        },
        containerColor = colorBackground,
        contentWindowInsets = fendebexScaffoldContentWindowInsets(),
    ) { contentPadding ->
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(colorBackground)
                    .padding(contentPadding),
            contentAlignment = Alignment.TopStart,
        ) {
            // Branch order matters. Any loaded sections win, even while a further page is loading.
            // The empty state needs both a finished load and no running request. Before the first
            // load completes, neither branch matches and only the spinner below is drawn.
            when {
                state.sections.isNotEmpty() -> {
                    AllPracticeSessionsList(
                        sections = state.sections,
                        colorSectionTitle = colorSectionTitle,
                        colorSessionTitle = colorSessionTitle,
                        colorSessionSubtitle = colorSessionSubtitle,
                        onSessionClick = onSessionClick,
                        onDeleteSessionClick = onDeleteSessionClick,
                        onLoadMore = onLoadMore,
                    )
                }

                state.hasLoadedContent && !state.isLoading -> {
                    AllPracticeSessionsEmptyState(
                        colorNeutralHighlight = colorNeutralHighlight,
                        colorSectionTitle = colorSectionTitle,
                        colorSessionTitle = colorSessionTitle,
                        colorSessionSubtitle = colorSessionSubtitle,
                        onTrackPracticeClick = onTrackPracticeClick,
                    )
                }
            }

            // The bottom action is drawn over the list at the bottom edge. The list reserves
            // matching bottom padding so its last rows can scroll clear of the button.
            if (state.sections.isNotEmpty()) {
                AllPracticeSessionsBottomAction(
                    isPlusUser = state.isPlusUser,
                    onAddMissingSessionClick = onAddMissingSessionClick,
                    onLockedAddMissingSessionClick = onLockedAddMissingSessionClick,
                    modifier = Modifier.align(Alignment.BottomCenter),
                )
            }

            // The spinner appears only while nothing is shown yet; later pages load under the
            // existing list with no indicator.
            if (state.isLoading && state.sections.isEmpty()) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = colorNeutralHighlight,
                )
            }
        }
    }
}

/**
 * Flattens all sections into one LazyColumn: a header item for each section, followed by that
 * section's session rows.
 */
@Composable
private fun AllPracticeSessionsList(
    sections: List<AllPracticeSessionsSectionUiModel>,
    colorSectionTitle: Color,
    colorSessionTitle: Color,
    colorSessionSubtitle: Color,
    onSessionClick: (PracticeTrackingSession) -> Unit,
    onDeleteSessionClick: (PracticeTrackingSession) -> Unit,
    onLoadMore: () -> Unit,
) {
    val listState = rememberLazyListState()
    val bottomPadding = allPracticeSessionsListBottomPadding()

    // Requests the next page once the list is scrolled close to its end.
    LaunchedEffect(listState, sections) {
        // snapshotFlow re-emits on every layout change, and map turns each into a near-the-end
        // flag. distinctUntilChanged keeps onLoadMore from firing on each scroll frame and lets it
        // fire only when the flag turns true. Example: with 40 items (headers included) and a
        // threshold of 5, loading starts once index 35 is visible. The effect is keyed on
        // sections, so a new page restarts collection; if the list is still near its end, the
        // first value is true and another page is requested right away.
        snapshotFlow { listState.layoutInfo }
            .map { layoutInfo ->
                val lastVisibleItemIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
                // The count check matters for an empty list, where lastVisibleItemIndex is -1 and
                // -1 >= 0 - 5 would otherwise request a load.
                layoutInfo.totalItemsCount > 0 &&
                    lastVisibleItemIndex >= layoutInfo.totalItemsCount - PracticeSessionsLoadMoreThreshold
            }
            .distinctUntilChanged()
            .collect { shouldLoadMore ->
                if (shouldLoadMore) {
                    onLoadMore()
                }
            }
    }

    LazyColumn(
        modifier =
            Modifier
                .fillMaxSize()
                .fendebexHorizontalSafeAreaPadding(),
        state = listState,
        contentPadding =
            PaddingValues(
                start = dimensionResource(R.dimen.spacing_16dp),
                end = dimensionResource(R.dimen.spacing_16dp),
                bottom = bottomPadding,
            ),
    ) {
        // The header key includes sectionIndex, so two sections with the same monthYear text still
        // get distinct keys.
        sections.forEachIndexed { sectionIndex, section ->
            item(key = "practice_section_header_${section.monthYear}_$sectionIndex") {
                // The first header sits flush with the top of the list; every later header is
                // pushed down by the section spacing.
                AllPracticeSessionsSectionHeader(
                    model = section,
                    colorSectionTitle = colorSessionTitle,
                    colorSessionTitle = colorSessionSubtitle,
                    modifier = Modifier.padding(top = if (sectionIndex == 0) 0.dp else PracticeSessionSectionSpacing),
                )
            }

            // The key joins month, session id ("local" when there is none), swipeResetToken and
            // position. Giving a session a new swipeResetToken changes its key, so Compose drops
            // that row's remembered swipe, delete and visibility state and builds it fresh. The
            // position part keeps keys unique when several sessions lack an id, but it also gives
            // later rows new keys whenever an earlier row is removed.
            itemsIndexed(
                items = section.sessions,
                key = { sessionIndex, item ->
                    "practice_session_${section.monthYear}_${item.id ?: "local"}_${item.swipeResetToken}_$sessionIndex"
                },
            ) { sessionIndex, item ->
                AllPracticeSessionSwipeRow(
                    model = item,
                    backgroundColor = colorSectionTitle,
                    titleColor = colorSessionTitle,
                    secondaryColor = colorSessionSubtitle,
                    shape = practiceSessionRowShape(sessionIndex, section.sessions.size),
                    onSessionClick = onSessionClick,
                    onDeleteSessionClick = onDeleteSessionClick,
                )
            }
        }
    }
}

/**
 * Bottom padding equals the full height of the overlaid bottom action: navigation bar inset +
 * gradient (70dp) + button height (40dp) + gap (4dp) + division_gap. Example: a 24dp navigation
 * bar gives 138dp plus division_gap, enough to scroll the last row above the button.
 */
@Composable
private fun allPracticeSessionsListBottomPadding(): Dp {
    val density = LocalDensity.current
    // Window insets come in pixels and are converted to dp with the current density.
    val navigationBarBottom = with(density) { WindowInsets.navigationBars.getBottom(this).toDp() }

    return navigationBarBottom +
        PracticeSessionBottomActionGradientHeight +
        PracticeSessionButtonHeight +
        PracticeSessionBottomActionNavigationGap +
        dimensionResource(R.dimen.division_gap)
}

/**
 * Section header: month label, then the session count and the total practice time.
 */
@Composable
private fun AllPracticeSessionsSectionHeader(
    model: AllPracticeSessionsSectionUiModel,
    colorSectionTitle: Color,
    colorSessionTitle: Color,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(bottom = PracticeSessionHeaderBottomPadding),
    ) {
        Text(
            text = model.monthYear,
            modifier = Modifier.fillMaxWidth(),
            color = colorSectionTitle,
            style = FendebexTypography.titleExtraLargeNormal,
        )
        Text(
            text = stringResource(R.string.TOTAL_PRACTICE_TRACKING_SESSION_HEADER, model.sessionCount),
            modifier = Modifier.padding(top = PracticeSessionHeaderSummaryTopPadding),
            color = colorSessionTitle,
            style = FendebexTypography.bodyMedium,
        )
        // totalDuration is already formatted text, so it goes into the resource string by
        // replacing the literal "%d" instead of through format arguments.
        Text(
            text =
                stringResource(R.string.TOTAL_PRACTICE_TRACKING_TIME_HEADER)
                    .replace("%d", model.totalDuration),
            color = colorSessionTitle,
            style = FendebexTypography.bodyMedium,
        )
    }
}

/**
 * One session row with end-to-start swipe-to-delete and an optional slide-in. A completed swipe
 * only reports the session through onDeleteSessionClick; the row snaps back and disappears only if
 * the caller's state drops it.
 */
@Composable
internal fun AllPracticeSessionSwipeRow(
    model: AllPracticeSessionItemUiModel,
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    shape: RoundedCornerShape,
    onSessionClick: (PracticeTrackingSession) -> Unit,
    onDeleteSessionClick: (PracticeTrackingSession) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colorRareRed500 = FendebexTopAppBarDefaults.themeColor(R.attr.rareRed500)
    val sourceSessionOnSwipe = model.sourceSession
    // Any positive restoreAnimationToken makes the row slide in; 0 shows it at once.
    val animateAppearance = model.restoreAnimationToken > 0
    // The transition state starts hidden only when animating, with the target set to visible, so
    // AnimatedVisibility runs the enter transition once. Because it is keyed on the token, a new
    // token value creates a new state and plays the slide again.
    val visibleState =
        remember(model.id, model.dateText, model.restoreAnimationToken) {
            MutableTransitionState(!animateAppearance).apply {
                targetState = true
            }
        }
    // The delete flags are keyed on id and dateText, so they start over when the row shows a
    // different session.
    val deleteRequested = remember(model.id, model.dateText) { mutableStateOf(false) }
    val deleteDispatched = remember(model.id, model.dateText) { mutableStateOf(false) }
    // Only an end-to-start swipe is accepted, and only when the row has a source session. Rows
    // without one refuse the change and spring back, and nothing is reported.
    val swipeState =
        rememberSwipeToDismissBoxState(
            confirmValueChange = { value ->
                when (value) {
                    SwipeToDismissBoxValue.EndToStart -> {
                        if (sourceSessionOnSwipe != null) {
                            deleteRequested.value = true
                            true
                        } else {
                            false
                        }
                    }

                    SwipeToDismissBoxValue.StartToEnd,
                    SwipeToDismissBoxValue.Settled,
                    -> false
                }
            },
        )

    // Dispatches the delete once per swipe, then resets the row so it can be swiped again.
    LaunchedEffect(swipeState.currentValue, deleteRequested.value) {
        if (deleteRequested.value &&
            !deleteDispatched.value &&
            swipeState.currentValue == SwipeToDismissBoxValue.EndToStart &&
            sourceSessionOnSwipe != null
        ) {
            // Setting dispatched before the callback, and clearing it only after reset, stops a
            // re-run of this effect while the row animates back from reporting the same delete
            // twice.
            deleteDispatched.value = true
            onDeleteSessionClick(sourceSessionOnSwipe)
            // reset suspends until the row has slid back to Settled; the flags are cleared only
            // after that, so a new swipe can be accepted.
            swipeState.reset()
            deleteRequested.value = false
            deleteDispatched.value = false
        }
    }

    // Exit is None: when the caller removes a session, its row vanishes without animating out.
    AnimatedVisibility(
        visibleState = visibleState,
        modifier = modifier.fillMaxWidth(),
        enter = practiceSessionRestoreEnterTransition(animateAppearance),
        exit = ExitTransition.None,
    ) {
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clip(shape),
        ) {
            // The background content is revealed behind the row while it is dragged. Start-to-end
            // dragging is turned off here as well as being refused in confirmValueChange.
            SwipeToDismissBox(
                state = swipeState,
                enableDismissFromStartToEnd = false,
                backgroundContent = {
                    PracticeSessionDeleteBackground(
                        backgroundColor = colorRareRed500,
                    )
                },
            ) {
                AllPracticeSessionRow(
                    model = model,
                    backgroundColor = backgroundColor,
                    titleColor = titleColor,
                    secondaryColor = secondaryColor,
                    onSessionClick = onSessionClick,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * A restored row slides in from one full row width to the left over 260 ms; any other row appears
 * with no transition.
 */
private fun practiceSessionRestoreEnterTransition(animateAppearance: Boolean): EnterTransition =
    if (animateAppearance) {
        slideInHorizontally(
            animationSpec = tween(PracticeSessionRestoreAnimationDurationMillis),
            initialOffsetX = { fullWidth -> -fullWidth },
        )
    } else {
        EnterTransition.None
    }

/**
 * Red layer with a trash icon at the end side, the side an end-to-start swipe uncovers.
 */
@Composable
private fun PracticeSessionDeleteBackground(
    backgroundColor: Color,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier =
            modifier
                .fillMaxSize()
                .background(backgroundColor),
        contentAlignment = Alignment.CenterEnd,
    ) {
        Icon(
            painter = painterResource(com.fendebex.pulse.R.drawable.ic_trash),
            contentDescription = stringResource(R.string.GENERAL_ACTION_DELETE),
            modifier =
                Modifier
                    .padding(end = dimensionResource(R.dimen.spacing_16dp))
                    .size(PracticeSessionDeleteIconSize),
            tint = Color.White,
        )
    }
}

/**
 * Row content: thumbnail, a weighted text column, and the date at the end.
 */
@Composable
private fun AllPracticeSessionRow(
    model: AllPracticeSessionItemUiModel,
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    onSessionClick: (PracticeTrackingSession) -> Unit,
    modifier: Modifier = Modifier,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val sourceSessionOnRowClick = model.sourceSession
    // When durationText is blank, the instrument name moves up to the primary line and
    // secondaryText becomes null, so the name is not shown twice. Example: ("33 min", "Violin")
    // shows both lines; ("", "Violin") shows only "Violin".
    val primaryText = model.durationText.takeUnless(String::isBlank) ?: model.instrumentName
    val secondaryText = model.instrumentName.takeUnless { model.durationText.isBlank() }

    // The row is clickable only when it has a source session; otherwise there is no ripple and no
    // callback.
    Row(
        modifier =
            modifier
                .height(PracticeSessionRowHeight)
                .background(backgroundColor)
                .clickable(
                    interactionSource = interactionSource,
                    indication = ripple(color = secondaryColor.copy(alpha = 0.12f)),
                    enabled = sourceSessionOnRowClick != null,
                    onClick = {
                        if (sourceSessionOnRowClick != null) {
                            onSessionClick(sourceSessionOnRowClick)
                        }
                    },
                ).padding(horizontal = PracticeSessionRowHorizontalPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PracticeSessionThumbnail(
            file = model.imageFile,
            placeholderRes = com.fendebex.pulse.R.drawable.ic_instruments_no_image_place_holder,
        )
        Spacer(modifier = Modifier.width(PracticeSessionImageTextGap))
        // Weight 1f gives the text column only the width left after the fixed children, so the
        // date is measured first and long names are cut with an ellipsis instead.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = primaryText,
                color = titleColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = FendebexTypography.titleLargeNormal,
            )
            if (!secondaryText.isNullOrBlank()) {
                Text(
                    text = secondaryText,
                    modifier = Modifier.padding(top = PracticeSessionTextGap),
                    color = secondaryColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = FendebexTypography.bodyMedium,
                )
            }
        }
        Spacer(modifier = Modifier.width(PracticeSessionDateGap))
        Text(
            text = model.dateText,
            color = secondaryColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = FendebexTypography.bodyMedium,
        )
    }
}

/**
 * Fixed-size rounded box on a neutral background. It shows the placeholder drawable until a bitmap
 * is decoded, and keeps it if there is no file or loading fails.
 */
@Composable
private fun PracticeSessionThumbnail(
    file: ParseFile?,
    @DrawableRes placeholderRes: Int,
    modifier: Modifier = Modifier,
) {
    val bitmap = rememberPracticeSessionBitmap(file)

    Box(
        modifier =
            modifier
                .size(PracticeSessionThumbnailSize)
                .clip(RoundedCornerShape(PracticeSessionThumbnailCornerRadius))
                .background(FendebexTopAppBarDefaults.themeColor(R.attr.neutral300)),
        contentAlignment = Alignment.TopStart,
    ) {
        bitmap.value?.let { bitmapValue ->
            Image(
                bitmap = bitmapValue.asImageBitmap(),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        } ?: Image(
            painter = painterResource(placeholderRes),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
    }
}

/**
 * produceState is keyed on the file URL: a new URL restarts loading, and the same URL keeps the
 * loaded bitmap across recompositions. The value starts as null, so the placeholder shows first. A
 * null file returns early and the value stays null.
 */
@Composable
private fun rememberPracticeSessionBitmap(file: ParseFile?): State<Bitmap?> =
    produceState<Bitmap?>(initialValue = null, key1 = file?.url) {
        if (file == null) return@produceState

        // The Parse callback API is wrapped in suspendCancellableCoroutine. If the key changes
        // first, the coroutine is cancelled and a later resume from the callback is ignored.
        value =
            suspendCancellableCoroutine { continuation ->
                file.getDataInBackground(
                    GetDataCallback { data, error ->
                        val decodedBitmap =
                            if (error == null && data != null) {
                                // BitmapFactory returns null for bytes it cannot decode, and an
                                // error or missing data also gives null, so failures show the
                                // placeholder instead of throwing.
                                BitmapFactory.decodeByteArray(data, 0, data.size)
                            } else {
                                null
                            }
                        continuation.resume(decodedBitmap)
                    },
                )
            }
    }

/**
 * Empty state. The column scrolls so the popup and its button stay reachable on short screens, and
 * its bottom padding clears the navigation bar.
 */
@Composable
private fun AllPracticeSessionsEmptyState(
    colorNeutralHighlight: Color,
    colorSectionTitle: Color,
    colorSessionTitle: Color,
    colorSessionSubtitle: Color,
    onTrackPracticeClick: () -> Unit,
) {
    val density = LocalDensity.current
    val navigationBarBottom = with(density) { WindowInsets.navigationBars.getBottom(this).toDp() }
    val bottomPadding = navigationBarBottom + dimensionResource(R.dimen.division_gap)

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .fendebexScreenHorizontalPadding()
                .padding(bottom = bottomPadding),
        verticalArrangement = Arrangement.Top,
    ) {
        GeneralInScreenPopup(
            iconRes = R.drawable.ic_home_header_stats,
            title = stringResource(R.string.PRACTICE_TRACKING_EMPTY_SESSIONS_TITLE),
            description = stringResource(R.string.PRACTICE_TRACKING_EMPTY_SESSIONS_MESSAGE),
            primaryButtonText = stringResource(R.string.PRACTICE_TRACKING_TRACK_PRACTICE_BUTTON),
            onPrimaryClick = onTrackPracticeClick,
            primaryButtonColor = colorNeutralHighlight,
            iconTint = colorSessionSubtitle,
        )
    }
}

/**
 * Overlay at the bottom: a gradient fade above an opaque button area. Plus users get the active
 * button wired to onAddMissingSessionClick. Everyone else gets the gradient-styled button with the
 * same label, wired to onLockedAddMissingSessionClick.
 */
@Composable
private fun AllPracticeSessionsBottomAction(
    isPlusUser: Boolean,
    onAddMissingSessionClick: () -> Unit,
    onLockedAddMissingSessionClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val navigationBarBottom = with(density) { WindowInsets.navigationBars.getBottom(this).toDp() }
    val bottomPadding = navigationBarBottom + PracticeSessionBottomActionNavigationGap
    val colorButtonContainer = FendebexTopAppBarDefaults.themeColor(R.attr.neutral200)

    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .fendebexHorizontalSafeAreaPadding(),
    ) {
        // The gradient goes from transparent to the container color, so rows passing under it fade
        // out instead of being cut off at the button's edge.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(PracticeSessionBottomActionGradientHeight)
                    .background(
                        brush =
                            Brush.verticalGradient(
                                colors =
                                    listOf(
                                        colorButtonContainer.copy(alpha = 0f),
                                        colorButtonContainer,
                                    ),
                            ),
                    ),
        )
        Column(
            modifier =
                Modifier
                    .snackbarBottomControl()
                    .fillMaxWidth()
                    .background(colorButtonContainer)
                    .padding(
                        start = dimensionResource(R.dimen.spacing_16dp),
                        end = dimensionResource(R.dimen.spacing_16dp),
                        bottom = bottomPadding,
                    ),
        ) {
            if (isPlusUser) {
                GeneralTealButton(
                    text = stringResource(R.string.PRACTICE_TRACKING_ADD_MISSING_SESSION),
                    onClick = onAddMissingSessionClick,
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                PersonalizeGradientButton(
                    text = stringResource(R.string.PRACTICE_TRACKING_ADD_MISSING_SESSION),
                    onClick = onLockedAddMissingSessionClick,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Picks one row's shape so each section reads as a single card: outer corners (16dp) on the
 * section's first and last rows, inner corners (4dp) everywhere else. A count of 0 or 1 rounds
 * every corner at 16dp. Example with 3 rows: index 0 is 16 on top and 4 at the bottom, index 1 is
 * 4 all round, index 2 is 4 on top and 16 at the bottom.
 */
internal fun practiceSessionRowShape(
    index: Int,
    itemCount: Int,
): RoundedCornerShape =
    when {
        itemCount <= 1 -> RoundedCornerShape(PracticeSessionListCornerRadius)
        index == 0 ->
            RoundedCornerShape(
                topStart = PracticeSessionListCornerRadius,
                topEnd = PracticeSessionListCornerRadius,
                bottomStart = PracticeSessionRowCornerRadius,
                bottomEnd = PracticeSessionRowCornerRadius,
            )

        index == itemCount - 1 ->
            RoundedCornerShape(
                topStart = PracticeSessionRowCornerRadius,
                topEnd = PracticeSessionRowCornerRadius,
                bottomStart = PracticeSessionListCornerRadius,
                bottomEnd = PracticeSessionListCornerRadius,
            )

        else -> RoundedCornerShape(PracticeSessionRowCornerRadius)
    }

/**
 * Maps one month group to its section model. Both token maps are looked up by objectId; a session
 * without an objectId, or one missing from a map, gets 0, which means no forced reset and no
 * slide-in.
 */
fun StatsAllSessionsModel.toAllPracticeSessionsSectionUiModel(
    context: Context,
    swipeResetTokens: Map<String, Int> = emptyMap(),
    restoreAnimationTokens: Map<String, Int> = emptyMap(),
): AllPracticeSessionsSectionUiModel =
    AllPracticeSessionsSectionUiModel(
        monthYear = monthYear,
        sessionCount = itemCount,
        totalDuration = totalDuration,
        sessions =
            sessions.map { session ->
                session.toAllPracticeSessionItemUiModel(
                    context = context,
                    swipeResetToken = session.objectId?.let(swipeResetTokens::get) ?: 0,
                    restoreAnimationToken = session.objectId?.let(restoreAnimationTokens::get) ?: 0,
                )
            },
    )

/**
 * Builds the row model and keeps the original session in sourceSession; that is what the click and
 * delete callbacks receive.
 */
private fun PracticeTrackingSession.toAllPracticeSessionItemUiModel(
    context: Context,
    swipeResetToken: Int = 0,
    restoreAnimationToken: Int = 0,
): AllPracticeSessionItemUiModel {
    val trackedInstrumentForUser = instrumentForUser
    return AllPracticeSessionItemUiModel(
        id = objectId,
        durationText = resolvePracticeSessionDurationText(this),
        instrumentName =
            trackedInstrumentForUser
                ?.let { instrument ->
                    instrument.customName?.takeIf(String::isNotBlank)
                        ?: instrument.nickname?.takeIf(String::isNotBlank)
                        ?: instrument.model?.takeIf(String::isNotBlank)
                        ?: instrument.brand?.takeIf(String::isNotBlank)
                        ?: instrument.defaultInstrument
                            ?.name
                            ?.let { localizedName ->
                                localizedName
                                    .localizedValue()
                            }
                }?.takeIf(String::isNotBlank)
                ?: context.getString(R.string.PRACTICE_TRACKING_INSTRUMENT_UNKNOWN),
        dateText =
            (
                if (endDate != null) {
                    GetSingleSessionDate.getDateInFormatOfMonthDay(context, resolvePracticeDate())
                } else {
                    null
                }
            ) ?: "",
        imageFile = trackedInstrumentForUser?.customImage ?: trackedInstrumentForUser?.defaultInstrument?.image,
        swipeResetToken = swipeResetToken,
        restoreAnimationToken = restoreAnimationToken,
        sourceSession = this,
    )
}

/**
 * Returns "" for a session without an end date. If the session has events, TrackingManager works
 * out the play time from them and the start-to-end span. Otherwise the plain start-to-end duration
 * is formatted into an ActivityPlayTimeModel.
 */
private fun resolvePracticeSessionDurationText(session: PracticeTrackingSession): String {
    val resolvedEndDate = session.endDate ?: return ""
    val playTimeModel =
        if (!session.events.isNullOrEmpty()) {
            val totalPlayTima = resolvedEndDate.time - session.startDate.time
            TrackingManager.getTotalPracticeTimeWithoutPause(
                session.events,
                totalPlayTima,
                session.startDate.time,
                session.endDate?.time,
            )
        } else {
            val durationMs = GetGroupSessions.calculateDuration(session.startDate, resolvedEndDate).toLong()
            ActivityPlayTimeModel(
                GetGroupSessions.formatDuration(
                    durationMs,
                    true,
                ),
                0,
                durationMs,
            )
        }
    // Reads the raw "duration" field. runCatching and the safe cast turn a missing or non-numeric
    // value into 0.
    val originalDurationAsLong =
        runCatching {
            (session["duration"] as? Number)?.toLong()
        }.getOrNull() ?: 0
    // Very short sessions without events or a stored duration are shown without a duration.
    val needToShowDuration =
        !session.events.isNullOrEmpty() ||
            originalDurationAsLong > 0 ||
            playTimeModel.totalPlayTimeAsLong > 3
    // The duration text is returned only if it is non-blank, contains no "+", has
    // totalPlayTimeAsLong above 1 and passes needToShowDuration. Example: no events, no stored
    // duration and totalPlayTimeAsLong of 3 fails needToShowDuration, so the row shows the
    // instrument name on the primary line.
    return if (
        playTimeModel.playTime.isNotBlank() &&
        !playTimeModel.playTime.contains("+") &&
        playTimeModel.totalPlayTimeAsLong > 1 &&
        needToShowDuration
    ) {
        playTimeModel.playTime
    } else {
        ""
    }
}

/**
 * Looks up a name map by the device's language code, then "en", then the first non-blank value. A
 * null or empty map gives null. A value found by language code or "en" is returned even if blank;
 * the caller's isNotBlank check then falls back to the "unknown" string. Example: {"de" to
 * "Geige", "en" to "Violin"} on a French device gives "Violin".
 */
private fun Map<String, String>?.localizedValue(): String? {
    if (this.isNullOrEmpty()) return null
    val locale = Locale.getDefault().language
    return this[locale] ?: this["en"] ?: this.values.firstNotNullOfOrNull { value -> value.takeIf { it.isNotBlank() } }
}

/**
 * Preview with two sample month sections and the Plus bottom button.
 */
@Preview(showBackground = true)
@Composable
private fun AllPracticeSessionsPopulatedPreview() {
    val state = previewAllPracticeSessionsState()
    AllPracticeSessionsScreen(
        state = state,
        onCloseClick = {},
        onTrackPracticeClick = {},
        onAddMissingSessionClick = {},
        onLockedAddMissingSessionClick = {},
        onSessionClick = {},
        onDeleteSessionClick = {},
        onLoadMore = {},
    )
}

/**
 * Preview of the empty state: content has loaded, nothing is loading and there are no sections.
 */
@Preview(showBackground = true)
@Composable
private fun AllPracticeSessionsEmptyPreview() {
    AllPracticeSessionsScreen(
        state =
            AllPracticeSessionsScreenState(
                isPlusUser = true,
                hasLoadedContent = true,
            ),
        onCloseClick = {},
        onTrackPracticeClick = {},
        onAddMissingSessionClick = {},
        onLockedAddMissingSessionClick = {},
        onSessionClick = {},
        onDeleteSessionClick = {},
        onLoadMore = {},
    )
}

private fun previewAllPracticeSessionsState(): AllPracticeSessionsScreenState =
    AllPracticeSessionsScreenState(
        sections =
            listOf(
                AllPracticeSessionsSectionUiModel(
                    monthYear = "June 2022",
                    sessionCount = 2,
                    totalDuration = "50m",
                    sessions =
                        listOf(
                            AllPracticeSessionItemUiModel("1", "33 min", "Violin", "Jun 24", null),
                            AllPracticeSessionItemUiModel("2", "17 min", "Guitar", "Jun 16", null),
                        ),
                ),
                AllPracticeSessionsSectionUiModel(
                    monthYear = "May 2022",
                    sessionCount = 1,
                    totalDuration = "12m",
                    sessions =
                        listOf(
                            AllPracticeSessionItemUiModel("3", "12 min", "Piano", "May 30", null),
                        ),
                ),
            ),
        hasLoadedContent = true,
        isPlusUser = true,
    )

/**
 * Number of items from the end of the list, headers included, at which the next page is requested.
 */
private const val PracticeSessionsLoadMoreThreshold = 5
/**
 * Length of the slide-in for restored rows, in milliseconds.
 */
private const val PracticeSessionRestoreAnimationDurationMillis = 260
private val PracticeSessionSectionSpacing = 28.dp
private val PracticeSessionHeaderSummaryTopPadding = 8.dp
private val PracticeSessionHeaderBottomPadding = 10.dp
private val PracticeSessionRowHeight = 72.dp
internal val PracticeSessionRowGap = 2.dp
private val PracticeSessionListCornerRadius = 16.dp
private val PracticeSessionRowCornerRadius = 4.dp
private val PracticeSessionRowHorizontalPadding = 16.dp
private val PracticeSessionThumbnailSize = 56.dp
private val PracticeSessionThumbnailCornerRadius = 4.dp
private val PracticeSessionTextGap = 2.dp
private val PracticeSessionImageTextGap = 16.dp
private val PracticeSessionDateGap = 16.dp
private val PracticeSessionDeleteIconSize = 30.dp
private val PracticeSessionBottomActionGradientHeight = 70.dp
private val PracticeSessionBottomActionNavigationGap = 4.dp
/**
 * Used as the bottom button's height when reserving list padding; if the button is taller, the
 * last row can stay partly under it.
 */
private val PracticeSessionButtonHeight = 40.dp
