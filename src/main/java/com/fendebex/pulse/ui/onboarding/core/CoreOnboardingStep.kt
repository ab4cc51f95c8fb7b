/*
 * Ordered onboarding steps whose ordinals serve as step numbers, so STEP_CORE_INTRO is 0,
 * STEP_SCANNING_DEVICES is 3, STEP_COMPLETED is 17, and the declaration order defines navigation.
 */
package com.fendebex.pulse.ui.onboarding.core

enum class CoreOnboardingStep {
    STEP_CORE_INTRO,
    STEP_CHARGING,
    STEP_BLUETOOTH_PERMISSION,
    STEP_SCANNING_DEVICES,
    STEP_WRIST_PLACEMENT,
    STEP_DB_ALARM,
    STEP_NOTIFICATIONS_PERMISSION,
    STEP_LIGHTS,
    STEP_ON_RIG,
    STEP_APP_MENU,
    STEP_METRONOME_APP,
    STEP_RHYTHM_SETUP,
    STEP_PLAY_PAUSE,
    STEP_TAP_TEMPO,
    STEP_LOCATION,
    STEP_TUNER_MOUNT,
    STEP_TUNING_NOW,
    STEP_COMPLETED
}
