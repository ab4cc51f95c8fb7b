/*
 * Walks the user through what Bluetooth use needs, in a fixed chain: an adapter exists, Bluetooth
 * is on, the connect and scan permissions are granted on Android 12 and later, and then location
 * service and location permissions are in place. Each step rewrites one shared dialog in the
 * layout, setting its icon, title, body and confirm action. onResume restarts the chain from the
 * adapter check, so coming back from any system settings screen checks everything again. While the
 * fragment is started, a broadcast receiver follows Bluetooth turning on or off. When every check
 * passes, completePermissionFlow notifies the listener and leaves in a way that depends on the
 * host activity.
 */
package com.fendebex.pulse.ui.onboarding.common_fragments

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.fendebex.commons.R.string
import com.fendebex.commons.util.ActivityUtils
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentOnboardingPermissionCheckerBinding
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.onboarding.core.Core1OnboardingActivity
import com.fendebex.pulse.ui.onboarding.core2.Core2OnboardingActivity
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.DevicePermissionCheckerListener
import com.fendebex.pulse.ui.onboarding.pulse.PulseOnboardingActivity
import com.fendebex.pulse.ui.onboarding.spark.SparkOnboardingActivity
import com.fendebex.pulse.ui.settings.SettingsActivity
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils
import com.vmadalin.easypermissions.EasyPermissions

/**
 * The listener is optional. When it is null, completion still navigates away, but nothing is
 * notified.
 */
class OnboardingPermissionCheckerFragment(val interactionListener: DevicePermissionCheckerListener? = null) :
    Fragment() {
    /**
     * Assigned in onCreateView. Every show method writes into its dialogOnboarding views, so none
     * of them may run before the view exists.
     */
    private lateinit var onBoardingPermissionChecker: FragmentOnboardingPermissionCheckerBinding
    /**
     * Registered in onViewCreated, which runs before the fragment is started, as
     * registerForActivityResult requires. It is launched only from the confirm button of the
     * connect permission dialog.
     */
    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Set to true only in the launcher callback, and never reset in this class. Once it is set,
     * checkIfConnectPermissionRequired shows the go-to-settings dialog instead of asking again.
     */
    private var bluetoothPermissionDenied = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        onBoardingPermissionChecker = DataBindingUtil.inflate(
            layoutInflater,
            R.layout.fragment_onboarding_permission_checker,
            container, false
        )
        return onBoardingPermissionChecker.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The result counts as a grant only on API 31 or later and only when both permissions map
        // to true. For example, CONNECT=true with SCAN=false sets the denied flag and shows the
        // settings dialog.
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    grants[Manifest.permission.BLUETOOTH_CONNECT] == true &&
                    grants[Manifest.permission.BLUETOOTH_SCAN] == true
                ) {
                    continueAfterBluetoothPermissionsAreReady()
                } else {
                    bluetoothPermissionDenied = true
                    showGoToSettingsAlert()
                }
            }
        // The back and close buttons in the header behave the same way.
        onBoardingPermissionChecker.header.findViewById<ImageView>(R.id.backButton)?.setOnClickListener { goBack() }
        onBoardingPermissionChecker.header.findViewById<ImageView>(R.id.closeButton)?.setOnClickListener { goBack() }
        // Only inside SettingsActivity does system back finish the whole activity. Other hosts
        // keep their default back handling.
        if (activity is SettingsActivity) {
            setOnBackPressedCallBack()
        }
    }

    private fun setOnBackPressedCallBack() {
        val onBackPressedCallback = object : OnBackPressedCallback(true /* enabled by default */) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        }
        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
    }

    private fun goBack() {
        Log.d("MC_", "back pressed @PermissionChecker")
        // SettingsActivity is closed outright. Any other host gets a back press, which lets it pop
        // this screen.
        if (activity is SettingsActivity) activity?.finish() else activity?.onBackPressed()
    }

    /**
     * First step of the chain, run on every onResume.
     */
    private fun checkIfBluetoothIsEnabled() {
        // A null default adapter means the device has no Bluetooth, so the screen is left at once.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            goBack()
            return
        }
        if (SbPermissionUtils.isBluetoothEnabled(requireContext()))
            checkIfConnectPermissionRequired()
        else {
            showTurnOnBluetoothAlert()
        }
    }

    /**
     * There are three outcomes. If both permissions are already held, the chain moves on. On API
     * 31 or later without them, a dialog is shown. On older APIs the chain moves on anyway. For
     * example, on API 30 without the permissions, it goes straight to the location step.
     */
    private fun checkIfConnectPermissionRequired() {
        if (SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(requireActivity())) continueAfterBluetoothPermissionsAreReady()
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (bluetoothPermissionDenied) showGoToSettingsAlert() else showConnectPermissionAlert()
        }
        else continueAfterBluetoothPermissionsAreReady()
    }

    /**
     * Checks are done in order: if the location requirements are met, the flow completes;
     * otherwise, if location service is off, the enable dialog is shown; otherwise the location
     * permissions dialog is shown.
     */
    private fun continueAfterBluetoothPermissionsAreReady() {
        if (SbPermissionUtils.locationRequirementsForBluetoothAreGranted(requireActivity())) {
            completePermissionFlow()
            return
        } else if (SbPermissionUtils.isLocationServiceEnabledForBluetooth(context).not()) {
            // Location Service is needed for reading Bluetooth Devices
            Log.d("MC_", "location services is not enabled")
            showEnableLocationServiceAlert()
            return
        } else {
            Log.d("MC_", "location services is enabled but we check for background services")
            showForegroundAndBackgroundLocationPermissionsAlert()
            // Location Service is enabled but we need permissions
        }
    }

    /**
     * Confirm opens the system Bluetooth settings. When Bluetooth comes on, the receiver or the
     * next onResume moves the chain forward.
     */
    private fun showTurnOnBluetoothAlert() {
        onBoardingPermissionChecker.dialogOnboarding.ivAction.setImageResource(R.drawable.ic_permission_bluetooth)
        onBoardingPermissionChecker.dialogOnboarding.tvTitle.text =
            getString(string.CONNECT_WEARABLE_TURN_ON_BLUETOOTH)
        onBoardingPermissionChecker.dialogOnboarding.tvSubTitle.text =
            getString(string.ENABLE_BLUETOOTH_DESCRIPTION)
        onBoardingPermissionChecker.dialogOnboarding.btnDialogConfirm.text =
            getString(string.CONNECT_WEARABLE_TURN_ON_BLUETOOTH)
        onBoardingPermissionChecker.dialogOnboarding.btnDialogConfirm.setOnClickListener {
            this.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
        }
    }

    /**
     * Reached after a denial. The only way forward is the app's details page in system settings.
     */
    private fun showGoToSettingsAlert() {
        onBoardingPermissionChecker.dialogOnboarding.ivAction.setImageResource(
            getBluetoothConnectPermissionLockStateIcon()
        )
        onBoardingPermissionChecker.dialogOnboarding.tvTitle.text =
            getString(string.ONBOARDING_NOTIFICATIONS_PERMISSION_REQUIRED_TITLE)
        onBoardingPermissionChecker.dialogOnboarding.tvSubTitle.text =
            getString(string.ENABLE_BLUETOOTH_FROM_SETTINGS)
        onBoardingPermissionChecker.dialogOnboarding.btnDialogConfirm.text =
            getString(string.ALERT_AFFIRMATIVE_ACTION_COULD_NOT_CONNECT)
        onBoardingPermissionChecker.dialogOnboarding.btnDialogConfirm.setOnClickListener {
            openAppSettings()
        }
    }

    /**
     * Confirm hands off to showDialogForTurningOnLocationServices, which may finish the flow
     * without showing any prompt.
     */
    private fun showEnableLocationServiceAlert() {
        onBoardingPermissionChecker.dialogOnboarding.ivAction.setImageResource(R.drawable.ic_permissions_location)
        onBoardingPermissionChecker.dialogOnboarding.tvTitle.text =
            getString(string.ENABLE_LOCATION_SERVICES_POSITIVE)
        onBoardingPermissionChecker.dialogOnboarding.tvSubTitle.text =
            getString(string.ENABLE_LOCATION_BODY)
        onBoardingPermissionChecker.dialogOnboarding.btnDialogConfirm.text =
            getString(string.ALERT_AFFIRMATIVE_ACTION_COULD_NOT_CONNECT)
        onBoardingPermissionChecker.dialogOnboarding.btnDialogConfirm.setOnClickListener {
            showDialogForTurningOnLocationServices()
        }
    }

    /**
     * Confirm requests both permissions together. The answer comes back in the launcher callback
     * set up in onViewCreated.
     */
    private fun showConnectPermissionAlert() {
        onBoardingPermissionChecker.dialogOnboarding.ivAction.setImageResource(
            getBluetoothConnectPermissionLockStateIcon()
        )
        onBoardingPermissionChecker.dialogOnboarding.tvTitle.text =
            getString(string.ONBOARDING_NOTIFICATIONS_PERMISSION_REQUIRED_TITLE)
        onBoardingPermissionChecker.dialogOnboarding.tvSubTitle.text =
            getString(string.INFO_PLIST_BLUETOOTH_PRIVACY_PROMPT_REQUEST)
        onBoardingPermissionChecker.dialogOnboarding.btnDialogConfirm.text =
            getString(string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_BUTTON_TITLE)
        onBoardingPermissionChecker.dialogOnboarding.btnDialogConfirm.setOnClickListener {
            val permission = arrayOf(
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )
            permissionLauncher.launch(permission)
        }
    }

    /**
     * Checks the requirements again before drawing the dialog, so if they were granted in the
     * meantime, the flow completes directly. Confirm only opens the OS app settings and makes no
     * in-app request.
     */
    private fun showForegroundAndBackgroundLocationPermissionsAlert() {
        if (SbPermissionUtils.locationRequirementsForBluetoothAreGranted(requireActivity())) {
            completePermissionFlow()
        } else {
            onBoardingPermissionChecker.dialogOnboarding.ivAction.setImageResource(
                getLocationPermissionLockStateIcon()
            )
            onBoardingPermissionChecker.dialogOnboarding.tvTitle.text =
                getString(string.LOCATION_PERMISSION_MISSING)
            onBoardingPermissionChecker.dialogOnboarding.tvSubTitle.text =
                getString(string.LOCATION_PERMISSION_ENABLE_MANUALY)
            onBoardingPermissionChecker.dialogOnboarding.btnDialogConfirm.text =
                getString(string.ALERT_AFFIRMATIVE_ACTION_COULD_NOT_CONNECT)
            onBoardingPermissionChecker.dialogOnboarding.btnDialogConfirm.setOnClickListener {
                Log.d("MC_", "clicked on btn confirm <Go to settings>")
                activity?.let { ActivityUtils.navigateToAppSettingsInOs(it) }
            }
        }
    }

    /**
     * The action depends on the host type. MainActivity notifies and backs out at once. The three
     * onboarding activities do the same, but posted. PulseOnboardingActivity is only notified and
     * stays on this screen. SettingsActivity returns RESULT_OK and finishes. Any other host does
     * nothing.
     */
    private fun completePermissionFlow() {
        when (activity) {
            is MainActivity -> {
                interactionListener?.allPermissionsGranted()
                activity?.onBackPressed()
            }
            is SparkOnboardingActivity, is Core2OnboardingActivity, is Core1OnboardingActivity -> {
                // Posting to the main looper delays the notify and back press until the current
                // main-thread work, such as onResume or the receiver callback, has returned.
                Handler(Looper.getMainLooper()).post {
                    interactionListener?.allPermissionsGranted()
                    activity?.onBackPressed()
                }
            }
            is PulseOnboardingActivity -> {
                Handler(Looper.getMainLooper()).post {
                    interactionListener?.allPermissionsGranted()
                }
            }
            is SettingsActivity -> {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        }
    }

    /**
     * Registered only while the fragment is started, paired with the unregister in onStop, so
     * Bluetooth changes are ignored while the screen is hidden.
     */
    override fun onStart() {
        super.onStart()
        val intentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        requireContext().registerReceiver(bluetoothStateReceiver, intentFilter)
    }

    override fun onStop() {
        super.onStop()
        requireContext().unregisterReceiver(bluetoothStateReceiver)
    }

    /**
     * Handles permission results delivered through the fragment's older callback, not through the
     * launcher.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 or later, if either Bluetooth permission is permanently denied, only the
            // settings route is left.
            if (EasyPermissions.somePermissionPermanentlyDenied(
                    this,
                    listOf(
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN
                    )
                )
            ) showGoToSettingsAlert()
        }
        // Only request code 14 with its first permission granted moves forward. An empty result,
        // such as one from a cancelled request, is ignored. The chain restarts at the connect
        // permission step.
        if (requestCode == 14 &&
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            checkIfConnectPermissionRequired()
        }
    }

    /**
     * Returns the same locked icon every time. It is used by both Bluetooth permission dialogs.
     */
    @DrawableRes
    private fun getBluetoothConnectPermissionLockStateIcon(): Int {
        return R.drawable.ic_bluetooth_permission_locked
    }

    @DrawableRes
    private fun getLocationPermissionLockStateIcon(): Int {
        return R.drawable.ic_permission_location_locked
    }

    /**
     * Builds a package: URI for this app so that the system opens its details page, where the user
     * can grant permissions.
     */
    private fun openAppSettings() {
        val i = Intent()
        i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri: Uri = Uri.fromParts("package", activity?.packageName, null)
        i.data = uri
        requireActivity().startActivity(i)
    }

    /**
     * Rechecks from the start each time the screen resumes, which covers coming back from
     * Bluetooth, location or app settings.
     */
    override fun onResume() {
        super.onResume()
        checkIfBluetoothIsEnabled()
    }

    /**
     * When the device needs no location checks for Bluetooth, the flow completes. Otherwise a
     * helper asks the user to turn location on.
     */
    private fun showDialogForTurningOnLocationServices() {
        if (SbPermissionUtils.shouldCheckLocationRequirementsForBluetooth()
                .not()
        ) completePermissionFlow()
        else {
            SbPermissionUtils.turnOnLocationWithIntent(requireActivity())
        }
    }

    /**
     * Reacts to Bluetooth state changes while the screen is started, so the dialog follows a
     * toggle made outside the app.
     */
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.apply {
                if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                    // If the extra is missing, the value is ERROR, which falls to the empty branch
                    // and is ignored.
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    when (state) {
                        // Bluetooth was turned off, so the dialog goes back to the turn-on prompt.
                        BluetoothAdapter.STATE_OFF -> {
                            showTurnOnBluetoothAlert()
                        }
                        // Bluetooth was turned on, so the chain resumes at the permission step and
                        // skips the adapter check.
                        BluetoothAdapter.STATE_ON -> {
                            // Bluetooth is on
                            checkIfConnectPermissionRequired()
                        }
                        else -> {}
                    }
                }
            }
        }
    }
}
