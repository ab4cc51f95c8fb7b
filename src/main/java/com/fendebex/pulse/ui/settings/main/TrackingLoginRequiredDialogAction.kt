/*
 * Zero-argument callback making the fragment show its tracking login-required dialog.
 */
package com.fendebex.pulse.ui.settings.main

private class TrackingLoginRequiredDialogAction(private val fragment: SettingsFragment) : Function0<Unit> {
    override fun invoke() = fragment.showTrackingLoginRequiredDialog()
}
