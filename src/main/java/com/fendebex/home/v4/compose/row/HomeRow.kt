/*
 * Draws one home-screen row by dispatching its model to the composable for that row's concrete
 * type. HomeRow is the public entry point and forwards every argument unchanged to the private
 * RowContent, whose when expression picks the row. Only the top area row receives
 * onCustomizeClicked, imageCallback and padding. Only the promotions row receives the tap,
 * voucher, secondary-tap and see-more callbacks, and extra reaches just the promotions and
 * newsletter rows.
 */
package com.fendebex.home.v4.compose.row

import android.widget.ImageView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.home.v4.model.HomeRowModel
import com.fendebex.home.v4.model.discount.DiscountRowModel
import com.fendebex.home.v4.model.discount.PromotionVoucherType
import com.fendebex.home.v4.model.newsletter.NewsletterRowModel
import com.fendebex.home.v4.model.practice.PracticeCalendarRowModel
import com.fendebex.home.v4.model.practice.PracticeLevelRowModel
import com.fendebex.home.v4.model.practice.PracticeReminderRowModel
import com.fendebex.home.v4.model.practice.RecentPracticeRowModel
import com.fendebex.home.v4.model.practice.TotalPracticeSessionsRowModel
import com.fendebex.home.v4.model.practice.TotalPracticeTimeRowModel
import com.fendebex.home.v4.model.product.ProductCarouselRowModel
import com.fendebex.home.v4.model.scores.HighScoresRowModel
import com.fendebex.home.v4.model.songs.MostPlayedSongsRowModel
import com.fendebex.home.v4.model.top.TopAreaRowModel

/**
 * onCustomizeClicked has no default, so every caller must pass it, even for rows that ignore it.
 */
@Composable
fun HomeRow(
    row: HomeRowModel,
    onCustomizeClicked: () -> Unit,
    imageCallback: ((ImageView) -> Unit)? = null,
    padding: Dp = 12.dp,
    extra: (@Composable () -> Unit)? = null,
    onTap: () -> Unit = {},
    onVoucherSelected: (PromotionVoucherType) -> Unit = {},
    onSecondaryTap: () -> Unit = {},
    onSeeMore: () -> Unit = {},
) {
    // Keyed on the row; the remembered value itself is unused
    remember(row) {
        null
    }
    // Arguments are passed by position, and several share the type () -> Unit, so reordering them
    // here or in RowContent would still compile but would wire taps to the wrong action.
    RowContent(row, onCustomizeClicked, imageCallback, padding, extra, onTap, onVoucherSelected, onSecondaryTap, onSeeMore)
}

/**
 * HomeRow always passes every argument, so these defaults are never used on that path.
 */
@Composable
private fun RowContent(
    model: HomeRowModel,
    onCustomizeClicked: () -> Unit,
    imageCallback: ((ImageView) -> Unit)? = null,
    padding: Dp = 12.dp,
    extra: (@Composable () -> Unit)? = null,
    onTap: () -> Unit = {},
    onVoucherSelected: (PromotionVoucherType) -> Unit = {},
    onSecondaryTap: () -> Unit = {},
    onSeeMore: () -> Unit = {},
) {
    // Each branch smart-casts model to its subtype, so a new row model type needs its own branch
    // here to be drawn.
    when (model) {
        is TopAreaRowModel -> TopAreaRow(model, onCustomizeClicked, imageCallback, padding)
        is DiscountRowModel -> PromotionsRow(model, extra, onTap, onVoucherSelected, onSecondaryTap, onSeeMore)
        is NewsletterRowModel -> NewsletterRow(model, extra)
        is PracticeCalendarRowModel -> PracticeCalendarRow(model)
        is PracticeLevelRowModel -> PracticeLevelRow(model)
        is ProductCarouselRowModel -> ProductCarouselRow(model)
        is HighScoresRowModel -> HighScoresRow(model)
        is TotalPracticeTimeRowModel -> TotalPracticeTimeRow(model)
        is TotalPracticeSessionsRowModel -> TotalPracticeSessionsRow(model)
        is MostPlayedSongsRowModel -> MostPlayedSongsRow(model)
        is RecentPracticeRowModel -> RecentPracticeRow(model)
        is PracticeReminderRowModel -> PracticeReminderRow(model)
    }
}
