/*
 * Closes the open day menu by clearing the shared selected key, whatever it held.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.runtime.MutableState

internal class SelectedDayMenuDismiss(
    private val selectedDayMenuKey: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        selectedDayMenuKey.value = null
    }
}
