/*
 * Renders a subscription paywall screen whose sections, trial toggle, call-to-action text and
 * loading or error state all come from PaywallViewModel. Raw sections are trimmed for the
 * subscription-management style, and a marketing campaign is chosen for the header. Local flags
 * drive the restore overlay, the success and restore-failed dialogs, and closing the activity. The
 * style and auto-renew values are pushed into the view model by an effect declared ahead of the
 * one that loads the paywall. A change of campaign triggers a section rebuild. User actions go
 * back through loadPaywall, onPurchase and the callbacks passed to each section's content.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign.PaywallStyles
import com.fendebex.commons.campaigns.utils.CampaignManager
import com.fendebex.commons.ui.FendebexBottomActionButton
import com.fendebex.commons.ui.FendebexBottomActionButtonStyle
import com.fendebex.commons.ui.FendebexBottomActionCollection
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.R
import com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews.BasicMaterialDialogWithCompose
import com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews.RoundedMaterialButton
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.compose.header.CollapsingColorHeader
import com.fendebex.pulse.ui.subscriptions.new_paywall.compose.header.PaywallHeader
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallItem
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallSection
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallSectionId
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.TextItemPosition
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.TextItemStyle
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.HardcodedDeeplinkPaywallsHelper
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatLog
import com.fendebex.pulse.ui.subscriptions.new_paywall.viewmodel.PaywallViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * paywallStyle picks the management variant when it equals SubscriptionManagerPaywall, and
 * isAutoRenewOn then separates "manage existing subscription" from "buy a plan";
 * onPositionsChanged is only forwarded to each section's content.
 */
@Composable
fun PaywallScreen(
    viewModel: PaywallViewModel,
    paywallStyle: PaywallStyles? = null,
    isAutoRenewOn: Boolean = false,
    onPositionsChanged: (Int) -> Unit = {}
) {
    val activity = LocalActivity.current
    // Set by the view model's close event or the header's close button; once true, each
    // recomposition calls finish on the hosting activity.
    var closeScreen by remember { mutableStateOf(false) }
    // These flags use rememberSaveable, so open dialogs survive a configuration change.
    // closeScreen does not need to, and restoreLoading is only cleared by the composition that set it.
    var successAlertShown by rememberSaveable { mutableStateOf(false) }
    var restoreFailedAlertShown by rememberSaveable { mutableStateOf(false) }
    // Toggled by section content through setRestoreLoading; while true it shows the blocking
    // overlay and enables the back handler that swallows back presses.
    var restoreLoading by remember { mutableStateOf(false) }

    // A null style compares unequal, so the default call renders the regular purchase paywall.
    val isManagementPaywall = (paywallStyle == PaywallStyles.SubscriptionManagerPaywall)

    // Campaign shown after the user cancelled a purchase and the secret deal was opened
    val secretCampaign = remember { mutableStateOf<MarketingCampaign?>(null) }
    // Becomes true only after a cancelled purchase on a non-management paywall and is never reset
    // here; with plain remember it does not survive a configuration change.
    val secret_activated = remember { mutableStateOf(false) }

    // Re-runs whenever either argument changes, so the view model always holds the values it needs
    // when loading or rebuilding sections.
    LaunchedEffect(paywallStyle, isAutoRenewOn) {
        viewModel.paywallStyle = paywallStyle
        viewModel.isAutoRenewOn = isAutoRenewOn
    }

    // Before the LiveData emits, the list is empty, which feeds the empty-state branch below once
    // loading is false.
    val sectionsRaw by viewModel.sectionsLiveData.observeAsState(emptyList())

    // Recomputed only when the raw list or one of the two flags changes, so the filtering does not
    // repeat on every recomposition.
    val sections = remember(sectionsRaw, isManagementPaywall, isAutoRenewOn) {
        if (!isManagementPaywall) {
            sectionsRaw
        } else {
            // Only the MANAGE section is rewritten: restore-purchase text rows are dropped and
            // legal rows are switched to AllRounded positioning, while other item kinds and all
            // other sections pass through unchanged.
            val updated = sectionsRaw.map { section ->
                if (section.id != PaywallSectionId.MANAGE) return@map section
                val newItems = section.items.mapNotNull { item ->
                    when (item) {
                        is PaywallItem.TextItem -> when (item.style) {
                            TextItemStyle.RestorePurchase -> null
                            TextItemStyle.Legal -> item.copy(textItemPosition = TextItemPosition.AllRounded)
                            else -> item
                        }
                        else -> item
                    }
                }
                // The following filter removes any section left without items, except LOGO, which
                // is kept even when empty; for example, a MANAGE section holding only a restore
                // row disappears entirely.
                section.copy(items = newItems)
            }.filter { it.items.isNotEmpty() || it.id == PaywallSectionId.LOGO }

            // With auto-renew on, the plan list (SUBSCRIPTION) is hidden too, since the user
            // already has a subscription; otherwise plans stay visible and only TRIAL and RESTORE
            // are removed.
            if (isAutoRenewOn) {
                updated.filter {
                    it.id != PaywallSectionId.TRIAL &&
                            it.id != PaywallSectionId.SUBSCRIPTION &&
                            it.id != PaywallSectionId.RESTORE
                }
            } else {
                updated.filter { it.id != PaywallSectionId.TRIAL && it.id != PaywallSectionId.RESTORE }
            }
        }
    }

    val camp = MarketingCampaign.activeCampaign
    // Management paywalls never show a campaign. Otherwise the campaign saved at cancellation is
    // used only when the secret deal was activated, a deeplink is active or pending, and the
    // active campaign now differs from it. If the user cancelled under campaign A and the active
    // one becomes B while a deeplink is pending, A is still shown.
    val usedCamp = if (isManagementPaywall) null else if (secret_activated.value && CampaignManager.hasDeeplinkActiveOrPending() && camp != secretCampaign.value) secretCampaign.value else camp

    // An end time is only produced for countdown campaigns; any other campaign, or none, yields
    // null.
    val timeLeft = remember(usedCamp) {
        usedCamp?.takeIf { it.isCountdown }?.getEndTimeForCampaign()
    }

    // States
    val is_countdown = remember(usedCamp) { mutableStateOf(usedCamp?.isCountdown) }

    // Trial toggle state and the subtitle resources below are StateFlows, so each change
    // recomposes the list and the bottom supporting text.
    val trialToggleOn by viewModel.trialChecked.collectAsState()
    val trialSubtitleColorAttr by viewModel.trialSubtitleColorAttr.collectAsState()
    // The attribute held in the flow is resolved to a concrete theme color on every recomposition.
    val trialSubtitleColor = getThemeColor(trialSubtitleColorAttr)
    val trialEnabled by viewModel.trialEnabled.collectAsState()
    val trialSubtitleResId by viewModel.trialSubtitleResId.collectAsState()
    val finalCtaTextResId by viewModel.ctaButtonText.collectAsState()

    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()

    // Screen background color
    val neutral200Color = getThemeColor(R.attr.neutral200)

    // Both behaviours are created on every composition so their remembered states stay in place;
    // only the one selected below is wired to nested scrolling and passed to the header.
    val collapsingBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

    val pinnedBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    val rawImageUrl = viewModel.hasImage

    // Management paywalls always use the plain color header, even when the view model reports an
    // image.
    val hasImage = rawImageUrl && !isManagementPaywall

    val scrollBehaviour =
        if (hasImage) collapsingBehavior else
            pinnedBehavior

    // The bottom action area is drawn over the list inside the same Box, so the list reserves the
    // navigation-bar inset plus 130dp; a 48dp bar gives 178dp of bottom padding.
    val dynamicBottomPadding = with(LocalDensity.current) {
        WindowInsets.navigationBars.getBottom(this).toDp()
    } + 130.dp


    // Logs the chosen campaign name on every recomposition.
    RevenueCatLog.d("MC_", "@PaywallScreen ${usedCamp?.name}")

    // Runs once for this composition; the close-event collector lives in the effect's scope and
    // stops when the screen leaves composition.
    LaunchedEffect(Unit) {
        viewModel.closeScreenEvent.onEach {
            closeScreen = true
        }.launchIn(this)

        // The only case skipped is management with auto-renew on; there sections come solely from
        // the rebuild effect below, unless the retry button calls loadPaywall.
        if (!isManagementPaywall || !isAutoRenewOn) {
            viewModel.loadPaywall(CommonAppContext.context)
        }
    }

    // Keyed on the chosen campaign, so it also runs on first composition and again after a secret
    // deal switches the campaign.
    LaunchedEffect(usedCamp) {
        viewModel.rebuildSections(CommonAppContext.context)
    }

    // Called during composition rather than from an effect; with no activity in the composition
    // locals, nothing happens.
    if (closeScreen) activity?.finish()

    // Block back ONLY while restore loading overlay is visible
    BackHandler(enabled = restoreLoading) { /* ignore */ }

    // Shared by every section's content and by the legal link in the bottom area.
    val termsOfPaidServicesUrl = "https://www.metronome-maker.example/terms-of-paid-services"

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(neutral200Color)
            .nestedScroll(scrollBehaviour.nestedScrollConnection),
        topBar = {
            if (hasImage) {
                // A null countdown flag, as when no campaign is chosen, is treated as no
                // countdown.
                PaywallHeader(
                    campaign = usedCamp,
                    showCountdown = is_countdown.value ?: false,
                    endTimeMillis = timeLeft,
                    onClose = { closeScreen = true },
                    scrollBehavior = collapsingBehavior
                )
            } else {
                CollapsingColorHeader(
                    onClose = { closeScreen = true },
                    scrollBehavior = pinnedBehavior
                )
            }
        },
        containerColor = neutral200Color,
        contentWindowInsets = fendebexScaffoldContentWindowInsets()
    ) { padding ->
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(padding)) {


            // Visible only while a restore started from section content is running; the same flag
            // blocks back presses.
            if (restoreLoading) {
                BlockingLoadingDialog(text = stringResource(R.string.RESTORING_PURCHASE_ONGOING))
            }

            LazyColumn(
                contentPadding = PaddingValues(bottom = dynamicBottomPadding),
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // Each section gets callbacks that let its content raise the restore overlay and
                // either result dialog owned by this screen.
                items(sections) { section ->
                    PaywallItemContent(
                        section = section,
                        hasImage = hasImage,
                        model = viewModel,
                        trialSubtitleColor = trialSubtitleColor,
                        onPositionsChanged = onPositionsChanged,
                        activity = activity,
                        setRestoreLoading = { restoreLoading = it },
                        showSuccessAlert = { successAlertShown = true },
                        showRestoreFailedAlert = { restoreFailedAlertShown = true },
                        trialToggleOn = trialToggleOn,
                        trialSubtitleResId = trialSubtitleResId,
                        trialEnabled = trialEnabled,
                        termsUrl = termsOfPaidServicesUrl
                    )
                }
            }

            // Empty state: shown once loading has finished with no sections, using the view
            // model's error message or a generic error title.
            if (!isLoading && sections.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize().padding(bottom = 16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = errorMessage ?: stringResource(R.string.GENERAL_ALERT_TITLE_ERROR),
                            color = getThemeColor(R.attr.neutral900),
                            style = TextStyle(fontSize = 16.sp)
                        )
                        Spacer(Modifier.height(12.dp))
                        // Retry calls loadPaywall unconditionally, including in the management
                        // auto-renew case where the initial load was skipped.
                        RoundedMaterialButton(
                            text = stringResource(R.string.GENERAL_ALERT_RETRY_AFFIRMATIVE),
                            onClick = { viewModel.loadPaywall(CommonAppContext.context) },
                            accentColor = getThemeColor(R.attr.neutral100),
                            textColor = Color.White
                        )
                    }
                }
            }

            // The bottom action area appears only when there is content to act on.
            if (!isLoading && sections.isNotEmpty()) {
                // Supporting text by case: management with auto-renew shows the terms title, other
                // management screens show none, and purchase screens pick trial or no-commitment
                // wording from the toggle.
                val fifthRowTextRaw = when {
                    isManagementPaywall && isAutoRenewOn -> stringResource(R.string.PAYWALL_TERMS_TITLE)
                    isManagementPaywall -> null
                    trialToggleOn -> stringResource(R.string.NO_PAYMENT_NOW_CANCEL_ANYTIME)
                    else -> stringResource(R.string.NO_COMMITMENT_CANCEL_ANYTIME)
                }

                // Despite its name this is a click handler, not a URL; it is non-null only when
                // the terms title is shown, so the supporting text is clickable only in that case.
                val legalUrl = if (isManagementPaywall && isAutoRenewOn) {
                    { activity?.let { WebUtils.openWebsiteInBrowser(termsOfPaidServicesUrl, it) }; Unit }
                } else null

                // The button text otherwise follows the view model's resource, which changes with
                // the trial toggle.
                val cta = if (isManagementPaywall && isAutoRenewOn) stringResource(R.string.PAYWALL_MANAGE_BUTTON_TITLE) else stringResource(finalCtaTextResId)

                // Auto-renewing management users are sent to the store's subscription page;
                // everyone else starts a purchase, which needs a ComponentActivity.
                val onClick: () -> Unit = {
                    if (isManagementPaywall && isAutoRenewOn) {
                        val pkg = activity?.applicationContext?.packageName ?: ""
                        // Without an activity both the package lookup and the launch are skipped,
                        // so the empty fallback is never used in a launch.
                        activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=$pkg")))
                    } else {
                        (activity as? ComponentActivity)?.let { act ->
                            viewModel.onPurchase(
                                activity = act,
                                onPurchaseSuccess = { successAlertShown = true },
                                onUserCanceled = {
                                    if (isManagementPaywall) {
                                        // On the management screen a cancellation is only logged
                                        // and no secret deal is offered.
                                        RevenueCatLog.d(
                                            "MC_9837",
                                            "secret_deal_skipped source=subscription_management"
                                        )
                                    } else {
                                        // The current campaign is saved before activation, so the
                                        // usedCamp check above compares against the campaign the
                                        // user actually cancelled under.
                                        secretCampaign.value = usedCamp
                                        secret_activated.value = true
                                        HardcodedDeeplinkPaywallsHelper.showSecretDeal(act)
                                    }
                                }
                            )
                        }
                    }
                }
                val styleForLastButton = FendebexBottomActionButtonStyle.GRADIENT
                val bottomColor = getThemeColor(R.attr.neutral200)
                // A single gradient button is passed; the supporting text color switches to the
                // themed plus color on management screens.
                FendebexBottomActionCollection(
                    buttons = listOf(
                        FendebexBottomActionButton(cta, onClick, styleForLastButton, enabled = true)
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter),
                    supportingText = fifthRowTextRaw,
                    onSupportingTextClick = legalUrl,
                    backgroundColor = bottomColor,
                    supportingTextColor = if (isManagementPaywall) getThemeColor(R.attr.themedPlusColor) else getThemeColor(R.attr.neutral800),
                )
            }

            // Requires an activity because dismissing may finish it.
            if (successAlertShown && activity != null) {
                SubscriptionSuccessDialog(
                    activity = activity,
                    visible = true,
                    onDismiss = {
                        viewModel.suppressEntitlementAutoclose = false
                        successAlertShown = false
                        if (PaywallSubscriptionManager.hasPlusEntitlement) {
                            // Closes only if the entitlement is present by the time of dismissal;
                            // otherwise the user stays on the paywall after the dialog.
                            activity.finish()
                        }
                    }
                )
            }

            // Restore failed (BasicMaterialDialogWithCompose)
            if (restoreFailedAlertShown) {
                // Both the acknowledge action and the dismiss action clear the flag, so the dialog
                // cannot reopen without a new failure callback.
                BasicMaterialDialogWithCompose(
                    title = stringResource(R.string.PAYWALL_RESTORE_UNSUCCESSFUL_ALERT_TITLE),
                    message = stringResource(R.string.PAYWALL_RESTORE_UNSUCCESSFUL_ALERT_MESSAGE_GOOGLE_PLAY),
                    iconRes = R.drawable.ic_error_white,
                    action1Text = stringResource(R.string.GENERAL_ACKNOWLEDGE),
                    onAction1Click = { restoreFailedAlertShown = false },
                    onDismiss = { restoreFailedAlertShown = false }
                )
            }

        }

    }
}
