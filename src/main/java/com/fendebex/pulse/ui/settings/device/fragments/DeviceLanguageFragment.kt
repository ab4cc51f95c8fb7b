/*
 * Lets the user pick the display language of the selected CoreDevice from the names in
 * LANGUAGE_ARRAY, either as a fixed entry or as "match_system". The shown choice is a key in
 * Compose state, rebuilt from the device and a stored preference in onCreate and again on every
 * resume. A tap turns the key into an array position and passes it, with a match-system flag, to
 * the DeviceSettingsListener from deviceSettingsActions.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.fendebex.commons.R
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.arch.enums.SbLanguage
import com.fendebex.pulse.ui.settings.app.language.LanguageLocaleHelper
import com.fendebex.pulse.ui.settings.device.deviceSettingsActions
import com.fendebex.pulse.ui.settings.device.selectedSettingsDevice
import com.fendebex.pulse.ui.settings.device.compose.DeviceLanguageScreen
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener

/**
 * Fallback list position, used when a key has no numeric suffix or a language maps outside the
 * name array.
 */
private const val DEFAULT_LANGUAGE_POSITION = 1

class DeviceLanguageFragment : Fragment() {

    private var coreDevice: CoreDevice? = null
    private var deviceSettingsListener: DeviceSettingsListener? = null
    /**
     * Compose state, so assigning it recomposes DeviceLanguageScreen; it holds either
     * "match_system" or "language_N", where N indexes LANGUAGE_ARRAY.
     */
    private var selectedLanguageKey: String by mutableStateOf("match_system")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cast with as?, so a device that is not a CoreDevice leaves coreDevice null, which
        // onViewCreated treats as a reason to leave.
        coreDevice = selectedSettingsDevice() as? CoreDevice
        deviceSettingsListener = deviceSettingsActions()
        rebuildSelectedLanguage()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties the composition to the fragment's view lifecycle rather than to the fragment
            // itself.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                DeviceLanguageScreen(
                    languageNames = languageNames(),
                    selectedKey = selectedLanguageKey,
                    onBackClick = ::navigateBack,
                    onLanguageSelected = ::handleLanguageSelected
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no CoreDevice the screen closes at once, and the back callback is never registered.
        if (coreDevice == null) {
            navigateBack()
            return
        }
        setOnBackPressedCallBack()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the device and the selection on each resume, so a change made while this screen
        // was in the back stack is shown.
        coreDevice = selectedSettingsDevice() as? CoreDevice
        rebuildSelectedLanguage()
    }

    private fun handleLanguageSelected(key: String) {
        // Taps are ignored with no device, and the shown selection stays unchanged.
        coreDevice ?: return
        val position = languagePositionForKey(key)
        selectedLanguageKey = key
        // A position is sent even for "match_system", taken from the app locale, and the flag
        // tells the listener the user chose to follow the system.
        deviceSettingsListener?.setDeviceLanguage(position, key == "match_system")
    }

    private fun rebuildSelectedLanguage() {
        val language = coreDevice?.language
        // The stored system-language preference overrides the device's own language, and a missing
        // or undefined language also shows as "match_system".
        selectedLanguageKey = if (usesSystemLanguage() || language == null || language == SbLanguage.undefined) {
            "match_system"
        } else {
            "language_${positionForLanguage(language)}"
        }
    }

    private fun languagePositionForKey(key: String): Int {
        if (key == "match_system") {
            return positionForAppLanguage()
        }

        // For example "language_3" gives 3, while "language_x" fails toIntOrNull and gives 1.
        return key.removePrefix("language_").toIntOrNull() ?: DEFAULT_LANGUAGE_POSITION
    }

    private fun usesSystemLanguage(): Boolean {
        return SharedPreferencesUtils.getBoolean(
            requireContext(),
            "UseSystemLanguageForCoreDeviceLanguage",
            false
        )
    }

    private fun languageNames(): List<String> {
        return resources.getStringArray(R.array.LANGUAGE_ARRAY).asList()
    }

    private fun positionForLanguage(language: SbLanguage): Int {
        // Array positions sit one below enum ordinals: ordinal 4 maps to position 3, while ordinal
        // 0 gives -1, fails the range check and becomes 1.
        val position = language.ordinal - 1
        return if (position in languageNames().indices) position else DEFAULT_LANGUAGE_POSITION
    }

    private fun positionForAppLanguage(): Int {
        val languageCode = LanguageLocaleHelper.getLocaleCode(requireContext())
        // Maps the app's locale code to an SbLanguage, then to a list position through the same
        // ordinal offset.
        return positionForLanguage(SbLanguage.getValueForLanguageCode(languageCode))
    }

    fun navigateBack() {
        findNavController().popBackStack()
    }

    private fun setOnBackPressedCallBack() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { navigateBack() }
        }
        // Bound to viewLifecycleOwner, so the callback is removed together with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }
}
