/*
 * Builds a product detail screen: it colours part of each section title, tints feature labels with
 * gradients, renders prices and a campaign countdown, and plays a muted inline video with a
 * running position label. onViewCreated wires the static UI and starts two background lookups: the
 * cart price and the download link for a full-screen review video. onResume fetches the inline
 * video link through initVimeo, and setupInlinePlayer then creates or reuses one ExoPlayer.
 * onPause and onDestroyView stop the one-second timer and pause or release that player. The price
 * code records the currency in displayedCurrencyCode, and the shop button reads it later; several
 * other activities are launched by class-name strings with extras.
 */
package com.fendebex.home.ui.details.wave_pro.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import com.shopify.sample.core.pricing.ShopifyCartPricing
import com.shopify.sample.core.pricing.ShopifyCartPricingRepository
import com.shopify.sample.core.pricing.ShopifyDiscountSnapshotRepository
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.shopify.ShopifyIdMap
import com.fendebex.commons.campaigns.shopify.ShopifyProductName
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.NumberUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.changePartOfTheTextToAnotherColor
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.home.R
import com.fendebex.commons.R as CommonsR
import com.fendebex.home.databinding.FragmentWaveProDetailBinding
import com.fendebex.home.ui.details.wave_pro.data.WaveProDetailDataUtil
import com.fendebex.home.utils.addGradientEffectToTextView
import com.fendebex.home.utils.getProductShippingText
import com.fendebex.home.utils.shouldHideProductShippingText
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse
import java.util.concurrent.TimeUnit

/**
 * The view comes from the binding inflated in onCreateView. Because that method is overridden, the
 * layout id passed to the constructor is not what inflates the view.
 */
class WaveInProDetailFragment : Fragment(R.layout.fragment_wave_pro_detail) {

    /**
     * Set only in onCreateView, so any access before that throws. It is not cleared in
     * onDestroyView, which is why the async callbacks below check view or isAdded before touching
     * it.
     */
    lateinit var binding : FragmentWaveProDetailBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent; the returned root is attached by the fragment container.
        binding = FragmentWaveProDetailBinding.inflate(inflater)
        return binding.root
    }

    /**
     * Recomputed from the campaign status on every price render; the initial true is overwritten
     * once any price is shown.
     */
    private var isCouponUnlocked : Boolean = true
    /**
     * Stays null until a price has been rendered, and is passed to the shop activity as is,
     * possibly null.
     */
    private var displayedCurrencyCode: String? = null

    /**
     * Empty until initVimeo succeeds; the inline video tap sends whatever value it holds at tap
     * time.
     */
    private var mVideoLink: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Differentiate content for different SystemBar
        SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)

        // Set Back Button on ToolBar
        binding.imgBtnClose.setOnClickListener {
            // Closing finishes the whole host activity rather than popping this fragment.
            activity?.finish()
        }

        setTitle()
        setFeaturesColors()

        // The listener reads the cached price at click time, so it still works when pricing
        // arrives after setup.
        setAddToCardListener()
        setShipToText()
        // May render synchronously from cache or later from a network callback.
        setWaveProPrice()

        // Set Back Button Inside Fragment
        setOnBackPressedCallBack()

        binding
            .llDetailsBottomShopCard
            .txtDiscoverDetailCallToActionProductName
            .text = ContextUtils.getStringRes(
                requireActivity(),
                CommonsR.string.WAVE_VOUCHER_TITLE
        )
        // Shows the counter only when a discount campaign is active and unveiled.
        setCampaignDiscountTimer()
        // Starts the link lookup early so that a tap on the full-screen video can launch without
        // waiting.
        prefetchReviewFullscreenVideo()

        binding.btnGoToWebVersion.setOnClickListener {
            NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                WebUtils.loadInChromeCustomTab(
                    requireActivity(),
                    "https://www.shop.example/products/wave-pro-in-ear-monitors"
                )
            }
        }

        binding.layoutVideoFull.setOnClickListener {
            openReviewFullscreenVideo()
        }
    }

    private fun setOnBackPressedCallBack() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        }

        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed and
        // cannot finish the activity afterwards.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    // Returns the non-blank text after the earliest clause delimiter, or null if there is none.
    private fun extractSecondClause(text: String): String? {
        // A later delimiter wins only with a strictly smaller index, so at equal positions the
        // first listed one ("。" before "。 ") is kept. Only the first occurrence of each delimiter
        // is checked. Example: for "Pure sound. Zero lag, anywhere", ". " sits at 10 and ", " at
        // 20, so the result is "Zero lag, anywhere". For "Title.\n" every match leaves empty text,
        // so the result is null.
        val delimiters = listOf(". ", ".\n", "。", "。 ", "。\n", ", ", ",\n", "，", "， ", "，\n", "\n")
        var earliestIndex = Int.MAX_VALUE
        var secondClause: String? = null
        for (d in delimiters) {
            val idx = text.indexOf(d)
            if (idx in 0 until earliestIndex) {
                val rest = text.substring(idx + d.length).trim()
                if (rest.isNotEmpty()) {
                    earliestIndex = idx
                    secondClause = rest
                }
            }
        }
        return secondClause
    }

    private fun applySecondClauseHighlight(textView: TextView, fullText: String) {
        // Titles with no second clause keep their plain text and colour.
        val secondClause = extractSecondClause(fullText) ?: return
        textView.changePartOfTheTextToAnotherColor(
            fullText = fullText,
            partText = secondClause,
            colorResId = CommonsR.color.defaultHighlightColorLight
        )
    }

    /**
     * Each title view gets its string's second clause recoloured with the shared highlight colour.
     */
    private fun setTitle() {
        binding.itemDetailAdjustable.let { textView ->
            applySecondClauseHighlight(textView, getString(CommonsR.string.SHOP_COLLECTION_WAVE_PRO_SUBTITLE))
        }
        binding.tvLargeFeature1Title.let { textView ->
            applySecondClauseHighlight(textView, getString(CommonsR.string.WAVE_PRO_IEM_LARGE_FEATURE_1_TITLE))
        }
        binding.tvAudioClearity.let { textView ->
            applySecondClauseHighlight(textView, getString(CommonsR.string.WAVE_PRO_IEM_LARGE_FEATURE_2_TITLE))
        }
        binding.tvWaveListeningTitle.let { textView ->
            applySecondClauseHighlight(textView, getString(CommonsR.string.WAVE_PRO_IEM_LARGE_FEATURE_3_TITLE))
        }
        binding.tvBlockOutNoiseTitle.let { textView ->
            applySecondClauseHighlight(textView, getString(CommonsR.string.WAVE_PRO_IEM_LARGE_FEATURE_4_TITLE))
        }
        binding.tvTailorTitle.let { textView ->
            applySecondClauseHighlight(textView, getString(CommonsR.string.WAVE_PRO_IEM_LARGE_FEATURE_5_TITLE))
        }
        binding.tvStudioTitle.let { textView ->
            applySecondClauseHighlight(textView, getString(CommonsR.string.WAVE_PRO_IEM_LARGE_FEATURE_6_TITLE))
        }
        binding.tvCableTitle.let { textView ->
            applySecondClauseHighlight(textView, getString(CommonsR.string.WAVE_PRO_IEM_LARGE_FEATURE_7_TITLE))
        }
        binding.tvResTitle.let { textView ->
            applySecondClauseHighlight(textView, getString(CommonsR.string.WAVE_PRO_IEM_LARGE_FEATURE_8_TITLE))
        }
        binding.tvAccessoriesTitle.let { textView ->
            applySecondClauseHighlight(textView, getString(CommonsR.string.WAVE_PRO_IEM_LARGE_FEATURE_9_TITLE))
        }
        binding.tvRealReviewsTitle.let { textView ->
            applySecondClauseHighlight(textView, getString(CommonsR.string.WAVE_PRO_IEM_LARGE_FEATURE_10_TITLE))
        }
    }

    private fun setFeaturesColors() {
        // Each feature label gets its own start and end colour, passed as hex strings.
        binding.llItemWaveDetailProductFeatures.tvZeroLatency.addGradientEffectToTextView(
            startColor = "#ff0739",
            endColor = "#8e3bff"
        )

        binding.llItemWaveDetailProductFeatures.tvAudio.addGradientEffectToTextView(
            startColor = "#e67702",
            endColor = "#ff4700"
        )

        binding.llItemWaveDetailProductFeatures.tvErgonomic.addGradientEffectToTextView(
            startColor = "#0097FF",
            endColor = "#00FCA4"
        )

        binding.llItemWaveDetailProductFeatures.tvNoise.addGradientEffectToTextView(
            startColor = "#ffd147",
            endColor = "#ff9e18"
        )

        binding.llItemWaveDetailProductFeatures.tvAccessories.addGradientEffectToTextView(
            startColor = "#ff8387",
            endColor = "#ff1f34"
        )
    }

    private var mReviewFullscreenVideoLink: String = ""

    /**
     * Stores the first download link for the review video. Errors are ignored and leave the link
     * empty, and openReviewFullscreenVideo retries in that case. The callback only writes a field,
     * so it does not need the view.
     */
    private fun prefetchReviewFullscreenVideo() {
        VimeoApiClient.instance().fetchVideo(
            WaveProDetailDataUtil.fullscreenReviewVideoUrl,
            null,
            null,
            null,
            object : VimeoCallback<Video> {
                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    response.data.download?.getOrNull(0)?.link?.let {
                        mReviewFullscreenVideoLink = it
                    }
                }

                override fun onError(error: VimeoResponse.Error) {}
            }
        )
    }

    private fun openReviewFullscreenVideo() {
        // The offline dialog is shown only when the host is an AppCompatActivity; otherwise the
        // tap does nothing.
        if (!ContextUtils.isConnected(requireContext())) {
            BasicMaterialDialog.getInstance(
                resources.getString(CommonsR.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                resources.getString(CommonsR.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                null,
                getString(CommonsR.string.GENERAL_ACKNOWLEDGE)
            ).apply {
                (requireActivity() as? AppCompatActivity)?.let {
                    show(it.supportFragmentManager, "no_internet")
                }
            }
            return
        }

        // No link yet: a new fetch is started and this tap opens nothing, so the user must tap
        // again once the fetch succeeds.
        if (mReviewFullscreenVideoLink.isBlank()) {
            prefetchReviewFullscreenVideo()
            return
        }

        // The target activity is named by a string, so the class name and the extra keys must
        // match the receiving activity.
        Intent().apply {
            setClassName(
                requireContext(),
                "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
            )
            putExtra("VIDEO_LINK", mReviewFullscreenVideoLink)
            putExtra("VIDEO_CLOSE_ACTION", true)
            // Position in seconds, the same unit the inline video tap sends; 0 starts from the
            // beginning.
            putExtra("PROGRESS", 0)
        }.also {
            startActivity(it)
        }
    }

    private fun setAddToCardListener() {
        binding.llDetailsBottomShopCard.btnShopNow.setOnClickListener {
            NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                // Falls back to the other product's SKU if the first has no entry in the map. If
                // both are missing, the extra is put as null.
                val product =
                    ShopifyUtil.getShopifySKU(
                        ShopifyIdMap.shopifyMap,
                        ShopifyProductName.wavePro.productName
                    )
                        ?: ShopifyUtil.getShopifySKU(
                            ShopifyIdMap.shopifyMap,
                            ShopifyProductName.wave.productName
                        )
                Intent()
                    .setClassName(
                        requireActivity().packageName,
                        "com.fendebex.pulse.ui.shop.OpenProductInShopActivity"
                    ).apply {
                        putExtra("product_id", product)
                        putExtra("product_title", getString(CommonsR.string.SHOP_COLLECTION_WAVE_PRO_TITLE))
                        // Uses the cached subtotal at click time, or the fixed 349.00 fallback
                        // when nothing is cached, and sends it as a Double.
                        putExtra("product_price", getWaveProBasePrice().toDouble())
                        putExtra("product_currency_code", displayedCurrencyCode)
                    }.also {
                        activity?.startActivity(it)
                    }
            }
        }
    }

    private fun setShipToText() {
        // A safe call is used because the binding exposes this view as nullable, so the block is
        // skipped when the layout lacks it.
        binding.llDetailsBottomShopCard.worldwideShipping?.apply {
            text = requireActivity().getProductShippingText()
            visibility = if (requireActivity().shouldHideProductShippingText()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    private fun setWaveProPrice() {
        // Cache first. On a miss, the fetch callback renders only when a price came back and the
        // view still exists; otherwise the layout's default price text stays.
        val cachedPricing = ShopifyCartPricingRepository.cachedCartPricing(
            context = requireContext(),
            productIdentifier = ShopifyProductName.wavePro.productName
        )
        if (cachedPricing == null) {
            ShopifyCartPricingRepository.fetchCartPricing(
                context = requireContext(),
                productIdentifier = ShopifyProductName.wavePro.productName
            ) { pricing ->
                pricing?.let {
                    if (view != null) {
                        setupShopifyPriceTexts(it)
                    }
                }
            }
            return
        }
        setupShopifyPriceTexts(cachedPricing)
    }

    private fun setupShopifyPriceTexts(pricing: ShopifyCartPricing) {
        val basePrice = pricing.subtotalAmount
        // The discount is resolved by the repository. If no discount snapshot is cached yet, the
        // value shown first may be replaced by the re-render below.
        val discountedPrice = ShopifyCartPricingRepository.discountedPrice(requireContext(), pricing)
        setupPriceTexts(basePrice, discountedPrice, pricing.currencyCode)
        if (ShopifyDiscountSnapshotRepository.cachedSnapshot() == null) {
            // Re-renders once the snapshot arrives and the fragment is still added. The re-render
            // repeats this check, so it fetches again only if the repository did not cache the
            // snapshot.
            ShopifyDiscountSnapshotRepository.fetchSnapshot { snapshot ->
                if (snapshot != null && isAdded) {
                    setupShopifyPriceTexts(pricing)
                }
            }
        }
    }

    /**
     * Read fresh on each call, so it reflects pricing fetched after the screen opened.
     */
    private fun getWaveProBasePrice(): Float {
        return ShopifyCartPricingRepository.cachedCartPricing(
            context = requireContext(),
            productIdentifier = ShopifyProductName.wavePro.productName
        )?.subtotalAmount ?: 349.00F
    }

    private fun setupPriceTexts(basePrice: Float, discountedPrice: Float, currencyCode: String? = null) {
        displayedCurrencyCode = currencyCode
        isCouponUnlocked = isCouponUnlocked()
        val formattedBase = NumberUtils.formatPriceWithCurrencyCode(basePrice, requireActivity(), currencyCode)
        // With a discount, the "Price" view shows the base struck through and the "OriginalPrice"
        // view shows the sale price. Example: base 349 and discounted 299 show 349 struck and 299
        // beside it; equal values take the else branch. The else branch does not change the second
        // view's visibility.
        if (discountedPrice < basePrice) {
            val formattedSale = NumberUtils.formatPriceWithCurrencyCode(discountedPrice, requireActivity(), currencyCode)
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.visible()
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text = formattedBase
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(true)
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.text = formattedSale
        } else {
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text = formattedBase
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(false)
        }
    }

    private fun isCouponUnlocked(): Boolean {
        val couponCampaignActiveStatus =
            MarketingCampaign.getMarketingCampaignActiveStatus(
                requireActivity(),
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
                    requireActivity()
                )
            )
        // A null status counts as locked.
        return couponCampaignActiveStatus ?: false
    }

    /**
     * Runs on every resume, so the link is fetched again and the media reloaded each time the
     * screen returns. Errors leave the player untouched.
     */
    private fun initVimeo() {
        VimeoApiClient.instance().fetchVideo(
            WaveProDetailDataUtil.productVideo, null, null, null, object :
            VimeoCallback<Video> {
                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    response.data.download?.getOrNull(0)?.link?.let { link ->
                        if (!canUseFragmentView()) {
                            return
                        }
                        mVideoLink = link
                        setupInlinePlayer(link)
                    }
                }

                override fun onError(error: VimeoResponse.Error) {}
            }
        )
    }

    /**
     * Starts true to match the player's initial volume of 0.
     */
    var isMuted = true
    private var player: ExoPlayer? = null

    private fun setupInlinePlayer(link: String) {
        // Requires both a context and a live view, since the binding views are bound to the
        // player.
        val androidContext = context ?: return
        if (view == null) {
            return
        }
        // The player and all its listeners are created only on the first call after the view
        // exists. Later calls reuse it and only swap the media.
        val currentPlayer = if (player == null) {
            ExoPlayer.Builder(androidContext).build().also { newPlayer ->
                binding.video.player = newPlayer
                binding.video.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                newPlayer.volume = 0f
                newPlayer.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        // READY can fire again after buffering; startTimer's null check on the
                        // runnable keeps this from stacking duplicate timer loops.
                        if (playbackState == Player.STATE_READY) {
                            binding.video.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                            startTimer()
                        }
                    }
                })
                binding.ivSound.setOnClickListener {
                    // Flips the icon, the volume and the label together, then inverts the flag.
                    // The first tap therefore unmutes, because isMuted starts true.
                    if (isMuted) {
                        binding.ivSound.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sound, 0)
                        newPlayer.volume = 1f
                        binding.ivSound.text = resources.getString(CommonsR.string.TAP_TO_MUTE)
                    } else {
                        binding.ivSound.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_muted, 0)
                        newPlayer.volume = 0f
                        binding.ivSound.text = resources.getString(CommonsR.string.TAP_TO_UNMUTE)
                    }
                    isMuted = !isMuted
                }
                binding.layoutVideo.setOnClickListener {
                    if (!ContextUtils.isConnected(context)) {
                        BasicMaterialDialog.getInstance(
                            resources.getString(CommonsR.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                            resources.getString(CommonsR.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                            null,
                            getString(CommonsR.string.GENERAL_ACKNOWLEDGE)
                        ).apply {
                            (requireActivity() as? AppCompatActivity)?.let {
                                show(it.supportFragmentManager, "no_internet")
                            }
                        }
                        return@setOnClickListener
                    }
                    // Stops the label updates before leaving; onPause would stop them as well.
                    stopTimer()
                    Intent().apply {
                        setClassName(
                            requireContext(),
                            "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                        )
                        putExtra("VIDEO_LINK", mVideoLink)
                        putExtra("VIDEO_CLOSE_ACTION", true)
                        // Milliseconds are truncated to whole seconds; for example, 83,500 ms
                        // sends 83.
                        putExtra("PROGRESS", ((player?.currentPosition ?: 0L) / 1000).toInt())
                    }.also {
                        startActivity(it)
                    }
                }
                // Assigned after setup; the listeners use newPlayer directly, while the inline
                // video tap reads the player field at tap time.
                player = newPlayer
            }
        } else {
            player!!
        }

        // ExoPlayer's setMediaItem resets the position, so each resume restarts the inline video
        // from the beginning.
        currentPlayer.setMediaItem(MediaItem.fromUri(link))
        currentPlayer.prepare()
        currentPlayer.playWhenReady = true
    }

    private var timerHandler: Handler? = null
    private var timerRunnable: Runnable? = null

    /**
     * Checked by the Vimeo callback before it writes to the view.
     */
    private fun canUseFragmentView(): Boolean = isAdded && view != null && context != null

    override fun onResume() {
        super.onResume()
        initVimeo()
    }

    override fun onPause() {
        super.onPause()
        stopTimer()
        player?.pause()
    }

    /**
     * Releasing the player and nulling it makes the next setupInlinePlayer build a fresh one for
     * the new view. Detaching it from the video view drops that view's reference to the released
     * player.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopTimer()
        player?.release()
        player = null
        binding.video.player = null
    }

    private fun setCampaignDiscountTimer() {
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            // The status is a nullable Boolean. Only true changes the UI; false and null leave the
            // counter at its layout visibility.
            when(
                MarketingCampaign.getMarketingCampaignActiveStatus(
                    requireActivity(),
                    MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
                        requireActivity()
                    )
                )
            ) {
                true -> {
                    binding.itemDetailCounter.visible()
                    MarketingCampaign.activeCampaign?.let {
                        binding.itemDetailCounter.setBackgroundColor(it.halfOpacityColor)
                    }
                    // The countdown starts only if the campaign reports an end time.
                    MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.let {
                        DetailsScreenDiscountCounter.startCounter(
                            binding.itemDetailCounter,
                            it
                        )
                    }
                }
                false -> {}
                else -> {}
            }
        }
    }

    /**
     * The handler is created lazily on the main looper and kept afterwards. A runnable is built
     * only when none is running, so repeated calls are harmless.
     */
    private fun startTimer() {
        if (timerHandler == null) {
            timerHandler = Handler(Looper.getMainLooper())
        }

        if (timerRunnable == null) {
            val runnable = object : Runnable {
                override fun run() {
                    player?.let { currentPlayer ->
                        val millis = currentPlayer.currentPosition

                        // Example: 125,400 ms gives 2 minutes and 125 − 120 = 5 seconds, shown as
                        // "2:05". Minutes are not capped, so 65 minutes shows "65:00".
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
                        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes)

                        val formattedTime = String.format("%d:%02d", minutes, seconds)
                        binding.tvVideoTimer.text = formattedTime
                    }

                    // Reposts even when there is no player, so the loop runs until stopTimer
                    // removes it.
                    timerHandler?.postDelayed(this, 1000)
                }
            }
            timerRunnable = runnable

            timerHandler?.post(runnable)
        }
    }

    private fun stopTimer() {
        // Clearing the runnable lets the next startTimer create a new loop, while the handler
        // itself is reused.
        timerRunnable?.let { timerHandler?.removeCallbacks(it) }
        timerRunnable = null
    }
}
