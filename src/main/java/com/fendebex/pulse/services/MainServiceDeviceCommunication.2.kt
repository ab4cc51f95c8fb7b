package com.fendebex.pulse.services

import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.devices.events.DeviceConnectionTransport
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceSessionPhase
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private fun launchNordicServiceConnection(
    service: MainService,
    macAddress: String,
    reconnecting: Boolean,
    operation: String
) {
    // An existing READY session means no new connect: only close a lingering CONNECTING attempt
    // and republish the current snapshot.
    val currentState = service.nordicDeviceController.state.value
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
                publishCurrentNordicConnectedSnapshot(service)
            }
        }
        return
    }
    // A transition for this address is still running, so queue a lazy job that waits for it and
    // then reruns this whole function, rechecking READY and pending state.
    service.pendingNordicTransitionJob(macAddress)?.takeIf { !it.isCompleted }?.let { transitionJob ->
        var queuedAttemptToken = 0L
        lateinit var queuedJob: Job
        // LAZY so registration and the attempt token are settled before the body runs; queuedJob
        // is lateinit because finally refers to the job itself.
        queuedJob = service.lifecycleScope.launch(start = CoroutineStart.LAZY) {
            try {
                transitionJob.join()
                if (isActive) {
                    launchNordicServiceConnection(
                        service = service,
                        macAddress = macAddress,
                        reconnecting = reconnecting,
                        operation = operation
                    )
                }
            } catch (cancel: CancellationException) {
                // A zero token means cancellation came before any attempt was begun, so there is
                // nothing to report.
                if (queuedAttemptToken != 0L) {
                    emitNordicConnectionAttemptCancellation(
                        macAddress = macAddress,
                        attemptToken = queuedAttemptToken
                    )
                }
                throw cancel
            } finally {
                service.clearQueuedNordicConnection(
                    macAddress = macAddress,
                    job = queuedJob
                )
            }
        }
        if (!service.registerQueuedNordicConnection(macAddress, queuedJob)) {
            queuedJob.cancel()
            return
        }
        queuedAttemptToken = DeviceEventHub.beginConnectionAttempt(
            address = macAddress,
            transport = DeviceConnectionTransport.NORDIC
        )
        service.broadcastSearching(
            macAddress = macAddress
        )
        SbNotificationBackgroundService.stopSbNotificationService(service.applicationContext)
        queuedJob.start()
        return
    }

    // A connect is already pending for this address. When a transition is also pending, a begin
    // and CANCELLED pair is emitted so this request is visibly rejected; otherwise it is dropped
    // silently.
    if (service.hasPendingNordicConnection(macAddress)) {
        if (service.hasPendingNordicTransition(macAddress)) {
            val cancelledAttemptToken = DeviceEventHub.beginConnectionAttempt(
                address = macAddress,
                transport = DeviceConnectionTransport.NORDIC
            )
            DeviceEventHub.emitConnectionAttemptFailure(
                address = macAddress,
                reason = DeviceEventHub.ConnectionAttemptFailureReason.CANCELLED,
                transport = DeviceConnectionTransport.NORDIC,
                attemptToken = cancelledAttemptToken
            )
        }
        return
    }

    // Stays zero until beginConnectionAttempt below; the lazy start guarantees the body reads the
    // real token.
    var attemptToken = 0L
    lateinit var connectionJob: Job
    val connectAsyncJob = service.lifecycleScope.launch(start = CoroutineStart.LAZY) {
        try {
            val preparationResult = service.prepareNordicConnectionHandoff(
                macAddress = macAddress
            )
            if (preparationResult is BleResult.Failure) {
                service.emitNordicConnectionAttemptFailure(
                    macAddress = macAddress,
                    result = preparationResult,
                    attemptToken = attemptToken,
                    showStaleBondGuidance = !reconnecting
                )
            } else {
                val result = service.nordicDeviceController.connect(
                    address = macAddress,
                    isReconnect = reconnecting
                )
                reportNordicServiceConnectivityResult(
                    operation = operation,
                    result = result
                )
                // Success reports nothing here; only failures emit and republish the snapshot.
                if (result !is BleResult.Failure) return@launch

                service.emitNordicConnectionAttemptFailure(
                    macAddress = macAddress,
                    result = result,
                    attemptToken = attemptToken,
                    showStaleBondGuidance = !reconnecting
                )
                publishCurrentNordicConnectedSnapshot(service = service)
            }
        } catch (cancel: CancellationException) {
            emitNordicConnectionAttemptCancellation(
                macAddress = macAddress,
                attemptToken = attemptToken
            )
            throw cancel
        } finally {
            service.clearPendingNordicConnection(
                macAddress = macAddress,
                job = connectionJob
            )
        }
    }
    connectionJob = connectAsyncJob
    // Registration fails when another connect already owns this address, so this one is cancelled
    // unstarted.
    if (!service.registerPendingNordicConnection(macAddress, connectionJob)) {
        connectAsyncJob.cancel()
        return
    }

    // Fails the attempt when a device with an existing Android bond never finishes connecting.
    val staleBondWatchdog = service.lifecycleScope.launch(start = CoroutineStart.LAZY) {
        // Only first-time connects to a device Android already has a bond with are watched.
        if (reconnecting || !service.isAndroidBondPresent(macAddress)) return@launch

        delay(STALE_ANDROID_BOND_TIMEOUT_MS)
        val state = DeviceEventHub.connectionAttemptState(
            macAddress,
            DeviceConnectionTransport.NORDIC
        )
        // After 35 s, give up silently if the attempt was replaced, has left CONNECTING, or the
        // bond is gone.
        if (
            state == null ||
            state.attemptToken != attemptToken ||
            state.phase != DeviceEventHub.ConnectionAttemptPhase.CONNECTING ||
            !service.isAndroidBondPresent(macAddress)
        ) {
            return@launch
        }

        service.emitNordicConnectionAttemptFailure(
            macAddress = macAddress,
            result = BleResult.Failure(
                BleFailure(
                    code = BleFailureCode.CONNECTION_TIMEOUT,
                    operation = "connect",
                    address = macAddress,
                    isRecoverable = true,
                    description = "The bonded wearable did not complete connection setup."
                )
            ),
            attemptToken = attemptToken,
            showStaleBondGuidance = true
        )
        connectAsyncJob.cancel(CancellationException(STALE_ANDROID_BOND_CONNECTION_TIMEOUT_MESSAGE))
    }
    // The watchdog ends whenever the connect job completes, whether it succeeded, failed or was
    // cancelled.
    connectAsyncJob.invokeOnCompletion { staleBondWatchdog.cancel() }

    // Begun only after registration succeeds, so a rejected request leaves no open attempt.
    attemptToken = DeviceEventHub.beginConnectionAttempt(
        address = macAddress,
        transport = DeviceConnectionTransport.NORDIC
    )
    service.broadcastSearching(
        macAddress = macAddress
    )
    SbNotificationBackgroundService.stopSbNotificationService(service.applicationContext)
    // start() returns false if the job was cancelled before it began; its body and finally never
    // run, so the pending entry and the cancellation event must be handled here.
    if (!connectAsyncJob.start()) {
        service.clearPendingNordicConnection(macAddress, connectAsyncJob)
        staleBondWatchdog.cancel()
        emitNordicConnectionAttemptCancellation(
            macAddress = macAddress,
            attemptToken = attemptToken
        )
        return
    }
    // Started last, so it never runs for a connect job that failed to start.
    staleBondWatchdog.start()
}

private const val STALE_ANDROID_BOND_TIMEOUT_MS = 35_000L
private const val STALE_ANDROID_BOND_CONNECTION_TIMEOUT_MESSAGE =
    "Stale Android bond connection timed out."
