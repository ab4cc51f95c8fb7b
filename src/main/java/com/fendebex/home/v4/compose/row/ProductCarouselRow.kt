/*
 * Lays out a home-screen row with a title and a horizontally scrolling list of product cards,
 * sized in dp from either the screen width (tablet) or fixed values (phone). ProductCarouselRow
 * computes one card width and height, resolves the shared fallback CTA text, and passes them with
 * each ProductCardModel into ProductCard. ProductCard stacks the name, optional title and optional
 * image above a bottom row with the price and a CTA button, and routes both card and button taps
 * to the row's onLearnMoreClick with the product id. localizedName and localizedProductTitle swap
 * in string resources for known ids, and the preview functions render the row at several device
 * widths.
 */
package com.fendebex.home.v4.compose.row

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.home.v4.compose.components.RoundedMaterialButton
import com.fendebex.home.v4.model.product.FeaturedProductDisplayPrice
import com.fendebex.home.v4.model.product.ProductCardModel
import com.fendebex.home.v4.model.product.ProductCarouselRowModel
import com.fendebex.home.v4.utils.LocalHomeColors
import com.fendebex.home.v4.utils.homeCardShape
import com.fendebex.home.v4.utils.isTablet
import com.fendebex.home.v4.utils.myCustomFontFamily
import com.fendebex.home.v4.utils.rememberResolvedThemeColor

import java.util.Locale

/**
 * Composable representing a product carousel section.
 *
 * Displays a horizontal list of featured products with pricing information, product images,
 * and call-to-action buttons. Each product card shows:
 * - Product name and title
 * - Product image
 * - Price (with optional strikethrough for sale items)
 * - CTA button (defaults to Learn More)
 *
 * On tablets, the card width is derived from the screen width so that 2.5 cards are in view,
 * and the card height follows from a fixed aspect ratio.
 * On phones, cards have a fixed size.
 *
 * @param model Data model containing products and row configuration
 * @param showDebugCardWidth If true, displays the calculated card width
 */
@Composable
fun ProductCarouselRow(
    model: ProductCarouselRowModel,
    showDebugCardWidth: Boolean = false
) {
    // The color set comes from a composition local, so it follows whatever the surrounding theme
    // provides.
    val colors = LocalHomeColors.current
    val isTablet = isTablet()
    val configuration = LocalConfiguration.current
    // screenWidthDp is an Int in the Configuration; wrapping it as Dp lets the tablet branch do
    // its arithmetic in dp units.
    val screenWidthDp = configuration.screenWidthDp.dp

    // Worked example on an 800dp-wide tablet: 800 - 20 = 780, minus 24 twice gives 732, divided by
    // 2.5 gives a card width of 292.8dp. Every card in the row gets the same pair.
    val (cardWidth, cardHeight) = if (isTablet) {
        // Tablet: 2.5 cards across the remaining screen width
        val availableWidth = screenWidthDp - 20.dp
        val calculatedCardWidth = (availableWidth - 24.dp - 24.dp) / 2.5f
        // The ratio is width over height, so dividing the width by it makes the card taller than
        // it is wide: 292.8 / 0.6615776 gives about 442.6dp.
        val aspectRatio = 0.6615776f
        val calculatedHeight = calculatedCardWidth / aspectRatio
        Pair(calculatedCardWidth, calculatedHeight)
    } else {
        // Phone cards keep this size whatever the screen width. On a 411dp phone, 16dp padding +
        // 260dp + 20dp spacing leaves about 115dp, so part of the second card shows.
        Pair(260.dp, 393.dp)
    }
    val textColor = colors.sbTextColor
    // Resolved once per row and passed down, so each card uses it only when its own ctaText is
    // null.
    val learnMoreText = stringResource(R.string.HOME_CARD_LEARN_MORE)

    Column(modifier = Modifier.fillMaxWidth()) {
        RowTitle(
            text = stringResource(R.string.HOME_CARD_FEATURED_PRODUCTS),
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        if (showDebugCardWidth) {
            // Locale.US forces a dot as the decimal separator on every device, so 292.8 prints as
            // "292.8" rather than "292,8".
            val widthText = "%.1f".format(Locale.US, cardWidth.value)
            Text(
                text = "Card width: ${widthText}dp",
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 8.dp),
                color = colors.sbGreyLightColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = myCustomFontFamily
            )
        }

        // The 16dp content padding sits only at the two ends of the scrolling content, and the
        // 20dp spacing sits only between cards.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Product ids serve as item keys, so they must be unique within model.products;
            // LazyRow rejects duplicate keys.
            items(
                items = model.products,
                key = { it.id }
            ) { product ->
                ProductCard(
                    model = product,
                    cardWidth = cardWidth,
                    cardHeight = cardHeight,
                    isTablet = isTablet,
                    showDebugInfo = showDebugCardWidth,
                    headerColor = textColor,
                    learnMoreText = learnMoreText,
                    onClick = model.onLearnMoreClick
                )
            }
        }
    }
}

/**
 * Builds one fixed-size card. A weighted upper column takes all the height left after the bottom
 * price/CTA row is measured, so that row always sits at the card's bottom edge.
 */
@Composable
private fun ProductCard(
    model: ProductCardModel,
    cardWidth: Dp,
    cardHeight: Dp,
    isTablet: Boolean,
    showDebugInfo: Boolean,
    headerColor: Color,
    learnMoreText: String,
    onClick: ((String) -> Unit)?
) {
    val colors = LocalHomeColors.current
    val displayName = localizedName(model)
    val displayProductTitle = localizedProductTitle(model)
    // A null ctaText falls back to the shared text; an empty string is kept as is and shows an
    // empty button label.
    val ctaText = model.ctaText ?: learnMoreText
    // Keyed on model and onClick, so the lambda is rebuilt only when either changes. With a null
    // onClick the card still takes clicks, but nothing is invoked.
    val handleClick: () -> Unit = remember(model, onClick) { { onClick?.invoke(model.id) } }

    // The clip comes before clickable, so the press ripple stays inside the rounded card shape.
    Card(
        modifier = Modifier
            .size(cardWidth, cardHeight)
            .clip(homeCardShape)
            .clickable(onClick = handleClick),
        shape = homeCardShape,
        colors = CardDefaults.cardColors(
            containerColor = colors.neutral200
        )
    ) {
        val nameColorAttr = model.nameColorAttr
        // A theme attribute on the model overrides the default highlight color for the name line
        // only; the title uses headerColor from the row.
        val nameTextColor = if (nameColorAttr != null) rememberResolvedThemeColor(nameColorAttr)
        else colors.defaultHighlightColor
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // weight(1f) gives this column whatever height remains after the bottom row, so a tall
            // image is squeezed rather than pushing the price and button out of the card.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = displayName,
                    color = nameTextColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = myCustomFontFamily
                )
                // A blank title (for example an empty string from the fallback) hides the whole
                // Text, and with it one 8dp gap.
                if (displayProductTitle.isNotBlank()) {
                    Text(
                        text = displayProductTitle,
                        color = headerColor,
                        fontSize = FendebexTypography.titleLarge.fontSize,
                        fontWeight = FontWeight.Bold,
                        fontFamily = myCustomFontFamily
                    )
                }
                // imageUrl is passed to painterResource as a drawable resource id. When it is
                // null, phones show no image area at all.
                if (model.imageUrl != null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .padding(top = 19.dp, bottom = 19.dp)
                            .then(
                                if (showDebugInfo) Modifier
                                    .border(1.dp, colors.defaultHighlightColor)
                                    .background(colors.defaultHighlightColor.copy(alpha = 0.08f))
                                else Modifier
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // ContentScale.Fit scales the image to fit wholly inside the padded
                        // square, leaving empty bands when the image's own ratio differs.
                        Image(
                            painter = painterResource(id = model.imageUrl),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit
                        )
                    }
                } else if (isTablet) {
                    // Empty space for alignment when no image (before CTA)
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
            // SpaceBetween pushes the price column to the start and the button to the end, even
            // when the price column is empty.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The end padding keeps at least 16dp between the price text and the button.
                Column(
                    modifier = Modifier.padding(end = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                )
                {
                    // Without displayPrice, this column stays empty and only the button shows in
                    // the bottom row.
                    model.displayPrice?.let { displayPrice ->
                        Text(
                            text = displayPrice.primaryText,
                            color = colors.neutral800,
                            fontSize = FendebexTypography.body.fontSize,
                            fontWeight = FontWeight.Normal,
                            fontFamily = myCustomFontFamily,
                            textDecoration = if (displayPrice.primaryStrikethrough) {
                                TextDecoration.LineThrough
                            } else {
                                null
                            }
                        )
                        // The secondary line is drawn only when secondaryText is non-null, and
                        // always below the primary price.
                        displayPrice.secondaryText?.let { secondaryText ->
                            Text(
                                text = secondaryText,
                                color = colors.blueThemed,
                                fontSize = FendebexTypography.streakDayLabel.fontSize,
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = myCustomFontFamily
                            )
                        }
                    }
                }
                // Builds the same callback as the card's own click handler, so tapping the button
                // or the card body both send model.id.
                val onClickListener: () -> Unit =  remember(onClick, model) { { onClick?.invoke(model.id) } }
                RoundedMaterialButton(
                    text = ctaText,
                    onClick = onClickListener,
                    modifier = Modifier
                        .defaultMinSize(minWidth = 30.dp)
                        .height(30.dp),
                    containerColor = colors.defaultHighlightColor,
                    contentColor = Color.White,
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 5.dp),
                    textStyle = FendebexTypography.body.copy(lineHeight = 16.sp)
                )
            }
        }
    }
}

@Composable
private fun localizedName(model: ProductCardModel): String {
    return when (model.id) {
        "core_2" -> stringResource(R.string.HOME_CARD_PRODUCT_CORE_TWO_TITLE)
        "minuendo" -> stringResource(R.string.HOME_PRODUCT_CARD_MINUENDO_EARPLUGS)
        "accessories" -> stringResource(R.string.HOME_CARD_WEARABLE_ACCESSORIES)
        "pulse" -> stringResource(R.string.METRONOME_BPM_DIAL_PULSE_TITLE)
        "subscription" -> stringResource(R.string.GENERAL_SUBSCRIPTION_TITLE)
        "wave_pro" -> stringResource(R.string.SHOP_COLLECTION_WAVE_PRO_TITLE)
        "wave_in_ear" -> stringResource(R.string.WAVE_NAVTITLE_TITLE)
        else -> model.name
    }
}

@Composable
private fun localizedProductTitle(model: ProductCardModel): String {
    // Chooses the title by product id in the same way. "subscription" has a name mapping but no
    // title mapping, so it falls back to productTitle, and a null productTitle becomes an empty
    // string that hides the title.
    return when (model.id) {
        "core_2" -> stringResource(R.string.FIRST_STEPS_TITLE_1)
        "pulse" -> stringResource(R.string.HOME_PULSE_PRODUCT_DESCRIPTION)
        "minuendo" -> stringResource(R.string.HOME_CARD_PRODUCT_MINUENDO_SUBTITLE)
        "accessories" -> stringResource(R.string.HOME_WEARABLE_PRODUCT_DESCRIPTION)
        "wave_pro" -> stringResource(R.string.SHOP_COLLECTION_WAVE_PRO_SUBTITLE)
        "wave_in_ear" -> stringResource(R.string.WAVE_TITLE_CARD)
        else -> model.productTitle.orEmpty()
    }
}

/**
 * Each preview passes showDebugCardWidth = true, so the computed card width is printed and the
 * image bounds are outlined at that device size.
 */
@SuppressLint("UnrememberedMutableState")
@Preview(
    name = "ProductCarouselRow – Phone",
    device = "spec:width=411dp,height=891dp,dpi=420,hasRound=false",
    backgroundColor = 0xFF6B6B6B
)
@Composable
private fun ProductCarouselRowPhonePreview() {
    val model = previewProductCarouselRowModel()
    ProductCarouselRow(model = model, showDebugCardWidth = true)
}

@SuppressLint("UnrememberedMutableState")
@Preview(
    name = "ProductCarouselRow – Tablet 800dp",
    device = "spec:width=800dp,height=480dp,dpi=240,hasRound=false",
    backgroundColor = 0xFF6B6B6B
)
@Composable
private fun ProductCarouselRowTablet800Preview() {
    val model = previewProductCarouselRowModel()
    ProductCarouselRow(model = model, showDebugCardWidth = true)
}

@SuppressLint("UnrememberedMutableState")
@Preview(
    name = "ProductCarouselRow – Tablet 7in",
    device = "spec:width=1200dp,height=810dp,dpi=240,hasRound=false"
)
@Composable
private fun ProductCarouselRowTablet7Preview() {
    val model = previewProductCarouselRowModel()
    ProductCarouselRow(model = model, showDebugCardWidth = true)
}

@SuppressLint("UnrememberedMutableState")
@Preview(
    name = "ProductCarouselRow – Tablet 10in",
    device = "spec:width=1400dp,height=810dp,dpi=240,hasRound=false"
)
@Composable
private fun ProductCarouselRowTablet10Preview() {
    val model = previewProductCarouselRowModel()
    ProductCarouselRow(model = model, showDebugCardWidth = true)
}

@Composable
private fun previewProductCarouselRowModel(): ProductCarouselRowModel {
    return ProductCarouselRowModel(
        id = "products_preview",
        title = "Featured products",
        products = listOf(
            ProductCardModel(
                id = "pulse",
                name = "Pulse",
                imageUrl = com.fendebex.home.R.drawable.img_bg_pulse_card,
                subtitle = "Vibrating metronome",
                displayPrice = FeaturedProductDisplayPrice(
                    primaryText = "$119"
                ),
                ctaText = stringResource(R.string.HOME_PULSE_PRODUCT_DESCRIPTION)
            ),
            ProductCardModel(
                id = "core_2",
                name = "Core 2",
                imageUrl = com.fendebex.home.R.drawable.sb_core_watch,
                subtitle = "Smart wearable",
                displayPrice = FeaturedProductDisplayPrice(
                    primaryText = "$229",
                    primaryStrikethrough = true,
                    secondaryText = "$199"
                ),
                ctaText = stringResource(R.string.FIRST_STEPS_TITLE_1),
            ),
            ProductCardModel(
                id = "accessories",
                name = "Accessories",
                imageUrl = com.fendebex.home.R.drawable.img_bg_accessories,
                subtitle = "Smart wearable",
                displayPrice = FeaturedProductDisplayPrice(
                    primaryText = "$229",
                    primaryStrikethrough = true,
                    secondaryText = "$199"
                ),
                ctaText = stringResource(R.string.FIRST_STEPS_TITLE_1),
            )
        ),
        onLearnMoreClick = null
    )
}
