/*
 * Wires one paywall section's view to the paywall view model and to the purchase restore. The
 * trial toggle and the price choice go straight to the model. An item tap turns the item id into a
 * start index through PaywallEntryPointsDataUtil and passes that index to onPositionsChanged. The
 * first link opens termsUrl in a browser, and the second link runs a restore. The restore shows a
 * loading state and raises the model's suppressEntitlementAutoclose flag before it starts. It
 * lowers the flag again only when the restore fails, so after a success the flag stays set.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.fendebex.commons.util.WebUtils
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallSection
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.PaywallEntryPointsDataUtil
import com.fendebex.pulse.ui.subscriptions.new_paywall.viewmodel.PaywallViewModel

/**
 * One paywall section of the list, with trial, price, pre-paywall, terms and restore handling
 * (the body of the item lambda that PaywallSectionItemContent.kt holds in decompiled form).
 */
@Composable
fun PaywallItemContent(
    section: PaywallSection,
    hasImage: Boolean,
    model: PaywallViewModel,
    trialSubtitleColor: Color,
    onPositionsChanged: (Int) -> Unit,
    activity: Activity?,
    setRestoreLoading: (Boolean) -> Unit,
    showSuccessAlert: () -> Unit,
    showRestoreFailedAlert: () -> Unit,
    trialToggleOn: Boolean,
    trialSubtitleResId: Int?,
    trialEnabled: Boolean,
    termsUrl: String,
) {
    // The larger top padding is used exactly when the section has an image.
    PaywallSectionView(
        section = section,
        largeTopPadding = hasImage,
        trialChecked = trialToggleOn,
        onTrialCheckedChange = { model.onTrialToggle(it) },
        onPriceSelected = model::onPackageSelected,
        color = trialSubtitleColor,
        subtitleResId = trialSubtitleResId,
        trialEnabled = trialEnabled,
        onItemClick = { itemId -> onPositionsChanged(PaywallEntryPointsDataUtil.getDefaultStartIndex(itemId)) },
        onFirstLinkClick = { activity?.let { WebUtils.openWebsiteInBrowser(termsUrl, it) } },
        onSecondLinkClick = {
            setRestoreLoading(true)
            model.suppressEntitlementAutoclose = true
            PaywallSubscriptionManager.restore { updatedInfo, _ ->
                setRestoreLoading(false)
                // Success needs both an active plan and non-null updated info.
                if (PaywallSubscriptionManager.hasActiveSubscriptionPlan && updatedInfo != null) {
                    // On success suppressEntitlementAutoclose is left true.
                    showSuccessAlert()
                } else {
                    // Only the failure path resets the flag, before the failure alert is shown.
                    model.suppressEntitlementAutoclose = false
                    showRestoreFailedAlert()
                }
            }
        }
    )
}
