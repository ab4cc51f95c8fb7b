/*
 * Builds the app settings screen by filling each row of the inflated binding with a label read
 * from shared preferences or helper classes, then wiring row clicks to navigation actions and
 * switch toggles to preference writes. Every getter-backed property calls into
 * SharedPreferencesUtils or a helper again on each access rather than caching a value in the
 * fragment. setupConfigurations depends on the binding assigned in onCreateView, so it runs from
 * onViewCreated. Both the on-screen back button and the system back action finish the hosting
 * activity rather than popping the navigation stack, and the MIDI row checks device support before
 * navigating.
 */
package com.fendebex.pulse.ui.settings.app

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.fendebex.commons.R
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.DeviceUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.pulse.R as PulseR
import com.fendebex.pulse.databinding.FragmentAppSettingsBinding
import com.fendebex.pulse.ui.debug_screen.DebugScreenActivity
import com.fendebex.pulse.ui.settings.SettingsActivity
import com.fendebex.pulse.ui.settings.app.language.LanguageLocaleHelper
import com.fendebex.pulse.ui.settings.app.launch.LaunchScreenPreference
import com.fendebex.pulse.ui.settings.app.wheel.MetronomeWheelPreference
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.user.utils.ParseUserUtils
import java.util.Locale

/**
 * The Ableton Link row casts requireActivity() to SettingsActivity, so hosting this fragment in
 * any other activity would throw ClassCastException when that row is clicked.
 */
class AppSettingsFragment : Fragment() {

    /**
     * Assigned in onCreateView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentAppSettingsBinding

    /**
     * Key "metronome_mute", default false; setupConfigurations reads it twice, once for the label
     * and once for the active state.
     */
    private val isMetronomeMuted: Boolean
        get() = SharedPreferencesUtils.getBoolean(context, "metronome_mute", false)

    /**
     * Returns the locale code provided by [LanguageLocaleHelper]
     */
    private val localeCode: String
        get() = LanguageLocaleHelper.getLocaleCode(requireContext())

    /**
     * Returns the `R.array.LANGUAGE_SETTINGS_ARRAY` item label at the
     * `R.array.LANGUAGE_CODE_ARRAY` index matching the display locale code, otherwise the
     * display language of [localeCode], or the default display language as a fallback
     */
    private val currentLanguageLabel: String
        get() {
            // Labels and codes are parallel arrays, so the same index pairs a display label with
            // its language code.
            val labels = resources.getStringArray(R.array.LANGUAGE_SETTINGS_ARRAY)
            val codes = resources.getStringArray(R.array.LANGUAGE_CODE_ARRAY)
            val currentDisplay = LanguageLocaleHelper.getDisplayLocaleCode(requireContext())
            // Limiting the loop to the shorter array keeps a length mismatch from indexing past
            // the end of either array.
            val count = minOf(labels.size, codes.size)
            for (i in 0 until count) {
                // Each code is normalised with toLanguageArrayForm before comparing, and the first
                // match wins.
                if (LanguageLocaleHelper.toLanguageArrayForm(codes[i]) == currentDisplay) {
                    return labels[i]
                }
            }

            // Reached only when no array entry matches the display locale code.
            val code: String = localeCode
            // A blank code skips parsing; otherwise, for example, code "de" under an English
            // default locale yields "German".
            return if (code.isBlank().not()) {
                try {
                    val displayLanguage: String = Locale.forLanguageTag(code).getDisplayLanguage()
                    displayLanguage
                } catch (e: Exception) {
                    Locale.getDefault().getDisplayLanguage()
                }
            } else {
                Locale.getDefault().getDisplayLanguage()
            }
        }

    private val isAlwaysScreenEnabled: Boolean
        get() = SharedPreferencesUtils.getBoolean(context, "screen_on", false)

    private val isMidiEnabled: Boolean
        get() = SharedPreferencesUtils.getBoolean(context, "midi_enabled", false)

    private val audioLatency: Int
        get() = SharedPreferencesUtils.getInt(context, "audio_latency_adjustment", 0)

    private val isAbletonLinkEnabled: Boolean
        get() = SharedPreferencesUtils.getBoolean(context, "ableton_link_enabled", false)

    private val bpmWheelPreference: MetronomeWheelPreference
        get() = MetronomeWheelPreference.get(requireContext())

    private val launchScreenPreference: LaunchScreenPreference
        get() = LaunchScreenPreference.get(requireContext())

    /**
     * The argument is the muted flag, so true returns the disabled label and false the enabled
     * label, the inverse of getOnOffLabel.
     */
    private fun getOnOffLabelForMetronomeSound(isEnabled: Boolean): String {
        return if (isEnabled) {
            getString(R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED)
        } else {
            getString(R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED)
        }
    }

    private fun getThemeLabel(): String {
        // A missing key is treated as "dark_theme".
        val themeMode = SharedPreferencesUtils.getString(context, "theme_mode", "dark_theme")
        return when (themeMode) {
            "light_theme" -> getString(R.string.THEME_LIGHT_IDENTIFIER)
            "system_theme" -> getString(R.string.THEME_MATCH_IDENTIFIER)
            "dark_theme" -> getString(R.string.THEME_DARK_IDENTIFIER)
            else -> if (isLightTheme) {
                getString(R.string.THEME_LIGHT_IDENTIFIER)
            } else {
                getString(R.string.THEME_DARK_IDENTIFIER)
            }
        }
    }

    private fun getOnOffLabel(isEnabled: Boolean): String {
        return if (isEnabled) {
            getString(R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED)
        } else {
            getString(R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED)
        }
    }

    /**
     * Labels are computed once per call, so they show changes made in sub-screens only when this
     * runs again from onViewCreated.
     */
    private fun setupConfigurations() {
        binding.itemThemeSettings.textSettingValue = getThemeLabel()
        binding.itemThemeSettings.setOnClickListener {
            findNavController().navigate(PulseR.id.action_fragmentAppSettings_to_fragmentAppTheme)
        }

        binding.itemBpmDial.textSettingValue = getString(bpmWheelPreference.displayLabelRes)
        binding.itemBpmDial.setOnClickListener {
            findNavController().navigate(PulseR.id.action_fragmentAppSettings_to_fragmentWheelSetting)
        }

        // Read straight from preferences rather than through a property; default false.
        val footPedalEnabled = SharedPreferencesUtils
            .getBoolean(context, "foot_pedal_enabled", false)
        binding.itemFootPedalInputs.textSettingValue = getOnOffLabel(footPedalEnabled)
        binding.itemFootPedalInputs.textSettingIsActive = footPedalEnabled
        binding.itemFootPedalInputs.setOnClickListener {
            findNavController().navigate(PulseR.id.action_fragmentAppSettings_to_fragmentFootPedalInputMenu)
        }

        binding.itemMetronomeSounds.textSettingValue = getOnOffLabelForMetronomeSound(isMetronomeMuted)
        // The row is shown as active when sound is not muted.
        binding.itemMetronomeSounds.textSettingIsActive = isMetronomeMuted.not()
        binding.itemMetronomeSounds.setOnClickListener {
            findNavController().navigate(PulseR.id.action_fragmentAppSettings_to_fragmentToneSettings)
        }

        // The checked state is set before the listener is attached, so restoring it does not write
        // the preference or touch the window flags.
        binding.itemAlwaysOn.getSwitch().isChecked = isAlwaysScreenEnabled
        binding.itemAlwaysOn.getSwitch().setOnCheckedChangeListener { _, isChecked ->
            setAlwaysScreenEnabled(isChecked)
            // The stored value persists, while the flag change here applies immediately to the
            // current activity window; with no activity attached only the preference is written.
            if (isChecked) {
                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        // Defaults to true, unlike most toggles here.
        binding.itemMetronomeHaptics.getSwitch().isChecked = isHapticsEnabled
        binding.itemMetronomeHaptics.getSwitch().setOnCheckedChangeListener { _, isChecked ->
            isHapticsEnabled = isChecked
        }

        binding.itemMetronomeCountIn.textSettingValue = getOnOffLabel(isCountInEnabled)
        binding.itemMetronomeCountIn.textSettingIsActive = isCountInEnabled
        binding.itemMetronomeCountIn.setOnClickListener {
            findNavController().navigate(PulseR.id.action_fragmentAppSettings_to_fragmentCountInSettings)
        }

        // The stored integer is shown as is, so 25 renders as "25 ms" and the default 0 as "0 ms".
        binding.itemLatencyOffset.textSettingValue = "$audioLatency ms"
        binding.itemLatencyOffset.setOnClickListener {
            findNavController().navigate(PulseR.id.action_fragmentAppSettings_to_fragmentLatencySettings)
        }

        // This row uses the icon-style value fields rather than the text fields.
        binding.itemAbletonLink.iconSettingsValue = getOnOffLabel(isAbletonLinkEnabled)
        binding.itemAbletonLink.iconIsActive = isAbletonLinkEnabled
        binding.itemAbletonLink.setOnClickListener {
            // The peer count is fetched at click time and passed under
            // "abletonLinkNumPeersConnected", so the destination must read that same key.
            val numPeers = (requireActivity() as SettingsActivity).abletonLinkNumPeersConnected()
            val bundle = Bundle().apply {
                putInt("abletonLinkNumPeersConnected", numPeers)
            }
            findNavController().navigate(PulseR.id.action_fragmentAppSettings_to_fragmentAbletonSettings, bundle)
        }

        binding.itemMidi.iconSettingsValue = getOnOffLabel(isMidiEnabled)
        binding.itemMidi.iconIsActive = isMidiEnabled
        binding.itemMidi.setOnClickListener {
            onGoToMidiSettingsIfSupported()
        }

        // The stored alias string is shown directly, defaulting to the classic icon display name.
        binding.itemAppIcon.textSettingValue = appIconAlias
        binding.itemAppIcon.textSettingIsActive = false
        binding.itemAppIcon.setOnClickListener {
            findNavController().navigate(PulseR.id.action_fragmentAppSettings_to_fragmentAppIconSettings)
        }

        binding.itemMetronomeVisualEffects.textSettingValue = getOnOffLabel(isMetronomeVisualEffectsEnabled)
        binding.itemMetronomeVisualEffects.textSettingIsActive = isMetronomeVisualEffectsEnabled
        binding.itemMetronomeVisualEffects.setOnClickListener {
            findNavController().navigate(PulseR.id.action_fragmentAppSettings_to_fragmentAccentSettings)
        }

        binding.itemAppLanguage.textSettingValue = currentLanguageLabel
        binding.itemAppLanguage.textSettingIsActive = false
        binding.itemAppLanguage.setOnClickListener {
            findNavController().navigate(PulseR.id.action_fragmentAppSettings_to_fragmentLanguageSettings)
        }

        // The launch screen preference supplies its own string resource for the label.
        binding.itemLaunchScreen.textSettingValue = getString(launchScreenPreference.displayLabelRes)
        binding.itemLaunchScreen.setOnClickListener {
            findNavController().navigate(PulseR.id.action_fragmentAppSettings_to_fragmentLaunchScreen)
        }

        // The switch is wired before the visibility check, so the listener exists even when the
        // row is then hidden.
        binding.itemPracticeSessions.getSwitch().isChecked = isAutoTrackingEnabled
        binding.itemPracticeSessions.getSwitch().setOnCheckedChangeListener { _, isChecked ->
            isAutoTrackingEnabled = isChecked
        }
        // Hidden when there is no current user or the user is not registered.
        if (ParseUserUtils().getCurrentUser() == null || ParseUtils().isRegistered().not()) {
            // auto tracking is only shown to logged in, registered users
            binding.itemPracticeSessions.gone()
        }

        // These two rows are always hidden on this screen.
        binding.itemTunerInterface.gone()
        binding.itemAppNotifications.gone()
    }

    /**
     * Uses the classic display name as the default so a fresh install shows a readable label.
     */
    private var appIconAlias: String
        get() = SharedPreferencesUtils.getString(
            context,
            "metronome_app_icon_settings",
            getString(R.string.APP_ICON_DISPLAY_NAME_CLASSIC)
        )
        set(value) {
            SharedPreferencesUtils.setString(context, "metronome_app_icon_settings", value)
        }

    /**
     * Writes the same "screen_on" key that isAlwaysScreenEnabled reads.
     */
    private fun setAlwaysScreenEnabled(alwaysOnForStandardMetronome: Boolean) {
        SharedPreferencesUtils.setBoolean(
            context,
            "screen_on",
            alwaysOnForStandardMetronome
        )
    }

    /**
     * Defaults to true when the key has never been written.
     */
    private var isMetronomeVisualEffectsEnabled: Boolean
        get() = SharedPreferencesUtils.getBoolean(context, "metronome_visual_settings_enabled", true)
        set(visualEffectsEnabled) {
            SharedPreferencesUtils.setBoolean(context, "metronome_visual_settings_enabled", visualEffectsEnabled)
        }

    /**
     * Writing also recreates the activity, so the theme change is applied by reloading the screen.
     */
    private var isLightTheme: Boolean
        get() = SharedPreferencesUtils.getBoolean(context, "light_theme", false)
        set(value) {
            SharedPreferencesUtils.setBoolean(context, "light_theme", value)
            activity?.recreate()
        }

    private var isCountInEnabled: Boolean
        get() = SharedPreferencesUtils.getBoolean(context, "metronome_count_in_enabled", false)
        set(countInEnabled) {
            SharedPreferencesUtils.setBoolean(context, "metronome_count_in_enabled", countInEnabled)
        }

    /**
     * Delegated to TrackingManager instead of a preference key read here.
     */
    private var isAutoTrackingEnabled: Boolean
        get() = TrackingManager.isAutoTrackingEnabled(context)
        set(autoTrackingEnabled) {
            TrackingManager.setAutoTrackingStatus(autoTrackingEnabled, context)
        }

    private var isHapticsEnabled: Boolean
        get() = SharedPreferencesUtils.getBoolean(context, "metronome_haptics", true)
        set(hapticsEnabled) {
            SharedPreferencesUtils.setBoolean(context, "metronome_haptics", hapticsEnabled)
        }

    private fun openDebugScreen() {
        val intent = Intent(requireActivity(), DebugScreenActivity::class.java)
        startActivity(intent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentAppSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must follow onCreateView, since every row access goes through the binding assigned
        // there.
        setupConfigurations()
        // Back button handling
        val backButton = view.findViewById<View>(PulseR.id.backButton)
        // Finishes the whole settings activity rather than navigating back within the graph.
        backButton.setOnClickListener {
            activity?.finish()
        }
        // Bound to viewLifecycleOwner so the callback is removed when this view is destroyed;
        // created enabled, so it intercepts every system back press while the view exists.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    activity?.finish()
                }
            }
        )
    }

    private fun onGoToMidiSettingsIfSupported() {
        // Checked on each click rather than once at setup.
        val deviceSupportsMidi = DeviceUtils.deviceSupportsMidi(context)
        if (deviceSupportsMidi) {
            findNavController().navigate(PulseR.id.action_fragmentAppSettings_to_fragmentMidiSettings)
        } else {
            // getString and requireActivity need an attached fragment, so the dialog path stops
            // here when detached.
            if (!isAdded || activity == null) return

            val title = getString(R.string.INCOMPATIBLE_ANDROID_VERSION)
            val subtitle = getString(R.string.REQUIRE_NEW_ANDROID_VERSION)
            val confirmation = getString(R.string.GENERAL_ACKNOWLEDGE)
            val messageDialog = BasicMaterialDialog
                .getInstance(title, subtitle, R.drawable.ic_dialog_fail, confirmation)
            (requireActivity() as? AppCompatActivity)?.let {
                messageDialog.show(
                    it.supportFragmentManager,
                    "onGoToMidiSettingsIfSupported"
                )
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): AppSettingsFragment {
            // Takes no arguments; the fragment reads all of its state from preferences and
            // helpers.
            return AppSettingsFragment()
        }
    }
}
