/*
 * Shows a subscription paywall with three parts: a perk list picked by the caller's screen code, a
 * list of packages built from a fetched offering, and buttons to buy, restore or close.
 * onViewCreated first sets the default headline and wires the buttons, then fetchOffering picks an
 * offering source and banner from fromScreen and the active marketing campaigns. Each fetch result
 * passes through handleFetchOfferingComplete into updateView and updatePackagePriceView, which
 * turn store prices into display strings, sort and select the packages, and refresh the headline.
 * Shared state lives in fields: fromScreen and discountGroupId come from the companion factories,
 * promoPlusText holds the headline, listPackageInfo holds the packages and their selection, and
 * isSubscribed lets closeScreen report a finished purchase.
 */
package com.fendebex.pulse.ui.subscriptions

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign_for_user.MarketingCampaignForUser
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.NumberUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.visible
import com.fendebex.discover.utils.Utils
import com.fendebex.pulse.databinding.FragmentPaywallBinding
import com.fendebex.pulse.ui.metronome.SubscriptionInfoUtils
import com.fendebex.pulse.ui.metronome.dialogs.SubcriptionSuccessDialog
import com.fendebex.pulse.ui.user.UserActivity
import com.fendebex.pulse.utilities.analytics.KlaviyoEventTracker
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.extension.showDialog
import com.fendebex.pulse.utilities.extension.showNoInternetErrorDialog
import com.fendebex.pulse.utilities.safeContext
import com.fendebex.pulse.utilities.subscriptions.OfferingIdentifier
import com.fendebex.pulse.utilities.subscriptions.SbSubscriptionManager
import com.fendebex.pulse.utilities.subscriptions.SbSubscriptionOffering
import java.util.Locale
import kotlin.math.abs

class PaywallFragment : Fragment() {

    /**
     * Inflated in onCreateView and read by nearly every method, including purchase and restore
     * callbacks, so those methods assume onCreateView has already run.
     */
    private lateinit var binding: FragmentPaywallBinding

    /**
     * Read only by fetchOffering when fromScreen is 4; a null or empty value there falls back to
     * the offering without discount.
     */
    private var discountGroupId: String? = null
    private var entryPointDisplayString: String? = null
    /**
     * Current headline text. initData sets it before any offering is processed, and
     * updatePromoPlusTextView replaces it whenever it gets a non-null title. It must be set before
     * updatePromoPlusTextView first reads it, or the lateinit read throws.
     */
    private lateinit var promoPlusText: String
    /**
     * Caller's screen code. It is set only through the newInstance overloads and stays 0
     * otherwise. It selects the perk list, the offering source, the banner and the close
     * behaviour.
     */
    private var fromScreen: Int = 0
    private var mLayoutManagerInstructors: LinearLayoutManager? = null
    /**
     * Packages shown in listPackage, sorted by package type, with isSelect marking the one the
     * subscribe button buys; null until the first offering is processed.
     */
    private var listPackageInfo: List<SbPackageInfo>? = null

    /**
     * Price of the MONTHLY package in whole currency units, or 0.0 when the offering has none;
     * written by updatePackagePriceView.
     */
    var monthlyPrice: Double = 0.0

    /**
     * Evaluated once, on first read in setupPlusPerkRecyclerView, so fromScreen must already hold
     * its final value by then; later changes to fromScreen do not change the list.
     */
    private val perkTitlesList: List<String> by lazy {
        var perks =
            resources.getStringArray(com.fendebex.pulse.R.array.SUBSCRIPTION_PERKS).toList() as ArrayList<String>

        // Moves one entry to the front and leaves the others in their old order; an index past the
        // end leaves the list unchanged. Example with index 3: [A, B, C, D, E] becomes [D, A, B,
        // C, E].
        fun movePerkToFirst(currentIndex: Int) {
            if (currentIndex < perks.size) {
                val perk = perks[currentIndex]
                perks.remove(perk)
                perks.add(0, perk)
            }
        }

        // Codes 1 and every code not listed keep the default perk array, code 1 only reordered;
        // each other listed code swaps in a whole different string array.
        when (fromScreen) {
            1 -> movePerkToFirst(LEARN_PERK_DEFAULT_INDEX)

            3 -> perks =
                resources.getStringArray(com.fendebex.pulse.R.array.ONBOARDING_PERKS).toList() as ArrayList<String>

            5, 55 -> perks =
                resources.getStringArray(com.fendebex.pulse.R.array.SUBSCRIPTION_PERKS_FROM_CONTEXT_MENU)
                    .toList() as ArrayList<String>

            15 -> perks =
                resources.getStringArray(com.fendebex.pulse.R.array.INSTRUMENTS_PERKS).toList() as ArrayList<String>

            155 -> perks =
                resources.getStringArray(com.fendebex.pulse.R.array.SUBSCRIBED_PERKS).toList() as ArrayList<String>

            1899 -> perks =
                resources.getStringArray(com.fendebex.pulse.R.array.ONBOARDING_PERKS_FORCED_PAYWALL)
                    .toList() as ArrayList<String>

            188 -> perks =
                resources.getStringArray(com.fendebex.pulse.R.array.ONBOARDING_PERKS_INCREASE_STORAGE)
                    .toList() as ArrayList<String>

            189 -> perks =
                resources.getStringArray(com.fendebex.pulse.R.array.ONBOARDING_PERKS_WELCOME_GIFT)
                    .toList() as ArrayList<String>

            11 -> perks =
                resources.getStringArray(com.fendebex.pulse.R.array.SUBSCRIPTION_PERKS_FROM_APP_ICON)
                    .toList() as ArrayList<String>

            12 -> perks =
                resources.getStringArray(com.fendebex.pulse.R.array.SUBSCRIPTION_PERKS_FROM_APP_LAUNCH_SCREEN)
                    .toList() as ArrayList<String>

            13 -> perks =
                resources.getStringArray(com.fendebex.pulse.R.array.SUBSCRIPTION_PERKS_FROM_APP_SETTINGS_SCREEN)
                    .toList() as ArrayList<String>
        }

        perks
    }


    /**
     * Set only by showRockDialogAndCloseScreen; closeScreen reads it to choose the activity
     * result.
     */
    private var isSubscribed = false
    private var adapterPackage: PackageAdapter? = null
    private var isLoadedView: Boolean = false

    /**
     * Converts a per-period price into a yearly total by the number of periods in a year. Example:
     * MONTHLY 9.99 gives 119.88 and WEEKLY 1.99 gives 103.48. Package types not listed give 0.0.
     */
    private fun annualCost(type: PackageType, price: Double): Double {
        return when (type) {
            PackageType.ANNUAL -> price
            PackageType.SIX_MONTH -> price * 2
            PackageType.THREE_MONTH -> price * 4
            PackageType.TWO_MONTH -> price * 6
            PackageType.MONTHLY -> price * 12
            PackageType.WEEKLY -> price * 52
            else -> 0.0
        }
    }

    /**
     * Builds the price label for a package from the given formatted price and a period word. Only
     * ANNUAL, SIX_MONTH, THREE_MONTH and TWO_MONTH also get a per-month amount in parentheses.
     * currencyCode is unwrapped only on that path.
     */
    private fun monthlyCost(
        type: PackageType,
        price: Double,
        currencyCode: String?,
        originPrice: String?
    ): String {
        // Per-month amount before tuning. Example: ANNUAL 59.99 gives 59.99 / 12 = 4.999…; MONTHLY
        // and WEEKLY leave check false.
        var number = 0.0
        var check = false

        when (type) {
            PackageType.ANNUAL -> {
                number = (price / 12)
                check = true
            }

            PackageType.SIX_MONTH -> {
                number = (price / 6)
                check = true
            }

            PackageType.THREE_MONTH -> {
                number = (price / 3)
                check = true
            }

            PackageType.TWO_MONTH -> {
                number = (price / 2)
                check = true
            }

            else -> {
            }
        }

        if (check) {
            Log.d("MC_", "the original price is $price and the monthly is $monthlyPrice")
            // The raw per-month amount is passed through VisualPriceTuner with the annual bounds
            // before formatting, so the shown monthly figure is the tuned value, not a plain
            // division.
            val tunedPrice =
                VisualPriceTuner.tune(
                    price,
                    number,
                    SubscriptionInfoUtils.ANNUAL_LOWER_BOUND,
                    SubscriptionInfoUtils.ANNUAL_UPPER_BOUND,
                    ArrayList()
                )

            Log.d("MC_", "the final price is $tunedPrice")
            val formattedPricePerMonth = Utils.getPriceWithUnitUSD(
                currencyCode!!,
                tunedPrice
            )

            // Result shape: the formatted price, the period word, then the formatted monthly
            // figure and the per-month word in parentheses.
            return "${originPrice} ${getTypePackageName(type)} (${formattedPricePerMonth} ${
                getString(
                    R.string.SUBSCRIPTION_PER_MONTH
                )
            })"
        } else {
            return "${originPrice} ${getTypePackageName(type)}"
        }
    }

    /**
     * Replaces every run of digits followed by a percent sign with newPercentage. Example: "Save
     * 40% now" with "49%" gives "Save 49% now". A null newPercentage removes the matches, and a
     * title with no match comes back unchanged, null included.
     */
    private fun replacePercentageInTitle(title: String?, newPercentage: String?): String? {
        val percentageRegex = Regex("\\d+%")

        return if (percentageRegex.containsMatchIn(title ?: "")) {
            percentageRegex.replace(title ?: "", newPercentage ?: "")
        } else {
            title
        }
    }

    private fun getTypePackageName(type: PackageType): String {
        return when (type) {
            PackageType.ANNUAL -> getString(R.string.SUBSCRIPTION_ANNUALLY)
            PackageType.SIX_MONTH -> getString(R.string.SUBSCRIPTION_EVERY_SIX_MONTHS)
            PackageType.THREE_MONTH -> getString(R.string.SUBSCRIPTION_EVERY_THREE_MONTHS)
            PackageType.TWO_MONTH -> getString(R.string.SUBSCRIPTION_EVERY_TWO_MONTHS)
            PackageType.MONTHLY -> getString(R.string.SUBSCRIPTION_MONTHLY)
            PackageType.WEEKLY -> getString(R.string.SUBSCRIPTION_WEEKLY)
            else -> getString(R.string.SUBSCRIPTION_MONTHLY)
        }
    }

    /**
     * Returns an empty string unless the user is trial eligible and the period matches one of the
     * three trial constants exactly. Example: "P1W" fills the trial template with "7" and the
     * plural day word.
     */
    private fun getFreeTrialDisplayString(
        freeTrialPeriod: String?,
        packageType: PackageType
    ): String {
        if (!SbSubscriptionManager.isTrialEligibility) {
            return ""
        }
        var freeTrialString = ""
        Log.d("MC_", "freeTrialString : $freeTrialPeriod")
        freeTrialPeriod?.let {
            when (it) {
                TRIAL_PERIOD_1_WEEK -> {
                    freeTrialString = String.format(
                        getString(R.string.SUBSCRIPTION_FREE_TRIAL_DURATION_WITH_TRIAL_AT_END),
                        "7 ${getString(R.string.PRACTICE_STREAK_TYPE_DAILY_PLURAL)}"
                    )
                }
                TRIAL_PERIOD_2_WEEK -> {
                    freeTrialString = String.format(
                        getString(R.string.SUBSCRIPTION_FREE_TRIAL_DURATION_WITH_TRIAL_AT_END),
                        "14 ${getString(R.string.PRACTICE_STREAK_TYPE_DAILY_PLURAL)}"
                    )
                }
                TRIAL_PERIOD_3_MONTH -> {
                    freeTrialString = String.format(
                        getString(R.string.SUBSCRIPTION_FREE_TRIAL_DURATION_WITH_TRIAL_AT_END),
                        "3 ${getString(R.string.GENERAL_MONTHS)}"
                    )
                }
            }
        }
        return freeTrialString
    }

    /**
     * Vertical gap in screen pixels between the bottom edge of view1 and the top edge of view2,
     * made positive by abs. It relies on measured sizes, so the views must be laid out first.
     */
    private fun calculateDistance2Views(view1: View, view2: View): Float {
        val rect1 = calculateRectOnScreen(view1)
        val rect2 = calculateRectOnScreen(view2)
        return abs(rect1.bottom - rect2.top)
    }

    /**
     * Screen-space bounds built from the view's on-screen origin plus its measured width and
     * height.
     */
    private fun calculateRectOnScreen(view: View): RectF {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return RectF(
            location[0].toFloat(),
            location[1].toFloat(),
            (location[0] + view.measuredWidth).toFloat(),
            (location[1] + view.measuredHeight).toFloat()
        )
    }

    /*
    act as fragment factory
     */
    companion object {
        const val TAG = "PaywallFragment"
        const val INSTRUMENT_PERK_INDEX = 4
        const val LEARN_PERK_DEFAULT_INDEX = 3
        const val TEMPO_CHANGE_PERK_DEFAULT_INDEX = 2

        /**
         * Compared for exact equality with the ISO 8601 billing-period string of a package's
         * free-trial phase in updatePackagePriceView.
         */
        const val TRIAL_PERIOD_1_WEEK = "P1W"
        const val TRIAL_PERIOD_2_WEEK = "P2W"
        const val TRIAL_PERIOD_3_MONTH = "P12W6D"

        /**
         * Store prices arrive in micros. Example: 59_990_000 micros / 1_000_000 = 59.99.
         */
        const val PRICE_AMOUNT_MICRO_IN_ONE_AMOUNT = 1_000_000

        fun newInstance(): PaywallFragment = PaywallFragment()

        /**
         * fromScreen is written straight to the new instance's field, not to a fragment arguments
         * Bundle.
         */
        fun newInstance(fromScreen: Int): PaywallFragment {
            val f = newInstance()
            f.fromScreen = fromScreen
            return f
        }

        /**
         * Same as the one-argument overload, plus the discount group id used by fetchOffering and
         * an entry-point string stored on the fragment.
         */
        fun newInstance(
            fromScreen: Int,
            discountGroupId: String?,
            entryPointDisplayString: String? = ""
        ): PaywallFragment {
            val f = newInstance(fromScreen = fromScreen)
            f.discountGroupId = discountGroupId
            f.entryPointDisplayString = entryPointDisplayString
            return f
        }

        /**
         * Computes the discount percentage of the annual package against twelve months of the
         * monthly price and returns it as text such as "49%". When the input is null it returns
         * null. When either package or its anualPrice is missing, or parsing or tuning fails, it
         * falls back to the first package's discountBadgeTitle.
         */
        fun calculateDiscountBadge(packageInfo: List<SbPackageInfo>?): String? {
            // Find monthly and annual packages.
            val monthlyPackage = packageInfo?.firstOrNull { it.packageItem.packageType == PackageType.MONTHLY }
            val annualPackage = packageInfo?.firstOrNull { it.packageItem.packageType == PackageType.ANNUAL }

            // The monthly package's anualPrice only acts as a presence check here; its value comes
            // from the originPrice text parsed below.
            return if (annualPackage?.anualPrice != null && monthlyPackage?.anualPrice != null) {
                try {
                    // Parse the original price.
                    val priceText = (monthlyPackage.originPrice ?: "").filter { it.isDigit() || it == '.' }
                    val monthlyPriceValue = priceText.toBigDecimalOrNull()?.toDouble()
                        ?: return packageInfo[0].discountBadgeTitle

                    val annualPrice = annualPackage.anualPrice!!

                    // Apply VisualPriceTuner to adjust the prices for discount calculation.
                    val normalizedAnnualPrice = VisualPriceTuner.tune(
                        annualPrice,
                        monthlyPriceValue * 12,
                        SubscriptionInfoUtils.MONTHLY_LOWER_BOUND,
                        SubscriptionInfoUtils.MONTHLY_UPPER_BOUND
                    )

                    // Worked case, assuming the tuner returns 119.88 unchanged: (119.88 − 59.99) /
                    // 119.88 × 100 = 49.96, and toInt truncates it to 49, giving "49%". The
                    // Locale.US formatting keeps the digits ASCII whatever the device locale.
                    val discount = ((normalizedAnnualPrice - annualPackage.anualPrice!!) / normalizedAnnualPrice) * 100
                    String.format(Locale.US, "%d%%", discount.toInt())
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to calculate discount badge: ${e.message}")
                    packageInfo[0].discountBadgeTitle
                }
            } else {
                packageInfo?.get(0)?.discountBadgeTitle
            }
        }
    }

    val PAID_WEBSITE = "https://www.company.example/terms-of-paid-services"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is replaced each time the view is created, so later methods always act on
        // the current view hierarchy.
        binding = FragmentPaywallBinding.inflate(layoutInflater)

        return binding.root
    }

    /**
     * Order matters here. initData sets promoPlusText before a fetch result can reach
     * updatePromoPlusTextView, and setupEvent wires the buttons before the offering loads.
     * fetchOffering hides the package views and starts the loading overlay, and initView builds
     * the perk list and button label.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("MC_", "Wearable status: ${ParseUtilities.isAnyWearableUserFlag(requireActivity())}")
        initData()
        setupEvent()
        fetchOffering()
        setCampaignDiscountTimer()

        // Back presses go through closeScreen, so the activity result and the welcome-gift flag
        // are set the same way as with the close button; the callback is tied to the view
        // lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    closeScreen()
                }
            }
        )
        initView()
        initFooterCopy()
    }

    /**
     * Chooses the footer copy once from the current trial eligibility; it is not refreshed after
     * the offering loads.
     */
    private fun initFooterCopy() {
        val withTrialText = getString(R.string.PAYWALL_FOOTER_WITH_TRIAL)
        val withoutTrialText = getString(R.string.PAYWALL_FOOTER_NO_TRIAL)
        val isTrialEligibility = SbSubscriptionManager.isTrialEligibility

        if (isTrialEligibility) {
            binding.tvFooterText.text = withTrialText
        } else {
            binding.tvFooterText.text = withoutTrialText
        }

    }

    private fun initData() {
        promoPlusText = getDefaultPromoPlusText()
    }

    /**
     * Three-way default headline: trial-eligible wearable users, other trial-eligible users, and
     * users without a trial each get their own string.
     */
    private fun getDefaultPromoPlusText(): String {
        return if (SbSubscriptionManager.isTrialEligibility) {
            if (ParseUtilities.isAnyWearableUserFlag(requireActivity())) {
                getString(R.string.PROMO_PLUS_UPGRADE_YOUR_PRACTICE_WEARABLE_TRIAL)
            } else {
                getString(R.string.TRIALS_BANNER_TITLE_OPTION_ONE)
            }
        } else {
            getString(R.string.PROMO_PLUS_UPGRADE_YOUR_PRACTICE)
        }
    }


    private fun initView() {
        setupPlusPerkRecyclerView()
        updateSubscriptionButton()
    }

    private fun setupEvent() {
        binding.paywallCloseButton.setOnClickListener { closeScreen() }
        // Opens the paid-services terms in whatever app handles ACTION_VIEW for that URI, through
        // the fragment's context.
        binding.termsOfPaidButton.setOnClickListener {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(PAID_WEBSITE)
            )
            context?.startActivity(intent)
        }
        binding.tryFreeAndSubscribeButton.setOnClickListener {
            // Connectivity is checked at tap time, so a connection lost after the offering loaded
            // shows the no-internet dialog instead of starting a purchase.
            if (!ContextUtils.isConnected(context)) {
                showNoInternetErrorDialog()
            } else {
                handleClickSubscriptionButton()
            }
        }
        binding.restorePurchaseButton.setOnClickListener { handleClickRestorePurchaseButton() }
    }

    /**
     * Ends the hosting activity with a bottom slide-out. A completed purchase sets RESULT_OK with
     * subscribed_key set to true.
     */
    private fun closeScreen() {
        val data = Intent()

        if (isSubscribed) {
            data.putExtra("subscribed_key", true)
            activity?.setResult(Activity.RESULT_OK, data)
        }

        // For screen codes 3 and 14 without a purchase, it stores the showWelcomeGift preference
        // as true and also returns RESULT_OK, but with no subscribed_key extra, so callers must
        // read the extra and not rely on the result code alone.
        if (!isSubscribed && (fromScreen == 3 || fromScreen == 14)) {
            SharedPreferencesUtils.setBoolean(
                requireActivity(),
                "showWelcomeGift",
                true
            )
            activity?.setResult(Activity.RESULT_OK, data)
        }
        activity?.finish()
        activity?.overridePendingTransition(
            0,
            R.anim.slide_out_bottom_fast
        )
    }

    /**
     * Fills the itemPaywallCounter banner. The background comes from the global campaign's
     * half-opacity colour when the campaign has themeColor, and from the themed blue resource
     * otherwise. The text comes from the user campaign title on screen 6, a fixed campaign title,
     * or a countdown.
     */
    private fun setBannerTitle() {
        val micBanner = binding.itemPaywallCounter
        micBanner.visible()

        if (MarketingCampaign.activeCampaign?.has("themeColor") == true) {
            MarketingCampaign.activeCampaign?.halfOpacityColor?.let {
                micBanner.setBackgroundColor(
                    it
                )
            }
        } else {
            micBanner.setBackgroundResource(ColorsUtil.getThemedBlueColor(requireActivity()))
        }

        // On screen 6 a user-specific campaign takes priority, and its banner title is used even
        // when the global campaign has its own.
        if (fromScreen == 6 && MarketingCampaignForUser.activeCampaign != null) {
            micBanner.text =
                MarketingCampaignForUser.activeCampaign!!.marketingCampaign?.getBannerTitle(
                    requireActivity()
                )
            micBanner.visible()
        } else {
            // A non-countdown campaign with a title sets the text and returns early, which also
            // skips the hide check at the end of the method.
            if (MarketingCampaign.activeCampaign?.isCountdown == false &&
                !MarketingCampaign.activeCampaign?.getBannerTitle(requireActivity()).isNullOrEmpty()
            ) {
                micBanner.text =
                    MarketingCampaign.activeCampaign?.getBannerTitle(requireActivity())
                return
            }

            // For countdown campaigns the counter runs to the campaign end time. Without an end
            // time the banner keeps whatever text it had.
            val endTime = MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.toLong()

            if (endTime != null) {
                DetailsScreenDiscountCounter.startCounter(micBanner, endTime)
            }
        }

        // The banner is hidden whenever the global campaign has no banner title, even on the
        // screen-6 path, where the text came from the user campaign.
        if (MarketingCampaign.activeCampaign?.getBannerTitle(requireActivity()).isNullOrEmpty()) {
            micBanner.gone()
        }
    }

    /**
     * Shows the countdown banner when checkIfAnyDiscountUnveiled passes, except for screen codes 3
     * and 14. It runs right after fetchOffering, so for some codes it starts the counter on the
     * same banner that setBannerTitle already filled.
     */
    private fun setCampaignDiscountTimer() {
        if (checkIfAnyDiscountUnveiled()) {
            if (fromScreen != 3 && fromScreen != 14) {
                Log.d("MC_", "enabling timer...")
                binding.itemPaywallCounter.visible()
                MarketingCampaign.activeCampaign?.halfOpacityColor?.let {
                    binding.itemPaywallCounter.setBackgroundColor(
                        it
                    )
                }


                val endTime = MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.toLong()
                if (endTime != null) {
                    DetailsScreenDiscountCounter.startCounter(binding.itemPaywallCounter, endTime)
                }
            }
        }
    }

    private fun setWelcomeGiftBanner() {
        val micBanner = binding.itemPaywallCounter
        micBanner.visible()
        // The themed blue with alpha 0.5 × 255 = 127.5, truncated to 127, so the banner is about
        // half transparent.
        micBanner.setBackgroundColor(
            ColorUtils.setAlphaComponent(
                Color.parseColor(ColorsUtil.getThemedBlueResource(requireActivity())),
                (1f * 0.5f * 255).toInt()
            )
        )
        micBanner.text = getString(R.string.WELCOME_GIFT_PAYWALL_BANNER_TITLE)
    }

    /**
     * Chooses how to load the offering from fromScreen and the campaign state. It hides the
     * package views first and shows the loading overlay. Every branch hands its result to
     * handleFetchOfferingComplete, and some branches also set a banner right after starting the
     * request.
     */
    private fun fetchOffering() {
        SbLog.log(
            TAG,
            "fetchOffering()fromScreen = ${fromScreen}, discountGroupId = ${discountGroupId}"
        )
        updateViewVisible(false)

        // Offline, the dialog closes the screen once dismissed, and no fetch or loading overlay
        // starts.
        if (!ContextUtils.isConnected(context)) {
            showNoInternetErrorDialog {
                closeScreen()
            }
            return
        }

        showLoadingScreen(true)

        Log.d("MC_", "the from screen is $fromScreen")

        when (fromScreen) {
            3, 14 -> {
                SbSubscriptionManager.fetchOfferingWithoutDiscount { sbSubscriptionOffering, error ->
                    handleFetchOfferingComplete(sbSubscriptionOffering, error)
                }
            }

            // Code 4 loads the offering of the caller's discount group, and only that case sets
            // the banner; an empty group id loads the plain offering with no banner.
            4 -> {
                if (discountGroupId.isNullOrEmpty()) {
                    // Load the current offering with no discount info in case we didn't find one.
                    SbSubscriptionManager.fetchOfferingWithoutDiscount { sbSubscriptionOffering, error ->
                        handleFetchOfferingComplete(sbSubscriptionOffering, error)
                    }
                } else {
                    // Load the offering of the given discount group.
                    SbSubscriptionManager.fetchOfferingByDiscountGroupId(discountGroupId!!) { sbSubscriptionOffering, error ->
                        handleFetchOfferingComplete(sbSubscriptionOffering, error)
                    }
                    setBannerTitle()
                }
            }

            1899 -> {
                SbSubscriptionManager.fetchOfferingWithDiscount { sbSubscriptionOffering, error ->
                    handleFetchOfferingComplete(sbSubscriptionOffering, error)
                }
            }

            189 -> {
                SbSubscriptionManager.fetchOfferingWithDiscount { sbSubscriptionOffering, error ->
                    handleFetchOfferingComplete(sbSubscriptionOffering, error)
                }
                setWelcomeGiftBanner()
            }

            7, 9 -> {
                SbSubscriptionManager.fetchOfferingWithDiscount { sbSubscriptionOffering, error ->
                    handleFetchOfferingComplete(sbSubscriptionOffering, error)
                }
                setBannerTitle()
            }

            /**
             * Wearable users and users with an extended trial get the wearable user offering,
             * everyone else the discounted one.
             */
            8 -> {
                // Wearable users or campaigns with an extended trial load the offering named by
                // OfferingIdentifier.getWearableUser(); others get the discounted offering. The
                // banner is set in both cases.
                val isWearableUser = ParseUtils()
                    .isAnyWearableUserFlag(requireActivity())

                // Check extended trial from active marketing campaign
                val hasExtendedTrial = MarketingCampaign.activeCampaign?.isExtendedTrial() ?: false

                if (!isWearableUser && !hasExtendedTrial) {
                    SbSubscriptionManager.fetchOfferingWithDiscount { sbSubscriptionOffering, error ->
                        handleFetchOfferingComplete(sbSubscriptionOffering, error)
                    }
                } else {
                    SbSubscriptionManager.fetchOfferingByDiscountGroupId(OfferingIdentifier.getWearableUser()) { sbSubscriptionOffering, error ->
                        handleFetchOfferingComplete(sbSubscriptionOffering, error)
                    }
                }

                setBannerTitle()
            }

            10 -> {
                SbSubscriptionManager.fetchOfferingByDiscountGroupId("subscribe-plus") { sbSubscriptionOffering, error ->
                    handleFetchOfferingComplete(sbSubscriptionOffering, error)
                }
                setBannerTitle()
            }

            // For these codes the discount depends on the campaign's active status. With no global
            // campaign the plain offering loads. A null status returns at once and starts no
            // fetch, so the loading overlay stays up.
            2, 6, 11, 13, 66, 188, 1367 -> {
                //check if its time to launch the campaign
                var _isCampaignActive = false
                if (MarketingCampaign.activeCampaign != null) {
                    _isCampaignActive =
                        MarketingCampaign.getMarketingCampaignActiveStatus(
                            requireActivity(),
                            MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
                                requireActivity()
                            )
                        )
                            ?: return
                }

                if (_isCampaignActive) {
                    SbSubscriptionManager.fetchOfferingWithDiscount { sbSubscriptionOffering, error ->
                        handleFetchOfferingComplete(sbSubscriptionOffering, error)
                    }
                } else {
                    // Load the current offering with no discount info in case we didn't find one.
                    SbSubscriptionManager.fetchOfferingWithoutDiscount { sbSubscriptionOffering, error ->
                        handleFetchOfferingComplete(sbSubscriptionOffering, error)
                    }
                }

                // Of this group, only code 6 sets a banner.
                if (fromScreen == 6) {
                    setBannerTitle()
                }
            }

            else -> {
                SbSubscriptionManager.fetchOfferingWithoutDiscount { sbSubscriptionOffering, error ->
                    handleFetchOfferingComplete(sbSubscriptionOffering, error)
                }
            }
        }
    }

    /**
     * True only when the unveiled status check passes and either the user-specific campaign is
     * active or any discount campaign is available. A null status counts as false.
     */
    private fun checkIfAnyDiscountUnveiled(): Boolean {

        val isUnveiledCampaignActive =
            MarketingCampaign.getMarketingCampaignActiveStatus(
                requireActivity(),
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
                    requireActivity()
                )
            )
                ?: false

        val isAnyDiscountCampaignAvailable = MarketingCampaign.isAnyDiscountCampaignAvailable()

        val isUserBasedCampaignActive =
            MarketingCampaignForUser.activeCampaign?.marketingCampaign?.isActive ?: false

        return isUnveiledCampaignActive && (isUserBasedCampaignActive || isAnyDiscountCampaignAvailable)
    }

    /**
     * Given a true status check, isCampaignActive is already true whenever a global campaign
     * exists. So the result is true when the check passes and either a global campaign exists or
     * the user campaign is active.
     */
    private fun isAnyCampaignAvailable(): Boolean {
        val isUnveiledCampaignActive =
            MarketingCampaign.getMarketingCampaignActiveStatus(
                requireActivity(),
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
                    requireActivity()
                )
            )
                ?: false

        val isUserBasedCampaignActive = MarketingCampaignForUser.activeCampaign != null &&
                MarketingCampaignForUser.activeCampaign?.marketingCampaign?.isActive == true

        val isCampaignActive = MarketingCampaign.activeCampaign != null && isUnveiledCampaignActive

        val hasCampaignDeeplink = MarketingCampaign.activeCampaign != null &&
                MarketingCampaign.activeCampaign?.deeplink != null

        return isUnveiledCampaignActive && (isCampaignActive || isUserBasedCampaignActive || hasCampaignDeeplink)
    }

    /**
     * Handles one fetch result in three cases: an offering fills the screen, an error shows an
     * alert that closes the screen, and neither shows a "No offerings found." alert that also
     * closes it. The loading overlay is hidden first in every case.
     */
    private fun handleFetchOfferingComplete(
        sbSubscriptionOffering: SbSubscriptionOffering?,
        purchasesError: PurchasesError?
    ) {
        showLoadingScreen(false)

        if (sbSubscriptionOffering != null) {
            updateViewVisible(true)
            // The views are made visible even when the fragment is detached, but the labels and
            // packages are filled only with a live context.
            if (safeContext() != null) {
                updateView(sbSubscriptionOffering)
            }

        } else if (purchasesError != null) {
            if (context != null) {
                val title: String
                val msg: String?

                if (purchasesError.code == PurchasesErrorCode.PurchaseNotAllowedError) {
                    // Show a generic alert saying the user is not allowed to make purchases.
                    title = getString(R.string.PURCHASE_FAILED_TITLE)
                    msg = getString(R.string.PURCHASE_FAILED_DESCRIPTION)
                } else {
                    // Show a generic error alert that we weren't able to load products.
                    title = getString(R.string.GENERIC_BEFORE_ERROR_DESCRIPTION)
                    msg = purchasesError.message
                }

                val dlgFragment = BasicMaterialDialog.getInstance(
                    title,
                    msg,
                    null,
                    getString(R.string.GENERAL_ACKNOWLEDGE),
                    null,
                    null
                )
                dlgFragment.setAction1ClickListener { // Just close the screen.
                    closeScreen()
                }
                // Showing the dialog after the host saved its state throws IllegalStateException.
                // That is caught, and the screen then stays open with no dialog.
                if (isAdded) {
                    try {
                        (requireActivity() as? AppCompatActivity)?.let {
                            dlgFragment.show(it.supportFragmentManager, "")
                        }
                    } catch (e: IllegalStateException) {
                        // The dialog can't be shown in this state; it is skipped.
                    }
                }
            }
        } else {
            // Show a generic error alert that we weren't able to load products.
            val title = getString(R.string.GENERIC_BEFORE_ERROR_DESCRIPTION)
            val msg = "No offerings found."
            showDialog(title, msg) {
                // Just close the screen.
                closeScreen()
            }
        }
    }

    /**
     * Configure UI labels with the products contained in the given offering.
     */
    private fun updateView(sbSubscriptionOffering: SbSubscriptionOffering) {
        // Update the button labels based on the package contents.
        when (fromScreen) {

            // The welcome-gift path sets the headline directly and does not go through
            // updatePromoPlusTextView. Its text depends on trial eligibility and the wearable
            // flag.
            189 -> {
                if (SbSubscriptionManager.isTrialEligibility) {
                    binding.promoPlusTextView.text = getString(
                        if (ParseUtils().isAnyWearableUserFlag())
                            R.string.WELCOME_GIFT_PAYWALL_TRIAL_WEARABLE
                        else
                            R.string.WELCOME_GIFT_PAYWALL_TRIAL_NO_WEARABLE
                    )
                } else {
                    binding.promoPlusTextView.text =
                        getString(R.string.WELCOME_GIFT_PAYWALL_NON_TRIAL)
                }
            }

            1899 -> {
                if (MarketingCampaign.activeCampaign != null) {
                    // A null campaign status returns before any prices are drawn, so the package
                    // list stays empty for this code.
                    val _isCampaignActive =
                        MarketingCampaign.getMarketingCampaignActiveStatus(
                            requireActivity(),
                            MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
                                requireActivity()
                            )
                        )
                            ?: return

                    // With an active campaign, the trial title wins over the plain discount title
                    // when the user is trial eligible. The early return stops
                    // updatePackagePriceView from running a second time at the end of the method.
                    if (_isCampaignActive) {
                        if (SbSubscriptionManager.isTrialEligibility && sbSubscriptionOffering.discountTrialTitle != null) {
                            updatePromoPlusTextView(newTitle = sbSubscriptionOffering.discountTrialTitle)

                        } else if (sbSubscriptionOffering.discountTitle != null) {
                            updatePromoPlusTextView(newTitle = sbSubscriptionOffering.discountTitle)
                        }
                        updatePackagePriceView(sbSubscriptionOffering)
                        return
                    }
                }
                binding.promoPlusTextView.text =
                    getString(R.string.FORCED_PAYWALL_TITLE)
            }

            else -> {
                // Configure labels with the package pricing info.
                if (SbSubscriptionManager.isTrialEligibility && sbSubscriptionOffering.discountTrialTitle != null) {
                    updatePromoPlusTextView(newTitle = sbSubscriptionOffering.discountTrialTitle)
                } else if (sbSubscriptionOffering.discountTitle != null) {
                    updatePromoPlusTextView(newTitle = sbSubscriptionOffering.discountTitle)
                }
            }

        }

        // All non-returning paths finish here, and this call also rebuilds the headline with the
        // new packages.
        updatePackagePriceView(sbSubscriptionOffering)
    }

    private lateinit var adapter: PlusPerkAdapter

    private fun setupPlusPerkRecyclerView() {
        binding.plusPerksRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.plusPerksRecyclerView.setHasFixedSize(true)

        // Reading perkTitlesList here triggers its lazy selection from fromScreen.
        adapter = PlusPerkAdapter(perkTitlesList)
        binding.plusPerksRecyclerView.adapter = adapter
    }

    private fun updateSubscriptionButton() {
        binding.tryFreeAndSubscribeButton.text = getString(R.string.SUBSCRIBE_TITLE)
    }

    /**
     * Sets the headline in layers where each later rule overrides the earlier ones: the stored or
     * new title, the global campaign title, the user campaign title, then the screen-6 user title.
     * It finally swaps any percentage for the badge computed from listPackageInfo. With no
     * argument it reuses promoPlusText.
     */
    private fun updatePromoPlusTextView(newTitle: String? = null) {
        promoPlusText = newTitle ?: promoPlusText
        binding.promoPlusTextView.text = promoPlusText

        // Campaign titles never replace the headline for screen codes 3 and 14. A null status
        // returns early, which also skips the percentage update below.
        if (MarketingCampaign.activeCampaign != null) {
            val _isCampaignActive =
                MarketingCampaign.getMarketingCampaignActiveStatus(
                    requireActivity(),
                    MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
                        requireActivity()
                    )
                )
                    ?: return
            if (_isCampaignActive && fromScreen != 3 && fromScreen != 14) {
                binding.promoPlusTextView.text =
                    MarketingCampaign.activeCampaign?.getSubscriptionDetailTitle(
                        requireActivity()
                    )
            }
        }

        // The user campaign check still uses the global campaign's status function, so both must
        // pass before the user campaign's title is shown.
        if (MarketingCampaignForUser.activeCampaign != null) {
            val userHasActiveCampaign =
                MarketingCampaignForUser.activeCampaign?.marketingCampaign?.isActive
                    ?: false

            if (userHasActiveCampaign) {
                val _isCampaignActive =
                    MarketingCampaign.getMarketingCampaignActiveStatus(
                        requireActivity(),
                        MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
                            requireActivity()
                        )
                    )
                        ?: return

                if (_isCampaignActive && fromScreen != 3 && fromScreen != 14) {
                    binding.promoPlusTextView.text =
                        MarketingCampaignForUser.activeCampaign?.marketingCampaign?.getSubscriptionDetailTitle(
                            requireActivity()
                        )
                }
            }
        }

        // On screen 6 the user campaign's detail title is shown whatever the status checks
        // returned.
        if (fromScreen == 6 && MarketingCampaignForUser.activeCampaign != null) {
            binding.promoPlusTextView.text =
                MarketingCampaignForUser.activeCampaign?.marketingCampaign?.getSubscriptionDetailTitle(
                    requireActivity()
                )
        }

        // Runs on the final text, so a percentage in any campaign title is also replaced. When
        // listPackageInfo is null the badge is null and the percentage is removed.
        updatePromoTitleWithDiscount(binding.promoPlusTextView.text.toString())

    }

    private fun updatePromoTitleWithDiscount(title: String) {
        binding.promoPlusTextView.text =
            replacePercentageInTitle(title, calculateDiscountBadge(listPackageInfo))
    }


    /**
     * Turns each package of the offering into an SbPackageInfo with original and discounted
     * labels, yearly cost, trial text and badge. It then sorts the packages, selects the first,
     * binds the adapter and refreshes the headline.
     */
    private fun updatePackagePriceView(sbSubscriptionOffering: SbSubscriptionOffering) {
        val sbPackages = ArrayList<SbPackageInfo>()
        val monthlyPackage = sbSubscriptionOffering
            .offering
            .availablePackages
            .firstOrNull() {
                it.packageType == PackageType.MONTHLY
            }
        updateSubscriptionButton()

        // amountMicros divided by 1e6 gives whole units. Example: 9_990_000 becomes 9.99.
        monthlyPrice = monthlyPackage?.product?.price?.amountMicros?.div(1e6) ?: 0.0

        sbSubscriptionOffering.offering.availablePackages.forEach { packageItem ->
            val packageItemPrice =
                packageItem.product.price.amountMicros.toDouble() / PRICE_AMOUNT_MICRO_IN_ONE_AMOUNT

            // The original price is the formatted price of the package with the same type in
            // originOffering. When there is no such package, the current price counts as the
            // original and there is no separate discounted price.
            val originalPrice = sbSubscriptionOffering.originOffering
                ?.availablePackages
                ?.firstOrNull { item ->
                    item.packageType == packageItem.packageType
                }
                ?.product?.price?.formatted

            val discountedPrice = packageItem.product.price.formatted
            var finalOriginPrice = originalPrice ?: discountedPrice

            var finalDiscountPrice = when {
                originalPrice != null -> discountedPrice
                else -> null
            }

            // The offering's badge title, or the best-value string when it has none. The campaign
            // checks below may override it.
            var discountBadgeTitle =
                sbSubscriptionOffering.discountBadgeTitle ?: getString(R.string.SUBSCRIPTION_BEST_VALUE)

            // Annual packages get the per-month breakdown in whichever slot is filled. With a
            // discount, the breakdown goes to the discounted label and the struck original stays.
            // Without one, it replaces the original label. An available campaign always puts it in
            // the discounted label.
            if (packageItem.packageType == PackageType.ANNUAL) {
                if (isAnyCampaignAvailable()) {
                    discountBadgeTitle =
                        MarketingCampaignForUser.activeCampaign?.marketingCampaign?.getPayWallDiscountBadgeTitle(
                            requireActivity()
                        )
                            ?: getString(R.string.SUBSCRIPTION_BEST_VALUE)
                }

                val fixedCostString = monthlyCost(
                    packageItem.packageType,
                    packageItemPrice,
                    packageItem.product.price.currencyCode,
                    finalDiscountPrice ?: finalOriginPrice
                )

                if (!finalDiscountPrice.isNullOrEmpty()) {
                    finalDiscountPrice = fixedCostString
                } else {
                    finalOriginPrice = fixedCostString
                }
                if (isAnyCampaignAvailable()) {
                    finalDiscountPrice = fixedCostString
                }
            } else {
                // Non-annual packages always get a discounted label. For MONTHLY and WEEKLY this
                // is the price plus the period word, taken from the discounted price or from the
                // origin price formatted with the discount helper.
                finalDiscountPrice = monthlyCost(
                    packageItem.packageType,
                    packageItemPrice,
                    packageItem.product.price.currencyCode,
                    finalDiscountPrice ?: NumberUtils.formatSubscriptionPriceWithDiscount(finalOriginPrice)
                )
            }

            // A global campaign overrides the badge on every package, not just the annual one, and
            // falls back to the best-value string.
            if (MarketingCampaign.activeCampaign != null) {
                discountBadgeTitle =
                    MarketingCampaign.activeCampaign?.getPayWallDiscountBadgeTitle(requireActivity())
                        ?: getString(R.string.SUBSCRIPTION_BEST_VALUE)
            }

            val itemPackage: SbPackageInfo = if (isAnyCampaignAvailable()) {
                SbPackageInfo(
                    packageItem,
                    annualCost(packageItem.packageType, packageItemPrice),
                    finalOriginPrice,
                    finalDiscountPrice,
                    getFreeTrialDisplayString(
                        freeTrialPeriod = packageItem.product.subscriptionOptions?.freeTrial?.freePhase?.billingPeriod?.iso8601,
                        packageType = packageItem.packageType
                    ),
                    discountBadgeTitle
                )
            } else {
                // Without a campaign, a package with no separate original price shows one label
                // built by formatting without discount and a null discounted label. Example: a
                // plain MONTHLY package yields its price with the monthly word and nothing else.
                // Annual packages never match here, because their origin label was replaced by the
                // breakdown.
                SbPackageInfo(
                    packageItem,
                    annualCost(packageItem.packageType, packageItemPrice),
                    if (finalOriginPrice == discountedPrice) monthlyCost(
                        packageItem.packageType,
                        packageItemPrice,
                        packageItem.product.price.currencyCode,
                        NumberUtils.formatSubscriptionPriceWithoutDiscount(finalOriginPrice)
                    ) else finalOriginPrice,
                    if (finalOriginPrice == discountedPrice) null else finalDiscountPrice,
                    getFreeTrialDisplayString(
                        freeTrialPeriod = packageItem.product.subscriptionOptions?.freeTrial?.freePhase?.billingPeriod?.iso8601,
                        packageType = packageItem.packageType
                    ),
                    discountBadgeTitle
                )
            }
            sbPackages.add(itemPackage)
        }

        // Enum compareTo orders by PackageType declaration order, so the list order does not
        // depend on the store's order.
        listPackageInfo = sbPackages
            .sortedWith { packageInfo1: SbPackageInfo, packageInfo2: SbPackageInfo ->
                packageInfo1
                    .packageItem
                    .packageType
                    .compareTo(
                        other = packageInfo2.packageItem.packageType
                    )
            }

        // Create packages adapter
        if (listPackageInfo?.isNotEmpty() == true) {

            listPackageInfo?.forEach {
                val originPrice = it.originPrice
                val anualPrice = it.anualPrice
                val discountPrice = it.discountPrice
                val trialDuration = it.trialDuration
                Log.d(
                    "MC_",
                    "originPrice = $originPrice | annualPrice=$anualPrice | discountPrice=$discountPrice\ntrial=$trialDuration\npackage=$it"
                )
            }

            // The first package after sorting starts selected, so the subscribe button works
            // without a tap.
            listPackageInfo?.get(0)?.isSelect = true
            mLayoutManagerInstructors = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapterPackage = PackageAdapter(
                requireContext(),
                listPackageInfo!!,
                fromScreen
            )

            binding.listPackage.adapter = adapterPackage
            binding.listPackage.layoutManager = mLayoutManagerInstructors
            // Single selection: a tap marks only the tapped index and redraws the whole list.
            adapterPackage?.onClickItem = {
                val listSize = listPackageInfo?.size!!
                for (index in 0 until listSize) {
                    listPackageInfo?.get(index)?.isSelect = index == it
                }
                adapterPackage?.notifyDataSetChanged()
            }
        }
        // Called without a title so the stored headline is kept, and the percentage is now
        // computed from the fresh listPackageInfo.
        updatePromoPlusTextView()
    }

    /**
     * Hides or shows the headline, perks, package section and subscribe button together. The
     * loading overlay is handled separately by showLoadingScreen.
     */
    private fun updateViewVisible(isVisible: Boolean) {
        if (binding.loutRoot == null) return
        val viewVisibility = if (isVisible) View.VISIBLE else View.GONE
        binding.promoPlusTextView.visibility = viewVisibility
        binding.plusPerksRecyclerView.visibility = viewVisibility
        binding.loutSubcription.visibility = viewVisibility
        binding.tryFreeAndSubscribeButton.visibility = viewVisibility
    }

    private fun showLoadingScreen(isLoading: Boolean) {
        binding.loutLoading.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Buys the package marked isSelect and shows the loading overlay for the duration. With no
     * selected package it shows a "Package was null" alert instead.
     */
    private fun handleClickSubscriptionButton() {
        binding.loutLoading.visibility = View.VISIBLE
        val sbPackage: SbPackageInfo? = listPackageInfo?.firstOrNull { pack ->
            pack.isSelect
        }

         sbPackage?.let { pack ->
            Log.d("MC_", "the package is ${pack.packageItem}")
            SbSubscriptionManager.purchasePackage(
                requireActivity(),
                pack.packageItem
            ) { _, _, purchaseError, cancelled ->
                if (binding.loutLoading == null) return@purchasePackage
                binding.loutLoading.visibility = View.GONE
                if (purchaseError != null) {
                    // A cancel is detected only by "cancelled" in the error message. It shows no
                    // alert and records an abandoned-purchase event; any other error shows its
                    // message.
                    if (!(purchaseError.message ?: "").contains("cancelled", ignoreCase = true)) {
                        showAlert(
                            R.string.GENERIC_BEFORE_ERROR_DESCRIPTION,
                            purchaseError.message
                        )
                    }

                    if ((purchaseError.message ?: "").contains("cancelled", ignoreCase = true)) {
                        KlaviyoEventTracker.trackEvent(KlaviyoEventTracker.KlaviyoEvent.SUBSCRIPTION_PURCHASE_ABANDONED)
                    }
                } else {
                    // The success dialog appears only when the entitlement is present after the
                    // purchase; otherwise the screen stays open with no message.
                    if (SbSubscriptionManager.hasPlusEntitlement) {
                        showRockDialogAndCloseScreen()
                    }
                    // If the user is an active Plus subscriber.
                    if (SbSubscriptionManager.isFendebexPlus) {
                        // Toggle the global boolean that tracks if the user is subscribed.
                        Utils.isSubscription = true
                    }
                }
            }
        } ?: run {
            showAlert(R.string.GENERIC_BEFORE_ERROR_DESCRIPTION, "Package was null")
            binding.loutLoading.visibility = View.GONE
        }
    }

    /**
     * Restores purchases. Success needs both the entitlement and non-null customerInfo, and then
     * shows the success dialog and closes. Any other outcome shows the restore-unsuccessful alert,
     * and the error itself is not shown.
     */
    private fun handleClickRestorePurchaseButton() {
        binding.loutLoading.visibility = View.VISIBLE
        SbSubscriptionManager.restore { customerInfo, purchaseError ->

            if (binding.loutLoading == null) return@restore
            binding.loutLoading.visibility = View.GONE

            if (SbSubscriptionManager.hasPlusEntitlement && customerInfo != null) {
                showRockDialogAndCloseScreen()
            } else {
                val dlgFragment = BasicMaterialDialog.getInstance(
                    getString(R.string.PAYWALL_RESTORE_UNSUCCESSFUL_ALERT_TITLE),
                    getString(R.string.PAYWALL_RESTORE_UNSUCCESSFUL_ALERT_MESSAGE_GOOGLE_PLAY),
                    null,
                    getString(R.string.GENERAL_ACKNOWLEDGE),
                    null,
                    null
                )
                val activity = requireActivity()
                if (activity is AppCompatActivity) {
                    dlgFragment.show(activity.supportFragmentManager, "")
                }
            }
        }
    }

    /**
     * Does nothing while the fragment has no context. The dialog is shown only when the host is an
     * AppCompatActivity.
     */
    private fun showAlert(titleResourceId: Int, content: String?) {
        if (context == null) return
        val dlgFragment = BasicMaterialDialog.getInstance(
            getString(titleResourceId),
            content,
            null,
            getString(R.string.GENERAL_ACKNOWLEDGE),
            null,
            null
        )

        val activity = requireActivity()
        if (activity is AppCompatActivity) {
            dlgFragment.show(activity.supportFragmentManager, "")
        }
    }

    /**
     * Marks the purchase so that the later closeScreen returns RESULT_OK with subscribed_key. The
     * success dialog's click closes the screen and, for users who are not registered, opens
     * UserActivity with back navigation disabled.
     */
    private fun showRockDialogAndCloseScreen() {
        // Remember the purchase so that closeScreen() reports it to the caller
        isSubscribed = true

        // Show the subscription success dialog
        val dialogFragment = SubcriptionSuccessDialog
            .newInstance(object : SubcriptionSuccessDialog.SubcriptionSuccessDialogListener {
                override fun onClicked() {
                    closeScreen()
                    if (!ParseUtilities.isRegistered()) {
                        val intent = Intent(
                            activity,
                            UserActivity::class.java
                        )
                        intent.putExtra("allow_back", false)
                        startActivityForResult(
                            intent, 1
                        )
                    }
                }
            })
        // commitAllowingStateLoss lets the dialog be added even after the fragment state was
        // saved, so it does not throw when a store callback arrives late; the dialog may then be
        // lost if the state is restored.
        childFragmentManager
            .beginTransaction()
            .add(dialogFragment, "")
            .commitAllowingStateLoss()
    }
}
