/*
 * Closes the day menu and forwards the clicked session id.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.runtime.MutableState

internal class SessionClickHandler(
    private val selectedDayMenuKey: MutableState<String?>,
    private val onSessionClicked: (String) -> Unit
) : Function1<String, Unit> {
    override fun invoke(sessionObjectId: String) {
        // Cleared first, so the menu is closed before the callback runs.
        selectedDayMenuKey.value = null
        onSessionClicked(sessionObjectId)
    }
}
