/*
 * Contract for a nameable device that exposes battery percentage, charger and charging state, an
 * optional battery reading, a low-battery threshold and a reset hook.
 */
package com.fendebex.devices.arch

import com.fendebex.devices.arch.chargeable.PulseBatteryReading
import com.fendebex.devices.arch.enums.SbChargerState

interface ChargeableDevice: NameableDevice {
    val isBatteryCriticallyLow: Boolean
    var lowBatteryThreshold: Int
    var batteryPercentage: Int
    var chargerState: SbChargerState
    var isCharging: Boolean
    var batteryReading: PulseBatteryReading?

    fun resetChargeableDevice()
}
