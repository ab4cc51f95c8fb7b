/*
 * Declares a single-method provider of the settings mutations for a product and firmware version,
 * so a lambda can implement it.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.profile.ProfileVersion
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsDefaultsProvider
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsMutation
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsProduct

fun interface NordicFirstConnectionSettingsDefaults : DeviceSettingsDefaultsProvider {
    override fun mutationsFor(product: DeviceSettingsProduct, firmware: ProfileVersion): List<DeviceSettingsMutation>

    companion object {
        // Ignores both arguments and always returns an empty list, so no mutations are produced.
        val NONE: NordicFirstConnectionSettingsDefaults = NordicFirstConnectionSettingsDefaults { _, _ -> emptyList() }
    }
}
