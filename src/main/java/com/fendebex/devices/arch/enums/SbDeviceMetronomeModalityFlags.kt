/*
 * Converts between SbDeviceModality values and a two-bit mask in which bit 0 is visual and bit 1
 * is haptic, so FULL_OUTPUT is 3. fromModality and toModality invert each other for the masks 0 to
 * 3, which lets the extension functions do bit arithmetic and then map the result back to a
 * modality.
 */
package com.fendebex.devices.arch.enums

import com.fendebex.devices.constants.SbDeviceModality

object SbDeviceMetronomeModalityFlags {
    const val noOutput = 0
    const val visual = 1 shl 0
    const val haptic = 1 shl 1

    fun fromModality(modality: SbDeviceModality): Int {
        return when (modality) {
            SbDeviceModality.FULL_OUTPUT -> visual or haptic
            SbDeviceModality.VISUAL -> visual
            SbDeviceModality.HAPTIC -> haptic
            SbDeviceModality.NO_OUTPUT, SbDeviceModality.UNKNOWN -> noOutput
        }
    }

    /**
     * Any mask outside 0 to 3, such as 4, becomes UNKNOWN, while fromModality turns UNKNOWN into
     * 0, so UNKNOWN round-trips to NO_OUTPUT.
     */
    fun toModality(flags: Int): SbDeviceModality {
        return when (flags) {
            visual or haptic -> SbDeviceModality.FULL_OUTPUT
            visual -> SbDeviceModality.VISUAL
            haptic -> SbDeviceModality.HAPTIC
            noOutput -> SbDeviceModality.NO_OUTPUT
            else -> SbDeviceModality.UNKNOWN
        }
    }
}
