/*
 * Hosts a Compose screen for moving home cards between an included and an excluded list. Each
 * screen callback is passed straight to HomeViewModel, and three of its state flows are collected
 * so the screen recomposes when they change. Callers build the launch intent through createIntent
 * or start, which carry the text resource for the banner button. The screen's primary action opens
 * a paywall activity by class name, and finishing plays a slide-out animation.
 */
package com.fendebex.home.v4.compose

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.fendebex.commons.R
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.home.v4.viewmodel.HomeViewModel
import com.fendebex.home.v4.viewmodel.HomeViewModelFactory

class HomeCustomizationActivity : AppCompatActivity() {

    private val viewModel: HomeViewModel by viewModels {
        HomeViewModelFactory(applicationContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, so any theme it sets is in place when the superclass
        // sets up the window.
        ThemeManager.applyTheme(this)
        super.onCreate(savedInstanceState)
        setupWindowAndTheme()
        // If the extra is missing, for example when the activity is started without createIntent,
        // this falls back to REDEEM_FREE_TRIAL, the same default createIntent uses.
        val bannerCtaTextResId = intent.getIntExtra(
            EXTRA_CTA_TEXT_RES_ID,
            R.string.REDEEM_FREE_TRIAL
        )

        setContent {
            val customization by viewModel.customization.collectAsState()
            val isLoaded by viewModel.isCustomizationLoaded.collectAsState()
            val bannerUnlockClicked by viewModel.bannerUnlockClicked.collectAsState()
            // The reorder and move callbacks change the view model's customization flow, and the
            // new state returns here through collectAsState to redraw the lists.
            HomeCustomizationScreen(
                state = customization,
                onReorderCards = viewModel::reorderCards,
                onReorderExcludedCards = viewModel::reorderExcludedCards,
                onMoveCardToExcluded = viewModel::moveCardToExcluded,
                onMoveCardToExcludedAt = viewModel::moveCardToExcludedAt,
                onMoveCardToIncluded = viewModel::moveCardToIncluded,
                onMoveCardToIncludedAt = viewModel::moveCardToIncludedAt,
                onBack = { finish() },
                isLocked = isLoaded,
                isPurchased = bannerUnlockClicked,
                onRedeemFreeTrial = viewModel::onBannerUnlockClicked,
                buttonTextRes = bannerCtaTextResId,
                onPrimaryAction = { openPaywall() }
            )
        }
    }

    private fun openPaywall() {
        // The paywall is addressed only by a class name string inside this app's package, so that
        // class must be declared in this app's manifest or startActivity throws.
        Intent()
            .setClassName(packageName, PAYWALL_ACTIVITY_CLASS_NAME)
            .apply {
                putExtra(PAYWALL_FROM_KEY, 0)
                putExtra("paywall_source_for_debug", "$PAYWALL_SOURCE_HOME_CUSTOMIZATION | General ad")
                putExtra(PAYWALL_ENTER_TRANSITION_KEY, PAYWALL_ENTER_TRANSITION_BOTTOM)
            }
            .also { launchIntent ->
                startActivity(launchIntent)
                // This is called right after startActivity so the paywall slides up from the
                // bottom; 0 gives this screen no exit animation.
                @Suppress("DEPRECATION")
                overridePendingTransition(R.anim.slide_in_bottom_fast, 0)
            }
    }

    private fun setupWindowAndTheme() {
        SystembarUtils.applyThemeAwareSystemBars(this, false)
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun finish() {
        super.finish()
        // onBack routes through finish, so the back callback also gets this left-to-right slide.
        @Suppress("DEPRECATION")
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    companion object {
        private const val PAYWALL_ACTIVITY_CLASS_NAME =
            "com.fendebex.pulse.ui.subscriptions.PaywallActivity"
        private const val PAYWALL_FROM_KEY = "from_key"
        private const val PAYWALL_SOURCE_HOME_CUSTOMIZATION = "Home-customize"
        private const val PAYWALL_ENTER_TRANSITION_KEY = "paywall_enter_transition"
        private const val PAYWALL_ENTER_TRANSITION_BOTTOM = "bottom"
        private const val EXTRA_CTA_TEXT_RES_ID = "extra_banner_cta_text_res_id"

        fun createIntent(
            context: Context,
            bannerCtaTextResId: Int = R.string.REDEEM_FREE_TRIAL
        ): Intent {
            return Intent(context, HomeCustomizationActivity::class.java).apply {
                putExtra(EXTRA_CTA_TEXT_RES_ID, bannerCtaTextResId)
            }
        }

        /**
         * The bannerCtaTextResId argument reaches onCreate through the intent extra that
         * createIntent writes.
         */
        fun start(context: Context, bannerCtaTextResId: Int = R.string.REDEEM_FREE_TRIAL) {
            context.startActivity(createIntent(context, bannerCtaTextResId))
        }
    }
}
