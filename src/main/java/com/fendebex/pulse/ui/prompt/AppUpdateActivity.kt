/*
 * Steps through four prompt fragments in one container, with back, next and finish buttons whose
 * visibility follows the current position. Each forward step increments currentPositionScreen,
 * refreshes the buttons and replaces the fragment on the back stack. Back pops one entry and
 * decrements the counter, so the counter and the back stack depth stay in step. The position is
 * saved with the instance state, while the fragment manager restores the fragments themselves.
 * Finish returns RESULT_OK with an open_paywall flag and closes the activity.
 */
package com.fendebex.pulse.ui.prompt

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.VersionUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.base.BaseActivity
import kotlin.ranges.coerceIn

/**
 * Shows a sequence of prompt screens; finishing asks the caller to open the paywall.
 */
class AppUpdateActivity : BaseActivity(), View.OnClickListener {

    private lateinit var btnNext: TextView
    private lateinit var btnFinish: TextView
    private lateinit var btnBack: TextView

    // The position of current prompt fragment
    private var currentPositionScreen = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so the activity's views are created with it.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prompt)
        // Lay out content behind the status bar
        this.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        if (VersionUtils.isLollipopOrUp()) {
            window.statusBarColor = Color.TRANSPARENT
        }
        // Hidden here and hidden again on each focus gain in onWindowFocusChanged.
        SystembarUtils.hideNavigationBar(this)

        initView(savedInstanceState)
        initListener()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            SystembarUtils.hideNavigationBar(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(STATE_CURRENT_SCREEN, currentPositionScreen)
        super.onSaveInstanceState(outState)
    }

    private fun initView(savedInstanceState: Bundle?) {
        btnNext = findViewById(R.id.btnNext)
        btnFinish = findViewById(R.id.btnFinish)
        btnBack = findViewById(R.id.btnBack)
        // Only the index is restored, and coerceIn keeps a saved value within 0..3, the range
        // createScreen accepts. On a fresh start the first screen is added; on recreation the
        // fragment manager brings back the existing back stack, so adding a screen would stack a
        // duplicate.
        currentPositionScreen = savedInstanceState?.getInt(STATE_CURRENT_SCREEN, 0)?.coerceIn(0, SCREEN_COUNT - 1) ?: 0
        updateButtonControl()
        if (savedInstanceState == null) nextToScreen(createScreen(0))
    }

    private fun initListener() {
        btnNext.setOnClickListener(this)
        btnFinish.setOnClickListener(this)
        btnBack.setOnClickListener(this)
    }

    override fun onBackPressed() {
        // Popping at position 0 would empty the container, because the first screen is on the back
        // stack too, so back does nothing there; it also does nothing once state is saved. Back
        // never finishes the activity.
        if (currentPositionScreen != 0 && !supportFragmentManager.isStateSaved) {
            // The counter drops only when a pop actually happened, keeping it one less than the
            // back stack depth.
            if (supportFragmentManager.popBackStackImmediate()) {
                --currentPositionScreen
                updateButtonControl()
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnNext -> {
                // Ignored on the last screen, and after state is saved, when committing a
                // transaction would throw.
                if (currentPositionScreen < (SCREEN_COUNT - 1) && !supportFragmentManager.isStateSaved) {
                    ++currentPositionScreen
                    updateButtonControl()
                    nextToScreen(createScreen(currentPositionScreen))
                }
            }
            R.id.btnFinish -> {
                val returnIntent = Intent().putExtra("open_paywall", true)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
            R.id.btnBack -> {
                onBackPressed()
            }
        }
    }

    /**
     * Maps a position to a new fragment instance; anything outside 0..3 throws through error.
     */
    private fun createScreen(position: Int): Fragment {
        return when (position) {
            0 -> PromptFirstFragment()
            1 -> PromptSecondFragment()
            2 -> PromptThirdFragment()
            3 -> PromptForthFragment()
            else -> error("Invalid prompt screen: $position")
        }
    }

    private fun nextToScreen(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out)
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit()
    }

    private fun updateButtonControl() {
        // Example: at position 3, back and finish show and next hides; at 0, only next shows.
        btnBack.visibility = if (currentPositionScreen <= 0) View.GONE else View.VISIBLE
        val hideNextButton = currentPositionScreen >= (SCREEN_COUNT - 1)
        btnNext.visibility = if (hideNextButton) View.GONE else View.VISIBLE
        btnFinish.visibility = if (hideNextButton) View.VISIBLE else View.GONE
    }

    companion object {
        private const val SCREEN_COUNT = 4
        private const val STATE_CURRENT_SCREEN = "current_prompt_screen"
    }
}
