/*
 * Onboarding step that expects the metronome to be toggled twice, play then pause, before it
 * unlocks Next. A receiver, registered from onResume to onPause, counts toggle broadcasts. The
 * first toggle only sets a flag. The second and each later toggle show the success text, swap the
 * waiting button for Next, and wire Next to report the step change through the companion callback.
 * The device arrives through the fragment arguments.
 */
package com.fendebex.pulse.ui.onboarding.pulse.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentOnboardingPlayPauseBinding
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback

class OnboardingPlayPauseFragment : Fragment() {
    private lateinit var onboardingPulsePlayPauseBinding: FragmentOnboardingPlayPauseBinding
    private var device: SbDevice? = null
    /**
     * Per instance and not saved, so a recreated fragment starts the count again; pause and resume
     * keep it because the instance survives. Example: play sets it, then pause unlocks Next.
     */
    private var playPerformed = false

    companion object {
        private var onboardingCallBack: OnboardingCallback? = null
        /**
         * The device travels in arguments and survives recreation. The callback is held in the
         * companion and is replaced by each call, and by each attach to a host.
         */
        fun newInstance(device: SbDevice, callBack: OnboardingCallback): OnboardingPlayPauseFragment {
            onboardingCallBack = callBack
            return OnboardingPlayPauseFragment().also { fragment ->
                Bundle().apply {
                    // The key must match the one read in onCreate.
                    putParcelable("DEVICE", device)
                    fragment.arguments = this
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host passes itself to newInstance. A fragment the system rebuilt with a recreated
        // host did not come through newInstance, so it takes the host it attaches to.
        (context as? OnboardingCallback)?.let { onboardingCallBack = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if no bundle is set, and newInstance always sets one; a missing
        // entry leaves device null.
        device = requireArguments().getParcelable<SbDevice>("DEVICE") ?: return
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        onboardingPulsePlayPauseBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_onboarding_play_pause,
            container,
            false
        )
        return onboardingPulsePlayPauseBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back arrow sits inside the included header layout, so it is looked up by id there.
        val backButton = onboardingPulsePlayPauseBinding.header.findViewById<ImageView>(R.id.backButton)
        backButton.setOnClickListener {
            // Delegates to the host activity's back handling; when detached, the click does
            // nothing.
            activity?.onBackPressed() ?: return@setOnClickListener
        }
    }

    private val bReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.fendebex.pulse.ACTION_METRONOME_ON_OFF" -> {
                    // The first toggle starts playback; the second one (pause) completes the step
                    if (!playPerformed) {
                        // Only the first toggle returns here; the flag is never reset, so every
                        // later toggle takes the else branch.
                        playPerformed = true
                        return
                    } else {
                        onboardingPulsePlayPauseBinding.tvOnboardingPulsePlayPauseSuccess.visibility = View.VISIBLE
                        onboardingPulsePlayPauseBinding.btnWaiting.gone()
                        onboardingPulsePlayPauseBinding.nextButton.visible()
                        with(onboardingPulsePlayPauseBinding.nextButton) {
                            isActivated = true
                            isClickable = true
                            setOnClickListener {
                                goToNext()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Toggles made while paused are not counted. So if play happened then, two more toggles
        // are needed after resuming.
        context?.let { ContextUtils.registerToLocalReceiver(it, bReceiver, makeIntentFilter()) }
    }

    override fun onPause() {
        super.onPause()
        context?.let { ContextUtils.unregisterFromLocalReceiver(it, bReceiver) }
    }

    private fun makeIntentFilter(): IntentFilter {
        val resIntentFilter = IntentFilter()
        resIntentFilter.addAction("com.fendebex.pulse.ACTION_METRONOME_ON_OFF")
        return resIntentFilter
    }

    private fun goToNext() {
        // Does nothing if no callback is stored; otherwise reports moving from PulseStartAndPause
        // to PulseTapTheTempo.
        onboardingCallBack?.onClickedNextButton(
            "PulseStartAndPause",
            "PulseTapTheTempo"
        )
    }
}
