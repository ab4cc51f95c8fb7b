/*
 * Operations every onboarding fragment offers for storing its step, navigating and handling its
 * action controls.
 */
package com.fendebex.pulse.ui.onboarding.core.fragments

interface CoreOnboardingFragmentContract {
    fun setScreenTypeAsFragmentArgument(onboardingStepArg: Int)
    fun loadScreenTypeFromFragmentArgument()
    fun navigateToNextScreen()
    fun onActionButtonClicked()
    fun onActionLinkClicked()
}
