/*
 * Builds the detail screen for the Pulse product and wires its behaviour. onViewCreated fills the
 * static sections with data from PulseDataUtil: horizontal carousels, gradient feature titles, a
 * press-quote pager that scrolls itself, the price block and the campaign countdown. On each
 * onResume the preview video starts: the first time, its download link is fetched through the
 * Vimeo client and cached in mVideoLink, and later resumes reuse that link. The shared timer field
 * and isMuted flag keep the elapsed-time label and the sound toggle in step with the looping
 * video. Tapping a video opens a full-screen player activity by class name, and teardown cancels
 * the timer.
 */
package com.fendebex.app.discover.ui.details.pulse.fragment

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.afollestad.materialdialogs.MaterialDialog
import com.shopify.sample.view.product.ProductDetailsActivity
import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.minuendo.adapter.LargeImagesSliderAdapter
import com.fendebex.app.discover.ui.details.minuendo.adapter.ReviewsAdapter
import com.fendebex.app.discover.ui.details.pulse.adapter.PulseDesignedForAllAdapter
import com.fendebex.app.discover.ui.details.pulse.adapter.PulsePressQuotesAdapter
import com.fendebex.app.discover.ui.details.pulse.adapter.PulseSBArtistsAdapter
import com.fendebex.app.discover.ui.details.pulse.adapter.PulseWearItAnyWhereAdapter
import com.fendebex.app.discover.ui.details.pulse.data.PulseDataUtil
import com.fendebex.app.discover.ui.details.pulse.view.FendeBexArtistVideoClickListener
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
import com.fendebex.commons.util.bold
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.WebUtils
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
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
 * Also acts as the click listener for the artist video carousel, which calls onVideoItemClicked
 * with the tapped video's link.
 */
class PulseDetailFragment : Fragment(R.layout.fragment_detail_pulse),
    FendeBexArtistVideoClickListener {
    /**
     * Drives the elapsed-time label. It is created in the video's prepared listener and cancelled
     * when the full-screen player opens and in onDestroyView.
     */
    var timer: CountDownTimer? = null
    /**
     * Starts true, so the preview plays silently. It is read each time the player is prepared and
     * flipped by the sound toggle, so the chosen state carries over when the video is prepared
     * again.
     */
    var isMuted = true
    /**
     * Empty until the first successful Vimeo fetch. onResume uses that emptiness to choose between
     * fetching the link and replaying the cached one.
     */
    private var mVideoLink = ""
    /**
     * Defaults to true and is overwritten only when the campaign status lookup in setupPriceTexts
     * returns a non-null value.
     */
    private var isCouponUnlocked = true
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setPressQuotes()
        // The string resource is formatted with 158, and the next statement replaces "158" with
        // "158k+" in the result so that "158k" can then be bolded.
        requireView().findViewById<TextView>(R.id.tv_pulse_detail_reviews).text =
            getString(R.string.OVER_NUM_REVIEWS, 158)
        requireView().findViewById<TextView>(R.id.tv_pulse_detail_reviews).text =
            requireView().findViewById<TextView>(R.id.tv_pulse_detail_reviews).text.toString()
                .replace("158", "158k+", false)
        requireView().findViewById<TextView>(R.id.tv_pulse_detail_reviews).bold("158k")
        requireView().findViewById<ImageView>(R.id.img_btn_close).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.tv_pulse_detail_all_reviews).setOnClickListener {
            WebUtils.loadInChromeCustomTab(
                requireActivity(),
                "https://www.reviews.io/product-reviews/store/fendebex/SBP-02"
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
        // The unboxing layout reuses the same fetch-then-launch path as the artist carousel items.
        requireView().findViewById<ConstraintLayout>(R.id.layout_video_full).setOnClickListener {
            onVideoItemClicked(PulseDataUtil.unboxingVideoLink)
        }
        // Each feature title gets its own two-colour gradient, given as start and end hex strings.
        requireView().findViewById<TextView>(R.id.tv_pulse_features_daw).addGradientEffectToTextView(
            "#ff8387",
            "#ff1f34"
        )
        requireView().findViewById<TextView>(R.id.tv_pulse_features_multi)
            .addGradientEffectToTextView(
                "#ffd147",
                "#ff9e18"
            )
        requireView().findViewById<TextView>(R.id.tv_pulse_features_vibrating)
            .addGradientEffectToTextView(
                "#ff0739",
                "#8e3bff"
            )
        requireView().findViewById<TextView>(R.id.tv_pulse_features_tempo).addGradientEffectToTextView(
            "#0097ff",
            "#00fca4"
        )
        requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_name).text =
            "Pulse"
        // Runs last, after the price block has been set up from the same campaign status lookup.
        setCampaignDiscountTimer()
    }

    /**
     * The reviews, musicians, wear-it-anywhere, long-image and artist lists all use the same
     * pattern: a horizontal LinearLayoutManager, not reversed, plus an adapter fed from
     * PulseDataUtil or built with the activity.
     */
    private fun setPulseUserReviews() {
        requireView().findViewById<RecyclerView>(R.id.rv_reviews).layoutManager = LinearLayoutManager(
            requireActivity(),
            RecyclerView.HORIZONTAL,
            false
        )
        requireView().findViewById<RecyclerView>(R.id.rv_reviews).adapter = ReviewsAdapter(
            requireActivity(),
            PulseDataUtil.getReviewsModel(requireActivity())
        )
    }

    private fun setDesignedForAllMusicians() {
        requireView().findViewById<RecyclerView>(R.id.rv_pulse_musicians).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_pulse_musicians).adapter =
            PulseDesignedForAllAdapter(requireActivity())
    }

    private fun setWearItAnyWhere() {
        requireView().findViewById<RecyclerView>(R.id.rv_pulse_wear_it_anywhere).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_pulse_wear_it_anywhere).adapter =
            PulseWearItAnyWhereAdapter(requireActivity())
    }

    private fun setLongImageGallery() {
        requireView().findViewById<RecyclerView>(R.id.rv_pulse_above_musicians_gallery).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_pulse_above_musicians_gallery).adapter =
            LargeImagesSliderAdapter(PulseDataUtil.pulseLongImages)
    }

    private fun setSBArtistsGallery() {
        requireView().findViewById<RecyclerView>(R.id.rv_sb_artists).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        // Passing this as the listener routes taps on artist items into onVideoItemClicked.
        requireView().findViewById<RecyclerView>(R.id.rv_sb_artists).adapter = PulseSBArtistsAdapter(
            requireActivity(),
            PulseDataUtil.getPulseVideos(requireActivity()),
            this
        )
    }

    private fun setWorkFlowImage() {
        // The flag is read under the "light_theme" preference key and defaults to false, so the
        // dark workflow image is shown unless the light theme was stored.
        requireView().findViewById<AppCompatImageView>(R.id.iv_pulse_detail_workflow)
            .setImageResource(
                if (SharedPreferencesUtils.getBoolean(
                        requireActivity(),
                        "light_theme",
                        false
                    )
                ) {
                    R.drawable.img_pulse_detail_workflow_light
                } else {
                    R.drawable.img_pulse_detail_workflow
                }
            )
    }

    private fun setPressQuotes() {
        // The pager adapter is attached only while the fragment has an activity. The auto-scroll
        // loop below reads that adapter's itemCount.
        if (activity != null) {
            requireActivity().supportFragmentManager.let {
                requireView().findViewById<ViewPager2>(R.id.vp_pulse_press_quotes).adapter =
                    PulsePressQuotesAdapter()
            }
        }

        // The dots indicator is optional in the layout. When it is present, it is bound to the
        // same pager so the dots follow both automatic and manual page changes.
        requireView().findViewById<DotsIndicator>(R.id.indicator_pulse_detail)?.let {
            it.setViewPager2(requireView().findViewById<ViewPager2>(R.id.vp_pulse_press_quotes))
        }

        // auto-scroll the press quotes, wrapping around after the last page
        viewLifecycleOwner.lifecycleScope.launch {
            // At one step every 2 seconds, the 50001 iterations last about 27.8 hours. The
            // coroutine is bound to the view lifecycle's lifecycleScope.
            for (i in 0..50000) {
                // Wrap check: with 3 quotes the pages go 0, 1, 2, then back to 0, because reaching
                // itemCount - 1 resets the pager to the first page instead of advancing.
                if (requireView().findViewById<ViewPager2>(R.id.vp_pulse_press_quotes).currentItem ==
                    requireView().findViewById<ViewPager2>(R.id.vp_pulse_press_quotes).adapter!!.itemCount - 1
                ) {
                    requireView().findViewById<ViewPager2>(R.id.vp_pulse_press_quotes)
                        .setCurrentItem(0)
                } else {
                    requireView().findViewById<ViewPager2>(R.id.vp_pulse_press_quotes)
                        .setCurrentItem(
                            requireView().findViewById<ViewPager2>(R.id.vp_pulse_press_quotes).currentItem + 1
                        )
                }
                // The suspend delay lets the loop yield to the main thread between steps. Each
                // page is therefore shown for about 2 seconds before the next move.
                delay(2000L)
            }
        }
    }

    private fun setAddToCardListener() {
        PromotionUtils.getShopNowButtonUrl(
            context,
            requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_name).text.toString()
        )

        // The product page activity receives the product id, a fixed title and the stored base
        // price. It does not receive the campaign-discounted price computed in setPulsePrice.
        requireView().findViewById<Button>(R.id.btn_shop_now).setOnClickListener {
            val myIntent = Intent(activity, ProductDetailsActivity::class.java)

            // The id is looked up in the shared product id map under the Pulse product name.
            myIntent.putExtra(
                "product_id",
                ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, ShopifyProductName.pulse.productName)
            )
            myIntent.putExtra(
                "product_title",
                "Pulse"
            )
            myIntent.putExtra(
                "product_price",
                SharedPreferencesUtils.getFloat(
                    context,
                    "discover_section_base_price_pulse",
                    119.0f
                )
            )
            activity?.startActivity(myIntent)
        }
    }

    private fun setShipToText() {
        // The view is looked up with safe calls, so a missing view or label skips the whole block
        // quietly.
        val worldwideShippingTextView = view?.findViewById<TextView>(R.id.worldwide_shipping)
        worldwideShippingTextView?.apply {
            val countryNameFromStorage = CountryCode.getCountryName(requireActivity())
            val countryCode = CountryCode.getCountryCode(requireActivity())

            // A null or empty stored country name falls back to the worldwide-shipping string,
            // giving "<ships to> <worldwide text>".
            val countryName = if (countryNameFromStorage.isNullOrEmpty()) {
                resources.getString(R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING)
            } else {
                countryNameFromStorage
            }

            text = "${resources.getString(R.string.HOME_PRODUCT_SHIPS_TO)} $countryName"
            // The label is hidden for the code "US" in any letter case, for example "us", and
            // shown for every other code.
            isVisible = !countryCode.equals("US", ignoreCase = true)
        }
    }

    private fun setPulsePrice() {
        // The base price comes from preferences and defaults to 119.0.
        val initialPrice = SharedPreferencesUtils.getFloat(
            context,
            "discover_section_base_price_pulse",
            119.0f
        )
        // The discount is rounded down to whole units before it is subtracted. With 119.0 and 20
        // percent: 119 * 20 / 100 = 23.8, floor gives 23, and the discounted price is 96.0. With
        // no active campaign or no percentage, the price stays at the base.
        val discountedPrice = MarketingCampaign.activeCampaign?.shopifyDiscountPercentage?.let {
            initialPrice - floor(initialPrice * it / 100).roundToInt().toFloat()
        } ?: initialPrice
        setupPriceTexts(initialPrice, discountedPrice)
    }

    private fun setupPriceTexts(basePrice: Float, discountedPrice: Float) {
        // If the status lookup returns null, the method returns at once. The price views then keep
        // their layout defaults and isCouponUnlocked keeps its previous value.
        isCouponUnlocked =
            MarketingCampaign.getMarketingCampaignActiveStatus(
                requireActivity(),
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle()
            ) ?: return

        val formattedBasePrice =
            NumberUtils.formatPriceAsUsdSymbol(basePrice, requireActivity())

        // When unlocked, the product_price view shows the base price struck through and the
        // product_original_price view is made visible with the discounted price. Otherwise only
        // the base price is shown, with strike-through cleared.
        if (isCouponUnlocked) {
            val formattedDiscountedPrice = NumberUtils.formatPriceAsUsdSymbol(
                discountedPrice,
                requireActivity()
            )
            requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_original_price)
                .visible()
            requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_price).text =
                formattedBasePrice
            requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_price).strikeThrough(
                true
            )
            requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_original_price).text =
                formattedDiscountedPrice
        } else {
            requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_price).text =
                formattedBasePrice
            requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_price).strikeThrough(
                false
            )
        }
    }

    /**
     * Fetches metadata for PulseDataUtil.videoLink and plays the first download link. When there
     * are no downloads, nothing plays and mVideoLink stays empty, so the next onResume fetches
     * again.
     */
    private fun initVimeo() {
        val client = VimeoApiClient.instance()
        client.fetchVideo(
            PulseDataUtil.videoLink,
            null,
            null,
            null,
            object : VimeoCallback<Video> {
                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    val link =
                        response.data.download?.firstOrNull()?.link
                    // The callback can arrive after the view is destroyed. The view check keeps
                    // playVideo, which calls requireView, from running without a view.
                    if (link != null && view != null) {
                        playVideo(link)
                    }
                }

                override fun onError(error: VimeoResponse.Error) {
                    // Failures are only logged, so the preview area stays without video.
                    Log.d(this.javaClass.simpleName, error.message)
                }
            })
    }

    private fun playVideo(link: String) {
        // The link is cached before playback so that onResume and the full-screen click handler
        // can reuse it without another fetch.
        this.mVideoLink = link
        // The video surface is layered as a media overlay and given a black background. The
        // background stays until the delayed callback below clears it, 400 ms after the player is
        // prepared.
        requireView().findViewById<VideoView>(R.id.video_pulse)?.setZOrderMediaOverlay(true)
        requireView().findViewById<VideoView>(R.id.video_pulse)
            ?.setBackgroundColor(Color.BLACK)
        requireView().findViewById<VideoView>(R.id.video_pulse)?.setVideoPath(link)
        requireView().findViewById<VideoView>(R.id.video_pulse)?.requestFocus()

        requireView().findViewById<VideoView>(R.id.video_pulse)
            ?.setOnPreparedListener { player: MediaPlayer ->
                val volume = if (isMuted) 0f else 1f
                player.setVolume(volume, volume)

                // The toggle is rebound on every prepare so that it controls the current
                // MediaPlayer instance.
                requireView().findViewById<TextView>(R.id.iv_pulse_sound)
                    .setOnClickListener {
                        // The branch acts on the state before the flip: a muted video gets the
                        // sound icon, the tap-to-mute text and full volume. The flag is flipped
                        // after either branch.
                        if (isMuted) {
                            (requireView().findViewById<TextView>(R.id.iv_pulse_sound)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_sound,
                                0
                            )
                            (requireView().findViewById<TextView>(R.id.iv_pulse_sound)).text =
                                requireView().findViewById<TextView>(R.id.iv_pulse_sound).resources.getString(
                                    R.string.TAP_TO_MUTE
                                )

                            player.setVolume(1f, 1f)
                        } else {
                            requireView().findViewById<TextView>(R.id.iv_pulse_sound).setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_muted,
                                0
                            )
                            requireView().findViewById<TextView>(R.id.iv_pulse_sound).text =
                                requireView().findViewById<TextView>(R.id.iv_pulse_sound).resources.getString(
                                    R.string.TAP_TO_UNMUTE
                                )

                            player.setVolume(0f, 0f)
                        }
                        isMuted = !isMuted
                    }

                // The timer is created only when the player reports a positive duration. Otherwise
                // the label keeps whatever it last showed.
                if (player.duration > 0) {
                    val duration = player.duration.toLong()
                    // Any earlier timer is cancelled first, because playVideo runs again on every
                    // resume and two timers would otherwise write to the same label.
                    timer?.cancel()
                    timer = object : CountDownTimer(
                        duration,
                        1000L
                    ) {
                        override fun onTick(millisUntilFinished: Long) {
                            // Elapsed time is the duration minus the time remaining. For example,
                            // 75000 ms elapsed gives minutes 1 - 0 = 1 and seconds 75 - 60 = 15,
                            // shown as "1:15". Hours are subtracted out, so the minutes wrap at
                            // 60.
                            val mLocalDuration =
                                duration - millisUntilFinished
                            val videoTime = String.format(
                                "%d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(mLocalDuration) - TimeUnit.HOURS.toMinutes(
                                    TimeUnit.MILLISECONDS.toHours(mLocalDuration)
                                ),
                                TimeUnit.MILLISECONDS.toSeconds(mLocalDuration) - TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(mLocalDuration)
                                )
                            )
                            requireView().findViewById<TextView>(R.id.tv_video_timer)?.text =
                                videoTime
                        }

                        // When the count reaches zero, the label resets to "0:00" and the same
                        // timer restarts. This keeps the counter cycling along with the video,
                        // which restarts in the completion listener.
                        override fun onFinish() {
                            val timerView =
                                requireView().findViewById<TextView>(R.id.tv_video_timer)
                            timerView?.text = "0:00"
                            timer?.cancel()
                            timer?.start()
                        }
                    }
                    timer?.start()
                }

                // The view is looked up with a safe call here because the fragment's view may be
                // gone when the 400 ms delay ends.
                Handler().postDelayed(
                    {
                        view?.findViewById<VideoView>(R.id.video_pulse)
                            ?.setBackgroundColor(Color.TRANSPARENT)
                    },
                    400L
                )
            }

        // Restarting the video on completion makes the preview loop without end.
        requireView().findViewById<VideoView>(R.id.video_pulse)?.setOnCompletionListener {
            (requireView().findViewById<VideoView>(R.id.video_pulse)).start()
        }
        requireView().findViewById<VideoView>(R.id.video_pulse)?.start()

        // Tapping the preview with no network shows an alert and leaves playback running. With a
        // network connection, it stops the timer and opens the full-screen player with the cached
        // link and the close-action flag.
        requireView().findViewById<ConstraintLayout>(R.id.layout_video).setOnClickListener {
            if (!ContextUtils.isConnected(context)) {
                MaterialDialog.Builder(requireContext())
                    .title(resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET))
                    .content(resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET))
                    .positiveText(R.string.GENERAL_ACKNOWLEDGE)
                    .show()
            } else {
                timer?.cancel()
                val videoIntent = Intent()

                videoIntent.setClassName(
                    requireContext(),
                    "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                )

                videoIntent.putExtra("VIDEO_LINK", mVideoLink)

                videoIntent.putExtra("VIDEO_CLOSE_ACTION", true)

                startActivity(videoIntent)
            }
        }
    }

    /**
     * The video starts on every resume. The first resume fetches the link, and later resumes
     * replay the cached one, which re-prepares the player and rebuilds the timer.
     */
    override fun onResume() {
        super.onResume()
        if (mVideoLink.isEmpty()) {
            initVimeo()
        } else {
            playVideo(mVideoLink)
        }
        // set the bottom navigation bar indicator for the details screen
        ColorsUtil.setDetailsScreenBottomNavigationIndicator(requireActivity())
    }

    /**
     * Each tap triggers a fresh fetch, and nothing is cached. The first download link is sent to
     * the full-screen player, and a video with no downloads does nothing.
     */
    override fun onVideoItemClicked(videoLink: String) {
        VimeoApiClient.instance().fetchVideo(
            videoLink,
            null,
            null,
            null,
            object : VimeoCallback<Video> {
                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    // Stops the callback from calling requireContext or startActivity once the
                    // fragment is no longer attached.
                    if (!isAdded) return
                    val link =
                        response.data.download?.firstOrNull()?.link
                    if (link != null) {
                        val videoIntent = Intent()

                        videoIntent.setClassName(
                            requireContext(),
                            "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                        )

                        videoIntent.putExtra("VIDEO_LINK", link)

                        videoIntent.putExtra("VIDEO_CLOSE_ACTION", true)

                        startActivity(videoIntent)
                    }
                }

                override fun onError(error: VimeoResponse.Error) {
                    Log.d(this.javaClass.simpleName, error.message)
                }
            }
        )
    }

    override fun onDestroyView() {
        // The timer is cancelled before the view is torn down because its callbacks call
        // requireView. The view-scoped auto-scroll coroutine ends with the view lifecycle.
        timer?.cancel()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Fullscreen mode is cleared on the host activity only when the fragment still has one.
        activity?.let { ActivityUtils.cancelFullscreen(it) }
    }

    /**
     * The countdown is shown only when a discount campaign exists and its status lookup is
     * non-null and true. This uses a local flag, separate from the isCouponUnlocked field.
     */
    private fun setCampaignDiscountTimer() {
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            val isCouponUnlocked =
                MarketingCampaign.getMarketingCampaignActiveStatus(
                    requireActivity(),
                    MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle()
                )
                    ?: return
            if (isCouponUnlocked) {
                val timerTextView = requireView().findViewById<TextView>(R.id.item_pulse_detail_counter)
                timerTextView.visible()

                // Both the tint and the counter are optional. A campaign without a half-opacity
                // colour or an end time leaves that part unchanged.
                MarketingCampaign.activeCampaign?.halfOpacityColor?.let {
                    timerTextView.setBackgroundColor(it)
                }

                MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.let {
                    DetailsScreenDiscountCounter.startCounter(timerTextView, it.toLong())
                }
            }
        }
    }
}
