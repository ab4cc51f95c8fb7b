/*
 * Hosts a Compose screen inside a fragment. The view model's three state flows are collected and
 * passed to HomeCustomizationScreen together with the view model's reorder and move handlers. Two
 * further values come from the argument bundle built by createArguments. Each resume bumps a
 * Compose-backed counter and asks the view model to reload, so the screen recomposes with fresh
 * data. The primary action opens an activity by class name with a bottom slide-in animation.
 */
package com.fendebex.home.v4.compose

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.fendebex.commons.R
import com.fendebex.home.v4.viewmodel.HomeViewModel
import com.fendebex.home.v4.viewmodel.HomeViewModelFactory

class HomeCustomizationFragment : Fragment() {
    /**
     * The factory gets the application context, so the view model holds no reference to this
     * fragment's context; viewModels scopes the instance to this fragment.
     */
    private val viewModel: HomeViewModel by viewModels {
        HomeViewModelFactory(requireContext().applicationContext)
    }

    // Bumped on every resume so the screen re-checks entitlements.
    private var entitlementRefreshKey by mutableIntStateOf(0)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // The composition is disposed only when the fragment's view lifecycle is destroyed,
            // not on detach, matching the fragment's view lifetime.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // collectAsState yields each flow's current value and recomposes whenever it
                // changes.
                val customization by viewModel.customization.collectAsState()
                val customizationLoaded by viewModel.isCustomizationLoaded.collectAsState()
                val showBannerUnlock by viewModel.bannerUnlockClicked.collectAsState()
                // The loaded flag is passed as isLocked and the banner flag as isPurchased. With
                // no bundle or no stored text, the button falls back to REDEEM_FREE_TRIAL.
                // isTrialAvailable is true only when a bundle exists and holds true.
                HomeCustomizationScreen(
                    state = customization,
                    isLocked = customizationLoaded,
                    isPurchased = showBannerUnlock,
                    onReorderCards = viewModel::reorderCards,
                    onReorderExcludedCards = viewModel::reorderExcludedCards,
                    onMoveCardToExcluded = viewModel::moveCardToExcluded,
                    onMoveCardToExcludedAt = viewModel::moveCardToExcludedAt,
                    onMoveCardToIncluded = viewModel::moveCardToIncluded,
                    onMoveCardToIncludedAt = viewModel::moveCardToIncludedAt,
                    onBack = { findNavController().popBackStack() },
                    onRedeemFreeTrial = viewModel::onBannerUnlockClicked,
                    buttonTextRes = arguments?.getInt(ARG_CTA_TEXT, R.string.REDEEM_FREE_TRIAL)
                        ?: R.string.REDEEM_FREE_TRIAL,
                    onPrimaryAction = ::openPaywall,
                    isTrialAvailable =
                        arguments?.getBoolean(ARG_MAIN_NAVIGATION_VISIBLE) == true,
                    pendingCount = entitlementRefreshKey,
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onCreateView, so the first composition sees 0 and then 1.
        entitlementRefreshKey++
        viewModel.reloadCustomization()
    }

    private fun openPaywall() {
        // The class is resolved by name at run time; if no such activity exists, startActivity
        // throws ActivityNotFoundException.
        val intent = Intent().setClassName(
            requireContext().packageName,
            "com.fendebex.pulse.ui.subscriptions.PaywallActivity",
        ).apply {
            putExtra("from_key", 0)
            putExtra(
                "paywall_source_for_debug",
                "Home-customize | General ad",
            )
            putExtra("paywall_enter_transition", "bottom")
        }
        startActivity(intent)
        // Applies to the transition just started: enter slides from the bottom, 0 means no exit
        // animation.
        requireActivity().overridePendingTransition(R.anim.slide_in_bottom_fast, 0)
    }

    companion object {
        private const val ARG_CTA_TEXT = "home_customization_cta_text"
        private const val ARG_MAIN_NAVIGATION_VISIBLE = "home_customization_main_navigation_visible"

        /**
         * Keys must match those read in onCreateView.
         */
        fun createArguments(
            bannerCtaTextResId: Int,
            isMainNavigationVisible: Boolean,
        ): Bundle = Bundle().apply {
            putInt(ARG_CTA_TEXT, bannerCtaTextResId)
            putBoolean(ARG_MAIN_NAVIGATION_VISIBLE, isMainNavigationVisible)
        }
    }
}
