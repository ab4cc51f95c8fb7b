/*
 * Builds a product detail screen for the earplugs with image and review carousels, an animated
 * image, gradient feature labels, a price card, a campaign countdown and a muted inline video. The
 * price comes from cached cart pricing if there is any; otherwise a fallback price from
 * preferences is shown while fetches run, and the price is drawn again when their results arrive.
 * The last displayed base price and currency are passed on by the shop button. On each resume a
 * Vimeo video link is fetched and fed to one lazily built ExoPlayer, whose ready state starts a
 * once-per-second elapsed-time label; pausing stops the label and the playback, and destroying the
 * view releases the player.
 */
package com.fendebex.home.ui.details.minuendo.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.shopify.sample.core.pricing.ShopifyCartPricing
import com.shopify.sample.core.pricing.ShopifyCartPricingRepository
import com.shopify.sample.core.pricing.ShopifyDiscountSnapshotRepository
import com.fendebex.commons.R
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
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.WebUtils
import com.fendebex.home.databinding.FragmentDetailMinuendoBinding
import com.fendebex.home.ui.details.minuendo.adapter.LargeImagesSliderAdapter
import com.fendebex.home.ui.details.minuendo.adapter.MediumImagesSliderAdapter
import com.fendebex.home.ui.details.minuendo.adapter.ReviewsAdapter
import com.fendebex.home.ui.details.minuendo.data.MinuendoDetailsDataUtil
import com.fendebex.home.utils.addGradientEffectToTextView
import com.fendebex.home.utils.getProductShippingText
import com.fendebex.home.utils.shouldHideProductShippingText
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse
import java.util.concurrent.TimeUnit
import kotlin.collections.getOrNull

/**
 * Acts as its own click listener only for the close button and the all-reviews text; every other
 * view gets a lambda listener.
 */
class MinuendoDetailFragment : Fragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView, so every method that touches the views must run after it;
     * onDestroyView still reads it.
     */
    lateinit var binding: FragmentDetailMinuendoBinding
    /**
     * Holds the link from the latest successful video fetch and is handed to the full-screen
     * player; it is set just before the inline player is set up with the same link.
     */
    private var mVideoLink: String? = ""
    /**
     * Stays null until a video link arrives, is built once per view, and is released and nulled in
     * onDestroyView so the next view builds a new one.
     */
    private var player: ExoPlayer? = null
    /**
     * True while the player volume is 0; the sound toggle flips it together with the volume, icon
     * and label.
     */
    var isMuted = true
    /**
     * A non-null runnable means a tick loop is posted; startTimer checks it to avoid stacking
     * loops and stopTimer clears it so the loop can start again.
     */
    private var timerHandler: Handler? = null
    private var timerRunnable: Runnable? = null

    /**
     * Written on every price render and read by the shop button; both stay null until the first
     * price is shown.
     */
    private var displayedCurrencyCode: String? = null
    private var displayedBasePrice: Float? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated without the container, so the root is not attached here and the fragment
        // manager adds it.
        binding = FragmentDetailMinuendoBinding.inflate(inflater)

        return binding.root
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)

        binding.imgBtnClose.setOnClickListener(this)
        binding.tvMinuendoDetailAllReviews.setOnClickListener(this)

        // All three carousels get the same setup: a horizontal, non-reversed linear layout, an
        // adapter, then HomeCardDetailsTouchHelper attached to the list.
        binding.rvGalleryLarge.layoutManager = LinearLayoutManager(
            requireActivity(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding.rvGalleryLarge.adapter =
            LargeImagesSliderAdapter(MinuendoDetailsDataUtil.getProductGalleryImages())

        HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryLarge)

        binding.rvGalleryMedium.layoutManager = LinearLayoutManager(
            requireActivity(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding.rvGalleryMedium.adapter =
            MediumImagesSliderAdapter(requireActivity())

        HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryMedium)

        binding.rvGalleryReviews.layoutManager = LinearLayoutManager(
            requireActivity(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding.rvGalleryReviews.adapter =
            ReviewsAdapter(
                requireActivity(),
                MinuendoDetailsDataUtil.getReviewsModel(requireActivity())
            )

        HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryReviews)

        Glide.with(requireActivity())
            .load(MinuendoDetailsDataUtil.getMinuendoDetailGif())
            .into(binding.ivMinuendoDetailGif)

        setAddToCardListener()

        // The price setup may start async fetches, and their callbacks redraw the price only while
        // the fragment is still added.
        setShipToText()
        setMinuendoPrice()

        // Two string resources joined with a single space.
        binding.tvMinuendoDetailTitleDescValueMagenetic.text =
            activity?.let {
                ContextUtils.getStringRes(
                    it,
                    R.string.MINUENDO_NEVER_LOSE_EARPLUGS
                )
            } + " " + activity?.let { ContextUtils.getStringRes(it, R.string.MINUENDO_EASY_LOCK) }

        // Each feature label gets its own two-color gradient given as a pair of hex color strings.
        binding.llItemMinuendoDetailProductFeatures.tvMinuendoFeaturesStepless.addGradientEffectToTextView(
            "#ff0739",
            "#8e3bff"
        )
        binding.llItemMinuendoDetailProductFeatures.tvMinuendoFeaturesNatural.addGradientEffectToTextView(
            "#0097ff",
            "#00fca4"
        )
        binding.llItemMinuendoDetailProductFeatures.tvMinuendoFeaturesSafe.addGradientEffectToTextView(
            "#ffd147",
            "#ff9e18"
        )
        binding.llItemMinuendoDetailProductFeatures.tvMinuendoFeaturesBatteries.addGradientEffectToTextView(
            "#ff8387",
            "#ff1f34"
        )

        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductName.text =
            ContextUtils.getStringRes(requireActivity(), R.string.HOME_PRODUCT_CARD_MINUENDO_EARPLUGS)

        // The countdown shows only for an active campaign, and the back handler is tied to this
        // view's lifecycle.
        setCampaignDiscountTimer()
        setOnBackPressedCallBack()
    }

    private fun setOnBackPressedCallBack() {
        // Enabled from creation, so it takes every back press while the view exists and finishes
        // the host activity rather than popping the fragment.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        }
        // Registered with viewLifecycleOwner so the callback is removed when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the full-screen player fetches the link again
        // and reloads the inline media item.
        initVimeo()
    }

    override fun onPause() {
        super.onPause()
        // The timer stops before the player pauses; the next ready state starts it again through
        // the player listener.
        stopTimer()
        player?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopTimer()
        // Released and nulled so later player?. calls do nothing and setupInlinePlayer builds a
        // new player; the view's reference is cleared as well.
        player?.release()
        player = null
        binding.videoMinuendo.player = null
    }

    private fun setShipToText() {

        // The shipping view is nullable on the binding; when it is absent nothing here runs.
        binding.llDetailsBottomShopCard.worldwideShipping?.also { worldwideShipping ->

            worldwideShipping.text = requireActivity().getProductShippingText()
            worldwideShipping.visibility =
                if (requireActivity().shouldHideProductShippingText()) View.GONE else View.VISIBLE
        }
    }

    private fun setMinuendoPrice() {
        // A cached cart pricing wins outright: it is drawn and the fallback path below is skipped.
        ShopifyCartPricingRepository.cachedCartPricing(
            context = requireContext(),
            productIdentifier = ShopifyProductName.minuendoearplugs.getProductName()
        )?.let {
            setupShopifyPriceTexts(it)
            return
        }

        // Results that are null or that come after the fragment is detached are dropped; a valid
        // one replaces whatever price is on screen.
        ShopifyCartPricingRepository.fetchCartPricing(
            context = requireContext(),
            productIdentifier = ShopifyProductName.minuendoearplugs.getProductName()
        ) { pricing ->
            if (pricing != null && isAdded) {
                setupShopifyPriceTexts(pricing)
            }
        }

        // Shown at once while the fetch is pending, read from preferences with 169.0 as the
        // default.
        val fallbackBasePrice = SharedPreferencesUtils.getFloat(
            context,
            "discover_section_base_price_minuendo",
            169.0f
        )
        // The discount comes from the cached snapshot, applied to the fallback price and keyed by
        // the product's fallback GID.
        val discountedPrice = ShopifyDiscountSnapshotRepository.cachedDiscountedPrice(
            fallbackBasePrice,
            ShopifyUtil.fallbackShopifyProductGid(ShopifyProductName.minuendoearplugs.getProductName())
        )

        // With no snapshot yet, one is fetched and the whole method runs again when it arrives, so
        // it can then pick up cached cart pricing if the cart fetch has filled it by then.
        if (ShopifyDiscountSnapshotRepository.cachedSnapshot() == null) {
            ShopifyDiscountSnapshotRepository.fetchSnapshot { snapshot ->
                if (snapshot != null && isAdded) {
                    setMinuendoPrice()
                }
            }
        }

        // The fallback path always labels the price in USD.
        setupPriceTexts(fallbackBasePrice, discountedPrice, "USD")
    }

    /**
     * Draws the cart subtotal against the repository's discounted price, then, if no discount
     * snapshot is cached, fetches one and redraws with the same pricing when it arrives.
     */
    private fun setupShopifyPriceTexts(pricing: ShopifyCartPricing) {
        setupPriceTexts(
            basePrice = pricing.subtotalAmount,
            discountedPrice = ShopifyCartPricingRepository.discountedPrice(
                context = requireContext(),
                pricing = pricing
            ),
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

    /**
     * Records the base price and currency for the shop button, then draws either a struck-through
     * base plus a discounted price, or the base alone.
     */
    private fun setupPriceTexts(
        basePrice: Float,
        discountedPrice: Float,
        currencyCode: String?
    ) {
        displayedCurrencyCode = currencyCode
        displayedBasePrice = basePrice
        val baseDiscoverSectionPriceFormatted =
            NumberUtils.formatPriceWithCurrencyCode(basePrice, requireActivity(), currencyCode)

        // Example: base 169.0 and discounted 135.2 leave 169.0 struck through in the price view
        // and put 135.2 in the second view; equal prices take the else branch and show no
        // discount.
        if (discountedPrice < basePrice) {
            val formattedPriceDiscount =
                NumberUtils.formatPriceWithCurrencyCode(discountedPrice, requireActivity(), currencyCode)

            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.visible()

            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text =
                baseDiscoverSectionPriceFormatted

            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(
                true
            )

            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.text =
                formattedPriceDiscount
        } else {
            // The second price view is hidden and the strike-through is removed, since a view that
            // showed a discount earlier may be drawn again.
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.visibility =
                View.GONE
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text =
                baseDiscoverSectionPriceFormatted
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(
                false
            )
        }
    }

    private fun setAddToCardListener() {
        PromotionUtils.getShopNowButtonUrl(
            context,
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductName.text.toString()
        )

        // The tap opens the shop only after the internet check passes.
        binding.llDetailsBottomShopCard.btnShopNow.setOnClickListener {

            NetworkDialogUtils.runWithInternetCheck(requireActivity()) {

                // The shop screen is opened by a class name string inside this package, so a
                // renamed class is not caught at compile time.
                val intent =
                    Intent().setClassName(
                        requireActivity().packageName,
                        "com.fendebex.pulse.ui.shop.OpenProductInShopActivity"
                    )
                // The product id is the SKU looked up in the Shopify id map under the earplugs
                // product name.
                intent.putExtra(
                    "product_id",
                    ShopifyUtil.getShopifySKU(
                        ShopifyIdMap.getShopifyMap(),
                        ShopifyProductName.minuendoearplugs.getProductName()
                    )
                )
                intent.putExtra(
                    "product_title",
                    "Minuendo earplugs"
                )
                // The price and currency extras follow what was last displayed. Before any price is
                // displayed, the price is read from preferences with the same 169.0 default as the
                // fallback display.
                intent.putExtra(
                    "product_price",
                    displayedBasePrice?.toDouble() ?: SharedPreferencesUtils.getFloat(
                        context,
                        "discover_section_base_price_minuendo",
                        169.0f
                    ).toDouble()
                )
                // Null until a price has been displayed.
                intent.putExtra(
                    "product_currency_code",
                    displayedCurrencyCode
                )
                activity?.startActivity(intent)
            }

        }
    }

    private fun initVimeo() {
        // Fetches the product video with the three optional arguments left null.
        VimeoApiClient.instance().fetchVideo(
            MinuendoDetailsDataUtil.getProductVideo(),
            null,
            null,
            null,
            object : VimeoCallback<Video> {
                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    // Only the first download entry's link is used; a missing or empty download
                    // list ends the callback silently.
                    response.data.download
                        ?.getOrNull(index = 0)
                        ?.link
                        ?.let { videoLink ->
                            if (!canUseFragmentView() || !isResumed) return@let
                            Log.d("MC_", "videoLink on video @MinuEndo = $videoLink")
                            mVideoLink = videoLink
                            setupInlinePlayer(videoLink)
                        }
                }

                // Errors are ignored, which leaves no inline video.
                override fun onError(error: VimeoResponse.Error) {
                }
            }
        )
    }

    override fun onClick(v: View?) {
        // Matches by view identity against the two views registered in onViewCreated.
        when (v) {
            binding.imgBtnClose -> {
                activity?.finish()
            }
            binding.tvMinuendoDetailAllReviews -> {
                WebUtils.loadInChromeCustomTab(
                    requireActivity(),
                    "https://www.shop.example/pages/all-reviews"
                )
            }
        }
    }

    private fun setCampaignDiscountTimer() {
        //Check  campaign is active or not
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            // The status call can return null, and only an explicit true shows the counter.
            val isActive = MarketingCampaign.getMarketingCampaignActiveStatus(
                requireActivity(),
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity())
            )
            if (isActive == true) {
                with(binding.itemMinuendoDetailCounter) {
                    visible()
                    // The background color is set only when the campaign supplies a half-opacity
                    // color.
                    MarketingCampaign.activeCampaign?.halfOpacityColor?.let {
                        setBackgroundColor(
                            it
                        )
                    }
                    MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.let {
                        // The counter view is started with the campaign end time converted to
                        // Long.
                        DetailsScreenDiscountCounter.startCounter(
                            this,
                            it.toLong()
                        )
                    }
                }
            }
        }
    }

    private fun setupInlinePlayer(videoLink: String) {
        // Returns early if the fragment has lost its context or view between the fetch and this
        // call.
        val context = context ?: return
        if (view == null) return

        // Player, listeners and click handlers are set up only on the first call per view; later
        // calls only swap the media item.
        if (player == null) {
            player = ExoPlayer.Builder(context).build().apply {
                binding.videoMinuendo.player = this
                binding.videoMinuendo.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                // Starts silent, and isMuted is set to true to match. The sound toggle flips both
                // together.
                volume = 0f
                isMuted = true
                addListener(
                    object : Player.Listener {
                        override fun onPlaybackStateChanged(state: Int) {
                            // Each time playback becomes ready, the placeholder background is
                            // cleared and the timer starts; startTimer ignores the call if a loop
                            // is already running.
                            if (state == Player.STATE_READY) {
                                binding.videoMinuendo.setBackgroundColor(Color.TRANSPARENT)
                                startTimer()
                            }
                        }
                    }
                )
            }

            binding.ivMinuendoSound.setOnClickListener {
                // Unmuting sets volume 1, the sound icon and the tap-to-mute label; muting
                // reverses all three; the flag flips afterward.
                if (isMuted) {
                    binding.ivMinuendoSound
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            0,
                            com.fendebex.home.R.drawable.ic_sound,
                            0
                        )
                    player?.volume = 1f
                    binding.ivMinuendoSound.text =
                        resources.getString(R.string.TAP_TO_MUTE)
                } else {
                    binding.ivMinuendoSound
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            0,
                            com.fendebex.home.R.drawable.ic_muted,
                            0
                        )
                    player?.volume = 0f
                    binding.ivMinuendoSound.text =
                        resources.getString(R.string.TAP_TO_UNMUTE)
                }
                isMuted = !isMuted
            }

            binding.layoutVideo.setOnClickListener {
                // With no connection, a no-internet dialog is shown instead, and only if the host
                // is an AppCompatActivity.
                if (!ContextUtils.isConnected(this@MinuendoDetailFragment.context)) {
                    val dialog = BasicMaterialDialog.getInstance(
                        resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                        resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                        null,
                        getString(R.string.GENERAL_ACKNOWLEDGE),
                        null,
                        null
                    )
                    (requireActivity() as? AppCompatActivity)?.let {
                        dialog.show(it.supportFragmentManager, "no_internet")
                    }
                    return@setOnClickListener
                }

                // The inline timer stops before the full-screen activity takes over.
                stopTimer()

                val intent = Intent().setClassName(
                    requireContext(),
                    "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                )
                intent.putExtra("VIDEO_LINK", mVideoLink)
                intent.putExtra("VIDEO_CLOSE_ACTION", true)
                // Position in whole seconds, truncated: 83500 ms gives 83; with no player it sends
                // 0.
                intent.putExtra("PROGRESS", ((player?.currentPosition ?: 0L) / 1000).toInt())
                startActivity(intent)
            }
        }

        // Runs on every call, so each resume reloads the fetched link and autoplays it once ready.
        player?.apply {
            setMediaItem(MediaItem.fromUri(videoLink))
            prepare()
            playWhenReady = true
        }
    }

    private fun canUseFragmentView(): Boolean {
        // Requires the fragment to be added and to still have both its view and its context.
        return isAdded && view != null && context != null
    }

    /**
     * Creates the main-thread handler once and posts a new loop only when none is running.
     */
    private fun startTimer() {
        if (timerHandler == null) {
            timerHandler = Handler(Looper.getMainLooper())
        }
        if (timerRunnable == null) {
            timerRunnable = object : Runnable {
                override fun run() {
                    player?.let {
                        val totalMilliseconds = it.currentPosition
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(totalMilliseconds)
                        // Seconds are what remains after whole minutes: 125000 ms gives 2 minutes
                        // and 125 - 120 = 5 seconds, shown as 2:05.
                        val seconds = TimeUnit.MILLISECONDS.toSeconds(totalMilliseconds) -
                                TimeUnit.MINUTES.toSeconds(minutes)
                        binding.tvVideoTimer.text =
                            String.format("%d:%02d", minutes, seconds)
                    }
                    // Reposts itself every second until stopTimer removes it; the label updates
                    // only while a player exists.
                    timerHandler?.postDelayed(this, 1000L)
                }
            }
            // The first tick runs right away, so the label updates without a one-second delay.
            timerHandler?.post(timerRunnable!!)
        }
    }

    private fun stopTimer() {
        // Removes any pending tick and clears the runnable; the handler is kept for reuse.
        timerRunnable?.let { runnable ->
            timerHandler?.removeCallbacks(runnable)
        }
        timerRunnable = null
    }

}
