/*
 * Wraps the fragment's openCustomerSupport as a no-argument function value for use as a callback.
 */
package com.fendebex.pulse.ui.settings.main

internal class OpenCustomerSupportAction(
    private val fragment: SettingsDeviceConnectionFragment
) : () -> Unit {
    override fun invoke() {
        fragment.openCustomerSupport()
    }
}
