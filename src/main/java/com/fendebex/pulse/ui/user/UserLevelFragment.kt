/*
 * Lets the current Parse user set a level of expertise and two flags, music teacher and music
 * group member, on a Compose screen, and saves them when leaving. onCreateView seeds the fields
 * from the user's stored values and then replaces them with any draft from saved instance state.
 * The screen callbacks write straight into those fields. Both the screen's back button and the
 * system back press call saveLevelAndGetBack, which puts the values on the user, starts a
 * background save and pops the navigation stack.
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
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.user.compose.UserLevelOption
import com.fendebex.pulse.ui.user.compose.UserLevelScreen
import com.fendebex.pulse.utilities.datastore.ParseUtilities

/**
 * Fragment for selecting the user's musical level and teacher/group membership using Jetpack Compose.
 */
class UserLevelFragment : Fragment() {

    /**
     * Pending level code; null when the user has none stored and none has been chosen, in which
     * case the stored level is left untouched on save.
     */
    private var levelSelection: String? = null
    private var isTeacher = false
    private var isMember = false
    private var user: ParseUser? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        user = ParseUtilities.getCurrentUser()
        levelSelection = user?.getString("levelOfExpertise")
        // Comparing with true turns a null user into false for both flags.
        isTeacher = user?.getBoolean("musicTeacher") == true
        isMember = user?.getBoolean("musicGroup") == true

        val levelOptions = getLevelOptions()

        // Only the level key is checked, but onSaveInstanceState writes all three keys together,
        // so the flags are present whenever it is; a saved null level still replaces the stored
        // one.
        if (savedInstanceState?.containsKey(KEY_LEVEL_SELECTION) == true) {
            levelSelection = savedInstanceState.getString(KEY_LEVEL_SELECTION)
            isTeacher = savedInstanceState.getBoolean(KEY_IS_TEACHER)
            isMember = savedInstanceState.getBoolean(KEY_IS_MEMBER)
        }

        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                UserLevelScreen(
                    levelOptions = levelOptions,
                    selectedCode = levelSelection.orEmpty(),
                    isMusicTeacher = isTeacher,
                    isMusicGroupMember = isMember,
                    onLevelSelected = { levelSelection = it },
                    onMusicTeacherChange = { isTeacher = it },
                    onMusicGroupMemberChange = { isMember = it },
                    onBackClick = { saveLevelAndGetBack() }
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_LEVEL_SELECTION, levelSelection)
        outState.putBoolean(KEY_IS_TEACHER, isTeacher)
        outState.putBoolean(KEY_IS_MEMBER, isMember)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Handle back press
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // Routes every system back press through the save while this view exists;
                // registering with viewLifecycleOwner removes the callback together with the view.
                override fun handleOnBackPressed() {
                    saveLevelAndGetBack()
                }
            }
        )
    }

    private fun getLevelOptions(): List<UserLevelOption> {
        val valueStrings =resources.getStringArray(R.array.LEVEL)
        val codes = resources.getStringArray(R.array.LEVEL_CODES)
        // Pairs stop at the shorter array, and titles are used untrimmed, unlike the gender
        // labels.
        return codes.zip(valueStrings).map { (code, value) ->
            UserLevelOption(code = code, title = value)
        }
    }

    /**
     * Saves the selected level and the teacher/group flags to Parse and returns to the previous screen.
     * The level is only written when one is selected.
     */
    fun saveLevelAndGetBack() {
        // Falls back to a fresh lookup if the cached user is null; with no user at all nothing is
        // saved, but the screen still pops.
        val liveUser = user ?: ParseUtilities.getCurrentUser()
        liveUser?.let {
            levelSelection?.let { level ->
                it.put("levelOfExpertise", level)
            }
            // The flags are written on every exit, even when no level is selected, so they always
            // overwrite the stored values.
            it.put("musicTeacher", isTeacher)
            it.put("musicGroup", isMember)
            // The save is not awaited; a failure is reported through the application context
            // rather than the fragment's activity.
            it.saveInBackground { e ->
                if (e != null) {
                    e.sendErrorToFireBase(App.instance().applicationContext)
                }
            }
        }

        findNavController().popBackStack()
    }

    private companion object {
        /**
         * Each draft value gets its own "draft_" key in this fragment's saved state bundle.
         */
        private const val KEY_LEVEL_SELECTION = "draft_levelSelection"
        private const val KEY_IS_TEACHER = "draft_isTeacher"
        private const val KEY_IS_MEMBER = "draft_isMember"
    }
}
