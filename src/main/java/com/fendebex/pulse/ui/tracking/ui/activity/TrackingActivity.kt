/*
 * Runs the screen where a musician prepares and starts a practice-tracking session by picking a
 * goal duration, an instrument and a free-text session plan, while a ticker shows a live count of
 * practising musicians. Goal, instrument and the per-instrument plan live in SharedPreferences:
 * onCreate and onResume read them back, and onPause and instrument switches write the plan out.
 * Pressing start checks connectivity and the Parse backend for an open session, then creates,
 * reuses or restarts one and stores it in TrackingSession.practiceSessionModel. It then starts
 * TrackingManager, pins the object locally and hands over to EndPracticeSessionActivity. Pickers
 * and walkthroughs are stacked as fragments in fmFull, and whether that container is empty also
 * decides the bottom inset padding.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.robinhood.ticker.TickerUtils
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.commons.R
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.NetworkUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.material_dialogs.StackMaterialDialog
import com.fendebex.pulse.databinding.ActivityTrackingBinding
import com.fendebex.pulse.ui.instruments.fragment.InstrumentFirstTimeFragment
import com.fendebex.pulse.ui.instruments.fragment.SelectInstrumentFragment
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption
import com.fendebex.pulse.ui.tracking.dialog.GoalDurationDialog
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.ui.tracking.model.TrackingSession
import com.fendebex.pulse.ui.tracking.ui.fragment.FirstStepOnTrackingFragment
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.ui.tracking.util.enableInternalVerticalScrolling
import com.fendebex.pulse.ui.tracking.util.removeHint
import com.fendebex.pulse.ui.user.UserActivity
import java.text.NumberFormat
import java.util.Date
import kotlin.math.max
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own click listener for the start button, goal label and instrument row, and as the
 * listener of GoalDurationDialog, whose callbacks update the goal label and decide whether to
 * offer discarding changes.
 */
class TrackingActivity : AppCompatActivity(), View.OnClickListener,
    GoalDurationDialog.GoalDurationListener {

    companion object {
        /**
         * Intent extra read in finish(); when true, the screen closes with a slide-down exit
         * animation matching a modal opening.
         */
        const val EXTRA_FROM_HOME_MODAL = "from_home_modal"
    }

    private lateinit var binding: ActivityTrackingBinding
    /**
     * Snapshot of selectedGoal taken when the goal dialog opens, so the discard action can restore
     * it.
     */
    var oldSelectedGoalByUser = 0
    /**
     * Snapshot in minutes taken alongside oldSelectedGoalByUser; the discard action writes it back
     * to the label, TrackingManager and selectedGoalAsMinuteByUser.
     */
    var oldSelectedGoalAsMinuteByUser = 0
    /**
     * Picker value from the last onMinuteChanged; null until the dialog reports one, which keeps
     * startPractice from overwriting the stored goal.
     */
    private var selectedGoalByUser: Int? = null
    /**
     * Goal length in minutes; 0 means no goal, and then no goalDate is set when a session starts.
     */
    var selectedGoalAsMinuteByUser = 0
    /**
     * Initialised from preferences at construction, before onCreate, through the app-wide context;
     * it is read again in onResume, restoreSessionPlanForSelectedInstrument and
     * setTrackingInstrumentValue, because other screens can change the stored id.
     */
    private var selectedInstrumentId: String =
        SharedPreferencesUtils.getString(
            CommonAppContext.context,
            "selected_instrument_by_user_id", ""
        )
    private var selectedInstrumentByUser: String? = null
    private var selectedInstrumentByUserPosition = 0
    /**
     * Set from the temporary flag in onMinuteChanged and reset on every dismiss; a dismiss without
     * it triggers the discard prompt unless the picked value equals selectedGoal.
     */
    var isDoneButtonPressed = false
    private var selectedGoal = 0
    var lightTheme = false
    /**
     * The session object being prepared; it may be replaced by an open session found on the server
     * before it becomes the shared model.
     */
    var startTracking: PracticeTrackingSession = PracticeTrackingSession()
    /**
     * Guards onResume so a second resume before the backend answers does not start another
     * walkthrough lookup.
     */
    private var firstTrackingWalkthroughLookupInFlight = false
    /**
     * Handle of the musician-count loop, cancelled in onPause and onDestroy and replaced on each
     * start so only one loop runs.
     */
    private var animationJob: Job? = null

    override fun onCreate(bundle: Bundle?) {
        // Applied before super.onCreate so the chosen theme is in place before any view is
        // inflated.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(bundle)
        // With no tracking session persisted, the stored goal and the shared model are reset, so
        // stale values from an earlier run are not carried into a new session.
        if (!TrackingManager.hasPersistedTrackingSession(this)) {
            SharedPreferencesUtils.setInt(
                CommonAppContext.context,
                "tracking_goal_session", 0
            )
            TrackingSession.practiceSessionModel = PracticeTrackingSession()
        }
        lightTheme = SharedPreferencesUtils.getBoolean(
            this,
            "light_theme", false
        )
        binding = ActivityTrackingBinding.inflate(layoutInflater)
        // Systembar setup is repeated in onResume, so returning from another screen restores the
        // bar colours.
        SystembarUtils.applyThemeAwareSystemBars(this, true)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        SystembarUtils.setStatusBarCameraCutPadding(this, binding.header)
        val upArrow = ContextCompat.getDrawable(this, R.drawable.ic_close)
        supportActionBar?.let {
            it.title = ""
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(upArrow)
        }
        binding.btnTrackingStartPause.setOnClickListener(this)
        binding.tvTrackingGoalValue.setOnClickListener(this)
        binding.llMyInstruments.setOnClickListener(this)
        // Insets and focus listeners go in before the plan text is restored, so the first inset
        // pass already sees the field.
        setupSessionPlanKeyboardVisibility()
        restoreSessionPlanForSelectedInstrument()
        // Sets the button label from whether TrackingManager reports a running session.
        checkTrackingStatus()
        setupMusiciansCounter()
        // onResume calls this again straight after; the cancel at the start of
        // startAnimatingMusicians keeps that from creating two loops.
        startAnimatingMusicians()
    }

    private fun setupSessionPlanKeyboardVisibility() {
        // Keeps the session plan field above the keyboard by padding the root, instead of relying
        // on window resize.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { root, insets ->
            val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val navBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // Padding is the larger of the keyboard height and, only when no full-screen fragment
            // is shown, the navigation bar height. Example: keyboard 800 px and nav bar 48 px
            // gives 800; keyboard closed with fmFull empty gives 48; an overlay shown with the
            // keyboard closed gives 0.
            val bottomSpace = max(
                imeBottom,
                if (binding.fmFull.childCount == 0) navBottom else 0
            )

            // Padding is touched only when the value changes, which avoids relayout loops on
            // repeated inset dispatches.
            if (root.paddingBottom != bottomSpace) {
                root.updatePadding(bottom = bottomSpace)
                // Scrolls to the field only when the keyboard is open and the plan field holds
                // focus; other inputs are left alone.
                if (imeBottom > 0 && binding.etTrackingSessionPlan.hasFocus()) {
                    revealSessionPlanField()
                }
            }

            // Insets are returned unconsumed, so child views still receive them.
            insets
        }

        // Focus alone also reveals the field, for when the keyboard was already open and no
        // padding change follows.
        binding.etTrackingSessionPlan.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                revealSessionPlanField()
            }
        }
        // Lets the multi-line plan scroll inside itself rather than handing vertical drags to a
        // parent scroller.
        binding.etTrackingSessionPlan.enableInternalVerticalScrolling()
    }

    private fun revealSessionPlanField() {
        // Posted so the request runs after the new padding has been laid out; immediate = true
        // jumps without a smooth scroll.
        binding.etTrackingSessionPlan.post {
            binding.etTrackingSessionPlan.requestRectangleOnScreen(
                Rect(0, 0, binding.etTrackingSessionPlan.width, binding.etTrackingSessionPlan.height),
                true
            )
        }
    }

    /**
     * Prepares the ticker view: the number character list lets digits roll individually, and the
     * first value is set with animation off so the screen opens showing the count.
     */
    private fun setupMusiciansCounter() {
        binding.tvTrackingNumberOfMusicians.typeface =
            resources.getFont(com.fendebex.fonts.R.font.inter_semibold)
        binding.tvTrackingNumberOfMusicians.setCharacterLists(TickerUtils.provideNumberList())
        binding.tvTrackingNumberOfMusicians.setText(NumberFormat.getInstance().format(TrackingManager.getActivePracticingMusicians()), false)
    }

    /**
     * Every eight seconds (two 4000 ms delays per pass) refreshes the count. A changed real value
     * is shown as is; an unchanged one is shown with a small random offset, so the number keeps
     * moving.
     */
    private fun startAnimatingMusicians() {
        // Cancelled first, because onCreate and onResume both call this and two loops would fight
        // over the ticker.
        animationJob?.cancel()
        val startingMusicianCount = TrackingManager.getActivePracticingMusicians()
        // Last real count, used to notice a change from TrackingManager.
        var previousMusiciansCount = startingMusicianCount
        // Last displayed count, which may include a random offset; it decides whether the next
        // change is shown as a rise or a drop.
        var previousAnimatedMusiciansCount = startingMusicianCount

        animationJob = lifecycleScope.launch {
            while (isActive) {
                delay(4000)
                val activePracticingMusicians = TrackingManager.getActivePracticingMusicians()
                if (activePracticingMusicians != previousMusiciansCount) {
                    withContext(Dispatchers.Main) {
                        animateMusiciansText(
                            activePracticingMusicians,
                            previousAnimatedMusiciansCount
                        )
                    }
                    previousMusiciansCount = activePracticingMusicians
                    previousAnimatedMusiciansCount = activePracticingMusicians
                } else {
                    // Unchanged count: show a small random fluctuation around the real value
                    var random = (activePracticingMusicians * 0.005).toInt()
                    if (random == 0) {
                        // Fallback bound between 1 and 24 inclusive, so small counts still
                        // fluctuate.
                        random = Random.nextInt(1, 25)
                    }
                    if (random > 0) {
                        val randomRange = -random..random
                        val plusOrMinusNumber = randomRange.random()
                        var displayedCount = activePracticingMusicians + plusOrMinusNumber
                        // Clamped so a small real count with a negative offset never shows below
                        // zero.
                        if (displayedCount <= 0) {
                            displayedCount = 0
                        }
                        // Copied to vals because the vars are captured and changed after the
                        // withContext call returns.
                        val currentCount = displayedCount
                        val previousCount = previousAnimatedMusiciansCount
                        withContext(Dispatchers.Main) {
                            animateMusiciansText(currentCount, previousCount)
                        }
                        previousAnimatedMusiciansCount = currentCount
                    }
                }
                delay(4000)
            }
        }
    }

    /**
     * Sets the new number at once, then after 1500 ms flashes the text colour: the highlight
     * colour for a rise, red for a drop, neutral for no change, each with a light and a dark
     * variant. It fades in over 700 ms and back to the original colour over 500 ms.
     */
    fun animateMusiciansText(currentCount: Int, previousCount: Int) {
        val textView = binding.tvTrackingNumberOfMusicians
        // The colour at call time is kept so the second animation returns to it.
        val originalColor = textView.textColor
        val colorTo: Int
        // Example: 2990 after 3000 picks the red variant, 3010 after 3000 the highlight variant,
        // and equal counts the neutral one.
        colorTo = if (currentCount > previousCount) {
            if (lightTheme) {
                ContextCompat.getColor(
                    textView.context,
                    R.color.defaultHighlightColorLight
                )
            } else {
                ContextCompat.getColor(
                    textView.context,
                    R.color.defaultHighlightColorDark
                )
            }
        } else {
            if (currentCount < previousCount) {
                if (lightTheme) {
                    ContextCompat.getColor(textView.context, R.color.redColorLight)
                } else {
                    ContextCompat.getColor(textView.context, R.color.redColorDark)
                }
            } else {
                if (lightTheme) {
                    ContextCompat.getColor(textView.context, R.color.neutral100dark)
                } else {
                    ContextCompat.getColor(textView.context, R.color.SBWhite)
                }
            }
        }
        textView.setText(NumberFormat.getInstance().format(currentCount))
        val runnableStart = Runnable {
            val colorAnimation =
                ValueAnimator.ofObject(ArgbEvaluator(), originalColor, colorTo)
            colorAnimation.duration = 700 // milliseconds
            // Each frame before the target is reached applies the blended colour; reaching colorTo
            // posts the reverse animation instead of applying it.
            colorAnimation.addUpdateListener { animator ->
                if (animator.animatedValue != colorTo) {
                    textView.setTextColor(animator.animatedValue as Int)
                } else {
                    textView.post {
                        // Starts from the colour currently on the view, which is the last applied
                        // frame, and blends back to originalColor.
                        val colorAnimation =
                            ValueAnimator.ofObject(
                                ArgbEvaluator(),
                                textView.textColor,
                                originalColor
                            )
                        colorAnimation.duration = 500 // milliseconds
                        colorAnimation.addUpdateListener { animator ->
                            if (animator.animatedValue != colorTo) {
                                textView.setTextColor(animator.animatedValue as Int)
                            } else {
                                // The final frame applies originalColor exactly rather than the
                                // interpolated value.
                                textView.setTextColor(originalColor)
                            }
                        }
                        colorAnimation.start()
                    }
                }
            }
            colorAnimation.start()
        }
        textView.postDelayed(runnableStart, 1500)
    }

    override fun onResume() {
        super.onResume()
        SystembarUtils.applyThemeAwareSystemBars(this, true)
        // Restarts the count loop that onPause cancelled.
        startAnimatingMusicians()
        // The walkthrough check runs only while the first-time flag is still true and no lookup is
        // pending.
        if (SharedPreferencesUtils.getBoolean(this, "first_time_showing_tracking", true) &&
            !firstTrackingWalkthroughLookupInFlight
        ) {
            firstTrackingWalkthroughLookupInFlight = true
            // Asks the backend whether the user has ever tracked practice; the callback may arrive
            // off the main thread, hence runOnUiThread.
            TrackingManager.userHasAnyPracticeSession { hasPracticeSession ->
                runOnUiThread {
                    firstTrackingWalkthroughLookupInFlight = false
                    // A screen already closing skips the fragment transaction and leaves the flag
                    // set, so the check runs again next time.
                    if (isFinishing) {
                        return@runOnUiThread
                    }

                    // Either answer clears the first-time flag; only users with no session yet get
                    // FirstStepOnTrackingFragment.
                    if (hasPracticeSession) {
                        SharedPreferencesUtils.setBoolean(
                            this,
                            "first_time_showing_tracking",
                            false
                        )
                    } else {
                        changeToFullFragment(FirstStepOnTrackingFragment())
                        SharedPreferencesUtils.setBoolean(
                            this,
                            "first_time_showing_tracking",
                            false
                        )
                    }
                }
            }
        }
        // removeHint gets tvSessionPlanHint to pair with the plan field, before the restores below
        // set the field text and the hint's visibility.
        binding.etTrackingSessionPlan.removeHint(binding.tvSessionPlanHint)
        // Goal, instrument and plan are re-read on every resume because child screens and dialogs
        // write them to preferences.
        checkIfUserSelectedGoalBefore()
        checkIfUserSelectedInstrumentBefore()
        // Runs after the instrument check, so the plan shown always belongs to the id currently
        // stored.
        restoreSessionPlanForSelectedInstrument()
    }

    /**
     * A stored goal step of 0 means none was chosen and the label is left as is; otherwise the
     * step is turned into minutes by TrackingManager.GOAL_STEP and replayed through
     * onMinuteChanged.
     */
    private fun checkIfUserSelectedGoalBefore() {
        selectedGoal = SharedPreferencesUtils.getInt(
            this,
            "selected_goal_by_user", 0
        )
        if (selectedGoal != 0) {
            onMinuteChanged(selectedGoal * TrackingManager.GOAL_STEP, selectedGoal)
        }
    }

    private fun checkIfUserSelectedInstrumentBefore() {
        this.selectedInstrumentId = SharedPreferencesUtils.getString(
            this,
            "selected_instrument_by_user_id", ""
        )
        this.selectedInstrumentByUser = SharedPreferencesUtils.getString(
            this,
            "selected_instrument_by_user", ""
        )
        this.selectedInstrumentByUserPosition = SharedPreferencesUtils.getInt(
            this,
            "selected_instrument_by_user_position", 0
        )
        // The label is shown only for a non-empty stored name; an id with no name is ignored here.
        if (selectedInstrumentByUser?.isNotEmpty() == true) {
            setTrackingInstrumentValue(selectedInstrumentByUser!!)
            if (selectedInstrumentId.isNotEmpty()) {
                // Resolves the stored id against the user's instrument list, so the session object
                // gets the real instrument.
                getInstrumentListAndSetAsDefault()
            }
        }
    }

    private fun getInstrumentListAndSetAsDefault() {
        // An instrument missing from the fetched list resets the whole selection; the failure
        // callback does nothing, so a failed fetch leaves the selection as it was.
        InstrumentRepository.getInstance().fetchInstrumentsForUser({ instrumentList ->
            val selectedInstrument =
                instrumentList.firstOrNull { instrument -> instrument.objectId == selectedInstrumentId }
            if (selectedInstrument != null) {
                startTracking.instrumentForUser = selectedInstrument
            } else {
                clearSelectedInstrument()
            }
        }, { })
    }

    /**
     * Resets the stored instrument id, name and position, drops the instrument from the shared
     * session model and saves that in the background, then resets the label, empties the plan and
     * shows its hint.
     */
    fun clearSelectedInstrument() {
        SharedPreferencesUtils.setString(this, "selected_instrument_by_user_id", "")
        SharedPreferencesUtils.setString(this, "selected_instrument_by_user", "")
        SharedPreferencesUtils.setInt(this, "selected_instrument_by_user_position", 0)
        TrackingSession.practiceSessionModel?.remove("instrumentForUser")
        // Save errors are only reported through sendErrorToFireBase; the UI is reset regardless.
        TrackingSession.practiceSessionModel?.saveInBackground {
            if (it != null) {
                it.sendErrorToFireBase(this)
            }
        }
        selectedInstrumentId = ""
        selectedInstrumentByUser = ""
        selectedInstrumentByUserPosition = 0
        binding.tvTrackingInstrumentValue.text = getString(R.string.GENERAL_UNKNOWN)
        binding.etTrackingSessionPlan.setText("")
        binding.tvSessionPlanHint.visibility = View.VISIBLE
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun checkTrackingStatus() {
        // The label follows TrackingManager state, so reopening during a session offers stopping
        // instead of starting.
        when (TrackingManager.isTrackingGoingOn(this)) {
            true -> {
                binding.btnTrackingStartPause.text = "Stop"
            }
            false -> binding.btnTrackingStartPause.text =
                binding.btnTrackingStartPause.resources.getString(R.string.PRACTICE_TRACKING_START)
        }
    }

    override fun onClick(v: View) {
        when (v) {
            binding.btnTrackingStartPause -> {
                // A running session is stopped and the screen closes; otherwise only registered
                // users may start, and everyone else is sent to login or register.
                if (TrackingManager.isTrackingGoingOn(this)) {
                    TrackingManager.stopTracking(this)
                    finish()
                } else {
                    if (ParseUtils().isRegistered()) {
                        startPractice()
                    } else {
                        openLoginOrRegisterFromSettings()
                    }
                }
            }

            binding.tvTrackingGoalValue -> {
                // Old values are saved before the dialog opens, and isDoneButtonPressed is cleared
                // so onDismiss can tell Done from cancel.
                oldSelectedGoalAsMinuteByUser = selectedGoalAsMinuteByUser
                oldSelectedGoalByUser = selectedGoal
                isDoneButtonPressed = false
                val fragmentViewHabitsBottom =
                    GoalDurationDialog.newInstance(selectedGoal)
                fragmentViewHabitsBottom.setDialogListener(this)
                fragmentViewHabitsBottom.show(supportFragmentManager, "goal")
                // Everything behind the dialog is faded to 25% alpha; onDismiss brings it back to
                // full.
                dimScreen(0.25f)
            }

            binding.llMyInstruments -> {
                // The first-time flag is cleared on the first tap whatever happens next, so the
                // intro fragment can appear at most once.
                val firstTimeShowing =
                    SharedPreferencesUtils.getBoolean(
                        this,
                        "first_time_showing_my_instrument", true
                    )
                if (firstTimeShowing) {
                    SharedPreferencesUtils.setBoolean(
                        this,
                        "first_time_showing_my_instrument",
                        false
                    )
                }
                // The intro shows only on that first tap and only when the repository reports no
                // instruments; all other taps open the picker with the modal animation.
                if (firstTimeShowing && InstrumentRepository.numberOfInstruments == 0) {
                    changeToFullFragment(InstrumentFirstTimeFragment())
                } else {
                    changeToFullFragment(SelectInstrumentFragment(), true)
                }
            }
        }
    }

    /**
     * Opens UserActivity on its login or register screen, tagging the entry point so the user
     * screen knows the request came from practice tracking.
     */
    private fun openLoginOrRegisterFromSettings() {
        val intent = Intent(this, UserActivity::class.java)
        intent.action = "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_SETTINGS"
        intent.putExtra("com.fendebex.pulse.LOGIN_REGISTER_ENTRY_POINT", "practice_tracking")
        startActivity(intent)
    }

    /**
     * Formats the goal label, saves the minutes through TrackingManager, and records the picked
     * value and whether it was confirmed. Examples: 0 shows the no-goal text, 60 shows "1 hr", 95
     * shows "1 hr 35 min", 120 shows "2 hr 0 min", 45 shows "45 min" and 300 shows "300 min".
     */
    override fun onMinuteChanged(
        minute: Int,
        selectedValueByUser: Int?,
        temporary: Boolean
    ) {
        if (minute == 0) {
            binding.tvTrackingGoalValue.text =
                resources.getString(R.string.PRACTICE_TRACKING_GOAL_NONE)
        } else if (minute == 60) {
            binding.tvTrackingGoalValue.text =
                "1 " + resources.getString(R.string.DURATION_HR)
        } else if (minute in 61..240) {
            val hourValue = minute / 60
            val minuteValue = minute % 60
            binding.tvTrackingGoalValue.text =
                "$hourValue " + resources.getString(
                    R.string.DURATION_HR
                ) + " $minuteValue " + resources.getString(R.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN)
        } else {
            binding.tvTrackingGoalValue.text =
                "$minute " + resources.getString(R.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN)
        }
        // The value is saved even for temporary changes; a later discard writes the old value
        // back.
        TrackingManager.saveTrackingGoalSession(this, minute)
        selectedGoalAsMinuteByUser = minute
        selectedGoalByUser = selectedValueByUser
        isDoneButtonPressed = !temporary
    }

    /**
     * Restores full alpha and clears the window dim, then offers discarding unless Done was
     * pressed or the picked value matches the goal stored when the screen resumed.
     */
    override fun onDismiss() {
        dimScreen(1.0f)
        window.setDimAmount(0.0f)
        if (isDoneButtonPressed || selectedGoalByUser != null && selectedGoalByUser == selectedGoal) {
        } else {
            showDiscardGoalChangesDialog()
        }
        isDoneButtonPressed = false
    }

    /**
     * Discard puts back the goal held before the dialog opened, and keep-editing reopens the
     * picker at the value chosen so far.
     */
    private fun showDiscardGoalChangesDialog() {
        val title = getString(R.string.DISCARD_CHANGES_TITLE)
        val message = getString(R.string.DISCARD_CHANGES_SUBTITLE)
        val action1 = getString(R.string.GENERAL_DISCARD)
        val action2 = getString(R.string.GENERAL_KEEP_EDITING)

        val dialog =
            BasicMaterialDialog.getInstance(
                title,
                message,
                R.drawable.ic_alert_discard,
                action1,
                action2
            )
        dialog.setAction1ClickListener {
            // Same label formatting as onMinuteChanged, applied to the snapshot taken when the
            // dialog opened.
            when (oldSelectedGoalAsMinuteByUser) {
                0 -> binding.tvTrackingGoalValue.text =
                    resources.getString(R.string.PRACTICE_TRACKING_GOAL_NONE)

                60 -> binding.tvTrackingGoalValue.text =
                    "1 " + resources.getString(R.string.DURATION_HR)

                in 61..240 -> {
                    val hourValue = oldSelectedGoalAsMinuteByUser / 60
                    val minuteValue = oldSelectedGoalAsMinuteByUser % 60
                    binding.tvTrackingGoalValue.text =
                        "$hourValue " + resources.getString(
                            R.string.DURATION_HR
                        ) + " $minuteValue " + resources.getString(R.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN)
                }

                else -> binding.tvTrackingGoalValue.text =
                    "$oldSelectedGoalAsMinuteByUser " + resources.getString(R.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN)
            }
            // Overwrites the value that the temporary change saved to TrackingManager.
            TrackingManager.saveTrackingGoalSession(this, oldSelectedGoalAsMinuteByUser)
            selectedGoalAsMinuteByUser = oldSelectedGoalAsMinuteByUser
            selectedGoalByUser = oldSelectedGoalByUser
            dimScreen(1.0f)
            window.setDimAmount(0.0f)
        }
        dialog.setAction2ClickListener {
            val fragmentViewHabitsBottom =
                GoalDurationDialog.newInstance(selectedGoalByUser)
            fragmentViewHabitsBottom.setDialogListener(this)
            fragmentViewHabitsBottom.show(supportFragmentManager, "goal")
        }
        dialog.show(supportFragmentManager, "discardChanges")
    }

    override fun onOptionChanged(option: ContextMenuOption) {}

    override fun onPause() {
        super.onPause()
        // The loop is stopped while the screen is not visible; onResume starts a new one.
        animationJob?.cancel()
        animationJob = null
        // The plan typed so far is saved under the current instrument; with no instrument selected
        // nothing is kept.
        if (selectedInstrumentId.isNotEmpty()) {
            TrackingManager.saveSessionPlan(
                this,
                binding.etTrackingSessionPlan.text.toString(),
                selectedInstrumentId
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        animationJob?.cancel()
        animationJob = null
        // Resets the stored goal_duration_minutes value to 0 each time the activity is destroyed.
        SharedPreferencesUtils.setInt(CommonAppContext.context, "goal_duration_minutes", 0)
    }

    /**
     * Sets one alpha on every main element except the toolbar; 0.25 while the goal dialog is open
     * and 1.0 after.
     */
    private fun dimScreen(dim: Float) {
        binding.tvTrackingNumberOfMusicians.alpha = dim
        binding.tvTrackingInstrumentTitle.alpha = dim
        binding.tvTrackingInstrumentValue.alpha = dim
        binding.vInstrument.alpha = dim
        binding.llSessionPlan.alpha = dim
        binding.etTrackingSessionPlan.alpha = dim
        binding.vSessionPlan.alpha = dim
        binding.btnTrackingStartPause.alpha = dim
        binding.tvSessionPlanHint.alpha = dim
        binding.header.alpha = dim
    }

    override fun onBackPressed() {
        // Pops every stacked fragment in one back press, rather than one per press; popBackStack
        // is queued, so the loop queues one pop per entry.
        if (supportFragmentManager.backStackEntryCount > 0) {
            for (entry in 0 until supportFragmentManager.backStackEntryCount) {
                // The title is reset once, on the first pass, since overlays may have changed it
                // through setProductTitle.
                if (entry == 0) {
                    binding.productTitle?.text =
                        resources.getString(R.string.GET_READY_TO_PRACTICE)
                }
                supportFragmentManager.popBackStack()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Adds the fragment on top of fmFull, keeping anything already there, and puts it on the back
     * stack so onBackPressed can remove it. The modal variant keeps the screen underneath still
     * while the new one slides up.
     */
    fun changeToFullFragment(
        fm: Fragment,
        useModalAnimation: Boolean = false
    ) {
        val fragmentContainerView = binding.fmFull
        val transaction = supportFragmentManager
            .beginTransaction()
            .setReorderingAllowed(true)
        if (useModalAnimation) {
            transaction.setCustomAnimations(
                R.anim.slide_in_bottom,
                R.anim.slide_stay,
                R.anim.slide_stay,
                R.anim.slide_out_bottom
            )
        } else {
            transaction.setCustomAnimations(
                R.anim.slide_in_bottom,
                R.anim.slide_out_bottom,
                R.anim.slide_in_bottom,
                R.anim.slide_out_bottom
            )
        }
        // commitAllowingStateLoss lets the commit go through when it runs from an async callback
        // after state has been saved.
        transaction
            .add(fragmentContainerView.id, fm)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    /**
     * The exit animation is overridden only when opened as a home modal; from API 34 the
     * per-activity close transition is used, and older versions use the pending-transition call.
     */
    override fun finish() {
        super.finish()
        if (intent.getBooleanExtra(EXTRA_FROM_HOME_MODAL, false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_CLOSE,
                    0,
                    com.fendebex.commons.R.anim.slide_out_bottom
                )
            } else {
                @Suppress("DEPRECATION")
                overridePendingTransition(
                    0,
                    com.fendebex.commons.R.anim.slide_out_bottom
                )
            }
        }
    }

    /**
     * With no network the session starts offline at once. Otherwise the chosen goal and instrument
     * are stored, and the backend is asked for an open session (no endDate) of the current user,
     * with its instrument included.
     */
    private fun startPractice() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            startOfflineSession()
            return
        }
        // Only values actually picked in this visit overwrite the stored ones.
        selectedGoalByUser?.let {
            SharedPreferencesUtils.setInt(this, "selected_goal_by_user", it)
        }
        selectedInstrumentByUser?.let {
            if (it.isNotEmpty()) {
                SharedPreferencesUtils.setString(this, "selected_instrument_by_user", it)
                SharedPreferencesUtils.setInt(
                    this,
                    "selected_instrument_by_user_position",
                    selectedInstrumentByUserPosition
                )
            }
        }
        binding.progress.visible()
        // Call to check if there any open practice session for the user
        val practiceQuery = ParseQuery<ParseObject>("PracticeTrackingSession")
        practiceQuery.whereEqualTo("user", ParseUser.getCurrentUser())
        practiceQuery.whereDoesNotExist("endDate")
        practiceQuery.include("instrumentForUser")
        practiceQuery.include("instrumentForUser.defaultInstrument")
        // Connection failures and OTHER_CAUSE fall back to an offline session; any other error or
        // an empty result creates a new session online.
        practiceQuery.findInBackground { parseObjects, e ->
            if (e != null || parseObjects.isNullOrEmpty()) {
                if (e != null && (e.code == ParseException.CONNECTION_FAILED || e.code == ParseException.OTHER_CAUSE)) {
                    binding.progress.gone()
                    startOfflineSession()
                    return@findInBackground
                }
                // No open session or a system error, we will start a new session
                binding.progress.gone()
                createNewPracticeSession()
            } else {
                // User has already started practice somewhere else, we will open alert to restart.
                val practiceSession =
                    parseObjects.firstOrNull() as? PracticeTrackingSession ?: return@findInBackground createNewPracticeSession()
                val title =
                    resources.getString(R.string.DUPLICATE_PRACTICE_SESSION_ALERT_TITLE)
                val message =
                    resources.getString(R.string.DUPLICATE_PRACTICE_SESSION_ALERT_MESSAGE)
                val action1 = resources.getString(R.string.ACTION_START_NEW_SESSION)
                val action2 = resources.getString(R.string.ACTION_KEEP_SESSION)

                val dialog =
                    StackMaterialDialog.getInstance(
                        title,
                        message,
                        null,
                        action1,
                        action2
                    )
                dialog.setAction1ClickListener {
                    // Start new session reuses the open server object but restarts it: start now,
                    // and the goal and plan from this screen when set. UI handoff waits for a
                    // successful save.
                    practiceSession.startDate = Date()
                    practiceSession.updateStartLocalDate()
                    if (TrackingManager.getTrackingGoalSession(this) != 0) {
                        practiceSession.goalDate = TrackingSession.practiceSessionModel?.goalDate
                    }
                    if (binding.etTrackingSessionPlan.text.isNotEmpty()) {
                        practiceSession.sessionPlan = binding.etTrackingSessionPlan.text.toString()
                    }
                    startTracking = practiceSession
                    practiceSession.saveInBackground { error ->
                        error?.let { it.sendErrorToFireBase(this) }
                        if (error == null) {
                            setModelAndDefaults()
                            showStartAlert()
                        }
                    }
                }
                // Keep session continues the open session unchanged; showStartAlert(true) then
                // records its original start time locally.
                dialog.setAction2ClickListener {
                    startTracking = practiceSession
                    setModelAndDefaults()
                    showStartAlert(true)
                }
                dialog.show(supportFragmentManager, "duplicateDialog")
            }
        }
    }

    /**
     * Fills startTracking with start time, user, an optional goal end and the plan, makes it the
     * shared model, saves it, and reports it to TrackingManager. Example: a 90-minute goal gives
     * goalDate 90 minutes after startDate, via addGoalToStartedDate.
     */
    private fun createNewPracticeSession() {
        startTracking.startDate = Date()
        startTracking.updateStartLocalDate()
        startTracking.user = ParseUser.getCurrentUser()
        // A goal date needs both a non-zero saved goal in TrackingManager and a non-zero minute
        // value on this screen.
        if (TrackingManager.getTrackingGoalSession(this) != 0) {
            if (selectedGoalAsMinuteByUser != 0) {
                startTracking.goalDate = TrackingManager.addGoalToStartedDate(startTracking.startDate, selectedGoalAsMinuteByUser)
            }
        }
        if (binding.etTrackingSessionPlan.text.isNotEmpty()) {
            startTracking.sessionPlan = binding.etTrackingSessionPlan.text.toString()
        }
        // The shared model is set before the save completes, so TrackingSession holds the session
        // even while the network call is pending.
        setModelAndDefaults()
        startTracking.saveInBackground { error ->
            error?.let { it.sendErrorToFireBase(this@TrackingActivity) }
            if (error == null) {
                showStartAlert()
            }
        }
        // Sent right away, without waiting for the save callback.
        TrackingManager.sendActiveSessionToCore(this, startTracking)
    }

    /**
     * Same preparation as createNewPracticeSession, but saveEventually queues the write until a
     * connection exists and the UI moves on without waiting.
     */
    private fun startOfflineSession() {
        startTracking.startDate = Date()
        startTracking.updateStartLocalDate()
        startTracking.user = ParseUser.getCurrentUser()
        if (TrackingManager.getTrackingGoalSession(this) != 0) {
            if (selectedGoalAsMinuteByUser != 0) {
                startTracking.goalDate = TrackingManager.addGoalToStartedDate(startTracking.startDate, selectedGoalAsMinuteByUser)
            }
        }
        if (binding.etTrackingSessionPlan.text.isNotEmpty()) {
            startTracking.sessionPlan = binding.etTrackingSessionPlan.text.toString()
        }
        setModelAndDefaults()
        startTracking.saveEventually()
        showStartAlert()
        TrackingManager.sendActiveSessionToCore(this, startTracking)
    }

    /**
     * Publishes startTracking as the session other components read from TrackingSession, and fills
     * its defaults.
     */
    private fun setModelAndDefaults() {
        TrackingSession.practiceSessionModel = startTracking
        TrackingSession.practiceSessionModel?.setDefaultValues()
    }

    /**
     * Clears the start button's listener first, so repeated taps cannot start twice. A duplicate
     * (kept) session also stores its server start time, so elapsed time counts from the original
     * start.
     */
    private fun showStartAlert(isDuplicate: Boolean = false) {
        lifecycleScope.launch {
            binding.btnTrackingStartPause.setOnClickListener(null)
            if (isDuplicate) {
                TrackingManager.startTracking(this@TrackingActivity)
                TrackingManager.saveTrackingStartedTime(this@TrackingActivity, startTracking.startDate.time)
            } else {
                TrackingManager.startTracking(this@TrackingActivity)
            }
            // The spinner is hidden here because the online path leaves it visible until the
            // session is running.
            binding.progress.gone()
            pinSessionAndFinishActivity()
        }
    }

    private fun pinSessionAndFinishActivity() {
        // A metronome already playing is logged as a play event, so the session records it from
        // the start.
        if (TrackingManager.isMetronomePlaying()) {
            TrackingManager.createMetronomeStartEvent(ProtoPractice.Session.EventType.METRONOME_PLAY)
        }
        // The session is pinned to the local datastore before moving on; if pinning fails the
        // screen stays open.
        startTracking.pinInBackground { error ->
            if (error == null) {
                val options = ActivityOptions.makeCustomAnimation(
                    this,
                    R.anim.slide_in_bottom, 0
                )
                startActivity(
                    Intent(this, EndPracticeSessionActivity::class.java),
                    options.toBundle()
                )
                finish()
            }
        }
    }

    /**
     * Lets hosted fragments change the header title; onBackPressed resets it.
     */
    fun setProductTitle(string: String) {
        binding.productTitle.text = string
    }

    /**
     * Saves the plan typed so far under the previous instrument id, then reads the new id from
     * preferences and loads that instrument's plan, so each instrument keeps its own plan. The
     * name is stored and shown, and the hint appears only when the loaded plan is empty.
     */
    fun setTrackingInstrumentValue(string: String) {
        if (selectedInstrumentId.isNotEmpty()) {
            TrackingManager.saveSessionPlan(
                this,
                binding.etTrackingSessionPlan.text.toString(),
                selectedInstrumentId
            )
        }

        selectedInstrumentId = SharedPreferencesUtils.getString(
            this,
            "selected_instrument_by_user_id",
            ""
        )
        binding.tvTrackingInstrumentValue.text = string
        this.selectedInstrumentByUser = string
        SharedPreferencesUtils.setString(
            this,
            "selected_instrument_by_user",
            string
        )
        val sessionPlan =
            if (selectedInstrumentId.isNotEmpty()) {
                TrackingManager.getSessionPlan(this, selectedInstrumentId)
            } else {
                ""
            }
        binding.etTrackingSessionPlan.setText(sessionPlan)
        binding.tvSessionPlanHint.visibility =
            if (sessionPlan.isEmpty()) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Shows the saved plan for the stored instrument id, or an empty field with its hint when
     * there is no instrument.
     */
    private fun restoreSessionPlanForSelectedInstrument() {
        selectedInstrumentId = SharedPreferencesUtils.getString(
            this,
            "selected_instrument_by_user_id",
            ""
        )

        val sessionPlan =
            if (selectedInstrumentId.isNotEmpty()) {
                TrackingManager.getSessionPlan(this, selectedInstrumentId)
            } else {
                ""
            }
        binding.etTrackingSessionPlan.setText(sessionPlan)
        binding.tvSessionPlanHint.visibility =
            if (sessionPlan.isEmpty()) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Stores the picker position with the selection, so startPractice and later visits can reuse
     * it.
     */
    fun setTrackingInstrumentSelectedPosition(position: Int) {
        this.selectedInstrumentByUserPosition = position
        SharedPreferencesUtils.setInt(
            this,
            "selected_instrument_by_user_position",
            position
        )
    }
}
