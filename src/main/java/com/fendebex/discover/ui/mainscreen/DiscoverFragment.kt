/*
 * Runs the main discover screen: a header with greeting, avatar, practice streak and shortcut
 * buttons, above a RecyclerView of discover cards that are loaded from a repository and extended
 * with voucher cards according to the current marketing campaign. Data flows from setHomeAdapter
 * through onSetupUserType and initViewModels to the cards LiveData, whose observer calls
 * buildAndSubmitList to filter, extend and submit the list to the adapter. Campaign callbacks flip
 * isDiscountCampaignAvailable and call setHomeAdapter again, so the whole adapter and data load
 * are rebuilt whenever campaign state changes. State is shared through fields such as
 * currentBaseCards, static campaign and Utils flags, and shared preference keys for prices,
 * pre-order status, coupon unlock and discount code. The binding must be inflated in onCreateView
 * before any header method runs, and the adapter must exist before the price and product observers
 * touch it.
 */
package com.fendebex.discover.ui.mainscreen

import android.Manifest
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLivePlaybackSpeedControl
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.SimpleExoPlayer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.Indexable
import com.parse.ParseFile
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.SaveCallback
import com.shopify.sample.domain.model.Product
import com.shopify.sample.view.base.ListItemViewModel
import com.shopify.sample.view.base.isAnyCoreInPreOrder
import com.shopify.sample.view.base.isMinuendoInPreOrder
import com.shopify.sample.view.base.isPulseInPreOrder
import com.shopify.sample.view.base.isWaveInEarInPreOrder
import com.shopify.sample.view.products.ProductListViewModel
import com.shopify.sample.view.products.ProductListViewModelFactory
import com.fendebex.commons.campaigns.country_info.ShopifyCountryInfo
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaignListener
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaignUtil
import com.fendebex.commons.campaigns.marketing_campaign_for_user.MarketingCampaignForUser
import com.fendebex.commons.campaigns.marketing_campaign_for_user.MarketingCampaignForUserListener
import com.fendebex.commons.campaigns.utils.CampaignManager
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.recyclerview.GridSpacingItemDecoration
import com.fendebex.commons.util.isInSplitScreenMode
import com.fendebex.commons.util.navigateToAppSettingsInOs
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.ImageUtilities
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.TAG
import com.fendebex.commons.util.WelcomeHelper
import com.fendebex.commons.util.bold
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.showWithAnimation
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.discover.R
import com.fendebex.discover.databinding.FragmentDiscoverMainScreenBinding
import com.fendebex.discover.databinding.PopupDialogProfilePhotoSelectionBinding
import com.fendebex.discover.eventbus.GetStreakObjectEvent
import com.fendebex.discover.eventbus.SubscriptionDetailEvent
import com.fendebex.discover.repository.datasource.DiscoverAsHomeDataSource
import com.fendebex.discover.repository.datasource.DiscoverMockDataSource
import com.fendebex.home.repository.model.DiscoverCard
import com.fendebex.home.repository.model.SubscriptionCardViewModel
import com.fendebex.home.repository.model.UserType
import com.fendebex.home.ui.custom.recyclerview.PlayableItemsRecyclerView
import com.fendebex.discover.ui.custom.streaks_progress.StreakView
import com.fendebex.discover.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.discover.ui.custom.streaks_progress.utils.PracticeStreakHandler
import com.fendebex.discover.ui.mainscreen.listener.LearnClickListener
import com.fendebex.discover.utils.DiscountCounter
import com.fendebex.discover.utils.Utils
import com.fendebex.user.utils.ParseUserUtils
import com.vmadalin.easypermissions.EasyPermissions

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Besides showing the screen, this fragment is the listener for seasonal and personal campaign
 * lookups and receives the camera permission result; it is also an EventBus subscriber between
 * onCreate and onDestroy.
 */
class DiscoverFragment : Fragment(), MarketingCampaignListener, MarketingCampaignForUserListener,
    ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Assigned in onCreateView; every header and loading-indicator method reads it, so none of
     * them may run before the view is created.
     */
    lateinit var binding: FragmentDiscoverMainScreenBinding
    /**
     * Looked up in onViewCreated; it is nullable, so calls made before then silently do nothing
     * through the safe-call operators.
     */
    internal var discoverMainRecyclerView: PlayableItemsRecyclerView? = null
    lateinit var adapter: DiscoverAdapter

    /**
     * Each of the seven players below is created and started in onCreate by initVideoPlayer and
     * released in onDestroy, so they live for the whole fragment instance rather than its view.
     */
    lateinit var minuendoPlayer: SimpleExoPlayer
    lateinit var pulsePlayer: SimpleExoPlayer
    lateinit var coresPlayer: SimpleExoPlayer
    lateinit var plusDealsPlayer: SimpleExoPlayer
    lateinit var plusSubscriptionPlayer: SimpleExoPlayer
    lateinit var accessoriesPlayer: SimpleExoPlayer
    lateinit var indieGogoPlayer: SimpleExoPlayer

    /**
     * Request code passed to EasyPermissions and matched again in onRequestPermissionsResult to
     * pick out the camera request.
     */
    private val CAMERA_PERMISSION = 977

    /**
     * True from a registered user's startShimmer until stopShimmer; while true, onResume leaves
     * the header shimmer showing.
     */
    private var isShimmerLoading = false
    /**
     * Activity-scoped view model fetched in onViewCreated, so it is shared with other screens of
     * the same activity; it stays null until then and every use goes through a safe call.
     */
    var subscriptionCardViewModel: SubscriptionCardViewModel? = null
    /**
     * Read from the subscription view model in onViewCreated and passed to each new
     * DiscoverAdapter; 0 when the view model gives nothing.
     */
    private var daysSinceFirstUse: Long = 0

    var isLightTheme = false

    /**
     * Chooses between horizontal mode (mock data source, pager snapping, infinite scroll) and
     * vertical mode (home data source); it starts as VERTICAL.
     */
    private var layoutOrientation = RecyclerView.VERTICAL

    /**
     * Empty starting list handed to every newly built adapter; real cards arrive later through
     * buildAndSubmitList.
     */
    private val listOfCards = ArrayList<DiscoverCard>()
    /**
     * Stays true until noCampaignAvailable runs; it decides whether the discount card is filtered
     * out, whether the first grid item spans both columns, and is passed to the home data source.
     */
    private var isDiscountCampaignAvailable = true // we`ll update this in the callback from Discount campaign.

    /**
     * Seven weekday labels, Monday first, filled in onCreate because string resources need the
     * fragment attached; setupTrackingHeader hands them to the streak progress bar.
     */
    private var streakDescriptionContent: Array<String> = emptyArray()

    /**
     * Saved and restored through the instance state so a paywall opened by deep link still
     * triggers the campaign refresh if the fragment is recreated while it is open.
     */
    private var launchedDeeplinkPaywall = false

    /**
     * Registered as a property initializer because activity result launchers must be registered
     * before the fragment is created; it handles every paywall opened through openPayWall.
     */
    private val paywallLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Only paywalls opened for a deep link pop the pending deep link and reload campaigns; an
        // ordinary paywall return leaves campaign state untouched. The flag is cleared so the next
        // plain paywall does not repeat the refresh.
        if (launchedDeeplinkPaywall) {
            CampaignManager.popDeeplink()
            CampaignManager.refreshSeasonalAndPersonalCampaigns(requireActivity(), this)
            launchedDeeplinkPaywall = false
        }
    }

    /**
     * Last base card list received from the repository, before filtering and voucher insertion;
     * onResume treats an empty list as "not loaded yet" and rebuilds the adapter.
     */
    var currentBaseCards: List<DiscoverCard> = emptyList()

    /**
     * Built once with this fragment, so click handling can call back into the fragment's
     * navigation methods such as navigateToVoucherDetails.
     */
    private val discoverItemClickListener: DiscoverItemClickListener =
        DiscoverItemClickListener(this)

    /**
     * Turns a base card list into what the adapter shows: drops an ended campaign card at the
     * head, drops the discount card when no campaign is running, inserts voucher cards after the
     * first card, submits the result and then reveals the list. Passing overrideCouponUnlocked as
     * true inserts the vouchers without checking the stored unlock flag.
     */
    fun buildAndSubmitList(
        baseCards: List<DiscoverCard>,
        overrideCouponUnlocked: Boolean = false
    ) {
        // Stored before any filtering so later rebuilds start from the untouched repository list.
        currentBaseCards = baseCards

        // A mutable copy, so the removals below never change the caller's list.
        var baseList = baseCards.toMutableList()


        // always remove first card (kickstarter card) from list, if campaign has ended
        if (baseList.isNotEmpty() && checkIfKickstarterHasEndedAndDiscoverCardIsKickstarterCard(
                baseList[0]
            )
        ) {
            // Only index 0 is checked; a matching card anywhere else in the list stays.
            baseList.removeAt(0)
        }

        // remove discount card from list, if campaign has ended
        if (!isDiscountCampaignAvailable) {
            // Runs after the head removal, so both filters apply when both conditions hold.
            baseList = getFilteredListWithoutDiscount(baseList as ArrayList<DiscoverCard>)
        }

        val finalList = baseList.toMutableList()
        if (!overrideCouponUnlocked) {
            // The coupon counts as unlocked only when an active campaign exists, it supplies an
            // unveiled title, and a true boolean is stored under that title as the shared
            // preference key; every other case yields false.
            val marketingCampaign = MarketingCampaign.activeCampaign
            val isCouponUnlocked = if (marketingCampaign != null) {
                val discountUnVeiledTitle = marketingCampaign.getDiscountUnVeiledTitle(context)
                if (discountUnVeiledTitle != null) {
                    SharedPreferencesUtils.getBoolean(context, discountUnVeiledTitle, false)
                } else {
                    false
                }
            } else {
                false
            }
            if (isCouponUnlocked) {
                // Inserting at index 1 keeps the first card on top and needs at least one card in
                // the list. Example: base [A, B, C] with vouchers [V1, V2] gives [A, V1, V2, B,
                // C].
                finalList.addAll(1, buildVoucherList())
            }
        } else {
            finalList.addAll(1, buildVoucherList())
        }

        // A fresh ArrayList copy is handed over, so later edits to finalList do not reach the
        // adapter.
        adapter.addAll(ArrayList(finalList))

        if (layoutOrientation == RecyclerView.VERTICAL) {
            // In vertical mode the list is simply made visible, without a scroll or animation.
            discoverMainRecyclerView?.visible()
        } else {
            // Large screens outside split-screen skip the repositioning below and just fade the
            // list in.
            if (ContextUtils.isTablet(context) &&
                !activity.isInSplitScreenMode()) {
                // A short delay lets the adapter lay out its new items before the animation
                // starts; with no Looper on the current thread the method returns and the list is
                // not revealed.
                Handler(Looper.myLooper() ?: return).postDelayed({
                    discoverMainRecyclerView?.showWithAnimation()
                }, 10)
            } else {
                // Hide the discover cards recycler view while scrolling to the calculated position
                discoverMainRecyclerView?.gone()
                // On other devices the list is hidden, moved a third of the way into its items and
                // shown again; when the adapter is empty it stays hidden.
                if (adapter.itemCount != 0) {
                    // Example: 30 items gives 10, so the list jumps to position 9 and then
                    // smooth-scrolls one step to position 10; below 3 items the result is 0 and no
                    // scrolling happens.
                    val numberOfItems = adapter.itemCount / 3
                    if (numberOfItems > 0) {
                        // The instant jump lands next to the target so the following smooth scroll
                        // only animates a single step.
                        discoverMainRecyclerView?.layoutManager?.scrollToPosition(numberOfItems - 1)
                        discoverMainRecyclerView?.layoutManager?.smoothScrollToPosition(
                            discoverMainRecyclerView ?: return,
                            RecyclerView.State(), numberOfItems
                        )
                    }
                    // Shown again after a short delay, once the scroll has been applied while the
                    // list was hidden.
                    Handler(Looper.myLooper() ?: return).postDelayed({
                        discoverMainRecyclerView?.visible()
                    }, 10)
                }
            }
        }
    }

    /**
     * Returns true only when the stored campaign state is 2, which is also the default when
     * nothing is stored, and the card's first section title equals one of two campaign title
     * strings exactly, case included. A card with no sections or no title yields false, because a
     * null title never equals a non-null string.
     */
    private fun checkIfKickstarterHasEndedAndDiscoverCardIsKickstarterCard(discoverCard: DiscoverCard): Boolean {
        if (SharedPreferencesUtils.getInt(context, "kickstarter_campaign_state", 2) == 2) {
            val title = discoverCard.sections?.get(0)?.localizedData?.title
            if (title.equals(
                    ContextUtils.getStringRes(
                        context,
                        com.fendebex.commons.R.string.DISCOVER_CARD_AND_BANNER_KICKSTARTER_LIVE_TITLE
                    ), ignoreCase = false
                ) || title.equals(
                    ContextUtils.getStringRes(
                        context,
                        com.fendebex.commons.R.string.DISCOVER_CARD_AND_BANNER_SOON_ON_KICKSTARTER_TITLE
                    ), ignoreCase = false
                )
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Removes every card with the discount id, not only the first one, and returns a new list.
     */
    private fun getFilteredListWithoutDiscount(finalData: ArrayList<DiscoverCard>) =
        finalData.filter { it.id != "dummy_covid_discount" } as ArrayList<DiscoverCard>

    /**
     * Builds the voucher cards for a logged-in Parse user and an empty list otherwise. The user
     * type favours the core flag over the pulse flag. The membership voucher depends only on
     * subscription state; every product voucher also needs an active campaign with a Shopify
     * object. Example: a regular, unsubscribed, registered user with such a campaign gets
     * voucher_plus, voucher_core_two, voucher_pulse and voucher_minuendo; voucher_shop is then
     * skipped because four cards already exist.
     */
    private fun buildVoucherList(): List<DiscoverCard> {
        val finalList = ArrayList<DiscoverCard>()

        var currentUserStatus = UserType.REGULAR
        if (ParseUserUtils().isAnyCoreUserFlag()) {
            currentUserStatus = UserType.CORE
        } else if (ParseUserUtils().isPulseUserFlag()) {
            currentUserStatus = UserType.PULSE
        }

        if (ParseUser.getCurrentUser() != null) {
            // add membership discount card
            if (!Utils.isSubscription || !Utils.isAutoRenewalOn) {
                finalList.add(DiscoverCard().apply {
                    id = "voucher_plus"
                })
            }

            // add Core 2 discount card
            if (currentUserStatus != UserType.CORE) {
                val activeCampaign = MarketingCampaign.activeCampaign
                if (activeCampaign != null && activeCampaign.isShopifyObjectAvailable()) {
                    finalList.add(DiscoverCard().apply {
                        id = "voucher_core_two"
                    })
                }
            }

            // add Pulse discount card
            if (currentUserStatus != UserType.PULSE) {
                val activeCampaign = MarketingCampaign.activeCampaign
                if (activeCampaign != null && activeCampaign.isShopifyObjectAvailable()) {
                    finalList.add(DiscoverCard().apply {
                        id = "voucher_pulse"
                    })
                }
            }

            // Only users of one of the two device types get the accessories voucher.
            if (currentUserStatus == UserType.PULSE || currentUserStatus == UserType.CORE) {
                val activeCampaign = MarketingCampaign.activeCampaign
                if (activeCampaign != null && activeCampaign.isShopifyObjectAvailable()) {
                    finalList.add(DiscoverCard().apply {
                        id = "voucher_accessories"
                    })
                }
            }

            // Add minuendo discount card after accessories card
            if (finalList.size < 4 && ParseUserUtils().isRegistered()) {
                val activeCampaign = MarketingCampaign.activeCampaign
                if (activeCampaign != null && activeCampaign.isShopifyObjectAvailable()) {
                    finalList.add(DiscoverCard().apply {
                        id = "voucher_minuendo"
                    })
                }
            }

            // Add shop voucher card.
            if (finalList.size < 4) {
                val activeCampaign = MarketingCampaign.activeCampaign
                if (activeCampaign != null && activeCampaign.isShopifyObjectAvailable()) {
                    finalList.add(DiscoverCard().apply {
                        id = "voucher_shop"
                    })
                }
            }
        }

        return finalList
    }

    /**
     * Wires the fragment-scoped discover view model to the cards observer, starts the fetch, and
     * hooks the activity-scoped subscription view model and the product list view model to the
     * adapter. All observers use the view lifecycle, so they stop when the view is destroyed.
     */
    private fun initViewModels(discoverRepository: DiscoverMainRepository) {
        val discoverViewModel =
            ViewModelProviders.of(
                this,
                DiscoverViewModelFactory(discoverRepository)
            ).get(DiscoverViewModel::class.java)

        // A null emission is ignored; a list is stored as the base cards, turned into the shown
        // list, and the loading indicator is hidden.
        discoverViewModel.cardsLiveData.observe(viewLifecycleOwner) { resultingList ->
            resultingList?.also {
                Log.d("MC_", "Data: Cards loaded.")
                currentBaseCards = it
                buildAndSubmitList(it)
                binding.avloadingIndicatorView.gone()
            }
        }

        // The fetch starts after the observer is attached, so its result reaches
        // buildAndSubmitList.
        discoverViewModel.fetchFromRepository()

        // Collection runs in the view lifecycle scope and is cancelled when the view is destroyed;
        // with no subscription view model nothing is collected.
        viewLifecycleOwner.lifecycleScope.launch {
            subscriptionCardViewModel?.priceFlow
                ?.collect(StorePricesCollector(this@DiscoverFragment))
        }

        // Title and trial updates can arrive before the adapter exists, so both observers check
        // that the lateinit adapter has been set.
        subscriptionCardViewModel?.getTitle()?.observe(viewLifecycleOwner) { title ->
            if (this@DiscoverFragment::adapter.isInitialized && title != null)
                adapter.setTitle(title)
        }

        subscriptionCardViewModel?.isTrialEligibility()?.observe(viewLifecycleOwner) { isTrial ->
            if (this@DiscoverFragment::adapter.isInitialized) adapter.setTrial(isTrial!!)
        }

        // Product list view model scoped to this fragment, built for one fixed collection id; its
        // items drive the price and pre-order refresh of the product cards.
        val productListViewModel =
            ViewModelProviders.of(
                this,
                ProductListViewModelFactory("Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzMzNDYzNTY2NDU1")
            ).get(ProductListViewModel::class.java)
        // Starts loading product data; the view model decides whether a fetch is needed.
        productListViewModel.fetchDataIfNecessary(context)

        productListViewModel.state().observe(viewLifecycleOwner, {
            // State changes are not handled here
        })

        // Errors are only logged; the cards keep whatever price they had.
        productListViewModel.error().observe(viewLifecycleOwner, {
            SbLog.loge(TAG, it!!)
        })

        // A null or empty product list ends the observer before any card is touched. For each of
        // four products, the first item whose title matches (exact for the first two,
        // case-insensitive containment for the others) supplies a price as a Double, or null when
        // absent, together with the list-wide pre-order check and the card slot to refresh.
        productListViewModel.items().observe(viewLifecycleOwner, { items ->
            val productItems = (items?.takeIf { it.isNotEmpty() } ?: return@observe) as List<ListItemViewModel<Product>>

            // get core 2 info
            val coreTwoPrice = productItems
                .firstOrNull { productItem ->
                    return@firstOrNull ((productItem.payload() as Product).title == "Core 2")
                }
                ?.let { productItem ->
                    (productItem.payload() as Product?)?.price?.getAmount()?.toDouble()
                }

            reloadCardIfProductPriceOrAvailabilityChanged(
                coreTwoPrice,
                "discover_section_base_price_core",
                "discover_section_is_pre_order_core",
                productItems.isAnyCoreInPreOrder(),
                DiscoverAsHomeDataSource.Companion.DummyCardOrder.CORE.ordinal
            )

            // get pulse info
            val pulsePrice = productItems
                .firstOrNull { productItem ->
                    return@firstOrNull ((productItem.payload() as Product).title == "Pulse")
                }
                ?.let { productItem ->
                    (productItem.payload() as Product?)?.price?.getAmount()?.toDouble()
                }

            reloadCardIfProductPriceOrAvailabilityChanged(
                pulsePrice,
                "discover_section_base_price_pulse",
                "discover_section_is_pre_order_pulse",
                productItems.isPulseInPreOrder(),
                DiscoverAsHomeDataSource.Companion.DummyCardOrder.PULSE.ordinal
            )

            // get minuendo info
            val minuendoPrice = productItems
                .firstOrNull { productItem ->
                    return@firstOrNull ((productItem.payload() as Product).title.contains(
                        "Minuendo",
                        true
                    ))
                }
                ?.let { productItem ->
                    (productItem.payload() as Product?)?.price?.getAmount()?.toDouble()
                }

            reloadCardIfProductPriceOrAvailabilityChanged(
                minuendoPrice,
                "discover_section_base_price_minuendo",
                "discover_section_is_pre_order_minuendo",
                productItems.isMinuendoInPreOrder(),
                DiscoverAsHomeDataSource.Companion.DummyCardOrder.MINUENDO.ordinal
            )

            // get wave in ear info
            val waveInEarPrice = productItems
                .firstOrNull { productItem ->
                    return@firstOrNull ((productItem.payload() as Product).title.contains(
                        "Wave",
                        true
                    ))
                }
                ?.let { productItem ->
                    (productItem.payload() as Product?)?.price?.getAmount()?.toDouble()
                }

            reloadCardIfProductPriceOrAvailabilityChanged(
                waveInEarPrice,
                "discover_section_base_price_wave_in_ear",
                "discover_section_is_pre_order_wave_in_ear",
                productItems.isWaveInEarInPreOrder(),
                DiscoverAsHomeDataSource.Companion.DummyCardOrder.WAVE_IN_EAR.ordinal
            )
        })
    }

    /**
     * Compares the fresh price and pre-order state with the values stored last time, stores the
     * fresh ones and refreshes one card if either differs. The stored values are read before being
     * overwritten; in the other order nothing would ever count as changed.
     */
    private fun reloadCardIfProductPriceOrAvailabilityChanged(
        productPrice: Double?,
        sharedPreferencePriceID: String,
        sharedPreferencePreOrderStatusID: String,
        productPreOrderStatus: Boolean,
        numberToReload: Int
    ) {
        // Prices are stored as floats with 0 as the default, so the first non-null price always
        // counts as a change.
        val productPriceFromSharedPrefs =
            SharedPreferencesUtils.getFloat(context, sharedPreferencePriceID, 0F).toDouble()
        // A null price never counts as a change and, below, leaves the stored price untouched.
        val priceHasChanged = productPrice != null && productPrice != productPriceFromSharedPrefs

        val productPreOrderStatusFromSharedPrefs =
            SharedPreferencesUtils.getBoolean(context, sharedPreferencePreOrderStatusID, false)
        val preOrderStatusHasChanged =
            productPreOrderStatus != productPreOrderStatusFromSharedPrefs

        // Example: stored 0 and a new price of 249.0 store 249.0 and refresh the card; the next
        // identical load finds no change and skips the refresh.
        productPrice?.also {
            SharedPreferencesUtils.setFloat(context, sharedPreferencePriceID, it.toFloat())
        }
        SharedPreferencesUtils.setBoolean(
            context,
            sharedPreferencePreOrderStatusID,
            productPreOrderStatus
        )

        // If any of the core product information has changed, reload to set the new info:
        if (priceHasChanged || preOrderStatusHasChanged) {
            // The adapter position is the card slot's ordinal shifted by POSITION_FACTOR.
            adapter.notifyItemChanged(numberToReload + DiscoverAsHomeDataSource.POSITION_FACTOR)
        }
    }

    private fun reloadWearableCards() {
        adapter.notifyItemRangeChanged(
            DiscoverAsHomeDataSource.Companion.DummyCardOrder.CORE.ordinal + DiscoverAsHomeDataSource.POSITION_FACTOR,
            2
        )
    }

    /**
     * Picks the data source for the layout mode: horizontal uses the mock data source; vertical
     * uses the home data source, given the user type and the current discount availability. The
     * loading indicator is hidden in both cases before the view models are wired up.
     */
    private fun onSetupUserType(userType: UserType) {
        val dataSource = when (layoutOrientation) {
            RecyclerView.HORIZONTAL -> {
                val discoverDataSource =
                    DiscoverMockDataSource(context)
                binding.avloadingIndicatorView.gone()
                discoverDataSource
            }
            else -> {
                val discoverDataSource =
                    DiscoverAsHomeDataSource(
                        context,
                        userType,
                        isDiscountCampaignAvailable
                    )
                binding.avloadingIndicatorView.gone()
                discoverDataSource
            }
        }

        initViewModels(DiscoverMainRepository(dataSource))
    }

    /**
     * Builds a new adapter over the empty starting list, attaches it with a layout manager that
     * fits the device, works out the user type and, only when the view exists, reloads all data
     * through onSetupUserType. Because campaign callbacks call it too, each campaign change
     * rebuilds the adapter and reloads the cards.
     */
    private fun setHomeAdapter() {
        Log.d("MC_", "setting home adapter...")
        adapter =
            DiscoverAdapter(
                context,
                listOfCards,
                activity.isInSplitScreenMode(),
                discoverItemClickListener,
                infiniteScrollable = layoutOrientation == RecyclerView.HORIZONTAL,
                daysSinceFirstUse
            )

        discoverMainRecyclerView?.apply {
            if (layoutOrientation == RecyclerView.HORIZONTAL) {
                // A RecyclerView accepts only one fling listener and a snap helper refuses to
                // attach when one is set, so a second call must not attach another.
                if (onFlingListener == null) {
                    PagerSnapHelper().attachToRecyclerView(this)
                }
            }
            adapter = this@DiscoverFragment.adapter
            // Two-column grid only on large tablets outside split-screen; 7-inch tablets, phones
            // and split-screen get a linear list.
            if (ContextUtils.isTablet(this@DiscoverFragment.context) && !activity.isInSplitScreenMode() &&
                (!ContextUtils.is7InchTablet(this@DiscoverFragment.context))
            ) {
                val gridLayoutManager = GridLayoutManager(activity, 2)
                if (isDiscountCampaignAvailable) {
                    // The custom span lookup, which gives the first item the full width, is used
                    // only while a discount campaign is available; otherwise every item takes one
                    // column.
                    gridLayoutManager.spanSizeLookup = FirstItemFullWidthSpanSizeLookup()
                }
                layoutManager = gridLayoutManager
                // Old spacing decorations are removed from the highest index down so the remaining
                // indices stay valid during removal, leaving exactly one spacing decoration after
                // the add below.
                for (i in itemDecorationCount - 1 downTo 0) {
                    if (getItemDecorationAt(i) is GridSpacingItemDecoration) {
                        removeItemDecorationAt(i)
                    }
                }
                addItemDecoration(
                    GridSpacingItemDecoration(
                        2,
                        16,
                        true,
                        isDiscountCampaignAvailable
                    )
                )
            } else {
                // Linear lists use the current orientation; stopScroll halts any fling still
                // running from the previous adapter.
                layoutManager = LinearLayoutManager(this@DiscoverFragment.context, layoutOrientation, false)
                stopScroll()
            }
        }


        // Same user type rule as buildVoucherList: the core flag wins over the pulse flag, and
        // neither gives a regular user.
        var currentUserStatus = UserType.REGULAR
        if (ParseUserUtils().isAnyCoreUserFlag()) {
            currentUserStatus = UserType.CORE
        } else if (ParseUserUtils().isPulseUserFlag()) {
            currentUserStatus = UserType.PULSE
        }

        // onSetupUserType needs viewLifecycleOwner, which is only available while the view exists,
        // so a call before onCreateView or after onDestroyView only swaps the adapter.
        view?.also {
            onSetupUserType(currentUserStatus)
        }
    }

    private fun onPriceChange(
        price: String,
        allAvailableList: ArrayList<DiscoverCard>,
        originalPrice: String
    ) {
        if (allAvailableList.isNotEmpty())
            adapter.setPrice(
                price,
                originalPrice
            )
    }

    private fun onTitleChange(title: String, allAvailableList: ArrayList<DiscoverCard>) {
        if (allAvailableList.isNotEmpty()) adapter.setTitle(title)
    }

    private fun onTrialChange(isTrial: Boolean, allAvailableList: ArrayList<DiscoverCard>) {
        if (allAvailableList.size > 0) adapter.setTrial(isTrial)
    }


    /**
     * Builds one looping, auto-playing player for a single local video. Decoder fallback allows
     * another decoder when the preferred one fails, the load control has no byte target and lets
     * time thresholds decide buffering, live playback speed is pinned to 1, and eager preparation
     * means prepare starts loading at once.
     */
    private fun initPlayer(videoPath: String): SimpleExoPlayer {
        val renderersFactory = DefaultRenderersFactory(requireContext())
            .setEnableDecoderFallback(true)

        val loadControl = DefaultLoadControl.Builder()
            .setTargetBufferBytes(C.LENGTH_UNSET)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        val playbackSpeedControl = DefaultLivePlaybackSpeedControl.Builder()
            .setFallbackMinPlaybackSpeed(1f)
            .setFallbackMaxPlaybackSpeed(1f)
            .build()

        return SimpleExoPlayer.Builder(requireContext(), renderersFactory)
            .setLoadControl(loadControl)
            .setLivePlaybackSpeedControl(playbackSpeedControl)
            .setUseLazyPreparation(false)
            .build().apply {
                repeatMode = Player.REPEAT_MODE_ALL
                playWhenReady = true
                setMediaItem(MediaItem.fromUri(Uri.parse(videoPath)))
                prepare()
            }
    }

    /**
     * Each video is addressed through an android.resource URI built from the package name and the
     * raw resource id; all seven start buffering and playing as soon as they are built.
     */
    private fun initVideoPlayer() {
        pulsePlayer = initPlayer(
            "android.resource://${requireContext().packageName}/${R.raw.pulse}"
        )

        minuendoPlayer = initPlayer(
            "android.resource://${requireContext().packageName}/${R.raw.minuendo}"
        )

        coresPlayer = initPlayer(
            "android.resource://${requireContext().packageName}/${R.raw.cores}"
        )

        plusDealsPlayer = initPlayer(
            "android.resource://${requireContext().packageName}/${R.raw.video_plus_deals}"
        )
        plusSubscriptionPlayer = initPlayer(
            "android.resource://${requireContext().packageName}/${R.raw.plus_subscription}"
        )

        accessoriesPlayer = initPlayer(
            "android.resource://${requireContext().packageName}/${R.raw.accessories_video}"
        )

        indieGogoPlayer = initPlayer(
            "android.resource://${requireContext().packageName}/${R.raw.video_core_2_kickstarter}"
        )
    }

    /**
     * Decides whether the header avatar still shows the default icon by rasterizing both drawables
     * and comparing their pixels; false when either drawable is missing.
     */
    private fun hasDefaultAvatar(): Boolean {
        val currentDrawable = binding.llHeaderViewParent.ivHomeHeaderAvatar.drawable
        val defaultLogo =
            ContextCompat.getDrawable(
                requireContext(),
                com.fendebex.commons.R.drawable.ic_account_circle_42
            )
        if (currentDrawable != null && defaultLogo != null) {
            return getBitmapFromVectorDrawable(currentDrawable)
                .sameAs(getBitmapFromVectorDrawable(defaultLogo))
        }
        return false
    }

    /**
     * A BitmapDrawable yields its own bitmap, a VectorDrawable is drawn onto a new ARGB bitmap at
     * its intrinsic size, and any other drawable type throws IllegalArgumentException. The vector
     * must report a positive intrinsic width and height, or creating the bitmap fails.
     */
    private fun getBitmapFromVectorDrawable(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        if (drawable !is VectorDrawable) {
            throw IllegalArgumentException("unsupported drawable type")
        }
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * The card id and the shared view's transition name travel as extras built by
     * createDiscoverDetailBundle.
     */
    fun getDiscoverDetailsIntent(
        fragmentTag: String,
        discoverCardId: String?,
        sharedView: View?
    ): Intent {
        return Intent(requireContext(), DiscoverDetailsActivity::class.java).apply {
            putExtras(createDiscoverDetailBundle(fragmentTag, discoverCardId, sharedView))
        }
    }

    /**
     * Only four fragment tags open the details screen, each passing the same tag on; any other tag
     * does nothing. No shared view is given, so no transition name is sent.
     */
    fun navigateToVoucherDetails(uid: String, fragmentTag: String) {
        if (fragmentTag == "discover_pulse") {
            launchDiscoverWithAnim(
                getDiscoverDetailsIntent(
                    "discover_pulse",
                    uid,
                    null
                )
            )
        }
        if (fragmentTag == "discover_minuendo") {
            launchDiscoverWithAnim(
                getDiscoverDetailsIntent(
                    "discover_minuendo",
                    uid,
                    null
                )
            )
        }
        if (fragmentTag == "discover_core_two") {
            launchDiscoverWithAnim(
                getDiscoverDetailsIntent(
                    "discover_core_two",
                    uid,
                    null
                )
            )
        }
        if (fragmentTag == "accessories_detail") {
            launchDiscoverWithAnim(
                getDiscoverDetailsIntent(
                    "accessories_detail",
                    uid,
                    null
                )
            )
        }
    }

    /**
     * A missing card id is sent as an empty string, and a missing shared view or a view without a
     * transition name leaves transitionName null.
     */
    private fun createDiscoverDetailBundle(
        fragmentTag: String,
        discoverCardId: String?,
        sharedView: View?
    ): Bundle {
        return Bundle().apply {
            putString("fragment_tag", fragmentTag)
            putString("id", discoverCardId ?: "")
            putString(
                "transitionName",
                sharedView?.let { ViewCompat.getTransitionName(it) }
            )
        }
    }

    /**
     * The details screen slides in from the bottom; the exit animation id 0 means the current
     * screen gets no animation.
     */
    fun launchDiscoverWithAnim(intent: Intent) {

        val options: ActivityOptionsCompat =
            ActivityOptionsCompat.makeCustomAnimation(
                requireContext(), com.fendebex.commons.R.anim.slide_in_bottom, 0
            )
        discoverDetailsLauncher.launch(intent, options)
    }

    /**
     * Registered at construction time, like the other launchers, because result launchers cannot
     * be registered once the fragment is created.
     */
    private val discoverDetailsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val extras = result.data?.extras ?: Bundle()
            }
        }

    /**
     * Each return to the screen refreshes campaigns unless a deep link is active or pending,
     * reapplies the current campaign state to an existing adapter, rebuilds the adapter if no
     * cards have loaded, and refreshes header, country info and user session. While a deep link is
     * in progress campaigns are left alone so the paywall flow decides them.
     */
    override fun onResume() {
        super.onResume()

        val hasDeeplinkActiveOrPending = CampaignManager.hasDeeplinkActiveOrPending()
        if (!hasDeeplinkActiveOrPending) {
            CampaignManager.refreshSeasonalAndPersonalCampaigns(requireActivity(), this)
        }

        if (this::adapter.isInitialized && !hasDeeplinkActiveOrPending) {
            // Reapplying the known campaign state right away rebuilds the adapter without waiting
            // for the refresh callback, which runs the same method again when it arrives.
            gotAllAvailableCampaigns()
        }

        if (currentBaseCards.isEmpty()) {
            setHomeAdapter()
        }

        if (!isShimmerLoading) {
            // A registered user's streak shimmer started by startShimmer keeps running until
            // stopShimmer.
            binding.llHeaderViewParent.loadingState?.hideShimmer()
        }
        // Hide the action bar
        (activity as AppCompatActivity).supportActionBar?.hide()

        // Asks an EventBus subscriber elsewhere to supply the practice streak object used by the
        // header.
        EventBus.getDefault().post(GetStreakObjectEvent())

        // Get country information
        getAllCountryInfo()

        checkForParseUserSession()
    }

    override fun onPause() {
        super.onPause()
        discoverMainRecyclerView?.onPause()
    }

    /**
     * Only the register button is shown or hidden here; the streak views keep their own
     * visibility.
     */
    private fun setStreakItemsVisibilty(visibleStatus: Int) {
        binding.llHeaderViewParent.btnHomeLockRegister.visibility = visibleStatus
    }

    /**
     * Registered users get the greeting, their full name and a practice message that depends on
     * whether they practised today, counted as not practised when no streak object is loaded.
     * Others get the greeting followed by a fixed second line.
     */
    private fun setUserGreeting(isRegistered: Boolean) {
        binding.llHeaderViewParent?.apply {
            tvHomeHeaderTitle?.apply {
                text = if (isRegistered) {
                    buildString {
                        append(
                            WelcomeHelper().getGreetingMessage(requireActivity()) +
                                    ", " +
                                    ParseUserUtils().getUserCompleteName() + ".\n" +
                                    WelcomeHelper()
                                        .getPracticeGreetingOnHome(
                                            requireActivity(),
                                            PracticeTrackingStreak.streakUserObject?.hasPracticedToday()
                                                ?: false
                                        )
                        )
                    }
                } else {
                    buildString {
                        append(
                            WelcomeHelper().getGreetingMessage(requireActivity()) +
                                    ",\n" +
                                    requireActivity().getString(com.fendebex.commons.R.string.EXAMPLE_APP_NOTIFICATION_SCHEDULE_TITLE)
                        )
                    }
                }
            }
        }

    }

    /**
     * Placeholder look while streak data loads: muted colour, the progress bar on state seven,
     * real texts hidden and placeholders shown. Hidden texts use INVISIBLE so they keep their
     * space and the header does not jump when they return.
     */
    private fun setStreakItemsToLoadingState() {
        binding.llHeaderViewParent?.apply {
             this.stateProgressBar.setForegroundColor(
                     resources.getColor(com.fendebex.commons.R.color.neutral600dark)
             )
             this.stateProgressBar.setCurrentStateNumber(StreakView.StateNumber.SEVEN)
             this.tvHomeStreakPeriod?.visibility = View.INVISIBLE
             this.tvHomeStreakMessageLoadingPlaceholder?.visibility = View.VISIBLE
             this.flameLoadingPlaceholder?.visibility = View.VISIBLE
             this.tvHomeStreakMessage?.visibility = View.INVISIBLE
             this.tvHomeStreakMessageLoadingPlaceholder?.visibility = View.VISIBLE
             this.stateProgressBar?.checkStateCompleted(false)
             this.stateProgressBar?.setUserAuthenticationState(false)
         }
    }

    /**
     * Restores the live look after loading. Alpha is reset to 1 because the locked look dims these
     * views to 0.25, and nothing else raises it again.
     */
    private fun setStreakItemsToNormalState() {
        binding.llHeaderViewParent?.apply {
            this.stateProgressBar.setForegroundColor(
                resources.getColor(com.fendebex.commons.R.color.trackingHighlightColorDark)
            )
            this.stateProgressBar.setCurrentStateNumber(StreakView.StateNumber.ONE)
            this.tvHomeStreakPeriod?.visibility = View.VISIBLE
            this.tvHomeStreakMessageLoadingPlaceholder?.visibility = View.GONE
            this.flame.visible()
            this.flameLoadingPlaceholder?.visibility = View.GONE
            this.tvHomeStreakMessage?.visibility = View.VISIBLE
            this.tvHomeStreakMessageLoadingPlaceholder?.visibility = View.GONE
            this.stateProgressBar?.checkStateCompleted(true)
            this.stateProgressBar?.setUserAuthenticationState(true)


            this.stateProgressBar?.alpha = 1.0f
            this.tvHomeStreakPeriod?.alpha = 1.0f
            this.tvHomeStreakMessage?.alpha = 1.0f
            this.flame?.alpha = 1.0f
        }
    }

    /**
     * Locked look for users without an account: muted and dimmed streak views, the bar on state
     * seven and a no-user title in place of the streak period.
     */
    private fun setStreakItemsColorToLockState() {
        binding.llHeaderViewParent.apply {
            this.stateProgressBar.setForegroundColor(
                resources.getColor(com.fendebex.commons.R.color.neutral600dark)
            )
            this.stateProgressBar?.checkStateCompleted(false)
            this.stateProgressBar?.setUserAuthenticationState(false)
            this.stateProgressBar.setCurrentStateNumber(StreakView.StateNumber.SEVEN)


            this.stateProgressBar?.alpha = 0.25f
            this.tvHomeStreakPeriod?.alpha = 0.25f
            this.tvHomeStreakMessage?.alpha = 0.25f
            this.flame?.alpha = 0.25f

            this.tvHomeStreakPeriod.text =
                getString(com.fendebex.commons.R.string.HOME_STREAK_MENU_NOUSER_TITLE)
        }
    }

    /**
     * All three values come from the streak handler for the current streak object and are null
     * when no object is loaded, which clears both texts. The flame icon and highlight colour are
     * applied only when the flame is active; otherwise they are left as they were.
     */
    private fun setStreakTitleAndSubTitle() {
        val homeTitle: String? = PracticeTrackingStreak.streakUserObject?.let {
            PracticeStreakHandler.shared.getStreakHandler(
                requireActivity(),
                it
            )?.homeTitle
        }

        val isFlameActive: Boolean? =
            PracticeTrackingStreak.streakUserObject?.let {
                PracticeStreakHandler.shared.getStreakHandler(
                    requireActivity(),
                    it
                )?.isFlameActive
            }

        val homeSubtitle: String? = PracticeTrackingStreak.streakUserObject?.let {
            PracticeStreakHandler.shared.getStreakHandler(
                requireActivity(),
                it
            )?.homeSubtitle
        }

        binding.llHeaderViewParent?.apply {
            this.tvHomeStreakPeriod?.apply {
                text = homeTitle
                if (isFlameActive != null && isFlameActive) {
                    binding.llHeaderViewParent.flame.setImageResource(R.drawable.ic_home_streak_unlock)
                    this.setTextColor(
                        ColorsUtil.resolveColorInt(
                            this.context, com.fendebex.commons.R.attr.trackingHighlightColor
                        )
                    )
                }
            }

            this.tvHomeStreakMessage?.apply {
                text = homeSubtitle
            }
        }
    }

    /**
     * Shows the avatar menu anchored under the avatar. The camera entry asks for permission first
     * when needed, the remove entry resets the avatar image and clears the stored photo, and every
     * entry dismisses the popup. Focusable plus outside-touchable lets a tap outside or the back
     * key dismiss it, and dismissal restores the avatar alpha dimmed by the click handler.
     */
    private fun showPopUpWindow() {

        binding.llHeaderViewParent?.apply {
            val popupBinding =
                PopupDialogProfilePhotoSelectionBinding.inflate(layoutInflater)

            val popupWindow =
                PopupWindow(popupBinding.root, WRAP_CONTENT, WRAP_CONTENT).apply {
                    isOutsideTouchable = true
                    isFocusable = true
                    setOnDismissListener {
                        ivHomeHeaderAvatar.alpha = 1f
                    }
                }

            popupBinding.apply {
                itemTakePhoto.setOnClickListener {
                    if (!EasyPermissions.hasPermissions(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        )
                    ) {
                        requestCameraPermission()
                    } else {
                        startTakingPhoto()
                    }
                    popupWindow.dismiss()
                }

                itemChoosePhoto.setOnClickListener {
                    startChoosingPhoto()
                    popupWindow.dismiss()
                }

                itemRemovePhoto.setOnClickListener {
                    ivHomeHeaderAvatar.setImageResource(com.fendebex.commons.R.drawable.ic_account_circle_42)
                    removePhoto()
                    popupWindow.dismiss()
                }
            }

            // The remove entry is hidden while the avatar still shows the default icon, since
            // there is no photo to remove.
            if (hasDefaultAvatar()) {
                popupBinding.itemRemovePhoto.gone()
            }

            val location = IntArray(2)
            ivHomeHeaderAvatar?.getLocationOnScreen(location)

            val widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            val heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            popupBinding.root.measure(widthSpec, heightSpec)

            // Placed relative to the top centre of the window, shifted left by a quarter of the
            // avatar width and down to the avatar's vertical middle. Example: an avatar 80 px wide
            // and tall whose top is at 200 px puts the popup 20 px left of centre with its top at
            // 240 px.
            popupWindow.showAtLocation(
                ivHomeHeaderAvatar,
                Gravity.TOP or Gravity.CENTER_HORIZONTAL,
                0 - ivHomeHeaderAvatar.width / 4,
                location[1] + ivHomeHeaderAvatar.height / 2
            )
        }
    }

    /**
     * All success messages use the same tick icon.
     */
    private fun showSnack(messageToShow: String) {
        SnackBarManager.showSnackBarWithCustomIcon(
            com.fendebex.commons.R.drawable.ic_snackbar_tick,
            messageToShow,
            requireActivity()
        )
    }

    /**
     * Both shortcuts run only after the internet check passes. The learn shortcut requires the
     * hosting activity to implement LearnClickListener, or the cast throws; the shop shortcut
     * starts an activity by class name with the bottom slide-in.
     */
    private fun setActionToButtons() {
        binding.llHeaderViewParent.frameHomeLearn.setOnClickListener {
            NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                (requireActivity() as LearnClickListener).clickedOnLearn()
            }
        }
        binding.llHeaderViewParent.frameHomeShop.setOnClickListener {
            NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                val options = ActivityOptions.makeCustomAnimation(
                    requireContext(),
                    com.fendebex.commons.R.anim.slide_in_bottom,
                    0
                )
                startActivity(
                    Intent().setClassName(
                        requireActivity().packageName,
                        "com.fendebex.pulse.ui.shop.CollectionListActivity"
                    ),
                    options.toBundle()
                )
            }
        }
    }

    /**
     * Handles both the gallery and camera picker. On success the picked content is copied into
     * image.jpg in the cache, overwriting any earlier copy, read back as bytes, uploaded through
     * savePhoto and shown in the avatar. An error result shows the picker's error text, and any
     * other result counts as cancelled.
     */
    private val startForProfileImageResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) { result ->
            binding.llHeaderViewParent?.apply {
                val resultCode = result.resultCode
                val data = result.data
                if (resultCode == Activity.RESULT_OK) {
                    ivHomeHeaderAvatar.alpha = 1f
                    val fileUri = data?.data

                    // The result must carry a data URI; the non-null assertion throws when it does
                    // not.
                    val inputStream =
                        requireActivity().contentResolver.openInputStream(fileUri!!)

                    val file = File(requireActivity().cacheDir, "image.jpg")

                    inputStream.use { input ->
                        FileOutputStream(file).use { output ->
                            input?.copyTo(output)
                        }
                    }

                    val bytes =
                        ImageUtilities.getBytesFromUri(requireActivity(), Uri.fromFile(file))
                    val parseFile = ParseFile("image.jpg", bytes)

                    savePhoto(parseFile)
                    ivHomeHeaderAvatar.setImageURI(fileUri)
                } else if (resultCode == ImagePicker.RESULT_ERROR) {
                    Toast.makeText(
                        requireActivity(),
                        ImagePicker.getError(data),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(requireActivity(), "Task Cancelled", Toast.LENGTH_SHORT).show()
                }
            }
        }

    /**
     * Gallery-only picker with a square crop; the result comes back through
     * startForProfileImageResult.
     */
    private fun startChoosingPhoto() {
        ImagePicker.with(this)
            .crop(1f, 1f)                    //Crop image
            .compress(1024)            //Final image size will be less than 1 MB
            .maxResultSize(1080, 1080)    //Final image resolution will be less than 1080 x 1080
            .galleryOnly()
            .createIntent { intent ->
                startForProfileImageResult.launch(intent)
            }
    }

    /**
     * Same crop and size limits as the gallery picker, but it opens the camera only.
     */
    private fun startTakingPhoto() {
        ImagePicker.with(this)
            .crop(1f, 1f)                    //Crop image
            .compress(1024)            //Final image size will be less than 1 MB
            .maxResultSize(1080, 1080)    //Final image resolution will be less than 1080 x 1080
            .cameraOnly()
            .createIntent { intent ->
                startForProfileImageResult.launch(intent)
            }
    }

    /**
     * Two chained background saves: the file is uploaded first, and only after that succeeds is it
     * set on the current user's imageFile field and the user saved. Each failure is reported and
     * stops the chain, and the snack bar shows only when both saves succeed.
     */
    private fun savePhoto(imageFile: ParseFile) {
        imageFile.saveInBackground(SaveCallback { e ->
            e?.also { it.sendErrorToFireBase(requireActivity()) }
            if (e == null) {
                val currentUser = ParseUtils().getCurrentUser()
                currentUser?.put("imageFile", imageFile)
                currentUser?.saveInBackground { exception ->
                    exception?.also { it.sendErrorToFireBase(requireActivity()) }
                    if (exception == null) {
                        val messageToShow =
                            this@DiscoverFragment.resources.getString(com.fendebex.commons.R.string.USER_POPUP_PHOTO_UPDATED)
                        this@DiscoverFragment.showSnack(messageToShow)
                    }
                }
            }
        })
    }

    /**
     * Removes the imageFile field from the current user and saves; with no current user nothing is
     * removed or saved.
     */
    private fun removePhoto() {
        val currentUser = ParseUtils().getCurrentUser()
        currentUser?.remove("imageFile")
        currentUser?.saveInBackground { exception ->
            exception?.also { it.sendErrorToFireBase(requireActivity()) }
            if (exception == null) {
                val messageToShow =
                    this@DiscoverFragment.resources.getString(com.fendebex.commons.R.string.USER_POPUP_PHOTO_UPDATED)
                this@DiscoverFragment.showSnack(messageToShow)
            }
        }
    }

    /**
     * The rationale text explains why the camera is needed; the result arrives in
     * onRequestPermissionsResult with CAMERA_PERMISSION.
     */
    private fun requestCameraPermission() {
        val rationale: String =
            getString(com.fendebex.commons.R.string.CAMERA_PERMISSION_CONTENT)
        EasyPermissions.requestPermissions(
            this, rationale, CAMERA_PERMISSION, Manifest.permission.CAMERA
        )
    }

    /**
     * Sorts the camera results into granted and denied. For each denied permission, a permanently
     * refused one (no rationale to show) gets a dialog whose first action opens the app's system
     * settings, while a plain refusal triggers the request again. The camera opens only when
     * something was granted and nothing denied. Example: CAMERA denied once with rationale
     * available asks again; denied with "don't ask again" shows the settings dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION) {
            val arrListGranted = ArrayList<String>()
            val arrListDenied = ArrayList<String>()


            for (i in permissions.indices) {
                val permission = permissions[i]
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    arrListGranted.add(permission)
                } else {
                    arrListDenied.add(permission)
                }
            }

            for (i in permissions.indices) {
                val permission = permissions[i]
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        Log.d("MC_", " user clicked on Dont allow more than 1 time")
                        BasicMaterialDialog.getInstance(
                            resources.getString(com.fendebex.commons.R.string.CAMERA_PERMISSION_TITLE),
                            resources.getString(com.fendebex.commons.R.string.CAMERA_PERMISSION_CONTENT),
                            com.fendebex.commons.R.drawable.ic_dialog_camera,
                            resources.getString(com.fendebex.commons.R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_BUTTON_TITLE),
                            resources.getString(com.fendebex.commons.R.string.DEVICE_SETTINGS_ALERT_ACKNOWLEDGE_CAPACITIVE_TOUCH_RECALIBRATION)
                        ).apply {
                            setAction1ClickListener {
                                this@DiscoverFragment.requireActivity().navigateToAppSettingsInOs()
                            }
                        }.also {
                            (activity as? AppCompatActivity)?.supportFragmentManager?.let { it1 ->
                                it.show(
                                    it1,
                                    "onRequestPermissionsResult"
                                )
                            }
                        }
                    } else {
                        Log.d("MC_", " user clicked on Dont allow 1 time")
                        requestCameraPermission()
                    }
                }
            }

            if (arrListGranted.isNotEmpty() && arrListDenied.isEmpty()) {
                startTakingPhoto()
            }

        }
    }

    /**
     * Shows or hides the activity's support action bar; the cast requires an AppCompatActivity
     * host.
     */
    private fun updateToolbar(isVisible: Boolean) {
        if ((activity as AppCompatActivity).supportActionBar != null) {
            if (isVisible)
                (activity as AppCompatActivity).supportActionBar!!.show()
            else
                (activity as AppCompatActivity).supportActionBar!!.hide()
        }
    }

    /**
     * Sets up the header for the current login state. The plus flag is read from shared
     * preferences and written to Utils.isSubscription, overriding the value onViewCreated took
     * from the subscription view model just before. Registered users get their avatar, a hidden
     * register button and the photo popup; others get the locked streak look and a register button
     * that opens the login dialog.
     */
    private fun setupTrackingHeader() {

        val utils = ParseUtils()
        val isRegisteredUser = utils.isRegistered()
        val isPlusUser = SharedPreferencesUtils.getBoolean(
            requireActivity(),
            "is_plus_user",
            false
        )
        Utils.isSubscription = isPlusUser
        setUserProfileInfo(isRegisteredUser, isPlusUser)

        setActionToButtons()

        binding.llHeaderViewParent?.apply {
            this.frameHomeStats?.setOnClickListener {
                // The stats shortcut opens the practice sessions list by class name for registered
                // users and otherwise offers to log in.
                NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                    if (ParseUtils().isRegistered()) {
                        val intent = Intent()
                        intent.setClassName(
                            requireContext(),
                            "com.fendebex.pulse.ui.tracking.ui.activity.AllPracticeSessionsActivity"
                        )
                        startActivity(intent)
                    } else {
                        BasicMaterialDialog.getInstance(
                            getString(com.fendebex.commons.R.string.MAIN_SETTINGS_ALERT_TITLE_ADD_DEVICE_LOG_IN_REQUIRED),
                            getString(com.fendebex.commons.R.string.DEVICE_SETUP_ALERT_MESSAGE_LOG_IN_REQUIRED),
                            com.fendebex.commons.R.drawable.ic_alert_login,
                            getString(com.fendebex.commons.R.string.MAINSETTINGS_LOGIN_ALERT_ACKNOWLEDGE),
                            getString(com.fendebex.commons.R.string.MAINSETTINGS_LOGIN_ALERT_DECLINE)
                        ).apply {
                            setAction1ClickListener {
                                //go to login screen
                                showLoginScreen()
                            }
                        }.also {
                            (activity as? AppCompatActivity)?.supportFragmentManager?.let { it1 ->
                                it.show(
                                    it1,
                                    "setupTrackingHeader"
                                )
                            }
                        }
                    }
                }
            }
        }

        binding.llHeaderViewParent?.apply {
            // Day labels were filled in onCreate, so here they always hold the seven weekdays.
            stateProgressBar.setStateDescriptionData(streakDescriptionContent)
        }

        if (isRegisteredUser) {
            binding.llHeaderViewParent?.ivHomeHeaderAvatar?.also {
                utils.setUserImage(it)
            }

            setStreakItemsVisibilty(View.GONE)
            binding.llHeaderViewParent.ivHomeHeaderAvatar?.setOnClickListener {
                // Dimmed while the popup is open; the popup's dismiss listener restores it.
                binding.llHeaderViewParent.ivHomeHeaderAvatar.alpha = 0.5f
                showPopUpWindow()
            }
        } else {
            setStreakItemsColorToLockState()
            binding.llHeaderViewParent?.apply {
                btnHomeLockRegister?.setOnClickListener {
                    if (activity != null) {
                        BasicMaterialDialog.getInstance(
                            getString(com.fendebex.commons.R.string.MAIN_SETTINGS_ALERT_TITLE_ADD_DEVICE_LOG_IN_REQUIRED),
                            getString(com.fendebex.commons.R.string.DEVICE_SETUP_ALERT_MESSAGE_LOG_IN_REQUIRED),
                            com.fendebex.commons.R.drawable.ic_alert_login,
                            getString(com.fendebex.commons.R.string.MAINSETTINGS_LOGIN_ALERT_ACKNOWLEDGE),
                            getString(com.fendebex.commons.R.string.MAINSETTINGS_LOGIN_ALERT_DECLINE)
                        ).apply {
                            setAction1ClickListener {
                                //go to login screen
                                showLoginScreen()
                            }
                        }.also {
                            (activity as? AppCompatActivity)?.supportFragmentManager?.let { it1 ->
                                it.show(
                                    it1,
                                    "setupTrackingHeader"
                                )
                            }
                        }
                    }
                }
            }

            // Narrow screens use a shorter label for the register button.
            if (ContextUtils.isSmallWidthDevice(context)) {
                binding.llHeaderViewParent?.apply {
                    this.btnHomeLockRegister?.setText(
                        resources.getString(com.fendebex.commons.R.string.HOME_REGISTER_SHORT)
                    )
                }
            }
        }
    }

    /**
     * Opens the user screen by class name with the login-or-register action and request code 1;
     * Class.forName throws when the class cannot be loaded.
     */
    private fun showLoginScreen() {
        val userLoginIntent = Intent(requireActivity(),
            Class.forName("com.fendebex.pulse.ui.user.UserActivity"))
        userLoginIntent.action = "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_SETTINGS"
        startActivityForResult(userLoginIntent, 1)
    }

    /**
     * Delivered by EventBus while registered, from onCreate to onDestroy. A stop event redraws
     * every card; a start event shows the placeholder images on the first and last visible cards.
     */
    @Subscribe
    fun onEvent(event: SubscriptionDetailEvent) {
        if (event.getEvent() == SubscriptionDetailEvent.Event.ON_STOP) {
            viewCard(true)
        } else if (event.getEvent() == SubscriptionDetailEvent.Event.ON_START) {
            viewCard(false)
        }
    }

    /**
     * The cast works for both layouts set up by setHomeAdapter, since GridLayoutManager extends
     * LinearLayoutManager. The placeholder images are looked up only among views currently laid
     * out, so a card scrolled off screen is skipped.
     */
    private fun viewCard(isShow: Boolean) {
        val layoutManager = discoverMainRecyclerView?.layoutManager as LinearLayoutManager
        val imgFirst = discoverMainRecyclerView?.layoutManager?.findViewByPosition(
            layoutManager.findFirstVisibleItemPosition()
        )?.findViewById<AppCompatImageView>(R.id.img_placeholder)
        val imgLast = discoverMainRecyclerView?.layoutManager?.findViewByPosition(
            layoutManager.findLastVisibleItemPosition()
        )?.findViewById<AppCompatImageView>(R.id.img_placeholder)
        if (isShow) {
            adapter.notifyDataSetChanged()
        } else {
            imgFirst?.visibility = View.VISIBLE
            imgLast?.visibility = View.VISIBLE
        }
    }

    /**
     * The action bar is hidden while this screen is started and shown again once it stops, so
     * other screens get it back.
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
     * Restores the deep link paywall flag, reads subscription facts from the activity-scoped view
     * model into fields and Utils, pads the header below the status bar, stops the discount
     * countdown, and sets up header and list. The adapter is reused only when it exists, is
     * attached to the list and cards have loaded; otherwise setHomeAdapter rebuilds everything.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launchedDeeplinkPaywall = savedInstanceState?.getBoolean(SAVEDSTATE_LAUNCHEDDEEPLINKPAYWALL) ?: false

        subscriptionCardViewModel =
            ViewModelProvider(requireActivity())[SubscriptionCardViewModel::class.java]

        daysSinceFirstUse = subscriptionCardViewModel?.daysSinceFirstUse ?: 0

        Utils.isSubscription = subscriptionCardViewModel?.isFendebexPlus ?: false
        Utils.isAutoRenewalOn = subscriptionCardViewModel?.isAutoRenewalOn ?: false

        // Push the header below the status bar.
        val headerLayout = binding.llHeaderViewParent.llParentLayout
        // The status bar height replaces the top padding; without a context the existing padding
        // stays.
        headerLayout.apply {
            setPadding(
                paddingLeft,
                context?.let { ContextUtils.getStatusBarHeight(it) } ?: paddingTop,
                paddingRight,
                paddingBottom
            )
        }

        // Cancel the running discount counter
        DiscountCounter.jobScope?.cancel()

        discoverMainRecyclerView = view.findViewById(R.id.rvDiscoverMainList)

        setupTrackingHeader()


        if (this::adapter.isInitialized && discoverMainRecyclerView?.adapter != null &&
            currentBaseCards.isNotEmpty()) {
            // do nothing
        } else {
            setHomeAdapter()
        }
    }

    /**
     * Refreshes only the item at position 0.
     */
    fun reloadAdapter() {
        adapter.notifyItemRangeChanged(0, 1)
    }

    /**
     * Looks up the country info row for the device's country code in the background and stores the
     * first match globally, or an empty object when there is none. On an error only a log line is
     * written and the previously stored info stays.
     */
    fun getAllCountryInfo() {

        val query: ParseQuery<ShopifyCountryInfo> =
            ParseQuery.getQuery(ShopifyCountryInfo::class.java)

        val region = CountryCode.getCountryCode(requireActivity())
        Log.d("MC_", "calling all country info with region = $region")
        query.whereEqualTo("countryCode", region)
        query.findInBackground { countriesInfo, e ->
            if (e == null) {
                ShopifyCountryInfo.shopifyCountryInfo = countriesInfo?.firstOrNull() ?: ShopifyCountryInfo()
                Log.d(
                    "MC_",
                    "shipping to $region is ${ShopifyCountryInfo.getShopifyCountryInfo()?.isShippingAvailable}"
                )
            } else {
                Log.e("MC_", "Error retrieving country info: ${e.message}")
            }
        }
    }

    /**
     * Publishes one indexable entry with the app's name, keywords and description to Firebase App
     * Indexing; success and failure are only logged.
     */
    private fun setupAppIndexing() {
        val firebaseAppIndex = FirebaseAppIndex.getInstance(requireActivity())
        val indexable = Indexable.Builder()
            .setName(resources.getString(com.fendebex.commons.R.string.ABOUT_SHARE_APP_SHARED_TEXT))
            .setKeywords(
                resources.getString(com.fendebex.commons.R.string.TAB_BAR_METRONOME),
                resources.getString(com.fendebex.commons.R.string.HOME_FEATURE_ICON_TUNER_TITLE),
                resources.getString(com.fendebex.commons.R.string.KEYWORDS_TRACKER),
                resources.getString(com.fendebex.commons.R.string.KEYWORDS_MUSIC),
                resources.getString(com.fendebex.commons.R.string.KEYWORDS_TEMPO),
                resources.getString(com.fendebex.commons.R.string.APP_DOCK_RHYTHM),
                "bpm",
                resources.getString(com.fendebex.commons.R.string.KEYWORDS_TRACKING)
            )
            .setDescription(resources.getString(com.fendebex.commons.R.string.KEYWORDS_DESCRIPTION))
            .build()
        val result = firebaseAppIndex.update(indexable)
        result.addOnSuccessListener {
            Log.d("MC_", "App Indexing successful")
        }.addOnFailureListener { exception ->
            Log.e("MC_", "App Indexing failed", exception)
        }
    }

    /**
     * For registered users whose full name is missing, asks for the current user to be made ready
     * and then refreshes the header profile on success and on failure alike. isAdded guards both
     * callbacks, since they can run after the fragment has left its activity.
     */
    private fun checkForParseUserSession() {
        val user = ParseUserUtils()
        if (user.isRegistered()) {
            // Ensure that the logged in user has its basic data present in the ParseUser model.
            if (user.getUserCompleteName().isNullOrEmpty()) {
                user.ensureCurrentUserReady({
                    if (isAdded) setUserProfileInfo(
                        ParseUtils().isRegistered(),
                        SharedPreferencesUtils.getBoolean(
                            requireActivity(),
                            "is_plus_user",
                            false
                        )
                    )
                }, { e: Exception? ->
                    SbLog.loge(TAG, "Error fetching ParseUser details: ${e?.message}")

                    if (isAdded) setUserProfileInfo(
                        ParseUtils().isRegistered(),
                        SharedPreferencesUtils.getBoolean(
                            requireActivity(),
                            "is_plus_user",
                            false
                        )
                    )
                })
            }
        }
    }

    /**
     * While visible, a campaign other than the previously active one resets both coupon unlock
     * flags, so a new campaign starts locked. Then the discount is marked available, the adapter
     * rebuilt and the campaign's discount code stored. The elvis returns leave the whole method
     * when no campaign or unveiled title exists, skipping the rebuild too.
     */
    override fun gotAllAvailableCampaigns() {
        if (isVisible) {
            // check coupon unlock state
            if (!MarketingCampaignUtil.isPreviousActiveMarketingCampaign(
                    requireActivity(),
                    MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
                        requireActivity()
                    ) ?: return
                )
            ) {
                SharedPreferencesUtils.setBoolean(
                    requireActivity(),
                    "marketing_campaign_coupon_unlocked",
                    false
                )
                MarketingCampaign.setDiscountCardUnveiled(
                    MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
                        requireActivity()
                    ) ?: return, false, requireActivity()
                )
            }
        }

        super.gotAllAvailableCampaigns()
        isDiscountCampaignAvailable = true
        setHomeAdapter()

        // Update discount code info in shared pref
        MarketingCampaign.activeCampaign?.shopifyDiscountCode
            ?.also {
                SharedPreferencesUtils.setString(
                    context,
                    "marketing_discount_code",
                    it
                )
            }
    }

    /**
     * A campaign that opens the paywall by deep link keeps its state here; otherwise the discount
     * is marked unavailable, the adapter rebuilt without the discount card and the stored discount
     * code cleared.
     */
    override fun noCampaignAvailable() {
        if (MarketingCampaign.activeCampaign?.isNavigatingToPayWallByDeepLink() == true) {
            return
        }

        super.noCampaignAvailable()
        isDiscountCampaignAvailable = false
        setHomeAdapter()

        //      clear discount code info in shared pref
        SharedPreferencesUtils.setString(
            context,
            "marketing_discount_code",
            ""
        )
    }

    /**
     * Shows the personal campaign in an alert popup, or else makes it the active campaign.
     */
    override fun gotCampaignForUser(
        title: String?,
        message: String?,
        positiveButtonTitle: String?,
        negativeButtonTitle: String?,
        showAlert: Boolean,
        campaignName: String?
    ) {
        // The positive button opens the paywall with key 6 and the negative one only closes the
        // dialog. Once shown, false is stored under the campaign name.
        if (showAlert) {
            MaterialAlertDialogBuilder(requireActivity(), com.fendebex.commons.R.style.DialogTheme)
                .setTitle(title)
                .setMessage(message)
                // Add action buttons
                .setPositiveButton(positiveButtonTitle
                ) { _, _ ->
                    openPayWall(6)
                }
                .setNegativeButton(negativeButtonTitle
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
            if (campaignName != null) {
                SharedPreferencesUtils.setBoolean(requireActivity(),
                                                  campaignName,
                                                  false
                )
            }
        }
        else {
            // Otherwise the user's campaign replaces the active marketing campaign and goes
            // through the same path as a normal campaign result, followed by a full redraw of the
            // cards.
            Log.d("MC_", "replacing marketing campaign for user...")
            MarketingCampaign.activeCampaign =
                MarketingCampaignForUser.activeCampaign?.marketingCampaign
            MarketingCampaign.anyDiscountCampaignAvailable = true
            gotAllAvailableCampaigns()
            adapter.notifyDataSetChanged()
        }
    }

    override fun noPersonalCampaignAvailable() {
        super.noPersonalCampaignAvailable()
        // do nothing.
    }

    /**
     * With a view present, each user type emission reloads the cards for that type through
     * onSetupUserType. A campaign that navigates to the paywall by deep link then opens it with
     * key 7, which openPayWall treats as a deep link.
     */
    override fun gotPlusOfferDeepLinkCampaign(marketingCampaign: MarketingCampaign?) {
        Log.d("MC_", "@@@Discover 1194")
        if (view != null) {
            subscriptionCardViewModel?.getUserType()?.observe(viewLifecycleOwner) {
                onSetupUserType(it!!)
            }
        }

        if (MarketingCampaign.activeCampaign?.isNavigatingToPayWallByDeepLink() == true) {
            openPayWall(7)
        }
    }

    /**
     * Opens the paywall by class name with the given origin key. Deep link keys and key 7 set the
     * flag that makes paywallLauncher refresh campaigns on return; a missing class only prints the
     * stack trace.
     */
    fun openPayWall(fromKey: Int) {
        try {
            val intent = Intent(
                requireActivity(), Class.forName(
                "com.fendebex.pulse.ui.subscriptions.PaywallActivity")
            )
            intent.putExtra("from_key", fromKey)

            // Campaigns are refreshed once a deeplink paywall returns.
            if (CampaignManager.isDeeplinkFromKey(fromKey) ||
                fromKey == 7) {
                launchedDeeplinkPaywall = true
            }

            paywallLauncher.launch(intent)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Unregistered users get their greeting and no shimmer at all. Registered users get the
     * loading flag, a fresh header, the streak placeholders and a running shimmer, until
     * stopShimmer.
     */
    fun startShimmer() {
        if (!ParseUtils().isRegistered()) {
            setUserGreeting(ParseUserUtils().isRegistered())
            binding.llHeaderViewParent?.loadingState?.hideShimmer()
        } else {
            isShimmerLoading = true
            setupTrackingHeader()
            setStreakItemsToLoadingState()
            binding.llHeaderViewParent?.loadingState?.showShimmer(true)
            binding.llHeaderViewParent?.loadingState?.startShimmer()

        }
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it hands the loaded streak object to
     * the progress bar, switches to the normal look, stops and hides the shimmer, then fills
     * streak texts and greeting from the same object.
     */
    fun stopShimmer() {
        if (isAdded) {
            isShimmerLoading = false
            binding.llHeaderViewParent?.stateProgressBar?.setPracticeTrackingStreakObject(
                PracticeTrackingStreak.streakUserObject
            )
            setStreakItemsToNormalState()
            binding.llHeaderViewParent?.loadingState?.stopShimmer()
            binding.llHeaderViewParent?.loadingState?.hideShimmer()
            setStreakTitleAndSubTitle()
            setUserGreeting(ParseUserUtils().isRegistered())
        }
    }

    /**
     * Runs once per fragment instance: fills the weekday labels, registers with EventBus, starts
     * all seven video players, records the system theme and publishes app indexing. Registration
     * here pairs with the unregister in onDestroy, not with the view lifecycle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        streakDescriptionContent = arrayOf(
            resources.getString(com.fendebex.commons.R.string.GENERAL_DAY_MON),
            getString(com.fendebex.commons.R.string.GENERAL_DAY_TUE),
            getString(com.fendebex.commons.R.string.GENERAL_DAY_WED),
            getString(com.fendebex.commons.R.string.GENERAL_DAY_THU),
            getString(com.fendebex.commons.R.string.GENERAL_DAY_FRI),
            getString(com.fendebex.commons.R.string.GENERAL_DAY_SAT),
            getString(com.fendebex.commons.R.string.GENERAL_DAY_SUN),
        )
        EventBus.getDefault().register(this)
        initVideoPlayer()
        isLightTheme = ColorsUtil.isSystemLight(CommonAppContext.context)

        setupAppIndexing()
    }


    /**
     * Inflated without a parent; the binding is stored for every later view access.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentDiscoverMainScreenBinding.inflate(layoutInflater)

        return binding.root
    }

    /**
     * Persists the flag so a recreated fragment still refreshes campaigns when the deep link
     * paywall returns.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SAVEDSTATE_LAUNCHEDDEEPLINKPAYWALL, launchedDeeplinkPaywall)
    }

    /**
     * Releases every player created in onCreate; they belong to the fragment, not to its view, so
     * they are not released in onDestroyView.
     */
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

    companion object {
        private const val SAVEDSTATE_LAUNCHEDDEEPLINKPAYWALL = "launchedDeeplinkPaywall"
    }

    /**
     * Registered users get their name, a free badge unless they have plus, and practice hours and
     * sessions read from shared preferences under keys built from the current user's objectId.
     * Each count replaces "%d" in its template as plain text and is then made bold. A missing full
     * name leaves the header unchanged; unregistered users get the hidden practice lines, the
     * label "You" and the free badge.
     */
    fun setUserProfileInfo(isRegistered: Boolean, isPlusUser: Boolean = false) {
        binding.llHeaderViewParent?.apply {
            if (isRegistered) {
                val userFullName: String = ParseUserUtils().getUserCompleteName() ?: return@apply

                this.tvHomeHeaderUserName.apply {
                    text = userFullName
                    if (!isPlusUser) {
                        setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            ColorsUtil.getFreeBadgeIcon(requireActivity()),
                            0
                        )
                    }
                }

                // Example: objectId "abc" reads the key "abc-total-practiced-hours"; with no
                // current user the key starts with "null".
                val totalPracticeHours =
                    SharedPreferencesUtils.getString(
                        requireActivity(),
                        "${ParseUserUtils().getCurrentUser()?.objectId}-total-practiced-hours"
                    )

                val totalPracticeSessions =
                    SharedPreferencesUtils.getString(
                        requireActivity(),
                        "${ParseUserUtils().getCurrentUser()?.objectId}-total-practiced-sessions"
                    )

                val textDurationString =
                    getString(com.fendebex.commons.R.string.PRACTICE_TRACKING_TOTAL_SESSION_HOURS)
                        .replace("%d", totalPracticeHours)


                val sessionLabelString =
                    getString(com.fendebex.commons.R.string.PRACTICE_TRACKING_TOTAL_SESSION)
                        .replace("%d", totalPracticeSessions)


                binding.llHeaderViewParent.tvHomeHeaderPracticeHours.text = textDurationString
                binding.llHeaderViewParent.tvHomeHeaderPracticeHours.bold(totalPracticeHours)
                binding.llHeaderViewParent.tvHomeHeaderPracticeSessions.text = sessionLabelString
                binding.llHeaderViewParent.tvHomeHeaderPracticeSessions.bold(totalPracticeSessions)
            } else {
                binding.llHeaderViewParent.tvHomeHeaderPracticeHours.gone()
                binding.llHeaderViewParent.tvHomeHeaderPracticeSessions.gone()

                this.tvHomeHeaderUserName.apply {
                    text = "You"
                    setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        ColorsUtil.getFreeBadgeIcon(requireActivity()),
                        0
                    )
                }
            }
        }

    }

}
