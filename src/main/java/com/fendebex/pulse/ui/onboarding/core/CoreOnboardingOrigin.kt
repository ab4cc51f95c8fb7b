/*
 * Where onboarding was launched from; ordinals travel as Int intent extras, so reordering the
 * entries changes what each number means.
 */
package com.fendebex.pulse.ui.onboarding.core

enum class CoreOnboardingOrigin {
    ORIGIN_UNKNOWN,
    ORIGIN_FIRST_USE,
    ORIGIN_MAIN_SETTINGS
}
