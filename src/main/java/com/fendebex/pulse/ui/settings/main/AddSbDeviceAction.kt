/*
 * Zero-argument callback forwarding each call to the fragment's add-device interaction handler.
 */
package com.fendebex.pulse.ui.settings.main

private class AddSbDeviceAction(private val fragment: SettingsFragment) : Function0<Unit> {
    override fun invoke() = fragment.onAddASbDeviceInteraction()
}
