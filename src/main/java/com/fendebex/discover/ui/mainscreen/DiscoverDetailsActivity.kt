/*
 * Opens a details screen whose content is chosen by the "fragment_tag" string extra on the
 * launching intent. That tag picks both the navigation bar color and the navigation destination.
 * onCreate sets the theme, inflates the layout and takes the NavController from the nav host
 * fragment. It then sets up the system bars and navigates only on a fresh start, so a recreated
 * activity does not push a second destination. Closing the screen plays a slide-out-to-bottom
 * animation.
 */
package com.fendebex.discover.ui.mainscreen

import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.discover.R
import com.fendebex.discover.databinding.ActivityDiscoverDetailsBinding

class DiscoverDetailsActivity : AppCompatActivity() {
  private lateinit var navController: NavController
  private lateinit var settingsBinding: ActivityDiscoverDetailsBinding
  /**
   * Computed once at construction from the shared app context, not from this activity. It drives
   * both the discover_detail bar color and the system bar icon styling in onCreate.
   */
  private var lightTheme = ColorsUtil.isSystemLight(CommonAppContext.context)

    /**
     * Only "discover_detail" gets a distinct color: black in a light theme, white otherwise. Every
     * other listed tag, an unknown tag and a missing tag all resolve neutral300. For example,
     * "discover_pulse" gives neutral300, and so does a null tag through the else branch.
     */
    private fun getNavigationBarColor(): Int {
        val fragmentTag = intent.getStringExtra("fragment_tag")
        return when(fragmentTag) {
            "subscription_deal_detail" -> getNavigationBarDefaultColor()
            "discover_pulse" -> ColorsUtil.resolveColor(this, com.fendebex.commons.R.attr.neutral300)
            "wave_in_ear_detail" -> ColorsUtil.resolveColor(this, com.fendebex.commons.R.attr.neutral300)
            "discover_minuendo" -> ColorsUtil.resolveColor(this, com.fendebex.commons.R.attr.neutral300)
            "discover_detail" -> {
                if (lightTheme) {
                    getColor(com.fendebex.commons.R.color.SBBlack)
                } else {
                    getColor(com.fendebex.commons.R.color.SBWhite)
                }
            }
            "discover_core_two" -> ColorsUtil.resolveColor(this, com.fendebex.commons.R.attr.neutral300)
            "accessories_detail" -> ColorsUtil.resolveColor(this, com.fendebex.commons.R.attr.neutral300)
            else -> getNavigationBarDefaultColor()
        }
    }

  private fun navigateToFragment() {
    val fragmentTag = intent.getStringExtra("fragment_tag")
    // Without a tag there is nowhere to go, so the activity closes at once, using the slide-out
    // animation from the finish override.
    if (fragmentTag == null) {
      finish()
      return
    }

    val id = intent.getStringExtra("id")
    val transitionName = intent.getStringExtra("transitionName")

    // A non-null tag that matches no branch makes no navigate call at all.
    when (fragmentTag) {
        "subscription_deal_detail" -> {
            // This branch ignores id and transitionName. Each flag falls back to false when the
            // extra is absent.
            val bundle = Bundle().apply {
                putString("subscriptionDetailTitle", intent.getStringExtra("subscriptionDetailTitle"))
                putBoolean("isTrialEligible", intent.getBooleanExtra("isTrialEligible",false))
                putBoolean("isWearableUser", intent.getBooleanExtra("isWearableUser", false))
            }
            //navigate
            navController.navigate(R.id.fragmentSubscriptionDetails, bundle)
        }
      "discover_pulse" -> {
        // Both values pass through unchanged, even when null.
        val bundle = Bundle().apply {
          putString("id", id)
          putString("transitionName", transitionName)
        }
        navController.navigate(R.id.fragmentPulseDetails, bundle)
      }
      "wave_in_ear_detail" -> {
        val bundle = Bundle().apply {
          putString("id", id)
          putString("transitionName", transitionName)
        }
        navController.navigate(R.id.fragmentWaveInEarDetails, bundle)
      }
      "discover_minuendo" -> {
        val bundle = Bundle().apply {
          putString("id", id)
          putString("transitionName", transitionName)
        }
        navController.navigate(R.id.fragmentMinuendoDetails, bundle)
      }
      "discover_detail" -> {
        val bundle = Bundle().apply {
          putString("id", id)
          putString("transitionName", transitionName)
        }
        navController.navigate(R.id.fragmentDiscoverDetails, bundle)
      }
      "discover_core_two" -> {
        val bundle = Bundle().apply {
          putString("id", id)
          putString("transitionName", transitionName)
        }
        navController.navigate(R.id.fragmentCore2Details, bundle)
      }
      "accessories_detail" -> {
        val bundle = Bundle().apply {
          putString("id", id)
          putString("transitionName", transitionName)
        }
        navController.navigate(R.id.fragmentAccessoryDetails, bundle)
      }
    }
  }

  override fun finish() {
    super.finish()
    // Called after super.finish. API 34 and above use the close-transition override, while older
    // versions use the deprecated call. An enter animation of 0 means no enter animation.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, com.fendebex.commons.R.anim.slide_out_bottom)
    } else {
      @Suppress("DEPRECATION")
      overridePendingTransition(0, com.fendebex.commons.R.anim.slide_out_bottom)
    }
  }

    /**
     * Returns the same neutral300 color that the else branch of getNavigationBarColor uses.
     */
    fun getNavigationBarDefaultColor(): Int {
        return ColorsUtil.resolveColor(this, com.fendebex.commons.R.attr.neutral300)
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs before super.onCreate and before inflation, so whatever it applies is in place before
    // any view is built.
    ThemeManager.applyTheme(CommonAppContext.context)
    super.onCreate(savedInstanceState)

    settingsBinding = ActivityDiscoverDetailsBinding.inflate(layoutInflater)
      setContentView(settingsBinding.root)
    // The cast throws if navHostFragment is not a NavHostFragment. navController must be assigned
    // here before navigateToFragment uses it.
    val navHost =
      supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
    navController = navHost.navController

    SystembarUtils.setEdgeToEdge(this, true, false)
    SystembarUtils.setStatusBarIconsTheme(this)
    //NavigationBar
    SystembarUtils.setNavigationBarColorOpaque(this, getNavigationBarColor(), lightTheme)
    SystembarUtils.setStatusBarTransparent(this, lightTheme)
    // A non-null bundle means the activity is being recreated, so navigating again would add a
    // duplicate destination.
    if (savedInstanceState == null) {
      navigateToFragment()
    }
  }
}
