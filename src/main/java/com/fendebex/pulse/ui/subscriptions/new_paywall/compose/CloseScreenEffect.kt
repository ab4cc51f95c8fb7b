package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.runtime.MutableState

/**
 * Marks the screen to be closed.
 */
internal suspend fun closeScreenEffect(closeScreen: MutableState<Boolean>) {
    // Only flips the flag to true; nothing is closed by this function itself.
    closeScreen.value = true
}
