package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.wearable.profile.ProfileVersion

/**
 * Supplies default mutations for a product and firmware; [NONE] supplies none.
 */
fun interface DeviceSettingsDefaultsProvider {
    fun mutationsFor(
        product: DeviceSettingsProduct,
        firmware: ProfileVersion,
    ): List<DeviceSettingsMutation>

    companion object {
        // Yields an empty list for every product and firmware, so callers get no default
        // mutations.
        val NONE: DeviceSettingsDefaultsProvider = DeviceSettingsDefaultsProvider { _, _ -> emptyList() }
    }
}
