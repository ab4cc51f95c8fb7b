/*
 * Hosts a navigation graph and, on first creation only, sends it to one detail destination picked
 * by the intent's "fragment_tag" extra, copying the intent's extras into that destination's
 * arguments. The theme call, inflation, nav-controller lookup and system-bar setup run in that
 * order in onCreate, and navigateToFragment needs navController to be set first. Closing is
 * overridden so the activity slides out toward the bottom.
 */
package com.fendebex.home.ui.mainscreen

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.home.R
import com.fendebex.home.databinding.ActivityDiscoverDetailsBinding

class DiscoverDetailsActivity : AppCompatActivity() {

    private lateinit var settingsBinding: ActivityDiscoverDetailsBinding
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        // Kept ahead of super.onCreate and inflation so that whatever theme it sets is in place
        // when the layout is built.
        ThemeManager.applyTheme(CommonAppContext.context)

        super.onCreate(savedInstanceState)
        settingsBinding = ActivityDiscoverDetailsBinding.inflate(layoutInflater)
        setContentView(settingsBinding.root)

        // The cast throws if the layout has no NavHostFragment under this id.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        navController = navHostFragment.navController

        SystembarUtils.applyThemeAwareSystemBars(this, true)

        // On recreation the NavController restores its own back stack, so navigating again would
        // stack a second copy of the detail destination.
        if (savedInstanceState == null) {
            navigateToFragment()
        }
    }

    private fun navigateToFragment() {
        // A missing tag closes the activity at once, and that close still plays the slide-out
        // transition from finish below.
        val fragmentTag = intent.getStringExtra("fragment_tag") ?: run {
            finish()
            return
        }
        // Either value may be null. It is passed on as-is, so each destination must handle a
        // missing id or transition name.
        val id = intent.getStringExtra("id")
        val transitionName = intent.getStringExtra("transitionName")

        // A tag matching no branch navigates nowhere, leaving the graph's start destination on
        // screen.
        when (fragmentTag) {
            "wave_pro_detail" -> {
                navController.navigate(
                    R.id.fragmentWaveProDetails,
                    Bundle().apply {
                        putString("id", id)
                        putString("transitionName", transitionName)
                    }
                )
            }

            "discover_detail" -> {
                navController.navigate(
                    R.id.fragmentDiscoverDetails,
                    Bundle().apply {
                        putString("id", id)
                        putString("transitionName", transitionName)
                    }
                )
            }
            "accessories_detail" -> {
                navController.navigate(
                    R.id.fragmentAccessoryDetails,
                    Bundle().apply {
                        putString("id", id)
                        putString("transitionName", transitionName)
                    }
                )
            }

            "subscription_deal_detail" -> {
                navController.navigate(
                    R.id.fragmentSubscriptionDetails,
                    Bundle().apply {
                        // Unlike the other branches, this one ignores id and transitionName. The
                        // two flags default to false when the extra is absent.
                        putString("subscriptionDetailTitle", intent.getStringExtra("subscriptionDetailTitle"))
                        putBoolean("isTrialEligible", intent.getBooleanExtra("isTrialEligible", false))
                        putBoolean("isWearableUser", intent.getBooleanExtra("isWearableUser", false))
                    }
                )
            }
            "discover_pulse" -> {
                navController.navigate(
                    R.id.fragmentPulseDetails,
                    Bundle().apply {
                        putString("id", id)
                        putString("transitionName", transitionName)
                    }
                )
            }
            "wave_in_ear_detail" -> {
                navController.navigate(
                    R.id.fragmentWaveInEarDetails,
                    Bundle().apply {
                        putString("id", id)
                        putString("transitionName", transitionName)
                    }
                )
            }

            "discover_minuendo" -> {
                navController.navigate(
                    R.id.fragmentMinuendoDetails,
                    Bundle().apply {
                        putString("id", id)
                        putString("transitionName", transitionName)
                    }
                )
            }


            "discover_core_two" -> {
                navController.navigate(
                    R.id.fragmentCore2Details,
                    Bundle().apply {
                        putString("id", id)
                        putString("transitionName", transitionName)
                    }
                )
            }
        }
    }

    override fun finish() {
        super.finish()
        // On API 34 and later, overrideActivityTransition registers the close animation. Older
        // versions fall back to the deprecated per-call override. In both cases the enter
        // animation is 0, so the activity underneath appears without an animation.
        if (Build.VERSION.SDK_INT >= 34) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                0,
                com.fendebex.commons.R.anim.slide_out_bottom
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(
                0,
                com.fendebex.commons.R.anim.slide_out_bottom
            )
        }
    }
}
