/*
 * Shows a practice-level details screen built from the cached total practice minutes and keeps it
 * current as newer data arrives. onCreate builds the model at once from the cached high score. It
 * then starts an analytics refresh and, for registered users only, a high-score fetch, and each
 * completion rebuilds the model from TrackingManager's cached value. The model and the
 * top-musician text are Compose state, so each rebuild recomposes the screen. Closing this screen
 * and opening settings both use bottom slide transitions.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.home.v4.compose.PracticeLevelDetailsScreen
import com.fendebex.home.v4.model.practice.PracticeLevelCalculator
import com.fendebex.home.v4.model.practice.PracticeLevelRowModel
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.SettingsActivity
import com.fendebex.pulse.ui.tracking.util.PersonalHighScore
import com.fendebex.pulse.ui.tracking.util.TrackingManager

class PracticeLevelActivity : AppCompatActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, PracticeLevelActivity::class.java)
        }
    }

    /**
     * The screen draws nothing while this is null; onCreate fills it before setContent, so the
     * first composition already has a model.
     */
    private var model by mutableStateOf<PracticeLevelRowModel?>(null)
    private var topMusicianText by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the theme is in place when the base class sets up the
        // activity.
        ThemeManager.applyTheme(this)
        super.onCreate(savedInstanceState)
        setupWindowAndTheme()

        refreshModelFromCurrentHighScore()
        refreshPracticeLevelAnalytics()
        refreshHighScoreWhenPossible()
        setContent {
            model?.let { level ->
                PracticeLevelDetailsScreen(
                    level,
                    topMusicianText,
                    { finish() },
                    ::openAppIconSettings,
                )
            }
        }
    }

    private fun refreshHighScoreWhenPossible() {
        // Unregistered users skip the fetch and keep whatever score is already cached, or zero
        // minutes.
        if (!ParseUtils().isRegistered()) return

        PersonalHighScore.fetchPersonalHighScore(this) {
            refreshModelFromCurrentHighScore()
        }
    }

    private fun refreshPracticeLevelAnalytics() {
        PracticeLevelCalculator.refreshAnalytics(this) {
            // The rebuild is posted to the UI thread because it writes Compose state read by the
            // screen.
            runOnUiThread {
                refreshModelFromCurrentHighScore()
            }
        }
    }

    private fun refreshModelFromCurrentHighScore() {
        // A missing high score counts as 0 minutes, so a row model is always built.
        val minutes = TrackingManager.personalHighScore?.totalPracticeSessionTimeInMinutes ?: 0
        val row = PracticeLevelCalculator.buildRowModel(this, minutes)
        model = row
        // The percentage text is taken from the level of the row just built, so the text and the
        // model stay in step.
        topMusicianText = PracticeLevelCalculator.getMusicianPercentageTextForLevel(this, row.level)
    }

    private fun openAppIconSettings() {
        val intent = Intent(this, SettingsActivity::class.java).apply {
            // These extras choose a settings fragment and ask it to open app-icon settings
            // directly; the keys must match what SettingsActivity reads.
            putExtra("fragment_to_open", 3)
            putExtra("extra_open_app_icon_settings_directly", true)
        }
        startActivity(intent)
        // Settings slides in from the bottom, and this screen has no exit animation.
        overridePendingTransition(R.anim.slide_in_bottom, 0)
    }

    private fun setupWindowAndTheme() {
        val isLightTheme = ColorsUtil.isSystemLight(this)
        val neutral200Color = ColorsUtil.resolveColorInt(this, com.fendebex.commons.R.attr.neutral200)
        SystembarUtils.setEdgeToEdge(this, true, false)
        SystembarUtils.setStatusBarIconsTheme(this)
        SystembarUtils.setNavigationBarColor(this, neutral200Color, isLightTheme)
        SystembarUtils.setStatusBarTransparent(this, isLightTheme)
        SystembarUtils.hideNavigationBar(this)
        // Lets content draw behind the system bars, in line with the edge-to-edge setup above.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun finish() {
        super.finish()
        // Every way of closing, including the screen's own close callback, gets the
        // slide-out-to-bottom exit.
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }
}
