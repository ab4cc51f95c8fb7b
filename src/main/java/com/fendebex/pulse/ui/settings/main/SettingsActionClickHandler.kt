/*
 * Callback that forwards each clicked settings screen action, unchanged, to the fragment's click
 * handler.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.pulse.ui.settings.compose.SettingsScreenAction

private class SettingsActionClickHandler(private val fragment: SettingsFragment) : Function1<SettingsScreenAction, Unit> {
    override fun invoke(action: SettingsScreenAction) = fragment.onSettingsActionClick(action)
}
