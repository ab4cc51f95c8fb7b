/*
 * Renders a scrollable screen of streak preview cards, one per scenario, under a small top app bar
 * that stays pinned while the list scrolls. Each scenario's streak is turned into the two inputs
 * StreakRow needs by the private helpers below. The first is a calendar model that carries only a
 * current-streak number. The second is a preview spec that passes the streak through with an
 * optional today index. The list content lambda is remembered with the scenarios and the
 * background color as keys, so it is rebuilt only when one of them changes.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.home.v4.compose.row.StreakRow
import com.fendebex.home.v4.compose.row.StreakRowPreviewSpec
import com.fendebex.home.v4.model.practice.PracticeCalendarRowModel
import com.fendebex.home.v4.utils.homeCardShape
import com.fendebex.home.v4.utils.getThemeColor

/**
 * Scrollable list of [StreakTestComposeScenario] cards, each showing a [StreakRow] preview.
 */
@Composable
fun StreakTestComposeScenarioList(
    scenarios: List<StreakTestComposeScenario>,
    title: String = "Streak previews",
) {
    // Read from the theme attribute and used as each card's container color. It is also a remember
    // key for the list content, so a theme change rebuilds the items.
    val background = getThemeColor(R.attr.neutral200)
    val topAppBarColors = FendebexTopAppBarDefaults.colors()
    // The same behavior object must go both to the Scaffold's nestedScroll modifier and to the top
    // bar. That shared object is how the bar learns about scrolling in the LazyColumn.
    val topAppBarScrollBehavior =
        TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())

    // Attaching the nested scroll connection here lets scroll events from the inner LazyColumn
    // reach the top bar's scroll behavior.
    Scaffold(
        modifier = Modifier
            .nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = title,
                variant = FendebexTopAppBarVariant.Small,
                colors = topAppBarColors,
                scrollBehavior = topAppBarScrollBehavior,
            )
        },
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = remember<LazyListScope.() -> Unit>(scenarios, background) {
                {
                    // The key joins title and index, so duplicate titles still get unique keys.
                    // For example, two scenarios titled "Zero" at positions 0 and 3 become
                    // "Zero_0" and "Zero_3". Because the index is part of the key, inserting a
                    // scenario changes the keys of every item after it.
                    itemsIndexed(
                        scenarios,
                        key = { index, item -> "${item.title}_$index" },
                    ) { _, item ->
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = item.title,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold,
                            )
                            // The subtitle appears only when it is non-null. Without it, the card
                            // sits right under the title, separated only by its own 8dp top
                            // padding.
                            item.subtitle?.let { sub ->
                                Text(
                                    text = sub,
                                    modifier = Modifier.padding(top = 4.dp),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 8.dp),
                                shape = homeCardShape,
                                colors = CardDefaults.cardColors(
                                    containerColor = background,
                                ),
                            ) {
                                // The model and the spec come from the same streak, so the number
                                // shown and the preview's streak data always describe one
                                // scenario.
                                StreakRow(
                                    modifier = Modifier.fillMaxWidth(),
                                    model = practiceCalendarStubForStreak(item.streak),
                                    spec = streakPreviewForTestScreen(item.streak),
                                )
                            }
                        }
                    }
                }
            },
        )
    }
}

/** Minimal calendar stub for [StreakRow]: days for daily goals (7+), weeks otherwise. */
private fun practiceCalendarStubForStreak(streak: PracticeTrackingStreak): PracticeCalendarRowModel {
    // A null goal falls back to 7, which selects days. For example, goal null or 7 counts days,
    // while goal 3 counts weeks.
    val goal = streak.streakGoal ?: 7
    val label = if (goal >= 7) {
        // A missing day count is shown as 0 rather than hiding the row.
        streak.streakDays ?: 0
    } else {
        // A missing week count is likewise shown as 0.
        streak.streakWeeks ?: 0
    }
    // Practiced days are always empty and the refresh flag is always false, so across scenarios
    // only currentStreak differs in this model.
    return PracticeCalendarRowModel(
        currentStreak = label,
        practicedDays = emptySet(),
        isStreakCloudRefreshInProgress = false,
    )
}

/** Preview spec focusing today's index when it lies within the week (0..6), otherwise none. */
private fun streakPreviewForTestScreen(streak: PracticeTrackingStreak) = StreakRowPreviewSpec(
    streak = streak,
    todayIndexOverride = streak.todayIndex?.takeIf { it in 0..6 },
)
