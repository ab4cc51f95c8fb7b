/*
 * Renders the detail screen for a learn video: a vertically scrolling column under a top bar,
 * holding a thumbnail area, a title/meta/author block, an optional description, a share button and
 * an unlock card. LearnVideoScreen turns the lock, purchase and badge flags into the thumbnail's
 * display choices and passes them to LearnVideoThumbnail. LearnVideoThumbnail stacks the image,
 * placeholder, download progress, badge and a play control in one Box, and LearnVideoPreviewButton
 * supplies the pill-shaped control for previews. Every action is a hoisted callback, and the only
 * local state is the scroll position and whether the thumbnail image has loaded.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.ui.learn.learnStringResource

/**
 * Width-to-height ratio for the thumbnail Box, so its height follows its width: a 320 dp wide
 * thumbnail is about 320 / 1.7788461 ≈ 180 dp tall.
 */
private const val LearnVideoThumbnailAspectRatio = 1.7788461f
private val LearnVideoThumbnailShape = RoundedCornerShape(16.dp)
/**
 * Horizontal inset for every section, and the bottom end padding when there is no bottom
 * navigation.
 */
private val LearnVideoScreenPadding = 16.dp
/**
 * Gap between sections, used by both the outer scrolling column and the inner text column.
 */
private val LearnVideoSectionSpacing = 28.dp
/**
 * Thickness of the linear download bar drawn along the bottom edge of the thumbnail.
 */
private val LearnVideoDownloadProgressHeight = 4.dp

/**
 * Stateless screen: all content and flags come from the caller and every click is forwarded
 * through a callback, so the caller owns navigation, playback, unlocking and login.
 */
@Composable
fun LearnVideoScreen(
    title: String,
    metadata: String,
    authorName: String,
    authorDescription: String,
    description: String,
    thumbnailUrl: String?,
    authorImageUrl: String?,
    downloadProgress: Float?,
    isFinished: Boolean,
    showBadge: Boolean,
    isLocked: Boolean,
    isPurchased: Boolean,
    isDownloading: Boolean,
    onBackClick: () -> Unit,
    onShareClick: () -> Unit,
    onPlayClick: () -> Unit,
    onAuthorClick: () -> Unit,
    onUnlockClick: () -> Unit,
    onLoginClick: () -> Unit,
    hasBottomNav: Boolean = false,
) {
    val backgroundColor = themeColor(R.attr.neutral200)
    val contentColor = themeColor(R.attr.neutral900)
    val scrolledBackgroundColor = themeColor(R.attr.neutral300)
    val scrollState = rememberScrollState()
    // derivedStateOf makes readers recompose only when the boolean flips, not on every scrolled
    // pixel; it is true once the column has moved off its start.
    val isTopBarAtTop by remember { derivedStateOf { scrollState.value > 0 } }
    val topAppBarState = rememberTopAppBarState()
    // The Scaffold's nestedScroll connection feeds scroll events to this pinned behavior, so the
    // bar stays in place while its state tracks the content offset.
    val topAppBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(state = topAppBarState)

    // The first color given to FendebexTopAppBarColors switches to the scrolled color as soon as
    // scrollState leaves zero; the title is empty, so the bar shows only the close and share
    // icons.
    Scaffold(
        modifier = Modifier.nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = "",
                variant = FendebexTopAppBarVariant.Small,
                colors = FendebexTopAppBarColors(
                    if (isTopBarAtTop) {
                        scrolledBackgroundColor
                    } else {
                        backgroundColor
                    },
                    scrolledBackgroundColor,
                    contentColor,
                    contentColor,
                    contentColor,
                    themeColor(R.attr.neutral500),
                    Color.Transparent,
                ),
                scrollBehavior = topAppBarScrollBehavior,
                navigationType = FendebexTopAppBarNavigationType.Close,
                onNavigationClick = onBackClick,
                actionIcon = R.drawable.ic_share,
                actionDescription = learnStringResource(R.string.GENERAL_ACTION_SHARE),
                onActionClick = onShareClick,
            )
        },
        containerColor = backgroundColor,
    ) { scaffoldPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(scaffoldPadding)
                .verticalScroll(scrollState)
                .padding(
                    bottom = if (hasBottomNav) {
                        // With a bottom navigation bar the end spacing is
                        // learnMainNavigationBottomContentSpacing instead of the screen padding;
                        // because this padding comes after verticalScroll, it sits inside the
                        // scrolled content after the last section.
                        learnMainNavigationBottomContentSpacing
                    } else {
                        LearnVideoScreenPadding
                    },
                ),
            verticalArrangement = Arrangement.spacedBy(LearnVideoSectionSpacing),
        ) {
            // The preview pill needs all three conditions: badge shown, locked, not purchased.
            // With showBadge = true and isLocked = true it shows for isPurchased = false, while
            // isPurchased = true falls back to the plain play icon.
            LearnVideoThumbnail(
                thumbnailUrl = thumbnailUrl,
                isFinished = isFinished,
                showBadge = showBadge,
                showPreview = showBadge && isLocked && !isPurchased,
                downloadProgress = downloadProgress,
                isDownloading = isDownloading,
                onPlayClick = onPlayClick,
            )
            // Only the text sections get horizontal padding here; the thumbnail and unlock card
            // apply it themselves.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = LearnVideoScreenPadding),
                verticalArrangement = Arrangement.spacedBy(LearnVideoSectionSpacing),
            ) {
                // The tighter 16 dp spacing groups title, meta line and author as one section
                // inside the 28 dp layout.
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    Text(
                        text = title,
                        color = contentColor,
                        style = FendebexTypography.headlineMediumMerriweatherBold,
                    )
                    LearnContentMeta(
                        metadataText = metadata,
                        iconRes = com.fendebex.pulse.R.drawable.ic_video,
                        color = themeColor(R.attr.neutral800),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    LearnDetailAuthor(
                        name = authorName,
                        description = authorDescription,
                        imageUrl = authorImageUrl,
                        nameColor = contentColor,
                        descriptionColor = themeColor(R.attr.neutral800),
                        onClick = onAuthorClick,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // An empty or whitespace-only description is skipped, so spacedBy does not leave
                // an empty gap.
                if (description.isNotBlank()) {
                    Text(
                        text = description,
                        color = contentColor,
                        style = FendebexTypography.bodyLarge.copy(fontSize = 16.sp),
                    )
                }
                LearnShareButton(
                    backgroundColor = Color.White,
                    contentColor = themeColor(R.attr.defaultHighlightColor),
                    onClick = onShareClick,
                )
            }
            // The card is hidden only when the item is both locked and purchased; with isLocked =
            // false it still shows whatever isPurchased is, and receives isLocked to pick its
            // content.
            if (!(isLocked && isPurchased)) {
                LearnUnlockCard(
                    isLocked = isLocked,
                    titleColor = contentColor,
                    textColor = themeColor(R.attr.neutral800),
                    cardColor = themeColor(R.attr.neutral100),
                    onUnlockClick = onUnlockClick,
                    onLoginClick = onLoginClick,
                    modifier = Modifier.padding(horizontal = LearnVideoScreenPadding),
                )
            }
        }
    }
}

/**
 * Draws the rounded thumbnail with overlays in painting order: image, placeholder, linear
 * progress, badge, play control, then spinner on top.
 */
@Composable
private fun LearnVideoThumbnail(
    thumbnailUrl: String?,
    isFinished: Boolean,
    showBadge: Boolean,
    showPreview: Boolean,
    downloadProgress: Float?,
    isDownloading: Boolean,
    onPlayClick: () -> Unit,
) {
    // Used as the Box background, so this color fills the rounded area until the image has loaded.
    val placeholderColor = themeColor(R.attr.neutral600)
    // Reset whenever the thumbnail url changes, so the placeholder shows until the new image loads.
    var isImageLoaded by remember(thumbnailUrl) { mutableStateOf(false) }

    // Padding comes before clip so the corners are rounded inside the inset, background after clip
    // so the fill is rounded too, and aspectRatio sets the height from the padded width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = LearnVideoScreenPadding)
            .clip(LearnVideoThumbnailShape)
            .background(placeholderColor)
            .aspectRatio(LearnVideoThumbnailAspectRatio),
        contentAlignment = Alignment.TopStart,
    ) {
        // Finished videos are dimmed to 75% opacity, and load-state reports flip isImageLoaded to
        // hide or show the placeholder icon.
        LearnRemoteImage(
            url = thumbnailUrl,
            modifier = Modifier
                .fillMaxSize()
                .alpha(if (isFinished) 0.75f else 1f),
            onLoadStateChanged = { isImageLoaded = it },
        )
        // The placeholder icon stays centered until the image reports that it has loaded.
        if (!isImageLoaded) {
            Image(
                contentDescription = null,
                painter = painterResource(com.fendebex.pulse.R.drawable.ic_learn_thumbnail_placeholder),
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(104.dp),
            )
        }
        if (isDownloading) {
            // Builds a lambda that returns the clamped value, matching the lambda-taking progress
            // overload: 1.3 becomes 1 and -0.2 becomes 0.
            val progress = downloadProgress?.let { { it.coerceIn(0f, 1f) } }
            val progressModifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(LearnVideoDownloadProgressHeight)
            // An unknown progress (null) shows the indeterminate animated bar instead of a fixed
            // fill.
            if (progress == null) {
                LinearProgressIndicator(
                    modifier = progressModifier,
                    color = themeColor(R.attr.defaultHighlightColor),
                    trackColor = themeColor(R.attr.neutral800),
                )
            } else {
                LinearProgressIndicator(
                    progress = progress,
                    modifier = progressModifier,
                    color = themeColor(R.attr.defaultHighlightColor),
                    trackColor = themeColor(R.attr.neutral800),
                )
            }
        }
        // The badge sits in the bottom-end corner, drawn after the progress bar so it appears
        // above it.
        if (showBadge) {
            Image(
                contentDescription = null,
                painter = painterResource(R.drawable.ic_badge_plus_purple),
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 10.dp, bottom = 14.dp)
                    .size(width = 39.dp, height = 24.dp),
            )
        }
        // Either the preview pill or a bare play/replay icon sits in the center, and both stop
        // taking clicks while a download runs.
        if (showPreview) {
            LearnVideoPreviewButton(
                isFinished = isFinished,
                isEnabled = !isDownloading,
                onClick = onPlayClick,
                modifier = Modifier.align(Alignment.Center),
            )
        } else {
            Image(
                contentDescription = null,
                painter = painterResource(
                    if (isFinished) {
                        com.fendebex.pulse.R.drawable.ic_action_replay
                    } else {
                        com.fendebex.pulse.R.drawable.ic_action_play
                    },
                ),
                modifier = Modifier
                    .align(Alignment.Center)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = ripple(bounded = false),
                        enabled = !isDownloading,
                        onClick = onPlayClick,
                    ),
            )
        }
        // Drawn last so the spinner overlays the centered play control; during a download both
        // this spinner and the linear bar are visible.
        if (isDownloading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(30.dp),
                color = themeColor(R.attr.defaultHighlightColor),
            )
        }
    }
}

/**
 * White circular pill with a play or replay icon and a short preview label; the caller decides
 * whether it is enabled.
 */
@Composable
private fun LearnVideoPreviewButton(
    isFinished: Boolean,
    isEnabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val unitSeconds = learnStringResource(R.string.TIME_UNIT_SECONDS)
    // The first character is lowercased so the label reads naturally after the duration.
    val previewText = learnStringResource(R.string.PREVIEW_PDF).replaceFirstChar { it.lowercase() }
    // Shadow and clip come before background so both follow the circle, and clickable comes before
    // padding so the padded area also takes taps.
    Row(
        modifier = modifier
            .shadow(4.dp, CircleShape)
            .clip(CircleShape)
            .background(Color.White)
            .height(64.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = false),
                enabled = isEnabled,
                onClick = onClick,
            )
            .padding(start = 8.dp, end = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
                contentDescription = null,
            painter = painterResource(
                if (isFinished) {
                    com.fendebex.pulse.R.drawable.ic_action_replay
                } else {
                    com.fendebex.pulse.R.drawable.ic_action_play
                },
            ),
            modifier = Modifier.size(48.dp),
        )
        // The label joins the fixed 30, the seconds unit and the preview text: with a unit of s
        // and a label of preview it reads 30s preview.
        Text(
            text = "30$unitSeconds $previewText",
            color = Color.Black,
            maxLines = 1,
            style = FendebexTypography.titleMedium.copy(fontWeight = FontWeight.Bold),
        )
    }
}

/**
 * Reads a theme color attribute through the top app bar defaults, keeping the many call sites
 * short.
 */
@Composable
private fun themeColor(attr: Int): Color =
    FendebexTopAppBarDefaults.themeColor(attr)
