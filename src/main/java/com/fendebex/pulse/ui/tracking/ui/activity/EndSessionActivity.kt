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

class EndSessionActivity : AppCompatActivity() {

    private var appIconUnlockCheckCompleted = false
    private var hasSavedUnlockState = false
    private var practiceLevelCloudRefreshSucceeded = false
    private var streakCloudRefreshSucceeded = false
    private var isStreakCloudRefreshInProgress by mutableStateOf(true)
    private var practiceCalendarModel by mutableStateOf(buildInitialPracticeCalendarModel())
    private var practiceLevelModel by mutableStateOf<PracticeLevelRowModel?>(null)
    private var appIconUnlockedLevel by mutableStateOf<Int?>(null)
    private var hasShownAppIconUnlockPrompt by mutableStateOf(false)
    private var shouldPlayAppIconUnlockCelebration = true
    private val doneClickHandled = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so the first inflation uses it.
        ThemeManager.applyTheme(CommonAppContext.getContext())
        super.onCreate(savedInstanceState)
        // On Android 14 and up, transitions are declared once here. Older versions set the exit
        // animation in finish().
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

        restoreAppIconUnlockState(savedInstanceState)
        // Marked only on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null) {
            PracticeLevelAppIconUnlockPolicy.markProductionEvaluationPending(this)
        }

        practiceCalendarModel = buildPracticeCalendarModel()
        refreshPracticeLevelModel()
        refreshPracticeLevelAnalytics()
        refreshPracticeLevelFromCloud()
        refreshStreakObject()

        setContent {
            // rememberSaveable keeps the same random title across recreation.
            val stringForCard = rememberSaveable {
                RotatingNavBarTitle.getRandomTitleWithExclamation(this)
            }

            EndSessionScreen(
                titleText = stringForCard,
                practiceCalendarModel = practiceCalendarModel,
                practiceLevelModel = practiceLevelModel,
                enableDoneButton = !hasShownAppIconUnlockPrompt,
                onCloseClicked = ::onCloseClicked,
                onDoneClicked = ::onDoneClicked
            )

            // Only shown while a level is set. Dismissing the dialog or opening settings clears
            // it.
            appIconUnlockedLevel?.let { level ->
                PracticeLevelAppIconUnlockDialog(
                    level = level,
                    playCelebration = shouldPlayAppIconUnlockCelebration,
                    onOpenSettings = ::openAppIconSettings,
                    onDismiss = ::dismissAppIconUnlockDialog
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared on resume so checks held back after onSaveInstanceState can run again.
        hasSavedUnlockState = false
        maybeResolveAppIconUnlock()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Set first so callbacks arriving after this point don't change state that is already
        // saved.
        hasSavedUnlockState = true
        outState.putBoolean(APP_ICON_UNLOCK_CHECK_COMPLETED_KEY, appIconUnlockCheckCompleted)
        outState.putBoolean(APP_ICON_UNLOCK_PROMPT_SHOWN_KEY, hasShownAppIconUnlockPrompt)
        appIconUnlockedLevel?.let { level ->
            outState.putInt(APP_ICON_UNLOCKED_LEVEL_KEY, level)
        }
        super.onSaveInstanceState(outState)
    }

    private fun refreshStreakObject() {
        isStreakCloudRefreshInProgress = true
        practiceCalendarModel = buildPracticeCalendarModel()
        TrackingManager.fetchPracticeStreakObject { error ->
            if (error != null) {
                // A failed fetch is flagged so the streak can be synced from the cloud later.
                PracticeStreakCloudResumePolicy.markStreakNeedsCloudSync(
                    applicationContext
                )
            }
            // Cleared before rebuilding so the new calendar model no longer shows loading.
            isStreakCloudRefreshInProgress = false
            practiceCalendarModel = buildPracticeCalendarModel()
            streakCloudRefreshSucceeded = error == null
            maybeResolveAppIconUnlock()
        }
    }

    private fun refreshPracticeLevelModel() {
        // With no high score yet, the level is built from 0 minutes.
        val highScore = TrackingManager.getPersonalHighScore()?.totalPracticeSessionTimeInMinutes ?: 0
        practiceLevelModel = PracticeLevelCalculator.buildRowModel(
            context = this,
            totalPracticeSessionTimeInMinutes = highScore
        ).copy(
            onOpenClicked = ::openPracticeLevelDetails,
            onShareClicked = ::sharePracticeLevel
        )
    }

    private fun refreshPracticeLevelAnalytics() {
        PracticeLevelCalculator.refreshAnalytics(this) {
            // The callback is moved to the main thread before it updates Compose state.
            runOnUiThread { refreshPracticeLevelModel() }
        }
    }

    private fun refreshPracticeLevelFromCloud() {
        PersonalHighScore.fetchPersonalHighScore(this) {
            refreshPracticeLevelModel()
            practiceLevelCloudRefreshSucceeded = true
            maybeResolveAppIconUnlock()
        }
    }

    private fun restoreAppIconUnlockState(savedInstanceState: Bundle?) {
        appIconUnlockCheckCompleted = savedInstanceState?.getBoolean(
            APP_ICON_UNLOCK_CHECK_COMPLETED_KEY,
            false
        ) ?: false
        // Checked with containsKey because getInt returns 0 for a missing key, which would read as
        // a real level.
        appIconUnlockedLevel = savedInstanceState
            ?.takeIf { it.containsKey(APP_ICON_UNLOCKED_LEVEL_KEY) }
            ?.getInt(APP_ICON_UNLOCKED_LEVEL_KEY)
        // With no saved flag, a restored level counts as a prompt already shown.
        hasShownAppIconUnlockPrompt = savedInstanceState?.getBoolean(
            APP_ICON_UNLOCK_PROMPT_SHOWN_KEY,
            appIconUnlockedLevel != null
        ) ?: (appIconUnlockedLevel != null)
        // The celebration plays only the first time the dialog appears, not when it is rebuilt
        // after recreation.
        shouldPlayAppIconUnlockCelebration = !hasShownAppIconUnlockPrompt
    }

    private fun maybeResolveAppIconUnlock() {
        // Skips the check once it has run, after state has been saved, after Done, or while not
        // resumed. A cloud callback that lands while paused does nothing here; onResume calls this
        // again.
        if (appIconUnlockCheckCompleted || hasSavedUnlockState || doneClickHandled.get() || isFinishing || isDestroyed || !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }

        // Unless fast unlock is on, both the practice-level and the streak refresh must have
        // succeeded before unlocks are evaluated.
        val shouldCheckUnlock = PracticeLevelAppIconUnlockPolicy.isFastUnlockEnabled(this) ||
            (practiceLevelCloudRefreshSucceeded && streakCloudRefreshSucceeded)

        if (shouldCheckUnlock) {
            // Marked before consuming, so the consumed level is handled once and a later callback
            // cannot evaluate again.
            appIconUnlockCheckCompleted = true
            val unlockedLevel = PracticeLevelAppIconUnlockPolicy.consumeNewlyUnlockedLevel(this)
            if (unlockedLevel != null) {
                // Stays true after the dialog is dismissed, so Done remains disabled from then on.
                hasShownAppIconUnlockPrompt = true
            }
            appIconUnlockedLevel = unlockedLevel
        }
    }

    private fun dismissAppIconUnlockDialog() {
        appIconUnlockedLevel = null
    }

    private fun openAppIconSettings() {
        dismissAppIconUnlockDialog()
        val intent = Intent(this, SettingsActivity::class.java).apply {
            putExtra("fragment_to_open", 3)
            putExtra("extra_open_app_icon_settings_directly", true)
        }
        startActivity(intent)
        overridePendingTransition(com.fendebex.pulse.R.anim.slide_in_bottom, 0)
    }

    /**
     * Starts in loading state with no streak until the first real build.
     */
    private fun buildInitialPracticeCalendarModel(): PracticeCalendarRowModel {
        return PracticeCalendarRowModel(
            currentStreak = 0,
            practicedDays = emptySet(),
            isLoading = true
        )
    }

    private fun buildPracticeCalendarModel(): PracticeCalendarRowModel {
        val streakUserObject = PracticeTrackingStreak.streakUserObject
        val snapshot = streakUserObject?.toPracticeStreakSnapshot()
        // A missing or negative streak count shows as 0.
        val currentStreak = streakUserObject?.streakDays?.takeIf { it >= 0 } ?: 0

        return PracticeCalendarRowModel(
            currentStreak = currentStreak,
            practicedDays = loadPracticedDays(),
            streakSnapshot = snapshot,
            isLoading = isStreakCloudRefreshInProgress,
            onOpenClicked = ::openPracticeCalendar,
            onShareClicked = ::sharePracticeStreak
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
        practiceLevelModel?.let {
            PracticeLevelShareLauncher.launch(lifecycleScope, this, it)
        }
    }

    /**
     * Dates each session by its end time, or by its start time if there is no end, in the device
     * time zone. Sessions with neither are dropped. The set keeps one entry per day, however many
     * sessions fell on it.
     */
    private fun loadPracticedDays(): Set<LocalDate> {
        val sessions = PracticeTrackingLocalStorage.loadPracticeSessionsFromFile(this)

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
        // Close does nothing while the unlock dialog is open.
        if (appIconUnlockedLevel == null) {
            finish()
        }
    }

    private fun onDoneClicked() {
        // Ignored while the unlock dialog is open. compareAndSet runs the Done flow once even on
        // repeated taps.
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

        // On success it just finishes. On failure it may open the paywall behind an internet
        // check, and finishes either way.
        reviewManager.checkAndTriggerReview(
            onSuccess = {
                finish()
            },
            onFailure = {
                if (ForcedPaywallManager(this).shouldShowForcedPaywall(
                        isUserClosesPaywall = false,
                        isAfterPracticeComplete = true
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

    override fun finish() {
        super.finish()
        // Must run after super.finish() for the pending transition to take effect.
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
