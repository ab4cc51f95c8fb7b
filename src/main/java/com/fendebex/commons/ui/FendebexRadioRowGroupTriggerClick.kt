/*
 * Marks a row active, runs the newest click handler 45 ms later, then clears the flag 20 ms after
 * that.
 */
package com.fendebex.commons.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

private suspend fun triggerClick(
    isActive: MutableState<Boolean>,
    latestOnClick: State<() -> Unit>
) {
    isActive.value = true
    delay(45L)
    latestOnClick.value.invoke()
    delay(20L)
    isActive.value = false
}
