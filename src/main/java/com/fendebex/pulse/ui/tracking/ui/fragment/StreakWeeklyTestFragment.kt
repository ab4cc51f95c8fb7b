/*
 * Builds a screen of fixed weekly-streak scenarios for visual checking. onCreateView hosts a
 * Compose tree that passes the list from weeklyComposeScenarios to StreakTestComposeScenarioList.
 * Each entry pairs a title with a PracticeTrackingStreak made by one private builder. Every
 * builder fills a map with a seven-slot "days" list and two flags, attaches the current Parse
 * user, and sets week count, goal and todayIndex. No state is shared between builders, so each
 * scenario can be edited alone.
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

class StreakWeeklyTestFragment : Fragment() {

    companion object {
        /**
         * No arguments or Bundle are passed, so every instance shows the same hard-coded scenarios
         * and nothing needs restoring after recreation.
         */
        fun newInstance(): StreakWeeklyTestFragment = StreakWeeklyTestFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is created in code rather than inflated, so inflater and container go unused
        // and the ComposeView itself is the fragment's root.
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the view tree's lifecycle, which for a fragment
            // is its view lifecycle. The composition is then released when the fragment's view is
            // destroyed rather than on window detach.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme {
                    // weeklyComposeScenarios is called inside the composable lambda without
                    // remember, so the list and its PracticeTrackingStreak objects are built again
                    // whenever this scope recomposes.
                    StreakTestComposeScenarioList(
                        scenarios = weeklyComposeScenarios(),
                        title = "Weekly streak previews"
                    )
                }
            }
        }
    }

    /**
     * Entries are not grouped in builder-name order: the goal-4 case comes first, then the goal-1,
     * goal-2 and goal-3 cases. Only the first entry sets a subtitle.
     */
    private fun weeklyComposeScenarios(): List<StreakTestComposeScenario> = listOf(
        StreakTestComposeScenario(
            title = "★ GOAL 4/WK · TODAY = FRI ★",
            subtitle = "Mon+Tue+Thu+Fri practiced (Wed off). Goal met. Sat/Sun: Compose line skips those rings (same as Home).",
            streak = weeklyGoalFourAchievedFriToday()
        ),
        StreakTestComposeScenario(
            title = "One day — practice Monday",
            streak = oneDayPracticeAtMondayView()
        ),
        StreakTestComposeScenario(
            title = "One day — Tuesday",
            streak = oneDayView()
        ),
        StreakTestComposeScenario(
            title = "Goal 2 — Tue + Fri pattern",
            streak = viewEight()
        ),
        StreakTestComposeScenario(
            title = "Goal 2 achieved — Sat today",
            streak = zeroView()
        ),
        StreakTestComposeScenario(
            title = "Goal 3 — fresh week Monday",
            streak = viewFirst()
        ),
        StreakTestComposeScenario(
            title = "Goal 3 — Thursday slot",
            streak = viewSecond()
        ),
        StreakTestComposeScenario(
            title = "Goal 3 — Monday only",
            streak = viewThird()
        ),
        StreakTestComposeScenario(
            title = "Goal 3 — Mon + Thu",
            streak = viewFourth()
        ),
        StreakTestComposeScenario(
            title = "Goal 3 — Saturday",
            streak = viewFifth()
        ),
        StreakTestComposeScenario(
            title = "You’ve started a streak",
            streak = viewSeventh()
        )
    )

    /**
     * One practiced slot at index 1, with todayIndex 1, goal 1 and weeklyGoalAchieved true. The
     * single practiced day equals the goal, alongside a 3-week streak.
     */
    private fun oneDayPracticeAtMondayView(): PracticeTrackingStreak {
        val weeklyOverviewStatistics = mapOf<String, Any>(
            "days" to listOf(
                false,
                true,
                false,
                false,
                false,
                false,
                false
            ),
            "isPreviousWeekConnected" to true,
            "weeklyGoalAchieved" to true
        )
        return PracticeTrackingStreak().apply {
            user = ParseUserUtils().getCurrentUser()
            // The cast succeeds because mapOf with several pairs returns a LinkedHashMap, which is
            // a HashMap. A single-pair mapOf returns a singleton map and would throw
            // ClassCastException here.
            weeklyOverview = weeklyOverviewStatistics as HashMap<String, Any>
            streakWeeks = 3
            streakGoal = 1
            // todayIndex addresses the same 0–6 positions as the "days" list; here it points at
            // the one practiced slot.
            todayIndex = 1
        }
    }

    /**
     * Same shape as oneDayPracticeAtMondayView, with the practiced slot and todayIndex both moved
     * to 2 and a 7-week streak.
     */
    private fun oneDayView(): PracticeTrackingStreak {
        val weeklyOverviewStatistics = mapOf<String, Any>(
            "days" to listOf(
                false,
                false,
                true,
                false,
                false,
                false,
                false
            ),
            "isPreviousWeekConnected" to true,
            "weeklyGoalAchieved" to true
        )
        return PracticeTrackingStreak().apply {
            user = ParseUserUtils().getCurrentUser()
            weeklyOverview = weeklyOverviewStatistics as HashMap<String, Any>
            streakWeeks = 7
            streakGoal = 1
            todayIndex = 2
        }
    }

    /**
     * Two practiced slots (1 and 5) meet goal 2, yet streakWeeks is 0. todayIndex 5 is the second
     * practiced slot.
     */
    private fun zeroView(): PracticeTrackingStreak {
        val weeklyOverviewStatistics = mapOf<String, Any>(
            "days" to listOf(
                false,
                true,
                false,
                false,
                false,
                true,
                false
            ),
            "isPreviousWeekConnected" to true,
            "weeklyGoalAchieved" to true
        )
        return PracticeTrackingStreak().apply {
            user = ParseUserUtils().getCurrentUser()
            weeklyOverview = weeklyOverviewStatistics as HashMap<String, Any>
            streakWeeks = 0
            streakGoal = 2
            todayIndex = 5
        }
    }

    /**
     * List(7) { false } gives seven unpracticed slots. With todayIndex 0 this is the first slot of
     * a week where goal 3 is not met, while isPreviousWeekConnected is true and streakWeeks is 6.
     */
    private fun viewFirst(): PracticeTrackingStreak {
        val weeklyOverviewStatistics = mapOf<String, Any>(
            "days" to List(7) { false },
            "isPreviousWeekConnected" to true,
            "weeklyGoalAchieved" to false
        )
        return PracticeTrackingStreak().apply {
            user = ParseUserUtils().getCurrentUser()
            weeklyOverview = weeklyOverviewStatistics as HashMap<String, Any>
            streakWeeks = 6
            streakGoal = 3
            todayIndex = 0
        }
    }

    /**
     * Only slot 3 is practiced and todayIndex is 4, so one of three days is done and
     * weeklyGoalAchieved stays false.
     */
    private fun viewSecond(): PracticeTrackingStreak {
        val weeklyOverviewStatistics = mapOf<String, Any>(
            "days" to listOf(
                false,
                false,
                false,
                true,
                false,
                false,
                false
            ),
            "isPreviousWeekConnected" to true,
            "weeklyGoalAchieved" to false
        )
        return PracticeTrackingStreak().apply {
            user = ParseUserUtils().getCurrentUser()
            weeklyOverview = weeklyOverviewStatistics as HashMap<String, Any>
            streakWeeks = 6
            streakGoal = 3
            todayIndex = 4
        }
    }

    /**
     * viewThird and viewFourth share todayIndex 5, an unconnected previous week and 5 streak
     * weeks. Here only slot 0 is practiced, one of three days.
     */
    private fun viewThird(): PracticeTrackingStreak {
        val weeklyOverviewStatistics = mapOf<String, Any>(
            "days" to listOf(
                true,
                false,
                false,
                false,
                false,
                false,
                false
            ),
            "isPreviousWeekConnected" to false,
            "weeklyGoalAchieved" to false
        )
        return PracticeTrackingStreak().apply {
            user = ParseUserUtils().getCurrentUser()
            weeklyOverview = weeklyOverviewStatistics as HashMap<String, Any>
            streakWeeks = 5
            streakGoal = 3
            todayIndex = 5
        }
    }

    /**
     * Adds slot 3 to viewThird's slot 0, giving two of three practiced days with the goal still
     * unmet.
     */
    private fun viewFourth(): PracticeTrackingStreak {
        val weeklyOverviewStatistics = mapOf<String, Any>(
            "days" to listOf(
                true,
                false,
                false,
                true,
                false,
                false,
                false
            ),
            "isPreviousWeekConnected" to false,
            "weeklyGoalAchieved" to false
        )
        return PracticeTrackingStreak().apply {
            user = ParseUserUtils().getCurrentUser()
            weeklyOverview = weeklyOverviewStatistics as HashMap<String, Any>
            streakWeeks = 5
            streakGoal = 3
            todayIndex = 5
        }
    }

    /**
     * A single practiced slot equal to todayIndex 5, with goal 3 unmet. Unlike viewThird, the
     * previous week is connected.
     */
    private fun viewFifth(): PracticeTrackingStreak {
        val weeklyOverviewStatistics = mapOf<String, Any>(
            "days" to listOf(
                false,
                false,
                false,
                false,
                false,
                true,
                false
            ),
            "isPreviousWeekConnected" to true,
            "weeklyGoalAchieved" to false
        )
        return PracticeTrackingStreak().apply {
            user = ParseUserUtils().getCurrentUser()
            weeklyOverview = weeklyOverviewStatistics as HashMap<String, Any>
            streakWeeks = 5
            streakGoal = 3
            todayIndex = 5
        }
    }

    /**
     * Slots 0, 2 and 3 give three practiced days for goal 3, so weeklyGoalAchieved is true.
     * todayIndex 6 is the last slot, and streakWeeks is 1.
     */
    private fun viewSeventh(): PracticeTrackingStreak {
        val weeklyOverviewStatistics = mapOf<String, Any>(
            "days" to listOf(
                true,
                false,
                true,
                true,
                false,
                false,
                false
            ),
            "isPreviousWeekConnected" to true,
            "weeklyGoalAchieved" to true
        )
        return PracticeTrackingStreak().apply {
            user = ParseUserUtils().getCurrentUser()
            weeklyOverview = weeklyOverviewStatistics as HashMap<String, Any>
            streakWeeks = 1
            streakGoal = 3
            todayIndex = 6
        }
    }

    /**
     * Unlike the other builders, this one builds the map inside apply and adds a "missingDays"
     * entry of 0. Slots 0, 1, 3 and 4 give four practiced days for goal 4. todayIndex 4 is the
     * last of them, leaving slots 5 and 6 after today, as the subtitle describes.
     */
    private fun weeklyGoalFourAchievedFriToday(): PracticeTrackingStreak = PracticeTrackingStreak().apply {
        val weeklyOverviewStatistics = mapOf<String, Any>(
            "days" to listOf(true, true, false, true, true, false, false),
            "isPreviousWeekConnected" to false,
            "weeklyGoalAchieved" to true,
            "missingDays" to 0
        )
        user = ParseUserUtils().getCurrentUser()
        weeklyOverview = weeklyOverviewStatistics as HashMap<String, Any>
        streakWeeks = 2
        streakGoal = 4
        todayIndex = 4
    }

    /**
     * Slots 1 and 4 meet goal 2 in a week not connected to the previous one. todayIndex 5 lies
     * after both practiced slots.
     */
    private fun viewEight(): PracticeTrackingStreak {
        val weeklyOverviewStatistics = mapOf<String, Any>(
            "days" to listOf(
                false,
                true,
                false,
                false,
                true,
                false,
                false
            ),
            "isPreviousWeekConnected" to false,
            "weeklyGoalAchieved" to true
        )
        return PracticeTrackingStreak().apply {
            user = ParseUserUtils().getCurrentUser()
            weeklyOverview = weeklyOverviewStatistics as HashMap<String, Any>
            streakWeeks = 1
            streakGoal = 2
            todayIndex = 5
        }
    }
}
