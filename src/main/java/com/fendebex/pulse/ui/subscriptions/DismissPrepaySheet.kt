/*
 * Animates the prepay sheet closed, then clears the caller's visibility flag.
 */
package com.fendebex.pulse.ui.subscriptions

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun dismissPrepaySheet(
    prepaySheetState: SheetState,
    showSheet: MutableState<Boolean>
) {
    prepaySheetState.hide()
    // Set only once hide() has resumed; if the coroutine is cancelled during the animation, the
    // flag stays true.
    showSheet.value = false
}
