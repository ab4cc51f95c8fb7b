/*
 * Provides a debug activity for inspecting RevenueCat offerings and launching the paywall with
 * overrides. The composable screen keeps all of its filter, override and dialog flags as local
 * Compose state. Buttons call the Purchases SDK or PaywallSubscriptionManager, and their callbacks
 * write results back into that state, which recomposes the status text and the filtered offerings
 * list. The override checkboxes and the discount dropdown are turned into Intent extras when
 * PaywallActivity is launched. A separate builder returns a fixed list of paywall sections with
 * sample text and prices for header layout tests.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import com.fendebex.pulse.ui.subscriptions.new_paywall.viewmodel.PaywallViewModel
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getCustomerInfoWith
import com.revenuecat.purchases.getOfferingsWith
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.compose.SubscriptionSuccessDialog
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallItem
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallSection
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallSectionId
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.TextItemBackground
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.TextItemPosition
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.TextItemStyle
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatLog
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatUtils
import com.fendebex.pulse.utilities.datastore.ParseUtilities

/**
 * Hosts the debug screen; the activity only sets up the window, obtains a PaywallViewModel and
 * sets OfferingsDebugScreen as its content, while all screen state lives in that composable.
 */
class NewPaywallDebugScreen : ComponentActivity() {

    private lateinit var viewModel: PaywallViewModel

    /**
     * Names the Intent extra keys used by the launch buttons below, which pass the same strings as
     * literals, so a renamed key must be changed in both places. EXTRA_DEBUG_HAS_SCREEN carries
     * the "Force has header image" checkbox value, not a wearable or trial flag.
     */
    object PaywallDebugExtras {
        const val EXTRA_DEBUG_WEARABLE_OVERRIDE = "extra_debug_wearable_override"
        const val EXTRA_DEBUG_TRIAL_OVERRIDE = "extra_debug_trial_override"
        const val EXTRA_DEBUG_HAS_SCREEN = "extra_debug_has_screen"
        const val EXTRA_DEBUG_INITIAL_TRIAL_CHECKED = "extra_debug_initial_trial_checked"
        const val EXTRA_DEBUG_EFFECTIVE_DISCOUNT = "extra_debug_effective_discount"

    }

    /**
     * The window must be set up before setContent so the first composed frame is already drawn
     * edge to edge with a transparent status bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With decor fitting turned off, the content is laid out behind the system bars, so the
        // Scaffold's inner padding is what keeps the top bar and the column clear of them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        // ViewModelProvider scoped to this activity returns the same PaywallViewModel instance
        // across configuration changes instead of building a new one.
        viewModel = ViewModelProvider(this).get(PaywallViewModel::class.java)
        setContent {
            MaterialTheme {
                Surface(color = MaterialTheme.colorScheme.background) {
                    OfferingsDebugScreen()
                }
            }
        }
    }
}

/**
 * Builds the whole debug UI from local state. Filter and override flags use remember, so they
 * reset when the activity is recreated, while the dialog flags and customer info text use
 * rememberSaveable and survive that. Network results arrive through callbacks that assign the
 * state variables, and the offerings list below re-filters from that state on every recomposition.
 */
@Composable
fun OfferingsDebugScreen() {
    // Stays null until the first successful offerings fetch; while null the list section is not
    // composed at all, and after a fetch it holds every offering keyed by identifier.
    var offeringsMap by remember { mutableStateOf<Map<String, Offering>?>(null) }
    var currentOfferingId by remember {
        mutableStateOf<String?>(null)
    }
    var expectedOfferingId by remember { mutableStateOf<String?>(null) }
    var offeringsError by remember { mutableStateOf<String?>(null) }
    var trialEligible by remember { mutableStateOf<Boolean?>(null) }
    var filterWearable by remember { mutableStateOf(false) }
    // Only ever true or null: the Trial checkbox stores true when checked and null when unchecked,
    // and null lets the cached eligibility show through in the status line.
    var filterTrial by remember { mutableStateOf<Boolean?>(null) }
    var filterMonthly by remember { mutableStateOf(false) }
    var filterAnnual by remember { mutableStateOf(false) }
    // Null means no discount filter, shown as "All" in the dropdown; otherwise it is one of the
    // percentage strings from discountOptions.
    var discountFilter by remember { mutableStateOf<String?>(null) }
    var filterCampaignDiscount by remember { mutableStateOf(false) }

    val context = LocalContext.current

    // Flags temporarios de paywall para debug
    var forceTrial by remember { mutableStateOf<Boolean?>(false) }
    // These start false and the checkboxes write a plain Boolean, so with the code shown they
    // never become null and each ?.let in the launch buttons always adds its extra.
    var forceWearable by remember { mutableStateOf<Boolean?>(false) }
    var initialTrialChecked by remember { mutableStateOf(false) }
    var forceHeader by remember { mutableStateOf<Boolean?>(false) }

    // Dialog visibility and the customer info text are saveable, so an open dialog reappears with
    // the same text after the activity is recreated.
    var showSuccessDialog by rememberSaveable { mutableStateOf(false) }
    var successDialogFlag by rememberSaveable { mutableStateOf(false) }
    var showInfoDialog by rememberSaveable { mutableStateOf(false) }
    var customerInfoText by rememberSaveable { mutableStateOf("") }

    val colors = FendebexTopAppBarDefaults.colors()
    // Pinned behavior keeps the top bar in place; the nestedScroll modifier on the Scaffold only
    // lets it react to the column's scrolling, such as changing its container color.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = "RevenueCat Offerings Debug",
                variant = FendebexTopAppBarVariant.Small,
                colors = colors,
                scrollBehavior = scrollBehavior
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(paddingValues)
                .padding(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // filtros
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Each checkbox writes straight into its filter flag, and the list below reads the
                // flags directly, so toggling one re-filters the already fetched offerings without
                // a new network call.
                item {
                    FilterCheck("Wearable", filterWearable) { filterWearable = it }
                }
                item {
                    FilterCheck("Trial", filterTrial == true) {
                        filterTrial = it.takeIf { it } // Solo si checkeado → true, sino → null
                    }
                }
                item {
                    FilterCheck("Monthly", filterMonthly) { filterMonthly = it }
                }
                item {
                    FilterCheck("Annual", filterAnnual) { filterAnnual = it }
                }
                item {
                    FilterCheck("Campaign %", filterCampaignDiscount) { filterCampaignDiscount = it }
                }
            }

            // The leading null entry is the "All" option; the other values are matched as
            // "<value>p" inside offering identifiers, for example "50" keeps only offerings whose
            // id contains "50p".
            val discountOptions = listOf(null, "100", "75", "50", "25")
            // Disabled while "Campaign %" is checked, because the list then takes its discount
            // from the active campaign; the dropdown value is kept, not cleared, and is still sent
            // by the paywall launch buttons.
            DropdownMenuBox(
                items = discountOptions,
                selected = discountFilter,
                onItemSelected = { discountFilter = it },
                label = "Filter Discount %",
                enabled = !filterCampaignDiscount
            )

            // Delegates to handleClickRestorePurchase, which reports the outcome only through a
            // Toast and does not touch this screen's state.
            Button(
                onClick = {
                    handleClickRestorePurchase(context)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp)
            ) {
                Text("Restore Purchases")
            }

            // Fetches fresh CustomerInfo and shows its toString() text in the info dialog, either
            // the data or the error message. If the call itself throws before any callback, the
            // catch shows the cached SubscriptionUserState value instead, or a fixed message when
            // that is null.
            Button(
                onClick = {
                    try {
                        Purchases.sharedInstance.getCustomerInfoWith(
                            onError = { error ->
                                customerInfoText = "Error: ${error.message}"
                                showInfoDialog = true
                            },
                            onSuccess = { customerInfo ->
                                customerInfoText = customerInfo.toString()
                                showInfoDialog = true
                            }
                        )
                    } catch (_: Throwable) {
                        customerInfoText = SubscriptionUserState.currentCustomerInfo?.toString() ?: "No CustomerInfo available"
                        showInfoDialog = true
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp)
            ) {
                Text("Show Customer Info Expanded")
            }

            // On success this records the current offering id and all offerings, then asks
            // PaywallSubscriptionManager which acquisition offering it would pick for this user's
            // wearable flag and the active campaign's price tier, and logs current, expected and
            // last selected ids side by side. On error only the message is stored, and the earlier
            // offerings map stays on screen.
            Button(
                onClick = {
                    // The trial filter, when set, overrides the cached eligibility
                    val cachedEligibility = SubscriptionEligibilityChecker.isTrialEligibility()
                    trialEligible = filterTrial ?: cachedEligibility
                    Purchases.sharedInstance.getOfferingsWith(
                        onError = { error ->
                            offeringsError = error.message
                            RevenueCatLog.e("OfferingsDebug", "Error: ${error.message}")
                        },
                        onSuccess = { offerings ->
                            currentOfferingId = offerings.current?.identifier
                            offeringsMap = offerings.all
                            val acquisitionPair = PaywallSubscriptionManager.resolveAcquisitionOffering(
                                offerings = offerings.all,
                                isWearableUser = ParseUtilities.isAnyWearableUserFlag(context.applicationContext),
                                requestedPriceTier = MarketingCampaign.activeCampaign?.getEffectiveAcquisitionPriceTier()
                            )
                            expectedOfferingId = acquisitionPair?.first
                            RevenueCatLog.d(
                                "MC_9837",
                                "debug_offerings " +
                                    "current=${offerings.current?.identifier} " +
                                    "expected=$expectedOfferingId " +
                                    "lastSelected=${PaywallSubscriptionManager.lastResolvedOfferingIdentifier}"
                            )
                        }
                    )
                },
                modifier = Modifier
                    .padding(vertical = 8.dp)
            ) {
                Text("Get Current Offerings")
            }

            Text(
                text = "Paywall Overrides",
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 12.dp, bottom = 4.dp)
            )

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
            ) {
                Checkbox(
                    checked = forceTrial == true,
                    onCheckedChange = { forceTrial = it }
                )
                Text(
                    text = "Force Trial Eligible (Paywall)",
                    fontSize = FendebexTypography.body.fontSize,
                    modifier = Modifier.padding(start = 4.dp)
                )
            }

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
            ) {
                Checkbox(
                    checked = forceHeader == true,
                    onCheckedChange = { forceHeader = it }
                )
                Text(
                    text = "Force has header image on paywall",
                    fontSize = FendebexTypography.body.fontSize,
                    modifier = Modifier.padding(start = 4.dp)
                )
            }

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
            ) {
                Checkbox(
                    checked = forceWearable == true,
                    onCheckedChange = { forceWearable = it }
                )
                Text(
                    text = "Force Wearable User (Paywall)",
                    fontSize = FendebexTypography.body.fontSize,
                    modifier = Modifier.padding(start = 4.dp)
                )
            }

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
            ) {
                Checkbox(
                    checked = initialTrialChecked,
                    onCheckedChange = { initialTrialChecked = it }
                )
                Text(
                    text = "Initial Trial Switch Checked",
                    fontSize = FendebexTypography.body.fontSize,
                    modifier = Modifier.padding(start = 4.dp)
                )
            }

            // Copies the override checkboxes and the discount dropdown into extras for
            // PaywallActivity. The discount extra is put even when null, meaning "All", and it
            // comes from the dropdown regardless of the "Campaign %" filter.
            Button(
                onClick = {
                    val intent = Intent(context, PaywallActivity::class.java).apply {
                        forceTrial?.let { putExtra("extra_debug_trial_override", it) }
                        forceWearable?.let { putExtra("extra_debug_wearable_override", it) }
                        forceHeader?.let { putExtra("extra_debug_has_screen", it) }
                        putExtra("extra_debug_initial_trial_checked", initialTrialChecked)
                        putExtra("extra_debug_effective_discount", discountFilter)
                    }
                    context.startActivity(intent)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            ) {
                Text("Open Paywall")
            }

            // Same extras as "Open Paywall", plus a "paywall_style" extra set to "Prompt"; the
            // three launch buttons differ only in that style value.
            Button(
                onClick = {
                    val intent = Intent(context, PaywallActivity::class.java).apply {
                        forceTrial?.let { putExtra("extra_debug_trial_override", it) }
                        forceWearable?.let { putExtra("extra_debug_wearable_override", it) }
                        forceHeader?.let { putExtra("extra_debug_has_screen", it) }
                        putExtra("extra_debug_initial_trial_checked", initialTrialChecked)
                        putExtra("extra_debug_effective_discount", discountFilter)
                        putExtra("paywall_style", "Prompt")
                    }
                    context.startActivity(intent)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            ) {
                Text("Open Prompt Paywall")
            }

            // Same extras again with "paywall_style" set to "EntryPoint"; any change to the shared
            // extras must be repeated in all three launch buttons.
            Button(
                onClick = {
                    val intent = Intent(context, PaywallActivity::class.java).apply {
                        forceTrial?.let { putExtra("extra_debug_trial_override", it) }
                        forceWearable?.let { putExtra("extra_debug_wearable_override", it) }
                        forceHeader?.let { putExtra("extra_debug_has_screen", it) }
                        putExtra("extra_debug_initial_trial_checked", initialTrialChecked)
                        putExtra("extra_debug_effective_discount", discountFilter)
                        putExtra("paywall_style", "EntryPoint")
                    }
                    context.startActivity(intent)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            ) {
                Text("Open EntryPoint Paywall")
            }

            // Shows the success dialog with successDialogFlag left as it is, which is false unless
            // the Play Pause test opened the dialog and it has not been dismissed yet.
            Button(
                onClick = { showSuccessDialog = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            ) {
                Text("Test Success Dialog")
            }

            // Sets the flag before showing the dialog so both change in the same click and the
            // dialog is composed with the flag already true.
            Button(
                onClick = {
                    successDialogFlag = true
                    showSuccessDialog = true
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
            ) {
                Text("Test Success Dialog with Play Pause")
            }

            // The dialog stays composed while showSuccessDialog is true; onDismiss clears both
            // flags, so a later plain test starts with the flag false again.
            if (showSuccessDialog) {
                // If the context is not an Activity, the return leaves the whole
                // Scaffold content lambda, so the dialog and everything composed after it (the
                // info dialog and the offerings list) are skipped in that pass.
                with(successDialogFlag) {
                    SubscriptionSuccessDialog(
                        activity = context as? Activity ?: return@Scaffold,
                        onDismiss = {
                            successDialogFlag = false
                            showSuccessDialog = false
                        },
                        visible = showSuccessDialog
                    )
                }
            }

            // Only dismissal hides this dialog; customerInfoText keeps its last value, so
            // reopening without a new fetch is not possible and each button press replaces the
            // text.
            if (showInfoDialog) {
                AlertDialog(
                    onDismissRequest = { showInfoDialog = false },
                    confirmButton = {
                        TextButton(onClick = { showInfoDialog = false }) {
                            Text("OK")
                        }
                    },
                    title = { Text("RevenueCat CustomerInfo") },
                    text = {
                        Box(
                            modifier = Modifier.heightIn(max = 300.dp)
                        ) {
                            // Long CustomerInfo dumps scroll inside a box capped at 300dp, so the
                            // dialog never grows past that height and the OK button stays
                            // reachable.
                            Column(
                                modifier = Modifier.verticalScroll(rememberScrollState())
                            ) {
                                Text(text = customerInfoText)
                            }
                        }
                    }
                )
            }

            // Shown only after "Get Current Offerings" has been pressed at least once; with the
            // Trial filter checked it always reads true.
            trialEligible?.let {
                Text(text = "Trial Eligible: $it")
            }
            offeringsError?.let {
                Text(text = "Error: $it", color = MaterialTheme.colorScheme.error)
            }
            // Copies the delegated state into a local so the null check smart-casts and the whole
            // list is built from one snapshot of the map.
            val data = offeringsMap
            if (data != null) {
                // A lazy list inside a vertically scrolling column needs a bounded height, so it
                // is capped at the screen height; without the cap Compose would measure it with
                // infinite height and fail.
                LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = LocalConfiguration.current.screenHeightDp.dp)) {
                    // Offerings are filtered in a fixed order: the wearable check on the
                    // identifier, then the "<n>p" discount check, then package filters. An
                    // offering is shown only if at least one package survives, and a header, cards
                    // and divider are then emitted for it.
                    data.forEach { (offeringIdentifier, offering) ->
                        if (filterWearable && !offeringIdentifier.contains("wearable", ignoreCase = true)) return@forEach

                        // With "Campaign %" on, the campaign's acquisition price tier replaces the
                        // dropdown value; if no campaign is active this yields null and no
                        // discount filter is applied at all.
                        val selectedDiscount = if (filterCampaignDiscount) {
                            MarketingCampaign.activeCampaign?.getEffectiveAcquisitionPriceTier()?.toString()
                        } else {
                            discountFilter
                        }
                        if (selectedDiscount != null) {
                            // The check is a case-sensitive substring test: for "25" an id
                            // containing "25p" passes, and an id containing "125p" passes as well
                            // because it also contains "25p".
                            if (!offeringIdentifier.contains("$selectedDiscount" + "p")) return@forEach
                        }

                        // Computed once per offering from the Trial checkbox and applied to every
                        // package through matchesTrialForAnnual in the filter below.
                        val trialForAnnual =
                            RevenueCatUtils.resolveTrialFilterForAnnual(filterTrial == true)

                        // A package must pass each check in turn: trial, then "monthly" or
                        // "annual" in its identifier (case-insensitive) when those filters are on,
                        // then the offering-level discount match.
                        val filteredPackages = offering.availablePackages.filter { p ->
                            if (!RevenueCatUtils.matchesTrialForAnnual(p, trialForAnnual)) return@filter false
                            if (filterMonthly && !p.identifier.contains("monthly", ignoreCase = true)) return@filter false
                            if (filterAnnual && !p.identifier.contains("annual", ignoreCase = true)) return@filter false

                            // This check uses selectedDiscount, so while "Campaign %" is on the
                            // campaign tier replaces the dropdown value. The result depends only on the
                            // offering, so when it is false every package is dropped and the
                            // offering is skipped below.
                            val isDiscountMatch = isOfferingDiscountMatch(offeringIdentifier, selectedDiscount)
                            if (!isDiscountMatch) return@filter false
                            true
                        }

                        // Skipping here means an offering with no matching packages contributes no
                        // header, no cards and no divider.
                        if (filteredPackages.isEmpty()) return@forEach

                        // The header is added only after filtering, so every visible header has at
                        // least one package card below it.
                        item {
                            Text(
                                text = "Offering: $offeringIdentifier",
                                fontSize = FendebexTypography.body.fontSize,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        items(filteredPackages) { pkg ->
                            PackageCard(pkg, onPurchaseClick = {})
                        }
                        item { HorizontalDivider() }
                    }
                }
            }
        }
    }
}

/**
 * The success Toast needs both the manager's hasPlusEntitlement flag and a non-null CustomerInfo;
 * any other combination, including an error, shows the failure Toast, and the error value itself
 * is not shown.
 */
fun handleClickRestorePurchase(context: Context) {
    PaywallSubscriptionManager.restore { customerInfo, error ->
        if (PaywallSubscriptionManager.hasPlusEntitlement && customerInfo != null) {
            Toast.makeText(context, "✅ Restore successful!", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "❌ Restore failed or no entitlements", Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * Stateless checkbox row: it shows the value passed in and reports changes through the callback,
 * so the caller owns the state and must write it back for the box to change.
 */
@Composable
fun FilterCheck(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier.padding(vertical = 4.dp)
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange
        )
        Text(
            modifier = Modifier.padding(start = 4.dp),
            text = text,
            fontSize = FendebexTypography.body.fontSize,
        )
    }
}

/**
 * Displays one package's identifier, type, formatted price, product id and, when present, the free
 * trial length; the whole card is clickable and runs the given callback.
 */
@Composable
fun PackageCard(pkg: Package, onPurchaseClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable { onPurchaseClick() },
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            Text(
                text = "Package Identifier: ${pkg.identifier}",
                fontSize = FendebexTypography.body.fontSize,
                fontWeight = FontWeight.SemiBold,
            )
            Text(text = "Type: ${pkg.packageType}", fontSize = 12.sp)
            Text(
                text = "Price: ${pkg.product.price.formatted}",
                fontSize = 12.sp,
            )
            Text(text = "Product ID: ${pkg.product.id}", fontSize = 12.sp)
            // The chain yields null when the product has no subscription options, no free trial
            // option or no free phase, and then the trial line is left out. The period is an ISO
            // 8601 duration, for example "P1W" for one week.
            pkg.product.subscriptionOptions?.freeTrial?.freePhase?.billingPeriod?.iso8601?.let {
                Text(text = "Trial: $it", fontSize = 12.sp)
            }
            Text(
                text = "\nTap to test purchase",
                fontSize = FendebexTypography.streakDayLabel.fontSize,
                fontWeight = FontWeight.Light,
            )
        }
    }
}

/**
 * Returns true when no discount is selected; otherwise the offering id, lowercased, must contain
 * the selected value. For example "50" matches an id like "Annual_50p" and rejects one with "25p".
 * The selected value itself is not lowercased.
 */
fun isOfferingDiscountMatch(offeringId: String, selectedDiscount: String?) =
    selectedDiscount
        ?.let {
            offeringId.lowercase().contains(it)
        }
        ?: true

/**
 * Button that opens a menu of the given options, with null shown as "All"; the choice is reported
 * through onItemSelected, and while disabled the menu cannot be opened.
 */
@Composable
fun DropdownMenuBox(
    items: List<String?>,
    selected: String?,
    onItemSelected: (String?) -> Unit,
    label: String,
    enabled: Boolean,
) {
    var expanded by remember { mutableStateOf(false) }
    // The label is local state seeded once from the initial selected value and then changed only
    // by menu clicks, so if the caller changes selected in another way the label does not follow
    // it.
    var selectedLabel by remember {
        mutableStateOf(selected ?: "All")
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
    ) {
        Button(onClick = { expanded = true }, enabled = enabled) {
            Text("$label: $selectedLabel")
        }

        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // Each click reports the item, updates the label and closes the menu in that order;
            // choosing "All" reports null.
            items.forEach { item ->
                DropdownMenuItem(
                    text = { Text(item ?: "All") },
                    onClick = {
                        onItemSelected(item)
                        selectedLabel = item ?: "All"
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * Returns a fixed paywall layout for header tests, unrelated to live offerings. The restore and
 * terms texts are read from App.instance() resources when this function is called, so the
 * application instance must already exist.
 */
fun buildPreviewSectionsForHeaderTest(): List<PaywallSection> {
    // Sections come in display order: logo, introduction, trial switch, prices, feature list,
    // about, restore, terms. The feature rows use Top, Middle and Bottom positions for the first,
    // inner and last rows, and the sample annual per-month label is 79.99 / 12 ≈ 6.666 cut to
    // $6.66. The SUBSCRIPTION id appears twice, first for the price rows and last for the terms
    // text.
    return listOf(
        PaywallSection(
            id = PaywallSectionId.LOGO,
            items = emptyList(),
        ),
        PaywallSection(
            id = PaywallSectionId.INTRODUCTION,
            items = listOf(
                PaywallItem.TextItem(
                    title = "Upgrade your practice with Plus today, and forever save 50% with our Welcome Offer.",
                    style = TextItemStyle.Header,
                    textItemPosition = TextItemPosition.NONE,
                    textItemBackground = TextItemBackground.WithoutBackground,
                ),
            ),
        ),
        PaywallSection(
            id = PaywallSectionId.TRIAL,
            items = listOf(
                PaywallItem.SwitchItem(
                    title = "Enable free trial",
                    subtitle = "1 week full access for free",
                    isChecked = true,
                ),
            ),
        ),
        PaywallSection(
            id = PaywallSectionId.SUBSCRIPTION,
            items = listOf(
                PaywallItem.PriceItem(
                    title = "Annual",
                    defaultPrice = "$119.99",
                    discountedPrice = "$79.99",
                    perMonthLabel = "$6.66/month",
                    isSelected = true,
                    isTopPrice = true,
                    discountBadgeText = "-50%",
                ),
                PaywallItem.PriceItem(
                    title = "Monthly",
                    defaultPrice = "",
                    discountedPrice = "",
                    perMonthLabel = "$9.99/month",
                    isSelected = false,
                    isTopPrice = false,
                ),
            ),
        ),
        PaywallSection(
            id = PaywallSectionId.METRONOME,
            headerText = "Everything you’ll unlock",
            items = listOf(
                PaywallItem.TextItem(
                    title = "Unlimited library",
                    imageRes = R.drawable.ic_paywall_app_icon,
                    style = TextItemStyle.TopFeature,
                    textItemPosition = TextItemPosition.Top,
                ),
                PaywallItem.TextItem(
                    title = "Library cloud backup",
                    imageRes = R.drawable.ic_paywall_app_icon,
                    style = TextItemStyle.Feature,
                    textItemPosition = TextItemPosition.Middle,
                ),
                PaywallItem.TextItem(
                    title = "Incremental tempo change",
                    imageRes = R.drawable.ic_paywall_app_icon,
                    style = TextItemStyle.Feature,
                    textItemPosition = TextItemPosition.Middle,
                ),
                PaywallItem.TextItem(
                    title = "Muted beats trainer",
                    imageRes = R.drawable.ic_paywall_app_icon,
                    style = TextItemStyle.Feature,
                    textItemPosition = TextItemPosition.Middle,
                ),
                PaywallItem.TextItem(
                    title = "Personalize instruments",
                    imageRes = R.drawable.ic_paywall_app_icon,
                    style = TextItemStyle.Feature,
                    textItemPosition = TextItemPosition.Middle,
                ),
                PaywallItem.TextItem(
                    title = "50+ premium Learn videos",
                    imageRes = R.drawable.ic_paywall_app_icon,
                    style = TextItemStyle.Feature,
                    textItemPosition = TextItemPosition.Middle,
                ),
                PaywallItem.TextItem(
                    title = "Custom app icon",
                    imageRes = R.drawable.ic_paywall_app_icon,
                    style = TextItemStyle.Feature,
                    textItemPosition = TextItemPosition.Middle,
                ),
                PaywallItem.TextItem(
                    title = "Custom app launch screen",
                    imageRes = R.drawable.ic_paywall_app_icon,
                    style = TextItemStyle.Feature,
                    textItemPosition = TextItemPosition.Middle,
                ),
                PaywallItem.TextItem(
                    title = "Discounts for 15+ music brands",
                    imageRes = R.drawable.ic_paywall_app_icon,
                    style = TextItemStyle.Feature,
                    textItemPosition = TextItemPosition.Bottom,
                ),
            ),
        ),
        PaywallSection(
            id = PaywallSectionId.ABOUT,
            headerText = "About Fendebex Plus",
            items = listOf(
                PaywallItem.TextItem(
                    title = "While the free version of this app already gives you more than almost any other music app, Fendebex Plus pushes its capabilities even further.\n\n" +
                        "Many Plus features have ongoing costs that we pay to outside companies, such as data center providers. Your contribution allows us to cover such costs and also helps that the " +
                        "Fendebex app stays free for all musicians. Thank you for helping us bring great music tools to everyone!",
                    style = TextItemStyle.Info,
                    textItemPosition = TextItemPosition.AllRounded,
                    textItemBackground = TextItemBackground.WithBackground,
                ),
            ),
        ),
        PaywallSection(
            id = PaywallSectionId.RESTORE,
            items = listOf(
                PaywallItem.TextItem(
                    title = App.instance().getString(R.string.PAYWALL_RESTORE_BUTTON_TITLE),
                    style = TextItemStyle.Legal,
                    textItemPosition = TextItemPosition.NONE,
                    textItemBackground = TextItemBackground.WithoutBackground,
                ),
            ),
        ),
        PaywallSection(
            id = PaywallSectionId.SUBSCRIPTION,
            items = listOf(
                PaywallItem.TextItem(
                    title = App.instance().getString(R.string.PAYWALL_TERMS_TITLE),
                    style = TextItemStyle.Legal,
                    textItemPosition = TextItemPosition.NONE,
                    textItemBackground = TextItemBackground.WithoutBackground,
                ),
            ),
        ),
    )
}
