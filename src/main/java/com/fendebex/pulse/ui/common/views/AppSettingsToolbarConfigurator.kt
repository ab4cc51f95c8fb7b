/*
 * Swaps the activity's action bar title for a custom title view and an icon that acts as back
 * navigation while the observed lifecycle is started, and restores the default title when it
 * stops. onStart calls setupToolbar and onStop calls revertToolbar, and each does nothing unless
 * the activity is a BaseActivity with a support action bar. A shadow view, found by resource name,
 * is shown on setup and hidden on revert or by hideShadow.
 */
package com.fendebex.pulse.ui.common.views

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.base.BaseActivity

open class AppSettingsToolbarConfigurator(
    private val activity: Activity,
    private val configuration: Configuration
) : DefaultLifecycleObserver {

    data class Configuration(
        val title: String,
        val navigationIconResId: Int
    )

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        setupToolbar()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        revertToolbar()
    }

    private fun setupToolbar() {
        val baseActivity = activity as? BaseActivity
        // Activities that are not a BaseActivity, or that have no support action bar, are left
        // untouched, and the !! calls below rely on this check.
        if (baseActivity == null || baseActivity.supportActionBar == null) {
            return
        }

        val customView = baseActivity.findViewById<View>(R.id.toolbarTitleCustomView)
        val textView = baseActivity.findViewById<TextView>(R.id.toolBarTitle)
        val badge = baseActivity.findViewById<ImageView>(R.id.badgeUserView)
        // The Up arrow and the default title are turned off so only the custom view's text and
        // badge show, while revertToolbar turns back on only the title.
        baseActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        baseActivity.supportActionBar!!.setDisplayShowTitleEnabled(false)

        customView.visible()
        toolbarShadowView()?.visible()
        textView.text = configuration.title
        badge.setImageResource(configuration.navigationIconResId)

        // The badge works as the back button and sends presses through the activity's back
        // dispatcher.
        badge.setOnClickListener {
            (activity as BaseActivity).onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Called after onStart, this hides the shadow that setupToolbar showed, and the next onStart
     * shows it again.
     */
    fun hideShadow() {
        val baseActivity = activity as? BaseActivity
        if (baseActivity == null || baseActivity.supportActionBar == null) {
            return
        }

        toolbarShadowView()?.gone()
    }

    private fun revertToolbar() {
        val baseActivity = activity as? BaseActivity
        if (baseActivity == null || baseActivity.supportActionBar == null) {
            return
        }

        val customView = baseActivity.findViewById<View>(R.id.toolbarTitleCustomView)
        baseActivity.supportActionBar!!.setDisplayShowTitleEnabled(true)
        customView.gone()
        toolbarShadowView()?.gone()
    }

    // Looks up the shadow view by resource name; returns null if no such id exists.
    private fun toolbarShadowView(): View? {
        val id = activity.resources.getIdentifier(
            TOOLBAR_SHADOW_VIEW_ID,
            "id",
            activity.packageName,
        )
        if (id == 0) {
            return null
        }
        return activity.findViewById<View>(id)
    }

    private companion object {
        private const val TOOLBAR_SHADOW_VIEW_ID = "toolbar_shadow_view"
    }
}
