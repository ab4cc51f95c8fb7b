/*
 * Lets core onboarding fragments ask their activity to change steps, with a transition animation,
 * and report radio-button and switch changes for a step.
 */
package com.fendebex.pulse.ui.onboarding.core.fragments

import com.fendebex.commons.constants.SbTransactionAnimationType

interface OnCoreOnboardingFragmentInteractionWithActivity {
    fun navigateToPreviousScreen()

    fun navigateToNextScreen()

    fun navigateToStep(onboardingStep: Int, animation: SbTransactionAnimationType)

    fun onRadioButtonInteraction(onboardingStep: Int, isSelected: Boolean)

    fun onSwitchInteraction(onboardingStep: Int, isChecked: Boolean)
}
