/*
 * Shows one onboarding step with a header progress bar, title, subtitle, image, a vertical list of
 * checkmark items, bottom text and a next button. newInstance puts the texts, image, origin tag
 * and progress in the arguments Bundle, and puts the listener and item list in companion fields.
 * onViewCreated copies the Bundle into instance fields, fills the views and builds the list. Back,
 * next and bottom-text taps go to the shared OnboardingCallback with the origin tag, so the host
 * chooses the next screen. For three wrist-choice origin tags, picking an item sends a
 * wrist-placement command through the matching host activity's service.
 */
package com.fendebex.pulse.ui.onboarding.common_fragments

import android.content.Context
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
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentOnboardingWithCheckmarkBinding
import com.fendebex.pulse.services.debugBleSbDevice
import com.fendebex.pulse.ui.onboarding.adapter.OnBoardingCheckmarksAdapter
import com.fendebex.pulse.ui.onboarding.core.Core1OnboardingActivity
import com.fendebex.pulse.ui.onboarding.core2.Core2OnboardingActivity
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback
import com.fendebex.pulse.ui.onboarding.model.CheckmarksModel
import com.fendebex.pulse.ui.onboarding.spark.SparkOnboardingActivity
import com.fendebex.pulse.ui.onboarding.util.OnboardingProgressHelper

class OnboardingWithCheckmarkFragment : Fragment() {
    /**
     * These public fields are overwritten from the arguments each time the view is created, so
     * values assigned to them beforehand do not reach the screen.
     */
    var title: String? = null
    var subTitle: String? = null
    var imageSrc: Int? = null
    var nextButtonText: String? = null
    var textOnBottom: String? = null
    /**
     * Origin tag passed to every callback and compared in setCheckmarks; it is null when
     * newInstance was given none.
     */
    private var fromFragment: String? = null
    /**
     * newInstance stores 0 when no progress is given, so this is null only when the fragment has
     * no arguments.
     */
    private var onboardingProgress: Int? = null
    private lateinit var onboardingWithCheckmarkBinding: FragmentOnboardingWithCheckmarkBinding


    /**
     * Held in the companion rather than in the arguments Bundle, so every instance shares the
     * listener and items from the most recent newInstance call; the listener is taken again from
     * the host in onAttach.
     */
    companion object {
        var onBoardingListener: OnboardingCallback? = null
        var checkmarkItems: List<CheckmarksModel>? = null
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
            progress: Int? = null
        ): OnboardingWithCheckmarkFragment {

            onBoardingListener = listener
            // setCheckmarks reads this field in onViewCreated, so a later newInstance call changes
            // the items of any instance that has not built its list yet.
            this.checkmarkItems = checkmarkItems
            val fragment = OnboardingWithCheckmarkFragment()
            val args = Bundle().apply {
                putString("onboarding_slides_title", title)
                putString("onboarding_slides_sub_title", subTitle)
                putInt("onboarding_slides_image", imageDrawable)
                putString("onboarding_slides_next_screen_button_text", nextButtonText)
                putString("onboarding_slides_text_for_bottom_of_screen", bottomMessageText)
                putString("onboarding_from_fragment", fromFragment)
                putString("onboarding_to_fragment", toFragment)
                // A null progress is stored as 0, because Bundle.putInt takes only a non-null Int.
                putInt("onboarding_progress", progress ?: 0)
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
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        onboardingWithCheckmarkBinding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_onboarding_with_checkmark,
                container,
                false
            )
        return onboardingWithCheckmarkBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run first, because the next two calls read the fields it fills.
        getValuesFromBundle()
        setValuesOnScreen()
        setCheckmarks()
        // The back button sits inside the included header layout, so it is found by id on the
        // header view.
        onboardingWithCheckmarkBinding.header.findViewById<ImageView>(R.id.backButton)
            .setOnClickListener {
                onBoardingListener?.onBackClicked(fromFragment)
            }

        onboardingWithCheckmarkBinding.btnOnboardingNextStep.setOnClickListener {
            onBoardingListener?.onClickedNextButton(fromFragment)
        }
    }

    private fun getValuesFromBundle() {
        title = arguments?.getString("onboarding_slides_title")
        subTitle = arguments?.getString("onboarding_slides_sub_title")
        // getInt returns 0 for a missing key, so imageSrc is null only when arguments is null, and
        // it is 0 when no image was stored.
        imageSrc = arguments?.getInt("onboarding_slides_image")
        nextButtonText = arguments?.getString("onboarding_slides_next_screen_button_text")
        textOnBottom = arguments?.getString("onboarding_slides_text_for_bottom_of_screen")
        fromFragment = arguments?.getString("onboarding_from_fragment")
        onboardingProgress = arguments?.getInt("onboarding_progress")
    }

    private fun setValuesOnScreen() {
        // The header view and the progress value are passed to the helper, which applies the
        // progress inside the header.
        OnboardingProgressHelper.setOnboardingProgress(onboardingWithCheckmarkBinding.header, onboardingProgress)

        onboardingWithCheckmarkBinding.tvOnboardingTitle.text = title
        onboardingWithCheckmarkBinding.tvOnboardingSubtitle.text = subTitle
        onboardingWithCheckmarkBinding.tvOnboardingTextOnBottom.apply {
            text = textOnBottom
            setOnClickListener {
                // A tap on the bottom text is reported as a tutorial-video request that carries
                // the same origin tag.
                onBoardingListener?.onClickedTutorialVideoButton(fromFragment)
            }
        }
        onboardingWithCheckmarkBinding.btnOnboardingNextStep.text = nextButtonText
        // Only a null imageSrc skips this call. A stored 0 is still passed to setImageResource.
        imageSrc?.let {
            onboardingWithCheckmarkBinding.ivOnboardingCheckmark.setImageResource(it)
        }
    }

    private fun setCheckmarks() {
        onboardingWithCheckmarkBinding.rvOnboardingCheckmark.layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        // If checkmarkItems is null, the adapter is set to null and the list shows no rows.
        onboardingWithCheckmarkBinding.rvOnboardingCheckmark.adapter = checkmarkItems?.let {
            OnBoardingCheckmarksAdapter(it) { model ->
                // Sends the chosen wrist placement to the connected device
                when (fromFragment) {
                    "ChooseWristOnCore1Fragment" -> {
                        // model.id == 2 becomes the Boolean argument: an item with id 2 sends true
                        // and any other id sends false. If the host is not a
                        // Core1OnboardingActivity, as? gives null and nothing is sent.
                        Log.d("MC_", "switch is : $model")
                        (activity as? Core1OnboardingActivity)?.mainService?.debugBleSbDevice(
                            (activity as? Core1OnboardingActivity)?.device?.macAddress,
                            SbBleDebugType.WRIST_PLACEMENT,
                            model.id == 2
                        )
                    }

                    "ChooseWristOnSparkFragment" -> {
                        // This branch matches the Core1 branch but casts the host to
                        // SparkOnboardingActivity. The when has no else branch, so an origin tag
                        // other than these three sends nothing.
                        Log.d("MC_", "switch is : $model")
                        (activity as? SparkOnboardingActivity)?.mainService?.debugBleSbDevice(
                            (activity as? SparkOnboardingActivity)?.device?.macAddress,
                            SbBleDebugType.WRIST_PLACEMENT,
                            model.id == 2
                        )
                    }

                    "ChooseWristOnCore2Fragment" -> {
                        // This branch sends through Core2OnboardingActivity's service and device
                        // address, using the same id-2 rule as the other two branches.
                        Log.d("MC_", "switch is : $model")
                        (activity as? Core2OnboardingActivity)?.mainService?.debugBleSbDevice(
                            (activity as? Core2OnboardingActivity)?.device?.macAddress,
                            SbBleDebugType.WRIST_PLACEMENT,
                            model.id == 2
                        )
                    }
                }
            }
        }
    }
}
