/*
 * Shows the detail screen for one discover card: it lists the card contents in a RecyclerView and
 * adds a floating call-to-action bar. The bar's layout and buttons depend on which content type
 * the loaded list starts with. The view model is built over a DiscoverAsHomeDataSource and a
 * DiscoverDetailRepository, and it loads contents by the "id" argument. Each emission of
 * cardsLiveData replaces the adapter contents and then selects and wires the bar. A scroll
 * listener slides the bar in once the first row scrolls away and hides it again when the first row
 * returns. The close button and the back key both finish the hosting activity.
 */
package com.fendebex.home.ui.details

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.recyclerview.DividerDecoration
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.NumberUtils
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.bold
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.hideWithAnimSlideOutBottom
import com.fendebex.commons.util.showWithAnimSlideFromBottom
import com.fendebex.commons.util.strikeThrough
import com.fendebex.home.R
import com.fendebex.home.databinding.FragmentDiscoverDetailScreenBinding
import com.fendebex.home.repository.datasource.DiscoverAsHomeDataSource
import com.fendebex.home.repository.model.DiscoverCardContent
import com.fendebex.home.repository.model.DiscoverCardContentHeader
import com.fendebex.home.repository.model.DiscoverCardContentHeader2
import com.fendebex.home.repository.model.products.DiscoverCardContentWearable
import com.fendebex.home.utils.getProductShippingText
import com.fendebex.home.utils.shouldHideProductShippingText
import kotlin.math.ceil
import kotlin.math.roundToInt

class DiscoverDetailFragment : Fragment() {

  lateinit var binding: FragmentDiscoverDetailScreenBinding
  private lateinit var adapter: DiscoverDetailAdapter
  /**
   * The adapter is given this same list instance, so showCards fills it through the adapter rather
   * than through the fragment.
   */
  private val listOfCards = arrayListOf<DiscoverCardContent>()
  var idOfDiscoverCard: String = ""
  /**
   * Stays null until the first non-empty list selects one of the three bar layouts, so the scroll
   * listener and the button setup do nothing before then.
   */
  private var floatingBar: LinearLayout? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    binding = FragmentDiscoverDetailScreenBinding.inflate(layoutInflater)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)
    SystembarUtils.addBottomPaddingForNavigationBar(binding.root)
    binding.imageButtonDetailClose.setOnClickListener {
      activity?.finish()
    }
    // A missing "id" argument leaves the id empty, and it is still passed to the adapter and to
    // fetchFromRepository.
    idOfDiscoverCard = arguments?.getString("id") ?: ""
    var transitionNameString = ""
    arguments?.getString("transitionName")?.let {
      transitionNameString = it
    }
    adapter = DiscoverDetailAdapter(
      context,
      listOfCards,
      idOfDiscoverCard,
      transitionNameString
    )

    with(binding.discoverDetailRecyclerView) {
      addItemDecoration(DividerDecoration(context, false))
      val manager = LinearLayoutManager(context)
      adapter = this@DiscoverDetailFragment.adapter
      layoutManager = manager
      // Tracks whether the bar is currently hidden, so each slide animation runs only on a change
      // of state, not on every scroll event.
      var hidden = true
      addOnScrollListener(
        object : RecyclerView.OnScrollListener() {

          override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Position 1 shows the bar and position 0 hides it; positions 2 and beyond keep
            // whatever state the bar already has.
            when (manager.findFirstVisibleItemPosition()) {
              1 ->
                if (hidden) {
                  floatingBar?.showWithAnimSlideFromBottom()
                  hidden = false
                }
              0 ->
                if (!hidden) {
                  floatingBar?.hideWithAnimSlideOutBottom()
                  hidden = true
                }
            }
          }
        }
      )
    }

    // The data source learns whether any discount campaign is running at the moment the view is
    // created.
    val dataSource =
      DiscoverAsHomeDataSource(
        context,
        isCampaignAvailable = MarketingCampaign.isAnyDiscountCampaignAvailable()
      )
    val repository = DiscoverDetailRepository(dataSource)
    val viewModel = ViewModelProviders.of(this, DiscoverDetailViewModelFactory(repository))
      .get(DiscoverDetailViewModel::class.java)

    // Runs on every emission, so the bar lookup and the click listeners are redone each time the
    // list changes.
    viewModel.cardsLiveData.observe(viewLifecycleOwner, { cardContentList ->
      cardContentList?.let { list ->
        showCards(list)

        if (list.isNotEmpty()) {
          // The header types are checked only at index 0 and the wearable only at index 1. In the
          // else case floatingBar is left as it was, and the card matches no branch in
          // setupFloatingBarActionButtons.
          val distinctiveCard: DiscoverCardContent = when {
            list[0] is DiscoverCardContentHeader -> {
              floatingBar = view.findViewById(R.id.floatingCallToActionButtonGroup)
              list[0]
            }
            list[0] is DiscoverCardContentHeader2 -> {
              floatingBar = view.findViewById(R.id.floatingCallToActionButtonGroup2)
              list[0]
            }
            list.getOrNull(1) is DiscoverCardContentWearable -> {
              floatingBar = view.findViewById(R.id.floatingCallToActionButtonGroup3)
              list[1]
            }
            else -> {
              list[0]
            }
          }
          setupFloatingBarActionButtons(distinctiveCard)
        }
      }
    })
    // Called after the observer is registered, so the result is delivered through cardsLiveData.
    viewModel.fetchFromRepository(idOfDiscoverCard)

    setOnBackPressedCallBack()
  }

  private fun setOnBackPressedCallBack() {
    val callback: OnBackPressedCallback =
      object : OnBackPressedCallback(
        true
      ) {
        override fun handleOnBackPressed() {
          activity?.finish()
        }
      }
    // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
    requireActivity().onBackPressedDispatcher
      .addCallback(viewLifecycleOwner, callback)
  }

  /**
   * The adapter is cleared first, so a later emission replaces the rows instead of being appended
   * to them.
   */
  private fun showCards(cards: ArrayList<DiscoverCardContent>) {
    adapter.clear()
    adapter.addAll(cards)
  }

  /**
   * Looks up the buttons inside whichever bar was selected, so the same ids resolve to different
   * views in each bar layout.
   */
  private fun setupFloatingBarActionButtons(distinctiveCard: DiscoverCardContent) {
    val newsletterBtn: Button? = floatingBar?.findViewById(R.id.btn_newsletter)
    val shopNowBtn: Button? = floatingBar?.findViewById(R.id.btn_shop_now)

    when (distinctiveCard) {
      is DiscoverCardContentHeader -> {
        newsletterBtn?.setOnClickListener {
          NewsletterDialogUtils(
            it.context,
            "subscribeToNewsletter"
          ).show()
        }
        val shopUrl = PromotionUtils.getShopNowButtonUrl(context, distinctiveCard.localizedData?.title)
        shopNowBtn?.setOnClickListener {
          WebUtils.loadInChromeCustomTab(it.context, ContextUtils.getStringRes(it.context, shopUrl))
        }
      }
      is DiscoverCardContentHeader2 -> {
        // If no state is stored, the value defaults to 2.
        val state = SharedPreferencesUtils.getInt(
          newsletterBtn?.context,
          "kickstarter_campaign_state",
          2
        )

        // The label differs only for state 1; every other value, including 2, gets the subscribe
        // text.
        when (state) {
          1 -> {
            newsletterBtn?.apply {
              text = ContextUtils.getStringRes(
                context,
                com.fendebex.commons.R.string.SB_INDIEGOGO_BUTTON_TEXT
              )
            }
          }
          else -> {
            newsletterBtn?.apply {
              text = ContextUtils.getStringRes(
                context,
                com.fendebex.commons.R.string.DISCOVER_CARD_CALL_TO_ACTION_SUBSCRIBE
              )
            }
          }
        }

        // States 1 and 2 open the URL string resource in a custom tab, and any other value opens
        // the pre-launch newsletter dialog with fixed texts.
        newsletterBtn?.setOnClickListener {
          when (state) {
            1, 2 -> WebUtils.loadInChromeCustomTab(
              it.context,
              ContextUtils.getStringRes(it.context, com.fendebex.commons.R.string.SB_INDIEGOGO_URL)
            )
            else -> {
              NewsletterDialogUtils(it.context, "subscribeToPreLaunchNewsletter")
                .updateContent(
                  "Sign Up For Discount",
                  "Enter your e-mail below to receive more information and early-bird pricing for our new wearable",
                  "Ok",
                  "Cancel"
                )?.show()
            }
          }
        }
      }
      is DiscoverCardContentWearable -> {
        val productName =
          floatingBar?.findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_name)
        val productPrice =
          floatingBar?.findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_price)
        val oldPrice =
          floatingBar?.findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_original_price)
        val worldWideShipping =
          floatingBar?.findViewById<TextView>(R.id.worldwide_shipping)

        // Only this exact id selects the Core keys and defaults; every other id falls through to
        // the Pulse values.
        val isCore = idOfDiscoverCard == "dummy_core_two_home"

        var productNameText: String
        var isPreOrder: Boolean
        var basePrice: Float
        var discountPrice: Float

        var discountPriceString: String
        var basePriceString: String

        // A null result from the campaign status call counts as false, so no discount is shown.
        val shouldShowDiscount =
          MarketingCampaign.getMarketingCampaignActiveStatus(
            requireActivity(),
            MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity())
          ) ?: false
        if (isCore) {
          isPreOrder = SharedPreferencesUtils.getBoolean(
            context,
            "discover_section_is_pre_order_core",
            false
          )
          basePrice = SharedPreferencesUtils.getFloat(
            context,
            "discover_section_base_price_core",
            229f
          )
          basePriceString = NumberUtils.formatPriceAsUsdSymbol(basePrice, requireActivity())
          // 21 % discount, rounded up to whole units
          discountPrice =
            basePrice - ceil(21 * basePrice / 100).roundToInt()
          // With the default base price of 229, 21% is 48.09, which rounds up to 49, so the
          // discount price is 180.
          discountPriceString = NumberUtils.formatPriceAsUsdSymbol(discountPrice, requireActivity())
          productNameText = "Fendebex Core"
        } else {
          isPreOrder = SharedPreferencesUtils.getBoolean(
            context,
            "discover_section_is_pre_order_pulse",
            false
          )
          basePrice =
            SharedPreferencesUtils.getFloat(
              context,
              "discover_section_base_price_pulse",
              119f
            )
          basePriceString = NumberUtils.formatPriceAsUsdSymbol(basePrice, requireActivity())
          // 21 % discount, rounded up to whole units
          discountPrice =
            basePrice - ceil(21 * basePrice / 100).roundToInt()
          // With the default base price of 119, 21% is 24.99, which rounds up to 25, so the
          // discount price is 94.
          discountPriceString = NumberUtils.formatPriceAsUsdSymbol(discountPrice, requireActivity())
          productNameText = "Fendebex Pulse"
        }
        productName?.text = productNameText

        worldWideShipping?.apply {
          text = requireActivity().getProductShippingText()
          // The shipping line is always given its text, but it is hidden when the activity
          // extension says so.
          visibility = if (requireActivity().shouldHideProductShippingText()) {
            View.GONE
          } else {
            View.VISIBLE
          }
        }

        oldPrice?.text = basePriceString
        // With a discount, the base price stays visible but struck through, next to the discounted
        // price. Without a discount, only the base price shows, in bold.
        if (shouldShowDiscount) {
          productPrice?.text = discountPriceString
          oldPrice?.strikeThrough(true)
        } else {
          productPrice?.gone()
          oldPrice?.apply {
            bold(basePriceString)
            // The color comes from the theme attribute; -1 is used if it does not resolve, and the
            // typed array is recycled once the value has been read.
            val attributeId = intArrayOf(com.fendebex.commons.R.attr.SBBackgroundGrey)
            context?.obtainStyledAttributes(attributeId)?.let { typedArray ->
              val colorId = typedArray.getColor(0, -1)
              typedArray.recycle()
              setTextColor(colorId)
            }
          }
        }

        shopNowBtn?.apply {
          // Pre-order changes only the label; the click still opens the same collection screen.
          if (isPreOrder) setText(com.fendebex.commons.R.string.HOME_PRODUCT_PRE_ORDER)
          setOnClickListener {
            val options = ActivityOptions.makeCustomAnimation(
              requireContext(),
              com.fendebex.commons.R.anim.slide_in_bottom,
              0
            )
            // The shop activity is addressed by its class name in this app's package, and it
            // slides in from the bottom with no exit animation.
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
}
