/*
 * Drives a subscription paywall screen. It gathers trial eligibility, wearable status, the
 * campaign discount tier and the header-image flag, fetches RevenueCat offerings through
 * PaywallSubscriptionManager, and turns them into an ordered list of PaywallSection objects posted
 * to sectionsLiveData. Price rows come from one of two paths inside buildSectionsFromOfferings: a
 * renewal/secret path for registered users with a qualifying subscription or entitlement, or the
 * regular acquisition path, which runs whenever the first one added no prices. The offerings map,
 * trial switch state, wearable flag and discount are kept in fields, so onTrialToggle and the
 * debug setters can rebuild without fetching again; until loadPaywall has stored a map, rebuilds
 * pass an empty one. Selecting a row updates the trial subtitle, the trial switch availability and
 * the call-to-action label, and onPurchase hands the selected package to the purchase flow while
 * holding back entitlement-driven auto-close.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.viewmodel

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.parse.ParseUser
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign.PaywallStyles
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.home.utils.Utils
import com.fendebex.pulse.ui.subscriptions.VisualPriceTuner
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.SubscriptionEligibilityChecker
import com.fendebex.pulse.ui.subscriptions.new_paywall.fetchAllOfferings
import com.fendebex.pulse.ui.subscriptions.new_paywall.isOfferingDiscountMatch
import com.fendebex.pulse.ui.subscriptions.new_paywall.purchaseSelectedPackage
import com.fendebex.pulse.ui.subscriptions.new_paywall.syncCustomerInfoThenRun
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallItem
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallItemId
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallSection
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallSectionId
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.TextItemBackground
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.TextItemPosition
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.TextItemStyle
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatLog
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatUtils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.user.utils.ParseUserUtils
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Holds paywall state as StateFlows and LiveData; every build posts a fresh section list, and the
 * automatic row selection is launched on viewModelScope, so it is tied to this ViewModel's
 * lifetime.
 */
class PaywallViewModel : ViewModel() {

    // =========================
    // LiveData (screen sections)
    // =========================
    private val _sectionsLiveData = MutableLiveData<List<PaywallSection>>()
    /**
     * Receives the full section list from loadPaywall and rebuildSections through postValue, which
     * delivers on the main thread, so the offerings callback can post from whatever thread it runs
     * on.
     */
    val sectionsLiveData: LiveData<List<PaywallSection>> = _sectionsLiveData

    // =========================
    // Package selection + trial
    // =========================
    val _selectedPackage = MutableStateFlow<Package?>(null)


    /**
     * Trial switch state; only onTrialToggle sets it true, while choosing a non-top row in
     * onPackageSelected forces it back to false.
     */
    private val _trialChecked = MutableStateFlow(false)
    val trialChecked: StateFlow<Boolean> = _trialChecked

    /**
     * Whether the trial switch can be used: true while the top (annual) row is selected, false
     * after any other row is chosen.
     */
    private val _trialEnabled = MutableStateFlow(true)
    val trialEnabled: StateFlow<Boolean> = _trialEnabled

    /**
     * Subtitle under the trial switch; set to the wearable-owner text or the one-week text in
     * loadPaywall and on top-row selection, and to the annual-only warning for other rows.
     */
    private val _trialSubtitleResId =
        MutableStateFlow(R.string.PAYWALL_TRIAL_SUBTITLE_ONE_WEEK_FREE)
    val trialSubtitleResId: StateFlow<Int?> = _trialSubtitleResId

    /**
     * Theme attribute for that subtitle's colour, switched between neutral800 and redThemed
     * together with the subtitle text.
     */
    private val _trialSubtitleColorAttr = MutableStateFlow(R.attr.neutral800)
    val trialSubtitleColorAttr: StateFlow<Int> = _trialSubtitleColorAttr

    /**
     * Resolved in loadPaywall from the user's wearable flags or the debug override; every build
     * reads it to pick wearable or non-wearable offerings and the subtitle text.
     */
    var isWearableUser = false

    // =========================
    // Navigation / purchase
    // =========================
    private val _closeScreenEvent = MutableSharedFlow<Unit>(replay = 1)
    /**
     * With a replay of one, a collector that starts after an emission still receives the latest
     * close event.
     */
    val closeScreenEvent: SharedFlow<Unit> = _closeScreenEvent

    /**
     * Setting a style also recomputes isSubscriptionManagementScreen, so assign paywallStyle
     * before loadPaywall; a later direct write to isSubscriptionManagementScreen replaces the
     * derived value.
     */
    var paywallStyle: PaywallStyles? = null
        set(value) {
            field = value
            isSubscriptionManagementScreen = value == PaywallStyles.SubscriptionManagerPaywall
        }
    /**
     * Recomputed only in loadPaywall, from the debug override or from whether the active campaign
     * supplies a header image; rebuilds do not change it.
     */
    var hasImage = false
    /**
     * On the management screen the headline changes, the trial switch is hidden, and with
     * auto-renew off the renewal/secret price path is tried first.
     */
    var isSubscriptionManagementScreen = false
    /**
     * Read only during builds: on the management screen, true shows the subscribed title and gates
     * prices on the active plan, while false treats the screen as a resubscription.
     */
    var isAutoRenewOn = false
    /**
     * Campaign price tier used to filter offerings; a value containing "secret" in any letter case
     * sends builds down the secret-offering path. Refreshed from
     * resolveEffectiveDiscountFromCampaign in loadPaywall and setEffectiveDiscount.
     */
    private var effectiveDiscount: String? =
        MarketingCampaign.activeCampaign?.getEffectiveAcquisitionPriceTier()

    /**
     * Prefer debug discount override, otherwise read discount from the active campaign.
     */
    private fun resolveEffectiveDiscountFromCampaign(): String? =
        _debugDiscountPercentOverride.value
            ?: MarketingCampaign.activeCampaign?.getEffectiveAcquisitionPriceTier()

    /**
     * Debug overrides: a non-null value replaces the computed trial eligibility, wearable flag,
     * discount tier or header-image flag, and null restores normal resolution.
     */
    private val _debugTrialOverride = MutableStateFlow<Boolean?>(null)
    private val _debugWearableOverride = MutableStateFlow<Boolean?>(null)
    private val _debugDiscountPercentOverride = MutableStateFlow<String?>(null)
    val _debugHasImageOverride = MutableStateFlow<Boolean?>(null)

    /**
     * String resource for the call-to-action button, recomputed by updateCtaButtonText whenever
     * the package or trial switch changes.
     */
    private val _ctaButtonText = MutableStateFlow(R.string.GENERAL_ACTION_CONTINUE)
    val ctaButtonText: StateFlow<Int> = _ctaButtonText
    /**
     * True from the start of loadPaywall until the offerings callback runs or loadPaywall itself
     * throws.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    /**
     * Error text for the screen; cleared at the start of loadPaywall and set on fetch or build
     * failure, on an empty build, or when no acquisition offering resolves.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage
    /**
     * Eligibility from SubscriptionEligibilityChecker, or the debug override, stored by
     * loadPaywall; builds, the trial section and the CTA text all depend on it.
     */
    var trialEligible = false

    /**
     * Last successfully fetched offerings keyed by offering identifier; rebuildSections and
     * onPackageSelected reuse it, and it stays null until a fetch succeeds.
     */
    private var offeringsMap: Map<String, Offering>? = null

    /**
     * Per-month label and undiscounted yearly price of the rows last built, written as a side
     * effect while price rows are created.
     */
    var selectedMonthlyPrice: String? = null
    var selectedAnnualPrice: String? = null

    @Volatile
    var suppressEntitlementAutoclose: Boolean = false

    /**
     * Resolves the inputs, then fetches offerings and posts sections. Order matters: debug
     * overrides are applied after the real values so they win, and effectiveDiscount is resolved
     * before runOffers captures it for the build.
     */
    fun loadPaywall(context: Context) {
        _isLoading.value = true
        _errorMessage.value = null
        val c = MarketingCampaign.activeCampaign
        RevenueCatLog.d("MC_","campaign is : ${c?.name}")


        try {
            trialEligible = SubscriptionEligibilityChecker.isTrialEligibility()
            isWearableUser = ParseUserUtils().isAnyWearableUserFlag(context)


            trialEligible = _debugTrialOverride.value ?: trialEligible
            isWearableUser = _debugWearableOverride.value ?: isWearableUser
            effectiveDiscount = resolveEffectiveDiscountFromCampaign()

            _trialSubtitleResId.value =
                if (isWearableUser) {
                    R.string.PAYWALL_TRIAL_SUBTITLE_WEARABLE_OWNNER
                } else {
                    R.string.PAYWALL_TRIAL_SUBTITLE_ONE_WEEK_FREE
                }


            hasImage = _debugHasImageOverride.value
                ?: (MarketingCampaign.activeCampaign?.getPayWallHeaderImage() != null)
            RevenueCatLog.d("MC_","trial=${trialEligible} | wearable=${isWearableUser} | discount=${effectiveDiscount} | hasImage=${hasImage}")

            // Fetches all offerings and turns them into sections; kept as a lambda so it can run
            // either directly or after a customer-info sync.
            val runOffers: () -> Unit = {
                PaywallSubscriptionManager.fetchAllOfferings { offeringsMap, error ->
                    // Ensure loading overlay is dismissed regardless of offering fetch outcome.
                    _isLoading.value = false

                    // On a fetch error the static fallback screen is posted with the error
                    // message, and the previously stored offerings map is left as it was.
                    if (error != null) {
                        RevenueCatLog.e("MC_","Failed to fetch offerings: ${error.message}")
                        _errorMessage.value = error.message
                        _sectionsLiveData.postValue(buildStaticSections())
                        return@fetchAllOfferings
                    }
                    // The callback parameter shadows the field, so this. is needed to keep the map
                    // for later rebuilds and package recording.
                    this.offeringsMap = offeringsMap
                    // A build failure falls back to the static sections and records the message,
                    // so the screen always receives some list.
                    val built: List<PaywallSection> = try {
                        buildSectionsFromOfferings(
                            offeringsMap ?: emptyMap(),
                            trialEligible,
                            trialChecked.value,
                            isWearableUser,
                            effectiveDiscount,
                            context
                        )
                    } catch (t: Throwable) {
                        RevenueCatLog.e("MC_","Failed building sections", t)
                        _errorMessage.value = t.message ?: "Unknown error"
                        buildStaticSections()
                    }
                    // An empty build counts as an error: the generic error title is shown and the
                    // static screen is posted instead.
                    if (built.isEmpty()) {
                        _errorMessage.value = ContextUtils.getStringRes(
                            context,
                            R.string.GENERAL_ALERT_TITLE_ERROR
                        )
                        _sectionsLiveData.postValue(buildStaticSections())
                    } else {
                        _sectionsLiveData.postValue(built)
                    }
                }
            }
            // runOffers is handed to syncCustomerInfoThenRun instead of being called directly, so
            // on the management screen a registered user's offerings are fetched only when that
            // call runs it.
            if (isSubscriptionManagementScreen && ParseUtilities.isRegistered()) {
                PaywallSubscriptionManager.syncCustomerInfoThenRun {
                    runOffers()
                }
            } else {
                runOffers()
            }
            // Runs as soon as the fetch has been started, so it reflects whatever package is
            // selected at this moment; once a build auto-selects a row, onPackageSelected updates
            // the label again.
            updateCtaButtonText()

        } catch (t: Throwable) {
            // Any failure thrown during this call clears the loading state and falls back to the
            // static screen with the exception message.
            _isLoading.value = false
            RevenueCatLog.e("MC_","loadPaywall crashed", t)
            _errorMessage.value = t.message ?: "Unknown error"
            _sectionsLiveData.postValue(buildStaticSections())
        }
    }

    /**
     * Stores the switch state and rebuilds, because the trial filter decides which annual package
     * the regular path shows. Without a context it uses the app-wide context; trialEligible is
     * only logged here.
     */
    fun onTrialToggle(checked: Boolean, context: Context? = null) {
        val canStart = trialEligible
        val sp = _selectedPackage.value?.identifier
        val p = _selectedPackage.value?.product?.id

        RevenueCatLog.d(
            "MC_SUB",
            "Trial toggle changed: checked=$checked trialEligible=$canStart selectedPackage=$sp productId=$p"
        )

        _trialChecked.value = checked
        updateCtaButtonText()
        // The rebuild auto-selects the first row and passes it to onPackageSelected, which
        // refreshes the CTA again for that package.
        rebuildSections(context ?: CommonAppContext.context)
    }

    /**
     * Only stored; trialEligible is recomputed from it on the next loadPaywall, not by a rebuild.
     */
    fun setDebugTrialOverride(value: Boolean?) {
        _debugTrialOverride.value = value
    }

    /**
     * Applies immediately: a null value falls back to the user's real wearable flags before
     * rebuilding, so the price rows switch offerings at once.
     */
    fun setDebugWearableOverride(value: Boolean?, context: Context) {
        _debugWearableOverride.value = value
        isWearableUser = value ?: ParseUserUtils().isAnyWearableUserFlag(context)
        rebuildSections(context)
    }

    /**
     * Stores the header-image override and rebuilds; hasImage itself is recomputed from the
     * override only by loadPaywall.
     */
    fun setHasImage(value: Boolean?, context: Context) {
        _debugHasImageOverride.value = value
        rebuildSections(context)
    }

    /**
     * Sets or clears the discount-tier override, re-resolves effectiveDiscount (override first,
     * then the campaign tier) and rebuilds from the stored offerings.
     */
    fun setEffectiveDiscount(value: String?, context: Context) {
        _debugDiscountPercentOverride.value = value
        effectiveDiscount = resolveEffectiveDiscountFromCampaign()
        rebuildSections(context)
    }

    /**
     * Called by the UI and by the build's auto-selection. Records the package's offering once
     * offerings are loaded, then treats the top row (the annual one in builds) as trial-capable
     * and any other row as not.
     */
    fun onPackageSelected(item: PaywallItem.PriceItem) {
        _selectedPackage.value = item.rcPackage
        offeringsMap?.let { offerings: Map<String, Offering> ->
            PaywallSubscriptionManager.recordResolvedOffering(offerings, item.rcPackage, "PAYWALL")
        }
        if (item.isTopPrice) {
            _trialSubtitleResId.value = if (isWearableUser) {
                R.string.PAYWALL_TRIAL_SUBTITLE_WEARABLE_OWNNER
            } else {
                R.string.PAYWALL_TRIAL_SUBTITLE_ONE_WEEK_FREE
            }
            _trialSubtitleColorAttr.value = R.attr.neutral800
            _trialEnabled.value = true
        } else {
            // For a non-top row the trial is disabled and unchecked and the subtitle turns red,
            // e.g. picking the monthly row switches off a checked trial.
            _trialSubtitleResId.value = R.string.ONLY_WITH_ANNUAL_PLAN
            _trialSubtitleColorAttr.value = R.attr.redThemed
            _trialEnabled.value = false
            _trialChecked.value = false
        }
        // Recomputed after _trialChecked may have been cleared, so a monthly pick returns the
        // label to Continue.
        updateCtaButtonText()
    }

    /**
     * Buys pkg, which defaults to the selected package; when it is null nothing happens and
     * neither callback is called.
     */
    fun onPurchase(
        activity: ComponentActivity,
        pkg: Package? = _selectedPackage.value,
        onPurchaseSuccess: () -> Unit,
        onUserCanceled: () -> Unit
    ) {
        RevenueCatLog.d("MC_","package to buy = $pkg")
        pkg?.let { selectedPackage ->
            // Prevent entitlement updates from auto-closing the paywall while the purchase flow is active.
            suppressEntitlementAutoclose = true

            PaywallSubscriptionManager.purchaseSelectedPackage(
                selectedPackage,
                activity,
                { _, hasActiveSubscription, _ ->
                    if (hasActiveSubscription != true) {
                        // A result without a confirmed active subscription, false or null, counts
                        // as not purchased: auto-close is allowed again and no callback runs.
                        suppressEntitlementAutoclose = false
                        return@purchaseSelectedPackage
                    }
                    // Success updates the shared Utils flags before the caller's callback runs, so
                    // the callback already sees them.
                    Utils.isSubscription = true

                    val activeSubs = PaywallSubscriptionManager.customerInfo?.activeSubscriptions
                    // Auto-renew is true when any active subscription's product entry has
                    // willRenew set; missing customer info or missing entries give false.
                    val autoRenew = activeSubs?.any { productId ->
                        PaywallSubscriptionManager.customerInfo
                            ?.subscriptionsByProductIdentifier
                            ?.get(productId)
                            ?.willRenew == true
                    } == true

                    Utils.isAutoRenewalOn = autoRenew
                    onPurchaseSuccess.invoke()
                },
                {
                    // Cancellation re-enables auto-close before notifying the caller.
                    suppressEntitlementAutoclose = false
                    onUserCanceled.invoke()
                }
            )
        }
    }

    /**
     * A trial label appears only when the user is eligible, the switch is on and the selected
     * package identifier contains "annual" (case-sensitive); wearable users then get the
     * free-months text, others the free-week text, and every other case gets Continue.
     */
    private fun updateCtaButtonText() {
        val isAnnual = _selectedPackage.value?.identifier?.contains("annual") == true
        RevenueCatLog.d("MC_","selected package is ${_selectedPackage.value?.identifier}")

        val trialActive = trialEligible && _trialChecked.value && isAnnual
        val textRes = when {
            trialActive && isWearableUser -> R.string.SUBSCRIPTION_BUTTON_START_FREE_MONTHS
            trialActive && !isWearableUser -> R.string.SUBSCRIPTION_BUTTON_START_FREE_WEEK
            else -> R.string.GENERAL_ACTION_CONTINUE
        }
        _ctaButtonText.value = textRes
    }

    /**
     * Rebuilds from the stored offerings without fetching; before the first successful fetch it
     * passes an empty map.
     */
    fun rebuildSections(context: Context) {
        val offerings = offeringsMap
        val sections = buildSectionsFromOfferings(
            offerings ?: emptyMap(),
            trialEligible,
            _trialChecked.value,
            isWearableUser,
            effectiveDiscount,
            context
        )

        _sectionsLiveData.postValue(sections)
    }

    /**
     * Builds the screen in a fixed order: logo, headline, optional trial switch, price rows, three
     * feature groups, about and manage. Besides returning the list it writes selectedMonthlyPrice
     * and selectedAnnualPrice, may set _errorMessage and the campaign badge percentage, and
     * auto-selects the first price row.
     */
    private fun buildSectionsFromOfferings(
        offerings: Map<String, Offering>,
        trialEligible: Boolean,
        trialChecked: Boolean,
        isWearable: Boolean,
        effectiveDiscount: String?,
        context: Context
    ): List<PaywallSection> {
        RevenueCatLog.d("MC_","isWearable = $isWearable | isTrialChecked = $trialChecked")

        val sections = mutableListOf<PaywallSection>()


        // Outside secret tiers the campaign badge percentage is first derived from the offerings
        // by RevenueCatUtils.
        if (effectiveDiscount == null || !effectiveDiscount.lowercase().contains("secret")) {
            RevenueCatUtils.setDiscountBadgePercentageFromOfferings(offerings, isWearable)
        }

        // Keeps only the digits of the badge percentage and formats them, e.g. "40" becomes
        // "-40%"; a missing or digit-free value gives no badge. It is read once here, so a
        // percentage written later by the regular path appears on the next build.
        val discountBadgeText = MarketingCampaign.discountBadgePercentage
            ?.filter { it.isDigit() }
            ?.takeIf { it.isNotEmpty() }
            ?.let { "-$it%" }


        /* =====================
           LOGO
           ===================== */
        sections.add(PaywallSection(PaywallSectionId.LOGO, items = emptyList()))

        /* =====================
           INTRO (headline)
           ===================== */
        val title = if (isSubscriptionManagementScreen) {
            // With auto-renew on, the subscribed title is used; otherwise the resubscribe title is
            // filled with the formatted plus expiry date of the current Parse user, or an empty
            // string when there is no user or date.
            if (isAutoRenewOn) {
                ContextUtils.getStringRes(CommonAppContext.context, R.string.PAYWALL_SUBSCRIBED_TITLE)
            } else {
                val user = ParseUser.getCurrentUser()
                val date = user?.getDate("plusSubscriptionExpiresAt")

                val formattedDate = if (date == null) {
                    ""
                } else {
                    PaywallSubscriptionManager.formatExpiryDate(date).orEmpty()
                }

                context.getString(
                    R.string.PAYWALL_RESUBSCRIBE_TITLE, formattedDate
                )
            }
        } else {
            // Outside the management screen the campaign's title is used, falling back to the
            // default upgrade headline.
            MarketingCampaign.activeCampaign?.getSubscriptionDetailTitle2(context)?:
        context.getString(R.string.PROMO_PLUS_UPGRADE_YOUR_PRACTICE)

        }
        sections.add(
            PaywallSection(
                PaywallSectionId.INTRODUCTION,
                items = listOf(
                    PaywallItem.TextItem(
                        title = title,
                        style = TextItemStyle.Header,
                        textItemPosition = TextItemPosition.NONE,
                        textItemBackground = TextItemBackground.WithoutBackground,
                        isSelectable = false
                    )
                )
            )
        )

        /* =====================
           TRIAL SWITCH
           ===================== */
        if (trialEligible && !isSubscriptionManagementScreen) {
            // The trial switch appears only for eligible users outside the management screen.
            sections.add(
                PaywallSection(
                    PaywallSectionId.TRIAL,
                    items = listOf(
                        PaywallItem.SwitchItem(
                            title = "", subtitle = "", isChecked = trialChecked,
                            titleResId = R.string.PAYWALL_TRIAL_TITLE)
                    )
                )
            )
        }
        /* =====================
           SUBSCRIPTION PRICES
           ===================== */
        val priceItems = mutableListOf<PaywallItem.PriceItem>()

        // Resubscription means the management screen with auto-renew off; such screens always try
        // the secret branch when its other checks pass.
        val isResubscription = isSubscriptionManagementScreen && !isAutoRenewOn

        // A tier containing "secret" in any letter case, e.g. "Secret25", also selects the secret
        // branch.
        val isSecretOfferingActive = (effectiveDiscount?.lowercase()?.contains("secret") == true) ||
            isResubscription  // Always show secret offering for resubscription screen

        // The subscription check gating the secret branch: plus entitlement on the resubscription
        // screen, active subscription plan everywhere else.
        val resubscriptionActiveProduct =
            if (isSubscriptionManagementScreen) {
                if (!isAutoRenewOn) PaywallSubscriptionManager.hasPlusEntitlement
                else PaywallSubscriptionManager.hasActiveSubscriptionPlan
            } else {
                PaywallSubscriptionManager.hasActiveSubscriptionPlan
            }

        // Set when the secret offering block added the price rows; the regular flow is skipped then.
        var resubscriptionPricesAdded = false

        // Branch: secret offering (resubscription screen or secret discount)
        if (isSecretOfferingActive && try {
                // A failing registration check counts as not registered, so an exception skips the
                // secret branch instead of aborting the build.
                ParseUtilities.isRegistered()
            } catch (e: Exception) {
                false
            } && resubscriptionActiveProduct
        ) {
            val isLoggedIn = try {
                ParseUtilities.isRegistered()
            } catch (e: Exception) {
                false
            }
            // Mirrors the outer subscription check, picking plus entitlement for resubscription
            // and the active plan otherwise.
            val hasEligibleRenewalProduct =
                if (isResubscription) {
                    PaywallSubscriptionManager.hasPlusEntitlement
                } else {
                    PaywallSubscriptionManager.hasActiveSubscriptionPlan
                }

            if (hasEligibleRenewalProduct && isLoggedIn) {

            // Current customer info from RevenueCat
            val customerInfo = PaywallSubscriptionManager.customerInfo
            // The renewal product comes from the "cloud-library-basic" entitlement's product, else
            // from the first active subscription.
            val activeEntitlement = customerInfo?.entitlements?.get("cloud-library-basic")
            val activeSubProductId = customerInfo?.activeSubscriptions?.firstOrNull()

            val storeProductId = activeEntitlement?.productIdentifier ?: activeSubProductId
            // Continues only with a non-blank product id and either an active entitlement or a
            // resubscription screen, where an inactive entitlement is accepted.
            if ((activeEntitlement?.isActive == true || isResubscription) && !storeProductId.isNullOrBlank()) {

                val activeOffering: Offering?

                val activeSubscriptionId = activeSubProductId ?: storeProductId
                // Tier tag taken from the active subscription id when PaywallSubscriptionManager
                // can derive one, else from the secret-offer discount group.
                val tagFromSubscription =
                    PaywallSubscriptionManager.priceTierTagFromStoreProductId(activeSubscriptionId)
                // Normalises the group to end in "p", e.g. "25" becomes "25p", while "25p" or
                // "25P" stay unchanged.
                val tagFromSecretOffer = PaywallSubscriptionManager.getDiscountGroupForSecretOffer()?.let {
                    if (it.endsWith("p", ignoreCase = true)) it else "${it}p"
                }
                // Prefer the tier of the active subscription over the secret offer's discount group.
                val desiredDiscountGroup = tagFromSubscription ?: tagFromSecretOffer
                // First choice: the secret offering PaywallSubscriptionManager finds for that tier
                // and wearable status.
                activeOffering =
                    PaywallSubscriptionManager.findSecretOfferingForSubscriptionGroup(
                        offerings = offerings,
                        groupTierTag = desiredDiscountGroup,
                        isWearableUser = isWearable
                    ).also { offering ->
                        offering?.let {
                            RevenueCatLog.d(
                                "MC_",
                                "Renewal/secret: Using tier secret offering ${it.identifier} (tier=$desiredDiscountGroup)"
                            )
                        }
                    }


                // Second choice: the first offering that sells the exact store product; third: a
                // tier match on offering identifiers.
                val finalOffering = activeOffering
                    ?: offerings.values.firstOrNull { offering ->
                        offering.availablePackages.any { it.product.id == storeProductId }.also {
                            if (it) {
                                RevenueCatLog.d(
                                    "MC_",
                                    "Renewal/secret: Found active offering by product id: ${offering.identifier}"
                                )
                            }
                        }
                    }
                    ?: run {
                        if (activeSubProductId.isNullOrBlank()) {
                            null
                        } else {
                            val tag =
                                PaywallSubscriptionManager.priceTierTagFromStoreProductId(activeSubProductId)
                            // The tier fallback strips every "p" from the tag, e.g. "25p" becomes
                            // "25", then takes the first offering whose id contains it, has the
                            // same "wearable" marker as the product id and does not contain
                            // "treatment"; map order decides between several matches.
                            val tierKey = tag?.replace("p", "")
                            val isWearableKey =
                                activeSubProductId.contains("wearable", ignoreCase = true)
                            if (!tierKey.isNullOrBlank()) {
                                offerings.entries.firstOrNull { (id, _) ->
                                    id.contains(tierKey, ignoreCase = true) &&
                                        id.contains("wearable", ignoreCase = true) == isWearableKey &&
                                        !id.contains("treatment", ignoreCase = true)
                                }?.also {
                                    RevenueCatLog.d(
                                        "MC_",
                                        "Renewal/secret: Found active offering by tier fallback: ${it.value.identifier}"
                                    )
                                }?.value
                            } else {
                                null
                            }
                        }
                    }

                // With no offering found, no rows are added here and the regular path builds the
                // prices instead.
                if (finalOffering != null) {

                    // Trial filter from RevenueCatUtils based only on eligibility; this path does
                    // not consult the switch state.
                    val trialFilter = RevenueCatUtils.resolveTrialFilterForAnnual(trialEligible)
                    // Subscribers on the 25p tier keep the regular annual package; everyone else
                    // gets the secret renewal annual when the offering has one.
                    val isOnTier25p = PaywallSubscriptionManager.isSubscribedOn25pTier(
                        activeSubProductId ?: storeProductId
                    )
                    val annualCandidates = finalOffering.availablePackages

                    // Primary pick: non-secret annual matching the trial filter.
                    // Fallback: any non-secret annual.
                    val annualPkg =
                        annualCandidates.firstOrNull {
                            isNonSecretAnnual(it) && RevenueCatUtils.matchesTrialForAnnual(it, trialFilter)
                        } ?: annualCandidates.firstOrNull { isNonSecretAnnual(it) }

                    // Same two-step pick among secret renewal candidates: trial-matching first,
                    // then any candidate.
                    val secretAnnualOverride =
                        if (!isOnTier25p) {
                            annualCandidates.firstOrNull {
                                PaywallSubscriptionManager.isSecretRenewalAnnualCandidate(it) &&
                                    RevenueCatUtils.matchesTrialForAnnual(it, trialFilter)
                            } ?: annualCandidates.firstOrNull {
                                PaywallSubscriptionManager.isSecretRenewalAnnualCandidate(it)
                            }
                        } else {
                            null
                        }
                    val finalAnnualPkg = secretAnnualOverride ?: annualPkg

                    // Monthly package matched by "monthly" in the package identifier or the
                    // product id, ignoring case.
                    val monthlyPkg = finalOffering.availablePackages.firstOrNull {
                        it.identifier.contains("monthly", ignoreCase = true) ||
                            it.product.id.contains("monthly", ignoreCase = true)
                    }

                    // Without an annual package nothing is added, not even the monthly row, so
                    // resubscriptionPricesAdded stays false and the regular path runs.
                    if (finalAnnualPkg == null) {
                        RevenueCatLog.w(
                            "MC_",
                            "Renewal/secret: No annual package in offering ${finalOffering.identifier}"
                        )
                    } else {
                        // The monthly row gets no baseline and no badge; its per-month label is
                        // kept in selectedMonthlyPrice.
                        if (monthlyPkg != null) {
                            val monthlyItem = createPriceItem(
                                pkg = monthlyPkg,
                                isAnnual = false,
                                annualPriceWithoutDiscountStr = null,
                                discountBadgeText = null
                            )
                            priceItems.add(monthlyItem)
                            selectedMonthlyPrice = monthlyItem.perMonthLabel
                        }

                        var annualPriceWithoutDiscountStr: String? = null
                        // Monthly price in currency units from micros, e.g. 9_990_000 becomes
                        // 9.99; a zero or missing price gives no baseline, so the annual row then
                        // has no undiscounted price.
                        val monthlyPriceForDiscount =
                            monthlyPkg?.product?.price?.amountMicros?.takeIf { it > 0L }?.div(1_000_000.0)
                        // Yearly baseline derived by VisualPriceTuner, formatted with the annual
                        // product's currency and stored both for the row and in
                        // selectedAnnualPrice.
                        val annualWithoutDiscount = monthlyPriceForDiscount
                            ?.let { VisualPriceTuner.getMonthlyPricePerYear(it) }
                            ?.also {
                                val str = Utils.getPriceWithUnitUSD(
                                    finalAnnualPkg.product.price.currencyCode,
                                    it
                                )
                                selectedAnnualPrice = str
                                annualPriceWithoutDiscountStr = str
                            }
                        priceItems.add(
                            createPriceItem(
                                pkg = finalAnnualPkg,
                                isAnnual = true,
                                annualPriceWithoutDiscountStr = annualPriceWithoutDiscountStr,
                                discountBadgeText = discountBadgeText
                            )
                        )
                        // On this path the percentage is only logged, and the badge keeps
                        // discountBadgeText from the start of the build. It is computed only when
                        // the annual price is positive and below the baseline, e.g. 59.99 against
                        // 119.88, but not 129.99.
                        if (annualWithoutDiscount != null && annualWithoutDiscount > 0) {
                            val annualPriceWithDiscount =
                                finalAnnualPkg.product.price.amountMicros / 1_000_000.0
                            if (annualPriceWithDiscount > 0 && annualPriceWithDiscount < annualWithoutDiscount) {
                                val discountPercentage = RevenueCatUtils.calculatePercentageDifference(
                                    annualWithoutDiscount.toString(),
                                    annualPriceWithDiscount.toString()
                                ).toString()
                                RevenueCatLog.d(
                                    "MC_9837",
                                    "secret_dialog_discount_resolved offering=${finalOffering.identifier} package=${finalAnnualPkg.identifier} badge=$discountPercentage baseline=$annualWithoutDiscount selected=$annualPriceWithDiscount"
                                )
                            }
                        }
                        // Marks the secret path as complete so the regular path is skipped.
                        resubscriptionPricesAdded = true
                    }
                } else {
                    RevenueCatLog.w(
                        "MC_",
                        "Renewal/secret: No offering found. productId=$storeProductId activeSub=$activeSubProductId"
                    )
                }
            } else {
                RevenueCatLog.w(
                    "MC_",
                    "Renewal/secret: No usable subscription. plus=${PaywallSubscriptionManager.hasPlusEntitlement} productId=$storeProductId activeSub=$activeSubProductId"
                )
            }
        } else {
                // With either check false, nothing is added here and the regular path builds the
                // rows.
                RevenueCatLog.w("MC_", "Renewal/secret: skip loggedIn=$isLoggedIn eligible=$resubscriptionActiveProduct")
            }
        }

        // Regular flow: build from offerings filtered by trial, wearable, and discount
        // Skip when the secret offering block already added prices.
        if (!resubscriptionPricesAdded) {

            // Trial-only annual packages are shown only when the user is eligible and the switch
            // is on; otherwise only annuals without a trial.
            val trialFilter = when {
                !trialEligible -> RevenueCatUtils.TrialFilter.NO_TRIAL_ONLY
                trialChecked && trialEligible -> RevenueCatUtils.TrialFilter.TRIAL_ONLY
                else -> RevenueCatUtils.TrialFilter.NO_TRIAL_ONLY
            }

            RevenueCatLog.d(
                "MC_SUB",
                "Building regular price rows: trialEligible=$trialEligible trialChecked=$trialChecked trialFilter=$trialFilter wearable=$isWearable effectiveDiscount=$effectiveDiscount"
            )

            // Outside resubscription and secret tiers a single acquisition offering is resolved
            // for the wearable status and requested tier and wrapped as a one-entry map; otherwise
            // every offering is scanned.
            val offeringsToUse = if (!isResubscription && (effectiveDiscount == null || !effectiveDiscount.lowercase().contains("secret"))) {
                val resolved = PaywallSubscriptionManager.resolveAcquisitionOffering(
                    offerings = offerings,
                    isWearableUser = isWearable,
                    requestedPriceTier = effectiveDiscount
                )
                if (resolved != null) mapOf(resolved) else emptyMap()
            } else {
                offerings
            }

            // With no usable offering the generic error is shown, but the build still finishes
            // with an empty subscription section.
            if (offeringsToUse.isEmpty()) {
                RevenueCatLog.e(
                    "MC_9837",
                    "acquisition_offering_missing wearable=${isWearable} discount=${effectiveDiscount}",
                )
                _errorMessage.value = ContextUtils.getStringRes(context,
                    R.string.GENERAL_ALERT_TITLE_ERROR)
            }

            // Only offerings whose identifier matches the user's wearable status, by "wearable" in
            // any case, are considered.
            offeringsToUse.forEach { (identifier, offering) ->
                if (
                    isWearable == identifier.lowercase().contains("wearable")
                ) {
                    // Checks the offering id against the tier through isOfferingDiscountMatch; a
                    // mismatch drops all of its packages.
                    val discountOk = isOfferingDiscountMatch(identifier, effectiveDiscount)
                    RevenueCatLog.d(
                        "MC_SUB",
                        "Offering candidate id=$identifier matchesDiscount=$discountOk packages=${offering.availablePackages.joinToString { "${it.identifier}/${it.product.id}/${it.product.price.formatted}/${it.product.price.amountMicros}" }}"
                    )
                    // Keeps annual packages that match the trial filter and are not secret, plus
                    // monthly packages; identifiers with neither word are dropped.
                    val filtered = offering.availablePackages
                        .filter {
                            val id = it.identifier.lowercase()
                            val isAnnual = id.contains("annual")
                            val isMonthly = id.contains("monthly")
                            val isSecret = id.contains("secret")

                            (if (isAnnual) {
                                RevenueCatUtils.matchesTrialForAnnual(it, trialFilter) && !isSecret
                            } else {
                                isMonthly
                            }) && discountOk
                        }
                    RevenueCatLog.d(
                        "MC_SUB",
                        "Filtered packages for offering=$identifier trialFilter=$trialFilter: ${filtered.joinToString { "${it.identifier}/${it.product.id}/${it.product.price.formatted}/${it.product.price.amountMicros}" }}"
                    )
                    if (filtered.isNotEmpty() && discountOk) {

                        filtered.forEach { rcPackage ->
                            val id = rcPackage.identifier.lowercase()
                            val isMonthly = id.contains("monthly")
                            val isAnnual = id.contains("annual")

                            // At most one annual and one monthly row in total: once an annual
                            // (top) row exists later annuals are skipped, and likewise for monthly
                            // (non-top) rows, so the first matching offering in map order wins.
                            if (isAnnual && priceItems.any { it.isTopPrice }) return@forEach
                            if (isMonthly && priceItems.any { !it.isTopPrice }) return@forEach

                            val stripePackage = rcPackage.product
                            // The annual baseline comes from the monthly package of the same
                            // offering; without one the row has no undiscounted price.
                            val annualPriceWithoutDiscountStr = if (isAnnual) {
                                val monthlyPkg = filtered.firstOrNull {
                                    it.identifier.lowercase().contains("monthly")
                                }
                                val monthlyPriceForDiscount =
                                    monthlyPkg?.product?.price?.amountMicros?.takeIf { it > 0L }
                                        ?.div(1_000_000.0)

                                monthlyPriceForDiscount
                                    ?.let { VisualPriceTuner.getMonthlyPricePerYear(it) }
                                    ?.let {
                                        val str = Utils.getPriceWithUnitUSD(
                                            stripePackage.price.currencyCode,
                                            it
                                        )
                                    selectedAnnualPrice = str
                                    RevenueCatLog.d(
                                        "MC_SUB",
                                        "Annual price calculation: offering=$identifier rcPackage=${rcPackage.identifier} productId=${stripePackage.id} formatted=${stripePackage.price.formatted} micros=${stripePackage.price.amountMicros} currency=${stripePackage.price.currencyCode} monthlyPackage=${monthlyPkg?.identifier} monthlyProductId=${monthlyPkg?.product?.id} monthlyFormatted=${monthlyPkg?.product?.price?.formatted} monthlyMicros=${monthlyPkg?.product?.price?.amountMicros} annualWithoutDiscount=$it annualWithDiscount=${stripePackage.price.amountMicros / 1_000_000.0}"
                                    )
                                    val annualPriceWithDiscount =
                                        stripePackage.price.amountMicros / 1_000_000.0
                                    // When the annual price is below the baseline, e.g. 59.99
                                    // against 119.88, the campaign badge percentage is updated
                                    // here; the badge text of this build was already read, so the
                                    // change shows on the next build.
                                    if (it > 0 && annualPriceWithDiscount > 0 && annualPriceWithDiscount < it) {
                                        val discountPercentage = RevenueCatUtils.calculatePercentageDifference(
                                            it.toString(),
                                            annualPriceWithDiscount.toString()
                                        ).toString()
                                        MarketingCampaign.discountBadgePercentage = discountPercentage
                                        RevenueCatLog.d(
                                            "MC_",
                                            "✅ Set discount percentage to: $discountPercentage% (from prices: $it -> $annualPriceWithDiscount)"
                                        )
                                        RevenueCatLog.d(
                                            "MC_SUB",
                                            "Discount badge updated: offering=$identifier rcPackage=${rcPackage.identifier} productId=${stripePackage.id} discountBadge=$discountPercentage annualWithoutDiscount=$it annualWithDiscount=$annualPriceWithDiscount"
                                        )
                                    }
                                    // The formatted baseline becomes the annual row's undiscounted
                                    // price.
                                    str
                                }
                            } else null

                            // Only the annual row carries the badge text.
                            val item = createPriceItem(
                                rcPackage, isAnnual, annualPriceWithoutDiscountStr,
                                discountBadgeText = if (isAnnual) discountBadgeText else null
                            )
                            if(isMonthly) {
                                selectedMonthlyPrice = item.perMonthLabel
                            }
                            priceItems.add(
                                item
                            )
                        }
                    }
                }
            }

        }

        // Puts top rows first, e.g. [monthly, annual] becomes [annual, monthly]; sortByDescending
        // is stable, so rows of equal rank keep their order.
        if (priceItems.size > 1) {
            priceItems.sortByDescending { if (it.isTopPrice) 1 else 0 }
        }
        // Clears every top flag so exactly one row can be marked below. With none left set, the
        // first search returns -1 and the second picks index 0 for any non-empty list.
        val normalized = priceItems.map { it.copy(isTopPrice = false) }
        priceItems.clear()
        priceItems.addAll(normalized)

        var defaultIndex = priceItems.indexOfFirst { it.isTopPrice }
        if (defaultIndex < 0) {
            defaultIndex = priceItems.indexOfFirst { !it.isTopPrice }
        }
        // The chosen row is marked top and selected; with no rows the current selection is left
        // unchanged.
        if (defaultIndex >= 0) {
            priceItems[defaultIndex] = priceItems[defaultIndex].copy(isTopPrice = true)
            _selectedPackage.value = priceItems[defaultIndex].rcPackage
            RevenueCatLog.d(
                "MC_SUB",
                "Auto-selected price row: index=$defaultIndex rcPackage=${_selectedPackage.value?.identifier} productId=${_selectedPackage.value?.product?.id} formatted=${_selectedPackage.value?.product?.price?.formatted} micros=${_selectedPackage.value?.product?.price?.amountMicros} trialChecked=${_trialChecked.value}"
            )
            // The selection side effects go through viewModelScope; because the row is marked top,
            // onPackageSelected takes the trial-capable branch and refreshes the subtitle, trial
            // availability and CTA.
            viewModelScope.launch {
                onPackageSelected(priceItems[defaultIndex])
            }
        }

        // The subscription section holds the normalised rows, possibly none.
        sections.add(
            PaywallSection(
                PaywallSectionId.SUBSCRIPTION,
                items = priceItems
            )
        )

        /* =====================
           FEATURE SECTIONS
           ===================== */

        sections.add(
            PaywallSection(
                PaywallSectionId.METRONOME,
                R.string.SETTINGS_CELL_TITLE_METRONOME,
                items = listOf(
                    PaywallItem.TextItem(
                        imageRes = R.drawable.ic_paywall_feature_folder,
                        isSelectable = true,
                        style = TextItemStyle.TopFeature,
                        textItemPosition = TextItemPosition.Top,
                        titleResId = R.string.PAYWALL_UNLIMITED_LIBRARY_TITLE,
                        paywallItemId = PaywallItemId.UNLIMITED_LIBRARY
                    ),
                    PaywallItem.TextItem(
                        imageRes = R.drawable.ic_paywall_feature_swap_vert,
                        isSelectable = true,
                        style = TextItemStyle.Feature,
                        textItemPosition = TextItemPosition.Middle,
                        titleResId = R.string.PAYWALL_INCREMENTAL_TITLE,
                        paywallItemId = PaywallItemId.INCREMENTAL
                    ),
                    PaywallItem.TextItem(
                        imageRes = R.drawable.ic_paywall_feature_visibility_off,
                        isSelectable = true,
                        style = TextItemStyle.Feature,
                        textItemPosition = TextItemPosition.Bottom,
                        titleResId = R.string.PAYWALL_MUTED_BEATS_TITLE,
                        paywallItemId = PaywallItemId.MUTED_BEATS
                    )
                )
            )
        )

        // Feature groups are fixed; each runs Top, then Middle items, then Bottom, and that order
        // must match the list order.
        sections.add(
            PaywallSection(
                PaywallSectionId.TRACKING,
                R.string.PRACTICE_TRACKING_GENERIC,
                items = listOf(
                    PaywallItem.TextItem(
                        imageRes = R.drawable.ic_paywall_feature_dashboard,
                        isSelectable = true,
                        style = TextItemStyle.TopFeature,
                        textItemPosition = TextItemPosition.Top,
                        titleResId = R.string.SETTINGS_CUSTOMIZE_HOME,
                        paywallItemId = PaywallItemId.CUSTOMIZE_HOME
                    ),
                    PaywallItem.TextItem(
                        imageRes = R.drawable.ic_paywall_feature_calendar_month,
                        isSelectable = true,
                        style = TextItemStyle.Feature,
                        textItemPosition = TextItemPosition.Middle,
                        titleResId = R.string.PAYWALL_FULL_PRACTICE_CALENDAR_TITLE,
                        paywallItemId = PaywallItemId.FULL_PRACTICE_CALENDAR
                    ),
                    PaywallItem.TextItem(
                        imageRes = R.drawable.ic_paywall_feature_add,
                        isSelectable = true,
                        style = TextItemStyle.Feature,
                        textItemPosition = TextItemPosition.Middle,
                        titleResId = R.string.PAYWALL_ADD_MISSING_SESSIONS_TITLE,
                        paywallItemId = PaywallItemId.ADD_MISSING_SESSIONS

                    ),
                    PaywallItem.TextItem(
                        imageRes = R.drawable.ic_paywall_feature_manage_accounts,
                        isSelectable = true,
                        style = TextItemStyle.Feature,
                        textItemPosition = TextItemPosition.Bottom,
                        titleResId = R.string.PAYWALL_PERSONALIZE_INSTRUMENTS_TITLE,
                        paywallItemId = PaywallItemId.PERSONALIZED_INSTRUMENTS


                    )
                )
            )
        )

        // Same layout rule as the groups above: the first item is Top and the last is Bottom.
        sections.add(
            PaywallSection(
                PaywallSectionId.MORE,
                R.string.PAYWALL_EVEN_MORE,
                items = listOf(
                    PaywallItem.TextItem(
                        imageRes = R.drawable.ic_paywall_feature_campaign,
                        isSelectable = true,
                        style = TextItemStyle.TopFeature,
                        textItemPosition = TextItemPosition.Top,
                        titleResId = R.string.PAYWALL_NO_ADS_TITLE,
                        paywallItemId = PaywallItemId.NO_ADS

                    ),
                    PaywallItem.TextItem(
                        imageRes = R.drawable.ic_paywall_feature_menu,
                        isSelectable = true,
                        style = TextItemStyle.Feature,
                        textItemPosition = TextItemPosition.Middle,
                        titleResId = R.string.PAYWALL_CUSTOMIZE_NAVIGATION_TITLE,
                        paywallItemId = PaywallItemId.CUSTOMIZE_NAVIGATION
                    ),
                    PaywallItem.TextItem(
                        imageRes = R.drawable.ic_paywall_feature_school,
                        isSelectable = true,
                        style = TextItemStyle.Feature,
                        textItemPosition = TextItemPosition.Middle,
                        titleResId = R.string.PAYWALL_FIFTHY_VIDEOS_TITLE,
                        paywallItemId = PaywallItemId.FIFTY_VIDEOS
                    ),
                    PaywallItem.TextItem(
                        imageRes = R.drawable.ic_paywall_feature_app_badging,
                        isSelectable = true,
                        style = TextItemStyle.Feature,
                        textItemPosition = TextItemPosition.Bottom,
                        titleResId = R.string.PAYWALL_CUSTOM_APP_ICON_TITLE,
                        paywallItemId = PaywallItemId.CUSTOM_APP_ICON
                    )
                )
            )
        )

        /* =====================
           ABOUT
           ===================== */
        sections.add(
            PaywallSection(
                PaywallSectionId.ABOUT,
                R.string.PAYWALL_ABOUT_SECTION,
                items = listOf(
                    PaywallItem.TextItem(
                        title = "",
                        style = TextItemStyle.Info,
                        textItemPosition = TextItemPosition.AllRounded,
                        textItemBackground = TextItemBackground.WithBackground,
                        titleResId = R.string.PAYWALL_ABOUT_TITLE
                    )
                )
            )
        )

        /* =====================
           MANAGE (restore + terms)
           ===================== */
        sections.add(
            PaywallSection(
                PaywallSectionId.MANAGE,
                items = listOf(
                    PaywallItem.TextItem(
                        title = "",
                        style = TextItemStyle.RestorePurchase,
                        textItemPosition = TextItemPosition.Top,
                        textItemBackground = TextItemBackground.WithBackground,
                        titleResId = R.string.PAYWALL_RESTORE_BUTTON_TITLE,
                        isSelectable = true
                    ),
                    PaywallItem.TextItem(
                        title = "",
                        style = TextItemStyle.Legal,
                        textItemPosition = TextItemPosition.Bottom,
                        textItemBackground = TextItemBackground.WithBackground,
                        titleResId = R.string.PAYWALL_TERMS_TITLE,
                        isSelectable = true,
                        trailingImageRes = R.drawable.ic_paywall_open_in_new
                    )
                )
            )
        )
        // The list always holds the logo, headline, subscription, three feature groups, about and
        // manage sections, plus the trial section when shown.
        return sections
    }

    /**
     * An annual-looking package that is not a secret renewal candidate; both judgements come from
     * PaywallSubscriptionManager.
     */
    private fun isNonSecretAnnual(p: Package): Boolean =
        PaywallSubscriptionManager.packageLooksAnnual(p) &&
            !PaywallSubscriptionManager.isSecretRenewalAnnualCandidate(p)
    /**
     * Minimal fallback screen with a static upgrade title.
     */
    private fun buildStaticSections(): List<PaywallSection> {
        // Used for fetch, build and loadPaywall failures; it has a single introduction section and
        // no price rows.
        val items = listOf(
            PaywallItem.TextItem(isSelectable = false, titleResId = R.string.PAYWALL_STATIC_UPGRADE_TITLE)
        )
        return listOf(PaywallSection(PaywallSectionId.INTRODUCTION, items = items))
    }

    /**
     * Formats one price row. A monthly row shows its own price; an annual row keeps its yearly
     * price as the discounted price and shows a per-month figure from VisualPriceTuner.
     */
    private fun createPriceItem(
        pkg: Package,
        isAnnual: Boolean,
        annualPriceWithoutDiscountStr: String?,
        discountBadgeText: String?
    ): PaywallItem.PriceItem {
        val product = pkg.product
        val basePriceMicros = product.price.amountMicros
        // Micros to currency units, e.g. 59_990_000 becomes 59.99.
        val basePrice = basePriceMicros / 1_000_000.0
        val basePriceWithUnit =
            Utils.getPriceWithUnitUSD(product.price.currencyCode, basePrice)

        RevenueCatLog.d(
            "MC_SUB",
            "Creating price item: isAnnual=$isAnnual rcPackage=${pkg.identifier} productId=${product.id} formatted=${product.price.formatted} micros=${basePriceMicros} currency=${product.price.currencyCode} basePrice=$basePriceWithUnit annualPriceWithoutDiscountStr=$annualPriceWithoutDiscountStr"
        )

        val finalPrice = if (isAnnual) {
            val pricePerMonth = VisualPriceTuner.getAnnualPricePerMonth(basePrice)
            Utils.getPriceWithUnitUSD(product.price.currencyCode, pricePerMonth)
        } else {
            basePriceWithUnit
        }

        // Annual price without discount, spaces removed
        val annualWithoutDiscount =
            if (isAnnual && annualPriceWithoutDiscountStr != null) {
                // Blank unless an annual row has a baseline, so monthly rows never carry an
                // undiscounted price.
                annualPriceWithoutDiscountStr.trimAllSpaces()
            } else ""

        // Normalize prices by trimming *all spaces*
        val normalizedBase = basePriceWithUnit.trimAllSpaces()
        // Whitespace is removed from every displayed price so rows compare and render
        // consistently.
        val normalizedFinal = finalPrice.trimAllSpaces()

        val planNameResId = if (isAnnual)
            R.string.SUBSCRIPTION_PURCHASE_TYPE_ANNUAL
        else
            R.string.PAYWALL_MONTHLY_TITLE

        // isSelected and isTopPrice start true only for annual rows; the build later resets
        // isTopPrice and marks its first row instead.
        return PaywallItem.PriceItem(
            defaultPrice = annualWithoutDiscount,
            discountedPrice = normalizedBase,
            perMonthLabel = normalizedFinal,
            isSelected = isAnnual,
            isTopPrice = isAnnual,
            rcPackage = pkg,
            discountBadgeText = discountBadgeText,
            titleResId = planNameResId,
            perMonthTemplateResId = R.string.GENERAL_ANNUAL_PER_MONTH,
            perMonthArg = ""

        )
    }

}

/**
 * Removes every run of whitespace, e.g. "1 234 €" becomes "1234€".
 */
private fun String.trimAllSpaces(): String = this.replace("\\s+".toRegex(), "")
