/*
 * Shows a debug screen where the Home streak override can be switched on, one
 * HomeStreakDebugScenario can be picked, and the result is previewed live. The activity closes at
 * once unless the app is debuggable; otherwise it hosts HomeStreakDebugScreen and passes finish as
 * the back action. The screen reads its starting switch and scenario values once, and writes each
 * change straight to shared preferences under "debug_home_streak_override_enabled" and
 * "debug_home_streak_scenario". The preview at the bottom turns the current switch and scenario
 * into a resolution from HomeStreakDebugOverride and draws either a loading shimmer or a StreakRow
 * card from it.
 */
package com.fendebex.pulse.ui.debug_screen

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.home.v4.compose.row.PracticeCalendarRowLoadingShimmer
import com.fendebex.home.v4.compose.row.StreakRow
import com.fendebex.home.v4.debug.HomeStreakDebugOverride
import com.fendebex.home.v4.debug.HomeStreakDebugScenario
import com.fendebex.home.v4.model.practice.PracticeCalendarRowModel
import com.fendebex.home.v4.utils.getThemeColor
import com.fendebex.home.v4.utils.homeCardShape

/**
 * Debug-only Compose activity hosting the Home streak debug screen.
 */
class HomeStreakDebugActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check runs before setContent, so a non-debuggable build never composes the screen;
        // it shows a toast and finishes instead.
        if (!isDebuggable()) {
            Toast.makeText(this, "Only available in debug builds", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        setContent {
            MaterialTheme {
                // Keyed on the activity, so the same close lambda is reused across recompositions
                // and is passed as the screen's only exit path.
                val onClose = remember(this) { { finish() } }
                HomeStreakDebugScreen(
                    onBack = onClose
                )
            }
        }
    }

    /**
     * Masks the manifest flags with FLAG_DEBUGGABLE; any non-zero result means the app was built
     * with debuggable set.
     */
    private fun isDebuggable(): Boolean {
        return (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HomeStreakDebugScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Remembered without keys, so the stored flag is read only when the screen first composes;
    // after that the switch callback keeps state and storage in step.
    var overrideEnabled by remember {
        mutableStateOf(
            SharedPreferencesUtils.getBoolean(context, "debug_home_streak_override_enabled", false)
        )
    }
    var selectedScenario by remember {
        // The starting selection comes from HomeStreakDebugOverride.currentScenario; the radio
        // rows below then update it.
        mutableStateOf(HomeStreakDebugOverride.currentScenario(context))
    }
    // A pinned behaviour keeps the top bar in place; the nestedScroll modifier on the Scaffold
    // feeds it the list's scroll events.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = "Home streak (V4) debug",
                variant = FendebexTopAppBarVariant.Small,
                colors = FendebexTopAppBarDefaults.colors(),
                scrollBehavior = scrollBehavior,
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBack,
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Spacer(modifier = Modifier.height(8.dp))
            }
            item {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "Override Home streak UI",
                        fontWeight = FontWeight.SemiBold,
                    )
                    RowSwitch(
                        checked = overrideEnabled,
                        onCheckedChange = { enabled ->
                            overrideEnabled = enabled
                            SharedPreferencesUtils.setBoolean(context, "debug_home_streak_override_enabled", enabled)
                        },
                    )
                }
            }
            // One radio row per enum entry, in declaration order. A selection is stored as
            // scenario.storageKey even while the override switch is off, so it is ready when the
            // switch is turned on.
            items(HomeStreakDebugScenario.entries.toList()) { scenario ->
                ScenarioRow(
                    scenario = scenario,
                    selected = scenario == selectedScenario,
                    onSelect = {
                        selectedScenario = scenario
                        SharedPreferencesUtils.setString(context, "debug_home_streak_scenario", scenario.storageKey)
                    },
                )
            }
            item {
                Text(
                    text = "Preview",
                    fontWeight = FontWeight.SemiBold,
                )
            }
            item {
                // The selected scenario only applies while the override is switched on
                val resolution = if (overrideEnabled) {
                    HomeStreakDebugOverride.resolutionFor(selectedScenario)
                } else {
                    null
                }
                // The base model is fixed: streak 0, no practiced days, not refreshing. Any other
                // look in the preview therefore comes only from the resolution.
                val model = PracticeCalendarRowModel(
                    currentStreak = 0,
                    practicedDays = emptySet(),
                    isStreakCloudRefreshInProgress = false,
                )
                // The override field wins when present. With the switch off, resolution is null
                // and the value falls back to the model's false, so the card is drawn; with the
                // switch on but a null override field, it falls back to false as well.
                val isRefreshing = resolution?.practiceCalendarCloudRefreshOverride
                    ?: model.isStreakCloudRefreshInProgress
                val cardShape = homeCardShape
                val cardColor = getThemeColor(R.attr.neutral200)
                if (isRefreshing) {
                    PracticeCalendarRowLoadingShimmer(
                        cardShape,
                        cardColor,
                        Modifier.fillMaxWidth(),
                    )
                } else {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = cardShape,
                        colors = CardDefaults.cardColors(containerColor = cardColor),
                    ) {
                        // A null streakPreviewSpec is passed while the override is off, so
                        // StreakRow draws the plain zero-streak model.
                        StreakRow(
                            model,
                            Modifier.fillMaxWidth(),
                            resolution?.streakPreviewSpec,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ScenarioRow(
    scenario: HomeStreakDebugScenario,
    selected: Boolean,
    onSelect: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        RadioButton(selected = selected, onClick = onSelect)
        Text(
            text = scenario.displayLabel,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun RowSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Switch(checked = checked, onCheckedChange = onCheckedChange)
        Text(text = if (checked) "On" else "Off")
    }
}
