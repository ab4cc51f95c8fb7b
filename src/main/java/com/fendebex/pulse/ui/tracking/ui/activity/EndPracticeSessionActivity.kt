/*
 * Runs the screen for the ongoing practice session held in TrackingSession.practiceSessionModel.
 * onCreate inflates the view, then asks TrackingManager for the session; its callback fills in the
 * instrument, goal or duration, start time, plan and recap, mood, songs and activity breakdown,
 * and starts coroutine jobs that keep the timers and breakdown current while another polls the
 * musicians count. Pausing, continuing, ending, deleting a short session, and editing the start
 * time, goal or instrument all write to the shared model or TrackingManager, and most of them push
 * the result to core. The start-time and goal editors save a snapshot before their dialog opens,
 * so a dismissal without Done can offer to discard the edit. Ending moves on to
 * PreEndSessionActivity, and onDestroy saves the plan, recap and session.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.ActivityOptions
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.Log
import android.view.Gravity
import android.view.InflateException
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import androidx.recyclerview.widget.LinearLayoutManager

import com.parse.ParseException
import com.robinhood.ticker.TickerUtils
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.commons.R as commons
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.WelcomeHelper
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.ActivityEndPracticeSessionBinding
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
import com.fendebex.pulse.ui.tracking.model.TrackingSession
import com.fendebex.pulse.ui.tracking.util.CustomDatePickerListener
import com.fendebex.pulse.ui.tracking.util.CustomDateTimePicker
import com.fendebex.pulse.ui.tracking.util.DatePickerUtils
import com.fendebex.pulse.ui.tracking.util.PracticeLevelAppIconUnlockPolicy
import com.fendebex.pulse.ui.tracking.util.PracticeSessionsDataUtil
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.ui.tracking.util.enableInternalVerticalScrolling
import com.fendebex.pulse.ui.tracking.util.removeHint

import java.text.NumberFormat
import java.time.LocalDateTime
import java.time.Year
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.xmlpull.v1.XmlPullParserException

/**
 * Implements GoalDurationListener, so the class-level onMinuteChanged, onDismiss and
 * onOptionChanged are the goal dialog's callbacks. The start-time picker reports through
 * startDatePickerListener instead. Both flows share isDoneButtonPressed, which is why each editor
 * resets it when it opens.
 */
class EndPracticeSessionActivity : AppCompatActivity(),
    GoalDurationDialog.GoalDurationListener {

    /**
     * Set by setTheme from the system light/dark state on create and on every resume;
     * animateMusiciansText reads it to pick the light or dark color set.
     */
    var lightTheme = false
    /**
     * Read once, when the activity instance is constructed. A later change to the shared model's
     * isAutoStart does not reach runAfterDeleteSessionSuccessFromEndPractice.
     */
    private val isAutoTrackingSession: Boolean = TrackingSession.practiceSessionModel?.isAutoStart
        ?: false

    /**
     * Starts as the shared model but is replaced by whatever TrackingManager.getOnGoingSession
     * hands back, so it can differ from TrackingSession.practiceSessionModel after that callback.
     */
    private var practiceSession: PracticeTrackingSession? = TrackingSession.practiceSessionModel
    /**
     * -1 means no mood is chosen; tapping the emoji that is already selected sets it back to -1.
     */
    private var selectedEmojiID = -1
    private var headerTitle = ""
    /**
     * Each job reference is cancelled before its replacement is launched, so a restart does not
     * leave two loops updating the same views.
     */
    private var activityBreakDownJob: Job? = null
    private var sessionTimeJob: Job? = null
    private var animationJob: Job? = null
    /**
     * Shared flag: the start-time picker sets it from doneButtonPressed, and a non-temporary goal
     * pick sets it to true. Both onDismiss handlers read it to decide between committing and
     * offering a discard dialog.
     */
    var isDoneButtonPressed = false
    /**
     * Guards against a second end request while TrackingManager.endSession is still running;
     * onResume clears it.
     */
    private var clickedOnEndSession = false
    /**
     * Taken from the "forgotten_session_here" intent extra; a missing intent or extra means false.
     */
    private var isForgottenSession = false

    /**
     * Epoch millis of the start and goal dates captured before the start-time picker opens, or
     * after a non-temporary pick. Discarding or exceeding the 24-hour limit restores these; 0 when
     * the model has no date.
     */
    var oldStartDate = 0L
    var oldGoalDate = 0L
    /**
     * The goal in minutes to fall back to when the goal dialog is dismissed without Done; editGoal
     * snapshots it and a non-temporary pick commits it.
     */
    var oldSelectedGoalAsMinuteByUser = 0
    private var selectedGoalAsMinuteByUser = 0
    /**
     * Baseline for checkSessionLimit. onCreate replaces it with the session start as loaded, so
     * later edits are measured against that first value rather than against each other.
     */
    var initialStartDate = Date()

    private lateinit var binding: ActivityEndPracticeSessionBinding

    /**
     * Order matters: the theme is applied before super.onCreate, and an early return follows a
     * failed inflation, because binding is never assigned in that case and every later step uses
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        isForgottenSession = intent?.getBooleanExtra("forgotten_session_here",
            false)
            ?: false
        setTheme()
        if (!setViewAndToolbar()) {
            return
        }
        binding.etTrackingSessionPlan.enableInternalVerticalScrolling()
        // Asynchronous; setSessionInfo and most of the screen's content run only in its callback,
        // while the listeners wired below are live at once.
        getOnGoingSession()
        setHeaderTitle()
        updatePauseUI()
        // A session that isShortSession judges too short gets the delete-or-keep dialog first; any
        // other goes straight to ending.
        binding.btnEndPracticeEnd.setOnClickListener {
            if (isShortSession()) {
                showShortSessionDeleteDialogAfterEndFromEndPractice()
            } else {
                showPreEndOngoingSession()
            }
        }

        binding.btnEndPracticePause.setOnClickListener {
            // Play time excluding pauses decides whether the session hit its maximum duration, and
            // setPause receives that result; core is then told about the pause and the buttons
            // swap to Continue.
            val practicePassedTimeInMillis = TrackingManager.getTrackingPassedTimeWithoutPauseTime(
                this, true)
            TrackingManager.setPause(this, true,
                PracticeSessionsDataUtil.isSessionMaxDurationReached(practicePassedTimeInMillis))
            TrackingManager.sendPracticeTrackingCommandToCore(
                PracticeTrackingCommand.SEND_PAUSE_EVENT.command,
                this
            )
            updatePauseUI()
        }

        binding.tvTrackingGoalValue.setOnClickListener {
            editGoal()
        }

        binding.llMyInstruments.setOnClickListener {
            editInstrument(SelectInstrumentFragment())
        }
        // The info line with the tappable icon is built only for auto-started sessions; otherwise
        // the view is hidden.
        if (TrackingSession.practiceSessionModel?.isAutoStart == true) {
            addAutoTrackingInfo()
        } else {
            binding.tvAutoTrackingInfo.gone()
        }
        setupMusiciansCounter()
        startAnimatingMusicians()
        initialStartDate = TrackingSession.practiceSessionModel?.startDate ?: Date()
        // repeatOnLifecycle re-runs this block on each return to STARTED, so the level-up check
        // repeats every time the screen comes back, after a 500 ms pause. Both dialog buttons
        // increment the show counter; only the level-up button flags the home screen to refresh
        // its comparison hint.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                if (EnhancedLevelUpHelper.shouldShowEnhancedLevelUpForTracking(TrackingSession.practiceSessionModel?.events)) {
                    delay(500)
                    EnhancedLevelUpHelper.showEnhancedLevelUpDialog(
                        fragmentManager = supportFragmentManager,
                        onLevelUpButtonClick = {
                            PracticeSessionsDataUtil.incrementCountOfLevelUpDialogShows(this@EndPracticeSessionActivity)
                            TrackingManager.shouldRefreshEnhancedLevelUpComparisonHintWhenViewingHome = true
                        },
                        onCloseButtonClick = {
                            PracticeSessionsDataUtil.incrementCountOfLevelUpDialogShows(this@EndPracticeSessionActivity)
                        },
                        onLevelUpButtonText = getString(commons.string.levelupLEVELUPBUTTONLABEL),
                        onCancelButtonText = getString(commons.string.ACTION_CANCEL)
                    )
                }
            }
        }
    }

    /**
     * With fast unlock enabled no session counts as short. Otherwise the session duration is now
     * minus the start date (null when there is no start date), and TrackingManager turns that and
     * the events into play time without pauses. The session is short when totalPlayTimeAsLong is
     * below 180.
     */
    private fun isShortSession(): Boolean {
        if (PracticeLevelAppIconUnlockPolicy.isFastUnlockEnabled(this)) {
            return false
        }

        val sessionDurationInMillis =
            TrackingSession.practiceSessionModel?.startDate?.time?.let { startTimeInMillis ->
                val endTimeInMillis = Calendar.getInstance().time.time
                endTimeInMillis - startTimeInMillis
            }

        val totalActivityDuration = TrackingManager.getTotalPracticeTimeWithoutPause(
            eventsList = TrackingSession.practiceSessionModel?.events,
            sessionDuration = sessionDurationInMillis
        )

        return totalActivityDuration.totalPlayTimeAsLong < 180
    }

    /**
     * The ticker view needs a character list before it can animate digits; the first value is set
     * with animation off so the screen opens on the current count. NumberFormat uses the default
     * locale, so grouping separators follow it.
     */
    private fun setupMusiciansCounter() {
        binding.tvTrackingNumberOfMusicians.setTypeface(
            resources.getFont(com.fendebex.fonts.R.font.inter_semibold)
        )
        binding.tvTrackingNumberOfMusicians.setCharacterLists(TickerUtils.provideNumberList())

        // Initial setup with the actual value without animation
        binding.tvTrackingNumberOfMusicians.setText(
            NumberFormat.getInstance().format(
                TrackingManager.getActivePracticingMusicians()
            ),
            false
        )
    }

    /**
     * Cancels any earlier poll, then checks the musicians count every 2000 ms and animates only
     * when it differs from the last shown value. Called from onCreate and onResume and stopped in
     * onPause, so it runs only while the screen is in the foreground.
     */
    private fun startAnimatingMusicians() {
        animationJob?.cancel()

        animationJob = lifecycleScope.launch {
            var displayValue = TrackingManager.getActivePracticingMusicians()
            var previousDisplayValue = displayValue

            while (isActive) {
                delay(2000L)
                if (isActive) {
                    val newDisplayValue = TrackingManager.getActivePracticingMusicians()
                    if (newDisplayValue != displayValue) {
                        //Animate changing musicians count
                        previousDisplayValue = displayValue
                        displayValue = newDisplayValue
                        animateMusiciansText(displayValue, previousDisplayValue)
                    }
                }
            }
        }
    }

    /**
     * Sets the new number at once, then 1500 ms later fades the text from the neutral color to
     * colorText over 700 ms and back over 500 ms. A rise uses the highlight color, a fall uses
     * red, and an equal value uses the neutral color, so nothing visibly changes.
     */
    internal fun animateMusiciansText(value: Int, previousValue: Int) {
        val tickerView = binding.tvTrackingNumberOfMusicians
        // Assigned only in the rise and fall branches, where it is also the branch result; the
        // equal branch returns the neutral color directly.
        val colorTo: Int
        // The neutral theme color, not the current text color. A full cycle takes 1500 + 700 + 500 = 2700 ms, longer than the 2000
        // ms poll, so a new change can start while the previous fade is still running.
        val colorFrom = ContextCompat.getColor(
            tickerView.context,
            if (lightTheme) commons.color.neutral100dark else commons.color.SBWhite
        )
        val colorText = when {
            value > previousValue -> {
                colorTo = if (lightTheme) {
                    ContextCompat.getColor(
                        tickerView.context,
                        commons.color.defaultHighlightColorLight
                    )
                } else {
                    ContextCompat.getColor(
                        tickerView.context,
                        commons.color.defaultHighlightColorDark
                    )
                }
                colorTo
            }
            value < previousValue -> {
                colorTo = if (lightTheme) {
                    ContextCompat.getColor(
                        tickerView.context,
                        commons.color.redColorLight
                    )
                } else {
                    ContextCompat.getColor(
                        tickerView.context,
                        commons.color.redColorDark
                    )
                }
                colorTo
            }
            else -> {
                if (lightTheme) {
                    ContextCompat.getColor(
                        tickerView.context,
                        commons.color.neutral100dark
                    )
                } else {
                    ContextCompat.getColor(
                        tickerView.context,
                        commons.color.SBWhite
                    )
                }
            }
        }

        tickerView.setText(NumberFormat.getInstance().format(value))

        // Delay before starting the color transition
        tickerView.postDelayed({
            // Animate to highlight color
            val highlightAnimation = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorText).apply {
                duration = 700

                // Every frame but the one equal to colorText is applied directly. On that frame
                // the fade-back is posted instead, so the target color itself is not set by this
                // listener.
                addUpdateListener { animation ->
                    if (animation.animatedValue != colorText) {
                        tickerView.setTextColor(animation.animatedValue as Int)
                    } else {
                        tickerView.post {
                            // The fade-back starts from whatever color the last highlight frame
                            // left on the view and ends on colorFrom.
                            val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), tickerView.textColor, colorFrom).apply {
                                duration = 500

                                // A frame that equals colorText is drawn as colorFrom instead; all
                                // other frames are applied as they come.
                                addUpdateListener { animator ->
                                    if (animator.animatedValue != colorText) {
                                        tickerView.setTextColor(animator.animatedValue as Int)
                                    } else {
                                        tickerView.setTextColor(colorFrom)
                                    }
                                }
                            }

                            colorAnimation.start()
                        }
                    }
                }
            }

            highlightAnimation.start()

        }, 1500L)
    }

    /**
     * Two spaces are appended and the icon goes two characters after the last period. For a text
     * "Abc." of length 4, lastIndexOf gives 3, so the position is 5. The spannable has length 6,
     * so the position passes the check and the icon replaces the second appended space. If the
     * position lands past the end, the text is left without spans.
     */
    private fun addAutoTrackingInfo() {
        val fullText = getString(commons.string.AUTO_TRACKING_INFO_TEXT)
        val spannable = SpannableString("$fullText  ")
        val positionToInsertIcon = fullText.lastIndexOf(".") + 2
        if (positionToInsertIcon > spannable.length - 1) {
            Log.e(
                "MC_",
                "Invalid position to insert icon. positionToInsertIcon = $positionToInsertIcon"
            )
            return
        }
        // The drawable is asserted non-null, and its bounds are set to its intrinsic size because
        // ImageSpan draws within those bounds.
        val drawable = ContextCompat.getDrawable(
            this,
            commons.drawable.ic_auto_tracking_info
        )!!
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

        val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM)
        // Tapping the icon opens the auto-tracking popup under the info text; updateDrawState
        // turns off the underline that link spans draw by default.
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val textView = binding.tvAutoTrackingInfo
                showPopup(widget, textView)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }

        // On the first auto-started session whose popup has not yet been shown, the popup opens by
        // itself after 500 ms and the shown flag is stored, so later sessions skip this. The
        // finishing/destroyed check is needed because the activity may be gone by the time the
        // post runs.
        TrackingSession.practiceSessionModel?.isAutoStart?.let { isAutoStart ->
            if (isAutoStart) {
                if (!TrackingManager.isAutoTrackingPopupShown(this)) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        delay(500)
                        binding.tvAutoTrackingInfo.post {
                            if (!isFinishing && !isDestroyed) {
                                clickableSpan.onClick(binding.tvAutoTrackingInfo)
                                TrackingManager.setAutoTrackingPopupShown(this@EndPracticeSessionActivity)
                            }
                        }

                    }
                }
            }
        }
        // The image and click spans cover the same single character, so the icon both draws and
        // reacts to taps.
        spannable.setSpan(
            imageSpan,
            positionToInsertIcon,
            positionToInsertIcon + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            clickableSpan,
            positionToInsertIcon,
            positionToInsertIcon + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.tvAutoTrackingInfo.text = spannable
        // LinkMovementMethod is what routes touches on the text to the ClickableSpan; without it
        // the icon would not respond.
        binding.tvAutoTrackingInfo.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Shows a non-focusable popup, as wide as the screen minus 40 dp, 1 dp below the anchor. Its
     * switch writes the auto-tracking setting on each change. The arrow is then shifted to point
     * at the icon: the midpoint of the image span plus the text view's x and 3 dp, minus the
     * popup's side offset and half the arrow width.
     */
    private fun showPopup(anchorView: View, textView: TextView) {
        val popupView = LayoutInflater.from(anchorView.context)
            .inflate(R.layout.popup_auto_tracking, null)

        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        )

        // Set the popup width to 40dp less than screen width
        val marginInDp = 40
        // Width comes from the system display metrics. For a 1080 px screen at density 2.75, the
        // margin is 110 px, the popup is 970 px wide and xOffset is 55.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val popupWidth = screenWidth - dpToPx(marginInDp)
        popupWindow.width = popupWidth

        // Handle the close button inside the popup
        val closePopupButton = popupView.findViewById<ImageView>(R.id.close_popup)
        closePopupButton.setOnClickListener {
            popupWindow.dismiss()
        }

        // Get saved switch state
        val switchButton = popupView.findViewById<SwitchCompat>(R.id.switch_button)
        val isAutoTrackingEnabled =
            TrackingManager.isAutoTrackingEnabled(this)
        switchButton.isChecked = isAutoTrackingEnabled

        // Listen for switch changes
        switchButton.setOnCheckedChangeListener { _, isChecked ->
            TrackingManager.setAutoTrackingStatus(isChecked, this)
        }

        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)

        // Calculate popup Y position, with space (1dp) below the anchor view
        val yOffsetInDp = 1
        val anchorY = location[1]
        val popupMargin = dpToPx(yOffsetInDp)
        // The popup y is the anchor's top on screen plus its height plus 1 dp, which places the
        // popup just below the tapped view.
        val popupY = anchorY + anchorView.height + popupMargin

        // Show the popup at the calculated position
        val xOffset = (screenWidth - popupWidth) / 2
        popupWindow.animationStyle = commons.style.PopupAnimation
        // x is passed as 0 with Gravity.TOP; xOffset is used only for the arrow position below.
        popupWindow.showAtLocation(anchorView, Gravity.TOP, 0, popupY)

        // Get the trigger word layout position
        val spannableText = textView.text as Spannable
        // Looks up the ImageSpan, the icon character placed by addAutoTrackingInfo, to find where
        // the arrow must point.
        val clickableSpans =
            spannableText.getSpans(0, spannableText.length, ImageSpan::class.java)
        if (clickableSpans.isNotEmpty()) {
            val span = clickableSpans[0]
            val layout = textView.layout
            val spanStart = spannableText.getSpanStart(span)
            val spanEnd = spannableText.getSpanEnd(span)

            val startX = layout.getPrimaryHorizontal(spanStart)
            val endX = layout.getPrimaryHorizontal(spanEnd)
            val realX =
                (startX + endX) / 2 + textView.x + dpToPx(3)

            // Adjust the position of the arrow (ImageView)
            val arrowImageView = popupView.findViewById<ImageView>(R.id.arrow_up)
            val params = arrowImageView.layoutParams as FrameLayout.LayoutParams
            // Example: if the icon midpoint plus offsets is 600 px, xOffset is 55 and the arrow is
            // 40 px wide, the start margin is 600 - 55 - 20 = 525.
            params.marginStart = (realX - xOffset - arrowImageView.width / 2).toInt() // Set the position
            arrowImageView.layoutParams = params
        }
    }

    // Helper function to convert dp to px
    private fun dpToPx(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density).toInt()
    }

    override fun onPause() {
        super.onPause()
        // Stops the musicians poll while the screen is not in the foreground; onResume starts a
        // fresh one.
        animationJob?.cancel()
        animationJob = null
    }

    /**
     * A session with a missing or non-positive start time stops tracking and closes the screen
     * before anything is drawn.
     */
    private fun setSessionInfo() {
        if (practiceSession?.startDate?.time ?: 0 <= 0) {
            TrackingManager.stopTracking(this)
            finish()
            return
        }

        //get session default instrument
        val customName =
            if (!practiceSession?.instrumentForUser?.customName.isNullOrEmpty()) {
                practiceSession?.instrumentForUser?.customName
            } else {
                practiceSession?.instrumentForUser?.defaultInstrument?.name?.get(Locale.getDefault().language)
            }
        if (!customName.isNullOrEmpty()) {
            binding.tvEndPracticeTrackingInstrumentValue.text = customName
        }

        setGoal()

        setStartedTime(TrackingManager.getStartedTime())

        checkSessionPlan()
        setEmojis()
        setPlayedSongs(
            TrackingManager.getSongsPlayedOnlyForAdapter()
                .sortedByDescending { it.played }
        )
        setActivityBreakDown(PracticeSessionsDataUtil.getActivityBreakDown())
        // setGoal may already have started this counter in its no-goal branch; calling it again
        // cancels that job, so a single loop remains.
        startActivityBreakDownCounter()
    }

    /**
     * Shows the loading overlay until TrackingManager returns the session. The callback replaces
     * practiceSession and shows the Continue button when a PAUSED event is still open, so a
     * session paused elsewhere opens in its paused state.
     */
    private fun getOnGoingSession() {
        binding.vLoading.visible()
        TrackingManager.getOnGoingSession(this) {
            practiceSession = it

            val activityType = PracticeSessionsDataUtil.PracticeTrackingActivityType.PAUSED
            if (TrackingManager.isEventUnclosed(
                    activityType,
                    practiceSession?.events
                )
            ) {
                enableContinueButton()
            }
            setSessionInfo()
            binding.vLoading.gone()
        }
    }

    /**
     * Calls endSession at most once until onResume clears the flag. The flag is set right after
     * the call is issued, not in its callback, so a second tap while the request is pending does
     * nothing. On completion core is told the session ended and the recap screen opens.
     */
    private fun showPreEndOngoingSession() {
        if (clickedOnEndSession) {
            return
        }
        else {
            binding.vLoading.visible()
            TrackingManager.endSession(this) {
                binding.vLoading.gone()
                TrackingManager.sendPracticeTrackingCommandToCore(
                    PracticeTrackingCommand.SEND_ACTIVE_SESSION_ENDED.command,
                    this
                )
                startSessionRecap()
            }
        }

        clickedOnEndSession = true
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a PreEndSessionActivity already in the task rather than
     * stacking a second one; it slides in from the bottom and this screen finishes.
     */
    internal fun startSessionRecap() {
        val options = ActivityOptions.makeCustomAnimation(
            this,
            commons.anim.slide_in_bottom,
            0
        )
        val intent = Intent(this, PreEndSessionActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        startActivity(intent, options.toBundle())
        finish()
    }

    /**
     * Delete is the red first action and keep is the second. Deleting cancels both timer jobs
     * before the request so they stop writing to the views, then routes the failure to
     * showDeleteSessionError and success to runAfterDeleteSessionSuccessFromEndPractice.
     */
    private fun showShortSessionDeleteDialogAfterEndFromEndPractice() {
        val deleteDialogTitle = getString(commons.string.SHORT_SESSION_DELETE_DIALOG_TITLE)
        val deleteDialogMessage = getString(commons.string.SHORT_SESSION_DELETE_DIALOG_DESCRIPTION)
        val deleteButtonText = getString(commons.string.LIBRARY_ACTIONSHEET_BUTTON_DELETE)
        val keepButtonText = getString(commons.string.SETUP_DEVICE_CHANGE_NAME_SAVE)

        val deleteDialogInstance = BasicMaterialDialog.getInstance(
            deleteDialogTitle,
            deleteDialogMessage,
            icon = commons.drawable.ic_alert_discard,
            action1Title = deleteButtonText,
            action2Title = keepButtonText,
            action1TitleColor =
                ColorsUtil.resolveColorInt(
                    this,
                    commons.attr.redThemed
                )
        )
        deleteDialogInstance.isCancelable = true
        deleteDialogInstance.setAction1ClickListener {
            sessionTimeJob?.cancel()
            activityBreakDownJob?.cancel()
            binding.vLoading.visible()
            TrackingManager.deleteSession(
                this,
                deleteFailed = { error ->
                    showDeleteSessionError(error)
                },
                modelRemoved = {
                    runAfterDeleteSessionSuccessFromEndPractice()
                }
            )
        }
        deleteDialogInstance.setAction2ClickListener {
            proceedAfterShortSessionKeepFromEndPractice()
        }

        deleteDialogInstance.show(
            supportFragmentManager,
            "shortSessionDeleteDialogEndPractice"
        )
    }

    /**
     * withResumed waits until the activity is RESUMED before showing the dialog, so the fragment
     * transaction is not attempted after its state was saved. The finishing check is repeated
     * because the wait can outlast the activity. The error message falls back to the generic
     * title, and acknowledging closes the screen.
     */
    internal fun showDeleteSessionError(error: ParseException) {
        if (isFinishing || isDestroyed) return

        binding.vLoading.gone()
        lifecycleScope.launch {
            lifecycle.withResumed {
                if (isFinishing || isDestroyed) return@withResumed
                BasicMaterialDialog.getInstance(
                    title = getString(commons.string.GENERAL_ALERT_TITLE_ERROR),
                    description = error.message ?: getString(commons.string.GENERAL_ALERT_TITLE_ERROR),
                    action1Title = getString(commons.string.GENERAL_ACKNOWLEDGE)
                ).apply {
                    setAction1ClickListener {
                        finish()
                    }
                }.show(supportFragmentManager, "deleteSessionError")
            }
        }
    }

    /**
     * Keeping a short session ends it just as the End button does, then opens the recap from the
     * main thread through the lifecycle scope.
     */
    private fun proceedAfterShortSessionKeepFromEndPractice() {
        binding.vLoading.visible()
        TrackingManager.endSession(this) {
            binding.vLoading.gone()
            TrackingManager.sendPracticeTrackingCommandToCore(
                PracticeTrackingCommand.SEND_ACTIVE_SESSION_ENDED.command,
                this
            )
            runOnUiThread {
                lifecycleScope.launch {
                    startSessionRecap()
                }
            }
        }
    }

    /**
     * Runs on the UI thread and only while the activity is alive. An auto-started session bumps
     * the deleted-session counter, and tracking is marked off. When getAutoTrackingSessionCount
     * reports 3 or more for an auto session, the turn-off dialog is queued; otherwise a preference
     * flag for the deleted-session snackbar is set and the screen closes.
     */
    private fun runAfterDeleteSessionSuccessFromEndPractice() {
        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                if (isAutoTrackingSession) {
                    TrackingManager.increaseAutoTrackingDeletedSession(this)
                }
                TrackingManager.setTrackingStatus(false, this)
                val autoTrackingSessionCount = TrackingManager.getAutoTrackingSessionCount(this)
                if (autoTrackingSessionCount >= 3 && isAutoTrackingSession) {
                    binding.vLoading.gone()
                    pendingDisableAutoTrackingDialogAfterDelete = true
                    tryShowDisableAutoTrackingDialogAfterDelete()
                } else {
                    SharedPreferencesUtils.setBoolean(
                        this,
                        "show_deleted_short_practice_session_snackbar",
                        true
                    )
                    finish()
                }
            }
        }
    }

    /**
     * Keeps the turn-off request alive until the dialog can actually be shown; onResume retries
     * it.
     */
    private var pendingDisableAutoTrackingDialogAfterDelete = false

    /**
     * The dialog is skipped while the fragment manager's state is saved, since showing it then
     * would fail; the pending flag stays set for the next onResume. If a dialog with the same tag
     * exists, the request is dropped. After showing, the deleted-session counter is reset. Both
     * buttons set the auto-tracking status and finish.
     */
    private fun tryShowDisableAutoTrackingDialogAfterDelete() {
        if (!pendingDisableAutoTrackingDialogAfterDelete || isFinishing || isDestroyed) {
            return
        }
        if (supportFragmentManager.isStateSaved) {
            return
        }
        if (supportFragmentManager.findFragmentByTag(DISABLE_AUTO_TRACKING_END_PRACTICE_TAG) != null) {
            pendingDisableAutoTrackingDialogAfterDelete = false
            return
        }
        pendingDisableAutoTrackingDialogAfterDelete = false

        val title = getString(commons.string.ALERT_TURN_OFF_AUTO_SESSIONS_TITLE)
        val message = getString(commons.string.ALERT_TURN_OFF_AUTO_SESSIONS_MESSAGE)
        val keepText = getString(commons.string.ACTION_KEEP_ON)
        val turnOffText = getString(commons.string.ACTION_TURN_OFF)

        val dialog = BasicMaterialDialog.getInstance(
            title,
            message,
            com.fendebex.pulse.R.drawable.ic_switch_off_auto_sessions,
            keepText,
            turnOffText
        )
        dialog.setAction1ClickListener {
            TrackingManager.setAutoTrackingStatus(true, this)
            finish()
        }
        dialog.setAction2ClickListener {
            TrackingManager.setAutoTrackingStatus(false, this)
            finish()
        }
        dialog.show(supportFragmentManager, DISABLE_AUTO_TRACKING_END_PRACTICE_TAG)
        TrackingManager.resetAutoTrackingDeletedSessionCount(this)
    }

    /**
     * removeHint links each text field to its hint view. An empty plan hides the whole plan block,
     * and a stored recap fills the recap field and hides its hint.
     */
    private fun checkSessionPlan() {
        binding.etTrackingSessionPlan.removeHint(binding.tvSessionPlanHint)
        binding.etEndPracticeRecap.removeHint(binding.tvSessionRecapHint)

        val sessionPlan = TrackingSession.practiceSessionModel?.sessionPlan
        if (!sessionPlan.isNullOrEmpty()) {
            binding.etTrackingSessionPlan.setText(sessionPlan)
            binding.tvSessionPlanHint.visibility = View.INVISIBLE
        } else {
            binding.llSessionPlan.gone()
        }

        val sessionRecap = TrackingManager.getSessionRecap(this)
        if (sessionRecap?.isNotEmpty() == true) {
            binding.etEndPracticeRecap.setText(sessionRecap)
            binding.tvSessionRecapHint.visibility = View.INVISIBLE
        }

        // Scrolls to the bottom of the scroll view's last child 200 ms after the tap. The plan
        // field waits 200 ms and then another 200 ms before it measures and scrolls.
        binding.etEndPracticeRecap.setOnClickListener {
            val content = binding.nsPractice.getChildAt(binding.nsPractice.childCount - 1)
            binding.nsPractice.postDelayed({ binding.nsPractice.smoothScrollTo(0, content.bottom) }, 200)
        }
        binding.etTrackingSessionPlan.setOnClickListener {
            binding.nsPractice.postDelayed({
                val content = binding.nsPractice.getChildAt(binding.nsPractice.childCount - 1)
                binding.nsPractice.postDelayed({ binding.nsPractice.smoothScrollTo(0, content.bottom) }, 200)
            }, 200)
        }

        binding.llEndPracticeStartedPracticeTime.setOnClickListener {
            showDateTimePicker()
        }
    }

    /**
     * The binding check is needed because onCreate returns early when inflation fails. The session
     * itself is saved in either case, and the timer jobs are cancelled last.
     */
    override fun onDestroy() {
        super.onDestroy()
        animationJob?.cancel()
        animationJob = null
        if (::binding.isInitialized) {
            saveSessionPlanAndRecap()
        }
        TrackingManager.saveSession(this)
        activityBreakDownJob?.cancel()
        sessionTimeJob?.cancel()
    }

    /**
     * Runs again on every resume, so a system theme change between visits updates the ticker
     * colors and system bars.
     */
    private fun setTheme() {
        lightTheme = ColorsUtil.isSystemLight(this)
        SystembarUtils.applyThemeAwareSystemBars(this, true)
    }

    /**
     * Only an InflateException with an XmlPullParserException somewhere in its cause chain is
     * swallowed: it is logged to the cloud, the activity finishes, and false tells onCreate to
     * stop. Any other inflation failure is rethrown.
     */
    private fun setViewAndToolbar(): Boolean {
        try {
            binding = ActivityEndPracticeSessionBinding.inflate(layoutInflater)
        } catch (inflateException: InflateException) {
            if (!isXmlParserFailure(inflateException)) {
                throw inflateException
            } else {
                SbLog.logToCloud(
                    Exception(
                        "Unable to inflate end practice session layout",
                        inflateException
                    )
                )
                finish()
                return false
            }
        }
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        val closeIcon = ContextCompat.getDrawable(
            this,
            com.fendebex.pulse.R.drawable.ic_close
        )
        // An empty title and a close icon in place of the up arrow; its tap arrives in
        // onOptionsItemSelected as android.R.id.home.
        supportActionBar?.run {
            title = ""
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(closeIcon)
        }
        SystembarUtils.addBottomPaddingForNavigationBar(binding.root)
        SystembarUtils.setStatusBarCameraCutPadding(this, binding.header)
        return true
    }

    /**
     * Walks the cause chain until it runs out. For an InflateException caused by a
     * RuntimeException that is in turn caused by an XmlPullParserException, the third step returns
     * true.
     */
    private fun isXmlParserFailure(throwable: Throwable?): Boolean {
        var current: Throwable? = throwable
        while (current != null) {
            if (current is XmlPullParserException) {
                return true
            }
            current = current.cause
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The close icon goes through onBackPressed, so open full-screen fragments are popped
            // before the activity itself is left.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Puts back the greeting for the end-session screen; onBackPressed calls it when full-screen
     * fragments are popped.
     */
    fun setHeaderTitle() {
        headerTitle = WelcomeHelper().getGreetingMessageForEndSession(this)
        binding.tvEndPracticeTitle.text = headerTitle
    }

    fun setHeaderTitle(titleString: String) {
        binding.tvEndPracticeTitle.text = titleString
    }

    /**
     * A tap toggles the selection and writes it to both practiceSession and TrackingManager.
     * Restoring a stored mood returns early for -1. For null it sets the model's mood to null and
     * stops, because no emoji matches. Otherwise it marks the matching emoji in the adapter.
     */
    private fun setEmojis() {
        val emojis = PracticeSessionsDataUtil.getEmojis()
        binding.rvEndPracticeMood.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvEndPracticeMood.adapter = MoodAdapter(
            emojis
        ) {
            selectedEmojiID = if (it.emojiID == selectedEmojiID) -1 else it.emojiID
            practiceSession?.mood = selectedEmojiID
            TrackingManager.setEmoji(this, selectedEmojiID)
        }
        binding.rvEndPracticeMood.setNestedScrollingEnabled(false)
        binding.rvEndPracticeMood.setHasFixedSize(true)

        val emojiIdFromTracking = TrackingManager.getEmoji()
        if (emojiIdFromTracking != null) {
            if (emojiIdFromTracking == -1) {
                return
            }
        }
        TrackingSession.practiceSessionModel?.mood = emojiIdFromTracking
        val emojiModel = emojis.firstOrNull{ it.emojiID == emojiIdFromTracking && emojiIdFromTracking != null}
        emojiModel ?: return

        val adapter = binding.rvEndPracticeMood.adapter as MoodAdapter
        adapter.highlightOtherEmojis(emojiModel, emojiModel.emojiID)
    }

    /**
     * An empty list hides both the title and the list; item taps do nothing.
     */
    private fun setPlayedSongs(playedSongs: List<SongsPlayedItem>) {
        if(playedSongs.isEmpty()) {
            binding.tvSongsPlayedTitle.gone()
            binding.rvEndPracticeSongs.gone()
            return
        }

        binding.rvEndPracticeSongs.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.rvEndPracticeSongs.adapter =  SongsPlayedAdapter(
            playedSongs
        ) {
        }
        binding.rvEndPracticeSongs.setNestedScrollingEnabled(false)
        binding.rvEndPracticeSongs.setHasFixedSize(true)
    }

    /**
     * Builds a new adapter on every call, and the breakdown counter calls it once a second.
     * Tapping a row shows a toast with the activity name.
     */
    internal fun setActivityBreakDown(activityBreakDowns: List<ActivityBreakDownModel>) {
        binding.rvEndPracticeActivityBreakdown.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.rvEndPracticeActivityBreakdown.adapter =  ActivityBreakDownAdapter(
            activityBreakDowns
        ) {
            ContextUtils.showToast(this, "Selected activity: ${it.activityName}")
        }
        binding.rvEndPracticeActivityBreakdown.setNestedScrollingEnabled(false)
        binding.rvEndPracticeActivityBreakdown.setHasFixedSize(true)
    }

    /**
     * Cancels the running timer job first, because each branch starts its own. A goal above 0
     * during tracking shows the progress bar; otherwise the elapsed duration is shown and the
     * breakdown counter is started.
     */
    private fun setGoal() {
        sessionTimeJob?.cancel()
        if (TrackingManager.isTrackingGoingOn(this) && TrackingManager.getTrackingGoalSession(this) > 0) {
            selectedGoalAsMinuteByUser = TrackingManager.getTrackingGoalSession(this)
            binding.llEndPracticeSessionDuration.gone()
            binding.llEndPracticeProgressbar.visible()
            val trackingGoalSession = TrackingManager.getTrackingGoalSession(this)
            val goalAsTimeWithMinuteAndHourUnit =
                when (trackingGoalSession) {
                    // Formatting with no space between number and unit: 60 gives "1" plus the
                    // hours unit, 150 gives 2 hours 30 minutes, 120 gives 2 hours 0 minutes, and
                    // 45 or 300 are shown in minutes only.
                    60 -> {
                        "1 ${resources.getString(commons.string.TIME_UNIT_HOURS)}"
                    }
                    in 61..240 -> {
                        val hours = trackingGoalSession / 60
                        val minutes = trackingGoalSession % 60
                        "$hours${resources.getString(commons.string.TIME_UNIT_HOURS)} $minutes${
                            resources.getString(
                                commons.string.TIME_UNIT_MINUTES
                            )
                        }"
                    }
                    else -> {
                        trackingGoalSession.toString() + resources.getString(commons.string.TIME_UNIT_MINUTES)
                    }
                }
            binding.tvGoalRemaining.text = goalAsTimeWithMinuteAndHourUnit
            binding.tvTrackingGoalValue.text = goalAsTimeWithMinuteAndHourUnit

            sessionTimeJob = PracticeSessionsDataUtil.updateTimePassingForProgressBar(
                this,
                binding.tvGoalPassed,
                binding.tvEndPracticeProgressTitle,
                binding.pbEndPracticeGoal,
                isForgottenSession
            )
        } else {
            binding.tvTrackingGoalValue?.text =
                resources.getString(commons.string.PRACTICE_TRACKING_GOAL_NONE)
            binding.llEndPracticeSessionDuration.visible()
            binding.llEndPracticeProgressbar.gone()

            startActivityBreakDownCounter()
            // While paused the duration text is set straight from the passed time, so it shows the
            // frozen value even if the ticking job does not update.
            sessionTimeJob = PracticeSessionsDataUtil.updateTimePassingForSessionDuration(
                this,
                binding.tvEndPracticeSessionDurationValue
            )
            if (TrackingManager.isTrackingPaused(App.instance())) {
                binding.tvEndPracticeSessionDurationValue.text =
                    PracticeSessionsDataUtil.updateElapsedTime(
                        TrackingManager.getTrackingPassedTimeForBottomNavigationAndDuration()
                    )
            }
            // A forgotten session with 3 hours since the last known activity gets the forgotten
            // title in the warning color; refreshNoGoalForgottenSessionHeader keeps this in sync
            // after start-time edits.
            if (isForgottenSession && TrackingManager.is3HoursPassedFromLastKnownActivityWithoutGoal()) {
                binding.tvEndPracticeSessionDurationTitle.text =
                    resources.getString(commons.string.SESSION_FORGOTTEN_TITLE)
                binding.tvEndPracticeSessionDurationTitle.setTextColor(
                    resources.getColor(ColorsUtil.getExpiredDealsValidationTextColor(this))
                )
            }
        }
    }

    /**
     * Paused dims the goal and duration blocks to 0.3 and shows only Continue; running restores
     * full alpha and shows Pause and End. The breakdown is refreshed in both cases.
     */
    private fun updatePauseUI() {
        val isPaused = TrackingManager.isTrackingPaused(this)
        Log.d("MC_", "isPaused? $isPaused")
        binding.llEndPracticeProgressbar.alpha = if (isPaused) 0.3f else 1.0f
        binding.llEndPracticeSessionDuration.alpha = if (isPaused) 0.3f else 1.0f

        if (isPaused) {
            enableContinueButton()
        } else {
            binding.btnEndPracticeContinue.gone()
            binding.btnEndPracticePause.visible()
            binding.btnEndPracticeEnd.visible()
        }
        setActivityBreakDown(PracticeSessionsDataUtil.getActivityBreakDown())
    }

    /**
     * Rebinds the Continue listener on every call. Continuing uses the same max-duration check as
     * pausing, tells core, hides the button and lets updatePauseUI restore Pause and End.
     */
    private fun enableContinueButton() {
        binding.llEndPracticeProgressbar.alpha = 0.3f
        binding.llEndPracticeSessionDuration.alpha = 0.3f
        binding.btnEndPracticeEnd.gone()
        binding.btnEndPracticePause.gone()
        binding.btnEndPracticeContinue.visible()
        binding.btnEndPracticeContinue.setOnClickListener {
            val practicePassedTimeInMillis = TrackingManager.getTrackingPassedTimeWithoutPauseTime(
                this, true)
            TrackingManager.setPause(
                this,
                false,
                PracticeSessionsDataUtil.isSessionMaxDurationReached(practicePassedTimeInMillis)
            )
            TrackingManager.sendPracticeTrackingCommandToCore(
                PracticeTrackingCommand.SEND_CONTINUE_EVENT.command,
                this
            )
            it.gone()
            updatePauseUI()
        }
    }


    /**
     * The snapshot and the reset done flag must be set before the picker opens, because its
     * callbacks compare against them. The rest of the screen is dimmed to 0.25 while it is open.
     */
    private fun showDateTimePicker() {
        oldStartDate = TrackingSession.practiceSessionModel?.startDate?.time ?: 0
        oldGoalDate = TrackingSession.practiceSessionModel?.goalDate?.time ?: 0
        isDoneButtonPressed = false
        dimViewsExceptDatePickerAffected(0.25f)

        TrackingSession.practiceSessionModel?.let {
            val customDateTimePicker = CustomDateTimePicker.newInstance(
                practiceSessionModel = it
            )
            customDateTimePicker.setDialogListener(startDatePickerListener)
            customDateTimePicker.show(supportFragmentManager, "dateTimePicker")
        }
    }

    /**
     * Discard restores the snapshot start and goal dates, pushes the model to core and redisplays
     * the start time. Keep editing dims the screen again and reopens the picker on the edited
     * model, with the same listener.
     */
    private fun showDiscardStartTimeChangesDialog() {
        val title = getString(commons.string.DISCARD_CHANGES_TITLE)
        val message = getString(commons.string.DISCARD_CHANGES_SUBTITLE)
        val positiveText = getString(commons.string.GENERAL_DISCARD)
        val negativeText = getString(commons.string.GENERAL_KEEP_EDITING)

        val discardChangesDialog = BasicMaterialDialog.getInstance(title, message, icon = commons.drawable.ic_alert_discard, action1Title = positiveText, action2Title = negativeText)
        discardChangesDialog.setAction1ClickListener {
            dimViewsExceptDatePickerAffected(1f)
            TrackingSession.practiceSessionModel?.startDate = Date(oldStartDate)
            TrackingSession.practiceSessionModel?.goalDate = Date(oldGoalDate)
            TrackingSession.practiceSessionModel?.startDate?.let {
                TrackingManager.addGoalToStartedDate(
                    it, TrackingManager.getGoalInMinutes()
                )
                TrackingSession.practiceSessionModel?.let { model ->
                    TrackingManager.sendActiveSessionToCore(
                        this@EndPracticeSessionActivity,
                        model
                    )
                }
                setStartedTime(TrackingSession.practiceSessionModel?.startDate?.time ?: 0)
            }
        }
        discardChangesDialog.setAction2ClickListener {
            dimViewsExceptDatePickerAffected(0.25f)
            TrackingSession.practiceSessionModel?.let {
                val customDateTimePicker = CustomDateTimePicker.newInstance(
                    practiceSessionModel = it
                )
                customDateTimePicker.setDialogListener(startDatePickerListener)
                customDateTimePicker.show(supportFragmentManager, "dateTimePicker")
            }
        }
        discardChangesDialog.show(supportFragmentManager, "discardChanges")
    }

    /**
     * Views that can be hidden are dimmed only while visible. With isGoalDialog the goal title and
     * value stay at full alpha because they sit beside the goal dialog.
     */
    private fun dimViewsExceptDatePickerAffected(dimValue: Float, isGoalDialog: Boolean = false) {
        binding.header.alpha = dimValue
        binding.tvAutoTrackingInfo.alpha = dimValue
        if (binding.llEndPracticeSessionDuration.visibility == View.VISIBLE)
            binding.llEndPracticeSessionDuration.alpha = dimValue
        if (binding.tvEndPracticeSessionDetails.visibility == View.VISIBLE)
            binding.tvEndPracticeSessionDetails.alpha = dimValue
        if (!isGoalDialog) {
            binding.tvTrackingGoalTitle.alpha = dimValue
            binding.tvTrackingGoalValue.alpha = dimValue
        }
        binding.llMyInstruments.alpha = dimValue
        binding.tvEndPracticeEmojiSelection.alpha = dimValue
        binding.rvEndPracticeMood.alpha = dimValue
        binding.llSessionPlan.alpha = dimValue
        binding.llSessionRecap.alpha = dimValue
        binding.fmRecap.alpha = dimValue
        binding.tvSongsPlayedTitle.alpha = dimValue
        binding.rvEndPracticeSongs.alpha = dimValue
        binding.tvEndPracticeActivityBreakdownTitle.alpha = dimValue
        if (binding.pbEndPracticeActivityBreakdown.visibility == View.VISIBLE)
            binding.pbEndPracticeActivityBreakdown.alpha = dimValue
        binding.rvEndPracticeActivityBreakdown.alpha = dimValue
    }


    /**
     * Besides showing the time, it asks TrackingManager to adjust the events for the new start,
     * rebuilds the breakdown from them and updates the forgotten-session title, so every
     * start-time change flows through here.
     */
    private fun setStartedTime(startTimeStampEpochMillis: Long) {
        val formattedTimeStamp = DatePickerUtils().getDisplayFormattedTime(this, startTimeStampEpochMillis)
        Calendar.getInstance().timeInMillis = startTimeStampEpochMillis
        binding.tvStartedPracticeValue.text = String.format(formattedTimeStamp, startTimeStampEpochMillis)
        TrackingManager.modifyEventsAfterStartEdit()
        setActivityBreakDown(PracticeSessionsDataUtil.getActivityBreakDown())
        refreshNoGoalForgottenSessionHeader()
    }

    /**
     * For a forgotten session without goal, keeps the session duration title and its color in sync
     * with the 3-hours-from-last-known-activity rule after the start time was changed.
     */
    private fun refreshNoGoalForgottenSessionHeader() {
        // Sessions with a goal show the progress bar instead, so this title is left alone for
        // them.
        if (TrackingManager.getTrackingGoalSession(this) > 0) return
        if (!isForgottenSession) return
        val tv = binding.tvEndPracticeSessionDurationTitle
        if (TrackingManager.is3HoursPassedFromLastKnownActivityWithoutGoal()) {
            tv.text = tv.resources.getString(commons.string.SESSION_FORGOTTEN_TITLE)
            tv.setTextColor(
                tv.resources.getColor(ColorsUtil.getExpiredDealsValidationTextColor(this))
            )
        } else {
            tv.text = tv.resources.getString(commons.string.PRACTICE_TRACKING_SESSION_DURATION)
            tv.setTextColor(ColorsUtil.resolveColorInt(this, commons.attr.SBTextColor))
        }
    }

    /**
     * Restarts the musicians poll, retries a turn-off dialog blocked by saved state, and clears
     * clickedOnEndSession so the session can be ended again after coming back.
     */
    override fun onResume() {
        super.onResume()
        setTheme()
        startAnimatingMusicians()
        tryShowDisableAutoTrackingDialogAfterDelete()
        clickedOnEndSession = false
    }

    /**
     * The plan is always saved, along with the instrument's objectId, which may be null. The recap
     * is saved only when its text is non-empty, so an empty field leaves any stored recap
     * unchanged.
     */
    private fun saveSessionPlanAndRecap() {
        val instrumentId = TrackingSession.practiceSessionModel?.instrumentForUser?.objectId
        TrackingManager.saveSessionPlan(this, binding.etTrackingSessionPlan.text.toString(), instrumentId)
        if (binding.etEndPracticeRecap.text.toString().isNotBlank() || binding.etEndPracticeRecap.text.toString().length > 0) {
            TrackingManager.saveSessionRecap(this, binding.etEndPracticeRecap.text.toString())
        }
    }

    /**
     * launchWhenStarted suspends the loop while the screen is below STARTED. While started it
     * rebuilds the breakdown on the main thread once per second until the job is cancelled.
     */
    private fun startActivityBreakDownCounter() {
        activityBreakDownJob?.cancel()
        activityBreakDownJob = lifecycleScope.launchWhenStarted {
            while (true) {
                withContext(Dispatchers.Main) {
                    setActivityBreakDown(PracticeSessionsDataUtil.getActivityBreakDown())
                }
                delay(1000)
            }
        }
    }

    /**
     * Receives both live (temporary) and committed picks from CustomDateTimePicker. Each pick
     * updates the shared model's start and goal dates, pushes them to core and redisplays the
     * start time; onDismiss then commits, reverts or asks.
     */
    val startDatePickerListener: CustomDatePickerListener = object : CustomDatePickerListener {
        override fun onTimeSelected(date: String, time: String, temporary: Boolean, doneButtonPressed: Boolean) {
            // The picker's date string carries no year, so the current year (or the previous one
            // when the day name does not fit) is inserted to match
            // the "EEE d MMM yyyy HH:mm" pattern, parsed in the default locale and time zone.
            val year = Year.now().value
            val formatter = DateTimeFormatter.ofPattern("EEE d MMM yyyy HH:mm", Locale.getDefault())
            val startedDateTime = try {
                LocalDateTime.parse("$date $year $time", formatter)
            } catch (e: DateTimeParseException) {
                LocalDateTime.parse("$date ${year - 1} $time", formatter)
            }
            //Convert string to millis
            val millis = startedDateTime.atZone(
                ZoneId.systemDefault()
            )
                .toInstant()
                .toEpochMilli()
            // A time less than 59 seconds before now (or in the future) is replaced by the current time.
            val currentTime = System.currentTimeMillis()
            val startTimeToSet = if (currentTime - millis < 59000) {
                // Example: a pick 30 seconds ago gives a difference of 30000, below 59000, so the
                // current time is stored; a pick 2 minutes ago keeps its own millis.
                Date(currentTime)
            } else {
                Date(millis)
            }
            TrackingSession.practiceSessionModel?.startDate = startTimeToSet
            // The goal date is rebuilt from the new start and the stored goal minutes, so the goal
            // keeps its length when the start moves.
            TrackingSession.practiceSessionModel?.let { model ->
                val startDate = TrackingSession.practiceSessionModel?.startDate ?: return
                model.goalDate = TrackingManager.addGoalToStartedDate(
                    startDate, TrackingManager.getGoalInMinutes()
                )
            }
            TrackingSession.practiceSessionModel?.let {
                // Sent on every pick, including temporary ones, so core follows the edit while the
                // picker is open.
                TrackingManager.sendActiveSessionToCore(
                    this@EndPracticeSessionActivity,
                    it
                )
            }
            if (!temporary) {
                // we get the time of the recently selected time only when we won't go back to the state before opening DatePicker dialog
                oldStartDate = TrackingSession.practiceSessionModel?.startDate?.time ?: 0
                oldGoalDate = TrackingSession.practiceSessionModel?.goalDate?.time ?: 0
            }
            isDoneButtonPressed = doneButtonPressed
            setStartedTime(startTimeToSet.time)
        }

        // Three outcomes. With Done pressed, the session limit decides between re-applying the
        // snapshot, which a committed pick has already moved to the new time, and reverting with
        // the too-far dialog. Without Done but with a changed start, the discard dialog appears.
        // With nothing changed, the screen is only undimmed.
        override fun onDismiss() {
            if (isDoneButtonPressed) {
                dimViewsExceptDatePickerAffected(1F)
                // Within the limit the snapshot values are written back, the local start date is
                // recomputed, and the model is pushed and redisplayed.
                if (checkSessionLimit(true)) {
                    TrackingSession.practiceSessionModel?.startDate = Date(oldStartDate)
                    TrackingSession.practiceSessionModel?.updateStartLocalDate()
                    TrackingSession.practiceSessionModel?.goalDate = Date(oldGoalDate)
                    TrackingSession.practiceSessionModel?.startDate?.let {
                        TrackingManager.addGoalToStartedDate(
                            it, TrackingManager.getGoalInMinutes()
                        )
                        TrackingSession.practiceSessionModel?.let { model ->
                            TrackingManager.sendActiveSessionToCore(
                                this@EndPracticeSessionActivity,
                                model
                            )
                        }
                        setStartedTime(TrackingSession.practiceSessionModel?.startDate?.time ?: 0)
                    }
                } else {
                    // Beyond the limit the start date goes back to the snapshot; the goal date is
                    // left as the last pick set it.
                    TrackingSession.practiceSessionModel?.startDate = Date(oldStartDate)
                    setStartedTime(oldStartDate)
                    showDateIsTooFarDialogue()
                }
            } else if (oldStartDate != TrackingSession.practiceSessionModel?.startDate?.time) {
                //the startDate is not the same as when opening the DatePicker and does not select Done, dismiss dialog and show another dialog asking to keep editing or discard
                showDiscardStartTimeChangesDialog()
            } else {
                dimViewsExceptDatePickerAffected(1F)
            }
        }

        // Menu option changes have no effect on this screen.
        override fun onOptionChanged(option: ContextMenuOption) = Unit
    }

    override fun onOptionChanged(option: ContextMenuOption) = Unit

    /**
     * Labels here use spaced units: 0 gives the no-goal text, 60 gives "1" plus the hour unit, and
     * 150 gives "2", the hour unit, "30" and the minute unit. The goal is saved and pushed on
     * every change, but setGoal runs only when the minutes differ from the last value, because it
     * restarts the timer job. A non-temporary change counts as Done and becomes the new fallback.
     */
    override fun onMinuteChanged(
        minute: Int,
        selectedValueByUser: Int?,
        temporary: Boolean
    ) {
        val duration =
            when (minute) {
                0 -> {
                    resources.getString(commons.string.PRACTICE_TRACKING_GOAL_NONE)
                }
                60 -> {
                    "1 ${resources.getString(commons.string.DURATION_HR)}"
                }
                in 61..240 -> {
                    val hours = minute / 60
                    val minutes = minute % 60
                    "$hours ${resources.getString(commons.string.DURATION_HR)} $minutes ${
                        resources.getString(
                            commons.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN
                        )
                    }"
                }
                else -> {
                    "$minute ${
                        resources.getString(
                            commons.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN
                        )
                    }"
                }
            }
        binding.tvTrackingGoalValue?.text = duration
        updateGoal(minute)
        if (selectedGoalAsMinuteByUser != minute) {
            setGoal()
        }
        selectedGoalAsMinuteByUser = minute
        if (!temporary) {
            isDoneButtonPressed = true
            oldSelectedGoalAsMinuteByUser = minute
        }
    }

    /**
     * Saves the minutes to TrackingManager first, then pushes the shared model, if any, to core.
     */
    private fun updateGoal(selectedMinute: Int) {
        TrackingManager.saveTrackingGoalSession(this, selectedMinute)
        val trackingModel = TrackingSession.practiceSessionModel

        if (trackingModel != null) {
            TrackingManager.sendActiveSessionToCore(this,
                trackingModel)
        }
    }

    /**
     * The goal row is excluded when undimming because editGoal did not dim it. An uncommitted
     * change opens the discard dialog, and the flag is cleared for the next edit.
     */
    override fun onDismiss() {
        dimViewsExceptDatePickerAffected(1.0f, true)
        if (!isDoneButtonPressed && oldSelectedGoalAsMinuteByUser != selectedGoalAsMinuteByUser) {
            showDiscardGoalChangesDialog()
        }
        isDoneButtonPressed = false
    }

    /**
     * Discard puts back the fallback minutes, saves them and rebuilds the goal views. Keep editing
     * reopens the goal dialog at the current minutes, converted to its position by integer
     * division by TrackingManager.GOAL_STEP.
     */
    private fun showDiscardGoalChangesDialog() {
        val title = getString(commons.string.DISCARD_CHANGES_TITLE)
        val message = getString(commons.string.DISCARD_CHANGES_SUBTITLE)
        val positiveText = getString(commons.string.GENERAL_DISCARD)
        val negativeText = getString(commons.string.GENERAL_KEEP_EDITING)

        val discardChangesDialog = BasicMaterialDialog.getInstance(title, message, icon = commons.drawable.ic_alert_discard, action1Title = positiveText, action2Title = negativeText)
        discardChangesDialog.setAction1ClickListener {
            val durationText = when (oldSelectedGoalAsMinuteByUser) {
                0 -> {
                    resources.getString(commons.string.PRACTICE_TRACKING_GOAL_NONE)
                }
                60 -> {
                    "1 ${resources.getString(commons.string.DURATION_HR)}"
                }
                in 61..240 -> {
                    val hours = oldSelectedGoalAsMinuteByUser / 60
                    val minutes = oldSelectedGoalAsMinuteByUser % 60
                    "$hours ${resources.getString(commons.string.DURATION_HR)} $minutes ${
                        resources.getString(
                            commons.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN
                        )
                    }"
                }
                else -> {
                    "$oldSelectedGoalAsMinuteByUser ${
                        resources.getString(
                            commons.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN
                        )
                    }"
                }
            }
            binding.tvTrackingGoalValue.text = durationText
            updateGoal(oldSelectedGoalAsMinuteByUser)
            setGoal()
            selectedGoalAsMinuteByUser = oldSelectedGoalAsMinuteByUser
            window.setDimAmount(0.0f)
        }
        discardChangesDialog.setAction2ClickListener {
            val goalDurationDialog = GoalDurationDialog.newInstance(selectedGoalAsMinuteByUser / TrackingManager.GOAL_STEP)
            goalDurationDialog.setDialogListener(this)
            goalDurationDialog.show(supportFragmentManager, "goal")
        }
        discardChangesDialog.show(supportFragmentManager, "discardChanges")
    }

    /**
     * Plus users, by stored flag or entitlement, always pass. Otherwise it returns whether the
     * checked date is less than 24 whole hours before initialStartDate, with the division
     * truncating. For an initial start of 18:00 and a new start of 17:30 the day before, the gap
     * is 24.5 hours, which truncates to 24, so the check fails. A later start gives a negative gap
     * and passes, as does a missing date.
     */
    private fun checkSessionLimit(isStartTime: Boolean = false): Boolean {
        val isPlus = SharedPreferencesUtils.getBoolean(this, "is_plus_user", false)
        val isLegacyPlusUser = PaywallSubscriptionManager.hasPlusEntitlement

        if (!isPlus && !isLegacyPlusUser) {
            val timeToCompare = if (isStartTime) {
                TrackingSession.practiceSessionModel?.startDate?.time
            } else {
                TrackingSession.practiceSessionModel?.endDate?.time
            }
            timeToCompare ?: return true
            val diff = initialStartDate.time - timeToCompare
            return (diff / (1000 * 60 * 60)) < 24
        } else {
            return true
        }
    }

    /**
     * Unlock opens the paywall and decline only closes the dialog.
     */
    private fun showDateIsTooFarDialogue() {
        val title = getString(commons.string.TRACKING_DATE_TOO_FAR_DIALOG_TITLE)
        val message = getString(commons.string.TRACKING_DATE_TOO_FAR_DIALOG_DESCRIPTION)
        val positiveButtonText = getString(commons.string.DIALOG_BUTTON_UNLOCK_WITH_PLUS)
        val negativeButtonText = getString(commons.string.DEVICE_SETTINGS_ACTIONSHEET_DECLINE)

        val alertDialog = BasicMaterialDialog.getInstance(title, message, icon = null, action1Title = positiveButtonText, action2Title = negativeButtonText, action1TitleColor = null)

        alertDialog.setAction1ClickListener { openPaywall() }
        alertDialog.setAction2ClickListener { }

        alertDialog.show(supportFragmentManager, "showAlertMergeFailed")

    }

    /**
     * The paywall opens only after runWithInternetCheck lets the block run.
     */
    private fun openPaywall() {
        NetworkDialogUtils.runWithInternetCheck(this) {
            PaywallActivity.launch(this, 0, true, "Onboarding-app-only", "General ad")
        }
    }

    /**
     * Pause and continue received from elsewhere refresh the buttons; an ended or deleted session
     * closes the screen, and other commands are ignored.
     */
    internal fun onPracticeTrackingCommand(command: PracticeTrackingCommand) {
        when (
            command
        ) {
            PracticeTrackingCommand.RECEIVE_PAUSE_EVENT -> updatePauseUI()
            PracticeTrackingCommand.RECEIVE_CONTINUE_EVENT -> updatePauseUI()
            PracticeTrackingCommand.SEND_ACTIVE_SESSION_ENDED -> finish()
            PracticeTrackingCommand.RECEIVE_DELETE_SESSION -> finish()
            else -> {}
        }
    }

    private fun editInstrument(fm: Fragment) = changeToFullFragment(fm, true)

    /**
     * Saves the current goal as the fallback before opening the dialog, at the position given by
     * dividing by TrackingManager.GOAL_STEP, and dims everything except the goal row.
     */
    private fun editGoal() {
        oldSelectedGoalAsMinuteByUser = selectedGoalAsMinuteByUser
        isDoneButtonPressed = false
        val fragment =
            GoalDurationDialog.newInstance(selectedGoalAsMinuteByUser / TrackingManager.GOAL_STEP)
        fragment.setDialogListener(this)
        fragment.show(
            supportFragmentManager, "goal"
        )
        dimViewsExceptDatePickerAffected(0.25f, true)
    }

    /**
     * Adds the fragment over fmFull and puts it on the back stack, so back removes it. The modal
     * set keeps the screen below still while the fragment slides in and out from the bottom.
     * commitAllowingStateLoss lets a commit after the state is saved go through instead of
     * throwing.
     */
    fun changeToFullFragment(fm: Fragment, useModalAnimation: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction().setReorderingAllowed(true)
        if (useModalAnimation) {
            transaction.setCustomAnimations(
                commons.anim.slide_in_bottom,
                commons.anim.slide_stay,
                commons.anim.slide_stay,
                commons.anim.slide_out_bottom
            )
        } else {
            transaction.setCustomAnimations(
                commons.anim.slide_in_bottom,
                commons.anim.slide_out_bottom,
                commons.anim.slide_in_bottom,
                commons.anim.slide_out_bottom
            )
        }
        transaction
            .add(
                binding.fmFull.id, fm
            )
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    /**
     * Pops every back-stack entry in one press, restoring the greeting header once, rather than
     * leaving the activity; with no entries the default back handling runs.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.getBackStackEntryCount() > 0) {
            val backStackCount: Int = supportFragmentManager.getBackStackEntryCount()
            for (i in 0 until backStackCount) {
                if (i == 0) {
                    setHeaderTitle()
                }
                supportFragmentManager.popBackStack()
            }
            return
        }
        super.onBackPressed()
    }

    /**
     * Shows the instrument name and stores it under "selected_instrument_by_user" in shared
     * preferences.
     */
    fun setEndPracticeTrackingInstrumentValue(string: String) {
        binding.tvEndPracticeTrackingInstrumentValue.text = string
        SharedPreferencesUtils.setString(this,
            "selected_instrument_by_user",
            string
        )
    }

    /**
     * Removes the instrument from both the local and the shared session models, shows the unknown
     * label, and pushes the shared model to core.
     */
    fun clearEndPracticeTrackingInstrument() {
        binding.tvEndPracticeTrackingInstrumentValue.text = getString(commons.string.GENERAL_UNKNOWN)
        practiceSession?.remove("instrumentForUser")
        TrackingSession.practiceSessionModel?.remove("instrumentForUser")
        TrackingSession.practiceSessionModel?.let { TrackingManager.sendActiveSessionToCore(this, it) }
    }

    /**
     * Closes with a slide-out to the bottom: API 34 and above registers it through
     * overrideActivityTransition, older versions through overridePendingTransition.
     */
    override fun finish() {
        super.finish()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            @Suppress("DEPRECATION")
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                0,
                commons.anim.slide_out_bottom
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, commons.anim.slide_out_bottom)
        }
    }

    private companion object {
        /**
         * The tag lets tryShowDisableAutoTrackingDialogAfterDelete detect a turn-off dialog that
         * is already showing.
         */
        const val DISABLE_AUTO_TRACKING_END_PRACTICE_TAG = "disableAutoTrackingEndPractice"
    }
}
