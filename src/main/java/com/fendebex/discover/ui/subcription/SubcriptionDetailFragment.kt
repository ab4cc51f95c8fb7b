/*
 * Shows a subscription detail screen with a looping preview video, an elapsed-time label, a
 * headline and buttons that open other activities by class name. Creation and destruction post
 * start and stop events on the default EventBus. The title is kept in the fragment arguments,
 * while the trial and wearable flags are kept in companion fields. onViewCreated sets up the video
 * only when a connection is present, then sets the texts and calls initAction, which wires the
 * clicks and the campaign counter. onStop cancels the elapsed-time timer, and onResume starts the
 * video again.
 */
package com.fendebex.discover.ui.subcription

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.visible
import com.fendebex.discover.databinding.FragmentSubcriptionDetailBinding
import com.fendebex.discover.eventbus.SubscriptionDetailEvent
import com.fendebex.home.repository.model.SubscriptionCardViewModel
import com.fendebex.discover.utils.Utils
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus

class SubcriptionDetailFragment : Fragment() {
    lateinit var binding: FragmentSubcriptionDetailBinding
    /**
     * Stays null until the video is prepared with a known duration; onStop and the video click
     * cancel it.
     */
    var timer: CountDownTimer? = null
    lateinit var preparedListener: MediaPlayer.OnPreparedListener
    /**
     * Starts true because the prepared listener sets the player's volume to zero.
     */
    var isMuted = true
    // Kept in the arguments, so a fragment rebuilt by the system still has it.
    val title: String
        get() = arguments?.getString(TITLE_KEY) ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the ON_STOP post in onDestroy, so each fragment instance posts exactly one
        // start and one stop event.
        EventBus.getDefault().post(SubscriptionDetailEvent(SubscriptionDetailEvent.Event.ON_START))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSubcriptionDetailBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(SubscriptionDetailEvent(SubscriptionDetailEvent.Event.ON_STOP))
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String, isTrial: Boolean, isWearable: Boolean): SubcriptionDetailFragment {
            val fragment = SubcriptionDetailFragment()
            fragment.arguments = Bundle().apply { putString(TITLE_KEY, title) }
            isEligibleForTrial = isTrial
            isWearableUser = isWearable
            return fragment
        }

        const val FROM_KEY = "from_key"
        const val FROM_SUBSCRIPTION_CARD = 2
        const val FROM_DEALS_UNVEILED_CLICK = 1367
        private const val TITLE_KEY = "title"
        var isEligibleForTrial = false
        var isWearableUser = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Get context-aware default text for promo plus section of subscription detail
     */
    private fun getDefaultPromoPlusText(): String {
        // The order of the branches decides overlaps: a user who is not eligible for a trial gets
        // the upgrade text even when isWearableUser is true.
        return when {
            !isEligibleForTrial -> getString(R.string.PROMO_PLUS_UPGRADE_YOUR_PRACTICE)
            isWearableUser -> getString(R.string.PROMO_PLUS_UPGRADE_YOUR_PRACTICE_WEARABLE_TRIAL)
            else -> getString(R.string.TRIALS_BANNER_TITLE_OPTION_ONE)
        }
    }

    private fun initAction() {
        binding.imgBtnClose.setOnClickListener {
            // Covers the video surface with black before leaving, so the surface does not show
            // through during the exit.
            binding.videoSubcription.setBackgroundColor(Color.BLACK)
            activity?.onBackPressed()
        }
        binding.btnTryFree.setOnClickListener {
            val intent = Intent().apply {
                // The activity is named by a string, so renaming that class makes startActivity
                // throw ActivityNotFoundException at runtime.
                setClassName(
                    requireContext(),
                    "com.fendebex.pulse.ui.subscriptions.PaywallActivity"
                )
                putExtra(FROM_KEY, FROM_SUBSCRIPTION_CARD)
            }
            startActivity(intent)
            requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_stay)
        }
        binding.loutVideo.setOnClickListener {

            if (!ContextUtils.isConnected(context)) {
                val dialog = BasicMaterialDialog.getInstance(
                    resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                    resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                    null,
                    getString(R.string.GENERAL_ACKNOWLEDGE),
                    null,
                    null
                )
                (requireActivity() as? AppCompatActivity)?.let {
                    // If the host is not an AppCompatActivity, no dialog is shown and the tap has
                    // no visible effect.
                    dialog.show(it.supportFragmentManager, "no internet")
                }
            } else {
                // Stops the preview's elapsed-time label before the full-screen player takes over.
                timer?.cancel()
                val intent = Intent().apply {
                    setClassName(
                        requireContext(),
                        "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                    )
                    putExtra("VIDEO_LINK", Utils.subscriptionVideoLink)
                    putExtra("VIDEO_CLOSE_ACTION", true)
                }

                startActivity(intent)
            }
        }
        // Called once from onViewCreated after the listeners are set.
        setCampaignDiscountTimer()
    }

    private fun replacePercentageInTitle(title: String, newPercentage: String?): String {
        // Every run of digits followed by a percent sign is replaced. For example, "Save 40% now"
        // with "50%" gives "Save 50% now". A null percentage removes the number and leaves "Save
        // now".
        val regex = """\d+%""".toRegex()
        return if (regex.containsMatchIn(title)) {
            regex.replace(title, newPercentage.orEmpty())
        } else {
            title
        }
    }

    private fun setCampaignDiscountTimer() {
        // Both checks must pass. A null active status fails the comparison with true, so the
        // counter stays hidden.
        if (MarketingCampaign.isAnyDiscountCampaignAvailable() && MarketingCampaign.getMarketingCampaignActiveStatus(
                requireActivity(),
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity())
            ) == true
        ) {
            val counterView = binding.itemSubscriptionDetailCounter
            counterView.visible()
            // With no half-opacity color the counter keeps its layout background. With no end time
            // it becomes visible but no counter is started.
            MarketingCampaign.activeCampaign?.halfOpacityColor?.let {
                counterView.setBackgroundColor(it)
            }
            MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.let {
                DetailsScreenDiscountCounter.startCounter(counterView, it)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When offline the video is not set up at all, but the title, button text and click
        // actions below still run.
        if (!ContextUtils.isConnected(context)) {
            val dialog = BasicMaterialDialog.getInstance(
                resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                null,
                getString(R.string.GENERAL_ACKNOWLEDGE),
                null,
                null
            )
            (requireActivity() as? AppCompatActivity)?.let {
                dialog.show(it.supportFragmentManager, "no internet")
            }
        } else {
            binding.videoSubcription.setZOrderMediaOverlay(true)
            // The black background hides the surface until playback begins. It is cleared 400 ms
            // after the video is prepared.
            binding.videoSubcription.setBackgroundColor(Color.BLACK)
            binding.videoSubcription.setVideoPath(Utils.subscriptionVideoLink)
            binding.videoSubcription.requestFocus()
            binding.videoSubcription.setOnPreparedListener(MediaPlayer.OnPreparedListener { player ->
                player.setVolume(0f, 0f)
                // This listener is registered only inside onPrepared, so the sound toggle does
                // nothing until the video is ready. It captures this player instance.
                binding.loutSoundSetting.setOnClickListener {
                    if (isMuted) {
                        binding.imgSound.setImageDrawable(context?.getDrawable(com.fendebex.discover.R.drawable.ic_sound))
                        player.setVolume(1f, 1f)
                    } else {
                        binding.imgSound.setImageDrawable(context?.getDrawable(com.fendebex.discover.R.drawable.ic_muted))
                        player.setVolume(0f, 0f)
                    }
                    isMuted = !isMuted
                }
                // MediaPlayer reports -1 when the duration is unknown, so no timer is created for
                // such streams.
                if (player.duration > 0) {
                    val milliseconds = player.duration.toLong()

                    // Shows elapsed playback time and restarts itself when the looping video ends
                    timer = object : CountDownTimer(milliseconds, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // The label shows elapsed time, not remaining time. For example,
                            // milliseconds 95000 and millisUntilFinished 30000 give 65000 elapsed:
                            // minutes 1 − 0 = 1 and seconds 65 − 60 = 5, so the text is "1:05".
                            // Subtracting whole hours keeps the minutes below 60.
                            val text = String.format(
                                "%d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(milliseconds - millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                                    TimeUnit.MILLISECONDS.toHours(milliseconds - millisUntilFinished)
                                ),
                                TimeUnit.MILLISECONDS.toSeconds(milliseconds - millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(milliseconds - millisUntilFinished)
                                )
                            )

                            binding.tvVideoTimer?.setText(text)

                        }

                        override fun onFinish() {
                            // The count follows the timer's own clock rather than the player
                            // position. Restarting here begins another full-length count that
                            // matches the looping video.
                            binding.tvVideoTimer?.setText("0:00")
                            timer?.cancel()
                            timer?.start()
                        }
                    }.also { timerLocal ->
                        timerLocal.cancel()
                        timerLocal.start()
                    }
                }

                // Off a looper thread the listener returns here, the delayed post is skipped and
                // the black background stays.
                val handler = Handler(Looper.myLooper() ?: return@OnPreparedListener)
                handler.postDelayed({
                    binding.videoSubcription.setBackgroundColor(Color.TRANSPARENT)
                }, 400)
            })
            binding.videoSubcription.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                // Restarting on completion is what makes the preview loop.
                binding.videoSubcription.start()
            })
            binding.videoSubcription.start()
        }
        // A null status from the campaign is treated as no discount.
        val isDiscountPresent = MarketingCampaign.getMarketingCampaignActiveStatus(
            requireActivity(),
            MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity())
        ) ?: false

        binding.tvPlusDealGuide.text = if (MarketingCampaign.activeCampaign != null && isDiscountPresent) {
            // Falls back to the argument title when the campaign gives no detail title. The
            // percentage is then swapped for the current badge value.
            val originalTitle = MarketingCampaign.activeCampaign?.getSubscriptionDetailTitle(requireActivity()) ?: title
            replacePercentageInTitle(originalTitle, MarketingCampaign.getDiscountBadgePercentage())
        } else {
            getDefaultPromoPlusText()
        }

        // The ViewModel is scoped to the activity, so the trial flag is shared with it. Its value
        // is read once here, and a null value gives the learn-more text.
        val viewModel = ViewModelProvider(requireActivity()).get(SubscriptionCardViewModel::class.java)
        if (viewModel.isTrialEligibility.value == true) {
            binding.btnTryFree.text = getString(R.string.SUBSCRIPTION_DETAIL_TRY_FREE)
        } else {
            binding.btnTryFree.text = getString(R.string.HOME_CARD_LEARN_MORE_NO_CONSTRAINT)
        }
        initAction()
    }

    override fun onResume() {
        super.onResume()
        // Starts playback again when the user returns from the paywall or the full-screen player.
        binding.videoSubcription.start()
    }

    override fun onStop() {
        super.onStop()
        // Stops the ticks that write to the label while the fragment is not visible.
        timer?.cancel()
    }
}
