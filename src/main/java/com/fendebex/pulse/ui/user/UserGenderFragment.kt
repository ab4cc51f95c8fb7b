/*
 * Lets the current Parse user pick a gender from a Compose list and writes the choice back when
 * leaving the screen. onCreateView builds the options from two parallel string arrays, seeds the
 * selection from the user's stored "gender" value and lets a draft kept in saved state take
 * precedence. The screen's callbacks update genderSelection. Both the on-screen back button and
 * the system back press go through saveGenderAndGetBack, which stores the pending code and pops
 * the navigation stack.
 */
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
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.user.compose.UserGenderOption
import com.fendebex.pulse.ui.user.compose.UserGenderScreen
import com.fendebex.pulse.utilities.datastore.ParseUtilities

/**
 * Fragment for selecting user's gender using Jetpack Compose
 */
class UserGenderFragment : Fragment() {

    /**
     * Cached in onCreateView; saveGenderAndGetBack looks the current user up again if this is
     * null.
     */
    private var user: ParseUser? = null
    /**
     * Pending gender code; while it is null, leaving the screen writes nothing to the user.
     */
    private var genderSelection: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        user = ParseUtilities.getCurrentUser()
        val genderOptions = getGenderOptions()
        val savedGender = user?.getString("gender")
        // A stored value that matches no option code resolves to null, so no option starts
        // selected.
        genderSelection = resolveGenderCode(savedGender, genderOptions)
        // containsKey is used instead of a null check because onSaveInstanceState always writes
        // the key, so a saved null draft still replaces the stored gender.
        if (savedInstanceState?.containsKey(KEY_GENDER_SELECTION) == true) {
            genderSelection = savedInstanceState.getString(KEY_GENDER_SELECTION)
        }

        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                UserGenderScreen(
                    genderOptions = genderOptions,
                    selectedGender = genderSelection,
                    onGenderSelected = { genderSelection = it },
                    onBackClick = { saveGenderAndGetBack() }
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_GENDER_SELECTION, genderSelection)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Enabled from the start and registered with the view lifecycle owner, so every system
        // back press while this view exists saves before leaving, and the callback goes away with
        // the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                saveGenderAndGetBack()
            }
        })
    }

    private fun getGenderOptions(): List<UserGenderOption> {
        val localizedStrings = resources.getStringArray(R.array.GENDERS)
        
        // Pair each gender code with its display string from resources
        val codes = resources.getStringArray(R.array.GENDER_CODES)
        // zip stops at the shorter array, so a code or label without a partner is dropped; labels
        // are trimmed but codes are kept exactly as stored.
        return codes.zip(localizedStrings)
            .map { (code, display) ->
                UserGenderOption(code, display.trim())
            }
    }

    /**
     * Returns the code of the option matching the saved gender code, ignoring surrounding whitespace.
     */
    private fun resolveGenderCode(savedCode: String?, options: List<UserGenderOption>): String? {
        if (savedCode == null) return null
        val key = savedCode.trim()
        // For example, a saved " a " matches an option whose code is "a" and returns that option's
        // own code rather than the trimmed input.
        return options.firstOrNull { it.code.trim() == key }?.code
    }

    /**
     * Saves the selected gender to Parse and returns to the previous screen
     */
    fun saveGenderAndGetBack() {
        // The save runs in the background and is not awaited; the screen pops right away whether
        // or not a selection exists or the save succeeds.
        genderSelection?.let { selection ->
            val currentUser = user ?: ParseUtilities.getCurrentUser()
            currentUser?.let {
                it.put("gender", selection)
                it.saveInBackground { e ->
                    if (e != null) {
                        // A failed save is only reported; the value put on the user object is not
                        // rolled back.
                        e.sendErrorToFireBase(activity)
                    }
                }
            }
        }

        // Return to the previous screen
        findNavController().popBackStack()
    }

    private companion object {
        private const val KEY_GENDER_SELECTION = "draft_genderSelection"
    }
}
