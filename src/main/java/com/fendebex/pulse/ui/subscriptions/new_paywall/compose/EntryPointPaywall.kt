/*
 * Renders a feature paywall that pages through image and video items and ends in a call-to-action
 * button. It switches between a rounded bottom-sheet portrait layout and a full-screen landscape
 * layout by the current orientation. EntryPointPaywall owns one PagerState that whichever layout
 * is shown shares; SynchronizePagerPage restores its page and reports page changes back to the
 * caller. Video pages take ExoPlayer instances from rememberMediaPlayerPool, which keeps prepared
 * players for video pages at and next to the current page and plays the current one, while
 * SingleMedia draws each player under a poster image. The CTA either forwards the click when there
 * is at most one item or starts a purchase through PaywallViewModel, after which a success dialog
 * can show.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import android.app.Activity
import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallEntryPointMediaItem
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.HardcodedDeeplinkPaywallsHelper
import com.fendebex.pulse.ui.subscriptions.new_paywall.viewmodel.PaywallViewModel
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.runtime.derivedStateOf
import com.fendebex.commons.ui.FendebexTopAppBarCloseButton
import kotlin.comparisons.minOf
import kotlin.ranges.coerceAtLeast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.media3.exoplayer.ExoPlayer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.text.font.FontWeight
import com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews.RoundedMaterialButton
import android.view.LayoutInflater
import androidx.annotation.OptIn
import androidx.compose.foundation.Image
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.fendebex.pulse.R as PulseR
import android.content.Context
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.media3.common.MediaItem

/**
 * Picks the layout from the orientation and passes the shared pager state, CTA text and CTA action
 * into it; the success dialog is drawn inside the same Surface. With several items the CTA
 * purchases only when activity is a ComponentActivity, and does nothing otherwise. On success it
 * calls onPurchaseComplete if given, else sets the dialog flag. A cancel calls
 * HardcodedDeeplinkPaywallsHelper.showSecretDeal.
 */
@Composable
fun EntryPointPaywall(
    activity: Activity? = null,
    mediaItems: List<PaywallEntryPointMediaItem>,
    onClose: () -> Unit,
    onButtonClick: () -> Unit,
    sheetHeight: Dp = 402.dp,
    viewModel: PaywallViewModel,
    initialPageIndex: Int = 0,
    onPageChanged: (Int) -> Unit = {},
    onPurchaseComplete: (() -> Unit)? = null,
) {
    // Read from LocalConfiguration, so a rotation recomposes into the other layout; the pager
    // state is a plain remember, so any page kept across activity recreation comes back only
    // through initialPageIndex.
    val isLandscape =
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    val shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)
    var showSuccessDialog by rememberSaveable { mutableStateOf(false) }
    // Clamps the requested page into the list; with zero or one items only page 0 exists. Example:
    // initialPageIndex 7 with three items gives 2, and -1 gives 0.
    val initialSelectedPageIndex =
        if (mediaItems.size > 1) {
            initialPageIndex.coerceIn(0, mediaItems.lastIndex)
        } else {
            0
        }
    // An empty list still gets a one-page pager so PagerState always has a valid page count.
    val pageCount = mediaItems.size.coerceAtLeast(1)
    // Rebuilt only when the page count changes; a new initialPageIndex alone is applied by
    // SynchronizePagerPage scrolling the existing state.
    val pagerState = remember(pageCount) {
        PagerState(
            currentPage = initialSelectedPageIndex,
            pageCount = { pageCount },
        )
    }
    SynchronizePagerPage(
        state = pagerState,
        restoredPage = initialSelectedPageIndex,
        onPageChanged = onPageChanged,
    )

    // With at most one item the fixed unlock title is used; otherwise the text comes from the
    // string resource id that the view model holds in ctaButtonText.
    val buttonText =
        if (mediaItems.size <= 1) {
            stringResource(R.string.UNLOCK_THIS_FEATURE_BUTTON_TITLE)
        } else {
            stringResource(viewModel.ctaButtonText.value)
        }
    // A single item only forwards the click; several items start the purchase here
    val onCtaClick: () -> Unit = {
        if (mediaItems.size <= 1) {
            onButtonClick()
        } else {
            (activity as? ComponentActivity)?.let { currentActivity ->
                viewModel.onPurchase(
                    activity = currentActivity,
                    onPurchaseSuccess = {
                        if (onPurchaseComplete != null) onPurchaseComplete() else showSuccessDialog = true
                    },
                    onUserCanceled = {
                        HardcodedDeeplinkPaywallsHelper.showSecretDeal(currentActivity)
                    },
                )
            }
        }
    }

    // Portrait is a content-height sheet clipped to the 28 dp top-rounded shape with a 6 dp
    // shadow; landscape fills the screen with square corners and no elevation.
    Surface(
        modifier = if (isLandscape) {
            Modifier
                .fillMaxSize()
        } else {
            Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .clip(shape)
        },
        shape = if (isLandscape) RectangleShape else shape,
        color = getThemeColor(R.attr.neutral200),
        shadowElevation = if (isLandscape) 0.dp else 6.dp,
        tonalElevation = 0.dp,
    ) {
        // The wiring differs per layout: landscape gives onCtaClick to its CTA and onClose to its
        // close button, while portrait calls onClose when a media page is tapped.
        if (isLandscape) {
            LandscapeEntryPointPaywall(
                mediaItems = mediaItems,
                pagerState = pagerState,
                onCloseClick = onClose,
                title = buttonText,
                onMediaVisible = onCtaClick,
            )
        } else {
            PortraitEntryPointPaywall(
                items = mediaItems,
                pagerState = pagerState,
                onPageClick = onClose,
                ctaText = buttonText,
                onCtaClick = onCtaClick,
                mediaHeight = sheetHeight,
            )
        }
        val currentActivity = activity
        // The dialog needs a host activity, so without one the flag can be set but nothing shows;
        // the flag is saveable, so an open dialog survives recreation.
        if (showSuccessDialog && currentActivity != null) {
            // Clears suppressEntitlementAutoclose on the view model, hides the dialog, and
            // finishes the activity only if PaywallSubscriptionManager reports the plus
            // entitlement at that moment; otherwise the paywall stays open.
            val closeProgressiveSuccessDialog: () -> Unit = {
                viewModel.suppressEntitlementAutoclose = false
                showSuccessDialog = false
                if (PaywallSubscriptionManager.hasPlusEntitlement) {
                    currentActivity.finish()
                }
            }
            SubscriptionSuccessDialog(
                activity = currentActivity,
                visible = true,
                onDismiss = closeProgressiveSuccessDialog,
            )
        }
    }
}

private const val FeatureVisiblePageIndicatorCount = 9

/**
 * Fixed height of the landscape title and description block; LandscapeFixedControls reserves the
 * same height so its indicator and button line up below the text of whichever page is showing.
 */
private val LandscapeFeatureCopyHeight = 91.dp

/**
 * Start and end paddings shared by the landscape text pane and LandscapeFixedControls; the two
 * overlaid columns line up only while both use the same values.
 */
private val LandscapeFeaturePaneStartPadding = 24.dp

private val LandscapeFeaturePaneEndPadding = 82.dp

/**
 * Width kept for the landscape text pane; the media square gets the screen width minus this,
 * capped by the screen height.
 */
private val LandscapeMinimumFeaturePaneWidth = 320.dp

/**
 * Gap used both between the landscape copy and the indicator and between the indicator and the
 * button, in the page layout and in the overlaid controls alike.
 */
private val LandscapeFeatureSectionSpacing = 24.dp

/**
 * Upper bound for the landscape description box inside the fixed copy block.
 */
private val LandscapeFeatureDescriptionHeight = 63.dp

/**
 * Portrait text styles pin line height to 19 sp and turn off font padding, so each line box
 * matches the line height.
 */
private val PortraitFeatureTitleStyle =
    FendebexTypography.titleLarge.copy(
        lineHeight = 19.sp,
        letterSpacing = 0.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )

private val PortraitFeatureDescriptionStyle =
    FendebexTypography.titleLargeNormal.copy(
        lineHeight = 19.sp,
        letterSpacing = 0.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )

/**
 * Default shimmer colors passed to the CTA button in both layouts.
 */
private val FeatureSheetGradientColors =
    listOf(
        Color(0xFF6F1EF2),
        Color(0xFFC28CFF),
    )

/**
 * Landscape styles use a tighter 16 sp line height so two title lines and three description lines
 * fit the fixed copy block.
 */
private val LandscapeFeatureTitleStyle =
    FendebexTypography.titleLarge.copy(
        lineHeight = 16.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )

private val LandscapeFeatureDescriptionStyle =
    FendebexTypography.titleLargeNormal.copy(
        lineHeight = 16.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )

/**
 * Button label style; font padding is off so the label height follows the 14 sp line height.
 */
private val FeatureSheetButtonTextStyle =
    FendebexTypography.bodyMediumSemiBold.copy(
        lineHeight = 14.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )

// Restores the pager to the given page, then reports every later page change.
@Composable
private fun SynchronizePagerPage(
    state: PagerState,
    restoredPage: Int,
    onPageChanged: (Int) -> Unit,
) {
    // rememberUpdatedState lets the long-running collector call the newest onPageChanged without
    // restarting the effect, which would rerun the restore step.
    val currentOnPageChanged = rememberUpdatedState(onPageChanged)

    // Restarts only for a new state or restoredPage; when a caller feeds the reported page back as
    // initialPageIndex the effect restarts, but the check below then skips the scroll.
    LaunchedEffect(state, restoredPage) {
        if (state.currentPage != restoredPage) {
            // scrollToPage jumps without animation and suspends until done, so collection below
            // starts from the restored page.
            state.scrollToPage(restoredPage)
        }

        // snapshotFlow emits the current page at once and then each new distinct value, so the
        // callback also receives the restored page at start.
        snapshotFlow { state.currentPage }
            .collect { page -> currentOnPageChanged.value(page) }
    }
}

// Portrait layout: a scrollable area with the media pager and the feature text,
// followed by the call to action button.
@Composable
private fun PortraitEntryPointPaywall(
        items: List<PaywallEntryPointMediaItem>,
        pagerState: PagerState,
        onPageClick: (() -> Unit),
        ctaText: String,
        onCtaClick: () -> Unit,
        mediaHeight: Dp
) {
    // The outer column puts the button under the content; the inner column's weight with fill =
    // false takes only the height it needs, up to what the button leaves, and scrolls past that,
    // so the button stays visible on short screens.
    Column(modifier = Modifier.fillMaxWidth()) {
        Column(
                modifier =
                        Modifier.fillMaxWidth()
                                .weight(1f, fill = false)
                                .verticalScroll(rememberScrollState()),
        ) {
            BoxWithConstraints(
                    modifier = Modifier.fillMaxWidth(),
            ) { PortraitBoxContent(items, mediaHeight, onPageClick, pagerState) }

            // Text follows the pager's current page, which switches partway through a swipe; with
            // an empty list the item is null, both texts are blank and neither is drawn.
            val item = items.getOrNull(pagerState.currentPage) ?: items.firstOrNull()
            Column(
                    modifier =
                            Modifier.fillMaxWidth()
                                    .background(getThemeColor(R.attr.neutral200)),
                    horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val title = item.titleText()
                if (title.isNotBlank()) {
                    Text(
                            text = title,
                            modifier =
                                    Modifier.padding(start = 22.dp, top = 24.dp, end = 22.dp)
                                            .fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            style =
                                    PortraitFeatureTitleStyle.copy(
                                            color = getThemeColor(R.attr.neutral900)
                                    ),
                    )
                }

                val description = item.descriptionText()
                if (description.isNotBlank()) {
                    // The 56 dp minimum keeps the indicator and button from moving up when a page
                    // has a shorter description.
                    Box(
                            modifier =
                                    Modifier.padding(start = 22.dp, top = 12.dp, end = 22.dp)
                                            .fillMaxWidth()
                                            .heightIn(min = 56.dp),
                            contentAlignment = Alignment.Center
                    ) {
                        Text(
                                text = description,
                                textAlign = TextAlign.Center,
                                style =
                                        PortraitFeatureDescriptionStyle.copy(
                                                color = getThemeColor(R.attr.neutral900)
                                        ),
                        )
                    }
                }

                // The indicator appears only with two or more pages.
                if (items.size > 1) {
                    FeaturePageIndicator(
                            items.size,
                            pagerState.currentPage,
                            Modifier.padding(top = 24.dp)
                                    .align(Alignment.CenterHorizontally)
                    )
                }
            }
        }

        // Sits outside the scrolling column, so it stays laid out below it however far the content
        // scrolls.
        FeatureSheetCtaButton(
                ctaText,
                onCtaClick,
                Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp),
        )
    }
}

/**
 * With no items nothing is drawn here, where landscape shows a placeholder page instead;
 * playMediaKey null makes the pager play its current page, and the media is clipped to 24 dp
 * corners at the given height.
 */
@Composable
private fun PortraitBoxContent(
        items: List<PaywallEntryPointMediaItem>,
        mediaHeight: Dp,
        onPageClick: () -> Unit,
        pagerState: PagerState,
) {
    if (items.isNotEmpty()) {
        FeatureHorizontalPager(
                items = items,
                pagerState = pagerState,
                modifier =
                        Modifier.fillMaxWidth()
                                .height(mediaHeight)
                                .clip(
                                        shape = RoundedCornerShape(24.dp)
                                ),
                contentPadding = PaddingValues(horizontal = 0.dp),
                onPageClick = onPageClick,
                playMediaKey = null
        )
    }
}

/**
 * The portrait sheet's media pager: one media page per item, each with its pooled player; the
 * settled current page plays, and a tap on a page calls [onPageClick].
 */
@Composable
private fun FeatureHorizontalPager(
    items: List<PaywallEntryPointMediaItem>,
    pagerState: PagerState,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    onPageClick: () -> Unit,
    playMediaKey: String? = null,
) {
    // The pool is keyed by page index and holds players only for video pages at or next to the
    // current page, so players[page] is null for images and pages farther away.
    val players = rememberMediaPlayerPool(items, pagerState)
    // beyondViewportPageCount = 1 keeps the neighbour pages composed, matching the neighbours the
    // pool keeps prepared. Keys come from pageKey, so items must not repeat an image resource or
    // asset path, because a lazy pager needs unique keys.
    HorizontalPager(
        state = pagerState,
        modifier = modifier,
        contentPadding = contentPadding,
        beyondViewportPageCount = 1,
        key = { page -> items[page].pageKey() },
    ) { page ->
        val isPlayingPage = playMediaKey?.let { it == items[page].pageKey() } ?: (page == pagerState.currentPage)
        // With playMediaKey set, the page whose key matches counts as playing wherever the pager
        // is; otherwise the current page does. Full focus also needs the pager at rest. These
        // flags only switch the poster; the pool starts and pauses the players.
        SingleMedia(
            item = items[page],
            isActive = isPlayingPage,
            isFullyFocused = isPlayingPage && !pagerState.isScrollInProgress,
            exoPlayer = players[page],
            modifier = Modifier.clickable { onPageClick() },
        )
    }
}

/**
 * Height is the smaller of the available width and carouselHeightDenominator; for example 360 dp
 * of width with 402 dp gives 360 dp. onMediaVisible is passed through as the carousel's close
 * action.
 */
@Composable
private fun BoxWithConstraintsScope.PortraitCarouselContent(
    mediaItems: List<PaywallEntryPointMediaItem>,
    carouselHeightDenominator: Dp,
    onMediaVisible: () -> Unit,
    pagerState: PagerState,
) {
    val carouselHeight = minOf(maxWidth, carouselHeightDenominator)
    MediaCarousel(
        rows = mediaItems,
        height = carouselHeight,
        onCloseClicked = onMediaVisible,
        carouselPagerState = pagerState,
    )
}

/**
 * Stacks layers in one box: the pager of feature pages, the fixed controls over it so the
 * indicator and CTA don't move with swipes, a touch-blocking square over the media, and the close
 * button. Composition order sets the stacking, so the close button, drawn last, stays above the
 * blocker.
 */
@Composable
private fun LandscapeEntryPointPaywall(
    mediaItems: List<PaywallEntryPointMediaItem>,
    pagerState: PagerState,
    onCloseClick: () -> Unit,
    title: String,
    onMediaVisible: () -> Unit,
) {
    // One pool for this pager; its players are released when mediaItems changes or this layout
    // leaves composition, as on rotation to portrait.
    val playerPool = rememberMediaPlayerPool(mediaItems, pagerState)
    val panelColor = getThemeColor(com.fendebex.commons.R.attr.neutral200)
    val contentColor = getThemeColor(com.fendebex.commons.R.attr.neutral900)
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(panelColor),
    ) {
        // The media square side is the width left after keeping 320 dp for text, clamped at zero
        // and then capped by the height. Example: 800 x 360 dp gives min(360, 480) = 360, and 600
        // x 360 gives 280. The same value sets the controls' leading spacer.
        val featurePaneWidth = (maxWidth - LandscapeMinimumFeaturePaneWidth).coerceAtLeast(0.dp)
        val featurePaneHeight = minOf(maxHeight, featurePaneWidth)

        // With no items a single placeholder page is drawn without a pager or player; SingleMedia
        // shows its "No media" box for a null item.
        if (mediaItems.isEmpty()) {
            LandscapeFeaturePage(
                item = null,
                mediaSize = featurePaneHeight,
                adaptiveColor = contentColor,
                isPlaying = true,
                canPlay = true,
                player = null,
            )
        } else {
            // Remembered so the key lambda stays the same object while the list is unchanged.
            val pageKeys = remember(mediaItems) { { page: Int -> mediaItems[page].pageKey() } }
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                beyondViewportPageCount = 1,
                key = pageKeys,
            ) { page ->
                val isSelectedPage by remember {
                    // Only the current page with the pager at rest may play; derivedStateOf
                    // recomposes the page only when this Boolean flips, not on every scroll frame.
                    derivedStateOf { pagerState.currentPage == page && !pagerState.isScrollInProgress }
                }
                // isPlaying and canPlay reach SingleMedia as isActive and isFullyFocused.
                LandscapeFeaturePage(
                    item = mediaItems[page],
                    mediaSize = featurePaneHeight,
                    adaptiveColor = contentColor,
                    isPlaying = page == pagerState.currentPage,
                    canPlay = isSelectedPage,
                    player = playerPool[page],
                )
            }
        }
        // Drawn over the pager with the media square's width as its leading spacer; pageCount 0 or
        // 1 draws no indicator.
        LandscapeFixedControls(
            width = featurePaneHeight,
            pageCount = mediaItems.size,
            currentPage = pagerState.currentPage,
            ctaText = title,
            onClick = onMediaVisible,
        )
        // Consumes pointer input over the media pane area
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .size(featurePaneHeight)
                .blockPointerInput(),
        )
        // Insets apply only at the start and top, so the button clears cutouts and the status bar
        // without moving for other sides.
        FendebexTopAppBarCloseButton(
            iconTint = contentColor,
            onClick = onCloseClick,
            modifier = Modifier
                .align(Alignment.TopStart)
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.only(
                        WindowInsetsSides.Start + WindowInsetsSides.Top,
                    ),
                )
                .padding(start = 4.dp, top = 11.dp),
        )
    }
}

// Part 5 of 10 of the EntryPointPaywall.kt file. This part holds the landscape feature page layout
// and the padding and spacing values it uses.
// Members used here, declared in other parts:
//   private fun LandscapeFeatureCopy(item: PaywallEntryPointMediaItem, l: Color)
//   private fun SingleMedia(item: PaywallEntryPointMediaItem, z: Boolean, z1: Boolean, player: ExoPlayer, modifier: Modifier)


@Composable
private fun LandscapeFeaturePage(
    item: PaywallEntryPointMediaItem?,
    mediaSize: Dp,
    adaptiveColor: Color,
    isPlaying: Boolean,
    canPlay: Boolean,
    player: ExoPlayer?,
) {
    // Media square on the left, text pane taking the rest; the pane uses the same insets and
    // paddings as LandscapeFixedControls so the two overlaid columns line up.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Arguments map in order to SingleMedia's item, isActive, isFullyFocused, exoPlayer and
        // modifier.
        SingleMedia(
            item,
            isPlaying,
            canPlay,
            player,
            Modifier.size(mediaSize),
        )

        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.End))
                .padding(
                    start = LandscapeFeaturePaneStartPadding,
                    end = LandscapeFeaturePaneEndPadding,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                LandscapeFeatureCopy(
                    item,
                    adaptiveColor,
                )
                // These spacers follow the controls column after its copy block: gap, the 8 dp
                // indicator row, gap, and 40 dp where the controls have the button. Both columns
                // are centered, so matching heights put this page's text right above the fixed
                // indicator and button.
                Spacer(modifier = Modifier.height(LandscapeFeatureSectionSpacing))

                Spacer(modifier = Modifier.height(8.dp))

                Spacer(modifier = Modifier.height(LandscapeFeatureSectionSpacing))

                Spacer(modifier = Modifier.height(40.dp))

            }
        }
    }
}

/**
 * A fixed-height block keeps the page text and the overlaid controls at a constant offset. The
 * title takes up to two lines and the description up to three, both ellipsized, and the
 * description box fills what remains up to 63 dp. A null item renders empty texts.
 */
@Composable
private fun LandscapeFeatureCopy(
    item: PaywallEntryPointMediaItem?,
    color: Color
) {
    val copyHeight = LandscapeFeatureCopyHeight

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(copyHeight),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = item.titleText(),
            color = color,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = LandscapeFeatureTitleStyle
        )

        Spacer(modifier = Modifier.height(12.dp))

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(
                    max = LandscapeFeatureDescriptionHeight
                )
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = item.descriptionText(),
                color = color,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = LandscapeFeatureDescriptionStyle
            )
        }
    }
}

/**
 * Follows LandscapeFeaturePage's layout without its content: a spacer as wide as the media square,
 * then a centered column whose first spacers cover the copy block and gap, followed by the
 * indicator, a gap and the CTA.
 */
@Composable
private fun LandscapeFixedControls(
    width: androidx.compose.ui.unit.Dp,
    pageCount: Int,
    currentPage: Int,
    ctaText: String,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Spacer(modifier = Modifier.width(width))

        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.End))
                .padding(
                    start = LandscapeFeaturePaneStartPadding,
                    end = LandscapeFeaturePaneEndPadding
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(LandscapeFeatureCopyHeight))
            Spacer(modifier = Modifier.height(LandscapeFeatureSectionSpacing))
            if (pageCount > 1) {
                FeaturePageIndicator(pageCount = pageCount, currentPage = currentPage)
            } else {
                // With one page or none the indicator's row is kept as an 8 dp spacer, so the
                // button stays at the same height.
                Spacer(modifier = Modifier.height(8.dp))
            }
            Spacer(modifier = Modifier.height(LandscapeFeatureSectionSpacing))
            FeatureSheetCtaButton(
                text = ctaText,
                onClick = onClick,
                gradientColors = FeatureSheetGradientColors,
                textStyle = FeatureSheetButtonTextStyle
            )
        }
    }
}

/**
 * Shared CTA for both layouts: white text on the neutral100 accent with the shimmer drawn in
 * gradientColors.
 */
@Composable
private fun FeatureSheetCtaButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    gradientColors: List<Color> = FeatureSheetGradientColors,
    textStyle: TextStyle = FeatureSheetButtonTextStyle,
) {
    RoundedMaterialButton(
        modifier = modifier,
        text = text,
        onClick = onClick,
        accentColor = getThemeColor(R.attr.neutral100),
        textColor = Color.White,
        shimmerEnabled = true,
        shimmerColors = gradientColors,
        textStyle = textStyle,
    )
}

/**
 * A media box with rounded top corners and a close button at the top start. Zero items give the
 * "No media" box, one item is drawn directly without a pager, and more items get a pager whose
 * settled current page is fully focused.
 */
@Composable
private fun MediaCarousel(
    rows: List<PaywallEntryPointMediaItem>,
    height: Dp,
    onCloseClicked: () -> Unit,
    carouselPagerState: PagerState,
) {
    // The pool also serves a single item: at page 0 both prev and next clamp to 0, so a single
    // video gets players[0].
    val players = rememberMediaPlayerPool(rows, carouselPagerState)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(28.dp, 28.dp, 0.dp, 0.dp))
            .background(
                getThemeColor(
                    R.attr.neutral100
                )
            )
            .drawBehind {
                drawRect(color = Color.Transparent)
            },
    ) {
        when {
            rows.isEmpty() -> {
                SingleMedia(
                    item = null,
                    isActive = true,
                    isFullyFocused = true,
                    exoPlayer = null,
                )
            }

            rows.size == 1 -> {
                SingleMedia(
                    item = rows.first(),
                    isActive = true,
                    isFullyFocused = true,
                    exoPlayer = players[0],
                )
            }

            else -> {
                HorizontalPager(
                    state = carouselPagerState,
                    modifier = Modifier.fillMaxSize(),
                    beyondViewportPageCount = 1,
                    key = { page -> rows[page].pageKey() },
                ) { page ->
                    val isVisible = page == carouselPagerState.currentPage
                    // Only the settled current page is treated as prepared
                    val isPrepared = remember {
                        derivedStateOf {
                            carouselPagerState.currentPage == page && !carouselPagerState.isScrollInProgress
                        }
                    }.value

                    SingleMedia(
                        item = rows[page],
                        isActive = isVisible,
                        isFullyFocused = isPrepared,
                        exoPlayer = players[page],
                    )
                }
            }
        }
        FendebexTopAppBarCloseButton(
            iconTint = getThemeColor(R.attr.neutral900),
            onClick = onCloseClicked,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(
                    start = 4.dp,
                    top = 11.dp,
                ),
        )
    }
}

/**
 * Images are drawn as a cropped resource, videos as a PlayerView under a poster, and null as a
 * gray "No media" box. isActive and isFullyFocused only decide whether the poster shows, since
 * starting and pausing the player is left to the pool. The opt-in allows the media3 APIs marked
 * UnstableApi used in the player setup.
 */
@OptIn(UnstableApi::class)
@Composable
private fun SingleMedia(
    item: PaywallEntryPointMediaItem?,
    isActive: Boolean = true,
    isFullyFocused: Boolean,
    exoPlayer: ExoPlayer? = null,
    modifier: Modifier = Modifier
) {
    when (item) {
        is PaywallEntryPointMediaItem.Image -> {
            Image(
                painter = painterResource(id = item.resId),
                contentDescription = null,
                modifier = modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        is PaywallEntryPointMediaItem.Video -> {
            // The poster stays over the player until playback is ready.
            // Keyed only on the asset so the poster state resets when the item changes.
            var posterVisible by remember(item.assetPath) { mutableStateOf(true) }
            // The player comes first and the poster second, so the poster covers the video while
            // it is visible.
            Box(modifier = modifier.fillMaxSize()) {
                // Without a player only the poster layer can show, using the fallback drawable
                // when the item has no placeholder.
                if (exoPlayer != null) {
                    // Re-registered when the player or asset changes, and removed on dispose so a
                    // player that outlives this page keeps no reference to its state.
                    DisposableEffect(exoPlayer, item.assetPath) {
                        val listener = object : Player.Listener {
                            override fun onPlaybackStateChanged(playbackState: Int) {
                                // Hides the poster whenever playback becomes ready after
                                // registration, so the video's frame replaces it.
                                if (playbackState == Player.STATE_READY) {
                                    posterVisible = false
                                }
                            }
                        }
                        exoPlayer.addListener(listener)
                        onDispose { exoPlayer.removeListener(listener) }
                    }
                    // On a focused page the poster stays only while the player is neither ready
                    // nor playing; a neighbour that was already prepared offscreen is ready, so it
                    // shows video as soon as it is focused. Any other case brings the poster back.
                    LaunchedEffect(isActive, isFullyFocused, exoPlayer, item.assetPath) {
                        if (isActive && isFullyFocused) {
                            posterVisible = exoPlayer.playbackState != Player.STATE_READY && !exoPlayer.isPlaying
                        } else {
                            posterVisible = true
                        }
                    }
                    // The view is inflated once, and update rebinds the current player on each
                    // recomposition. Zoom resize fills the box and crops like the poster's
                    // ContentScale.Crop, and the transparent background and shutter let the box
                    // behind show before the first frame.
                    AndroidView(
                        factory = { ctx ->
                            LayoutInflater.from(ctx).inflate(com.fendebex.home.R.layout.player_view_texture, null, false) as PlayerView
                        },
                        update = { playerView ->
                            playerView.player = exoPlayer
                            playerView.useController = false
                            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                            playerView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                            playerView.setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
                            playerView.useArtwork = false
                        },
                        modifier = Modifier.matchParentSize()
                    )
                }
                if (posterVisible) {
                    Image(
                        painter = painterResource(id = item.placeholderResId ?: PulseR.drawable.img_first_frame_app_icon),
                        contentDescription = null,
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
        // A null item only comes from the empty-list paths.
        null -> {
            Box(
                modifier = modifier.fillMaxSize().background(Color.LightGray),
                contentAlignment = Alignment.Center
            ) {
                Text("No media", style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * Returns a state map from page index to prepared ExoPlayer, which the pages read by index. The
 * map belongs to the current items list; a new list gives a new map, and the DisposableEffect
 * below releases every player of the old one, so callers must not release them.
 */
@Composable
private fun rememberMediaPlayerPool(
    items: List<PaywallEntryPointMediaItem>,
    pagerState: PagerState,
): Map<Int, ExoPlayer> {
    val context = LocalContext.current
    // Player pool for the slider; keys are pager indices.
    val map = remember(items) { mutableStateMapOf<Int, ExoPlayer>() }
    // Read during composition so a page change recomposes and restarts the window effect below.
    val pageBeingScrolled = pagerState.currentPage

    // Keep players only for video pages next to the current page; release the rest.
    LaunchedEffect(pageBeingScrolled, items) {
        // The window holds the video pages among previous, current and next. Example with [Video,
        // Image, Video, Video]: page 1 gives {0, 2}; page 3 gives prev 2 and next clamped to 3, so
        // {2, 3}, and player 0 is released. With an empty list next becomes -1 and getOrNull
        // returns null, so nothing is built.
        val page = pagerState.currentPage
        val prev = (page - 1).coerceAtLeast(0)
        val next = (page + 1).coerceAtMost(items.lastIndex)
        val desiredPages = mutableSetOf<Int>()
        if (items.getOrNull(prev) is PaywallEntryPointMediaItem.Video) desiredPages += prev
        if (items.getOrNull(page) is PaywallEntryPointMediaItem.Video) desiredPages += page
        if (items.getOrNull(next) is PaywallEntryPointMediaItem.Video) desiredPages += next

        // Players already in the map are kept, so a neighbour that becomes current keeps its
        // prepared state.
        for (idx in desiredPages) {
            if (map[idx] == null) {
                buildMediaPlayer(items.getOrNull(idx), context)?.let { map[idx] = it }
            }
        }
        // Pages outside the window are removed from the map first and then released, so no page
        // reads a released player from the map.
        for (idx in (map.keys - desiredPages)) {
            map.remove(idx)?.release()
        }
    }

    val playIndex = pagerState.currentPage
    // Reading the state map here subscribes this composition, so when the window effect adds the
    // current page's player, currentPlayer changes and the playback effect reruns to start it.
    val currentPlayer = map[playIndex]

    // Keep exactly one player playing (the current video page).
    LaunchedEffect(playIndex, currentPlayer) {
        // Pauses the prepared neighbours too; on an image page currentPlayer is null, so every
        // player ends up paused.
        map.filterKeys { it != playIndex }.values.forEach {
            it.playWhenReady = false
            it.pause()
        }
        currentPlayer?.let {
            it.playWhenReady = true
            it.play()
        }
    }

    // Keyed on the map instance, so it runs when items changes and a new map replaces this one, or
    // when the caller leaves composition.
    DisposableEffect(map) {
        onDispose {
            map.values.forEach { it.release() }
            map.clear()
        }
    }

    return map
}

private fun buildMediaPlayer(item: PaywallEntryPointMediaItem?, context: Context): ExoPlayer? {
    val v = item as? PaywallEntryPointMediaItem.Video ?: return null
    return ExoPlayer.Builder(context).build().apply {
        repeatMode = Player.REPEAT_MODE_ALL
        setMediaItem(MediaItem.fromUri("asset:///" + v.assetPath))
        prepare()
    }
}

// Stable per-page identity based on the item's content rather than its index.
private fun PaywallEntryPointMediaItem.pageKey(): String = when (this) {
    is PaywallEntryPointMediaItem.Image -> "img:${resId}"
    is PaywallEntryPointMediaItem.Video -> "vid:${assetPath}"
}

/**
 * Null maps to an empty string, which the portrait layout hides and the landscape copy renders as
 * empty text.
 */
private fun PaywallEntryPointMediaItem?.titleText(): String = when (this) {
    is PaywallEntryPointMediaItem.Image -> title
    is PaywallEntryPointMediaItem.Video -> title
    null -> ""
}

/**
 * Same null handling as titleText.
 */
private fun PaywallEntryPointMediaItem?.descriptionText(): String = when (this) {
    is PaywallEntryPointMediaItem.Image -> description
    is PaywallEntryPointMediaItem.Video -> description
    null -> ""
}

/**
 * Placed above the landscape pager, this takes touches over the media square so drags started
 * there do not turn pages. The loop consumes every change of every event and ends only when its
 * coroutine is canceled as the modifier leaves composition; keyed on Unit, it never restarts.
 */
private fun Modifier.blockPointerInput(): Modifier =
    this.pointerInput(Unit) {
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent()
                event.changes.forEach { it.consume() }
            }
        }
    }
