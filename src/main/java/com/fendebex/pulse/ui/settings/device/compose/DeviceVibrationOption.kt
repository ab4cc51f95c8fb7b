/*
 * Pairs an icon resource id and a label with an integer haptic ordinal.
 */
package com.fendebex.pulse.ui.settings.device.compose

data class DeviceVibrationOption(
    val iconResId: Int,
    val label: String,
    val hapticOrdinal: Int
)
