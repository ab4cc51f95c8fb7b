/*
 * Renders a birthday settings screen whose read-only field opens a Material 3 date picker dialog
 * limited to dates from 1900 through today. UserBirthdayScreen owns whether the dialog is shown.
 * BirthdayTextInput turns a tap into that flag, and UserBirthdayDatePickerDialog reports the
 * confirmed day back to it. The picker works in UTC-midnight milliseconds, while the rest of the
 * screen uses local Date values, so two extension functions convert the same calendar day between
 * the two forms. Previews force light or dark mode by rebuilding the context configuration.
 */
package com.fendebex.pulse.ui.user.compose

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerColors
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.CustomTextField
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Lower end of the picker's year range; the upper end is the current year, taken when the dialog
 * is built.
 */
private const val BIRTHDAY_YEAR_START = 1900

/**
 * Subtracted from the screen height so the dialog's height cap leaves some screen showing.
 */
private val DATE_PICKER_DIALOG_VERTICAL_MARGIN = 32.dp

/**
 * Floor for the dialog height cap, so a very short screen still gets a usable dialog.
 */
private val DATE_PICKER_DIALOG_MIN_HEIGHT = 240.dp

/**
 * Space kept for the Done and Cancel row; it is subtracted from the dialog cap to get the picker's
 * cap.
 */
private val DATE_PICKER_DIALOG_ACTIONS_HEIGHT = 80.dp

/**
 * Floor for the picker content cap when the dialog cap is small.
 */
private val DATE_PICKER_CONTENT_MIN_HEIGHT = 160.dp

/**
 * Shared by both conversion helpers, because the picker stores each selection as midnight UTC of
 * the chosen day.
 */
private val UTC_TIME_ZONE: TimeZone = TimeZone.getTimeZone("UTC")

/**
 * Displays birthdayText as given; it is not formatted here. birthdayDate only seeds the picker.
 * onBirthdayChange runs only when the user confirms, and it receives local midnight of the chosen
 * day.
 */
@Composable
fun UserBirthdayScreen(
    birthdayText: String,
    birthdayDate: Date?,
    onBirthdayChange: (Date) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val backgroundColor = getThemeColor(R.attr.neutral100)
    val dividerColor = getThemeColor(R.attr.neutral300)
    val textColor = getThemeColor(R.attr.SBTextColor)
    val accentColor = getThemeColor(R.attr.defaultHighlightColor)
    val birthdayLabel = stringResource(R.string.USER_SETTINGS_BIRTHDAY_LABEL_BIRTHDAY)
    // Saved so an open picker survives configuration changes such as rotation.
    var isBirthdayPickerVisible by rememberSaveable { mutableStateOf(false) }

    UserSettingsSmallTopAppBarScaffold(
        title = birthdayLabel,
        containerColor = backgroundColor,
        titleContentColor = textColor,
        navigationIconContentColor = textColor,
        actionIconContentColor = accentColor,
        onBackClick = onBackClick,
        modifier = modifier,
    ) { innerPadding: PaddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
                .padding(innerPadding),
        ) {
            // Scrolling keeps the field reachable when a short landscape screen leaves little
            // height after the top bar.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .fendebexScreenHorizontalPadding()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The field never edits text itself; its only job is to raise the picker flag.
                BirthdayTextInput(
                    text = birthdayText,
                    label = birthdayLabel,
                    onClick = { isBirthdayPickerVisible = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                )
            }
        }
    }

    // The dialog is placed outside the scaffold content. Both confirm and dismiss clear the flag,
    // and confirm clears it before reporting the date.
    if (isBirthdayPickerVisible) {
        UserBirthdayDatePickerDialog(
            selectedDate = birthdayDate,
            onDateSelected = { selectedDate ->
                isBirthdayPickerVisible = false
                onBirthdayChange(selectedDate)
            },
            onDismiss = { isBirthdayPickerVisible = false },
        )
    }
}

/**
 * onValueChange does nothing and readOnly is set, so the shown text changes only through the
 * caller's text parameter. The transparent overlay box gets the click instead of the text field.
 */
@Composable
private fun BirthdayTextInput(
    text: String,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier,
    ) {
        CustomTextField(
            value = text,
            onValueChange = {},
            label = label,
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
        )
        // With indication null, this interaction source means taps on the overlay show no ripple.
        val interactionSource = remember { MutableInteractionSource() }
        // Overlay that catches taps on the read-only field and opens the picker.
        Box(
            modifier = Modifier
                .matchParentSize()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick,
                ),
        )
    }
}

/**
 * Opens on the stored birthday, or on today when there is none. Dates after today cannot be
 * picked. Confirming passes a local-midnight Date to onDateSelected; cancelling or dismissing
 * calls onDismiss.
 */
@Composable
private fun UserBirthdayDatePickerDialog(
    selectedDate: Date?,
    onDateSelected: (Date) -> Unit,
    onDismiss: () -> Unit,
) {
    val configuration = LocalConfiguration.current
    // Today's local calendar day as UTC-midnight millis. It is both the default selection and the
    // upper bound for selectable days.
    val todayMillis = remember { Date().toDatePickerSelection() }
    val currentYear = remember { Calendar.getInstance().get(Calendar.YEAR) }
    // Recomputed when selectedDate changes. A null birthday falls back to today, and a stored date
    // later than today is clamped to today, so the first selection is never a disabled day.
    val initialSelectedDateMillis = remember(selectedDate) {
        (selectedDate?.toDatePickerSelection() ?: todayMillis)
            .coerceAtMost(todayMillis)
    }
    // Both sides of the comparison are UTC-midnight values, so today itself passes the check and
    // tomorrow (today plus 86,400,000 ms) does not.
    val selectableDates = remember {
        object : SelectableDates {
            override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                utcTimeMillis <= todayMillis

            override fun isSelectableYear(year: Int): Boolean = year <= currentYear
        }
    }
    // Displaying the month of the initial selection opens the calendar on the stored birthday
    // rather than the current month. The initial values apply only when the state is first
    // created.
    val datePickerState = rememberDatePickerState(
        initialSelectedDateMillis = initialSelectedDateMillis,
        initialDisplayedMonthMillis = initialSelectedDateMillis,
        yearRange = BIRTHDAY_YEAR_START..currentYear,
        selectableDates = selectableDates,
    )
    val datePickerColors = fendebexDatePickerColors()
    val buttonColors = ButtonDefaults.textButtonColors(
        contentColor = getThemeColor(R.attr.neutral900),
        disabledContentColor = getThemeColor(R.attr.neutral500),
    )
    // Example: the 360dp-tall landscape preview gives 360 - 32 = 328dp for the dialog and 328 - 80
    // = 248dp for the picker. A 250dp screen gives 218dp, raised to 240dp, and then 160dp for the
    // picker.
    val dialogMaxHeight = (
        configuration.screenHeightDp.dp -
            DATE_PICKER_DIALOG_VERTICAL_MARGIN
        ).coerceAtLeast(DATE_PICKER_DIALOG_MIN_HEIGHT)
    val pickerMaxHeight = (
        dialogMaxHeight - DATE_PICKER_DIALOG_ACTIONS_HEIGHT
        ).coerceAtLeast(DATE_PICKER_CONTENT_MIN_HEIGHT)

    // Done is enabled only while the picker holds a selection, so the let block only skips work if
    // that selection clears between composition and the click.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    datePickerState.selectedDateMillis?.let { selectedMillis ->
                        onDateSelected(selectedMillis.toLocalDate())
                    }
                },
                enabled = datePickerState.selectedDateMillis != null,
                colors = buttonColors,
            ) {
                androidx.compose.material3.Text(
                    text = stringResource(R.string.USER_SETTINGS_BABY_INFORMATION_CTA_DONE),
                )
            }
        },
        modifier = Modifier.heightIn(max = dialogMaxHeight),
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                colors = buttonColors,
            ) {
                androidx.compose.material3.Text(
                    text = stringResource(android.R.string.cancel),
                )
            }
        },
        colors = datePickerColors,
    ) {
        // The height cap plus scrolling lets the calendar grid scroll inside the capped dialog.
        // Hiding the title, headline and mode toggle keeps the picker in calendar mode only, with
        // no typed-date input.
        DatePicker(
            state = datePickerState,
            modifier = Modifier
                .heightIn(max = pickerMaxHeight)
                .verticalScroll(rememberScrollState()),
            colors = datePickerColors,
            title = null,
            headline = null,
            showModeToggle = false,
        )
    }
}

/**
 * Maps the theme's neutral scale onto every date picker slot. Selected days and years are
 * neutral100 on neutral800, and disabled content is neutral500. The same object colors both the
 * dialog container and the picker.
 */
@Composable
private fun fendebexDatePickerColors(): DatePickerColors {
    val neutral100 = getThemeColor(R.attr.neutral100)
    val neutral200 = getThemeColor(R.attr.neutral200)
    val neutral300 = getThemeColor(R.attr.neutral300)
    val neutral500 = getThemeColor(R.attr.neutral500)
    val neutral800 = getThemeColor(R.attr.neutral800)
    val neutral900 = getThemeColor(R.attr.neutral900)

    return DatePickerDefaults.colors(
        containerColor = neutral200,
        titleContentColor = neutral900,
        headlineContentColor = neutral900,
        weekdayContentColor = neutral800,
        subheadContentColor = neutral900,
        navigationContentColor = neutral900,
        yearContentColor = neutral900,
        disabledYearContentColor = neutral500,
        currentYearContentColor = neutral800,
        selectedYearContentColor = neutral100,
        disabledSelectedYearContentColor = neutral500,
        selectedYearContainerColor = neutral800,
        disabledSelectedYearContainerColor = neutral300,
        dayContentColor = neutral900,
        disabledDayContentColor = neutral500,
        selectedDayContentColor = neutral100,
        disabledSelectedDayContentColor = neutral500,
        selectedDayContainerColor = neutral800,
        disabledSelectedDayContainerColor = neutral300,
        todayContentColor = neutral900,
        todayDateBorderColor = neutral800,
        dayInSelectionRangeContentColor = neutral900,
        dayInSelectionRangeContainerColor = neutral300,
        dividerColor = neutral300,
        dateTextFieldColors = TextFieldDefaults.colors(
            focusedTextColor = neutral900,
            unfocusedTextColor = neutral900,
            disabledTextColor = neutral500,
            errorTextColor = neutral900,
            focusedContainerColor = neutral200,
            unfocusedContainerColor = neutral200,
            disabledContainerColor = neutral200,
            errorContainerColor = neutral200,
            cursorColor = neutral900,
            errorCursorColor = neutral900,
            focusedIndicatorColor = neutral800,
            unfocusedIndicatorColor = neutral500,
            disabledIndicatorColor = neutral300,
            errorIndicatorColor = neutral800,
            focusedLabelColor = neutral800,
            unfocusedLabelColor = neutral800,
            disabledLabelColor = neutral500,
            errorLabelColor = neutral800,
            focusedPlaceholderColor = neutral500,
            unfocusedPlaceholderColor = neutral500,
            disabledPlaceholderColor = neutral500,
            errorPlaceholderColor = neutral500,
            focusedSupportingTextColor = neutral800,
            unfocusedSupportingTextColor = neutral800,
            disabledSupportingTextColor = neutral500,
            errorSupportingTextColor = neutral800,
        ),
    )
}

// Maps the local calendar day to midnight UTC of the same day, as the date picker expects.
private fun Date.toDatePickerSelection(): Long {
    // Reads the fields in the device zone. Example: in UTC+2, 9 Jan 1991 00:30 local is 8 Jan
    // 22:30 UTC, but the local fields still say 9 Jan, so the result is 1991-01-09T00:00Z.
    val localCalendar = Calendar.getInstance().apply { time = this@toDatePickerSelection }
    return Calendar.getInstance(UTC_TIME_ZONE).apply {
        // Clearing zeroes hour, minute, second and millisecond; otherwise the current time of day
        // would carry into the result and break the day comparisons.
        clear()
        set(
            localCalendar.get(Calendar.YEAR),
            localCalendar.get(Calendar.MONTH),
            localCalendar.get(Calendar.DAY_OF_MONTH),
        )
    }.timeInMillis
}

// Maps a UTC date picker selection back to local midnight of the same calendar day.
private fun Long.toLocalDate(): Date {
    // Reads the fields in UTC. Example: in UTC-5, 1991-01-09T00:00Z is 8 Jan 19:00 local, and
    // reading locally would give the wrong day.
    val selectionCalendar = Calendar.getInstance(UTC_TIME_ZONE).apply {
        timeInMillis = this@toLocalDate
    }
    return Calendar.getInstance().apply {
        // Clearing gives midnight local time instead of the current time of day.
        clear()
        set(
            selectionCalendar.get(Calendar.YEAR),
            selectionCalendar.get(Calendar.MONTH),
            selectionCalendar.get(Calendar.DAY_OF_MONTH),
        )
    }.time
}

/**
 * The light preview shows an empty field. The dark and landscape previews show sample text, and
 * the 360dp-high landscape preview exercises the height caps.
 */
@Preview(name = "User Birthday Light", widthDp = 360, heightDp = 800, showBackground = true)
@Composable
private fun UserBirthdayScreenLightPreview() {
    UserBirthdayScreenPreview(isLight = true, birthdayText = "")
}

@Preview(name = "User Birthday Dark", widthDp = 360, heightDp = 800, showBackground = true)
@Composable
private fun UserBirthdayScreenDarkPreview() {
    UserBirthdayScreenPreview(isLight = false, birthdayText = "January 09, 1991")
}

@Preview(name = "User Birthday Landscape", widthDp = 800, heightDp = 360, showBackground = true)
@Composable
private fun UserBirthdayScreenLandscapePreview() {
    UserBirthdayScreenPreview(isLight = true, birthdayText = "January 09, 1991")
}

/**
 * Builds a context whose night-mode bits are forced and wraps it in AppTheme. Theme attribute
 * colors and strings read through LocalContext then resolve for the chosen mode.
 */
@Composable
private fun UserBirthdayScreenPreview(
    isLight: Boolean,
    birthdayText: String,
) {
    val baseContext = LocalContext.current
    val themedContext = remember(baseContext, isLight) {
        val configuration = Configuration(baseContext.resources.configuration).apply {
            // Masks out only the night bits and keeps the UI mode type, then sets NIGHT_NO or
            // NIGHT_YES.
            uiMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or if (isLight) {
                Configuration.UI_MODE_NIGHT_NO
            } else {
                Configuration.UI_MODE_NIGHT_YES
            }
        }
        ContextThemeWrapper(
            baseContext.createConfigurationContext(configuration),
            R.style.AppTheme,
        )
    }

    // Replacing LocalContext makes every composable below read the forced configuration and theme.
    CompositionLocalProvider(LocalContext provides themedContext) {
        UserBirthdayScreen(
            birthdayText = birthdayText,
            birthdayDate = getPreviewBirthdayDate(),
            onBirthdayChange = {},
            onBackClick = {},
        )
    }
}

/**
 * Only year, month and day are set, so the time of day stays at the moment the preview runs. The
 * picker's conversion discards that time anyway.
 */
private fun getPreviewBirthdayDate(): Date {
    return Calendar.getInstance().apply {
        set(1991, Calendar.JANUARY, 9)
    }.time
}
