/*
 * Hosts a Compose screen that edits three count-in settings: whether count-in is on, the number of
 * leading bars and voice callouts. The values sit in Compose state, so assigning them recomposes
 * the screen. On view creation they are read from shared preferences. Each update callback returns
 * early on an unchanged value; otherwise it stores the value, writes it to preferences and
 * notifies the activity through OnMetronomeSettingsInteractionListener. The screen's back button
 * and the system back press both leave through navigateBackFromSettings.
 */
package com.fendebex.pulse.ui.settings.app.countin

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.settings.navigation.navigateBackFromSettings
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.interfaces.OnMetronomeSettingsInteractionListener

/**
 * Count-in settings flow for configuring leading bars before metronome playback.
 */
class CountInSettingsFragment : Fragment() {

    /**
     * Set from the hosting activity in onAttach and cleared in onDetach; while it is null, the
     * update methods still save to preferences but skip the notification.
     */
    private var mListener: OnMetronomeSettingsInteractionListener? = null
    /**
     * Compose state, so each assignment in the update methods recomposes CountInSettingsScreen
     * with the new value.
     */
    private var countInNumBars by mutableIntStateOf(1)
    private var isCountInEnabled by mutableStateOf(false)
    private var isCountInVoiceEnabled by mutableStateOf(true)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        loadPersistedSettings()
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // The screen works with a mute flag, so the stored voice-enabled value is inverted
                // here and inverted back in updateMuteVoice. hasMainNavigation is true only when
                // the host is MainActivity.
                CountInSettingsScreen(
                    isCountInEnabled = isCountInEnabled,
                    countInBars = countInNumBars,
                    isMuteVoice = !isCountInVoiceEnabled,
                    onCountInEnabledChange = ::updateCountInEnabled,
                    onCountInBarsChange = ::updateCountInBars,
                    onMuteVoiceChange = ::updateMuteVoice,
                    onBackClick = ::finishScreen,
                    hasMainNavigation = activity is MainActivity
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback is tied to viewLifecycleOwner, so it is removed with the view; it sends the
        // system back press through finishScreen, the same as the on-screen back button.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finishScreen()
                }
            }
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mListener = activity as OnMetronomeSettingsInteractionListener
        } catch (e: ClassCastException) {
            Utils.throwClassCastException(activity, "must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Restores count-in toggles from shared preferences.
     */
    private fun loadPersistedSettings() {
        // A stored value outside 1..3 is clamped, e.g. 5 becomes 3 and 0 becomes 1.
        // DEFAULT_COUNT_IN_BARS is passed as the fallback.
        countInNumBars = SharedPreferencesUtils.getInt(
            context,
            "metronome_count_in_num_bars",
            DEFAULT_COUNT_IN_BARS
        ).coerceIn(MIN_COUNT_IN_BARS, MAX_COUNT_IN_BARS)
        isCountInEnabled = SharedPreferencesUtils.getBoolean(
            context,
            "metronome_count_in_enabled",
            false
        )
        isCountInVoiceEnabled = SharedPreferencesUtils.getBoolean(
            context,
            "metronome_count_in_voice_enabled",
            true
        )
    }

    /**
     * Persists and forwards count-in enablement changes to the listener.
     */
    fun updateCountInEnabled(enabled: Boolean) {
        // The guard keeps the same value from being written to preferences again and sent to the
        // activity twice.
        if (isCountInEnabled == enabled) return
        isCountInEnabled = enabled
        SharedPreferencesUtils.setBoolean(
            context,
            "metronome_count_in_enabled",
            enabled
        )
        mListener?.onMetronomeCountInEnabled(enabled)
    }

    /**
     * Stores the selected number of leading count-in bars and forwards it to the listener.
     */
    fun updateCountInBars(bars: Int) {
        // bars is stored as given; the 1..3 clamp is applied only when the value is loaded.
        if (countInNumBars == bars) return
        countInNumBars = bars
        SharedPreferencesUtils.setInt(
            context,
            "metronome_count_in_num_bars",
            bars
        )
        mListener?.onMetronomeCountInBarsChanged(bars)
    }

    /**
     * Stores whether count-in voice callouts are enabled.
     */
    fun updateMuteVoice(isMuteVoiceEnabled: Boolean) {
        // Example: the screen reports mute = true, so isVoiceEnabled is false, and false is what
        // gets stored and sent to the listener.
        val isVoiceEnabled = !isMuteVoiceEnabled
        if (isCountInVoiceEnabled == isVoiceEnabled) return
        isCountInVoiceEnabled = isVoiceEnabled
        SharedPreferencesUtils.setBoolean(
            context,
            "metronome_count_in_voice_enabled",
            isVoiceEnabled
        )
        mListener?.onMetronomeCountInVoiceEnabled(isVoiceEnabled)
    }

    fun finishScreen() {
        navigateBackFromSettings()
    }

    companion object {
        /**
         * Bounds and fallback for the bar count read in loadPersistedSettings.
         */
        private const val MIN_COUNT_IN_BARS = 1
        private const val MAX_COUNT_IN_BARS = 3
        private const val DEFAULT_COUNT_IN_BARS = 1

        fun newInstance(): CountInSettingsFragment {
            return CountInSettingsFragment()
        }
    }
}
