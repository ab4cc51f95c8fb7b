/*
 * Collects a practice session that was not tracked live and saves it to the backend. onCreate
 * inflates the layout, and setUI fills the form with the mood emoji list, the last-used instrument
 * from shared preferences, the current user and, optionally, a start and end time passed by the
 * launching intent. Start and end times come from CustomDateTimePicker dialogs whose listeners
 * write straight into practiceSession, while oldStartDate and oldEndDate keep the last confirmed
 * values so that a dismissal can either restore them or offer to discard. The save button stays
 * disabled until both dates exist. Saving runs saveInBackground, then updates TrackingManager and
 * local storage before leaving the screen.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.parse.ParseUser
import com.fendebex.commons.util.NetworkUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.commons.util.snackbar_manager.SnackbarPositioning
import com.fendebex.commons.util.visible
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.ActivityAddMissingPracticeSessionBinding
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.instruments.fragment.InstrumentFirstTimeFragment
import com.fendebex.pulse.ui.instruments.fragment.SelectInstrumentFragment
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption
import com.fendebex.pulse.ui.tracking.adapter.MoodAdapter
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.ui.tracking.util.CustomDatePickerListener
import com.fendebex.pulse.ui.tracking.util.CustomDateTimePicker
import com.fendebex.pulse.ui.tracking.util.DatePickerUtils
import com.fendebex.pulse.ui.tracking.util.PracticeLevelAppIconUnlockPolicy
import com.fendebex.pulse.ui.tracking.util.PracticeSessionsDataUtil
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingLocalStorage
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.ui.tracking.util.removeHint
import java.time.LocalDateTime
import java.time.Year
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.fendebex.commons.R as CommonR

class AddMissingSessionActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Display name of the remembered instrument; an empty string means none has been chosen.
     */
    private var selectedInstrumentByUser: String? = null
    private var selectedInstrumentByUserPosition: Int = 0
    /**
     * Mood emoji id of the current selection; -1 means no emoji is selected, and tapping the
     * selected emoji again returns it to -1.
     */
    private var selectedEmojiID = -1
    /**
     * Read once, when the activity is constructed, from the application-wide preferences; it is
     * only compared against the fetched instrument list and is not refreshed afterwards.
     */
    private var selectedInstrumentId: String = SharedPreferencesUtils.getString(App.instance(), "selected_instrument_by_user_id", "")

    var isEndDateSelected = false
    var isStartDateSelected = false
    /**
     * Set by the picker listeners when a non-temporary selection arrives. onDismiss then restores
     * the confirmed value instead of asking whether to discard.
     */
    var isDoneButtonPressed = false
    /**
     * Epoch millis of the last confirmed start; 0 means nothing has been confirmed, so discarding
     * removes the startDate key instead of restoring a time.
     */
    var oldStartDate: Long = 0
    var oldEndDate: Long = 0

    var practiceSession: PracticeTrackingSession = PracticeTrackingSession()
    lateinit var binding: ActivityAddMissingPracticeSessionBinding

    private val pickerDateFormatter: DateTimeFormatter by lazy {
        DateTimeFormatter.ofPattern("EEE d MMM", Locale.getDefault())
    }
    private val pickerDateTimeFormatter: DateTimeFormatter by lazy {
        DateTimeFormatter.ofPattern("EEE d MMM yyyy HH:mm", Locale.getDefault())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that the views created afterwards pick it
        // up.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        setTheme()
        binding = ActivityAddMissingPracticeSessionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        SnackbarPositioning.registerBottomControl(binding.llOldPracticeDetailSaveChanges)
        // Runs only on a fresh launch, so a configuration-change recreation does not capture the
        // band again.
        if (savedInstanceState == null) {
            PracticeLevelAppIconUnlockPolicy.captureCurrentBand(this)
        }
        SystembarUtils.addBottomPaddingForNavigationBar(binding.root)
        setHeader()
        setUI()
    }

    private fun setUI() {
        // The order matters: the session's user and the instrument are set before any prefilled
        // dates, and checkAndEnableSaveButton runs last so that prefilled dates enable saving
        // straight away.
        hideLoading()
        setEmojis()
        checkIfUserSelectedInstrumentBefore()
        setSessionInitials()
        prefillSessionDateIfProvided()
        binding.llStartTime.setOnClickListener(this)
        binding.llEndTime.setOnClickListener(this)
        binding.llMyInstruments.setOnClickListener(this)
        binding.btnSaveSession.setOnClickListener(this)
        checkAndEnableSaveButton()
    }

    /**
     * Pre-sets start/end times from an optional date extra, keeping the current time of day (end = start plus 1 min).
     * Absent or non-positive millis: no-op.
     */
    private fun prefillSessionDateIfProvided() {
        // A missing extra falls back to 0, which the next check treats the same as no prefill.
        val millis = intent.getLongExtra(EXTRA_PREFILL_DATE_MILLIS, 0L)
        if (millis <= 0L) return
        val calendar = Calendar.getInstance(Locale.getDefault()).apply {
            timeInMillis = millis
        }
        // Example: if the extra falls on some day and the clock reads 14:37:12, start becomes
        // 14:37:00.000 on that day and end becomes 14:38:00.000.
        Calendar.getInstance(Locale.getDefault()).let { now ->
            calendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY))
            calendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE))
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
        }
        val startMillis = calendar.timeInMillis
        val endMillis = startMillis + PREFILL_END_OFFSET_MILLIS
        practiceSession.startDate = Date(startMillis)
        practiceSession.endDate = Date(endMillis)
        // The prefilled times count as already confirmed, so dismissing a picker without changes
        // does not prompt to discard them.
        oldStartDate = startMillis
        oldEndDate = endMillis
        setStartedTimeInFormat()
        setEndTime()
    }

    private fun checkIfUserSelectedInstrumentBefore() {
        selectedInstrumentByUser =
            SharedPreferencesUtils.getString(this, "selected_instrument_by_user", "")
        selectedInstrumentByUserPosition =
            SharedPreferencesUtils.getInt(
                this,
                "selected_instrument_by_user_position",
                0
            )
        // The label is shown from preferences at once. The instrument object is attached only
        // later, by the asynchronous fetch, and only when an id was also stored.
        if (!selectedInstrumentByUser.isNullOrEmpty()) {
            setTrackingInstrumentValue(selectedInstrumentByUser!!)
            if (selectedInstrumentId.isNotEmpty()) {
                getInstrumentListAndSetAsDefault()
            }
        }
    }

    private fun getInstrumentListAndSetAsDefault() {
        // The success callback runs after the fetch completes. If the stored id is not in the
        // user's instruments, all saved selection state is wiped. The failure callback does
        // nothing, so the label keeps the remembered name.
        InstrumentRepository.getInstance().fetchInstrumentsForUser(
            { instruments ->
                val selectedInstrument = instruments.find { it.objectId == selectedInstrumentId }
                if (selectedInstrument != null) {
                    practiceSession.instrumentForUser = selectedInstrument
                } else {
                    clearSelectedInstrument()
                }
            },
            {
            },
        )
    }

    /**
     * Resets all three instrument preference keys, the in-memory fields, the instrumentForUser
     * field on the session and the on-screen label, so that none of them still names the old
     * instrument.
     */
    fun clearSelectedInstrument() {
        SharedPreferencesUtils.setString(
            this,
            "selected_instrument_by_user_id",
            "",
        )
        SharedPreferencesUtils.setString(
            this,
            "selected_instrument_by_user",
            "",
        )
        SharedPreferencesUtils.setInt(
            this,
            "selected_instrument_by_user_position",
            0,
        )
        selectedInstrumentByUser = ""
        selectedInstrumentByUserPosition = 0
        practiceSession.remove("instrumentForUser")
        binding.tvTrackingInstrumentValue.text = this.getString(CommonR.string.GENERAL_UNKNOWN)
    }

    /**
     * Updates the label, the field and the name preference together, and only the name; the stored
     * id and position are not touched here.
     */
    fun setTrackingInstrumentValue(instrument: String) {
        binding.tvTrackingInstrumentValue.text = instrument
        selectedInstrumentByUser = instrument
        SharedPreferencesUtils.setString(
            this,
            "selected_instrument_by_user",
            instrument,
        )
    }

    fun setTrackingInstrumentSelectedPosition(position: Int) {
        selectedInstrumentByUserPosition = position
        SharedPreferencesUtils.setInt(
            this,
            "selected_instrument_by_user_position",
            position,
        )
    }

    private fun setSessionInitials() {
        // The session is tied to whoever is logged in when the form opens, and it is marked as not
        // auto-started because the times are entered by hand.
        practiceSession.user = ParseUser.getCurrentUser()
        practiceSession.isAutoStart = false
        binding.etEndPracticeRecap.removeHint(binding.tvSessionRecapHint)
    }

    private fun checkAndEnableSaveButton() {
        // Reads the raw startDate key through getDate, so an unset key yields null. A 0.35 alpha
        // gives the disabled button its greyed look.
        if (practiceSession.getDate("startDate") == null || practiceSession.endDate == null) {
            binding.btnSaveSession.isEnabled = false
            binding.btnSaveSession.alpha = 0.35f
        } else {
            binding.btnSaveSession.isEnabled = true
            binding.btnSaveSession.alpha = 1.0f
        }
    }

    fun setHeaderTitle(title: String) {
        val titleText = binding.headerView.findViewById<TextView>(R.id.titleTextView)
        titleText.text = title
    }

    private fun setHeader() {
        val headerTitle = this.getString(CommonR.string.PRACTICE_TRACKING_ADD_MISSING_SESSION)
        setHeaderTitle(headerTitle)
        val headerBackButton = binding.headerView.findViewById<ImageView>(R.id.backButton)
        headerBackButton.setOnClickListener { finish() }
        binding.headerView.setEnableDeleteButton(false)
    }

    private fun setTheme() {
        SystembarUtils.applyThemeAwareSystemBars(this, false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llStartTime -> {
                showStartDateTimePicker()
            }

            R.id.llEndTime -> {
                showEndTimePicker()
            }

            // The first-time flag is cleared on the very first tap whatever happens next. The
            // intro fragment is therefore shown at most once, and only when the repository reports
            // zero instruments; otherwise the picker list opens with the modal animation.
            R.id.ll_my_instruments -> {
                val firstTimeShowingMyInstruments =
                    SharedPreferencesUtils.getBoolean(
                        this,
                        "first_time_showing_my_instrument",
                        true,
                    )
                if (firstTimeShowingMyInstruments) {
                    SharedPreferencesUtils.setBoolean(
                        this,
                        "first_time_showing_my_instrument",
                        false,
                    )
                }
                if (firstTimeShowingMyInstruments && InstrumentRepository.numberOfInstruments == 0) {
                    changeToFullFragment(InstrumentFirstTimeFragment(), false)
                } else {
                    changeToFullFragment(SelectInstrumentFragment(), true)
                }
            }

            R.id.btnSaveSession -> {
                savePracticeSession()
            }
        }
    }

    private fun savePracticeSession() {
        // Repeats the enable check in case save was reached without both dates, re-disabling the
        // button instead of saving.
        if (practiceSession.getDate("startDate") == null || practiceSession.endDate == null) {
            checkAndEnableSaveButton()
            return
        }
        // Keeps the session's local date in step with startDate before the upload.
        practiceSession.updateStartLocalDate() // Ensures localDate matches startDate
        // A non-empty recap is stored on the session and also remembered in preferences. An empty
        // box leaves sessionRecap unchanged.
        if (binding.etEndPracticeRecap.text != null && binding.etEndPracticeRecap.text.isNotEmpty()) {
            practiceSession.sessionRecap = binding.etEndPracticeRecap.text.toString()
            SharedPreferencesUtils.setString(
                this,
                "tracking_session_recap",
                practiceSession.sessionRecap,
            )
        }
        showLoading()
        // The save callback is posted to the UI thread because it touches views. On error, a snack
        // bar shows the message and the form stays open for another try.
        practiceSession.saveInBackground { e ->
            runOnUiThread {
                hideLoading()
                if (e != null) {
                    SnackBarManager.showSnackBarWithCustomIcon(
                        CommonR.drawable.ic_alert_discard,
                        e.localizedMessage ?: e.toString(),
                        this,
                        binding.btnSaveSession
                    )
                    return@runOnUiThread
                }
                // These updates run only after the save has reported no error: they reset the
                // auto-tracking deleted count, drop the cached session list and store a local
                // copy.
                TrackingManager.resetAutoTrackingDeletedSessionCount(this)
                TrackingManager.invalidatePracticeSessionsListCache()
                PracticeTrackingLocalStorage.storePracticeSessionLocally(
                    this,
                    practiceSession
                )
                // Without a network, the screen confirms with a snack bar and closes after 1500 ms
                // so the message can be seen. With a network, EndSessionActivity opens with
                // CLEAR_TOP and this screen finishes.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    SnackBarManager.showSnackBarWithCustomIcon(
                        R.drawable.ic_snackbar_tick,
                        this.getString(CommonR.string.PRACTICE_TRACKING_SAVED_POPUP),
                        this,
                        binding.btnSaveSession
                    )
                    lifecycleScope.launch {
                        delay(1500)
                        finish()
                    }
                    return@runOnUiThread
                }
                val intent = Intent(
                    this,
                    EndSessionActivity::class.java,
                ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }
        }
    }


    private fun showStartDateTimePicker() {
        // Dims everything except the start row while its picker is open.
        dimScreen(0.25f, OldPracticeSessionDetailActivity.DialogType.START_TIME)
        isDoneButtonPressed = false
        // The picker receives the session itself, and a new listener is attached every time it
        // opens.
        val dialogFragment = CustomDateTimePicker.newInstance(null, false, practiceSession, true)
        dialogFragment.setDialogListener(startTimePickerListener)
        dialogFragment.show(this.supportFragmentManager, "dateTimePicker")
        checkAndEnableSaveButton()
    }

    private fun setStartedTimeInFormat() {
        // Called for every picker change, temporary ones included, so the label and events follow
        // the wheel as it moves.
        val epochMillis = practiceSession.startDate.time

        val formattedStartTime = DatePickerUtils().getDisplayFormattedTime(this, epochMillis)
        binding.tvStartedPracticeValue.text = formattedStartTime

        // Also update the session's events for the new start time
        TrackingManager.modifyEventsAfterStartEdit(practiceSession)
        checkAndEnableSaveButton()
    }

    /**
     * Discard puts back the last confirmed start, or clears the start when none was confirmed;
     * Keep editing reopens the start picker with the unconfirmed value still on the session.
     */
    private fun showDiscardStartTimeChangesDialog() {
        val dialog: BasicMaterialDialog = BasicMaterialDialog.getInstance(
            this.getString(CommonR.string.DISCARD_CHANGES_TITLE),
            this.getString(CommonR.string.DISCARD_CHANGES_SUBTITLE),
            CommonR.drawable.ic_alert_discard,
            this.getString(CommonR.string.GENERAL_DISCARD),
            this.getString(CommonR.string.GENERAL_KEEP_EDITING),
        )
        dialog.setAction1ClickListener {
            dimScreen(1f, OldPracticeSessionDetailActivity.DialogType.START_TIME)
            if (oldStartDate == 0L) {
                practiceSession.remove("startDate")
                binding.tvStartedPracticeValue.text = ""
                checkAndEnableSaveButton()
            } else {
                practiceSession.startDate = Date(oldStartDate)
                setStartedTimeInFormat()
            }
        }
        dialog.setAction2ClickListener {
            dimScreen(0.25f, OldPracticeSessionDetailActivity.DialogType.START_TIME)
            showStartDateTimePicker()
        }
        dialog.show(this.supportFragmentManager, "discardChanges")
    }

    /**
     * Sets alpha on every form section except the row being edited. START_TIME leaves the start
     * row bright and dims the end row, any other type does the opposite, and passing 1f undoes
     * either.
     */
    private fun dimScreen(
        value: Float,
        dialogType: OldPracticeSessionDetailActivity.DialogType
    ) {
        binding.headerView.alpha = value
        binding.tvEndPracticeSessionDetails.alpha = value
        binding.llMyInstruments.alpha = value
        binding.vInstrument.alpha = value
        binding.tvEndPracticeEmojiSelection.alpha = value
        binding.rvEndPracticeMood.alpha = value
        binding.llSessionRecap.alpha = value
        binding.fmRecap.alpha = value
        if (dialogType == OldPracticeSessionDetailActivity.DialogType.START_TIME) {
            binding.llEndTime.alpha = value
            binding.vEndTime.alpha = value
        } else {
            binding.llStartTime.alpha = value
            binding.vStartTime.alpha = value
        }
    }

    private fun showEndTimePicker() {
        dimScreen(0.25f, OldPracticeSessionDetailActivity.DialogType.END_TIME)
        val pickerTitle: String = resources.getString(CommonR.string.PRACTICE_TRACKING_STOP_PRACTICE)
        // Unlike the start picker, this one gets a title and true as its second argument.
        val dialogFragment = CustomDateTimePicker.newInstance(pickerTitle, true, practiceSession, true)
        isDoneButtonPressed = false
        dialogFragment.setDialogListener(endTimeSelectionListener)
        dialogFragment.show(this.supportFragmentManager, "dateTimePicker")
    }

    /**
     * The picker's date has no year, so the year around now whose weekday matches the date is used,
     * falling back to the current year.
     */
    private fun parsePickerDateTime(date: String, time: String): LocalDateTime {
        // The three candidates are tried in order previous, current and next year. Each one is
        // parsed, formatted back to the short pattern and compared with the input; a parse
        // exception counts as no match.
        val currentYear = Year.now().value
        val year = ((currentYear - 1)..(currentYear + 1)).firstOrNull { candidate ->
            runCatching {
                // The weekday in the text is what tells the candidates apart, because
                // re-formatting gives the weekday of that date in the candidate year.
                LocalDateTime.parse("$date $candidate $time", pickerDateTimeFormatter)
                    .format(pickerDateFormatter) == date
            }.getOrDefault(false)
        }
        return LocalDateTime.parse("$date ${year ?: currentYear} $time", pickerDateTimeFormatter)
    }

    private val startTimePickerListener = object : CustomDatePickerListener {
        override fun onTimeSelected(
            date: String,
            time: String,
            temporary: Boolean,
            doneButtonPressed: Boolean
        ) {
            // The picker text is read in the device time zone and turned into epoch millis.
            val millis = parsePickerDateTime(date, time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            // A start less than 59 s before now, or any start in the future (negative difference),
            // is clamped to the current time. Example: now is 10:00:30 and the pick is 10:00, so
            // the difference is 30 000 ms and the start becomes now; a pick of 09:58 gives 150 000
            // ms and is kept.
            practiceSession.startDate = if (System.currentTimeMillis() - millis < 59000L) {
                Date(System.currentTimeMillis())
            } else {
                Date(millis)
            }
            setStartedTimeInFormat()
            // Temporary values come from moving the wheel and only preview. A non-temporary value
            // becomes the confirmed start used by onDismiss and the discard dialog.
            if (!temporary) {
                oldStartDate = practiceSession.startDate.time
                isDoneButtonPressed = doneButtonPressed
            }
        }

        override fun onDismiss() {
            dimScreen(1f, OldPracticeSessionDetailActivity.DialogType.START_TIME)
            // After a confirmed selection, the confirmed millis overwrite whatever preview value
            // was left on the session.
            if (isDoneButtonPressed) {
                practiceSession.startDate = Date(oldStartDate)
                setStartedTimeInFormat()
            } else {
                // When the dialog closes unconfirmed and the shown start differs from the
                // confirmed one, the user is asked whether to discard it. An equal value closes
                // silently.
                if (practiceSession.startDate != null && oldStartDate != practiceSession.startDate.time) {
                    showDiscardStartTimeChangesDialog()
                }
            }
        }

        override fun onOptionChanged(option: ContextMenuOption) {}
    }

    private val endTimeSelectionListener = object : CustomDatePickerListener {
        override fun onTimeSelected(
            date: String,
            time: String,
            temporary: Boolean,
            doneButtonPressed: Boolean
        ) {
            val millis = parsePickerDateTime(date, time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            // The end time is not clamped, unlike the start time.
            practiceSession.endDate = Date(millis)
            setEndTime()
            if (!temporary) {
                // Every non-temporary end selection marks the picker as done, whatever the
                // doneButtonPressed argument says.
                oldEndDate = practiceSession.endDate?.time ?: 0
                isDoneButtonPressed = true
            }
        }

        override fun onDismiss() {
            dimScreen(1f, OldPracticeSessionDetailActivity.DialogType.END_TIME)
            if (isDoneButtonPressed) {
                practiceSession.endDate = Date(oldEndDate)
                setEndTime()
            } else {
                if (practiceSession.endDate != null && oldEndDate != practiceSession.endDate?.time) {
                    showDiscardEndTimeChangesDialog()
                }
            }
        }

        override fun onOptionChanged(option: ContextMenuOption) {}
    }

    /**
     * Mirrors the start-time discard dialog for the end time: it restores oldEndDate, or removes
     * endDate and clears its label when none was confirmed.
     */
    private fun showDiscardEndTimeChangesDialog() {
        val dialog: BasicMaterialDialog = BasicMaterialDialog.getInstance(
            this.getString(CommonR.string.DISCARD_CHANGES_TITLE),
            this.getString(CommonR.string.DISCARD_CHANGES_SUBTITLE),
            CommonR.drawable.ic_alert_discard,
            this.getString(CommonR.string.GENERAL_DISCARD),
            this.getString(CommonR.string.GENERAL_KEEP_EDITING),
        )
        dialog.setAction1ClickListener {
            dimScreen(1f, OldPracticeSessionDetailActivity.DialogType.END_TIME)
            if (oldEndDate == 0L) {
                practiceSession.remove("endDate")
                binding.tvPreEndSessionStoppedPracticeTime.text = ""
                checkAndEnableSaveButton()
            } else {
                practiceSession.endDate = Date(oldEndDate)
                setEndTime()
            }
        }
        dialog.setAction2ClickListener {
            dimScreen(0.25f, OldPracticeSessionDetailActivity.DialogType.END_TIME)
            showEndTimePicker()
        }
        dialog.show(this.supportFragmentManager, "discardChanges")
    }

    private fun setEndTime() {
        // A missing end date is formatted as epoch 0.
        val epochMillis: Long = practiceSession.endDate?.time ?: 0
        val formattedEndTime = DatePickerUtils().getDisplayFormattedTime(this, epochMillis)
        binding.tvPreEndSessionStoppedPracticeTime.text = formattedEndTime
        // Update the session's events when end time changes
        TrackingManager.modifyEventsAfterEndEdit(practiceSession)
        checkAndEnableSaveButton()
    }

    private fun showLoading() {
        binding.progress.visible()
    }

    private fun hideLoading() {
        binding.progress.gone()
    }

    private fun setEmojis() {
        // A horizontal list of mood emojis. The tap callback toggles the selection, writes it to
        // the session as mood and re-checks the save button.
        val emojiList = PracticeSessionsDataUtil.getEmojis()
        binding.rvEndPracticeMood.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        binding.rvEndPracticeMood.adapter = MoodAdapter(emojiList) { emoji ->
            selectedEmojiID = if (emoji.emojiID == selectedEmojiID) -1 else emoji.emojiID
            practiceSession.mood = selectedEmojiID
            checkAndEnableSaveButton()
        }
        binding.rvEndPracticeMood.isNestedScrollingEnabled = false
        binding.rvEndPracticeMood.setHasFixedSize(true)

        /**
         * Highlight the session's current mood emoji, if any.
         */
        val mood = practiceSession.mood
        // A stored -1 means no mood, so there is nothing to highlight.
        if (mood != null && mood == -1) {
            return
        }
        practiceSession.mood = mood
        // The highlight is applied only when the session's mood matches an emoji id in the list; a
        // null mood or an unknown id leaves every emoji plain.
        val defaultSelectedEmoji =
            emojiList.firstOrNull { mood != null && it.emojiID == mood }
        if (defaultSelectedEmoji != null) {
            (binding.rvEndPracticeMood.adapter as MoodAdapter).highlightOtherEmojis(
                defaultSelectedEmoji,
                defaultSelectedEmoji.emojiID,
            )
        }
    }

    /**
     * Adds the fragment over the fmFull container with a back-stack entry, so Back or
     * moveToMainPage removes it. The modal variant keeps the content underneath still while the
     * new fragment slides up. The gradient is hidden until moveToMainPage shows it again.
     */
    fun changeToFullFragment(fm: Fragment, useModalAnimation: Boolean = false) {
        val fmFull = binding.fmFull
        supportFragmentManager
            .beginTransaction()
            .setReorderingAllowed(true)
            .apply {
                if (useModalAnimation) {
                    setCustomAnimations(
                        CommonR.anim.slide_in_bottom,
                        CommonR.anim.slide_stay,
                        CommonR.anim.slide_stay,
                        CommonR.anim.slide_out_bottom,
                    )
                } else {
                    setCustomAnimations(
                        CommonR.anim.slide_in_bottom,
                        CommonR.anim.slide_out_bottom,
                        CommonR.anim.slide_in_bottom,
                        CommonR.anim.slide_out_bottom,
                    )
                }
            }.add(fmFull.id, fm)
            .addToBackStack(null)
            .commitAllowingStateLoss()
        binding.vGradient.gone()
    }

    /**
     * Returns from any fragments added by changeToFullFragment, then restores the gradient and
     * re-applies the header title and back-button action.
     */
    fun moveToMainPage() {
        // Pop the back stack as many times as there are entries on it
        supportFragmentManager.apply {
            // backStackEntryCount is read once when the loop starts, and each popBackStack call is
            // queued asynchronously, so the count does not shrink while looping.
            for (i in 0 until backStackEntryCount) {
                supportFragmentManager.popBackStack()
            }
        }
        binding.vGradient.visible()
        setHeader()
    }

    companion object {

        /** Optional epoch millis; end is set to start plus 1 minute (see [prefillSessionDateIfProvided]). */
        const val EXTRA_PREFILL_DATE_MILLIS = "extra_prefill_date_millis"
        /**
         * One minute: the gap between the prefilled start and end.
         */
        private const val PREFILL_END_OFFSET_MILLIS = 60_000L
    }
}
