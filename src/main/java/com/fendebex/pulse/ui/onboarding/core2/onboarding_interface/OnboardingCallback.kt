/*
 * Callbacks a host receives from onboarding steps, which pass step names as strings.
 */
package com.fendebex.pulse.ui.onboarding.core2.onboarding_interface

interface OnboardingCallback {
    fun onBackClicked(fromFragment: String? = null)

    fun onClickedNextButton(fromFragment: String? = null, toFragment: String? = null)

    fun onClickedAlertDialogButton(fromFragment: String? = null)

    fun onClickedTutorialVideoButton(fromFragment: String?)

    /**
     * Has an empty default body, so overriding it is optional.
     */
    fun enableGoogleHealthSync() {}
}
