/*
 * Shows the streak-goal fragment on its own screen, and when the fragment reports a save, returns
 * RESULT_OK to the caller and closes.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.tracking.ui.fragment.UserStreakGoalFragment

class ChangeStreakGoalActivity : AppCompatActivity(), UserStreakGoalFragment.StreakGoalSelectionHost {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so its theming comes ahead of view creation.
        ThemeManager.applyTheme(this)
        super.onCreate(savedInstanceState)
        SystembarUtils.applyThemeAwareSystemBars(this, false)
        setContentView(R.layout.activity_change_streak_goal)

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, which a new replace would discard.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.streak_goal_fragment_container,
                    UserStreakGoalFragment()
                )
                .commitNow()
        }
    }

    /**
     * The fragment calls this through the host interface; the empty Intent carries only the OK
     * result.
     */
    override fun onStreakGoalSaved() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }
}
