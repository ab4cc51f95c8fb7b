/*
 * Lets a tester fake the user history that decides in-app review prompts and store it in shared
 * preferences. The activity supplies a callback that writes the "in_app_review_test_status" flag
 * as soon as the main switch moves. SwitchButtonScreen seeds five counters from stored values and
 * edits them only in local state through InputRowWithStepper rows. Nothing is written until Apply
 * calls saveValues, which stores them and finishes the activity. The first-open value is shown as
 * days but stored as an epoch-millis timestamp, so getDaysPassed converts on the way in and
 * adjustDaysFromSharedPreferences with convertDaysToMilliseconds converts on the way out.
 */
package com.fendebex.pulse.ui.debug_screen

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import com.fendebex.commons.util.SharedPreferencesUtils
import android.app.Activity
import android.util.Log
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.ui.base.App
import java.time.Instant
import java.time.temporal.ChronoUnit

class InAppReviewDebugScreenActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Keyed on the activity; the lambda captures it as the Context for the write, so
            // flipping the main switch saves it at once, without Apply.
            val navigateToReviewScreen = remember(this) {
                ({ isReviewed : Boolean ->
                    SharedPreferencesUtils.setBoolean(this, "in_app_review_test_status", isReviewed)
                })
            }
            SwitchButtonScreen(navigateToReviewScreen)
        }
    }
}

@Composable
fun SwitchButtonScreen(onMainSwitchChanged: (Boolean) -> Unit) {
    ///// STATES /////
    val context = LocalContext.current

    // Each state below is remembered without keys, so the preferences are read once when the
    // screen first composes, through the application context rather than the activity.
    val mainSwitch = remember {
        mutableStateOf(
            SharedPreferencesUtils.getBoolean(
                App.instance().applicationContext,
                "in_app_review_test_status",
                false
            )
        )
    }
    // Holds days, not a timestamp. If "first_open_time" is missing, the default 0 is the Unix
    // epoch and the count becomes the days since 1970. The row below narrows it with toInt and
    // widens each edit back with toLong.
    val firstTimeUse = remember {
        mutableStateOf(
            getDaysPassed(
                SharedPreferencesUtils.getLong(
                    App.instance().applicationContext,
                    "first_open_time",
                    0
                )
            )
        )
    }
    // Each default is used only when its key is absent. The defaults 390, 130 and 14 below are the
    // same day thresholds listed in the notes text, so an untouched counter starts exactly at its
    // limit.
    val openCount = remember {
        mutableStateOf(
            SharedPreferencesUtils.getInt(
                App.instance().applicationContext,
                "open_count", 1
            )
        )
    }
    val pressedReviewDays = remember {
        mutableStateOf(
            SharedPreferencesUtils.getInt(
                App.instance().applicationContext,
                "debug_clicked_on_review_button", 390
            )
        )
    }
    val reviewDialogShowDays = remember {
        mutableStateOf(
            SharedPreferencesUtils.getInt(
                App.instance().applicationContext,
                "debug_native_dialog_shown", 130
            )
        )
    }
    val pressedNoThanksDays = remember {
        mutableStateOf(
            SharedPreferencesUtils.getInt(
                App.instance().applicationContext,
                "debug_clicked_on_no_thanks", 14
            )
        )
    }

    // Null when the composition is not hosted directly by an Activity; then neither the back
    // button nor Apply can finish the screen.
    val activity = context as? Activity

    val topAppBarColors = FendebexTopAppBarDefaults.colors()

    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())

    ///// SCREEN /////
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = "In-app review debug",
                variant = FendebexTopAppBarVariant.Small,
                colors = topAppBarColors,
                scrollBehavior = scrollBehavior,
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = { activity?.finish() }
            )
        }) { innerPadding ->

        ///// MAIN COLUMN /////
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 16.dp)
                .verticalScroll(rememberScrollState()), // Enable scrolling
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            ///// MAIN SWITCH /////
            SwitchRow(
                title = "Enable fake in-app review",
                enabled = true,
                checked = mainSwitch.value,
                onCheckedChange = {
                    mainSwitch.value = it
                    onMainSwitchChanged(it)
                },
                fontSize = 20.sp,
                weight = FontWeight.Bold,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color(0xFFBB86FC), // When ON
                    checkedTrackColor = Color(0xFF3700B3),
                    uncheckedThumbColor = Color.LightGray,
                    uncheckedTrackColor = Color.DarkGray
                )
            )

            ///// LABEL /////
            Text(
                text = "Actual user properties(double tap on number to make it 0)",
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            ///// INPUT ROWS /////
            InputRowWithStepper(
                title = "Days ago first time used app",
                enabled = mainSwitch.value,
                value = firstTimeUse.value.toInt(),
                onValueChange = { newValue ->
                    firstTimeUse.value = newValue.toLong()
                }
            )
            InputRowWithStepper(
                title = "Number of times app opened",
                enabled = mainSwitch.value,
                value = openCount.value,
                onValueChange = { newValue ->
                    openCount.value = newValue
                }
            )
            // Shown as "Send love" days but stored under "debug_clicked_on_review_button"; the
            // next row, native prompt days, is stored under "debug_native_dialog_shown".
            InputRowWithStepper(
                title = "Days ago last pressed <Send love> button",
                enabled = mainSwitch.value,
                value = pressedReviewDays.value,
                onValueChange = { newValue ->
                    pressedReviewDays.value = newValue
                }
            )
            InputRowWithStepper(
                title = "Days ago last received native review prompt",
                enabled = mainSwitch.value,
                value = reviewDialogShowDays.value,
                onValueChange = { newValue ->
                    reviewDialogShowDays.value = newValue
                }
            )
            InputRowWithStepper(
                title = "Days ago last pressed <No,Thanks> button",
                enabled = mainSwitch.value,
                value = pressedNoThanksDays.value,
                onValueChange = { newValue ->
                    pressedNoThanksDays.value = newValue
                }
            )

            ///// APPLY BUTTON /////
            Button(
                onClick = {
                    saveValues(
                        firstTimeUse.value,
                        openCount.value,
                        pressedReviewDays.value,
                        pressedNoThanksDays.value,
                        reviewDialogShowDays.value,
                        activity
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 8.dp),
                enabled = mainSwitch.value
            ) {
                // The button is enabled only while the main switch is on, so counters can be saved
                // only with the fake review mode enabled.
                Text("Apply")
            }

            ///// NOTES /////
            Text(
                text = "Passive conditions:" +
                        "\n-7 (or more) days ago first used app" +
                        "\n-3 times app opened" +
                        "\n-Didnt press <Send love> for 390(or more) days" +
                        "\n-Didnt receive native review prompt for 130(or more) days" +
                        "\n-Didnt press <No,Thanks> for 14(or more) days",
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                fontSize = FendebexTypography.streakDayLabel.fontSize,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Switch row whose enabled flag greys the title and fades the switch to 30% alpha. The default
 * colours match the ones the main switch passes explicitly.
 */
@Composable
fun SwitchRow(
    title: String,
    enabled: Boolean,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    fontSize: TextUnit = 16.sp,
    weight: FontWeight = FontWeight.Normal,
    colors: SwitchColors = SwitchDefaults.colors(
        checkedThumbColor = Color(0xFFBB86FC), // When ON
        checkedTrackColor = Color(0xFF3700B3),
        uncheckedThumbColor = Color.LightGray,
        uncheckedTrackColor = Color.DarkGray
    )
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // One colour is computed for the title so the text and switch dim together when the row is
        // disabled.
        val color =
            if (enabled) Color.White else Color.Gray.copy(alpha = 0.5f)
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .padding(end = 16.dp),
            color = color,
            fontSize = fontSize,
            fontWeight = weight
        )
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.alpha(if (enabled) 1f else 0.3f),
            enabled = enabled,
            colors = colors
        )
    }
}

/**
 * Stateless stepper: the caller owns value and gets each new number through onValueChange. The
 * down arrow stops at 0, the up arrow has no upper limit, and a double tap on the number sends 0.
 * Every handler checks enabled again, on top of the disabled state passed to the buttons.
 */
@Composable
fun InputRowWithStepper(
    title: String,
    enabled: Boolean,
    value: Int,
    onValueChange: (Int) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Title text
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .padding(end = 16.dp),
            color = if (enabled) Color.White else Color.Gray.copy(alpha = 0.5f),
            fontSize = 16.sp
        )

        // Stepper row (decrement, value, increment)
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decrement button
            IconButton(
                onClick = {
                    if (enabled && value > 0) { // Prevent negative values
                        // Runs only when value is above 0, so at 0 a tap does nothing and the
                        // counter never goes negative; from 1 it sends 0.
                        onValueChange(value - 1)
                    }
                },
                enabled = enabled
            ) {
                Icon(
                    imageVector = Icons.Default.KeyboardArrowDown,
                    contentDescription = "Decrease",
                    tint = if (enabled) Color.White else Color.Gray.copy(alpha = 0.5f)
                )
            }

            // Value text, double tap resets it to 0
            Text(
                text = value.toString(),
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .pointerInput(enabled) {
                        // The pointerInput key is enabled, so this gesture block is restarted only
                        // when enabled changes.
                        detectTapGestures(
                            onDoubleTap = {
                                if (enabled) {
                                    // The reset runs only while enabled; the value itself is not
                                    // checked, so a double tap at 0 sends 0 again.
                                    onValueChange(0)
                                }
                            }
                        )
                    },
                color = if (enabled) Color.White else Color.Gray.copy(alpha = 0.5f),
                fontSize = 16.sp
            )

            // Increment button
            IconButton(
                onClick = {
                    if (enabled) {
                        // Adds 1 with no cap; the caller stores whatever comes back.
                        onValueChange(value + 1)
                    }
                },
                enabled = enabled
            ) {
                Icon(
                    imageVector = Icons.Default.KeyboardArrowUp,
                    contentDescription = "Increase",
                    tint = if (enabled) Color.White else Color.Gray.copy(alpha = 0.5f)
                )
            }
        }
    }
}

/**
 * Positional: callers must pass pressedReview, pressedNoThanks, then nativeDialogShown, and the
 * screen's Apply button does so. All writes go through the application context, and the activity,
 * when given, is finished only after the last write.
 */
fun saveValues(
    firstTimeUse: Long,
    openCount: Int,
    pressedReview: Int,
    pressedNoThanks: Int,
    nativeDialogShown: Int,
    activity: Activity? = null
) {
    // Turns days ago into a timestamp, e.g. 7 gives now minus 604,800,000 ms, so getDaysPassed
    // reads about 7 back on the next open.
    val firstTimeUseMillis = adjustDaysFromSharedPreferences(firstTimeUse)

    SharedPreferencesUtils.setLong(
        App.instance().applicationContext,
        "first_open_time",
        firstTimeUseMillis
    )
    SharedPreferencesUtils.setInt(
        App.instance().applicationContext,
        "open_count",
        openCount
    )
    SharedPreferencesUtils.setInt(
        App.instance().applicationContext,
        "debug_clicked_on_review_button",
        pressedReview
    )
    SharedPreferencesUtils.setInt(
        App.instance().applicationContext,
        "debug_clicked_on_no_thanks",
        pressedNoThanks
    )
    SharedPreferencesUtils.setInt(
        App.instance().applicationContext,
        "debug_native_dialog_shown",
        nativeDialogShown
    )
    // A null activity skips this, leaving the screen open after saving.
    activity?.finish()

    // The log line lists only the first three values, not the no-thanks or native prompt counts.
    Log.d(
        "MC_",
        "First time use: $firstTimeUse, Open count: $openCount, Pressed review: $pressedReview"
    )
}

/**
 * ChronoUnit.DAYS.between counts whole 24-hour periods and truncates, e.g. a start 36 hours ago
 * gives 1; a start in the future gives a negative count.
 */
fun getDaysPassed(startDateMillis: Long): Long {
    val currentDate = Instant.now() // Get current date
    val startDate = Instant.ofEpochMilli(startDateMillis) // Convert milliseconds to Instant

    // Calculate days between start date and current date
    return ChronoUnit.DAYS.between(startDate, currentDate)
}

/**
 * The day count is narrowed with toInt before conversion, so only values that fit in an Int are
 * converted as given.
 */
fun adjustDaysFromSharedPreferences(daysAdjustment: Long): Long {
    return System.currentTimeMillis() - convertDaysToMilliseconds(daysAdjustment.toInt())
}

fun convertDaysToMilliseconds(days: Int): Long {
    val millisecondsInOneDay = 24 * 60 * 60 * 1000 // Number of milliseconds in a day
    // The constant is 86,400,000 as an Int; widening it with toLong makes the product a Long, so
    // e.g. 30 days gives 2,592,000,000 without Int overflow.
    return days * millisecondsInOneDay.toLong()
}
