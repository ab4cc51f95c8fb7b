/*
 * Lists the two vibration patterns an alarm settings state can select.
 */
package com.fendebex.pulse.ui.settings.device.compose

enum class AlarmVibrationPattern {
    GRADUAL_BUILD_UP,
    INSTANT_PEAK,
}
