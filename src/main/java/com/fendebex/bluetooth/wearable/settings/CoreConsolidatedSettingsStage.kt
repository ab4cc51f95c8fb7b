package com.fendebex.bluetooth.wearable.settings

/**
 * Data class representing a settings stage
 */
data class CoreConsolidatedSettingsStage(
    internal val context: DeviceSettingsContext,
    internal val admission: SettingsOperationAdmission
)
