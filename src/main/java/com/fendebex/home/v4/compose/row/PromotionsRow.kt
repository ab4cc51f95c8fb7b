/*
 * Renders a home-screen promotion card in one of two modes: a campaign card that flips on its
 * horizontal axis from a veiled face to an unveiled face, and a subscription fallback card with
 * two action buttons. PromotionsRow keeps a single Animatable angle and drives it from a
 * LaunchedEffect keyed on row.isUnveiled and row.mode. It reads that angle through derivedStateOf
 * flags, so the text swap, the card rotation, the footer content and the voucher carousel all
 * follow the same flip. CampaignVouchers lays vouchers out in pages of three with a dot indicator,
 * and VoucherRow draws each voucher as a ticket. CountdownRow recomputes the remaining time from
 * the wall clock once per second and shows it through four TimeInline cells, and the previews at
 * the end render each mode plus a tablet width.
 */
package com.fendebex.home.v4.compose.row

import android.content.res.Configuration
import android.util.Log
import android.widget.ImageView
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.R as CommonsR
import com.fendebex.commons.ui.gradientTint
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.home.R
import com.fendebex.home.v4.compose.components.RoundedMaterialButton
import com.fendebex.home.v4.model.discount.DiscountRowModel
import com.fendebex.home.v4.model.discount.PromotionCardMode
import com.fendebex.home.v4.model.discount.PromotionVoucherType
import com.fendebex.home.v4.model.discount.VoucherModel
import com.fendebex.home.v4.utils.isTablet
import com.fendebex.home.v4.utils.LocalHomeColors
import com.fendebex.home.v4.utils.myCustomFontFamily
import com.fendebex.home.v4.utils.rememberHomeColors
import com.fendebex.home.v4.utils.rememberResolvedThemeColor
import kotlinx.coroutines.delay

/**
 * Callbacks are wired by mode. onUnveilClick goes only to the veiled campaign button, and
 * onPrimaryActionClick and onSecondaryActionClick go only to the two subscription fallback
 * buttons. onVoucherClick receives the clicked voucher's type from either voucher placement.
 * headerContent is passed through unchanged as the card's headerAction.
 */
@OptIn(ExperimentalLayoutApi::class)
@Suppress("LongParameterList")
@Composable
fun PromotionsRow(
    row: DiscountRowModel,
    headerContent: (@Composable () -> Unit)? = null,
    onUnveilClick: () -> Unit,
    onVoucherClick: (PromotionVoucherType) -> Unit,
    onPrimaryActionClick: () -> Unit,
    onSecondaryActionClick: () -> Unit,
) {
    val homeColors = LocalHomeColors.current
    // Remembered without a key, so it starts from the first row.isUnveiled seen and is afterwards
    // updated only by the flip effect below. It tells a row that arrives already unveiled (snap
    // straight to 180°) apart from one that changes from veiled to unveiled while on screen
    // (animate the flip).
    val wasUnveiled = remember { mutableStateOf(row.isUnveiled) }

    // Drives the 3D card flip (0° -> 180° on unveil) and the veiled/unveiled text swap
    // from a single animation.
    val animatable = remember { Animatable(0f) }
    val isCampaign = row.mode == PromotionCardMode.CAMPAIGN
    // Keyed on isCampaign and row.isUnveiled so the lambda sees current values. derivedStateOf
    // re-reads animatable.value on every frame but only invalidates readers when the Boolean
    // changes, e.g. false at 60° and true from 90° on.
    val showFrontContent by remember(isCampaign, row.isUnveiled) {
        derivedStateOf {
            // Campaign cards switch to the unveiled text once the flip passes 90°.
            if (!isCampaign) {
                row.isUnveiled
            } else {
                row.isUnveiled && animatable.value >= 90f
            }
        }
    }
    // True while an unveiled campaign card is mid-flip.
    val isFlipping by remember(isCampaign, row.isUnveiled) {
        // The 0.5..179.5 window treats an angle within half a degree of either rest position as
        // settled. An exact 0 or 180 after snapTo or a finished tween therefore reads as not
        // flipping.
        derivedStateOf {
            isCampaign &&
                row.isUnveiled &&
                animatable.value >= 0.5f && animatable.value <= 179.5f
        }
    }
    // Restarts whenever the unveil state or mode changes, cancelling any running tween.
    // Subscription fallback rows skip the body, so neither the angle nor wasUnveiled is touched
    // for them; their rotation is forced to 0 below anyway.
    LaunchedEffect(row.isUnveiled, row.mode) {
        if (row.mode == PromotionCardMode.CAMPAIGN) {
            when {
                // Veiled: show the veiled face flat, with no reverse animation.
                !row.isUnveiled -> animatable.snapTo(0f)
                // Already unveiled when first seen, or when the effect restarts for a mode change:
                // jump to the final angle so the flip is not replayed.
                wasUnveiled.value && row.isUnveiled && animatable.value < 180f -> animatable.snapTo(180f)
                // Transition from veiled to unveiled: restart from 0° and tween to 180° over 650
                // ms; animateTo suspends until the tween ends.
                !wasUnveiled.value -> {
                    animatable.snapTo(0f)
                    animatable.animateTo(
                        targetValue = 180f,
                        animationSpec = tween(650, easing = FastOutSlowInEasing),
                    )
                }
            }
            // Reached only after the branch finishes. If the effect is cancelled mid-tween, this
            // stays false, and the next start for an unveiled row replays the flip from 0°.
            wasUnveiled.value = row.isUnveiled
        }
    }
    // Each text falls back to row.title or row.description when the variant for the current face
    // is null. For campaign cards the swap follows showFrontContent, so it happens at 90°, when
    // rotationX puts the card edge-on.
    val title = if (showFrontContent) row.unveiledTitle ?: row.title else row.veiledTitle ?: row.title
    val body = if (showFrontContent) row.unveiledDescription ?: row.description else row.veiledDescription ?: row.description

    // themeColorInt is read as a packed ARGB Int, e.g. 0xFF00B7FF gives an opaque color. Without
    // it the card uses the home default highlight.
    val themeColor = row.themeColorInt?.let(::Color) ?: homeColors.defaultHighlightColor
    // Only campaign cards get a gradient; for subscription fallback every brush below is null.
    val themeGradient = if (row.mode == PromotionCardMode.CAMPAIGN) row.themeGradient else null
    // Read from LocalConfiguration, so a night-mode change recomposes this row and restarts the
    // log effect.
    val uiMode = LocalConfiguration.current.uiMode
    // Used only to label the debug log.
    val isDarkTheme = (uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
        Configuration.UI_MODE_NIGHT_YES
    val screenBg = homeColors.neutral100
    // Card fill: gradient at 0.5 alpha over the screen background.
    val cardBackgroundBrush = remember(themeGradient, screenBg) {
        // Each brush is remembered on the inputs it is built from and is null when there is no
        // gradient. In that case the card and voucher composables receive null brushes.
        themeGradient?.brush(opacity = 0.5f, backingColor = screenBg)
    }
    val gradientBrush = remember(themeGradient) {
        themeGradient?.brush(opacity = 0.5f)
    }
    // Outline brush with the gradient's default settings.
    val borderBrush = remember(themeGradient) {
        themeGradient?.brush()
    }
    // Voucher fill: gradient at 0.75 alpha over the screen background at 0.9 alpha.
    val voucherGradientBrush = remember(themeGradient, screenBg) {
        // Reads homeColors.neutral100, which is the same value as the screenBg key, so a change of
        // that color rebuilds this brush. With a null brush, VoucherRow falls back to tinting the
        // stub with a flat color.
        themeGradient?.brush(
            opacity = 0.75f,
            backingColor = homeColors.neutral100.copy(alpha = 0.9f),
        )
    }
    // Keyed on the values it reports, so it logs once per change rather than on each
    // recomposition.
    LaunchedEffect(
        row.id,
        row.mode,
        themeColor,
        themeGradient,
        uiMode,
        screenBg,
    ) {
        val theme = if (isDarkTheme) "dark" else "light"
        val source = if (themeGradient != null) "gradient" else "primaryColor"
        // The opacity, stop, direction and width figures in the message are literal text and do
        // not read the brushes above, so changing those parameters leaves the log unchanged.
        Log.d(
            "MC_",
            "home render rowId=${row.id} mode=${row.mode} theme=$theme gradient=$themeGradient " +
                "primaryARGB=#${Integer.toHexString(themeColor.toArgb())} " +
                "screenBackgroundARGB=#${Integer.toHexString(homeColors.neutral100.toArgb())} " +
                "campaignFillOpacity=0.5 stops=[0,0.33173,0.66,1] " +
                "direction=left-to-right border=$source borderOpacity=1.0 " +
                "graphicOpacity=0.5 " +
                "graphicGradientWidth=300dp " +
                "voucherOpacity=0.75 " +
                "campaignBackingARGB=#${Integer.toHexString(screenBg.toArgb())} " +
                "voucherBacking=${if (themeGradient != null) "neutral100@0.9" else "legacy"}",
        )
    }
    // Declared var because the subscription fallback case overwrites it below. It is passed to the
    // card as containerColor, while titleColor is passed as borderColor.
    var cardBorderColor = if (row.mode == PromotionCardMode.CAMPAIGN) {
        themeColor.copy(alpha = 0.5f)
    } else {
        homeColors.defaultHighlightColor
    }
    val titleColor = if (row.mode == PromotionCardMode.CAMPAIGN) {
        themeColor
    } else {
        homeColors.plusHighlightColor
    }
    // when is used as an expression, so it must cover every PromotionCardMode; a new mode fails to
    // compile here until it gets an icon.
    val campaignIcon = when (row.mode) {
        PromotionCardMode.CAMPAIGN -> CommonsR.drawable.ic_campaign_card_graphic
        PromotionCardMode.SUBSCRIPTION_FALLBACK -> CommonsR.drawable.ic_discount_card_bg
    }
    // Vouchers below the card appear in the last part of the flip (from 168°).
    val isVouchersRevealed by remember(row.mode, row.isUnveiled) {
        derivedStateOf {
            row.mode == PromotionCardMode.CAMPAIGN &&
                row.isUnveiled &&
                animatable.value >= 168f
        }
    }
    // Needs all four conditions: campaign mode, at least one voucher, the unveiled face showing,
    // and an angle at or past 168°. At rest at 180° with vouchers, this is true and the carousel
    // sits below the card.
    val showVoucherRow =
        row.mode == PromotionCardMode.CAMPAIGN &&
            row.vouchers.isNotEmpty() &&
            showFrontContent &&
            isVouchersRevealed
    // Copied to a local val so the null check can smart-cast it to Long inside the content lambda.
    val countdownEndTimeMillis = row.countdownEndTimeMillis
    val showCountdown =
        row.showCountdown && countdownEndTimeMillis != null
    // Vouchers inside the card footer: unveiled, settled, and the row below the card is not shown.
    val showFlipOnlyVouchers =
        row.mode == PromotionCardMode.CAMPAIGN &&
            showFrontContent &&
            !isFlipping &&
            !showVoucherRow

    // Tint for the card graphic: the title color at 0.5 alpha for campaigns and 0.55 for fallback.
    val decorationTint = titleColor.copy(alpha = if (isCampaign) 0.5f else 0.55f)
    if (row.mode == PromotionCardMode.SUBSCRIPTION_FALLBACK) {
        // Runs after titleColor and cardBorderColor are computed. It replaces the
        // defaultHighlightColor chosen above with plusHighlightColor at half alpha.
        cardBorderColor = homeColors.plusHighlightColor.copy(alpha = 0.5f)
    }

    // Stacks the card and, once revealed, the voucher carousel under it.
    Column {
        HomePromotionCard(
            title = title,
            description = body,
            imageRes = campaignIcon,
            containerColor = cardBorderColor,
            borderColor = titleColor,
            modifier = Modifier.graphicsLayer {
                // Past 90° the back face shows, so it is turned back by 180° to stay readable.
                rotationX = if (row.mode == PromotionCardMode.CAMPAIGN) {
                    // Worked values: 60° stays 60°, 120° becomes -60° and 180° becomes 0°, so the
                    // unveiled face ends flat. Subscription fallback cards never rotate.
                    if (animatable.value < 90f) animatable.value else animatable.value - 180f
                } else 0f
                transformOrigin = TransformOrigin(0.5f, 0.5f)
                // cameraDistance is in pixels, so scaling it by density keeps the same perspective
                // depth on every screen density.
                cameraDistance = density * 36f
                // Clips drawing to the layer bounds while the card rotates.
                clip = true
            },
            imageTint = decorationTint,
            patternSize = if (isCampaign) {
                150.dp
            } else {
                null
            },
            scaleType = if (isCampaign) {
                ImageView.ScaleType.FIT_END
            } else {
                ImageView.ScaleType.CENTER_CROP
            },
            showPattern = !isCampaign,
            headerAction = headerContent,
            allowTablet = row.mode == PromotionCardMode.SUBSCRIPTION_FALLBACK ||
                (row.mode == PromotionCardMode.CAMPAIGN && !showFrontContent),
            verticalAlignment = if (isCampaign) {
                Alignment.Bottom
            } else {
                Alignment.CenterVertically
            },
            columnContent = if (showCountdown || showFlipOnlyVouchers) {
                {
                    // showCountdown already implies a non-null end time. The compiler cannot link
                    // the two flags, so the check is repeated for the smart cast.
                    if (showCountdown && countdownEndTimeMillis != null) {
                        CountdownRow(
                            endTimeMillis = countdownEndTimeMillis,
                            modifier = if (row.mode == PromotionCardMode.CAMPAIGN && showFrontContent) {
                                Modifier.padding(top = 4.dp)
                            } else {
                                Modifier
                            },
                        )
                    }
                    if (showFlipOnlyVouchers) {
                        CampaignVouchers(
                            list = row.vouchers,
                            color = themeColor.copy(alpha = 0.5f),
                            gradientBrush = voucherGradientBrush,
                            onVoucherClick = onVoucherClick,
                        )
                    }
                }
            } else {
                null
            },
            rowContent = if (row.mode == PromotionCardMode.CAMPAIGN && !showFrontContent) {
                {
                    // Veiled campaign face: a single unveil button, labelled by primaryButtonText
                    // or the default string resource. The unveiled campaign face gets no row
                    // content.
                    RoundedMaterialButton(
                        text = row.primaryButtonText
                            ?: stringResource(CommonsR.string.HOME_DISCOUNT_UNVEIL_YOUR_OFFER),
                        containerColor = homeColors.sbTextColor,
                        onClick = onUnveilClick,
                        contentColor = homeColors.neutral100,
                    )
                }
            } else if (row.mode == PromotionCardMode.SUBSCRIPTION_FALLBACK) {
                {
                    // FlowRow lets the second button wrap onto a new line when both do not fit,
                    // keeping 12dp gaps in both directions.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        RoundedMaterialButton(
                            text = row.primaryButtonText
                                ?: stringResource(CommonsR.string.SUBSCRIBE_TITLE),
                            containerColor = homeColors.sbPlainNegativeColor,
                            onClick = onPrimaryActionClick,
                            contentColor = homeColors.sbBackgroundGrey,
                        )
                        RoundedMaterialButton(
                            text = row.secondaryButtonText
                                ?: stringResource(CommonsR.string.HOME_CARD_LEARN_MORE),
                            containerColor = homeColors.sbPlainNegativeColor,
                            onClick = onSecondaryActionClick,
                            contentColor = homeColors.sbBackgroundGrey,
                        )
                    }
                }
            } else {
                null
            },
            cardEndPadding = if (isCampaign && showCountdown) {
                // Extra end padding when a campaign card shows a countdown.
                16.dp
            } else {
                12.dp
            },
            backgroundBrush = cardBackgroundBrush,
            patternBrush = gradientBrush,
            borderBrush = borderBrush,
            patternAlpha = if (isCampaign) 2f else 1f,
        )
        // The carousel below the card, shown from 168° on when vouchers exist.
        if (showVoucherRow) {
            CampaignVouchers(
                list = row.vouchers,
                color = themeColor.copy(alpha = 0.5f),
                gradientBrush = voucherGradientBrush,
                onVoucherClick = onVoucherClick,
            )
        }
    }
}

/**
 * Returns before composing anything for an empty list. Splits vouchers into pages of three, e.g.
 * five vouchers give pages of 3 and 2. Lays the pages out in a horizontally scrolling row with a
 * dot indicator underneath.
 */
@Composable
private fun CampaignVouchers(
    list: List<VoucherModel>,
    color: Color,
    gradientBrush: Brush? = null,
    modifier: Modifier = Modifier,
    onVoucherClick: (PromotionVoucherType) -> Unit,
) {
    if (list.isEmpty()) return

    val pages = remember(list) {
        // Remembered on the list, so the chunking reruns only when a new list is passed.
        list.chunked(3)
    }
    val carouselState = rememberLazyListState()
    // Carousel widths are based on the whole screen, not on the parent's width.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    val isTabletCarousel = isTablet()
    val pageSpacing = if (isTabletCarousel) 16.dp else 0.dp
    val pageCarouselContentWidth = remember(screenWidth, isTabletCarousel) {
        // Phone: a 360dp screen gives 296dp, one page per item. Tablet: an 840dp screen gives
        // 744dp, halved below to 372dp, so two pages sit side by side with 16dp spacing.
        screenWidth - (if (isTabletCarousel) 96.dp else 64.dp)
    }
    val colors = rememberHomeColors()
    val itemWidth = remember(screenWidth, isTabletCarousel) {
        if (isTabletCarousel) pageCarouselContentWidth / 2 else pageCarouselContentWidth
    }
    // A page becomes active once the first visible page is scrolled past half of its width, capped
    // at the last page. Example: a size of 800px and an offset of 450px give firstVisibleItemIndex
    // + 1. With no visible items, the size falls back to 1.
    val activePageIndex by remember(pages) {
        derivedStateOf {
            val firstVisibleItemIndex = carouselState.firstVisibleItemIndex
            val firstVisibleItemSize = carouselState.layoutInfo.visibleItemsInfo
                .firstOrNull()
                ?.size ?: 1
            val firstVisibleItemOffset = carouselState.firstVisibleItemScrollOffset
            when {
                firstVisibleItemOffset > (firstVisibleItemSize / 2) &&
                    firstVisibleItemIndex < pages.lastIndex -> firstVisibleItemIndex + 1
                else -> firstVisibleItemIndex
            }
        }
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // requiredWidth ignores the parent's width limit, so the row spans the full screen even
        // inside a padded parent. The 168dp height fits a full page: three 44dp tickets plus two
        // 12dp gaps is 156dp.
        LazyRow(
            modifier = Modifier
                .requiredWidth(screenWidth)
                .height(168.dp),
            state = carouselState,
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(pageSpacing),
        ) {
            // Each item is one page: a column of up to three VoucherRows at itemWidth.
            itemsIndexed(pages) { _, page ->
                Column(
                    modifier = Modifier.width(itemWidth),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    page.forEach { model ->
                        VoucherRow(
                            model = model,
                            color = color,
                            gradientBrush = gradientBrush, // Explicit brush, or tint
                            onClick = { onVoucherClick(model.type) },
                        )
                    }
                }
            }
        }
        // On tablets the dot row is dropped when there are fewer than three pages. On phones it is
        // shown even for a single page.
        if (isTabletCarousel && pages.size < 3) return@Column

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
        ) {
            for (pageIndex in pages.indices) {
                // The active dot is 7dp and full color; the others are 6dp at 35% alpha. Each dot
                // has 3dp padding on both sides.
                val isActive = activePageIndex == pageIndex
                val dotSize = if (isActive) 7.dp else 6.dp
                val dotPadding = 3.dp
                val dotColor = if (isActive) colors.sbTextColor else colors.sbTextColor.copy(alpha = 0.35f)
                Box(
                    modifier = Modifier
                        .padding(horizontal = dotPadding)
                        .size(dotSize)
                        .clip(CircleShape)
                        .background(color = dotColor),
                )
            }
        }
    }
}

/**
 * Draws one voucher as a 44dp ticket in layers: a neutral200 body, then a row with the discount
 * stub, optional icon and title, then two 12dp circles on top. Each circle is offset by half its
 * size past the edge, and the outer rounded clip cuts off the outside half. This leaves a
 * semicircular notch in the screen background color.
 */
@Composable
private fun VoucherRow(
    model: VoucherModel,
    color: Color,
    gradientBrush: Brush? = null,
    onClick: () -> Unit,
) {
    val homeColors = LocalHomeColors.current
    val neutral100 = homeColors.neutral100
    val neutral900 = rememberResolvedThemeColor(CommonsR.attr.neutral900)
    // Rebuilt on each recomposition and shared by the discount text and the title.
    val bodySmallSemiBold = FendebexTypography.bodySmallSemiBold.copy(
        letterSpacing = 0.sp,
        lineHeight = 15.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )

    Box(
        modifier = Modifier
            .fillMaxWidth()
            // Fixed-height ticket with 6dp rounded corners.
            .height(44.dp)
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick),
    ) {
        // Ticket body.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(homeColors.neutral200),
        )

        Row(
            modifier = Modifier
                .fillMaxSize()
                // Trailing inset; the 64dp stub sits at the start.
                .padding(end = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Fixed 64 by 44dp stub, with the discount text centered over the voucher image.
            Box(
                modifier = Modifier
                    .size(width = 64.dp, height = 44.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Stub: tinted with the gradient brush if given, otherwise with the flat color.
                Image(
                    painter = painterResource(R.drawable.ic_voucher),
                    contentDescription = null,
                    modifier = Modifier
                        .matchParentSize()
                        .then(
                            if (gradientBrush != null) {
                                // The brush and the tint filter exclude each other: gradientTint
                                // applies only with a brush, and ColorFilter only without one.
                                Modifier.gradientTint(gradientBrush)
                            } else {
                                Modifier
                            },
                        ),
                    contentScale = ContentScale.FillBounds,
                    colorFilter = if (gradientBrush == null) ColorFilter.tint(color) else null,
                )
                // A null discountText renders as an empty label while the stub image still shows.
                Text(
                    text = model.discountText ?: "",
                    style = bodySmallSemiBold,
                    color = neutral900,
                )
            }
            Spacer(modifier = Modifier.width(14.dp))

            // Local copy so the null check smart-casts. With no icon, both the image and its 14dp
            // spacer are skipped.
            val iconRes = model.iconRes
            if (iconRes != null) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(34.dp),
                )
                Spacer(modifier = Modifier.width(14.dp))
            }
            // weight(1f) gives the title the width left after the stub and icon, and a long title
            // is cut to one line with an ellipsis.
            Text(
                text = model.title,
                modifier = Modifier.weight(1f),
                style = bodySmallSemiBold,
                color = neutral900,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Perforation notches on both edges, filled with the screen background color.
        Box(
            modifier = Modifier
                .size(12.dp)
                .align(Alignment.CenterStart)
                .offset(x = (-6).dp)
                .clip(CircleShape)
                .background(neutral100),
        )
        Box(
            modifier = Modifier
                .size(12.dp)
                .align(Alignment.CenterEnd)
                .offset(x = 6.dp)
                .clip(CircleShape)
                .background(neutral100),
        )
    }
}

/**
 * produceState is keyed on endTimeMillis, so a new end time restarts the ticker. Every tick
 * recomputes the remaining time from the wall clock instead of subtracting 1000, so delays that
 * run long do not add up. The value is clamped at 0, and the loop stops there, leaving 00 in every
 * cell.
 */
@Composable
private fun CountdownRow(
    endTimeMillis: Long,
    modifier: Modifier = Modifier,
) {
    val timeRemainingInMillis by produceState(
        initialValue = (endTimeMillis - System.currentTimeMillis()).coerceAtLeast(0L),
        key1 = endTimeMillis,
    ) {
        // Recomputed when the coroutine starts, since time may have passed after initialValue was
        // computed.
        value = (endTimeMillis - System.currentTimeMillis()).coerceAtLeast(0L)
        while (value > 0L) {
            delay(1000)
            value = (endTimeMillis - System.currentTimeMillis()).coerceAtLeast(0L)
        }
    }
    // Integer division drops the milliseconds, e.g. 1,999 ms shows as 1 second. Worked example: 22
    // hours is 79,200 s, giving 0 days, 22 hours, 0 minutes and 0 seconds. Three days is 259,200
    // s, giving days = 3.
    val totalSeconds = timeRemainingInMillis / 1000
    val days = totalSeconds / 86400L
    val hours = (totalSeconds % 86400L) / 3600L
    // Taking the value modulo 3600 removes whole hours and days before dividing into minutes.
    val minutes = (totalSeconds % 3600L) / 60L
    val seconds = totalSeconds % 60L

    // Cells appear in a fixed order: days, hours, minutes, seconds.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TimeInline(
            value = days,
            label = stringResource(CommonsR.string.DISCOVER_COUNTDOWN_DAYS),
        )
        TimeInline(
            value = hours,
            label = stringResource(CommonsR.string.DISCOVER_COUNTDOWN_HOURS),
        )
        TimeInline(
            value = minutes,
            label = stringResource(CommonsR.string.DISCOVER_COUNTDOWN_MINUTES_ABBREVIATED),
        )
        TimeInline(
            value = seconds,
            label = stringResource(CommonsR.string.DISCOVER_COUNTDOWN_SECONDS_ABBREVIATED),
        )
    }
}

/**
 * One time unit: the value in a half-transparent neutral100 chip, followed by its label.
 */
@Composable
private fun TimeInline(
    value: Long,
    label: String,
) {
    val homeColors = LocalHomeColors.current
    // Pads to at least two digits, e.g. 5 becomes 05. Values of 100 or more, such as a long day
    // count, are shown in full.
    val paddedValue = value.toString().padStart(2, '0')

    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .background(
                    color = homeColors.neutral100.copy(alpha = 0.5f),
                    shape = RoundedCornerShape(4.dp),
                )
                .padding(horizontal = 4.dp, vertical = 1.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = paddedValue,
                color = homeColors.sbTextColor,
                style = FendebexTypography.titleLarge.copy(
                    letterSpacing = 0.sp,
                    lineHeight = 19.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                ),
                fontFamily = myCustomFontFamily,
                fontWeight = FontWeight.SemiBold,
            )
        }

        Text(
            text = label,
            color = homeColors.sbTextColor,
            style = FendebexTypography.bodySmall.copy(
                letterSpacing = 0.sp,
                lineHeight = 15.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
            fontFamily = myCustomFontFamily,
            fontWeight = FontWeight.Normal,
        )
    }
}

/**
 * Veiled campaign card with a countdown three days out and no vouchers, so it shows the unveil
 * button and the timer.
 */
@Preview(name = "Phone", widthDp = 360, heightDp = 780, showBackground = true)
@Composable
private fun DiscountRowVeiledPreview() {
    PromotionsRow(
        row = DiscountRowModel(
            title = "Holiday deals",
            description = "Exclusive vouchers just for you",
            vouchers = emptyList(),
            mode = PromotionCardMode.CAMPAIGN,
            isUnveiled = false,
            veiledTitle = "5 year Birthday Sale - save up to 30%",
            veiledDescription =
                "Get your exclusive discount now. Don't miss out!",
            countdownEndTimeMillis =
                System.currentTimeMillis() + 3L * 24L * 60L * 60L * 1000L,
            showCountdown = true,
            themeColorInt = 0xFF00B7FF.toInt(),
            primaryButtonText = "Unveil your offer",
        ),
        onUnveilClick = {},
        onVoucherClick = {},
        onPrimaryActionClick = {},
        onSecondaryActionClick = {},
    )
}

/**
 * Unveiled campaign with five vouchers (pages of 3 and 2). Since isUnveiled is true from the first
 * composition, the flip effect snaps to 180° and the carousel appears below the card without an
 * animation.
 */
@Preview(name = "Phone", widthDp = 360, heightDp = 780, showBackground = true)
@Composable
private fun DiscountRowUnveiledPreview() {
    val vouchers =
        listOf(
            VoucherModel(
                "plus",
                "",
                null,
                false,
                PromotionVoucherType.PLUS,
                "Plus subscription",
                "-67%",
                R.drawable.img_voucher_plus,
            ),
            VoucherModel(
                "pulse",
                "",
                null,
                false,
                PromotionVoucherType.PULSE,
                "Pulse",
                "-20%",
                R.drawable.img_voucher_pulse,
            ),
            VoucherModel(
                "shop",
                "",
                null,
                false,
                PromotionVoucherType.SHOP,
                "Fendebex Shop",
                "-20%",
                R.drawable.img_voucher_shop,
            ),
            VoucherModel(
                "minuendo",
                "",
                null,
                false,
                PromotionVoucherType.MINUENDO,
                "Minuendo earplugs",
                "-20%",
                R.drawable.img_voucher_minuendo,
            ),
            VoucherModel(
                "accessories",
                "",
                null,
                false,
                PromotionVoucherType.ACCESSORIES,
                "All accessories",
                "-20%",
                R.drawable.img_voucher_accessory,
            ),
        )
    PromotionsRow(
        row = DiscountRowModel(
            title = "Holiday deals",
            description = "Exclusive vouchers just for you",
            vouchers = vouchers,
            mode = PromotionCardMode.CAMPAIGN,
            isUnveiled = true,
            unveiledTitle = "Your discounts are unlocked",
            unveiledDescription = "Tap a voucher to redeem it in product details or shop.",
            countdownEndTimeMillis =
                System.currentTimeMillis() + 22L * 60L * 60L * 1000L,
            showCountdown = true,
            themeColorInt = 0xFF00B7FF.toInt(),
        ),
        onUnveilClick = {},
        onVoucherClick = {},
        onPrimaryActionClick = {},
        onSecondaryActionClick = {},
    )
}

/**
 * Tablet-sized preview of the unveiled campaign. If isTablet() reports true here, its two pages
 * fall under the three-page threshold and the dot row is dropped.
 */
@Preview(
    name = "Tablet",
    widthDp = 840,
    heightDp = 1280,
    showBackground = true,
)
@Composable
private fun DiscountRowUnveiledTabletPreview() {
    // Four vouchers -> two pages (3 + 1).
    val vouchers =
        listOf(
            VoucherModel(
                "plus",
                "",
                null,
                false,
                PromotionVoucherType.PLUS,
                "Plus subscription",
                "-67%",
                R.drawable.img_voucher_plus,
            ),
            VoucherModel(
                "pulse",
                "",
                null,
                false,
                PromotionVoucherType.PULSE,
                "Pulse",
                "-20%",
                R.drawable.img_voucher_pulse,
            ),
            VoucherModel(
                "shop",
                "",
                null,
                false,
                PromotionVoucherType.SHOP,
                "Fendebex Shop",
                "-20%",
                R.drawable.img_voucher_shop,
            ),
            VoucherModel(
                "minuendo",
                "",
                null,
                false,
                PromotionVoucherType.MINUENDO,
                "Minuendo earplugs",
                "-20%",
                R.drawable.img_voucher_minuendo,
            ),
        )
    PromotionsRow(
        row = DiscountRowModel(
            title = "Holiday deals",
            description = "Exclusive vouchers just for you",
            vouchers = vouchers,
            mode = PromotionCardMode.CAMPAIGN,
            isUnveiled = true,
            unveiledTitle = "Your discounts are unlocked",
            unveiledDescription = "Tap a voucher to redeem it in product details or shop.",
            countdownEndTimeMillis =
                System.currentTimeMillis() + 22L * 60L * 60L * 1000L,
            showCountdown = true,
            themeColorInt = 0xFF00B7FF.toInt(),
        ),
        onUnveilClick = {},
        onVoucherClick = {},
        onPrimaryActionClick = {},
        onSecondaryActionClick = {},
    )
}

/**
 * Subscription fallback card with no theme color or gradient, so it uses the home default colors
 * and never rotates. Its two buttons take primaryButtonText and secondaryButtonText.
 */
@Preview(name = "Phone", widthDp = 360, heightDp = 780, showBackground = true)
@Composable
private fun DiscountRowSubscriptionFallbackPreview() {
    PromotionsRow(
        row = DiscountRowModel(
            title = "Keep your benefits going",
            description =
                "Your subscription is set to expire. Enable auto-renewal to avoid losing access!",
            vouchers = emptyList(),
            mode = PromotionCardMode.SUBSCRIPTION_FALLBACK,
            isUnveiled = true,
            primaryButtonText = "Renew",
            secondaryButtonText = "Learn more",
        ),
        onUnveilClick = {},
        onVoucherClick = {},
        onPrimaryActionClick = {},
        onSecondaryActionClick = {},
    )
}


/**
 * Same fallback layout with a longer primary button label, which may make the FlowRow wrap the
 * second button.
 */
@Preview(name = "Phone", widthDp = 360, heightDp = 780, showBackground = true)
@Composable
private fun DiscountRowSubscriptionThreeMonthsTrialPreview() {
    PromotionsRow(
        row = DiscountRowModel(
            title = "Upgrade your practice",
            description =
                "Try our best features free for 3 months, then $99.99/year - that's only $8.33! Cancel anytime.",
            vouchers = emptyList(),
            mode = PromotionCardMode.SUBSCRIPTION_FALLBACK,
            isUnveiled = true,
            primaryButtonText = "Try 3 months free",
            secondaryButtonText = "Learn more",
        ),
        onUnveilClick = {},
        onVoucherClick = {},
        onPrimaryActionClick = {},
        onSecondaryActionClick = {},
    )
}

/**
 * Fallback variant with a one-week trial text; layout and callbacks are unchanged.
 */
@Preview(name = "Phone", widthDp = 360, heightDp = 780, showBackground = true)
@Composable
private fun DiscountRowSubscriptionSevenDaysTrialPreview() {
    PromotionsRow(
        row = DiscountRowModel(
            title = "Upgrade your practice",
            description = "Try our best features free for 1 week, then $99.99/year - that's only $8.33! Cancel anytime.",
            vouchers = emptyList(),
            mode = PromotionCardMode.SUBSCRIPTION_FALLBACK,
            isUnveiled = true,
            primaryButtonText = "Try 1 week free",
            secondaryButtonText = "Learn more",
        ),
        onUnveilClick = {},
        onVoucherClick = {},
        onPrimaryActionClick = {},
        onSecondaryActionClick = {},
    )
}

/**
 * Fallback variant with a shorter description and a one-word primary button label.
 */
@Preview(name = "Phone", widthDp = 360, heightDp = 780, showBackground = true)
@Composable
private fun DiscountRowSubscriptionNoTrialPreview() {
    PromotionsRow(
        row = DiscountRowModel(
            title = "Upgrade your practice",
            description =
                "Get our best features for $99.99/year - that's only $8.33! Cancel anytime.",
            vouchers = emptyList(),
            mode = PromotionCardMode.SUBSCRIPTION_FALLBACK,
            isUnveiled = true,
            primaryButtonText = "Subscribe",
            secondaryButtonText = "Learn more",
        ),
        onUnveilClick = {},
        onVoucherClick = {},
        onPrimaryActionClick = {},
        onSecondaryActionClick = {},
    )
}

/**
 * Renewal fallback variant; its texts match the first subscription fallback preview.
 */
@Preview(name = "Phone", widthDp = 360, heightDp = 780, showBackground = true)
@Composable
private fun DiscountRowSubscriptionRenewalPreview() {
    PromotionsRow(
        row = DiscountRowModel(
            title = "Keep your benefits going",
            description =
                "Your subscription is set to expire. Enable auto-renewal to avoid losing access!",
            vouchers = emptyList(),
            mode = PromotionCardMode.SUBSCRIPTION_FALLBACK,
            isUnveiled = true,
            primaryButtonText = "Renew",
            secondaryButtonText = "Learn more",
        ),
        onUnveilClick = {},
        onVoucherClick = {},
        onPrimaryActionClick = {},
        onSecondaryActionClick = {},
    )
}
