/*
 * Builds a product detail screen: it fills price, shipping, feature, review, press-quote, gallery
 * and campaign-counter views, and runs three videos whose playback follows scrolling. The main
 * video's stream link comes from an asynchronous Vimeo fetch and is cached in mVideoLink, so later
 * resumes reuse it instead of fetching again. The other two videos loop from raw resources. Every
 * player is created lazily in onResume, then released and nulled in onStop, so each resume builds
 * fresh players and re-attaches their listeners. A scroll listener plays or pauses each player
 * depending on how much of its view is on screen. A main-thread Handler loop updates the
 * elapsed-time label from STATE_READY until stopTimer runs.
 */
package com.fendebex.discover.ui.details.core2.fragment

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
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.RawResourceDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.HomeCardDetailsTouchHelper
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.formatPriceAsUsdSymbol
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.bold
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.discover.R
import com.fendebex.home.databinding.FragmentDetailCoreTwoBinding
import com.fendebex.discover.ui.details.core2.activity.FullScreenVideoPlayerActivity
import com.fendebex.discover.ui.details.core2.adapter.CoreDesignedForAllAdapter
import com.fendebex.discover.ui.details.core2.adapter.CoreWearItAnyWhereAdapter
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import com.fendebex.commons.R as CommonsR

/**
 * Implements the artist-video click listener so the artists gallery adapter, and the unboxing
 * button, can hand a Vimeo link to onVideoItemClicked. The layout id passed to the constructor is
 * not what gets shown, because onCreateView returns the binding's own root.
 */
class Core2DetailFragment : Fragment(
    R.layout.fragment_detail_core_two
), FendeBexArtistVideoClickListener {

    /**
     * Plays the remote main video in videoCore. It is null before the first initializePlayer and
     * after onStop, so the scroll listener and the timer only reach it through null-safe calls.
     */
    private var player: ExoPlayer? = null
    /**
     * Plays the looping tracking clip in videoTracking, with the same null lifecycle as player.
     */
    private var player2: ExoPlayer? = null
    /**
     * Plays the looping tuner clip in videoTuner, with the same null lifecycle as player.
     */
    private var player3: ExoPlayer? = null
    /**
     * Kept so onDestroyView can unregister the scroll listener that onViewCreated registers.
     */
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    var timer: CountDownTimer? = null
    /**
     * Created once on the main looper and reused by every later startTimer call.
     */
    private var timerHandler: Handler? = null
    /**
     * A non-null value means a tick loop is posted, and startTimer uses that to avoid posting a
     * second loop.
     */
    private var timerRunnable: Runnable? = null

    /**
     * Read when a main player is built, to pick volume 0 or 1, and flipped by the sound button
     * after each tap.
     */
    var isMuted = true
    /**
     * Stays empty until a Vimeo fetch succeeds, and onResume checks that emptiness to choose
     * between fetching and reusing the link.
     */
    private var mVideoLink = ""
    lateinit var binding: FragmentDetailCoreTwoBinding

    /**
     * Overwritten by setupPriceTexts with the campaign's active status. The initial true only
     * survives when that status is null.
     */
    private var isCouponUnlocked = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Assigns the lateinit binding, which every setup call in onViewCreated dereferences, so
        // it must run first. The fragment's own layoutInflater is used and the view is not
        // attached to container.
        binding = FragmentDetailCoreTwoBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * The unlock-contact view is hidden for US users only, but its click listener is set for
     * everyone, so a visible view navigates to the tune details destination.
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
     * Plays a player when at least visibilityThreshold of its view's height is on screen, and
     * pauses it otherwise. For example, with a 400 px view, 150 visible px gives 0.375 and a
     * playing player is paused, while 200 px gives 0.5 and a stopped player is told to play.
     * playWhenReady is only written when the state has to change. A null player is ignored.
     */
    private fun checkVisibilityAndUpdatePlayer(playerView: PlayerView, player: ExoPlayer?, visibleRect: Rect, visibilityThreshold: Double) {
        if (playerView.getLocalVisibleRect(visibleRect)) {
            val visibleHeight = visibleRect.height()
            val videoHeight = playerView.height
            val ratioVisible = visibleHeight.toDouble() / videoHeight.toDouble()

            player?.apply {
                if (ratioVisible >= visibilityThreshold && !this.isPlaying) {
                    Log.d("MC_", "playWhenReady = true")
                    this.playWhenReady = true
                } else if (ratioVisible < visibilityThreshold && this.isPlaying) {
                    Log.d("MC_", "playWhenReady = false")
                    this.playWhenReady = false
                }
            }
        } else {
            // The player view is not visible at all
            player?.playWhenReady = false
        }
    }

    /**
     * Wires every static section first, then the scroll-driven playback and the back handling.
     * Players are not created here but in onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new view shows the muted sound label, so the flag starts muted with it.
        isMuted = true
        // Pads the root so content clears a camera cutout.
        SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)
        setPressQuotes()
        // Closing finishes the whole host activity rather than popping a navigation destination.
        binding.imgBtnClose.setOnClickListener { activity?.finish() }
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
        // The count is formatted as 158, rewritten to read "158K+", and then bolded.
        binding.tvCoreDetailReviews.text =
            getString(CommonsR.string.OVER_NUM_REVIEWS, 158).replace("158", "158K+")
        binding.tvCoreDetailReviews.bold("158K+")
        // Opens the full external reviews page in a Chrome Custom Tab.
        binding.tvCoreDetailAllReviews.setOnClickListener {
            WebUtils.loadInChromeCustomTab(
                requireActivity(),
                "https://www.reviews.io/product-reviews/store/example-store/SBC-01",
            )
        }
        // Each feature label gets a two-colour gradient, given as start and end hex colour
        // strings.
        binding.llCoreFeatures.tvCoreFeaturesVibrating.addGradientEffectToTextView("#ff0739", "#8e3bff")
        binding.llCoreFeatures.tvCoreFeaturesMulti.addGradientEffectToTextView("#ffd147", "#ff9e18")
        binding.llCoreFeatures.tvCoreFeaturesTempo.addGradientEffectToTextView("#0097ff", "#00fca4")
        binding.llCoreFeatures.tvCoreFeaturesSmartWatch.addGradientEffectToTextView("#ff8387", "#ff1f34")
        binding.llCoreFeatures.tvCoreTracking.addGradientEffectToTextView("#e67702", "#ff4700")
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductName.text = "Core 2"

        // Runs on every scroll change. It builds a fresh Rect and checks each of the three views
        // against a 0.5 threshold. A player that is currently null, before onResume or after
        // onStop, is skipped by the null-safe call in checkVisibilityAndUpdatePlayer.
        val scrollListener = ViewTreeObserver.OnScrollChangedListener {
            val scrollBounds = Rect()
            val videoVisibilityThreshold = 0.5

            checkVisibilityAndUpdatePlayer(binding.videoCore, player, scrollBounds, videoVisibilityThreshold)
            checkVisibilityAndUpdatePlayer(binding.videoTracking, player2, scrollBounds, videoVisibilityThreshold)
            checkVisibilityAndUpdatePlayer(binding.videoTuner, player3, scrollBounds, videoVisibilityThreshold)
        }
        scrollChangedListener = scrollListener
        // The listener is registered on the scroll view's tree observer.
        binding.nsvPulseDetail.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        // Registered after the scroll setup. Its lifetime is tied to the view lifecycle, not the
        // fragment.
        setOnBackPressedCallBack()

        listOf<PlayerView>(
            binding.videoCore,
            binding.videoTracking,
            binding.videoTuner,
        ).forEach {
            it.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
    }

    /**
     * Fetches the video's metadata asynchronously and takes the first download link. The player
     * only starts if the fragment is still resumed when the callback arrives. Otherwise the link
     * is just stored and the next onResume uses it. On an error, or when no link is present,
     * mVideoLink stays empty, so the next onResume fetches again.
     */
    private fun initVimeo() {
        val vimeoClient: VimeoApiClient = VimeoApiClient.instance()
        vimeoClient.fetchVideo(
            CoreDataUtil.getVideoLink(requireActivity()),
            null,
            null,
            null,
            object : VimeoCallback<Video> {
                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    response.data.download?.getOrNull(0)?.link?.let {
                        Log.d("MC_", "the video link to play is --> $it")
                        mVideoLink = it
                        if (isResumed) {
                            initializePlayer(mVideoLink)
                        }
                    }
                }

                override fun onError(error: VimeoResponse.Error) {
                    Log.d("MC_", "videoPlayer error: ${error.message}")
                }
            },
        )
    }

    /**
     * Builds the player only when none exists, which is once per start because onStop nulls it.
     * The sound and full-screen click listeners capture this specific player, so they are re-set
     * with each new instance. The media item is always taken from mVideoLink, which both callers
     * pass in, and preparing always restarts playback from the beginning.
     */
    private fun initializePlayer(videoLink: String) {
        if (player == null) {
            val renderersFactory =
                DefaultRenderersFactory(requireContext()).setEnableDecoderFallback(true)
            // Playback starts after 1.5 s of media is buffered, or 2 s after a rebuffer, and the
            // buffer is kept between 25 s and 50 s.
            val loadControl: LoadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    25_000,
                    50_000,
                    1500,
                    2000,
                ) // minBufferMs , maxBuffer Ms, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs
                .build()
            // Decoder fallback lets the renderers try another decoder when the first one fails to
            // initialise.
            val newPlayer = ExoPlayer.Builder(requireContext(), renderersFactory)
                .setLoadControl(loadControl).build()
            player = newPlayer

            binding.videoCore.apply {
                this.player = newPlayer
                this.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
            newPlayer.apply {
                // Starts at the volume that matches the current isMuted state.
                volume = if (isMuted) 0f else 1f
                addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        when (playbackState) {
                            Player.STATE_READY -> {
                                // READY can fire again after seeks or rebuffering, but startTimer
                                // ignores calls while a tick loop is already posted.
                                startTimer()
                            }

                            Player.STATE_ENDED -> {
                                // Seeking to 0 with playWhenReady still set makes the main video
                                // start over, which acts as a manual loop.
                                seekTo(0)
                            }

                            else -> {}
                        }
                    }
                })
            }
            // The label and icon show what the next tap will do, and isMuted is flipped only after
            // volume and label are applied. From muted, a tap sets volume 1, shows TAP_TO_MUTE and
            // leaves isMuted false.
            binding.ivCoreSound.setOnClickListener {
                if (isMuted) {
                    binding.ivCoreSound.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_sound,
                        0,
                    )
                    binding.ivCoreSound.text =
                        binding.ivCoreSound.resources.getString(CommonsR.string.TAP_TO_MUTE)
                    newPlayer.volume = 1f
                } else {
                    binding.ivCoreSound.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_muted,
                        0,
                    )
                    binding.ivCoreSound.text =
                        binding.ivCoreSound.resources.getString(CommonsR.string.TAP_TO_UNMUTE)
                    newPlayer.volume = 0f
                }
                isMuted = !isMuted
            }
            // The full-screen player is only launched when a connection exists. Otherwise an
            // acknowledge-only dialog is shown, if the host is an AppCompatActivity.
            binding.layoutVideo.setOnClickListener {
                /**
                 * Check is there internet connectivity, if not show alert and not
                 * to try and play the video.
                 */
                if (!ContextUtils.isConnected(context)) {
                    val noInternetDialog: BasicMaterialDialog =
                        BasicMaterialDialog.getInstance(
                            resources.getString(CommonsR.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                            resources.getString(CommonsR.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                            null,
                            getString(CommonsR.string.GENERAL_ACKNOWLEDGE),
                            null,
                            null,
                        )
                    (requireActivity() as? AppCompatActivity)?.let {
                        noInternetDialog.show(it.supportFragmentManager, "no internet")
                    }
                    return@setOnClickListener
                }

                // Stops the label ticking before leaving, since the full-screen activity takes
                // over playback.
                stopTimer()
                val intent = Intent(requireActivity(), FullScreenVideoPlayerActivity::class.java)
                intent.putExtra(
                    "VIDEO_LINK",
                    mVideoLink,
                )
                intent.putExtra("VIDEO_CLOSE_ACTION", true)
                // The position is passed in whole seconds, truncated, so 12,750 ms becomes 12.
                val progress = (newPlayer.currentPosition / 1000).toInt()
                intent.putExtra("PROGRESS", progress)
                startActivity(intent)
            }
        }

        player?.apply {
            setMediaItem(MediaItem.fromUri(mVideoLink))
            prepare()
            playWhenReady = true
        }
    }

    /**
     * The player is created once per start and loops with REPEAT_MODE_ALL. Calling this again on a
     * live player replaces the media item, so the clip starts from the beginning.
     */
    private fun playTrackingVideo() {
        if (player2 == null) {
            val newPlayer = ExoPlayer.Builder(requireContext()).build()
            player2 = newPlayer
            binding.videoTracking.apply {
                this.player = newPlayer
                this.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
            newPlayer.repeatMode = Player.REPEAT_MODE_ALL
        }
        val videoSource2 = RawResourceDataSource.buildRawResourceUri(R.raw.video_core_2_tracking)
        player2?.apply {
            setMediaItem(MediaItem.fromUri(videoSource2))
            prepare()
            playWhenReady = true
        }
    }

    private fun playTunerVideo() {
        if (player3 == null) {
            val newPlayer = ExoPlayer.Builder(requireContext()).build()
            player3 = newPlayer
            binding.videoTuner.apply {
                this.player = newPlayer
                this.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
            newPlayer.repeatMode = Player.REPEAT_MODE_ALL
        }
        // US users get a separate tuner clip resource.
        val videoAddress =
            if (CountryCode.isUSUser(requireActivity())) R.raw.core_two_tuner_us_only else R.raw.core_two_tuner
        val videoSource3 = RawResourceDataSource.buildRawResourceUri(videoAddress)
        player3?.apply {
            setMediaItem(MediaItem.fromUri(videoSource3))
            prepare()
            playWhenReady = true
        }
    }

    /**
     * The shop button runs its action only after NetworkDialogUtils' internet check. The
     * collection list activity is started by class name in a new task, sliding in from the bottom,
     * with 0 meaning no exit animation.
     */
    private fun setAddToCardListener() {
        PromotionUtils.getShopNowButtonUrl(
            context,
            binding.llDetailsBottomShopCard.btnShopNow.text.toString(),
        )
        binding.llDetailsBottomShopCard.btnShopNow.setOnClickListener {
            NetworkDialogUtils.runWithInternetCheck(
                requireActivity(),
                Runnable {
                    val options =
                        ActivityOptions.makeCustomAnimation(
                            requireContext(),
                            CommonsR.anim.slide_in_bottom,
                            0,
                        )
                    val intent =
                        Intent().setClassName(
                            requireActivity().packageName,
                            "com.fendebex.pulse.ui.shop.CollectionListActivity",
                        )
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    requireActivity().startActivity(intent, options.toBundle())
                },
            )
        }
    }

    /**
     * The counter is shown only when some discount campaign exists and the active status for its
     * unveiled title is exactly true. A false or null status leaves the counter at its layout
     * default. The counter is tinted with the campaign's half-opacity colour and counts down to
     * the campaign end time.
     */
    private fun setCampaignDiscountTimer() {
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            if (MarketingCampaign.getMarketingCampaignActiveStatus(
                    requireActivity(),
                    MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity()),
                ) == true
            ) {
                binding.itemPulseDetailCounter.visible()

                MarketingCampaign.activeCampaign?.let {
                    binding.itemPulseDetailCounter.setBackgroundColor(
                        it.halfOpacityColor,
                    )
                }
                MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.let {
                    DetailsScreenDiscountCounter.startCounter(
                        binding.itemPulseDetailCounter,
                        it.toLong(),
                    )
                }
            }
        }
    }

    /**
     * Passes this fragment as the click listener, so tapping an artist video routes to
     * onVideoItemClicked.
     */
    private fun setCoreArtistsGallery() {
        binding.rvSbArtists.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvSbArtists.adapter =
            PulseSBArtistsAdapter(
                requireActivity(),
                CoreDataUtil.getCoreVideos(requireActivity()),
                this,
            )
    }

    /**
     * Takes the base price from preferences, defaulting to 229, and subtracts the whole-number
     * part of the campaign's percentage discount. At 20% of 229, 45.8 floors to 45, giving 184.
     * Cents in the base price survive: 10% of 229.99 is 22.999, which floors to 22, giving 207.99.
     * With no active campaign the discounted price equals the base price.
     */
    private fun setCorePrice() {
        val price = SharedPreferencesUtils.getFloat(context, "discover_section_base_price_core", 229.0f)
        val currentCampaign = MarketingCampaign.activeCampaign
        val couponPercentage =
            currentCampaign?.shopifyDiscountPercentage

        val discountedPrice =
            couponPercentage?.let {
                val discountDifference = ((it * price) / 100).toFloat()
                val roundedDiscount = Math.floor(discountDifference.toDouble()).toFloat().roundToInt()
                (price - roundedDiscount)
            } ?: price

        setupPriceTexts(price, discountedPrice)
    }

    /**
     * Horizontal reviews carousel, with HomeCardDetailsTouchHelper attached like the other
     * carousels.
     */
    private fun setCoreUserReviews() {
        binding.rvCoreReviews.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvCoreReviews.adapter =
            ReviewsAdapter(requireActivity(), CoreDataUtil.getReviewsModel(requireActivity()))

        HomeCardDetailsTouchHelper.attachTo(binding.rvCoreReviews)
    }

    private fun setDesignedForAllMusicians() {
        binding.rvCoreMusicians.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        // This adapter gets only the activity, so its items come from the adapter itself.
        binding.rvCoreMusicians.adapter = CoreDesignedForAllAdapter(requireActivity())
        HomeCardDetailsTouchHelper.attachTo(binding.rvCoreMusicians)
    }

    private fun setLargeImages() {
        binding.rvCoreAboveWhatTheyThink.layoutManager =
            LinearLayoutManager(
                requireActivity(),
                LinearLayoutManager.HORIZONTAL,
                false,
            )
        binding.rvCoreAboveWhatTheyThink.adapter =
            LargeImagesSliderAdapter(CoreDataUtil.getCoreLongImages())
        HomeCardDetailsTouchHelper.attachTo(binding.rvCoreAboveWhatTheyThink)
    }

    /**
     * Back finishes the host activity instead of navigating back. Because the callback is bound to
     * viewLifecycleOwner, it is dropped when the view is destroyed.
     */
    private fun setOnBackPressedCallBack() {
        val onBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    activity?.finish()
                }
            }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback,
        )
    }

    private fun setPressQuotes() {
        activity?.takeIf { it.supportFragmentManager != null }?.let {
            binding.vpCorePressQuotes.adapter = PulsePressQuotesAdapter()
        }

        // Binds the indicator after the adapter is assigned, so it sees the page count.
        binding.indicatorCoreDetail.setViewPager2(binding.vpCorePressQuotes)

        // Auto-advances the press quotes every two seconds, wrapping around at the end
        viewLifecycleOwner.lifecycleScope.launch {
            // The loop is bounded at 50001 steps of 2 s, roughly 27.8 hours. It ends earlier when
            // the view's lifecycleScope is cancelled. It relies on the adapter having been set just above.
            repeat(50001) {
                // On the last page it jumps to page 0 without animation, and otherwise it animates
                // one page forward. With three pages the order is 0, 1, 2, 0.
                if (binding.vpCorePressQuotes.currentItem == binding.vpCorePressQuotes.adapter!!.itemCount - 1) {
                    binding.vpCorePressQuotes.currentItem = 0
                } else {
                    binding.vpCorePressQuotes.setCurrentItem(
                        binding.vpCorePressQuotes.currentItem + 1,
                        true,
                    )
                }
                delay(2000)
            }
        }
    }

    /**
     * Uses the detected country name, or the worldwide-shipping string when that is empty, and
     * puts the ships-to string and a space in front of it. The else branch only runs when both are
     * empty. The view is hidden when the country code equals US, ignoring case.
     */
    private fun setShipToText() {
        binding.llDetailsBottomShopCard.worldwideShipping.run {
            var countryName = CountryCode.getCountryName(requireActivity())
            val countryCode = CountryCode.getCountryCode(requireActivity())

            if (countryName.isNullOrEmpty()) {
                countryName = resources.getString(CommonsR.string.HOME_PRODUCT_WORLDWIDE_SHIPPING)
            }
            val shipToText =
                if (!countryName.isNullOrEmpty()) {
                    "${resources.getString(CommonsR.string.HOME_PRODUCT_SHIPS_TO)} $countryName"
                } else {
                    countryName
                }
            text = shipToText
            visibility =
                if (countryCode.contentEquals("US", true)) View.GONE else View.VISIBLE
        }
    }

    /**
     * The unboxing video uses the same fetch-then-launch path as gallery taps.
     */
    private fun setUnboxVideo() {
        binding.layoutVideoFull.setOnClickListener {
            onVideoItemClicked(
                CoreDataUtil.getUnboxingVideLink(requireActivity()),
            )
        }
    }

    private fun setWearItAnyWhere() {
        binding.rvCoreWearItAnywhere.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvCoreWearItAnywhere.adapter = CoreWearItAnyWhereAdapter(requireActivity())

        HomeCardDetailsTouchHelper.attachTo(binding.rvCoreWearItAnywhere)
    }

    /**
     * The light image is used only when the light_theme preference is true. A missing preference
     * counts as false and gives the dark image.
     */
    private fun setWorkFlowImage() {
        val isLightTheme =
            SharedPreferencesUtils.getBoolean(requireActivity(), "light_theme", false)
        binding.ivCoreDetailWorkflow.setImageResource(
            if (isLightTheme) R.drawable.img_pulse_detail_workflow_light else R.drawable.img_pulse_detail_workflow,
        )
    }

    /**
     * Does nothing when the campaign's active status is null. In that case neither price view
     * changes and isCouponUnlocked keeps its old value. When the status is true, the view named
     * ProductPrice shows the base price struck through, and the view named ProductOriginalPrice is
     * made visible with the discounted price. When it is false, ProductPrice shows the base price
     * without a strike and ProductOriginalPrice's visibility is left as it was.
     */
    private fun setupPriceTexts(
        basePrice: Float,
        discountedPrice: Float,
    ) {
        MarketingCampaign.getMarketingCampaignActiveStatus(
            requireActivity(),
            MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity()),
        )?.let { isCampaignActive ->
                isCouponUnlocked = isCampaignActive
                val originalPrice = basePrice.formatPriceAsUsdSymbol(requireActivity())

                if (isCouponUnlocked) {
                    val discountedPriceUSD =
                        discountedPrice.formatPriceAsUsdSymbol(
                            requireActivity()
                        )
                    binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.visible()

                    binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.apply {
                        text = originalPrice
                        strikeThrough(true)
                    }

                    binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.text =
                        discountedPriceUSD
                } else {
                    binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.apply {
                        text = originalPrice
                        strikeThrough(false)
                    }
                }
            }
    }

    /**
     * Posts a runnable that writes the main player's position as m:ss and then reposts itself
     * every second until stopTimer removes it. 75,400 ms gives 1 minute and 75 − 60 = 15 seconds,
     * shown as "1:15". Minutes are not wrapped into hours, so 3,725,000 ms shows "62:05". While
     * player is null the loop keeps rescheduling but leaves the text unchanged.
     */
    private fun startTimer() {
        if (timerHandler == null) {
            timerHandler = Handler(Looper.getMainLooper())
        }
        if (timerRunnable == null) {
            timerRunnable = object : Runnable {
                override fun run() {
                    player?.let {
                        val currentTime = it.currentPosition
                        val min = TimeUnit.MILLISECONDS.toMinutes(currentTime)
                        val seconds = TimeUnit.MILLISECONDS.toSeconds(currentTime) -
                            TimeUnit.MINUTES.toSeconds(min)
                        binding.tvVideoTimer.text = String.format("%d:%02d", min, seconds)
                    }
                    timerHandler?.postDelayed(this, 1000)
                }
            }
            timerHandler?.post(timerRunnable!!)
        }
    }

    /**
     * Stops the timer handler and removes any pending callbacks.
     *
     * This function checks if the timer runnable is not null and if the timer
     * handler is not null before removing the timer runnable from the handler callback.
     * After removing the callback, it sets the timer runnable to null.
     */
    private fun stopTimer() {
        // Because startTimer only posts while timerRunnable is null, clearing it is what allows
        // the next STATE_READY to restart the ticking. The handler itself is kept for reuse.
        if (timerRunnable != null && timerHandler != null) {
            timerHandler?.removeCallbacks(timerRunnable!!)
        }
        timerRunnable = null
    }

    /**
     * Runs on every resume, including the return from the full-screen activity. Because onStop
     * released the players, fresh ones are built here, and the main video restarts from position 0
     * rather than from the progress sent out.
     */
    override fun onResume() {
        super.onResume()
        if (mVideoLink.isEmpty()) {
            initVimeo()
        } else {
            initializePlayer(mVideoLink)
        }
        playTunerVideo()
        playTrackingVideo()
    }

    /**
     * Stops the tick loop first, then releases each player, nulls it so the next onResume rebuilds
     * it, and detaches it from its view.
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
        // Unregisters the stored listener through the decor view's observer and clears the
        // reference before the view is destroyed.
        scrollChangedListener?.let {
            requireActivity().window.decorView.viewTreeObserver.removeOnScrollChangedListener(it)
        }
        scrollChangedListener = null
        super.onDestroyView()
    }

    /**
     * Resolves the Vimeo link to its first download link and opens the full-screen player activity
     * by class name. The launch is skipped when there is no link or the fragment is no longer
     * added, and errors are only logged.
     */
    override fun onVideoItemClicked(videoLink: String) {
        val client = VimeoApiClient.instance()
        client.fetchVideo(
            videoLink,
            null,
            null,
            null,
            object : VimeoCallback<Video> {
                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    val playLink = response.data.download?.getOrNull(0)?.link
                    if (playLink != null && isAdded) {
                        val intent = Intent()
                        intent.setClassName(
                            requireContext(),
                            "com.fendebex.pulse.ui.videos.PlayVideoFullActivity",
                        )
                        intent.putExtra("VIDEO_LINK", playLink)
                        intent.putExtra("VIDEO_CLOSE_ACTION", true)
                        startActivity(intent)
                    }
                }

                override fun onError(error: VimeoResponse.Error) {
                    Log.d(this::class.java.simpleName, error.message)
                }
            },
        )
    }
}
