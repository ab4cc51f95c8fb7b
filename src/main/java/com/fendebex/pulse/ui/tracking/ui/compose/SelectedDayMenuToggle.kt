/*
 * Toggles the day menu for a tapped date key.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.runtime.MutableState

internal class SelectedDayMenuToggle(
    private val selectedDayMenuKey: MutableState<String?>
) : Function1<String, Unit> {
    override fun invoke(dateKey: String) {
        // Tapping "a" twice gives null, then "a", then null. Tapping "b" while "a" is open
        // switches to "b".
        selectedDayMenuKey.value = if (selectedDayMenuKey.value == dateKey) null else dateKey
    }
}
