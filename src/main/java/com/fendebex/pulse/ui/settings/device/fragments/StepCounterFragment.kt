/*
 * Drives a step-counter settings screen in which a Compose screen draws one StepCounterUiState,
 * and every handler rebuilds that state through updateUiState, so the fields here hold the truth
 * and the UI only mirrors them. Switch taps go to handleStepCounterChanged or
 * handleGoogleSyncChanged, which write the device's step counter, forward the value through the
 * activity's DeviceSettingsListener and call checkGoogleHealthSDKStatus. That check then shows the
 * unsupported alert, the install alert or the permission alert, or it enables the sync row. The
 * two switch values are read from shared preferences in onResume and written back in onPause, and
 * the sync value is also written at several points in between. The permission launcher must be
 * registered in onCreate before any alert button can launch it, and an alert's button runs
 * whatever action was stored in pendingAlertAction when that alert was shown.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.StepsRecord
import androidx.lifecycle.lifecycleScope
import com.fendebex.commons.R as CommonsR
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.DeviceRepository
import com.fendebex.pulse.ui.settings.device.compose.StepCounterAlertUiState
import com.fendebex.pulse.ui.settings.device.compose.StepCounterScreen
import com.fendebex.pulse.ui.settings.device.compose.StepCounterUiState
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener
import com.fendebex.pulse.ui.settings.navigation.navigateBackFromSettings
import kotlinx.coroutines.launch

class StepCounterFragment : Fragment() {

    /**
     * Taken once from DeviceRepository in onCreate; only a CoreDevice that reports
     * supportsStepCounter has its step counter written.
     */
    private var device: SbDevice? = null
    /**
     * Null when the host activity does not implement DeviceSettingsListener; then device writes
     * are not forwarded and sync is never requested.
     */
    private var deviceSettingsListener: DeviceSettingsListener? = null
    private var isStepCounterEnabled = false
    private var isGoogleSyncEnabled = false
    /**
     * Whether the sync switch accepts input; handleGoogleSyncChanged ignores toggles while it is
     * false, and only enableGoogleSyncRow sets it to true.
     */
    private var isGoogleSyncRowEnabled = false
    /**
     * Backed by Compose state, so each reassignment in updateUiState recomposes StepCounterScreen;
     * the value is always replaced whole, never mutated.
     */
    private var uiState: StepCounterUiState by mutableStateOf(
        StepCounterUiState(
            isStepCounterEnabled = false,
            isGoogleSyncEnabled = false,
            isGoogleSyncRowEnabled = false,
            alert = null
        )
    )
    private var isGoogleHealthInstalled = false
    /**
     * Package looked up through the package manager to decide whether the provider app is
     * installed, and used as the id in the install link.
     */
    private val providerPackageName = "com.google.android.apps.healthdata"
    /**
     * Assigned in onCreate by registerGoogleHealthPermissions; reading it before then throws
     * because a lateinit property is still unset.
     */
    private lateinit var requestPermissions: ActivityResultLauncher<Set<String>>
    /**
     * Refreshed asynchronously in onResume and set to true by the permission result;
     * checkGoogleHealthSDKStatus reads whatever value it holds at that moment.
     */
    private var isGoogleHealthPermissionsGranted = false
    /**
     * Action for the alert button; cleared whenever the alert is hidden or shown without a button,
     * so an old action cannot fire later.
     */
    private var pendingAlertAction: (() -> Unit)? = null

    /**
     * Only write access to step records is requested; both hasAllPermissions and the result
     * callback require every entry of this set.
     */
    private val permissions = setOf(
        (HealthPermission.getWritePermission(StepsRecord::class)),
    )

    /**
     * Evaluated on each access. If Health Connect is not available at that moment, or its
     * provider needs an update, the client is null and hasAllPermissions then returns false.
     */
    private val healthConnectClient: HealthConnectClient?
        get() = if (checkIfGoogleHealthAvailable()) {
            // Reading this property also refreshes isGoogleHealthInstalled through
            // checkIfGoogleHealthAvailable.
            try {
                HealthConnectClient.getOrCreate(requireContext())
            } catch (error: IllegalStateException) {
                null
            }
        } else null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        device = DeviceRepository.device.value
        // A host that does not implement the interface leaves the listener null rather than
        // throwing a cast exception.
        deviceSettingsListener = activity as? DeviceSettingsListener
        // Registered here because activity result launchers have to be registered before the
        // fragment reaches the STARTED state.
        registerGoogleHealthPermissions()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the view tree's lifecycle, so it does not
            // outlive the fragment's view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                StepCounterScreen(
                    uiState = uiState,
                    onBackClick = ::navigateBack,
                    onStepCounterChanged = ::handleStepCounterChanged,
                    onGoogleSyncChanged = ::handleGoogleSyncChanged,
                    onAlertButtonClick = ::handleAlertButtonClick
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Added with viewLifecycleOwner, so the callback is removed when the view is destroyed and
        // added again for the next view.
        setOnBackPressedCallBack()
    }

    override fun onResume() {
        super.onResume()

        isStepCounterEnabled = SharedPreferencesUtils.getBoolean(
            requireActivity(),
            "is_step_counter_enabled",
            false
        )
        isGoogleSyncEnabled = SharedPreferencesUtils.getBoolean(
            requireActivity(),
            "is_google_sync_enabled",
            false
        )
        isGoogleHealthInstalled = requireContext().isAppInstalled(providerPackageName)
        // The row starts disabled on every resume; only checkGoogleHealthSDKStatus, through
        // checkGoogleSync, enables it again, which is why the sync check below comes after that
        // call.
        isGoogleSyncRowEnabled = false
        // Publishes the stored switch values at once, before the asynchronous permission query
        // finishes.
        updateUiState()
        lifecycleScope.launch {
            try {
                // A suspend call, so the flag is current only after it returns, and every branch
                // below depends on it.
                isGoogleHealthPermissionsGranted = hasAllPermissions(permissions)
            } catch (error: UnsupportedOperationException) {
                checkGoogleHealthSDKStatus()
                return@launch
            }

            if (isStepCounterEnabled) {
                updateLog("the permissions status is $isGoogleHealthPermissionsGranted")
                // auto check the sdk availability
                checkGoogleHealthSDKStatus()
                // Sync is requested only when the stored preference is on and the status check
                // re-enabled the row, for example preference true, permissions granted and SDK
                // available.
                if (isGoogleSyncEnabled && isGoogleSyncRowEnabled) {
                    requestGoogleHealthSync()
                }
            } else {
                hideAlertDialog()
                disableGoogleSyncRow()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Persists both switches on pause, pairing with the reads in onResume so the values
        // survive leaving and returning to the screen.
        SharedPreferencesUtils.setBoolean(
            requireActivity(),
            "is_step_counter_enabled",
            isStepCounterEnabled
        )

        SharedPreferencesUtils.setBoolean(
            requireActivity(),
            "is_google_sync_enabled",
            isGoogleSyncEnabled
        )
    }

    private fun handleStepCounterChanged(isChecked: Boolean) {
        isStepCounterEnabled = isChecked
        // The UI flips before the device write, so the switch follows the tap even for devices
        // without step counter support.
        updateUiState()
        // A device that is not a CoreDevice, or lacks support, keeps its setting; only the local
        // flag and, in onPause, the preference change.
        if (device is CoreDevice && (device as CoreDevice).supportsStepCounter) {
            (device as CoreDevice).stepCounter = if (isStepCounterEnabled) SbDeviceControl.on else SbDeviceControl.off
            sendDeviceSettingsToCore()
        }
        // Turning the counter off also turns sync off and clears any alert; turning it on re-runs
        // the availability and permission checks, which may show an alert.
        if (isChecked.not()) {
            disableGoogleSyncRow()
            hideAlertDialog()
        } else {
            checkGoogleHealthSDKStatus()
        }
    }

    private fun handleGoogleSyncChanged(isChecked: Boolean) {
        // Toggles are dropped while the row is disabled, so the stored sync value cannot change
        // from the screen until the status check enables the row.
        if (isGoogleSyncRowEnabled) {
            isGoogleSyncEnabled = isChecked
            // Written at once rather than waiting for onPause.
            SharedPreferencesUtils.setBoolean(
                requireContext(),
                "is_google_sync_enabled",
                isGoogleSyncEnabled
            )
            updateUiState()
            if (isChecked.not() && isStepCounterEnabled.not()) {
                disableGoogleSyncRow()
            }
            // Each toggle to on asks the host to start a sync for this device.
            if (isGoogleSyncEnabled) {
                requestGoogleHealthSync()
            }
        }
    }

    private fun requestGoogleHealthSync() {
        // Needs both a device and a listener; with either one null the request is dropped without
        // notice.
        if (device != null && deviceSettingsListener != null) {
            deviceSettingsListener?.triggerForDebugKind(
                SbBleDebugType.START_SYNC_GOOGLE_HEALTH,
                device!!.macAddress
            )
        }
    }

    private fun handleAlertButtonClick() {
        // Does nothing when no action is pending, as with the unsupported alert, which has no
        // button.
        pendingAlertAction?.invoke()
    }

    /**
     * Defaults to the current alert, so field changes keep whatever alert is showing; pass null to
     * clear it or a new alert to replace it.
     */
    private fun updateUiState(alert: StepCounterAlertUiState? = uiState.alert) {
        uiState = StepCounterUiState(
            isStepCounterEnabled = isStepCounterEnabled,
            isGoogleSyncEnabled = isGoogleSyncEnabled,
            isGoogleSyncRowEnabled = isGoogleSyncRowEnabled,
            alert = alert
        )
    }

    private fun navigateBack() {
        navigateBackFromSettings()
    }

    private fun setOnBackPressedCallBack() {
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateBack()
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
    }

    private fun sendDeviceSettingsToCore() {
        // Sends the fragment's flag rather than the device's stepCounter, so callers set
        // isStepCounterEnabled first, as the SDK_UNAVAILABLE branch does.
        deviceSettingsListener?.setValueForDebugKind(
            SbBleDebugType.STEP_COUNTER,
            isStepCounterEnabled
        )
    }

    private fun registerGoogleHealthPermissions() {
        // The callback receives the granted set; success needs all of permissions, so a partial
        // grant counts as a refusal.
        requestPermissions =
            registerForActivityResult(
                PermissionController.createRequestPermissionResultContract()
            ) { granted ->
                if (granted.containsAll(permissions)) {
                    updateLog("permissions granted by user")
                    isGoogleHealthPermissionsGranted = true
                    // A full grant also turns sync on and stores it right away.
                    isGoogleSyncEnabled = true
                    SharedPreferencesUtils.setBoolean(
                        requireActivity(),
                        "is_google_sync_enabled",
                        isGoogleSyncEnabled
                    )
                    // Re-runs the status check so the SDK_AVAILABLE branch, now seeing granted
                    // permissions, hides the alert and enables the row with its switch on; the
                    // sync request below then fires.
                    checkGoogleHealthSDKStatus()
                    if (isGoogleSyncEnabled && isGoogleSyncRowEnabled) {
                        requestGoogleHealthSync()
                    }
                } else {
                    updateLog("lack of permissions, user not granted all permissions")
                    // Refusal only republishes state and leaves the permission alert and its
                    // button in place, so the user can try again.
                    updateUiState()
                }
            }
    }

    private fun checkGoogleSync() {
        // The switch ends up on only when permissions are granted and the stored preference is on;
        // for example, granted with the preference off gives an enabled row whose switch is off.
        updateLog("check google sync with permission $isGoogleHealthPermissionsGranted")
        if (isStepCounterEnabled) {
            enableGoogleSyncRow(check = isGoogleHealthPermissionsGranted && isGoogleSyncEnabled)
            if (isGoogleHealthPermissionsGranted) {
                hideAlertDialog()
            }
        } else {
            hideAlertDialog()
            disableGoogleSyncRow()
        }
    }

    /**
     * Clears the sync flag in both the field and the preferences, so a disabled row never keeps a
     * stored on value.
     */
    private fun disableGoogleSyncRow() {
        isGoogleSyncEnabled = false
        isGoogleSyncRowEnabled = false
        SharedPreferencesUtils.setBoolean(requireContext(), "is_google_sync_enabled", false)
        updateUiState()
    }

    /**
     * Does not persist; the value reaches preferences in onPause or at the next explicit write.
     */
    private fun enableGoogleSyncRow(check: Boolean) {
        isGoogleSyncEnabled = check
        isGoogleSyncRowEnabled = true
        updateUiState()
    }

    private fun requestPermissionsActivityContract() {
        // Its result arrives in the callback registered in onCreate.
        requestPermissions.launch(permissions)
    }

    private suspend fun hasAllPermissions(permissions: Set<String>): Boolean {
        // A null client, a null controller or a missing grant all collapse to false, so an
        // unavailable Health Connect reads as not permitted.
        return healthConnectClient?.permissionController?.getGrantedPermissions()
            ?.containsAll(permissions) ?: false
    }

    private fun showUnsupportedDialog() {
        val icon = R.drawable.ic_alert_red
        val title = resources.getString(CommonsR.string.STEP_COUNTER_ERROR_NOT_SUPPORTED)
        val description =
            resources.getString(CommonsR.string.STEP_COUNTER_ERROR_NOT_SUPPORTED_DESCRIPTION)
        // No button and an empty action, so pendingAlertAction becomes null and this alert stays
        // until some later state change replaces it.
        updateAlertDialog(
            icon = icon,
            title = title,
            description = description,
            showButton = false
        ) {}
    }

    private fun checkGoogleHealthSDKStatus() {
        isGoogleHealthInstalled = requireContext().isAppInstalled(providerPackageName)
        // Only the three listed status values select a branch; any other value leaves the state
        // unchanged.
        when (HealthConnectClient.getSdkStatus(requireActivity())) {
            HealthConnectClient.SDK_UNAVAILABLE -> {
                // The local flag reaches the preferences in onPause. A device that was switched
                // on is switched off again.
                if (isStepCounterEnabled && device is CoreDevice && (device as CoreDevice).supportsStepCounter) {
                    isStepCounterEnabled = false
                    (device as CoreDevice).stepCounter = SbDeviceControl.off
                    sendDeviceSettingsToCore()
                }
                // Cleared again outside the condition, so the flag ends false even when the device
                // is not a supporting CoreDevice.
                isStepCounterEnabled = false
                disableGoogleSyncRow()
                showUnsupportedDialog()
                updateLog("This is device is not supported for some reasons, SDK and APP both unavailable, version = ${Build.VERSION.RELEASE}")
            }

            HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> {
                // the provider app has to be installed or updated first
                disableGoogleSyncRow()
                updateLog("SDK is not available and android SDK is : ${Build.VERSION.RELEASE}")
                showGoogleHealthAppMissingDialog()
            }

            HealthConnectClient.SDK_AVAILABLE -> {
                updateLog("SDK is available and android SDK is : ${Build.VERSION.RELEASE}")
                // Without permissions the row is disabled and the permission alert shown; with
                // them the alert is hidden and checkGoogleSync enables the row.
                if (isGoogleHealthPermissionsGranted.not()) {
                    disableGoogleSyncRow()
                    showPermissionDialog()
                } else {
                    hideAlertDialog()
                    checkGoogleSync()
                }
            }
        }
    }

    private fun showGoogleHealthAppMissingDialog() {
        val icon = R.drawable.ic_alert_red
        val title = resources.getString(CommonsR.string.STEP_COUNTER_ERROR_APP_MISSING)
        val description = resources.getString(CommonsR.string.STEP_COUNTER_ERROR_APP_MISSING_DESCRIPTION)
        val btnText =
            resources.getString(CommonsR.string.STEP_COUNTER_ERROR_APP_MISSING_BUTTON_TEXT)
        updateAlertDialog(
            icon = icon,
            title = title,
            description = description,
            btnText = btnText,
            showButton = true,
            onClickedActionButton = ::installGoogleHealthApp
        )
    }

    private fun showPermissionDialog() {
        val icon = R.drawable.ic_step_counter_heart
        val title = resources.getString(CommonsR.string.STEP_COUNTER_GOOGLE_HEALTH_PERMISSION)
        val description =
            resources.getString(CommonsR.string.STEP_COUNTER_GOOGLE_HEALTH_PERMISSIOIN_DESCRIPTION)
        val btnText =
            resources.getString(CommonsR.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_BUTTON_TITLE)
        // The trailing lambda becomes pendingAlertAction and runs when the alert button is
        // pressed.
        updateAlertDialog(
            icon = icon,
            title = title,
            description = description,
            btnText = btnText,
            showButton = true
        ) {

            if (isAndroid14OrHigher()) {
                // android api 34 or higher, use the permission contract
                requestPermissionsActivityContract()
            } else {
                // android api 33 or lower, open the Health Connect settings
                val intent =
                    Intent().apply {
                        action = HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS
                    }
                // Permissions granted in that screen are noticed only by the permission query in
                // the next onResume.
                startActivity(intent)
            }
        }
    }

    private fun isAndroid14OrHigher(): Boolean {
        // Also used by checkIfGoogleHealthAvailable, which treats API 34 or higher as available
        // without the separate provider app.
        return Build.VERSION.SDK_INT >= 34
    }

    private fun updateAlertDialog(
        icon: Int,
        title: String,
        description: String,
        btnText: String? = null,
        showButton: Boolean = true,
        onClickedActionButton: () -> Unit
    ) {
        // The action is kept only when a button is shown, so a button-less alert leaves nothing
        // for handleAlertButtonClick to run.
        pendingAlertAction = if (showButton) onClickedActionButton else null
        updateUiState(
            StepCounterAlertUiState(
                iconRes = icon,
                title = title,
                description = description,
                buttonText = if (showButton) btnText else null
            )
        )
    }

    private fun hideAlertDialog() {
        // Clears the action together with the alert, so a later button click does nothing.
        pendingAlertAction = null
        updateUiState(alert = null)
    }

    /**
     * Flags of 0 request no extra package details, since only whether the package exists matters
     * here.
     */
    private fun Context.isAppInstalled(packageName: String) = try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private fun installGoogleHealthApp() {
        // Builds a store link with the provider's package id and an encoded url parameter.
        val uri = "market://details?" +
            "id=$providerPackageName" +
            "&url=healthconnect%3A%2F%2Fonboarding"
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // Limits the intent to that one package; if no activity there handles it,
            // startActivity throws ActivityNotFoundException.
            setPackage("com.android.vending")
            data = Uri.parse(uri)
            putExtra("overlay", true)
            putExtra("callerId", requireActivity().packageName)
        }
        startActivity(intent)
    }

    /**
     * All status messages go through here as debug log lines; none are shown to the user.
     */
    private fun updateLog(textToAdd: String) {
        Log.d("MC_", textToAdd)
    }

    private fun checkIfGoogleHealthAvailable(): Boolean {
        // Refreshes isGoogleHealthInstalled on each call, including every read of
        // healthConnectClient.
        isGoogleHealthInstalled = requireContext().isAppInstalled(providerPackageName)
        // True on API 34 or higher whatever the app state, and on lower levels only when the
        // provider package is installed; for example, API 33 without the package gives false, and
        // then a null client.
        return isAndroid14OrHigher() || isGoogleHealthInstalled
    }
}
