/*
 * Renders one paywall text row from a PaywallItem.TextItem. It first turns the item's style,
 * position and background flags into colors, fonts, paddings and a corner shape, then lays out the
 * row. Style picks the text color, size, font and top gap. Position picks the corner rounding and,
 * for Legal and RestorePurchase rows, how tight the top gap is. A tap goes to one of three
 * callbacks chosen by style, and only when the item is selectable. The row holds an optional
 * leading icon, a title with an optional subtitle, and an optional trailing icon.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fendebex.commons.R
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallItem
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.TextItemBackground
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.TextItemPosition
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.TextItemStyle

@Composable
fun TextItemView(
    item: PaywallItem.TextItem,
    onClick: () -> Unit = {},
    onLegalClick: () -> Unit = {},
    onRestorePurchaseClick: () -> Unit = {},
) {
    // A resource id wins over the literal text. If both are null the title is null and no text is
    // drawn.
    val title = item.titleResId?.let { stringResource(it) } ?: item.title
    val subtitle = item.subtitleResId?.let { stringResource(it) } ?: item.subtitle

    // Corner radii run top-start, top-end, bottom-end, bottom-start, so Top, Middle and Bottom
    // rows stacked in order form one card with rounded outer corners. NONE yields null, which
    // later means a rectangle and no inner padding.
    val shape = when (item.textItemPosition) {
        TextItemPosition.Top -> RoundedCornerShape(16.dp, 16.dp, 4.dp, 4.dp)
        TextItemPosition.Middle -> RoundedCornerShape(4.dp)
        TextItemPosition.Bottom -> RoundedCornerShape(4.dp, 4.dp, 16.dp, 16.dp)
        TextItemPosition.AllRounded -> RoundedCornerShape(16.dp)
        TextItemPosition.NONE -> null
    }

    // Every background value except WithoutBackground gets the same neutral100 fill. A null color
    // is drawn as transparent below.
    val backgroundColor = when (item.textItemBackground) {
        TextItemBackground.WithoutBackground -> null

        else -> getThemeColor(
            R.attr.neutral100,
        )
    }

    // Legal and RestorePurchase take the themedPlusColor attribute, while every other style shares
    // neutral900.
    val themeColor = when (item.style) {
        TextItemStyle.Default,
        TextItemStyle.Feature,
        TextItemStyle.Info,
        TextItemStyle.Header,
        TextItemStyle.TopFeature,
        -> getThemeColor(R.attr.neutral900)

        TextItemStyle.Legal, TextItemStyle.RestorePurchase,
        -> getThemeColor(R.attr.themedPlusColor)
    }

    val fontSize: TextUnit = when (item.style) {
        TextItemStyle.Default -> 14.sp
        TextItemStyle.Feature -> 16.sp
        TextItemStyle.Info -> 12.sp
        TextItemStyle.Legal -> 16.sp
        TextItemStyle.RestorePurchase -> 16.sp
        TextItemStyle.Header -> 17.sp
        TextItemStyle.TopFeature -> 16.sp
    }

    // For Legal or RestorePurchase rows, the gap shrinks to 2dp when the row follows another in a
    // group (Middle or Bottom). Otherwise it is 28dp, so a Legal row at Top, AllRounded or NONE
    // gets 28dp.
    val topPadding: Dp = when (item.style) {
        TextItemStyle.Default -> 16.dp
        TextItemStyle.Feature -> 2.dp
        TextItemStyle.Info -> 0.dp
        TextItemStyle.Legal, TextItemStyle.RestorePurchase -> when (item.textItemPosition) {
            TextItemPosition.Middle, TextItemPosition.Bottom -> 2.dp
            else -> 28.dp
        }
        TextItemStyle.Header -> 28.dp
        TextItemStyle.TopFeature -> 0.dp
    }

    // Default reaches the else branch and gets the semibold face. The fontWeight chosen below
    // follows the same grouping, so each style asks for the weight its font file holds.
    val fontFamily: FontFamily = when (item.style) {
        TextItemStyle.Feature, TextItemStyle.Info, TextItemStyle.TopFeature,
        TextItemStyle.Legal, TextItemStyle.RestorePurchase,
        -> FontFamily(Font(com.fendebex.fonts.R.font.inter_regular, FontWeight.Normal))
        TextItemStyle.Header -> FontFamily(
            Font(
                com.fendebex.fonts.R.font.inter_bold,
                FontWeight.Bold,
            ),
        )
        else -> FontFamily(
            Font(
                com.fendebex.fonts.R.font.inter_semibold,
                FontWeight.SemiBold,
            ),
        )
    }

    val fontWeight = when (item.style) {
        TextItemStyle.Feature, TextItemStyle.Info,
        TextItemStyle.Legal, TextItemStyle.RestorePurchase, TextItemStyle.TopFeature,
        -> FontWeight.Normal
        TextItemStyle.Header -> FontWeight.Bold
        else -> FontWeight.SemiBold
    }

    // Used only for the circle behind feature icons.
    val brush = Brush.horizontalGradient(
        listOf(
            Color(0xFF6F1EF2),
            Color(0xFFC28CFF),
        ),
    )

    val isFeature =
        item.style == TextItemStyle.Feature || item.style == TextItemStyle.TopFeature

    // Gives Legal and RestorePurchase rows a height of at least 56dp, while other styles size to
    // their content.
    val minItemHeight = when (item.style) {
        TextItemStyle.Legal, TextItemStyle.RestorePurchase -> 56.dp
        else -> 0.dp
    }

    // Remembered so clickable receives the same lambda until the item or any of the three
    // callbacks changes, at which point it is rebuilt with the new values.
    val onItemClick = remember(item, onLegalClick, onRestorePurchaseClick, onClick) {
        {
            when (item.style) {
                TextItemStyle.Legal -> {
                    onLegalClick()
                }
                TextItemStyle.RestorePurchase -> {
                    onRestorePurchaseClick()
                }
                else -> {
                    onClick()
                }
            }
        }
    }

    // Modifier order matters here. clickable comes before padding, so the tap area includes the
    // side and top padding. background comes after padding, so the fill and shape sit inside it.
    // The min height is applied inside the background, so the filled area of Legal and
    // RestorePurchase rows is at least 56dp tall.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = item.isSelectable, onClick = onItemClick)
            .padding(start = 16.dp, end = 16.dp, top = topPadding)
            .background(
                color = backgroundColor ?: Color.Transparent,
                shape = shape ?: RectangleShape,
            )
            .defaultMinSize(minHeight = minItemHeight),
    ) {
        // With a shape, content is inset 16dp sideways and 16dp vertically, or 9dp vertically for
        // Feature and TopFeature rows. With NONE there is no inset, so content lines up with the
        // outer 16dp padding only.
        Row(
            verticalAlignment = Alignment.CenterVertically, modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = if (shape != null) 16.dp else 0.dp,
                    vertical = if (shape == null) {
                        0.dp
                    } else if (isFeature) {
                        9.dp
                    } else {
                        16.dp
                    },
                ),
        ) {
            // Feature and TopFeature rows center the 24dp icon in a 38dp gradient circle, while
            // other styles show the bare icon. Unspecified tint keeps the drawable's own colors.
            // The 16dp spacer appears only when a leading icon exists.
            item.imageRes?.let {
                if (isFeature) {
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .background(brush, shape = CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            painter = painterResource(it),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = Color.Unspecified,
                        )
                    }
                } else {
                    Icon(
                        painter = painterResource(it),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Color.Unspecified,
                    )
                }
                Spacer(modifier = Modifier.width(16.dp))
            }
            // Weight 1 lets the text column take the width left over, which keeps a trailing icon
            // pinned to the end.
            Column(modifier = Modifier.weight(1f)) {
                title?.let {
                    Text(
                        text = it,
                        style = TextStyle(
                            color = themeColor,
                            fontSize = fontSize,
                            fontWeight = fontWeight,
                            fontFamily = fontFamily,
                        ),
                    )
                    // The subtitle sits inside the title block, so a subtitle with no title is not
                    // shown. It uses the title color at 80% alpha with the theme's bodySmall
                    // style.
                    subtitle?.let {
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            it,
                            color = themeColor.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            // The trailing icon, with a 12dp gap before it, is drawn only when trailingImageRes is
            // set.
            item.trailingImageRes?.let {
                Spacer(modifier = Modifier.width(12.dp))
                Icon(
                    painter = painterResource(it),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.Unspecified,
                )
            }
        }
    }
}
