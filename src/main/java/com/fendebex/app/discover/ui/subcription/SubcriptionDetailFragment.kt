/*
 * Shows a subscription detail screen with a muted, looping preview video, an elapsed-time label, a
 * title, a trial or learn-more button and, when a campaign allows it, a discount counter. Creating
 * and destroying the fragment post start and stop events on the default EventBus. With no network,
 * video setup is skipped and a dialog is shown instead, but the title, button text and click
 * handlers are still set. The isMuted flag and the timer are set up in the video's prepared
 * callback, and the sound toggle, lifecycle methods and the full-screen tap then use them.
 */
package com.fendebex.app.discover.ui.subcription

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.button.MaterialButton
import com.fendebex.app.discover.R
import com.fendebex.app.discover.eventbus.SubscriptionDetailEvent
import com.fendebex.app.discover.repository.model.SubscriptionCardViewModel
import com.fendebex.app.discover.utils.Utils
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.visible

import org.greenrobot.eventbus.EventBus

import java.util.concurrent.TimeUnit

class SubcriptionDetailFragment : Fragment() {

    lateinit var preparedListener: MediaPlayer.OnPreparedListener

    /**
     * Counts up the elapsed playback time. It is created once the video is prepared, and it is
     * cancelled when the fragment stops or the full-screen player opens.
     */
    var timer: CountDownTimer? = null

    /**
     * Starts true because the prepared callback sets the volume to zero. Each tap on the sound
     * control swaps the icon and volume first and then flips this flag.
     */
    var isMuted: Boolean = true

    // Kept in the arguments, so a fragment rebuilt by the system still has it.
    val title: String
        get() = arguments?.getString(TITLE_KEY) ?: ""

    companion object {
        const val FROM_KEY = "from_key"
        const val FROM_SUBSCRIPTION_CARD = 2
        private const val TITLE_KEY = "title"

        @JvmStatic
        fun newInstance(title: String): SubcriptionDetailFragment {
            // Creating the fragment through this method means the title argument is always present
            // for the title getter.
            val fragment = SubcriptionDetailFragment().apply {
                arguments = Bundle().apply { putString(TITLE_KEY, title) }
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Posts ON_START on creation. The matching ON_STOP is posted in onDestroy, not in onStop.
        EventBus.getDefault().post(SubscriptionDetailEvent(SubscriptionDetailEvent.Event.ON_START))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subcription_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!ContextUtils.isConnected(context)) {
            MaterialDialog.Builder(requireContext())
                .title(resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET))
                .content(resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET))
                .positiveText(R.string.GENERAL_ACKNOWLEDGE)
                .show()
        } else {
            // Draws the video surface as a media overlay and fills it black, so nothing shows
            // before frames are ready. The prepared callback clears the black 400 ms later.
            requireView().findViewById<VideoView>(R.id.video_subcription).setZOrderMediaOverlay(true)
            requireView().findViewById<VideoView>(R.id.video_subcription).setBackgroundColor(Color.BLACK)
            requireView().findViewById<VideoView>(R.id.video_subcription).setVideoPath(Utils.getSubscriptionVideoLink())
            requireView().findViewById<VideoView>(R.id.video_subcription).requestFocus()
            // Runs once the player is ready. It mutes the player, wires the sound toggle, starts
            // the elapsed-time counter and schedules removal of the black background.
            requireView().findViewById<VideoView>(R.id.video_subcription)?.setOnPreparedListener(MediaPlayer.OnPreparedListener {
                    mediaPlayer ->
                mediaPlayer?.setVolume(0f, 0f)
                // The toggle keeps this MediaPlayer. isMuted is read before it is flipped, so the
                // first tap turns sound on at full volume.
                requireView().findViewById<LinearLayout>(R.id.lout_sound_setting).setOnClickListener {
                    if (isMuted) {
                        requireView().findViewById<ImageView>(R.id.img_sound).setImageDrawable(context?.getDrawable(R.drawable.ic_sound))
                        mediaPlayer?.setVolume(1f, 1f)
                    } else {
                        requireView().findViewById<ImageView>(R.id.img_sound).setImageDrawable(context?.getDrawable(R.drawable.ic_muted))
                        mediaPlayer?.setVolume(0f, 0f)
                    }
                    isMuted = !isMuted
                }

                mediaPlayer.duration

                // A duration of zero or less skips the counter entirely, leaving the timer label
                // untouched.
                if (mediaPlayer.duration > 0) {
                    val duration = mediaPlayer.duration.toLong()
                    timer = object : CountDownTimer(duration, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // millisUntilFinished counts down, so subtracting it from the duration
                            // gives the elapsed time. For example, a duration of 95000 with 20000
                            // remaining gives 75000 ms, which formats as 1 minute and 75 - 60 = 15
                            // seconds, "1:15". Whole hours are dropped from the minutes field.
                            val time = (duration - millisUntilFinished)
                            val string = String.format(
                                "%d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(
                                    TimeUnit.MILLISECONDS.toHours(
                                        time
                                    )
                                ),
                                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(time)
                                )
                            )
                            requireView().findViewById<TextView>(R.id.tv_video_timer)?.text = string
                        }

                        // At the end, the label resets to 0:00 and the same timer starts again, so
                        // the counter loops as the video does. It is not synced to the video's
                        // actual position.
                        override fun onFinish() {
                            requireView().findViewById<TextView>(R.id.tv_video_timer)?.text = "0:00"
                            timer?.cancel()
                            timer?.start()
                        }
                    }
                    timer?.cancel()
                    timer?.start()
                }

                // After 400 ms the black background is made transparent so the video frames show
                // through. view is read as nullable because the fragment may have lost its view by
                // then.
                Handler().postDelayed(Runnable
                {
                    view?.findViewById<VideoView>(R.id.video_subcription)?.setBackgroundColor(Color.TRANSPARENT)
                }, 400)
            })

            // Restarting on completion makes the video loop.
            requireView().findViewById<VideoView>(R.id.video_subcription)?.setOnCompletionListener {
                requireView().findViewById<VideoView>(R.id.video_subcription).start()
            }
            requireView().findViewById<VideoView>(R.id.video_subcription).start()
        }

        // The active campaign's title, when it has one, takes priority over the title argument.
        requireView().findViewById<TextView>(R.id.tv_plus_deal_guide).text = MarketingCampaign.activeCampaign?.getSubscriptionDetailTitle() ?: title

        // Reads the activity-scoped view model's value once, with no observer. A null or false
        // value shows the learn-more text.
        val isTrialEligibility =
            ViewModelProvider(requireActivity()).get(SubscriptionCardViewModel::class.java).isTrialEligibility.value
        if (isTrialEligibility == true) {
            requireView().findViewById<MaterialButton>(R.id.btn_try_free).text = getString(R.string.SUBSCRIPTION_DETAIL_TRY_FREE)
        } else {
            requireView().findViewById<MaterialButton>(R.id.btn_try_free).text = getString(R.string.HOME_CARD_LEARN_MORE_NO_CONSTRAINT)
        }

        initAction()
    }

    private fun initAction() {
        requireView().findViewById<ImageView>(R.id.img_btn_close).setOnClickListener {
            // Turns the video background black again before leaving, so the surface is covered
            // during the exit.
            requireView().findViewById<VideoView>(R.id.video_subcription)?.setBackgroundColor(Color.BLACK)
            activity?.onBackPressed()
        }

        requireView().findViewById<MaterialButton>(R.id.btn_try_free).setOnClickListener {
            val intent = Intent()
            // The paywall is started by class name within this app's package, with no compile-time
            // reference to it. FROM_KEY tells it the request came from the subscription card.
            intent.setClassName(requireContext(), "com.fendebex.pulse.ui.subscriptions.PaywallActivity")
            intent.putExtra(FROM_KEY, FROM_SUBSCRIPTION_CARD)
            startActivity(intent)
            requireActivity().overridePendingTransition(
                R.anim.slide_in_bottom,
                R.anim.slide_stay
            )
        }
        requireView().findViewById<ConstraintLayout>(R.id.lout_video).setOnClickListener {
            if (!ContextUtils.isConnected(context)) {
                MaterialDialog.Builder(requireContext())
                    .title(resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET))
                    .content(resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET))
                    .positiveText(R.string.GENERAL_ACKNOWLEDGE)
                    .show()
            } else {
                // Stops the elapsed-time counter before handing the same video link to the
                // full-screen player.
                timer?.cancel()
                val intent = Intent()
                intent.setClassName(requireContext(), "com.fendebex.pulse.ui.videos.PlayVideoFullActivity")
                intent.putExtra("VIDEO_LINK", Utils.getSubscriptionVideoLink())
                intent.putExtra("VIDEO_CLOSE_ACTION", true)
                startActivity(intent)
            }
        }
        setCampaignDiscountTimer()
    }

    override fun onResume() {
        super.onResume()
        // Starts the inline video again each time the fragment resumes, for example after coming
        // back from the full-screen player or the paywall.
        requireView().findViewById<VideoView>(R.id.video_subcription).start()
    }

    override fun onStop() {
        super.onStop()
        // Only the counter is stopped here; playback is started again in onResume.
        timer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the ON_START posted in onCreate.
        EventBus.getDefault().post(SubscriptionDetailEvent(SubscriptionDetailEvent.Event.ON_STOP))
    }

    /**
     * Shows the counter only when a discount campaign exists and its active status for the
     * unveiled title is true. A null status returns early, and false leaves the counter hidden.
     */
    private fun setCampaignDiscountTimer() {
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            val isCardOpen = MarketingCampaign.getMarketingCampaignActiveStatus(
                requireActivity(),
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle()
            ) ?: return

            if (isCardOpen) {
                val cardCounterText = requireView().findViewById<TextView>(R.id.item_subscription_detail_counter)
                cardCounterText.visible()
                // The half-opacity background and the countdown are applied only if the active
                // campaign supplies a color and an end time.
                MarketingCampaign.activeCampaign?.getHalfOpacityColor()
                    ?.let { cardCounterText.setBackgroundColor(it) }
                MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.let {
                    DetailsScreenDiscountCounter.startCounter(cardCounterText, it)
                }
            }
        }
    }
}
