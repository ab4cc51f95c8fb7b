package com.fendebex.pulse.ui.tracking.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.fendebex.commons.R
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.commons.util.snackbar_manager.SnackbarPositioning
import com.fendebex.commons.util.visible
import com.fendebex.pulse.databinding.DialogPickerBinding
import com.fendebex.pulse.ui.metronome.contextmenu.base.BaseContextMenuDialog
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.utilities.CommonUtils
import com.fendebex.pulse.utilities.FontUtils
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

class CustomDateTimePicker :
    BaseContextMenuDialog<CustomDatePickerListener>(), View.OnClickListener {

    /**
     * Hours used in two ways: how far back a date may move from the current start or end time
     * without the plus entitlement, and the longest allowed gap between start and end. toHours()
     * truncates, so 23h59m counts as 23 and passes.
     */
    val dateTooFarLimit = 24L

    @SuppressLint("NewApi")
    private fun showSnackbarError(errorCode: ERROR_CODES) {
        // The error color follows the stored "light_theme" preference, which defaults to false, so
        // the dark red is used when no value is stored.
        val colorRes =
            if (SharedPreferencesUtils.getBoolean(requireContext(), "light_theme", false)) {
                R.color.redColorLight
            } else {
                R.color.redColorDark
            }

        // Only four codes have a message here. DATE_IS_TOO_FAR, INVALID_DATE and NO_ERROR go to
        // the else branch, which logs and returns an empty string.
        val error =
            when (errorCode) {
                ERROR_CODES.TIME_DIFFERENCE_IS_GREATER_THAN_24_HOURS -> getString(R.string.DATE_PICKER_ERROR_FOR_24_HOURS)
                ERROR_CODES.DATE_IS_IN_FUTURE -> getString(R.string.PRACTICE_CALENDAR_ADD_SESSION_RESTRICTION)
                ERROR_CODES.DATE_IS_AFTER_END_TIME ->
                    getString(
                        R.string.DATE_PICKER_ERROR_FOR_START_TIME_BEFORE_END_TIME
                    )
                ERROR_CODES.DATE_IS_BEFORE_START_TIME ->
                    getString(
                        R.string.DATE_PICKER_ERROR_FOR_END_TIME_BEFORE_START_TIME
                    )
                else -> {
                    Log.e(
                        "MC_",
                        "Error parsing date"
                    )
                    ""
                }
            }

        // If the fragment has no view yet, no snackbar is shown. reset() runs before each show, so
        // repeated errors do not pile up.
        view?.apply {
            SnackBarManager.reset()
            SnackBarManager.showSnackBarWithCustomIcon(
                com.fendebex.pulse.R.drawable.ic_snackbar_error,
                error,
                null,
                null,
                this,
                colorRes
            )
        }
    }

    /**
     * Chosen from the arguments in onCreate. It decides whether the pickers start at the end or
     * the start date, and which validator Done uses.
     */
    @SuppressLint("NewApi")
    private var isEndTimeDialog: Boolean = false

    @SuppressLint("NewApi")
    private lateinit var startDate: Date

    @SuppressLint("NewApi")
    private lateinit var endDate: Date
    /**
     * When false, the other bound is treated as unset. The validators then skip the start/end
     * ordering and 24-hour span checks, but still apply the future and too-far checks.
     */
    private var startDateSelected: Boolean = true
    private var endDateSelected: Boolean = true

    /**
     * Checks a new start time, in this order: not in the future; without the entitlement, not 24h
     * or more before the current start; if an end is set, not after the end and less than 24h
     * before it. For example, a start of 08:00 with an end of 09:30 the next day is 25h apart, so
     * the result is TIME_DIFFERENCE_IS_GREATER_THAN_24_HOURS. The selectedDate argument is not
     * read; the value comes from the pickers.
     */
    private fun isSelectedDateValid(selectedDate: String): ERROR_CODES {
        return try {
            //parse hours and minutes
            val selectedDateTime = getSelectedDateTime()
            val endDateTime =
                endDate.toInstant().atZone(ZoneId.systemDefault())
                    .toLocalDateTime()
            val startDateTime =
                startDate.toInstant().atZone(ZoneId.systemDefault())
                    .toLocalDateTime()

            when {
                selectedDateTime.isAfter(LocalDateTime.now()) -> {
                    ERROR_CODES.DATE_IS_IN_FUTURE
                }
                // Duration.between(selected, start) is positive only when the selected time is
                // earlier than the current start. So moving the start later never hits this
                // branch.
                !PaywallSubscriptionManager.hasPlusEntitlement &&
                    Duration.between(selectedDateTime, startDateTime) >= Duration.ofHours(dateTooFarLimit) -> {
                    ERROR_CODES.DATE_IS_TOO_FAR
                }
                !endDateSelected -> ERROR_CODES.NO_ERROR
                selectedDateTime.isAfter(endDateTime) -> {
                    ERROR_CODES.DATE_IS_AFTER_END_TIME
                }
                else -> {
                    val duration = Duration.between(selectedDateTime, endDateTime)
                    return when {
                        duration.toHours() >= dateTooFarLimit -> ERROR_CODES.TIME_DIFFERENCE_IS_GREATER_THAN_24_HOURS
                        duration.isNegative -> ERROR_CODES.DATE_IS_AFTER_END_TIME
                        else -> ERROR_CODES.NO_ERROR
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("DateTimePicker", "Error parsing date", e)
            ERROR_CODES.INVALID_DATE
        }
    }

    /**
     * Mirrors isSelectedDateValid for the end time. It checks: not in the future; without the
     * entitlement, not 24h or more before the current end; if a start is set, not before it and
     * less than 24h after it.
     */
    private fun isSelectedEndDateValid(selectedDate: String): ERROR_CODES {
        return try {
            //parse hours and minutes
            val selectedDateTime = getSelectedDateTime()
            val startDateTime =
                startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()
            val endDateTime =
                endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()

            when {
                selectedDateTime.isAfter(LocalDateTime.now()) -> {
                    ERROR_CODES.DATE_IS_IN_FUTURE
                }
                // Positive only when the selected end is earlier than the stored end. For example,
                // with a stored end of 20:00 and a selection of 19:00 the day before, the gap is
                // 25h, which without the entitlement gives DATE_IS_TOO_FAR.
                !PaywallSubscriptionManager.hasPlusEntitlement &&
                    Duration.between(selectedDateTime, endDateTime).toHours() >= dateTooFarLimit -> {
                    ERROR_CODES.DATE_IS_TOO_FAR
                }
                !startDateSelected -> ERROR_CODES.NO_ERROR
                selectedDateTime.isBefore(startDateTime) -> {
                    ERROR_CODES.DATE_IS_BEFORE_START_TIME
                }
                else -> {
                    val duration = Duration.between(startDateTime, selectedDateTime)
                    return when {
                        duration.toHours() >= dateTooFarLimit -> ERROR_CODES.TIME_DIFFERENCE_IS_GREATER_THAN_24_HOURS
                        duration.isNegative() -> ERROR_CODES.DATE_IS_BEFORE_START_TIME
                        else -> ERROR_CODES.NO_ERROR
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("DateTimePicker", "Error parsing date", e)
            ERROR_CODES.INVALID_DATE
        }
    }

    /**
     * Turns the picker positions into a date-time. The date index counts days from one year before
     * today, the same origin as the date arrays, so index 0 is today's date last year. The hour
     * comes already converted to 24-hour form.
     */
    private fun getSelectedDateTime(): LocalDateTime {
        val baseDate = LocalDate.now().minusYears(1)
        val selectedDate =
            baseDate.plusDays(binding.datePicker.value.toLong())

        val selectedHour = getSelectedHourWithFormat().toInt()
        // The minute labels are "00".."59" in order, so parsing the label gives the same number as
        // the index.
        val selectedMinute =
            binding.minutePicker.displayedValues[binding.minutePicker.value].toInt()
        return selectedDate.atTime(selectedHour, selectedMinute)
    }

    /**
     * Dates arrive as epoch milliseconds in the arguments. Without arguments, both bounds become
     * the current time and both count as selected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments

        if (args == null) {
            title = ""
            isEndTimeDialog = false
            startDate = Date()
            endDate = Date()
            startDateSelected = true
            endDateSelected = true
            return
        }

        title = args.getString(ARG_TITLE, "") ?: ""
        isEndTimeDialog = args.getBoolean(ARG_IS_END_TIME, false)
        startDate = Date(args.getLong(ARG_START_DATE_MS, System.currentTimeMillis()))
        endDate = Date(args.getLong(ARG_END_DATE_MS, System.currentTimeMillis()))
        startDateSelected = args.getBoolean(ARG_START_DATE_SELECTED, true)
        endDateSelected = args.getBoolean(ARG_END_DATE_SELECTED, true)
    }

    /**
     * Plain formatted labels, one per day. Built in onAttach from one year back to one year ahead,
     * and indexed by datePicker.value. These are the strings sent to the listener, while the
     * picker shows the Today/Yesterday variant with the same length and order.
     */
    lateinit var dateArray: Array<String>
    lateinit var hoursArray: Array<String>
    lateinit var minutesArray: Array<String>

    @SuppressLint("NewApi")
    private fun getDatesArray(): Array<String> {
        // The "EEE d MMM" pattern has no year. Labels one year apart can therefore be the same
        // text, which matters for indexOf in getDateLabel.
        val formatter = DateTimeFormatter.ofPattern("EEE d MMM", Locale.getDefault())
        val today = LocalDate.now()

        val startDate = today.minusYears(1)
        val endDate = today.plusYears(1)

        val datesList = mutableListOf<String>()
        var currentDate = startDate

        // The loop is inclusive at both ends, so it covers every day from a year ago to a year
        // ahead, including both endpoint days.
        while (!currentDate.isAfter(endDate)) {
            datesList.add(currentDate.format(formatter))
            currentDate = currentDate.plusDays(1)
        }

        return datesList.toTypedArray()
    }

    @SuppressLint("NewApi")
    private fun getDateArrayWithTodayLabel(): Array<String> {
        val formatter = DateTimeFormatter.ofPattern("EEE d MMM", Locale.getDefault())
        val today = LocalDate.now()

        val startDate = today.minusYears(1)
        val endDate = today.plusYears(1)

        val datesList = mutableListOf<String>()
        var currentDate = startDate

        // Walks the same range as getDatesArray, so indexes line up. Only today and yesterday are
        // replaced with localized labels.
        while (!currentDate.isAfter(endDate)) {
            when {
                currentDate.isEqual(today) -> {
                    datesList.add(resources.getString(R.string.GENERAL_TIME_TAG_TODAY))
                }
                currentDate.isEqual(today.minusDays(1)) -> {
                    datesList.add(resources.getString(R.string.GENERAL_TIME_TAG_YESTERDAY))
                }
                else -> {
                    datesList.add(currentDate.format(formatter))
                }
            }
            currentDate = currentDate.plusDays(1)
        }

        return datesList.toTypedArray()
    }

    /**
     * In 24-hour mode this gives "00".."23" (24 entries). Otherwise it gives "01".."12" (12
     * entries), with AM/PM carried by ampmPicker.
     */
    private fun getHours(): Array<String> {
        return mutableListOf<String>().apply {
            val startHour = if (CommonUtils.is24HourFormat(requireContext())) 0 else 1
            val endHour = if (CommonUtils.is24HourFormat(requireContext())) 23 else 12
            for (i in startHour..endHour) {
                add(i.toString().padStart(2, '0'))
            }
        }.toTypedArray()
    }

    private fun getMinutes(): Array<String> {
        return mutableListOf<String>().apply {
            for (i in 0..59) {
                add(i.toString().padStart(2, '0'))
            }
        }.toTypedArray()
    }

    private fun getAmPm(): Array<String> {
        return mutableListOf<String>().apply {
            add("AM")
            add("PM")
        }.toTypedArray()
    }

    /**
     * The arrays are built here, before onCreate and initView use them. They depend on the current
     * date and the device's 24-hour setting at attach time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.dateArray = getDatesArray()
        this.hoursArray = getHours()
        this.minutesArray = getMinutes()
    }

    override fun initAction() {}

    /**
     * Uses binding and the arrays, so it needs onCreateView and onAttach to have run first. Each
     * picker starts at the position of the end date in end-time mode, and of the start date
     * otherwise.
     */
    override fun initView() {
        var dateLabel = 0
        val dateArrayWithTodayLabel = getDateArrayWithTodayLabel()

        if (isEndTimeDialog) {
            dateLabel = getDateLabel(dateArrayWithTodayLabel, endDate)
        } else {
            dateLabel = getDateLabel(dateArrayWithTodayLabel, startDate)
        }

        binding.datePicker.apply {
            minValue = 0
            // The range comes from dateArray, while the labels come from dateArrayWithTodayLabel.
            // Both arrays have one entry per day over the same span.
            maxValue = dateArray.size - 1
            displayedValues = dateArrayWithTodayLabel
            value = dateLabel
            setTypeface(FontUtils.getTypeface(requireActivity(), FontUtils.FontStyle.SEMI_BOLD))
            setSelectedTypeface(FontUtils.getTypeface(requireActivity(), FontUtils.FontStyle.SEMI_BOLD))
        }

        var hourLabel = 0
        if (isEndTimeDialog) {
            endDate.time.let {
                hourLabel =
                    DatePickerUtils().getHourLabel(
                        it,
                        hoursArray,
                        is24Hours = CommonUtils.is24HourFormat(requireContext())
                    )
            }
        } else {
            startDate.time.let {
                hourLabel =
                    DatePickerUtils().getHourLabel(
                        it,
                        hoursArray,
                        is24Hours = CommonUtils.is24HourFormat(requireContext())
                    )
            }
        }

        // The public index fields keep the starting positions that initView chose for the hour,
        // minute and AM/PM pickers.
        hourIndex = hourLabel
        binding.hourPicker.apply {
            minValue = 0
            maxValue = hoursArray.size - 1
            displayedValues = hoursArray
            value = hourIndex
            setTypeface(FontUtils.getTypeface(requireActivity(), FontUtils.FontStyle.SEMI_BOLD))
            setSelectedTypeface(FontUtils.getTypeface(requireActivity(), FontUtils.FontStyle.SEMI_BOLD))
        }

        var minLabel = 0
        if (isEndTimeDialog) {
            minLabel = DatePickerUtils().getMinLabel(endDate.time, minutesArray)
        } else {
            minLabel = DatePickerUtils().getMinLabel(startDate.time, minutesArray)
        }

        minuteIndex = minLabel
        binding.minutePicker.apply {
            minValue = 0
            maxValue = minutesArray.size - 1
            displayedValues = minutesArray
            value = minuteIndex
            setTypeface(FontUtils.getTypeface(requireActivity(), FontUtils.FontStyle.SEMI_BOLD))
            setSelectedTypeface(FontUtils.getTypeface(requireActivity(), FontUtils.FontStyle.SEMI_BOLD))
        }

        // Every scroll reports the current value as temporary, with doneButtonPressed false, and
        // runs no validation. Only Done validates.
        binding.datePicker.setOnValueChangedListener { picker, oldVal, newVal ->
            sendDateToListener()
        }
        binding.hourPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            sendDateToListener()
        }
        binding.minutePicker.setOnValueChangedListener { picker, oldVal, newVal ->
            sendDateToListener()
        }

        // The AM/PM picker exists only in 12-hour mode. getSelectedHourWithFormat reads its value
        // (0 = AM, 1 = PM) to build the 24-hour string.
        if (!CommonUtils.is24HourFormat(requireContext())) {
            val ampmArray = getAmPm()
            var ampmLabel = 0
            if (isEndTimeDialog) {
                ampmLabel = DatePickerUtils().getAMPMLabel(endDate.time)
            } else {
                ampmLabel = DatePickerUtils().getAMPMLabel(startDate.time)
            }
            ampmIndex = ampmLabel
            binding.ampmPicker.apply {
                minValue = 0
                maxValue = ampmArray.size - 1
                displayedValues = ampmArray
                value = ampmIndex
                setTypeface(FontUtils.getTypeface(requireActivity(), FontUtils.FontStyle.SEMI_BOLD))
                setSelectedTypeface(FontUtils.getTypeface(requireActivity(), FontUtils.FontStyle.SEMI_BOLD))
            }

            binding.ampmPicker.visible()
            binding.ampmPicker.setOnValueChangedListener { picker, oldVal, newVal ->
                sendDateToListener()
            }
        } else {
            binding.ampmPicker.gone()
        }

        binding.doneButton.setOnClickListener(this)
        binding.ivClose.setOnClickListener(this)
    }

    /**
     * The plain label is passed in but not used by either validator. Any result other than
     * NO_ERROR shows a snackbar before being returned.
     */
    private fun validateDateTime(): ERROR_CODES {
        val result = if (isEndTimeDialog) {
            isSelectedEndDateValid(dateArray[binding.datePicker.value])
        } else {
            isSelectedDateValid(dateArray[binding.datePicker.value])
        }
        if (result != ERROR_CODES.NO_ERROR) {
            showSnackbarError(result)
        }
        return result
    }

    /**
     * Sends the plain date label and an "HH:mm" time string in 24-hour form. Scroll changes use
     * the defaults; the Done path passes false and true.
     */
    private fun sendDateToListener(
        temporary: Boolean = true,
        doneButtonPressed: Boolean = false
    ) {
        val date = dateArray[binding.datePicker.value]
        val hour = getSelectedHourWithFormat()
        val minute = minutesArray[binding.minutePicker.value]
        listener?.onTimeSelected(date, "$hour:$minute", temporary, doneButtonPressed)
    }

    /**
     * Turns a 12-hour selection into 24-hour form. For example, 12 AM gives "00", 12 PM gives
     * "12", 3 PM gives "15" and 3 AM gives "03".
     */
    private fun getSelectedHourWithFormat(): String {
        val isHoursWith24Format = CommonUtils.is24HourFormat(requireContext())
        if (isHoursWith24Format) {
            return binding.hourPicker.displayedValues[binding.hourPicker.value]
        } else {
            val hour: Int = binding.hourPicker.displayedValues[binding.hourPicker.value].toInt()
            val isAM = binding.ampmPicker.value == 0
            return when {
                hour == 12 && isAM -> "00"
                hour == 12 && !isAM -> "12"
                !isAM -> (hour + 12).toString().padStart(2, '0')
                else -> hour.toString().padStart(2, '0')
            }
        }
    }

    /**
     * Finds the picker index for a date. Today and yesterday are matched by their localized
     * labels, and other days by the "EEE d MMM" text. Returns -1 when indexOf finds no match, for
     * example when the date falls outside the one-year range.
     */
    @SuppressLint("NewApi")
    fun getDateLabel(dateArray: Array<String>, targetDate: Date): Int {
        val today = LocalDate.now()
        val yesterday = today.minusDays(1)
        val targetLocalDate = targetDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()

        return when {
            targetLocalDate == today ->
                dateArray.indexOf(resources.getString(R.string.GENERAL_TIME_TAG_TODAY))
            targetLocalDate == yesterday ->
                dateArray.indexOf(resources.getString(R.string.GENERAL_TIME_TAG_YESTERDAY))
            else -> {
                val formatter = DateTimeFormatter.ofPattern("EEE d MMM", Locale.getDefault())
                val formattedDate = targetLocalDate.format(formatter)
                dateArray.indexOf(formattedDate)
            }
        }
    }

    /**
     * If validation fails with any other code, the dialog stays open with the snackbar.
     * DATE_IS_TOO_FAR instead opens the paywall and closes the picker.
     */
    override fun onClick(v: View?) {
        when (v) {
            binding.doneButton -> {
                val result = validateDateTime()
                if (result == ERROR_CODES.NO_ERROR) {
                    sendDateToListener(false, true)
                    dismiss()
                } else if (result == ERROR_CODES.DATE_IS_TOO_FAR) {
                    PaywallActivity.launch(requireActivity(), 200, true, "Tracking-add-missing-session-too-far-back", "Tracking")
                    dismiss()
                }
            }
            binding.ivClose -> dismiss()
        }
    }

    private var title: String = ""
    /**
     * Set only in initView to the starting positions. Later scrolling does not update them.
     */
    var hourIndex: Int = 0
    var minuteIndex: Int = 0
    var ampmIndex: Int = 0

    enum class ERROR_CODES {
        TIME_DIFFERENCE_IS_GREATER_THAN_24_HOURS,
        DATE_IS_IN_FUTURE,
        DATE_IS_AFTER_END_TIME,
        DATE_IS_BEFORE_START_TIME,
        DATE_IS_TOO_FAR,
        INVALID_DATE,
        NO_ERROR
    }

    companion object {
        private const val ARG_TITLE = "CustomDateTimePicker.title"
        private const val ARG_IS_END_TIME = "CustomDateTimePicker.isEndTime"
        private const val ARG_START_DATE_MS = "CustomDateTimePicker.startDateMs"
        private const val ARG_END_DATE_MS = "CustomDateTimePicker.endDateMs"
        private const val ARG_START_DATE_SELECTED = "CustomDateTimePicker.startDateSelected"
        private const val ARG_END_DATE_SELECTED = "CustomDateTimePicker.endDateSelected"

        /**
         * @param practiceTrackingSession defensive copies startDate and endDate before putting them in Bundle
         * @param isAddingMissingSession when true, a start/end date counts as selected only if it is not null
         */
        @JvmStatic
        fun newInstance(
            title: String? = "",
            isEndPracticeSession: Boolean = false,
            practiceSessionModel: PracticeTrackingSession,
            isAddingMissingSession: Boolean = false
        ): CustomDateTimePicker {
            val picker = CustomDateTimePicker()
            // Use defensive copies of the session dates
            picker.arguments = bundleOf(
                ARG_TITLE to (title ?: ""),
                ARG_IS_END_TIME to isEndPracticeSession,
                ARG_START_DATE_MS to ((practiceSessionModel.startDate?.clone() as? Date)?.time ?: Date().time),
                ARG_END_DATE_MS to ((practiceSessionModel.endDate?.clone() as? Date)?.time ?: Date().time),
                // When adding missing session we need to consider date to be selected if it's not null
                ARG_START_DATE_SELECTED to (!isAddingMissingSession || practiceSessionModel.startDate != null),
                ARG_END_DATE_SELECTED to (!isAddingMissingSession || practiceSessionModel.endDate != null)
            )
            return picker
        }
    }

    /**
     * Registers the inflated root and the Done button with SnackbarPositioning, which
     * showSnackbarError's snackbar goes through.
     */
    private fun initViewBinding() {
        binding = DialogPickerBinding.inflate(
            layoutInflater
        ).also {
            SnackbarPositioning.registerModalScope(it.root)
            SnackbarPositioning.registerBottomControl(it.doneButton)
        }
    }

    private lateinit var binding: DialogPickerBinding

    /**
     * Inflates a new binding on each call. The title is set only when it is not empty, so
     * otherwise the layout's own text is kept.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        initViewBinding()
        if (title.isNotEmpty()) {
            binding.titleTextView.text = title
        }

        return binding.root
    }
}
