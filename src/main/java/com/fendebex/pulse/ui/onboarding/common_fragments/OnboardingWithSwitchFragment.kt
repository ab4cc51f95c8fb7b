/*
 * Shows one onboarding slide with a title, subtitle, image or looping video, a list of switch rows
 * and back/next buttons, and turns the user's switch choices into settings on the host activity's
 * device and service. newInstance puts the texts, screen name and progress into the arguments
 * bundle and hands the listener and rows to the fragment. onViewCreated then reads the bundle,
 * fills the views and builds the list. The fromFragment string picks the behaviour: metronome
 * screens get a play/pause button and switch output on when shown, and alarm screens map a row to
 * the volume alarm. Every device change goes through the host activity cast to one of four
 * onboarding activity types, so with any other host the cast yields null and nothing changes.
 */
package com.fendebex.pulse.ui.onboarding.common_fragments

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.enums.SbVolumeAlarm
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentOnboardingWithSwitchBinding
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.sendInteractionLock
import com.fendebex.pulse.services.sendModality
import com.fendebex.pulse.ui.onboarding.adapter.OnBoardingSwitchAdapter
import com.fendebex.pulse.ui.onboarding.core.Core1OnboardingActivity
import com.fendebex.pulse.ui.onboarding.core2.Core2OnboardingActivity
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback
import com.fendebex.pulse.ui.onboarding.model.CheckmarksModel
import com.fendebex.pulse.ui.onboarding.pulse.PulseOnboardingActivity
import com.fendebex.pulse.ui.onboarding.spark.SparkOnboardingActivity
import com.fendebex.pulse.ui.onboarding.util.OnboardingProgressHelper

/**
 * Fragment for a single switch slide. Its view content comes from the arguments bundle, while the
 * listener and checkmark rows live only in fields that newInstance sets.
 */
class OnboardingWithSwitchFragment : Fragment() {

    /**
     * Set in onCreateView and used by every later method. Because it is lateinit, reading it
     * before the view is inflated throws.
     */
    private lateinit var onboardingWithSwitchBinding: FragmentOnboardingWithSwitchBinding

    /**
     * These are filled from the arguments in getValuesFromBundle each time the view is created, so
     * values set on these public fields beforehand are overwritten.
     */
    var title: String? = null
    var subTitle: String? = null
    var imageSrc: Int? = null
    var nextButtonText: String? = null
    var textOnBottom: String? = null
    /**
     * Screen name passed back with every listener call. The when blocks use it to pick which
     * activity to cast to and what each switch row controls; null matches none of them.
     */
    private var fromFragment: String? = null
    private var onboardingProgress: Int? = null
    // A recreated fragment did not come through newInstance; every caller passes its host
    // activity as the listener, so that stands in.
    private var slideListener: OnboardingCallback? = null
        get() = field ?: activity as? OnboardingCallback
    /**
     * Rows for the switch list, set only by newInstance.
     */
    private var slideCheckmarkItems: List<CheckmarksModel>? = null


    /**
     * Inflates the data-binding layout with attachToRoot false, because the fragment manager adds
     * the returned root to the container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        onboardingWithSwitchBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_onboarding_with_switch,
            container,
            false
        )
        return onboardingWithSwitchBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bundle must be read first, because setValuesOnScreen and setCheckmarks both branch
        // on fromFragment and display the fields read here.
        getValuesFromBundle()
        setValuesOnScreen()
        setCheckmarks()
        // The back button sits inside the included header layout, so it is looked up there rather
        // than through a binding field.
        onboardingWithSwitchBinding.header.findViewById<ImageView>(R.id.backButton)
            .setOnClickListener {
            slideListener?.onBackClicked(fromFragment)
        }
        // Both buttons only report the screen name to the listener; moving to another slide is
        // left to the listener.
        onboardingWithSwitchBinding.btnOnboardingNextStep.setOnClickListener {
            slideListener?.onClickedNextButton(fromFragment)
        }
    }

    /**
     * Each value is null only when the fragment has no arguments. A missing string key gives null,
     * and a missing integer key gives 0.
     */
    private fun getValuesFromBundle() {
        title = arguments?.getString("onboarding_slides_title")
        subTitle = arguments?.getString("onboarding_slides_sub_title")
        // getInt returns a non-null Int whenever arguments exist, so imageSrc is then never null
        // and setValuesOnScreen always calls setImageResource.
        imageSrc = arguments?.getInt("onboarding_slides_image")
        nextButtonText =
            arguments?.getString("onboarding_slides_next_screen_button_text")
        textOnBottom =
            arguments?.getString("onboarding_slides_text_for_bottom_of_screen")
        fromFragment =
            arguments?.getString("onboarding_from_fragment")
        onboardingProgress =
            arguments?.getInt("onboarding_progress")
    }

    private fun setValuesOnScreen() {
        // The helper gets the progress read from the bundle, which is null only when there are no
        // arguments.
        OnboardingProgressHelper.setOnboardingProgress(onboardingWithSwitchBinding.header, onboardingProgress)
        onboardingWithSwitchBinding.tvOnboardingTitle.text = title
        onboardingWithSwitchBinding.tvOnboardingSubtitle.text = subTitle
        onboardingWithSwitchBinding.tvOnboardingTextOnBottom.text = textOnBottom
        // Tapping the bottom text reports a tutorial video request for this screen to the
        // listener.
        onboardingWithSwitchBinding.tvOnboardingTextOnBottom.setOnClickListener {
            slideListener?.onClickedTutorialVideoButton(fromFragment)
        }
        onboardingWithSwitchBinding.btnOnboardingNextStep.text = nextButtonText
        // The image is set even on video slides; in that case the image view is hidden just below.
        imageSrc?.let {
            onboardingWithSwitchBinding.ivOnboardingSwitch.setImageResource(it)
        }
        // Video slides swap the image for the video view and play the path stored in the
        // arguments, parsed into a URI.
        if (arguments?.getBoolean("onboarding_is_video") == true) {
            onboardingWithSwitchBinding.ivOnboardingSwitch.gone()
            onboardingWithSwitchBinding.videoOnboardingSwitch.visible()
            onboardingWithSwitchBinding.videoOnboardingSwitch.setVideoURI(Uri.parse(arguments?.getString("onboarding_video_path")))
            onboardingWithSwitchBinding.videoOnboardingSwitch.requestFocus()
            onboardingWithSwitchBinding.videoOnboardingSwitch.start()

            // Once the media is prepared, playback is started again and set to loop, so the clip
            // repeats after it ends.
            onboardingWithSwitchBinding.videoOnboardingSwitch.setOnPreparedListener {
                it.start()
                it.isLooping = true
            }

        }
        // Metronome screens show a play/pause button. When shown, they unmute the metronome and
        // switch haptic on, and visual too except on the Pulse screen, sending the modality after
        // each flag change. Other screen names skip this block.
        when (fromFragment) {
            "MetronomeSparkFragment" -> {
                // The Spark and Core1 screens read the theme from the app-wide context, the Core2
                // screen from the fragment's context, and the Pulse screen from the saved
                // light_theme preference.
                val isSystemLight =
                    ColorsUtil.isSystemLight(CommonAppContext.context)
                // An icon is set here only for the light theme; otherwise the image declared in
                // the layout stays.
                if (isSystemLight) onboardingWithSwitchBinding.ivOnboardingPlay.setImageResource(
                    if (isSystemLight) R.drawable.ic_android_video_play_button_for_light_theme
                    else R.drawable.ic_android_video_play_button
                )
                onboardingWithSwitchBinding.ivOnboardingPlay.visible()
                // The click asks the service for the opposite of its current playing state, then
                // reads the state back to pick the icon. Example: not playing, so true is
                // requested; if the service now reports playing, the pause icon is shown. With no
                // service both reads give false and the play icon is shown.
                onboardingWithSwitchBinding.ivOnboardingPlay.setOnClickListener {
                    when(activity){
                        is SparkOnboardingActivity -> {
                            (activity as? SparkOnboardingActivity)?.mainService?.setMetronomePlayPauseState(!((activity as? SparkOnboardingActivity)?.mainService?.isMetronomePlaying() ?: false), false, false)
                            togglePlayerIcon((activity as? SparkOnboardingActivity)?.mainService?.isMetronomePlaying() ?: false)
                        }

                        is Core2OnboardingActivity -> {
                            (activity as? Core2OnboardingActivity)?.mainService?.setMetronomePlayPauseState(!((activity as? Core2OnboardingActivity)?.mainService?.isMetronomePlaying() ?: false), false, false)
                            togglePlayerIcon((activity as? Core2OnboardingActivity)?.mainService?.isMetronomePlaying() ?: false)
                        }

                        is Core1OnboardingActivity -> {
                            (activity as? Core1OnboardingActivity)?.mainService?.setMetronomePlayPauseState(!((activity as? Core1OnboardingActivity)?.mainService?.isMetronomePlaying() ?: false), false, false)
                            togglePlayerIcon((activity as? Core1OnboardingActivity)?.mainService?.isMetronomePlaying() ?: false)
                        }
                    }
                }
                (activity as? SparkOnboardingActivity)?.mainService?.setMetronomeMute(false)
                (activity as? SparkOnboardingActivity)?.device?.isHapticEnabled = true
                // sendModality runs after haptic is enabled and again after visual is enabled, so
                // the device's modality is sent twice.
                sendModality((activity as? SparkOnboardingActivity)?.mainService, (activity as? SparkOnboardingActivity)?.device)
                (activity as? SparkOnboardingActivity)?.device?.isVisualEnabled = true
                sendModality((activity as? SparkOnboardingActivity)?.mainService, (activity as? SparkOnboardingActivity)?.device)
            }
            "MetronomeCore2Fragment" -> {
                // If the fragment has no context, the whole method returns here. The play button
                // and the modality setup below are then skipped, while everything above this line
                // has already been applied.
                val isSystemLight =
                    context?.let { ColorsUtil.isSystemLight(it) } ?: return
                if (isSystemLight) onboardingWithSwitchBinding.ivOnboardingPlay.setImageResource(
                    if (isSystemLight) R.drawable.ic_android_video_play_button_for_light_theme
                    else R.drawable.ic_android_video_play_button
                )
                onboardingWithSwitchBinding.ivOnboardingPlay.visible()
                // On this screen only Core2 and Core1 hosts react to the click; with any other
                // host the tap does nothing.
                onboardingWithSwitchBinding.ivOnboardingPlay.setOnClickListener {
                    when(activity){

                        is Core2OnboardingActivity -> {
                            (activity as? Core2OnboardingActivity)?.mainService?.setMetronomePlayPauseState(!((activity as? Core2OnboardingActivity)?.mainService?.isMetronomePlaying() ?: false), false, false)
                            togglePlayerIcon((activity as? Core2OnboardingActivity)?.mainService?.isMetronomePlaying() ?: false)
                        }

                        is Core1OnboardingActivity -> {
                            (activity as? Core1OnboardingActivity)?.mainService?.setMetronomePlayPauseState(!((activity as? Core1OnboardingActivity)?.mainService?.isMetronomePlaying() ?: false), false, false)
                            togglePlayerIcon((activity as? Core1OnboardingActivity)?.mainService?.isMetronomePlaying() ?: false)
                        }
                    }
                }
                (activity as? Core2OnboardingActivity)?.mainService?.setMetronomeMute(false)
                (activity as? Core2OnboardingActivity)?.device?.isHapticEnabled = true
                sendModality((activity as? Core2OnboardingActivity)?.mainService, (activity as? Core2OnboardingActivity)?.device)
                (activity as? Core2OnboardingActivity)?.device?.isVisualEnabled = true
                sendModality((activity as? Core2OnboardingActivity)?.mainService, (activity as? Core2OnboardingActivity)?.device)
            }

            "MetronomeCustomizePulseFragment" -> {
                // The theme comes from the saved preference and defaults to dark when unset.
                // togglePlayerIcon, however, picks its later icons from the system theme.
                val isSystemLight =
                    SharedPreferencesUtils.getBoolean(context, "light_theme", false)
                if (isSystemLight) onboardingWithSwitchBinding.ivOnboardingPlay.setImageResource(
                    if (isSystemLight) R.drawable.ic_android_video_play_button_for_light_theme
                    else R.drawable.ic_android_video_play_button
                )
                onboardingWithSwitchBinding.ivOnboardingPlay.visible()
                // Only a Pulse host reacts to this click.
                onboardingWithSwitchBinding.ivOnboardingPlay.setOnClickListener {
                            (activity as? PulseOnboardingActivity)?.mainService?.setMetronomePlayPauseState(!((activity as? PulseOnboardingActivity)?.mainService?.isMetronomePlaying() ?: false), false, false)
                            togglePlayerIcon((activity as? PulseOnboardingActivity)?.mainService?.isMetronomePlaying() ?: false)
                }
                (activity as? PulseOnboardingActivity)?.mainService?.setMetronomeMute(false)
                (activity as? PulseOnboardingActivity)?.device?.isHapticEnabled = true
                // Only haptic is enabled on the Pulse screen; its visual flag is left as it was.
                sendModality((activity as? PulseOnboardingActivity)?.mainService, (activity as? PulseOnboardingActivity)?.device)
            }

            "MetronomeCore1Fragment" -> {
                // Core1 screen: the same setup as the Spark and Core2 screens, with only a Core1
                // host reacting to the button and receiving the settings.
                val isSystemLight =
                    ColorsUtil.isSystemLight(CommonAppContext.context)
                if (isSystemLight) onboardingWithSwitchBinding.ivOnboardingPlay.setImageResource(
                    if (isSystemLight) R.drawable.ic_android_video_play_button_for_light_theme
                    else R.drawable.ic_android_video_play_button
                )
                onboardingWithSwitchBinding.ivOnboardingPlay.visible()
                onboardingWithSwitchBinding.ivOnboardingPlay.setOnClickListener {
                            (activity as? Core1OnboardingActivity)?.mainService?.setMetronomePlayPauseState(
                                !((activity as? Core1OnboardingActivity)?.mainService?.isMetronomePlaying() ?: false),
                                false,
                                false
                            )
                            togglePlayerIcon((activity as? Core1OnboardingActivity)?.mainService?.isMetronomePlaying() ?: false)
                        }
                    (activity as? Core1OnboardingActivity)?.mainService?.setMetronomeMute(false)
                (activity as? Core1OnboardingActivity)?.device?.isHapticEnabled = true
                sendModality((activity as? Core1OnboardingActivity)?.mainService, (activity as? Core1OnboardingActivity)?.device)
                (activity as? Core1OnboardingActivity)?.device?.isVisualEnabled = true
                sendModality((activity as? Core1OnboardingActivity)?.mainService, (activity as? Core1OnboardingActivity)?.device)
            }
        }

    }

    /**
     * Builds the vertical switch list. Each row change comes back through the adapter callback and
     * is applied to the host's device or service according to fromFragment.
     */
    private fun setCheckmarks() {
        onboardingWithSwitchBinding.rvOnboardingSwitch.layoutManager = LinearLayoutManager(
            requireActivity(),
            RecyclerView.VERTICAL,
            false
        )
        // With no rows the adapter is null. Otherwise the callback receives the changed row: its
        // id picks the setting and isSelectedByUser gives the new value. Unknown ids and screen
        // names are ignored. The three alarm screens set volumeAlarm on or off only when the
        // host's device is a CoreDevice, and call nothing afterwards.
        val adapter = slideCheckmarkItems?.let {
            OnBoardingSwitchAdapter(it) { checkmark: CheckmarksModel ->


                when (fromFragment) {
                    "MetronomeCore2Fragment" -> {
                        // The Core1, Spark and Pulse screens use the same id mapping as this one,
                        // and each change is followed by sendModality with the host's service and
                        // device.
                        Log.d("MC_", "user selected " + checkmark.isSelectedByUser + " @Switch Metronome with ID : " + checkmark.id)

                        when (checkmark.id) {
                            1 -> {
                                //Haptic
                                (activity as? Core2OnboardingActivity)?.device?.isHapticEnabled = checkmark.isSelectedByUser
                                sendModality((activity as? Core2OnboardingActivity)?.mainService, (activity as? Core2OnboardingActivity)?.device)
                            }

                            2 -> {
                                //Visual
                                (activity as? Core2OnboardingActivity)?.device?.isVisualEnabled = checkmark.isSelectedByUser
                                sendModality((activity as? Core2OnboardingActivity)?.mainService, (activity as? Core2OnboardingActivity)?.device)
                            }

                            // Audio is the inverse of mute: a selected row calls
                            // setMetronomeMute(false), and an unselected one calls
                            // setMetronomeMute(true).
                            3 -> {
                                //Audio Metronome
                                (activity as? Core2OnboardingActivity)?.mainService?.setMetronomeMute(
                                    !checkmark.isSelectedByUser
                                )
                                sendModality((activity as? Core2OnboardingActivity)?.mainService, (activity as? Core2OnboardingActivity)?.device)
                            }
                        }
                    }

                    "MetronomeCore1Fragment" -> {
                        Log.d("MC_", "user selected " + checkmark.isSelectedByUser + " @Switch Metronome with ID : " + checkmark.id)

                        when (checkmark.id) {
                            1 -> {
                                //Haptic
                                (activity as? Core1OnboardingActivity)?.device?.isHapticEnabled = checkmark.isSelectedByUser
                                sendModality((activity as? Core1OnboardingActivity)?.mainService, (activity as? Core1OnboardingActivity)?.device)
                            }

                            2 -> {
                                //Visual
                                (activity as? Core1OnboardingActivity)?.device?.isVisualEnabled = checkmark.isSelectedByUser
                                sendModality((activity as? Core1OnboardingActivity)?.mainService, (activity as? Core1OnboardingActivity)?.device)

                            }

                            3 -> {
                                //Audio Metronome
                                (activity as? Core1OnboardingActivity)?.mainService?.setMetronomeMute(!checkmark.isSelectedByUser)
                                sendModality((activity as? Core1OnboardingActivity)?.mainService, (activity as? Core1OnboardingActivity)?.device)
                            }
                        }
                    }

                    "MetronomeSparkFragment" -> {
                        Log.d("MC_", "user selected " + checkmark.isSelectedByUser + " @Switch Metronome with ID : " + checkmark.id)

                        when (checkmark.id) {
                            1 -> {
                                //Haptic
                                (activity as? SparkOnboardingActivity)?.device?.isHapticEnabled = checkmark.isSelectedByUser
                                sendModality((activity as? SparkOnboardingActivity)?.mainService, (activity as? SparkOnboardingActivity)?.device)
                            }

                            2 -> {
                                //Visual
                                (activity as? SparkOnboardingActivity)?.device?.isVisualEnabled = checkmark.isSelectedByUser
                                sendModality((activity as? SparkOnboardingActivity)?.mainService, (activity as? SparkOnboardingActivity)?.device)

                            }

                            3 -> {
                                //Audio Metronome
                                (activity as? SparkOnboardingActivity)?.mainService?.setMetronomeMute(!checkmark.isSelectedByUser)
                                sendModality((activity as? SparkOnboardingActivity)?.mainService, (activity as? SparkOnboardingActivity)?.device)
                            }
                        }
                    }

                    "DbAlarmFragment" -> {
                        (((activity as? Core2OnboardingActivity)?.device) as? CoreDevice)?.volumeAlarm =
                            if (checkmark.isSelectedByUser) SbVolumeAlarm.on else SbVolumeAlarm.off
                    }

                    "DbAlarmFragmentCore1" -> {
                        (((activity as? Core1OnboardingActivity)?.device) as? CoreDevice)?.volumeAlarm =
                            if (checkmark.isSelectedByUser) SbVolumeAlarm.on else SbVolumeAlarm.off
                    }

                    "DbAlarmFragmentSpark" -> {
                        (((activity as? SparkOnboardingActivity)?.device) as? CoreDevice)?.volumeAlarm =
                            if (checkmark.isSelectedByUser) SbVolumeAlarm.on else SbVolumeAlarm.off
                    }

                    "MetronomeCustomizePulseFragment" -> {
                        Log.d("MC_", "user selected " + checkmark.isSelectedByUser + " @Switch Metronome with ID : " + checkmark.id)

                        when (checkmark.id) {
                            1 -> {
                                //Haptic
                                (activity as? PulseOnboardingActivity)?.device?.isHapticEnabled = checkmark.isSelectedByUser
                                sendModality((activity as? PulseOnboardingActivity)?.mainService, (activity as? PulseOnboardingActivity)?.device)
                            }

                            2 -> {
                                //Visual
                                (activity as? PulseOnboardingActivity)?.device?.isVisualEnabled = checkmark.isSelectedByUser
                                sendModality((activity as? PulseOnboardingActivity)?.mainService, (activity as? PulseOnboardingActivity)?.device)

                            }

                            3 -> {
                                //Audio Metronome
                                (activity as? PulseOnboardingActivity)?.mainService?.setMetronomeMute(!checkmark.isSelectedByUser)
                                sendModality((activity as? PulseOnboardingActivity)?.mainService, (activity as? PulseOnboardingActivity)?.device)
                            }

                            // Pulse screen only. The interaction lock is sent only when the device
                            // has a MAC address and the service exists, with the row's value
                            // passed for both flags. sendModality still runs either way.
                            4 ->  {
                                //Interactions
                                (activity as? PulseOnboardingActivity)?.device?.macAddress?.let {
                                    (activity as? PulseOnboardingActivity)?.mainService?.let { service ->
                                        service.sendInteractionLock(
                                            it, checkmark.isSelectedByUser, checkmark.isSelectedByUser
                                        )
                                    }
                                }

                                sendModality((activity as? PulseOnboardingActivity)?.mainService, (activity as? PulseOnboardingActivity)?.device)
                            }
                        }
                    }
                }
            }
        }
        // A null adapter, set when no rows were given, leaves the list empty.
        onboardingWithSwitchBinding.rvOnboardingSwitch.adapter = adapter
    }

    /**
     * Sends the device's current metronome modality under its MAC address. Nothing is sent if the
     * service, device, MAC or modality is null, so callers can pass the results of casts that
     * failed.
     */
    private fun sendModality(mainService: MainService?, device : SbDevice?) {
        val mac =
            device?.macAddress
        val modality =
            device?.metronomeModality
        if (mac != null && modality != null) {
            mainService?.let {
                it.sendModality(mac, modality)
            }
        }
    }

    /**
     * Shows a pause icon while playing and a play icon otherwise. Each comes in a light or dark
     * variant, chosen from the system theme through the app-wide context.
     */
    private fun togglePlayerIcon(isPlaying : Boolean) {
        val isSystemLight =
            ColorsUtil.isSystemLight(CommonAppContext.context)
        if (isPlaying) onboardingWithSwitchBinding.ivOnboardingPlay.setImageResource(
            if (isSystemLight) R.drawable.ic_android_video_pause_button_for_light_theme
            else R.drawable.ic_android_video_pause_button
        ) else onboardingWithSwitchBinding.ivOnboardingPlay.setImageResource(
            if (isSystemLight) R.drawable.ic_android_video_play_button_for_light_theme
            else R.drawable.ic_android_video_play_button
        )
    }

    companion object {
        /**
         * These hold the values of the latest newInstance call. Each fragment keeps its own copy
         * of the listener and list items, and reads the video settings from its arguments.
         */
        var onBoardingListener: OnboardingCallback? = null
        var checkmarkItems: List<CheckmarksModel>? = null
        var isVideo = false
        var videoPath: String? = null
        /**
         * title, subtitle, image, texts, screen names and progress go into the arguments bundle.
         * Video settings also go into the arguments; the listener and list items are kept on the
         * created fragment.
         */
        fun newInstance(
            title: String,
            subTitle: String,
            imageDrawable: Int,
            nextButtonText: String,
            bottomMessageText: String,
            listener: OnboardingCallback? = null,
            fromFragment: String? = null,
            toFragment: String? = null,
            checkmarkItems: List<CheckmarksModel>,
            isVideo: Boolean = false,
            videoPath: String? = null,
            progress: Int? = null
        ): OnboardingWithSwitchFragment {
            // The fragment's own copies must be set before its view is created, because
            // setValuesOnScreen and setCheckmarks read them.
            this.onBoardingListener = listener
            this.checkmarkItems = checkmarkItems
            this.isVideo = isVideo
            this.videoPath = videoPath
            val fragment = OnboardingWithSwitchFragment()
            fragment.slideListener = listener
            fragment.slideCheckmarkItems = checkmarkItems
            // These keys must match the ones read in getValuesFromBundle and setValuesOnScreen;
            // only values put here are read back from the arguments.
            val bundle = Bundle()
            bundle.putString("onboarding_slides_title", title)
            bundle.putString("onboarding_slides_sub_title", subTitle)
            bundle.putInt("onboarding_slides_image", imageDrawable)
            bundle.putString(
                "onboarding_slides_next_screen_button_text",
                nextButtonText
            )
            bundle.putString(
                "onboarding_slides_text_for_bottom_of_screen",
                bottomMessageText
            )
            // A null screen name is stored as it is; the fragment then matches no when branch and
            // reports null to the listener.
            bundle.putString("onboarding_from_fragment", fromFragment)
            bundle.putString("onboarding_to_fragment", toFragment)
            bundle.putBoolean("onboarding_is_video", isVideo)
            bundle.putString("onboarding_video_path", videoPath)
            // A null progress is stored as 0, so the fragment reads 0 rather than null.
            bundle.putInt("onboarding_progress", progress ?: 0)
            fragment.arguments = bundle
            return fragment
        }
    }


}
