package com.fendebex.pulse.ui.subscriptions

import androidx.compose.material3.SheetState

internal suspend fun dismissEntryPoint(
    entrySheetState: SheetState,
    activity: PaywallActivity
) {
    // hide() suspends until the sheet is hidden, and only then does the activity finish.
    entrySheetState.hide()
    activity.finishWithoutActivityAnimation()
}
