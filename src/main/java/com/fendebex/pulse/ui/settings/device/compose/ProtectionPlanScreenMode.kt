/*
 * Three modes in which a protection plan screen can be shown.
 */
package com.fendebex.pulse.ui.settings.device.compose

enum class ProtectionPlanScreenMode {
    ONBOARDING,
    SETTINGS_PURCHASE,
    ACTIVE
}
