/*
 * Builds a product detail screen in onViewCreated: fixed image and review carousels, a
 * self-advancing press-quote pager, a shop button, shipping text, price labels and an optional
 * campaign countdown. Prices come from cached cart pricing when present; otherwise a stored base
 * price and fallback discount are shown at once and redrawn when cart pricing or the discount
 * snapshot arrives. On each onResume a Vimeo lookup returns a rendition link that feeds one muted
 * ExoPlayer, and after the player is ready a main-thread Handler updates the elapsed-time label
 * once a second. onPause stops that timer and pauses the player, and onDestroyView releases the
 * player. Taps on the inline video, the unboxing block or an artist item open a fullscreen video
 * activity by class name, passing the link as an extra.
 */
package com.fendebex.home.ui.details.core.fragment

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.shopify.sample.core.pricing.ShopifyCartPricing
import com.shopify.sample.core.pricing.ShopifyCartPricingRepository
import com.shopify.sample.core.pricing.ShopifyDiscountSnapshotRepository
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.shopify.ShopifyProductName
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.cancelFullscreen
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.NumberUtils
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.bold
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.home.R
import com.fendebex.commons.R as CommonsR
import com.fendebex.home.databinding.FragmentDetailCoreBinding
import com.fendebex.home.ui.details.core.adapter.CorSmallImagesAdapter
import com.fendebex.home.ui.details.core.adapter.CoreDesignedForAllAdapter
import com.fendebex.home.ui.details.core.adapter.CoreWearItAnyWhereAdapter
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class CoreDetailFragment : Fragment(R.layout.fragment_detail_core),
    FendeBexArtistVideoClickListener {


    /**
     * Created lazily by setupInlinePlayer and reused across resumes; onDestroyView releases it and
     * sets it to null, so the next view gets a fresh player.
     */
    private var player: ExoPlayer? = null
    /**
     * Starts true to match the zero volume set when the player is built; the sound toggle reads it
     * before flipping it.
     */
    var isMuted = true
    /**
     * Last rendition link delivered to initVimeo, sent as VIDEO_LINK when the inline video is
     * tapped; stays empty until the first successful fetch.
     */
    private var mVideoLink: String = ""
    /**
     * Main-looper handler, created on the first startTimer call and then reused.
     */
    private var timerHandler: Handler? = null
    /**
     * Non-null while the one-second label loop is scheduled; startTimer returns early when it is
     * set, and stopTimer clears it.
     */
    private var timerRunnable: Runnable? = null


    /**
     * Assigned in onCreateView, so any access before that throws; onDestroyView does not reset it.
     */
    lateinit var binding: FragmentDetailCoreBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View{
        // Inflates with the fragment's own layoutInflater and no parent; the layout id passed to
        // the Fragment constructor only matters to the default onCreateView, which this override
        // replaces.
        binding = FragmentDetailCoreBinding.inflate(layoutInflater)

        return binding.root
    }


    /**
     * Wires every section of the screen once per view; the lint suppression covers literal texts
     * set here, such as the product name.
     */
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setPressQuotes()

        // Pads the root so content clears the camera cutout under the status bar.
        SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)

        binding.imgBtnClose.setOnClickListener {
            // Hands closing to the activity's back handling; the safe call makes this a no-op when
            // the fragment is detached.
            activity?.onBackPressed()
        }

        setAddToCardListener()

        setShipToText()

        // May write the price labels now from cache and again later from async callbacks.
        setCorePrice()
        setWorkFlowImage()

        setDesignedForAllMusicians()
        setWearItAnyWhere()


        setSmallImages()
        setLargeImages()
        setCoreUserReviews()
        setCoreArtistsGallery()
        setUnboxVideo()

        // The template is formatted with 158, then every "158" in the result becomes "158K+" and
        // that part is bolded; for example, text containing "158 reviews" ends up with a bold
        // "158K+ reviews".
        binding.tvCoreDetailReviews.text =
            getString(CommonsR.string.OVER_NUM_REVIEWS, 158)
        binding.tvCoreDetailReviews.text = binding.tvCoreDetailReviews.text.toString()
            .replace("158", "158K+")
        binding.tvCoreDetailReviews.bold("158K+")
        binding.tvCoreDetailAllReviews.setOnClickListener {
            // Opens the full review page in a Chrome Custom Tab rather than in a view inside the
            // app.
            WebUtils.loadInChromeCustomTab(
                requireActivity(),
                "https://www.vendor.example/pages/all-reviews"
            )
        }

        // Each feature label gets a gradient running from the first hex colour to the second.
        binding.llCoreFeatures.tvCoreFeaturesVibrating.addGradientEffectToTextView(
            "#ff0739",
            "#8e3bff"
        )
        binding.llCoreFeatures.tvCoreFeaturesMulti.addGradientEffectToTextView(
            "#ffd147",
            "#ff9e18"
        )
        binding.llCoreFeatures.tvCoreFeaturesTempo.addGradientEffectToTextView(
            "#0097ff",
            "#00fca4"
        )
        binding.llCoreFeatures.tvCoreFeaturesSmartWatch.addGradientEffectToTextView(
            "#ff8387",
            "#ff1f34"
        )

        // Set product name
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductName.text = "Core"

        // Setup campaign discount timer
        setCampaignDiscountTimer()

    }

    private fun setDesignedForAllMusicians() {
        // Like the other carousels, a horizontal non-reversed list; this adapter gets only the
        // activity, so its items come from inside the adapter.
        binding.rvCoreMusicians.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        binding.rvCoreMusicians.adapter = CoreDesignedForAllAdapter(requireActivity())

    }

    private fun setWearItAnyWhere() {
        binding.rvCoreWearItAnywhere.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        binding.rvCoreWearItAnywhere.adapter = CoreWearItAnyWhereAdapter(requireActivity())
    }

    private fun setWorkFlowImage() {
        // A missing light_theme key reads as false, so the dark workflow image is the default.
        val resourceId = if (SharedPreferencesUtils.getBoolean(
                requireActivity(),
                "light_theme",
                false
            )
        ) R.drawable.img_pulse_detail_workflow_light else R.drawable.img_pulse_detail_workflow

        binding.ivCoreDetailWorkflow.setImageResource(resourceId)
    }


    private fun setSmallImages() {
        binding.rvCoreWorksInLoud.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        binding.rvCoreWorksInLoud.adapter = CorSmallImagesAdapter(requireActivity())
    }

    private fun setLargeImages() {
        binding.rvCoreAboveWhatTheyThink.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        binding.rvCoreAboveWhatTheyThink.adapter = LargeImagesSliderAdapter(CoreDataUtil.coreLongImages)
    }

    private fun setCoreUserReviews() {
        binding.rvCoreReviews.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        binding.rvCoreReviews.adapter = ReviewsAdapter(requireActivity(), CoreDataUtil.getReviewsModel(requireActivity()))
    }

    private fun setCoreArtistsGallery() {
        binding.rvSbArtists.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        // Passing this as the click listener routes artist video taps to onVideoItemClicked.
        binding.rvSbArtists.adapter =
            PulseSBArtistsAdapter(requireActivity(), CoreDataUtil.getCoreVideos(requireActivity()), this)
    }


    private fun setPressQuotes() {
        // The adapter is only attached while an activity is present; the auto-advance loop below
        // reads its item count.
        if (activity != null && activity?.supportFragmentManager != null) {
            binding.vpCorePressQuotes.adapter = PulsePressQuotesAdapter()
        }

        // Binds the page indicator to the pager after the adapter is set.
        binding.indicatorCoreDetail.setViewPager2(binding.vpCorePressQuotes)

        // Auto-advances the press quotes every two seconds, wrapping to the first page
        viewLifecycleOwner.lifecycleScope.launch {
            // 100 * 500 + 1 gives 50001 steps; at 2000 ms each the loop runs about 100002 seconds
            // unless the view lifecycle scope is cancelled first, which happens when the view is
            // destroyed.
            val reps = 100 * 500 + 1
            for (i in 0 until reps) {
                // With n pages, index n-1 wraps to 0 and any other index moves forward by one, so
                // three pages cycle 0, 1, 2, 0.
                if (binding.vpCorePressQuotes.currentItem == binding.vpCorePressQuotes.adapter!!.itemCount - 1)
                    binding.vpCorePressQuotes.setCurrentItem(0)
                else
                    binding.vpCorePressQuotes.setCurrentItem(
                        binding.vpCorePressQuotes.currentItem + 1
                    )
                // The delay comes after each step, so the first page change happens as soon as the
                // coroutine starts.
                delay(2000)
            }
        }
    }


    private fun setAddToCardListener() {
        PromotionUtils.getShopNowButtonUrl(
            context,
            binding.llDetailsBottomShopCard.btnShopNow.text.toString()
        )
        binding.llDetailsBottomShopCard.btnShopNow.setOnClickListener {

            // Navigation happens only if the connectivity helper runs this block.
            NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                val activityOptions = ActivityOptions.makeCustomAnimation(
                    requireContext(),
                    CommonsR.anim.slide_in_bottom, // enter animation
                    0  // exit animation
                )

                // The target is named by a class-name string within this app's package, so the
                // class has to exist there at runtime for the launch to succeed.
                val intent = Intent().setClassName(
                    requireActivity().packageName,
                    "com.fendebex.pulse.ui.shop.CollectionListActivity"
                )

                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;

                requireActivity().startActivity(
                    intent,
                    activityOptions.toBundle()
                )
            }
        }
    }

    /**
     * Sets the product shipping text and hides it when it should not be shown.
     */
    private fun setShipToText() {
        binding.llDetailsBottomShopCard.apply {
            worldwideShipping.text = requireActivity().getProductShippingText()
            worldwideShipping.visibility = if (requireActivity().shouldHideProductShippingText()) View.GONE else View.VISIBLE
        }
    }

    private fun setCorePrice() {
        // Cart pricing cached for the core2 product name takes priority; when it exists, the
        // fallback path below is skipped entirely.
        val cachedShopifyPricing = ShopifyCartPricingRepository.cachedCartPricing(
            context = requireContext(),
            productIdentifier = ShopifyProductName.core2.productName
        )

        if (cachedShopifyPricing != null) {
            setupShopifyPriceTexts(cachedShopifyPricing)
            return
        }

        // Runs only when nothing is cached; the callback ignores a null result and a detached
        // fragment, and when it arrives after the fallback below, it overwrites those labels.
        ShopifyCartPricingRepository.fetchCartPricing(
            context = requireContext(),
            productIdentifier = ShopifyProductName.core2.productName
        ) { pricing ->
            if (pricing != null && isAdded) {
                setupShopifyPriceTexts(pricing)
            }
        }

        // Stored base price, defaulting to 229.0 when the key is absent.
        val originalPresale = SharedPreferencesUtils.getFloat(
            context,
            "discover_section_base_price_core",
            229.0f
        )

        // Applies the cached discount snapshot for the fallback product gid, or returns
        // originalPresale when there is nothing to apply.
        val fallbackDiscountedPresale = ShopifyDiscountSnapshotRepository.cachedDiscountedPrice(
            fallbackPrice = originalPresale,
            productGid = ShopifyUtil.fallbackShopifyProductGid(ShopifyProductName.core2.productName)
        )

        // With no snapshot cached, one is fetched and setCorePrice runs again on success, going
        // through the cache check and fallback once more.
        if (ShopifyDiscountSnapshotRepository.cachedSnapshot() == null) {
            ShopifyDiscountSnapshotRepository.fetchSnapshot { snapshot ->
                if (snapshot != null && isAdded) {
                    setCorePrice()
                }
            }
        }

        // The fallback price is always labelled USD, whatever the currency of the cart pricing.
        setupPriceTexts(
            price = originalPresale,
            discountedPrice = fallbackDiscountedPresale,
            currencyCode = "USD"
        )
    }

    private fun setupShopifyPriceTexts(pricing: ShopifyCartPricing) {
        // The cart subtotal serves as the undiscounted price; the repository derives the
        // discounted one from the same pricing object.
        val originalPrice = pricing.subtotalAmount
        val discountedPrice = ShopifyCartPricingRepository.discountedPrice(
            context = requireContext(),
            pricing = pricing
        )

        setupPriceTexts(
            price = originalPrice,
            discountedPrice = discountedPrice,
            currencyCode = pricing.currencyCode
        )

        // Same retry as in setCorePrice: once a snapshot arrives, the labels are redrawn from this
        // same pricing so the discount can apply.
        if (ShopifyDiscountSnapshotRepository.cachedSnapshot() == null) {
            ShopifyDiscountSnapshotRepository.fetchSnapshot { snapshot ->
                if (snapshot != null && isAdded) {
                    setupShopifyPriceTexts(pricing)
                }
            }
        }
    }

    /**
     * Given price 229 and discountedPrice 199, the ProductPrice view shows 229 struck through and
     * the OriginalPrice view shows 199. When the discount is equal to or above the price, only
     * ProductPrice shows, unstruck, and OriginalPrice is hidden.
     */
    private fun setupPriceTexts(
        price: Float,
        discountedPrice: Float,
        currencyCode: String?
    ) {

        val priceText = NumberUtils.formatPriceWithCurrencyCode(
            price,
            requireActivity(),
            currencyCode
        )

        // Strict comparison: an equal discounted price counts as no discount.
        if (discountedPrice < price) {
            val discountedText = NumberUtils.formatPriceWithCurrencyCode(
                discountedPrice,
                requireActivity(),
                currencyCode
            )
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.visible()
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text = priceText
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(
                true
            )
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.text =
                discountedText

        } else {
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.visibility = View.GONE
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text = priceText
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(
                false
            )

        }
    }

    private fun initVimeo() {
        // Runs on every resume; the success path uses only the first download rendition and
        // returns quietly when the download list is null or empty.
        VimeoApiClient.instance().fetchVideo(CoreDataUtil.getVideoLink(requireActivity()), null, null, null,

            object : VimeoCallback<Video> {
                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    val renditionLink =
                        response.data.download?.getOrNull(0)?.link
                            ?: return

                    // Drops a result that arrives after the view is gone or the fragment has
                    // paused, so no player is set up for a screen that is not visible.
                    if (!canUseFragmentView() || !isResumed) return

                    mVideoLink = renditionLink
                    setupInlinePlayer(renditionLink)
                }

                override fun onError(error: VimeoResponse.Error) {
                    Log.d(this.javaClass.simpleName, error.message)
                }
            }
        )


    }

    private fun setUnboxVideo() {
        // The unboxing block reuses the same fetch-then-fullscreen path as artist video taps.
        binding.layoutVideoFull.setOnClickListener {
            onVideoItemClicked(CoreDataUtil.getUnboxingVideLink(requireActivity()))
        }
    }

    override fun onResume() {
        super.onResume()
        ColorsUtil.setDetailsScreenBottomNavigationIndicator(requireActivity())
        // Because this runs on each resume, returning to the screen fetches again and
        // setupInlinePlayer sets the media item again, which restarts playback from the beginning.
        initVimeo()
    }

    override fun onPause() {
        super.onPause()
        // The timer stops before the player pauses, so the label stops updating while the screen
        // is not visible.
        stopTimer()
        player?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopTimer()
        // Releases the player and clears both the field and the view's reference, so
        // setupInlinePlayer builds a new player for the next view.
        player?.release()
        player = null
        binding.videoCore.player = null
    }

    /**
     * Sends only VIDEO_LINK and VIDEO_CLOSE_ACTION, with no PROGRESS extra; the activity starts
     * only if a link came back and the fragment still has a context and an activity.
     */
    override fun onVideoItemClicked(videoLink: String) {
        VimeoApiClient.instance().fetchVideo(videoLink, null, null, null,

            object : VimeoCallback<Video> {
                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    response.data.download?.getOrNull(0)?.link?.let { link ->
                        context?.let { context ->
                            activity?.let {
                                val i = Intent()
                                i.setClassName(
                                    context,
                                    "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                                )
                                i.putExtra("VIDEO_LINK", link)
                                i.putExtra("VIDEO_CLOSE_ACTION", true)
                                it.startActivity(i)
                            }
                        }
                    }
                }

                override fun onError(error: VimeoResponse.Error) {
                    Log.d(this.javaClass.simpleName, error.message)
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.run {
            // Leaves fullscreen on the host activity if it is still attached when the fragment is
            // destroyed.
            this.cancelFullscreen()
        }
    }


    /**
     * Shows the counter only when a discount campaign exists and its active status for the
     * unveiled title is exactly true; in every other case the counter view is not touched.
     */
    private fun setCampaignDiscountTimer() {
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            if (MarketingCampaign.getMarketingCampaignActiveStatus(
                    requireActivity(),
                    MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity())
                ) == true
            ) {
                binding.itemPulseDetailCounter.visible()


                MarketingCampaign.activeCampaign?.let { campaign ->
                    binding.itemPulseDetailCounter.setBackgroundColor(
                        campaign.getHalfOpacityColor()
                    )
                }

                // The countdown starts only when the campaign has an end time; that value is
                // converted to Long before it reaches the counter.
                MarketingCampaign.activeCampaign?.let { campaign ->
                    campaign.getEndTimeForCampaign()?.toLong()?.let { endTimeForCampaign ->
                        DetailsScreenDiscountCounter.startCounter(
                            binding.itemPulseDetailCounter,
                            endTimeForCampaign
                        )
                    }
                }
            }
        }
    }


    /**
     * Returns early when context or view is missing; the player, its listener and both click
     * handlers are created only on the first call, and later calls just swap the media item.
     */
    private fun setupInlinePlayer(link: String) {
        val context = context ?: return
        if (view == null) return

        
        if (player == null) {
            val exoPlayer = ExoPlayer.Builder(context).build()
            binding.videoCore.player = exoPlayer
            binding.videoCore.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            // Volume 0 and isMuted set together, so the toggle's first tap unmutes.
            exoPlayer.volume = 0f
            isMuted = true
            exoPlayer.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    // READY can be reached again, for example after buffering, so startTimer can
                    // be called many times; its guard keeps a single label loop running.
                    if (state == Player.STATE_READY) {
                        binding.videoCore.setBackgroundColor(Color.TRANSPARENT)
                        startTimer()
                    }
                }
            })

            binding.ivCoreSound.setOnClickListener {
                // When muted, the tap sets volume to 1, shows the sound icon and the mute label,
                // then flips isMuted to false; the next tap reverses each step.
                if (isMuted) {
                    binding.ivCoreSound.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sound, 0)
                    exoPlayer.volume = 1f
                    binding.ivCoreSound.text = resources.getString(CommonsR.string.TAP_TO_MUTE)
                } else {
                    binding.ivCoreSound.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_muted, 0)
                    exoPlayer.volume = 0f
                    binding.ivCoreSound.text = resources.getString(CommonsR.string.TAP_TO_UNMUTE)
                }
                isMuted = !isMuted
            }

            binding.layoutVideo.setOnClickListener {
                // When offline, a no-internet dialog is shown (only if the host is an
                // AppCompatActivity) and the fullscreen screen is not opened.
                if (!ContextUtils.isConnected(this@CoreDetailFragment.context)) {
                    val dialog = BasicMaterialDialog.getInstance(
                        resources.getString(CommonsR.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                        resources.getString(CommonsR.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                        null,
                        getString(CommonsR.string.GENERAL_ACKNOWLEDGE),
                        null,
                        null
                    )
                    (requireActivity() as? AppCompatActivity)?.let { activity ->
                        dialog.show(activity.supportFragmentManager, "no_internet")
                    }
                    return@setOnClickListener
                }

                stopTimer()
                val i = Intent()
                i.setClassName(
                    requireContext(),
                    "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                )
                i.putExtra("VIDEO_LINK", mVideoLink)
                i.putExtra("VIDEO_CLOSE_ACTION", true)
                // The position is sent in whole seconds, truncated: 83500 ms becomes 83.
                i.putExtra("PROGRESS", ((player?.currentPosition ?: 0L) / 1000).toInt()) // Passing current position in seconds to fullscreen
                startActivity(i)
            }

            // Assigned only after the listeners are attached; the null check above depends on this
            // field to avoid building a second player.
            player = exoPlayer
        }

        player?.let { exoPlayer ->
            exoPlayer.setMediaItem(MediaItem.fromUri(link))
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
        }
    }


    /**
     * The view and the context are both required before a Vimeo result may touch the binding.
     */
    private fun canUseFragmentView(): Boolean = isAdded && view != null && context != null

    /**
     * The first run is posted at once, then the runnable reposts itself every 1000 ms until
     * stopTimer removes it.
     */
    private fun startTimer() {
        if (timerHandler == null) timerHandler = Handler(Looper.getMainLooper())
        if (timerRunnable != null) return
        timerRunnable = object : Runnable {
            override fun run() {
                player?.let {
                    val currentMs = it.currentPosition
                    val minutes = TimeUnit.MILLISECONDS.toMinutes(currentMs)
                    // Leaves the seconds within the current minute: 125000 ms gives 2 minutes and
                    // 125 − 120 = 5 seconds, shown as "2:05".
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(currentMs) - 
                                  TimeUnit.MINUTES.toSeconds(minutes)
                    binding.tvVideoTimer.text = String.format("%d:%02d", minutes, seconds)
                }
                // Reposts even when the player is null, so the loop keeps going until stopTimer
                // cancels it.
                timerHandler?.postDelayed(this, 1000)
            }
        }
        timerHandler?.post(timerRunnable!!)
    }

    private fun stopTimer() {
        timerRunnable?.let {
            // Removes the pending post; clearing the field afterwards lets a later READY event
            // start the loop again.
            timerHandler?.removeCallbacks(it)
        }
        timerRunnable = null
    }
}
