/*
 * Shows a subscription detail screen with a looping promotional video, a promo or campaign
 * discount headline, a trial or learn-more button and an optional campaign countdown. Other
 * activities are opened by class name. onCreate reads the arguments into title and the companion
 * flags. onViewCreated builds the player when online, fills in the texts and wires the clicks
 * through initAction. onStop releases the player and stops the timer, and onResume rebuilds the
 * player. When the player becomes ready, a main-looper runnable refreshes the position label every
 * second until timerStop removes it, and isMuted carries the sound choice across player rebuilds.
 */
package com.fendebex.discover.ui.subcription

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
import com.fendebex.discover.databinding.FragmentSubcriptionDetailBinding
import com.fendebex.discover.eventbus.SubscriptionDetailEvent
import com.fendebex.home.repository.model.SubscriptionCardViewModel
import com.fendebex.discover.utils.Utils
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class SubscriptionDetailFragment : Fragment() {
    /**
     * Assigned in onCreateView, and later callbacks such as onStop and the click handlers read it
     * without a check.
     */
    lateinit var binding: FragmentSubcriptionDetailBinding
    /**
     * Null whenever no player exists (before the first build, and after onStop or onDestroyView);
     * every use goes through a null check or a safe call.
     */
    private var player: ExoPlayer? = null
    /**
     * Created lazily on the main looper by timerStart and kept after that; only the runnable is
     * cleared.
     */
    private var timerHandler: Handler? = null
    /**
     * Null means no ticking loop is scheduled; timerStart checks this so a second READY event does
     * not post a second loop.
     */
    private var timerRunnable: Runnable? = null

    /**
     * Starts true, so the first video plays silently; initializePlayer reads it so a rebuilt
     * player keeps the last choice.
     */
    var isMuted: Boolean = true
    var title: String = ""

    companion object {
        const val FROM_KEY = "from_key"
        const val FROM_SUBSCRIPTION_CARD = 0x002
        const val FROM_DEALS_UNVEILED_CLICK = 0x557
        /**
         * Companion fields are shared by every instance of the fragment and are written only when
         * the arguments carry a title, so otherwise they keep any earlier instance's values.
         */
        var isEligibleForTrial: Boolean = false
        var isWearableUser: Boolean = false
    }

    /**
     * Computed once per instance. "30" becomes "30%"; "-30%" gets no extra sign because it
     * contains "-", then loses the dash to give "30%"; "-30" gives "30"; a null percentage gives
     * "%".
     */
    val discountValue: String by lazy {
        var value = MarketingCampaign.discountBadgePercentage ?: ""

        if (!value.contains("%") && !value.contains("-")) {
            value += "%"
        }

        value = value.replace("-", "")
        value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the ON_STOP post in onDestroy rather than onStop, so the pair spans the
        // fragment's whole life.
        EventBus.getDefault().post(SubscriptionDetailEvent(SubscriptionDetailEvent.Event.ON_START))

        val args = arguments
        if (args != null) {
            // Both flags are read only inside this check, so arguments without a title leave the
            // companion flags unchanged.
            if (args.containsKey("subscriptionDetailTitle")) {
                title = args.getString("subscriptionDetailTitle") ?: ""
                isEligibleForTrial = args.getBoolean("isTrialEligible", false)
                isWearableUser = args.getBoolean("isWearableUser", false)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Uses the fragment's own layoutInflater and does not attach to container; the root is
        // returned for the framework to add.
        binding = FragmentSubcriptionDetailBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(
            SubscriptionDetailEvent(
                SubscriptionDetailEvent.Event.ON_STOP
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onStop has normally released the player by now; this covers a view destroyed while a
        // player still exists.
        player?.release()
        player = null
    }

    override fun onPause() {
        super.onPause()
        if (playerNotNull()) {
            // Pausing keeps the player and its position, so onResume can continue from the same
            // point.
            player?.playWhenReady = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes an existing player, or rebuilds the one released in onStop when online.
        if (playerNotNull()) {
            player?.playWhenReady = true
        } else if (ContextUtils.isConnected(context)) {
            initializePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        // The timer is stopped first, so no tick is queued against the player that is released
        // next.
        timerStop()
        if (playerNotNull()) {
            player?.release()
        }
        player = null
        // Detaches the view from the released player; initializePlayer attaches the new one.
        binding.videoSubcription.player = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SystembarUtils.setStatusBarCameraCutPadding(
            requireActivity(),
            binding.root
        )
        val isConnected: Boolean = ContextUtils.isConnected(context)
        if (!isConnected) {
            val builder = BasicMaterialDialog.getInstance(
                resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                null,
                getString(
                    R.string.GENERAL_ACKNOWLEDGE
                )
            )
            // The dialog is shown only when the host is an AppCompatActivity.
            if (requireActivity() is AppCompatActivity) {
                builder.show((requireActivity()).supportFragmentManager, "no internet")
            }
        } else {
            // Without a connection no player is built here, so the sound toggle and pause do
            // nothing until a later resume builds one.
            initializePlayer()
        }
        // A null status from the campaign check counts as inactive.
        val isDiscountActive = MarketingCampaign.getMarketingCampaignActiveStatus(
            requireActivity(),
            MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
                requireActivity()
            )
        ) ?: false

        val isSubscribeScreenDiscountActive = MarketingCampaign.activeCampaign != null && isDiscountActive
        // The campaign title is used when present, otherwise the argument title. With
        // discountValue "35%", "Save 20% now" becomes "Save 35% now".
        binding.tvPlusDealGuide.text = if (isSubscribeScreenDiscountActive) {
            replacePercentageInTitle(MarketingCampaign.activeCampaign?.getSubscriptionDetailTitle(requireActivity())?:title, discountValue)
        } else {
            getDefaultPromoPlusText()
        }

        val viewModel: SubscriptionCardViewModel = ViewModelProvider(requireActivity())[SubscriptionCardViewModel::class.java]
        // Reads the activity-scoped view model, which is separate from the isEligibleForTrial
        // argument used for the headline.
        binding.btnTryFree.text = if(viewModel.isTrialEligibility().value == true) getString(R.string.SUBSCRIPTION_DETAIL_TRY_FREE) else getString(R.string.HOME_CARD_LEARN_MORE_NO_CONSTRAINT)
        initAction()
    }

    private fun getDefaultPromoPlusText(): String {
        // Trial-eligible wearable users get the wearable trial text, other trial-eligible users
        // get the trial banner text, and everyone else gets the plain upgrade text.
        return if(isEligibleForTrial) {
            if(isWearableUser) {
                getString(R.string.PROMO_PLUS_UPGRADE_YOUR_PRACTICE_WEARABLE_TRIAL)
            } else {
                getString(R.string.TRIALS_BANNER_TITLE_OPTION_ONE)
            }
        } else {
            getString(R.string.PROMO_PLUS_UPGRADE_YOUR_PRACTICE)
        }
    }

    private fun initAction() {
        binding.imgBtnClose.setOnClickListener {
            activity?.finish()
        }

        binding.btnTryFree.setOnClickListener {
            // The paywall opens only after the connectivity check passes; the cast throws if the
            // host is not an AppCompatActivity.
            NetworkDialogUtils.runWithInternetCheck(requireActivity() as AppCompatActivity) {
                val intent = Intent()
                // The activity is resolved from a class-name string, so the target must exist in
                // the app at runtime.
                intent.setClassName(
                    requireContext(),
                    "com.fendebex.pulse.ui.subscriptions.PaywallActivity"
                )
                intent.putExtra(FROM_KEY, FROM_SUBSCRIPTION_CARD)
                intent.putExtra("paywall_enter_transition", "bottom")
                startActivity(intent)

                requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_stay)
            }
        }

        binding.loutSoundSetting.setOnClickListener {
            if (playerNotNull()) {
                // The label always names what the next tap will do. The tap is ignored while no
                // player exists, so isMuted does not drift from the real volume.
                if (isMuted) {
                    binding.loutSoundSetting.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        com.fendebex.discover.R.drawable.ic_sound,
                        0
                    )
                    binding.loutSoundSetting.text = binding.loutSoundSetting.resources.getString(
                        R.string.TAP_TO_MUTE
                    )
                    player?.volume = 1f
                } else {
                    binding.loutSoundSetting.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        com.fendebex.discover.R.drawable.ic_muted,
                        0
                    )
                    binding.loutSoundSetting.text = binding.loutSoundSetting.resources.getString(
                        R.string.TAP_TO_UNMUTE
                    )
                    player?.volume = 0f
                }
                isMuted = !isMuted
            }
        }

        binding.loutVideo.setOnClickListener {
            if (!ContextUtils.isConnected(context)) {
                val builder = BasicMaterialDialog.getInstance(
                    resources.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                    resources.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                    null,
                    getString(
                        R.string.GENERAL_ACKNOWLEDGE
                    )
                )
                if (requireActivity() is AppCompatActivity) {
                    builder.show((requireActivity()).supportFragmentManager, "no internet")
                }
            } else {
                // The label loop stops before leaving; it restarts when a rebuilt player reports
                // ready again.
                timerStop()

                val intent = Intent()
                intent.setClassName(
                    requireContext(),
                    "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                )
                intent.putExtra(
                    "VIDEO_LINK", Utils.subscriptionVideoLink
                )
                intent.putExtra("VIDEO_CLOSE_ACTION", true)
                // The position is passed in whole seconds, e.g. 65400 ms gives 65; the extra is
                // left out when no player exists.
                player?.let { exoplayer ->
                    intent.putExtra("PROGRESS", (exoplayer.currentPosition / 1000).toInt())
                }
                startActivity(intent)
            }
        }

        // Back and close both finish the whole activity instead of popping the fragment.
        setOnBackPressedCallBack()
        setCampaignDiscountTimer()
    }

    private fun initializePlayer() {
        // The guard makes repeated calls from onViewCreated and onResume build at most one player.
        if (player == null) {
            val currentPlayer = ExoPlayer.Builder(requireContext()).build()
            binding.videoSubcription.player = currentPlayer

            binding.videoSubcription.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            currentPlayer.repeatMode = Player.REPEAT_MODE_ALL
            // The player starts at the remembered mute state, so the sound button label stays
            // correct after a rebuild.
            currentPlayer.volume = if (isMuted) 0f else 1f

            currentPlayer.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // READY can fire more than once, for example after buffering; timerStart
                    // ignores the calls after the first.
                    if (playbackState == Player.STATE_READY) {
                        timerStart()
                    }
                }
            })

            val mediaItem = MediaItem.fromUri(Uri.parse(Utils.subscriptionVideoLink))
            currentPlayer.setMediaItem(mediaItem)
            currentPlayer.prepare()
            currentPlayer.playWhenReady = true

            this.player = currentPlayer
        }
    }

    private fun playerNotNull(): Boolean {
        return player != null
    }

    private fun replacePercentageInTitle(title: String, newPercentage: String?): String {
        // Every match of digits followed by "%" is replaced, so a title with two percentages gets
        // the same value twice. A null value removes the matches, and a title without a match is
        // returned unchanged.
        val pattern = "\\d+%".toRegex()
        return if (pattern.containsMatchIn(title)) {
            pattern.replace(title, newPercentage?: "")
        } else {
            title
        }
    }

    private fun setCampaignDiscountTimer() {
        // The counter is shown only when a discount campaign exists and its unveiled status is
        // active; otherwise it keeps its layout default.
        if (!MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            return
        }
        if (MarketingCampaign.getMarketingCampaignActiveStatus(
                requireActivity(),
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(
                    requireActivity()
                )
            ) != true
        ) {
            return
        }
        binding.itemSubscriptionDetailCounter.visible()

        MarketingCampaign.activeCampaign?.let { binding.itemSubscriptionDetailCounter.setBackgroundColor(it.halfOpacityColor) }
        // Counting starts only when the active campaign reports an end time.
        MarketingCampaign.activeCampaign?.let { campaign ->
            campaign.getEndTimeForCampaign()?.let { endTime ->
                DetailsScreenDiscountCounter.startCounter(
                    binding.itemSubscriptionDetailCounter,
                    endTime
                )
            }
        }
    }

    private fun setOnBackPressedCallBack() {
        val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        }
        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed and
        // is added again with the next view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    private fun timerStart() {
        if (timerHandler == null) {
            // Uses the main looper so the runnable can update views directly.
            timerHandler = Handler(
                Looper.getMainLooper()
            )
        }
        if (timerRunnable == null) {
            // Updates the playback position label once per second
            timerRunnable = object : Runnable {
                override fun run() {
                    player?.let { exoplayer ->
                        val millis = exoplayer.currentPosition
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
                        // The remainder of seconds after whole minutes: 125000 ms gives 2 minutes
                        // and 5 seconds, shown as "2:05". Minutes never roll into hours, so
                        // 3720000 ms shows "62:00".
                        val seconds: Long = TimeUnit.MILLISECONDS.toSeconds(millis) -
                                TimeUnit.MINUTES.toSeconds(
                                    minutes
                                )
                        binding.tvVideoTimer.text = String.format("%d:%02d", minutes, seconds)
                    }
                    // Reschedules itself even while player is null, so the loop runs until
                    // timerStop removes it.
                    timerHandler?.postDelayed(this, 1000)
                }
            }
            timerHandler?.post(timerRunnable!!)
        }
    }

    private fun timerStop() {
        if (timerRunnable != null) {
            timerHandler?.removeCallbacks(timerRunnable!!)
        }
        // Cleared so the next timerStart builds and posts a fresh loop.
        timerRunnable = null
    }
}
