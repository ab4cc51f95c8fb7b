package com.fendebex.app.discover.ui.mainscreen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.DefaultLivePlaybackSpeedControl
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.shopify.sample.domain.model.Product
import com.shopify.sample.view.base.isAnyCoreInPreOrder
import com.shopify.sample.view.base.isMinuendoInPreOrder
import com.shopify.sample.view.base.isPulseInPreOrder
import com.shopify.sample.view.products.ProductListActivity
import com.shopify.sample.view.products.ProductListViewModel
import com.shopify.sample.view.products.ProductListViewModelFactory
import com.fendebex.analytics.SBAnalyticsUtils
import com.fendebex.app.discover.R
import com.fendebex.app.discover.eventbus.SubscriptionDetailEvent
import com.fendebex.app.discover.repository.datasource.DiscoverAsHomeDataSource
import com.fendebex.app.discover.repository.datasource.DiscoverDataSource
import com.fendebex.app.discover.repository.datasource.DiscoverMockDataSource
import com.fendebex.app.discover.repository.model.DiscoverCard
import com.fendebex.app.discover.repository.model.SubscriptionCardViewModel
import com.fendebex.app.discover.repository.model.UserType
import com.fendebex.app.discover.ui.DiscoverWearableCardType
import com.fendebex.app.discover.ui.OnDiscoverItemClickListener
import com.fendebex.app.discover.ui.custom.recyclerview.PlayableItemsRecyclerView
import com.fendebex.app.discover.utils.DiscountCounter
import com.fendebex.app.discover.utils.Utils
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaignListener
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaignUtil
import com.fendebex.commons.campaigns.marketing_campaign_for_user.MarketingCampaignForUser
import com.fendebex.commons.campaigns.marketing_campaign_for_user.MarketingCampaignForUserListener
import com.fendebex.commons.fragment.FragmentNavListener
import com.fendebex.commons.recyclerview.GridSpacingItemDecoration
import com.fendebex.commons.util.ActivityUtils
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.TAG
import com.fendebex.commons.util.VersionUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.showWithAnimation
import com.fendebex.commons.util.visible

import java.util.ArrayList
import java.util.Objects

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Fragment that shows the discover card list in a RecyclerView and handles card clicks,
 * marketing-campaign callbacks and subscription events. The seven looping video players are
 * created in onCreate and released in onDestroy, so they outlive any single view. The adapter is
 * rebuilt by setHomeAdapter (at view creation and on every campaign result) and again by showCards
 * whenever the card LiveData emits.
 */
class DiscoverFragment : Fragment, MarketingCampaignListener, MarketingCampaignForUserListener {
  /**
   * Only passed to the adapter built in setHomeAdapter; nothing in this class adds to it, so that
   * adapter starts empty until showCards installs one with real cards.
   */
  private val listOfCards: ArrayList<DiscoverCard> = arrayListOf()
  private var daysSinceFirstUse: Long = 0L
  /**
   * Starts true and is flipped by gotAllAvailableCampaigns and noCampaignAvailable. It decides
   * whether showCards drops the discount card, whether the tablet grid gives position 0 both
   * columns, and it is passed to DiscoverAsHomeDataSource.
   */
  private var isDiscountCampaignAvailable: Boolean = true
  /**
   * Replaced by both setHomeAdapter and showCards. onViewCreated calls setHomeAdapter before any
   * observer is registered, so the price, title and trial handlers always find it initialized.
   */
  lateinit var adapter: DiscoverAdapter

  /**
   * Writes the shared static Utils.isSubscription, which updateBadgeViewImage and the badge click
   * handler read later. It delegates to the no-arg constructor, so layoutOrientation keeps its
   * VERTICAL default.
   */
  constructor(daysSinceFirstUse: Long, enable: Boolean) : this() {
    this.daysSinceFirstUse = daysSinceFirstUse
    Utils.isSubscription = enable
  }

  /**
   * Handed to every DiscoverAdapter built here. Most handlers reach the host through a safe cast
   * to FragmentNavListener, so a host that does not implement it simply ignores those clicks.
   */
  private val discoverItemClickListener = object : OnDiscoverItemClickListener {

    override fun onDiscountVoucherClicked(
      voucherType: String,
      voucherTag: String,
    ) {
      // The subscription deal opens the paywall with from_key 6 instead of navigating. Any other
      // tag navigates with voucherType as the card id and no shared image.
      if (voucherTag == "subscription_deal_detail") {
        openPayWall(6)
      } else {
        val activity = activity
        (activity as? FragmentNavListener)?.navigateToAnotherFragmentWithSharedTransition(
          imageView = null,
          cardId = voucherType,
          destinationTag = voucherTag,
        )
      }
    }

    override fun onCardClicked(
      discoverCard: DiscoverCard,
      sharedImageView: ImageView?,
      transitionName: String,
    ) {
      // Maps each card id to a destination tag. Every branch except the discount card navigates
      // only when the adapter supplies a shared image view, so a null image makes the click a
      // no-op. The transition name is set on the view first so the shared-element transition can
      // match it.
      when (discoverCard.id) {
        "dummy_pulse_home" -> {
          sharedImageView?.let { imageView ->
            if (VersionUtils.isLollipopOrUp()) {
              ViewCompat.setTransitionName(imageView, transitionName)
            }
            (activity as? FragmentNavListener)?.navigateToAnotherFragmentWithSharedTransition(
              imageView = imageView,
              cardId = discoverCard.id,
              destinationTag = "discover_pulse",
            )
          }
        }
        "dummy_minuendo_home" -> {
          sharedImageView?.let { imageView ->
            if (VersionUtils.isLollipopOrUp()) {
              ViewCompat.setTransitionName(imageView, transitionName)
            }
            (activity as? FragmentNavListener)?.navigateToAnotherFragmentWithSharedTransition(
              imageView = imageView,
              cardId = discoverCard.id,
              destinationTag = "discover_minuendo",
            )
          }
        }
        "dummy_core_home" -> {
          sharedImageView?.let { imageView ->
            if (VersionUtils.isLollipopOrUp()) {
              ViewCompat.setTransitionName(imageView, transitionName)
            }
            (activity as? FragmentNavListener)?.navigateToAnotherFragmentWithSharedTransition(
              imageView = imageView,
              cardId = discoverCard.id,
              destinationTag = "discover_core",
            )
          }
        }
        "dummy_accessories_home" -> {
          sharedImageView?.let { imageView ->
            if (VersionUtils.isLollipopOrUp()) {
              ViewCompat.setTransitionName(imageView, transitionName)
            }
            (activity as? FragmentNavListener)?.navigateToAnotherFragmentWithSharedTransition(
              imageView = imageView,
              cardId = discoverCard.id,
              destinationTag = "accessories_detail",
            )
          }
        }

        // The discount card scrolls the list to the Core card instead of opening a detail page
        "dummy_covid_discount" -> {
          // The target adapter position is the CORE card's order plus POSITION_FACTOR, the same
          // offset reloadWearableCards and reloadCardIfProductPriceOrAvailabilityChanged add to
          // turn a card order into an adapter position.
          discoverMainRecyclerView?.layoutManager?.smoothScrollToPosition(
            discoverMainRecyclerView,
            RecyclerView.State(),
            DiscoverAsHomeDataSource.DummyCardOrder.CORE.ordinal +
              DiscoverAsHomeDataSource.POSITION_FACTOR,
          )
        }

        else -> {
          sharedImageView?.let { imageView ->
            if (VersionUtils.isLollipopOrUp()) {
              ViewCompat.setTransitionName(imageView, transitionName)
            }
            (activity as? FragmentNavListener)?.navigateToAnotherFragmentWithSharedTransition(
              imageView = imageView,
              cardId = discoverCard.id,
              destinationTag = "discover_detail",
            )
          }
        }
      }
    }

    // The card type is ignored: every Buy Now click opens the product list for the same fixed
    // collection id and title.
    override fun onBuyNowButtonClicked(type: DiscoverWearableCardType) {
      val intent = Intent(this@DiscoverFragment.activity, ProductListActivity::class.java)
      intent.putExtra("collection_id", "Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzMzNDYzNTY2NDU1")
      intent.putExtra("collection_title", "Mobile App iOS & Android")
      activity?.startActivity(intent)
    }

    override fun onWearableCardClicked(type: DiscoverWearableCardType) {

      android.util.Log.d("MC_", "clicked the card on cardListener and type is $type")
      // Starts as the Pulse id, so a type that matches no branch below opens the Pulse page.
      var id: String = "dummy_pulse_home"

      when (type) {
        DiscoverWearableCardType.MINUENDO_DISCOUNTED, DiscoverWearableCardType.MINUENDO_WITHOUT_DISCOUNT -> {
          id = "dummy_minuendo_home"
        }
        DiscoverWearableCardType.PLUS_DEAL -> {
          id = "dummy_plus_home"
        }
        DiscoverWearableCardType.SUBSCRIPTION_DEAL -> {
          id = "dummy_subscription_home"
        }
        DiscoverWearableCardType.ACCESSORIES -> {
          id = "dummy_accessories_home"
        }
        DiscoverWearableCardType.CORE_WITHOUT_DISCOUNT, DiscoverWearableCardType.CORE_DISCOUNTED -> {
          id = "dummy_core_home"
        }
        DiscoverWearableCardType.PULSE_WITHOUT_DISCOUNT, DiscoverWearableCardType.PULSE_DISCOUNTED -> {
          id = "dummy_pulse_home"
        }
      }

      // Second mapping from card id to destination tag. Unlike the handlers above, this uses a
      // hard cast, so the host activity must implement FragmentNavListener or the click throws
      // ClassCastException.
      activity?.let {
        when (id) {
          "dummy_pulse_home" -> {
            (it as FragmentNavListener).navigateToAnotherFragmentWithSharedTransition(
              imageView = null,
              cardId = id,
              destinationTag = "discover_pulse",
            )
          }
          "dummy_minuendo_home" -> {
            (it as FragmentNavListener).navigateToAnotherFragmentWithSharedTransition(
              imageView = null,
              cardId = id,
              destinationTag = "discover_minuendo",
            )
          }
          "dummy_core_home" -> {
            (it as FragmentNavListener).navigateToAnotherFragmentWithSharedTransition(
              imageView = null,
              cardId = id,
              destinationTag = "discover_core",
            )
          }
          "dummy_plus_home" -> {
            (it as FragmentNavListener).navigateToAnotherFragmentWithSharedTransition(
              imageView = null,
              cardId = id,
              destinationTag = "plus_deal_detail",
            )
          }
          "dummy_subscription_home" -> {
            (it as FragmentNavListener).navigateToAnotherFragmentWithSharedTransition(
              imageView = null,
              cardId = id,
              destinationTag = "subscription_deal_detail",
            )
          }
          "dummy_accessories_home" -> {
            (it as FragmentNavListener).navigateToAnotherFragmentWithSharedTransition(
              imageView = null,
              cardId = id,
              destinationTag = "accessories_detail",
            )
          }
          else -> (it as FragmentNavListener).navigateToAnotherFragmentWithSharedTransition(
            imageView = null,
            cardId = id,
            destinationTag = "discover_detail",
          )
        }
      }
    }

    override fun onUnveilDiscountCardClicked() {
      subscriptionCardViewModel?.reloadPricesFromPlayStore()
      // Refresh the wearable cards shortly after the prices are reloaded
      SBAnalyticsUtils.trackHomeCardOpened("Discount")
      // A Handler built with no arguments posts to the current thread's looper, here the main
      // thread. After 100 ms it rebinds the two cards starting at the Core position so they pick
      // up the reloaded prices.
      Handler().postDelayed(
        {
          reloadWearableCards()
        },
        100,
      )
    }

    // These getters let the adapter reach the players this fragment owns. The players are assigned
    // in onCreate, before any adapter exists, so the lateinit fields are always set by the time
    // these are called.
    override fun getPulsePlayer() = pulsePlayer

    override fun getMinuendoPlayer() = minuendoPlayer

    override fun getCoresPlayer() = coresPlayer

    override fun getPlusDealsPlayer() = plusDealsPlayer

    override fun getPlusSubscriptionPlayer() = plusSubscriptionPlayer

    override fun getAccessoriesPlayer() = accessoriesPlayer

    override fun getCoresTwoKicIndiegogoPlayer() = indieGogoPlayer
  }

  /**
   * HORIZONTAL switches to the mock data source, pager snapping and the centred initial scroll in
   * showCards. VERTICAL is the default.
   */
  private var layoutOrientation = LinearLayout.VERTICAL
  private var discoverView: View? = null
  /**
   * Stays null until onViewCreated looks it up, which happens after the first setHomeAdapter call.
   * Every use therefore goes through safe calls.
   */
  private var discoverMainRecyclerView: PlayableItemsRecyclerView? = null
  private var subscriptionCardViewModel: SubscriptionCardViewModel? = null

  /**
   * Created in onCreate by initVideoPlayer and released only in onDestroy, so they survive view
   * destruction and recreation.
   */
  lateinit var pulsePlayer: SimpleExoPlayer
  lateinit var minuendoPlayer: SimpleExoPlayer
  lateinit var coresPlayer: SimpleExoPlayer
  lateinit var plusDealsPlayer: SimpleExoPlayer
  lateinit var plusSubscriptionPlayer: SimpleExoPlayer
  lateinit var accessoriesPlayer: SimpleExoPlayer
  lateinit var indieGogoPlayer: SimpleExoPlayer

  /**
   * A fragment recreated by the framework goes through the no-arg constructor, so in that case
   * layoutOrientation and daysSinceFirstUse fall back to their defaults.
   */
  constructor(layoutOrientation: Int = LinearLayout.VERTICAL, daysSinceFirstUse: Long) : super() {
    this.layoutOrientation = layoutOrientation
    this.daysSinceFirstUse = daysSinceFirstUse
  }

  constructor()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Registered here and unregistered in onDestroy, so onEvent can also arrive while the view is
    // destroyed.
    EventBus.getDefault().register(this)
    // requireContext works here because onCreate runs after the fragment is attached.
    initVideoPlayer()
    lifecycleScope.launchWhenStarted {
      repeatOnLifecycle(Lifecycle.State.STARTED) {
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    // Kept in discoverView and returned to the framework as the fragment's root view.
    discoverView = inflater.inflate(R.layout.fragment_discover_main_screen, container, false)
    return discoverView
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Runs before discoverMainRecyclerView is assigned below. On this first call, setHomeAdapter
    // only builds the adapter and registers the userType observer; the layout manager and
    // decorations are set up on later campaign callbacks.
    setHomeAdapter()
    // Scoped to the activity, so every fragment of the same activity gets the same instance and
    // its LiveData values.
    subscriptionCardViewModel =
      ViewModelProvider(requireActivity()).get(SubscriptionCardViewModel::class.java)
    (activity as AppCompatActivity).supportActionBar?.hide()
    // Replaces the header's top padding with the status bar height and keeps the other three
    // sides. When there is no context, the existing top padding is kept.
    requireView().findViewById<View?>(com.fendebex.app.discover.R.id.headerViewParent)?.let {
      it.setPadding(
        requireView().findViewById<View>(com.fendebex.app.discover.R.id.headerViewParent).paddingLeft,
        context?.let { ContextUtils.getStatusBarHeight(it) }
          ?: requireView().findViewById<View>(com.fendebex.app.discover.R.id.headerViewParent).paddingTop,
        requireView().findViewById<View>(com.fendebex.app.discover.R.id.headerViewParent).paddingRight,
        requireView().findViewById<View>(com.fendebex.app.discover.R.id.headerViewParent).paddingBottom,
      )
    }
    DiscountCounter.jobScope?.cancel()
    discoverMainRecyclerView = view.findViewById(R.id.rvDiscoverMainList)
    // Reads the static flag set by the two-argument constructor.
    updateBadgeViewImage(Utils.isSubscription)
    setupAction()
    // The result arrives through gotAllAvailableCampaigns, noCampaignAvailable or
    // gotPlusOfferDeepLinkCampaign. Each of them rebuilds the adapter or observes the user type.
    MarketingCampaign.fetchMarketingCampaign(this)
  }

  /**
   * Subscribers get the purple plus badge; everyone else gets the free badge icon chosen by
   * ColorsUtil for the current activity.
   */
  fun updateBadgeViewImage(isFendebexPlus: Boolean) {
    if (requireView().findViewById<ImageView>(R.id.badgeUserView) != null) {
      requireView().findViewById<ImageView>(R.id.badgeUserView).setImageResource(
        if (isFendebexPlus) {
          R.drawable.ic_badge_plus_purple
        } else {
          ColorsUtil.getFreeBadgeIcon(requireActivity())
        },
      )
    }
  }

  /**
   * Deep-link variant of the campaign fetch; its results come back through the same listener
   * callbacks as the fetch in onViewCreated.
   */
  fun fetchMarketingCampaignFromDeepLink(identifier: String) {
    MarketingCampaign.fetchMarketingCampaignWithDeepLink(
      listener = this,
      appToken = identifier,
    )
  }

  /**
   * Badge taps open the paywall, looked up by class name, only for non-subscribers. It uses
   * request code 6 and a slide-in-from-bottom animation.
   */
  private fun setupAction() {
    requireView().findViewById<ImageView>(R.id.badgeUserView)?.let {
      it.setOnClickListener {
        if (!Utils.isSubscription) {
          val intent = Intent()
          intent.setClassName(requireContext(), "com.fendebex.pulse.ui.subscriptions.PaywallActivity")
          startActivityForResult(intent, 6)
          requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_stay)
        }
      }
    }
  }

  /**
   * The action bar stays hidden while this fragment is started and is shown again in onStop, so
   * screens that follow get it back.
   */
  override fun onStart() {
    super.onStart()
    updateToolbar(false)
  }

  override fun onStop() {
    super.onStop()
    updateToolbar(true)
  }

  /**
   * Forwards the lifecycle to the custom RecyclerView, then checks for a per-user campaign; a
   * result arrives in gotCampaignForUser.
   */
  override fun onResume() {
    super.onResume()
    discoverMainRecyclerView?.onResume()
    // Check for a marketing campaign and display a dialog if available
    MarketingCampaignForUser.fetchMarketingCampaignForUser(
      listener = this,
      activity = requireActivity(),
    )
  }

  override fun onPause() {
    super.onPause()
    discoverMainRecyclerView?.onPause()
  }

  /**
   * Only the RecyclerView is torn down here; the video players remain until onDestroy.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    discoverMainRecyclerView?.onDestroy()
  }

  private fun updateToolbar(isVisible: Boolean) {
    (activity as AppCompatActivity).supportActionBar?.let {
      if (isVisible) {
        it.show()
      } else {
        it.hide()
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
    pulsePlayer.release()
    minuendoPlayer.release()
    coresPlayer.release()
    plusDealsPlayer.release()
    plusSubscriptionPlayer.release()
    accessoriesPlayer.release()
    indieGogoPlayer.release()
  }

  /**
   * Builds a fresh repository each time the user type emits. Horizontal layouts use the mock
   * source; otherwise the home source gets the user type and the current campaign flag. Both paths
   * hide the loading indicator.
   */
  private fun onSetupUserType(userType: UserType) {
    val dataSource: DiscoverDataSource
    if (layoutOrientation == LinearLayout.HORIZONTAL) {
      dataSource = DiscoverMockDataSource(context)
      requireView().findViewById<View?>(R.id.avloadingIndicatorView)?.let { it.gone() }
    } else {
      dataSource = DiscoverAsHomeDataSource(context, userType, isDiscountCampaignAvailable)
      requireView().findViewById<View?>(R.id.avloadingIndicatorView)?.let { it.gone() }
    }
    initViewModels(DiscoverMainRepository(dataSource))
  }

  /**
   * Does nothing for an empty list. Otherwise it pushes both prices into the adapter and rebinds
   * every item. showCards passes originalPrice as price and discountedPrice as
   * originalPriceWhenThereIsOffer.
   */
  private fun onPriceChange(
    price: String?,
    cards: ArrayList<DiscoverCard>,
    originalPriceWhenThereIsOffer: String?,
  ) {
    if (cards.size > 0) {
      adapter.setPrice(price, originalPriceWhenThereIsOffer)
      adapter.notifyDataSetChanged()
    }
  }

  /**
   * Only updates adapter state, with no notify call, so the new title appears when items are next
   * bound.
   */
  private fun onTitleChange(title: String, cards: ArrayList<DiscoverCard>) {
    if (cards.size > 0) {
      adapter.setTitle(title)
    }
  }

  /**
   * Like onTitleChange, this changes adapter state without notifying, so the trial flag shows up
   * on the next bind.
   */
  private fun onTrialChange(isTrial: Boolean, cards: ArrayList<DiscoverCard>) {
    if (cards.size > 0) {
      adapter.setTrial(isTrial)
    }
  }

  private fun initViewModels(discoverMainRepository: DiscoverMainRepository) {
    val factory = DiscoverViewModelFactory(discoverMainRepository)
    // ViewModelProviders.of(this) returns the existing DiscoverViewModel on later calls in the
    // same fragment. The factory, and the repository passed in, only take effect on the first
    // call.
    var viewModel = ViewModelProviders.of(this, factory).get(
      DiscoverViewModel::class.java,
    )

    viewModel.cardsLiveData.observe(
      viewLifecycleOwner,
    ) { newList -> newList?.let { showCards(newList) } }

    // Loading cards makes cardsLiveData emit, and the observer above hands each non-null list to
    // showCards.
    viewModel.fetchFromRepository()

    // Product view model for the same fixed collection id used by onBuyNowButtonClicked.
    var productListViewModel = ViewModelProviders.of(
      this,
      ProductListViewModelFactory("Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzMzNDYzNTY2NDU1"),
    ).get(ProductListViewModel::class.java)

    productListViewModel.fetchDataIfNecessary(context)

    productListViewModel.state().observe(
      viewLifecycleOwner,
    ) { _ ->
    }

    productListViewModel.error().observe(
      viewLifecycleOwner,
    ) {
      SbLog.loge(TAG, it)
    }

    // For Core and Pulse the product title must match exactly; for Minuendo any title containing
    // it, ignoring case, is enough. When no product matches, the price passed is null, and only
    // the pre-order flag is compared.
    productListViewModel.items().observe(
      viewLifecycleOwner,
    ) {
      if (!it.isNullOrEmpty()) {
        reloadCardIfProductPriceOrAvailabilityChanged(
          (it.find { pr -> (pr.payload() as Product).title == "Core" }?.payload()
            as Product?)?.price?.amount?.toDouble(),
          "discover_section_base_price_core",
          "discover_section_is_pre_order_core",
          it.isAnyCoreInPreOrder(),
          DiscoverAsHomeDataSource.DummyCardOrder.CORE.ordinal,
        )
        reloadCardIfProductPriceOrAvailabilityChanged(
          (it.find { pr -> (pr.payload() as Product).title == "Pulse" }?.payload()
            as Product?)?.price?.amount?.toDouble(),
          "discover_section_base_price_pulse",
          "discover_section_is_pre_order_pulse",
          it.isPulseInPreOrder(),
          DiscoverAsHomeDataSource.DummyCardOrder.PULSE.ordinal,
        )
        reloadCardIfProductPriceOrAvailabilityChanged(
          (it.find { pr ->
            (pr.payload() as Product).title.contains("Minuendo", ignoreCase = true)
          }?.payload()
            as Product?)?.price?.amount?.toDouble(),
          "discover_section_base_price_minuendo",
          "discover_section_is_pre_order_minuendo",
          it.isMinuendoInPreOrder(),
          DiscoverAsHomeDataSource.DummyCardOrder.MINUENDO.ordinal,
        )
      }
    }

    // Hides the loading indicator once the observers are registered, whether or not data has
    // arrived yet.
    requireView().findViewById<View?>(R.id.avloadingIndicatorView)?.let { it.gone() }
  }

  private fun initVideoPlayer() {
    pulsePlayer = initPlayer(
      "android.resource://" +
        requireContext().packageName +
        "/" +
        com.fendebex.app.discover.R.raw.pulse,
    )

    minuendoPlayer = initPlayer(
      "android.resource://" +
        requireContext().packageName +
        "/" +
        com.fendebex.app.discover.R.raw.minuendo,
    )

    coresPlayer = initPlayer(
      "android.resource://" +
        requireContext().packageName +
        "/" +
        com.fendebex.app.discover.R.raw.cores,
    )

    plusDealsPlayer = initPlayer(
      "android.resource://" +
        requireContext().packageName +
        "/" +
        com.fendebex.app.discover.R.raw.video_plus_deals,
    )

    plusSubscriptionPlayer = initPlayer(
      "android.resource://" +
        requireContext().packageName +
        "/" +
        com.fendebex.app.discover.R.raw.plus_subscription,
    )

    accessoriesPlayer = initPlayer(
      "android.resource://" +
        requireContext().packageName +
        "/" +
        R.raw.accessories_video,
    )

    indieGogoPlayer = initPlayer(
      "android.resource://" +
        requireContext().packageName +
        "/" +
        R.raw.video_core_2_kickstarter,
    )
  }

  /**
   * Decoder fallback lets playback try another decoder if the first one fails to initialise. A
   * target buffer of -1 leaves the byte target to the library's default, buffering is limited by
   * time rather than size, and live speed adjustment is fixed at 1x.
   */
  private fun initPlayer(videoPath: String): SimpleExoPlayer {
    val renderersFactory: DefaultRenderersFactory =
      DefaultRenderersFactory(requireContext()).setEnableDecoderFallback(true)
    val loadControl: DefaultLoadControl =
      DefaultLoadControl.Builder().setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(
        true,
      ).build()
    val playbackSpeedControl =
      DefaultLivePlaybackSpeedControl.Builder().setFallbackMinPlaybackSpeed(1f)
        .setFallbackMaxPlaybackSpeed(1f).build()
    val player =
      SimpleExoPlayer.Builder(requireContext(), renderersFactory)
        .setLoadControl(loadControl)
        .setLivePlaybackSpeedControl(playbackSpeedControl)
        .setUseLazyPreparation(false)
        .build()
    // Each video loops forever and starts playing as soon as it is ready.
    player.setRepeatMode(Player.REPEAT_MODE_ALL)
    player.setPlayWhenReady(true)

    val mediaItem = MediaItem.fromUri(Uri.parse(videoPath))
    player.setMediaItem(mediaItem)
    player.prepare()

    return player
  }

  private fun reloadWearableCards() {
    // Rebinds two adapter positions starting at the Core card's position, the same CORE ordinal
    // plus POSITION_FACTOR offset used by the discount-card scroll.
    adapter.notifyItemRangeChanged(DiscoverAsHomeDataSource.DummyCardOrder.CORE.ordinal + DiscoverAsHomeDataSource.POSITION_FACTOR, 2)
  }

  /**
   * Compares the new price and pre-order state with the values stored from the last check, saves
   * the new values, and rebinds the card only if something changed. Example: the stored price
   * defaults to 0f, so a first price of 199.0 reloads the card and stores 199f. The next emission
   * at 199.0 reloads only if the pre-order flag differs from the stored one.
   */
  private fun reloadCardIfProductPriceOrAvailabilityChanged(
    newPrice: Double?,
    previousPriceShPrefId: String,
    previousPreOrderStatusShPrefId: String,
    newPreOrderStatus: Boolean,
    positionOfCardInAdapter: Int,
  ) {
    val previousPrice = SharedPreferencesUtils.getFloat(
      context,
      previousPriceShPrefId,
      0f,
    )
    val cardShouldBeReloaded = ((newPrice != null && newPrice.toFloat() != previousPrice) ||
      newPreOrderStatus !=
      SharedPreferencesUtils.getBoolean(context, previousPreOrderStatusShPrefId, false))
    // A null price leaves the stored price alone, while the pre-order flag is always overwritten.
    newPrice?.let { SharedPreferencesUtils.setFloat(context, previousPriceShPrefId, it.toFloat()) }
    SharedPreferencesUtils.setBoolean(
      context,
      previousPreOrderStatusShPrefId,
      newPreOrderStatus,
    )
    if (cardShouldBeReloaded) {
      adapter.notifyItemChanged(positionOfCardInAdapter + DiscoverAsHomeDataSource.POSITION_FACTOR)
    }
  }

  /**
   * Removes the first card from the list passed in when it is a Kickstarter card and the campaign
   * state says it has ended. It drops the discount card when no campaign is available, installs a
   * new adapter, and registers the subscription observers again on each call.
   */
  private fun showCards(cards: ArrayList<DiscoverCard>) {
    if (cards.size > 0) {
      if (checkIfKickstarterHasEndedAndDiscoverCardIsKickstarterCard((cards)[0])) {
        cards.removeAt(0)
      }
      val cardsToDisplay = if (!isDiscountCampaignAvailable) {
        getFilteredListWithoutDiscount(cards)
      } else {
        cards
      }
      adapter = DiscoverAdapter(
        context,
        cardsToDisplay,
        ActivityUtils.isInSplitScreenMode(activity),
        discoverItemClickListener,
        layoutOrientation == LinearLayout.HORIZONTAL,
        daysSinceFirstUse,
      )
      discoverMainRecyclerView?.adapter = adapter

      requireView().findViewById<View?>(R.id.avloadingIndicatorView)?.let { it.gone() }
      subscriptionCardViewModel
        ?.price
        ?.observe(
          viewLifecycleOwner,
        ) { onPriceChange(it.originalPrice, cardsToDisplay, it.discountedPrice) }

      subscriptionCardViewModel?.title?.observe(
        viewLifecycleOwner,
      ) { onTitleChange(it, cardsToDisplay) }

      subscriptionCardViewModel?.isTrialEligibility?.observe(
        viewLifecycleOwner,
      ) { onTrialChange(it, cardsToDisplay) }

      if (layoutOrientation == LinearLayout.VERTICAL) {
        discoverMainRecyclerView?.let { it.visible() }
      } else {
        // On a tablet that is not in split screen, the list fades in after 10 ms.
        if (ContextUtils.isTablet(context) &&
          !ActivityUtils.isInSplitScreenMode(activity)
        ) {
          Handler().postDelayed({
            discoverMainRecyclerView?.let { it.showWithAnimation() }
          }, 10)
        } else {
          // Elsewhere the list is hidden, jumped to one item before a third of the way in,
          // smooth-scrolled one step further, and shown 10 ms later. Example: with 30 items it
          // jumps to 9 and scrolls to 10.
          discoverMainRecyclerView?.let { it.gone() }
          val posToScroll = adapter.itemCount / 3
          discoverMainRecyclerView?.layoutManager?.scrollToPosition(posToScroll - 1)
          discoverMainRecyclerView?.layoutManager?.smoothScrollToPosition(
            discoverMainRecyclerView,
            RecyclerView.State(),
            posToScroll,
          )
          Handler().postDelayed({
            discoverMainRecyclerView?.let { it.visible() }
          }, 10)
        }
      }
    }
  }

  /**
   * The check runs only when the stored campaign state is 2, which is also the default when
   * nothing is stored. It then compares the first section's title, case-sensitively, against the
   * live and soon-on-Kickstarter strings. A missing section or title returns false.
   */
  private fun checkIfKickstarterHasEndedAndDiscoverCardIsKickstarterCard(discoverCard: DiscoverCard): Boolean {
    if (SharedPreferencesUtils.getInt(
        context,
        "kickstarter_campaign_state",
        2,
      ) ==
      2
    ) {
      discoverCard.sections?.get(0)?.localizedData?.title?.let { title ->
        return title.equals(
          ContextUtils.getStringRes(
            context,
            R.string.DISCOVER_CARD_AND_BANNER_KICKSTARTER_LIVE_TITLE,
          ),
          ignoreCase = false,
        ) ||
          title.equals(
            ContextUtils.getStringRes(
              context,
              R.string.DISCOVER_CARD_AND_BANNER_SOON_ON_KICKSTARTER_TITLE,
            ),
            ignoreCase = false,
          )
      }
    }
    return false
  }

  /**
   * A greenrobot subscriber with the default thread mode, so it runs on whichever thread posted
   * the event. A stop event rebinds all items; a start event makes the placeholders on the first
   * and last visible items visible.
   */
  @Subscribe
  fun onEvent(event: SubscriptionDetailEvent) {
    if (SubscriptionDetailEvent.Event.ON_STOP == event.event) {
      viewCard(true)
    } else if (SubscriptionDetailEvent.Event.ON_START == event.event) {
      viewCard(false)
    }
  }

  private fun viewCard(isShow: Boolean) {
    // requireNonNull throws if either the RecyclerView or its layout manager is null. The cast
    // also accepts the grid layout manager, because GridLayoutManager extends LinearLayoutManager.
    val layoutManager = Objects.requireNonNull(
      discoverMainRecyclerView?.layoutManager,
    ) as LinearLayoutManager?
    val firstVisibleItemPos = layoutManager?.findFirstVisibleItemPosition()
    val imageViewLeft = firstVisibleItemPos?.let { it2 ->
      discoverMainRecyclerView?.layoutManager?.findViewByPosition(
        it2,
      )?.findViewById<View?>(com.fendebex.app.discover.R.id.img_placeholder)
    }
    val imageViewRight =
      discoverMainRecyclerView?.layoutManager?.findViewByPosition(
        layoutManager?.findLastVisibleItemPosition()!!,
      )?.findViewById<AppCompatImageView?>(com.fendebex.app.discover.R.id.img_placeholder)

    if (isShow) {
      adapter.notifyDataSetChanged()
    } else {
      imageViewLeft?.visibility = View.VISIBLE
      imageViewRight?.visibility = View.VISIBLE
    }
  }

  /**
   * If the fragment is visible and the active campaign's title differs from the previously active
   * one, the coupon-unlocked flag and the unveiled state are reset. A null title makes the elvis
   * return leave the whole method, skipping super, the flag update, the adapter rebuild and the
   * saved discount code.
   */
  override fun gotAllAvailableCampaigns() {
    if (isVisible) {
      if (!MarketingCampaignUtil.isPreviousActiveMarketingCampaign(
          requireActivity(),
          MarketingCampaign.activeCampaign?.discountUnVeiledTitle ?: return,
        )
      ) {
        SharedPreferencesUtils.setBoolean(
          requireActivity(),
          "marketing_campaign_coupon_unlocked",
          false,
        )
        MarketingCampaign.setDiscountCardUnveiled(
          MarketingCampaign.activeCampaign?.discountUnVeiledTitle ?: return,
          false,
          requireActivity(),
        )
      }
    }
    super.gotAllAvailableCampaigns()
    isDiscountCampaignAvailable = true
    setHomeAdapter()

    // Stores the campaign's discount code when there is one; noCampaignAvailable overwrites it
    // with an empty string.
    MarketingCampaign.activeCampaign?.shopifyDiscountCode?.let {
      SharedPreferencesUtils.setString(
        context,
        "marketing_discount_code",
        it,
      )
    }
  }

  /**
   * Clears the flag before rebuilding, so the rebuilt grid gives no full-width first item, and
   * showCards later filters out the discount card.
   */
  override fun noCampaignAvailable() {
    super.noCampaignAvailable()
    isDiscountCampaignAvailable = false
    setHomeAdapter()
    SharedPreferencesUtils.setString(
      context,
      "marketing_discount_code",
      "",
    )
  }

  /**
   * Builds an adapter over listOfCards and configures the RecyclerView when it exists. On a large
   * tablet outside split screen it uses a two-column grid; otherwise it uses a linear list in
   * layoutOrientation. When the view exists, it also observes the user type, which leads to
   * onSetupUserType.
   */
  private fun setHomeAdapter() {
    adapter = DiscoverAdapter(
      context,
      listOfCards,
      ActivityUtils.isInSplitScreenMode(activity),
      discoverItemClickListener,
      layoutOrientation == LinearLayout.HORIZONTAL,
      daysSinceFirstUse,
    )
    discoverMainRecyclerView?.let { rv ->
      if (layoutOrientation == LinearLayout.HORIZONTAL) {
        // PagerSnapHelper.attachToRecyclerView throws IllegalStateException if an OnFlingListener
        // is already set, so a snap helper is attached only on the first rebuild.
        if (rv.onFlingListener == null) {
          PagerSnapHelper().attachToRecyclerView(rv)
        }
      }

      rv.adapter = adapter

      if (ContextUtils.isTablet(context) &&
        !ActivityUtils.isInSplitScreenMode(activity) &&
        !ContextUtils.is7InchTablet(context)
      ) {
        val gridLayoutManager = GridLayoutManager(activity, 2)
        if (isDiscountCampaignAvailable) {
          gridLayoutManager.spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
              // With a campaign, position 0 spans both columns and every other item takes one.
              override fun getSpanSize(position: Int): Int = if (position == 0) 2 else 1
            }
        }
        rv.layoutManager = gridLayoutManager
        // Iterates from the end so removing an entry does not shift the indices still to be
        // checked. Old spacing decorations are removed so repeated rebuilds do not stack spacing.
        for (i in rv.itemDecorationCount - 1 downTo 0) {
          if (rv.getItemDecorationAt(i) is GridSpacingItemDecoration) {
            rv.removeItemDecorationAt(i)
          }
        }
        rv.addItemDecoration(GridSpacingItemDecoration(2, 16, true, isDiscountCampaignAvailable))
      } else {
        rv.layoutManager = LinearLayoutManager(
          context,
          layoutOrientation,
          false,
        )

        rv.stopScroll()
      }
    }

    if (view != null) {
      subscriptionCardViewModel?.userType?.observe(
        viewLifecycleOwner,
        { onSetupUserType(it) },
      )
    }
  }

  /**
   * Shows the dialog only when showAlert is set. The positive button opens the paywall with
   * from_key 6, and once the dialog is shown the preference named by campaignName is set to false.
   */
  override fun gotCampaignForUser(
    title: String?,
    message: String?,
    positiveButtonTitle: String?,
    negativeButtonTitle: String?,
    showAlert: Boolean,
    campaignName: String?,
  ) {
    if (showAlert) {
      MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialDialogTheme)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButtonTitle) { dialog, which ->
          openPayWall(6)
        }
        .setNegativeButton(negativeButtonTitle) { dialog, which -> dialog.dismiss() }
        .show()

      if (campaignName != null) {
        SharedPreferencesUtils.setBoolean(requireActivity(), campaignName, false)
      }
    }
  }

  private fun openPayWall(fromKey: Int) {
    try {
      // Resolves the paywall class by name at runtime. If the class is absent, the exception is
      // printed and nothing opens.
      val activityClass = Class.forName("com.fendebex.pulse.ui.subscriptions.PaywallActivity")
      val activity = Intent(requireActivity(), activityClass)
      activity.putExtra("from_key", fromKey)
      startActivity(activity)
    } catch (ex: ClassNotFoundException) {
      ex.printStackTrace()
    }
  }

  /**
   * Observes the user type again so the cards reload, then opens the paywall with from_key 7 when
   * the campaign asks for paywall navigation from the deep link.
   */
  override fun gotPlusOfferDeepLinkCampaign() {
    if (view != null) {
      subscriptionCardViewModel?.userType?.observe(
        viewLifecycleOwner,
        { onSetupUserType(it) },
      )
    }

    if (MarketingCampaign.activeCampaign?.isNavigatingToPayWallByDeepLink() == true) {
      openPayWall(7)
    }
  }

  /**
   * Returns a new list without the discount card and leaves the input list unchanged.
   */
  fun getFilteredListWithoutDiscount(cards: ArrayList<DiscoverCard>): ArrayList<DiscoverCard> {
    val filteredList: ArrayList<DiscoverCard> = arrayListOf()
    cards.filter { discoverCard ->
      discoverCard.id != "dummy_covid_discount"
    }.forEach { discoverCard ->
      filteredList.add(discoverCard)
    }
    return filteredList
  }

  /**
   * Rebinds only position 0.
   */
  fun reloadAdapter() {
    adapter?.notifyItemRangeChanged(0, 1)
  }
}
