/*
 * Hides the entry sheet, waiting for its animation to end, then finishes the activity without a
 * window transition.
 */
package com.fendebex.pulse.ui.subscriptions

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun dismissEntryPoint(
    entrySheetState: SheetState,
    activity: PaywallActivity
) {
    entrySheetState.hide()
    // Reached only after hide() returns, so the activity stays open until the sheet has finished
    // sliding away.
    activity.finishWithoutActivityAnimation()
}
