/*
 * Hosts the instrument editor fragment in a full-screen container built in code. Its companion
 * builds the intents that open the screen for adding or for editing. Any extras on the launching
 * intent become the fragment's arguments. The launch helpers slide the screen in from the bottom,
 * and finish slides it back out.
 */
package com.fendebex.pulse.ui.instruments.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.instruments.fragment.InstrumentEditorFragment
import com.fendebex.commons.R as CommonsR

class AddInstrumentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so the activity's views are created with it.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)

        // The container needs a fixed id so the fragment manager can put the fragment back into it
        // after the activity is recreated.
        val container = FragmentContainerView(this).apply {
            id = R.id.add_instrument_fragment_container
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        setContentView(container)

        // On recreation the fragment manager restores the existing editor, so adding one again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.add_instrument_fragment_container,
                    InstrumentEditorFragment().apply {
                        // Extras pass through unchanged. For an intent from createEditIntent, that
                        // means the editing flag set to true and the instrument id.
                        arguments = intent?.extras
                    }
                )
                .commit()
        }
    }

    override fun onDestroy() {
        SystembarUtils.showNavigationBar(this)
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // API 34 and later use the close-transition override. Older versions fall back to the
        // deprecated call with the same slide-out animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                0,
                CommonsR.anim.slide_out_bottom
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, CommonsR.anim.slide_out_bottom)
        }
    }

    companion object {
        const val EXTRA_EDITING_INSTRUMENT = "extraEditingInstrument"
        const val EXTRA_ADDED_INSTRUMENT_TITLE = "extraAddedInstrumentTitle"

        const val EXTRA_ADDED_INSTRUMENT_ID = "extraAddedInstrumentId"

        fun createIntent(context: Context): Intent =
            Intent(context, AddInstrumentActivity::class.java)

        fun launch(activity: Activity) {
            activity.startActivity(createIntent(activity))
            // This must follow startActivity directly to apply to this launch. The exit animation
            // 0 leaves the calling screen still.
            activity.overridePendingTransition(CommonsR.anim.slide_in_bottom, 0)
        }

        fun createEditIntent(context: Context, instrumentId: String): Intent =
            createIntent(context)
                .putExtra(EXTRA_EDITING_INSTRUMENT, true)
                .putExtra("instrument_id", instrumentId)

        fun launchForEdit(activity: Activity, instrumentId: String) {
            activity.startActivity(createEditIntent(activity, instrumentId))
            activity.overridePendingTransition(CommonsR.anim.slide_in_bottom, 0)
        }
    }
}
