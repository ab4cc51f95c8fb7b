/*
 * Shows a Compose screen for choosing the system, light or dark theme, saves the choice and
 * recreates the activity so it takes effect. The chosen mode lives in Compose state so the screen
 * recomposes. It is read from preferences each time the view is created, falling back to a legacy
 * boolean when the stored string is not one of the three known modes. Each new selection writes
 * both the mode string and the legacy light flag, publishes a root refresh to the parent fragment
 * manager, then recreates the activity. Back navigation pops the nav stack or finishes the
 * activity.
 */
package com.fendebex.pulse.ui.settings.app.theme

import android.content.Context
import android.content.res.Configuration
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
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.settings.navigation.SettingsNavigationResultContract

class ThemeSettingsFragment : Fragment() {
    /**
     * This default is replaced in onCreateView by the stored mode; being Compose state, every
     * change recomposes ThemeSettingsScreen.
     */
    private var selectedThemeMode by mutableStateOf("dark_theme")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        selectedThemeMode = currentThemeMode(requireContext())
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the view's lifecycle, so it does not outlive the
            // fragment's view while the fragment sits on the back stack.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // isLandscape comes from whether the host is MainActivity, not from the device
                // orientation.
                ThemeSettingsScreen(
                    selectedThemeMode = selectedThemeMode,
                    onThemeSelected = ::selectThemeMode,
                    onBackClick = ::finishSettings,
                    isLandscape = activity is MainActivity
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only hosts other than MainActivity get this fragment's own back handling.
        if (activity !is MainActivity) {
            setOnBackPressedCallBack()
        }
    }

    private fun setOnBackPressedCallBack() {
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishSettings()
            }
        }
        // Registered with viewLifecycleOwner so the callback is removed automatically when the
        // view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
    }

    private fun selectThemeMode(themeMode: String) {
        // Reselecting the current mode skips the preference writes and the activity recreate.
        if (selectedThemeMode == themeMode) {
            return
        }

        selectedThemeMode = themeMode
        SharedPreferencesUtils.setString(requireContext(), "theme_mode", themeMode)
        SharedPreferencesUtils.setBoolean(
            requireContext(),
            "light_theme",
            legacyLightThemeFlag(themeMode)
        )
        SettingsNavigationResultContract.publishRootRefresh(parentFragmentManager)
        // Runs last, after both preferences and the refresh result are written.
        activity?.recreate()
    }

    private fun currentThemeMode(context: Context): String {
        val storedThemeMode = SharedPreferencesUtils.getString(
            context,
            "theme_mode",
            "dark_theme"
        )
        if (
            storedThemeMode == "system_theme" ||
            storedThemeMode == "light_theme" ||
            storedThemeMode == "dark_theme"
        ) {
            return storedThemeMode
        }

        // Only reached for an unrecognized stored string, since a missing key yields the valid
        // default; e.g. "foo" with light_theme true gives "light_theme", otherwise "dark_theme".
        val legacyLightTheme = SharedPreferencesUtils.getBoolean(
            context,
            "light_theme",
            false
        )
        return if (legacyLightTheme) "light_theme" else "dark_theme"
    }

    private fun legacyLightThemeFlag(themeMode: String): Boolean {
        // For system_theme the flag mirrors the current configuration: true unless night mode is
        // on, so a device in day mode stores true.
        return when (themeMode) {
            "light_theme" -> true
            "system_theme" -> {
                (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) !=
                    Configuration.UI_MODE_NIGHT_YES
            }
            else -> false
        }
    }

    private fun finishSettings() {
        // popBackStack returns false when there is nothing left to pop, so the activity is closed
        // instead.
        if (!findNavController().popBackStack()) {
            activity?.finish()
        }
    }
}
