/*
 * An onboarding slide that shows a title, subtitle, progress header, a video and a next button,
 * with the next-button text, bottom text and back, next and bottom-text clicks all reported to a
 * shared callback along with the slide's origin string. newInstance puts the texts, origin and
 * flags into the arguments bundle and sets the companion's shared listener and margin flag. Each
 * onResume reads the bundle again and redraws the whole screen, so the view always reflects the
 * arguments. Packed videos play from assets, while unpacked ones are parsed as a URI into one of
 * two video views chosen by the shared margin flag. While resumed, scan events can turn the
 * waiting button on the PowerOn1 slide back into the next button.
 */
package com.fendebex.pulse.ui.onboarding.common_fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.net.Uri
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentCore2TitleSubtitleVideoBinding
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback
import com.fendebex.pulse.ui.onboarding.util.OnboardingProgressHelper
import com.fendebex.pulse.ui.shop.CollectionListActivity
import kotlinx.coroutines.launch

class OnboardingWithVideoFragment : Fragment() {
    var title: String? = null
    var subTitle: String? = null
    var videoOnCenter: String? = null
    var nextButtonText: String? = null
    var textOnBottom: String? = null
    /**
     * Only a default; onResume overwrites it from the arguments before any use.
     */
    var isPackedVideo = true
    private var fromFragment: String? = null
    /**
     * Assigned in onCreateView; reading it before that throws, which is why all screen setup waits
     * for onResume.
     */
    private lateinit var onBoardingTitleSubTitleWithVideoFragment: FragmentCore2TitleSubtitleVideoBinding
    /**
     * Stays null only when the fragment has no arguments, because newInstance always stores an
     * Int.
     */
    private var onboardingProgress: Int? = null

    companion object {

        /**
         * When true, an unpacked video is shown in the view without horizontal margin
         * and the gradient over it is hidden.
         */
        var noHorizontalMargin: Boolean = false
        /**
         * Shared by all instances and used by every click handler; cleared in onDestroy only when
         * its owner is going away.
         */
        var onBoardingListener: OnboardingCallback? = null

        fun newInstance(
            title: String,
            subTitle: String,
            videoName: String,
            nextButtonText: String,
            bottomMessageText: String,
            listener: OnboardingCallback? = null,
            fromFragment: String? = null,
            toFragment: String? = null,
            isPacked: Boolean = true,
            noHorizontalMargin: Boolean = false,
            progress: Int? = null
        ): OnboardingWithVideoFragment {
            // The listener and the margin flag live in the companion object, not the arguments
            // bundle, so every instance shares them and the latest newInstance call decides them
            // for all. The listener is taken again from the host in onAttach.
            onBoardingListener = listener
            this.noHorizontalMargin = noHorizontalMargin

            val mFragment = OnboardingWithVideoFragment()

            val mArg = Bundle().apply {
                putString("onboarding_slides_title", title)
                putString("onboarding_slides_sub_title", subTitle)
                putString("onboarding_slides_video", videoName)
                putString("onboarding_slides_next_screen_button_text", nextButtonText)
                putString("onboarding_slides_text_for_bottom_of_screen", bottomMessageText)
                putString("onboarding_from_fragment", fromFragment)
                putString("onboarding_to_fragment", toFragment)
                putBoolean("is_packed_video", isPacked)
                // A null progress is stored as 0, so the header gets 0 rather than null for
                // fragments made here.
                putInt("onboarding_progress", progress ?: 0)
            }

            mFragment.arguments = mArg

            return mFragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Every host passes itself as the listener. A fragment the system rebuilt with a recreated
        // host did not come through newInstance, so it takes the host it attaches to.
        (context as? OnboardingCallback)?.let { onBoardingListener = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        onBoardingTitleSubTitleWithVideoFragment = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_core_2_title_subtitle_video, container, false)
        return onBoardingTitleSubTitleWithVideoFragment.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Looked up with findViewById inside the header, so a header without this id leaves back
        // clicks unhandled instead of failing.
        val backButton = onBoardingTitleSubTitleWithVideoFragment.header.findViewById<ImageView>(R.id.backButton)
        backButton?.setOnClickListener {
            onBoardingListener?.onBackClicked(fromFragment)
        }

        // A Pulse found by a scan is powered on, which gives the next button back. Collected
        // while resumed, so it follows the waiting button that each onResume puts up.
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts on each resume and is cancelled on each pause, and the outer
            // launch ends with the view, so events arriving while paused are not applied.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                DeviceEventHub.scannedDevicesEvents.collect { event ->
                    if (event.scannedDevices.any { it is PulseDevice }) enableButtonAndShowSuccessMessage()
                }
            }
        }
    }

    /**
     * Fetches data from bundle and assigns to variables
     */
    private fun getValuesFromBundle() {
        title = arguments?.getString("onboarding_slides_title")
        subTitle = arguments?.getString("onboarding_slides_sub_title")
        videoOnCenter = arguments?.getString("onboarding_slides_video")
        nextButtonText = arguments?.getString("onboarding_slides_next_screen_button_text")
        textOnBottom = arguments?.getString("onboarding_slides_text_for_bottom_of_screen")
        fromFragment = arguments?.getString("onboarding_from_fragment")
        // getBoolean gives false for a missing key, so the true fallback applies only when there
        // are no arguments at all.
        isPackedVideo = arguments?.getBoolean("is_packed_video") ?: true
        // getInt gives 0 for a missing key, so null results only from absent arguments.
        onboardingProgress = arguments?.getInt("onboarding_progress")
    }

    /**
     * Shows the values read from the arguments on screen and starts the video.
     */
    private fun setValuesOnScreen() {

        OnboardingProgressHelper.setOnboardingProgress(onBoardingTitleSubTitleWithVideoFragment.header, onboardingProgress)

        onBoardingTitleSubTitleWithVideoFragment.btnOnboardingNextStep.setText(this.nextButtonText)

        onBoardingTitleSubTitleWithVideoFragment.tvOnboardingTextOnBottom.setText(this.textOnBottom)
        onBoardingTitleSubTitleWithVideoFragment.tvOnboardingTextOnBottom.setOnClickListener {
            onBoardingListener?.onClickedTutorialVideoButton(fromFragment)
        }

        onBoardingTitleSubTitleWithVideoFragment.tvOnboardingTitle.setText(title)
        onBoardingTitleSubTitleWithVideoFragment.tvOnboardingSubtitle.setText(subTitle)

        // Packed videos are loaded by asset name; a null name leaves the packed view without a
        // video.
        if (videoOnCenter != null && isPackedVideo) {
            onBoardingTitleSubTitleWithVideoFragment.videoOnboarding.setVideoFromAssets(videoOnCenter!!)
        }

        // Unpacked videos hide the packed view and treat the same string as a URI for a plain
        // video view.
        if (!isPackedVideo) {
            onBoardingTitleSubTitleWithVideoFragment.videoOnboarding.gone()

            if (noHorizontalMargin) {
                onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlphaNoMargin.visible()

                val videoUrl = videoOnCenter

                onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlphaNoMargin.apply {
                    setVideoURI(Uri.parse(videoUrl))
                    // Playback is requested here and again once prepared, when looping is also
                    // switched on.
                    start()
                    setOnPreparedListener { mediaPlayer ->
                        mediaPlayer.start()
                        mediaPlayer.isLooping = true
                        // determine if we have any scaling to do; current width/height vs width/height from asset
                        val scaleFactor =
                            (mediaPlayer.videoWidth.toFloat() / mediaPlayer.videoHeight) / (width.toFloat() / height)
                        when {
                            scaleFactor >= 1f -> {
                                scaleX = scaleFactor
                            }

                            else -> {
                                scaleY = 1f / scaleFactor
                            }
                        }
                    }
                }
                // The gradient is hidden only in this no-margin branch; the other unpacked branch
                // keeps it.
                onBoardingTitleSubTitleWithVideoFragment.vGradient.gone()
            } else {
                // The unpacked view with margin plays and loops without any aspect-ratio scaling.
                onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlpha.visible()

                val videoUrl = videoOnCenter

                onBoardingTitleSubTitleWithVideoFragment.videoOnboardingWithNoAlpha.apply {
                    setVideoURI(Uri.parse(videoUrl))
                    start()
                    setOnPreparedListener { mediaPlayer ->
                        mediaPlayer.start()
                        mediaPlayer.isLooping = true
                    }
                }
            }
        }
    }

    /**
     * On the tuner unlock screen, shows the shop icon, which opens the collection list.
     */
    private fun checkForShopIcon() {
        // Matched against the exact origin string from the arguments; every other slide leaves the
        // shop frame as the layout defines it.
        if (fromFragment == "unlockTunerFragmentCore1") {
            onBoardingTitleSubTitleWithVideoFragment.frameShop.visible()

            onBoardingTitleSubTitleWithVideoFragment.frameShop.setOnClickListener {
                val intent = Intent(requireActivity(), CollectionListActivity::class.java)
                // The collection list is started with the new-task flag set.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                requireActivity().startActivity(intent)
            }
        }
    }

    /**
     * On the power-on screens, shows the Pulse hint or replaces the next button with the waiting button.
     */
    private fun checkIfItsPulse() {
        // PowerOn3 only reveals the hint, whereas PowerOn1 swaps the next button for the waiting
        // button until a Pulse scan event restores it.
        if (fromFragment == "PowerOn3") {
            onBoardingTitleSubTitleWithVideoFragment.tvPulseTurnOff.visible()
        }

        if (fromFragment == "PowerOn1") {
            onBoardingTitleSubTitleWithVideoFragment.btnOnboardingNextStep.gone()
            onBoardingTitleSubTitleWithVideoFragment.btnWaiting.visible()
        }
    }

    /**
     * Shows the next button again and the power-on success message.
     */
    private fun enableButtonAndShowSuccessMessage() {
        // Only PowerOn1 reacts, so scan events on other slides change nothing.
        if (fromFragment == "PowerOn1") {
            onBoardingTitleSubTitleWithVideoFragment.tvPulseTurnOff.visible()
            // Reuses the hint view as a success message by recolouring it and replacing its text.
            onBoardingTitleSubTitleWithVideoFragment.tvPulseTurnOff.setTextColor(resources.getColor(com.fendebex.commons.R.color.defaultHighlightColorLight))
            onBoardingTitleSubTitleWithVideoFragment.tvPulseTurnOff.text = resources.getString(com.fendebex.commons.R.string.ONBOARDING_POWER_ON_SUCCESS_TIP_TITLE)
            onBoardingTitleSubTitleWithVideoFragment.btnOnboardingNextStep.visible()
            onBoardingTitleSubTitleWithVideoFragment.btnWaiting.gone()
        }
    }

    /**
     * The order matters: the bundle must be read before the screen is filled, and checkIfItsPulse
     * runs last so its hiding of the next button overrides the setup. Because this runs on every
     * resume, PowerOn1 returns to the waiting state after each pause until a new scan event
     * arrives.
     */
    override fun onResume() {
        super.onResume()
        getValuesFromBundle()
        setValuesOnScreen()
        setOnNextClickListener()
        checkForShopIcon()
        checkIfItsPulse()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared listener is cleared only when it is this fragment's finishing activity or its
        // parent being removed, so a listener belonging to a host that lives on is kept.
        if ((onBoardingListener === activity && activity?.isFinishing == true) ||
            (onBoardingListener === parentFragment && parentFragment?.isRemoving == true)) {
            onBoardingListener = null
        }
    }

    /**
     * Each tap reports the slide's origin string, letting the callback decide the next screen.
     */
    private fun setOnNextClickListener() {

        onBoardingTitleSubTitleWithVideoFragment.btnOnboardingNextStep.setOnClickListener {
            onBoardingListener?.onClickedNextButton(fromFragment)

        }

    }
}
