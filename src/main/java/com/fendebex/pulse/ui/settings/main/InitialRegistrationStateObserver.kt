/*
 * The first run only records that the initial registration state was seen, and every later run
 * refreshes the fragment's settings home state.
 */
package com.fendebex.pulse.ui.settings.main

import androidx.compose.runtime.MutableState

private class InitialRegistrationStateObserver(
    private val fragment: SettingsFragment,
    private val hasObservedInitialRegistrationStateDelegate: MutableState<Boolean>,
) {
    suspend fun run() {
        if (hasObservedInitialRegistrationStateDelegate.value) {
            fragment.refreshSettingsHomeState()
        } else {
            hasObservedInitialRegistrationStateDelegate.value = true
        }
    }
}
