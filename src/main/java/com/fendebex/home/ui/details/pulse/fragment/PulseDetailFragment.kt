/*
 * Builds the Pulse product detail screen: static carousels and texts filled from PulseDataUtil, a
 * price in the bottom shop card, an inline video with a play-time label, and an optional campaign
 * countdown. onViewCreated wires every section once. The price path always draws synchronously,
 * either from cached cart pricing or from a stored fallback, then may redraw when a fetch lands.
 * Each draw goes through setupPriceTexts, which records displayedBasePrice and
 * displayedCurrencyCode for the shop button to send later. The video path runs on each onResume:
 * it fetches a link, setupInlinePlayer builds or reuses the player, and STATE_READY starts the
 * one-second timer, which onPause and onDestroyView stop.
 */
package com.fendebex.home.ui.details.pulse.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.LinearLayoutManager
import com.shopify.sample.core.pricing.ShopifyCartPricing
import com.shopify.sample.core.pricing.ShopifyCartPricingRepository
import com.shopify.sample.core.pricing.ShopifyDiscountSnapshotRepository
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.shopify.ShopifyIdMap
import com.fendebex.commons.campaigns.shopify.ShopifyProductName
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.HomeCardDetailsTouchHelper
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.NumberUtils
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.bold
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.fendebex.home.R
import com.fendebex.home.databinding.FragmentDetailPulseBinding
import com.fendebex.home.ui.details.minuendo.adapter.LargeImagesSliderAdapter
import com.fendebex.home.ui.details.minuendo.adapter.ReviewsAdapter
import com.fendebex.home.ui.details.pulse.adapter.PulseDesignedForAllAdapter
import com.fendebex.home.ui.details.pulse.adapter.PulsePressQuotesAdapter
import com.fendebex.home.ui.details.pulse.adapter.PulseSBArtistsAdapter
import com.fendebex.home.ui.details.pulse.adapter.PulseWearItAnyWhereAdapter
import com.fendebex.home.ui.details.pulse.data.PulseDataUtil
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

class PulseDetailFragment : Fragment(), FendeBexArtistVideoClickListener {
    /**
     * Assigned in onCreateView and read by every setup method and by asynchronous callbacks, so
     * those callbacks check isAdded or the view before touching it.
     */
    lateinit var binding: FragmentDetailPulseBinding
    /**
     * Stays null until the first inline video link arrives. onDestroyView releases it and sets it
     * back to null, so a recreated view builds a fresh player.
     */
    private var player: ExoPlayer? = null
    /**
     * Built lazily on the main looper and kept across stopTimer calls. Only the runnable is
     * cleared.
     */
    private var timerHandler: android.os.Handler? = null
    /**
     * A non-null value means a tick is scheduled. startTimer checks this so repeated ready events
     * do not stack ticks.
     */
    private var timerRunnable: Runnable? = null
    /**
     * Tracks the player volume: true goes with volume 0 and false with volume 1.
     */
    var isMuted: Boolean = true
    /**
     * Written by each setupPriceTexts call and sent with the shop intent. It is null only when the
     * drawn pricing had a null currency code.
     */
    private var displayedCurrencyCode: String? = null
    private var displayedBasePrice: Float? = null
    /**
     * Empty until an inline fetch succeeds while resumed. The full-screen tap on the inline video
     * sends this value.
     */
    private var mVideoLink: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with the fragment's own layoutInflater and does not attach to container.
        binding = FragmentDetailPulseBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)
        setPressQuotes()

        // Every "158" in the formatted string becomes "158k+". Only "158k" is passed to bold, so
        // the trailing "+" is not part of that text.
        binding.tvPulseDetailReviews.text = getString(com.fendebex.commons.R.string.OVER_NUM_REVIEWS, 158)
        binding.tvPulseDetailReviews.text = binding.tvPulseDetailReviews.text.toString().replace("158", "158k+")
        binding.tvPulseDetailReviews.bold("158k")

        // Finishes the whole host activity instead of popping this fragment.
        binding.imgBtnClose.setOnClickListener { activity?.finish() }
        binding.tvPulseDetailAllReviews.setOnClickListener {
            WebUtils.loadInChromeCustomTab(
                requireActivity(),
                "https://www.shop.example/pages/all-reviews"
            )
        }
        setPulseUserReviews()

        setDesignedForAllMusicians()

        setWearItAnyWhere()

        setLongImageGallery()

        setSBArtistsGallery()

        setAddToCardListener()

        setShipToText()

        setPulsePrice()

        setWorkFlowImage()

        // Unboxing taps take the same fetch-then-open path as the artist carousel items.
        binding.layoutVideoFull.setOnClickListener { onVideoItemClicked(PulseDataUtil.getUnboxingVideoLink()) }

        // Each feature title gets its own two-colour gradient, taking the start and end colours in
        // that order.
        binding.llPulseFeatures.tvPulseFeaturesLedlights.addGradientEffectToTextView("#e67702", "#ff4700")
        binding.llPulseFeatures.tvPulseFeaturesIntuitiveControls.addGradientEffectToTextView("#0097ff", "#00fca4")
        binding.llPulseFeatures.tvPulseFeaturesVibrating.addGradientEffectToTextView("#ff0739", "#8e3bff")
        binding.llPulseFeatures.tvPulseFeaturesCompanionApp.addGradientEffectToTextView("#ffd147", "#ff9e18")
        binding.llPulseFeatures.tvPulseFeaturesWearItAnywhere.addGradientEffectToTextView("#ff8387", "#ff1f34")

        // The product name on the shop card is fixed text.
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductName.text = "Pulse"
        setCampaignDiscountTimer()

        // Registered last, after all sections are set up.
        setOnBackPressedCallBack()
    }

    /**
     * The callback is tied to viewLifecycleOwner, so it is removed when the view is destroyed. It
     * is created enabled, so while the view exists, back always finishes the activity.
     */
    private fun setOnBackPressedCallBack() {
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Handle the back button event here
                activity?.finish()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
    }

    private fun setPulseUserReviews() {
        binding.rvReviews.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvReviews.adapter = ReviewsAdapter(requireActivity(), PulseDataUtil.getReviewsModel(requireActivity()))
        HomeCardDetailsTouchHelper.attachTo(binding.rvReviews)
        HomeCardDetailsTouchHelper.attachTo(binding.rvReviews)
    }

    private fun setDesignedForAllMusicians() {
        binding.rvPulseMusicians.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvPulseMusicians.adapter = PulseDesignedForAllAdapter(requireActivity())
        HomeCardDetailsTouchHelper.attachTo(binding.rvPulseMusicians)
    }

    private fun setWearItAnyWhere() {
        binding.rvPulseWearItAnywhere.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvPulseWearItAnywhere.adapter = PulseWearItAnyWhereAdapter(requireActivity())
        HomeCardDetailsTouchHelper.attachTo(binding.rvPulseWearItAnywhere)
    }

    private fun setLongImageGallery() {
        binding.rvPulseAboveMusiciansGallery.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvPulseAboveMusiciansGallery.adapter = LargeImagesSliderAdapter(PulseDataUtil.getPulseLongImages())
        HomeCardDetailsTouchHelper.attachTo(binding.rvPulseAboveMusiciansGallery)
    }

    private fun setSBArtistsGallery() {
        binding.rvSbArtists.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        // Passes this fragment as the click listener, so artist taps arrive in onVideoItemClicked.
        binding.rvSbArtists.adapter = PulseSBArtistsAdapter(requireActivity(), PulseDataUtil.getPulseVideos(requireActivity()), this)
        HomeCardDetailsTouchHelper.attachTo(binding.rvSbArtists)
    }

    private fun setWorkFlowImage() {
        // The drawable is chosen once, at view creation, from the "light_theme" preference
        // (default false). A later theme change needs the view to be rebuilt.
        val isLightTheme = SharedPreferencesUtils.getBoolean(requireActivity(), "light_theme", false)
        val imageRes = if (isLightTheme) R.drawable.img_pulse_detail_workflow_light else R.drawable.img_pulse_detail_workflow
        binding.ivPulseDetailWorkflow.setImageResource(imageRes)
    }

    private fun setPressQuotes() {
        if (activity != null && activity?.supportFragmentManager != null) {
            binding.vpPulsePressQuotes.adapter = PulsePressQuotesAdapter()
        }
        // The indicator follows the pager's page changes.
        binding.indicatorPulseDetail.setViewPager2(binding.vpPulsePressQuotes)
        // Auto-advance the press quotes every 2 seconds, wrapping around at the end
        viewLifecycleOwner.lifecycleScope.launch {
            for (i in 0..50000) {
                // The first step runs before any delay, so the pager moves from 0 to 1 at once.
                // With 3 quotes the item goes 0, 1, 2, 0 and so on.
                if (binding.vpPulsePressQuotes.currentItem == binding.vpPulsePressQuotes.adapter!!.itemCount - 1) {
                    binding.vpPulsePressQuotes.setCurrentItem(0)
                } else {
                    binding.vpPulsePressQuotes.setCurrentItem(binding.vpPulsePressQuotes.currentItem + 1)
                }
                delay(2000)
            }
        }
    }

    private fun setAddToCardListener() {
        PromotionUtils.getShopNowButtonUrl(context, binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductName.text.toString())

        binding.llDetailsBottomShopCard.btnShopNow.setOnClickListener {
            // The intent is only built and started once the internet check passes.
            NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                val intent = Intent().apply {
                    // The target is named by a string, so startActivity fails with
                    // ActivityNotFoundException if that class is absent from the app package.
                    setClassName(requireActivity().packageName, "com.fendebex.pulse.ui.shop.OpenProductInShopActivity")
                    putExtra(
                        "product_id",
                        ShopifyUtil.getShopifySKU(
                            ShopifyIdMap.getShopifyMap(),
                            ShopifyProductName.pulse.productName
                        )
                    )
                    putExtra("product_title", "Pulse")
                    // The price sent is the base price last drawn, not the discounted one, with the
                    // currency of that price. Before any price is drawn it is the stored base price
                    // (default 119.0).
                    putExtra(
                        "product_price",
                        (displayedBasePrice ?: SharedPreferencesUtils.getFloat(context, "discover_section_base_price_pulse", 119.0f)).toDouble()
                    )
                    // setPulsePrice draws a price synchronously in onViewCreated, so this field is
                    // already set by the time the button can be tapped.
                    putExtra(
                        "product_currency_code",
                        displayedCurrencyCode
                    )
                }
                activity?.startActivity(intent)
            }
        }
    }

    private fun setShipToText() {
        val currentActivity = requireActivity()
        binding.llDetailsBottomShopCard.worldwideShipping.apply {
            // The text and its visibility both come from helpers on the activity, and the text is
            // hidden entirely when the helper says so.
            text = currentActivity.getProductShippingText()
            visibility = if (currentActivity.shouldHideProductShippingText()) View.GONE else View.VISIBLE
        }
    }

    /**
     * A cached cart pricing is drawn and nothing else runs. Otherwise a cart fetch starts, and the
     * stored base price (default 119.0) is drawn at once in USD so the card is never blank. A
     * later non-null result redraws with real pricing while the fragment is still added.
     */
    private fun setPulsePrice() {
        val cachedPricing = ShopifyCartPricingRepository.cachedCartPricing(
            requireContext(),
            ShopifyProductName.pulse.productName
        )
        if (cachedPricing != null) {
            setupShopifyPriceTexts(cachedPricing)
            return
        }

        ShopifyCartPricingRepository.fetchCartPricing(
            requireContext(),
            ShopifyProductName.pulse.productName
        ) { pricing ->
            if (pricing != null && isAdded) {
                setupShopifyPriceTexts(pricing)
            }
        }

        //set the fallback pricing
        val lastCachedUndiscountedPrice = SharedPreferencesUtils.getFloat(context, "discover_section_base_price_pulse", 119.0f)
        // The discount comes from the snapshot repository, applied to the stored base price under
        // the fallback product id.
        val lastCachedDiscountedPrice = ShopifyDiscountSnapshotRepository.cachedDiscountedPrice(
            lastCachedUndiscountedPrice,
            ShopifyUtil.fallbackShopifyProductGid(ShopifyProductName.pulse.productName)
        )
        // With no snapshot cached, one is fetched. On success the whole method runs again, so the
        // discount applies and a now-cached pricing can take over.
        if (ShopifyDiscountSnapshotRepository.cachedSnapshot() == null) {
            ShopifyDiscountSnapshotRepository.fetchSnapshot { snapshot ->
                if (snapshot != null && isAdded) {
                    setPulsePrice()
                }
            }
        }
        setupPriceTexts(lastCachedUndiscountedPrice, lastCachedDiscountedPrice, "USD")
    }

    /**
     * Draws the pricing's subtotal as the base price and the repository's discounted price. With
     * no snapshot cached, the same pricing is redrawn once a snapshot arrives.
     */
    private fun setupShopifyPriceTexts(pricing: ShopifyCartPricing) {
        setupPriceTexts(
            undiscountedPrice = pricing.subtotalAmount,
            discountedPrice = ShopifyCartPricingRepository.discountedPrice(requireContext(), pricing),
            currencyCode = pricing.currencyCode
        )
        if (ShopifyDiscountSnapshotRepository.cachedSnapshot() == null) {
            ShopifyDiscountSnapshotRepository.fetchSnapshot { snapshot ->
                if (snapshot != null && isAdded) {
                    setupShopifyPriceTexts(pricing)
                }
            }
        }
    }

    private fun setupPriceTexts(
        undiscountedPrice: Float,
        discountedPrice: Float,
        currencyCode: String?,
    ) {
        // Both fields are recorded before formatting, so the shop button sends exactly what was
        // last drawn.
        displayedCurrencyCode = currencyCode
        displayedBasePrice = undiscountedPrice
        val formattedUndiscountedPrice = NumberUtils.formatPriceWithCurrencyCode(
            undiscountedPrice,
            requireActivity(),
            currencyCode
        )
        // A discount shows only when it is strictly lower. For example, base 119.0 and discounted
        // 99.0 shows both; equal values fall to the else branch.
        if (discountedPrice < undiscountedPrice) {
            val formattedDiscountedPrice = NumberUtils.formatPriceWithCurrencyCode(
                discountedPrice,
                requireActivity(),
                currencyCode
            )
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.visible()
            // The view named ...ProductPrice holds the undiscounted figure, struck through, and
            // ...ProductOriginalPrice holds the discounted figure.
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text = formattedUndiscountedPrice
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(true)
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.text = formattedDiscountedPrice
        } else {
            // With no discount, the second view is hidden and the strike-through from any earlier
            // draw is removed.
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.visibility = View.GONE
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text = formattedUndiscountedPrice
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(false)
        }
    }

    /**
     * Runs on every resume. Errors are only logged, so a failed fetch leaves any existing player
     * as it is.
     */
    private fun initVimeo() {
        VimeoApiClient.instance().fetchVideo(
            PulseDataUtil.getVideoLink(),
            null,
            null,
            null,
            object : VimeoCallback<Video> {
                override fun onError(error: VimeoResponse.Error) {
                    Log.d(javaClass.simpleName, error.message)
                }

                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    // A null or empty download list gives no link, and nothing changes.
                    response.data.download?.getOrNull(0)?.link?.let { link ->
                        if (canUseFragmentView() && isResumed) {
                            mVideoLink = link
                            setupInlinePlayer(link)
                        }
                    }
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // Each resume refetches and calls setupInlinePlayer. ExoPlayer's setMediaItem resets the
        // position, so playback starts again from the beginning.
        initVimeo()
    }

    override fun onPause() {
        super.onPause()
        // The timer stops before the pause, so the label freezes at the paused position.
        stopTimer()
        player?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer stops before release so no tick reads a released player. Clearing the view's
        // player drops its reference as well.
        stopTimer()
        player?.release()
        player = null
        binding.videoPulse.player = null
    }

    /**
     * The first call builds the player and wires the listeners once. Later calls reuse that player
     * and only swap in the new media item. Playback starts at volume 0, and isMuted is set to true
     * to match.
     */
    private fun setupInlinePlayer(link: String) {
        // Returns early when the fragment is detached, since the callback may land late.
        val currentContext = context ?: return
        view ?: return
        // The listeners below are wired only when the player is built. After a destroyed view they
        // are wired again, because player is null by then.
        if (player == null) {
            player = ExoPlayer.Builder(currentContext).build()
            binding.videoPulse.player = player
            binding.videoPulse.resizeMode = 0
            player?.volume = 0f
            isMuted = true
            player?.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    // Fires on the first ready state and again whenever the player returns to
                    // ready, such as after a re-prepare. startTimer ignores calls while a tick is
                    // already scheduled.
                    if (state == Player.STATE_READY) {
                        binding.videoPulse.setBackgroundColor(Color.TRANSPARENT)
                        startTimer()
                    }
                }
            })
            binding.ivPulseSound.setOnClickListener {
                // isMuted is read before it is flipped. Starting from true, a tap sets volume 1,
                // shows the sound icon and the mute text, then sets isMuted to false.
                if (isMuted) {
                    binding.ivPulseSound.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sound, 0)
                    player?.volume = 1f // Unmute the video
                    binding.ivPulseSound.text = resources.getString(com.fendebex.commons.R.string.TAP_TO_MUTE)
                } else {
                    // Mute the video
                    binding.ivPulseSound.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_muted, 0)
                    player?.volume = 0f // Mute the video
                    binding.ivPulseSound.text = resources.getString(com.fendebex.commons.R.string.TAP_TO_UNMUTE)
                }
                // Toggle the mute state
                isMuted = !isMuted
            }
            binding.layoutVideo.setOnClickListener {
                // When offline, a dialog is shown and the click returns without stopping the timer
                // or opening anything.
                if (!ContextUtils.isConnected(context)) {
                    val dialogFragment = BasicMaterialDialog.getInstance(
                        resources.getString(com.fendebex.commons.R.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                        resources.getString(com.fendebex.commons.R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                        null,
                        getString(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE),
                        null,
                        null
                    )
                    (requireActivity() as? AppCompatActivity)?.let {
                        dialogFragment.show(it.supportFragmentManager, "no_internet")
                    }
                    return@setOnClickListener
                }
                // The timer stays stopped until the player next reaches ready, which happens after
                // the refetch on return.
                stopTimer()
                val intent = Intent().apply {
                    setClassName(requireContext(), "com.fendebex.pulse.ui.videos.PlayVideoFullActivity")
                    putExtra("VIDEO_LINK", mVideoLink)
                    putExtra("VIDEO_CLOSE_ACTION", true)
                    // The position is sent in whole seconds, for example 75,400 ms becomes 75, and
                    // 0 when there is no player.
                    putExtra("PROGRESS", ((player?.currentPosition ?: 0L) / 1000).toInt())
                }
                startActivity(intent)
            }
        }
        // Runs on both the first call and later calls, replacing the media item and starting
        // playback once prepared.
        player?.apply {
            val mediaItem = MediaItem.fromUri(link)
            setMediaItem(mediaItem)
            prepare()
            playWhenReady = true
        }
    }

    private fun canUseFragmentView(): Boolean =
        isAdded && view != null && context != null

    /**
     * Fetches the tapped link and opens the first download link full screen, without a progress
     * extra. The null checks on context and activity drop responses that arrive after detach, and
     * the inline timer keeps running.
     */
    override fun onVideoItemClicked(videoLink: String) {
        VimeoApiClient
            .instance()
            .fetchVideo(videoLink, null, null, null, object : VimeoCallback<Video> {
                override fun onError(error: VimeoResponse.Error) {
                    Log.d(javaClass.simpleName, error.message)
                }

                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    response.data.download?.firstOrNull()?.link?.let { link ->
                        context?.let { context ->
                            activity?.let {
                                val intent = Intent().apply {
                                    setClassName(context, "com.fendebex.pulse.ui.videos.PlayVideoFullActivity")
                                    putExtra("VIDEO_LINK", link)
                                    putExtra("VIDEO_CLOSE_ACTION", true)
                                }
                                it.startActivity(intent)
                            }
                        }
                    }
                }
            })
    }

    private fun setCampaignDiscountTimer() {
        // The counter is shown only when a discount campaign exists and its status is true. A null
        // status counts as false.
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            val highestPriorityCampaignStatus = MarketingCampaign.getMarketingCampaignActiveStatus(
                requireActivity(),
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity())
            )
            if (highestPriorityCampaignStatus != null && highestPriorityCampaignStatus) {
                binding.itemPulseDetailCounter.visible()
                // The background colour is set only when the campaign provides one, and the
                // countdown only starts when an end time exists.
                MarketingCampaign.activeCampaign?.halfOpacityColor?.let {
                    binding.itemPulseDetailCounter.setBackgroundColor(
                        it
                    )
                }
                MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.toLong()?.let {
                    DetailsScreenDiscountCounter.startCounter(
                        binding.itemPulseDetailCounter,
                        it
                    )
                }
            }
        }
    }

    /**
     * The runnable reposts itself every 1000 ms until stopTimer removes it. It keeps rescheduling
     * even while player is null and simply skips the update.
     */
    private fun startTimer() {
        if (timerHandler == null) {
            timerHandler = android.os.Handler(android.os.Looper.getMainLooper())
        }
        if (timerRunnable == null) {
            timerRunnable = object : Runnable {
                override fun run() {
                    player?.let {
                        val currentTime = it.currentPosition
                        // For example, 125,300 ms gives 2 minutes and 125 - 120 = 5 seconds, shown
                        // as "2:05". Minutes do not roll into hours, so 3,725,000 ms shows
                        // "62:05".
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(currentTime)
                        val seconds =
                            TimeUnit.MILLISECONDS.toSeconds(currentTime) - TimeUnit.MINUTES.toSeconds(minutes)
                        val timeString = String.format("%d:%02d", minutes, seconds)
                        binding.tvVideoTimer.text = timeString
                    }
                    timerHandler?.postDelayed(this, 1000) // Schedule the next update after 1 second
                }
            }
            // The first update posts immediately, without waiting a second.
            timerHandler?.post(timerRunnable!!) // Start the timer
        }
    }

    /**
     * Removes the pending tick and clears the runnable so the next startTimer builds and posts a
     * new one. The handler is kept.
     */
    private fun stopTimer() {
        timerRunnable?.let { timerHandler?.removeCallbacks(it) }
        timerRunnable = null
    }
}
