package com.fendebex.pulse.services

import android.telephony.PhoneStateListener
import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.pulse.bluetooth.nordic.NordicServiceConnectivityPolicy
import kotlinx.coroutines.launch

private const val NORDIC_SERVICE_CONNECTIVITY_LOG_TAG = "NordicServiceBLE"

private const val NORDIC_SETTINGS_FORGET_LOG_TAG = "NordicSettingsForget"

internal const val LEGACY_FIRST_CONNECTION_DEFAULT_DELAY_MILLIS = 500L

/**
 * 35 seconds.
 */
private const val STALE_BOND_CONNECTION_TIMEOUT_MILLIS = 35000L

/**
 * Top-level state, so one copy is shared by every MainService instance rather than kept per
 * service.
 */
private var dcPhoneStateListener: PhoneStateListener? = null

private var dcWasPreviouslyPlaying = false

private val dcPhoneCallListenerLock = Any()

// Connection failures that may point to a stale bond with the device.
private val STALE_BOND_FAILURE_CODES = setOf(
    BleFailureCode.CONNECTION_FAILED,
    BleFailureCode.CONNECTION_TIMEOUT,
    BleFailureCode.SERVICE_DISCOVERY_FAILED,
    BleFailureCode.SERVICE_NOT_FOUND,
    BleFailureCode.PROFILE_INITIALIZATION_FAILED,
)

fun MainService.scanSbDevices() {
    // Tied to the service's lifecycle scope, so the scan call is cancelled if the service is
    // destroyed first.
    lifecycleScope.launch {
        reportNordicServiceConnectivityResult(
            "scan_start",
            nordicDeviceController.startScan(
                NordicServiceConnectivityPolicy.newMainServiceScanOptions(),
            ),
        )
        // Runs after the result is reported, so observers see the state the scan attempt left
        // behind.
        publishCurrentNordicControllerState()
    }
}

fun MainService.restartScanSbDevices() {
    lifecycleScope.launch {
        reportNordicServiceConnectivityResult(
            "scan_restart",
            nordicDeviceController.restartScan(
                NordicServiceConnectivityPolicy.newMainServiceScanOptions(),
            ),
        )
        publishCurrentNordicControllerState()
    }
}

fun MainService.connectToDevice(macAddress: String) {
    // Any DFU manager is torn down before a connect attempt starts.
    destroyDfuManagerIfNeeded()
    launchNordicServiceConnection(macAddress = macAddress, reconnecting = false, operation = "connect")
}

fun MainService.reconnectToDevice(macAddress: String) {
    destroyDfuManagerIfNeeded()
    launchNordicServiceConnection(macAddress = macAddress, reconnecting = true, operation = "reconnect")
}
