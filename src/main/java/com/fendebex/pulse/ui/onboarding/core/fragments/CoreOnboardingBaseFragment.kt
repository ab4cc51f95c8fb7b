/*
 * Gives each onboarding screen fragment its step number, which is stored both in the fragment
 * arguments and in a companion variable that every subclass shares. On creation the step is read
 * back from the arguments, so setScreenTypeAsFragmentArgument must run before the fragment is
 * created. Navigation is forwarded to the hosting activity, which is held as listener between
 * attach and detach. The action link opens a video chosen by the current step.
 */
package com.fendebex.pulse.ui.onboarding.core.fragments

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fendebex.pulse.ui.onboarding.core.CoreOnboardingActivity
import com.fendebex.pulse.ui.onboarding.core.CoreOnboardingStep
import com.fendebex.pulse.utilities.Utils

abstract class CoreOnboardingBaseFragment : Fragment(), CoreOnboardingFragmentContract {

    companion object {
        // Shared across all onboarding fragments; holds the ordinal of the current step
        var onboardingStep: Int = CoreOnboardingStep.STEP_CORE_INTRO.ordinal
    }

    private val ARG_ONBOARDING_STEP = "onboardingStep"

    /**
     * Set only when the host is CoreOnboardingActivity; otherwise it stays null and
     * navigateToNextScreen does nothing.
     */
    var listener: OnCoreOnboardingFragmentInteractionWithActivity? = null

    override fun setScreenTypeAsFragmentArgument(onboardingStepArg: Int) {
        onboardingStep = onboardingStepArg
        arguments = Bundle().apply {
            putInt(ARG_ONBOARDING_STEP, onboardingStepArg)
        }
    }

    override fun loadScreenTypeFromFragmentArgument() {
        // Without arguments the shared step keeps whatever value was last set; a bundle lacking
        // the key yields 0.
        arguments?.let {
            onboardingStep = it.getInt(ARG_ONBOARDING_STEP)
        }
    }

    override fun navigateToNextScreen() {
        listener?.navigateToNextScreen()
    }

    override fun onActionLinkClicked() {
        var youtubeId = "fTNhARPi-oA"
        // Prefers this fragment's own argument and falls back to the shared onboardingStep when
        // there are no arguments or no key; unlisted steps keep the default id.
        when (arguments?.getInt(ARG_ONBOARDING_STEP, onboardingStep) ?: onboardingStep) {
            CoreOnboardingStep.STEP_SCANNING_DEVICES.ordinal -> youtubeId = "ypBxseKfH68"
            CoreOnboardingStep.STEP_METRONOME_APP.ordinal -> youtubeId = "6eUIafNnQs4"
            CoreOnboardingStep.STEP_RHYTHM_SETUP.ordinal -> youtubeId = "6eUIafNnQs4"
            CoreOnboardingStep.STEP_ON_RIG.ordinal -> youtubeId = "fTNhARPi-oA"
            CoreOnboardingStep.STEP_PLAY_PAUSE.ordinal -> youtubeId = "6eUIafNnQs4"
            CoreOnboardingStep.STEP_TAP_TEMPO.ordinal -> youtubeId = "6eUIafNnQs4"
            CoreOnboardingStep.STEP_APP_MENU.ordinal -> youtubeId = "Gm_UHX9jLwQ"
            CoreOnboardingStep.STEP_LOCATION.ordinal -> youtubeId = "fTNhARPi-oA"
            CoreOnboardingStep.STEP_TUNER_MOUNT.ordinal -> youtubeId = "PeXlarWjgSM"
            CoreOnboardingStep.STEP_TUNING_NOW.ordinal -> youtubeId = "PeXlarWjgSM"
        }
        Utils.openYouTubeVideoWithApiOrBrowser(youtubeId, requireActivity())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CoreOnboardingActivity) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadScreenTypeFromFragmentArgument()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
