/*
 * Shows a Compose screen for picking a streak goal of 1 to 7 days per week and stores the choice
 * on the shared PracticeTrackingStreak.streakUserObject. onCreateView makes sure that shared
 * object exists, seeds selectedGoal from it, then gives the screen the current goal, the option
 * list and two callbacks. Each pick writes the goal and saves it in the background. Leaving,
 * through the screen's back button or system back, also copies the goal to TrackingManager, calls
 * saveToCloud, and then either notifies a StreakGoalSelectionHost activity or navigates away.
 */
package com.fendebex.pulse.ui.tracking.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.fendebex.commons.R
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.pulse.ui.tracking.ui.compose.StreakGoalOption
import com.fendebex.pulse.ui.tracking.ui.compose.UserStreakGoalScreen
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import java.util.Locale

class UserStreakGoalFragment : Fragment() {

    /**
     * Compose state, so an assignment in selectGoal recomposes UserStreakGoalScreen with the new
     * value.
     */
    private var selectedGoal by mutableIntStateOf(DEFAULT_STREAK_GOAL)

    /**
     * An activity implementing this decides what happens after the goal is saved; otherwise the
     * fragment pops the back stack or finishes the activity itself.
     */
    interface StreakGoalSelectionHost {
        fun onStreakGoalSaved()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Runs first so the shared object exists before it is read below and written by
        // selectGoal; without it those ?. writes and saves would do nothing.
        ensureStreakUserObject()
        selectedGoal = PracticeTrackingStreak.streakUserObject?.streakGoal ?: DEFAULT_STREAK_GOAL

        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                UserStreakGoalScreen(
                    selectedGoal = selectedGoal,
                    options = getStreakGoalSelectionTitles(),
                    onGoalSelected = ::selectGoal,
                    onBackClick = ::setStreakSelectionByUser,
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so the callback is removed with the view; it is enabled from
        // the start, so system back always goes through setStreakSelectionByUser instead of the
        // default pop.
        setOnBackPressedCallback()
    }

    private fun ensureStreakUserObject() {
        if (PracticeTrackingStreak.streakUserObject == null) {
            PracticeTrackingStreak.streakUserObject = PracticeTrackingStreak()
            PracticeTrackingStreak.streakUserObject?.setDefaults()
        }
    }

    private fun setOnBackPressedCallback() {
        requireActivity().onBackPressedDispatcher
            .addCallback(
                viewLifecycleOwner,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        setStreakSelectionByUser()
                    }
                },
            )
    }

    private fun selectGoal(goal: Int) {
        selectedGoal = goal

        PracticeTrackingStreak.streakUserObject?.streakGoal = goal
        // The activity is read inside the callback because the save can finish after the fragment
        // detaches; errors are then not reported.
        PracticeTrackingStreak.streakUserObject?.saveInBackground { parseException ->
            val activity = activity
            if (activity != null && parseException != null) {
                parseException.sendErrorToFireBase(activity)
            }
        }
    }

    /**
     * The TrackingManager copy may be null, in which case only the user object gets the goal
     * before saveToCloud.
     */
    private fun setStreakSelectionByUser() {
        PracticeTrackingStreak.streakUserObject?.streakGoal = selectedGoal
        TrackingManager.practiceTrackingStreak?.streakGoal = selectedGoal
        PracticeTrackingStreak.streakUserObject?.saveToCloud()

        val streakGoalSelectionHost = activity as? StreakGoalSelectionHost
        if (streakGoalSelectionHost != null) {
            streakGoalSelectionHost.onStreakGoalSaved()
        } else {
            closeFromSettingsNavigation()
        }
    }

    private fun closeFromSettingsNavigation() {
        // Finish the activity when nothing could be popped from the back stack.
        val didPop = runCatching { findNavController().popBackStack() }.getOrDefault(false)
        if (!didPop) {
            activity?.finish()
        }
    }

    private fun getStreakGoalSelectionTitles(): List<StreakGoalOption> {
        // Builds one option per goal, seven in all for 1..7.
        return (MIN_STREAK_GOAL..MAX_STREAK_GOAL).mapNotNull { currentValue ->
            val currentTitle = getStreakGoalTitle(currentValue) ?: return@mapNotNull null
            StreakGoalOption(
                goal = currentValue,
                title = currentTitle,
            )
        }
    }

    /**
     * Placeholders are replaced as literal text, not by format arguments. For 3, "%d" becomes "3"
     * and "%y" the lowercased plural day word; for 1 the singular GENERAL_DAY is used; 7 returns
     * the every-day string instead.
     */
    private fun getStreakGoalTitle(numberOfDays: Int): String? {
        val dayTitlePart =
            if (numberOfDays > 1) {
                getString(R.string.DISCOVER_COUNTDOWN_DAYS).lowercase(Locale.getDefault())
            } else {
                getString(R.string.GENERAL_DAY).lowercase(Locale.getDefault())
            }

        if (numberOfDays == MAX_STREAK_GOAL) {
            return getString(R.string.GENERAL_TIME_TAG_EVERY_DAY)
        }

        return getString(R.string.DAYS_PER_WEEK_STREAK)
            .replace("%d", numberOfDays.toString())
            .replace("%y", dayTitlePart)
    }

    companion object {
        private const val MIN_STREAK_GOAL = 1
        private const val MAX_STREAK_GOAL = 7
        /**
         * Equal to the maximum, so with no stored goal the screen starts on every day.
         */
        private const val DEFAULT_STREAK_GOAL = MAX_STREAK_GOAL
    }
}
