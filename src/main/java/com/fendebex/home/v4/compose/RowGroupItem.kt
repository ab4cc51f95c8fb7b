/*
 * Renders the group at index by passing each of its models to HomeRowWithOptionalDismiss with the
 * same set of callbacks; the group's String key is not read here.
 */
package com.fendebex.home.v4.compose

import android.widget.ImageView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.fendebex.home.v4.model.HomeRowModel
import com.fendebex.home.v4.model.HomeSectionType
import com.fendebex.home.v4.model.discount.PromotionVoucherType

/**
 * One item of the home list: the group at [index], a single row, or on tablet a pair of
 * half-width rows side by side, each taking half the width.
 */
@Composable
internal fun RowGroupItem(
    rowGroups: List<Pair<String, List<HomeRowModel>>>,
    index: Int,
    isTabletView: Boolean,
    showPracticeReminderDismiss: Boolean,
    onCustomizeClicked: () -> Unit,
    onSectionClicked: (HomeSectionType) -> Unit,
    onBannerImageLoaded: ((ImageView) -> Unit)?,
    onRowClicked: () -> Unit,
    onVoucherClicked: (PromotionVoucherType) -> Unit,
    onPromotionDismissed: () -> Unit,
    onPromotionDeclined: () -> Unit,
) {
    // index must lie within rowGroups or this throws; only the model list of the pair is used.
    val group = rowGroups[index].second
    // One lambda wires all callbacks so both layouts below render a model the same way;
    // onCustomizeClicked goes to the row click and onRowClicked to the header click.
    val row: @Composable (HomeRowModel) -> Unit = { model ->
        HomeRowWithOptionalDismiss(
            model = model,
            canDismissReminder = showPracticeReminderDismiss,
            onRowClick = onCustomizeClicked,
            onSectionClick = onSectionClicked,
            onBannerImageLoaded = onBannerImageLoaded,
            onHeaderClick = onRowClicked,
            onVoucherClick = onVoucherClicked,
            onPromotionDismiss = onPromotionDismissed,
            onPromotionDecline = onPromotionDeclined,
        )
    }
    // A tablet group of one, or of three or more, falls through to the stacked branch.
    if (isTabletView && group.size == 2) {
        Row(modifier = Modifier.fillMaxWidth()) {
            group.forEach { model ->
                Box(modifier = Modifier.weight(1f)) { row(model) }
            }
        }
    } else {
        // Each model is emitted in list order with no wrapper, so the enclosing layout places
        // them; an empty group draws nothing.
        group.forEach { model -> row(model) }
    }
}
