/*
 * Provides a settings screen where the user tunes a stored audio latency offset in milliseconds
 * with a slider, plus and minus buttons or a reset link. Each change is saved to shared
 * preferences and passed to the host activity's listener. The slider position is the offset
 * shifted by 300, so progress 300 means 0 ms. While the view exists, the metronome is unmuted and
 * latency test mode is switched on by interaction. Leaving turns test mode off and mutes again if
 * the saved mute flag was set. Rhythm data from the event hub reshapes the accent marker, and tick
 * broadcasts animate it.
 */
package com.fendebex.pulse.ui.settings.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentLatencySettingsBinding
import com.fendebex.pulse.ui.metronome.events.MetronomeEventHub
import com.fendebex.pulse.ui.settings.navigation.navigateBackFromSettings
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.interfaces.OnMetronomeSettingsInteractionListener
import kotlinx.coroutines.launch

class LatencyOffsetSettingsFragment : Fragment() {
    companion object {
        fun newInstance(): LatencyOffsetSettingsFragment {
            return LatencyOffsetSettingsFragment()
        }
    }

    /** An offset of this amount translates to a latency adjustment of 0ms  */
    private val MAXIMUM_TOTAL_SLIDER_VALUE = 300

    /**
     * Resolved from the theme in onViewCreated; the receiver uses it when a broadcast carries
     * color -1000.
     */
    var tickColor: Int = 0
    /**
     * Read from the "metronome_mute" preference in onViewCreated and checked in onDestroyView.
     */
    var shouldMuteOnExit: Boolean = false
    /**
     * Four-beat pattern drawn until the event hub delivers real rhythm data.
     */
    var accents = intArrayOf(1, 0, 0, 0)

    /**
     * Set in onAttach; later code uses !!, so the host must implement the interface before the
     * view is created.
     */
    var mListener: OnMetronomeSettingsInteractionListener? = null

    private lateinit var binding: FragmentLatencySettingsBinding;

    /**
     * Every read and write goes to the "audio_latency_adjustment" preference with default 0, so
     * the value outlives this fragment.
     */
    private var audioLatency: Int
        get() = SharedPreferencesUtils.getInt(context, "audio_latency_adjustment", 0)
        set(value) {
            SharedPreferencesUtils.setInt(context, "audio_latency_adjustment", value)
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the listener lands in the ClassCastException branch,
            // which is handed to Utils.
            mListener = activity as OnMetronomeSettingsInteractionListener
        } catch (e: ClassCastException) {
            Utils.throwClassCastException(activity, "must implement OnFragmentInteractionListener")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentLatencySettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the tickColor attribute from the activity theme, falling back to black; recycle
        // releases the TypedArray.
        var ta = requireActivity().obtainStyledAttributes(intArrayOf(com.fendebex.commons.R.attr.tickColor))
        tickColor = ta.getColor(0, Color.BLACK)
        ta.recycle()

        binding.valueView.text = String.format("%d ms", audioLatency)

        binding.tvReset.setOnClickListener {
            audioLatency = 0
            // Progress 300 maps back to 0 ms; a programmatic change reports fromUser false, so the
            // slider listener does not save it again.
            binding.sbLatency.progress = MAXIMUM_TOTAL_SLIDER_VALUE
            mListener!!.onLatencyAdjustment(audioLatency)
            binding.valueView.text = String.format("%d ms", audioLatency)
        }

        binding.vAccent.initAccentMarker(4, accents, false)

        // A stored -20 gives progress 280; a stored 15 gives 315.
        binding.sbLatency.progress = audioLatency + MAXIMUM_TOTAL_SLIDER_VALUE
        binding.sbLatency.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress 250 becomes -50 ms. The fromUser check keeps button and reset
                    // updates from being handled twice.
                    audioLatency = progress - MAXIMUM_TOTAL_SLIDER_VALUE
                    mListener!!.onLatencyAdjustment(audioLatency)
                    binding.valueView.text = String.format("%d ms", audioLatency)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Test mode starts when dragging begins; nothing on stop turns it off, so it stays
                // on until the screen is left.
                mListener!!.onLatencyTest(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        // Unmutes so the user hears clicks while adjusting the offset.
        mListener!!.onMetronomeMute(false)
        // Remember whether the metronome was muted, so it can be muted again when we exit this fragment.
        shouldMuteOnExit = SharedPreferencesUtils.getBoolean(requireContext(), "metronome_mute", false)

        binding.ivPositive.setOnClickListener {
            // Each tap moves the offset by 1 ms, then moves the slider to match.
            audioLatency = audioLatency + 1
            binding.sbLatency.progress = audioLatency + MAXIMUM_TOTAL_SLIDER_VALUE
            mListener!!.onLatencyTest(true)
            mListener!!.onLatencyAdjustment(audioLatency)
            binding.valueView.text = String.format("%d ms", audioLatency)

        }
        binding.ivNegative.setOnClickListener {
            audioLatency = audioLatency - 1
            binding.sbLatency.progress = audioLatency + MAXIMUM_TOTAL_SLIDER_VALUE
            mListener!!.onLatencyTest(true)
            mListener!!.onLatencyAdjustment(audioLatency)
            binding.valueView.text = String.format("%d ms", audioLatency)
        }


        setOnBackPressedCallBack()

        // The header may not contain this view; then no click listener is attached.
        val backBtn = binding.headerView.findViewById<View>(R.id.backButton)
        backBtn?.setOnClickListener {
            mListener?.onLatencyTest(false)
            this@LatencyOffsetSettingsFragment.navigateBackFromSettings()
        }


        // Collection runs only while the view is at least STARTED. It is cancelled on stop and
        // restarted on start. Null values are skipped, and isOnPreset picks loadRhythm over
        // composeRhythm.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // look for rhythm changes delivered by hub
                    MetronomeEventHub.metronomeData.collect { data ->
                        if (data == null) return@collect
                        if (data.isOnPreset) {
                            binding.vAccent.initAccentMarker(data.loadRhythm.numerator, data.loadRhythm.accents, true)
                        } else {
                            binding.vAccent.initAccentMarker(data.composeRhythm.numerator, data.composeRhythm.accents, true)
                        }
                    }
                }

            }
        }
    }

    private fun setOnBackPressedCallBack() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Handle the back button press
                mListener?.onLatencyTest(false)
                this@LatencyOffsetSettingsFragment.navigateBackFromSettings()
            }
        }
        val dispatcher = requireActivity().onBackPressedDispatcher
        // Bound to the view lifecycle, so the callback is removed when the view is destroyed.
        dispatcher.addCallback(viewLifecycleOwner, callback)
    }

    ///
    /// Receives metronome ticks to animate the accent marker
    ///
    private val bReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Missing extras default to duration 1, measure 1 and color 3.
            if (action == "com.fendebex.pulse.TICK") {
                val duration = intent.getIntExtra("com.fendebex.pulse.DURATION", 1)
                val measure = intent.getIntExtra("com.fendebex.pulse.MEASURE", 1)
                val colorId = intent.getIntExtra("com.fendebex.pulse.COLOR", 3)
                // A color of -1000 means the theme's tick color is used
                binding.vAccent.tick(measure, duration, if (colorId == -1000) tickColor else colorId)
            }

        }
    }

    override fun onStart() {
        super.onStart()
        // Registration here pairs with removal in onStop, so ticks animate the marker only while
        // the fragment is started.
        ContextUtils.registerToLocalReceiver(activity, bReceiver, makeIntentFilter())
    }

    override fun onStop() {
        ContextUtils.unregisterFromLocalReceiver(activity, bReceiver)
        super.onStop()
    }

    override fun onDestroyView() {
        // Runs however the screen is left, so test mode ends even without the back handlers; the
        // saved mute state is then restored.
        mListener?.onLatencyTest(false)
        // Mute again if the metronome was muted before
        if (shouldMuteOnExit) {
            mListener?.onMetronomeMute(true)
        }
        super.onDestroyView()
    }

    private fun makeIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.fendebex.pulse.TICK")
        return intentFilter
    }
}
