/*
 * Shows a product detail screen for the in-ear monitors: highlighted section titles, gradient
 * feature labels, horizontal lists of musicians and reviews, a looping bundled clip and an inline
 * streamed video. Price texts come from cached or freshly fetched cart pricing and are redrawn
 * once a discount snapshot arrives. The last currency shown is handed to the shop screen together
 * with the base price. The streamed video link is fetched on every resume: the first success
 * builds the player and its handlers, and later successes only replace the media item. A
 * main-thread runnable updates the position label each second from READY until pause, full-screen
 * launch or view destruction.
 */
package com.fendebex.home.ui.details.wave.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.RawResourceDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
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
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.changePartOfTheTextToAnotherColor
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.R as CommonsR
import com.fendebex.home.R
import com.fendebex.home.databinding.FragmentWaveInEarDetailBinding
import com.fendebex.home.ui.details.core2.adapter.CoreDesignedForAllAdapter
import com.fendebex.home.ui.details.wave.adapter.ReviewsWithProfileAdapter
import com.fendebex.home.ui.details.wave.data.WaveDetailDataUtil
import com.fendebex.home.utils.addGradientEffectToTextView
import com.fendebex.home.utils.getProductShippingText
import com.fendebex.home.utils.shouldHideProductShippingText
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse
import java.util.concurrent.TimeUnit

/**
 * Holds two independent players, one for the bundled looping clip and one for the streamed clip;
 * each field is nulled after release, so later calls through ?. do nothing.
 */
class WaveInEarDetailFragment : Fragment(R.layout.fragment_wave_in_ear_detail) {
    lateinit var binding: FragmentWaveInEarDetailBinding
    private var player: ExoPlayer? = null
    private var tailorPlayer: ExoPlayer? = null
    /**
     * Starts true and is overwritten from the campaign status each time the price texts are set.
     */
    private var isCouponUnlocked = true
    /**
     * Empty until the streamed video's first download link arrives; the full-screen click handler
     * is registered only after that, so it always sends a fetched link.
     */
    private var mVideoLink = ""
    /**
     * Handler and runnable are created lazily by startTimer; stopTimer clears the runnable so the
     * next startTimer can schedule a fresh one.
     */
    private var timerHandler: Handler? = null
    private var timerRunnable: Runnable? = null
    /**
     * Null until prices are shown; the shop button forwards whatever value it holds at click time,
     * so a tap before pricing loads sends null.
     */
    private var displayedCurrencyCode: String? = null
    /**
     * Read by the sound toggle before it is flipped, so the branch taken matches the state the
     * user currently sees.
     */
    var isMuted = true
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentWaveInEarDetailBinding.inflate(inflater)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)
        binding.imgBtnClose.setOnClickListener {
            activity?.finish()
        }
        binding.btnCheckAllReviews.setOnClickListener {
            WebUtils.loadInChromeCustomTab(requireActivity(), "https://shop.example/pages/all-reviews")
        }
        // Setup order barely matters for the shop button, because it reads price and currency when
        // tapped, not when registered.
        setTitle()
        setFeaturesColors()
        setAddToCardListener()
        setShipToText()
        setWaveInEarPrice()
        setDesignedForMusicians()
        // The looping clip is prepared here and also started again by onResume, which runs after
        // this method.
        playTailorVideo()
        setCoreUserReviews()
        setOnBackPressedCallBack()
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductName.setText(
            ContextUtils.getStringRes(
                requireActivity(), CommonsR.string.WAVE_VOUCHER_TITLE
            )
        )
        // The countdown is shown only when a discount campaign is active; otherwise it keeps its
        // layout visibility.
        setCampaignDiscountTimer()
    }
    
    /**
     * Registered against the view lifecycle, so the callback is removed when the view is destroyed
     * and a recreated view registers a new one; back finishes the whole activity instead of
     * popping this fragment.
     */
    private fun setOnBackPressedCallBack() {
        val onBackPressedCallback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    activity?.finish()
                }
            }
        
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
    }
    
    
    /**
     * Each heading is built as the first string, a space, then the second string, and the
     * occurrence of the second string is recolored with the highlight color, e.g. "A B" with only
     * "B" colored.
     */
    private fun setTitle() {
        binding.itemDetailAdjustable.changePartOfTheTextToAnotherColor(
            "${resources.getString(CommonsR.string.WAVE_IER_ENGINEERED_MUSICIANS_TITLE)} ${
                resources.getString(CommonsR.string.WAVE_IER_PRECISION_BEAT_TITLE)
            }", resources.getString(CommonsR.string.WAVE_IER_PRECISION_BEAT_TITLE),
            CommonsR.color.defaultHighlightColorLight
        )
        binding.tvAudioClearity.changePartOfTheTextToAnotherColor(
            "${resources.getString(CommonsR.string.WAVE_IER_EXCEPTIONAL_CLARITY_TITLE)} ${
                resources.getString(CommonsR.string.WAVE_IER_HEAR_NUANCE_TITLE)
            }", resources.getString(CommonsR.string.WAVE_IER_HEAR_NUANCE_TITLE),
            CommonsR.color.defaultHighlightColorLight
        )
        binding.tvWaveListeningTitle.changePartOfTheTextToAnotherColor(
            "${resources.getString(CommonsR.string.WAVE_IER_GREAT_LISTENING_TITLE)} ${
                resources.getString(
                    CommonsR.string.WAVE_IER_GREAT_MAKING_TITLE
                )
            }", resources.getString(CommonsR.string.WAVE_IER_GREAT_MAKING_TITLE),
            CommonsR.color.defaultHighlightColorLight
        )
        binding.tvBlockOutNoiseTitle.changePartOfTheTextToAnotherColor(
            "${resources.getString(CommonsR.string.WAVE_IER_BLOCK_NOISE_TITLE)} ${
                resources.getString(
                    CommonsR.string.WAVE_IER_PROTECT_EARS_TITLE
                )
            }", resources.getString(CommonsR.string.WAVE_IER_PROTECT_EARS_TITLE),
            CommonsR.color.defaultHighlightColorLight
        )
        binding.tvTailorTitle.changePartOfTheTextToAnotherColor(
            "${resources.getString(CommonsR.string.WAVE_IER_TAILORED_EARS_TITLE)} ${
                resources.getString(
                    CommonsR.string.WAVE_IER_COMFORT_HOURS_TITLE
                )
            }", resources.getString(CommonsR.string.WAVE_IER_COMFORT_HOURS_TITLE),
            CommonsR.color.defaultHighlightColorLight
        )
        binding.tvStudioTitle.changePartOfTheTextToAnotherColor(
            "${resources.getString(CommonsR.string.WAVE_IER_STUDIO_CABLE_TITLE)} ${
                resources.getString(
                    CommonsR.string.WAVE_IER_FREEDOM_ROAM_TITLE
                )
            }", resources.getString(CommonsR.string.WAVE_IER_FREEDOM_ROAM_TITLE),
            CommonsR.color.defaultHighlightColorLight
        )
        binding.tvCableTitle.changePartOfTheTextToAnotherColor(
            "${resources.getString(CommonsR.string.WAVE_IER_CABLE_DETACHES_TITLE)} ${
                resources.getString(
                    CommonsR.string.WAVE_IER_QUALITY_PERSISTS_TITLE
                )
            }", resources.getString(CommonsR.string.WAVE_IER_QUALITY_PERSISTS_TITLE),
            CommonsR.color.defaultHighlightColorLight
        )
        binding.tvResTitle.changePartOfTheTextToAnotherColor(
            "${resources.getString(CommonsR.string.WAVE_IER_SWEAT_RESISTANT_TITLE)} ${
                resources.getString(
                    CommonsR.string.WAVE_IER_GROOVE_ON_TITLE
                )
            }", resources.getString(CommonsR.string.WAVE_IER_GROOVE_ON_TITLE),
            CommonsR.color.defaultHighlightColorLight
        )
        binding.tvAccessoriesTitle.changePartOfTheTextToAnotherColor(
            "${resources.getString(CommonsR.string.WAVE_IER_ACCESSORIES_INCLUDED_TITLE)} ${
                resources.getString(
                    CommonsR.string.WAVE_IER_MONITORS_ADAPT_TITLE
                )
            }", resources.getString(CommonsR.string.WAVE_IER_MONITORS_ADAPT_TITLE),
            CommonsR.color.defaultHighlightColorLight
        )
    }
    
    /**
     * Applies a two-color gradient, given as start and end hex strings, to each feature label.
     */
    private fun setFeaturesColors() {
        binding.llItemWaveDetailProductFeatures.tvZeroLatency.addGradientEffectToTextView(
            "#ff0739", "#8e3bff"
        )
        binding.llItemWaveDetailProductFeatures.tvAudio.addGradientEffectToTextView(
            "#e67702", "#ff4700"
        )
        binding.llItemWaveDetailProductFeatures.tvErgonomic.addGradientEffectToTextView(
            "#0097FF", "#00FCA4"
        )
        binding.llItemWaveDetailProductFeatures.tvNoise.addGradientEffectToTextView(
            "#ffd147", "#ff9e18"
        )
        binding.llItemWaveDetailProductFeatures.tvAccessories.addGradientEffectToTextView(
            "#ff8387", "#ff1f34"
        )
    }
    
    /**
     * Horizontal list fed from static data, with the touch helper attached after the adapter is
     * set.
     */
    private fun setDesignedForMusicians() {
        binding.rvMusicians.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvMusicians.adapter =
            CoreDesignedForAllAdapter(requireActivity(), WaveDetailDataUtil.designedForAllData)
        HomeCardDetailsTouchHelper.attachTo(binding.rvMusicians)
    }
    
    /**
     * Reviews are built from the activity context, so their resources resolve against the current
     * configuration.
     */
    private fun setCoreUserReviews() {
        binding.rvReviews.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvReviews.adapter =
            ReviewsWithProfileAdapter(
                requireActivity(),
                WaveDetailDataUtil.getReviewsModel(requireActivity())
            )
    }
    
    /**
     * Loops the bundled raw video with REPEAT_MODE_ONE and starts it once it is ready; a new
     * player is built each time the view is created, and onDestroyView releases it.
     */
    private fun playTailorVideo() {
        tailorPlayer = ExoPlayer.Builder(requireActivity()).build()
        binding.videoTailor.player = tailorPlayer
        val rawDataSourceUri: Uri = RawResourceDataSource.buildRawResourceUri(R.raw.video_wave_tailor)
        val videoItem = MediaItem.fromUri(rawDataSourceUri)
        tailorPlayer?.setMediaItem(videoItem)
        tailorPlayer?.repeatMode =  Player.REPEAT_MODE_ONE
        tailorPlayer?.prepare()
        tailorPlayer?.playWhenReady = true
    }
    
    
    /**
     * Launches the shop screen by class name with the product id looked up from the id map, a
     * fixed title, the base price as a Double and the current currency code; the launch runs
     * inside NetworkDialogUtils.runWithInternetCheck.
     */
    private fun setAddToCardListener() {
        binding.llDetailsBottomShopCard.btnShopNow.setOnClickListener {
            NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                val intent: Intent =
                    Intent().setClassName(
                        requireActivity().packageName,
                        "com.fendebex.pulse.ui.shop.OpenProductInShopActivity"
                    )
                intent.putExtra(
                    "product_id",
                    ShopifyUtil.getShopifySKU(
                        ShopifyIdMap.getShopifyMap(),
                        ShopifyProductName.wave.productName
                    )
                )
                intent.putExtra("product_title", "Wave in-ear monitors")
                // Read from the cache at click time, so pricing fetched after the screen opened is
                // still used; falls back to 99 when nothing is cached.
                intent.putExtra("product_price", getWaveInEarBasePrice().toDouble())
                intent.putExtra(
                    "product_currency_code",
                    displayedCurrencyCode
                )
                activity?.startActivity(intent)
            }
        }
    }

    private fun setShipToText() {
        // The binding field is nullable, so when the layout has no such view the method returns
        // without touching anything.
        val shippingText = binding.llDetailsBottomShopCard.worldwideShipping ?: return
        shippingText.text = requireActivity().getProductShippingText()
        shippingText.visibility =
            if (requireActivity().shouldHideProductShippingText()) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }
    
/**
 * Uses cached pricing synchronously when present; otherwise it requests pricing and applies the
 * result only if it is non-null and the view still exists, so a failed fetch leaves the price
 * texts as inflated.
 */
private fun setWaveInEarPrice() {
    val cached = ShopifyCartPricingRepository.cachedCartPricing(
        requireContext(),
        ShopifyProductName.wave.productName
    )
    if (cached == null) {
        ShopifyCartPricingRepository.fetchCartPricing(
            requireContext(),
            ShopifyProductName.wave.productName
        ) { pricing ->
            if (pricing != null && view != null) {
                setupShopifyPriceTexts(pricing)
            }
        }
        return
    }

    setupShopifyPriceTexts(cached)
}

/**
 * Shows prices right away with whatever discount is currently known; if no discount snapshot is
 * cached, it fetches one and reruns itself with the same pricing while still added, and that rerun
 * checks the cache again before any further fetch.
 */
private fun setupShopifyPriceTexts(pricing: ShopifyCartPricing) {
    val discountedPrice =
        ShopifyCartPricingRepository.discountedPrice(requireContext(), pricing)
    setupPriceTexts(pricing.subtotalAmount, discountedPrice, pricing.currencyCode)

    // Refresh the prices once the discount snapshot is available
    if (ShopifyDiscountSnapshotRepository.cachedSnapshot() == null) {
        ShopifyDiscountSnapshotRepository.fetchSnapshot { snapshot ->
            if (snapshot != null && isAdded) {
                setupShopifyPriceTexts(pricing)
            }
        }
    }
}

/**
 * Falls back to 99 in the display currency of nothing cached, e.g. when the shop button is tapped
 * before the first pricing fetch completes.
 */
private fun getWaveInEarBasePrice(): Float =
    ShopifyCartPricingRepository.cachedCartPricing(
        requireContext(),
        ShopifyProductName.wave.productName
    )?.subtotalAmount ?: 99f

/**
 * Shows the struck-through full price plus the discounted price only when discountedPrice is
 * strictly lower. E.g. with price 99 and discounted 79, the view named OriginalPrice becomes
 * visible and shows 79 while the price view shows 99 struck through; with 99 and 99, OriginalPrice
 * is hidden and 99 appears without a strike.
 */
private fun setupPriceTexts(
        price: Float,
        discountedPrice: Float,
    currencyCode: String? = null
) {
    // Stored so the shop intent sends the same currency the user was shown.
    displayedCurrencyCode = currencyCode
        isCouponUnlocked = isCouponUnlocked()
    val formattedPrice =
        NumberUtils.formatPriceWithCurrencyCode(price, requireActivity(), currencyCode)
    if (discountedPrice < price) {
        val formattedDiscountedPrice = NumberUtils.formatPriceWithCurrencyCode(
            discountedPrice,
            requireActivity(),
            currencyCode
        )
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.visible()
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text =
            formattedPrice
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(
            true
        )
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.text =
            formattedDiscountedPrice
    } else {
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.visibility =
            View.GONE
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text =
            formattedPrice
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(
            false
        )
    }
}

/**
 * A null campaign status counts as false.
 */
private fun isCouponUnlocked(): Boolean =
        MarketingCampaign.getMarketingCampaignActiveStatus(
            requireActivity(),
            MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity())
        ) ?: false
    
    
    /**
     * Asks Vimeo for the product video and uses its first download link. The callback may arrive
     * after the fragment left the resumed state, so the link is applied only while the view exists
     * and the fragment is resumed. Errors are ignored, leaving the inline player as it was.
     */
    private fun initVimeo() {
        VimeoApiClient.instance().fetchVideo(WaveDetailDataUtil.productVideo,
            null /* fields to fetch, may be null. */,
            null /* request parameters, may be null. */,
            null,
            object : VimeoCallback<Video> {
                override fun onSuccess(vimeoResponse: VimeoResponse.Success<Video>) {
                    val video: Video? = vimeoResponse.data
                    video?.download?.getOrNull(0)?.link?.let { link ->
                        if (canUseFragmentView() && isResumed) {
                            mVideoLink = link
                            setupInlinePlayer(link)
                        }
                    }

                }
                
                override fun onError(vimeoResponse: VimeoResponse.Error) {
                }
            })
    }
    

    /**
     * Builds the player, its listener and click handlers only on the first call for a view; every
     * call, including those after later resumes, replaces the media item with the given URL and
     * prepares it again.
     */
    private fun setupInlinePlayer(videoUrl: String) {
        val context = context ?: return
        if (view == null) return
        
        if (player == null) {
            player = ExoPlayer.Builder(context).build()
            binding.video.player = player
            binding.video.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            
            // Initiall muted
            player?.volume = 0f
            isMuted = true
            
            // Clears the video background and starts the position label each time playback reaches
            // READY; startTimer ignores the call while a runnable is already scheduled.
            player?.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    if (state == Player.STATE_READY) {
                        binding.video.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                        startTimer()
                    }
                }
            })
            
            // Flips the volume between 0 and 1 and swaps icon and label; isMuted is toggled after
            // the update so the branch reads the previous state.
            binding.ivSound.setOnClickListener {
                if (isMuted) {
                    binding.ivSound.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sound, 0)
                    player?.volume = 1f
                    binding.ivSound.text = resources.getString(CommonsR.string.TAP_TO_MUTE)
                } else {
                    binding.ivSound.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_muted, 0)
                    player?.volume = 0f
                    binding.ivSound.text = resources.getString(CommonsR.string.TAP_TO_UNMUTE)
                }
                isMuted = !isMuted
            }

            // Offline taps only show a dialog. Otherwise the timer stops and the full-screen
            // activity receives the link and the current position in whole seconds, e.g. 12345 ms
            // becomes 12.
            binding.layoutVideo.setOnClickListener {
                if (!ContextUtils.isConnected(this@WaveInEarDetailFragment.context)) {
                    val materialDialog: BasicMaterialDialog =
                        BasicMaterialDialog.getInstance(getResources().getString(CommonsR.string.GENERAL_ALERT_TITLE_NO_INTERNET), getResources().getString(
                            CommonsR.string.GENERAL_ALERT_MESSAGE_NO_INTERNET), null, getString(
                            CommonsR.string.GENERAL_ACKNOWLEDGE))
                    (requireActivity() as? AppCompatActivity)?.let {
                        materialDialog.show(it.getSupportFragmentManager(), "no_internet")
                    }
                    return@setOnClickListener
                }
                stopTimer()
                val playVideoIntent = Intent().setClassName(
                    requireContext(),
                    "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                )
                playVideoIntent.putExtra("VIDEO_LINK", mVideoLink)
                playVideoIntent.putExtra("VIDEO_CLOSE_ACTION", true)
                playVideoIntent.putExtra("PROGRESS", ((player?.currentPosition ?: 0L) / 1000).toInt())
                startActivity(playVideoIntent)
            }
        }
        
        // Runs for both new and existing players, so each successful fetch restarts the clip from
        // the new media item.
        player?.apply {
            setMediaItem(MediaItem.fromUri(videoUrl))
            prepare()
            playWhenReady = true
        }
    }
        
    /**
     * True only while attached with a live view and context; checked before async callbacks touch
     * the bindings.
     */
    private fun canUseFragmentView(): Boolean =
            isAdded && view != null && context != null
    
    /**
     * Resumes the looping clip and refetches the streamed link on every resume; the inline player
     * restarts through that fetch rather than through a direct play call.
     */
    override fun onResume() {
        super.onResume()
        tailorPlayer?.play()
        initVimeo()
    }

    /**
     * Stops position updates and pauses both players; nothing is released here, so resuming reuses
     * the same players.
     */
    override fun onPause() {
        super.onPause()
        stopTimer()
        player?.pause()
        tailorPlayer?.pause()
    }
    
    /**
     * Releases both players and detaches them from their views; nulling the fields makes later ?.
     * calls do nothing and lets setupInlinePlayer build a new player for a recreated view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopTimer()
        player?.release()
        player = null
        binding.video.player = null
        
        tailorPlayer?.release()
        tailorPlayer = null
        binding.videoTailor.player = null
    }
    
    /**
     * Shows the counter only when a discount campaign exists and its unveiled status is exactly
     * true. The background uses the campaign's half-opacity color, and when the campaign has no
     * end time the counter stays visible but is not started.
     */
    private fun setCampaignDiscountTimer() {

        if (MarketingCampaign.isAnyDiscountCampaignAvailable() && MarketingCampaign.getMarketingCampaignActiveStatus(
                requireActivity(),
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity())
            ) == true
        ) {
            binding.itemDetailCounter.visible()
            MarketingCampaign.activeCampaign?.let {
                binding.itemDetailCounter.setBackgroundColor(it.getHalfOpacityColor())
            }
            MarketingCampaign.activeCampaign?.let {
                DetailsScreenDiscountCounter.startCounter(
                    binding.itemDetailCounter,
                    it.getEndTimeForCampaign() ?: return@let
                )
            }
        }
    }
    
    /**
     * Lazily creates a main-looper handler and posts the first tick immediately; while a runnable
     * exists, further calls do nothing, so repeated READY events do not stack updates.
     */
    private fun startTimer() {
        if (timerHandler == null) timerHandler = Handler(Looper.getMainLooper())
        if (timerRunnable == null) {
            // Updates the playback position label once per second
            timerRunnable = object : Runnable {
                override fun run() {
                    player?.let {
                        val ms = it.currentPosition
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(ms)
                        // E.g. 125000 ms gives 2 minutes, then 125 - 120 = 5 seconds, shown as
                        // 2:05.
                        val seconds = TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(minutes)
                        binding.tvVideoTimer.text = String.format("%d:%02d", minutes, seconds)
                    }
                    // Reschedules itself every second until stopTimer removes it, and keeps
                    // posting even while player is null.
                    timerHandler?.postDelayed(this, 1000)
                }
            }
            timerHandler?.post(timerRunnable!!)
        }
    }

    /**
     * Removing the pending callback ends the chain, and clearing the runnable lets the next
     * startTimer build a new one.
     */
    private fun stopTimer() {
        timerRunnable?.let { timerHandler?.removeCallbacks(it) }
        timerRunnable = null
    }
}
