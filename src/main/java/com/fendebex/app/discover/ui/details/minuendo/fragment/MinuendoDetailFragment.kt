/*
 * Builds the Minuendo earplugs detail screen: image galleries, reviews, an animated gif, gradient
 * feature labels, shipping text, a price that may show a campaign discount with a countdown, and a
 * looping video fetched from Vimeo. onViewCreated sets up the static content and the shop button,
 * while onResume fetches the video again each time and playVideo sets up the player, the mute
 * toggle and the elapsed-time timer. The fields isMuted, isCouponUnlocked, timer and mVideoLink
 * are shared between these steps. The timer is cancelled in onPause and before the full-screen
 * video opens.
 */
package com.fendebex.app.discover.ui.details.minuendo.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.shopify.sample.view.product.ProductDetailsActivity
import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.minuendo.adapter.LargeImagesSliderAdapter
import com.fendebex.app.discover.ui.details.minuendo.adapter.MediumImagesSliderAdapter
import com.fendebex.app.discover.ui.details.minuendo.adapter.ReviewsAdapter
import com.fendebex.app.discover.ui.details.minuendo.data.MinuendoDetailsDataUtil
import com.fendebex.app.discover.utils.addGradientEffectToTextView
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.shopify.ShopifyIdMap
import com.fendebex.commons.campaigns.shopify.ShopifyProductName
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.ActivityUtils
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.NumberUtils
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.WebUtils
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse

import java.util.concurrent.TimeUnit
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Acts as its own click listener, so the close button and the all-reviews label both go through
 * onClick.
 */
class MinuendoDetailFragment : Fragment(), View.OnClickListener {

    /**
     * Tracks whether the player volume is zero. It is reset to true on every prepare and flipped
     * after each tap on the sound label.
     */
    var isMuted = true
    /**
     * Starts true and is overwritten only when setupPriceTexts gets a non-null campaign status.
     */
    private var isCouponUnlocked: Boolean = true

    /**
     * There is only one timer at a time: it is cancelled before being replaced, on pause, and
     * before the full-screen video opens.
     */
    var timer: CountDownTimer? = null
    /**
     * Holds the link passed to playVideo. The full-screen click handler is registered after it is
     * assigned, so that handler sends the current link.
     */
    private var mVideoLink: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_detail_minuendo, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both listeners point at this fragment. onClick tells them apart by comparing the clicked
        // view.
        requireView().findViewById<ImageView>(R.id.img_btn_close).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_minuendo_detail_all_reviews)
            .setOnClickListener(this)

        /*images*/
        requireView().findViewById<RecyclerView>(R.id.rv_gallery_large).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        // The large gallery gets the image list directly, while the medium gallery adapter gets
        // only the activity.
        requireView().findViewById<RecyclerView>(R.id.rv_gallery_large)
            .adapter = LargeImagesSliderAdapter(MinuendoDetailsDataUtil.productGalleryImages)
        requireView().findViewById<RecyclerView>(R.id.rv_gallery_medium).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_gallery_medium)
            .adapter = MediumImagesSliderAdapter(requireActivity())

        /*reviews*/
        requireView().findViewById<RecyclerView>(R.id.rv_gallery_reviews).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_gallery_reviews).adapter =
            ReviewsAdapter(requireActivity(), MinuendoDetailsDataUtil.getReviewsModel(requireActivity()))

        /*load gif*/
        Glide.with(requireActivity()).load(MinuendoDetailsDataUtil.minuendoDetailGif)
            .into(requireView().findViewById(R.id.iv_minuendo_Detail_gif))

        // The shop button is wired before the product name text is set further down, so at this
        // point it reads the layout's initial text for that view.
        setAddToCardListener()
        setShipToText()
        // Price setup and setCampaignDiscountTimer each query the campaign status separately;
        // either may return early on null.
        setMinuendoPrice()

        /*add gradient effect*/
        val titleGradient =
            requireView().findViewById<TextView>(R.id.tv_minuendo_detail_title_desc_value_magenetic)
        // Joins the two string resources with a single space.
        titleGradient.text =
            "${activity?.let { ContextUtils.getStringRes(it, R.string.MINUENDO_NEVER_LOSE_EARPLUGS) }} ${
                activity?.let {
                    ContextUtils.getStringRes(
                        it,
                        R.string.MINUENDO_EASY_LOCK
                    )
                }
            }"

        val featureSteplessGradient =
            requireView().findViewById<TextView>(R.id.tv_minuendo_features_stepless)
        // Each feature label gets its own two-colour gradient, given as start and end hex strings.
        featureSteplessGradient.addGradientEffectToTextView("#ff0739", "#8e3bff")
        val featureNaturalGradient =
            requireView().findViewById<TextView>(R.id.tv_minuendo_features_natural)
        featureNaturalGradient.addGradientEffectToTextView("#0097ff", "#00fca4")
        val featureSafeGradient = requireView().findViewById<TextView>(R.id.tv_minuendo_features_safe)
        featureSafeGradient.addGradientEffectToTextView("#ffd147", "#ff9e18")
        val featureBatteryGradient =
            requireView().findViewById<TextView>(R.id.tv_minuendo_features_batteries)
        featureBatteryGradient.addGradientEffectToTextView("#ff8387", "#ff1f34")

        requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_name).text =
            ContextUtils.getStringRes(
                requireActivity(),
                R.string.HOME_PRODUCT_CARD_MINUENDO_EARPLUGS
            )

        /*set discount timer*/
        setCampaignDiscountTimer()
    }

    /**
     * The video is fetched and restarted on every resume, which pairs with the timer being
     * cancelled in onPause.
     */
    override fun onResume() {
        super.onResume()
        initVimeo()
        ColorsUtil.setDetailsScreenBottomNavigationIndicator(requireActivity())
    }

    /**
     * If the country name is null or empty, the text reads as the "ships to" string followed by
     * the worldwide string; otherwise the country name follows. The whole label is hidden when the
     * country code equals "US", ignoring case.
     */
    private fun setShipToText() {
        val shippingTxt = view?.findViewById<TextView>(R.id.worldwide_shipping)
        shippingTxt?.apply {
            val countryName = CountryCode.getCountryName(requireActivity())
            val countryCode = CountryCode.getCountryCode(requireActivity())
            text = "${resources.getString(R.string.HOME_PRODUCT_SHIPS_TO)} " +
                if (countryName.isNullOrEmpty()) {
                    resources.getString(R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING)
                } else {
                    countryName
                }
            visibility = if (countryCode.contentEquals("US", true)) View.GONE else View.VISIBLE
        }
    }

    /**
     * For example, a stored base price of 169.00 and a 15 percent campaign give 169 × 15 / 100 =
     * 25.35, which is floored to 25, so the result is 144.0. With no active campaign or no
     * percentage, the discount is 0 and both prices are equal.
     */
    private fun setMinuendoPrice() {
        val defaultPrice =
            SharedPreferencesUtils.getFloat(context, "discover_section_base_price_minuendo", 169.00f)
        val percent = MarketingCampaign.activeCampaign?.shopifyDiscountPercentage
        val discount = percent?.let {
            floor(defaultPrice * it / 100).roundToInt()
        } ?: 0
        val resultPrice = defaultPrice - discount

        setupPriceTexts(defaultPrice, resultPrice)
    }

    /**
     * Returns without touching any view when the campaign status is null, leaving the layout texts
     * and isCouponUnlocked as they were. When unlocked, the view with id ..._product_price shows
     * the struck-through base price and ..._original_price shows the discounted price. Otherwise
     * only the base price is shown, without a strike-through.
     */
    private fun setupPriceTexts(basePrice: Float, discountedPrice: Float) {
        val isCouponAvailable = MarketingCampaign.getMarketingCampaignActiveStatus(
            requireActivity(),
            MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle()
        ) ?: return
        isCouponUnlocked = isCouponAvailable
        val originPrice = NumberUtils.formatPriceAsUsdSymbol(basePrice, requireActivity())

        if (isCouponUnlocked) {
            val newPrice = NumberUtils.formatPriceAsUsdSymbol(discountedPrice, requireActivity())
            requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_original_price)
                .visible()
            requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_price)
                .text = originPrice
            requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_price)
                .strikeThrough(true)
            requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_original_price)
                .text = newPrice
        } else {
            requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_price)
                .text = originPrice
            requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_price)
                .strikeThrough(false)
        }
    }

    /*add cart button listener*/
    private fun setAddToCardListener() {
        PromotionUtils.getShopNowButtonUrl(
            context,
            requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_name)
                .text.toString()
        )
        val addToCardButton = requireView().findViewById<Button>(R.id.btn_shop_now)
        // The price passed to ProductDetailsActivity is the undiscounted base price, read with the
        // same key and default as setMinuendoPrice.
        addToCardButton.setOnClickListener {
            val intent = Intent(activity, ProductDetailsActivity::class.java)

            // add product id
            val productId = ShopifyUtil.getShopifySKU(
                ShopifyIdMap.shopifyMap,
                ShopifyProductName.minuendoearplugs.productName
            )
            intent.putExtra("product_id", productId)

            // add product information
            val title = "Minuendo earplugs"
            intent.putExtra("product_title", title)
            val defaultPrice =
                SharedPreferencesUtils.getFloat(context, "discover_section_base_price_minuendo", 169.00f)
            intent.putExtra("product_price", defaultPrice)

            // start details activity
            activity?.startActivity(intent)
        }
    }

    /**
     * On success only the first downloadable file is used. If the download list is null or empty,
     * nothing plays, and errors leave the video area untouched.
     */
    private fun initVimeo() {
        VimeoApiClient.instance().fetchVideo(
            MinuendoDetailsDataUtil.productVideo, null, null, null,
            object : VimeoCallback<Video> {
                override fun onSuccess(videoResponse: VimeoResponse.Success<Video>) {
                    // the response contains the Video object
                    val download = videoResponse.data.download
                    val link =
                        download?.firstOrNull()?.link // the first downloadable file
                    // The callback can arrive after the view is destroyed, so playback starts only
                    // while the fragment still has a view.
                    if (view != null) link?.let { playVideo(it) }
                }

                override fun onError(error: VimeoResponse.Error) {
                    // errors are ignored
                }
            }
        )
    }

    /**
     * Listeners are registered before start() so the prepare and completion events of this
     * playback are caught.
     */
    private fun playVideo(videoLink: String) {
        mVideoLink = videoLink
        requireView().findViewById<VideoView>(R.id.video_minuendo)?.setZOrderMediaOverlay(true)
        requireView().findViewById<VideoView>(R.id.video_minuendo)
            ?.setBackgroundColor(Color.BLACK)
        requireView().findViewById<VideoView>(R.id.video_minuendo)?.setVideoPath(videoLink)
        requireView().findViewById<VideoView>(R.id.video_minuendo)?.requestFocus()
        // Every prepare starts muted and resets the label, whatever the user chose before. The tap
        // handler is registered again each time with the current player.
        requireView().findViewById<VideoView>(R.id.video_minuendo)?.setOnPreparedListener { player ->
            player.setVolume(0F, 0F)
            isMuted = true
            requireView().findViewById<TextView>(R.id.iv_minuendo_sound)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_muted, 0)
            requireView().findViewById<TextView>(R.id.iv_minuendo_sound).text =
                resources.getString(R.string.TAP_TO_UNMUTE)

            requireView().findViewById<TextView>(R.id.iv_minuendo_sound).setOnClickListener {
                // Branches on the old state and flips isMuted only after the icon, volume and text
                // have been updated.
                if (isMuted) {
                    requireView().findViewById<TextView>(R.id.iv_minuendo_sound)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_sound,
                            0
                        )
                    player.setVolume(1F, 1F)
                    requireView().findViewById<TextView>(R.id.iv_minuendo_sound).text =
                        resources.getString(R.string.TAP_TO_MUTE)
                } else {
                    requireView().findViewById<TextView>(R.id.iv_minuendo_sound)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_muted,
                            0
                        )
                    player.setVolume(0F, 0F)
                    requireView().findViewById<TextView>(R.id.iv_minuendo_sound).text =
                        resources.getString(R.string.TAP_TO_UNMUTE)
                }
                isMuted = !isMuted
            }
            // The timer is only created when the player reports a positive duration. For example,
            // with duration 95000 and 80000 ms remaining, the elapsed time is 15000, shown as
            // "0:15". With 34000 remaining, 61000 ms is shown as "1:01". Subtracting whole hours
            // makes minutes wrap at 60.
            if (player.duration > 0) {
                val videoDuration = player.duration.toLong()
                // shows the elapsed playback time and restarts with the looping video
                timer?.cancel()
                timer = object : CountDownTimer(videoDuration, 1000) {
                    override fun onTick(millisUntilFinished1: Long) {
                        // Despite its name, this value is the elapsed time in milliseconds, not
                        // seconds.
                        val seconds = videoDuration - millisUntilFinished1

                        val video_progress_label =
                            view?.findViewById<TextView>(R.id.tv_video_timer)
                        if (video_progress_label != null)
                            video_progress_label.text =
                                String.format(
                                    "%d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(seconds)
                                            - TimeUnit.HOURS.toMinutes(
                                        TimeUnit.MILLISECONDS.toHours(
                                            seconds
                                        )
                                    ),
                                    TimeUnit.MILLISECONDS.toSeconds(seconds)
                                            - TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(
                                            seconds
                                        )
                                    )
                                )
                    }

                    // Shows 0:00 and restarts the same timer so the label starts over as the
                    // completion listener restarts the video.
                    override fun onFinish() {
                        val video_progress_label =
                            view?.findViewById<TextView>(R.id.tv_video_timer)
                        if (video_progress_label != null)
                            video_progress_label.text = "0:00"
                        timer?.cancel()
                        timer?.start()
                    }
                }
                // Cancels first so that a timer already running is not started twice.
                timer?.cancel()
                timer?.start()
            }

            // The handler is bound to the calling thread's looper. It uses view?, so nothing
            // happens if the view is gone after 400 ms. Colour 0 makes the background transparent.
            Handler().postDelayed({
                view?.findViewById<VideoView>(R.id.video_minuendo)
                    ?.setBackgroundColor(0)
            }, 400)

        }
        // Restarting on completion is what makes the video loop.
        requireView().findViewById<VideoView>(R.id.video_minuendo)?.setOnCompletionListener {
            requireView().findViewById<VideoView>(R.id.video_minuendo).start()
        }
        requireView().findViewById<VideoView>(R.id.video_minuendo)?.start()
        // When offline, a dialog is shown instead. When online, the timer stops and the
        // full-screen player activity is started by class name with the link and a close flag.
        requireView().findViewById<ConstraintLayout>(R.id.layout_video)?.setOnClickListener {
            if (!ContextUtils.isConnected(context)) {
                MaterialDialog.Builder(requireContext())
                    .title(resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET))
                    .content(resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET))
                    .positiveText(R.string.GENERAL_ACKNOWLEDGE)
                    .show()
            } else {
                timer?.cancel()
                startActivity(
                    Intent().setClassName(
                        requireContext(),
                        "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                    ).putExtra("VIDEO_LINK", mVideoLink).putExtra(
                        "VIDEO_CLOSE_ACTION", true
                    )
                )
            }
        }
    }

    /**
     * Compares the clicked view with freshly looked-up views; any other view is ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<ImageView>(R.id.img_btn_close) -> {
                activity?.onBackPressed()
            }
            requireView().findViewById<TextView>(R.id.tv_minuendo_detail_all_reviews) -> {
                WebUtils.loadInChromeCustomTab(
                    requireActivity(),
                    "https://www.reviews.io/product-reviews/store/example-store/3P-MI-1"
                )
            }
        }
    }

    /**
     * Only the timer is stopped here; onResume fetches and starts the video again.
     */
    override fun onPause() {
        super.onPause()
        timer?.cancel()
    }

    /**
     * Leaves full-screen mode on the host activity when this fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity?.let {
            ActivityUtils.cancelFullscreen(it)
        }
    }

    /**
     * The counter appears only when a discount campaign exists and its status is true. A null
     * status returns early. The counter starts only if the campaign has an end time, and its
     * background uses the campaign's half-opacity colour.
     */
    private fun setCampaignDiscountTimer() {
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            val isCouponAvailable = MarketingCampaign.getMarketingCampaignActiveStatus(
                requireActivity(),
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle()
            ) ?: return

            if (isCouponAvailable) {
                val detailCounterView =
                    requireView().findViewById<TextView>(R.id.item_minuendo_detail_counter)
                detailCounterView.visible()

                MarketingCampaign.activeCampaign?.run {
                    requireView().findViewById<TextView>(R.id.item_minuendo_detail_counter)
                        .setBackgroundColor(halfOpacityColor)
                }

                MarketingCampaign.activeCampaign?.let { campaignInstance ->
                    campaignInstance.endTimeForCampaign?.let {
                        DetailsScreenDiscountCounter.startCounter(
                            detailCounterView,
                            it
                        )
                    }
                }
            }
        }
    }

}
