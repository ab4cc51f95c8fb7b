package com.fendebex.pulse.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.parse.ParseUser
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.pulse.ui.user.compose.UserCountryOption
import com.fendebex.pulse.ui.user.compose.UserCountryScreen
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.text.Collator
import java.util.Locale

/**
 * Fragment for selecting the user's country using Jetpack Compose. The country is stored under
 * "country" as an ISO 3166 region code, which the profile shows in the device's language.
 */
class UserCountryFragment : Fragment() {

    private var user: ParseUser? = null
    private var countrySelection: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        user = ParseUtilities.getCurrentUser()
        val countryOptions = getCountryOptions()
        countrySelection = user?.getString("country")
        // A draft kept across recreation wins over the value from the user record.
        if (savedInstanceState?.containsKey(KEY_COUNTRY_SELECTION) == true) {
            countrySelection = savedInstanceState.getString(KEY_COUNTRY_SELECTION)
        }

        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                UserCountryScreen(
                    countryOptions = countryOptions,
                    selectedCountry = countrySelection,
                    onCountrySelected = { countrySelection = it },
                    onBackClick = { saveCountryAndGetBack() }
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_COUNTRY_SELECTION, countrySelection)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The system back gesture takes the same save-and-pop path as the screen's back button.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                saveCountryAndGetBack()
            }
        })
    }

    /**
     * One option per ISO country code, titled in the device's language and sorted by that title.
     */
    private fun getCountryOptions(): List<UserCountryOption> {
        val collator = Collator.getInstance()
        return Locale.getISOCountries()
            .map { code -> UserCountryOption(code, Locale("", code).displayCountry) }
            .sortedWith { a, b -> collator.compare(a.title, b.title) }
    }

    /**
     * Saves the selected country to Parse and returns to the previous screen
     */
    fun saveCountryAndGetBack() {
        // With no selection nothing is written to the user, but the screen is still popped.
        countrySelection?.let { selection ->
            val currentUser = user ?: ParseUtilities.getCurrentUser()
            currentUser?.let {
                it.put("country", selection)
                // The pop below does not wait for the save. A failure is only reported.
                val appContext = context?.applicationContext
                it.saveInBackground { e ->
                    if (e != null) {
                        e.sendErrorToFireBase(appContext)
                    }
                }
            }
        }

        findNavController().popBackStack()
    }

    private companion object {
        private const val KEY_COUNTRY_SELECTION = "draft_countrySelection"
    }
}
