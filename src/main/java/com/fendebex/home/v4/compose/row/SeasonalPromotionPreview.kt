/*
 * Renders a sample seasonal promotion: a promotions row built from a hard-coded discount row with
 * one voucher, followed by a banner text painted with the same campaign gradient. The outer
 * composable installs an app-themed context, and the inner one supplies home colors through a
 * composition local before any row content reads them.
 */
package com.fendebex.home.v4.compose.row

import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.marketing_campaign.CampaignGradient
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.home.v4.model.discount.DiscountRowModel
import com.fendebex.home.v4.model.discount.PromotionVoucherType
import com.fendebex.home.v4.model.discount.VoucherModel
import com.fendebex.home.v4.utils.LocalHomeColors
import com.fendebex.home.v4.utils.rememberHomeColors

/**
 * Theme-dependent resources read inside the content resolve against R.style.AppTheme, because the
 * themed wrapper replaces LocalContext for everything composed below it.
 */
@Composable
private fun SeasonalPromotionPreview() {
    val previewContext = LocalContext.current
    // Keyed on the incoming context, so the wrapper is built once and only rebuilt when that
    // context changes, not on every recomposition.
    val themedContext = remember(previewContext) {
        ContextThemeWrapper(previewContext, R.style.AppTheme)
    }

    CompositionLocalProvider(LocalContext provides themedContext) {
        SeasonalPromotionPreviewContent()
    }
}

@Composable
private fun SeasonalPromotionPreviewContent() {
    val colors = rememberHomeColors()
    // One gradient object feeds both the row's theme and the banner's background brush, so the two
    // stay visually matched.
    val gradient = CampaignGradient(
        0xFFE9CC92.toInt(),
        0xFF92734F.toInt(),
        0xFF92734F.toInt(),
        0xFFE9CC92.toInt()
    )
    // PromotionsRow and anything it composes that reads LocalHomeColors get the palette remembered
    // above.
    CompositionLocalProvider(LocalHomeColors provides colors) {
        // Background is applied before padding, so neutral100 also fills the 16dp inset around the
        // row and the banner.
        Column(
            modifier = Modifier
                .background(colors.neutral100)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The sample row is already unveiled and all four click handlers do nothing, so taps
            // have no effect; themeColorInt takes gradient.first so the single theme color comes
            // from the same gradient.
            PromotionsRow(
                row = DiscountRowModel(
                    title = "New Year's Sale",
                    description = "Get your exclusive discount now. Don't miss out!",
                    vouchers = listOf(
                        VoucherModel(
                            "pulse",
                            "",
                            null,
                            false,
                            PromotionVoucherType.PULSE,
                            "Pulse",
                            "-20%",
                            com.fendebex.home.R.drawable.img_voucher_pulse
                        )
                    ),
                    isUnveiled = true,
                    themeColorInt = gradient.first,
                    themeGradient = gradient
                ),
                onUnveilClick = {},
                onVoucherClick = {},
                onPrimaryActionClick = {},
                onSecondaryActionClick = {}
            )
            // Here background precedes padding, so the gradient covers the whole full-width box
            // including its 16dp inset, with white text drawn on top.
            Text(
                text = "New Year's Sale: 20% off.",
                style = FendebexTypography.bodySemiBold,
                color = Color.White,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(gradient.brush())
                    .padding(16.dp)
            )
        }
    }
}
