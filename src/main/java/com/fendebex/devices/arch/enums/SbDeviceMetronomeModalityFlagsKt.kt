/*
 * Adds or clears output bits on a modality by converting it to its flag mask, combining the bits,
 * and converting back through SbDeviceMetronomeModalityFlags.
 */
@file:JvmName("SbDeviceMetronomeModalityFlagsKt")

package com.fendebex.devices.arch.enums

import com.fendebex.devices.constants.SbDeviceModality

fun SbDeviceModality.insert(flags: Int): SbDeviceModality {
    return (SbDeviceMetronomeModalityFlags.fromModality(this) or flags)
        .let(SbDeviceMetronomeModalityFlags::toModality)
}

fun SbDeviceModality.remove(flags: Int): SbDeviceModality {
    val currentFlags = SbDeviceMetronomeModalityFlags.fromModality(this)

    return when(this) {
        // Only FULL_OUTPUT uses xor here: removing haptic gives 3 xor 2 = 1, which is VISUAL.
        SbDeviceModality.FULL_OUTPUT -> SbDeviceMetronomeModalityFlags.toModality(currentFlags xor flags)
        else -> if (currentFlags == flags) {
            SbDeviceModality.NO_OUTPUT
        } else {
            this
        }
    }
}
