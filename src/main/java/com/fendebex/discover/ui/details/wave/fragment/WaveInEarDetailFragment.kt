/*
 * Shows a product detail screen for in-ear monitors. It fills static headings, gradient feature
 * labels, shipping text, a price block with an optional campaign discount and countdown, and two
 * horizontal carousels. Two ExoPlayer instances run side by side: a bundled clip built in
 * onViewCreated that loops, and an inline video whose link is fetched from Vimeo on every resume.
 * While the inline video plays, a main-looper Handler updates a position label once per second.
 * The timer and both players are paused or released in onPause and onDestroyView, and the player
 * fields are nulled so a recreated view builds fresh players.
 */
package com.fendebex.discover.ui.details.wave.fragment

import android.content.Intent
import android.graphics.Color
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

import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.shopify.ShopifyIdMap
import com.fendebex.commons.campaigns.shopify.ShopifyProductName
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.HomeCardDetailsTouchHelper
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.formatPriceAsUsdSymbol
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.changePartOfTheTextToAnotherColor
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.discover.R
import com.fendebex.discover.databinding.FragmentWaveInEarDetailBinding
import com.fendebex.discover.ui.details.core2.adapter.CoreDesignedForAllAdapter
import com.fendebex.discover.ui.details.wave.adapter.ReviewsWithProfileAdapter
import com.fendebex.discover.ui.details.wave.data.WaveDetailDataUtil
import com.fendebex.discover.utils.addGradientEffectToTextView
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse

import java.util.concurrent.TimeUnit

import kotlin.math.floor
import kotlin.math.roundToInt

class WaveInEarDetailFragment : Fragment(R.layout.fragment_wave_in_ear_detail) {

    /**
     * Assigned in onCreateView and never cleared, so onDestroyView can still reach the views after
     * super.onDestroyView(); reading it before onCreateView throws.
     */
    lateinit var binding: FragmentWaveInEarDetailBinding
    /**
     * Inline Vimeo player, created lazily by setupInlinePlayer on the first successful fetch and
     * reused afterwards; it stays null if the fetch never succeeds.
     */
    private var player: ExoPlayer? = null
    /**
     * Looping bundled clip, created in playTailorVideo before the first onResume, so the play()
     * call there always finds a player while the view exists.
     */
    private var tailorPlayer: ExoPlayer? = null
    /**
     * Created once on the main looper by startTimer and kept across stop/start cycles.
     */
    private var timerHandler: Handler? = null
    /**
     * A null runnable means the timer is not running; startTimer checks this so repeated READY
     * events never stack a second self-reposting loop.
     */
    private var timerRunnable: Runnable? = null
    /**
     * Overwritten by setupPriceTexts during onViewCreated; the initial true holds only until then.
     */
    private var isCouponUnlocked = true
    /**
     * Empty until a Vimeo fetch succeeds; the full-screen click listener is installed only after
     * this is set, so it is not empty when that listener runs.
     */
    private var mVideoLink: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflating the binding here replaces the default inflation of the layout id passed to the
        // Fragment constructor.
        binding = FragmentWaveInEarDetailBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer stops before the player is released so the runnable no longer reads the player
        // or reposts itself; detaching the views afterwards keeps them from holding released
        // players.
        stopTimer()
        player?.release()
        player = null
        binding.video.player = null
        tailorPlayer?.release()
        tailorPlayer = null
        binding.videoTailor.player = null
    }

    override fun onPause() {
        super.onPause()
        // Only the ticker is stopped here; a later resume refetches and re-prepares the video, and
        // the next STATE_READY restarts it.
        stopTimer()
        player?.pause()
        tailorPlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        tailorPlayer?.play()
        // Runs on every resume, not only the first, so returning to the screen refetches the link
        // and reloads the inline player.
        initVimeo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)
        binding.imgBtnClose.setOnClickListener {
            activity?.finish()
        }
        binding.btnCheckAllReviews.setOnClickListener {
            WebUtils.loadInChromeCustomTab(
                requireActivity(),
                "https://www.reviews.io/product-reviews/store/example-store/SBW-01"
            )
        }
        // Setup order matters only for playTailorVideo, which must create tailorPlayer before
        // onResume calls play() on it; the other calls just fill views.
        setTitle()
        setFeaturesColors()
        setAddToCardListener()
        setShipToText()
        setWaveInEarPrice()
        setDesignedForMusicians()
        playTailorVideo()
        setCoreUserReviews()
        setOnBackPressedCallBack()
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductName.text =
            ContextUtils.getStringRes(
                requireActivity(), com.fendebex.commons.R.string.WAVE_VOUCHER_TITLE
            )
        // The countdown is set up last and depends only on campaign state, not on the price
        // computed above.
        setCampaignDiscountTimer()
    }

    private fun setFeaturesColors() {
        binding.llItemWaveDetailProductFeatures.tvZeroLatency.addGradientEffectToTextView(
            "#ff0739",
            "#8e3bff"
        )
        binding.llItemWaveDetailProductFeatures.tvAudio.addGradientEffectToTextView(
            "#e67702",
            "#ff4700"
        )
        binding.llItemWaveDetailProductFeatures.tvErgonomic.addGradientEffectToTextView(
            "#0097FF",
            "#00FCA4"
        )
        binding.llItemWaveDetailProductFeatures.tvNoise.addGradientEffectToTextView(
            "#ffd147",
            "#ff9e18"
        )
        binding.llItemWaveDetailProductFeatures.tvAccessories.addGradientEffectToTextView(
            "#ff8387",
            "#ff1f34"
        )
    }

    private fun setShipToText() {
        // The view is nullable in the binding; when it is absent the whole block is skipped.
        // Example: a name "Germany" with code "DE" gives the ships-to string, a space, then
        // "Germany", and the view is shown.
        binding.llDetailsBottomShopCard.worldwideShipping?.let {
            var countryName = CountryCode.getCountryName(requireActivity())
            val countryCode = CountryCode.getCountryCode(requireActivity())
            val hasCountry = !countryName.isNullOrEmpty()
            // Without a country name, the worldwide shipping string is used in its place, shown
            // alone by the plain else branch below.
            if (countryName.isNullOrEmpty()) {
                countryName = resources.getString(
                    com.fendebex.commons.R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING
                )
            }
            val shipToText = if (hasCountry) {
                "${
                    resources.getString(
                        com.fendebex.commons.R.string.HOME_PRODUCT_SHIPS_TO
                    )
                } $countryName"
            } else {
                countryName
            }
            it.text = shipToText
            // Case-insensitive match, so "us" also hides the line whatever text was built above.
            it.visibility = if (countryCode.contentEquals("US", true)) View.GONE else View.VISIBLE
        }
    }

    /**
     * Each heading is two strings joined by a space, and the second string is passed again as the
     * part to draw in the highlight color.
     */
    private fun setTitle() {
        val adjustableTitle =
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_ENGINEERED_MUSICIANS_TITLE) +
                " " +
                resources.getString(com.fendebex.commons.R.string.WAVE_IER_PRECISION_BEAT_TITLE)
        binding.itemDetailAdjustable.changePartOfTheTextToAnotherColor(
            adjustableTitle,
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_PRECISION_BEAT_TITLE),
            com.fendebex.commons.R.color.defaultHighlightColorLight
        )

        val audioClarityTitle =
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_EXCEPTIONAL_CLARITY_TITLE) +
                " " +
                resources.getString(com.fendebex.commons.R.string.WAVE_IER_HEAR_NUANCE_TITLE)
        binding.tvAudioClearity.changePartOfTheTextToAnotherColor(
            audioClarityTitle,
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_HEAR_NUANCE_TITLE),
            com.fendebex.commons.R.color.defaultHighlightColorLight
        )

        val listeningTitle =
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_GREAT_LISTENING_TITLE) +
                " " +
                resources.getString(com.fendebex.commons.R.string.WAVE_IER_GREAT_MAKING_TITLE)
        binding.tvWaveListeningTitle.changePartOfTheTextToAnotherColor(
            listeningTitle,
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_GREAT_MAKING_TITLE),
            com.fendebex.commons.R.color.defaultHighlightColorLight
        )

        val blockOutNoiseTitle =
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_BLOCK_NOISE_TITLE) +
                " " +
                resources.getString(com.fendebex.commons.R.string.WAVE_IER_PROTECT_EARS_TITLE)
        binding.tvBlockOutNoiseTitle.changePartOfTheTextToAnotherColor(
            blockOutNoiseTitle,
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_PROTECT_EARS_TITLE),
            com.fendebex.commons.R.color.defaultHighlightColorLight
        )
        val tailorTitle =
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_TAILORED_EARS_TITLE) +
                " " +
                resources.getString(com.fendebex.commons.R.string.WAVE_IER_COMFORT_HOURS_TITLE)
        binding.tvTailorTitle.changePartOfTheTextToAnotherColor(
            tailorTitle,
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_COMFORT_HOURS_TITLE),
            com.fendebex.commons.R.color.defaultHighlightColorLight
        )

        val studioTitle =
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_STUDIO_CABLE_TITLE) +
                " " +
                resources.getString(com.fendebex.commons.R.string.WAVE_IER_FREEDOM_ROAM_TITLE)
        binding.tvStudioTitle.changePartOfTheTextToAnotherColor(
            studioTitle,
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_FREEDOM_ROAM_TITLE),
            com.fendebex.commons.R.color.defaultHighlightColorLight
        )
        val cableTitle =
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_CABLE_DETACHES_TITLE) +
                " " +
                resources.getString(com.fendebex.commons.R.string.WAVE_IER_QUALITY_PERSISTS_TITLE)
        binding.tvCableTitle.changePartOfTheTextToAnotherColor(
            cableTitle,
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_QUALITY_PERSISTS_TITLE),
            com.fendebex.commons.R.color.defaultHighlightColorLight
        )

        val sweatResistantTitle =
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_SWEAT_RESISTANT_TITLE) +
                " " +
                resources.getString(com.fendebex.commons.R.string.WAVE_IER_GROOVE_ON_TITLE)
        binding.tvResTitle.changePartOfTheTextToAnotherColor(
            sweatResistantTitle,
            resources.getString(com.fendebex.commons.R.string.WAVE_IER_GROOVE_ON_TITLE),
            com.fendebex.commons.R.color.defaultHighlightColorLight
        )
        val accessoriesTitle =
            resources.getString(
                com.fendebex.commons.R.string.WAVE_IER_ACCESSORIES_INCLUDED_TITLE
            ) +
                " " +
                resources.getString(com.fendebex.commons.R.string.WAVE_IER_MONITORS_ADAPT_TITLE)
        binding.tvAccessoriesTitle.changePartOfTheTextToAnotherColor(
            accessoriesTitle,
            resources.getString(
                com.fendebex.commons.R.string.WAVE_IER_MONITORS_ADAPT_TITLE
            ),
            com.fendebex.commons.R.color.defaultHighlightColorLight
        )
    }

    private fun setDesignedForMusicians() {
        // Horizontal carousel; the touch helper is attached after the adapter, on the same
        // RecyclerView.
        binding.rvMusicians.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvMusicians.adapter =
            CoreDesignedForAllAdapter(requireActivity(), WaveDetailDataUtil.getDesignedForAllData())
        HomeCardDetailsTouchHelper.attachTo(binding.rvMusicians)
    }

    private fun setCoreUserReviews() {
        binding.rvReviews.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvReviews.adapter =
            ReviewsWithProfileAdapter(
                requireActivity(),
                WaveDetailDataUtil.getReviewsModel(requireActivity())
            )
    }

    private fun setAddToCardListener() {
        binding.llDetailsBottomShopCard.btnShopNow.setOnClickListener {
            // The shop activity is named by a string, so renaming it fails only at runtime. The
            // price extra reads the same preference key and 99.0 default as setWaveInEarPrice, and
            // it is the base price, not the discounted one.
            NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                val intent = Intent().setClassName(
                    requireActivity().packageName,
                    "com.fendebex.pulse.ui.shop.OpenProductInShopActivity"
                )
                intent.putExtra(
                    "product_id",
                    ShopifyUtil.getShopifySKU(
                        ShopifyIdMap.getShopifyMap(),
                        ShopifyProductName.wave.productName,
                    )
                )
                intent.putExtra("product_title", "Wave in-ear monitors")
                intent.putExtra(
                    "product_price",
                    SharedPreferencesUtils.getFloat(
                        context,
                        "discover_section_base_price_wave_in_ear",
                        99.0f
                    )
                )
                activity?.startActivity(intent)
            }
        }
    }

    private fun initVimeo() {
        val vimeo = VimeoApiClient.instance()

        val videoUri = WaveDetailDataUtil.getProductVideo()
        vimeo.fetchVideo(videoUri, null, null, null, object : VimeoCallback<Video> {
            override fun onSuccess(response: VimeoResponse.Success<Video>) {
                // The callback can arrive after the user leaves or the view is destroyed;
                // returning here keeps a player from being built on a dead or paused screen.
                if (view == null || !isResumed) return
                // Play the link of the first downloadable file
                response.data.download?.getOrNull(0)?.link?.let { videoLink ->
                    mVideoLink = videoLink
                    setupInlinePlayer(mVideoLink)
                }
            }

            // Errors are ignored, so the inline area keeps its background, and the sound and
            // full-screen listeners stay uninstalled.
            override fun onError(error: VimeoResponse.Error) {
            }
        })
    }

    private fun playTailorVideo() {
        tailorPlayer = ExoPlayer.Builder(requireActivity()).build()
        binding.videoTailor.player = tailorPlayer
        // The raw resource URI lets ExoPlayer read the clip from the APK; REPEAT_MODE_ALL loops
        // it, and playWhenReady starts it once prepared.
        val videoUri = RawResourceDataSource.buildRawResourceUri(R.raw.video_wave_tailor)
        val mediaItem = MediaItem.fromUri(videoUri)
        tailorPlayer?.setMediaItem(mediaItem)
        tailorPlayer?.repeatMode = Player.REPEAT_MODE_ALL
        tailorPlayer?.prepare()
        tailorPlayer?.playWhenReady = true
    }

    /**
     * Tracks the inline player's volume: true means 0f, false means 1f. It is reset to true each
     * time a new player is built.
     */
    var isMuted: Boolean = true

    private fun setupInlinePlayer(videoLink: String) {
        // The listeners and view wiring below are installed only once, when the player is built;
        // later calls skip this block and only swap the media item.
        if (player == null) {
            player = ExoPlayer.Builder(requireContext()).build().also { exoPlayer ->
                binding.video.player = exoPlayer
                binding.video.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

                // Playback starts silent, and isMuted is set to true to match.
                exoPlayer.volume = 0f
                isMuted = true

                exoPlayer.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(state: Int) {
                        // READY can fire again after buffering or a new media item; the clearing
                        // of the background is idempotent, and startTimer ignores repeats.
                        if (state == Player.STATE_READY) {
                            binding.video.setBackgroundColor(Color.TRANSPARENT)
                            startTimer()
                        }
                    }
                })

                binding.ivSound.setOnClickListener {
                    // The icon and label show what the next tap will do, and isMuted is flipped
                    // after the volume change so it matches the new state.
                    if (isMuted) {
                        binding.ivSound.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_sound,
                            0
                        )
                        exoPlayer.volume = 1f
                        binding.ivSound.text =
                            resources.getString(com.fendebex.commons.R.string.TAP_TO_MUTE)
                    } else {
                        binding.ivSound.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_muted,
                            0
                        )
                        exoPlayer.volume = 0f
                        binding.ivSound.text =
                            resources.getString(com.fendebex.commons.R.string.TAP_TO_UNMUTE)
                    }
                    isMuted = !isMuted
                }

                binding.layoutVideo.setOnClickListener {
                    // When offline, a dialog replaces navigation; it is shown only if the host is
                    // an AppCompatActivity, and otherwise the tap does nothing.
                    if (!ContextUtils.isConnected(context)) {
                        val dialog = BasicMaterialDialog.getInstance(
                            resources.getString(com.fendebex.commons.R.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                            resources.getString(com.fendebex.commons.R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                            null,
                            getString(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE),
                            null,
                            null
                        )
                        val appCompatActivity = requireActivity() as? AppCompatActivity
                        if (appCompatActivity != null) {
                            dialog.show(appCompatActivity.supportFragmentManager, "no_internet")
                        }
                        return@setOnClickListener
                    }
                    // The ticker is stopped before the full-screen screen opens; onPause would
                    // stop it too, but this stops it right away.
                    stopTimer()
                    val intent = Intent().setClassName(
                        requireContext(),
                        "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                    )
                    intent.putExtra(
                        "VIDEO_LINK",
                        mVideoLink
                    )
                    intent.putExtra(
                        "VIDEO_CLOSE_ACTION",
                        true
                    )
                    // The position is sent in whole seconds, truncated: 83,750 ms becomes 83.
                    intent.putExtra(
                        "PROGRESS",
                        (player?.currentPosition ?: 0L).div(1000).toInt()
                    )
                    startActivity(intent)
                }
            }
        }

        // setMediaItem replaces whatever was loaded before, so each successful fetch reloads the
        // video.
        player?.run {
            setMediaItem(MediaItem.fromUri(videoLink))
            prepare()
            playWhenReady = true
        }
    }

    private fun setCampaignDiscountTimer() {
        // The counter is shown only when some discount campaign exists and the active one reports
        // active status true; a missing color or end time just skips that step and leaves the
        // counter visible.
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            val isDiscountActive =
                MarketingCampaign.getMarketingCampaignActiveStatus(
                    requireContext(),
                    MarketingCampaign.activeCampaign
                        ?.getDiscountUnVeiledTitle(requireContext())
                )
            if (isDiscountActive == true) {
                binding.itemDetailCounter.visible()
                MarketingCampaign.activeCampaign?.getHalfOpacityColor()?.let {
                    binding.itemDetailCounter.setBackgroundColor(it)
                }
                MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.let {
                    DetailsScreenDiscountCounter.startCounter(
                        binding.itemDetailCounter,
                        it
                    )
                }
            }
        }
    }

    /**
     * The same active-status check as the counter decides the coupon state; the discounted price
     * is passed in already computed, so the two can disagree if a discount percentage exists
     * without active status.
     */
    private fun setupPriceTexts(basePrice: Float, discountedPrice: Float) {
        isCouponUnlocked = MarketingCampaign.getMarketingCampaignActiveStatus(
            requireActivity(),
            MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity())
        ) == true

        val baseLabel = basePrice.formatPriceAsUsdSymbol(requireActivity())

        // When unlocked, the view named ProductPrice holds the struck-through base price and the
        // view named OriginalPrice holds the sale price; the else branch leaves OriginalPrice's
        // visibility untouched.
        if (isCouponUnlocked) {
            val salePriceLabel =
                discountedPrice.formatPriceAsUsdSymbol(requireActivity())
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.visible()
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text =
                baseLabel
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(
                true
            )
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.text =
                salePriceLabel
        } else {
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text =
                baseLabel
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(
                false
            )
        }
    }

    /**
     * The base price comes from a stored preference, with 99.0 when it has not been set.
     */
    private fun setWaveInEarPrice() {
        val basePrice = SharedPreferencesUtils.getFloat(
            context,
            "discover_section_base_price_wave_in_ear",
            99.0f
        )

        // Apply discount if applicable
        val discountPercentage = MarketingCampaign.activeCampaign?.getShopifyDiscountPercentage()
        val discountedPrice = if (discountPercentage != null) {
            // The discount is rounded down to whole money: 20% of 99 is 19.8, floored to 19,
            // giving 80; 15% of 99 is 14.85, giving 85. roundToInt only converts the
            // already-floored value.
            val discountMoney = floor((discountPercentage * basePrice) / 100)
            basePrice - discountMoney.roundToInt()
        } else {
            basePrice
        }

        setupPriceTexts(basePrice, discountedPrice)
    }

    /**
     * Once posted, the runnable reposts itself every 1000 ms until stopTimer removes it, even if
     * the player is null at that moment.
     */
    private fun startTimer() {
        if (timerHandler == null) {
            timerHandler = Handler(Looper.getMainLooper())
        }
        if (timerRunnable == null) {
            timerRunnable = object : Runnable {
                override fun run() {
                    player?.let { currentPlayer ->
                        val duration = currentPlayer.currentPosition
                        // Example: a position of 125,400 ms gives 2 minutes and 125 − 120 = 5
                        // seconds, shown as "2:05".
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(duration)
                        val seconds =
                            TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(
                                minutes
                            )

                        binding.tvVideoTimer.text =
                            String.format("%d:%02d", minutes, seconds)
                    }
                    timerHandler?.postDelayed(this, 1000)
                }
            }
            timerRunnable?.let { timerHandler?.post(it) }
        }
    }

    /**
     * Nulling the runnable lets the next startTimer build and post a new one; the handler is kept.
     */
    private fun stopTimer() {
        timerRunnable?.let {
            timerHandler?.removeCallbacks(it)
        }
        timerRunnable = null
    }


    private fun setOnBackPressedCallBack() {
        // The callback is always enabled, and binding it to viewLifecycleOwner removes it when the
        // view is destroyed; back closes the whole activity instead of popping fragments.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }
}
