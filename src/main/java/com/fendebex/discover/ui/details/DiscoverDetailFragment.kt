/*
 * Shows the detail screen for one discover card: it reads the card id and transition name from its
 * arguments, builds a view model over a repository backed by DiscoverAsHomeDataSource, and feeds
 * each emitted card list into a RecyclerView adapter. On each non-empty emission it picks one of
 * three floating call-to-action groups from the type of the first or second card, stores it in
 * floatingBar and wires its buttons through setupFloatingBarActionButtons. A scroll listener
 * slides that bar in once the list is scrolled past its first item and hides it again at the top.
 * The close button and system back both finish the hosting activity.
 */
package com.fendebex.discover.ui.details

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.content.res.TypedArray
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.recyclerview.DividerDecoration
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.formatPriceAsUsdSymbol
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.bold
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.hideWithAnimSlideOutBottom
import com.fendebex.commons.util.showWithAnimSlideFromBottom
import com.fendebex.commons.util.strikeThrough
import com.fendebex.discover.R
import com.fendebex.home.databinding.FragmentDiscoverDetailScreenBinding
import com.fendebex.discover.repository.datasource.DiscoverAsHomeDataSource
import com.fendebex.home.repository.model.DiscoverCardContent
import com.fendebex.home.repository.model.DiscoverCardContentHeader
import com.fendebex.home.repository.model.DiscoverCardContentHeader2
import com.fendebex.home.repository.model.products.DiscoverCardContentWearable
import kotlin.math.ceil
import kotlin.math.roundToInt

class DiscoverDetailFragment : Fragment() {
    /**
     * Stays null until the observer picks a group, so scroll events and button setup before the
     * first data arrives do nothing, because every use is a safe call.
     */
    var floatingBar: LinearLayout? = null
    lateinit var binding: FragmentDiscoverDetailScreenBinding
    private lateinit var adapter: DiscoverDetailAdapter

    /**
     * Set in onViewCreated from the "id" argument, or empty when absent; it drives the fetch and
     * tells the core product apart from the pulse product.
     */
    var idOfDiscoverCard = ""
    /**
     * The same list instance is handed to the adapter, and showCards replaces its contents through
     * the adapter's clear and addAll.
     */
    private val listOfCards = arrayListOf<DiscoverCardContent>()

    /**
     * Back finishes the whole activity instead of popping the fragment; binding the callback to
     * viewLifecycleOwner removes it when the view is destroyed.
     */
    private fun setOnBackPressedCallBack() {
        val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        }
        this.requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
    }

    @SuppressLint("SetTextI18n")
    private fun setupFloatingBarActionButtons(distinctiveCard: DiscoverCardContent) {
        val floatingBarButtonNL = floatingBar?.findViewById<Button>(R.id.btn_newsletter)
        val floatingBarButtonShopNow = floatingBar?.findViewById<Button>(R.id.btn_shop_now)
        when (distinctiveCard) {
            is DiscoverCardContentHeader -> {
                floatingBarButtonNL?.setOnClickListener {
                    NewsletterDialogUtils(it.context, "subscribeToNewsletter").show()
                }
                // The value is computed once, when the bar is set up, from the header title, and
                // each click passes it to ContextUtils.getStringRes to get the address opened in a
                // Custom Tab.
                val productType =
                    PromotionUtils.getShopNowButtonUrl(context, distinctiveCard.localizedData?.title)
                floatingBarButtonShopNow?.setOnClickListener {
                    WebUtils.loadInChromeCustomTab(
                        it.context,
                        ContextUtils.getStringRes(it.context, productType)
                    )
                }
            }
            is DiscoverCardContentHeader2 -> {
                // The state is read once at setup with a default of 2 when the key is missing.
                // Only 1 switches the label to the Indiegogo text, but both 1 and 2 make the click
                // open the campaign URL. For example, a missing key gives 2, so the button reads
                // subscribe yet still opens the URL. Any other value opens the pre-launch
                // newsletter dialog.
                val campaignState = SharedPreferencesUtils.getInt(
                    floatingBarButtonNL?.context,
                    "kickstarter_campaign_state",
                    2
                )
                if (campaignState == 1) {
                    floatingBarButtonNL?.text = ContextUtils.getStringRes(
                        floatingBarButtonNL.context,
                        com.fendebex.commons.R.string.SB_INDIEGOGO_BUTTON_TEXT
                    )
                } else {
                    floatingBarButtonNL?.text = ContextUtils.getStringRes(
                        floatingBarButtonNL.context,
                        com.fendebex.commons.R.string.DISCOVER_CARD_CALL_TO_ACTION_SUBSCRIBE
                    )
                }
                floatingBarButtonNL?.setOnClickListener {
                    if (campaignState == 1 || campaignState == 2) {
                        WebUtils.loadInChromeCustomTab(
                            it.context,
                            ContextUtils.getStringRes(
                                it.context,
                                com.fendebex.commons.R.string.SB_INDIEGOGO_URL
                            )
                        )
                    } else {
                        // The safe call on show means updateContent can yield null, in which case
                        // no dialog appears.
                        val newsletterDialog =
                            NewsletterDialogUtils(it.context, "subscribeToPreLaunchNewsletter")
                                .updateContent(
                                    "Sign Up For Discount",
                                    "Enter your e-mail below to receive more information and early-bird pricing for our new wearable",
                                    "Ok",
                                    "Cancel"
                                )

                        newsletterDialog?.show()
                    }
                }
            }
            is DiscoverCardContentWearable -> {
                val productName =
                    floatingBar?.findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_name)
                val productPrice =
                    floatingBar?.findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_price)
                val productOriginalPrice =
                    floatingBar?.findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_original_price)
                val shipsWorldwide =
                    floatingBar?.findViewById<TextView>(R.id.worldwide_shipping)

                // Only this exact id selects the core product; any other id, including an empty
                // one, falls to the pulse branch.
                val isCore = idOfDiscoverCard == "dummy_core_two_home"
                // A null status is treated as no discount.
                val isDiscountAvailable =
                    MarketingCampaign.getMarketingCampaignActiveStatus(
                        requireActivity(),
                        MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity())
                    ) ?: false

                val prePurchase: Boolean
                val productTitle: String
                val productOriginalPriceValue: String
                val productPriceValue: String
                if (isCore) {
                    prePurchase = SharedPreferencesUtils.getBoolean(
                        context,
                        "discover_section_is_pre_order_core",
                        false
                    )
                    // The stored base price falls back to 229 when the key is missing; the
                    // undiscounted formatted value is kept for the original-price field.
                    val baseCorePrice =
                        SharedPreferencesUtils.getFloat(
                            context, "discover_section_base_price_core", 229f
                        )

                    productOriginalPriceValue =
                        baseCorePrice.formatPriceAsUsdSymbol(requireActivity())
                    // The discount is 21 percent rounded up to a whole unit: 229 * 21 / 100 =
                    // 48.09, ceil gives 49, so the shown price is 180.
                    val roundedCorePrice = baseCorePrice - ceil(
                        (baseCorePrice * 21 / 100)
                    ).roundToInt()
                    productPriceValue =
                        roundedCorePrice.formatPriceAsUsdSymbol(requireActivity())
                    productTitle = "Fendebex Core"
                } else {
                    prePurchase = SharedPreferencesUtils.getBoolean(
                        context,
                        "discover_section_is_pre_order_pulse",
                        false
                    )
                    // The stored base price falls back to 119 when the key is missing.
                    val basePulsePrice = SharedPreferencesUtils.getFloat(
                        context,
                        "discover_section_base_price_pulse",
                        119f
                    )

                    productOriginalPriceValue =
                        basePulsePrice.formatPriceAsUsdSymbol(requireActivity())

                    // Same rounding as the core branch: 119 * 21 / 100 = 24.99, ceil gives 25, so
                    // the shown price is 94.
                    val roundedPulsePrice = basePulsePrice - ceil(
                        (basePulsePrice * 21 / 100)
                    ).roundToInt()
                    productPriceValue =
                        roundedPulsePrice.formatPriceAsUsdSymbol(requireActivity())
                    productTitle = "Fendebex Pulse"
                }

                productName?.text = productTitle

                //ships wordwide
                shipsWorldwide?.let {
                    // Get the country and country code from a utility class
                    var country: String? = CountryCode.getCountryName(requireActivity())
                    // hasCountry is captured before country is overwritten with the default text,
                    // so the "ships to" prefix is only added to a real country name. The label is
                    // hidden when the country code is US, compared without case.
                    val hasCountry = !country.isNullOrEmpty()
                    val countryCode: String? = CountryCode.getCountryCode(requireActivity())

                    // Set a default message if the country is null or empty
                    if (country.isNullOrEmpty()) {
                        country =
                            resources.getString(com.fendebex.commons.R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING)
                    }

                    // Set the text with the country information if available, otherwise use a default message
                    it.text = if (hasCountry) {
                        resources.getString(com.fendebex.commons.R.string.HOME_PRODUCT_SHIPS_TO) + " " + country
                    } else {
                        country
                    }

                    // Set the visibility of the UI element based on the country code
                    it.visibility =
                        if ("US".equals(countryCode, ignoreCase = true)) View.GONE else View.VISIBLE
                }

                //Prices
                productOriginalPrice?.text = productOriginalPriceValue
                // With a discount, the reduced price is shown and the original is struck through.
                // Without one, the reduced-price view is hidden and the original is bolded and
                // recoloured from the theme.
                if (isDiscountAvailable) {
                    productPrice?.text = productPriceValue
                    productOriginalPrice?.strikeThrough(true)
                } else {
                    productPrice?.gone()
                    productOriginalPrice?.bold(productOriginalPriceValue)

                    // Set text color
                    val attrs: IntArray =
                        intArrayOf(com.fendebex.commons.R.attr.SBBackgroundGrey)
                    val textColor =
                        productOriginalPrice?.context?.let { context ->
                            val typedArray: TypedArray? = context.obtainStyledAttributes(attrs)
                            typedArray?.let {
                                // Falls back to -1 when the attribute does not resolve to a
                                // colour, which is opaque white as a colour int.
                                val color = it.getColor(0, -1)
                                it.recycle()
                                color
                            }
                        }
                    textColor?.let {
                        productOriginalPrice?.setTextColor(it)
                    }
                }

                // Shop Now button and Pre-order button
                if (floatingBarButtonShopNow != null) {
                    // The label only changes when the pre-order flag is set; otherwise the
                    // layout's own text stays.
                    if (prePurchase) {
                        floatingBarButtonShopNow.setText(com.fendebex.commons.R.string.HOME_PRODUCT_PRE_ORDER)
                    }
                    // Opens CollectionListActivity by class name inside this app's package, with a
                    // slide-in-from-bottom enter animation and no exit animation.
                    floatingBarButtonShopNow.setOnClickListener {
                        val options = ActivityOptions.makeCustomAnimation(
                            requireContext(),
                            com.fendebex.commons.R.anim.slide_in_bottom,
                            0
                        )
                        // The non-null assertion throws if the fragment is detached when the click
                        // arrives.
                        val intent = Intent().setClassName(
                            activity!!.packageName,
                            "com.fendebex.pulse.ui.shop.CollectionListActivity"
                        )
                        activity?.startActivity(intent, options.toBundle())
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates through the fragment's own layoutInflater and without a parent container,
        // ignoring the supplied arguments.
        binding = FragmentDiscoverDetailScreenBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pads the root for the camera cutout at the top and for the navigation bar at the bottom.
        SystembarUtils.setStatusBarCameraCutPadding(
            requireActivity(),
            binding.root
        )
        SystembarUtils.addBottomPaddingForNavigationBar(binding.root)
        binding.imageButtonDetailClose.setOnClickListener {
            activity?.finish()
        }

        idOfDiscoverCard = arguments?.getString("id") ?: ""
        val transitionName = arguments?.getString("transitionName") ?: ""

        // The transition name is passed on so the adapter can match the shared-element transition
        // from the previous screen.
        adapter =
            DiscoverDetailAdapter(context, listOfCards, idOfDiscoverCard, transitionName = transitionName)
        val rv = binding.discoverDetailRecyclerView
        val dividerItemDecoration = DividerDecoration(context, false)
        rv.addItemDecoration(dividerItemDecoration)
        val linearLayoutManager = LinearLayoutManager(context)
        binding.discoverDetailRecyclerView.adapter = adapter
        binding.discoverDetailRecyclerView.layoutManager = linearLayoutManager
        // True means the bar is currently hidden. The flag stops the show and hide animations from
        // replaying on every scroll callback. Only positions exactly 1 and 0 change its state, so
        // at position 2 or beyond the bar keeps whatever state it had.
        var shouldHideFloatingBar = true

        binding.discoverDetailRecyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstVisibleItemPosition =
                    linearLayoutManager.findFirstVisibleItemPosition()
                if (firstVisibleItemPosition == 1 && shouldHideFloatingBar) {
                    floatingBar?.showWithAnimSlideFromBottom()
                    shouldHideFloatingBar = false
                } else if (firstVisibleItemPosition == 0 && !shouldHideFloatingBar) {
                    floatingBar?.hideWithAnimSlideOutBottom()
                    shouldHideFloatingBar = true
                }
            }
        })

        // The campaign flag is sampled once, when the data source is built.
        val pair = DiscoverAsHomeDataSource(
            context, isCampaignAvailable = MarketingCampaign.isAnyDiscountCampaignAvailable()
        )
        val repository = DiscoverDetailRepository(pair)
        // Scoped to this fragment, so the view model survives configuration changes; the factory
        // supplies the repository.
        val viewModel: DiscoverDetailViewModel = ViewModelProviders.of(
            this,
            DiscoverDetailViewModelFactory(repository)
        )[DiscoverDetailViewModel::class.java]

        // The let only returns the Observer; the lifecycle owner itself is not used inside it.
        val returnObserver = viewLifecycleOwner.let {
            Observer<ArrayList<DiscoverCardContent>?> { data ->
                if (data != null) {
                    showCards(data)
                    if (data.isNotEmpty()) {
                        // A header card selects group 1, a second-type header selects group 2, and
                        // a wearable at index 1 selects group 3. Otherwise floatingBar keeps its
                        // previous value and data[0] is passed on, where no branch applies.
                        val distinctiveCard = if (data[0] is DiscoverCardContentHeader) {
                            floatingBar =
                                view.findViewById(R.id.floatingCallToActionButtonGroup)
                            data[0] as DiscoverCardContentHeader
                        } else if (data[0] is DiscoverCardContentHeader2) {
                            floatingBar =
                                view.findViewById(R.id.floatingCallToActionButtonGroup2)
                            data[0] as DiscoverCardContentHeader2
                        } else if (data.size > 1 && data[1] is DiscoverCardContentWearable) {
                            floatingBar =
                                view.findViewById(R.id.floatingCallToActionButtonGroup3)
                            data[1] as DiscoverCardContentWearable
                        } else {
                            data[0]
                        }
                        setupFloatingBarActionButtons(distinctiveCard)
                    }
                }
            }
        }
        // Observing before the fetch starts lets the result reach the observer; tying the
        // observation to the view lifecycle stops delivery once the view is gone.
        viewModel.cardsLiveData.observe(viewLifecycleOwner, returnObserver)
        viewModel.fetchFromRepository(idOfDiscoverCard)

        setOnBackPressedCallBack()
    }

    /**
     * Replaces everything the adapter shows with the new list rather than appending to it.
     */
    private fun showCards(cards: ArrayList<DiscoverCardContent>) {
        adapter.clear()
        adapter.addAll(cards)
    }
}
