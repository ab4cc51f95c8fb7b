/*
 * Builds one onboarding screen that reads its header, texts and next button from its arguments
 * Bundle. An embedded card button sends the user to the system notification-access settings. The
 * host, held as an OnboardingCallback, receives back, next and bottom-text clicks tagged with the
 * fromFragment string. A one-row switch list, taken from the shared checkmarkItems, sets the host
 * activity's device notification control on or off and syncs it through the main service. onResume
 * checks access again each time the screen returns and either applies the stored choice or forces
 * the control off. Permission and device behavior only run for the three fromFragment values named
 * in the when blocks.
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
import com.fendebex.commons.util.gone
import com.fendebex.devices.CoreDevice
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentOnboardingWithAlertDialogBinding
import com.fendebex.pulse.services.syncWearableNotificationControlToCore
import com.fendebex.pulse.ui.onboarding.adapter.OnBoardingSwitchAdapter
import com.fendebex.pulse.ui.onboarding.core.Core1OnboardingActivity
import com.fendebex.pulse.ui.onboarding.core2.Core2OnboardingActivity
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback
import com.fendebex.pulse.ui.onboarding.model.CheckmarksModel
import com.fendebex.pulse.ui.onboarding.spark.SparkOnboardingActivity
import com.fendebex.pulse.ui.onboarding.util.OnboardingProgressHelper
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils

/**
 * Expects its arguments from newInstance. A fragment made with the bare constructor has null
 * arguments, so every read in getValuesFromBundle yields null and the views show empty text.
 */
class OnboardingWithAlertDialogsFragment: Fragment() {

    /**
     * Set in onCreateView. getValuesFromBundle is the only helper that does not touch it; every
     * other helper, and onResume, must run after onCreateView or the lateinit access throws.
     */
    private lateinit var onboardingWithAlertDialogBinding: FragmentOnboardingWithAlertDialogBinding

    /**
     * These public fields are overwritten from the arguments in every onViewCreated, so values
     * assigned from outside before then never reach the screen.
     */
    var title: String? = null
    var subTitle: String? = null
    var imageSrc: Int? = null
    /**
     * Bundle.getInt returns 0 for a missing key, so this is null only when there are no arguments
     * at all.
     */
    private var onboardingProgress: Int? = null
    var nextButtonText: String? = null
    var textOnBottom: String? = null
    var cardTitle: String? = null
    var cardDescription: String? = null
    var cardIcon: Int? = null
    var cardButtonText: String? = null
    /**
     * Chooses the branch in the card button, switch and onResume handlers, and is passed to every
     * listener callback. Any other value leaves those handlers doing nothing.
     */
    private var fromFragment: String? = null
    /**
     * The last switch value chosen while access was granted, held only in this field. It is null
     * until then, and onResume reads null as true, so the first time access is found granted the
     * control is turned on.
     */
    private var notificationChoice: Boolean? = null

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
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        onboardingWithAlertDialogBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_onboarding_with_alert_dialog, container, false
        )
        return onboardingWithAlertDialogBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: the fields must be read before the next two calls copy them into views,
        // and setCheckmarks needs fromFragment already set for its click handler.
        getValuesFromBundle()
        setValuesOnScreen()
        setCardDetails()
        setCheckmarks()

        // The back button lives in the included header layout, so it is looked up by id there.
        val backButton = onboardingWithAlertDialogBinding.header.findViewById<ImageView>(R.id.backButton)
        backButton.setOnClickListener {
            // The listener may be null, because newInstance defaults it to null and onAttach only
            // sets it when the host implements OnboardingCallback; clicks then do nothing.
            onBoardingListener?.onBackClicked(fromFragment)
        }

        onboardingWithAlertDialogBinding.btnOnboardingNextStep.setOnClickListener {
            onBoardingListener?.onClickedNextButton(fromFragment)
        }

    }

    private fun getValuesFromBundle() {

        val bundle = this.arguments

        // getString returns null for a missing key, so any text not supplied leaves its view
        // empty.
        title = bundle?.getString("onboarding_slides_title")
        subTitle = bundle?.getString("onboarding_slides_sub_title")
        imageSrc = bundle?.getInt("onboarding_slides_image")
        nextButtonText = bundle?.getString("onboarding_slides_next_screen_button_text")
        textOnBottom = bundle?.getString("onboarding_slides_text_for_bottom_of_screen")
        fromFragment = bundle?.getString("onboarding_from_fragment")
        cardTitle = bundle?.getString("onboarding_card_title")
        cardDescription = bundle?.getString("onboarding_card_description")
        cardIcon = bundle?.getInt("onboarding_card_icon")
        cardButtonText = bundle?.getString("onboarding_card_button_text")

        onboardingProgress = bundle?.getInt("onboarding_progress")

    }

    private fun setValuesOnScreen() {

        // Receives 0 when newInstance was given a null progress, because newInstance stores null
        // as 0.
        OnboardingProgressHelper.setOnboardingProgress(onboardingWithAlertDialogBinding.header, onboardingProgress)

        onboardingWithAlertDialogBinding.tvOnboardingTitle.text = title

        onboardingWithAlertDialogBinding.tvOnboardingSubtitle.text = subTitle

        // The bottom text also acts as a tap target that forwards to the tutorial video callback.
        onboardingWithAlertDialogBinding.tvOnboardingTextOnBottom.apply {
            text = textOnBottom
            setOnClickListener {
                onBoardingListener?.onClickedTutorialVideoButton(fromFragment)
            }
        }
        onboardingWithAlertDialogBinding.btnOnboardingNextStep.text = nextButtonText
    }

    private fun setCardDetails(){
        onboardingWithAlertDialogBinding.dialogOnboarding.apply {
            tvTitle.text = cardTitle
            tvSubTitle.text = cardDescription
            btnDialogConfirm.text = cardButtonText
            cardIcon?.let { ivAction.setImageResource(it) }
        }

        // In each recognized flow the button only opens the notification-access settings when
        // access is not yet granted; once it is granted the tap does nothing. After the user comes
        // back, onResume hides this card.
        onboardingWithAlertDialogBinding.dialogOnboarding.btnDialogConfirm.setOnClickListener {
            when (fromFragment) {
                "NotificationMusicOnCore2Fragment" -> {
                    Log.d("MC_", "Clicked on button to enable notification from Music permission screen")
                    if (!SbPermissionUtils.notificationAccessPermissionIsGranted(requireActivity())) {
                        SbPermissionUtils.navigateToNotificationAccessPermissionScreen(requireActivity())
                    }
                }
                "NotificationMusicOnSparkFragment" -> {
                    Log.d("MC_", "Clicked on button to enable notification from Music permission screen")
                    if (!SbPermissionUtils.notificationAccessPermissionIsGranted(requireActivity())) {
                        SbPermissionUtils.navigateToNotificationAccessPermissionScreen(requireActivity())
                    }
                }
                "NotificationMusicOnCore1FragmentCore1" -> {
                    Log.d("MC_", "Clicked on button to enable notification from Music permission screen")
                    if (!SbPermissionUtils.notificationAccessPermissionIsGranted(requireActivity())) {
                        SbPermissionUtils.navigateToNotificationAccessPermissionScreen(requireActivity())
                    }
                }
            }
        }
    }

//****************************** Onboarding Switch Adapter ******************************************

    private fun setCheckmarks() {
        // This runs again every time the list is replaced, and it builds a new adapter each time
        // instead of updating the old one.
        onboardingWithAlertDialogBinding.rvOnboardingSwitch.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)

        // If checkmarkItems is null, for example because newInstance never ran in this process,
        // the adapter is null and the list shows no rows.
        val adapter = checkmarkItems?.let { list ->
            OnBoardingSwitchAdapter(list) { checkmark ->
                when (fromFragment) {
                    "NotificationMusicOnCore2Fragment" -> {
                        Log.d("MC_", "user clicked on item and its $checkmark")
                        // Access is checked at tap time, so a switch flipped before access was
                        // granted is undone here.
                        if (!SbPermissionUtils.notificationAccessPermissionIsGranted(requireActivity())) {
                            // Without notification access the switch is reset to unchecked
                            val onOff = onboardingWithAlertDialogBinding.rvOnboardingSwitch.resources
                                .getString(com.fendebex.commons.R.string.NOTIFICATION_ONBOARDING_TITLE)
                            // Example: the user turns the switch on without access. The list
                            // becomes one unchecked item with no explanation text, the adapter is
                            // rebuilt, and notificationChoice keeps its earlier value.
                            checkmarkItems = mutableListOf(
                                CheckmarksModel(onOff, 1, false)
                            )
                            // This does not loop: the call only installs a new adapter, and its
                            // handler runs again only on the next tap.
                            setCheckmarks()
                        } else {
                            // Stored so that onResume applies the same choice again after the
                            // screen returns.
                            notificationChoice = checkmark.isSelectedByUser
                            updateCore2NotificationControl(checkmark.isSelectedByUser)
                        }
                    }
                    "NotificationMusicOnSparkFragment" -> {
                        Log.d("MC_", "user clicked on item and its $checkmark")
                        if (!SbPermissionUtils.notificationAccessPermissionIsGranted(requireActivity())) {
                            val onOff = onboardingWithAlertDialogBinding.rvOnboardingSwitch.resources
                                .getString(com.fendebex.commons.R.string.NOTIFICATION_ONBOARDING_TITLE)
                            checkmarkItems = mutableListOf(
                                CheckmarksModel(onOff, 1, false)
                            )
                            setCheckmarks()
                        } else {
                            notificationChoice = checkmark.isSelectedByUser
                            updateSparkNotificationControl(checkmark.isSelectedByUser)
                        }
                    }
                    "NotificationMusicOnCore1FragmentCore1" -> {
                        Log.d("MC_", "user clicked on item and its $checkmark")
                        if (!SbPermissionUtils.notificationAccessPermissionIsGranted(requireActivity())) {
                            val onOff = onboardingWithAlertDialogBinding.rvOnboardingSwitch.resources
                                .getString(com.fendebex.commons.R.string.NOTIFICATION_ONBOARDING_TITLE)
                            checkmarkItems = mutableListOf(
                                CheckmarksModel(onOff, 1, false)
                            )
                            setCheckmarks()
                        } else {
                            notificationChoice = checkmark.isSelectedByUser
                            updateCore1NotificationControl(checkmark.isSelectedByUser)
                        }
                    }
                }
            }
        }

        // Assigning a new adapter replaces the previous one and its click handler.
        onboardingWithAlertDialogBinding.rvOnboardingSwitch.adapter = adapter
    }


    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the return from the notification-access settings
        // opened by the card button.
        when (fromFragment) {
            "NotificationMusicOnCore2Fragment" -> {
                // Granted path: hide the card, restore full opacity, apply the choice, then
                // rebuild the list with the explanation footer.
                if (SbPermissionUtils.notificationAccessPermissionIsGranted(
                        requireActivity()
                    )
                ) {
                    onboardingWithAlertDialogBinding.dialogOnboarding.root.gone()
                    onboardingWithAlertDialogBinding.rvOnboardingSwitch.alpha = 1f
                    // Example: the first resume with access granted and no earlier tap has
                    // notificationChoice null, so the control is set on and the switch is drawn
                    // checked.
                    updateCore2NotificationControl(notificationChoice ?: true)
                    val onOff = getString(com.fendebex.commons.R.string.NOTIFICATION_ONBOARDING_TITLE)
                    val explanation = getString(com.fendebex.commons.R.string.CORE_NOTIFICATIONS_ACTION_FOOTER)
                    checkmarkItems = mutableListOf(
                        CheckmarksModel(onOff, 1, notificationChoice ?: true, explanation)
                    )
                    setCheckmarks()
                } else {
                    // Without access the control is forced off on every resume. The list is only
                    // dimmed to 0.15 alpha, so it still takes taps, which the handler in
                    // setCheckmarks resets.
                    updateCore2NotificationControl(false)
                    onboardingWithAlertDialogBinding.rvOnboardingSwitch.alpha = 0.15f
                }
            }
            "NotificationMusicOnSparkFragment" -> {
                if (SbPermissionUtils.notificationAccessPermissionIsGranted(requireActivity())) {
                    onboardingWithAlertDialogBinding.dialogOnboarding.root.gone()
                    onboardingWithAlertDialogBinding.rvOnboardingSwitch.alpha = 1f
                    updateSparkNotificationControl(notificationChoice ?: true)
                    val onOff = getString(com.fendebex.commons.R.string.NOTIFICATION_ONBOARDING_TITLE)
                    val explanation = getString(com.fendebex.commons.R.string.CORE_NOTIFICATIONS_ACTION_FOOTER)
                    checkmarkItems = mutableListOf(
                        CheckmarksModel(onOff, 1, notificationChoice ?: true, explanation)
                    )
                    setCheckmarks()
                } else {
                    updateSparkNotificationControl(false)
                    onboardingWithAlertDialogBinding.rvOnboardingSwitch.alpha = 0.15f
                }
            }
            "NotificationMusicOnCore1FragmentCore1" -> {
                if (SbPermissionUtils.notificationAccessPermissionIsGranted(requireActivity())) {
                    // In this flow the device update runs before the card is hidden, while the
                    // other two flows run it after the views change.
                    updateCore1NotificationControl(notificationChoice ?: true)
                    onboardingWithAlertDialogBinding.dialogOnboarding.root.gone()
                    onboardingWithAlertDialogBinding.rvOnboardingSwitch.alpha = 1f
                    val onOff = getString(com.fendebex.commons.R.string.NOTIFICATION_ONBOARDING_TITLE)
                    val explanation = getString(com.fendebex.commons.R.string.CORE_NOTIFICATIONS_ACTION_FOOTER)
                    checkmarkItems = mutableListOf(
                        CheckmarksModel(onOff, 1, notificationChoice ?: true, explanation)
                    )
                    setCheckmarks()
                } else {
                    updateCore1NotificationControl(false)
                    onboardingWithAlertDialogBinding.rvOnboardingSwitch.alpha = 0.15f
                }
            }

        }

    }


    /**
     * These fields are static and shared by every instance. Each newInstance call overwrites the
     * listener and list for all live fragments. Neither value goes into the arguments Bundle, so
     * neither is restored from it; the listener is taken again from the host in onAttach.
     */
    companion object {

        var onBoardingListener: OnboardingCallback? = null
        /**
         * onResume and the switch handler replace this with single-item lists. So the list passed
         * to newInstance shows only until the first resume or reset in a recognized flow.
         */
        var checkmarkItems: MutableList<CheckmarksModel>? = null

        /**
         * listener defaults to null, so callers that omit it depend on onAttach to supply one.
         * cardIcon is required and is always written, so the fragment never falls back to getInt's
         * default for it.
         */
        fun newInstance(
            title: String,
            subTitle: String,
            nextButtonText: String,
            bottomMessageText: String,
            listener: OnboardingCallback? = null,
            fromFragment: String? = null,
            toFragment: String? = null,
            checkmarkItems: MutableList<CheckmarksModel>,
            cardTitle: String? = null,
            cardDescription: String? = null,
            cardIcon: Int,
            cardButtonText: String? = null,
            progress: Int? = null,
            ): OnboardingWithAlertDialogsFragment {
            // The static fields are written before the fragment exists, so they also change what
            // any fragment already on screen uses.
            onBoardingListener = listener
            this.checkmarkItems = checkmarkItems

            val fragment = OnboardingWithAlertDialogsFragment()

            val bundle = Bundle()

            bundle.putString("onboarding_slides_title", title)
            bundle.putString("onboarding_slides_sub_title", subTitle)
            bundle.putString("onboarding_slides_next_screen_button_text", nextButtonText)
            bundle.putString("onboarding_slides_text_for_bottom_of_screen", bottomMessageText)
            bundle.putString("onboarding_from_fragment", fromFragment)
            bundle.putString("onboarding_to_fragment", toFragment)
            bundle.putString("onboarding_card_title", cardTitle)
            bundle.putString("onboarding_card_description", cardDescription)
            bundle.putInt("onboarding_card_icon", cardIcon)
            bundle.putString("onboarding_card_button_text", cardButtonText)

            // putInt cannot store null, so a missing progress is stored as 0.
            bundle.putInt("onboarding_progress", progress ?: 0)

            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Returns silently when the fragment is detached or the host is not a Core2OnboardingActivity.
     * Otherwise it sets the device model's control only when the device is a CoreDevice, then
     * syncs when both a MAC address and a main service exist; each step is skipped on its own.
     * Example: true becomes SbDeviceControl.on.
     */
    private fun updateCore2NotificationControl(isEnabled: Boolean) {
        val activity = activity as? Core2OnboardingActivity ?: return

        (activity.device as? CoreDevice)?.notificationControl =
            if (isEnabled) com.fendebex.devices.arch.enums.SbDeviceControl.on else com.fendebex.devices.arch.enums.SbDeviceControl.off

        activity.device?.macAddress?.let { mac ->
            activity.mainService?.syncWearableNotificationControlToCore(mac, isEnabled)
        }
    }

    /**
     * Same steps as the Core2 version but tied to Core1OnboardingActivity. Under any other host it
     * does nothing, so a branch's fromFragment must match the host it runs in.
     */
    private fun updateCore1NotificationControl(isEnabled: Boolean) {
        val activity = activity as? Core1OnboardingActivity ?: return

        (activity.device as? CoreDevice)?.notificationControl =
            if (isEnabled) com.fendebex.devices.arch.enums.SbDeviceControl.on else com.fendebex.devices.arch.enums.SbDeviceControl.off

        activity.device?.macAddress?.let { mac ->
            activity.mainService?.syncWearableNotificationControlToCore(mac, isEnabled)
        }
    }

    /**
     * Same steps again for SparkOnboardingActivity. Under other hosts nothing is written to the
     * device or sent to the service.
     */
    private fun updateSparkNotificationControl(isEnabled: Boolean) {
        val activity = activity as? SparkOnboardingActivity ?: return

        (activity.device as? CoreDevice)?.notificationControl =
            if (isEnabled) com.fendebex.devices.arch.enums.SbDeviceControl.on else com.fendebex.devices.arch.enums.SbDeviceControl.off

        activity.device?.macAddress?.let { mac ->
            activity.mainService?.syncWearableNotificationControlToCore(mac, isEnabled)
        }
    }

}
