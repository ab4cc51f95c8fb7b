/*
 * Shows an onboarding step where the user turns a BPM wheel on the device and sees the current BPM
 * with direction arrows. A local broadcast receiver, registered in onResume and removed in
 * onPause, handles BPM broadcasts. The first broadcast reveals an active next button. Each
 * broadcast whose value differs from the stored one updates the number and highlights the arrow
 * for the direction of change. The next button hands control to the OnboardingCallback kept in the
 * companion, which newInstance or onAttach sets, and the fragment must be built with newInstance
 * because onCreate requires the device argument.
 */
package com.fendebex.pulse.ui.onboarding.pulse.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentOnboardingBpmWheelBinding
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback

class OnboardingWheelFragment : Fragment() {

    private var handler: Handler? = null
    private var device: SbDevice? = null
    /**
     * Last shown BPM, compared with each broadcast value to pick the arrow; a first broadcast of
     * exactly 120 returns early and leaves the layout's text as it is.
     */
    private var bpm: Int = 120

    /**
     * Arrow tints resolved from theme attributes in onCreateView, before the receiver that uses
     * them is registered in onResume.
     */
    private var inactiveColor: Int = 0
    private var activeColor: Int = 0

    /**
     * Set by the first BPM broadcast, so the next button is set up once per fragment instance.
     */
    private var wheelMoved = false

    private lateinit var wheelOnboardingBinding: FragmentOnboardingBpmWheelBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host passes itself to newInstance. A fragment the system rebuilt with a recreated
        // host did not come through newInstance, so it takes the host it attaches to.
        (context as? OnboardingCallback)?.let { onboardingCallBack = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = requireArguments()
        // The device comes from the arguments newInstance builds; if the arguments or the DEVICE
        // entry are absent, this throws.
        device = args.getParcelable<SbDevice>("DEVICE")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Binding view
        wheelOnboardingBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_onboarding_bpm_wheel, container, false)
        activeColor = ContextUtils.resolveColorAttr(requireContext(), R.attr.SBPrimaryColor)
        inactiveColor = ContextUtils.resolveColorAttr(requireContext(), R.attr.SBInactiveColor)
        return wheelOnboardingBinding.root
    }

    override fun onResume() {
        super.onResume()
        // Listening only while resumed means updates arrive after onCreateView has set the binding
        // the receiver writes to.
        context?.let { ContextUtils.registerToLocalReceiver(it, bReceiver, makeIntentFilter()) }
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so each resume registers the same receiver
        // once.
        context?.let { ContextUtils.unregisterFromLocalReceiver(it, bReceiver) }
    }

    /**
     * Bpm change broadcast receiver
     */
    private val bReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                "com.fendebex.pulse.BPM_RECEIVED" -> {
                    if (!wheelMoved) {
                        // Display next button
                        wheelOnboardingBinding.tvOnboardingPulsePlayPauseSuccess.visibility = View.VISIBLE
                        wheelOnboardingBinding.btnWaiting.gone()
                        wheelOnboardingBinding.nextButton.visible()
                        wheelOnboardingBinding.nextButton.apply {
                            isActivated = true
                            isClickable = true
                            setOnClickListener { goToNext() }
                        }
                        wheelMoved = true
                    }

                    // A missing extra reads as 120f. Example: with 120 stored, receiving 121.7
                    // lights the right arrow, dims the left and stores 121, since toInt truncates.
                    val newBpm = intent.getFloatExtra("com.fendebex.pulse.BPM_CHANGE", 120f)
                    // An unchanged value leaves arrows and text as they are.
                    if (newBpm == bpm.toFloat()) { return }
                    else if (newBpm > bpm.toFloat()) {
                        wheelOnboardingBinding.rightArrowView.setColorFilter(activeColor)
                        wheelOnboardingBinding.leftArrowView.setColorFilter(inactiveColor)

                    } else if (newBpm < bpm.toFloat()) {
                        wheelOnboardingBinding.leftArrowView.setColorFilter(activeColor)
                        wheelOnboardingBinding.rightArrowView.setColorFilter(inactiveColor)
                    }

                    bpm = newBpm.toInt()
                    wheelOnboardingBinding.bpmValueView.text = bpm.toString()
                }
                else -> {}
            }
        }
    }

    private fun makeIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.fendebex.pulse.BPM_RECEIVED")
        return intentFilter
    }

    private fun goToNext() {
        // Asks the host to move between these two fixed screen keys; nothing happens if no
        // callback has been set.
        onboardingCallBack?.onClickedNextButton("PulseSetupWheel", "PulseTapTheTempo")
    }

    companion object {
        /**
         * Held in the companion, so it is shared by all instances and the latest newInstance call,
         * or the latest attach to a host, wins.
         */
        private var onboardingCallBack: OnboardingCallback? = null

        /**
         * Stores the callback in the shared companion field before creating the fragment, and
         * packs the device into the arguments that onCreate reads back.
         */
        fun newInstance(device: SbDevice, callBack: OnboardingCallback): OnboardingWheelFragment {
            onboardingCallBack = callBack
            return OnboardingWheelFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("DEVICE", device)
                }
            }
        }
    }

}
