/*
 * Hosts a Compose screen that lists six hand-built PracticeTrackingStreak objects, so the streak
 * display can be previewed for fixed weekly states. Each builder makes a weekly overview map and
 * sets the current user, a streak count, a goal of 7 and todayIndex on a fresh object. The map
 * holds a seven-flag "days" list indexed from Monday at 0, plus the isPreviousWeekConnected and
 * weeklyGoalAchieved flags. None of these builders calls a save, so the mocks exist only for
 * display.
 */
package com.fendebex.pulse.ui.tracking.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment

import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.pulse.ui.tracking.ui.compose.StreakTestComposeScenario
import com.fendebex.pulse.ui.tracking.ui.compose.StreakTestComposeScenarioList
import com.fendebex.user.utils.ParseUserUtils

class StreakDailyTestFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Returning a ComposeView avoids a layout file. The composition is disposed when the
        // fragment's view is destroyed, not the fragment, so a recreated view builds a new one.
        return ComposeView(requireContext()).apply {
            // Configure composition strategy to handle view lifecycle
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            
            setContent {
                MaterialTheme {
                    // dailyComposeScenarios runs inside composition without remember, so every
                    // recomposition of this content builds fresh streak objects.
                    StreakTestComposeScenarioList(
                        scenarios = dailyComposeScenarios(),
                        title = "Daily streak previews"
                    )
                }
            }
        }
    }
    
    /**
     * Daily variant - 6 preview scenarios with PracticeTrackingStreak mocks
     */
    private fun dailyComposeScenarios(): List<StreakTestComposeScenario> {
        // Cards appear in this order. Each title is fixed text and is not derived from its streak;
        // for example, the last card's "23" is typed, matching streakDays 23 only by hand.
        return listOf(
            StreakTestComposeScenario( 
                title = "User on fire",
                subtitle = "Mon→Fri practiced, 73-day streak, previous week connected",
                streak = userOnFire()
            ),
            StreakTestComposeScenario( 
                title = "Great job",
                subtitle = "Only today practiced (Fri), missed earlier days",
                streak = greatJob()
            ),
            StreakTestComposeScenario( 
                title = "Today’s goal",
                subtitle = "Mon–Thu practiced, not today yet, streak active",
                streak = todaysGoal()
            ),
            StreakTestComposeScenario( 
                title = "Get rolling",
                subtitle = "No practice this week",
                streak = getRolling()
            ),
            StreakTestComposeScenario( 
                title = "Nice work",
                subtitle = "Gaps mid-week (Mon, Tue, Thu practiced)",
                streak = niceWork()
            ),
            StreakTestComposeScenario( 
                title = "23 day streak",
                subtitle = "Full week practiced, Sunday = today",
                streak = longestStreakEver()
            )
        )
    }
    
    private fun userOnFire(): PracticeTrackingStreak {
        // mapOf with several pairs returns a LinkedHashMap on the JVM, which is why the HashMap
        // cast below succeeds.
        val weeklyOverview = mapOf<String, Any>(
            "days" to listOf(true, true, true, true, true, false, false), // Mon→Fri practiced
            "isPreviousWeekConnected" to true,
            "weeklyGoalAchieved" to true
        )
        
        return PracticeTrackingStreak().apply {
            // Each mock is tied to the user returned by ParseUserUtils at the moment the scenario
            // is built.
            user = ParseUserUtils().getCurrentUser()
            this.weeklyOverview = weeklyOverview  as HashMap<String, Any>
            streakDays = 73
            streakGoal = 7
            todayIndex = 4 // Friday
        }
    }

    private fun greatJob(): PracticeTrackingStreak {
        // Only index 4, the todayIndex, is true and the previous week is not connected, which
        // matches a streakDays of 1.
        val weeklyOverview = mapOf<String, Any>(
            "days" to listOf(false, false, false, false, true, false, false),
            "isPreviousWeekConnected" to false,
            "weeklyGoalAchieved" to false
        )

        return PracticeTrackingStreak().apply {
            user = ParseUserUtils().getCurrentUser()
            this.weeklyOverview = weeklyOverview as HashMap<String, Any>
            streakDays = 1
            streakGoal = 7
            todayIndex = 4
        }
    }

    private fun todaysGoal(): PracticeTrackingStreak {
        // Indexes 0 to 3 are true but today's slot, 4, is still false, while streakDays stays 73,
        // the same as userOnFire.
        val weeklyOverview = mapOf<String, Any>(
            "days" to listOf(true, true, true, true, false, false, false), // Mon–Thu practiced
            "isPreviousWeekConnected" to true,
            "weeklyGoalAchieved" to false
        )

        return PracticeTrackingStreak().apply {
            user = ParseUserUtils().getCurrentUser()
            this.weeklyOverview = weeklyOverview  as HashMap<String, Any>
            streakDays = 73
            streakGoal = 7
            todayIndex = 4 // Friday
        }
    }

    private fun getRolling(): PracticeTrackingStreak {
        // Seven false flags, both week flags false and streakDays 0 model a week with no activity.
        val weeklyOverview = mapOf<String, Any>(
            "days" to List(7) { false },
            "isPreviousWeekConnected" to false,
            "weeklyGoalAchieved" to false
        )

        return PracticeTrackingStreak().apply {
            user = ParseUserUtils().getCurrentUser()
            this.weeklyOverview = weeklyOverview  as HashMap<String, Any>
            streakDays = 0
            streakGoal = 7
            todayIndex = 4
        }
    }

    private fun niceWork(): PracticeTrackingStreak {
        // Index 2 (Wednesday) is false, so the practiced days are not consecutive. streakDays 3
        // equals the count of true flags, and todayIndex 3 is Thursday, the last practiced day.
        val weeklyOverview = mapOf<String, Any>(
            "days" to listOf(true, true, false, true, false, false, false), // Mon, Tue, Thu practiced
            "isPreviousWeekConnected" to false,
            "weeklyGoalAchieved" to false
        )

        return PracticeTrackingStreak().apply {
            user = ParseUserUtils().getCurrentUser()
            this.weeklyOverview = weeklyOverview  as HashMap<String, Any>
            streakDays = 3
            streakGoal = 7
            todayIndex = 3
        }
    }

    private fun longestStreakEver(): PracticeTrackingStreak {
        // All seven flags are true and todayIndex 6 is the last slot, so every day of the shown
        // week counts as practiced.
        val weeklyOverview = mapOf<String, Any>(
            "days" to List(7) { true }, // Full week practiced
            "isPreviousWeekConnected" to true,
            "weeklyGoalAchieved" to true
        )

        return PracticeTrackingStreak().apply {
            user = ParseUserUtils().getCurrentUser()
            this.weeklyOverview = weeklyOverview  as HashMap<String, Any>
            streakDays = 23
            streakGoal = 7
            todayIndex = 6 // Sunday
        }
    }
    
    companion object {
        /**
         * Returns a new fragment with no arguments; the scenarios need no input.
         */
        fun newInstance(): StreakDailyTestFragment {
            return StreakDailyTestFragment()
        }
    }
}
