/*
 * Drives a firmware update for a device: it takes the target device and firmware zip path from the
 * launch intent or saved state, switches the device into its update mode, finds it again with a
 * native BLE scan and hands it to the DFU library's background service. Progress and result
 * callbacks from that service are mapped onto the shared DfuViewModel state, which the fragments
 * observe. Results that arrive while the screen is paused are held in two fields and shown in
 * onResume. A 30-second handler timeout ends the attempt if the device is never found, and a
 * successful state cannot be overwritten afterwards.
 */
package com.fendebex.pulse.ui.dfu

import android.Manifest
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.view.MenuItem

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.fendebex.bluetooth.dfu.events.DfuEventsHub
import com.fendebex.commons.R
import com.fendebex.commons.constants.SbTransactionAnimationType
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.FileUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.VersionUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.devices.SbDevice
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.services.CoreDfuService
import com.fendebex.pulse.services.reconnectToDeviceAfterDfu
import com.fendebex.pulse.services.tryPrepareForCoreNativeDfuScan
import com.fendebex.pulse.ui.dfu.enums.DfuStateEnum
import com.fendebex.pulse.ui.dfu.enums.DfuStepEnum
import com.fendebex.pulse.ui.dfu.fragments.DeviceFirmwareCheckFragment
import com.fendebex.pulse.utilities.permissions.DefaultSbPermissionCompletionListener
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils

import java.io.File
import java.util.UUID

import kotlinx.coroutines.launch

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

class CoreDfuActivity : BaseDfuActivity() {

    /**
     * Tracks whether the activity is between onResume and onPause. Callbacks check it to choose
     * between showing a result now and holding it for onResume.
     */
    private var isActivityResumed = false
    /**
     * Set when the transfer finishes while the activity is paused. onResume then runs the
     * completion work and clears the flag.
     */
    private var isDfuCompleted = false
    /**
     * Pending error string resource to show on the next onResume. It holds NO_DFU_ERROR_AT_ALL
     * when nothing is pending.
     */
    private var dfuErrorMessageId = NO_DFU_ERROR_AT_ALL

    /**
     * Non-null only while a native scan is running. Its presence blocks a second scan from
     * starting, and the same object must be passed to stopScan.
     */
    private var nativeDfuScanCallback: ScanCallback? = null
    override var currentStep = DfuStepEnum.STEP_DFU_CHANGE_LOG

    /**
     * Bluetooth device found in update mode, either by the native scan or by a DfuReadyEvent.
     * buildDfuServiceInitiator reads it when the transfer starts.
     */
    private var selectedDevice: BluetoothDevice? = null

    /**
     * Receives the DFU service's lifecycle callbacks once onCreate registers it, and translates
     * each one into a DfuStateEnum. Every write goes through setDfuStateInViewModel, so no
     * callback can undo DONE_SUCCEEDED.
     */
    private val dfuProgressListener = object : DfuProgressListenerAdapter() {
        override fun onDeviceConnecting(deviceAddress: String) {
            SbLog.log(TAG, "DFU Connecting")
            setDfuStateInViewModel(DfuStateEnum.CONNECTING_OR_BONDING)
        }

        override fun onDfuProcessStarting(deviceAddress: String) {
            SbLog.log(TAG, "DFU Starting")
            setDfuStateInViewModel(DfuStateEnum.STARTING)
        }

        override fun onEnablingDfuMode(deviceAddress: String) {
            SbLog.log(TAG, "DFU Enabling DFU Mode")
        }

        override fun onFirmwareValidating(deviceAddress: String) {
            SbLog.log(TAG, "DFU Validating")
            setDfuStateInViewModel(DfuStateEnum.FINISHING_UP)
        }

        override fun onDeviceDisconnecting(deviceAddress: String) {
            SbLog.log(TAG, "DFU Disconnecting")
            setDfuStateInViewModel(DfuStateEnum.DISCONNECTING_FROM_DFU)
        }

        override fun onDfuCompleted(deviceAddress: String) {
            SbLog.log(TAG, "DFU Completed")
            if (isActivityResumed) {
                // Posting needs a Looper on the calling thread. If there is none, the delayed
                // completion work is skipped.
                Looper.myLooper()?.let {
                    Handler(it).postDelayed({
                        onTransferCompleted()
                        cancelDfuNotification()
                    }, DELAY_BEFORE_CANCELING_NOTIFICATION)
                }
            } else {
                // Deferred completion: onResume calls onTransferCompleted and cancels the
                // notification.
                isDfuCompleted = true
            }

            // The state becomes DONE_SUCCEEDED whether the completion work ran now or was
            // deferred.
            setDfuStateInViewModel(DfuStateEnum.DONE_SUCCEEDED)
        }

        override fun onDfuAborted(deviceAddress: String) {
            Looper.myLooper()?.let {
                Handler(it).postDelayed({
                    SbLog.log(TAG, "Aborted")
                    cancelDfuNotification()
                }, DELAY_BEFORE_CANCELING_NOTIFICATION)
            }

            setDfuStateInViewModel(DfuStateEnum.DONE_FAILED)
        }

        override fun onProgressChanged(
            deviceAddress: String,
            percent: Int,
            speed: Float,
            avgSpeed: Float,
            currentPart: Int,
            partsTotal: Int
        ) {
            SbLog.log(
                TAG,
                "DFU progress changed: $percent%, $speed speeds, avgSpeed: $avgSpeed, part $currentPart out of $partsTotal"
            )
            // The percentage goes to the view model as is, while the reported speed is the average
            // speed scaled by 0.976.
            viewModel.transmissionPercentage.value = percent
            viewModel.transmissionSpeed.value = 0.976f * avgSpeed

            // Moves the state forward to TRANSFERRING_FILE only from an earlier state. A later
            // state, such as FINISHING_UP, is never moved back. If the state is null, nothing
            // changes.
            viewModel.dfuState.value?.let {
                if (it.ordinal < DfuStateEnum.TRANSFERRING_FILE.ordinal) setDfuStateInViewModel(
                    DfuStateEnum.TRANSFERRING_FILE
                )
            }
        }

        override fun onError(deviceAddress: String, error: Int, errorCode: Int, message: String) {
            SbLog.loge(TAG, "error: $error, type: $errorCode, message: $message")
            // A blank message maps to null, so no error text is stored or shown later.
            val errorToDisplay = sanitizeNordicErrorMessage(message, errorCode)
            if (isActivityResumed) {
                showDfuErrorMessage(errorToDisplay)
                Handler(Looper.getMainLooper()).postDelayed(
                    { cancelDfuNotification() }, DELAY_BEFORE_CANCELING_NOTIFICATION
                )
            } else {
                // While paused, the error is stored for onResume. A null mapping stores the
                // "nothing pending" value instead.
                dfuErrorMessageId = errorToDisplay ?: NO_DFU_ERROR_AT_ALL
            }

            setDfuStateInViewModel(DfuStateEnum.DONE_FAILED)
        }
    }

    override fun obtainDfuViewModel() = obtainViewModel(this, DfuViewModel::class.java)

    override fun subscribeToModel(viewModel: DfuViewModel) {
        super.subscribeToModel(viewModel)
        // Runs after the base subscription and marks this update flow as started from settings.
        viewModel.fromSettings.value = true
    }

    private fun isDfuBaseServiceRunning(): Boolean {
        return ContextUtils.isServiceRunning(applicationContext, CoreDfuService::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applies the theme before super.onCreate so that the views built during creation use it.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)

        SbLog.log(TAG, "Initializing the Core DFU Activity")

        val viewModel = obtainDfuViewModel()
        // Launch extras fill the view model first. The saved-state block further down can then
        // overwrite the device and the file path.
        intent?.extras?.let { bundle ->
            SbLog.log(TAG, "Setting ViewModel values from intent")
            viewModel.apply {
                this.deviceToUpgrade.value = bundle.getParcelable("DEVICE_TO_UPGRADE")
                this.firmwareParseObject.value = bundle.getParcelable("PARSE_OBJECT")
                this.firmwareComparison.value =
                    bundle.getInt("FIRMWARE_COMPARISON")

                resolveFirmwareFilePath(bundle.getString(DATA_FILE_PATH))?.let { filePath ->
                    this.filePath.value = filePath
                }
            }
        }

        // A device already in recovery mode skips straight to the updating step. This must run
        // before the fragment is chosen from currentStep.
        seedRecoveryModeStepIfNeeded(viewModel)
        subscribeToModel(viewModel)

        // No fragment for the current step means there is nothing to show, so the activity closes.
        val newFragmentToShow = viewModel.newCurrentFragment()

        if (newFragmentToShow != null) {
            navigateToFragment(newFragmentToShow)
        } else {
            finish()
        }

        // Restores the values saved in onSaveInstanceState. A stored success flag, or a current
        // step of STEP_DFU_SUCCESS, marks the transfer as completed so that onResume finishes it.
        savedInstanceState?.let { bundle ->
            SbLog.log(TAG, "Restoring ViewModel values from saved instance state")
            this@CoreDfuActivity.viewModel.apply {
                deviceToUpgrade.value = bundle.getParcelable(DATA_DEVICE)
                isDfuCompleted = bundle.getBoolean(DATA_DFU_COMPLETED) ||
                        this.currentStep.value == DfuStepEnum.STEP_DFU_SUCCESS

                dfuErrorMessageId = bundle.getInt(DATA_DFU_ERROR)
                resolveFirmwareFilePath(bundle.getString(DATA_FILE_PATH))?.let { filePath ->
                    this.filePath.value = filePath
                }
                SbLog.log(
                    TAG,
                    "We have the path in the CoreDFU Activity ${this.filePath.value.toString()}"
                )
            }
        }

        if (VersionUtils.isOreoOrUp()) {
            // On Oreo and later, notifications need a channel, so one is created before the DFU
            // service can post.
            DfuServiceInitiator.createDfuNotificationChannel(this)
        }

        // Registered here and unregistered in onDestroy, so callbacks arrive for the whole life of
        // the activity.
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener)
        DfuEventsHub.observeDfuReady(this) {
            // Clears the replayed ready event so that a later observer does not act on the same
            // event again.
            DfuEventsHub.clearDfuReadyReplayCache()
            onDfuReady(it)
        }
        lifecycleScope.launch {
            // Collects connected-device snapshots only while the activity is at least STARTED, and
            // stops in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                DeviceEventHub.connectedDevicesSnapshotEvents.collect {
                    applyConnectedDevicesSnapshot(it)
                }
            }
        }
    }

    override fun onSbServiceConnected() {
        // Checks recovery mode again once the main service is bound, since the device info may
        // have changed since onCreate.
        seedRecoveryModeStepIfNeeded(viewModel)
    }

    private fun seedRecoveryModeStepIfNeeded(viewModel: DfuViewModel) {
        // Does nothing when there is no device or the device is not in recovery mode.
        val deviceToUpgrade = viewModel.deviceToUpgrade.value ?: return
        if (!deviceToUpgrade.isInRecoveryMode) return

        // Sets the step in both the view model and the activity's own override so that the two
        // agree.
        viewModel.currentStep.value = DfuStepEnum.STEP_DFU_UPDATING
        currentStep = DfuStepEnum.STEP_DFU_UPDATING
    }

    override fun onResume() {
        super.onResume()
        isActivityResumed = true

        // Replays a completion that arrived while paused.
        if (isDfuCompleted) {
            onTransferCompleted()
        }

        if (dfuErrorMessageId != NO_DFU_ERROR_AT_ALL) {
            showDfuErrorMessage(dfuErrorMessageId)
        }

        // Once a pending result has been shown, cancels the notification and resets both markers
        // so the result is not replayed on the next resume.
        if (isDfuCompleted || dfuErrorMessageId != NO_DFU_ERROR_AT_ALL) {
            cancelDfuNotification()
            isDfuCompleted = false
            dfuErrorMessageId = NO_DFU_ERROR_AT_ALL
        }
    }

    override fun onStart() {
        super.onStart()
        // Checks the connection permissions on every start. On failure, the update is marked
        // failed and a missing-permission message is shown.
        SbPermissionUtils.checkAllPermissionsForConnectingAnSbDevice(
            this,
            object : DefaultSbPermissionCompletionListener(this) {
                override fun onError(ex: Exception) {
                    super.onError(ex)
                    this@CoreDfuActivity.setDfuStateInViewModel(DfuStateEnum.DONE_FAILED)
                    this@CoreDfuActivity.showDfuErrorMessage(R.string.PERMISSION_MISSING)
                }
            },
            false
        )
    }

    override fun onPause() {
        super.onPause()
        isActivityResumed = false
    }

    override fun onDestroy() {
        super.onDestroy()
        stopNativeCoreDfuScan()
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener)
    }

    /**
     * Saves the four values that onCreate restores, under the same keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        SbLog.log(TAG, "Saving instance state")
        outState.apply {
            putString(DATA_FILE_PATH, viewModel.filePath.value)
            putParcelable(DATA_DEVICE, viewModel.deviceToUpgrade.value)
            putBoolean(DATA_DFU_COMPLETED, isDfuCompleted)
            putInt(DATA_DFU_ERROR, dfuErrorMessageId)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button goes through the same step-back logic as the system back button,
        // then falls through to the default handling.
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        navigateToPreviousScreen()
    }

    private fun navigateToPreviousScreen() {
        val currentFragment =
            supportFragmentManager.findFragmentById(com.fendebex.pulse.R.id.setupFragmentHolder)

        // While the firmware check fragment is updating, that fragment handles back itself.
        if (currentFragment is DeviceFirmwareCheckFragment && currentFragment.isUpdatingFirmware()) {
            currentFragment.onBack()
        } else {
            // From the updating step, back goes to STEP_DFU_KEEP_CLOSE. Otherwise it goes one
            // ordinal back; for example, step ordinal 3 becomes fromInt(2). A null step uses
            // fromInt(0).
            viewModel.currentStep.value =
                when (viewModel.currentStep.value) {
                    DfuStepEnum.STEP_DFU_UPDATING -> DfuStepEnum.STEP_DFU_KEEP_CLOSE
                    else -> DfuStepEnum.fromInt(viewModel.currentStep.value?.let { it.ordinal - 1 }
                        ?: 0)
                }
        }
    }

    override fun navigateToFragment(
        fragment: Fragment,
        animation: SbTransactionAnimationType
    ) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()

        // FORWARD slides the new screen in from the right, and BACKWARD uses the same four
        // animations in mirrored order. NONE adds no animation.
        when (animation) {
            SbTransactionAnimationType.NONE -> {}

            SbTransactionAnimationType.FORWARD -> transaction.setCustomAnimations(
                com.fendebex.commons.R.anim.slide_in_right,
                com.fendebex.commons.R.anim.slide_out_left,
                com.fendebex.pulse.R.anim.slide_in_left,
                com.fendebex.pulse.R.anim.slide_out_right
            )

            SbTransactionAnimationType.BACKWARD -> transaction.setCustomAnimations(
                com.fendebex.pulse.R.anim.slide_in_left,
                com.fendebex.pulse.R.anim.slide_out_right,
                com.fendebex.commons.R.anim.slide_in_right,
                com.fendebex.commons.R.anim.slide_out_left
            )
        }

        // Replaces whatever fragment sits in setupFragmentHolder, so only one step screen is shown
        // at a time.
        transaction.replace(com.fendebex.pulse.R.id.setupFragmentHolder, fragment).commit()
    }

    override fun navigateToPreDfuScreen() {
        // Removes any leftover DFU notification before closing, since the activity is finishing.
        cancelDfuNotification()
        finish()
    }

    /**
     * Looks up the upgrading device by MAC address in the snapshot. With no device set, the lookup
     * key is an empty string.
     */
    internal fun applyConnectedDevicesSnapshot(
        payload: DeviceEventHub.ConnectedDevicesSnapshotPayload
    ) {
        viewModel.deviceToUpgrade.apply {
            val updatedDevice =
                payload.devices[value?.macAddress ?: ""]
            // If the device is not in the snapshot, its connectionState is set to 0 and the same
            // object is assigned back through the setter. If the snapshot has a fresh copy, that
            // copy replaces the stored one.
            if (updatedDevice == null) {
                value?.connectionState = 0
                value = value
            } else {
                value = updatedDevice
            }
        }
    }

    override fun onDeviceDisconnected(payload: DeviceEventHub.DisconnectionPayload) {
        super.onDeviceDisconnected(payload)
        // Ignore disconnection events that are not for the DFU-upgrading device.
        if (payload.macAddress != viewModel.deviceToUpgrade.value?.macAddress) {
            return
        }

        val dfuState = viewModel.dfuState.value
        // Disconnections are expected once the switch to DFU mode has begun.
        if (dfuState != null && dfuState.ordinal >= DfuStateEnum.CHANGING_TO_DFU_MODE.ordinal) {
            return
        }

        // An unexpected disconnection before the update-mode switch moves the flow to the
        // close-activity step.
        viewModel.currentStep.value = DfuStepEnum.STEP_DFU_CLOSE_ACTIVITY
    }

    private fun onDfuReady(event: DfuEventsHub.DfuReadyEvent) {
        SbLog.logi(TAG, "Received DfuReadyEvent")
        // A null state counts as ordinal 0, so the event is accepted.
        val currentState = viewModel.dfuState.value?.ordinal ?: 0
        // Takes the event only before the device is connected, or after a failure so that a retry
        // can start. For example, during TRANSFERRING_FILE the event is logged and dropped.
        if (currentState >= DfuStateEnum.CONNECTED_AND_BONDED.ordinal &&
            currentState != DfuStateEnum.DONE_FAILED.ordinal
        ) {
            SbLog.logw(TAG, "Received DfuReadyEvent when it was not required. State: $currentState")
            return
        }

        // Cancels the pending 30-second connection timeout, because the device has been reached.
        scanTimeoutHandler.removeCallbacksAndMessages(null)
        val bluetoothDevice = event.bluetoothDevice
        if (bluetoothDevice == null) {
            SbLog.loge(TAG, "Can't start the DFU transmission with a null device!")
            return
        }

        SbLog.log(TAG, "DFU Device Connected")
        selectedDevice = bluetoothDevice
        // State and selected device are both set before the transfer starts, because the initiator
        // reads selectedDevice.
        setDfuStateInViewModel(DfuStateEnum.CONNECTED_AND_BONDED)
        startDfuTransmission()
    }

    override fun onConnectAfterDfuRequested(sbDevice: SbDevice?) {
        // Stores the device even when it is null. A reconnection is requested only when both the
        // device and the main service exist, with a 2000 ms delay.
        viewModel.deviceToUpgrade.value = sbDevice
        sbDevice?.let { device ->
            mainService?.let { mainService ->
                mainService.reconnectToDeviceAfterDfu(
                    macAddress = device.macAddress,
                    delayMs = 2000,
                )
            }
        }
    }

    /**
    Core devices in bootloader mode are looked for with a native BLE scan instead of the standard scan flow.
    If nothing is found in time, the timeout path shows the error UI. */
    override fun onConnectToDfuMode(sbDevice: SbDevice?) {
        // Falls back to the stored device, and returns when neither a parameter nor a stored
        // device exists.
        val currentDevice = sbDevice ?: viewModel.deviceToUpgrade.value ?: return
        viewModel.deviceToUpgrade.value = currentDevice
        // A scan that is already running means a previous call is in progress.
        if (nativeDfuScanCallback != null) return
        val service = mainService
        // Without a bound main service, the native path cannot prepare the device, so the base
        // class flow is used.
        if (!isMainServiceBound() || service == null) {
            super.onConnectToDfuMode(currentDevice)
            return
        }

        // Written directly rather than through setDfuStateInViewModel, so this overwrite applies
        // in any prior state.
        viewModel.dfuState.value = DfuStateEnum.CONNECTING_OR_BONDING
        // Asks the main service to prepare the device for the native scan. A false result ends the
        // attempt as failed, with no scan and no timeout.
        val didStartDisconnect = service.tryPrepareForCoreNativeDfuScan(currentDevice.macAddress)
        if (!didStartDisconnect) {
            setDfuStateInViewModel(DfuStateEnum.DONE_FAILED)
            return
        }

        // The scan starts one second later on the main thread. The 30-second timeout is armed
        // right away.
        Handler(Looper.getMainLooper()).postDelayed({
            startNativeCoreDfuScan()
        }, 1000L)

        startConnectionVerificationTimeout()
    }

    override fun onDfuEnterBootloaderEvent(event: DfuEventsHub.DfuEnterBootloaderEvent) {
        // Ignore duplicate or failed bootloader events once the DFU handshake is underway.
        val shouldConnectToDfuMode = event.wasSuccess && shouldStartDfuConnection()
        super.onDfuEnterBootloaderEvent(event)
        if (!shouldConnectToDfuMode) {
            SbLog.log(
                TAG,
                "Ignoring duplicate or failed bootloader event. State: " +
                    viewModel.dfuState.value.toString()
            )
            return
        }
        onConnectToDfuMode(viewModel.deviceToUpgrade.value)
    }

    override fun onDisconnectFromDfu(macAddress: String?) {
        // Stops any scan first. The running DFU service is aborted unless the transfer already
        // succeeded, and then the base disconnection logic runs.
        stopNativeCoreDfuScan()
        val isDfuSuccessful = viewModel.dfuState.value?.ordinal == DfuStateEnum.DONE_SUCCEEDED.ordinal
        if (isDfuBaseServiceRunning() && !isDfuSuccessful) {
            abortDfuService()
        }
        super.onDisconnectFromDfu(macAddress)
    }

    /**
     * DONE_SUCCEEDED is terminal. For example, a late onDfuAborted that tries to set DONE_FAILED
     * after success is ignored.
     */
    internal fun setDfuStateInViewModel(dfuState: DfuStateEnum) {
        if (viewModel.dfuState.value != DfuStateEnum.DONE_SUCCEEDED) {
            viewModel.dfuState.value = dfuState
        }
    }

    /**
     * True when no state exists yet, when the state is earlier than CONNECTING_OR_BONDING, or
     * after DONE_FAILED, so that a failed attempt can be retried.
     */
    private fun shouldStartDfuConnection(): Boolean {
        val currentState = viewModel.dfuState.value
        return currentState == null ||
            currentState.ordinal < DfuStateEnum.CONNECTING_OR_BONDING.ordinal ||
            currentState == DfuStateEnum.DONE_FAILED
    }

    private fun startDfuTransmission() {
        // Never starts a second DFU service while one is running. If the initiator cannot be
        // built, nothing starts.
        if (isDfuBaseServiceRunning()) return
        buildDfuServiceInitiator(selectedDevice)?.start(
            applicationContext,
            CoreDfuService::class.java,
        )
    }

    // Scans natively for a device advertising the Core DFU service.
    private fun startNativeCoreDfuScan() {
        // Returns without scanning when a scan is already running or a required permission is
        // missing. The missing permission is only logged.
        if (nativeDfuScanCallback != null || !hasNativeDfuScanPermissions()) return

        val scanner = bluetoothAdapter()?.getBluetoothLeScanner()
        if (scanner == null) {
            SbLog.loge(TAG, "Core DFU scanner unavailable")
            // With no LE scanner, for example when there is no adapter, the attempt ends as failed
            // at once.
            markDfuConnectionFailed()
            return
        }

        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                result?.let { handleNativeCoreDfuScanResult(it) }
            }

            override fun onBatchScanResults(results: MutableList<ScanResult>?) {
                results?.forEach { handleNativeCoreDfuScanResult(it) }
            }

            override fun onScanFailed(errorCode: Int) {
                SbLog.loge(TAG, "Core DFU scan failed: $errorCode")
                // Clears the field before marking failure, so stopNativeCoreDfuScan does not call
                // stopScan on a scan that already failed.
                nativeDfuScanCallback = null
                markDfuConnectionFailed()
            }
        }

        // Stored before startScan so that any result handler or stop call can find and stop this
        // scan.
        nativeDfuScanCallback = callback

        // Filters by service UUID at the Bluetooth stack level, so only devices advertising that
        // UUID are delivered.
        val filters = listOf(
            ScanFilter.Builder()
                .setServiceUuid(ParcelUuid(CORE_DFU_SERVICE_UUID))
                .build()
        )

        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()

        SbLog.log(TAG, "Starting Core DFU native scan")
        scanner.startScan(filters, settings, callback)
    }

    private fun stopNativeCoreDfuScan() {
        // Clears the field before stopping, so repeated calls do nothing.
        val callback = nativeDfuScanCallback ?: return
        nativeDfuScanCallback = null
        bluetoothAdapter()?.bluetoothLeScanner?.stopScan(callback)
    }

    private fun handleNativeCoreDfuScanResult(result: ScanResult) {
        // Matches either the service UUID or a device name containing "Fendebex Update",
        // ignoring case. A name from the scan record is preferred over the device's own name.
        val serviceUuids = result.scanRecord?.serviceUuids.orEmpty()
        val deviceName = result.scanRecord?.deviceName ?: result.device?.name
        val matchesServiceUuid = serviceUuids.contains(ParcelUuid(CORE_DFU_SERVICE_UUID))
        val matchesName =
            deviceName?.contains("Fendebex Update", ignoreCase = true) == true
        if (!matchesServiceUuid && !matchesName) return

        // Once the update has succeeded, later matches are ignored so that a second transfer does
        // not start.
        if (viewModel.dfuState.value == DfuStateEnum.DONE_SUCCEEDED) return

        SbLog.log(
            TAG,
            "Core DFU scan found ${result.device.address} name=$deviceName services=$serviceUuids"
        )

        // Stops scanning and cancels the connection timeout before handing the device to the DFU
        // service.
        stopNativeCoreDfuScan()
        scanTimeoutHandler.removeCallbacksAndMessages(null)
        selectedDevice = result.device
        setDfuStateInViewModel(DfuStateEnum.CONNECTED_AND_BONDED)
        startDfuTransmission()
    }

    private fun hasNativeDfuScanPermissions(): Boolean {
        // Below Android S, BLE scanning needs fine location. From S on, it needs both
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            val hasLocationPermission =
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                ) == PackageManager.PERMISSION_GRANTED

            if (!hasLocationPermission) {
                SbLog.loge(TAG, "Core DFU scan missing location permission")
            }

            return hasLocationPermission
        }

        val hasScanPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) ==
                PackageManager.PERMISSION_GRANTED
        val hasConnectPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) ==
                PackageManager.PERMISSION_GRANTED

        if (!hasScanPermission || !hasConnectPermission) {
            SbLog.loge(TAG, "Core DFU scan missing Bluetooth permissions")
        }

        return hasScanPermission && hasConnectPermission
    }

    private fun bluetoothAdapter(): BluetoothAdapter? {
        // Returns null when the Bluetooth service is missing or is not a BluetoothManager.
        return (getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    }

    override fun startConnectionVerificationTimeout() {
        // Clears earlier callbacks so only one timeout is pending at a time.
        scanTimeoutHandler.removeCallbacksAndMessages(null)
        scanTimeoutHandler.postDelayed({
            // When the timer fires, only CHANGING_TO_DFU_MODE and CONNECTING_OR_BONDING count as
            // stuck. For example, TRANSFERRING_FILE or a null state leaves the timeout without
            // effect.
            val currentState = viewModel.dfuState.value ?: return@postDelayed
            val errorMessageRes =
                when (currentState) {
                    DfuStateEnum.CHANGING_TO_DFU_MODE,
                    DfuStateEnum.CONNECTING_OR_BONDING,
                    -> R.string.BLUETOOTH_ERROR_FOTA_GENERAL_CONNECTION_TITLE
                    else -> null
                }

            // The failure is marked at once, and the message is shown now or held for onResume.
            if (errorMessageRes != null) {
                markDfuConnectionFailed()
                if (isActivityResumed) {
                    showDfuErrorMessage(errorMessageRes)
                } else {
                    dfuErrorMessageId = errorMessageRes
                }
            }
        }, 30000L)
    }

    /**
     * Stops the scan, marks the update failed, and calls the base disconnection directly. This
     * skips this class's override, so the DFU service abort broadcast is not sent from here.
     */
    private fun markDfuConnectionFailed() {
        stopNativeCoreDfuScan()
        setDfuStateInViewModel(DfuStateEnum.DONE_FAILED)
        val macAddress = viewModel.deviceToUpgrade.value?.macAddress ?: return
        // When no device is stored, the state is still failed, but the base disconnection is
        // skipped.
        super.onDisconnectFromDfu(macAddress)
    }

    private fun abortDfuService() {
        SbLog.logi(TAG, "abortDfuService() called")

        // The DFU library's local broadcast action for the service, with action extra value 2.
        val bundle = Bundle().apply {
            putInt(
                "no.nordicsemi.android.dfu.extra.EXTRA_ACTION",
                2
            )
        }

        ContextUtils.createIntentAndBroadcastLocally(
            applicationContext,
            "no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION",
            bundle,
            null
        )
    }

    private fun buildDfuServiceInitiator(device: BluetoothDevice?): DfuServiceInitiator? {
        val macAddress = device?.address

        // A missing device returns null without changing the state. Only file problems below also
        // mark the update failed.
        if (device == null || macAddress == null) {
            SbLog.loge(TAG, "Can't start the DfuServiceInitiator with a null device")
            return null
        }

        val filePath = viewModel.filePath.value
        // Rejects a null or blank path, for example one already cleared by onTransferCompleted.
        if (filePath.isNullOrBlank()) {
            SbLog.loge(TAG, "Can't start the DfuServiceInitiator with an empty filePath")
            setDfuStateInViewModel(DfuStateEnum.DONE_FAILED)
            return null
        }

        val firmwareFile = File(filePath)
        // The path must point to an existing regular file. A directory or a deleted zip fails
        // here.
        if (!firmwareFile.isFile) {
            SbLog.loge(
                TAG,
                "Can't start the DfuServiceInitiator because the firmware file does not exist: $filePath"
            )
            setDfuStateInViewModel(DfuStateEnum.DONE_FAILED)
            return null
        }

        // Retries up to MAX_DFU_ERROR_COUNT times, uses a packet receipt notification value of 12
        // and turns the service's own notification off. The zip is passed both as a file Uri and
        // as a path.
        return DfuServiceInitiator(macAddress)
            .setDeviceName(device.name)
            .setForceDfu(false)
            .setPacketsReceiptNotificationsValue(12)
            .setDisableNotification(true)
            .setNumberOfRetries(MAX_DFU_ERROR_COUNT)
            .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
            .setZip(Uri.fromFile(firmwareFile), filePath)
            .setScope(2)
    }

    private fun onTransferCompleted() {
        // Deletes the transferred zip. The deletion error is emitted only when the screen is
        // resumed to show it.
        if (FileUtils.deleteFileIfExists(viewModel.filePath.value)) {
            SbLog.log(TAG, "Success: Transfer completed and deleted the ZIP file")
        } else {
            SbLog.logw(TAG, "Transfer completed but file could not be deleted")
            if (isActivityResumed) {
                DfuEventsHub.emitDfuError(
                    R.string.BLUETOOTH_ERROR_FOTA_REMOVE_IMAGE_TITLE,
                    R.string.BLUETOOTH_ERROR_FOTA_REMOVE_IMAGE_MESSAGE
                )
            }
        }

        // The path is cleared whether or not the deletion worked, so a later transfer attempt
        // fails the path check.
        viewModel.filePath.value = ""
    }

    /**
     * Nordic exposes the same disconnection classes for multiple failure modes.
     * We refine the copy using the native DFU error code.
     */
    private fun sanitizeNordicErrorMessage(errorMessage: String, errorCode: Int): Int? {
        // A blank message yields null, which means no message is shown.
        if (errorMessage.isBlank()) return null

        // Substring checks come before the code check. For example, "GATT ERROR" gives the
        // interruption message whatever the code is, and an unmatched message with code 2 or 3
        // also gives that message. Any other code gives the general transmission message.
        return when {
            errorMessage.contains("BLUETOOTH ADAPTER DISABLED") ->
                R.string.ALERT_MESSAGE_BLUETOOTH_REQUIRED

            errorMessage.contains("GATT ERROR") ->
                R.string.BLUETOOTH_ERROR_FOTA_INTERRUPTION_ADDITIONAL_MESSAGE

            else -> when (errorCode) {
                2,
                3,
                ->
                    R.string.BLUETOOTH_ERROR_FOTA_INTERRUPTION_ADDITIONAL_MESSAGE

                else ->
                    R.string.BLUETOOTH_ERROR_FOTA_TRANSMISSION_MESSAGE
            }
        }
    }

    private fun cancelDfuNotification() {
        val manager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Cancels notification id 283. cancel on an id that is not showing has no effect.
        manager.cancel(283)
    }

    private fun resolveFirmwareFilePath(filePathExtra: String?): String? {
        // Returns null for a null or blank path, which leaves the view model's path unchanged.
        if (filePathExtra.isNullOrBlank()) return null

        val firmwareFile = File(filePathExtra)
        // Absolute paths are kept. A relative path such as "fw/update.zip" becomes
        // filesDir/fw/update.zip.
        if (firmwareFile.isAbsolute) return firmwareFile.path

        return File(applicationContext.filesDir, filePathExtra).path
    }

    companion object {
        /**
         * Key used both for the launch extra and for the saved instance state.
         */
        const val DATA_FILE_PATH = "file_path"
        const val RESULT_CLOSE_SETTINGS_AFTER_DFU = "close_settings_after_dfu"

        private const val DATA_DEVICE = "dfu_device"
        private const val DATA_DFU_COMPLETED = "dfu_completed"
        private const val DATA_DFU_ERROR = "dfu_error"

        /**
         * Passed to the initiator as its number of retries.
         */
        private const val MAX_DFU_ERROR_COUNT = 10
        /**
         * Delay in milliseconds before the DFU notification is cancelled after completion, abort
         * or error.
         */
        private const val DELAY_BEFORE_CANCELING_NOTIFICATION = 200L

        // Marks that no DFU error message is pending
        private const val NO_DFU_ERROR_AT_ALL = -1

        /**
         * Service UUID used both for the scan filter and for matching scan records.
         */
        private val CORE_DFU_SERVICE_UUID = UUID.fromString("0000FE59-0000-1000-8000-00805F9B34FB")
    }
}
