/*
 * Shows the recap screen for a practice session that is about to end, and lets the user save it,
 * delete it, or change its start and stop times first. Every method reads and writes the shared
 * TrackingSession.practiceSessionModel, with TrackingManager supplying stored times and doing
 * session work. After each time change the start or stop label is redrawn and the total duration
 * is recomputed. The two picker listeners hand edits back; on dismiss they commit or roll back the
 * edit using the oldStartDate/oldEndDate and initialStartTime/initialEndTime fields. Saving moves
 * on to EndSessionActivity when online, or finishes after a short snackbar when offline.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed

import com.parse.ParseException
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.NetworkUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.bold
import com.fendebex.commons.util.colorize
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.commons.util.snackbar_manager.SnackbarPositioning
import com.fendebex.home.utils.Utils
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.ActivityPreEndSessionBinding
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.tracking.model.TrackingSession
import com.fendebex.pulse.ui.tracking.util.CustomDatePickerListener
import com.fendebex.pulse.ui.tracking.util.CustomDateTimePicker
import com.fendebex.pulse.ui.tracking.util.DatePickerUtils
import com.fendebex.pulse.ui.tracking.util.PracticeSessionsDataUtil
import com.fendebex.pulse.ui.tracking.util.RotatingNavBarTitle
import com.fendebex.pulse.ui.tracking.util.TrackingManager

import java.time.LocalDateTime
import java.time.Year
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PreEndSessionActivity : AppCompatActivity() {
    /**
     * Read once when the activity is built, from whatever session model is shared at that moment;
     * false when there is no model. It decides whether deleting counts toward the auto-tracking
     * deleted-session tally and whether the turn-off prompt can appear.
     */
    private val isAutoTrackingSession: Boolean =
        TrackingSession.practiceSessionModel?.isAutoStart ?: false
    /**
     * Last committed start time in epoch millis, or 0 without a model. The discard action restores
     * it, and a Done dismissal commits it. It is refreshed before the picker opens and after every
     * non-temporary selection.
     */
    var oldStartDate = TrackingSession.practiceSessionModel?.startDate?.time ?: 0L
    /**
     * End-time counterpart of oldStartDate, kept in the same way by the end-time picker listener
     * and its discard dialog.
     */
    var oldEndDate = TrackingSession.practiceSessionModel?.endDate?.time ?: 0L
    /**
     * Set from each picker selection and cleared whenever a picker opens. onDismiss reads it to
     * choose between committing the edit and asking whether to discard changes.
     */
    var isDoneButtonPressed = false
    /**
     * Baseline times captured once in onCreate. checkSessionLimit measures edits against them, and
     * a too-far edit by a non-Plus user is reset back to them.
     */
    var initialStartTime = 0L
    var initialEndTime = 0L
    private lateinit var binding: ActivityPreEndSessionBinding

    /**
     * The theme is applied before super.onCreate, as Android requires for the theme to affect the
     * views that get inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        // On API 34 and above the slide animations are registered here for both opening and
        // closing; older versions get the close animation in finish instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_OPEN,
                com.fendebex.commons.R.anim.slide_in_bottom,
                0
            )
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                0,
                com.fendebex.commons.R.anim.slide_out_bottom
            )
        }

        setTheme()
        binding = ActivityPreEndSessionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val btnSavePracticeSession = binding.btnSavePracticeSession
        // Registering the save button lets snackbars shown on this screen be placed relative to
        // it.
        SnackbarPositioning.registerBottomControl(btnSavePracticeSession)
        SystembarUtils.addBottomPaddingForNavigationBar(binding.root)
        // The baselines are taken before the setters run, so they match the times first shown.
        // setStartedTime and setEndTime each redraw the duration text.
        initialStartTime = TrackingManager.getStartedTime()
        initialEndTime = TrackingManager.getEndTime()
        setStartedTime()
        setEndTime()
        setPauseTime()
        checkForOfflineSession()

        binding.btnSavePracticeSession.setOnClickListener {
            endOngoingSession()
        }

        binding.llStartPracticeTime.setOnClickListener {
            // Snapshotting the current start before opening the picker makes a later discard roll
            // back to the value the user started editing from.
            oldStartDate = TrackingSession.practiceSessionModel?.startDate?.time ?: 0L
            showDateTimePicker()
        }

        binding.llEndPracticeTime.setOnClickListener {
            // Same snapshot for the stop time, so discarding an end-time edit returns to the value
            // shown when the picker opened.
            oldEndDate = TrackingSession.practiceSessionModel?.endDate?.time ?: 0L
            showDateTimePickerForEndPractice()
        }


        val closeBtn: ImageView = binding.headerView.findViewById(R.id.closeButton)
        closeBtn.setImageResource(R.drawable.ic_close_screen)
        closeBtn.setPadding(0, 0, 0, 0)
        closeBtn.contentDescription = getString(com.fendebex.commons.R.string.GENERAL_CLOSE_BUTTON_TITLE)
        // Closing only finishes this screen; it neither saves nor deletes the session.
        closeBtn.setOnClickListener {
            finish()
        }

        binding.headerView.findViewById<ImageView>(R.id.btn_delete).setOnClickListener { v ->
            val title = getString(com.fendebex.commons.R.string.DELETE_SESSION_ALERT_TITLE)
            val message = getString(com.fendebex.commons.R.string.DELETE_SESSION_ALERT_MESSAGE)
            val actionText =
                getString(com.fendebex.commons.R.string.LIBRARY_ACTIONSHEET_BUTTON_DELETE)
            val cancel =
                getString(com.fendebex.commons.R.string.LIBRARY_ACTIONSHEET_DECLINE)
            val color = ColorsUtil.resolveColorInt(this, com.fendebex.commons.R.attr.redThemed)
            val dialog = BasicMaterialDialog.getInstance(
                title,
                message,
                com.fendebex.commons.R.drawable.ic_alert_discard,
                actionText,
                cancel,
                color
            )
            dialog.setAction1ClickListener {
                // Failures go to showDeleteSessionError. On success, an auto-started session bumps
                // the deleted counter before showEndAlert, so the count checked there already
                // includes this deletion.
                TrackingManager.deleteSession(this, deleteFailed = ::showDeleteSessionError) {
                    if (isAutoTrackingSession) {
                        TrackingManager.increaseAutoTrackingDeletedSession(this)
                    }
                    showEndAlert()
                    // v.context is the clicked header button's context, used to mark tracking as
                    // stopped after the delete succeeds.
                    TrackingManager.setTrackingStatus(false, v.context)
                }
            }
            dialog.show(supportFragmentManager, "deleteDialog")
        }
    }

    internal fun showDeleteSessionError(error: ParseException) {
        // The delete callback can arrive after the screen is closing, so nothing is shown then.
        if (isFinishing || isDestroyed) return
        lifecycleScope.launch {
            // withResumed suspends until the lifecycle is resumed, so the dialog is never
            // committed while the activity is stopped. The finishing check is repeated because the
            // state may have changed during the wait.
            lifecycle.withResumed {
                if (isFinishing || isDestroyed) return@withResumed
                val alertDialog =
                    BasicMaterialDialog.getInstance(
                        getString(com.fendebex.commons.R.string.GENERAL_ALERT_TITLE_ERROR),
                        error.message ?: getString(com.fendebex.commons.R.string.GENERAL_ALERT_TITLE_ERROR),
                        null,
                        getString(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE)
                    )
                // Acknowledging the error closes the screen, leaving the session as it was.
                alertDialog.setAction1ClickListener {
                    finish()
                }
                alertDialog.show(this@PreEndSessionActivity.supportFragmentManager, "deleteSessionError")
            }
        }
    }

    private fun setPracticeDurationTime() {
        // The flag is computed from TrackingManager's total time, separately from the pause-free
        // total shown below, and only drives the colouring.
        val maxDurationReached =
            PracticeSessionsDataUtil.isSessionMaxDurationReached(TrackingManager.getTotalPracticeTime())
        val tvTotalTZime = binding.tvPreEndSessionTotalTime
        // Both branches format the same pause-free duration. The session length handed to
        // TrackingManager is end minus start in millis, or null if either date is missing. The
        // result is multiplied by 1000 before formatting. The branch with a goal also appends a
        // goal-status sentence.
        val text =
            if (TrackingManager.getTrackingGoalSession(this) > 0) {
                val totalPracticeTime =
                    PracticeSessionsDataUtil.getPracticeDurationForPreEndScreen(
                        TrackingManager.getTotalPracticeTimeWithoutPause(
                            TrackingSession.practiceSessionModel?.events,
                            TrackingSession.practiceSessionModel?.startDate?.let {
                                TrackingSession.practiceSessionModel?.endDate?.time?.minus(it.time)
                            },
                        ).totalPlayTimeAsLong * 1000
                    )
                // Placeholders are filled by plain string replacement, not format(). For example,
                // a template "Total: %d %m" with duration "1h 5m" becomes "Total: 1h 5m%m" and
                // then "Total: 1h 5m".
                val text = tvTotalTZime.resources.getString(
                    com.fendebex.commons.R.string.PRACTICE_TRACKING_TOTAL_TIME_FORMAT_MINUTES
                ).replace("%d ", totalPracticeTime).replace("%m", "")
                val goalFormatInHoursAndMinutes =
                    PracticeSessionsDataUtil.getGoalInHourMinuteFormat(
                        TrackingManager.getTrackingGoalSession(this)
                    )
                val goalStatus =
                    if (TrackingManager.isReachedGoal(this)) {
                        tvTotalTZime.resources.getString(com.fendebex.commons.R.string.USER_DID_REACH_GOAL)
                    } else {
                        tvTotalTZime.resources.getString(com.fendebex.commons.R.string.USER_DIDNT_REACH_GOAL)
                    }

                // The goal status gets its own "%d" replaced with the goal as hours and minutes,
                // and is joined with a space. The branch still returns only the duration sentence,
                // so the colouring below never touches the goal part.
                tvTotalTZime.text = text + " $goalStatus".replace(
                    "%d",
                    goalFormatInHoursAndMinutes
                )
                tvTotalTZime.bold(totalPracticeTime)
                tvTotalTZime.bold(goalFormatInHoursAndMinutes)
                text
            } else {
                val totalPracticeTime =
                    PracticeSessionsDataUtil.getPracticeDurationForPreEndScreen(
                        TrackingManager.getTotalPracticeTimeWithoutPause(
                            TrackingSession.practiceSessionModel?.events,
                            TrackingSession.practiceSessionModel?.startDate?.let {
                                TrackingSession.practiceSessionModel?.endDate?.time?.minus(it.time)
                            },
                        ).totalPlayTimeAsLong * 1000
                    )
                val text = tvTotalTZime.resources.getString(
                    com.fendebex.commons.R.string.PRACTICE_TRACKING_TOTAL_TIME_FORMAT_MINUTES
                ).replace("%d ", totalPracticeTime).replace("%m", "")
                tvTotalTZime.text = text
                tvTotalTZime.bold(totalPracticeTime)
                text
            }

        // Once the maximum duration is reached, only the duration sentence is coloured with the
        // warning colour; otherwise the whole label goes back to the theme text colour.
        if (maxDurationReached) {
            tvTotalTZime.colorize(text, ColorsUtil.getExpiredDealsValidationTextColor(this))
        } else {
            tvTotalTZime.setTextColor(
                ColorsUtil.resolveColorInt(
                    this,
                    com.fendebex.commons.R.attr.SBTextColor
                )
            )
        }

        val stoppedPracticeTime = binding.tvPreEndSessionStoppedPracticeTime
        // The stop-time label turns red at maximum duration, choosing the light or dark red from
        // the "light_theme" preference (false when unset).
        if (maxDurationReached) {
            stoppedPracticeTime.setTextColor(
                if (SharedPreferencesUtils.getBoolean(this, "light_theme", false)) {
                    stoppedPracticeTime.resources.getColor(com.fendebex.commons.R.color.redColorLight)
                } else {
                    stoppedPracticeTime.resources.getColor(com.fendebex.commons.R.color.redColorDark)
                }
            )
        } else {
            stoppedPracticeTime.setTextColor(
                ColorsUtil.resolveColorInt(
                    this,
                    com.fendebex.commons.R.attr.SBTextColor
                )
            )
        }
    }

    private fun setRandomHeaderTitle() {
        val titleTextView = binding.headerView.findViewById<TextView>(R.id.titleTextView)
        // Used only when offline, so each offline recap can show a different header title.
        titleTextView.text = RotatingNavBarTitle.getRandomTitleWithExclamation(this)
    }

    private fun setRecapTitleForOnlineSession() {
        val titleTextView = binding.headerView.findViewById<TextView>(R.id.titleTextView)
        titleTextView.text =
            getString(com.fendebex.commons.R.string.PRACTICE_TRACKING_SESSION_RECAP)
    }

    private fun checkForOfflineSession() {
        // Offline recaps hide the share action, show the offline notice, and get a random title
        // plus confetti; online recaps get the fixed recap title.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            binding.tvPreEndSessionShare.gone()
            binding.tvPreEndSessionOfflineNotice.visible()
            setRandomHeaderTitle()
            Utils.rainingConfettiDefaultColor(this, binding.headerView)
        } else {
            setRecapTitleForOnlineSession()
        }
    }

    private fun setTheme() {
        SystembarUtils.applyThemeAwareSystemBars(this, true)
    }

    private fun endOngoingSession() {
        // The continuation runs only when endSession invokes its callback. Nothing else is done
        // here on failure.
        TrackingManager.endSession(
            this, true
        ) {
            proceedAfterEndOngoingSession()
        }
    }

    private fun proceedAfterEndOngoingSession() {
        // Ending a session normally clears the auto-tracking deleted-session count, so the
        // turn-off prompt only follows deletions in a row.
        TrackingManager.resetAutoTrackingDeletedSessionCount(this)
        TrackingManager.stopTracking(this)
        TrackingManager.sendPracticeTrackingCommandToCore(
            PracticeTrackingCommand.SEND_ACTIVE_SESSION_ENDED.command,
            this
        )
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // runOnUiThread makes the snackbar and the coroutine launch happen on the main thread.
            // The screen stays open for 1.5 s so the saved message can be read.
            runOnUiThread {
                SnackBarManager.showSnackBarWithCustomIcon(
                    R.drawable.ic_snackbar_tick,
                    resources.getString(com.fendebex.commons.R.string.PRACTICE_TRACKING_SAVED_POPUP),
                    this,
                    findViewById(R.id.btn_save_practice_session)
                )
                lifecycleScope.launch {
                    delay(1500L)

                    finish()
                }
            }
        } else {
            // Online saves open EndSessionActivity with CLEAR_TOP and a slide-in animation, then
            // close this screen.
            val options = ActivityOptions.makeCustomAnimation(this, com.fendebex.commons.R.anim.slide_in_bottom, 0)
            startActivity(Intent(this, EndSessionActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), options.toBundle())
            finish()
        }
    }

    private fun setStartedTime() {
        // Redrawing the start also recomputes the duration text, which depends on both dates.
        val startedTime = TrackingManager.getStartedTime()
        binding.tvPreEndSessionStartedPracticeTime.text =
            DatePickerUtils().getDisplayFormattedTime(this, startedTime)
        setPracticeDurationTime()
    }

    private fun setEndTime() {
        // Same for the stop time: its label and the duration text are redrawn together.
        val endTime = TrackingManager.getEndTime()
        binding.tvPreEndSessionStoppedPracticeTime.text =
            DatePickerUtils().getDisplayFormattedTime(this, endTime)
        setPracticeDurationTime()
    }

    private fun setPauseTime() {
        val eventTime =
            TrackingManager.getEventTime(PracticeSessionsDataUtil.PracticeTrackingActivityType.PAUSED)
        // A pause time of 0 or less means no pause was recorded, so the whole paused row is hidden
        // rather than showing an empty value.
        if (eventTime > 0) {
            binding.tvPreEndSessionPausedPracticeTime.text =
                TrackingManager.getFormattedTime(
                    TrackingManager.getEventTime(
                        PracticeSessionsDataUtil.PracticeTrackingActivityType.PAUSED
                    ), true
                )
        } else binding.llPausedPracticeTime.gone()
    }

    // Parses a date/time selection from the picker. The date text has no year, so the current,
    // previous and next years are tried and the one whose weekday matches the date text is used.
    private fun parsePickerDateTime(date: String, time: String): LocalDateTime? {
        // Years are tried from one before the current year up to one after. A year whose weekday
        // disagrees with the text either throws, which is swallowed, or reformats to different
        // text. The first exact match wins, and if none matches the caller gets null and keeps the
        // session unchanged.
        val smartYear = Year.now().value
        val locale = Locale.getDefault()
        val formatter = DateTimeFormatter.ofPattern("EEE d MMM yyyy HH:mm", locale)
        val validationFormatter = DateTimeFormatter.ofPattern("EEE d MMM", locale)

        for (year in (smartYear - 1)..(smartYear + 1)) {
            try {
                val parsedDateTime = LocalDateTime.parse("$date $year $time", formatter)
                if (parsedDateTime.format(validationFormatter) == date) {
                    return parsedDateTime
                }
            } catch (_: DateTimeParseException) {
            }
        }

        Log.w(TAG, "Ignoring invalid date/time picker selection")
        return null
    }

    private fun updateGoal(minutes: Int, startTime: Long) {
        // The goal time is recomputed from a start time, so it has to be redone whenever the start
        // moves.
        TrackingSession.practiceSessionModel?.goalDate = TrackingManager.convertMinutesToDate(minutes, startTime)
    }

    private fun showDiscardEndTimeChangesDialog() {
        // Showing a fragment after the state is saved would throw, so the prompt is skipped in
        // that case and the edited value stays.
        if (isFinishing || isDestroyed || supportFragmentManager.isStateSaved) return
        val title =
            getString(com.fendebex.commons.R.string.DISCARD_CHANGES_TITLE)
        val subTitle =
            getString(com.fendebex.commons.R.string.DISCARD_CHANGES_SUBTITLE)
        val actionText =
            getString(com.fendebex.commons.R.string.GENERAL_DISCARD)
        val keepEditing =
            getString(com.fendebex.commons.R.string.GENERAL_KEEP_EDITING)
        val dialog = BasicMaterialDialog.getInstance(
            title,
            subTitle,
            com.fendebex.commons.R.drawable.ic_alert_discard,
            actionText,
            keepEditing
        )

        dialog.setAction1ClickListener {
            /**
             * Discard Button
             */
            setEndTimeDialogAlpha(1.0f)
            // Discarding restores the last committed stop time and redraws; the other rows get
            // their full opacity back.
            TrackingSession.practiceSessionModel?.endDate =
                Date(oldEndDate)
            setEndTime()
        }

        dialog.setAction2ClickListener {
            /**
             * Keep Editing Button
             */
            showDateTimePickerForEndPractice()
        }

        dialog.show(supportFragmentManager, "discardChanges")
    }

    private fun showDateTimePicker() {
        // Other rows are dimmed before the model check, so with no model they stay dimmed and no
        // picker opens.
        setStartTimeDialogAlpha(0.25f)
        isDoneButtonPressed = false
        val model = TrackingSession.practiceSessionModel ?: return
        val dialog =
            CustomDateTimePicker.newInstance(
                practiceSessionModel = model
            )
        dialog.setDialogListener(startTimePickerListener)
        dialog.show(supportFragmentManager, "dateTimePicker")
    }

    private fun showDiscardStartTimeChangesDialog() {
        if (isFinishing || isDestroyed || supportFragmentManager.isStateSaved) return
        val title =
            getString(com.fendebex.commons.R.string.DISCARD_CHANGES_TITLE)
        val subTitle =
            getString(com.fendebex.commons.R.string.DISCARD_CHANGES_SUBTITLE)
        val actionText =
            getString(com.fendebex.commons.R.string.GENERAL_DISCARD)
        val keepEditing =
            getString(com.fendebex.commons.R.string.GENERAL_KEEP_EDITING)
        val dialog = BasicMaterialDialog.getInstance(
            title,
            subTitle,
            com.fendebex.commons.R.drawable.ic_alert_discard,
            actionText,
            keepEditing
        )

        dialog.setAction1ClickListener {
            /**
             * Discard Button
             */
            setStartTimeDialogAlpha(1.0f)
            // The goal is only recomputed when one exists, here from the restored start, so it
            // stays consistent with the start being put back.
            if (TrackingSession.practiceSessionModel?.goalDate != null) {
                updateGoal(
                    TrackingManager.getTrackingGoalSession(this@PreEndSessionActivity),
                    oldStartDate
                )
            }
            TrackingSession.practiceSessionModel?.startDate =
                Date(oldStartDate)
            setStartedTime()
        }

        dialog.setAction2ClickListener {
            /**
             * Keep Editing Button
             */
            setStartTimeDialogAlpha(0.25f)
            // Dims again explicitly, though showDateTimePicker also dims before it opens the
            // picker.
            showDateTimePicker()
        }

        dialog.show(supportFragmentManager, "discardChanges")
    }

    /**
     * Plus users, by preference flag or by entitlement, have no limit. A missing date also passes.
     * Otherwise the edit must stay within 24 hours of the baseline in either direction.
     */
    private fun checkSessionLimit(isStartTime: Boolean = false): Boolean {
        val isPlusUser =
            SharedPreferencesUtils.getBoolean(
                this,
                "is_plus_user",
                false
            )
        val hasPlusEntitlement = PaywallSubscriptionManager.hasPlusEntitlement
        if (isPlusUser || hasPlusEntitlement) return true
        val additionalSourceDate: Long
        if (isStartTime) {
            additionalSourceDate = TrackingSession.practiceSessionModel?.startDate?.time ?: return true
        } else {
            additionalSourceDate = TrackingSession.practiceSessionModel?.endDate?.time ?: return true
        }
        val hours: Long =
            (if (isStartTime) initialStartTime else initialEndTime) - additionalSourceDate
        // Integer division truncates toward zero, so a change passes only if it is strictly under
        // 24 hours. For example, 23 h 59 min gives 23 and passes; exactly 24 h or 24 h 30 min
        // gives 24 and fails, and so does −24 h 30 min, which gives −24.
        val diffHours: Long = hours / (60 * 60000)
        return ((diffHours) < 24 && (diffHours > -24))
    }

    private fun showDateIsTooFarDialogue() {
        val dialog = BasicMaterialDialog.getInstance(
            getString(com.fendebex.commons.R.string.TRACKING_DATE_TOO_FAR_DIALOG_TITLE),
            getString(com.fendebex.commons.R.string.TRACKING_DATE_TOO_FAR_DIALOG_DESCRIPTION),
            null,
            getString(com.fendebex.commons.R.string.DIALOG_BUTTON_UNLOCK_WITH_PLUS),
            getString(com.fendebex.commons.R.string.DEVICE_SETTINGS_ACTIONSHEET_DECLINE),
            null
        )
        // Unlock goes to the paywall; the decline button only closes the dialog, and the reset
        // times stay in place.
        dialog.setAction1ClickListener {
            openPaywall()
        }
        dialog.setAction2ClickListener {
        }
        dialog.show(supportFragmentManager, "showAlertMergeFailed")
    }

    private fun openPaywall() {
        // The paywall launches only through the internet check wrapper.
        NetworkDialogUtils.runWithInternetCheck(this) {
            PaywallActivity.launch(this, 0, true, "Onboarding-app-only", "General ad")
        }
    }

    private fun setStartTimeDialogAlpha(alphaToSet: Float) {
        // While the start picker is open, the title, the stop row and the header are dimmed,
        // leaving the start row at full opacity.
        binding.tvPracticeSessionTitle.alpha = alphaToSet
        binding.llEndPracticeTime.alpha = alphaToSet
        binding.headerView.alpha = alphaToSet
    }

    private fun setEndTimeDialogAlpha(alphaToSet: Float) {
        // The mirror of setStartTimeDialogAlpha: the start row is dimmed instead of the stop row.
        binding.tvPracticeSessionTitle.alpha = alphaToSet
        binding.llStartPracticeTime.alpha = alphaToSet
        binding.headerView.alpha = alphaToSet
    }

    private fun showDateTimePickerForEndPractice() {
        isDoneButtonPressed = false
        setEndTimeDialogAlpha(0.25f)
        val endDate = resources.getString(com.fendebex.commons.R.string.PRACTICE_TRACKING_STOP_PRACTICE)
        val model = TrackingSession.practiceSessionModel ?: return
        // The end picker gets the stop-practice title and the end-session flag, which the start
        // picker does not.
        val dialog =
            CustomDateTimePicker.newInstance(
                title = endDate, isEndPracticeSession = true,
                practiceSessionModel = model
            )
        dialog.setDialogListener(endTimePickerListener)
        dialog.show(supportFragmentManager, "dateTimePicker")
    }

    private fun showEndAlert() {
        // The deleted message stays for 1.5 s before this coroutine either closes the screen or
        // asks about auto-tracking.
        lifecycleScope.launch {
            SnackBarManager.showSnackBarWithCustomIcon(
                R.drawable.ic_snackbar_tick,
                resources.getString(com.fendebex.commons.R.string.PRACTICE_TRACKING_DELETED),
                this@PreEndSessionActivity,
                findViewById(R.id.btn_save_practice_session)
            )
            delay(1500L)
            // The prompt needs at least 3 counted deletions, and the deleted session must itself
            // be auto-started.
            if (TrackingManager.getAutoTrackingSessionCount(this@PreEndSessionActivity) >= 3 && isAutoTrackingSession) {
                val title = getString(com.fendebex.commons.R.string.ALERT_TURN_OFF_AUTO_SESSIONS_TITLE)
                val subTitle = getString(com.fendebex.commons.R.string.ALERT_TURN_OFF_AUTO_SESSIONS_MESSAGE)
                val actionText = getString(com.fendebex.commons.R.string.ACTION_KEEP_ON)
                val keepEditing = getString(com.fendebex.commons.R.string.ACTION_TURN_OFF)
                val dialog = BasicMaterialDialog.getInstance(
                    title,
                    subTitle,
                    R.drawable.ic_switch_off_auto_sessions,
                    actionText,
                    keepEditing
                )
                // Both choices write the auto-tracking status and close the screen; only the value
                // written differs.
                dialog.setAction1ClickListener {
                    TrackingManager.setAutoTrackingStatus(true, this@PreEndSessionActivity)
                    finish()
                }

                dialog.setAction2ClickListener {
                    TrackingManager.setAutoTrackingStatus(false, this@PreEndSessionActivity)
                    finish()
                }
                dialog.show(supportFragmentManager, "disableAutoTracking")
                // The counter is reset as soon as the prompt is shown, not when the user picks an
                // answer.
                TrackingManager.resetAutoTrackingDeletedSessionCount(this@PreEndSessionActivity)
            } else {
                finish()
            }
        }
    }

    /* init listeners */
    val startTimePickerListener = object : CustomDatePickerListener {
        // Called for each picker selection, temporary or final. An unparsable selection is
        // ignored. The chosen local time is converted using the device's time zone.
        override fun onTimeSelected(
            date: String,
            time: String,
            temporary: Boolean,
            doneButtonPressed: Boolean
        ) {
            val parsedDateTime = parsePickerDateTime(date, time) ?: return
            val dateInMillis = parsedDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            val dateToSet =
                if (System.currentTimeMillis() - dateInMillis < 59 * 1000L) {
                    Date(System.currentTimeMillis())
                } else {
                    Date(dateInMillis)
                }
            if (TrackingSession.practiceSessionModel?.goalDate != null) {
                updateGoal(
                    TrackingManager.getTrackingGoalSession(this@PreEndSessionActivity),
                    dateToSet.time
                )
            }
            // The model is updated live so the labels and duration track the picker. Only
            // non-temporary selections become the new oldStartDate that a Done dismissal commits.
            TrackingSession.practiceSessionModel?.startDate = dateToSet
            setStartedTime()
            if (!temporary) {
                oldStartDate = TrackingSession.practiceSessionModel?.startDate?.time ?: 0
            }
            isDoneButtonPressed = doneButtonPressed
        }

        // Done commits oldStartDate when it is within the limit, refreshing the local start date,
        // or resets to the initial start and explains the limit. Without Done, the discard prompt
        // appears only if the model differs from oldStartDate.
        override fun onDismiss() {
            setStartTimeDialogAlpha(1.0f)
            if (isDoneButtonPressed) {
                if (checkSessionLimit(true)) {
                    if (TrackingSession.practiceSessionModel?.goalDate != null) {
                        updateGoal(
                            TrackingManager.getTrackingGoalSession(this@PreEndSessionActivity),
                            oldStartDate
                        )
                    }
                    TrackingSession.practiceSessionModel?.startDate =
                        Date(oldStartDate)
                    TrackingSession.practiceSessionModel?.updateStartLocalDate()
                    setStartedTime()
                } else {
                    // Reset start date
                    if (TrackingSession.practiceSessionModel?.goalDate != null) {
                        updateGoal(
                            TrackingManager.getTrackingGoalSession(this@PreEndSessionActivity),
                            initialStartTime
                        )
                    }
                    TrackingSession.practiceSessionModel?.startDate =
                        Date(initialStartTime)
                    setStartedTime()
                    showDateIsTooFarDialogue()
                }
                return
            }
            if (oldStartDate == TrackingSession.practiceSessionModel?.startDate?.time) {
                return
            }
            showDiscardStartTimeChangesDialog()
        }

        override fun onOptionChanged(option: ContextMenuOption) {}
    }

    val endTimePickerListener = object : CustomDatePickerListener {
        // Unlike the start listener, a chosen stop time is stored as picked, with no clamping to
        // the current time.
        override fun onTimeSelected(
            date: String,
            time: String,
            temporary: Boolean,
            doneButtonPressed: Boolean
        ) {
            val parsedDateTime = parsePickerDateTime(date, time) ?: return
            val dateInMillis = parsedDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            TrackingSession.practiceSessionModel?.endDate =
                Date(dateInMillis)
            setEndTime()
            if (!temporary) {
                oldEndDate = TrackingSession.practiceSessionModel?.endDate?.time ?: 0
            }
            isDoneButtonPressed = doneButtonPressed
        }

        // Follows the same commit, reset or prompt rules as the start listener's onDismiss,
        // checking the limit against the stop time and initialEndTime. No goal or local-date
        // update is done.
        override fun onDismiss() {
            setEndTimeDialogAlpha(1.0f)
            if (isDoneButtonPressed) {
                if (checkSessionLimit()) {
                    TrackingSession.practiceSessionModel?.endDate = Date(oldEndDate)
                } else {
                    // Reset end date
                    TrackingSession.practiceSessionModel?.endDate =
                        Date(initialEndTime)
                    showDateIsTooFarDialogue()
                }
                setEndTime()
                return
            }
            if (oldEndDate == TrackingSession.practiceSessionModel?.endDate?.time) {
                return
            }
            showDiscardEndTimeChangesDialog()
        }

        override fun onOptionChanged(option: ContextMenuOption) {}
    }

    /**
     * Before API 34 the slide-out is set here, since overrideActivityTransition is only called on
     * newer versions in onCreate.
     */
    override fun finish() {
        super.finish()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, com.fendebex.commons.R.anim.slide_out_bottom)
        }
    }

    companion object {
        /**
         * Log tag used when a picker selection cannot be parsed.
         */
        private const val TAG = "PreEndSessionActivity"
    }
}
