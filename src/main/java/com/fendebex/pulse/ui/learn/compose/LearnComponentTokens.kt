package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

internal val LearnScreenHorizontalPadding = 16.dp

internal val LearnThumbnailShape = RoundedCornerShape(16.dp)

internal val LearnCardShape = RoundedCornerShape(16.dp)

internal val LearnTabletAuthorItemMaxWidth = 300.dp

/**
 * Item width less 56dp and 12dp: 300 − 56 − 12 = 232dp, so the text stays inside the item.
 */
internal val LearnTabletAuthorTextMaxWidth = LearnTabletAuthorItemMaxWidth - 56.dp - 12.dp

internal val LearnHorizontalCardWidth = 140.dp

internal val LearnHorizontalCardMinimumHeight = 156.dp

internal const val LearnThumbnailTitleMaxLines = 3

internal val LearnMainNavigationBottomContentSpacing = 56.dp

internal val LearnContentMetaIconSize = 20.dp

internal val LearnContentMetaSpacing = 8.dp
