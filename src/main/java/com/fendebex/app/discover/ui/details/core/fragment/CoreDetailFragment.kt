/*
 * Builds a product detail screen. onViewCreated fills the static sections once: horizontal
 * carousels, the press-quote pager, prices, shipping text, the review count and the campaign
 * countdown. The looping preview video is set up again on every onResume. Its link is fetched once
 * from the Vimeo API, kept in mVideoLink and reused on later resumes. playVideo wires mute
 * toggling, an elapsed-time timer and a tap that opens a full-screen player. Artist and unboxing
 * clips go through onVideoItemClicked, which fetches a download link before launching that player.
 */
package com.fendebex.app.discover.ui.details.core.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.shopify.sample.view.products.ProductListActivity
import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.core.adapter.CorSmallImagesAdapter
import com.fendebex.app.discover.ui.details.core.adapter.CoreDesignedForAllAdapter
import com.fendebex.app.discover.ui.details.core.adapter.CoreWearItAnyWhereAdapter
import com.fendebex.app.discover.ui.details.core.data.CoreDataUtil
import com.fendebex.app.discover.ui.details.minuendo.adapter.LargeImagesSliderAdapter
import com.fendebex.app.discover.ui.details.minuendo.adapter.ReviewsAdapter
import com.fendebex.app.discover.ui.details.pulse.adapter.PulsePressQuotesAdapter
import com.fendebex.app.discover.ui.details.pulse.adapter.PulseSBArtistsAdapter
import com.fendebex.app.discover.ui.details.pulse.view.FendeBexArtistVideoClickListener
import com.fendebex.app.discover.utils.addGradientEffectToTextView
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.ActivityUtils
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.NumberUtils
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.bold
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse
import java.util.concurrent.TimeUnit
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.fragment_detail_core.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The fragment is passed as the video click listener to the artists adapter, so taps on artist
 * clips land in onVideoItemClicked.
 */
class CoreDetailFragment : Fragment(R.layout.fragment_detail_core), FendeBexArtistVideoClickListener {

    /**
     * An empty value means no preview link has been fetched yet; onResume uses this to choose
     * between a network fetch and replaying the stored link.
     */
    private var mVideoLink: String = ""
    /**
     * Overwritten by setupPriceTexts whenever the campaign's unveiled status is known.
     */
    private var isCouponUnlocked = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setPressQuotes()
        img_btn_close.setOnClickListener { activity?.onBackPressed() }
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
        // The count is formatted with 158 and then the plain number is swapped for "158K+", so the
        // bolded span matches exactly the text that was inserted.
        tv_core_detail_reviews.text = getString(R.string.OVER_NUM_REVIEWS, 158)
        tv_core_detail_reviews.text =
            tv_core_detail_reviews.text.toString().replace("158", "158K+", false)
        tv_core_detail_reviews.bold("158K+")
        // Opens the full reviews page in a Chrome Custom Tab rather than inside the app.
        tv_core_detail_all_reviews.setOnClickListener { WebUtils.loadInChromeCustomTab(requireActivity(), "https://www.reviews.io/product-reviews/store/example-store/SBC-01") }

        // Each feature label gets its own start and end gradient colour pair.
        tv_core_features_vibrating.addGradientEffectToTextView("#ff0739", "#8e3bff")
        tv_core_features_multi.addGradientEffectToTextView("#ffd147", "#ff9e18")
        tv_core_features_tempo.addGradientEffectToTextView("#0097ff", "#00fca4")
        tv_core_features_smart_watch.addGradientEffectToTextView("#ff8387", "#ff1f34")
        txt_discover_detail_call_to_action_product_name.text = "Core"
        // Runs last so the countdown is only shown after the price views have been configured.
        setCampaignDiscountTimer()
    }

    private fun setDesignedForAllMusicians() {
        rv_core_musicians.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        rv_core_musicians.adapter = CoreDesignedForAllAdapter(requireActivity())
    }

    private fun setWearItAnyWhere() {
        rv_core_wear_it_anywhere.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        rv_core_wear_it_anywhere.adapter = CoreWearItAnyWhereAdapter(requireActivity())
    }

    private fun setWorkFlowImage() {
        iv_core_detail_workflow.setImageResource(
            if (SharedPreferencesUtils.getBoolean(requireActivity(), "light_theme", false)) {
                R.drawable.img_pulse_detail_workflow_light
            } else {
                R.drawable.img_pulse_detail_workflow
            }
        )
    }

    private fun setSmallImages() {
        rv_core_works_in_loud.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        rv_core_works_in_loud.adapter = CorSmallImagesAdapter(requireActivity())
    }

    private fun setLargeImages() {
        rv_core_above_what_they_think.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        rv_core_above_what_they_think.adapter = LargeImagesSliderAdapter(CoreDataUtil.getCoreLongImages())
    }

    private fun setCoreUserReviews() {
        rv_core_reviews.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        rv_core_reviews.adapter = ReviewsAdapter(
            requireActivity(),
            CoreDataUtil.getReviewsModel(
                requireActivity()
            )
        )
    }

    private fun setCoreArtistsGallery() {
        rv_sb_artists.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        rv_sb_artists.adapter = PulseSBArtistsAdapter(requireActivity(), CoreDataUtil.getCoreVideos(requireActivity()), this)
    }

    private fun setPressQuotes() {
        // The pager adapter is only assigned while the fragment is attached to an activity whose
        // fragment manager is available.
        activity?.supportFragmentManager?.let {
            vp_core_press_quotes.adapter = PulsePressQuotesAdapter()
        }
        // Binds the page indicator to the pager so its dots follow both swipes and the automatic
        // advances.
        indicator_core_detail?.setViewPager2(vp_core_press_quotes)
        // Auto-advances the press quotes every two seconds, wrapping to the first page
        viewLifecycleOwner.lifecycleScope.launch {
            // The loop ends after 50001 advances, about 27.8 hours at 2 s each; the view's
            // lifecycleScope also cancels it when the view is destroyed.
            var counter = 0
            do {
                // The first advance happens immediately, before the first two-second delay, so the
                // pager moves as soon as the view is created.
                counter++
                if (vp_core_press_quotes.currentItem == vp_core_press_quotes.adapter!!.itemCount - 1) {
                    vp_core_press_quotes.currentItem = 0
                } else {
                    vp_core_press_quotes.currentItem = vp_core_press_quotes.currentItem + 1
                }
                delay(2000)
            } while (counter <= 50000)
        }
    }

    private fun setAddToCardListener() {
        // The returned URL is not used; the button below always opens the product list screen.
        PromotionUtils.getShopNowButtonUrl(
            context,
            btn_shop_now.text.toString()
        )
        btn_shop_now.setOnClickListener {
            val intent1 = Intent(requireActivity(), ProductListActivity::class.java)
            // A fixed collection id and title tell the product list screen which collection to
            // show.
            intent1.putExtra("collection_id", "Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzMzNDYzNTY2NDU1")
            intent1.putExtra("collection_title", "Mobile App iOS & Android")
            intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            requireActivity().startActivity(intent1)
        }
    }

    private fun setShipToText() {
        worldwide_shipping?.apply {
            var shipTo = CountryCode.getCountryName(requireActivity())
            val countryCode = CountryCode.getCountryCode(requireActivity())
            // A missing or empty country name falls back to the generic worldwide-shipping label,
            // so the text always reads "ships to <something>".
            text = when (shipTo.isNullOrEmpty()) {
                true -> {
                    shipTo = resources.getString(R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING)
                    "${resources.getString(R.string.HOME_PRODUCT_SHIPS_TO)} $shipTo"
                }
                else -> "${resources.getString(R.string.HOME_PRODUCT_SHIPS_TO)} $shipTo"
            }

            // The shipping line is hidden for a US country code and shown for every other code.
            visibility = if (countryCode.contentEquals("US", ignoreCase = true)) View.GONE else View.VISIBLE
        }
    }

    private fun setCorePrice() {
        // The base price comes from preferences and defaults to 229 when none is stored.
        val productPrice = SharedPreferencesUtils.getFloat(context, "discover_section_base_price_core", 229F)
        // The discount is floored to whole units before subtracting. For example, 229 at 20
        // percent gives 45.8, which floors to 45, so the discounted price is 184. Without an
        // active campaign percentage, the discounted price equals the base price.
        val discountPrice = MarketingCampaign.getActiveCampaign()?.shopifyDiscountPercentage?.let { percent ->
            productPrice - floor(percent * productPrice / 100).roundToInt()
        } ?: productPrice
        setupPriceTexts(productPrice, discountPrice)
    }

    private fun setupPriceTexts(productPrice: Float, discountPrice: Float) {
        // If the unveiled status is null, the method returns early and neither price text is set.
        val isDiscountUnVeiled = MarketingCampaign.getDiscountCardUnveiledStatus(
            requireActivity(),
            MarketingCampaign.getActiveCampaign()?.discountUnVeiledTitle
        ) ?: return
        isCouponUnlocked = isDiscountUnVeiled
        val productPriceText = NumberUtils.formatPriceAsUsdSymbol(productPrice, requireActivity())
        // When unlocked, the base price is struck through and the discounted price is written into
        // the second price view, which is made visible. When locked, only the base price is shown,
        // unstruck.
        if (isCouponUnlocked) {
            val discountPriceText = NumberUtils.formatPriceAsUsdSymbol(discountPrice, requireActivity())
            txt_discover_detail_call_to_action_product_original_price.visible()
            txt_discover_detail_call_to_action_product_price.text = productPriceText
            txt_discover_detail_call_to_action_product_price.strikeThrough(true)
            txt_discover_detail_call_to_action_product_original_price.text = discountPriceText
        } else {
            txt_discover_detail_call_to_action_product_price.text = productPriceText
            txt_discover_detail_call_to_action_product_price.strikeThrough(false)
        }
    }

    /**
     * Only the first download entry's link is used. On error the message is logged and no video
     * plays.
     */
    private fun initVimeo() {
        val videoUri = CoreDataUtil.getVideoLink()
        VimeoApiClient.instance().fetchVideo(videoUri, null,
            null,
            null, object : VimeoCallback<Video> {
                override fun onError(error: VimeoResponse.Error) {
                    Log.d(this.javaClass.simpleName, error.message)
                }

                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    response.data.download?.firstOrNull()?.link?.let { videoLink ->
                        playVideo(videoLink)
                    }
                }
            })
    }

    /**
     * A single elapsed-time timer for the preview video. It is cancelled before being replaced,
     * and also in onPause and when the full-screen player is opened.
     */
    var timer: CountDownTimer? = null

    /**
     * Starts muted and keeps its value across re-preparations, so a resume restores the user's
     * last mute choice.
     */
    var isMuted = true

    private fun playVideo(link: String) {
        // Stored so that later resumes and the full-screen tap reuse this link without another
        // fetch.
        mVideoLink = link
        // The black background hides the surface until shortly after preparation, when it is
        // cleared to transparent.
        video_core?.setZOrderMediaOverlay(true)
        video_core?.setBackgroundColor(Color.BLACK)
        video_core?.setVideoPath(link)
        video_core?.requestFocus()
        // The sound toggle is rebound on each preparation so that it controls the current
        // MediaPlayer instance.
        video_core?.setOnPreparedListener { mp ->
            val volume = if (isMuted) 0f else 1f
            mp.setVolume(volume, volume)
            iv_core_sound.setOnClickListener {
                if (isMuted) {
                    iv_core_sound.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_sound,
                        0
                    )
                    iv_core_sound.text = resources.getString(R.string.TAP_TO_MUTE)
                    mp.setVolume(1f, 1f)
                } else {
                    iv_core_sound.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_muted,
                        0
                    )
                    iv_core_sound.text = resources.getString(R.string.TAP_TO_UNMUTE)
                    mp.setVolume(0f, 0f)
                }
                isMuted = !isMuted
            }
            // The timer is skipped when the player reports no positive duration.
            if (mp.duration > 0) {
                val duration = mp.duration.toLong()
                timer?.cancel()
                timer = object : CountDownTimer(duration, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // The label shows elapsed time, not remaining time. For example, with a
                        // 90000 ms duration and 25000 ms left, elapsed is 65000 ms: minutes are 1
                        // and seconds are 65 - 60 = 5, giving "1:05". Minutes wrap past an hour
                        // because whole hours are subtracted.
                        val elapsedTim = duration - millisUntilFinished
                        val timeString = String.format(
                            "%d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(
                                elapsedTim
                            ) - TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(elapsedTim)
                            ),
                            TimeUnit.MILLISECONDS.toSeconds(
                                elapsedTim
                            ) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(
                                    elapsedTim
                                )
                            )
                        )
                        tv_video_timer?.text = timeString
                    }

                    // Resets the label and restarts the same countdown, so the timer repeats in
                    // step with the looping video.
                    override fun onFinish() {
                        tv_video_timer?.text = "0:00"
                        timer?.cancel()
                        timer?.start()
                    }
                }
                timer?.start()
            }
            // Clears the black cover 400 ms after preparation so the first frame shows without a
            // flash.
            Handler().postDelayed({ video_core?.setBackgroundColor(Color.TRANSPARENT) }, 400)
        }
        video_core?.setOnCompletionListener {
            video_core.start() // Start video every time it finishes
        }

        video_core?.start()
        layout_video?.setOnClickListener {
            when {
                // When there is no connection, a dialog is shown and the full-screen player is not
                // opened.
                !ContextUtils.isConnected(context) -> {
                    MaterialDialog.Builder(requireContext()).title(resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET))
                        .content(resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET)).positiveText(R.string.GENERAL_ACKNOWLEDGE).show()
                }
                else -> {
                    // The inline timer is stopped before handing playback to the full-screen
                    // activity. That activity is started by class name with the stored link and
                    // the close-action flag.
                    timer?.cancel()
                    val intent = Intent()
                    intent.setClassName(requireContext(), "com.fendebex.pulse.ui.videos.PlayVideoFullActivity")

                    intent.putExtra("VIDEO_LINK", mVideoLink)
                    intent.putExtra("VIDEO_CLOSE_ACTION", true)
                    startActivity(intent)
                }
            }
        }
    }

    private fun setUnboxVideo() {
        layout_video_full.setOnClickListener {
            // Unboxing clips follow the same fetch-then-open path as artist video taps.
            onVideoItemClicked(CoreDataUtil.getUnboxingVideLink())
        }
    }

    override fun onPause() {
        super.onPause()
        // Only the timer is cancelled here. onResume later re-prepares the video and creates a
        // fresh timer.
        timer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // The first resume fetches the link from the network; later resumes replay the stored link
        // directly.
        if (mVideoLink.isEmpty()) {
            initVimeo()
        } else {
            playVideo(mVideoLink)
        }
        // Sets the bottom-navigation indicator styling for the details screen each time the
        // fragment becomes visible.
        ColorsUtil.setDetailsScreenBottomNavigationIndicator(requireActivity())
    }

    override fun onVideoItemClicked(videoLink: String) {
        VimeoApiClient.instance().fetchVideo(videoLink, null,
            null,
            null, object : VimeoCallback<Video> {
                override fun onError(error: VimeoResponse.Error) {
                    Log.d(this.javaClass.simpleName, error.message)
                }

                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    // The callback can arrive after the fragment is detached, and requireContext
                    // would throw then, so such results are dropped.
                    if (!isAdded) return
                    response.data.download?.firstOrNull()?.link?.let { videoLink ->
                        val intent = Intent()
                        intent.setClassName(requireContext(), "com.fendebex.pulse.ui.videos.PlayVideoFullActivity")

                        intent.putExtra("VIDEO_LINK", videoLink)
                        intent.putExtra("VIDEO_CLOSE_ACTION", true)
                        startActivity(intent)
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaves fullscreen mode on the hosting activity, if one is still attached, when the
        // fragment is destroyed.
        activity?.let { activity ->
            ActivityUtils.cancelFullscreen(activity)
        }
    }

    private fun setCampaignDiscountTimer() {
        // The counter is shown only when a discount campaign exists and its card is reported as
        // unveiled. A null or false status leaves the counter hidden.
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            MarketingCampaign.getDiscountCardUnveiledStatus(requireActivity(), MarketingCampaign.getActiveCampaign()?.discountUnVeiledTitle)?.let {
                if (it) {
                    val counter = item_pulse_detail_counter.apply {
                        visible()
                    }
                    // Tints the counter with the campaign's half-opacity colour.
                    MarketingCampaign.getActiveCampaign()?.also { activeCampaign ->
                        counter.setBackgroundColor(activeCampaign.halfOpacityColor)
                    }
                    // The countdown starts only when the campaign has an end time, which is
                    // converted to a Long before being passed to the counter.
                    MarketingCampaign.getActiveCampaign()?.also { activeCampaign ->
                        activeCampaign.endTimeForCampaign?.also { campaignEndtime ->
                            DetailsScreenDiscountCounter.startCounter(counter, campaignEndtime.toLong())
                        }
                    }
                }
            }
        }
    }
}
