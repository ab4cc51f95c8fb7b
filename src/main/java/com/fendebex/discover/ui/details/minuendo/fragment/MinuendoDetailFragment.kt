/*
 * Builds a product detail screen for the Minuendo earplugs: image, gif and review galleries, a
 * feature list, campaign price texts, a ship-to line and a shop button that opens a separate shop
 * activity. On each resume it fetches the product video through the Vimeo client and feeds the
 * first download link into a single inline ExoPlayer, which it creates once per view. A
 * main-thread Handler timer shows the play position; it starts when the player reaches STATE_READY
 * and stops on pause, on going fullscreen and on view destruction. The player and timer share
 * state through the `player`, `timerHandler` and `timerRunnable` fields, and `onDestroyView`
 * clears them so a recreated view starts fresh.
 */
package com.fendebex.discover.ui.details.minuendo.fragment

import android.content.Intent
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
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.fendebex.commons.R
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
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.home.databinding.FragmentDetailMinuendoBinding
import com.fendebex.home.ui.details.minuendo.adapter.LargeImagesSliderAdapter
import com.fendebex.discover.ui.details.minuendo.adapter.MediumImagesSliderAdapter
import com.fendebex.discover.ui.details.minuendo.adapter.ReviewsAdapter
import com.fendebex.discover.ui.details.minuendo.data.MinuendoDetailsDataUtil
import com.fendebex.discover.utils.addGradientEffectToTextView
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse
import java.util.concurrent.TimeUnit
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Handles taps on the close button and the all-reviews link itself; the other buttons get lambda
 * listeners.
 */
class MinuendoDetailFragment : Fragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView, so any access before that, or from a callback arriving with no
     * view, throws.
     */
    lateinit var binding: FragmentDetailMinuendoBinding
    /**
     * Stays true until setupPriceTexts receives a non-null unlock status and copies it here.
     */
    private var isCouponUnlocked: Boolean = true

    /**
     * Non-null only between the first successful video fetch and onDestroyView; setupInlinePlayer
     * uses null to decide whether to build a new player.
     */
    private var player: ExoPlayer? = null
    /**
     * True while the player volume is 0; the sound toggle reads it before changing the icon, text
     * and volume, then flips it.
     */
    var isMuted = true
    /**
     * Download link from the last successful fetch; the fullscreen intent sends it, so it stays
     * empty until a fetch succeeds.
     */
    private var mVideoLink: String = ""

    /**
     * Created on the first startTimer call and kept; stopTimer removes its callbacks but leaves it
     * in place.
     */
    private var timerHandler: Handler? = null
    private var timerRunnable: Runnable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with no parent, so the root gets no layout params from the container until the
        // fragment manager attaches it.
        binding = FragmentDetailMinuendoBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pads the root for a display cutout before the rest of the layout is set up.
        SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)
        binding.imgBtnClose.setOnClickListener(this)
        binding.tvMinuendoDetailAllReviews.setOnClickListener(this)
        binding.rvGalleryLarge.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        // The large gallery takes its image list directly, while the medium adapter only gets the
        // activity and fills itself.
        binding.rvGalleryLarge.adapter =
            LargeImagesSliderAdapter(MinuendoDetailsDataUtil.getProductGalleryImages())
        // All three horizontal lists get the same touch helper.
        HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryLarge)
        binding.rvGalleryMedium.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvGalleryMedium.adapter = MediumImagesSliderAdapter(requireActivity())
        HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryMedium)
        binding.rvGalleryReviews.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvGalleryReviews.adapter =
            ReviewsAdapter(requireActivity(), MinuendoDetailsDataUtil.getReviewsModel(requireActivity()))
        HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryReviews)
        // load gif resource
        Glide.with(requireActivity())
            .load(MinuendoDetailsDataUtil.getMinuendoDetailGif())
            .into(binding.ivMinuendoDetailGif)
        // Runs before the product name text is set further down, so the name read inside it is
        // whatever the layout holds at this point.
        setAddToCardListener()
        setShipToText()
        setMinuendoPrice()
        //  Minuendo detail title
        val minuendoDetailDescTitle = getActivity()?.let { activity ->
            ContextUtils.getStringRes(activity, R.string.MINUENDO_NEVER_LOSE_EARPLUGS)
        } + " " + getActivity()?.let { activity ->
            ContextUtils.getStringRes(
                activity,
                R.string.MINUENDO_EASY_LOCK
            )
        }
        // The title joins the two string resources with a single space between them.
        binding.tvMinuendoDetailTitleDescValueMagenetic.text = minuendoDetailDescTitle
        // Each feature label gets its own start and end gradient colour pair.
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
        // The counter and back handling come last, once the bindings they use are in place.
        setCampaignDiscountTimer()
        setOnBackPressedCallBack()
    }

    /**
     * Called from onResume, so every return to the screen starts a new fetch and, if it succeeds,
     * resets the player's media.
     */
    private fun initVimeo() {
        val apiClient = VimeoApiClient.instance()
        apiClient.fetchVideo(
            MinuendoDetailsDataUtil.getProductVideo(),
            null,
            null,
            null,
            object : VimeoCallback<Video> {
                override fun onError(error: VimeoResponse.Error) {
                    return
                }

                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    // A response that arrives after onPause is dropped, so the player is never
                    // built or started while the fragment is not resumed.
                    if (!isResumed) return
                    // Uses only the first download entry; a missing list or missing first entry
                    // leaves the player untouched.
                    response.data.download?.getOrNull(0)?.link.let { video ->
                        if (video != null) {
                            Log.d("MC_", "videoLink on video @MinuEndo = $video")
                            // Stored before setupInlinePlayer so the fullscreen click handler
                            // created there can read it.
                            mVideoLink = video
                            setupInlinePlayer(video)
                        }
                    }
                }
            }
        )
    }

    /**
     * Compares by reference against the bound views, so only these two registered views take an
     * action.
     */
    override fun onClick(v: View?) {
        if (v === binding.imgBtnClose) {
            getActivity()?.finish()
        } else if (v === binding.tvMinuendoDetailAllReviews) {
            WebUtils.loadInChromeCustomTab(
                requireActivity(),
                "https://www.reviews.example/product-reviews/store/example-store/3P-MI-1"
            )
        }
    }

    /**
     * Shows the countdown only when a discount campaign exists and its unlock status is exactly
     * true; false or null leave the counter in its layout state.
     */
    private fun setCampaignDiscountTimer() {
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            val isCouponUnlocked =
                MarketingCampaign.getMarketingCampaignActiveStatus(
                    requireActivity(),
                    MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
                        requireActivity()
                    )
                )
            // The status is nullable, so `== true` treats null like false.
            if (isCouponUnlocked == true) {
                binding.itemMinuendoDetailCounter.visible()
                MarketingCampaign.activeCampaign?.let { campaign ->
                    binding.itemMinuendoDetailCounter.setBackgroundColor(
                        campaign.halfOpacityColor
                    )
                }
                // The counter starts only when the active campaign reports a non-null end time;
                // otherwise it stays visible with its background colour and no countdown.
                MarketingCampaign.activeCampaign?.let { campaign ->
                    campaign.getEndTimeForCampaign()?.let {
                        val endTime = it
                        DetailsScreenDiscountCounter.startCounter(
                            binding.itemMinuendoDetailCounter,
                            endTime
                        )
                    }
                }
            }
        }
    }

    /**
     * Listeners and view wiring happen only on the first call per view; later calls reuse the
     * player and only swap the media item.
     */
    private fun setupInlinePlayer(videoUrl: String) {
        if (player == null) {
            val exoPlayer = ExoPlayer.Builder(requireContext()).build()
            binding.videoMinuendo.player = exoPlayer
            // Resize mode 0 is AspectRatioFrameLayout's RESIZE_MODE_FIT, so the video keeps its
            // aspect ratio inside the view.
            binding.videoMinuendo.resizeMode = 0
            // Starts silent and resets the flag with it, so the sound toggle's first tap unmutes.
            exoPlayer.volume = 0f // Muted by default
            isMuted = true
            exoPlayer.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // STATE_READY can fire again after buffering; startTimer posts only when no
                    // runnable exists, so the timer is never doubled.
                    if (playbackState == Player.STATE_READY) {
                        binding.videoMinuendo.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                        startTimer()
                    }
                }
            })
            // Add click listener to toggle mute
            binding.ivMinuendoSound.setOnClickListener {
                // Example: with isMuted true a tap shows the sound icon and TAP_TO_MUTE, sets
                // volume 1 and then flips isMuted to false; the next tap reverses all three.
                if (isMuted) {
                    binding.ivMinuendoSound.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        com.fendebex.discover.R.drawable.ic_sound,
                        0
                    )
                    exoPlayer.volume = 1f
                    binding.ivMinuendoSound.text =
                        resources.getString(R.string.TAP_TO_MUTE)
                } else {
                    binding.ivMinuendoSound.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        com.fendebex.discover.R.drawable.ic_muted,
                        0
                    )
                    exoPlayer.volume = 0f
                    binding.ivMinuendoSound.text =
                        resources.getString(R.string.TAP_TO_UNMUTE)
                }
                isMuted = !isMuted
            }
            // Open the video fullscreen on clicking layout_video
            binding.layoutVideo.setOnClickListener {
                // With no connection only a dialog is shown; the timer keeps running and nothing
                // is launched.
                if (!ContextUtils.isConnected(context)) {
                    BasicMaterialDialog.getInstance(
                        resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                        resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                        null,
                        getString(R.string.GENERAL_ACKNOWLEDGE),
                        null,
                        null
                    ).run {
                        (requireActivity() as? AppCompatActivity)?.let { activity ->
                            this.show(
                                activity.supportFragmentManager,
                                "no_internet"
                            )
                        }
                    }
                } else {
                    // The timer stops before leaving, and onResume later fetches again and resets
                    // the media item.
                    stopTimer()
                    val intent = Intent().apply {
                        setClassName(
                            requireContext(),
                            "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                        )
                        putExtra(
                            "VIDEO_LINK",
                            mVideoLink
                        )
                        putExtra(
                            "VIDEO_CLOSE_ACTION",
                            true
                        )
                        // Position is sent in whole seconds, for example 83500 ms becomes 83; with
                        // no player it is 0.
                        putExtra("PROGRESS", ((player?.currentPosition ?: 0L) / 1000).toInt())
                    }
                    startActivity(intent)
                }
            }
            // Stored last, after all listeners are set up, so the null check above builds the
            // player only once.
            player = exoPlayer
        }
        // setMediaItem replaces the current item and resets to the default position, so each
        // successful fetch starts the video from the beginning.
        player?.setMediaItem(MediaItem.fromUri(videoUrl))
        player?.prepare()
        player?.playWhenReady = true
    }

    /**
     * Discount example: base 169 with 20 percent gives 169*20/100 = 33.8, floored to 33, so 136;
     * with 15 percent 25.35 floors to 25, giving 144.
     */
    private fun setMinuendoPrice() {
        // Falls back to 169 when no base price is stored under this key.
        val basePrice = SharedPreferencesUtils.getFloat(
            context,
            "discover_section_base_price_minuendo",
            169.00f
        )
        val percent: Int? = MarketingCampaign.activeCampaign?.shopifyDiscountPercentage
        // With no active campaign or no percentage the discounted price equals the base price.
        val discountedPrice: Float = percent?.let {
            basePrice - floor(
                (
                    basePrice *
                        it / 100
                    ).toFloat().toDouble()
            ).roundToInt()
        } ?: basePrice
        // Both prices go on to setupPriceTexts, which chooses what to show from the unlock status.
        setupPriceTexts(basePrice, discountedPrice)
    }

    /**
     * When the status is null nothing is written, so the texts keep their layout values.
     */
    private fun setupPriceTexts(price: Float, discount: Float) {
        val isCouponUnlocked =
            MarketingCampaign.getMarketingCampaignActiveStatus(
                requireActivity(),
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
                    requireActivity()
                )
            )
        isCouponUnlocked?.let {
            this@MinuendoDetailFragment.isCouponUnlocked = it
            val priceText = price.formatPriceAsUsdSymbol(requireActivity())
            Log.d("MC_", "base pride after format is = $priceText")
            // Unlocked: the ProductPrice view shows the base price struck through, and the
            // ProductOriginalPrice view is made visible with the discounted price.
            if (this@MinuendoDetailFragment.isCouponUnlocked) {
                val discountText = discount.formatPriceAsUsdSymbol(requireActivity())
                binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.visible()
                binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text =
                    priceText
                binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(true)
                binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.text =
                    discountText
            } else {
                // Locked: only the base price is shown without strike-through, and the discounted
                // value goes unused.
                binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text =
                    priceText
                binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(false)
            }
        }
    }

    /**
     * Bound to the view lifecycle, so the dispatcher drops the callback when the view is destroyed
     * and a recreated view does not add a second live one.
     */
    private fun setOnBackPressedCallBack() {
        val backPressCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Finish the activity
                getActivity()?.finish()
            }
        }
        // Back finishes the whole activity instead of popping fragments.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressCallback
        )
    }

    // Adds click listener to the button to launch buy flow
    private fun setAddToCardListener() {
        // The URL returned here is not stored; the button below builds its own intent.
        PromotionUtils.getShopNowButtonUrl(
            this.context,
            binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductName.text.toString()
        )

        // Each tap first checks the network; the block runs only when the check passes.
        binding.llDetailsBottomShopCard.btnShopNow.setOnClickListener {
            // The target activity is named by a string, so it must exist in this app's package
            // under that exact class name.
            NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                val intent = Intent()
                    .setClassName(
                        requireActivity().packageName,
                        "com.fendebex.pulse.ui.shop.OpenProductInShopActivity"
                    )
                intent.putExtra(
                    "product_id",
                    ShopifyUtil.getShopifySKU(
                        ShopifyIdMap.shopifyMap,
                        ShopifyProductName.minuendoearplugs.productName
                    )
                )
                intent.putExtra("product_title", "Minuendo earplugs")
                // Sends the stored base price, read with the same key and default as
                // setMinuendoPrice, not the discounted one.
                intent.putExtra(
                    "product_price",
                    SharedPreferencesUtils.getFloat(
                        context,
                        "discover_section_base_price_minuendo",
                        169.00f
                    )
                )
                activity?.startActivity(intent)
            }
        }
    }

    /**
     * Video loading is driven by resume rather than by view creation, so the player is set up only
     * while the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        initVimeo()
    }

    /**
     * Stops the timer and pauses without releasing, so the same player is reused when the next
     * fetch succeeds.
     */
    override fun onPause() {
        super.onPause()
        stopTimer()
        player?.pause()
    }

    /**
     * Does nothing when the layout has no worldwide shipping view.
     */
    private fun setShipToText() {
        binding.llDetailsBottomShopCard.worldwideShipping?.apply {
            val userCountry = CountryCode.getCountryName(requireActivity())
            val userCountryCode = CountryCode.getCountryCode(requireActivity())

            // Update ship-to text
            val shipTo =
                if (userCountry.isNullOrEmpty()) getString(R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING) else userCountry
            // Example: a country of France gives the ships-to string followed by " France"; a null
            // or empty country shows only the worldwide shipping string.
            text = if (!userCountry.isNullOrEmpty()) {
                "${getString(R.string.HOME_PRODUCT_SHIPS_TO)} $shipTo"
            } else {
                shipTo
            }
            // The comparison ignores case, so "us" also hides the line.
            if (userCountryCode.equals("US", true)) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
        }
    }
    /**
     * Clears timer, player and the view's player reference so a recreated view builds a new
     * player.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopTimer()
        player?.release()
        player = null
        // Avoid holding a reference to the player from the view
        binding.videoMinuendo.player = null
    }
    // Start timer if not already running
    private fun startTimer() {
        // The handler is reused across starts; only the runnable is recreated.
        if (timerHandler == null) {
            timerHandler = Handler(Looper.getMainLooper())
        }
        // A non-null runnable means the timer is already posted, so the call does nothing.
        if (timerRunnable == null) {
            timerRunnable = object : Runnable {
                override fun run() {
                    player?.let { exoPlayer ->
                        val currentPosition = exoPlayer.currentPosition
                        // Example: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as
                        // "2:05".
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(currentPosition)
                        val seconds = TimeUnit.MILLISECONDS.toSeconds(
                            currentPosition
                        ) - TimeUnit.MINUTES.toSeconds(minutes)
                        binding.tvVideoTimer.text = String.format("%d:%02d", minutes, seconds)
                    }
                    // Reposts itself every second until stopTimer removes it; it keeps posting
                    // even when there is no player.
                    timerHandler?.postDelayed(this, 1000)
                }
            }
            // The first tick runs right away rather than after a one-second delay.
            timerHandler?.post(timerRunnable!!)
        }
    }

    // Stop timer
    private fun stopTimer() {
        // Removes any pending tick; nulling the runnable afterwards lets the next startTimer post
        // a new one.
        timerRunnable?.let {
            timerHandler?.removeCallbacks(it)
        }
        timerRunnable = null
    }
}
