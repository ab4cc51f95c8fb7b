/*
 * Onboarding step that waits for a BPM-received broadcast and then unlocks the Next button. Its
 * receiver is registered only while the fragment is resumed. On a matching broadcast it shows the
 * success text, swaps the waiting button for Next, and wires Next to report the step change
 * through the callback shared in the companion.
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
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentOnboardingBpmTapBinding
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback

class OnboardingBpmTapFragment : Fragment() {
    /**
     * Set in onCreateView; the receiver touches it only while resumed, when the view already
     * exists.
     */
    private lateinit var bpmTapOnboardingBinding: FragmentOnboardingBpmTapBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host passes itself to newInstance. A fragment the system rebuilt with a recreated
        // host did not come through newInstance, so it takes the host it attaches to.
        (context as? OnboardingCallback)?.let { onboardingCallBack = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        bpmTapOnboardingBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_onboarding_bpm_tap,
            container,
            false
        )
        return bpmTapOnboardingBinding.root
    }

    /**
     * Matches on the action string alone; a repeated broadcast reapplies the same views and
     * listener, so extra broadcasts change nothing.
     */
    private val bReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                "com.fendebex.pulse.BPM_RECEIVED" -> {
                    bpmTapOnboardingBinding.tvOnboardingPulsePlayPauseSuccess.visibility = View.VISIBLE
                    bpmTapOnboardingBinding.nextButton.visible()
                    bpmTapOnboardingBinding.btnWaiting.gone()
                    with(bpmTapOnboardingBinding.nextButton) {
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

    override fun onResume() {
        super.onResume()
        // Registered on resume and removed on pause, so a broadcast arriving while paused is
        // missed and the step keeps waiting for the next one.
        context?.let { ContextUtils.registerToLocalReceiver(it, bReceiver, makeIntentFilter()) }
    }

    override fun onPause() {
        super.onPause()
        context?.let { ContextUtils.unregisterFromLocalReceiver(it, bReceiver) }
    }

    private fun makeIntentFilter(): IntentFilter {
        val resIntentFilter = IntentFilter()
        resIntentFilter.addAction("com.fendebex.pulse.BPM_RECEIVED")
        return resIntentFilter
    }

    private fun goToNext() {
        // Null-safe call: with no stored callback the click does nothing. Otherwise it reports
        // moving from PulseTapTheTempo to AddTryOutDifferentLocationsPulseFragment.
        onboardingCallBack?.onClickedNextButton(
            "PulseTapTheTempo",
            "AddTryOutDifferentLocationsPulseFragment"
        )
    }

    companion object {
        private var onboardingCallBack: OnboardingCallback? = null

        /**
         * The callback lives in the companion, so all instances share it and each call, or each
         * attach to a host, replaces it.
         */
        fun newInstance(callBack: OnboardingCallback): OnboardingBpmTapFragment {
            onboardingCallBack = callBack
            return OnboardingBpmTapFragment()
        }
    }
}
