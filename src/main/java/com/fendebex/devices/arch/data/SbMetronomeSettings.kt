/*
 * Carries the metronome settings for a device: count-in bars, output modality, three accent
 * colors, three haptic-effect ordinals and a timestamp sync series length. The secondary
 * constructors fill the fields from an SbDevice and differ only in which values the caller may
 * override, and each takes the series length from the companion helper. Only the colors are
 * mutable, so sanitize can swap legacy core colors in place after construction.
 */
package com.fendebex.devices.arch.data

import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.arch.syncable.FendebexSyncDevice
import com.fendebex.devices.constants.SbDeviceColorConstants
import com.fendebex.devices.constants.SbDeviceModality
import com.fendebex.devices.utilities.correctedColorForLegacyCoreDeviceColor

/**
 * this is the entiiry that is used to return device settings
 */
data class SbMetronomeSettings (
        val countInBars : Int = 0,
        val metronomeModality: SbDeviceModality = SbDeviceModality.FULL_OUTPUT,
        var colorAccent1: SbDeviceColor = SbDeviceColorConstants.coreTeal,
        var colorAccent2: SbDeviceColor = SbDeviceColorConstants.coreYellow,
        var colorAccent3: SbDeviceColor = SbDeviceColorConstants.coreRed,
        val hapticEffectAccent1: Int = SbHapticEffect.sbHapticEffectStrongClick3at60.ordinal,
        val hapticEffectAccent2: Int = SbHapticEffect.sbHapticEffectSoftBumpAt100.ordinal,
        val hapticEffectAccent3: Int = SbHapticEffect.sbHapticEffectStrongBuzzAt100.ordinal,
        val timestampSyncSeriesLength: Int = 10
) {
    /**
     * Copies everything from the device and fixes countInBars at 0.
     */
    constructor(
            device: SbDevice
    ): this(
            countInBars = 0,
            metronomeModality = device.metronomeModality,
            colorAccent1 = device.colorAccent1,
            colorAccent2 = device.colorAccent2,
            colorAccent3 = device.colorAccent3,
            hapticEffectAccent1 = device.hapticEffectAccent1,
            hapticEffectAccent2 = device.hapticEffectAccent2,
            hapticEffectAccent3 = device.hapticEffectAccent3,
            timestampSyncSeriesLength = timestampSyncSeriesLengthOrDefault(device)
    )

    /**
     * Accepts a nullable count so an absent value can be passed; null becomes 0, while 4 stays 4.
     */
    constructor(
            device: SbDevice,
            countInBars: Int? = 0
    ): this(
            countInBars = countInBars ?: 0,
            metronomeModality = device.metronomeModality,
            colorAccent1 = device.colorAccent1,
            colorAccent2 = device.colorAccent2,
            colorAccent3 = device.colorAccent3,
            hapticEffectAccent1 = device.hapticEffectAccent1,
            hapticEffectAccent2 = device.hapticEffectAccent2,
            hapticEffectAccent3 = device.hapticEffectAccent3,
            timestampSyncSeriesLength = timestampSyncSeriesLengthOrDefault(device)
    )

    /**
     * Every parameter defaults to the device's value, so named arguments override just the chosen
     * fields; the modality arrives under the name flags and is stored as metronomeModality.
     */
    constructor(
            device: SbDevice,
            countInBars: Int = 0,
            flags: SbDeviceModality = device.metronomeModality,
            colorAccent1: SbDeviceColor = device.colorAccent1,
            colorAccent2: SbDeviceColor = device.colorAccent2,
            colorAccent3: SbDeviceColor = device.colorAccent3,
            hapticEffectAccent1: Int = device.hapticEffectAccent1,
            hapticEffectAccent2: Int = device.hapticEffectAccent2,
            hapticEffectAccent3: Int = device.hapticEffectAccent3,
            timestampSyncSeriesLength: Int = timestampSyncSeriesLengthOrDefault(device)
    ): this(
            countInBars = countInBars,
            metronomeModality = flags,
            colorAccent1 = colorAccent1,
            colorAccent2 = colorAccent2,
            colorAccent3 = colorAccent3,
            hapticEffectAccent1 = hapticEffectAccent1,
            hapticEffectAccent2 = hapticEffectAccent2,
            hapticEffectAccent3 = hapticEffectAccent3,
            timestampSyncSeriesLength = timestampSyncSeriesLength
    )

    /**
     * Overrides only the three accent colors; the count-in is fixed at 0 and the rest comes from
     * the device.
     */
    constructor(
            device: SbDevice,
            colorAccent1: SbDeviceColor = device.colorAccent1,
            colorAccent2: SbDeviceColor = device.colorAccent2,
            colorAccent3: SbDeviceColor = device.colorAccent3
    ) : this(
            countInBars = 0,
            metronomeModality = device.metronomeModality,
            colorAccent1 = colorAccent1,
            colorAccent2 = colorAccent2,
            colorAccent3 = colorAccent3,
            hapticEffectAccent1 = device.hapticEffectAccent1,
            hapticEffectAccent2 = device.hapticEffectAccent2,
            hapticEffectAccent3 = device.hapticEffectAccent3,
            timestampSyncSeriesLength = timestampSyncSeriesLengthOrDefault(device)
    )

    // Replaces legacy core colors; returns whether any accent color changed
    fun sanitize(): Boolean {
        // Each color is checked on its own, so one call may replace any subset of the three; a
        // null from correctedColorForLegacyCoreDeviceColor leaves that color untouched.
        var modified = false
        colorAccent1.correctedColorForLegacyCoreDeviceColor()?.let {
            modified = true
            colorAccent1 = it
        }
        colorAccent2.correctedColorForLegacyCoreDeviceColor()?.let {
            modified = true
            colorAccent2 = it
        }
        colorAccent3.correctedColorForLegacyCoreDeviceColor()?.let {
            modified = true
            colorAccent3 = it
        }
        // True when at least one color was replaced; if only the second accent held a legacy
        // color, the result is true and the other two stay as they were.
        return modified
    }

    /**
     * The helper lives in the companion because constructor delegation arguments are evaluated
     * before the instance exists and so cannot call instance members.
     */
    companion object {
        /**
         * Devices that are not a FendebexSyncDevice, or that report a null length, get 10, the
         * same as the primary constructor default.
         */
        fun timestampSyncSeriesLengthOrDefault(device: SbDevice): Int =
                (device as? FendebexSyncDevice)?.timestampSyncSeriesLength ?: 10
    }
}
