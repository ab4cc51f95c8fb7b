/*
 * Wraps a row click so that a tap raises a pressed flag, waits 45 ms, runs the action, waits 20 ms
 * more, then clears the flag. The returned object's isActive reports that in-progress click, not
 * the enabled flag passed in.
 */
package com.fendebex.pulse.ui.settings.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope

private const val CLICK_FEEDBACK_AFTER_ACTION_MS = 20L
private const val CLICK_FEEDBACK_BEFORE_ACTION_MS = 45L

internal class SettingsRowClickFeedback(
    val isActive: Boolean,
    val onClick: () -> Unit
)

@Composable
internal fun rememberSettingsRowClickFeedback(
    isActive: Boolean = true,
    onClick: () -> Unit
): SettingsRowClickFeedback {
    /**
     * Updated state lets the once-remembered lambda read the newest isActive and onClick without
     * being rebuilt on recomposition.
     */
    val latestIsActive by rememberUpdatedState(isActive)
    val latestOnClick by rememberUpdatedState(onClick)
    val scope = rememberCoroutineScope()
    var isClicking by remember { mutableStateOf(false) }
    // Shows the pressed state briefly before and after running the click action
    val triggerClick: () -> Unit = remember {
        {
            // Taps while disabled or while a click is still running are dropped, so rapid double
            // taps run the action once.
            if (latestIsActive && !isClicking) {
                // The coroutine belongs to this composition's scope and is cancelled if the
                // composable leaves it.
                scope.launch {
                    isClicking = true
                    delay(CLICK_FEEDBACK_BEFORE_ACTION_MS)
                    latestOnClick()
                    delay(CLICK_FEEDBACK_AFTER_ACTION_MS)
                    isClicking = false
                }
            }
        }
    }
    return SettingsRowClickFeedback(isActive = isClicking, onClick = triggerClick)
}
