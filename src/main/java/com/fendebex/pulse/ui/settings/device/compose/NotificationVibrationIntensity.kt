/*
 * Two notification vibration strengths, a default level and a prominent one.
 */
package com.fendebex.pulse.ui.settings.device.compose

enum class NotificationVibrationIntensity {
    DEFAULT,
    PROMINENT
}
