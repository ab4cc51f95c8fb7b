/*
 * Shows a product detail screen built from static data, a price drawn from preferences and the
 * active marketing campaign, and a muted inline video. onViewCreated fills the horizontal lists,
 * texts, a press-quote pager that scrolls itself and a campaign countdown. Each onResume fetches a
 * Vimeo video, and its first download link feeds setupInlinePlayer. The player's ready state
 * starts a main-thread timer that shows elapsed time. Video tiles and the video area open a
 * full-screen player activity by class name. The player, the timer handler and runnable,
 * mVideoLink and isMuted are shared; onPause and onDestroyView stop the timer and pause or release
 * the player.
 */
package com.fendebex.discover.ui.details.core.fragment

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.OptIn
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.cancelFullscreen
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.formatPriceAsUsdSymbol
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.bold
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.discover.R
import com.fendebex.home.databinding.FragmentDetailCoreBinding
import com.fendebex.discover.ui.details.core.adapter.CorSmallImagesAdapter
import com.fendebex.discover.ui.details.core2.adapter.CoreDesignedForAllAdapter
import com.fendebex.discover.ui.details.core.adapter.CoreWearItAnyWhereAdapter
import com.fendebex.discover.ui.details.core2.data.CoreDataUtil
import com.fendebex.home.ui.details.minuendo.adapter.LargeImagesSliderAdapter
import com.fendebex.discover.ui.details.minuendo.adapter.ReviewsAdapter
import com.fendebex.discover.ui.details.pulse.adapter.PulsePressQuotesAdapter
import com.fendebex.discover.ui.details.pulse.adapter.PulseSBArtistsAdapter
import com.fendebex.discover.ui.details.pulse.view.FendeBexArtistVideoClickListener
import com.fendebex.discover.utils.addGradientEffectToTextView
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse

import java.util.concurrent.TimeUnit

import kotlin.math.floor
import kotlin.math.roundToInt

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements FendeBexArtistVideoClickListener so the artists adapter can call back into
 * onVideoItemClicked with a video link.
 */
class CoreDetailFragment :
    Fragment(R.layout.fragment_detail_core),
    FendeBexArtistVideoClickListener {

    /**
     * Created lazily on the main looper by startTimer and kept for the fragment's lifetime, so
     * removeCallbacks and postDelayed always target the same queue.
     */
    private var timerHandler: Handler? = null
    /**
     * Non-null only while a tick is scheduled. startTimer does nothing while it is set, and
     * stopTimer clears it so a later start posts a fresh loop.
     */
    private var timerRunnable: Runnable? = null
    /**
     * Built once by setupInlinePlayer and reused across resumes. onDestroyView releases and nulls
     * it so the next view gets a new instance.
     */
    private var player: ExoPlayer? = null

    /**
     * Mirrors the player's volume: true while the volume is 0f. The sound button flips it after
     * changing the volume, icon and text.
     */
    var isMuted: Boolean = true
    /**
     * Holds the last download link from initVimeo and is passed to the full-screen activity. It
     * stays empty until the first fetch succeeds.
     */
    private var mVideoLink: String = ""
    private var isCouponUnlocked = true

    /**
     * Assigned in onCreateView; any access before that throws because the property is lateinit.
     */
    lateinit var binding: FragmentDetailCoreBinding

    @UnstableApi
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Overriding onCreateView replaces the layout id given to the constructor. The view is
        // inflated detached, and the fragment returns it itself.
        binding = FragmentDetailCoreBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        // Leaves fullscreen on the host activity only if the fragment is still attached when
        // destroyed.
        activity?.run {
            this.cancelFullscreen()
        }
    }

    @OptIn(UnstableApi::class)
    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the ticking first so the timer loop does not keep reposting and writing to a
        // destroyed view's binding.
        stopTimer()
        player?.release()
        // Nulled after release so setupInlinePlayer builds a new player and listeners for the next
        // view instead of reusing a released one.
        player = null
        binding.videoCore.setPlayer(null)
    }

    override fun onPause() {
        super.onPause()
        stopTimer()
        // Only pauses. The next onResume fetches again, and setupInlinePlayer replaces the media
        // item and prepares it, so playback starts over.
        player?.pause()
    }

    @UnstableApi
    override fun onResume() {
        super.onResume()

        ColorsUtil.setDetailsScreenBottomNavigationIndicator(requireActivity())
        // Runs on every resume, so each return to the screen makes a new network request.
        initVimeo()
    }

    @UnstableApi
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The auto-scroll coroutine is tied to viewLifecycleOwner, so it is cancelled with the
        // view.
        setPressQuotes()

        SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)
        binding.imgBtnClose.setOnClickListener {
            activity?.onBackPressed()
        }
        setAddToCardListener()
        setShipToText()
        setCorePrice()
        setWorkFlowImage()
        setDesignedForAllMusicians()
        setWearItAnyWhere()
        setSmallImages()
        setLargeImages()
        setCoreUserReviews()
        setCoreArtistsGallery()
        setUnboxVideo()

        binding.tvCoreDetailReviews.text = this.getString(
            com.fendebex.commons.R.string.OVER_NUM_REVIEWS,
            158
        )
        // The count is formatted as 158 and then every "158" in the result is replaced with
        // "158K+". For example, "Over 158 reviews" becomes "Over 158K+ reviews" before that
        // substring is bolded.
        binding.tvCoreDetailReviews.text = binding.tvCoreDetailReviews.text.toString().replace("158", "158K+")
        binding.tvCoreDetailReviews.bold("158K+")

        binding.tvCoreDetailAllReviews.setOnClickListener {
            WebUtils.loadInChromeCustomTab(
                requireActivity(),
                "https://www.reviews.io/product-reviews/store/example-store/SBC-01"
            )
        }

        // Each feature label gets its own start and end gradient colour pair.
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

        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductName.text = "Core"

        // Runs last, after the price texts have already read the same campaign status.
        setCampaignDiscountTimer()
    }

    /**
     * Also used by setUnboxVideo. It resolves a Vimeo link to its first download URL and opens the
     * full-screen player with a close action but no start position.
     */
    override fun onVideoItemClicked(videoLink: String) {
        VimeoApiClient.instance().fetchVideo(
            videoLink,
            null,
            null,
            null,
            object : VimeoCallback<Video> {
                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    // Returns quietly if the fragment was detached before the response arrived,
                    // because launching needs a context.
                    val ctx = context ?: return
                    // getOrNull(0) turns an empty download list into a no-op instead of an index
                    // error. Only the first rendition is ever used.
                    response.data?.download?.getOrNull(0)?.link?.run {
                        Intent().apply {
                            setClassName(
                                ctx,
                                "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                            )
                            putExtra("VIDEO_LINK", this@run)
                            putExtra("VIDEO_CLOSE_ACTION", true)
                            // Launching by class-name string fails at runtime with
                            // ActivityNotFoundException if that activity is not in the app's
                            // package.
                            startActivity(this@apply)
                        }
                    }
                }

                override fun onError(error: VimeoResponse.Error) {
                    // Failures are only logged; the user sees no message and nothing opens.
                    Log.d(javaClass.simpleName, error.message)
                }
            }
        )
    }

    /**
     * The counter is shown only when some discount campaign exists and the unveiled status for the
     * active campaign's title is exactly true. A null or false status leaves it untouched.
     */
    private fun setCampaignDiscountTimer() {
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            val discountPreview =
                MarketingCampaign.getMarketingCampaignActiveStatus(requireActivity() as Context, MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity()))
            if (discountPreview == true) {
                binding.itemPulseDetailCounter.visible()
                MarketingCampaign.activeCampaign?.let {
                    binding.itemPulseDetailCounter.setBackgroundColor(it.halfOpacityColor)
                }

                // If there is no active campaign or no end time, the counter is shown without
                // being started.
                MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.let { endTime ->
                    DetailsScreenDiscountCounter.startCounter(
                        binding.itemPulseDetailCounter,
                        endTime.toLong()
                    )
                }
            }
        }
    }

    private fun setCoreArtistsGallery() {
        binding.rvSbArtists.layoutManager = LinearLayoutManager(
            requireActivity(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // Passes this fragment as the click listener, so artist tiles route through
        // onVideoItemClicked.
        binding.rvSbArtists.adapter = PulseSBArtistsAdapter(
            requireActivity(),
            CoreDataUtil.getCoreVideos(requireActivity()),
            this
        )
    }

    private fun setCoreUserReviews() {

        binding.rvCoreReviews.layoutManager = LinearLayoutManager(
            requireActivity(),
            LinearLayoutManager.HORIZONTAL,
            false
        )

        val reviews = CoreDataUtil.getReviewsModel(requireActivity())
        binding.rvCoreReviews.adapter = ReviewsAdapter(
            requireActivity(),
            reviews
        )
    }

    private fun setLargeImages() {
        binding.rvCoreAboveWhatTheyThink.layoutManager = LinearLayoutManager(
            requireActivity(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // The long images come from static data rather than the network.
        binding.rvCoreAboveWhatTheyThink.adapter = LargeImagesSliderAdapter(CoreDataUtil.getCoreLongImages())
    }

    private fun setSmallImages() {
        binding.rvCoreWorksInLoud.layoutManager = LinearLayoutManager(
            requireActivity(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding.rvCoreWorksInLoud.adapter = CorSmallImagesAdapter(requireActivity())
    }

    private fun setWearItAnyWhere() {
        binding.rvCoreWearItAnywhere.layoutManager = LinearLayoutManager(
            requireActivity(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding.rvCoreWearItAnywhere.adapter = CoreWearItAnyWhereAdapter(requireActivity())
    }

    private fun setDesignedForAllMusicians() {
        binding.rvCoreMusicians.layoutManager = LinearLayoutManager(
            requireActivity(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding.rvCoreMusicians.adapter = CoreDesignedForAllAdapter(requireActivity())
    }

    private fun setWorkFlowImage() {
        // Reads the stored "light_theme" flag, defaulting to false, so the dark workflow image is
        // shown unless light theme was saved.
        val workflowImage =
            if (SharedPreferencesUtils.getBoolean(requireActivity(), "light_theme", false)) {
                R.drawable.img_pulse_detail_workflow_light
            } else {
                R.drawable.img_pulse_detail_workflow
            }

        binding.ivCoreDetailWorkflow.setImageResource(workflowImage)
    }

    private fun setUnboxVideo() {
        binding.layoutVideoFull.setOnClickListener {
            onVideoItemClicked(CoreDataUtil.getUnboxingVideLink(requireActivity()))
        }
    }

    /**
     * If the country name is null or empty, the worldwide-shipping string takes its place. Any
     * non-empty value then gets the ships-to prefix, so the else branch shows text only if that
     * string itself is empty.
     */
    private fun setShipToText() {
        val countryText = binding.llDetailsBottomShopCard.worldwideShipping
        var country = CountryCode.getCountryName(requireActivity())
        val code = CountryCode.getCountryCode(requireActivity())

        if (country.isNullOrEmpty()) {
            country = resources.getString(com.fendebex.commons.R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING)
        }
        countryText.text = if (!country.isNullOrEmpty()) {
            resources.getString(com.fendebex.commons.R.string.HOME_PRODUCT_SHIPS_TO) + " " +
                country
        } else {
            country
        }

        // The comparison ignores case, so "us" or "US" hides the label.
        countryText.visibility = if (code.contentEquals("US", true)) View.GONE else View.VISIBLE
    }

    private fun setAddToCardListener() {
        PromotionUtils.getShopNowButtonUrl(context, binding.llDetailsBottomShopCard.btnShopNow.text.toString())
        // The launch runs only if runWithInternetCheck lets it through. The collection list slides
        // in from the bottom and is started with FLAG_ACTIVITY_NEW_TASK.
        binding.llDetailsBottomShopCard.btnShopNow.setOnClickListener {
            NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                val options = ActivityOptions.makeCustomAnimation(
                    requireContext(),
                    com.fendebex.commons.R.anim.slide_in_bottom,
                    0
                )
                val intent = Intent()
                    .setClassName(
                        requireActivity().packageName,
                        "com.fendebex.pulse.ui.shop.CollectionListActivity"
                    )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                requireActivity().startActivity(intent, options.toBundle())
            }
        }
    }

    private fun setCorePrice() {
        // Falls back to 229 when no base price has been stored under this key.
        val basePrice = SharedPreferencesUtils.getFloat(
            context,
            "discover_section_base_price_core",
            229f
        )
        val discountPercentage = MarketingCampaign.activeCampaign?.shopifyDiscountPercentage
        // The discount is rounded down to whole currency units
        val discountedPrice = if (discountPercentage != null) {
            // Example: a base price of 229 and 15 percent gives 15 × 229 / 100 = 34.35, which
            // floors to 34, so the discounted price is 195. Without a campaign percentage the base
            // price is used unchanged.
            basePrice - floor(discountPercentage * basePrice / 100).roundToInt()
        } else {
            basePrice
        }
        setupPriceTexts(basePrice, discountedPrice)
    }

    /**
     * If the campaign status is null, neither text is set and isCouponUnlocked keeps its previous
     * value.
     */
    private fun setupPriceTexts(basePrice: Float, discountedPrice: Float) {
        val setIsCouponUnlocked = MarketingCampaign.getMarketingCampaignActiveStatus(requireActivity() as Context, MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity()))
        if (setIsCouponUnlocked != null) {
            isCouponUnlocked = setIsCouponUnlocked
            val mPriceString = basePrice.formatPriceAsUsdSymbol(requireActivity())

            // When unlocked, the view named ProductPrice shows the base price struck through. The
            // view named ProductOriginalPrice is made visible with the discounted price.
            if (isCouponUnlocked) {
                val mPriceStringWithDiscount =
                    discountedPrice.formatPriceAsUsdSymbol(requireActivity())
                binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.visible()
                binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text =
                    mPriceString

                binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(
                    true
                )
                binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.text =
                    mPriceStringWithDiscount
            } else {

                // When locked, only the base price is shown without strike-through, and
                // ProductOriginalPrice visibility is not changed here.
                binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text =
                    mPriceString

                binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(
                    false
                )
            }
        }
    }

    private fun setPressQuotes() {
        activity?.supportFragmentManager?.let {
            binding.vpCorePressQuotes.adapter = PulsePressQuotesAdapter()
        }
        // Binds the page indicator to the pager so its dots follow both automatic and manual page
        // changes.
        binding.indicatorCoreDetail.setViewPager2(binding.vpCorePressQuotes)

        // The first advance happens immediately, then one every 2000 ms. After the last page it
        // wraps to 0.
        viewLifecycleOwner.lifecycleScope.launch {
            var currentPosition = 0
            while (true) {
                currentPosition++
                if (binding.vpCorePressQuotes.currentItem == binding.vpCorePressQuotes.adapter!!.itemCount - 1) {
                    binding.vpCorePressQuotes.setCurrentItem(0)
                } else {
                    binding.vpCorePressQuotes.setCurrentItem(binding.vpCorePressQuotes.currentItem + 1)
                }
                // The counter rises before this check, so the loop stops after 50001 advances,
                // about 27.8 hours at 2 seconds each.
                if (currentPosition > 50000) break
                delay(2000)
            }
        }
    }

    private fun initVimeo() {
        VimeoApiClient.instance().fetchVideo(
            CoreDataUtil.getVideoLink(requireActivity()),
            null,
            null,
            null,
            object : VimeoCallback<Video> {
                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    // Drops late responses if the fragment is no longer added, has no view or is
                    // not resumed. This keeps a player from being built after pause or destroy.
                    if (!isAdded || view == null || !isResumed) return
                    response.data?.download?.getOrNull(0)?.link?.run {
                        mVideoLink = this
                        setupInlinePlayer(this)
                    }
                }

                override fun onError(error: VimeoResponse.Error) {
                    Log.d(javaClass.simpleName, error.message)
                }
            }
        )
    }

    @UnstableApi
    private fun setupInlinePlayer(link: String) {
        // Only the first call after a view is created builds the player and its listeners; later
        // calls reuse them.
        if (player == null) {
            val instance: ExoPlayer? = ExoPlayer.Builder(requireContext()).build()
            binding.videoCore.player = instance
            binding.videoCore.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

            // Playback starts muted, and isMuted is set to true to match.
            instance?.volume = 0f
            isMuted = true
            instance?.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // check if we're done buffering
                    if (playbackState == 3) {
                        // A colour value of 0 is fully transparent, which clears the placeholder
                        // background once frames can show.
                        binding.videoCore.setBackgroundColor(0)
                        startTimer()
                    }
                }
            })
            binding.ivCoreSound.setOnClickListener {
                // Unmuting sets the volume to full and switches the button to the mute prompt.
                // Muting does the reverse, and isMuted is flipped afterwards.
                if (isMuted) {
                    binding.ivCoreSound.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sound, 0)
                    instance?.volume = 1f
                    binding.ivCoreSound.text = resources.getString(com.fendebex.commons.R.string.TAP_TO_MUTE)
                } else {
                    binding.ivCoreSound.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_muted, 0)
                    instance?.volume = 0f
                    binding.ivCoreSound.text = resources.getString(com.fendebex.commons.R.string.TAP_TO_UNMUTE)
                }
                isMuted = !isMuted
            }

            binding.layoutVideo.setOnClickListener {
                // With no connection, a no-internet dialog is shown and the click stops there, so
                // the timer keeps running.
                if (!ContextUtils.isConnected(context)) {
                    val dialog = BasicMaterialDialog.getInstance(
                        resources.getString(com.fendebex.commons.R.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                        resources.getString(com.fendebex.commons.R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                        null,
                        getString(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE)
                    )
                    (requireActivity() as? AppCompatActivity)?.let {
                        dialog.show(it.supportFragmentManager, "no_internet")
                    }

                    return@setOnClickListener
                }

                // Stops the timer before leaving; onPause then pauses the inline player.
                stopTimer()

                Intent().apply {
                    setClassName(
                        requireContext(),
                        "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                    )
                    putExtra("VIDEO_LINK", mVideoLink)
                    putExtra("VIDEO_CLOSE_ACTION", true)

                    // The current position is passed in whole seconds, truncated. For example,
                    // 83500 ms becomes 83, and a missing player gives 0.
                    putExtra("PROGRESS", (player?.currentPosition ?: 0L).div(1000).toInt())
                    startActivity(this@apply)
                }
            }
            // Assigned only after the listeners are attached. The listeners use the local
            // instance, not this field.
            player = instance
        }

        // Each call replaces the media item, prepares it and starts playing once ready, whether
        // the player was just built or reused.
        player?.setMediaItem(MediaItem.fromUri(link))
        player?.prepare()
        player?.playWhenReady = true
    }

    /**
     * The runnable runs at once, then reposts itself every 1000 ms. Each tick shows the player's
     * position as minutes and zero-padded seconds.
     */
    private fun startTimer() {
        if (timerHandler == null) {
            timerHandler = Handler(Looper.getMainLooper())
        }

        if (timerRunnable == null) {
            timerRunnable = object : Runnable {
                override fun run() {
                    player?.let {
                        val duration = it.currentPosition
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(duration)
                        // Example: 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, shown as
                        // "2:05". Minutes are not capped, so 3700000 ms shows "61:40".
                        val seconds = TimeUnit.MILLISECONDS.toSeconds(duration) -
                            TimeUnit.MINUTES.toSeconds(minutes)
                        binding.tvVideoTimer.text = String.format("%d:%02d", minutes, seconds)
                    }

                    timerHandler?.postDelayed(this, 1000L)
                }
            }

            timerHandler?.post(timerRunnable!!)
        }
    }

    /**
     * Removes the pending tick and clears the runnable; if no timer was running, it does nothing.
     * The handler is kept, so startTimer can post again.
     */
    private fun stopTimer() {
        timerRunnable?.run {
            timerHandler?.removeCallbacks(this)
        }
        timerRunnable = null
    }
}
