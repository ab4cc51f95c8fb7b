/*
 * Shows one step of a Core device onboarding flow, picked by the shared onboardingStep index from
 * CoreOnboardingBaseFragment. onCreateView inflates one of six layouts for that step, and
 * onViewCreated then runs setupView, which finds views by id, fills in the title, subtitle, image
 * or GIF, and wires switches and radio buttons that report to listener and write settings onto
 * connectedDevice. On the permissions step, each switch row turns into a check mark once its
 * condition holds. A main-looper job started in onStart and stopped in onStop re-polls those
 * conditions, and onResume and permission results also refresh the Bluetooth permission row.
 * onActionButtonClicked moves forward through navigateToNextScreen, but it can hold back on the
 * permissions and notifications steps and can skip a screen after the volume alarm step.
 */
package com.fendebex.pulse.ui.onboarding.core.fragments

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.felipecsl.gifimageview.library.GifImageView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fendebex.bluetooth.LocationUtils
import com.fendebex.commons.R
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.VersionUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.hideWithAnimation
import com.fendebex.commons.util.setFameLayoutBottomMarginTo60
import com.fendebex.commons.util.showWithAnimation
import com.fendebex.commons.util.visible
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbVolumeAlarm
import com.fendebex.devices.arch.enums.SbWristPlacement
import com.fendebex.pulse.databinding.FragmentCoreOnboardingType4SwitchesBinding
import com.fendebex.pulse.databinding.FragmentCoreOnboardingTypeCompletedBinding
import com.fendebex.pulse.databinding.FragmentCoreOnboardingTypeImgBinding
import com.fendebex.pulse.databinding.FragmentCoreOnboardingTypeRadiobtnBinding
import com.fendebex.pulse.databinding.FragmentCoreOnboardingTypeSwitchBinding
import com.fendebex.pulse.databinding.FragmentCoreOnboardingTypeWithFadedImgGifBinding
import com.fendebex.pulse.ui.base.ManagerActivity
import com.fendebex.pulse.ui.common.views.TealSwitchCompat
import com.fendebex.pulse.ui.onboarding.core.CoreOnboardingStep
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.permissions.DefaultSbPermissionCompletionListener
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils
import com.vmadalin.easypermissions.EasyPermissions

class CoreOnboardingFragment : CoreOnboardingBaseFragment() {

    /**
     * View references filled by findViewById in setupView. Each one stays null when the inflated
     * layout has no view with that id, which is why every later use goes through ?. or let.
     */
    private var actionButton: Button? = null
    private var actionLink: TextView? = null
    private var title: TextView? = null
    private var subtitle: TextView? = null
    private var imageView: ImageView? = null
    private var gifImageView: GifImageView? = null
    private var gradientFadeTop: View? = null
    private var gradientFadeBottom: View? = null
    private var frameLayoutForImageView: FrameLayout? = null

    /**
     * Handler and Runnable for the permission polling loop. setupRecurrentJob creates them lazily,
     * and stopRecurrentJob clears both so the next onStart builds fresh ones.
     */
    private var recurrentHandler: Handler? = null
    private var recurrentRunnable: Runnable? = null

    /**
     * Holds whichever binding onCreateView inflated for the current step. The permission-step code
     * casts it to FragmentCoreOnboardingType4SwitchesBinding, and that cast only holds because
     * onCreateView picks that layout for the same step.
     */
    lateinit var binding: ViewBinding

    /**
     * Set only by newInstance and not stored in the arguments bundle. Every read and write uses
     * ?., so with a null device the wrist radio starts on left, the switches start unchecked, and
     * any change the user makes is not stored.
     */
    private var connectedDevice: CoreDevice? = null

    /**
     * Present only in the single-switch and radio-button layouts. On other layouts these lookups
     * give null and the matching setup calls do nothing.
     */
    private var switchView: TealSwitchCompat? = null
    private var radioGroup: RadioGroup? = null
    private var radioLeftButton: RadioButton? = null
    private var radioRightButton: RadioButton? = null

    /**
     * Builds the asset path from the bare name, so "tap_tempo" becomes "gifs/core/tap_tempo.gif",
     * and hands it to Utils.loadGif with the window manager. It returns without loading if the
     * fragment is detached or the system service is not a WindowManager.
     */
    private fun loadGif(fileName: String) {
        val context = context ?: return
        val activity = activity ?: return
        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return

        Utils.loadGif(
            activity,
            "gifs/core/$fileName" + ".gif",
            gifImageView,
            windowManager
        )
    }

    /**
     * Must run after setupView, because it uses the actionButton and actionLink found there. The
     * setupActionButtonState call sets the first enabled state, and the polling job and switch
     * handlers refresh it later.
     */
    private fun setUpInteractions() {
        actionButton?.setOnClickListener {
            onActionButtonClicked()
        }
        setupActionButtonState()

        // The click goes through NetworkDialogUtils.runWithInternetCheck, which receives
        // onActionLinkClicked as the block to run.
        actionLink?.setOnClickListener {
            NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                onActionLinkClicked()
            }
        }
    }

    /**
     * Applies the result of shouldActionButtonBeEnabled. A disabled button is both dimmed to 0.15
     * alpha and made non-clickable and disabled, so clicks are ignored. On every step other than
     * the permissions step the button is always fully enabled.
     */
    private fun setupActionButtonState() {
        // Disable the button until permissions are granted
        actionButton?.let { button ->
            if (shouldActionButtonBeEnabled()) {
                button.alpha = 1f
                button.isClickable = true
                button.isEnabled = true
            } else {
                button.alpha = 0.15f
                button.isClickable = false
                button.isEnabled = false
            }
        }
    }

    /**
     * Runs only on the permissions step. Each call posts the runnable once with a 600 ms delay,
     * and the runnable calls this method again at its end, so the checks repeat about every 600
     * ms. Because the handler and runnable are reused while they are non-null, re-entering does
     * not create new objects.
     */
    private fun setupRecurrentJob() {
        if (CoreOnboardingBaseFragment.onboardingStep != CoreOnboardingStep.STEP_BLUETOOTH_PERMISSION.ordinal) {
            return
        }

        if (recurrentHandler == null) {
            recurrentHandler = Handler(Looper.getMainLooper())
        }
        if (recurrentRunnable == null) {
            // Uses the default withAnimation = true, so a row whose condition has just become true
            // animates from switch to check mark. Rows that are already showing the check mark
            // take the non-animated path.
            recurrentRunnable = Runnable {
                val bindingPermissionsOnboardingScreen =
                    binding as FragmentCoreOnboardingType4SwitchesBinding

                // Disable the button until permissions are granted
                setupActionButtonState()

                // Update the UI according to permissions
                swapSwitchViewAndImageView(
                    SbPermissionUtils.isBluetoothEnabled(context),
                    bindingPermissionsOnboardingScreen.switchView1,
                    bindingPermissionsOnboardingScreen.checkImageView1
                )
                swapSwitchViewAndImageView(
                    LocationUtils.isAndroidLocationServiceEnabled(context),
                    bindingPermissionsOnboardingScreen.switchView2,
                    bindingPermissionsOnboardingScreen.checkImageView2
                )
                swapSwitchViewAndImageView(
                    SbPermissionUtils
                        .foregroundAndBackgroundLocationPermissionsAreGranted(context),
                    bindingPermissionsOnboardingScreen.switchView3,
                    bindingPermissionsOnboardingScreen.checkImageView3
                )
                // The battery row is polled only on Marshmallow and up. That matches setupView,
                // which hides the row below that version.
                if (VersionUtils.isMarshmallowOrUp()) {
                    swapSwitchViewAndImageView(
                        SbPermissionUtils.isIgnoringBatteryOptimizations(context),
                        bindingPermissionsOnboardingScreen.switchView4,
                        bindingPermissionsOnboardingScreen.checkImageView4
                    )
                }

                // Repeat the job while the fragment is attached
                if (isAdded && !isRemoving) {
                    // Re-posts the same runnable on the same handler. stopRecurrentJob breaks the
                    // chain by removing the pending post and clearing both fields.
                    setupRecurrentJob()
                }
            }
        }
        // 600 ms is the gap between two polling passes.
        recurrentRunnable?.let { runnable ->
            recurrentHandler?.postDelayed(runnable, 600L)
        }
    }

    /**
     * Collects the title, subtitle, image and GIF for the step into locals, where 0 and "" mean
     * none, and applies them together after the when. This requires view to be non-null, so it
     * runs from onViewCreated.
     */
    private fun setupView() {
        var titleResId = 0
        var subtitleResId = 0
        var imageResId = 0
        var gifFileName = ""
        var actionButtonTextID = R.string.ONBOARDING_NEXT_BUTTON_TITLE
        view?.apply {
            actionButton = findViewById(com.fendebex.pulse.R.id.actionButton)
            actionLink = findViewById(com.fendebex.pulse.R.id.actionLink)
            title = findViewById(com.fendebex.pulse.R.id.tvTitle)
            subtitle = findViewById(com.fendebex.pulse.R.id.tvSubtitle)
            imageView = findViewById(com.fendebex.pulse.R.id.imgvCoreOnboarding)
            gifImageView = findViewById(com.fendebex.pulse.R.id.gifImageView)
            gradientFadeTop = findViewById(com.fendebex.pulse.R.id.v_fade_top)
            gradientFadeBottom = findViewById(com.fendebex.pulse.R.id.v_fade_bottom)
            frameLayoutForImageView = findViewById(com.fendebex.pulse.R.id.frameLayoutForImageView)
            switchView = findViewById(com.fendebex.pulse.R.id.switchView)
            radioGroup = findViewById(com.fendebex.pulse.R.id.radioGroup)
            radioLeftButton = findViewById(com.fendebex.pulse.R.id.radioLeftWrist)
            radioRightButton = findViewById(com.fendebex.pulse.R.id.radioRightWrist)
        }

        // Show fade effect on the image view
        showFadeEffectOnImageView()

        // Underlines the link text. Because this is a plain assignment, it replaces any other
        // paint flags already on the view.
        actionLink?.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        // Each branch compares against the ordinal of a CoreOnboardingStep, so the integer stored
        // as onboardingStep must be an ordinal of that enum.
        when (onboardingStep) {

            CoreOnboardingStep.STEP_TAP_TEMPO.ordinal -> {
                titleResId = R.string.CORE_ONBOARDING_TAP_TEMPO_TITLE
                subtitleResId = R.string.CORE_ONBOARDING_TAP_TEMPO_SUBTITLE
                gifFileName = "tap_tempo"
            }

            // The image on this step fills the width. The cast requires imgvCoreOnboarding to
            // exist with FrameLayout parameters, otherwise it throws. The margins are raw values,
            // so they are applied as pixels, not dp.
            CoreOnboardingStep.STEP_CORE_INTRO.ordinal -> {
                titleResId = R.string.CORE_ONBOARDING_INITIAL_TITLE
                subtitleResId = R.string.CORE_ONBOARDING_INITIAL_SUBTITLE
                imageResId = com.fendebex.pulse.R.drawable.final_steel_render
                val layoutParams = imageView?.layoutParams as FrameLayout.LayoutParams
                layoutParams.bottomMargin = 100
                layoutParams.leftMargin = 8
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                imageView?.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView?.layoutParams = layoutParams
            }

            CoreOnboardingStep.STEP_PLAY_PAUSE.ordinal -> {
                titleResId = R.string.CORE_ONBOARDING_PLAY_AND_PAUSE_TITLE
                subtitleResId = R.string.CORE_ONBOARDING_PLAY_AND_PAUSE_SUBTITLE
                gifFileName = "start_pause"
            }

            CoreOnboardingStep.STEP_TUNER_MOUNT.ordinal -> {
                titleResId = R.string.CORE_ONBOARDING_TUNER_MOUNT_TITLE
                subtitleResId = R.string.CORE_ONBOARDING_TUNER_MOUNT_SUBTITLE
                gifFileName = "tuner_mount"
            }

            CoreOnboardingStep.STEP_TUNING_NOW.ordinal -> {
                titleResId = R.string.CORE_ONBOARDING_TUNER_APP_TITLE
                subtitleResId = R.string.CORE_ONBOARDING_TUNER_APP_SUBTITLE
                gifFileName = "tuner_tune"
            }

            CoreOnboardingStep.STEP_METRONOME_APP.ordinal -> {
                titleResId = R.string.CORE_ONBOARDING_METRONOME_APP_TITLE
                subtitleResId = R.string.CORE_ONBOARDING_METRONOME_APP_SUBTITLE
                gifFileName = "open_metronome"
            }

            CoreOnboardingStep.STEP_RHYTHM_SETUP.ordinal -> {
                titleResId = R.string.CORE_ONBOARDING_SET_UP_RHYTHM_TITLE
                subtitleResId = R.string.CORE_ONBOARDING_SET_UP_RHYTHM_SUBTITLE
                gifFileName = "setup_rhythm"
            }

            CoreOnboardingStep.STEP_APP_MENU.ordinal -> {
                titleResId = R.string.CORE_ONBOARDING_APP_MENU_TITLE
                subtitleResId = R.string.CORE_ONBOARDING_APP_MENU_SUBTITLE
                gifFileName = "app_menu"
            }

            CoreOnboardingStep.STEP_ON_RIG.ordinal -> {
                titleResId = R.string.CORE_ONBOARDING_STRAP_IT_ON_TITLE
                subtitleResId = R.string.CORE_ONBOARDING_STRAP_IT_ON_SUBTITLE
                imageResId = com.fendebex.pulse.R.drawable.putonrig
            }

            // The title is built at runtime by replacing every "%d" in the charge title with the
            // METRONOME_BPM_DIAL_CORE_TITLE string. titleResId stays 0, so the shared setText step
            // after the when skips the title and keeps this text.
            CoreOnboardingStep.STEP_CHARGING.ordinal -> {
                val original = resources
                    .getString(R.string.CORE_ONBOARDING_CHARGE_TITLE)
                val deviceName = resources
                    .getString(R.string.METRONOME_BPM_DIAL_CORE_TITLE)
                val chargeCoreTitle = original.replace("%d", deviceName)

                titleResId = 0
                subtitleResId = R.string.CORE_ONBOARDING_CHARGE_SUBTITLE
                imageResId = com.fendebex.pulse.R.drawable.charging_core_app
                title?.text = chargeCoreTitle
                val layoutParams = imageView?.layoutParams as FrameLayout.LayoutParams
                layoutParams.bottomMargin = 100
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                imageView?.scaleType = ImageView.ScaleType.FIT_START
                imageView?.layoutParams = layoutParams
            }

            // The radio starts on right only when the device reports right, and on left for any
            // other value, including a null device. Clicks report false for left and true for
            // right to listener, then write the choice to the device.
            CoreOnboardingStep.STEP_WRIST_PLACEMENT.ordinal -> {
                titleResId = R.string.CORE_ONBOARDING_WRIST_PLACEMENT_TITLE
                subtitleResId = R.string.CORE_ONBOARDING_WRIST_PLACEMENT_SUBTITLE
                imageResId = com.fendebex.pulse.R.drawable.wrist_placement
                radioGroup?.visible()
                if (connectedDevice?.wristPlacement == SbWristPlacement.right) {
                    radioRightButton?.isChecked = true
                    radioLeftButton?.isChecked = false
                } else {
                    radioLeftButton?.isChecked = true
                    radioRightButton?.isChecked = false
                }
                radioLeftButton?.setOnClickListener {
                    listener?.onRadioButtonInteraction(
                        CoreOnboardingBaseFragment.onboardingStep,
                        false
                    )
                    connectedDevice?.wristPlacement = SbWristPlacement.left
                }
                radioRightButton?.setOnClickListener {
                    listener?.onRadioButtonInteraction(
                        CoreOnboardingBaseFragment.onboardingStep,
                        true
                    )
                    connectedDevice?.wristPlacement = SbWristPlacement.right
                }
            }

            CoreOnboardingStep.STEP_LOCATION.ordinal -> {
                titleResId = R.string.CORE_ONBOARDING_WEAR_LOCATIONS_TITLE
                subtitleResId = R.string.CORE_ONBOARDING_WEAR_LOCATIONS_SUBTITLE
                imageResId = com.fendebex.pulse.R.drawable.where_to_wear
            }

            // The change listener is attached before the switch is set from the device. If the
            // device reports on, setting isChecked fires the listener once, which notifies
            // listener and writes the same value back.
            CoreOnboardingStep.STEP_DB_ALARM.ordinal -> {
                titleResId = R.string.CORE_ONBOARDING_VOLUME_ALARM_TITLE
                subtitleResId = R.string.CORE_ONBOARDING_VOLUME_ALARM_SUBTITLE
                imageResId = com.fendebex.pulse.R.drawable.onboarding_volumealarm
                imageView?.setFameLayoutBottomMarginTo60()
                switchView?.apply {
                    visible()
                    setText(R.string.ONBOARDING_DB_ALARM_SWITCH_TITLE)
                    setOnCheckedChangeListener { _, isChecked ->
                        listener?.onSwitchInteraction(
                            CoreOnboardingBaseFragment.onboardingStep,
                            isChecked
                        )
                        connectedDevice?.volumeAlarm =
                            if (isChecked) SbVolumeAlarm.on else SbVolumeAlarm.off
                    }
                    isChecked = connectedDevice?.volumeAlarm == SbVolumeAlarm.on
                }
            }

            // Uses the same switch pattern as the volume alarm step, here tied to isVisualEnabled.
            // A null device makes the comparison false, so the switch starts off.
            CoreOnboardingStep.STEP_LIGHTS.ordinal -> {
                titleResId = R.string.CORE_ONBOARDING_METRONOME_LIGHTS_TITLE
                subtitleResId = R.string.CORE_ONBOARDING_METRONOME_LIGHTS_SUBTITLE
                imageResId = com.fendebex.pulse.R.drawable.onboarding_metronomelights
                imageView?.setFameLayoutBottomMarginTo60()
                switchView?.apply {
                    visible()
                    setText(R.string.ONBOARDING_METRONOME_LIGHTS_SWITCH_TITLE)
                    setOnCheckedChangeListener { _, isChecked ->
                        listener?.onSwitchInteraction(
                            CoreOnboardingBaseFragment.onboardingStep,
                            isChecked
                        )
                        connectedDevice?.isVisualEnabled = isChecked
                    }
                    isChecked = connectedDevice?.isVisualEnabled == true
                }
            }

            // Only stores the switch choice on the device. The actual notification access request
            // happens later, in onActionButtonClicked.
            CoreOnboardingStep.STEP_NOTIFICATIONS_PERMISSION.ordinal -> {
                titleResId = R.string.ENABLE_SMARTPHONE_NOTIFICATIONS_CORE
                subtitleResId = R.string.ENABLE_SMARTPHONE_NOTIFICATIONS_CORE_SUBTITLE
                imageResId = com.fendebex.pulse.R.drawable.onboarding_notifications
                imageView?.setFameLayoutBottomMarginTo60()

                switchView?.apply {
                    visible()
                    setText(R.string.SETTIGNS_SMARTPHONE_NOTIFICATIONS_TITLE)
                    setOnCheckedChangeListener { _, isChecked ->
                        listener?.onSwitchInteraction(
                            CoreOnboardingBaseFragment.onboardingStep,
                            isChecked
                        )
                        connectedDevice?.notificationControl =
                            if (isChecked) SbDeviceControl.on else SbDeviceControl.off
                    }
                    isChecked = connectedDevice?.notificationControl == SbDeviceControl.on
                }
            }

            CoreOnboardingStep.STEP_BLUETOOTH_PERMISSION.ordinal -> {
                // Show the Bluetooth connect permission switch if the version is S+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    (binding as FragmentCoreOnboardingType4SwitchesBinding).SBSettingsBluetoothPermission.apply {
                        visible()
                    }
                }

                titleResId = R.string.ONBOARDING_PERMISSIONS_TITLE
                subtitleResId = R.string.ONBOARDING_PERMISSION_DESCRIPTION

                // This cast is valid because onCreateView inflates the four-switch layout for this
                // same step.
                val bindingPermissionsOnboardingScreen =
                    binding as FragmentCoreOnboardingType4SwitchesBinding
                bindingPermissionsOnboardingScreen.rowTextView1
                    .setText(R.string.ONBOARDING_PERMISSIONS_BLUETOOTH_SWITCH_TITLE)
                bindingPermissionsOnboardingScreen.rowTextView2
                    .setText(R.string.ONBOARDING_PERMISSIONS_LOCATION_SERVICES_SWITCH_TITLE)
                bindingPermissionsOnboardingScreen.rowTextView3
                    .setText(R.string.ONBOARDING_PERMISSIONS_LOCATION_PERMISSION_SWITCH_TITLE)
                bindingPermissionsOnboardingScreen.rowTextView4
                    .setText(R.string.ONBOARDING_PERMISSIONS_BATTERY_SWITCH_TITLE)
                bindingPermissionsOnboardingScreen.rowSubTextView4
                    .setText(R.string.ONBOARDING_PERMISSIONS_BATTERY_SWITCH_SUBTITLE)

                // Show a check mark instead of the switch when Bluetooth is enabled
                swapSwitchViewAndImageView(
                    SbPermissionUtils.isBluetoothEnabled(context),
                    bindingPermissionsOnboardingScreen.switchView1,
                    bindingPermissionsOnboardingScreen.checkImageView1,
                    false
                )

                // CompoundButton toggles before it calls the click listener. A tap therefore first
                // runs the checked handler with true, which may request something, and then the
                // click listener resets the switch to false; that second change returns early. The
                // switch acts as a momentary button, and it only stays ticked once
                // swapSwitchViewAndImageView replaces it with the check mark.
                bindingPermissionsOnboardingScreen.switchView1.apply {
                    setOnCheckedChangeListener { _, isChecked ->
                        if (!isChecked) {
                            return@setOnCheckedChangeListener
                        }
                        setupActionButtonState()
                        // If Bluetooth is already on there is nothing to ask for. The next polling
                        // pass then shows the check mark.
                        if (SbPermissionUtils.isBluetoothEnabled(activity)) {
                            return@setOnCheckedChangeListener
                        }
                        // On S and up, missing scan or connect permissions are requested first
                        // with request code 168. onRequestPermissionsResult handles that code by
                        // showing the Bluetooth-on dialog once the grant arrives.
                        if (!EasyPermissions.hasPermissions(
                                requireActivity(),
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT
                            )
                        ) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // Request the permissions at OS level
                                EasyPermissions.requestPermissions(
                                    this@CoreOnboardingFragment,
                                    getString(R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_TITLE),
                                    168,
                                    Manifest.permission.BLUETOOTH_CONNECT,
                                    Manifest.permission.BLUETOOTH_SCAN
                                )
                            } else {
                                // Show the dialog for turning on Bluetooth for pre-S versions of Android
                                SbPermissionUtils
                                    .showDialogForTurningOnBluetooth(activity)
                            }
                        } else {
                            // Show the dialog for turning on Bluetooth since the Bluetooth
                            // permissions are already granted
                            SbPermissionUtils.showDialogForTurningOnBluetooth(activity)
                        }
                    }
                    setOnClickListener {
                        this.isChecked = false
                    }
                }

                // The visibility check limits this row to S and up, since it is made visible only
                // there.
                if (bindingPermissionsOnboardingScreen.SBSettingsBluetoothPermission.visibility == View.VISIBLE) {
                    swapSwitchViewAndImageView(
                        SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(context),
                        bindingPermissionsOnboardingScreen.switchBluetoothPermission,
                        bindingPermissionsOnboardingScreen.ivBluetoothPermissionCheck,
                        false
                    )
                }
                // Uses request code 169, so the result only refreshes this row and opens no
                // Bluetooth dialog. Below S this handler requests nothing.
                bindingPermissionsOnboardingScreen.switchBluetoothPermission.apply {
                    setOnCheckedChangeListener { _, isChecked ->
                        if (!isChecked) {
                            return@setOnCheckedChangeListener
                        }
                        setupActionButtonState()
                        if (!SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(activity)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // Request the permissions at OS level
                                EasyPermissions.requestPermissions(
                                    this@CoreOnboardingFragment,
                                    getString(R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_TITLE),
                                    169,
                                    Manifest.permission.BLUETOOTH_CONNECT,
                                    Manifest.permission.BLUETOOTH_SCAN
                                )
                            }
                        }
                    }
                    setOnClickListener {
                        this.isChecked = false
                    }
                }

                swapSwitchViewAndImageView(
                    LocationUtils.isAndroidLocationServiceEnabled(context),
                    bindingPermissionsOnboardingScreen.switchView2,
                    bindingPermissionsOnboardingScreen.checkImageView2,
                    false
                )

                bindingPermissionsOnboardingScreen.switchView2.apply {
                    setOnCheckedChangeListener { _, isChecked ->
                        if (!isChecked) {
                            return@setOnCheckedChangeListener
                        }
                        setupActionButtonState()
                        // The dialog comes from ManagerActivity. Because of the as? cast, nothing
                        // is shown when the host is a different activity.
                        if (!LocationUtils.isAndroidLocationServiceEnabled(context)) {
                            (activity as? ManagerActivity)
                                ?.showDialogForTurningOnLocationServices()
                        }
                    }
                    setOnClickListener {
                        this.isChecked = false
                    }
                }

                swapSwitchViewAndImageView(
                    SbPermissionUtils.foregroundAndBackgroundLocationPermissionsAreGranted(context),
                    bindingPermissionsOnboardingScreen.switchView3,
                    bindingPermissionsOnboardingScreen.checkImageView3,
                    false
                )

                bindingPermissionsOnboardingScreen.switchView3.apply {
                    setOnCheckedChangeListener { _, isChecked ->
                        if (!isChecked) {
                            return@setOnCheckedChangeListener
                        }
                        setupActionButtonState()
                        if (!SbPermissionUtils
                            .foregroundAndBackgroundLocationPermissionsAreGranted(context)
                        ) {
                            // The completion listener gets a null activity reference when the host
                            // is not a ManagerActivity.
                            SbPermissionUtils.showDialogForTurningOnLocationPermission(
                                activity,
                                DefaultSbPermissionCompletionListener(
                                    activity as? ManagerActivity
                                ),
                                true
                            )
                        }
                    }
                    setOnClickListener {
                        this.isChecked = false
                    }
                }

                if (VersionUtils.isMarshmallowOrUp()) {
                    swapSwitchViewAndImageView(
                        SbPermissionUtils.isIgnoringBatteryOptimizations(context),
                        bindingPermissionsOnboardingScreen.switchView4,
                        bindingPermissionsOnboardingScreen.checkImageView4,
                        false
                    )

                    // This row's handler only refreshes the button and starts no request. It turns
                    // into a check mark only when polling sees isIgnoringBatteryOptimizations
                    // return true.
                    bindingPermissionsOnboardingScreen.switchView4.apply {
                        setOnCheckedChangeListener { _, isChecked ->
                            if (!isChecked) {
                                return@setOnCheckedChangeListener
                            }
                            setupActionButtonState()
                        }
                        setOnClickListener {
                            this.isChecked = false
                        }
                    }
                } else {
                    // Below Marshmallow the whole battery row is hidden, including its check mark
                    // and subtitle.
                    bindingPermissionsOnboardingScreen.switchView4.gone()
                    bindingPermissionsOnboardingScreen.rowTextView4.gone()
                    bindingPermissionsOnboardingScreen.rowSubTextView4.gone()
                    bindingPermissionsOnboardingScreen.checkImageView4.gone()
                }
            }

            // No subtitle is set here, so the layout's own subtitle text stays. Only this step
            // changes the action button text.
            CoreOnboardingStep.STEP_COMPLETED.ordinal -> {
                titleResId = R.string.CORE_ONBOARDING_SETUP_COMPLETE_TITLE
                imageResId = com.fendebex.pulse.R.drawable.checkmark
                actionButtonTextID = R.string.ONBOARDING_SET_UP_COMPLETE_BUTTON_TITLE
            }

            else -> {
                titleResId = R.string.CORE_ONBOARDING_INITIAL_TITLE
                subtitleResId = R.string.CORE_ONBOARDING_INITIAL_TITLE
            }
        }

        // 0 means keep whatever text the layout or a branch above already set.
        if (titleResId != 0) {
            title?.setText(titleResId)
        }
        if (subtitleResId != 0) {
            subtitle?.setText(subtitleResId)
        }
        actionButton?.setText(actionButtonTextID)

        // The image and GIF are shown or hidden independently of each other. Each branch above
        // sets at most one of them, so the other is hidden.
        if (imageResId != 0) {
            imageView?.visible()
            imageView?.setImageResource(imageResId)
        } else {
            imageView?.gone()
        }
        if (gifFileName.isNotEmpty()) {
            gifImageView?.let {
                it.visible()
                loadGif(gifFileName)
            }
        } else {
            gifImageView?.gone()
        }
    }

    /**
     * Called on every step. On layouts without v_fade_top or v_fade_bottom the lookups give null
     * and this does nothing.
     */
    private fun showFadeEffectOnImageView() {
        gradientFadeBottom?.visible()
        gradientFadeTop?.visible()
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending post on this handler, including the
     * queued poll. Clearing both fields makes the next setupRecurrentJob build new ones. The 500
     * ms posts from swapSwitchViewAndImageView use their own Handler and are not cancelled here.
     */
    private fun stopRecurrentJob() {
        recurrentHandler?.removeCallbacksAndMessages(null)
        recurrentHandler = null
        recurrentRunnable = null
    }

    /**
     * When showImageView is true, the row ends with the check mark shown and the switch hidden.
     * Otherwise the switch is shown unchecked and the check mark hidden. Setting isChecked fires
     * the switch's own checked-change handler, which on the permission switches re-checks its
     * condition before doing anything.
     */
    private fun swapSwitchViewAndImageView(
        showImageView: Boolean,
        switchView: TealSwitchCompat?,
        imageView: ImageView?,
        withAnimation: Boolean = true
    ) {
        if (showImageView) {
            // The animated path runs only when the switch is still on screen. A row that already
            // shows the check mark is just kept gone and visible without animating again.
            if (switchView != null && switchView.visibility == View.VISIBLE && withAnimation) {
                // Check the switch and hide it, then show the image after a delay
                switchView.isChecked = true
                switchView.hideWithAnimation()
                // The check mark fades in 500 ms after the switch starts hiding, so the two
                // animations do not overlap.
                Handler(Looper.getMainLooper()).postDelayed({
                    imageView?.showWithAnimation()
                }, 500L)
            } else {
                switchView?.gone()
                imageView?.visible()
            }
        } else {
            // Unchecking fires the switch's handler with false, and the permission handlers return
            // early on false.
            switchView?.apply {
                isChecked = false
                visible()
            }
            imageView?.gone()
        }
    }

    /**
     * Battery optimisation never affects the result. For example, on Android 12 with Bluetooth on
     * and location on and granted, but scan or connect not granted, the result is false and the
     * button stays dimmed.
     */
    private fun shouldActionButtonBeEnabled() =
        if (onboardingStep == CoreOnboardingStep.STEP_BLUETOOTH_PERMISSION.ordinal) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // All four permissions must be granted on versions S+
                val bluetoothPermissionEnabled = SbPermissionUtils.isBluetoothEnabled(context)
                val bluetoothConnectAndBluetoothScanPermissionsGranted = SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(context)
                val locationServiceEnabled = LocationUtils.isAndroidLocationServiceEnabled(context)
                val locationPermissionEnabled = SbPermissionUtils.foregroundAndBackgroundLocationPermissionsAreGranted(context)
                bluetoothPermissionEnabled
                        && bluetoothConnectAndBluetoothScanPermissionsGranted
                        && locationPermissionEnabled
                        && locationServiceEnabled
            } else {
                // Only the first three permissions must be granted on versions lower than S
                val bluetoothPermissionEnabled = SbPermissionUtils.isBluetoothEnabled(context)
                val locationServiceEnabled = LocationUtils.isAndroidLocationServiceEnabled(context)
                val locationPermissionEnabled = SbPermissionUtils.foregroundAndBackgroundLocationPermissionsAreGranted(context)
                bluetoothPermissionEnabled
                        && locationServiceEnabled
                        && locationPermissionEnabled
            }
        } else {
            true
        }

    /**
     * Uses the same step index as setupView. Every path ends in navigateToNextScreen, except a
     * notifications step where access had to be requested and a permissions step whose conditions
     * are not met.
     */
    override fun onActionButtonClicked() {
        when (onboardingStep) {
            CoreOnboardingStep.STEP_DB_ALARM.ordinal -> {
                // A null device also fails the == true test and takes the two-step branch.
                if (connectedDevice?.supportsAndroidPushNotifications == true) {
                    navigateToNextScreen()
                } else {
                    // skip the notifications screen if notifications are not supported
                    navigateToNextScreen()
                    navigateToNextScreen()
                }
            }

            CoreOnboardingStep.STEP_NOTIFICATIONS_PERMISSION.ordinal -> {
                // Moves on right away if the switch is off, there is no device, or the host is not
                // a ManagerActivity. Otherwise it moves on only when
                // requestNotificationAccessIfNeeded returns false. When that call returns true,
                // this method does not navigate.
                if (switchView?.isChecked != true ||
                    connectedDevice == null ||
                    activity !is ManagerActivity
                ) {
                    navigateToNextScreen()
                } else if (!SbPermissionUtils.requestNotificationAccessIfNeeded(
                        activity,
                        DefaultSbPermissionCompletionListener(activity as ManagerActivity),
                        connectedDevice?.macAddress ?: ""
                    )
                ) {
                    // Notification access didn't have to be requested
                    navigateToNextScreen()
                }
            }

            CoreOnboardingStep.STEP_BLUETOOTH_PERMISSION.ordinal -> {
                // Only proceed when the button is enabled (actually a clickable CTA)
                if (shouldActionButtonBeEnabled()) {
                    navigateToNextScreen()
                }
            }

            else -> {
                navigateToNextScreen()
            }
        }
    }

    /**
     * The layout chosen here must match the casts in setupView, setupRecurrentJob,
     * onRequestPermissionsResult and onResume. It inflates with the fragment's layoutInflater and
     * no parent, and ignores the inflater and container arguments.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        when (onboardingStep) {
            CoreOnboardingStep.STEP_CORE_INTRO.ordinal, CoreOnboardingStep.STEP_CHARGING.ordinal -> {
                binding = FragmentCoreOnboardingTypeImgBinding.inflate(layoutInflater)
            }

            CoreOnboardingStep.STEP_BLUETOOTH_PERMISSION.ordinal -> {
                binding = FragmentCoreOnboardingType4SwitchesBinding.inflate(layoutInflater)
            }

            CoreOnboardingStep.STEP_WRIST_PLACEMENT.ordinal -> {
                binding = FragmentCoreOnboardingTypeRadiobtnBinding.inflate(layoutInflater)
            }

            CoreOnboardingStep.STEP_DB_ALARM.ordinal,
            CoreOnboardingStep.STEP_NOTIFICATIONS_PERMISSION.ordinal,
            CoreOnboardingStep.STEP_LIGHTS.ordinal -> {
                binding = FragmentCoreOnboardingTypeSwitchBinding.inflate(layoutInflater)
            }

            CoreOnboardingStep.STEP_COMPLETED.ordinal -> {
                binding = FragmentCoreOnboardingTypeCompletedBinding.inflate(layoutInflater)
            }

            else -> {
                binding = FragmentCoreOnboardingTypeWithFadedImgGifBinding.inflate(layoutInflater)
            }
        }
        return binding.root
    }

    /**
     * The permanent-denial check runs for every request code, before the request-code switch.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The settings dialog opens only when a scan or connect permission is permanently denied
        // and the pair is still not granted.
        val permissionDeniedPermanently = EasyPermissions.somePermissionPermanentlyDenied(
            this,
            arrayListOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        )

        val hasBluetoothAndBluetoothConnectPermissions = SbPermissionUtils
            .hasBluetoothConnectAndBluetoothScanPermissions(context)

        // Only show the settings dialog while the Bluetooth permissions are still missing
        if (permissionDeniedPermanently && !hasBluetoothAndBluetoothConnectPermissions) {
            // Request was denied permanently by the user
            MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialDialogTheme)
                .setTitle(R.string.BLUETOOTH_PERMISSION_REQUIRED)
                .setMessage(R.string.BLUETOOTH_PERMISSION_DIALOG_MESSAGE)
                .setPositiveButton(
                    R.string.ALERT_AFFIRMATIVE_ACTION_COULD_NOT_CONNECT
                ) { _: DialogInterface?, _: Int ->
                    // User has opted to open the app settings to enable the permissions
                    val intent = Intent()
                    // Opens this app's own details page in system settings, where the user can
                    // grant the permissions by hand.
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts(
                        "package",
                        requireActivity().packageName,
                        null
                    )
                    intent.data = uri
                    startActivity(intent)
                }
                .setNegativeButton(R.string.DEVICE_SETTINGS_ACTIONSHEET_DECLINE) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
        when (requestCode) {
            // Matches the request made by the Bluetooth switch. Only the first entry of
            // grantResults is checked before the Bluetooth-on dialog is shown.
            168 -> {
                // Show the Bluetooth enable dialog since the permission has been granted
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    SbPermissionUtils.showDialogForTurningOnBluetooth(activity)
                    val bindingPermissionsOnboardingScreen =
                        (binding as FragmentCoreOnboardingType4SwitchesBinding)
                    if (bindingPermissionsOnboardingScreen.SBSettingsBluetoothPermission.visibility == View.VISIBLE) {
                        swapSwitchViewAndImageView(
                            SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(context),
                            bindingPermissionsOnboardingScreen.switchBluetoothPermission,
                            bindingPermissionsOnboardingScreen.ivBluetoothPermissionCheck,
                            false
                        )
                    }
                }
            }

            // Matches the request made by the Bluetooth permission switch. The row is refreshed
            // whatever the result was.
            169 -> {
                val bindingPermissionsOnboardingScreen =
                    (binding as FragmentCoreOnboardingType4SwitchesBinding)
                if (bindingPermissionsOnboardingScreen.SBSettingsBluetoothPermission.visibility == View.VISIBLE) {
                    swapSwitchViewAndImageView(
                        SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(context),
                        bindingPermissionsOnboardingScreen.switchBluetoothPermission,
                        bindingPermissionsOnboardingScreen.ivBluetoothPermissionCheck,
                        false
                    )
                }
            }
        }
    }

    /**
     * Refreshes only the Bluetooth permission row, for example after the user returns from system
     * settings. The other rows wait for the polling job.
     */
    override fun onResume() {
        super.onResume()
        if (binding is FragmentCoreOnboardingType4SwitchesBinding) {
            val bindingPermissionsOnboardingScreen =
                (binding as FragmentCoreOnboardingType4SwitchesBinding)
            if (bindingPermissionsOnboardingScreen.SBSettingsBluetoothPermission.visibility == View.VISIBLE) {
                swapSwitchViewAndImageView(
                    SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(context),
                    bindingPermissionsOnboardingScreen.switchBluetoothPermission,
                    bindingPermissionsOnboardingScreen.ivBluetoothPermissionCheck,
                    false
                )
            }
        }
    }

    /**
     * Starts polling only while the fragment is started; setupRecurrentJob itself returns early on
     * other steps.
     */
    override fun onStart() {
        super.onStart()
        setupRecurrentJob()
    }

    /**
     * Stops polling before super.onStop, so no poll runs against a stopped fragment.
     */
    override fun onStop() {
        stopRecurrentJob()
        super.onStop()
    }

    /**
     * setupView must run before setUpInteractions, because the second uses the views that the
     * first looks up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setUpInteractions()
    }

    companion object {
        /**
         * Creates the fragment for one step. The device is kept only in a field, and the step goes
         * to setScreenTypeAsFragmentArgument from the base class.
         */
        @JvmStatic
        fun newInstance(
            onboardingStep: Int,
            device: CoreDevice?
        ): CoreOnboardingFragment {
            return CoreOnboardingFragment().apply {
                connectedDevice = device
                setScreenTypeAsFragmentArgument(onboardingStep)
            }
        }
    }
}
