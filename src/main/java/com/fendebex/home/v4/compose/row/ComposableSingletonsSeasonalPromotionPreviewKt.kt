/*
 * Provides a stored composable lambda that just renders SeasonalPromotionPreviewContent with no
 * arguments.
 */
@file:Suppress("unused")

package com.fendebex.home.v4.compose.row

import androidx.compose.runtime.Composable

object ComposableSingletonsSeasonalPromotionPreviewKt {

    internal val lambda_1298809303: @Composable () -> Unit = {
        SeasonalPromotionPreviewContent()
    }
}
