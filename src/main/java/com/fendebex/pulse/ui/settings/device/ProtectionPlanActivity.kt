/*
 * Activity that shows ProtectionPlanFragment for one device passed in its intent. getInstance
 * builds that intent. onCreate applies the theme, reads the device, sets edge-to-edge system bars
 * and then adds the fragment. The navigation bar is hidden on each resume and shown again on
 * destroy. The bottom slide transitions use the API 34 override where it exists and the deprecated
 * call otherwise.
 */
package com.fendebex.pulse.ui.settings.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.fendebex.commons.R as CommonsR
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.base.BaseActivity
import com.fendebex.pulse.ui.settings.device.fragments.ProtectionPlanFragment

class ProtectionPlanActivity : BaseActivity() {

    companion object {
        /**
         * The "DEVICE" extra key must match the one read in onCreate.
         */
        fun getInstance(context: Context, device: SbDevice): Intent {
            return Intent(context, ProtectionPlanActivity::class.java).apply {
                putExtra(
                    "DEVICE",
                    device as Parcelable
                )
            }
        }
    }

    var device: SbDevice? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is in place before any views are
        // inflated.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)

        // On API 34 and above the close animation is registered once here, and finish handles
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                Activity.OVERRIDE_TRANSITION_CLOSE,
                0,
                CommonsR.anim.slide_out_bottom
            )
        }
        @Suppress("DEPRECATION")
        overridePendingTransition(CommonsR.anim.slide_in_bottom, 0)

        device = intent.getParcelableExtra("DEVICE")
        setContentView(R.layout.activity_protectionplan)

        val isLight = ColorsUtil.isSystemLight(this)
        SystembarUtils.setEdgeToEdge(this, isLight)
        SystembarUtils.setNavigationBarTransparent(this, isLight)
        SystembarUtils.setStatusBarIconsTheme(this)
        SystembarUtils.setStatusBarTransparent(this, isLight)

        setFragment(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        SystembarUtils.hideNavigationBar(this)
    }

    override fun onDestroy() {
        SystembarUtils.showNavigationBar(this)
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Below API 34 the exit slide is set right after super.finish, so it applies to the
        // closing transition just started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, CommonsR.anim.slide_out_bottom)
        }
    }

    private fun setFragment(savedInstanceState: Bundle?) {
        val fragment = ProtectionPlanFragment.newInstance(device)
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation and the instance built above is otherwise unused.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, fragment).commit()
        }
    }
}
