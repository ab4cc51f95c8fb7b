/*
 * Shows one onboarding step with a title, subtitle, optional centre image, a next button and a
 * tappable bottom text, all built from values packed into the fragment arguments by newInstance.
 * When the view is created, the argument values are read into fields, those fields are written
 * into the bound layout, and then the click handlers are attached. Clicks are reported to the
 * shared OnboardingCallback in the companion, each passing the originating fragment name so the
 * host can tell steps apart. The progress value is handed to OnboardingProgressHelper for the
 * header.
 */
package com.fendebex.pulse.ui.onboarding.common_fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentCore2TitleSubtitleImageBinding
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback
import com.fendebex.pulse.ui.onboarding.util.OnboardingProgressHelper

class OnboardingTitleSubTitleImageFragment : Fragment() {

    /**
     * Assigned in onCreateView; touching it before then throws
     * UninitializedPropertyAccessException, so every use sits in onViewCreated or the handlers it
     * sets.
     */
    private lateinit var onBoardingTitleSubTitleImageFragment: FragmentCore2TitleSubtitleImageBinding
    /**
     * These public fields are overwritten from the arguments in onViewCreated, so setting them
     * directly on an instance has no effect on the screen.
     */
    var title: String? = null
    var subTitle: String? = null
    var imageOnCenter: Int? = null
    var nextButtonText: String? = null
    var textOnBottom: String? = null

    private var onboardingProgress: Int? = null
    private var fromFragment: String? = null

    companion object {
        var onBoardingListener: OnboardingCallback? = null
        /**
         * The Bundle keys written here must match the ones read in getValuesFromBundle exactly; a
         * mismatch leaves that field null (or 0 for progress) without any error.
         */
        fun newInstance(
            title: String,
            subTitle: String,
            imageDrawable: Int? =null,
            nextButtonText: String,
            bottomMessageText: String,
            listener: OnboardingCallback? = null,
            fromFragment: String? = null,
            toFragment: String? = null,
            progress: Int? = null

        ): OnboardingTitleSubTitleImageFragment {

            // The listener lives in the companion, not in the arguments, so every instance shares
            // it and the latest newInstance call replaces it for all of them. It is taken again
            // from the host in onAttach.
            this.onBoardingListener = listener

            val fragment = OnboardingTitleSubTitleImageFragment()

            val args = Bundle()

            args.putString("onboarding_slides_title", title)
            args.putString("onboarding_slides_sub_title", subTitle)
            // The image key is put only when an image is given, so the reader can use containsKey
            // to tell "no image" apart from a resource id of 0.
            if (imageDrawable != null){
                args.putInt("onboarding_slides_image", imageDrawable)
            }
            args.putString("onboarding_slides_next_screen_button_text", nextButtonText)
            args.putString("onboarding_slides_text_for_bottom_of_screen", bottomMessageText)

            args.putString("onboarding_from_fragment", fromFragment)
            args.putString("onboarding_to_fragment", toFragment)
            // A missing progress is stored as 0
            if (progress != null){
                args.putInt("onboarding_progress", progress)
            }else{
                args.putInt("onboarding_progress", 0)
            }


            fragment.arguments = args

            return fragment
        }
    }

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
    ): View? {
        onBoardingTitleSubTitleImageFragment =
            DataBindingUtil.inflate(layoutInflater, R.layout.fragment_core_2_title_subtitle_image, container, false)
        return onBoardingTitleSubTitleImageFragment.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Values must be read first because setValuesOnScreen and the click handlers use the
        // fields this fills.
        getValuesFromBundle()
        setValuesOnScreen()
        setOnNextClickListener()
        onBoardingTitleSubTitleImageFragment.header.findViewById<ImageView>(R.id.backButton).setOnClickListener {
            OnboardingWithVideoFragment.onBoardingListener?.onBackClicked(fromFragment)
        }

    }

    private fun getValuesFromBundle() {
        title = arguments?.getString("onboarding_slides_title")
        subTitle = arguments?.getString("onboarding_slides_sub_title")
        // imageOnCenter stays null when no image was put, so the let blocks below are skipped.
        imageOnCenter = arguments?.takeIf { it.containsKey("onboarding_slides_image") }?.getInt("onboarding_slides_image")
        nextButtonText = arguments?.getString("onboarding_slides_next_screen_button_text")
        textOnBottom = arguments?.getString("onboarding_slides_text_for_bottom_of_screen")
        fromFragment = arguments?.getString("onboarding_from_fragment")
        // getInt gives 0 when the key is absent; the result is null only when the fragment has no
        // arguments at all.
        onboardingProgress = arguments?.getInt("onboarding_progress")
    }

    private fun setValuesOnScreen() {
        OnboardingProgressHelper.setOnboardingProgress(onBoardingTitleSubTitleImageFragment.header, onboardingProgress)
        
        onBoardingTitleSubTitleImageFragment.btnOnboardingNextStep.text = nextButtonText
        onBoardingTitleSubTitleImageFragment.tvOnboardingTextOnBottom.apply {
            text = textOnBottom
            // Tapping the bottom text reports the tutorial video action to the host rather than
            // moving to the next step.
            setOnClickListener {
                onBoardingListener?.onClickedTutorialVideoButton(fromFragment)
            }
        }
        onBoardingTitleSubTitleImageFragment.tvOnboardingTitle.text = title
        onBoardingTitleSubTitleImageFragment.tvOnboardingSubtitle.text = subTitle
        // Picks which image view shows: for fromFragment "PlusSetupFragment" the final image is
        // visible and the placeholder gone; for any other value, null included, it is the reverse.
        if (fromFragment != null && fromFragment == "PlusSetupFragment") {
            onBoardingTitleSubTitleImageFragment.ivOnboardingPlaceholder.gone()
            onBoardingTitleSubTitleImageFragment.ivOnboardingFinalImage.visible()
            // With no image argument, the visible view keeps whatever image the layout gives it.
            imageOnCenter?.let {
                onBoardingTitleSubTitleImageFragment.ivOnboardingFinalImage.setImageResource(it)
            }
        } else {
            onBoardingTitleSubTitleImageFragment.ivOnboardingPlaceholder.visible()
            onBoardingTitleSubTitleImageFragment.ivOnboardingFinalImage.gone()
            imageOnCenter?.let {
                onBoardingTitleSubTitleImageFragment.ivOnboardingPlaceholder.setImageResource(it)
            }
        }
    }

    private fun setOnNextClickListener() {
        // With no listener set, the button click does nothing; otherwise the host gets
        // fromFragment to decide the next screen.
        onBoardingTitleSubTitleImageFragment.btnOnboardingNextStep.setOnClickListener {
            onBoardingListener?.onClickedNextButton(fromFragment)
        }
    }

}
