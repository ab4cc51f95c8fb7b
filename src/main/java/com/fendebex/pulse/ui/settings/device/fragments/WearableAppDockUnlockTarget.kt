/*
 * Holds a MAC address and serial number together, compared by value as a data class.
 */
package com.fendebex.pulse.ui.settings.device.fragments

internal data class WearableAppDockUnlockTarget(
    val macAddress: String,
    val serialNumber: String
)
