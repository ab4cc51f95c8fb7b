/*
 * Decides which subscription paywall to show and runs it in one activity, from a style chosen in
 * order by the active campaign, the "paywall_style" intent extra and the user's current
 * entitlement. The window theme is picked before super.onCreate from the intent alone. onCreate
 * then reads the extras, may close at once or switch to the subscription manager, and hands the
 * final style to setComposeContent. setComposeContent renders one of five Compose layouts plus
 * optional prepay and success overlays. The companion launch helpers refresh customer info before
 * starting the activity. On exit, deeplink launches either pop the campaign deeplink once or, for
 * source 23, open the hardcoded gift paywall.
 */
package com.fendebex.pulse.ui.subscriptions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.LocaleList
import android.view.View
import android.view.ViewParent
import android.view.Window
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign.PaywallStyles
import com.fendebex.commons.campaigns.utils.CampaignManager
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.pulse.R
import com.fendebex.commons.R as CommonsR
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.setPaywallLaunchSource
import com.fendebex.pulse.ui.subscriptions.new_paywall.purchaseError
import com.fendebex.pulse.ui.subscriptions.new_paywall.refreshCustomerInfoForPaywall
import com.fendebex.pulse.ui.subscriptions.new_paywall.SubscriptionUserState
import com.fendebex.pulse.ui.subscriptions.new_paywall.compose.EntryPointPaywall
import com.fendebex.pulse.ui.subscriptions.new_paywall.compose.PaywallScreen
import com.fendebex.pulse.ui.subscriptions.new_paywall.compose.PromptPaywallDialog
import com.fendebex.pulse.ui.subscriptions.new_paywall.compose.SubscriptionSuccessDialog
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.HardcodedDeeplinkPaywallsHelper
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.LoadingBox
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.PaywallEntryPointsDataUtil
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatLog
import com.fendebex.pulse.ui.subscriptions.new_paywall.viewmodel.PaywallViewModel
import com.fendebex.pulse.utilities.analytics.KlaviyoEventTracker
import com.fendebex.pulse.utilities.deeplink.DeepLinkTypes
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Paywall screen for Pulse.
 *
 * Shows the paywall style requested by the intent extras or by the active campaign:
 * - Default / SubscriptionManagerPaywall: full paywall screen
 * - Prompt / HardcodedPaywall: dialog over a transparent window
 * - EntryPoint: feature sheet
 */
class PaywallActivity : AppCompatActivity() {
    /**
     * Screen code from FROM_KEY, 0 when the extra is absent. It picks the analytics label in
     * addKlaviyoEventForThoseStartingActivityDirectly, decides isFromDeepLink, chooses the
     * EntryPoint sheet data and is checked for 23 in onDestroy.
     */
    var fromScreen: Int = 0
    /**
     * True only when fromScreen is in DEEPLINK_SOURCES. It gates popDeeplinkOnce and the exit
     * handling in onDestroy, so ordinary in-app launches never touch the campaign deeplink stack.
     */
    private var isFromDeepLink: Boolean = false
    /**
     * First read from the "paywall_source_for_debug" extra, then overwritten with a fixed "<label>
     * | <category>" string when fromScreen matches a known code, so the fixed table wins over the
     * extra.
     */
    private var entryPoint: String? = null
    var discountGroupId: String? = null
    private lateinit var viewModel: PaywallViewModel
    /**
     * Set at construction from the active campaign, falling back to Default. parseIntentExtras may
     * replace it with a valid intent style, and onCreate forces SubscriptionManagerPaywall for
     * entitled users without auto-renew, so only the value after those steps reaches the UI.
     */
    private var paywallStyle: PaywallStyles = MarketingCampaign.activeCampaign?.getPaywallStyle() ?: PaywallStyles.Default
    /**
     * Read by finish() to choose the exit animation. Horizontal stays the value unless the intent
     * carries EXTRA_ENTER_TRANSITION.
     */
    private var enterTransitionKind: String = ENTER_TRANSITION_HORIZONTAL

    // ====================
    //  Lifecycle methods
    // ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        // Apply theme before super.onCreate
        ThemeManager.applyTheme(this)
        // The theme has to be set before super.onCreate to take effect. Prompt and
        // HardcodedPaywall get a transparent window so their dialog floats over the calling
        // screen, and every other style gets the opaque app theme.
        if (shouldUseTransparentWindowTheme(intent)) {
            setTheme(R.style.Theme_Transparent)
        } else {
            setTheme(CommonsR.style.AppTheme)
        }
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so the window is ready. It is the first system bar setup, and
        // applyNavigationBarForCurrentPaywallStyle refines it later once the style is final.
        setupWindowAndTheme() // Deal with nav and status bar here

        // Apply the price from the Campaign if it has one
        MarketingCampaign.activeCampaign?.getEffectiveAcquisitionPriceTier()?.let { price ->
            if (price != "secret") {
                // The campaign's price tier becomes the current discount, except when the tier is
                // exactly "secret", which is left out of this global setting.
                PaywallSubscriptionManager.setCurrentDiscountPrice(price)
            }
        }
        // Must run before the gating below, because it sets fromScreen and isFromDeepLink and may
        // replace paywallStyle from the intent.
        parseIntentExtras() // get 'fromScreen' and 'entryPoint' params for analytics
        // A missing extra falls back to horizontal, so finish() uses slide_out_right.
        enterTransitionKind = intent.getStringExtra(EXTRA_ENTER_TRANSITION)
            ?: ENTER_TRANSITION_HORIZONTAL

        // Global interceptor
        val wantsManager = paywallStyle == PaywallStyles.SubscriptionManagerPaywall
        // Both values come from PaywallSubscriptionManager's current state. The companion launch
        // helpers refresh that state just before starting this activity.
        val hasAutoRenew = PaywallSubscriptionManager.isPlusAutoRenewEnabled()
        val hasPlus = PaywallSubscriptionManager.getHasPlusEntitlement()
        RevenueCatLog.d(
            "MC_9837",
            "paywall_entry requestedStyle=$paywallStyle managerRoute=$wantsManager hasEntitlement=$hasPlus autoRenew=$hasAutoRenew customerInfoLoaded=${PaywallSubscriptionManager.customerInfo != null} revenueCatCurrent=${PaywallSubscriptionManager.cachedOfferings?.current?.identifier}"
        )
        // An entitled user with auto-renew on gets no acquisition paywall: the activity closes
        // before any content is set. Example: hasPlus true, autoRenew true, style Default →
        // finish. The manager route is exempt so subscribers can still manage their plan.
        if (hasPlus && hasAutoRenew && !wantsManager) {
            finish()
            return
        }

        // An entitled user whose auto-renew is off always lands on the subscription manager,
        // whatever style was requested. shouldUseTransparentWindowTheme returns false in the same
        // case, so the opaque theme matches this full screen.
        if (hasPlus && !hasAutoRenew) {
            paywallStyle = PaywallStyles.SubscriptionManagerPaywall
        }
        // Applied only now, because the navigation bar choice depends on the final paywallStyle.
        applyNavigationBarForCurrentPaywallStyle()

        // Set initial paywall state (viewModel initialized inside setComposeContent)
        setComposeContent(fromScreen, discountGroupId, entryPoint, paywallStyle)

        lifecycleScope.launch {
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Set only by finishWithoutActivityAnimation and read by finish(), so dialog and sheet exits
     * that have already animated do not also slide the activity.
     */
    private var suppressActivityExitAnimation = false

    /**
     * The transition override runs after super.finish(). Bottom entry leaves with slide_out_bottom
     * and horizontal entry with slide_out_right, both over slide_stay for the screen underneath. A
     * suppressed exit uses (0, 0).
     */
    override fun finish() {
        super.finish()
        if (suppressActivityExitAnimation) {
            overridePendingTransition(0, 0)
            return
        }
        val exitAnim =
            if (enterTransitionKind == ENTER_TRANSITION_BOTTOM) R.anim.slide_out_bottom else CommonsR.anim.slide_out_right
        overridePendingTransition(CommonsR.anim.slide_stay, exitAnim)
    }

    /** Finishes the paywall without an exit animation. */
    internal fun finishWithoutActivityAnimation() {
        // Has to be set before finish(), which reads it straight away.
        suppressActivityExitAnimation = true
        finish()
    }

    /**
     * Once-guard for the campaign deeplink pop. Prompt dismiss, prompt decline, a cancelled secret
     * purchase and onDestroy can all reach popDeeplinkOnce in one session.
     */
    private var hasPoppedDeeplink = false

    private fun popDeeplinkOnce(reason: String) {
        // Non-deeplink launches return here, so they never pop. The second and later calls on a
        // deeplink launch also return, leaving the first caller's reason as the one logged.
        if (!isFromDeepLink || hasPoppedDeeplink) return
        hasPoppedDeeplink = true
        RevenueCatLog.d(
            "MC_SUB", "Popping deeplink once from PaywallActivity reason=$reason campaign=${
                MarketingCampaign.activeCampaign?.name
            }"
        )
        // Reached at most once per activity instance because hasPoppedDeeplink is set first.
        CampaignManager.popDeeplink()
    }

    /**
     * Makes the activity edge-to-edge with a transparent status bar whose icon contrast follows
     * the system light or dark setting.
     */
    private fun setupWindowAndTheme() {
        // Configure system bars based on current theme

        // Draw content behind system bars (edge-to-edge)
        SystembarUtils.setEdgeToEdge(this, true)

        // Set status bar icons theme
        SystembarUtils.setStatusBarIconsTheme(this)

        // Transparent status bar
        SystembarUtils.setStatusBarTransparent(this, ColorsUtil.isSystemLight(this))

        // Allow content to draw behind system bars
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // A transparent window background lets the transparent theme show the previous screen.
        // Opaque styles are covered by the Compose Surface color instead.
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Transparent nav/status bars for all styles except [PaywallStyles.EntryPoint] (content fills the window).
     * Solid neutral200 navigation bar for [PaywallStyles.EntryPoint].
     */
    internal fun applyNavigationBarForCurrentPaywallStyle() {
        // Also called from the landscape sheet's onDispose, so it is the single place that
        // restores the bars for the current style.
        val isLightAppearance = ColorsUtil.isSystemLight(this)
        // Only EntryPoint gets a solid neutral200 navigation bar, matching the sheet container
        // color. All other styles keep it transparent.
        if (paywallStyle == PaywallStyles.EntryPoint) {
            val navColorInt = ColorsUtil.resolveColorInt(this, CommonsR.attr.neutral200)
            SystembarUtils.setNavigationBarColor(this, navColorInt, isLightAppearance)
        } else {
            SystembarUtils.setNavigationBarTransparent(this, isLightAppearance)
        }
        SystembarUtils.setStatusBarIconsTheme(this)
        SystembarUtils.setStatusBarTransparent(this, isLightAppearance)

        // Status bars are hidden only for EntryPoint in landscape, where the sheet content fills
        // the screen. Example: Default in landscape still shows the status bar.
        val hideBars =
            paywallStyle == PaywallStyles.EntryPoint &&
                resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        // The navigation bar is hidden for every style, not only EntryPoint.
        controller.hide(WindowInsetsCompat.Type.navigationBars())
        if (hideBars) {
            controller.hide(WindowInsetsCompat.Type.statusBars())
        } else {
            controller.show(WindowInsetsCompat.Type.statusBars())
        }
        // A swipe reveals hidden bars for a moment without leaving the immersive state.
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /**
     * Runs before parseIntentExtras, so it works out the style from the intent alone: the
     * "paywall_style" extra, or else PaywallEntryPointsDataUtil.getPaywallSource for the FROM_KEY
     * code. The campaign style is not consulted here.
     */
    private fun shouldUseTransparentWindowTheme(intent: Intent): Boolean {
        val hasPlus = PaywallSubscriptionManager.getHasPlusEntitlement()
        // Entitled users without auto-renew are routed to the full-screen manager in onCreate, so
        // they get the opaque theme.
        if (hasPlus && !PaywallSubscriptionManager.isPlusAutoRenewEnabled()) return false

        val stylePayload =
            intent.getStringExtra("paywall_style")
                ?: PaywallEntryPointsDataUtil.getPaywallSource(
                    intent.getIntExtra(FROM_KEY, 0)
                )
        // Enum valueOf throws for unknown names; runCatching turns that into null, and null means
        // the opaque theme.
        val style = runCatching { PaywallStyles.valueOf(stylePayload) }.getOrNull()
        return style == PaywallStyles.Prompt || style == PaywallStyles.HardcodedPaywall
    }

    private fun parseIntentExtras() { // we get this intent for each PayWall entrypoint
        fromScreen = intent.getIntExtra(FROM_KEY, 0)
        // Every code in DEEPLINK_SOURCES also has a deeplink branch in
        // addKlaviyoEventForThoseStartingActivityDirectly.
        if (fromScreen in DEEPLINK_SOURCES) { // All deeplink sources
            isFromDeepLink = true
        }
        entryPoint = intent.getStringExtra("paywall_source_for_debug")
        // Has to follow the extra read above, because for known codes it overwrites entryPoint.
        addKlaviyoEventForThoseStartingActivityDirectly(fromScreen)
        // Uses the label if one exists, otherwise the raw code. Example: fromScreen 0 with no
        // extra gives "fromScreen:0".
        PaywallSubscriptionManager.setPaywallLaunchSource(
            entryPoint ?: "fromScreen:$fromScreen"
        )
        RevenueCatLog.d(
            "MC_", "PayWall fromScreen @PaywallActivity is: $fromScreen and entryPoint: $entryPoint"
        )
        RevenueCatLog.d(
            "MC_", "@PaywallActivity ${MarketingCampaign.activeCampaign?.name}"
        )
        discountGroupId = intent.getStringExtra(DISCOUNT_GROUP_ID_KEY)

        // Read the paywall style from intent for deeplink usage
        // This allows deeplinks to override the campaign's default paywall style
        val intentStyle = intent.getStringExtra("paywall_style")
        if (intentStyle != null) {
            // A valid intent style overrides the campaign style. An unknown name keeps whatever
            // style was already set, since valueOf fails inside runCatching.
            paywallStyle = runCatching { PaywallStyles.valueOf(intentStyle) }.getOrNull() ?: paywallStyle
        }
    }

    // ====================
    //  Compose UI Content
    // ====================

    @OptIn(ExperimentalMaterial3Api::class)
    private fun setComposeContent(
        fromScreen: Int, discountGroupId: String?, entryPoint: String?, payWallStyle: PaywallStyles
    ) {
        // Read once when content is set up and passed as a plain value, so later auto-renew
        // changes do not update the screens during this instance.
        val isPlusAutoRenewEnabled = PaywallSubscriptionManager.isPlusAutoRenewEnabled()
        // Three states: null when the extra is absent, otherwise its boolean. The view model can
        // then tell "no override" apart from an explicit false, and the wearable override on the
        // next line works the same way.
        val debugTrial: Boolean? = if (intent.hasExtra("extra_debug_trial_override")) intent.getBooleanExtra("extra_debug_trial_override", false) else null
        val debugWearable: Boolean? = if (intent.hasExtra("extra_debug_wearable_override")) intent.getBooleanExtra("extra_debug_wearable_override", false) else null
        val debugInitialTrial = intent.getBooleanExtra("extra_debug_initial_trial_checked", false)
        val debugHasScreen = intent.getBooleanExtra("extra_debug_has_screen", false)
        // The intent value wins, then the campaign tier. Besides feeding the view model, the
        // Prompt cancel handler checks it for "secret".
        val debugEffectiveDiscount: String? = intent.getStringExtra("extra_debug_effective_discount") ?: MarketingCampaign.activeCampaign?.getEffectiveAcquisitionPriceTier()

        // ViewModelProvider returns the same view model across configuration changes, and these
        // setters run again on every onCreate with the same intent values.
        viewModel = ViewModelProvider(this).get(PaywallViewModel::class.java).also { vm ->
            vm.setDebugTrialOverride(debugTrial)
            vm.setDebugWearableOverride(debugWearable, this)
            vm.setEffectiveDiscount(debugEffectiveDiscount, this)
            vm.onTrialToggle(debugInitialTrial, this)
            // Passes null when the extra is absent so the view model keeps its own default.
            vm.setHasImage(if (intent.hasExtra("extra_debug_has_screen")) debugHasScreen else null, this)
        }

        // Observed with the activity as lifecycle owner, so changes arrive while it is at least
        // started. When entitlement turns true on any style other than the manager, the paywall
        // closes itself.
        SubscriptionUserState.hasPlusEntitlementLiveData.observe(
            this
        ) { hasPlus ->
            if (hasPlus == true && payWallStyle != PaywallStyles.SubscriptionManagerPaywall && !isFinishing) {
                // While suppressEntitlementAutoclose is true the observer leaves the activity
                // open, so the success dialog can show. Its onDismiss resets the flag and finishes
                // the activity itself.
                if (!viewModel.suppressEntitlementAutoclose) {
                    finish()
                }
            }
        }

        setContent {
            // Local UI state
            var showPromptDialog by rememberSaveable { mutableStateOf(true) }
            val scope = rememberCoroutineScope()
            var showPrepaySheet by rememberSaveable { mutableStateOf(false) }
            var prepayPageIndex by rememberSaveable { mutableIntStateOf(0) }
            var entryPointPageIndex by rememberSaveable { mutableIntStateOf(0) }
            var showSubscriptionSuccessDialog by rememberSaveable { mutableStateOf(false) }

            // Also the Surface fill. The dialog styles use transparent so the transparent window
            // theme shows the screen beneath; EntryPoint matches the sheet color and the rest use
            // neutral900.
            val entryPointStatusBarColor = if (payWallStyle == PaywallStyles.EntryPoint) {
                getThemeColor(CommonsR.attr.neutral200)
            } else if (payWallStyle == PaywallStyles.Prompt || payWallStyle == PaywallStyles.HardcodedPaywall) {
                Color.Transparent
            } else {
                getThemeColor(CommonsR.attr.neutral900)
            }

            MaterialTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(), color = entryPointStatusBarColor
                ) {
                    when (payWallStyle) {
                        PaywallStyles.Default -> {
                            // Moving to a page opens the prepay sheet at that index. The sheet is
                            // drawn further down, over whichever style is active.
                            PaywallScreen(
                                viewModel = viewModel,
                                onPositionsChanged = { page ->
                                    showPrepaySheet = true
                                    prepayPageIndex = page
                                },
                                isAutoRenewOn = isPlusAutoRenewEnabled
                            )
                        }

                        PaywallStyles.EntryPoint -> {
                            // skipPartiallyExpanded makes the sheet open fully, so hide() goes
                            // straight from expanded to hidden.
                            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
                            // Waits for the sheet's hide animation to finish before closing the
                            // activity without its own exit animation, so only one exit motion
                            // plays.
                            val onDismissSheet: () -> Unit = {
                                scope.launch {
                                    sheetState.hide()
                                    finishWithoutActivityAnimation()
                                }
                            }

                            ResponsiveEntryPointSheet(
                                sheetState = sheetState,
                                onDismiss = onDismissSheet,
                            ) {
                                // Arguments are positional: the data is chosen by fromScreen, the
                                // third argument dismisses the sheet, and the fourth opens the
                                // full paywall. The page index is hoisted here so it survives
                                // recreation.
                                EntryPointPaywall(
                                    this@PaywallActivity,
                                    PaywallEntryPointsDataUtil.getData(fromScreen, this@PaywallActivity),
                                    onDismissSheet,
                                    {
                                        showPrepaySheet = false
                                        // The new instance carries no FROM_KEY, so it starts with
                                        // fromScreen 0 and is not treated as a deeplink launch.
                                        val defaultPaywallIntent = Intent(this@PaywallActivity, PaywallActivity::class.java)
                                        // Must match a PaywallStyles name exactly, because both
                                        // shouldUseTransparentWindowTheme and parseIntentExtras
                                        // resolve it with valueOf.
                                        defaultPaywallIntent.putExtra("paywall_style", "Default")
                                        startActivity(defaultPaywallIntent)
                                        onDismissSheet()
                                    },
                                    402.dp,
                                    viewModel,
                                    entryPointPageIndex,
                                    { page -> entryPointPageIndex = page },
                                    { showSubscriptionSuccessDialog = true }
                                )
                            }
                        }

                        PaywallStyles.Prompt -> {
                            // Offerings come from a state flow; the dialog shows only after they
                            // are ready, and until then a loading box fills the window.
                            val isOfferingsReady by PaywallSubscriptionManager.offeringsReady.collectAsState()
                            if (!isOfferingsReady) {
                                LoadingBox()
                            } else {
                                // Keyed on readiness and discount, so it logs once per change
                                // rather than on each recomposition.
                                LaunchedEffect(isOfferingsReady, debugEffectiveDiscount) {
                                    RevenueCatLog.d(
                                        "MC_", "Prompt paywall ready=$isOfferingsReady discount=$debugEffectiveDiscount"
                                    )
                                }
                                // The three lambdas in order handle dismiss, accept and decline.
                                // Dismiss and decline both pop the deeplink once and close without
                                // an activity animation.
                                PromptPaywallDialog(
                                    viewModel,
                                    showPromptDialog,
                                    {
                                        popDeeplinkOnce("prompt_dismiss")
                                        showPromptDialog = false
                                        finishWithoutActivityAnimation()
                                    },
                                    {
                                        // The prompt is hidden before the purchase flow starts, so
                                        // a cancelled purchase does not bring it back.
                                        showPromptDialog = false
                                        // Always buys the annual package. Success shows the
                                        // success dialog instead of closing right away.
                                        viewModel.onPurchase(
                                            activity = this@PaywallActivity,
                                            pkg = PaywallSubscriptionManager.getAnnualOfferingPackage(),
                                            onPurchaseSuccess = {
                                                showSubscriptionSuccessDialog = true
                                            },
                                            onUserCanceled = {
                                                // Check if this is a secret deal campaign
                                                if (debugEffectiveDiscount?.contains("secret", ignoreCase = true) == true) {
                                                    // User declined secret deal - dismiss paywall and return to where they were
                                                    popDeeplinkOnce("secret_prompt_purchase_cancel")
                                                    // A declined secret deal ends the flow. Any other
                                                    // cancelled deal instead opens the secret deal
                                                    // paywall through HardcodedDeeplinkPaywallsHelper
                                                    // and leaves this activity running.
                                                    finishWithoutActivityAnimation()
                                                } else {
                                                    // Launch Secret Deal Paywall as fallback for non-secret deals
                                                    HardcodedDeeplinkPaywallsHelper.showSecretDeal(this@PaywallActivity)
                                                }
                                            }
                                        )
                                    },
                                    {
                                        popDeeplinkOnce("prompt_decline")
                                        showPromptDialog = false
                                        finishWithoutActivityAnimation()
                                    },
                                    campaign = MarketingCampaign.activeCampaign
                                )
                            }
                        }

                        PaywallStyles.HardcodedPaywall -> {
                            // Sits in the composable body, so it runs on every recomposition of
                            // this branch, not once.
                            CampaignManager.logAvailableCampaignsInsideStack()
                            // Runs without a view model, with fixed gift artwork and strings.
                            // Accept opens the welcome gift paywall and closes this one. Dismiss
                            // and decline call CampaignManager.popDeeplink directly instead of
                            // popDeeplinkOnce.
                            PromptPaywallDialog(
                                null,
                                showPromptDialog,
                                {
                                    // When this style comes from onDestroy's onboarding path, the
                                    // intent has no FROM_KEY, so isFromDeepLink is false and
                                    // onDestroy adds no second pop after this one.
                                    CampaignManager.popDeeplink()
                                    showPromptDialog = false
                                    finishWithoutActivityAnimation()
                                },
                                {
                                    showPromptDialog = false
                                    HardcodedDeeplinkPaywallsHelper.showWelcomeGiftPaywall(this@PaywallActivity)
                                    finishWithoutActivityAnimation()
                                },
                                {
                                    CampaignManager.logAvailableCampaignsInsideStack()
                                    CampaignManager.popDeeplink()
                                    showPromptDialog = false
                                    finishWithoutActivityAnimation()
                                },
                                true,
                                true,
                                null,
                                R.drawable.ic_welcome_gift_paywall,
                                stringResource(CommonsR.string.JUST_ONE_LAST_THING),
                                stringResource(CommonsR.string.SPECIAL_GIFT_FROM_US),
                                stringResource(CommonsR.string.OPEN_GIFT),
                                stringResource(CommonsR.string.DECLINE_GIFT)
                            )
                        }

                        PaywallStyles.SubscriptionManagerPaywall -> {
                            // The manager screen gets the style and the auto-renew snapshot; its
                            // trailing lambda opens the prepay sheet just as the Default screen
                            // does.
                            PaywallScreen(viewModel, payWallStyle, isPlusAutoRenewEnabled) { page ->
                                showPrepaySheet = true
                                prepayPageIndex = page
                            }
                        }
                    }
                    // Drawn over whichever style is active. On dismiss it clears the autoclose
                    // suppression and closes the activity only if the entitlement is now present;
                    // without it the paywall stays open.
                    if (showSubscriptionSuccessDialog) {
                        SubscriptionSuccessDialog(
                            activity = this@PaywallActivity,
                            visible = true,
                            onDismiss = {
                                viewModel.suppressEntitlementAutoclose = false
                                showSubscriptionSuccessDialog = false
                                if (PaywallSubscriptionManager.getHasPlusEntitlement()) {
                                    finish()
                                }
                            }
                        )
                    }

                    // Both the dismiss and continue callbacks close only this sheet and leave the
                    // activity open. Its data comes from getDefaultData, not from fromScreen.
                    if (showPrepaySheet) {
                        // Remembered inside the if, so each time the sheet opens it gets a fresh
                        // state.
                        val prepaySheetState =
                            rememberModalBottomSheetState(skipPartiallyExpanded = true)
                        val onDismissPrepaySheet: () -> Unit = {
                            scope.launch {
                                prepaySheetState.hide()
                                // Cleared only after the hide animation ends. Clearing it first
                                // would remove the sheet mid-animation.
                                showPrepaySheet = false
                            }
                        }
                        ResponsiveEntryPointSheet(
                            sheetState = prepaySheetState,
                            onDismiss = onDismissPrepaySheet,
                        ) {
                            EntryPointPaywall(
                                this@PaywallActivity,
                                PaywallEntryPointsDataUtil.getDefaultData(this@PaywallActivity),
                                onDismissPrepaySheet,
                                onDismissPrepaySheet,
                                402.dp,
                                viewModel,
                                prepayPageIndex,
                                { page -> prepayPageIndex = page },
                                { showSubscriptionSuccessDialog = true }
                            )
                        }
                    }
                }
            }
        }
    }

    /** Full-screen content in landscape, bottom sheet otherwise. */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun ResponsiveEntryPointSheet(
        sheetState: SheetState,
        onDismiss: () -> Unit,
        content: @Composable () -> Unit,
    ) {
        val configuration = LocalConfiguration.current
        // In landscape no ModalBottomSheet is used: the content fills the activity and its own bar
        // handling applies. Portrait uses the modal sheet.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // With no sheet to take the back press, this handler routes back to the same dismiss
            // action, so back behaves the same in both orientations.
            BackHandler(onBack = onDismiss)
            LandscapeFeatureSheetSystemBars()
            content()
        } else {
            TransparentSheet(sheetState, onDismiss, content)
        }
    }

    @Composable
    private fun LandscapeFeatureSheetSystemBars() {
        val navColorInt = ColorsUtil.resolveColorInt(this, CommonsR.attr.neutral200)
        val isLightAppearance = ColorsUtil.isSystemLight(this)
        // Re-runs when the color or light/dark appearance changes. On dispose, for example when
        // rotating to portrait or closing the sheet, it restores the per-style bars through
        // applyNavigationBarForCurrentPaywallStyle.
        DisposableEffect(navColorInt, isLightAppearance) {
            SystembarUtils.setNavigationBarColor(this@PaywallActivity, navColorInt, isLightAppearance)
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            // Hides both status and navigation bars together while the landscape content is on
            // screen.
            controller.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            onDispose {
                applyNavigationBarForCurrentPaywallStyle()
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun TransparentSheet(
        sheetState: SheetState,
        onDismiss: () -> Unit,
        content: @Composable () -> Unit,
    ) {
        val containerColor = getThemeColor(CommonsR.attr.neutral200)
        // A 25% black scrim dims the screen behind the sheet without hiding it.
        val scrimColor = Color.Black.copy(alpha = 0.25f)
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = sheetState,
            containerColor = containerColor,
            scrimColor = scrimColor,
            dragHandle = null,
        ) {
            // Called inside the sheet content, because the modal sheet has its own window and the
            // activity's bar settings do not reach it.
            PrePaywallSheetSystemBars()
            // Keeps the content above the navigation bar area with 16dp of extra bottom space.
            Box(modifier = Modifier.navigationBarsPadding().padding(bottom = 16.dp)) {
                content()
            }
        }
    }

    /** Colors and hides the navigation bar of the sheet's dialog window. */
    @Composable
    private fun PrePaywallSheetSystemBars() {
        // The view from the sheet's content, which is how findDialogWindow reaches the sheet's
        // window.
        val view = LocalView.current
        val navColorInt = ColorsUtil.resolveColorInt(this, CommonsR.attr.neutral200)
        val isLightTheme = ThemeManager.isLightTheme(this)
        DisposableEffect(view, navColorInt, isLightTheme) {
            // When no dialog window is found, nothing is changed and the sheet keeps its default
            // bars.
            val dialogWindow = findDialogWindow(view)
            if (dialogWindow != null) {
                SystembarUtils.setNavigationBarColorForDialog(dialogWindow, navColorInt, isLightTheme)
                hideNavigationBarForDialog(dialogWindow)
            }
            // Nothing is restored on dispose; the effect only sets up the sheet window.
            onDispose { }
        }
    }

    /**
     * Same hide-and-swipe behavior as the activity window, applied to the sheet's own window.
     */
    private fun hideNavigationBarForDialog(window: Window) {
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.navigationBars())
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun findDialogWindow(view: View): Window? {
        // Climbs the view tree until a DialogWindowProvider turns up and returns its window. It
        // returns null when the view is not inside a dialog.
        var parent: ViewParent? = view.parent
        while (parent != null) {
            if (parent is DialogWindowProvider) {
                return parent.window
            }
            parent = parent.parent
        }
        return null
    }

    /**
     * Tracks the paywall view for callers that start this activity directly and sets [entryPoint].
     */
    private fun addKlaviyoEventForThoseStartingActivityDirectly(fromScreen: Int) {
        // Each known code sends one VIEWED_PAYWALL event and overwrites entryPoint with "<label> |
        // <category>". Codes not listed, such as 0, send nothing and keep the extra's value.
        // Example: 189 and 1899 both give "Forced-paywall | General ad".
        if (fromScreen == 5) {
            trackEventToKlaviyo("Metronome-incremental-tempo-change", "Metronome exercises")
            entryPoint = "Metronome-incremental-tempo-change | Metronome exercises"
        } else if (fromScreen == 6) {
            trackEventToKlaviyo("Glitter-campaign-alert", "General ad")
            entryPoint = "Glitter-campaign-alert | General ad"
        } else if (fromScreen == 55) {
            trackEventToKlaviyo("Metronome-muted-beats-trainer", "Metronome exercises")
            entryPoint = "Metronome-muted-beats-trainer | Metronome exercises"
        } else if (fromScreen == 66) {
            trackEventToKlaviyo("Home-discount-card", "General ad")
            entryPoint = "Home-discount-card | General ad"
        } else if (fromScreen == 189 || fromScreen == 1899) {
            trackEventToKlaviyo("Forced-paywall", "General ad")
            entryPoint = "Forced-paywall | General ad"
        } else if (fromScreen == 1367) {
            trackEventToKlaviyo("Deals-unveil-discount", "Deals")
            entryPoint = "Deals-unveil-discount | Deals"
        } else if (fromScreen == 15) {
            trackEventToKlaviyo("Tracking-personalize-instruments", "General ad")
            entryPoint = "Tracking-personalize-instruments | General ad"
        } else if (fromScreen == 8) {
            // DEEPLINK: Stomp
            val entryPoint = "Deeplink-${DeepLinkTypes.STOMP.identifier}"
            // The local entryPoint shadows the field, so the field assignment below needs this.
            // Example: fromScreen 8 gives the field "Deeplink-<STOMP identifier> | Deeplink" with
            // category "Deeplink".
            trackEventToKlaviyo(entryPoint, "Deeplink")
            this.entryPoint = "$entryPoint | Deeplink"
        }
        else if (fromScreen == 7) {
            // DEEPLINK: Plus offer
            val entryPoint = "Deeplink-${DeepLinkTypes.PLUS_OFFER.identifier}"
            trackEventToKlaviyo(entryPoint, "Deeplink")
            this.entryPoint = "$entryPoint | Deeplink"
        } else if (fromScreen == 9) {
            // DEEPLINK: Plus seasonal
            val entryPoint = "Deeplink-${DeepLinkTypes.PLUS_SEASONAL.identifier}"
            trackEventToKlaviyo(entryPoint, "Deeplink")
            this.entryPoint = "$entryPoint | Deeplink"
        } else if (fromScreen == 10) {
            // DEEPLINK: Subscribe Plus
            val entryPoint = "Deeplink-${DeepLinkTypes.SUBSCRIBE_PLUS.identifier}"
            trackEventToKlaviyo(entryPoint, "Deeplink")
            this.entryPoint = "$entryPoint | Deeplink"
        } else if (fromScreen == 16) {
            // DEEPLINK: Last Chance Offer
            val entryPoint = "Deeplink-${DeepLinkTypes.LAST_CHANCE_OFFER.identifier}"
            trackEventToKlaviyo(entryPoint, "Deeplink")
            this.entryPoint = "$entryPoint | Deeplink"
        } else if (fromScreen == 17) {
            // DEEPLINK: Welcome Gift
            val entryPoint = "Deeplink-${DeepLinkTypes.WELCOME_GIFT.identifier}"
            trackEventToKlaviyo(entryPoint, "Deeplink")
            this.entryPoint = "$entryPoint | Deeplink"
        } else if (fromScreen == 18) {
            // DEEPLINK: Unlock Contact Tuner
            val entryPoint = "Deeplink-${DeepLinkTypes.UNLOCK_CONTACT_TUNER.identifier}"
            trackEventToKlaviyo(entryPoint, "Deeplink")
            this.entryPoint = "$entryPoint | Deeplink"
        } else if (fromScreen == 19) {
            // DEEPLINK: Renewal Gift
            val entryPoint = "Deeplink-${DeepLinkTypes.RENEWAL_GIFT.identifier}"
            trackEventToKlaviyo(entryPoint, "Deeplink")
            this.entryPoint = "$entryPoint | Deeplink"
        } else if (fromScreen == 20) {
            // DEEPLINK: Comeback Gift
            val entryPoint = "Deeplink-${DeepLinkTypes.COMEBACK_GIFT.identifier}"
            trackEventToKlaviyo(entryPoint, "Deeplink")
            this.entryPoint = "$entryPoint | Deeplink"
        } else if (fromScreen == 21) {
            // DEEPLINK: 10 Hours Practice Gift
            val entryPoint = "Deeplink-${DeepLinkTypes.TEN_HOURS_PRACTICE_GIFT.identifier}"
            trackEventToKlaviyo(entryPoint, "Deeplink")
            this.entryPoint = "$entryPoint | Deeplink"
        } else if (fromScreen == 22) {
            // DEEPLINK: Secret Deal
            val entryPoint = "Deeplink-${DeepLinkTypes.SECRET_DEAL.identifier}"
            trackEventToKlaviyo(entryPoint, "Deeplink")
            this.entryPoint = "$entryPoint | Deeplink"
        } else if (fromScreen == 23) {
            // DEEPLINK: Onboarding Deal
            val entryPoint = "Deeplink-${DeepLinkTypes.ONBOARDING_DEAL.identifier}"
            trackEventToKlaviyo(entryPoint, "Deeplink")
            this.entryPoint = "$entryPoint | Deeplink"
        }
    }

    /**
     * Track event to Klaviyo for both campaigns running together, and directly triggered paywalls by user
     */
    private fun trackEventToKlaviyo(entryPoint: String?, category: String?) {
        // Null arguments become empty strings, so the event always carries all three properties
        // with Platform fixed to "android".
        val eventProperties = mapOf(
            "Paywall entry point" to (entryPoint ?: ""),
            "Paywall category" to (category ?: ""),
            "Platform" to "android"
        )
        KlaviyoEventTracker.trackEvent(
            KlaviyoEventTracker.KlaviyoEvent.VIEWED_PAYWALL, eventProperties
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        // Only deeplink launches do anything here. Because popDeeplinkOnce is guarded, a pop
        // already made by a prompt dismiss or decline is not repeated.
        if (isFromDeepLink) {
            // After the onboarding deal deeplink, show the hardcoded gift paywall
            if (fromScreen == 23) {
                CampaignManager.logAvailableCampaignsInsideStack()
                val intent = Intent(this, PaywallActivity::class.java)
                    .putExtra("paywall_style", "HardcodedPaywall")
                startActivity(intent)
                finish()
            } else {
                popDeeplinkOnce("activity_destroy")
            }
        }
    }

    // Apply the app-selected locale to this activity
    override fun attachBaseContext(base: Context) {
        // Uses the app-selected locales from AppCompatDelegate. An empty list gives an empty tag
        // string, and the device default locale is used instead.
        val languageTags = AppCompatDelegate.getApplicationLocales().toLanguageTags()
        val locale = if (languageTags.isNotEmpty()) {
            Locale.forLanguageTag(languageTags)
        } else {
            Locale.getDefault()
        }
        // A copy of the base configuration, so the base context's resources are left unchanged.
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLocales(LocaleList(locale))
        // The wrapped context is attached so every string resource this activity loads uses the
        // chosen locale.
        super.attachBaseContext(base.createConfigurationContext(configuration))
    }

    companion object {
        const val FROM_KEY = "from_key"
        const val SUBSCRIBED_KEY = "subscribed_key"
        const val DISCOUNT_GROUP_ID_KEY = "discount_group_id"
        const val SHOW_WELCOME_GIFT = "showWelcomeGift"
        const val OPEN_PAYWALL = "open_paywall"

        /**
         * Written by the launch helpers and read in onCreate and finish() to pair the exit
         * animation with the entry animation.
         */
        const val EXTRA_ENTER_TRANSITION = "paywall_enter_transition"
        const val ENTER_TRANSITION_HORIZONTAL = "horizontal"
        const val ENTER_TRANSITION_BOTTOM = "bottom"

        /**
         * Refreshes customer info first and decides on the UI thread. An entitled auto-renewing
         * user gets nothing, an unverifiable snapshot shows a purchase error, and everyone else
         * gets the acquisition paywall.
         */
        fun launch(
            activity: Activity,
            fromScreen: Int? = 0,
            bottomTransition: Boolean = false,
            paywallEntryPoint: String? = null,
            paywallCategory: String? = null,
        ) {
            PaywallSubscriptionManager.refreshCustomerInfoForPaywall { freshSuccess, error ->
                activity.runOnUiThread {
                    // The refresh is asynchronous, so the calling activity may be gone by now; in
                    // that case nothing is started.
                    if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
                    val hasPlus = PaywallSubscriptionManager.getHasPlusEntitlement()
                    val hasAutoRenew = PaywallSubscriptionManager.isPlusAutoRenewEnabled()
                    // After a successful refresh the cached snapshot is not needed. After a
                    // failure, the cached snapshot is trusted only if it belongs to the current
                    // user. Example: refresh fails and the snapshot is another user's → canTrust
                    // false → error shown.
                    val currentCustomerInfo = if (freshSuccess) null else SubscriptionUserState.currentCustomerInfo
                    val canTrustCachedSnapshot = freshSuccess || (currentCustomerInfo != null && SubscriptionUserState.customerInfoBelongsToCurrentUser(currentCustomerInfo))
                    RevenueCatLog.d(
                        "MC_9837",
                        "paywall_preflight applied=$freshSuccess error=${error?.code} " +
                            "hasSnapshot=$canTrustCachedSnapshot hasEntitlement=$hasPlus autoRenew=$hasAutoRenew fromScreen=$fromScreen",
                    )
                    // Checked after the refresh, so it uses the freshest entitlement state and
                    // duplicates onCreate's own early exit.
                    if (hasPlus && hasAutoRenew) return@runOnUiThread
                    if (!canTrustCachedSnapshot) {
                        // The error code from the refresh is shown if there is one, otherwise
                        // "customerInfoUnavailable".
                        PaywallSubscriptionManager.purchaseError(
                            activity,
                            error?.code?.toString() ?: "customerInfoUnavailable"
                        )
                        return@runOnUiThread
                    }
                    startAcquisitionPaywall(activity, fromScreen, bottomTransition, paywallEntryPoint, paywallCategory)
                }
            }
        }

        /**
         * Has the same refresh and trust check as launch, but no entitlement gate, because the
         * manager screen is meant for users who already subscribe.
         */
        fun launchSubscriptionManager(activity: Activity, bottomTransition: Boolean = false) {
            PaywallSubscriptionManager.refreshCustomerInfoForPaywall { freshSuccess, error ->
                activity.runOnUiThread {
                    if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
                    val currentCustomerInfo = if (freshSuccess) null else SubscriptionUserState.currentCustomerInfo
                    val canTrustCachedSnapshot = freshSuccess || (currentCustomerInfo != null && SubscriptionUserState.customerInfoBelongsToCurrentUser(currentCustomerInfo))
                    RevenueCatLog.d(
                        "MC_9837",
                        "management_preflight applied=$freshSuccess error=${error?.code} " +
                            "hasSnapshot=$canTrustCachedSnapshot autoRenew=${PaywallSubscriptionManager.isPlusAutoRenewEnabled()}",
                    )
                    if (!canTrustCachedSnapshot) {
                        PaywallSubscriptionManager.purchaseError(
                            activity,
                            error?.code?.toString() ?: "customerInfoUnavailable"
                        )
                        return@runOnUiThread
                    }
                    startSubscriptionManager(activity, bottomTransition)
                }
            }
        }

        private fun startAcquisitionPaywall(
            activity: Activity,
            fromScreen: Int?,
            bottomTransition: Boolean,
            paywallEntryPoint: String?,
            paywallCategory: String?,
        ) {
            // String templates write a null as "null", so calling launch without an entry point or
            // category passes "null | null" as the debug source.
            activity.startActivity(
                Intent(activity, PaywallActivity::class.java).apply {
                    putExtra(FROM_KEY, fromScreen)
                    putExtra(
                        "paywall_source_for_debug",
                        "$paywallEntryPoint | $paywallCategory",
                    )
                    // The style extra comes from the screen code, with null treated as 0. Both
                    // shouldUseTransparentWindowTheme and parseIntentExtras read it, so for these
                    // launches it takes precedence over the campaign style.
                    putExtra(
                        "paywall_style",
                        PaywallEntryPointsDataUtil.getPaywallSource(fromScreen ?: 0),
                    )
                    putExtra(
                        EXTRA_ENTER_TRANSITION,
                        if (bottomTransition) ENTER_TRANSITION_BOTTOM else ENTER_TRANSITION_HORIZONTAL,
                    )
                },
            )
            // Only bottom entry overrides the enter animation; horizontal launches keep the
            // default activity transition.
            if (bottomTransition) {
                activity.overridePendingTransition(CommonsR.anim.slide_in_bottom_fast, 0)
            }
        }

        private fun startSubscriptionManager(activity: Activity, bottomTransition: Boolean) {
            // No FROM_KEY is added, so the manager starts with fromScreen 0 and is never treated
            // as a deeplink launch.
            activity.startActivity(
                Intent(activity, PaywallActivity::class.java).apply {
                    putExtra(
                        "paywall_style",
                        PaywallStyles.SubscriptionManagerPaywall.name,
                    )
                    putExtra(
                        EXTRA_ENTER_TRANSITION,
                        if (bottomTransition) ENTER_TRANSITION_BOTTOM else ENTER_TRANSITION_HORIZONTAL,
                    )
                },
            )
            if (bottomTransition) {
                activity.overridePendingTransition(CommonsR.anim.slide_in_bottom_fast, 0)
            }
        }

        /**
         * The twelve screen codes that count as deeplink launches. Each has a "Deeplink" branch in
         * addKlaviyoEventForThoseStartingActivityDirectly, and membership turns on the deeplink
         * pop on exit.
         */
        private val DEEPLINK_SOURCES = setOf(
            8, 7,
            16, 17,
            19, 20, 21, 22, 23,
            9, 10,
            18,
        )
    }
}
