/*
 * Shows a subscription promo screen: a looping video with a running position label, a promo title
 * built from the active marketing campaign or trial flags, a button that opens the paywall, and an
 * optional campaign countdown. onCreate reads the arguments into shared flags and emits a start
 * event. onViewCreated builds the player when online, fills the texts and wires the click
 * handlers. The player is rebuilt in onStart, paused and resumed in onPause/onResume, and released
 * in onStop. Once the player is ready, a main-thread runnable updates the time label every second
 * until stopTimer cancels it.
 */
package com.fendebex.home.ui.subcription

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.visible
import com.fendebex.home.databinding.FragmentSubcriptionDetailBinding
import com.fendebex.home.events.SubscriptionDetailEventHub
import com.fendebex.home.repository.model.SubscriptionCardViewModel
import com.fendebex.home.utils.Utils
import java.util.concurrent.TimeUnit

class SubscriptionDetailFragment : Fragment() {

    /**
     * Assigned in onCreateView, so reading it before that point throws because the property is
     * uninitialized.
     */
    lateinit var binding: FragmentSubcriptionDetailBinding

    /**
     * Null while offline and after onStop; initializePlayer builds a new one only when this is
     * null.
     */
    private var player: ExoPlayer? = null
    private var timerHandler: Handler? = null
    /**
     * A non-null value means a timer loop is already posted; stopTimer sets it back to null so a
     * later startTimer can post a fresh loop.
     */
    private var timerRunnable: Runnable? = null

    /**
     * Starts true, so the first player plays at volume 0. The sound button flips it, and
     * initializePlayer reads it, so a player rebuilt after onStop keeps the chosen volume.
     */
    var isMuted = true

    /**
     * Filled from the arguments and used as the fallback when the active campaign gives no detail
     * title.
     */
    var title: String = ""

    /**
     * Computed once per fragment, on first access. Examples: "20" becomes "20%", "20%" stays
     * "20%", "-20%" becomes "20%", and "-20" becomes "20" because a value containing "-" gets no
     * "%" appended.
     */
    val discountValue: String by lazy {
        (MarketingCampaign.discountBadgePercentage ?: "").let { percentage ->
            when {
                percentage.contains("%") || percentage.contains("-") -> percentage
                else -> "$percentage%"
            }.replace("-", "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SubscriptionDetailEventHub.emit(SubscriptionDetailEventHub.Event.ON_START)
        // When the key is absent, the flags below keep whatever values were set earlier.
        if (arguments != null && arguments?.containsKey("subscriptionDetailTitle") == true) {
            arguments?.also { bundle ->
                title = bundle.getString("subscriptionDetailTitle") ?: ""
                // These write to companion properties, so the values are shared by every instance
                // and outlive this fragment.
                isEligibleForTrial = bundle.getBoolean("isTrialEligible", false)
                isWearableUser = bundle.getBoolean("isWearableUser", false)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSubcriptionDetailBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)

        // When offline, a dialog is shown and no player is built. onStart checks the connection
        // again, and because it runs after onViewCreated, its initializePlayer call is normally a
        // no-op here.
        val isConnected = ContextUtils.isConnected(context)
        if (!isConnected) {
            BasicMaterialDialog.getInstance(
                resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                null,
                getString(R.string.GENERAL_ACKNOWLEDGE),
                null,
                null
            ).also { dialog ->
                if (requireActivity() is AppCompatActivity) {
                    dialog.show(
                        (requireActivity() as AppCompatActivity).supportFragmentManager,
                        "no internet"
                    )
                }
            }
        } else {
            initializePlayer()
        }

        // The status call returns a nullable result, so only an explicit true counts as active.
        val isCampaignActiveAndUnexpired = MarketingCampaign.getMarketingCampaignActiveStatus(
            requireActivity(),
            MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity())
        ) == true

        // The campaign title, or title when the campaign has none, has its percentage swapped for
        // discountValue. Without an active campaign, the text falls back to the trial and wearable
        // flags.
        binding.tvPlusDealGuide.text = if (MarketingCampaign.activeCampaign != null && isCampaignActiveAndUnexpired) {
            val subscriptionDetailTitle = MarketingCampaign.activeCampaign?.getSubscriptionDetailTitle(requireActivity()) ?: title
            replacePercentageInTitle(
                title = subscriptionDetailTitle,
                newPercentage = discountValue
            )
        } else {
            getDefaultPromoPlusText()
        }

        // Trial eligibility here comes from the activity-scoped view model, and a null value
        // counts as false. This is separate from the isEligibleForTrial argument flag used for the
        // promo text.
        if (ViewModelProvider(requireActivity()).get(
                SubscriptionCardViewModel::class.java
            ).isTrialEligibility().value ?: false
        ) {
            binding.btnTryFree.text = getString(R.string.SUBSCRIPTION_DETAIL_TRY_FREE)
        } else {
            binding.btnTryFree.text = getString(R.string.HOME_CARD_LEARN_MORE_NO_CONSTRAINT)
        }

        initAction()
    }

    private fun initializePlayer() {
        if (player == null) {
            player = ExoPlayer.Builder(requireContext())
                .build()
                .also { exoPlayer ->
                    binding.videoSubcription.player = exoPlayer
                    binding.videoSubcription.resizeMode =
                        AspectRatioFrameLayout.RESIZE_MODE_FIT

                    // Loops the clip, with the volume following the current isMuted state.
                    exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
                    exoPlayer.volume = if (isMuted) 0f else 1f

                    // READY can be reached again after buffering or seeking. startTimer ignores
                    // repeat calls while a loop exists, so the calls never stack.
                    exoPlayer.addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(state: Int) {
                            when (state) {
                                Player.STATE_READY -> {
                                    startTimer()
                                }
                                else -> { }
                            }
                        }
                    })
                    // The same link is later handed to the full-screen player.
                    val mediaItem = MediaItem.fromUri(Uri.parse(Utils.subscriptionVideoLink))
                    exoPlayer.setMediaItem(mediaItem)

                    // Prepare the player.
                    exoPlayer.prepare()

                    // Start the playback.
                    exoPlayer.playWhenReady = true
                }
        }
    }

    /**
     * Only runs after the player first reaches READY, so the label stays unset until playback can
     * start.
     */
    private fun startTimer() {
        if (timerHandler == null) {
            timerHandler = Handler(Looper.getMainLooper())
        }
        // Only one timer loop runs at a time
        if (timerRunnable == null) {
            timerRunnable = object : Runnable {
                override fun run() {
                    player?.let {
                        // Example: a position of 75_500 ms gives 1 minute, then 75 - 60 = 15
                        // seconds, shown as "1:15".
                        val duration = it.currentPosition
                        val mins = TimeUnit.MILLISECONDS.toMinutes(duration)
                        val secs = (TimeUnit.MILLISECONDS.toSeconds(duration)
                                - TimeUnit.MINUTES.toSeconds(mins))
                        binding.tvVideoTimer.text = String.format("%d:%02d", mins, secs)
                    }
                    // The runnable reposts itself every 1000 ms. If the player is null, the label
                    // is left unchanged but the loop keeps running until stopTimer removes it.
                    timerHandler?.postDelayed(this, 1000)
                }
            }
            timerHandler?.post(timerRunnable!!)
        }
    }

    private fun stopTimer() {
        if (timerRunnable != null) {
            timerHandler?.removeCallbacks(timerRunnable!!)
        }
        timerRunnable = null
    }

    /**
     * Replaces every digits-followed-by-% match. "Save 30% now" with "20%" becomes "Save 20% now";
     * a null replacement deletes the match. A title with no such match is returned as it is.
     */
    private fun replacePercentageInTitle(title: String, newPercentage: String?): String {
        val regex = "\\d+%".toRegex()

        return if (regex.containsMatchIn(title)) {
            title.replace(regex, newPercentage ?: "")
        } else {
            title
        }
    }

    /**
     * Checked in order, so a trial-eligible wearable user gets the wearable text rather than the
     * plain trial text.
     */
    private fun getDefaultPromoPlusText(): String {
        return when {
            isEligibleForTrial && isWearableUser -> {
                getString(R.string.PROMO_PLUS_UPGRADE_YOUR_PRACTICE_WEARABLE_TRIAL)
            }

            isEligibleForTrial -> {
                getString(R.string.TRIALS_BANNER_TITLE_OPTION_ONE)
            }

            else -> {
                getString(R.string.PROMO_PLUS_UPGRADE_YOUR_PRACTICE)
            }
        }
    }

    private fun initAction() {
        binding.imgBtnClose.setOnClickListener {
            activity?.finish()
        }

        binding.btnTryFree.setOnClickListener {
            val intent = Intent()
            // The intent is only filled in and started when the internet check lets the block run.
            NetworkDialogUtils.runWithInternetCheck(requireActivity() as AppCompatActivity) {
                intent.apply {
                    setClassName(
                        requireContext(),
                        "com.fendebex.pulse.ui.subscriptions.PaywallActivity"
                    )

                    // Tells the paywall that it was opened from this subscription card.
                    putExtra(FROM_KEY, FROM_SUBSCRIPTION_CARD)
                    putExtra("paywall_enter_transition", "bottom")
                }
                startActivity(intent)
                // Called right after startActivity so the new screen slides in from the bottom
                // while this one stays still.
                requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_stay)
            }
        }

        // Does nothing while there is no player. After a tap, the label describes the next action:
        // "tap to mute" while sound is on.
        binding.loutSoundSetting.setOnClickListener {
            if (player != null) {
                if (isMuted) {
                    binding.loutSoundSetting.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        com.fendebex.home.R.drawable.ic_sound,
                        0
                    )
                    binding.loutSoundSetting.text = resources.getString(R.string.TAP_TO_MUTE)
                    player?.volume = 1f
                } else {
                    binding.loutSoundSetting.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        com.fendebex.home.R.drawable.ic_muted,
                        0
                    )
                    binding.loutSoundSetting.text = resources.getString(R.string.TAP_TO_UNMUTE)
                    player?.volume = 0f
                }
                isMuted = !isMuted
            }
        }

        // Before leaving, the position timer is stopped. The current position is passed in whole
        // seconds, so 75_500 ms is sent as 75.
        binding.loutVideo.setOnClickListener {
            val isConnected = ContextUtils.isConnected(context)

            if (!isConnected) {
                BasicMaterialDialog.getInstance(
                    resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                    resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                    null,
                    getString(R.string.GENERAL_ACKNOWLEDGE),
                    null,
                    null
                ).also { dialog ->
                    if (requireActivity() is AppCompatActivity) {
                        dialog.show(
                            (requireActivity() as AppCompatActivity).supportFragmentManager,
                            "no internet"
                        )
                    }
                }
            } else {
                stopTimer()

                val intent = Intent()
                intent.apply {
                    setClassName(
                        requireContext(),
                        "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                    )
                    putExtra("VIDEO_LINK", Utils.subscriptionVideoLink)
                    putExtra("VIDEO_CLOSE_ACTION", true)
                    player?.let {
                        putExtra("PROGRESS", (it.currentPosition / 1000).toInt())
                    }
                }
                startActivity(intent)
            }
        }

        setOnBackPressedCallBack()

        setCampaignDiscountTimer()
    }

    private fun setOnBackPressedCallBack() {
        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        // While the view exists, back closes the whole activity.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    activity?.finish()
                }
            })
    }

    override fun onStart() {
        super.onStart()
        // Re-creates the player released in onStop; does nothing if it already exists.
        if (ContextUtils.isConnected(context)) {
            initializePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes playback of the existing player; does nothing when offline, because no player
        // was built.
        player?.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        // Only pauses playback; the player is kept until onStop.
        player?.playWhenReady = false
    }

    override fun onStop() {
        super.onStop()
        stopTimer()
        // After release the player stays null until initializePlayer runs again, from
        // onViewCreated or onStart.
        player?.release()
        player = null
        // Detaches the view from the released player so it holds no reference to it.
        binding.videoSubcription.player = null
    }

    override fun onDestroy() {
        super.onDestroy()

        // Paired with the ON_START event emitted in onCreate.
        SubscriptionDetailEventHub.emit(SubscriptionDetailEventHub.Event.ON_STOP)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        player?.release()
        player = null
    }

    /**
     * The counter is shown only when a discount campaign exists and reports itself active. The
     * background tint and the countdown are each applied only when the campaign provides that
     * value.
     */
    private fun setCampaignDiscountTimer() {
        // Check if there is any active discount campaign
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            // Retrieve whether the discount is active and not expired
            val isActiveAndUnexpired =
                MarketingCampaign.getMarketingCampaignActiveStatus(
                    requireActivity(),
                    MarketingCampaign.activeCampaign
                        ?.getDiscountUnVeiledTitle(requireActivity())
                )

            // If campaign is active and unexpired, configure the discount timer
            if (isActiveAndUnexpired == true) {
                binding.itemSubscriptionDetailCounter.apply {
                    visible()

                    // Set campaign-specific background color with 50% opacity if available
                    MarketingCampaign.activeCampaign?.getHalfOpacityColor()
                        ?.let { setBackgroundColor(it) }

                    // Start counter to track the campaign time left, if the end time is available
                    MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.let { endTime ->
                        DetailsScreenDiscountCounter.startCounter(this, endTime)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Intent extra key; its value tells the paywall where it was opened from.
         */
        const val FROM_KEY = "from_key"
        const val FROM_SUBSCRIPTION_CARD = 2
        const val FROM_DEALS_UNVEILED_CLICK = 104 + 1263

        /**
         * Companion-level, so the last arguments read by any instance decide the default promo
         * text.
         */
        var isEligibleForTrial: Boolean = false
        var isWearableUser: Boolean = false
    }
}
