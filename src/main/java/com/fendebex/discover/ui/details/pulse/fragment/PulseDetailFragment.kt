/*
 * Builds the product detail screen for Pulse and plays an inline preview video fetched from the
 * Vimeo API. Each resume fetches the preview's download link, feeds it to a single reused
 * ExoPlayer, and once playback is ready starts a once-per-second main-thread timer that writes the
 * position into a label. onPause, onDestroyView and the fullscreen tap all stop that timer, and
 * onDestroyView also releases the player. The rest of onViewCreated fills static sections:
 * carousels, the auto-advancing press-quote pager, the shipping line, the prices, the campaign
 * countdown and the shop button. The price, coupon state and countdown all read the same active
 * marketing campaign.
 */
package com.fendebex.discover.ui.details.pulse.fragment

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
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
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
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.bold
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.discover.R
import com.fendebex.home.databinding.FragmentDetailPulseBinding
import com.fendebex.home.ui.details.minuendo.adapter.LargeImagesSliderAdapter
import com.fendebex.discover.ui.details.minuendo.adapter.ReviewsAdapter
import com.fendebex.discover.ui.details.pulse.adapter.PulseDesignedForAllAdapter
import com.fendebex.discover.ui.details.pulse.adapter.PulsePressQuotesAdapter
import com.fendebex.discover.ui.details.pulse.adapter.PulseSBArtistsAdapter
import com.fendebex.discover.ui.details.pulse.adapter.PulseWearItAnyWhereAdapter
import com.fendebex.discover.ui.details.pulse.data.PulseDataUtil
import com.fendebex.discover.ui.details.pulse.view.FendeBexArtistVideoClickListener
import com.fendebex.discover.utils.addGradientEffectToTextView
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse

import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PulseDetailFragment : Fragment(),
  FendeBexArtistVideoClickListener {

  /**
   * Assigned in onCreateView, so any method that reads it must run after the view is created.
   */
  lateinit var binding: FragmentDetailPulseBinding

  /**
   * Created on the first successful fetch in setupInlinePlayer and reused after that; released and
   * set back to null in onDestroyView.
   */
  private var player: ExoPlayer? = null
  /**
   * Tracks the player's volume, which is 0f while true and 1f while false; the sound button flips
   * it after each change.
   */
  var isMuted = true
  /**
   * Download link from the latest successful preview fetch. It is sent as the fullscreen video
   * link and stays empty until a fetch succeeds.
   */
  private var mVideoLink: String = ""
  /**
   * Overwritten by setupPriceTexts with the campaign's active status before any price is shown.
   */
  private var isCouponUnlocked = true
  /**
   * Handler on the main looper, created lazily by startTimer so the runnable may touch views.
   */
  private var timerHandler: Handler? = null
  /**
   * Non-null only while the position timer is scheduled; startTimer checks it so that a second
   * timer never starts.
   */
  private var timerRunnable: Runnable? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = FragmentDetailPulseBinding.inflate(layoutInflater)
    return binding.root
  }

  /**
   * The timer is stopped before the player is released so the runnable can no longer read a
   * released player or write to a view that is gone.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    stopTimer()
    player?.release()
    player = null
    binding.videoPulse.player = null
  }

  /**
   * Stops the position updates and pauses playback; onResume fetches the video again.
   */
  override fun onPause() {
    super.onPause()
    stopTimer()
    player?.pause()
  }

  /**
   * Runs on every resume, so returning to the screen fetches the link again and reloads the media
   * item.
   */
  override fun onResume() {
    super.onResume()
    initVimeo()
  }

  /**
   * Asks the Vimeo API for the preview video. On success it takes the link of the first download
   * entry, if one exists, and passes it to setupInlinePlayer. A failure is only logged.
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
          // The reply can arrive after the fragment was paused or its view destroyed. Building the
          // player then would bind to a missing view, so the reply is dropped.
          if (!isResumed || view == null) return
          response.data.download?.getOrNull(0)?.link?.let { videoDownloadLink ->
              mVideoLink = videoDownloadLink
              setupInlinePlayer(videoDownloadLink)
          }
        }
      }
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Pad the root so content stays clear of the status bar camera cutout
    SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)

    setPressQuotes()
    // Fills the reviews template with 158, changes that number to "158k+", then makes the "158k"
    // part bold.
    binding.tvPulseDetailReviews.text =
      getString(
        com.fendebex.commons.R.string.OVER_NUM_REVIEWS,
        158
      )
    binding.tvPulseDetailReviews.text = binding.tvPulseDetailReviews.text.toString()
      .replace("158", "158k+")
    binding.tvPulseDetailReviews.bold("158k")
    binding.imgBtnClose.setOnClickListener { activity?.finish() }
    binding.tvPulseDetailAllReviews.setOnClickListener {
      WebUtils.loadInChromeCustomTab(
        requireActivity(),
        "https://www.reviews.io/product-reviews/store/example-store/SBP-02"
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

    // The unboxing video goes through onVideoItemClicked, which opens it fullscreen once its link
    // has been fetched.
    binding.layoutVideoFull.setOnClickListener {
      onVideoItemClicked(PulseDataUtil.getUnboxingVideoLink())
    }

    binding.llPulseFeatures.tvPulseFeaturesLedlights.addGradientEffectToTextView(
      startColor = "#e67702",
      endColor = "#ff4700"
    )
    binding.llPulseFeatures.tvPulseFeaturesIntuitiveControls.addGradientEffectToTextView(
      startColor = "#0097ff",
      endColor = "#00fca4"
    )
    binding.llPulseFeatures.tvPulseFeaturesVibrating.addGradientEffectToTextView(
      startColor = "#ff0739",
      endColor = "#8e3bff"
    )
    binding.llPulseFeatures.tvPulseFeaturesCompanionApp.addGradientEffectToTextView(
      startColor = "#ffd147",
      endColor = "#ff9e18"
    )
    binding.llPulseFeatures.tvPulseFeaturesWearItAnywhere.addGradientEffectToTextView(
      startColor = "#ff8387",
      endColor = "#ff1f34"
    )
    // Must be set before setAddToCardListener reads it, yet setAddToCardListener is called earlier
    // in onViewCreated, so at that moment it reads whatever text the layout holds.
    binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductName.text = "Pulse"
    setCampaignDiscountTimer()
    setOnBackPressedCallBack()
  }

  /**
   * The player and all its listeners are built only once, when player is null. Every call still
   * sets the new media item, prepares it and sets it to play when ready.
   */
  private fun setupInlinePlayer(videoLink: String) {
    if (player == null) {
      player =
        ExoPlayer.Builder(requireContext()).build()
          .also { exoPlayer ->
            binding.videoPulse.player = exoPlayer
            binding.videoPulse.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

            // Start muted for the autoplay preview
            exoPlayer.volume = 0f
            isMuted = true
            exoPlayer.addListener(
              object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                  // Ready can be reported more than once, for example after a seek or a reload.
                  // startTimer skips the work when a runnable already exists, so only one timer
                  // runs.
                  if (state == Player.STATE_READY) {
                    binding.videoPulse.setBackgroundColor(Color.TRANSPARENT)
                    startTimer()
                  }
                }
              }
            )

            // Mute toggle
            binding.ivPulseSound.setOnClickListener {
              if (isMuted) {
                binding.ivPulseSound.setCompoundDrawablesRelativeWithIntrinsicBounds(
                  0,
                  0,
                  R.drawable.ic_sound,
                  0
                )
                exoPlayer.volume = 1f
                binding.ivPulseSound.text =
                  resources.getString(com.fendebex.commons.R.string.TAP_TO_MUTE)
              } else {
                binding.ivPulseSound.setCompoundDrawablesRelativeWithIntrinsicBounds(
                  0,
                  0,
                  R.drawable.ic_muted,
                  0
                )
                exoPlayer.volume = 0f
                binding.ivPulseSound.text =
                  resources.getString(com.fendebex.commons.R.string.TAP_TO_UNMUTE)
              }
              // Flipped only after the icon, volume and label have been set from the old value.
              isMuted = !isMuted
            }

            // Open fullscreen playback at the current position when the video area is tapped
            binding.layoutVideo.setOnClickListener {
              // With no connection a no-internet dialog is shown, and only if the host is an
              // AppCompatActivity; the fullscreen screen is not opened.
              if (!ContextUtils.isConnected(context)) {
                val noNetworkDialog =
                  BasicMaterialDialog.getInstance(
                    resources.getString(
                      com.fendebex.commons.R.string.GENERAL_ALERT_TITLE_NO_INTERNET
                    ),
                    resources.getString(
                      com.fendebex.commons.R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET
                    ),
                    null,
                    getString(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE),
                    null,
                    null
                  )
                (requireActivity() as? AppCompatActivity)
                  ?.let { noNetworkDialog.show(it.supportFragmentManager, "no_internet") }
                return@setOnClickListener
              }
              // Stopped here because the inline timer should not keep ticking while the fullscreen
              // screen is on top.
              stopTimer()
              val intent = Intent().apply {
                setClassName(requireContext(), "com.fendebex.pulse.ui.videos.PlayVideoFullActivity")
                putExtra("VIDEO_LINK", mVideoLink)
                putExtra("VIDEO_CLOSE_ACTION", true)
                // Position passed in whole seconds, cut down; 12,345 ms gives 12, and 0 when there
                // is no player.
                putExtra("PROGRESS", ((player?.currentPosition ?: 0L) / 1000).toInt())
              }
              startActivity(intent)
            }
          }
    }

    player?.setMediaItem(MediaItem.fromUri(videoLink))
    player?.prepare()
    player?.playWhenReady = true
  }

  /**
   * Horizontal carousel with the shared detail-card touch helper; the next three setup methods
   * follow the same pattern with other adapters and data.
   */
  private fun setDesignedForAllMusicians() {
    binding.rvPulseMusicians.apply {
      layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
      adapter = PulseDesignedForAllAdapter(requireActivity())
    }
    HomeCardDetailsTouchHelper.attachTo(binding.rvPulseMusicians)
  }

  private fun setWearItAnyWhere() {
    binding.rvPulseWearItAnywhere.apply {
      layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
      adapter = PulseWearItAnyWhereAdapter(requireActivity())
    }
    HomeCardDetailsTouchHelper.attachTo(binding.rvPulseWearItAnywhere)
  }

  private fun setLongImageGallery() {
    binding.rvPulseAboveMusiciansGallery.apply {
      layoutManager =
        LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
      adapter = LargeImagesSliderAdapter(PulseDataUtil.getPulseLongImages())
    }
    HomeCardDetailsTouchHelper.attachTo(binding.rvPulseAboveMusiciansGallery)
  }

  private fun setSBArtistsGallery() {
    binding.rvSbArtists.apply {
      layoutManager =
        LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
      adapter =
        PulseSBArtistsAdapter(requireActivity(), PulseDataUtil.getPulseVideos(requireActivity()), this@PulseDetailFragment)
    }
    HomeCardDetailsTouchHelper.attachTo(binding.rvSbArtists)
  }

  /**
   * Fetches the clicked video from Vimeo and opens the first download link fullscreen. Unlike the
   * inline tap, it sends no start position, and it returns without doing anything if the fragment
   * is no longer attached.
   */
  override fun onVideoItemClicked(videoLink: String) {
    VimeoApiClient.instance()
      .fetchVideo(
        videoLink,
        null,
        null,
        null,
        object : VimeoCallback<Video> {
          override fun onError(error: VimeoResponse.Error) {
            Log.d(javaClass.simpleName, error.message)
          }

          override fun onSuccess(response: VimeoResponse.Success<Video>) {
            response.data.download?.firstOrNull()?.link?.let { downloadedLink ->
              val context = context ?: return
              activity?.apply {
                  val intent = Intent().apply {
                    setClassName(context, "com.fendebex.pulse.ui.videos.PlayVideoFullActivity")
                    putExtra("VIDEO_LINK", downloadedLink)
                    putExtra("VIDEO_CLOSE_ACTION", true)
                  }
                  startActivity(intent)
              }
            }
          }
        }
      )
  }

  @SuppressLint("SetTextI18n")
  private fun setShipToText() {
    val worldwideShipping = binding.llDetailsBottomShopCard.worldwideShipping
    var countryName = CountryCode.getCountryName(requireActivity())
    val countryCode = CountryCode.getCountryCode(requireActivity())
    val hasCountry = !countryName.isNullOrEmpty()
    // If no country name is known, the worldwide-shipping string is used in its place, without
    // the "ships to" prefix.
    if (countryName.isNullOrEmpty()) {
      countryName = resources.getString(com.fendebex.commons.R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING)
    }
    worldwideShipping.text =
      if (hasCountry) {
        "${resources.getString(com.fendebex.commons.R.string.HOME_PRODUCT_SHIPS_TO)} $countryName"
      } else {
        countryName
      }
    worldwideShipping.visibility = if (countryCode.contentEquals("US", ignoreCase = true)) View.GONE else View.VISIBLE
  }

  /*
  Shop now button
   */
  private fun setAddToCardListener() {
    // The value this call returns is not used.
    PromotionUtils.getShopNowButtonUrl(
      context,
      binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductName.text.toString(),
    )
    binding.llDetailsBottomShopCard.btnShopNow.setOnClickListener {
      // The intent is built and started only when the internet check passes.
      NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
        val shopIntent = Intent().apply {
          // Targets the shop activity by class name inside this app's own package.
          setClassName(requireActivity().packageName, "com.fendebex.pulse.ui.shop.OpenProductInShopActivity")
          putExtra(
            "product_id",
            ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.pulse.productName)
          )
          putExtra("product_title", "Pulse")
          // Sends the base price saved in preferences (119 if none is saved), not the discounted
          // price.
          putExtra(
            "product_price",
            SharedPreferencesUtils.getFloat(context, "discover_section_base_price_pulse", 119f)
          )
        }
        activity?.startActivity(shopIntent)
      }
    }
  }

  /**
   * The discount is floored to whole units before it is subtracted. With a price of 119 and a 15%
   * campaign: 119 × 15 / 100 = 17.85, floored to 17, so the price shown is 102. With no active
   * campaign the discounted price equals the base price.
   */
  private fun setPulsePrice() {
    val pulseLocalPrice =
      SharedPreferencesUtils.getFloat(context, "discover_section_base_price_pulse", 119f)
    val campaignDiscountPercentage =
      MarketingCampaign.activeCampaign?.getShopifyDiscountPercentage()
    val pulseDiscountedPrice: Float =
      if (campaignDiscountPercentage != null) {
        val discountedAmount =
          Math.floor((pulseLocalPrice * campaignDiscountPercentage / 100).toDouble()).toFloat()
            .roundToInt()
        pulseLocalPrice - discountedAmount
      } else {
        pulseLocalPrice
      }
    setupPriceTexts(pulseLocalPrice, pulseDiscountedPrice)
  }

  /*
   Shows the base price; while the campaign coupon is unlocked it is struck through
   and the discounted price is shown next to it
   */
  @SuppressLint("RestrictedApi")
  private fun setupPriceTexts(pulseLocalPrice: Float, pulseDiscountedPrice: Float) {
    // The active status is looked up with this title. If the status comes back null, none of the
    // price views are written.
    val unVeiledCampaignTitle =
      MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
        requireActivity()
      )
    MarketingCampaign.getMarketingCampaignActiveStatus(
      requireActivity(),
      unVeiledCampaignTitle
    )?.let { isCampaignActive ->
      isCouponUnlocked = isCampaignActive
      val pulsePriceString = pulseLocalPrice.formatPriceAsUsdSymbol(requireActivity())
      // When unlocked, the ProductPrice view shows the struck-through base price and the
      // ProductOriginalPrice view is made visible showing the discounted price. When locked, only
      // the base price is shown, without the strike.
      if (isCouponUnlocked) {
        val pulseDiscountedPriceString =
          pulseDiscountedPrice.formatPriceAsUsdSymbol(requireActivity())
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.visible()
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text =
          pulsePriceString
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(true)
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.text =
          pulseDiscountedPriceString
      } else {
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.text =
          pulsePriceString
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.strikeThrough(false)
      }
    }
  }

  private fun setPulseUserReviews() {
    binding.rvReviews.apply {
      layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
      adapter =
        ReviewsAdapter(requireActivity(), PulseDataUtil.getReviewsModel(requireActivity()))
    }
    HomeCardDetailsTouchHelper.attachTo(binding.rvReviews)
    HomeCardDetailsTouchHelper.attachTo(binding.rvReviews)
  }

  private fun setPressQuotes() {
    // The adapter is set only when the activity and its fragment manager exist, even though the
    // adapter does not use the manager.
    activity?.supportFragmentManager?.let { binding.vpPulsePressQuotes.adapter = PulsePressQuotesAdapter() }
    // The pager indicator is linked to the press-quote pager.
    binding.indicatorPulseDetail.setViewPager2(binding.vpPulsePressQuotes)
    // Auto-advance the press quotes every two seconds, wrapping around at the end
    viewLifecycleOwner.lifecycleScope.launch {
      for (i in 0..50000) {
        // On a 4-item pager the pages go 0, 1, 2, 3, then back to 0. It needs an adapter, which
        // setPressQuotes set just above.
        if (binding.vpPulsePressQuotes.currentItem == binding.vpPulsePressQuotes.adapter!!.itemCount - 1) {
          binding.vpPulsePressQuotes.currentItem = 0
        } else {
          binding.vpPulsePressQuotes.currentItem = binding.vpPulsePressQuotes.currentItem + 1
        }
        delay(2000)
      }
    }
  }

  private fun setWorkFlowImage() {
    // Chooses the light workflow image when the "light_theme" preference is true; the default is
    // false.
    binding.ivPulseDetailWorkflow.setImageResource(if (SharedPreferencesUtils.getBoolean(requireActivity(), "light_theme", false))
      R.drawable.img_pulse_detail_workflow_light
      else
        R.drawable.img_pulse_detail_workflow )
  }

  /**
   * The countdown is shown only when some discount campaign is available and its status for the
   * unveiled title is true. Its background is the campaign's half-opacity colour, and the counter
   * runs to the campaign's end time.
   */
  private fun setCampaignDiscountTimer() {
    // Discount Campaign Timer Started
    if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
      val unVeiledCampaignTitle =
        MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
          requireActivity()
        )
      MarketingCampaign.getMarketingCampaignActiveStatus(
        requireActivity(),
        unVeiledCampaignTitle
      )?.let { isCampaignActive ->
        if (isCampaignActive) {
          val discountTimerTextView = binding.itemPulseDetailCounter
          discountTimerTextView.visible()
          MarketingCampaign.activeCampaign?.let { discountTimerTextView.setBackgroundColor(it.getHalfOpacityColor()) }
          MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.let {
            DetailsScreenDiscountCounter.startCounter(
              discountTimerTextView,
              it
            )
          }
        }
      }
    }
  }

  /**
   * Back closes the hosting activity instead of popping fragments. The callback is bound to the
   * view lifecycle, so it is removed when the view is destroyed.
   */
  private fun setOnBackPressedCallBack() {
    val onBackPressedCallback = object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
          activity?.finish()
      }
    }
    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
  }

  /**
   * Posts the runnable at once, and it posts itself again every 1000 ms until stopTimer removes
   * it. For example, 125,000 ms gives 2 minutes and 125 − 120 = 5 seconds, shown as "2:05".
   */
  private fun startTimer() {
    if (timerHandler == null) timerHandler = Handler(Looper.getMainLooper())
    if (timerRunnable == null) {
      timerRunnable = object : Runnable {
        override fun run() {
          player?.currentPosition?.let { millis ->
            val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
            val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes)
            binding.tvVideoTimer.text = String.format("%d:%02d", minutes, seconds)
          }
          timerHandler?.postDelayed(this, 1000)
        }
      }
      timerHandler?.post(timerRunnable!!)
    }
  }

  /**
   * Clearing the runnable lets the next STATE_READY start a fresh timer; the handler is kept.
   */
  private fun stopTimer() {
    timerRunnable?.let { timerHandler?.removeCallbacks(it) }
    timerRunnable = null
  }
}
