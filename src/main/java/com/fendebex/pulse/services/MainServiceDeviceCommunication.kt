/*
 * Drives the app's Bluetooth wearables from MainService through extension functions: scanning,
 * connecting, disconnecting, powering off and forgetting devices through nordicDeviceController,
 * and sending metronome, haptic, colour, lock and settings commands through the
 * NordicWearableRuntime gateways. Each connection attempt is tracked in DeviceEventHub by the
 * token from beginConnectionAttempt, and it ends in a completion, a failure or a cancellation
 * reported against that token. Per-address pending, queued and transition jobs registered on
 * MainService order the work, so a connect requested during a teardown waits for it to finish.
 * Most commands launch on lifecycleScope and only log their gateway result. A phone-call pause
 * listener and first-use unlock and contact tuner helpers complete the file.
 */
package com.fendebex.pulse.services

import android.telephony.PhoneStateListener
import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.pulse.bluetooth.nordic.NordicServiceConnectivityPolicy
import kotlinx.coroutines.launch
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.devices.events.DeviceConnectionTransport
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceSessionPhase
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import android.os.Handler
import android.os.Looper
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.SbDevice
import java.util.Locale
import com.fendebex.devices.PulseDevice
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import com.fendebex.devices.events.DeviceEventHub.ConnectionAttemptFailureReason
import com.fendebex.devices.events.DeviceEventHub.ConnectionAttemptPhase
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import com.fendebex.pulse.data.model.singleton.DevicesInParseLiveData
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import android.util.Log
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.pulse.bluetooth.nordic.NordicDeviceSettingsCommandExecutionResult
import com.fendebex.pulse.bluetooth.nordic.NordicMetronomeCommandExecutionResult
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess
import com.fendebex.devices.InteractionLockAccess
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.constants.SbDeviceModality
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.pulse.bluetooth.nordic.NordicCoreSettingsIntentMapper
import android.media.RingtoneManager
import com.fendebex.devices.constants.WaveForms
import com.fendebex.pulse.bluetooth.nordic.NordicDeviceSettingsCommandRouteResult
import com.fendebex.pulse.bluetooth.nordic.NordicStepCounterCommandExecutionResult
import android.os.Bundle
import android.telephony.TelephonyManager
import com.fendebex.commons.util.ContextUtils
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.pulse.bluetooth.nordic.CoreFirstUseUnlockAppState
import java.util.Date
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

private const val NORDIC_SERVICE_CONNECTIVITY_LOG_TAG = "NordicServiceBLE"

private const val NORDIC_SETTINGS_FORGET_LOG_TAG = "NordicSettingsForget"

internal const val LEGACY_FIRST_CONNECTION_DEFAULT_DELAY_MILLIS = 500L

private const val STALE_BOND_CONNECTION_TIMEOUT_MILLIS = 35000L

/**
 * Listener installed by registerPhoneCallListener. It is non-null while registered, which makes a
 * second registration a no-op. It is read and replaced only inside the dcPhoneCallListenerLock
 * blocks.
 */
private var dcPhoneStateListener: PhoneStateListener? = null

/**
 * Set when the call listener paused a playing metronome on CALL_STATE_OFFHOOK. CALL_STATE_IDLE
 * resumes playback only while this is set, so a metronome that was already stopped before the call
 * stays stopped afterwards.
 */
private var dcWasPreviouslyPlaying = false

/**
 * Monitor for registerPhoneCallListener and unregisterPhoneCallListener, so the check and the
 * assignment of dcPhoneStateListener happen as one step.
 */
private val dcPhoneCallListenerLock = Any()

// Connection failures that may point to a stale bond with the device.
private val STALE_BOND_FAILURE_CODES = setOf(
    BleFailureCode.CONNECTION_FAILED,
    BleFailureCode.CONNECTION_TIMEOUT,
    BleFailureCode.SERVICE_DISCOVERY_FAILED,
    BleFailureCode.SERVICE_NOT_FOUND,
    BleFailureCode.PROFILE_INITIALIZATION_FAILED,
)

/**
 * Starts a scan with the main-service options in a coroutine. A failed result is logged as
 * operation scan_start, and publishCurrentNordicControllerState runs whether or not the scan
 * started.
 */
fun MainService.scanSbDevices() {
    lifecycleScope.launch {
        reportNordicServiceConnectivityResult(
            "scan_start",
            nordicDeviceController.startScan(
                NordicServiceConnectivityPolicy.newMainServiceScanOptions(),
            ),
        )
        publishCurrentNordicControllerState()
    }
}

/**
 * Same flow as scanSbDevices, except that it calls restartScan and logs a failure as operation
 * scan_restart.
 */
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

/**
 * Destroys any DFU manager first, then requests a first connect. Because reconnecting is false
 * here, a failure may carry stale-bond guidance and the stale-bond watchdog is armed.
 */
fun MainService.connectToDevice(macAddress: String) {
    destroyDfuManagerIfNeeded()
    launchNordicServiceConnection(service = this, macAddress = macAddress, reconnecting = false, operation = "connect")
}

/**
 * Same as connectToDevice, but reconnecting = true. The controller is told this is a reconnect,
 * stale-bond guidance is not offered, and the watchdog returns at once.
 */
fun MainService.reconnectToDevice(macAddress: String) {
    destroyDfuManagerIfNeeded()
    launchNordicServiceConnection(service = this, macAddress = macAddress, reconnecting = true, operation = "reconnect")
}

/**
 * Chooses one of four outcomes for a connect request. With a READY session, it only finishes a
 * dangling CONNECTING attempt. With an unfinished transition, it queues a lazy job that reruns
 * this function afterwards. With a connection already pending, it drops the request. Otherwise it
 * starts a new attempt. Each started path registers its job, begins a hub attempt, broadcasts
 * searching and stops the notification service before starting the job, so the token is stored
 * before the coroutine body can read it.
 */
private fun launchNordicServiceConnection(
    service: MainService,
    macAddress: String,
    reconnecting: Boolean,
    operation: String
) {
    val currentState = service.nordicDeviceController.state.value
    // A READY session for the same address, compared case-insensitively, means the link already
    // exists, so no new connection is made on this path.
    if (currentState.sessions.values.any { session ->
            session.address.equals(macAddress, ignoreCase = true) &&
                session.phase == NordicMainServiceDeviceSessionPhase.READY
        }
    ) {
        service.getDevice(macAddress)?.let { device ->
            if (device.connectionState == 4) {
                DeviceEventHub.connectionAttemptState(
                    macAddress,
                    DeviceConnectionTransport.NORDIC
                )?.takeIf { state ->
                    state.phase == DeviceEventHub.ConnectionAttemptPhase.CONNECTING
                }?.let { state ->
                    DeviceEventHub.completeConnectionAttempt(
                        macAddress,
                        state.attemptToken,
                        DeviceConnectionTransport.NORDIC
                    )
                }
                service.publishCurrentNordicConnectedSnapshot()
            }
        }
        return
    }
    // An unfinished transition job for this address makes the request wait. It is queued instead
    // of being started while that transition is still running.
    service.pendingNordicTransitionJob(macAddress)?.takeIf { !it.isCompleted }?.let { transitionJob ->
        var queuedAttemptToken = 0L
        // lateinit lets the finally block hand this job's own reference to
        // clearQueuedNordicConnection. The job is lazy, so the assignment finishes before the body
        // can run.
        lateinit var queuedJob: Job
        queuedJob = service.lifecycleScope.launch(start = CoroutineStart.LAZY) {
            try {
                // Suspends until the transition job completes. join also returns normally when
                // that job was cancelled rather than completed.
                transitionJob.join()
                // The whole decision is rerun from the top after the wait. The request is
                // therefore checked again against the sessions and pending jobs that the
                // transition left behind.
                if (isActive) {
                    launchNordicServiceConnection(
                        service = service,
                        macAddress = macAddress,
                        reconnecting = reconnecting,
                        operation = operation
                    )
                }
            } catch (cancel: CancellationException) {
                // A cancellation that arrives after the attempt was begun is reported as CANCELLED
                // against that token. The exception is then rethrown so the job still completes as
                // cancelled.
                if (queuedAttemptToken != 0L) {
                    emitNordicConnectionAttemptCancellation(
                        macAddress = macAddress,
                        attemptToken = queuedAttemptToken
                    )
                }
                throw cancel
            } finally {
                // Runs on every exit from the body and passes this job, so that only its own
                // queued registration is cleared.
                service.clearQueuedNordicConnection(
                    address = macAddress,
                    job = queuedJob
                )
            }
        }
        // If registration is refused, the lazy job is cancelled before it ever runs. Its try,
        // catch and finally blocks then never execute, and since no attempt was begun, nothing is
        // reported.
        if (!service.registerQueuedNordicConnection(macAddress, queuedJob)) {
            queuedJob.cancel()
            return
        }
        // The attempt is begun only after registration has succeeded. A refused request therefore
        // leaves no CONNECTING attempt in the hub.
        queuedAttemptToken = DeviceEventHub.beginConnectionAttempt(
            macAddress = macAddress,
            transport = DeviceConnectionTransport.NORDIC
        )
        service.broadcastSearching(
            macAddress = macAddress
        )
        SbNotificationBackgroundService.stopSbNotificationService(service.applicationContext)
        // Started last, after queuedAttemptToken has been assigned, so a later cancellation
        // reports the real token.
        queuedJob.start()
        return
    }

    // A connection job already registered for this address absorbs the request, and no second
    // connect is issued.
    if (service.hasPendingNordicConnection(macAddress)) {
        // When a transition is also pending, a new attempt is begun and immediately failed as
        // CANCELLED, so observers of this request still receive a terminal event.
        if (service.hasPendingNordicTransition(macAddress)) {
            val cancelledAttemptToken = DeviceEventHub.beginConnectionAttempt(
                macAddress = macAddress,
                transport = DeviceConnectionTransport.NORDIC
            )
            DeviceEventHub.emitConnectionAttemptFailure(
                macAddress = macAddress,
                reason = DeviceEventHub.ConnectionAttemptFailureReason.CANCELLED,
                transport = DeviceConnectionTransport.NORDIC,
                attemptToken = cancelledAttemptToken
            )
        }
        return
    }

    // Assigned from beginConnectionAttempt just before the lazy job starts. The body, the watchdog
    // and the cancellation paths therefore read the real token, not 0.
    var attemptToken = 0L
    // Read in the finally block so the job clears only its own pending registration. It is
    // assigned before the job can start.
    lateinit var connectionJob: Job
    val connectAsyncJob = service.lifecycleScope.launch(start = CoroutineStart.LAZY) {
        try {
            // Scanning is stopped and state is published before connecting. If the stop fails,
            // that failure becomes the attempt's failure and connect is never called.
            val preparationResult = service.prepareNordicConnectionHandoff(
                macAddress = macAddress
            )
            if (preparationResult is BleResult.Failure) {
                service.emitNordicConnectionAttemptFailure(
                    macAddress = macAddress,
                    result = preparationResult,
                    attemptToken = attemptToken,
                    allowStaleBondGuidance = !reconnecting
                )
            } else {
                val result = service.nordicDeviceController.connect(
                    address = macAddress,
                    reconnecting = reconnecting
                )
                // Every connect result is passed to the logger, which writes only failures.
                reportNordicServiceConnectivityResult(
                    operation = operation,
                    result = result
                )
                // On success the coroutine ends here. The finally block still clears the pending
                // registration, and the hub attempt is left for other code to complete.
                if (result !is BleResult.Failure) return@launch

                // A failed connect is reported against this attempt's token. Guidance is allowed
                // only for a first connect, and for example a CONNECTION_TIMEOUT to a bonded
                // address reports androidBondStillPresent true.
                service.emitNordicConnectionAttemptFailure(
                    macAddress = macAddress,
                    result = result,
                    attemptToken = attemptToken,
                    allowStaleBondGuidance = !reconnecting
                )
                // After a failure the hub's connected snapshot is rebuilt from
                // ConnectedDevicesLiveData.
                service.publishCurrentNordicConnectedSnapshot()
            }
        } catch (cancel: CancellationException) {
            // A cancellation, for example from the stale-bond watchdog or from the job being
            // cancelled elsewhere, is reported as CANCELLED against this token. The exception is
            // then rethrown.
            emitNordicConnectionAttemptCancellation(
                macAddress = macAddress,
                attemptToken = attemptToken
            )
            throw cancel
        } finally {
            // Runs on every exit once the body has started, and passes the job so that only this
            // job's registration is removed.
            service.clearPendingNordicConnection(
                address = macAddress,
                job = connectionJob
            )
        }
    }
    // connectionJob and connectAsyncJob are the same job. The lateinit alias is what the finally
    // block reads.
    connectionJob = connectAsyncJob
    // If the pending slot is refused, the lazy job is cancelled before running. Its body, catch
    // and finally never execute, and no attempt has been begun yet.
    if (!service.registerPendingNordicConnection(macAddress, connectionJob)) {
        connectAsyncJob.cancel()
        return
    }

    // Fails the attempt when a device with an existing Android bond never finishes connecting.
    val staleBondWatchdog = service.lifecycleScope.launch(start = CoroutineStart.LAZY) {
        // Only a first connect to an address Android already holds a bond for is watched. For a
        // reconnect or an unbonded device, the watchdog finishes immediately.
        if (reconnecting || !service.isAndroidBondPresent(macAddress)) return@launch

        // Waits 35 000 ms from the watchdog's start. Cancellation from the connect job's
        // completion handler ends the wait early.
        delay(STALE_ANDROID_BOND_TIMEOUT_MS)
        val state = DeviceEventHub.connectionAttemptState(
            macAddress,
            DeviceConnectionTransport.NORDIC
        )
        // The timeout acts only if this same attempt, matched by token, is still CONNECTING and
        // the bond still exists. If the hub has moved the attempt to another phase, or a newer
        // attempt has replaced it, the watchdog exits without effect.
        if (
            state == null ||
            state.attemptToken != attemptToken ||
            state.phase != DeviceEventHub.ConnectionAttemptPhase.CONNECTING ||
            !service.isAndroidBondPresent(macAddress)
        ) {
            return@launch
        }

        // Reports a synthetic, retryable CONNECTION_TIMEOUT. That code is in
        // STALE_BOND_FAILURE_CODES and guidance is allowed, so androidBondStillPresent is true
        // while the bond remains.
        service.emitNordicConnectionAttemptFailure(
            macAddress = macAddress,
            result = BleResult.Failure(
                BleFailure(
                    code = BleFailureCode.CONNECTION_TIMEOUT,
                    operation = "connect",
                    identityAddress = macAddress,
                    isRetryable = true,
                    diagnosticMessage = "The bonded wearable did not complete connection setup."
                )
            ),
            attemptToken = attemptToken,
            allowStaleBondGuidance = true
        )
        // Then cancels the connect job with the stale-bond message. This runs the job's catch
        // block, which also emits CANCELLED for the token, and then its finally block.
        connectAsyncJob.cancel(CancellationException(STALE_ANDROID_BOND_CONNECTION_TIMEOUT_MESSAGE))
    }
    // Whenever the connect job ends, whether by success, failure or cancellation, the watchdog is
    // cancelled, so it cannot act on a finished attempt.
    connectAsyncJob.invokeOnCompletion { staleBondWatchdog.cancel() }

    // The attempt is begun after both lazy jobs exist but before either one starts.
    attemptToken = DeviceEventHub.beginConnectionAttempt(
        macAddress = macAddress,
        transport = DeviceConnectionTransport.NORDIC
    )
    service.broadcastSearching(
        macAddress = macAddress
    )
    SbNotificationBackgroundService.stopSbNotificationService(service.applicationContext)
    // start returns false if the job is no longer startable, for example because it was cancelled
    // after registration. The body's catch and finally will not run then, so the registration is
    // cleared, the watchdog dropped and the begun attempt reported as cancelled here instead.
    if (!connectAsyncJob.start()) {
        service.clearPendingNordicConnection(macAddress, connectAsyncJob)
        staleBondWatchdog.cancel()
        emitNordicConnectionAttemptCancellation(
            macAddress = macAddress,
            attemptToken = attemptToken
        )
        return
    }
    // The watchdog starts only after the connect job has really started.
    staleBondWatchdog.start()
}

/**
 * Delay of the stale-bond watchdog before it checks whether the bonded device is still connecting.
 */
private const val STALE_ANDROID_BOND_TIMEOUT_MS = 35_000L
private const val STALE_ANDROID_BOND_CONNECTION_TIMEOUT_MESSAGE =
    "Stale Android bond connection timed out."

/**
 * Posts a reconnect to the calling thread's Looper after delayMs. The caller must run on a thread
 * with a Looper, because otherwise the !! throws NullPointerException.
 */
fun MainService.reconnectToDeviceAfterDfu(
  macAddress: String,
  delayMs: Long
) {
  val handler = Handler(Looper.myLooper()!!)
  handler.postDelayed({
    reconnectToDevice(macAddress)
  }, delayMs)

}


/**
 * Reads the address stored under last_device_connected, and an empty value means nothing happens.
 * A known device whose connectionState is 4 is skipped. Otherwise connectToDevice is posted to the
 * main looper and runs 250 ms later.
 */
fun MainService.connectToLastUsedDevice() {
  val deviceId = SharedPreferencesUtils.getString(
      this,
      "last_device_connected",
      ""
  )
  if (deviceId.isEmpty()) {
    return
  }
  val device: SbDevice? = getDevice(deviceId)
  if (device != null && device.connectionState == 4) {
    return
  }
  Handler(Looper.getMainLooper()).postDelayed(
      {
        connectToDevice(deviceId)
      }, 250
  )
}


/**
 * Cancels any queued connect and installs a transition marker before failing the hub attempt. A
 * connect requested meanwhile is therefore queued behind the teardown instead of running alongside
 * it. The protocol commands and the disconnect run in a coroutine, and the marker is released in
 * finally even if they throw.
 */
fun MainService.disconnectDevice(macAddress: String) {
  // While a count-in is enabled and executing, the rhythm configuration is restored on all devices
  // first. Any exception is swallowed so the disconnect still goes ahead.
  if (isCountInEnabledFlag && isCountInExecuting) {
    try {
      restoreCountInConfigForAll()
    } catch (_: Exception) {
    }
  }

  cancelQueuedNordicConnection(macAddress)
  val transitionMarker = installNordicTransitionMarker(macAddress)
  terminateNordicConnectionAttempt(macAddress)
  lifecycleScope.launch {
    try {
      prepareNordicDisconnectProtocol(macAddress)
      // The device's metronome event collector holds its settings claim while the link lasts, and
      // the disconnect closes the link only once that claim has drained: the collector stops first.
      nordicMetronomeEventJobs[macAddress.uppercase(Locale.ROOT)]?.cancel()
      reportNordicServiceConnectivityResult(
        "disconnect",
        nordicDeviceController.disconnect(macAddress)
      )
    } finally {
      releaseNordicTransitionMarker(macAddress, transitionMarker)
    }
  }
}

/**
 * Collects the addresses to tear down from cancelled pending connections, controller sessions and
 * NORDIC attempts recorded in the hub. Each address gets a transition marker before the attempts
 * are terminated. The protocol commands go to each address in turn, then a single disconnectAll is
 * issued, and every marker is released in finally.
 */
fun MainService.disconnectAllDevices() {
  // Unlike disconnectDevice, the count-in configuration is restored whenever count-in is enabled,
  // whether or not it is currently executing.
  if (isCountInEnabledFlag) {
    try {
      restoreCountInConfigForAll()
    } catch (_: Exception) {
    }
  }
  val pendingMacAddresses =
    cancelAllPendingNordicConnections() +
      nordicDeviceController.state.value.sessions.values.map { it.address }
  val eventHubNordicAttempts = DeviceEventHub.connectionAttemptStates.value
    .filter { it.transport == DeviceConnectionTransport.NORDIC }
    .map { it.macAddress }
  // Addresses are deduplicated case-insensitively, keeping the first spelling seen
  val desiredMacAddresses = (pendingMacAddresses + eventHubNordicAttempts)
    .distinctBy { it.uppercase(Locale.ROOT) }
  // Markers are keyed by the deduplicated spelling. Two entries that differ only in letter case
  // get one marker, which is installed for the spelling seen first.
  val transitionMarkers = desiredMacAddresses.associateWith { installNordicTransitionMarker(it) }
  terminateAllNordicConnectionAttempts()
  lifecycleScope.launch {
    try {
      desiredMacAddresses.forEach { macAddress -> prepareNordicDisconnectProtocol(macAddress) }
      reportNordicServiceConnectivityResult(
        "disconnect_all",
        nordicDeviceController.disconnectAll()
      )
    } finally {
      transitionMarkers.forEach { (macAddress, marker) ->
        releaseNordicTransitionMarker(macAddress, marker)
      }
    }
  }
}

// Sends the pre-disconnect protocol commands. The interaction unlock and the
// multilink step are only sent to Pulse devices; the voluntary disconnect always is.
private suspend fun MainService.prepareNordicDisconnectProtocol(
    macAddress: String
) {
    val isPulse = getDevice(macAddress) is PulseDevice

    if (isPulse) {
        // Each command's result is only logged. A failed step does not stop the steps that follow,
        // and the disconnect is issued after this function returns.
        val interactionUnlock =
            NordicWearableRuntime.metronomeGateway.releaseInteractionLock(macAddress) { }
        logNordicMetronomeRoute("pre_disconnect_interaction_unlock", macAddress, interactionUnlock)
    }
    val voluntaryDisconnect =
        NordicWearableRuntime.metronomeGateway.sendVoluntaryDisconnect(macAddress) { }
    logNordicMetronomeRoute("pre_disconnect_voluntary", macAddress, voluntaryDisconnect)

    // Turn multilink awareness off for Pulse devices.
    if (isPulse) {
        val multilink =
            NordicWearableRuntime.metronomeGateway.setMultilinkAwareness(macAddress, false) { }
        logNordicMetronomeRoute("pre_disconnect_multilink_false", macAddress, multilink)
    }
}

/**
 * A null address is ignored. UNDISPATCHED runs the coroutine on the calling thread until its first
 * suspension. The power-off command is sent only when suppressing automatic reconnect did not
 * fail. In either case the link is disconnected afterwards and the marker released.
 */
fun MainService.powerOffDevice(macAddress: String?) {
    val address = macAddress ?: return
    val transitionMarker = installNordicTransitionMarker(address)
    cancelQueuedNordicConnection(address)
    terminateNordicConnectionAttempt(address)
    lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
        try {
            when (
                nordicDeviceController.suppressAutomaticReconnect(address)
            ) {
                is BleResult.Failure -> Unit
                else -> NordicWearableRuntime.metronomeGateway.powerOff(address) { }
                    .also { this@powerOffDevice.logNordicMetronomeRoute("power_off", address, it) }
            }
        } finally {
            // NonCancellable lets the disconnect run to completion even when this coroutine has
            // been cancelled, for example when lifecycleScope ends.
            withContext(NonCancellable) {
                nordicDeviceController.disconnect(address)
            }
            releaseNordicTransitionMarker(address, transitionMarker)
        }
    }
}

/**
 * Installs a transition marker, fails any CONNECTING attempt, then asks the controller to forget
 * the device. clearNordicForgottenDeviceProjection is handed over as the legacyForget callback for
 * the controller to invoke. A failed forget is logged with its code, and the marker is released in
 * finally.
 */
fun MainService.forgetDevice(macAddress: String?) {
    if (macAddress == null) return
    val transition = installNordicTransitionMarker(macAddress)
    terminateNordicConnectionAttempt(macAddress)
    lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
        try {
            nordicDeviceController.forget(
                address = macAddress,
                legacyForget = {
                    clearNordicForgottenDeviceProjection(macAddress)
                }
            ).also { reportNordicSettingsForgetResult(it) { tag, message -> Log.e(tag, message) } }
        } finally {
            releaseNordicTransitionMarker(macAddress, transition)
        }
    }
}

/**
 * Switches to the main thread because it writes LiveData values. Matching devices in either list
 * are first set to STATE_DISCONNECTED, so any reference held elsewhere reads as disconnected. They
 * are then removed from both lists, and the remaining connected devices are emitted as the hub
 * snapshot. Address matching ignores letter case.
 */
internal suspend fun MainService.clearNordicForgottenDeviceProjection(macAddress: String) {
    withContext(Dispatchers.Main.immediate) {
        val connectedDevices = ConnectedDevicesLiveData.get()
        val devicesInParse = DevicesInParseLiveData.get()
        // A device present in both lists appears twice in this combined list, and its state is
        // simply set twice.
        val activeDevices = (connectedDevices.value.orEmpty() + devicesInParse.value.orEmpty())
        activeDevices.forEach { device ->
            if (device.macAddress.equals(macAddress, ignoreCase = true)) {
                device.connectionState = BluetoothProfile.STATE_DISCONNECTED
            }
        }
        val remainingConnected = connectedDevices.value.orEmpty()
            .filterNot { device -> device.macAddress.equals(macAddress, ignoreCase = true) }
        connectedDevices.value = remainingConnected
        devicesInParse.value = devicesInParse.value.orEmpty()
            .filterNot { device -> device.macAddress.equals(macAddress, ignoreCase = true) }
        publishCurrentNordicConnectedSnapshot(remainingConnected)
    }
}

/**
 * Stops scanning before a connect, logs the stop result and publishes controller state. It then
 * republishes the connected snapshot on the main thread and returns the stop result, which
 * launchNordicServiceConnection uses to decide whether connect is called.
 */
private suspend fun MainService.prepareNordicConnectionHandoff(macAddress: String): BleResult<Unit> {
    val stopResult = nordicDeviceController.stopScan()
    reportNordicServiceConnectivityResult("scan_stop_before_connect", stopResult)
    publishCurrentNordicControllerState()
    withContext(Dispatchers.Main.immediate) {
        val connectedDevices = ConnectedDevicesLiveData.get()
        publishCurrentNordicConnectedSnapshot(connectedDevices.value.orEmpty())
    }
    return stopResult
}

/**
 * Keys the map by each device's address exactly as spelled, so a later device with identical
 * spelling replaces an earlier one. An empty list emits an empty snapshot.
 */
private fun MainService.publishCurrentNordicConnectedSnapshot(
    devices: List<SbDevice> = ConnectedDevicesLiveData.get().value.orEmpty()
) {
    val snapshot = HashMap<String, SbDevice>()
    for (device in devices) {
        snapshot[device.macAddress] = device
    }
    DeviceEventHub.emitConnectedDevicesSnapshot(snapshot)
}

/**
 * A successful result maps to no reason and returns without emitting. For example,
 * CONNECTION_TIMEOUT on a first connect to a bonded address emits FAILED with
 * androidBondStillPresent true. The same failure on a reconnect emits false, and a CANCELLED code
 * emits reason CANCELLED with false, because that code is outside the stale-bond set.
 */
private fun MainService.emitNordicConnectionAttemptFailure(
    macAddress: String,
    result: BleResult<Unit>,
    attemptToken: Long,
    allowStaleBondGuidance: Boolean
) {
    val reason = nordicConnectionAttemptFailureReason(result) ?: return
    // Guidance only applies when the failure looks like a stale bond and Android still holds a bond.
    val recoverableStaleBond = allowStaleBondGuidance &&
        (result as? BleResult.Failure)?.failure?.code?.let { it in STALE_BOND_FAILURE_CODES } == true &&
        isAndroidBondPresent(macAddress)
    DeviceEventHub.emitConnectionAttemptFailure(
        macAddress = macAddress,
        reason = reason,
        transport = DeviceConnectionTransport.NORDIC,
        attemptToken = attemptToken,
        androidBondStillPresent = recoverableStaleBond
    )
}

/**
 * Reads the remote device's bond state from the system adapter. A missing manager or adapter gives
 * false, and so does any exception, such as an address getRemoteDevice rejects.
 */
private fun MainService.isAndroidBondPresent(macAddress: String): Boolean {
    return runCatching {
        getSystemService(BluetoothManager::class.java)
            ?.adapter
            ?.getRemoteDevice(macAddress)
            ?.bondState == BluetoothDevice.BOND_BONDED
    }.getOrDefault(false)
}

/**
 * Reports CANCELLED for a specific attempt token. The cancellation paths of
 * launchNordicServiceConnection use it to end their own attempt.
 */
private fun emitNordicConnectionAttemptCancellation(
    macAddress: String,
    attemptToken: Long
) {
    DeviceEventHub.emitConnectionAttemptFailure(
        macAddress = macAddress,
        reason = ConnectionAttemptFailureReason.CANCELLED,
        transport = DeviceConnectionTransport.NORDIC,
        attemptToken = attemptToken
    )
}

/**
 * Fails the address's NORDIC attempt as CANCELLED with the hub's current token, but only while it
 * is CONNECTING. No recorded attempt, or any other phase, is left untouched, so a finished attempt
 * is not overwritten.
 */
private fun terminateNordicConnectionAttempt(macAddress: String) {
    val state = DeviceEventHub.connectionAttemptState(
        macAddress = macAddress,
        transport = DeviceConnectionTransport.NORDIC
    ) ?: return
    if (state.phase != ConnectionAttemptPhase.CONNECTING) return
    DeviceEventHub.emitConnectionAttemptFailure(
        macAddress = macAddress,
        reason = ConnectionAttemptFailureReason.CANCELLED,
        transport = DeviceConnectionTransport.NORDIC,
        attemptToken = state.attemptToken
    )
}

/**
 * Registers a fresh, uncompleted Job as the address's pending transition. Any previous job that
 * installPendingNordicTransition returns is cancelled. The caller must later pass the returned
 * marker to releaseNordicTransitionMarker.
 */
private fun MainService.installNordicTransitionMarker(macAddress: String): CompletableJob {
    val marker = Job()
    val existing = installPendingNordicTransition(
        address = macAddress,
        job = marker
    )
    existing?.cancel()
    return marker
}

/**
 * Completing the marker resumes any coroutine joined on it. The marker itself is then passed to
 * clearPendingNordicConnection to remove its registration.
 */
private fun MainService.releaseNordicTransitionMarker(macAddress: String, marker: CompletableJob) {
    marker.complete()
    clearPendingNordicConnection(address = macAddress, job = marker)
}

/**
 * Takes a snapshot of the hub's CONNECTING NORDIC attempts and fails each one through
 * terminateNordicConnectionAttempt, which reads the state again for every address.
 */
fun MainService.terminateAllNordicConnectionAttempts() {
    val activeAttempts = DeviceEventHub.connectionAttemptStates.value
        .filter { state ->
            state.transport == DeviceConnectionTransport.NORDIC &&
                state.phase == ConnectionAttemptPhase.CONNECTING
        }
    activeAttempts.forEach { state ->
        terminateNordicConnectionAttempt(state.macAddress)
    }
}

/**
 * Success or a non-failure result gives null. A failure with code CANCELLED gives CANCELLED, and
 * every other failure code gives FAILED.
 */
fun nordicConnectionAttemptFailureReason(
    result: BleResult<Unit>
): ConnectionAttemptFailureReason? {
    val code = (result as? BleResult.Failure)?.failure?.code ?: return null
    return if (code == BleFailureCode.CANCELLED) {
        ConnectionAttemptFailureReason.CANCELLED
    } else {
        ConnectionAttemptFailureReason.FAILED
    }
}

/**
 * Only a failed result is logged, with its failure code under the forget tag. Other results log
 * nothing.
 */
fun reportNordicSettingsForgetResult(
  result: BleResult<Unit>,
  logError: (String, String) -> Unit,
) {
  val failure = result as? BleResult.Failure ?: return
  val cause = failure.failure ?: return
  logError(
    "NordicSettingsForget",
    "Device-settings forget failed: code=${cause.code}",
  )
}

/**
 * logError defaults to Log.e. For example, code CONNECTION_FAILED with details cause_code
 * SERVICE_NOT_FOUND logs code=CONNECTION_FAILED cause=SERVICE_NOT_FOUND. A name that valueOf
 * cannot parse makes runCatching yield null, and cause then repeats the failure code.
 */
fun reportNordicServiceConnectivityResult(
  operation: String,
  result: BleResult<Unit>,
  logError: (tag: String, message: String) -> Unit = { tag, message -> Log.e(tag, message) },
) {
  val failure = result as? BleResult.Failure ?: return
  val cause = failure.failure ?: return
  // Prefer the underlying cause code when it is present and parses; otherwise fall back to the failure code.
  val causeCode = cause.details["cause_code"]
    ?.let { runCatching { BleFailureCode.valueOf(it) }.getOrNull() }
    ?: cause.code
  logError(
    "NordicServiceBLE",
    "Nordic service operation=$operation failed: code=${cause.code} " +
      "cause=$causeCode retryable=${cause.isRetryable}",
  )
}

/**
 * isPlaying is read before launching, so every branch uses the playing state at request time. A
 * CoreDevice receives the full settings block built from the device object and, when stopped, a
 * separate preview of the waveform at selectedAccentIndex. Any other device receives the effects
 * array with preview set when stopped.
 */
fun MainService.sendHapticEffect(
  macAddress: String,
  hapticEffects: IntArray,
  selectedAccentIndex: Int,
) {
  val isPlaying = this.isPlaying

  lifecycleScope.launch {
    val device = getDevice(macAddress)
    val settingsResult = if (device is CoreDevice) {
      val sbSettings = SbMetronomeSettings(device)
      NordicWearableRuntime.metronomeGateway.sendSettings(
        address = macAddress,
        settings = sbSettings,
      ) { }
    } else {
      NordicWearableRuntime.metronomeGateway.sendHapticEffects(
        address = macAddress,
        hapticEffects = hapticEffects,
        selectedAccentIndex = selectedAccentIndex,
        preview = !isPlaying,
      ) { }
    }
    logNordicMetronomeSettingsRoute(
      "haptic_effects",
      macAddress,
      settingsResult,
    )

    if (device is CoreDevice && !isPlaying) {
      // getOrNull tolerates an index outside the array. For example, index 3 of a three-entry
      // array yields null, so no preview is sent.
      val previewId = hapticEffects.getOrNull(selectedAccentIndex)?.let {
        SbHapticEffect.fromInt(it)
      }
      if (previewId != null) {
        val previewResult = NordicWearableRuntime.metronomeGateway.sendHapticPreview(
          address = macAddress,
          waveform = previewId,
        ) { }
        logNordicMetronomeSettingsRoute(
          "haptic_preview",
          macAddress,
          previewResult,
        )
      }
    }
  }
}

/**
 * Sends one waveform preview regardless of playing state and only logs the route result.
 */
fun MainService.sendHapticEffectPreview(
  macAddress: String,
  waveformID: SbHapticEffect,
) {
  lifecycleScope.launch {
    val result = NordicWearableRuntime.metronomeGateway.sendHapticPreview(
      address = macAddress,
      waveform = waveformID,
    ) { }
    logNordicMetronomeSettingsRoute(
      "haptic_preview",
      macAddress,
      result,
    )
  }
}

/**
 * onResult gets true for a claimed command that succeeded or for the legacy route. It gets false
 * for a claimed failure or an invalid identity. It runs after the gateway call returns, inside
 * lifecycleScope.
 */
fun MainService.sendDeviceName(
  macAddress: String,
  name: String,
  onResult: (Boolean) -> Unit = {},
) {
  lifecycleScope.launch {
    val result = NordicWearableRuntime.deviceSettingsGateway
      .setDeviceName(address = macAddress, name = name) { }
    val success = when (result) {
      is NordicDeviceSettingsCommandExecutionResult.Claimed<*> ->
        result.result is BleResult.Success<*>
      is NordicDeviceSettingsCommandExecutionResult.LegacyExecuted -> true
      is NordicDeviceSettingsCommandExecutionResult.InvalidIdentity -> false
    }
    onResult(success)
  }
}

/**
 * Sends discreet mode through the Nordic gateway and, once the command succeeds,
 * updates the local Pulse device mode (visual vs discreet).
 */
fun MainService.sendDiscreetMode(macAddress: String, value: Boolean) {
  lifecycleScope.launch {
    val result = NordicWearableRuntime.metronomeGateway
      .setDiscreetMode(address = macAddress, enabled = value) { }
    // Only a claimed, successful command counts. A legacy route or an invalid address leaves the
    // local device unchanged.
    val bleAck = result is NordicMetronomeCommandExecutionResult.Claimed &&
      result.result is BleResult.Success
    if (!bleAck) return@launch

    val pulseDevice = getDevice(macAddress) as? PulseDevice ?: return@launch
    // The device stores discreet mode as its inverse, so enabling discreet mode sets
    // isVisualEnabled to false. The device is then saved locally and observers are notified.
    pulseDevice.isVisualEnabled = !value
    ParseSbDeviceUtilities.saveDeviceLocally(pulseDevice)
    onDevicesUpdate()
  }
}

// MainService device communication helpers: sending metronome modality, accent colour,
// retain and tap-timer flags, and interaction locks to the connected devices.

internal fun MainService.sendModality( macAddress: String, modality : SbDeviceModality) {
    // For a CoreDevice, the modality is written into the device object first, and the whole
    // settings block rebuilt from it is sent. Any other device gets a single modality command. The
    // local field changes before the command's result is known.
    lifecycleScope.launch {
        val device = getDevice(macAddress)
        val result = if (device is CoreDevice) {
            device.metronomeModality = modality
            NordicWearableRuntime.metronomeGateway.sendSettings(
                address = macAddress,
                settings = SbMetronomeSettings(device),
                legacyFallback = {},
            )
        } else {
            NordicWearableRuntime.metronomeGateway.setModality(
                address = macAddress,
                modality = modality,
                legacyFallback = {},
            )
        }
        logNordicMetronomeSettingsRoute("modality", macAddress, result)
    }
}

internal fun MainService.sendAccentColor( macAddress: String, accent: Int, color: SbDeviceColor
) {
    // Captured before launching, so the command and the preview decision both use the playing
    // state at request time.
    val playing = isPlaying
    lifecycleScope.launch {
        val device = getDevice(macAddress)
        // Only accents 0, 1 and 2 on a CoreDevice update the local colour fields and send the full
        // settings block. Any other accent index, like any non-Core device, goes to setAccentColor
        // with the raw index.
        val result = if (device is CoreDevice && accent in 0..2) {
            when (accent) {
                0 -> device.colorAccent1 = color
                1 -> device.colorAccent2 = color
                2 -> device.colorAccent3 = color
            }
            NordicWearableRuntime.metronomeGateway.sendSettings(
                address = macAddress,
                settings = SbMetronomeSettings(device),
                legacyFallback = {},
            )
        } else {
            NordicWearableRuntime.metronomeGateway.setAccentColor(
                address = macAddress,
                accent = accent,
                color = color,
                isPlaying = playing,
                legacyFallback = {},
            )
        }

        logNordicMetronomeSettingsRoute("accent_color", macAddress, result)
        // Preview the new colour on the device only when the metronome was stopped at request time
        if (device is CoreDevice &&
            !playing &&
            result is NordicMetronomeCommandExecutionResult.Claimed &&
            result.result is BleResult.Success
        ) {
            val previewResult = NordicWearableRuntime.metronomeGateway.sendColorPreview(
                address = macAddress,
                color = color,
                legacyFallback = {},
            )
            logNordicMetronomeSettingsRoute("accent_color_preview", macAddress, previewResult)
        }
    }
}

/**
 * Logs the claimed or legacy route at debug level with only the last five characters of the
 * address. An invalid address is logged as a warning without it.
 */
private fun MainService.logNordicMetronomeSettingsRoute(
    operation: String,
    address: String,
    result: NordicMetronomeCommandExecutionResult<*>,
) {
    when (result) {
        NordicMetronomeCommandExecutionResult.LegacyExecuted -> Log.d(
            "NordicMetronome",
            "$operation legacy_route address=${address.takeLast(5)}",
        )

        is NordicMetronomeCommandExecutionResult.Claimed -> Log.d(
            "NordicMetronome",
            "$operation address=${address.takeLast(5)} success=${result.result is BleResult.Success}",
        )

        is NordicMetronomeCommandExecutionResult.InvalidIdentity -> Log.w(
            "NordicMetronome",
            "$operation rejected for invalid address",
        )
    }
}

internal fun MainService.sendRetainPulseMetronomeSettings(
    retain: Boolean,
) {
    sendRetainMetronomeSettingsToDevices(retain)
}

internal fun MainService.sendTappingFlag( enable: Boolean) {
    sendTapTimerStateToDevices(enable)
}

/**
 * Builds the access sets from two flags. Either lock marks both sets active, isTapLocked is passed
 * as both the second and third capSense arguments, and play/pause locking is offered only when the
 * matching connected device model supports it. It is false when no such device is in the list. The
 * command's result is not checked and no local state is changed.
 */
internal fun MainService.sendInteractionLock(
    macAddress: String,
    isTapLocked: Boolean,
    isWheelLocked: Boolean
) {
    val deviceModel = ConnectedDevicesLiveData.get().value
        .orEmpty()
        .firstOrNull { it.macAddress.equals(macAddress, ignoreCase = true) }
    val access =
        PulseInteractionAccess(
            InteractionLockAccess.capSenseAccessSet(
                isTapLocked || isWheelLocked,
                isTapLocked,
                isTapLocked,
                deviceModel?.supportsInteractionLockPlayPause ?: false,
            ),
            InteractionLockAccess.wheelAccessSet(
                isTapLocked || isWheelLocked,
                isWheelLocked,
            ),
        )
    lifecycleScope.launch {
        NordicWearableRuntime.deviceSettingsGateway.setInteractionAccess(
            address = macAddress,
            access = access,
            legacyFallback = {},
        )
    }
}


internal fun MainService.sendInteractionLock(
    macAddress: String,
    capSenseAccessSet: Int,
    wheelAccessSet: Int,
) {
    // A pair of access sets that the constructor rejects by throwing yields null, and nothing is
    // sent.
    val access = runCatching {
        PulseInteractionAccess(capSenseAccessSet, wheelAccessSet)
    }.getOrNull() ?: return
    lifecycleScope.launch {
        NordicWearableRuntime.deviceSettingsGateway.setInteractionAccess(
            address = macAddress,
            access = access,
            legacyFallback = {},
        )
    }
}

// MainService extension helpers that send device settings, notifications
// and interaction state to connected devices.

fun MainService.sendInteractionLightStatus(macAddress: String?, status: Boolean) {
    // A null address sends nothing.
    macAddress ?: return
    lifecycleScope.launch {
        NordicWearableRuntime.deviceSettingsGateway.setStatusLightEnabled(macAddress, status) { }
    }
}

fun MainService.sendAlarmSettings(macAddress: String?, status: Boolean) {
    macAddress ?: return
    lifecycleScope.launch {
        // booleanMutations returns null for a type it cannot map, which skips the submit.
        // onDevicesUpdate runs after every submit, whatever its result.
        val mutations = NordicCoreSettingsIntentMapper.booleanMutations(
            SbBleDebugType.ALARM_SETTINGS,
            status,
        ) ?: return@launch
        NordicWearableRuntime.coreSettingsGateway.submit(macAddress, mutations) { }
        onDevicesUpdate()
    }
}

fun MainService.restoreCountInConfigForAll() {
    sendMetronomeConfigurationToDevices(SbMetronomeData(getCurrentRhythm()), 12)
}

fun MainService.sendCountInConfigToAll() {
    sendMetronomeConfigurationToDevices(SbMetronomeData(getCurrentRhythm()), 12)
}

fun MainService.sendClassicSyncMessageToAll() {
    sendNordicClassicSyncMessageToDevices()
}

fun MainService.sendUserNotification(macAddress: String, userNotification: Byte) {
    lifecycleScope.launch {
        NordicWearableRuntime.metronomeGateway.sendUserNotification(macAddress, userNotification) { }
    }
}

/**
 * Sends raw access sets and, only after a claimed and successful command, writes the four lock
 * flags into the local Pulse device. Legacy and invalid-identity routes send without persisting
 * anything.
 */
fun MainService.sendInteractionLock(
    macAddress: String,
    capSenseAccessSet: Int,
    wheelAccessSet: Int,
    lockActive: Boolean,
    lockTapTempo: Boolean,
    lockPlayPause: Boolean,
    lockChangeBpm: Boolean,
) {
    // An access set the device does not accept makes the constructor throw; nothing is sent then.
    val access = runCatching {
        PulseInteractionAccess(capSenseAccessSet, wheelAccessSet)
    }.getOrNull() ?: return

    lifecycleScope.launch {
        when (
            val result = NordicWearableRuntime.deviceSettingsGateway.setInteractionAccess(
                macAddress,
                access,
            ) { }
        ) {
            NordicDeviceSettingsCommandExecutionResult.LegacyExecuted -> Unit
            is NordicDeviceSettingsCommandExecutionResult.Claimed -> {
                if (result.result is BleResult.Success) {
                    persistPulseInteractionProjection(
                        macAddress = macAddress,
                        lockActive = lockActive,
                        lockTapTempo = lockTapTempo,
                        lockPlayPause = lockPlayPause,
                        lockChangeBpm = lockChangeBpm,
                    )
                }
            }
            is NordicDeviceSettingsCommandExecutionResult.InvalidIdentity -> Unit
        }
    }
}

/**
 * Only a PulseDevice found in the connected list is updated, matched case-insensitively. The flags
 * are applied to that object, the device is saved locally, the list is reposted when the same
 * object is still present, and device observers are notified.
 */
private fun MainService.persistPulseInteractionProjection(
    macAddress: String,
    lockActive: Boolean,
    lockTapTempo: Boolean,
    lockPlayPause: Boolean,
    lockChangeBpm: Boolean,
) {
    val pulseDevice = ConnectedDevicesLiveData.get().value.orEmpty()
        .firstOrNull { it.macAddress.equals(macAddress, ignoreCase = true) }
        ?.let { it as? PulseDevice }
        ?: return

    applyPulseInteractionProjection(
        device = pulseDevice,
        lockActive = lockActive,
        lockTapTempo = lockTapTempo,
        lockPlayPause = lockPlayPause,
        lockChangeBpm = lockChangeBpm,
    )
    ParseSbDeviceUtilities.saveDeviceLocally(pulseDevice)
    val connectedDevices = ConnectedDevicesLiveData.get()
    val devices = connectedDevices.value.orEmpty()
    // Re-post a copy of the list so observers see the changed device.
    if (devices.any { it === pulseDevice }) {
        connectedDevices.value = devices.toList()
    }
    onDevicesUpdate()
}

/**
 * Copies the flags onto the device object. lockChangeBpm is stored in isWheelLocked.
 */
fun applyPulseInteractionProjection(
    device: PulseDevice,
    lockActive: Boolean,
    lockTapTempo: Boolean,
    lockPlayPause: Boolean,
    lockChangeBpm: Boolean,
) {
    device.isInteractionLockActive = lockActive
    device.isTapLocked = lockTapTempo
    device.isPlayPauseLocked = lockPlayPause
    device.isWheelLocked = lockChangeBpm
}

/** Vibrates [pulse] with its haptic effect for accent [accent] (0..2). */
internal suspend fun MainService.sendVibrationToPulse(pulse: PulseDevice, accent: Int) {
    // Accent 0 and accent 1 select their own effects. Any other value, including one outside 0..2,
    // uses accent 3's effect.
    val waveform = when (accent) {
        0 -> pulse.hapticEffectAccent1
        1 -> pulse.hapticEffectAccent2
        else -> pulse.hapticEffectAccent3
    }
    NordicWearableRuntime.metronomeGateway.sendVibration(pulse.macAddress, waveform, 0, accent, { })
}

fun MainService.sendSBPSingleVibration() {
    // The ordinal of the default tap-tempo effect is sent as the waveform number with accent 0.
    val vibrationScenario = WaveForms.defaultTapTempoActiveHapticEffect.ordinal
    // One coroutine is launched per PulseDevice in activeDevices. A null map, or one with no Pulse
    // devices, sends nothing.
    for (device in activeDevices?.values.orEmpty().filterIsInstance<PulseDevice>()) {
        lifecycleScope.launch {
            NordicWearableRuntime.metronomeGateway.sendVibration(
                device.macAddress,
                vibrationScenario,
                0,
                0,
                { }
            )
        }
    }
}

fun MainService.scanLEDevices() {
    restartScanSbDevices()
}

/**
 * Plays the phone's default ringtone, tells the device the ringtone started, and schedules a stop
 * on the main looper. If play throws, the notice is still sent and the stop still scheduled. A
 * null ringtone does nothing, and every exception here is swallowed.
 */
fun MainService.playRingtoneAndNotify(macAddress: String) {
    try {
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        val rt = RingtoneManager.getRingtone(applicationContext, ringtoneUri)
        rt?.let {
            try {
                it.play()
            } catch (_: Exception) {}
            lifecycleScope.launch {
                logNordicMetronomeRoute(
                    "ringtone_started",
                    macAddress,
                    NordicWearableRuntime.metronomeGateway.sendRingtoneStarted(
                        macAddress,
                        { }
                    )
                )
            }
            // Stop the ringtone after 15 seconds if it is still playing
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    if (rt.isPlaying) rt.stop()
                } catch (_: Exception) {}
            }, 15000L)
        }
    } catch (e: Exception) {
    }
}

/**
 * START_DEBUG_DFU goes to tryChangeToDfuMode when legacy DFU is not allowed. FACTORY_RESET, and
 * START_DEBUG_DFU when legacy DFU is allowed, both reach factoryResetCoreDevice. Every other type
 * is logged as unsupported and dropped.
 */
fun MainService.debugBleSbDevice(macAddress: String?, sbBleDebugType: SbBleDebugType) {
    if (macAddress == null) return
    if (sbBleDebugType == SbBleDebugType.START_DEBUG_DFU &&
        !NordicServiceConnectivityPolicy.allowsLegacyDfu
    ) {
        tryChangeToDfuMode(macAddress)
        return
    }
    if (sbBleDebugType != SbBleDebugType.FACTORY_RESET &&
        sbBleDebugType != SbBleDebugType.START_DEBUG_DFU
    ) {
        Log.w("NordicServiceBLE", "Unsupported Nordic debug operation=$sbBleDebugType")
        return
    }

    factoryResetCoreDevice(macAddress)
}

/**
 * onComplete gets true only for a claimed reset whose result is Success. Not claimed or an invalid
 * identity gives false.
 */
fun MainService.factoryResetCoreDevice(
    macAddress: String,
    onComplete: (Boolean) -> Unit = {}
) {
    lifecycleScope.launch {
        val succeeded = when (
            val result = NordicWearableRuntime.deviceSettingsGateway.factoryReset(
                macAddress
            )
        ) {
            NordicDeviceSettingsCommandRouteResult.NotClaimed -> false
            is NordicDeviceSettingsCommandRouteResult.Claimed ->
                result.result is com.fendebex.bluetooth.transport.BleResult.Success
            is NordicDeviceSettingsCommandRouteResult.InvalidIdentity ->
                false
        }
        onComplete(succeeded)
    }
}

/**
 * STEP_COUNTER and SET_METRONOME_MODALITY_TO_ONLY_HAPTIC are handled directly. Any other type is
 * mapped to core-settings mutations with isChecked, and a type the mapper cannot handle is logged
 * and dropped.
 */
fun MainService.debugBleSbDevice(
    macAddress: String?,
    sbBleDebugType: SbBleDebugType,
    isChecked: Boolean
) {
    if (macAddress == null) return
    if (sbBleDebugType == SbBleDebugType.STEP_COUNTER) {
        lifecycleScope.launch {
            Log.d(
                "NordicStepCounter",
                "setting_requested address=${macAddress.takeLast(5)} enabled=$isChecked"
            )
            when (
                val result = NordicWearableRuntime.stepCounterGateway.setEnabled(
                    macAddress,
                    isChecked
                )
            ) {
                is NordicStepCounterCommandExecutionResult.Claimed -> {
                    // The result is only logged: a failure with its code, success as complete, and
                    // the legacy route as unavailable. No state is changed.
                    if (result.result is com.fendebex.bluetooth.transport.BleResult.Failure) {
                        val failure =
                            result.result as com.fendebex.bluetooth.transport.BleResult.Failure
                        Log.w(
                            "NordicServiceBLE",
                            "Step-counter setting failed " +
                                "address=${macAddress.takeLast(5)} enabled=$isChecked " +
                                "code=${failure.failure.code}"
                        )
                    } else {
                        Log.d(
                            "NordicStepCounter",
                            "setting_complete address=${macAddress.takeLast(5)} enabled=$isChecked"
                        )
                    }
                }

                is NordicStepCounterCommandExecutionResult.InvalidIdentity -> {
                    Log.w(
                        "NordicStepCounter",
                        "setting_invalid_identity address=${macAddress.takeLast(5)} " +
                            "code=${result.failure.code}"
                    )
                }

                NordicStepCounterCommandExecutionResult.LegacyExecuted -> {
                    Log.w(
                        "NordicStepCounter",
                        "setting_legacy_route_unavailable address=${macAddress.takeLast(5)} " +
                            "enabled=$isChecked"
                    )
                }
            }
        }
        return
    }

    // Checked switches the modality to HAPTIC, and unchecked restores FULL_OUTPUT, through
    // sendModality.
    if (sbBleDebugType == SbBleDebugType.SET_METRONOME_MODALITY_TO_ONLY_HAPTIC) {
        sendModality(
            macAddress,
            if (isChecked) {
                com.fendebex.devices.constants.SbDeviceModality.HAPTIC
            } else {
                com.fendebex.devices.constants.SbDeviceModality.FULL_OUTPUT
            }
        )
        return
    }

    val mutations = NordicCoreSettingsIntentMapper.booleanMutations(
        sbBleDebugType,
        isChecked
    )
    if (mutations == null) {
        Log.w("NordicServiceBLE", "Unsupported Nordic debug operation=$sbBleDebugType")
        return
    }

    lifecycleScope.launch {
        NordicWearableRuntime.coreSettingsGateway.submit(
            macAddress,
            mutations,
            { }
        )
    }
}

/**
 * All four flags are mapped together into one mutation set and submitted in a single call. The
 * result is not checked.
 */
internal fun MainService.sendDisplayWakeSettings(
    macAddress: String,
    raiseToWake: Boolean,
    extendedSleepTimeout: Boolean,
    metronomeExtendedSleepTimeout: Boolean,
    metronomeNoSleep: Boolean
) {
    val mutations = NordicCoreSettingsIntentMapper.displayWakeMutations(
        raiseToWake,
        extendedSleepTimeout,
        metronomeExtendedSleepTimeout,
        metronomeNoSleep
    )

    lifecycleScope.launch {
        NordicWearableRuntime.coreSettingsGateway.submit(
            macAddress,
            mutations
        ) { }
    }
}

private fun Boolean.toDeviceControl(): SbDeviceControl {
    return if (this) SbDeviceControl.on else SbDeviceControl.off
}

internal fun MainService.readAppDockConfiguration(macAddress: String) {
    routeAppDockRead(macAddress)
}

internal fun MainService.sendAppDockConfiguration(macAddress: String, payload: ByteArray) {
    routeAppDockWrite(macAddress, payload)
}

/**
 * Sends nothing for any type. A non-null address only produces the unsupported-operation warning.
 */
internal fun MainService.debugBleSbDevice(
    macAddress: String?,
    sbBleDebugType: SbBleDebugType,
    color: SbDeviceColor
) {
    if (macAddress != null) {
        Log.w("NordicServiceBLE", "Unsupported Nordic debug operation=$sbBleDebugType")
    }
}

/**
 * Applies a play or pause request that came from the device and returns the resulting play state.
 * With MIDI clock sync connected, the request is ignored and the current state returned. When the
 * app is not visible, the background timer is restarted first. For example, play=true during
 * preroll applies false.
 */
internal fun MainService.setMetronomePlayPauseStateFromDeviceExt(play: Boolean, macAddress: String): Boolean {
    Log.d(
        "NordicMetronome",
        "apply_device_play_state address=$macAddress requested=$play current=${isPlaying} midiSync=${isMidiClockInputSyncConnected()}"
    )
    if (isMidiClockInputSyncConnected()) {
        Log.d("NordicMetronome", "apply_device_play_state ignored reason=midi_sync")
        return isPlaying
    }
    if (!isAppVisible) {
        restartBackgroundTimer(this, false)
    }
    // A start request from the device is not applied while the preroll is active
    setMetronomePlayPauseStateExt(
        if (play && isPreroll) false else play,
        false,
        false,
        macAddress
    )
    Log.d(
        "NordicMetronome",
        "apply_device_play_state_complete address=$macAddress applied=${isPlaying}"
    )
    return isPlaying
}

/**
 * Registration happens once, under the lock, and the listener runs on the main executor. Example:
 * while playing, a call goes off-hook, so the metronome is paused and the flag set. When the call
 * returns to idle, playback resumes and the flag clears. Other call states are ignored.
 */
internal fun MainService.registerPhoneCallListener() {
    synchronized(dcPhoneCallListenerLock) {
        if (dcPhoneStateListener != null) return
        val telephonyManager = applicationContext.getSystemService(TelephonyManager::class.java) ?: return
        val executor = applicationContext.mainExecutor
        val listener = object : PhoneStateListener(executor) {
            @Deprecated("Deprecated in Java")
            override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                super.onCallStateChanged(state, phoneNumber)
                when (state) {
                    TelephonyManager.CALL_STATE_OFFHOOK -> {
                        if (!dcWasPreviouslyPlaying && isMetronomePlaying()) {
                            setMetronomePlayPauseState(false, false, false)
                            dcWasPreviouslyPlaying = true
                        }
                    }
                    TelephonyManager.CALL_STATE_IDLE -> {
                        if (dcWasPreviouslyPlaying && !isMetronomePlaying()) {
                            setMetronomePlayPauseState(true, false, false)
                            dcWasPreviouslyPlaying = false
                        }
                    }
                }
            }
        }

        // If listen throws, the listener is not stored, so a later call to this function tries
        // again.
        try {
            @Suppress("DEPRECATION")
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
            dcPhoneStateListener = listener
        } catch (_: Exception) { }
    }
}

/**
 * Always clears the remembered play flag, even when no listener was registered, so the next
 * registration starts without it. The stored listener is dropped in finally even if listen throws.
 */
internal fun MainService.unregisterPhoneCallListener() {
    synchronized(dcPhoneCallListenerLock) {
        val listener = dcPhoneStateListener
        if (listener == null) {
            dcWasPreviouslyPlaying = false
            return
        }

        val telephonyManager = applicationContext.getSystemService(TelephonyManager::class.java)
        try {
            @Suppress("DEPRECATION")
            telephonyManager?.listen(listener, PhoneStateListener.LISTEN_NONE)
        } catch (_: Exception) {
            // no-op
        } finally {
            dcPhoneStateListener = null
            dcWasPreviouslyPlaying = false
        }
    }
}

/**
 * Broadcasts locally that searching for this device has started.
 */
private fun MainService.broadcastSearching(macAddress: String?) {
    // The receiver finds the address under this key, and it may be null.
    val bundle = Bundle()
    bundle.putString("com.fendebex.pulse.DEVICE_ADDRESS", macAddress)
    ContextUtils.createIntentAndBroadcastLocally(
        applicationContext, "com.fendebex.pulse.ACTION_GATT_SEARCHING_STARTED", bundle, null
    )
}

/**
 * Derives three flags from an outcome. The unlock is requested only when it is required and
 * ownership went through the LEGACY submission. Recovery is marked pending only in that case, and
 * only if the device supports contact tuner recovery. The tuner preflight starts only when no
 * unlock is required and recovery is supported. Example: unlockRequired=false with support gives
 * (false, false, true).
 */
internal fun coreFirstUseUnlockFollowUpPlan(
    outcome: CoreFirstUseUnlockOutcome,
    supportsContactTunerRecovery: Boolean
): CoreFirstUseUnlockFollowUpPlan {
    val shouldRequestFirstUseUnlock = outcome.unlockRequired &&
        outcome.submission == CoreOwnershipSubmission.LEGACY
    val shouldMarkRecoveryPending =
        shouldRequestFirstUseUnlock &&
            supportsContactTunerRecovery
    val shouldStartLegacyTunerPreflight =
        !outcome.unlockRequired &&
            supportsContactTunerRecovery
    return CoreFirstUseUnlockFollowUpPlan(
        shouldRequestFirstUseUnlock,
        shouldMarkRecoveryPending,
        shouldStartLegacyTunerPreflight,
    )
}

/**
 * Runs under NonCancellable, so once started, the recovery mark and the ownership submission are
 * not interrupted by cancellation. When recovery is required, a blank serial or a failed mark
 * returns submission NONE without submitting, and the serial is passed unchanged. Otherwise the
 * submitter's result is returned with the given unlockRequired.
 */
internal suspend fun executeCoreFirstUseUnlockRequest(
    unlockRequired: Boolean,
    requiresContactTunerRecovery: Boolean,
    serialNumber: String,
    markRecoveryPending: suspend (String) -> Boolean,
    submitOwnership: suspend () -> CoreOwnershipSubmission,
): CoreFirstUseUnlockOutcome {
    return withContext(NonCancellable) {
        if (requiresContactTunerRecovery) {
            val normalizedSerialNumber = serialNumber.takeIf { it.isNotBlank() }
                ?: return@withContext CoreFirstUseUnlockOutcome(
                    unlockRequired = unlockRequired,
                    submission = CoreOwnershipSubmission.NONE,
                )
            if (!markRecoveryPending(normalizedSerialNumber)) {
                return@withContext CoreFirstUseUnlockOutcome(
                    unlockRequired = unlockRequired,
                    submission = CoreOwnershipSubmission.NONE,
                )
            }
        }
        val submission = submitOwnership()
        CoreFirstUseUnlockOutcome(
            unlockRequired = unlockRequired,
            submission = submission,
        )
    }
}

/**
 * Cancellation is rethrown. Any other exception yields submission NONE with the last known flag:
 * true if the resolver threw, or the resolved value if submit threw.
 */
internal suspend fun resolveCoreFirstUseUnlockSafely(
    resolveUnlockRequired: () -> Boolean,
    submit: suspend (Boolean) -> CoreFirstUseUnlockOutcome,
): CoreFirstUseUnlockOutcome {
    // Unlock is assumed to be required when it cannot be resolved
    var unlockRequired = true
    return try {
        unlockRequired = resolveUnlockRequired()
        submit(unlockRequired)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        CoreFirstUseUnlockOutcome(
            unlockRequired = unlockRequired,
            submission = CoreOwnershipSubmission.NONE,
        )
    }
}

/**
 * Resolves unlockRequired from the user id reported by the device, treating an absent id as empty
 * and a throwing lookup as true. It returns that flag with submission NONE.
 */
internal suspend fun MainService.submitCoreFirstUseUnlockIfNeeded(
    macAddress: String?,
    userIdFromDevice: String?
): CoreFirstUseUnlockOutcome {
    val unlockRequired = runCatching {
        ParseSbDeviceUtilities.shouldUnlockDevice(userIdFromDevice.orEmpty())
    }.getOrDefault(true)
    return CoreFirstUseUnlockOutcome(
        unlockRequired = unlockRequired,
        submission = CoreOwnershipSubmission.NONE,
    )
}

/**
 * Returns the answer from shouldUnlockDevice synchronously. Unlike the suspend variant, an
 * exception from that lookup reaches the caller here.
 */
@Deprecated("MainService callbacks should await submitCoreFirstUseUnlockIfNeeded.")
fun MainService.sendFirstUseUnlockIfNeeded(
    macAddress: String,
    userIdFromDevice: String
): Boolean {
    val shouldUnlock = ParseSbDeviceUtilities.shouldUnlockDevice(userIdFromDevice)
    lifecycleScope.launch {
        submitCoreFirstUseUnlockIfNeeded(macAddress, userIdFromDevice)
    }
    return shouldUnlock
}

/**
 * Without a current Parse user, nothing happens. Otherwise the user gets a flag by product and
 * variant, where carbon and steel share one flag and Spark is flagged regardless of variant. The
 * first-connected date is set only if absent, and the user is saved in the background.
 */
private fun recordLegacyCoreConnectionMetadata(device: CoreDevice) {
    val currentUser = ParseUser.getCurrentUser() ?: return

    when (device.productIdentifer) {
        CoreProductIdentifier.CORE -> when (device.productVariant) {
            CoreProductVariant.CARBON,
            CoreProductVariant.STEEL -> currentUser.put("isCoreSteelUser", true)
            CoreProductVariant.POLYCARBONATE,
            CoreProductVariant.POLYCARBONATE_BLACK,
            CoreProductVariant.POLYCARBONATE_BLUE,
            CoreProductVariant.IVORY -> currentUser.put("isCorePolycarbonateUser", true)
            else -> {}
        }
        CoreProductIdentifier.CORE2 -> when (device.productVariant) {
            CoreProductVariant.CARBON,
            CoreProductVariant.STEEL -> currentUser.put("isCore2SteelUser", true)
            CoreProductVariant.POLYCARBONATE,
            CoreProductVariant.POLYCARBONATE_BLACK,
            CoreProductVariant.POLYCARBONATE_BLUE,
            CoreProductVariant.IVORY -> currentUser.put("isCore2PolycarbonateUser", true)
            else -> {}
        }
        CoreProductIdentifier.SPARK -> currentUser.put("isSparkUser", true)
        else -> {}
    }

    if (currentUser.getDate("coreFirstConnectedAt") == null) {
        currentUser.put("coreFirstConnectedAt", Date())
    }

    currentUser.saveInBackground {}
}

/**
 * Only CORE2 and SPARK support contact tuner recovery. Every other product identifier returns
 * false.
 */
fun CoreDevice.supportsContactTunerRecovery(): Boolean {
    return productIdentifer == CoreProductIdentifier.CORE2 ||
            productIdentifer == CoreProductIdentifier.SPARK
}

fun MainService.updateUserOnFirstUnlock(device: SbDevice) {
    CoreFirstUseUnlockAppState.publishLegacyFirstUseUnlock(device)
}

/**
 * Returns early unless the address maps to a connected CoreDevice that supports recovery and has a
 * non-blank serial. The unlock check then runs as an action inside
 * ContactTunerRestoreCoordinator.withSerial for that serial, using the shared pending-restore
 * store.
 */
fun MainService.checkIfContactTunerIsUnlocked(
    macAddress: String,
    userIdFromDevice: String,
    deviceWasJustUnlocked: Boolean
) {
    val contactTunerCore = currentContactTunerCore(macAddress) ?: return
    val serialNumber = contactTunerCore.serialNumber
    if (serialNumber.isBlank()) {
        return
    }

    lifecycleScope.launch {
        val pendingRestoreStore = ContactTunerPendingRestoreStore.shared(applicationContext)
        ContactTunerRestoreCoordinator.withSerial(serialNumber) {
            CheckContactTunerIsUnlockedAction(
                pendingRestoreStore,
                serialNumber,
                deviceWasJustUnlocked,
                contactTunerCore,
                this@checkIfContactTunerIsUnlocked,
                macAddress,
            )()
        }
    }
}

/**
 * If the first case-insensitive address match is not a CoreDevice, null is returned even when a
 * later entry would qualify. A given serialNumber must match exactly, while null skips that check.
 * Products without contact tuner recovery give null.
 */
internal fun MainService.currentContactTunerCore(
    macAddress: String,
    serialNumber: String? = null
): CoreDevice? {
    var currentCore: CoreDevice? = null

    // Only the first device with a matching MAC address is considered
    for (deviceFromList in ConnectedDevicesLiveData.get().value ?: emptyList()) {
        if (deviceFromList.macAddress.equals(macAddress, ignoreCase = true)) {
            currentCore = deviceFromList as? CoreDevice
            break
        }
    }

    val core = currentCore ?: return null
    if (serialNumber != null && core.serialNumber != serialNumber) {
        return null
    }
    if (!core.supportsContactTunerRecovery()) {
        return null
    }
    return core
}

/**
 * Turns Parse's callback query into a suspend call. It returns true when at least one
 * CoreContactTunerUnlockCode row has this serial, false when none does, and null on a query error.
 * The isActive check skips resuming a continuation that was already cancelled.
 */
internal suspend fun findContactTunerEntitlement(
    serialNumber: String
): Boolean? = suspendCancellableCoroutine { continuation ->
    val query = ParseQuery.getQuery<ParseObject>("CoreContactTunerUnlockCode")
    query.whereEqualTo("serialNumber", serialNumber)
    query.findInBackground { objects, error ->
        if (continuation.isActive) {
            continuation.resume(
                if (error == null) {
                    !objects.isNullOrEmpty()
                } else {
                    null
                }
            )
        }
    }
}

fun MainService.onDevicesLoaded(devicesFromParse: ArrayList<SbDevice>) {
}
