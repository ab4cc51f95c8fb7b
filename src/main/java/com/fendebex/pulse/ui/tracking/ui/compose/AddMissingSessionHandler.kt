/*
 * Closes the open day menu, then forwards an add-missing-session request to the given handler.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.runtime.MutableState

internal class AddMissingSessionHandler(
    private val selectedDayMenuKey: MutableState<String?>,
    private val onAddMissingSessionClicked: (Boolean, Long) -> Unit
) : Function2<Boolean, Long, Unit> {
    override fun invoke(isPracticedDay: Boolean, dateStartUtc: Long) {
        // Cleared before the callback is invoked.
        selectedDayMenuKey.value = null
        onAddMissingSessionClicked(isPracticedDay, dateStartUtc)
    }
}
