/*
 * Describes one settings row as one of three sealed variants that share a title, an action and an
 * enabled flag defaulting to true, so a when over them can be exhaustive.
 */
package com.fendebex.pulse.ui.settings.device.compose

sealed class DeviceSettingsRowUiModel {
    abstract val title: String
    abstract val action: DeviceSettingsAction
    abstract val enabled: Boolean

    /**
     * Only action and title are required; value defaults to null and tone to NORMAL.
     */
    data class Value(
        override val action: DeviceSettingsAction,
        override val title: String,
        val value: String? = null,
        val tone: DeviceSettingsRowTone = DeviceSettingsRowTone.NORMAL,
        val showsExternalIcon: Boolean = false,
        override val enabled: Boolean = true
    ) : DeviceSettingsRowUiModel()

    /**
     * checked has no default, so every Switch must be built with its current state.
     */
    data class Switch(
        override val action: DeviceSettingsAction,
        override val title: String,
        val description: String? = null,
        val checked: Boolean,
        override val enabled: Boolean = true
    ) : DeviceSettingsRowUiModel()

    data class Description(
        override val action: DeviceSettingsAction,
        override val title: String,
        val description: String,
        val tone: DeviceSettingsRowTone = DeviceSettingsRowTone.TEAL,
        override val enabled: Boolean = true
    ) : DeviceSettingsRowUiModel()
}
