/*
 * Acts as the item content for a lazy list, drawing one PaywallSection per index through
 * PaywallSectionView. State values are read during composition, so changes to the trial states
 * recompose the items. User actions go to the view model, open the terms link, or run a restore
 * whose outcome is written into MutableState flags owned by the caller, which then shows the
 * matching dialog.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import android.app.Activity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.fendebex.commons.util.WebUtils
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallSection
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.PaywallEntryPointsDataUtil
import com.fendebex.pulse.ui.subscriptions.new_paywall.viewmodel.PaywallViewModel

/**
 * Render individual paywall section items with trial and action handling.
 */

class PaywallSectionItemContent(
    private val items: List<PaywallSection>,
    private val hasImage: Boolean,
    private val viewModel: PaywallViewModel,
    private val trialSubtitleColor: Color,
    private val showPrePaywallClicked: (Int) -> Unit,
    private val context: Activity?,
    private val isRestoring: MutableState<Boolean>,
    private val showSuccessDialog: MutableState<Boolean>,
    private val showPurchaseErrorDialog: MutableState<Boolean>,
    private val trialChecked: State<Boolean>,
    private val trialSubtitleResId: State<Int?>,
    private val trialEnabled: State<Boolean>,
    private val termsUrl: String,
) : @Composable LazyItemScope.(
    Int,
) -> Unit {
    /**
     * Called by the lazy list for each index it composes; the index must lie within items, or the
     * lookup throws.
     */
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val s = items[index]
        // The terms link opens only when an Activity is present; with a null context the click
        // does nothing.
        PaywallSectionView(
            section = s,
            hasImage = hasImage,
            trialChecked = trialChecked.value,
            onTrialChecked = viewModel::onTrialToggle,
            onPackageSelected = viewModel::onPackageSelected,
            trialSubtitleColor = trialSubtitleColor,
            trialSubtitleResId = trialSubtitleResId.value,
            trialEnabled = trialEnabled.value,
            onShowPrePaywall = { startScreen -> showPrePaywallClicked(PaywallEntryPointsDataUtil.getDefaultStartIndex(startScreen)) },
            onTermsClick = { context?.let { WebUtils.openWebsiteInBrowser(termsUrl, it) } },
            onRestoreClick = {
                isRestoring.value = true
                viewModel.suppressEntitlementAutoclose = true
                PaywallSubscriptionManager.restore { updatedInfo, _ ->
                    isRestoring.value = false
                    // Success requires both an active plan reported by the manager and a non-null
                    // result; any other outcome takes the error path.
                    if (PaywallSubscriptionManager.hasActiveSubscriptionPlan && updatedInfo != null) {
                        showSuccessDialog.value = true
                    } else {
                        // On failure the auto-close suppression is lifted again, while after
                        // success it stays set.
                        viewModel.suppressEntitlementAutoclose = false
                        showPurchaseErrorDialog.value = true
                    }
                }
            }
        )
    }
}
