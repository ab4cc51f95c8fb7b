/*
 * Builds a product detail screen: onViewCreated fills each section once and wires the clicks,
 * while onResume (re)creates three ExoPlayers and onStop releases them all. The main video's
 * stream link comes from an asynchronous Vimeo fetch and is stored in mVideoLink before
 * initializePlayer uses it. Once that player reaches READY, a main-looper runnable updates an
 * elapsed-time label every second. A scroll listener plays or pauses each player by how much of
 * its view is on screen. Price texts come from cached or fetched cart pricing or a preference
 * fallback, and the last shown price and currency are what the shop button hands on.
 */
package com.fendebex.home.ui.details.core2.fragment

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.RawResourceDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.shopify.sample.core.pricing.ShopifyCartPricing
import com.shopify.sample.core.pricing.ShopifyCartPricingRepository
import com.shopify.sample.core.pricing.ShopifyDiscountSnapshotRepository
import com.fendebex.commons.R as CommonsR
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.shopify.ShopifyProductName
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.HomeCardDetailsTouchHelper
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.NumberUtils
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.bold
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.home.R
import com.fendebex.home.databinding.FragmentDetailCoreTwoBinding
import com.fendebex.home.ui.details.core2.activity.FullScreenVideoPlayerActivity
import com.fendebex.home.ui.details.core2.adapter.CoreDesignedForAllAdapter
import com.fendebex.home.ui.details.core2.adapter.CoreWearItAnyWhereAdapter
import com.fendebex.home.ui.details.core2.data.CoreDataUtil
import com.fendebex.home.ui.details.minuendo.adapter.LargeImagesSliderAdapter
import com.fendebex.home.ui.details.minuendo.adapter.ReviewsAdapter
import com.fendebex.home.ui.details.pulse.adapter.PulsePressQuotesAdapter
import com.fendebex.home.ui.details.pulse.adapter.PulseSBArtistsAdapter
import com.fendebex.home.ui.details.pulse.view.FendeBexArtistVideoClickListener
import com.fendebex.home.utils.addGradientEffectToTextView
import com.fendebex.home.utils.getProductShippingText
import com.fendebex.home.utils.shouldHideProductShippingText
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The artist gallery adapter gets this fragment as its FendeBexArtistVideoClickListener, so taps
 * on artist videos arrive in onVideoItemClicked.
 */
class Core2DetailFragment : Fragment(R.layout.fragment_detail_core_two), FendeBexArtistVideoClickListener {

    /**
     * Assigned in onCreateView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentDetailCoreTwoBinding
    /**
     * Null until setupPriceTexts first runs; the shop button then sends null as the currency.
     */
    private var displayedCurrencyCode: String? = null
    /**
     * Last base price shown on the card; the shop button falls back to the preference value
     * (default 229) while this is null.
     */
    private var displayedBasePrice: Float? = null
    /**
     * Kept so onDestroyView has the same instance to remove.
     */
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    /**
     * Main video player for the fetched link; null from onStop until initializePlayer builds a new
     * one.
     */
    private var player: ExoPlayer? = null
    /**
     * Loops the bundled tracking clip; created lazily in playTrackingVideo.
     */
    private var player2: ExoPlayer? = null
    /**
     * Loops the bundled tuner clip; created lazily in playTunerVideo.
     */
    private var player3: ExoPlayer? = null
    var timer: CountDownTimer? = null
    /**
     * true means volume 0; the sound label click flips it after changing the volume.
     */
    var isMuted: Boolean = true
    /**
     * Main-looper handler that carries the once-a-second timer ticks.
     */
    private var timerHandler: Handler? = null
    /**
     * Non-null exactly while a tick loop is scheduled; startTimer checks it so only one loop ever
     * runs.
     */
    private var timerRunnable: Runnable? = null
    /**
     * Empty until a Vimeo fetch succeeds; onResume uses that emptiness to choose between fetching
     * and reusing the link.
     */
    private var mVideoLink = ""

    private companion object {
        @Deprecated("")
        const val CORE_2_PRODUCT_ID = "gid://shopify/Product/8249438011643"
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater, not attached to the container; the
        // caller attaches the returned root.
        binding = FragmentDetailCoreTwoBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new view shows the muted sound label, so the flag starts muted with it.
        isMuted = true
        // Pads the root below the status bar cutout before any section is filled.
        SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)
        setPressQuotes()
        binding.imgBtnClose.setOnClickListener {
            activity?.finish()
        }
        setAddToCardListener()
        setShipToText()
        setCorePrice()
        setWorkFlowImage()
        setDesignedForAllMusicians()
        setWearItAnyWhere()
        setLargeImages()
        setCoreUserReviews()
        setCoreArtistsGallery()
        setUnboxVideo()
        checkForUS()
        setCampaignDiscountTimer()
        // Formats the string with 158 and then swaps the literal digits "158" for "158K+", so the
        // shown text reads 158K+ and the bold call below can find that same substring.
        binding.tvCoreDetailReviews.text =
            getString(CommonsR.string.OVER_NUM_REVIEWS, 158).replace("158", "158K+")
        binding.tvCoreDetailReviews.bold("158K+")
        binding.tvCoreDetailAllReviews.setOnClickListener {
            WebUtils.loadInChromeCustomTab(requireActivity(), "https://www.vendor.example/pages/all-reviews")
        }
        // Each feature title gets a two-colour gradient drawn across its text.
        binding.llCoreFeatures.tvCoreFeaturesVibrating.addGradientEffectToTextView("#ff0739", "#8e3bff")
        binding.llCoreFeatures.tvCoreFeaturesMulti.addGradientEffectToTextView("#ffd147", "#ff9e18")
        binding.llCoreFeatures.tvCoreFeaturesTempo.addGradientEffectToTextView("#0097ff", "#00fca4")
        binding.llCoreFeatures.tvCoreFeaturesSmartWatch.addGradientEffectToTextView("#ff8387", "#ff1f34")
        binding.llCoreFeatures.tvCoreTracking.addGradientEffectToTextView("#e67702", "#ff4700")
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductName.text = "Core 2"
        // One listener re-checks all three videos on every scroll event, each with a 0.5
        // visible-height threshold; the same Rect is reused as the output of each check.
        val scrollListener = ViewTreeObserver.OnScrollChangedListener {
            val scrollBounds = Rect()
            checkVisibilityAndUpdatePlayer(binding.videoCore, player, scrollBounds, 0.5)
            checkVisibilityAndUpdatePlayer(binding.videoTracking, player2, scrollBounds, 0.5)
            checkVisibilityAndUpdatePlayer(binding.videoTuner, player3, scrollBounds, 0.5)
        }
        scrollChangedListener = scrollListener
        // Registered on the nested scroll view's observer, so only scrolling this page triggers
        // the checks.
        binding.nsvPulseDetail.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        setOnBackPressedCallBack()
        listOf(
            binding.videoCore,
            binding.videoTracking, binding.videoTuner
        ).forEach {
            it.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
    }

    /**
     * Back finishes the host activity instead of popping the navigation stack; binding the
     * callback to viewLifecycleOwner removes it when the view is destroyed.
     */
    private fun setOnBackPressedCallBack() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    /**
     * getLocalVisibleRect writes the on-screen part of the view into scrollBounds; the ratio of
     * its height to the full view height decides playback. Example: a 400 px view with 150 px
     * showing gives 0.375, below 0.5, so a playing video pauses. playWhenReady changes only when
     * the state disagrees, a view fully off screen is always paused, and a null player (after
     * onStop) is skipped.
     */
    private fun checkVisibilityAndUpdatePlayer(
            playerView: PlayerView,
            player: ExoPlayer?,
            scrollBounds: Rect,
            visibilityThreshold: Double
    ) {
        if (playerView.getLocalVisibleRect(scrollBounds)) {
            val visiblePercentage = scrollBounds.height().toDouble() / playerView.height
            player?.apply {
                if (visiblePercentage >= visibilityThreshold && !isPlaying) {
                    // Video is visible, play it
                    Log.d("MC_", "playWhenReady = true")
                    playWhenReady = true
                } else if (visiblePercentage < visibilityThreshold && isPlaying) {
                    // Video is not visible, pause it
                    Log.d("MC_", "playWhenReady = false")
                    playWhenReady = false
                }
            }
        } else {
            player?.playWhenReady = false
        }
    }

    /**
     * Returns without effect when detached or without a view. Builds the player only when none
     * exists; every call, new player or not, then loads the media item from mVideoLink, not from
     * the videoLink parameter, so callers set mVideoLink first.
     */
    private fun initializePlayer(videoLink: String) {
        val context = this.context ?: return
        if (view == null)
            return
        if (player == null) {
            val rendererFactory = DefaultRenderersFactory(context)
            // Lets ExoPlayer try another decoder when the first one fails to initialise.
            rendererFactory.setEnableDecoderFallback(true)
            // Buffer between 25 s and 50 s ahead; playback starts after 1.5 s is buffered, or 2 s
            // after a rebuffer.
            val loadControl = DefaultLoadControl.Builder()
                    .setBufferDurationsMs(25000, 50000, 1500, 2000)
                    .build()
            val player =
                    ExoPlayer.Builder(context, rendererFactory).setLoadControl(loadControl).build()

            binding.videoCore.player = player
            binding.videoCore.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            // Starts at the volume that matches the current isMuted state.
            player.volume = if (isMuted) 0f else 1f

            // READY starts the elapsed-time ticker, which startTimer makes a no-op if it is
            // already running. ENDED seeks to 0, and since playWhenReady stays true the video
            // plays again from the start.
            player.addListener(object : androidx.media3.common.Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    when (state) {
                        Player.STATE_READY -> {
                            startTimer()
                        }
                        Player.STATE_ENDED -> {
                            player.seekTo(0)
                        }
                    }
                }
            })

            // The click listeners are set again each time a new player is built, so they capture
            // this player and never a released one.
            binding.ivCoreSound.setOnClickListener {
                if (isMuted) {
                    binding.ivCoreSound.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_sound,
                            0
                    )
                    binding.ivCoreSound.text = binding.ivCoreSound.resources.getString(CommonsR.string.TAP_TO_MUTE)
                    player.volume = 1f
                } else {
                    binding.ivCoreSound.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_muted,
                            0
                    )
                    binding.ivCoreSound.text = binding.ivCoreSound.resources.getString(CommonsR.string.TAP_TO_UNMUTE)
                    player.volume = 0f
                }
                isMuted = !isMuted
            }
            // With no connection it shows a dialog and returns; otherwise it stops the ticker and
            // opens full screen with the link and the position in whole seconds, for example 83
            // 500 ms becomes 83.
            binding.layoutVideo.setOnClickListener {
                if (!ContextUtils.isConnected(this@Core2DetailFragment.context)) {
                    val dialog = BasicMaterialDialog.getInstance(
                            resources.getString(CommonsR.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                            resources.getString(CommonsR.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                            null,
                            getString(CommonsR.string.GENERAL_ACKNOWLEDGE),
                            null,
                            null
                    )
                    (requireActivity() as? AppCompatActivity)?.let {
                        dialog.show(it.supportFragmentManager, "no internet")
                    }
                    return@setOnClickListener
                }
                stopTimer()
                val intent = Intent(requireActivity(), FullScreenVideoPlayerActivity::class.java)
                intent.putExtra("VIDEO_LINK", mVideoLink)
                intent.putExtra("VIDEO_CLOSE_ACTION", true)
                intent.putExtra("PROGRESS", (player.currentPosition / 1000).toInt())
                startActivity(intent)
            }
            // Stored only after setup, so the null check above and the scroll listener see a fully
            // configured player.
            this.player = player
        }
        // setMediaItem followed by prepare loads the video from its start, so a reused player also
        // restarts.
        player?.let {
            val mediaItem = MediaItem.fromUri(mVideoLink)
            it.setMediaItem(mediaItem)
            it.prepare()
            it.playWhenReady = true // Auto-play the video when the player is ready
        }
    }

    /**
     * The unlock-contact view is hidden when CountryCode.isUSUser is true; its navigation click is
     * set in both cases.
     */
    private fun checkForUS() {
        if (CountryCode.isUSUser(requireActivity())) {
            binding.llContactTuner.viewUnlockContact.gone()
        }
        binding.llContactTuner.viewUnlockContact.setOnClickListener {
            findNavController().navigate(R.id.action_fragmentCore2Details_to_fragmentMagneticTuneDetails)
        }
    }

    /**
     * Horizontal carousel of a fixed adapter with HomeCardDetailsTouchHelper attached; the next
     * three setters follow the same pattern with other adapters.
     */
    private fun setDesignedForAllMusicians() {
        binding.rvCoreMusicians.layoutManager =
                LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        binding.rvCoreMusicians.adapter =
                CoreDesignedForAllAdapter(requireActivity())
        HomeCardDetailsTouchHelper.attachTo(binding.rvCoreMusicians)
    }

    private fun setWearItAnyWhere() {
        binding.rvCoreWearItAnywhere.layoutManager =
                LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        binding.rvCoreWearItAnywhere.adapter =
                CoreWearItAnyWhereAdapter(requireActivity())
        HomeCardDetailsTouchHelper.attachTo(binding.rvCoreWearItAnywhere)
    }

    /**
     * The "light_theme" preference, default false, picks the light or dark workflow image.
     */
    private fun setWorkFlowImage() {
        binding.ivCoreDetailWorkflow.setImageResource(
                if (SharedPreferencesUtils.getBoolean(
                                requireActivity(),
                                "light_theme",
                                false
                        )
                )
                    R.drawable.img_pulse_detail_workflow_light else
                    R.drawable.img_pulse_detail_workflow
        )
    }

    private fun setLargeImages() {
        binding.rvCoreAboveWhatTheyThink.layoutManager =
                LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        binding.rvCoreAboveWhatTheyThink.adapter =
                LargeImagesSliderAdapter(CoreDataUtil.coreLongImages)
        HomeCardDetailsTouchHelper.attachTo(binding.rvCoreAboveWhatTheyThink)
    }

    private fun setCoreUserReviews() {
        binding.rvCoreReviews.layoutManager =
                LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        binding.rvCoreReviews.adapter =
                ReviewsAdapter(requireActivity(), CoreDataUtil.getReviewsModel(requireActivity()))
        HomeCardDetailsTouchHelper.attachTo(binding.rvCoreReviews)
    }

    /**
     * Passing this makes taps in the artist list call onVideoItemClicked.
     */
    private fun setCoreArtistsGallery() {
        binding.rvSbArtists.layoutManager =
                LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        binding.rvSbArtists.adapter =
                PulseSBArtistsAdapter(
                        requireActivity(),
                        CoreDataUtil.getCoreVideos(requireActivity()),
                        this
                )
    }

    /**
     * The loop advances before its first delay, so the carousel moves from item 0 to 1 as soon as
     * the view is created; with 3 items it goes 0, 1, 2, 0. The coroutine stops at a delay once
     * the view lifecycle ends.
     */
    private fun setPressQuotes() {
        if (activity != null && activity?.supportFragmentManager != null) {
            binding.vpCorePressQuotes.adapter =
                    PulsePressQuotesAdapter()
        }
        binding.indicatorCoreDetail.setViewPager2(binding.vpCorePressQuotes)
        // Auto-advance the press quotes every two seconds, wrapping around at the end
        viewLifecycleOwner.lifecycleScope.launch {
            // Bounded loop: 50 001 steps of 2 s is about 27.8 hours. The coroutine is tied to the
            // fragment's view lifecycle.
            for (i in 0..50000) {
                if (binding.vpCorePressQuotes.currentItem == binding.vpCorePressQuotes.adapter!!.itemCount - 1) {
                    binding.vpCorePressQuotes.setCurrentItem(0)
                } else {
                    binding.vpCorePressQuotes.setCurrentItem(binding.vpCorePressQuotes.currentItem + 1)
                }
                delay(2000)
            }
        }
    }

    /**
     * Creates the tracking player once per start cycle with REPEAT_MODE_ALL so the bundled clip
     * loops, then reloads and auto-plays it on every call.
     */
    private fun playTrackingVideo() {
        val context = this.context ?: return
        if (view == null) {
            return
        }
        if (player2 == null) {
            player2 = ExoPlayer.Builder(context).build()
            binding.videoTracking.player = player2
            binding.videoTracking.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            player2?.repeatMode = Player.REPEAT_MODE_ALL
        }

        val videoUri =
                RawResourceDataSource.buildRawResourceUri(R.raw.video_core_2_tracking)

        // Set the media item and prepare the player
        val mediaItem = MediaItem.fromUri(videoUri)
        player2?.let {
            it.setMediaItem(mediaItem)
            it.prepare()
            it.playWhenReady = true // Auto-play the video when the player is ready
        }
    }

    /**
     * Same lazy setup as the tracking player; the looped raw clip is chosen by
     * CountryCode.isUSUser.
     */
    private fun playTunerVideo() {
        val context = this.context ?: return
        if (view == null) {
            return
        }
        if (player3 == null) {
            player3 = ExoPlayer.Builder(context).build()
            binding.videoTuner.player = player3
            binding.videoTuner.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            player3?.repeatMode = Player.REPEAT_MODE_ALL
        }

        val tunerVideoResId =
            if (CountryCode.isUSUser(requireActivity())) R.raw.core_two_tuner_us_only
            else R.raw.core_two_tuner

        val videoUri =
                RawResourceDataSource.buildRawResourceUri(tunerVideoResId)

        // Set the media item and prepare the player
        val mediaItem = MediaItem.fromUri(videoUri)
        player3?.let {
            it.setMediaItem(mediaItem)
            it.prepare()
            it.playWhenReady = true // Auto-play the video when the player is ready
        }
    }

    /**
     * The click launches the shop activity by class name inside
     * NetworkDialogUtils.runWithInternetCheck, in a new task with a slide-in animation. The price
     * sent is the last shown base price, or the preference value with default 229 before any is
     * shown.
     */
    private fun setAddToCardListener() {
        PromotionUtils.getShopNowButtonUrl(
                context, binding.llDetailsBottomShopCard.btnShopNow.text.toString()
        )
        binding.llDetailsBottomShopCard.btnShopNow.setOnClickListener {
                NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                    val options = ActivityOptions.makeCustomAnimation(requireContext(), CommonsR.anim.slide_in_bottom, 0)
                    val price = displayedBasePrice
                        ?: SharedPreferencesUtils.getFloat(context, "discover_section_base_price_core", 229f)
                    val intent = Intent().setClassName(requireActivity().packageName, "com.fendebex.pulse.ui.shop.OpenProductInShopActivity")
                        .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
                        .putExtra("product_id", CORE_2_PRODUCT_ID)
                        .putExtra("product_title", "Core 2")
                        .putExtra("product_price", price.toDouble())
                        .putExtra("product_currency_code", displayedCurrencyCode)
                    requireActivity().startActivity(intent, options.toBundle())
                }
        }
    }

    /**
     * Shipping text is always set; its visibility follows shouldHideProductShippingText.
     */
    private fun setShipToText() {
        binding.llDetailsBottomShopCard.worldwideShipping.text =
                requireActivity().getProductShippingText()
        if (requireActivity().shouldHideProductShippingText()) {
            binding.llDetailsBottomShopCard.worldwideShipping.setVisibility(View.GONE)
        } else {
            binding.llDetailsBottomShopCard.worldwideShipping.setVisibility(View.VISIBLE)
        }
    }

    /**
     * With cached cart pricing it shows that and stops. Otherwise it starts a cart fetch and at
     * once shows a fallback: the preference base price (default 229), the cached discounted price
     * for it, and "USD". If no discount snapshot is cached, it fetches one and reruns this method
     * when it arrives. Each callback acts only while the fragment is added, and the last one to
     * run sets the texts.
     */
    private fun setCorePrice() {
        val cachedCartPricing = ShopifyCartPricingRepository.cachedCartPricing(
            requireContext(),
            ShopifyProductName.core2.productName
        )
        if (cachedCartPricing != null) {
            setupShopifyPriceTexts(cachedCartPricing)
            return
        }
        ShopifyCartPricingRepository.fetchCartPricing(
            requireContext(),
            ShopifyProductName.core2.productName
        ) { fetchedCartPricing ->
            if (fetchedCartPricing != null && isAdded) {
                setupShopifyPriceTexts(fetchedCartPricing)
            }
        }
        val fallbackBasePrice = SharedPreferencesUtils
            .getFloat(context, "discover_section_base_price_core", 229f)
        val fallbackDiscountedPrice = ShopifyDiscountSnapshotRepository
            .cachedDiscountedPrice(
                fallbackBasePrice,
                ShopifyUtil.fallbackShopifyProductGid(ShopifyProductName.core2.productName)
            )
        if (ShopifyDiscountSnapshotRepository.cachedSnapshot() == null) {
            ShopifyDiscountSnapshotRepository
                .fetchSnapshot { refreshedSnapshot ->
                    if (refreshedSnapshot != null && isAdded) {
                        setCorePrice()
                    }
                }
        }
        setupPriceTexts(fallbackBasePrice, fallbackDiscountedPrice, "USD")
    }

    /**
     * The cart subtotal is the base price and the repository supplies the discounted one; a
     * missing snapshot triggers a fetch and one redraw with the same pricing.
     */
    private fun setupShopifyPriceTexts(cartPricing: ShopifyCartPricing) {
        val shopifyPrice = cartPricing.subtotalAmount
        val priceWithDiscount = ShopifyCartPricingRepository
            .discountedPrice(requireContext(), cartPricing)
        setupPriceTexts(
            shopifyPrice,
            priceWithDiscount,
            cartPricing.currencyCode
        )
        if (ShopifyDiscountSnapshotRepository.cachedSnapshot() == null) {
            ShopifyDiscountSnapshotRepository
                .fetchSnapshot { refreshedSnapshot ->
                    if (refreshedSnapshot != null && isAdded) {
                        setupShopifyPriceTexts(cartPricing)
                    }
                }
        }
    }

    /**
     * Records the shown base price and currency for the shop button. A discount shows only when
     * strictly lower: 229 against 183.20 strikes through 229 and shows 183.20 in the view named
     * ...OriginalPrice. An equal or higher discounted price hides that view and removes the
     * strike.
     */
    private fun setupPriceTexts(
        shopifyPrice: Float,
        priceWithDiscount: Float,
        currencyCode: String?
    ) {
        displayedCurrencyCode = currencyCode
        displayedBasePrice = shopifyPrice
        val formattedPrice: String = NumberUtils
            .formatPriceWithCurrencyCode(shopifyPrice, requireActivity(), currencyCode)
        if (priceWithDiscount < shopifyPrice) {

            val formattedPriceWithDiscount: String =
                NumberUtils.formatPriceWithCurrencyCode(
                    priceWithDiscount, requireActivity(), currencyCode
                )

            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.visible()
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text =
                    formattedPrice
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(
                    true
            )
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.text =
                    formattedPriceWithDiscount
        } else {
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.gone()
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text =
                    formattedPrice
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(
                    false
            )
        }
    }

    /**
     * On success it takes the first download link, if any. The link is stored only while the view
     * is usable, and the player is built only when the lifecycle is at least STARTED; otherwise
     * the next onResume uses the stored link. Errors are only logged, so mVideoLink stays empty
     * and the next onResume fetches again.
     */
    private fun initVimeo() {
        (VimeoApiClient.instance().fetchVideo(
                CoreDataUtil.getVideoLink(requireActivity()), null, null, null,
                object : VimeoCallback<Video> {
                    override fun onError(error: VimeoResponse.Error) {
                        Log.d("MC_", "videoPlayer error: ${error.message}")
                    }
                    override fun onSuccess(video: VimeoResponse.Success<Video>) {
                        video.data.download?.getOrNull(0)?.link?.let { videoLink ->
                            if (canUseFragmentView()) {
                                Log.d("MC_", "the video link to play is --> " + videoLink)
                                mVideoLink = videoLink
                                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                                    initializePlayer(videoLink)
                                }
                            }
                        }
                    }
                }
        ))
    }

    /**
     * Expression body: registers the click listener and returns Unit.
     */
    private fun setUnboxVideo() = binding.layoutVideoFull.setOnClickListener {
        onVideoItemClicked(CoreDataUtil.getUnboxingVideLink(requireActivity()))
    }

    /**
     * Runs on every resume after onStop released all players: it fetches the link the first time,
     * then rebuilds the main player from the stored link and both looping players.
     */
    override fun onResume() {
        super.onResume()
        if (mVideoLink.isEmpty())
            initVimeo()
        else
            initializePlayer(mVideoLink)
        playTunerVideo()
        playTrackingVideo()
    }

    /**
     * Stops the ticker before releasing so no tick loop keeps reposting. All three players are
     * released and detached from their views, and each field is nulled so the next onResume builds
     * fresh ones.
     */
    override fun onStop() {
        super.onStop()
        stopTimer()
        player?.release()
        player = null
        binding.videoCore.player = null
        player2?.release()
        player2 = null
        binding.videoTracking.player = null
        player3?.release()
        player3 = null
        binding.videoTuner.player = null
    }

    override fun onDestroyView() {
        scrollChangedListener?.let {
            requireActivity().window.decorView.viewTreeObserver.removeOnScrollChangedListener(it)
        }
        scrollChangedListener = null
        super.onDestroyView()
    }

    /**
     * Captures the activity at click time and returns if there is none. On success it takes the
     * first download link, or returns without one, and opens the full-screen activity only while
     * that activity is neither finishing nor destroyed; errors are logged under the class name.
     */
    override fun onVideoItemClicked(videoLink: String) {
        val activity = activity ?: return
        VimeoApiClient.instance().fetchVideo(videoLink, null, null, null,
                object : VimeoCallback<Video> {
                    override fun onError(error: VimeoResponse.Error) {
                        Log.d(javaClass.simpleName, error.message)
                    }
                    override fun onSuccess(video: VimeoResponse.Success<Video>) {
                        val link = video.data.download?.firstOrNull()?.link ?: return
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            val intent = Intent().apply {
                                setClassName(activity, "com.fendebex.pulse.ui.videos.PlayVideoFullActivity")
                                putExtra("VIDEO_LINK", link)
                                putExtra("VIDEO_CLOSE_ACTION", true)
                            }
                            activity.startActivity(intent)
                        }
                    }
                }
        )
    }

    /**
     * Requires all three: added, a view, and a context.
     */
    private fun canUseFragmentView(): Boolean {
        return isAdded && view != null && context != null
    }

    /**
     * Shows the counter only when some discount campaign exists and its active status is true; a
     * null status counts as inactive. The counter takes the campaign's half-opacity colour and
     * counts down to the end time, converted to Long.
     */
    private fun setCampaignDiscountTimer() {
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            val marketingCampaignActiveStatus = MarketingCampaign.getMarketingCampaignActiveStatus(
                    requireActivity(),
                    MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity())
            )
            if (marketingCampaignActiveStatus != null && marketingCampaignActiveStatus) {
                val discountCounter =
                        binding.itemPulseDetailCounter
                discountCounter.visible()

                MarketingCampaign.activeCampaign?.let { campaign ->
                    discountCounter.setBackgroundColor(campaign.halfOpacityColor)
                }

                MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.let { endTime ->
                    DetailsScreenDiscountCounter.startCounter(
                            discountCounter,
                            endTime.toLong()
                    )
                }
            }
        }
    }

    /**
     * The handler is created once; the runnable is created only while none is scheduled, so
     * repeated READY events, such as the one after seekTo(0), do not stack loops. Example tick: 83
     * 500 ms gives 1 minute and 83 − 60 = 23 seconds, shown as "1:23". Minutes do not wrap, so 75
     * minutes shows "75:00".
     */
    private fun startTimer() {
        if (timerHandler == null) {
            timerHandler = Handler(Looper.getMainLooper())
        }
        if (timerRunnable == null) {
            val runnable = object : Runnable {
                override fun run() {
                    player?.let {
                        val currentPosition = it.currentPosition
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(currentPosition)
                        val seconds = TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                                TimeUnit.MINUTES.toSeconds(minutes)
                        binding.tvVideoTimer.text = String.format("%d:%02d", minutes, seconds)
                    }
                    timerHandler?.postDelayed(this, 1000L)
                }
            }
            timerRunnable = runnable
            timerHandler?.post(runnable)
        }
    }

    /**
     * Removes pending ticks and clears the runnable so the next startTimer schedules a new loop;
     * the handler is kept for reuse.
     */
    private fun stopTimer() {
        if (timerRunnable != null) {
            timerHandler?.removeCallbacks(timerRunnable!!)
        }
        timerRunnable = null
    }
}
