/*
 * Shows the screen after a practice session, with a streak calendar card, a practice level card
 * with a progress bar, confetti and a Done button, and may pop up an app icon unlock dialog. The
 * activity rebuilds the calendar and level models from local storage and from the cloud fetch
 * callbacks. It keeps them in Compose state so the screen recomposes whenever a callback replaces
 * them. The unlock check waits until both cloud refreshes have succeeded, unless fast unlock is
 * enabled. It runs at most once per screen, and the saved instance state carries its result across
 * recreation.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.fendebex.commons.R
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.home.v4.model.practice.PracticeCalendarRowModel
import com.fendebex.home.v4.model.practice.PracticeLevelCalculator
import com.fendebex.home.v4.model.practice.PracticeLevelRowModel
import com.fendebex.home.v4.model.practice.toPracticeStreakSnapshot
import com.fendebex.home.v4.practice.PracticeLevelShareLauncher
import com.fendebex.home.v4.practice.PracticeStreakCloudResumePolicy
import com.fendebex.home.v4.practice.StreakShareLauncher
import com.fendebex.pulse.ui.settings.SettingsActivity
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.tracking.ui.compose.PracticeLevelAppIconUnlockDialog
import com.fendebex.pulse.ui.tracking.util.PersonalHighScore
import com.fendebex.pulse.ui.tracking.util.PracticeLevelAppIconUnlockPolicy
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingLocalStorage
import com.fendebex.pulse.ui.tracking.util.RotatingNavBarTitle
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.utilities.paywall_promote.ForcedPaywallManager
import com.fendebex.pulse.utilities.review_manager.ReviewManager
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicBoolean
import android.graphics.Paint
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.fendebexFontFamily
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.util.snackbar_manager.snackbarBottomControl
import com.fendebex.home.utils.Utils
import com.fendebex.home.v4.compose.components.RoundedMaterialButton
import com.fendebex.home.v4.compose.row.StreakRow
import com.fendebex.home.v4.utils.HomeColors
import com.fendebex.home.v4.utils.LocalHomeColors
import com.fendebex.home.v4.utils.homeCardShape
import com.fendebex.home.v4.utils.rememberHomeColors
import com.fendebex.home.v4.utils.streakCardShape
import nl.dionsegijn.konfetti.KonfettiView

/**
 * Activity that owns the end-of-session state and passes plain models and callbacks to
 * EndSessionScreen, which holds no state of its own apart from remembered colors.
 */
class EndSessionActivity : AppCompatActivity() {

    /**
     * Set once consumeNewlyUnlockedLevel has been called, so a newly unlocked level is never
     * consumed twice; it survives recreation through the saved bundle.
     */
    private var appIconUnlockCheckCompleted = false
    /**
     * True between onSaveInstanceState and the next onResume; while set, maybeResolveAppIconUnlock
     * does nothing, because any result reached then would be missing from the bundle already
     * written.
     */
    private var hasSavedUnlockState = false
    /**
     * Both success flags must be true before the unlock check runs on the normal path; each is set
     * only by its own fetch callback.
     */
    private var practiceLevelCloudRefreshSucceeded = false
    private var streakCloudRefreshSucceeded = false
    /**
     * Starts true so the first calendar model reports the streak as loading until the cloud fetch
     * callback clears it.
     */
    private var isStreakCloudRefreshInProgress by mutableStateOf(true)
    private var practiceCalendarModel by mutableStateOf(buildInitialPracticeCalendarModel())
    /**
     * Null until refreshPracticeLevelModel runs in onCreate; while null, the level section is not
     * drawn.
     */
    private var practiceLevelModel by mutableStateOf<PracticeLevelRowModel?>(null)
    /**
     * A non-null value shows the unlock dialog; dismissing it sets this back to null.
     */
    private var appIconUnlockedLevel by mutableStateOf<Int?>(null)
    /**
     * Drives the screen confetti: after the prompt has been shown, the screen's own confetti is
     * turned off.
     */
    private var hasShownAppIconUnlockPrompt by mutableStateOf(false)
    /**
     * Fixed at restore time, so a dialog that is restored after recreation does not replay its
     * celebration.
     */
    private var shouldPlayAppIconUnlockCelebration = true
    /**
     * Atomic flag that lets the Done handling run only once, even on repeated taps; it also stops
     * any later unlock check.
     */
    private val doneClickHandled = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that views created during creation already
        // use it.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        // On API 34 and later, the open and close slide animations are registered once here; older
        // versions get the close animation from finish() instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_OPEN,
                R.anim.slide_in_bottom,
                0
            )
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                0,
                R.anim.slide_out_bottom
            )
        }

        setTheme()

        // Restore has to run before the first composition, because the dialog and confetti flags
        // read these fields.
        restoreAppIconUnlockState(savedInstanceState)
        // Only a fresh start marks the evaluation as pending; a recreated activity keeps the state
        // it had before.
        if (savedInstanceState == null) {
            PracticeLevelAppIconUnlockPolicy.markProductionEvaluationPending(this)
        }

        // The level model is built from locally cached data first, then the analytics and cloud
        // refreshes rebuild it when their callbacks arrive.
        practiceCalendarModel = buildPracticeCalendarModel()
        refreshPracticeLevelModel()
        refreshPracticeLevelAnalytics()
        refreshPracticeLevelFromCloud()
        refreshStreakObject()

        setContent {
            // rememberSaveable keeps the same randomly picked title across configuration changes
            // instead of drawing a new one.
            val stringForCard = rememberSaveable {
                RotatingNavBarTitle.getRandomTitleWithExclamation(this)
            }

            EndSessionScreen(
                title = stringForCard,
                calendarModel = practiceCalendarModel,
                levelModel = practiceLevelModel,
                showConfetti = !hasShownAppIconUnlockPrompt,
                onClose = ::onCloseClicked,
                onDone = ::onDoneClicked
            )

            // Drawn after the screen, so the dialog is composed over it and appears only while a
            // level is held in state.
            appIconUnlockedLevel?.let { level ->
                PracticeLevelAppIconUnlockDialog(
                    level = level,
                    showConfetti = shouldPlayAppIconUnlockCelebration,
                    onChangeAppIcon = ::openAppIconSettings,
                    onDone = ::dismissAppIconUnlockDialog
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resuming clears the saved-state guard, then retries the unlock check in case a fetch
        // callback arrived while the activity was paused.
        hasSavedUnlockState = false
        maybeResolveAppIconUnlock()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The flag is set before writing the bundle, so no unlock resolution can slip in between
        // saving and the next resume.
        hasSavedUnlockState = true
        outState.putBoolean(APP_ICON_UNLOCK_CHECK_COMPLETED_KEY, appIconUnlockCheckCompleted)
        outState.putBoolean(APP_ICON_UNLOCK_PROMPT_SHOWN_KEY, hasShownAppIconUnlockPrompt)
        // The level key is written only when a dialog is pending; restore uses whether the key is
        // present to tell null apart from a real level.
        appIconUnlockedLevel?.let { level ->
            outState.putInt(APP_ICON_UNLOCKED_LEVEL_KEY, level)
        }
        super.onSaveInstanceState(outState)
    }

    private fun refreshStreakObject() {
        isStreakCloudRefreshInProgress = true
        practiceCalendarModel = buildPracticeCalendarModel()
        // The model is rebuilt before and after the fetch. It first shows the loading state with
        // local data, then the fetched streak with loading cleared. A failed fetch marks the
        // streak for a later cloud sync and leaves the success flag false, which blocks the normal
        // unlock path.
        TrackingManager.fetchPracticeStreakObject { error ->
            if (error != null) {
                PracticeStreakCloudResumePolicy.markStreakNeedsCloudSync(
                    applicationContext
                )
            }
            isStreakCloudRefreshInProgress = false
            practiceCalendarModel = buildPracticeCalendarModel()
            streakCloudRefreshSucceeded = error == null
            maybeResolveAppIconUnlock()
        }
    }

    private fun refreshPracticeLevelModel() {
        // If no high score is loaded yet, the level starts from 0 minutes. The calculator's model
        // is copied to attach this activity's click and share handlers.
        val highScore = TrackingManager.personalHighScore?.totalPracticeSessionTimeInMinutes ?: 0
        practiceLevelModel = PracticeLevelCalculator.buildRowModel(
            context = this,
            totalPracticeMinutes = highScore
        ).copy(
            onClick = ::openPracticeLevelDetails,
            onShareClick = ::sharePracticeLevel
        )
    }

    private fun refreshPracticeLevelAnalytics() {
        PracticeLevelCalculator.refreshAnalytics(this) {
            // The rebuild is pushed to the UI thread because the analytics callback is not assumed
            // to arrive there.
            runOnUiThread { refreshPracticeLevelModel() }
        }
    }

    private fun refreshPracticeLevelFromCloud() {
        // This callback takes no error argument, so it marks the level refresh as succeeded
        // whenever it is invoked.
        PersonalHighScore.fetchPersonalHighScore(this) {
            refreshPracticeLevelModel()
            practiceLevelCloudRefreshSucceeded = true
            maybeResolveAppIconUnlock()
        }
    }

    private fun restoreAppIconUnlockState(savedInstanceState: Bundle?) {
        // With no bundle, all unlock state starts clean: the check is not done, there is no level,
        // and the prompt has not been shown.
        appIconUnlockCheckCompleted = savedInstanceState?.getBoolean(
            APP_ICON_UNLOCK_CHECK_COMPLETED_KEY,
            false
        ) ?: false
        appIconUnlockedLevel = savedInstanceState
            ?.takeIf { it.containsKey(APP_ICON_UNLOCKED_LEVEL_KEY) }
            ?.getInt(APP_ICON_UNLOCKED_LEVEL_KEY)
        // When the prompt-shown key is missing, a restored pending level counts as already shown.
        // For example, a bundle with only level 5 gives true for shown and false for celebration.
        hasShownAppIconUnlockPrompt = savedInstanceState?.getBoolean(
            APP_ICON_UNLOCK_PROMPT_SHOWN_KEY,
            appIconUnlockedLevel != null
        ) ?: (appIconUnlockedLevel != null)
        shouldPlayAppIconUnlockCelebration = !hasShownAppIconUnlockPrompt
    }

    private fun maybeResolveAppIconUnlock() {
        // Every guard must pass: the check has not run, no state has been saved since the last
        // resume, Done has not been handled, and the activity is alive and at least RESUMED.
        // Callbacks that arrive in any other state are dropped here and retried at the next
        // onResume.
        if (appIconUnlockCheckCompleted || hasSavedUnlockState || doneClickHandled.get() || isFinishing || isDestroyed || !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }

        // Fast unlock skips waiting for the cloud. Otherwise both the level and streak refreshes
        // must have succeeded, so the check runs on up-to-date totals.
        val shouldCheckUnlock = PracticeLevelAppIconUnlockPolicy.isFastUnlockEnabled(this) ||
            (practiceLevelCloudRefreshSucceeded && streakCloudRefreshSucceeded)

        if (shouldCheckUnlock) {
            // The check is marked complete before consuming, so this branch runs once even when
            // consume returns null.
            appIconUnlockCheckCompleted = true
            val unlockedLevel = PracticeLevelAppIconUnlockPolicy.consumeNewlyUnlockedLevel(this)
            if (unlockedLevel != null) {
                hasShownAppIconUnlockPrompt = true
            }
            appIconUnlockedLevel = unlockedLevel
        }
    }

    private fun dismissAppIconUnlockDialog() {
        // Clearing the level hides the dialog and lets the Close and Done buttons work again.
        appIconUnlockedLevel = null
    }

    private fun openAppIconSettings() {
        // The dialog is dismissed first so that coming back from settings does not show it again.
        dismissAppIconUnlockDialog()
        val intent = Intent(this, SettingsActivity::class.java).apply {
            putExtra("fragment_to_open", 3)
            putExtra("extra_open_app_icon_settings_directly", true)
        }
        startActivity(intent)
        // On every API level, this uses the older pending transition call for the settings
        // screen's slide-in.
        overridePendingTransition(com.fendebex.pulse.R.anim.slide_in_bottom, 0)
    }

    /**
     * Used only to seed the Compose state before onCreate replaces it: streak 0, no practiced
     * days, and loading shown.
     */
    private fun buildInitialPracticeCalendarModel(): PracticeCalendarRowModel {
        return PracticeCalendarRowModel(
            currentStreak = 0,
            practicedDays = emptySet(),
            isStreakCloudRefreshInProgress = true
        )
    }

    private fun buildPracticeCalendarModel(): PracticeCalendarRowModel {
        val streakUserObject = PracticeTrackingStreak.streakUserObject
        val snapshot = streakUserObject?.toPracticeStreakSnapshot()
        // A null user object or a negative streakDays both fall back to 0, so the calendar never
        // shows a negative streak.
        val currentStreak = streakUserObject?.streakDays?.takeIf { it >= 0 } ?: 0

        return PracticeCalendarRowModel(
            currentStreak = currentStreak,
            practicedDays = loadPracticedDays(),
            streak = snapshot,
            isStreakCloudRefreshInProgress = isStreakCloudRefreshInProgress,
            onSeeAllClick = ::openPracticeCalendar,
            onShareClick = ::sharePracticeStreak
        )
    }

    private fun openPracticeCalendar() {
        startActivity(Intent(this, TrackingCalendarActivity::class.java))
    }

    private fun openPracticeLevelDetails() {
        startActivity(PracticeLevelActivity.createIntent(this))
    }

    private fun sharePracticeStreak() {
        StreakShareLauncher.launch(lifecycleScope, this)
    }

    private fun sharePracticeLevel() {
        // Sharing needs a built level model; it does nothing while the model is still null.
        practiceLevelModel?.let {
            PracticeLevelShareLauncher.launch(lifecycleScope, this, it)
        }
    }

    private fun loadPracticedDays(): Set<LocalDate> {
        val sessions = PracticeTrackingLocalStorage.loadPracticeSessionsFromFile(this)

        // Each session maps to the local date of its end time, or of its start time if there is no
        // end. Sessions with neither are dropped. The set removes duplicates, so two sessions
        // ending on the same day count as one practiced day.
        return sessions
            .orEmpty()
            .mapNotNull { session ->
                session.endDateMillis?.let { date ->
                    Instant.ofEpochMilli(date).atZone(ZoneId.systemDefault()).toLocalDate()
                }
                    ?: session.startDateMillis?.let { date ->
                        Instant.ofEpochMilli(date).atZone(ZoneId.systemDefault()).toLocalDate()
                    }
            }
            .toSet()
    }

    private fun onCloseClicked() {
        // Close is ignored while the unlock dialog is open, so the dialog must be dealt with
        // first.
        if (appIconUnlockedLevel == null) {
            finish()
        }
    }

    private fun onDoneClicked() {
        // Done is ignored while the dialog is open, and compareAndSet lets only the first accepted
        // tap through.
        if (appIconUnlockedLevel != null || !doneClickHandled.compareAndSet(false, true)) {
            return
        }

        // Count this completed practice for the forced paywall
        val forcedPaywallManager = ForcedPaywallManager(this)
        forcedPaywallManager.setDonePracticeCount()

        // Check for in-app review trigger
        val isReviewTestStatus = SharedPreferencesUtils.getBoolean(this,
            "in_app_review_test_status", false)
        val reviewManager = ReviewManager(this, isReviewTestStatus)

        // The review manager decides what happens next. If the user agrees to review, the screen
        // just closes. Otherwise the forced paywall may open behind an internet check, and the
        // screen then closes either way.
        reviewManager.checkAndTriggerReview(
            clickedYes = {
                finish()
            },
            noInAppReviewWillTrigger = {
                if (ForcedPaywallManager(this).shouldShowForcedPaywall(
                        isAfterWhatsNewScreen = false,
                        isDonePressed = true
                    )
                ) {
                    NetworkDialogUtils.runWithInternetCheck(this) {
                        val intent = Intent(this, PaywallActivity::class.java).apply {
                            putExtra(
                                "from_key",
                                1899
                            )
                        }
                        startActivity(intent)
                    }
                }
                finish()
            }
        )
    }

    private fun setTheme() {
        SystembarUtils.applyThemeAwareSystemBars(this, true)
    }

    /**
     * On API 34 and later, the close animation registered in onCreate applies. Older versions set
     * it here, after super.finish().
     */
    override fun finish() {
        super.finish()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransition(0, R.anim.slide_out_bottom)
        }
    }

    private companion object {
        const val APP_ICON_UNLOCK_PROMPT_SHOWN_KEY = "app-icon-unlock-prompt-shown"
        const val APP_ICON_UNLOCK_CHECK_COMPLETED_KEY = "app-icon-unlock-check-completed"
        const val APP_ICON_UNLOCKED_LEVEL_KEY = "app-icon-unlocked-level"
    }
}

/**
 * Line height equals the font size and font padding is turned off, so the title sits tightly and
 * is centered vertically in the 48dp header row.
 */
private val EndSessionSectionTitleStyle = TextStyle(
    fontSize = 22.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = fendebexFontFamily,
    lineHeight = 22.sp,
    platformStyle = PlatformTextStyle(includeFontPadding = false),
)

// Draws a rounded bar with a soft shadow in the given color behind the content.
private fun Modifier.drawEndSessionPracticeLevelGlow(color: Color): Modifier =
    this.drawBehind {
        // The shadow blur radius is 2dp in pixels, with no offset, so the glow spreads evenly on
        // all sides.
        val shadowPx = 2.dp.toPx()
        // Half the height rounds the ends into a pill; the 5dp progress bar gets a 2.5dp corner
        // radius.
        val radius = size.height / 2f
        drawContext.canvas.nativeCanvas.drawRoundRect(
            0f,
            0f,
            size.width,
            size.height,
            radius,
            radius,
            Paint().apply {
                isAntiAlias = true
                this.color = color.toArgb()
                setShadowLayer(shadowPx, 0f, 0f, color.toArgb())
            },
        )
    }

/**
 * Keyed on the home colors, so the page, card and muted-control colors are recomputed only when
 * the theme colors change.
 */
@Composable
private fun rememberEndSessionPracticeColors(colors: HomeColors) =
    remember(colors) {
        EndSessionPracticeColors(
            page = colors.neutral200,
            card = colors.neutral100,
            mutedControl = colors.neutral600,
        )
    }

/**
 * Stateless screen: all data and actions come from the caller, and the home colors are provided to
 * every child through LocalHomeColors.
 */
@Composable
fun EndSessionScreen(
    title: String,
    calendarModel: PracticeCalendarRowModel,
    levelModel: PracticeLevelRowModel?,
    showConfetti: Boolean,
    onClose: () -> Unit,
    onDone: () -> Unit,
) {
    val colors = rememberHomeColors()
    val practiceColors = rememberEndSessionPracticeColors(colors)
    CompositionLocalProvider(LocalHomeColors provides colors) {
        // Window insets are set to zero, so the content runs edge to edge; the Done bar adds the
        // navigation bar inset itself.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                FendebexTopAppBar(
                    title = title,
                    variant = FendebexTopAppBarVariant.Medium,
                    colors = FendebexTopAppBarColors(
                        practiceColors.page,
                        practiceColors.page,
                        colors.sbTextColor,
                        colors.sbTextColor,
                        colors.sbTextColor,
                        colors.neutral500,
                        practiceColors.page,
                    ),
                    navigationType = FendebexTopAppBarNavigationType.Close,
                    onNavigationClick = onClose,
                )
            },
            bottomBar = {
                EndSessionDoneButton(
                    onDone = onDone,
                    pageColor = practiceColors.page,
                    buttonColor = colors.defaultHighlightColor,
                    contentColor = Color.White,
                )
            },
            containerColor = practiceColors.page,
            contentWindowInsets = WindowInsets(0.dp),
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(practiceColors.page)
                    .padding(innerPadding),
            ) {
                // The confetti is attached to the window's root view, not laid out in this Box, so
                // dropping it from composition removes it again.
                if (showConfetti) {
                    EndSessionConfetti()
                }
                EndSessionContent(
                    calendarModel = calendarModel,
                    levelModel = levelModel,
                    colors = practiceColors,
                )
            }
        }
    }
}

@Composable
private fun EndSessionContent(
    calendarModel: PracticeCalendarRowModel,
    levelModel: PracticeLevelRowModel?,
    colors: EndSessionPracticeColors,
) {
    // The column scrolls so that both cards stay reachable on short screens above the fixed Done
    // bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .fendebexHorizontalSafeAreaPadding()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        EndSessionPracticeCalendarRow(
            model = calendarModel,
            practiceColors = colors,
        )
        Spacer(modifier = Modifier.height(28.dp))
        // The level section is drawn only after the activity has built a level model.
        if (levelModel != null) {
            EndSessionPracticeLevelRow(
                model = levelModel,
                practiceColors = colors,
            )
        }
    }
}

@Composable
private fun EndSessionPracticeCalendarRow(
    model: PracticeCalendarRowModel,
    practiceColors: EndSessionPracticeColors,
) {
    val colors = LocalHomeColors.current
    EndSessionSectionHeader(
        title = stringResource(id = R.string.HOME_CARD_PRACTICE_CALENDAR),
        onSeeAllClick = model.onSeeAllClick,
        onShareClick = model.onShareClick,
    )
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clip(streakCardShape),
        shape = streakCardShape,
        colors = CardDefaults.cardColors(containerColor = practiceColors.card),
    ) {
        // The shared StreakRow reads neutral100 and neutral600 from LocalHomeColors. Overriding
        // them here makes it draw with this screen's card and muted colors without changing the
        // row.
        CompositionLocalProvider(
            LocalHomeColors provides colors.copy(
                neutral100 = practiceColors.card,
                neutral600 = practiceColors.mutedControl,
            ),
        ) {
            StreakRow(
                model = model,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun EndSessionPracticeLevelRow(
    model: PracticeLevelRowModel,
    practiceColors: EndSessionPracticeColors,
) {
    val colors = LocalHomeColors.current
    val xpColor = Color(model.accentColor)
    val onClick = model.onClick
    EndSessionSectionHeader(
        title = model.title,
        onSeeAllClick = onClick,
        onShareClick = model.onShareClick,
    )
    // The card is clickable only when the model has a click handler. The same handler backs the
    // header's see-all arrow.
    val cardModifier = Modifier
        .fillMaxWidth()
        .clip(homeCardShape)
        .let { base -> if (onClick != null) base.clickable(onClick = onClick) else base }
        .background(practiceColors.card)
    Column(
        modifier = cardModifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = model.levelName,
                    color = colors.sbTextColor,
                    style = FendebexTypography.bodySemiBold.copy(fontSize = 12.sp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Text(
                    text = model.totalPracticeHours,
                    modifier = Modifier.padding(top = 6.dp),
                    color = colors.sbTextColor,
                    style = FendebexTypography.headlineMediumMerriweatherBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    text = model.totalPracticeHoursTitle,
                    modifier = Modifier.padding(top = 2.dp),
                    color = colors.sbTextColor,
                    style = FendebexTypography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
            Spacer(modifier = Modifier.width(16.dp))
            Box(
                modifier = Modifier.size(60.dp),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(model.iconResId),
                    contentDescription = null,
                    modifier = Modifier.size(60.dp),
                )
            }
        }
        // Three layers are stacked in a 5dp box: the full-width muted track, the accent fill and a
        // small dot in the card color at the center.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .height(5.dp),
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .height(5.dp)
                    .clip(homeCardShape)
                    .background(practiceColors.mutedControl),
            )
            // Progress is clamped to 0..1 before sizing, so 1.4 fills the track and -0.2 draws
            // nothing. The glow comes before the clip, so its shadow is not cut off by the rounded
            // shape.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxWidth(model.progress.coerceIn(0f, 1f))
                    .height(5.dp)
                    .drawEndSessionPracticeLevelGlow(xpColor)
                    .clip(homeCardShape)
                    .background(xpColor),
            )
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(4.dp)
                    .clip(CircleShape)
                    .background(practiceColors.card),
            )
        }
        Text(
            text = model.nextLevelText,
            modifier = Modifier.padding(top = 8.dp),
            color = colors.sbTextColor,
            style = FendebexTypography.bodySmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

@Composable
private fun EndSessionSectionHeader(
    title: String,
    onSeeAllClick: (() -> Unit)?,
    onShareClick: (() -> Unit)?,
) {
    val colors = LocalHomeColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When a see-all action exists, the title and arrow share one clickable row, so tapping
        // either opens the details.
        Row(
            modifier = if (onSeeAllClick != null) {
                Modifier.clickable(onClick = onSeeAllClick)
            } else {
                Modifier
            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                color = colors.sbTextColor,
                style = EndSessionSectionTitleStyle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            if (onSeeAllClick != null) {
                Box(
                    modifier = Modifier.size(48.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_home_see_all),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Color.Unspecified,
                    )
                }
            }
        }
        // Share is a separate 48dp touch target to the right of the title row, shown only when a
        // share action is given.
        if (onShareClick != null) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clickable(onClick = onShareClick),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_share),
                    contentDescription = null,
                    modifier = Modifier.size(
                        width = 18.dp,
                        height = 20.dp,
                    ),
                    tint = colors.sbTextColor,
                )
            }
        }
    }
}

@Composable
private fun EndSessionConfetti() {
    val view = LocalView.current

    // A classic view is added on top of the Compose hierarchy because the confetti library draws
    // into a View. Keying on the host view rebuilds it if the view changes.
    DisposableEffect(view) {
        val konfettiView = KonfettiView(view.context)
        konfettiView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        // Adding it as the last child of the root view group makes it draw over earlier children.
        // If the root is not a ViewGroup, the view is never attached and the start check skips the
        // confetti.
        val root = view.rootView as? ViewGroup
        val startRunnable = Runnable {
            if (konfettiView.isAttachedToWindow) {
                Utils.startRainingConfettiDefaultColor(view.context, konfettiView)
            }
        }

        root?.addView(konfettiView)
        // Starting is posted and checks attachment first, so the rain begins only once the view is
        // in a window.
        konfettiView.post(startRunnable)

        // On dispose, a pending start is cancelled and the view is detached, so leaving
        // composition leaves no confetti view behind.
        onDispose {
            konfettiView.removeCallbacks(startRunnable)
            (konfettiView.parent as? ViewGroup)?.removeView(konfettiView)
        }
    }
}

@Composable
private fun EndSessionDoneButton(
    onDone: () -> Unit,
    pageColor: Color,
    buttonColor: Color,
    contentColor: Color,
) {
    // Bottom padding is the navigation bar inset plus 16dp; with a 24dp inset, for example, the
    // button sits 40dp above the screen's bottom edge.
    Column(
        modifier = Modifier
            .snackbarBottomControl()
            .fillMaxWidth()
            .background(pageColor)
            .fendebexHorizontalSafeAreaPadding()
            .padding(
                start = 16.dp,
                top = 6.dp,
                end = 16.dp,
                bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() +
                    16.dp,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val doneText = stringResource(id = R.string.DEVICE_FIRMWARE_UPDATE_DONE_BUTTON_TITLE)
        RoundedMaterialButton(
            text = doneText,
            onClick = onDone,
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            containerColor = buttonColor,
            contentColor = contentColor,
        )
    }
}
