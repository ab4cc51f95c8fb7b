/*
 * Draws one selectable price option of a paywall as a Compose row: a radio button, a title with an
 * optional badge, an optional price line, and a per-month label on the right. Each text comes from
 * a string resource when the item carries an id, and otherwise from the item's plain string. The
 * isTopPrice flag switches the shape, minimum height, padding, badge and price layout between the
 * two positions. The caller owns selection: it passes isSelected in and gets the item back through
 * onSelect.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexFontFamily
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallItem

/**
 * Tapping the row or the radio button calls onSelect with the same item; isSelected only sets the
 * radio state.
 */
@Composable
fun PriceItemView(
    item: PaywallItem.PriceItem,
    isSelected: Boolean,
    onSelect: (PaywallItem.PriceItem) -> Unit
) {
    // A resource id wins over the plain title; if both are null, title stays null and neither the
    // title nor the badge is drawn.
    val title = item.titleResId?.let { stringResource(it) } ?: item.title
    // With a template id, the label is always formatted with one argument, and a missing
    // perMonthArg is passed as an empty string. Without a template, the plain perMonthLabel is
    // used.
    val perMonthLabel = item.perMonthTemplateResId?.let {
        val arg = item.perMonthArg
        if (arg != null) stringResource(it, arg) else stringResource(it, "")
    } ?: item.perMonthLabel
    // The prices are compared as text, so two strings that differ only in spacing or formatting
    // count as unequal.
    val isPriceEqual = item.defaultPrice == item.discountedPrice
    // The top item rounds its upper corners by 16dp and its lower ones by 4dp, and other items do
    // the opposite. A top item stacked above a non-top item therefore forms one card with a narrow
    // seam.
    val shape = if (item.isTopPrice) {
        RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp, bottomStart = 4.dp, bottomEnd = 4.dp)
    } else {
        RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp, bottomStart = 16.dp, bottomEnd = 16.dp)
    }

    // Modifier order matters here. clickable comes before padding, so the padded margin is
    // tappable too. background comes after padding, so the neutral shape is inset 16dp at the
    // sides and by the top padding (28dp for the top item, 2dp otherwise), leaving that strip
    // uncoloured.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = if (item.isTopPrice) 72.dp else 56.dp)
            .clickable(onClick = { onSelect(item) })
            .padding(
                start = 16.dp,
                end = 16.dp,
                top = if (item.isTopPrice) 28.dp else 2.dp,
                bottom = 0.dp
            )
            .background(
                color = getThemeColor(R.attr.neutral100),
                shape = shape
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {

        GradientRadioButton(
            selected = isSelected,
            onClick = { onSelect(item) }
        )


        // This row takes all width left after the radio button, and gets 16dp vertical padding
        // only for the top item.
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(
                    vertical = if (item.isTopPrice) 16.dp else 0.dp
                ),
            verticalAlignment = Alignment.Top
        ) {

            // The top price shows the struck-through default price next to the discounted one
            val hasDiscountRow = !isPriceEqual && item.isTopPrice
            // Non-top items get a price line whenever defaultPrice is non-empty; that line shows
            // discountedPrice. For example, a top item with "$59.99" and "$39.99" gets a
            // struck-through line, while a top item with equal prices gets no price line.
            val hasDefaultRow = !item.isTopPrice && item.defaultPrice.isNotEmpty()
            val showPriceRow = hasDiscountRow || hasDefaultRow

            Column(
                modifier = Modifier.weight(1f),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The badge is nested inside this let, so an item without a title never shows
                    // a badge.
                    title?.let {
                        Text(
                            text = it,
                            style = TextStyle(
                                color = getThemeColor(R.attr.neutral900),
                                fontSize = FendebexTypography.titleLarge.fontSize,
                                fontWeight = FontWeight.Normal,
                                fontFamily = fendebexFontFamily
                            )
                        )
                        val badgeText = item.discountBadgeText
                        // The badge appears only on the top item, and only when its text is
                        // neither null nor blank.
                        if (item.isTopPrice && !badgeText.isNullOrBlank()) {
                            Spacer(modifier = Modifier.width(6.dp))
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(
                                        brush = Brush.horizontalGradient(
                                            listOf(
                                                Color(0xFF8440F8),
                                                Color(0xFFBA74FC)
                                            )
                                        )
                                    )
                                    .padding(3.dp),

                                ) {

                                Text(
                                    modifier = Modifier.align(Alignment.Center),
                                    text = badgeText,
                                    style = TextStyle(
                                        color = Color.White,
                                        fontSize = FendebexTypography.streakDayLabel.fontSize,
                                        fontWeight = FontWeight.SemiBold,
                                        fontFamily = fendebexFontFamily
                                    ),
                                    lineHeight = 11.sp
                                )
                            }
                        }
                    }
                }

                // The 2dp gap is added only when a price line will follow the title.
                if (showPriceRow) {
                    Spacer(modifier = Modifier.height(2.dp))
                }

                when {
                    // At most one branch runs, since hasDiscountRow requires isTopPrice and
                    // hasDefaultRow requires its absence.
                    hasDiscountRow -> {
                        // FlowRow lets the discounted price wrap below the struck-through price
                        // when the column is too narrow for both.
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            Text(
                                text = item.defaultPrice,
                                style = TextStyle(
                                    color = getThemeColor(R.attr.neutral800),
                                    fontSize = FendebexTypography.body.fontSize,
                                    fontWeight = FontWeight.Normal,
                                    fontFamily = fendebexFontFamily
                                ),
                                textDecoration = TextDecoration.LineThrough
                            )
                            Text(
                                text = item.discountedPrice,
                                style = TextStyle(
                                    color = getThemeColor(R.attr.neutral800),
                                    fontSize = FendebexTypography.body.fontSize,
                                    fontWeight = FontWeight.Normal,
                                    fontFamily = fendebexFontFamily
                                )
                            )
                        }
                    }

                    hasDefaultRow -> {
                        Text(
                            text = item.discountedPrice,
                            style = TextStyle(
                                color = getThemeColor(R.attr.neutral800),
                                fontSize = FendebexTypography.body.fontSize,
                                fontWeight = FontWeight.Normal,
                                fontFamily = fendebexFontFamily
                            )
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.width(8.dp))
            // The label is centred vertically, while the title column stays top-aligned. Its 16dp
            // end padding adds to the outer row's own 16dp.
            Text(
                text = perMonthLabel,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(end = 16.dp),
                style = TextStyle(
                    color = getThemeColor(R.attr.neutral800),
                    fontSize = FendebexTypography.titleLarge.fontSize,
                    fontWeight = FontWeight.Normal,
                    fontFamily = fendebexFontFamily
                )
            )
        }
    }
}
