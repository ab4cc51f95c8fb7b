package com.fendebex.devices.arch.chargeable

/**
 * Base battery mapping. It passes the raw device value through unchanged, and subclasses override
 * it to correct device-specific readings.
 */
open class BatteryReading {
    private var isCharging = false

    /**
     * Some parts may request to reset battery reading.
     * @param isCharging isCharging if the current charge state is charging
     */
    open fun reset(isCharging: Boolean) {
        this.isCharging = isCharging
    }

    /**
     * Get the corrected reading for display depending on charging state.
     * This method should be overridden to account for device specific battery reading.
     * @param rawBatteryValue rawBatteryValue raw value as returned by the device
     * @param isCharging isCharging if the current charge state is charging
     * @return Displayable battery value, or -1 if a corrected value cannot be determined.
     */
    open fun displayValueForRawValue(rawBatteryValue: Int, isCharging: Boolean): Int {
        // No correction is applied here, so the base class never returns -1.
        return rawBatteryValue
    }

    companion object {
        val TAG = "BatteryLog"
    }
}
