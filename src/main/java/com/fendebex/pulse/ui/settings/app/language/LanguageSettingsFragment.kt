/*
 * Shows the app's language list in a Compose view and switches the language after the user
 * confirms a restart. When the view is created, the list is built from two parallel string arrays.
 * The entry whose array-form code matches the current locale is marked as selected. Tapping an
 * entry opens a dialog. Its first action requests missing language splits, saves the new locale,
 * publishes a root refresh and restarts the app at the splash activity in a new task. Back
 * navigation pops the nav stack, or finishes the activity when nothing is left to pop.
 */
package com.fendebex.pulse.ui.settings.app.language

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.fendebex.commons.R
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.settings.navigation.SettingsNavigationResultContract
import com.fendebex.pulse.ui.splash.SplashScreenActivity

class LanguageSettingsFragment : Fragment() {

    /**
     * Held in Compose state, so assigning a new list makes LanguageSettingsScreen recompose.
     */
    private var languageSettingsList by mutableStateOf(emptyList<LanguageSettingsItem>())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        // Disposes the composition when the view's lifecycle is destroyed, so it does not outlive
        // the fragment's view.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            LanguageSettingsScreen(
                languages = languageSettingsList,
                onBackClick = ::finishScreen,
                onLanguageClick = ::showAlertRestartApp,
                hasMainNavigation = activity is MainActivity,
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLanguageConfigurations()
        // Outside MainActivity the fragment handles system back itself. The callback is bound to
        // viewLifecycleOwner, so it is removed along with the view.
        if (activity !is MainActivity) {
            setOnBackPressedCallBack()
        }
    }

    private fun setOnBackPressedCallBack() {
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishScreen()
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    private fun setupLanguageConfigurations() {
        val languageTitles = resources.getStringArray(R.array.LANGUAGE_SETTINGS_ARRAY)
        val languageCodes = resources.getStringArray(R.array.LANGUAGE_CODE_ARRAY)
        val selectedCode = LanguageLocaleHelper.getDisplayLocaleCode(requireContext())
        // Titles and codes are paired by index, and the range stops at the shorter array, so
        // arrays of different lengths cannot go out of range. Both sides of the comparison are in
        // array form: a saved "zh-TW" and the array code "zh-rTW" both become "zh-rTW".
        languageSettingsList = (0 until minOf(languageTitles.size, languageCodes.size)).map { index ->
            val code = languageCodes[index]
            LanguageSettingsItem(
                languageCode = code,
                languageTitle = languageTitles[index],
                isSelected = LanguageLocaleHelper.toLanguageArrayForm(code) == selectedCode
            )
        }
    }

    private fun showAlertRestartApp(languageSettingsItem: LanguageSettingsItem) {
        // Does nothing if the fragment is no longer attached.
        context ?: return
        val dialogMessage = getString(R.string.APP_RESTART_REQUIRED_MESSAGE, languageSettingsItem.languageTitle)
        val dialog = BasicMaterialDialog.getInstance(
            getString(R.string.APP_RESTART_REQUIRED), dialogMessage,
            action1Title = getString(R.string.ALERT_RESTART_OPTION), action2Title = getString(R.string.GENERAL_DECLINE)
        )
        dialog.setAction1ClickListener {
            changeLanguageAndRestart(languageSettingsItem)
        }
        (requireActivity() as? AppCompatActivity)?.let {
            dialog.show(it.supportFragmentManager, "showAlertRestartApp")
        }
    }

    private fun changeLanguageAndRestart(languageSettingsItem: LanguageSettingsItem) {
        val activity = requireActivity()
        LanguageLocaleHelper.checkLanguagesInstallment(activity)
        // setLocale normalizes again, so passing either form of the code gives the same saved tag.
        LanguageLocaleHelper.setLocale(activity, normalizeTag(languageSettingsItem.languageCode))
        SettingsNavigationResultContract.publishRootRefresh(parentFragmentManager)
        val intent = Intent(activity, SplashScreenActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes the existing activities, so every screen is
        // recreated under the newly applied locale, starting from the splash screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        activity.finish()
    }

    // Maps resource-qualifier style codes to BCP 47 tags.
    private fun normalizeTag(code: String): String = when (code) {
        "zh-rTW" -> "zh-TW"
        "zh-rCN" -> "zh-CN"
        else -> code
    }

    private fun finishScreen() {
        // popBackStack returns false when there is nothing to pop. In that case the host activity
        // is finished instead.
        if (!findNavController().popBackStack()) {
            activity?.finish()
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): LanguageSettingsFragment = LanguageSettingsFragment()
    }
}
