/*
 * Renders an instructor profile screen: a scaffold with a top app bar titled by the author's name,
 * over a lazy list of the author's avatar and descriptions, a section header, and then either a
 * loading spinner or the author's content rows. The bar and the list share one pinned scroll
 * behavior through nestedScroll, so list scrolling reaches the bar, which has its own scrolled
 * container color. Each row is centered and capped at a maximum width, so wide screens show a
 * narrow column. The avatar shows a placeholder icon until the remote image reports that it has
 * loaded.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.data.model.parseobjects.learn.ContentAuthor
import com.fendebex.pulse.ui.learn.model.ContentRowItem

private val LearnInstructorAvatarSize = 100.dp

/**
 * Cap on row width; on screens narrower than this, the rows simply fill the width.
 */
private val LearnInstructorContentMaxWidth = 648.dp

/**
 * Target gap below the instructor info; LearnInstructorInfo pads by this minus the row spacing, so
 * 12dp of padding plus the list's 16dp spacing gives 28dp.
 */
private val LearnInstructorSectionSpacing = 28.dp

private val LearnInstructorRowSpacing = 16.dp

private val LearnInstructorBottomPadding = 32.dp

/**
 * Placeholder icon size, drawn centered inside the 100dp avatar circle.
 */
private val LearnInstructorPlaceholderSize = 56.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LearnInstructorScreen(
    author: ContentAuthor,
    contentItems: List<ContentRowItem>,
    coursesTitle: String,
    isLoading: Boolean,
    onBackClick: () -> Unit,
    onContentClick: (ContentRowItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Theme colors are resolved once per composition and passed down to the child composables that
    // need them.
    val neutral200Color = getThemeColor(R.attr.neutral200)
    val neutral900Color = getThemeColor(R.attr.neutral900)
    val neutral800Color = getThemeColor(R.attr.neutral800)
    val defaultHighlightColor = getThemeColor(R.attr.defaultHighlightColor)
    val neutral300Color = getThemeColor(R.attr.neutral300)
    // The pinned behavior keeps the bar in place while scrolling; its state is remembered so it
    // survives recomposition.
    val topAppBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(
        rememberTopAppBarState()
    )

    // The nestedScroll connection passes the list's scroll events to the top bar's scroll
    // behavior.
    Scaffold(
        modifier = modifier
            .fillMaxSize()
            .nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = author.localizedName.orEmpty(),
                variant = FendebexTopAppBarVariant.Small,
                colors = FendebexTopAppBarColors(
                    containerColor = neutral200Color,
                    scrolledContainerColor = neutral300Color,
                    titleColor = neutral900Color,
                    navigationIconColor = neutral900Color,
                    actionColor = neutral900Color,
                    iconContainerColor = Color.Transparent,
                    shadowColor = getThemeColor(R.attr.toolBarShadowBackgroundColor)
                ),
                scrollBehavior = topAppBarScrollBehavior,
                navigationType = FendebexTopAppBarNavigationType.Close,
                onNavigationClick = onBackClick
            )
        },
        containerColor = neutral200Color
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentPadding = PaddingValues(bottom = LearnInstructorBottomPadding),
            verticalArrangement = Arrangement.spacedBy(LearnInstructorRowSpacing)
        ) {
            // Fixed keys and content types let the lazy list keep each row's state and reuse
            // compositions when the rows below change between loading and content.
            item(key = "instructor-info", contentType = "instructor-info") {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    LearnInstructorInfo(
                        author = author,
                        neutral800Color = neutral800Color,
                        modifier = Modifier
                            .widthIn(max = LearnInstructorContentMaxWidth)
                            .fillMaxWidth()
                            .padding(horizontal = learnScreenHorizontalPadding)
                    )
                }
            }

            // The header is always shown, whether content is loading, loaded or empty.
            item(key = "instructor-courses", contentType = "instructor-courses") {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    LearnSectionHeader(
                        title = coursesTitle,
                        color = neutral900Color,
                        modifier = Modifier
                            .widthIn(max = LearnInstructorContentMaxWidth)
                            .fillMaxWidth()
                    )
                }
            }

            // While loading, a fixed 96dp-high spinner row replaces all content rows; when not
            // loading and contentItems is empty, only the info and header rows remain.
            if (isLoading) {
                item(key = "instructor-loading", contentType = "instructor-loading") {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(96.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            color = defaultHighlightColor
                        )
                    }
                }
            } else {
                // The key uses the item's objectId when it is non-null, otherwise its index and
                // title, for example index 2 titled Yoga gives instructor-content-2-Yoga. Lazy
                // list keys must be unique, so the objectIds in contentItems must not repeat.
                itemsIndexed(
                    items = contentItems,
                    key = { index, item ->
                        "instructor-content-${item.contentItem.objectId ?: "$index-${item.titleText}"}"
                    },
                    contentType = { _, _ -> "instructor-content" }
                ) { _, contentItem ->
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The click lambda captures this row's item, so onContentClick receives
                        // the ContentRowItem that was tapped.
                        LearnHorizontalContentItem(
                            item = contentItem,
                            titleColor = neutral900Color,
                            subtitleColor = neutral800Color,
                            onClick = { onContentClick(contentItem) },
                            modifier = Modifier
                                .widthIn(max = LearnInstructorContentMaxWidth)
                                .fillMaxWidth()
                                .padding(horizontal = learnScreenHorizontalPadding)
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun LearnInstructorInfo(
    author: ContentAuthor,
    neutral800Color: Color,
    modifier: Modifier = Modifier,
) {
    // The list's spacing is subtracted from the section spacing so that the padding plus the list
    // gap adds up to exactly LearnInstructorSectionSpacing.
    Column(
        modifier = modifier.padding(
            bottom = LearnInstructorSectionSpacing - LearnInstructorRowSpacing
        ),
        verticalArrangement = Arrangement.spacedBy(LearnInstructorRowSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        // A null thumbnail file gives a null URL, in which case the avatar relies on its
        // placeholder.
        LearnInstructorAvatar(
            imageUrl = author.thumbnailImageFile?.url,
            modifier = Modifier.size(LearnInstructorAvatarSize)
        )

        // Null or blank expertise is skipped, so no empty Text takes up a 16dp spacing slot in the
        // column.
        author.localizedExpertiseDescription
            ?.takeIf { it.isNotBlank() }
            ?.let { expertise ->
                Text(
                    text = expertise,
                    color = neutral800Color,
                    style = FendebexTypography.bodyMedium
                )
            }

        // The short description follows the expertise under the same rule: it is shown only when
        // non-null and not blank.
        author.localizedShortDescription
            ?.takeIf { it.isNotBlank() }
            ?.let { description ->
                Text(
                    text = description,
                    color = neutral800Color,
                    style = FendebexTypography.bodyMedium
                )
            }
    }
}

@Composable
private fun LearnInstructorAvatar(
    imageUrl: String?,
    modifier: Modifier = Modifier,
) {
    // The flag is keyed on imageUrl, so a new URL resets it to false and brings the placeholder
    // back until the new image reports that it has loaded.
    val imageLoaded = remember(imageUrl) { mutableStateOf(false) }

    // Clipping comes before the background, so the gray fill is drawn inside the circle rather
    // than as a square.
    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(getThemeColor(R.attr.neutral600)),
        contentAlignment = Alignment.Center
    ) {
        // The last callback receives a Boolean, which is stored in imageLoaded and decides whether
        // the placeholder is shown.
        LearnRemoteImage(
            imageUrl,
            Modifier.fillMaxSize(),
            true,
            null,
            { imageLoaded.value = it }
        )

        // The placeholder comes later in the Box, so it is drawn on top of the image area, and it
        // disappears once imageLoaded becomes true.
        if (!imageLoaded.value) {
            Image(
                painter = painterResource(com.fendebex.pulse.R.drawable.ic_learn_thumbnail_placeholder),
                contentDescription = null,
                modifier = Modifier.size(LearnInstructorPlaceholderSize)
            )
        }
    }
}
