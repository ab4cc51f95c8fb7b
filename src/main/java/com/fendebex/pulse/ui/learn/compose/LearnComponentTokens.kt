/*
 * Shared sizes, shapes and line limits for the learn screens' Compose components.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

internal val learnScreenHorizontalPadding = 16.dp

internal val learnThumbnailShape = RoundedCornerShape(16.dp)

internal val learnCardShape = RoundedCornerShape(16.dp)

internal val learnTabletAuthorItemMaxWidth = 300.dp

/**
 * Derived from the item width: 300 − 56 − 12 leaves 232.dp for author text.
 */
internal val learnTabletAuthorTextMaxWidth = learnTabletAuthorItemMaxWidth - 56.dp - 12.dp

internal val learnHorizontalCardWidth = 140.dp

internal val learnHorizontalCardMinimumHeight = 156.dp

internal const val LearnThumbnailTitleMaxLines = 3

internal val learnMainNavigationBottomContentSpacing = 56.dp

internal val learnContentMetaIconSize = 20.dp

internal val learnContentMetaSpacing = 8.dp
