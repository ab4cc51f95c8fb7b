package com.fendebex.pulse.ui.onboarding.common_fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.home.ui.details.accessory.fragment.MagneticTunerDetailFragment
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentOnboardingWithCardsBinding
import com.fendebex.pulse.ui.onboarding.core2.Core2OnboardingActivity
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback
import com.fendebex.pulse.ui.onboarding.spark.SparkOnboardingActivity
import com.fendebex.pulse.ui.onboarding.util.OnboardingProgressHelper

/**
 * The listener, video flag and video path live in the companion object rather than in the
 * arguments Bundle, so every newInstance call replaces them for all instances of this fragment and
 * the most recent call wins. The listener is taken again from the host in onAttach.
 */
class OnboardingWithCardsFragment: Fragment() {
    private lateinit var onboardingWithCardsBinding: FragmentOnboardingWithCardsBinding

    var title: String? = null
    var subTitle: String? = null
    var imageSrc: Int? = null
    var nextButtonText: String? = null
    var textOnBottom: String? = null
    var cardTitle: String? = null
    var cardDescription: String? = null
    var cardIcon: Int? = null
    var cardButtonText: String? = null
    private var fromFragment: String? = null
    private var onboardingProgress: Int? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Every host passes itself as the listener. A fragment the system rebuilt with a recreated
        // host did not come through newInstance, so it takes the host it attaches to.
        (context as? OnboardingCallback)?.let { onBoardingListener = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        onboardingWithCardsBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_onboarding_with_cards,
            container,
            false
        )
        return onboardingWithCardsBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments must be copied into fields before the two setup calls below, which read only
        // those fields.
        getValuesFromBundle()
        setValuesOnScreen()
        setCardDetails()

        onboardingWithCardsBinding.header.findViewById<ImageView>(R.id.backButton).setOnClickListener {
            onBoardingListener?.onBackClicked(fromFragment)
        }

        onboardingWithCardsBinding.btnOnboardingNextStep.setOnClickListener {
            onBoardingListener?.onClickedNextButton(fromFragment)
        }
    }

    // To get all the Input values passed from activity and cast it to a string/int and store it in a variable and use them further as required
    private fun getValuesFromBundle() {
        title = arguments?.getString("onboarding_slides_title")
        subTitle = arguments?.getString("onboarding_slides_sub_title")
        // getInt yields 0 when the key is absent and null only when there are no arguments at all,
        // so a fragment built by newInstance always has a non-null imageSrc.
        imageSrc = arguments?.getInt("onboarding_slides_image")
        nextButtonText = arguments?.getString("onboarding_slides_next_screen_button_text")
        textOnBottom = arguments?.getString("onboarding_slides_text_for_bottom_of_screen")
        fromFragment = arguments?.getString("onboarding_from_fragment")
        cardTitle=arguments?.getString("onboarding_card_title")
        cardDescription=arguments?.getString("onboarding_card_description")
        cardIcon=arguments?.getInt("onboarding_card_icon")
        cardButtonText=arguments?.getString("onboarding_card_button_text")
        // newInstance stores a null progress as 0, so this reads 0 rather than null in that case.
        onboardingProgress = arguments?.getInt("onboarding_progress")
    }

    // set all the values and string on the UI. Uses the values received which are initiated from the activity using Onboarding feature
    private fun setValuesOnScreen() {
        OnboardingProgressHelper.setOnboardingProgress(onboardingWithCardsBinding.header, onboardingProgress)

        onboardingWithCardsBinding.tvOnboardingTitle.text = title

        onboardingWithCardsBinding.tvOnboardingSubtitle.text = subTitle

        onboardingWithCardsBinding.tvOnboardingTextOnBottom.text = textOnBottom
        onboardingWithCardsBinding.tvOnboardingTextOnBottom.setOnClickListener {
            onBoardingListener?.onClickedTutorialVideoButton(fromFragment)
        }

        onboardingWithCardsBinding.btnOnboardingNextStep.text = nextButtonText

        // The image is shown first; the video branch below runs afterwards and hides it again, so
        // video takes precedence when both are set.
        imageSrc?.let {
            onboardingWithCardsBinding.ivOnboardingSwitch.visible()
            onboardingWithCardsBinding.videoOnboardingSwitch.gone()
            onboardingWithCardsBinding.ivOnboardingSwitch.setImageResource(it)
        }

        if (isWithVideo) {
            onboardingWithCardsBinding.ivOnboardingSwitch.gone()
            onboardingWithCardsBinding.videoOnboardingSwitch.visible()
            onboardingWithCardsBinding.videoOnboardingSwitch.apply {
                setVideoURI(Uri.parse(videoPath))
                requestFocus()
                start()
                // Playback is started again and set to loop once the media is prepared, so the
                // clip repeats instead of stopping after one pass.
                setOnPreparedListener { mediaPlayer ->
                    mediaPlayer.start()
                    mediaPlayer.isLooping = true
                }
            }
        }

        // Hide Sub Title and Card for US users
        if (fromFragment == "unlockTunerFragment" && CountryCode.isUSUser(requireActivity()) ) {
            onboardingWithCardsBinding.cardOnboarding?.llOnboardingCard?.gone()
            onboardingWithCardsBinding.tvOnboardingSubtitle?.gone()
            // Drops the last paragraph, for example "A\n\nB\n\nC" becomes "A\n\nB"; text without a
            // blank line stays unchanged.
            onboardingWithCardsBinding.tvOnboardingSubtitle.text =
                subTitle?.substringBeforeLast("\n\n")
        }
    }

    private fun setCardDetails() {
        // set card title,description, icon and button text
        onboardingWithCardsBinding.cardOnboarding.tvTitle.text = cardTitle

        onboardingWithCardsBinding.cardOnboarding.tvSubTitle.text = cardDescription

        onboardingWithCardsBinding.cardOnboarding.tvActionTitle.text = cardButtonText

        cardIcon?.let {
            onboardingWithCardsBinding.cardOnboarding.ivAction.setImageResource(it)
        }

        // show magnetic tuner detail screen when click on magnetic tuner onBoarding card
        onboardingWithCardsBinding.cardOnboarding.root.setOnClickListener {
            // The card opens the tuner detail screen only when the host is one of these two
            // onboarding activities; for any other host the click does nothing.
            if(activity is Core2OnboardingActivity){
                if (activity is Core2OnboardingActivity) (activity as Core2OnboardingActivity).changeFragment(
                    MagneticTunerDetailFragment()
                )
            }else if(activity is SparkOnboardingActivity){
                if (activity is SparkOnboardingActivity) (activity as SparkOnboardingActivity).changeFragment(
                    MagneticTunerDetailFragment()
                )
            }
        }
    }

    companion object {
        /**
         * When this is null, the back, next and bottom-text taps have no effect.
         */
        var onBoardingListener: OnboardingCallback? = null
        var isWithVideo: Boolean = false
        var videoPath: String? = null

        /**
         * creates and return an instance of OnboardingWithCardsFragment class.
         * This function is used when we want show onboarding screen including cards with parameters went from fragment
         * **/
        fun newInstance(
            title: String,
            subTitle: String,
            imageDrawable: Int,
            nextButtonText: String,
            bottomMessageText: String,
            listener: OnboardingCallback? = null,
            fromFragment: String? = null,
            toFragment: String? = null,
            cardTitle:String?=null,
            cardDescription:String?=null,
            cardIcon:Int,
            cardButtonText:String?=null,
            isVideo: Boolean = false,
            videoPath: String? = null,
            progress: Int? = null
        ): OnboardingWithCardsFragment {
            onBoardingListener = listener
            isWithVideo = isVideo
            this.videoPath = videoPath

            val args = Bundle()

            val fragment = OnboardingWithCardsFragment()

            args.putString("onboarding_slides_title", title)
            args.putString("onboarding_slides_sub_title", subTitle)
            args.putInt("onboarding_slides_image", imageDrawable)
            args.putString(
                "onboarding_slides_next_screen_button_text",
                nextButtonText
            )
            args.putString(
                "onboarding_slides_text_for_bottom_of_screen",
                bottomMessageText
            )
            args.putString("onboarding_from_fragment", fromFragment)
            args.putString("onboarding_to_fragment", toFragment)
            args.putString("onboarding_card_title", cardTitle)
            args.putString("onboarding_card_description", cardDescription)
            args.putInt("onboarding_card_icon", cardIcon)
            args.putString("onboarding_card_button_text", cardButtonText)
            // A missing progress value is stored as 0, because a Bundle cannot hold a null Int.
            args.putInt("onboarding_progress", progress ?: 0)

            fragment.arguments = args
            return fragment
        }
    }
}
