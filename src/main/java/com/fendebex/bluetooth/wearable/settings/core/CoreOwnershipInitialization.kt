package com.fendebex.bluetooth.wearable.settings.core

/**
 * Ten-byte ASCII ownership identifier and unlock requirement for a Core device.
 */
data class CoreOwnershipInitialization(
    val userInstallationId: String,
    val shouldUnlock: Boolean
) {
    init {
        // Validation reuses the encoder, so any encoding failure becomes this one
        // IllegalArgumentException.
        runCatching { CoreDeviceSettingsCommandCodec.encodeUserInstallationId(userInstallationId) }
            .getOrElse {
                throw IllegalArgumentException(
                    "A Core ownership plan requires exactly ten printable ASCII bytes."
                )
            }
    }
}
