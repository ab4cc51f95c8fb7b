/*
 * Builds the paywall's large top app bar with a close button, over either a campaign header image
 * with a title pill and a countdown pill, or a plain theme-coloured block. PaywallHeader works out
 * the bar height from the status bar inset. It measures text during composition to choose which
 * countdown label fits beside the title, then hands its background lambda to the fixed or the
 * scrollable app bar, depending on whether a scroll behavior is passed. getPaywallHeaderRes maps a
 * campaign image name to a drawable, and formatCountdown renders a millisecond span as hours,
 * minutes and seconds.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose.header

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.rememberCountdownText

/**
 * Draws the header. When isTransparent is false, only a themed block sits behind the bar and no
 * pills appear. scrollBehavior decides both which app bar is used and when the bar shows its own
 * title.
 */
@Composable
fun PaywallHeader(
    campaign: MarketingCampaign?,
    showCountdown: Boolean,
    endTimeMillis: Long?,
    onClose: () -> Unit,
    isTransparent: Boolean = false,
    scrollBehavior: TopAppBarScrollBehavior? = null
) {
    val context = LocalContext.current
    // An absent campaign gives an empty title. Every later check on the title treats blank as "no
    // title pill".
    val campaignTitle = remember(campaign) { campaign?.localisedName ?: "" }

    // Keyed only on campaign, so the drawable lookup reruns only when the campaign changes. A null
    // campaign or an unknown name falls back to the percent header image.
    val headerImageRes = remember(campaign) {
        getPaywallHeaderRes(campaign?.getPayWallHeaderImage(), isPrompt = false)
    }
    val countdownFull = rememberCountdownText(showCountdown, endTimeMillis, campaign, context)

    // Used only to strip this prefix from the full countdown, which gives the shorter time-only
    // label.
    val countdownPrefix = context.getString(R.string.COUNT_DOWN_TIME_ENDS_IN)

    val themeColor = getThemeColor(R.attr.neutral200)
    val themeColorFont = getThemeColor(R.attr.SBPurpleColor)
    val statusTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    // The design height includes the status bar, so the inset is subtracted. For example, 168dp
    // with a 24dp status bar leaves 144dp. maxOf stops a tall inset from pushing the bar below the
    // large app bar's collapsed height.
    val expectedHeight: Dp = if (isTransparent) 168.dp else 108.dp
    val heightCandidate = expectedHeight - statusTop
    val computedHeight = maxOf(heightCandidate, TopAppBarDefaults.LargeAppBarCollapsedHeight)
    val headerHeight = computedHeight

    // The measurer lets pill widths be compared against the row width in the same composition
    // pass, before anything is laid out.
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current

    val horizontalPaddingDp = 10.dp
    val gapDp = 8.dp
    val verticalPaddingDp = 6.dp

    // Matches the font size and family of the two pill Texts, so that the measured widths equal
    // the drawn widths. The title is measured with this style too.
    val rightTextStyle = TextStyle(
        color = themeColorFont,
        fontSize = FendebexTypography.body.fontSize,
        fontFamily = FontFamily(Font(com.fendebex.fonts.R.font.inter_semibold, FontWeight.SemiBold))
    )

    // removePrefix leaves the text unchanged if it does not start with the prefix and a space. For
    // example, prefix followed by " 01:02:03" becomes "01:02:03". It stays null when countdownFull
    // is null.
    val countdownTime = remember(countdownFull, countdownPrefix) {
        countdownFull?.removePrefix("$countdownPrefix ")
    }

    // Returns the raw text width in pixels, without pill padding. Callers add paddingPx
    // themselves.
    fun textWidthPx(text: String): Float {
        return textMeasurer.measure(
            text = text,
            style = rightTextStyle
        ).size.width.toFloat()
    }

    val backgroundColor = getThemeColor(R.attr.neutral300)
    val foregroundColor = getThemeColor(R.attr.neutral900)

    // The container is transparent in image mode so the picture shows through.
    // scrolledContainerColor is used once content scrolls under the bar.
    val topBarColors =
        FendebexTopAppBarDefaults.colors(
            containerColor = if (isTransparent) Color.Transparent else themeColor,
            scrolledContainerColor = backgroundColor,
            titleColor = foregroundColor,
            actionColor = Color.Transparent
        )
    // The bar's own title appears only in image mode when the bar is fully collapsed. At any
    // fraction below exactly 1, or with no scroll behavior, it is empty.
    val topTitle =
        if (isTransparent && scrollBehavior?.state?.collapsedFraction == 1.0f) {
            campaignTitle
        } else {
            ""
        }

    // The app bar calls this with its own modifier. The image or colour fills that box, and the
    // pill row is pinned to its bottom edge.
    val containerContent: @Composable (Modifier) -> Unit = { content ->
        Box(
            modifier = content
        ) {

            // Crop scales the image to cover the whole header, cutting off whatever overflows.
            if (isTransparent) {
                Image(
                    painter = painterResource(headerImageRes),
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .background(themeColor)
                )
            }
            // maxWidth here is the row width after 16dp of padding on each side. That is the
            // budget the pills must share.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 17.dp)
            ) {
                // All widths are compared in pixels, so the dp paddings and gap are converted with
                // the current density.
                val availablePx = with(density) { this@BoxWithConstraints.maxWidth.toPx() }
                val paddingPx = with(density) { (horizontalPaddingDp * 2).toPx() }
                val gapPx = with(density) { gapDp.toPx() }

                val leftVisible =
                    if (campaignTitle.isNotBlank()) campaignTitle else null

                // The full width the title pill takes, text plus both horizontal paddings. It is 0
                // when there is no title.
                val leftShellWidthPx =
                    leftVisible?.let { textWidthPx(it) + paddingPx } ?: 0f

                // Stays null outside image mode, so no countdown pill is ever drawn over a plain
                // background.
                var rightVisible: String? = null
                if (isTransparent) {
                    val fullValid = countdownFull?.takeIf { it.isNotBlank() }
                    val timeValid = countdownTime?.takeIf { it.isNotBlank() }

                    // Whether the countdown pill fits in the row next to the title pill, if any
                    fun fits(
                        text: String,
                        availableWidth: Float,
                        leftShellWidth: Float
                    ): Boolean {
                        // With no title, the countdown pill alone must fit. Otherwise the title
                        // pill, the gap and the countdown pill must fit together.
                        return if (leftVisible == null) {
                            textWidthPx(text) + paddingPx <= availableWidth
                        } else {
                            leftShellWidth + gapPx + (textWidthPx(text) + paddingPx) <= availableWidth
                        }
                    }

                    // Tries the full label first, then the time-only one. Example at density 1.5:
                    // 300px available, 30px padding, 12px gap, and a 100px title, which gives a
                    // 130px shell. A 180px full label needs 130+12+210=352px, so it is rejected.
                    // An 80px time label needs 130+12+110=252px, so it is shown.
                    if (fullValid != null && fits(
                            fullValid,
                            availablePx,
                            leftShellWidthPx
                        )
                    ) {
                        rightVisible = fullValid
                    } else if (timeValid != null) {
                        rightVisible = timeValid
                        // If even the short label does not fit, the countdown pill is dropped
                        // entirely and the title stays.
                        if (!fits(timeValid, availablePx, leftShellWidthPx)) {
                            rightVisible = null
                        }
                    }
                }

                // SpaceBetween puts the title pill at the start and the countdown pill at the end.
                // A pill on its own sits at the start.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Outside image mode the row stays empty.
                    if (isTransparent) {
                        if (leftVisible != null) {
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(18.dp))
                                    .background(themeColor)
                                    .padding(horizontal = horizontalPaddingDp, vertical = verticalPaddingDp)
                            ) {
                                // The title pill is always shown when a title exists. If its text
                                // is wider than the row, it is clipped to one line instead of
                                // wrapped.
                                Text(
                                    text = leftVisible,
                                    color = themeColorFont,
                                    fontSize = FendebexTypography.body.fontSize,
                                    overflow = TextOverflow.Clip,
                                    maxLines = 1,
                                    fontFamily = FontFamily(
                                        Font(
                                            com.fendebex.fonts.R.font.inter_semibold,
                                            FontWeight.SemiBold
                                        )
                                    )
                                )
                            }
                        }

                        if (rightVisible != null) {
                            Box(
                                modifier = Modifier.clip(RoundedCornerShape(18.dp))
                                    .background(themeColor)
                                    .padding(
                                        horizontal = horizontalPaddingDp,
                                        vertical = verticalPaddingDp
                                    ),
                            ) {
                                Text(
                                    text = rightVisible,
                                    color = themeColorFont,
                                    fontSize = FendebexTypography.body.fontSize,
                                    textAlign = TextAlign.Center,
                                    overflow = TextOverflow.Clip,
                                    maxLines = 1,
                                    fontFamily = FontFamily(
                                        Font(
                                            com.fendebex.fonts.R.font.inter_semibold,
                                            FontWeight.SemiBold
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Both branches get the same Large variant, colours, close action, background and height. Only
    // the scrollable one collapses with scrollBehavior.
    if (scrollBehavior == null) {
        FendebexTopAppBar(
            title = topTitle,
            variant = FendebexTopAppBarVariant.Large,
            colors = topBarColors,
            navigationType = FendebexTopAppBarNavigationType.Close,
            onNavigationClick = onClose,
            background = containerContent,
            expandedHeight = headerHeight
        )
    } else {
        FendebexScrollableTopAppBar(
            title = topTitle,
            variant = FendebexTopAppBarVariant.Large,
            colors = topBarColors,
            scrollBehavior = scrollBehavior,
            navigationType = FendebexTopAppBarNavigationType.Close,
            onNavigationClick = onClose,
            background = containerContent,
            expandedHeight = headerHeight
        )
    }
}

/**
 * Matches exact, case-sensitive names against one of two drawable sets, prompt or header. Any null
 * or unlisted name falls back to that set's percent drawable.
 */
@DrawableRes
fun getPaywallHeaderRes(imageName: String?, isPrompt: Boolean = false): Int {
    return if (isPrompt) {
        when (imageName) {
            "Percent" -> R.drawable.ic_paywall_prompt_percent
            "Birthday" -> R.drawable.ic_paywall_prompt_birthday
            "Halloween" -> R.drawable.ic_paywall_prompt_halloween
            "Secret" -> R.drawable.ic_paywall_prompt_secret
            "Glass" -> R.drawable.ic_paywall_prompt_glass
            "New year" -> R.drawable.ic_paywall_prompt_newyear
            "Gift" -> R.drawable.ic_paywall_prompt_gift
            "Spring" -> R.drawable.ic_paywall_prompt_spring
            "Christmas" -> R.drawable.ic_paywall_prompt_chritsmas
            "Tag" -> R.drawable.ic_paywall_prompt_tag
            "Summer" -> R.drawable.ic_paywall_prompt_summer
            "Easter" -> R.drawable.ic_paywall_prompt_easter
            "Practice" -> R.drawable.ic_paywall_prompt_practice
            "Valentines" -> R.drawable.ic_paywall_prompt_valentines
            "BFCM" -> R.drawable.ic_paywall_prompt_bfcm
            "Fall" -> R.drawable.ic_paywall_prompt_fall
            else -> R.drawable.ic_paywall_prompt_percent
        }
    } else {
        when (imageName) {
            "Percent" -> R.drawable.ic_paywall_header_percent
            "Birthday" -> R.drawable.ic_paywall_header_birthday
            "Halloween" -> R.drawable.ic_paywall_header_halloween
            "Secret" -> R.drawable.ic_paywall_header_secret
            "Glass" -> R.drawable.ic_paywall_header_glass
            "New year" -> R.drawable.ic_paywall_header_new_year
            "Gift" -> R.drawable.ic_paywall_header_gift
            "Spring" -> R.drawable.ic_paywall_header_spring
            "Christmas" -> R.drawable.ic_paywall_header_xmas
            "Tag" -> R.drawable.ic_paywall_header_tag
            "Summer" -> R.drawable.ic_paywall_header_summer
            "Easter" -> R.drawable.ic_paywall_header_easter
            "Practice" -> R.drawable.ic_paywall_header_practice
            "Valentines" -> R.drawable.ic_valentines
            "BFCM" -> R.drawable.ic_paywall_header_bfcm
            "Fall" -> R.drawable.ic_paywall_header_fall
            else -> R.drawable.ic_paywall_header_percent
        }
    }
}

/**
 * Integer division truncates partial seconds, and hours do not wrap at 24. For example, 3,723,500
 * ms is 3,723 s and gives "01:02:03", while 90,000,000 ms gives "25:00:00".
 */
fun formatCountdown(millis: Long): String {
    val totalSeconds = millis / 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    val countdown = String.format("%02d:%02d:%02d", hours, minutes, seconds)
    return countdown
}
