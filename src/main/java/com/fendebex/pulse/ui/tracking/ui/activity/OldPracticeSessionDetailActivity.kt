/*
 * Shows one finished practice session, fetched from Parse by the object id in the launching
 * intent, and lets the user edit its start and end times, goal, instrument, mood, plan and recap
 * before saving it. onResume starts the query, and on success setUI fills every section from the
 * shared practiceSession. Pickers and dialogs write their changes straight into that object and
 * then redraw the affected views. Start and end edits go through picker listeners whose onDismiss
 * keeps, reverts or offers to discard the change. Users without Plus may only move a date by less
 * than 24 hours from its loaded value. Deleting only returns the session id to the caller.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.parse.ParseQuery
import com.parse.ParseUser
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.WelcomeHelper
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.commons.util.snackbar_manager.SnackbarPositioning
import com.fendebex.commons.util.visible
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.ActivityOldPracticeSessionDetailBinding
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.instruments.fragment.SelectInstrumentFragment
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.tracking.adapter.ActivityBreakDownAdapter
import com.fendebex.pulse.ui.tracking.adapter.MoodAdapter
import com.fendebex.pulse.ui.tracking.adapter.SongsPlayedAdapter
import com.fendebex.pulse.ui.tracking.dialog.GoalDurationDialog
import com.fendebex.pulse.ui.tracking.model.ActivityBreakDownModel
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.ui.tracking.model.SongsPlayedItem
import com.fendebex.pulse.ui.tracking.util.CustomDatePickerListener
import com.fendebex.pulse.ui.tracking.util.CustomDateTimePicker
import com.fendebex.pulse.ui.tracking.util.DatePickerUtils
import com.fendebex.pulse.ui.tracking.util.PracticeSessionDebugLogger
import com.fendebex.pulse.ui.tracking.util.PracticeSessionsDataUtil
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingLocalStorage
import com.fendebex.pulse.ui.tracking.util.TrackingManager

import java.time.LocalDateTime
import java.time.Year
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Handles clicks on its own views and acts as the GoalDurationListener of the goal dialog,
 * receiving its onMinuteChanged, onDismiss and onOptionChanged callbacks.
 */
class OldPracticeSessionDetailActivity : AppCompatActivity(),
    View.OnClickListener,
    GoalDurationDialog.GoalDurationListener {

    /**
     * Object id taken from the "tracking_session_id" extra; it is used only as the objectId filter
     * of the query.
     */
    private var sessionObjectId: String? = null
    /**
     * The session being shown and edited. It stays null until the query succeeds, and onResume
     * fetches only while it is null, so later resumes keep the in-memory edits.
     */
    var practiceSession: PracticeTrackingSession? = null
    private lateinit var binding: ActivityOldPracticeSessionDetailBinding
    /**
     * Goal in minutes as currently chosen in the dialog, or as loaded from goalDate; setGoal and
     * onMinuteChanged keep it in step.
     */
    private var selectedGoalAsMinuteByUser: Int = 0
    /**
     * Goal to go back to on discard. It is snapshotted when the goal dialog opens and updated when
     * the dialog reports a non-temporary choice.
     */
    var oldSelectedGoalAsMinuteByUser: Int = 0
    /**
     * Id of the highlighted mood emoji, with -1 meaning none; tapping the highlighted emoji again
     * sets it back to -1.
     */
    private var selectedEmojiID: Int = -1
    /**
     * Goal length in minutes, derived from startDate and goalDate by setGoal.
     */
    private var goalInMinutes: Int = 0
    private var isAnythingChanged = false
    /**
     * Formats a date without a year, the same shape as the date text the picker returns, so
     * parsePickerDateTime can check which year reproduces that text.
     */
    private val pickerDateFormatter: DateTimeFormatter by lazy {
        DateTimeFormatter.ofPattern("EEE d MMM", Locale.getDefault())
    }
    /**
     * Parses the picker's date and time once a year has been inserted between them.
     */
    private val pickerDateTimeFormatter: DateTimeFormatter by lazy {
        DateTimeFormatter.ofPattern("EEE d MMM yyyy HH:mm", Locale.getDefault())
    }
    /**
     * Start time as loaded from the server; checkSessionLimit measures start edits against this
     * anchor, and initialEndTime plays the same role for end edits.
     */
    var initialStartTime: Long = 0
    var initialEndTime: Long = 0
    /**
     * Shared by the start, end and goal dialogs, and reset before each picker or dialog opens.
     */
    var isDoneButtonPressed = false
    /**
     * Both are 0 when the activity is built, because practiceSession is still null then. The click
     * handlers set them to the current dates before a picker opens, and non-temporary picker
     * results update them, so they hold the value to restore on discard or rejection.
     */
    var oldEndDate: Long = practiceSession?.endDate?.time ?: 0L
    var oldStartDate: Long = practiceSession?.startDate?.time ?: 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        setTheme()
        binding = ActivityOldPracticeSessionDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        SnackbarPositioning.registerBottomControl(binding.llOldPracticeDetailSaveChanges)
        // A quarter of the 10dp spacing, added under the scroll content only while the keyboard is
        // shown; the 16dp side padding applies in both cases.
        val defaultBottomPadding = resources.getDimensionPixelSize(com.fendebex.commons.R.dimen.spacing_10dp) / 4
        val defaultSidePadding = resources.getDimensionPixelSize(com.fendebex.commons.R.dimen.spacing_16dp)
        // Pushes the scroll view up by the keyboard height through its bottom margin, so the lower
        // fields stay reachable while typing. With the keyboard closed, imeHeight is 0, which
        // resets both the margin and the bottom padding.
        ViewCompat.setOnApplyWindowInsetsListener(binding.clSessionDetail) { v, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val imeHeight = imeInsets.bottom
            (binding.nsPractice.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                lp.bottomMargin = imeHeight
                binding.nsPractice.layoutParams = lp
            }
            binding.nsPractice.getChildAt(0)?.setPadding(
                defaultSidePadding,
                0,
                defaultSidePadding,
                if (imeHeight > 0) defaultBottomPadding else 0
            )
            v.requestLayout()
            if (imeHeight > 0) {
                // Request the insets again once the keyboard has opened
                binding.nsPractice.postDelayed({
                    ViewCompat.requestApplyInsets(v)
                }, 150)
            }
            // Returns the insets unconsumed, so child views still receive them.
            insets
        }
    }

    override fun onResume() {
        super.onResume()
        setTheme()
        // Fetches only when the extra is present and no session is loaded yet; without the extra,
        // the screen keeps its inflated state.
        if (intent != null) {
            val sessionId = intent.getStringExtra("tracking_session_id")
            if (sessionId != null && practiceSession == null) {
                sessionObjectId = sessionId
                getSessionDetail()
            }
        }
    }

    private fun setTheme() {
        SystembarUtils.applyThemeAwareSystemBars(this, false)
    }

    // ---- UI setup ----

    private fun setUI() {
        // Runs from the query callback and hides the overlay that getSessionDetail showed.
        hideLoading()
        // setUI runs after every fetch, and the fetch runs on resume only until a session is
        // loaded. So these limit anchors hold the values stored on the server.
        initialStartTime = practiceSession?.startDate?.time ?: 0
        initialEndTime = practiceSession?.endDate?.time ?: 0
        PracticeSessionDebugLogger.logSession(
            "OldPracticeSessionDetailActivity.setUI",
            practiceSession,
            "initialStartTime=$initialStartTime initialEndTime=$initialEndTime"
        )
        val headerTitle = binding.headerView.findViewById<TextView>(R.id.titleTextView)
        val welcomeHelper = WelcomeHelper()
        // Every section is filled only when startDate exists. Without it, only the overlay is
        // hidden and the anchors are set.
        practiceSession?.startDate?.let {
            headerTitle.text = welcomeHelper.getGreetingMessageForEndSessionWithDate(this, it)
            // Puts the device model and name, as "model (name)", in place of the "%d" token of the
            // localized string.
            binding.tvOldSessionDetailTitle.text =
                getString(com.fendebex.commons.R.string.PRACTICE_SESSION_TRACKED_DEVICE)
                    .replace(
                        "%d",
                        practiceSession?.deviceModelName + " (" + practiceSession?.deviceName + ")"
                    )
            // setGoal, setStartedTimeInFormat and setEndTime each end by redrawing the progress
            // bar. The last of these calls therefore draws it after the events were adjusted for
            // both start and end.
            setGoal()
            setStartedTimeInFormat()
            setEndTime()
            binding.tvTrackingGoalValue.setOnClickListener(this)
            binding.headerView.findViewById<ImageView>(R.id.backButton).setOnClickListener(this)
            binding.llEndPracticeStartedPracticeTime.setOnClickListener(this)
            binding.llEndPracticeTime.setOnClickListener(this)
            setPauseTime()
            setEmojis()
            checkSessionPlanAndSessionRecap()
            // Songs are sorted by their played value, highest first.
            setPlayedSongs(TrackingManager.getSongsPlayedOnlyForAdapterWithGivenList(practiceSession?.songsPlayed)
                .sortedByDescending { it.played })
            binding.headerView.findViewById<ImageView>(R.id.btn_delete)
                .setOnClickListener(this)
            // Computed after setStartedTimeInFormat and setEndTime have adjusted the events, so
            // the breakdown reads the adjusted events.
            setActivityBreakDown()
            setInstrumentInfo()
        }
    }

    private fun setInstrumentInfo() {
        // The instrument picker opens as a full-screen fragment over this screen, with the modal
        // animation.
        binding.llMyInstruments.setOnClickListener {
            changeToFullFragment(SelectInstrumentFragment(), useModalAnimation = true)
        }
        val ifu = practiceSession?.instrumentForUser

        // Picks the first non-empty label in this order: customName, nickname, model, brand, then
        // the default instrument's name for the device language. For example, an empty customName
        // and a set nickname shows the nickname. When nothing fits, the label keeps its layout
        // text.
        val displayName = when {
            ifu == null -> null
            !ifu.customName.isNullOrEmpty() -> ifu.customName
            !ifu.nickname.isNullOrEmpty() -> ifu.nickname
            !ifu.model.isNullOrEmpty() -> ifu.model
            !ifu.brand.isNullOrEmpty() -> ifu.brand
            else -> ifu.defaultInstrument?.name?.get(java.util.Locale.getDefault().language)
        }

        if (!displayName.isNullOrEmpty()) {
            binding.tvTrackingInstrumentValue.text = displayName
        }


    }

    /**
     * Only the label changes here, and the save button is armed; practiceSession is not touched by
     * this method.
     */
    fun setInstrumentTitle(title: String) {
        binding.tvTrackingInstrumentValue.text = title
        enableSaveButton()
    }

    /**
     * Removes the instrumentForUser pointer from the session and shows the
     * "Unknown" label as the instrument value.
     */
    fun clearInstrumentSelection() {
        practiceSession?.remove("instrumentForUser")
        binding.tvTrackingInstrumentValue.text =
            getString(com.fendebex.commons.R.string.GENERAL_UNKNOWN)
        enableSaveButton()
    }

    private fun showLoading() {
        binding.vLoading.visible()
        binding.progress.visible()
    }

    private fun hideLoading() {
        binding.vLoading.gone()
        binding.progress.gone()
    }

    private fun setGoal() {
        // Returns without touching the labels when there is no start. A missing goalDate is
        // replaced by the start time, which makes the goal span zero.
        val startTime = practiceSession?.startDate?.time ?: return
        goalInMinutes = TrackingManager.getTrackingGoalSessionForOldSession(
            startTime, practiceSession?.goalDate?.time ?: startTime
        )
        // Keeps the dialog selection in step with the goal stored in goalDate.
        selectedGoalAsMinuteByUser = goalInMinutes
        if (goalInMinutes > 0) {
            // Only 61..240 is split into hours and minutes. For example, 60 gives "1" plus the
            // hour label, 90 gives 1 hour 30 minutes, 120 gives 2 hours 0 minutes, and 45 or 300
            // stay as plain minutes.
            val formattedTime: String = if (goalInMinutes == 60) {
                "1 ${resources.getString(com.fendebex.commons.R.string.DURATION_HR)}"
            } else if (goalInMinutes in 61..240) {
                val hours = goalInMinutes / 60
                val minutes = goalInMinutes % 60
                "$hours ${resources.getString(com.fendebex.commons.R.string.DURATION_HR)} $minutes ${
                    resources.getString(
                        com.fendebex.commons.R.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN
                    )
                }"
            } else {
                "$goalInMinutes ${
                    resources.getString(
                        com.fendebex.commons.R.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN
                    )
                }"
            }
            binding.tvGoalRemaining.text = formattedTime
            binding.tvTrackingGoalValue.text = formattedTime
        } else {
            binding.tvTrackingGoalValue.text =
                resources.getString(com.fendebex.commons.R.string.PRACTICE_TRACKING_GOAL_NONE)
        }
        setProgressBar()
    }

    private fun setProgressBar() {
        // Refreshes the duration row first. The progress row is then hidden when goalDate is
        // missing or equals startDate, the zero-goal case. Otherwise it is updated from start,
        // end, the goal span from getGoal and goalDate.
        setSessionDuration()
        if (practiceSession?.goalDate?.time == null || practiceSession?.goalDate?.time == practiceSession?.startDate?.time) {
            binding.llEndPracticeProgressbar.gone()
        } else {
            binding.llEndPracticeProgressbar.visible()
            practiceSession?.startDate?.time?.let { startTime ->
                practiceSession?.endDate?.time?.let { endTime ->
                    PracticeSessionsDataUtil.updateElapsedTimeForProgressBarForOldSessionDetail(
                        startTime,
                        endTime,
                        binding.tvGoalPassed,
                        binding.tvEndPracticeProgressTitle,
                        binding.pbEndPracticeGoal,
                        getGoal(),
                        practiceSession?.goalDate?.time ?: 0
                    )
                }
            }
        }
    }

    private fun setSessionDuration() {
        // Takes end minus start, then lets TrackingManager remove the paused spans using the
        // events. A missing start or end hides the row.
        practiceSession?.endDate?.time?.let { endTime ->
            practiceSession?.startDate?.time?.let { startTime ->
                val timeDifference: Long =
                    endTime - startTime

                val totalPracticeTime = TrackingManager.getTotalPracticeTimeWithoutPause(
                    practiceSession?.events,
                    timeDifference,
                    startTime,
                    endTime
                )
                // Shown only for text that is not blank, contains no "+", and has a value above 1.
                // The activity breakdown list uses the same three tests.
                if (totalPracticeTime.playTime.isNotBlank() && !totalPracticeTime.playTime.contains("+") && totalPracticeTime.totalPlayTimeAsLong > 1) {
                    binding.llEndPracticeSessionDuration.visible()
                    binding.tvEndPracticeSessionDurationValue.text = totalPracticeTime.playTime
                } else {
                    binding.llEndPracticeSessionDuration.gone()
                }

            } ?: binding.llEndPracticeSessionDuration.gone()
        } ?: binding.llEndPracticeSessionDuration.gone()
    }


    /**
     * Goal span as goalDate minus startDate, each first converted by convertDateToMinutes; a
     * missing date counts as 0.
     */
    private fun getGoal(): Int {
        val startTimeInMinute =
            TrackingManager.convertDateToMinutes(
                practiceSession?.startDate?.time
                    ?: 0
            )
        val endTimeInMinute =
            TrackingManager.convertDateToMinutes(
                practiceSession?.goalDate?.time
                    ?: 0
            )
        return endTimeInMinute - startTimeInMinute
    }

    // ---- Network calls ----

    private fun getSessionDetail() {
        // Loads the current user's session with this id, and only if endDate is set, so a session
        // without an end yields no result.
        showLoading()
        val query: ParseQuery<PracticeTrackingSession> =
            ParseQuery.getQuery(PracticeTrackingSession::class.java)
        query.whereEqualTo(
            "user",
            ParseUser.getCurrentUser()
        )
        query.whereExists("endDate")
        query.whereEqualTo("objectId", sessionObjectId)
        query.findInBackground { practiceSessionList, e ->
            if (e == null && !practiceSessionList.isNullOrEmpty()) {
                // The first match becomes the shared session, and setUI draws it.
                practiceSession = practiceSessionList.firstOrNull()
                PracticeSessionDebugLogger.logSession(
                    "OldPracticeSessionDetailActivity.query.success",
                    practiceSession,
                    "sessionObjectId=$sessionObjectId"
                )
                setUI()
                return@findInBackground
            }
            // An error or empty result is logged, with the error message when there is one, and
            // the screen closes.
            Log.d(
                "MC_PRACTICE",
                "OldPracticeSessionDetailActivity.query.${if (e == null) "empty" else "error"} sessionObjectId=$sessionObjectId" +
                    if (e == null) "" else " error=${e.message}"
            )
            finish()
        }
    }

    // ---- Click handlers ----

    override fun onClick(v: View?) {
        // Compares the clicked view by identity; the back and delete buttons are looked up in the
        // header on each click.
        when (v) {
            binding.tvTrackingGoalValue -> {
                // Snapshots the goal to restore on discard and clears the done flag, so the
                // dialog's onDismiss can tell a confirmed choice from a cancel.
                oldSelectedGoalAsMinuteByUser = selectedGoalAsMinuteByUser
                isDoneButtonPressed = false
                // The dialog receives the current goal as a step index: goal minutes divided by
                // GOAL_STEP, using integer division.
                val max = selectedGoalAsMinuteByUser / TrackingManager.GOAL_STEP
                val fragment: GoalDurationDialog = GoalDurationDialog.newInstance(max)
                fragment.setDialogListener(this)
                fragment.show(supportFragmentManager, "goal")
                dimScreen(0.25f)
            }

            binding.headerView.findViewById<View>(R.id.backButton) -> {
                finish()
            }

            binding.llEndPracticeStartedPracticeTime -> {
                // Snapshots the current start so the picker listener can restore it on cancel or
                // rejection; the end row does the same for the end.
                oldStartDate = practiceSession?.startDate?.time ?: 0
                showStartDateTimePicker()
            }

            binding.llEndPracticeTime -> {
                oldEndDate = practiceSession?.endDate?.time ?: 0
                showDateTimePickerForEndPractice()
            }

            // Confirming does not delete anything here. The screen finishes with RESULT_OK and the
            // session id under EXTRA_PENDING_DELETE_SESSION_ID, and the caller acts on it. With no
            // session loaded, the screen just finishes and keeps the default canceled result.
            binding.headerView.findViewById<View>(R.id.btn_delete) -> {
                val title = App.instance().resources.getString(com.fendebex.commons.R.string.DELETE_SESSION_ALERT_TITLE)
                val message =
                    App.instance().resources.getString(com.fendebex.commons.R.string.DELETE_SESSION_ALERT_MESSAGE)
                val action1 =
                    App.instance().resources.getString(com.fendebex.commons.R.string.LIBRARY_ACTIONSHEET_BUTTON_DELETE)
                val action2 =
                    App.instance().resources.getString(com.fendebex.commons.R.string.LIBRARY_ACTIONSHEET_DECLINE)
                val action1TitleColor = ColorsUtil.resolveColorInt(this, com.fendebex.commons.R.attr.redThemed)

                val material_alert = BasicMaterialDialog.getInstance(
                    title,
                    message,
                    com.fendebex.commons.R.drawable.ic_alert_discard,
                    action1,
                    action2,
                    action1TitleColor
                )

                material_alert.setAction1ClickListener {
                    practiceSession?.let { session ->
                        setResult(
                            RESULT_OK,
                            Intent().putExtra(
                                EXTRA_PENDING_DELETE_SESSION_ID,
                                session.objectId
                            )
                        )
                    }
                    finish()
                }
                material_alert.show(supportFragmentManager, "deleteDialog")
            }

        }
    }

    internal fun setActivityBreakDown() {
        // Total span is end minus start, or null when there is no end; a missing start counts as
        // 0.
        val totalSessionTime = practiceSession?.endDate?.let {
            it.time - (practiceSession?.startDate?.time ?: 0)
        }
        // The breakdown is built from the events inside start..end, logged as name:text/value per
        // item, then passed to the list overload, which filters and binds it.
        val activityBreakDowns = PracticeSessionsDataUtil.getActivityBreakDown(
            practiceSession?.events,
            totalSessionTime,
            practiceSession?.startDate?.time,
            practiceSession?.endDate?.time
        )
        val activitySummary = activityBreakDowns.joinToString {
            "${it.activityName}:${it.activityPlayTime.playTime}/${it.activityPlayTime.totalPlayTimeAsLong}"
        }
        val sessionSummary = practiceSession?.let {
            PracticeSessionDebugLogger.buildSessionSummary(it)
        }.orEmpty()
        Log.d(
            "MC_PRACTICE",
            "OldPracticeSessionDetailActivity.activityBreakdown sessionDurationMs=$totalSessionTime items=$activitySummary $sessionSummary"
        )
        setActivityBreakDown(activityBreakDowns)

    }

    private fun setStartedTimeInFormat() {
        // Redraws the start label, then lets TrackingManager adjust the events to the new start,
        // so the progress bar redrawn next reads the adjusted events.
        val timestamp = practiceSession?.startDate?.time ?: 0
        binding.tvStartedPracticeValue.text =
            DatePickerUtils().getDisplayFormattedTime(this, timestamp)
        TrackingManager.modifyEventsAfterStartEdit(practiceSession)
        setProgressBar()
    }

    /**
     * Adds the fragment on top of the full-screen container, sliding in from the bottom.
     */
    fun changeToFullFragment(fm: Fragment, useModalAnimation: Boolean = false) {
        // The fragment is added, not replaced, so this screen stays underneath. The back stack
        // entry lets back pop it with the pop animations, and commitAllowingStateLoss lets the
        // commit run even after state was saved.
        val fmFull: FrameLayout = binding.fmFull
        val transaction = supportFragmentManager.beginTransaction().setReorderingAllowed(true)
        // In modal mode, this screen stays still (slide_stay) on exit and pop-enter, and only the
        // new fragment slides; otherwise everything slides in and out from the bottom.
        if (useModalAnimation) {
            transaction.setCustomAnimations(
                com.fendebex.commons.R.anim.slide_in_bottom,    // enter
                com.fendebex.commons.R.anim.slide_stay,         // exit
                com.fendebex.commons.R.anim.slide_stay,         // popEnter
                com.fendebex.commons.R.anim.slide_out_bottom    // popExit
            )
        } else {
            transaction.setCustomAnimations(
                com.fendebex.commons.R.anim.slide_in_bottom,    // enter
                com.fendebex.commons.R.anim.slide_out_bottom,   // exit
                com.fendebex.commons.R.anim.slide_in_bottom,    // popEnter
                com.fendebex.commons.R.anim.slide_out_bottom    // popExit
            )
        }
        transaction.add(fmFull.id, fm).addToBackStack(null).commitAllowingStateLoss()
    }

    private fun parsePickerDateTime(date: String, time: String): LocalDateTime {
        // The picker's date text has no year. Each candidate year is tried in turn, and the first
        // year whose parse succeeds and formats back to the same date text is kept. A weekday that
        // does not fit the day and month makes the parse fail or the text differ, so dates near a
        // year boundary get the right year.
        val currentYear = Year.now().value
        // Candidates are tried in the order last year, this year, next year, so the earlier year
        // wins when two fit.
        val matchedYear = (currentYear - 1..currentYear + 1).firstOrNull { candidateYear ->
            try {
                val parsed = LocalDateTime.parse(
                    "$date $candidateYear $time",
                    pickerDateTimeFormatter
                )
                parsed.format(pickerDateFormatter) == date
            } catch (_: Throwable) {
                false
            }
        }

        // When no candidate fits, the current year is used.
        return LocalDateTime.parse(
            "$date ${matchedYear ?: currentYear} $time",
            pickerDateTimeFormatter
        )
    }

    /**
     * Start picker listener. onTimeSelected writes each choice into the session at once so the
     * screen previews it; onDismiss then decides whether the value stays.
     */
    private val startTimePickerListener = object : CustomDatePickerListener {
        override fun onTimeSelected(
            date: String,
            time: String,
            tempDate: Boolean,
            isDoneBtnPressed: Boolean
        ) {
            val selectedTimeInMillis: Long = parsePickerDateTime(date, time)
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
            // Validate against 59 seconds (slightly less than a minute)
            val currentTime = System.currentTimeMillis()
            // A start within 59 seconds of now, or later than now, becomes now. With now at
            // 12:00:00, a choice of 11:59:30 gives a 30000 ms gap, which is under 59000, so the
            // start is set to 12:00:00. A future time gives a negative gap and is clamped the same
            // way.
            practiceSession?.startDate =
                if (currentTime - selectedTimeInMillis < 59000) Date(currentTime) else Date(
                    selectedTimeInMillis
                )
            // Recomputes goalDate from the new start with the same goal minutes, so the goal
            // length stays fixed while the start moves.
            if (practiceSession?.goalDate != null) {
                updateGoal(selectedGoalAsMinuteByUser)
            }
            setStartedTimeInFormat()
            setActivityBreakDown()
            // A non-temporary choice becomes the value to restore later; temporary ones are only
            // previewed.
            if (!tempDate) {
                oldStartDate = practiceSession?.startDate?.time ?: 0
            }
            // Remembered for onDismiss, which runs after the last selection.
            isDoneButtonPressed = isDoneBtnPressed
        }

        override fun onOptionChanged(option: ContextMenuOption) {}

        override fun onDismiss() {
            // Undims every row; START_TIME only decides which row the dim call leaves alone.
            dimScreen(1.0f, DialogType.START_TIME)
            if (isDoneButtonPressed) {
                // When Done was pressed and the start is within the limit, the start is set to the
                // last committed value, the local start date is updated and the screen redrawn.
                // Outside the limit, the start goes back to that value and the too-far dialog
                // appears.
                if (checkSessionLimit(true)) {
                    practiceSession?.startDate = Date(oldStartDate)
                    practiceSession?.updateStartLocalDate()
                    if (practiceSession?.goalDate != null) {
                        updateGoal(selectedGoalAsMinuteByUser)
                    }
                    setStartedTimeInFormat()
                    setActivityBreakDown()
                } else {
                    practiceSession?.startDate = Date(oldStartDate)
                    setStartedTimeInFormat()
                    setActivityBreakDown()
                    showDateIsTooFarDialogue()
                }
            } else {
                // Without Done, an unchanged start closes quietly, and a changed one asks whether
                // to discard it.
                if (practiceSession?.startDate?.time == oldStartDate) return
                showDiscardStartTimeChangesDialog()
            }
        }
    }

    private fun showStartDateTimePicker() {
        // Dims every row except the start row and clears the done flag. It then opens the picker
        // with no title for the loaded session, or returns without opening it when no session is
        // loaded. The save button is armed as soon as the picker opens.
        dimScreen(0.25f, DialogType.START_TIME)
        isDoneButtonPressed = false
        val fragment: CustomDateTimePicker =
            CustomDateTimePicker.newInstance(null, false, practiceSession ?: return)
        fragment.setDialogListener(startTimePickerListener)
        fragment.show(supportFragmentManager, "dateTimePicker")
        enableSaveButton()

    }

    private fun showDiscardStartTimeChangesDialog() {
        // Skips showing the dialog when the activity is finishing, destroyed or has saved its
        // state, because a fragment transaction after onSaveInstanceState throws.
        if (isFinishing || isDestroyed || supportFragmentManager.isStateSaved) {
            return
        }
        val title = getString(com.fendebex.commons.R.string.DISCARD_CHANGES_TITLE)
        val message = getString(com.fendebex.commons.R.string.DISCARD_CHANGES_SUBTITLE)
        val action1 = getString(com.fendebex.commons.R.string.GENERAL_DISCARD)
        val action2 = getString(com.fendebex.commons.R.string.GENERAL_KEEP_EDITING)

        val dialog = BasicMaterialDialog.getInstance(
            title,
            message,
            com.fendebex.commons.R.drawable.ic_alert_discard,
            action1,
            action2
        )

        // Discard puts back the start as it was when last committed, then redraws the label and
        // the breakdown.
        dialog.setAction1ClickListener {
            dimScreen(1.0f, DialogType.START_TIME)
            practiceSession?.startDate = Date(oldStartDate)
            setStartedTimeInFormat()
            setActivityBreakDown()
        }

        // Keep editing reopens the picker. oldStartDate is not snapshotted again here, so a later
        // discard still returns to the same value.
        dialog.setAction2ClickListener {
            dimScreen(0.25f, DialogType.START_TIME)
            showStartDateTimePicker()
        }

        dialog.show(supportFragmentManager, "discardChanges")
    }

    /**
     * End picker listener. It follows the same flow as the start listener, but has no 59-second
     * clamp and does not touch the goal or the local start date.
     */
    private val endTimeSelectionListener = object : CustomDatePickerListener {
        override fun onTimeSelected(
            date: String,
            time: String,
            tempDate: Boolean,
            isDoneBtnPressed: Boolean
        ) {
            practiceSession?.endDate = Date(
                parsePickerDateTime(date, time)
                    .atZone(ZoneId.systemDefault())
                    .toInstant()
                    .toEpochMilli()
            )
            setEndTime()
            setActivityBreakDown()
            isDoneButtonPressed = isDoneBtnPressed
            if (!tempDate) {
                oldEndDate = practiceSession?.endDate?.time ?: 0
            }
        }

        override fun onOptionChanged(option: ContextMenuOption) {
        }

        override fun onDismiss() {
            dimScreen(1.0f, DialogType.END_TIME)
            if (isDoneButtonPressed) {
                // For an accepted end, nothing happens if it already equals the committed value;
                // otherwise it is set to that value and redrawn.
                if (checkSessionLimit()) {
                    if (practiceSession?.endDate?.time == oldEndDate) return
                    practiceSession?.endDate = Date(oldEndDate)
                    setEndTime()
                    setActivityBreakDown()
                } else {
                    practiceSession?.endDate = Date(oldEndDate)
                    setEndTime()
                    setActivityBreakDown()
                    showDateIsTooFarDialogue()
                }
            } else {
                if (practiceSession?.endDate?.time == oldEndDate) return
                showDiscardEndTimeChangesDialog()
            }
        }
    }

    private fun showDateTimePickerForEndPractice() {
        // Same as the start picker, but with the stop-practice title and true as the second
        // argument. Here the done flag is cleared after the session check, so a missing session
        // returns with the flag unchanged.
        dimScreen(0.25f, DialogType.END_TIME)
        val title: String =
            resources.getString(com.fendebex.commons.R.string.PRACTICE_TRACKING_STOP_PRACTICE)
        val fragment: CustomDateTimePicker =
            CustomDateTimePicker.newInstance(title, true, practiceSession ?: return)
        isDoneButtonPressed = false
        fragment.setDialogListener(endTimeSelectionListener)
        fragment.show(supportFragmentManager, "dateTimePicker")
        enableSaveButton()

    }

    private fun showDiscardEndTimeChangesDialog() {
        if (isFinishing || isDestroyed || supportFragmentManager.isStateSaved) {
            return
        }
        val title = getString(com.fendebex.commons.R.string.DISCARD_CHANGES_TITLE)
        val message = getString(com.fendebex.commons.R.string.DISCARD_CHANGES_SUBTITLE)
        val action1 = getString(com.fendebex.commons.R.string.GENERAL_DISCARD)
        val action2 = getString(com.fendebex.commons.R.string.GENERAL_KEEP_EDITING)

        val dialog = BasicMaterialDialog.getInstance(
            title,
            message,
            com.fendebex.commons.R.drawable.ic_alert_discard,
            action1,
            action2
        )

        dialog.setAction1ClickListener {
            dimScreen(1.0f, DialogType.END_TIME)
            practiceSession?.endDate = Date(oldEndDate)
            setEndTime()
            setActivityBreakDown()
        }

        dialog.setAction2ClickListener {
            dimScreen(0.25f, DialogType.END_TIME)
            showDateTimePickerForEndPractice()
        }

        dialog.show(supportFragmentManager, "discardChanges")
    }

    private fun checkSessionLimit(isStartTime: Boolean = false): Boolean {
        // Plus users, known by the stored is_plus_user flag or a Plus entitlement, may move dates
        // freely. A missing date also passes.
        val isPlusUser = SharedPreferencesUtils.getBoolean(this, "is_plus_user", false)
        val hasPlusMember = PaywallSubscriptionManager.hasPlusEntitlement
        if (!isPlusUser && !hasPlusMember) {
            val dateOfNormalUser = if (isStartTime) {
                practiceSession?.startDate?.time
            } else {
                practiceSession?.endDate?.time
            } ?: return true
            val maxDate = if (isStartTime) {
                initialStartTime
            } else {
                initialEndTime
            }
            // For other users, the difference is converted to whole hours, truncated toward zero,
            // and must lie in -23..23. For example, an end moved 23 h 59 min later gives -86340000
            // ms, which becomes -23 and is accepted; exactly 24 h gives -24 and is rejected.
            val longValue = (maxDate - dateOfNormalUser) / 3600000
            return longValue in -23..23
        } else {
            return true
        }
    }

    private fun showDateIsTooFarDialogue() {
        // The first action opens the paywall; the second does nothing beyond what the dialog
        // itself does.
        val title = getString(com.fendebex.commons.R.string.TRACKING_DATE_TOO_FAR_DIALOG_TITLE)
        val message =
            getString(com.fendebex.commons.R.string.TRACKING_DATE_TOO_FAR_DIALOG_DESCRIPTION)
        val actionText1 = getString(com.fendebex.commons.R.string.DIALOG_BUTTON_UNLOCK_WITH_PLUS)
        val actionText2 = getString(com.fendebex.commons.R.string.DEVICE_SETTINGS_ACTIONSHEET_DECLINE)
        val materialDialog = BasicMaterialDialog.getInstance(
            title,
            message,
            null,
            actionText1,
            actionText2,
            null
        )
        materialDialog.setAction1ClickListener {
            openPaywall()
        }
        materialDialog.setAction2ClickListener {

        }
        materialDialog.show(supportFragmentManager, "showAlertMergeFailed")
    }

    private fun openPaywall() {
        // The paywall opens only after the internet check passes, using fixed arguments for this
        // entry point.
        NetworkDialogUtils.runWithInternetCheck(this) {
            PaywallActivity.launch(
                this,
                0,
                true,
                "Onboarding-app-only",
                "General ad"
            )
        }
    }

    private fun setEndTime() {
        // Same order as setStartedTimeInFormat: label, event adjustment for the new end, then the
        // progress bar, which also refreshes the duration row.
        val timestamp = practiceSession?.endDate?.time ?: 0
        binding.tvPreEndSessionStoppedPracticeTime.text =
            DatePickerUtils().getDisplayFormattedTime(this, timestamp)
        TrackingManager.modifyEventsAfterEndEdit(practiceSession)
        setProgressBar()
    }

    private fun setPauseTime() {
        // Total paused time inside start..end, taken from the events. It is shown only when above
        // 1, not above TrackingManager.sessionLimit, and when formatting gives visible text.
        val pauseTimeFinal = TrackingManager.getEventTime(
            PracticeSessionsDataUtil.PracticeTrackingActivityType.PAUSED,
            practiceSession?.events,
            practiceSession?.startDate?.time,
            practiceSession?.endDate?.time
        )
        val formattedTime =
            TrackingManager.getFormattedTime(pauseTimeFinal, true)
        if (pauseTimeFinal > 1 && pauseTimeFinal <= TrackingManager.sessionLimit && formattedTime.isNotBlank()) {
            binding.llPausedPracticeTime.visible()
            binding.tvPreEndSessionPausedPracticeTime.text = formattedTime
        } else {
            binding.llPausedPracticeTime.gone()
        }
    }

    override fun onMinuteChanged(minute: Int, valueByUser: Int?, tempMinute: Boolean) {
        // The goal dialog calls this while the user moves through values (tempMinute true) and on
        // confirm (false). The label uses the same formatting as setGoal, and goalDate is written
        // for every value, so the session always holds the goal being shown.
        if (minute == 0) {
            binding.tvTrackingGoalValue.text =
                resources.getString(com.fendebex.commons.R.string.PRACTICE_TRACKING_GOAL_NONE)
        } else if (minute == 60) {
            binding.tvTrackingGoalValue.text =
                "1 ${resources.getString(com.fendebex.commons.R.string.DURATION_HR)}"
        } else if (minute in 61..240) {
            val hours = minute / 60
            val minutes = minute % 60
            binding.tvTrackingGoalValue.text =
                "$hours ${resources.getString(com.fendebex.commons.R.string.DURATION_HR)} $minutes " +
                    resources.getString(com.fendebex.commons.R.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN)
        } else {
            binding.tvTrackingGoalValue.text = "$minute ${
                resources.getString(
                    com.fendebex.commons.R.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN
                )
            }"
        }
        updateGoal(minute)
        // Only a real change arms save and runs setGoal, which recomputes goalInMinutes from the
        // new goalDate and redraws the progress row.
        if (selectedGoalAsMinuteByUser != minute) {
            enableSaveButton()
            setGoal()
        }
        selectedGoalAsMinuteByUser = minute
        // A confirmed value also becomes the discard target, so a later dismiss has nothing to
        // restore.
        if (!tempMinute) {
            oldSelectedGoalAsMinuteByUser = minute
            // Consider user picked a value from the dialog if not temp
            isDoneButtonPressed = true
        }
    }

    override fun onDismiss() {
        // Undims the screen, clears the window dim, and asks about discarding only when nothing
        // was confirmed and the goal differs from the value taken when the dialog opened.
        dimScreen(1.0f)
        window.setDimAmount(0f)
        if (isDoneButtonPressed) return
        if (oldSelectedGoalAsMinuteByUser == selectedGoalAsMinuteByUser) return
        showDiscardGoalChangesDialog()
    }

    override fun onOptionChanged(option: ContextMenuOption) {
    }

    private fun showDiscardGoalChangesDialog() {
        val title = getString(com.fendebex.commons.R.string.DISCARD_CHANGES_TITLE)
        val message = getString(com.fendebex.commons.R.string.DISCARD_CHANGES_SUBTITLE)
        val action1 = getString(com.fendebex.commons.R.string.GENERAL_DISCARD)
        val action2 = getString(com.fendebex.commons.R.string.GENERAL_KEEP_EDITING)

        val dialog = BasicMaterialDialog.getInstance(
            title,
            message,
            com.fendebex.commons.R.drawable.ic_alert_discard,
            action1,
            action2
        )

        // Discard resets the label to the snapshot using the same minute formatting as
        // onMinuteChanged.
        dialog.setAction1ClickListener {

            if (oldSelectedGoalAsMinuteByUser == 0) {
                binding.tvTrackingGoalValue.text =
                    resources.getString(com.fendebex.commons.R.string.PRACTICE_TRACKING_GOAL_NONE)
            } else if (oldSelectedGoalAsMinuteByUser == 60) {
                binding.tvTrackingGoalValue.text =
                    "1 ${resources.getString(com.fendebex.commons.R.string.DURATION_HR)}"
            } else if (oldSelectedGoalAsMinuteByUser in 61..240) {
                val hours = oldSelectedGoalAsMinuteByUser / 60
                val minutes = oldSelectedGoalAsMinuteByUser % 60
                binding.tvTrackingGoalValue.text =
                    "$hours ${resources.getString(com.fendebex.commons.R.string.DURATION_HR)} $minutes " +
                        resources.getString(com.fendebex.commons.R.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN)
            } else {
                binding.tvTrackingGoalValue.text = "$oldSelectedGoalAsMinuteByUser ${
                    resources.getString(
                        com.fendebex.commons.R.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN
                    )
                }"
            }
            // Discard writes the previous goal back to the session and restores the label
            // and selected value.
            updateGoal(oldSelectedGoalAsMinuteByUser)
            selectedGoalAsMinuteByUser = oldSelectedGoalAsMinuteByUser
            window.setDimAmount(0f)
        }

        // Keep editing reopens the goal dialog at the current selection, again with this activity
        // as listener.
        dialog.setAction2ClickListener {
            val fragment: GoalDurationDialog =
                GoalDurationDialog.newInstance(selectedGoalAsMinuteByUser / TrackingManager.GOAL_STEP)
            fragment.setDialogListener(this)
            fragment.show(supportFragmentManager, "goal")
        }

        dialog.show(supportFragmentManager, "discardChanges")
    }

    private fun updateGoal(minute: Int) {
        // goalDate is derived from startDate plus the minutes, so it has to be recomputed after
        // any start change to keep the goal length.
        practiceSession?.goalDate =
            TrackingManager.convertMinutesToDate(
                minute,
                practiceSession?.startDate?.time
            )
    }

    private fun enableSaveButton() {
        // Full opacity marks the button as active. Each call replaces the click listener, and
        // until the first call this class sets no listener on the button.
        binding.btnOldSessionDetailSaveChanges.alpha = 1f
        binding.btnOldSessionDetailSaveChanges.setOnClickListener {
            // On save, an error goes to sendErrorToFireBase. On success, the session is stored
            // locally, a confirmation snackbar anchored to the save button is shown, and the
            // promoter is started in lifecycleScope, both through runOnUiThread.
            practiceSession?.saveInBackground { e ->
                if (e != null) {
                    e.sendErrorToFireBase(this)
                }
                if (e == null) {
                    practiceSession?.let {
                        PracticeTrackingLocalStorage.storePracticeSessionLocally(
                            this,
                            it
                        )
                    }
                    runOnUiThread {
                        SnackBarManager.showSnackBarWithCustomIcon(
                            R.drawable.ic_snackbar_tick,
                            resources.getString(com.fendebex.commons.R.string.PRACTICE_TRACKING_SESSION_UPDATED_TITLE),
                            this,
                            findViewById(R.id.btn_old_session_detail_save_changes)
                        )
                        lifecycleScope.launch {
                            launchUpgradePromoterForSurvey(this@OldPracticeSessionDetailActivity)
                        }
                    }
                }
            }
        }
    }

    private fun setEmojis() {
        // Horizontal mood list. Tapping the selected emoji clears the choice to -1, and tapping
        // another selects it; either way the value is written to mood and save is armed.
        val emojis = PracticeSessionsDataUtil.getEmojis()
        binding.rvEndPracticeMood.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.rvEndPracticeMood.adapter = MoodAdapter(emojis) { item ->
            selectedEmojiID = if (item.emojiID == selectedEmojiID) {
                -1      // reset (unselect)
            } else {
                item.emojiID
            }
            practiceSession?.mood = selectedEmojiID
            practiceSession?.mood = selectedEmojiID
            enableSaveButton()
        }
        binding.rvEndPracticeMood.isNestedScrollingEnabled = false
        binding.rvEndPracticeMood.setHasFixedSize(true)

        // Pre-select previous
        val sessionMoodId = practiceSession?.mood
        if (sessionMoodId != -1) {
            practiceSession?.mood = sessionMoodId
            emojis.find { sessionMoodId == it.emojiID }?.let {
                selectedEmojiID = it.emojiID
                val adapter = binding.rvEndPracticeMood.adapter as MoodAdapter
                adapter.highlightOtherEmojis(it, it.emojiID)
            }
        }

    }

    private fun checkSessionPlanAndSessionRecap() {
        // The plan row is filled when a plan exists and hidden otherwise, so a plan cannot be
        // added here; the recap field is always shown. Both texts are set before the watchers are
        // attached, so filling them does not arm save.
        val previousSessionPlan = practiceSession?.sessionPlan ?: ""
        val previousSessionRecap = practiceSession?.sessionRecap ?: ""


        if (previousSessionPlan.isNotEmpty()) {
            binding.etTrackingSessionPlan.setText(previousSessionPlan)
            binding.tvSessionPlanHint.visibility = View.INVISIBLE
        } else {
            binding.llSessionPlan.gone()
        }

        if (previousSessionRecap.isNotEmpty()) {
            binding.etEndPracticeRecap.setText(previousSessionRecap)
            binding.tvSessionRecapHint.visibility = View.INVISIBLE
        }

        binding.etTrackingSessionPlan.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The hint shows only while the field is empty.
                if (editable.isNullOrEmpty()) {
                    binding.tvSessionPlanHint.visible()
                } else {
                    binding.tvSessionPlanHint.visibility = View.INVISIBLE
                }
                // Each edit writes the text into the session. Save is armed only when the text
                // differs from the loaded one, but the session keeps the typed value either way.
                val text = editable?.toString() ?: ""
                practiceSession?.sessionPlan = text
                if (text != previousSessionPlan) enableSaveButton()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }


            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })

        binding.etEndPracticeRecap.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable.isNullOrEmpty()) {
                    binding.tvSessionRecapHint.visible()
                } else {
                    binding.tvSessionRecapHint.visibility = View.INVISIBLE
                }
                val text = editable?.toString() ?: ""
                practiceSession?.sessionRecap = text
                if (text != previousSessionRecap) enableSaveButton()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        // Scrolls 350 ms after the recap gains focus, giving the keyboard insets handled in
        // onCreate a chance to resize the scroll view first.
        binding.etEndPracticeRecap.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.nsPractice.postDelayed({ scrollRecapEditTextIntoView() }, 350)
            }
        }
    }

    private fun scrollRecapEditTextIntoView() {
        val scrollView = binding.nsPractice
        val editText = binding.etEndPracticeRecap
        // Without scroll content there is nothing to scroll.
        val content = scrollView.getChildAt(0) ?: return

        var topInContent = 0
        var view: View? = editText
        // Each top is relative to its parent, so summing up to the scroll view gives the field's
        // offset inside the scroll content.
        while (view != null && view !== scrollView) {
            topInContent += view.top
            view = view.parent as? View
        }

        val padding = resources.getDimensionPixelSize(com.fendebex.commons.R.dimen.spacing_48dp)
        val maxScroll = (content.height - scrollView.height).coerceAtLeast(0)
        // Puts the field's bottom plus 48dp at the bottom of the viewport, clamped to the scroll
        // range. For example, top 1200, field 200, viewport 800 and padding 144 px give 744; with
        // content 1500 high the maximum is 700, so it scrolls to 700.
        val targetScrollY = topInContent + editText.height - scrollView.height + padding
        scrollView.smoothScrollTo(0, targetScrollY.coerceIn(0, maxScroll))
    }


    private fun setPlayedSongs(playedSongs: List<SongsPlayedItem>) {
        // An empty list hides both the title and the list; tapping a row does nothing.
        if (playedSongs.isEmpty()) {
            binding.tvSongsPlayedTitle.gone()
            binding.rvEndPracticeSongs.gone()
        } else {
            binding.rvEndPracticeSongs.layoutManager =
                LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            binding.rvEndPracticeSongs.adapter =
                SongsPlayedAdapter(playedSongs) { item ->
                }
            binding.rvEndPracticeSongs.isNestedScrollingEnabled = false
            binding.rvEndPracticeSongs.setHasFixedSize(true)
        }
    }

    internal fun setActivityBreakDown(activityBreakDowns: List<ActivityBreakDownModel>) {
        binding.rvEndPracticeActivityBreakdown.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Keeps only entries whose time text is not blank, contains no "+" and has a value above
        // 1, the same rule as the duration row. A new layout manager and adapter are set on each
        // call.
        val filteredList =
            activityBreakDowns.filter { it.activityPlayTime.playTime.isNotBlank() && !it.activityPlayTime.playTime.contains("+") && it.activityPlayTime.totalPlayTimeAsLong > 1 }
        binding.rvEndPracticeActivityBreakdown.adapter =
            ActivityBreakDownAdapter(filteredList) { item ->
                ContextUtils.showToast(this, "Selected activity: ${item.activityName}")
            }
        binding.rvEndPracticeActivityBreakdown.isNestedScrollingEnabled = false
        binding.rvEndPracticeActivityBreakdown.setHasFixedSize(true)
    }

    private fun dimScreen(dimAlpha: Float, dialogType: DialogType = DialogType.GOAL) {
        // Sets the alpha of the listed views, except the row tied to the open dialog: GOAL leaves
        // llGoal alone, START_TIME the start row, and END_TIME the end row. Views not listed, such
        // as the recap, mood and songs, are never dimmed, and a call with 1.0 restores the rest.
        if (dialogType != DialogType.GOAL) {
            binding.llGoal.alpha = dimAlpha
        }
        binding.headerView.alpha = dimAlpha
        binding.llEndPracticeSessionDuration.alpha = dimAlpha
        binding.llMyInstruments.alpha = dimAlpha
        binding.vInstrument.alpha = dimAlpha
        if (dialogType != DialogType.START_TIME) {
            binding.llEndPracticeStartedPracticeTime.alpha = dimAlpha
        }
        if (dialogType != DialogType.END_TIME) {
            binding.llEndPracticeTime.alpha = dimAlpha
        }
        binding.tvOldSessionDetailTitle.alpha = dimAlpha
        binding.tvEndPracticeSessionDetails.alpha = dimAlpha
        binding.llSessionPlan.alpha = dimAlpha
        binding.etTrackingSessionPlan.alpha = dimAlpha
        binding.vSessionPlan.alpha = dimAlpha
        binding.btnOldSessionDetailSaveChanges.alpha = dimAlpha
    }

    /**
     * Chooses which row dimScreen leaves untouched.
     */
    enum class DialogType {
        START_TIME, END_TIME, GOAL
    }

    companion object {
        /**
         * Result extra key carrying the id of the session the user chose to delete.
         */
        const val EXTRA_PENDING_DELETE_SESSION_ID = "extra_pending_delete_session_id"
    }
}

/**
 * Called after an edited session was saved. Nothing in the tree says what this promoter shows (no
 * survey or upgrade-promoter screen exists anywhere), so this is only the smallest form the call
 * needs: it shows nothing.
 */
internal suspend fun launchUpgradePromoterForSurvey(activity: android.app.Activity) {
}
