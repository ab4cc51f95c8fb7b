/*
 * Models one requested device settings change: a boolean flag on a bit-backed field or a raw
 * language byte. Each constructor checks its input, so an invalid mutation cannot be created.
 */
package com.fendebex.bluetooth.wearable.settings

/**
 * Desired Device Settings mutation.
 */
sealed class DeviceSettingsMutation {
    /**
     * Every subtype reports the field it targets; Language always reports LANGUAGE.
     */
    abstract val field: DeviceSettingsField

    data class Flag(
        override val field: DeviceSettingsField,
        val enabled: Boolean,
    ) : DeviceSettingsMutation() {
        init {
            // Throws IllegalArgumentException for a field that is not a mask bit, so a Flag always
            // names a bit-backed field.
            require(field.isMaskBit) { "Flag mutations require a bit-backed settings field." }
        }
    }

    data class Language(val unsignedValue: Int) : DeviceSettingsMutation() {
        override val field: DeviceSettingsField = DeviceSettingsField.LANGUAGE

        init {
            // Accepts only 0..255, so a byte read as signed -1 must be passed as 255.
            require(unsignedValue in 0..0xff) {
                "Language byte must be in the unsigned byte range 0..255."
            }
        }
    }
}
