/*
 * Draws one column of vouchers as a single lazy list item. The items list holds one inner list of
 * vouchers per column. Invoking it with a LazyItemScope and an index picks items[index] and stacks
 * a VoucherRow for each voucher in that list. Every row shares the accent color, brush and click
 * callback given at construction.
 */
package com.fendebex.home.v4.compose.row

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.home.v4.model.discount.PromotionVoucherType
import com.fendebex.home.v4.model.discount.VoucherModel

internal class CampaignVouchersItemContent(
        private val items: List<List<VoucherModel>>,
        private val voucherVerticalSpacing: Dp,
        private val columnWidth: Dp,
        private val accentColor: Color,
        private val accentBrush: Brush,
        private val onVoucherClick: (type: PromotionVoucherType) -> Unit
) {

    @Composable
    operator fun invoke(
            scope: LazyItemScope,
            index: Int
    ) {
        // The index must be within items, and each entry is the vouchers for one column; an empty
        // entry gives an empty column that still keeps its padding and width.
        val columnItems = items[index]

        with(scope) {
            Column(
                    modifier =
                            Modifier.padding(
                                            start = if (index == 0) 16.dp else 0.dp,
                                            top = voucherVerticalSpacing,
                                            end = 16.dp
                                    )
                                    .width(columnWidth),
                    verticalArrangement =
                            Arrangement.spacedBy(voucherVerticalSpacing),
                    horizontalAlignment = Alignment.Start,
            ) {
                // remember, keyed on both the callback and the voucher, keeps the same click
                // lambda across recompositions until either changes; the click reports only
                // voucher.type.
                columnItems.forEach { voucher ->
                    VoucherRow(
                            voucher = voucher,
                            accentColor = accentColor,
                            accentBrush = accentBrush,
                            onClick = remember(onVoucherClick, voucher) { { onVoucherClick(voucher.type) } })
                }
            }
        }
    }
}
