/*
 * Runs one DFU session at a time over a BLE connection. The companion start replaces any previous
 * session and builds a connection. The instance start forwards notifications, connects, checks for
 * the DFU service, optionally gets companion approval and bonds, subscribes, and then launches the
 * writer. Packets from the companion enqueue go into a channel that a single writer coroutine
 * drains in order. Each packet is written with response, retried on failure and reported by
 * broadcast. The shared activeSession is replaced only under sessionMutex, while enqueue reads it
 * without the lock.
 */
package com.fendebex.bluetooth.dfu

import android.content.Context
import android.os.Bundle
import com.fendebex.bluetooth.SbCompanionRequest
import com.fendebex.bluetooth.bledevices.profile.PulseDfuProfile
import com.fendebex.bluetooth.dfu.events.DfuEventsHub
import com.fendebex.bluetooth.dfu.pulseutils.PulseDfuResponseReceiver
import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionOptions
import com.fendebex.bluetooth.transport.BleConnectionPriority
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleSubscriptionType
import com.fendebex.bluetooth.transport.BleWriteType
import com.fendebex.bluetooth.transport.nordic.NordicBleConnectionFactory
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.commons.R
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SbLog
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Bridges Pulse's existing cysmart DFU event protocol to the provider-neutral transport contract.
 */
class NordicPulseDfuTransport private constructor(
    context: Context,
    private val connection: BleConnection
) {
    private val applicationContext = context.applicationContext
    /**
     * SupervisorJob keeps a failure in one child job from cancelling the other, so the
     * notification collector and the writer run independently until close cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * An unlimited channel means trySend fails only once the channel is closed, so enqueue never
     * drops a packet for lack of capacity.
     */
    private val requests = Channel<WriteRequest>(Channel.UNLIMITED)
    private var notificationJob: Job? = null
    private var writerJob: Job? = null

    private suspend fun start(
        shouldBond: Boolean,
        companionRequest: SbCompanionRequest?
    ): BleResult<Unit> {
        // Forwards DFU characteristic notifications to the OTA response receiver.
        notificationJob = scope.launch {
            connection.notifications.collect { notification ->
                if (notification.characteristic == DFU_CHARACTERISTIC) {
                    val bundle = Bundle()
                    bundle.putByteArray(
                        "com.cypress.cysmart.backgroundservices.EXTRA_BYTE_VALUE",
                        notification.value
                    )
                    // Each DFU notification payload is rebroadcast as a separate intent, in
                    // arrival order, to the response receiver.
                    ContextUtils.createIntentAndBroadcast(
                        applicationContext,
                        "com.fendebex.bluetooth.fota.constants.ACTION_OTA_DATA_AVAILABLE",
                        bundle,
                        PulseDfuResponseReceiver::class.java
                    )
                }
            }
        }

        val connectResult = connection.connect(
            BleConnectionOptions(
                requestedMtu = MAXIMUM_DFU_MTU,
                priority = BleConnectionPriority.HIGH,
                timeoutMillis = CONNECTION_TIMEOUT_MILLIS
            )
        )
        if (connectResult is BleResult.Failure) {
            return connectResult
        }

        // The service list is read from the state snapshot taken after connect succeeds; if the
        // DFU service is missing, no bonding or subscription is attempted.
        if (PulseDfuProfile.DfuService.uuid !in connection.state.value.discoveredServiceUuids) {
            return unavailableDfuService()
        }

        if (shouldBond) {
            // Approval is obtained before bonding, and a rejection or timeout ends start with a
            // BOND_FAILED failure without calling bond.
            if (!awaitCompanionApproval(companionRequest)) {
                return pairingRejected()
            }
            when (val bondResult = connection.bond(
                BleOperationOptions(timeoutMillis = BOND_TIMEOUT_MILLIS)
            )) {
                is BleResult.Failure -> return bondResult
                is BleResult.Success -> Unit
            }
        }

        // The subscription carries the connection and service generations read at this moment,
        // tying it to the connection that was just checked.
        val subscribeResult = connection.subscribe(
            DFU_CHARACTERISTIC,
            BleSubscriptionType.NOTIFICATION,
            currentGenerationOptions()
        )
        if (subscribeResult is BleResult.Failure) {
            return subscribeResult
        }

        // The writer starts only after every earlier step succeeded, and activeSession is set only
        // afterwards, so no packet can be queued before the subscription exists.
        writerJob = scope.launch { consumeWrites() }
        return BleResult.Success(Unit)
    }

    private suspend fun awaitCompanionApproval(
        request: SbCompanionRequest?
    ): Boolean {
        // With no request, no companion approval is needed and bonding proceeds directly.
        if (request == null) {
            return true
        }

        // On timeout, withTimeoutOrNull cancels the wait and yields null, which is returned as
        // false, the same as a rejection.
        val result = withTimeoutOrNull(COMPANION_APPROVAL_TIMEOUT_MILLIS) {
            suspendCancellableCoroutine { continuation ->
                val listener = object : SbCompanionRequest.SbCompanionRequestListener {
                    override fun onPairRequestFinished(success: Boolean) {
                        // The identity check clears the listener only if it is still this one, so
                        // a listener installed later by someone else is left alone.
                        if (request.listener === this) {
                            request.listener = null
                        }
                        // This guard avoids resuming a continuation that the timeout has already
                        // cancelled.
                        if (continuation.isActive) {
                            continuation.resume(success)
                        }
                    }
                }
                // On timeout or caller cancellation, this detaches the listener so a late callback
                // does not linger on the request.
                continuation.invokeOnCancellation {
                    if (request.listener === listener) {
                        request.listener = null
                    }
                }
                request.executeIfNeeded(listener)
            }
        }
        return result ?: false
    }

    private suspend fun consumeWrites() {
        // Iteration ends when the channel is closed and drained, or when close cancels this job.
        // Requests are written strictly one at a time.
        for (request in requests) {
            var attempts = 0
            var result: BleResult<Unit>
            // A failed write is retried until it has been attempted 21 times.
            do {
                attempts += 1
                result = connection.write(
                    DFU_CHARACTERISTIC,
                    request.value,
                    BleWriteType.WITH_RESPONSE,
                    currentGenerationOptions()
                )
                // The delay runs only between attempts. After the 21st failure, attempts is 21, so
                // the loop exits at once without waiting.
                if (result is BleResult.Failure && attempts <= 20) {
                    delay(WRITE_RETRY_DELAY_MILLIS)
                }
            } while (result is BleResult.Failure && attempts <= 20)

            // Success is reported to the request's target class. For the exit-bootloader command,
            // a synthetic response is also pushed into the OTA data path.
            if (result is BleResult.Success) {
                ContextUtils.createIntentAndBroadcastLocally(
                    applicationContext,
                    "android.bluetooth.device.action.ACTION_WRITE_SUCCESS",
                    null,
                    request.targetClass
                )
                if (request.isExitBootloaderCommand) {
                    emitExitBootloaderCompletion(request.targetClass)
                }
            } else {
                // A packet that still fails after all retries is reported as failed and raised as
                // a transmission error. The loop then continues with the next queued request.
                ContextUtils.createIntentAndBroadcastLocally(
                    applicationContext,
                    "android.bluetooth.device.action.ACTION_WRITE_FAILED",
                    null,
                    request.targetClass
                )
                DfuEventsHub.emitDfuError(
                    R.string.BLUETOOTH_ERROR_FOTA_TRANSMISSION_TITLE,
                    R.string.BLUETOOTH_ERROR_FOTA_TRANSMISSION_MESSAGE
                )
            }
        }
    }

    private fun currentGenerationOptions(): BleOperationOptions {
        // The state is re-read on every call, so each write attempt carries the generations that
        // are current when it is issued.
        val state = connection.state.value
        return BleOperationOptions(
            timeoutMillis = OPERATION_TIMEOUT_MILLIS,
            expectedConnectionGeneration = state.connectionGeneration,
            expectedServiceGeneration = state.serviceGeneration
        )
    }

    private fun enqueue(request: WriteRequest): Boolean {
        // Returns false only when the channel has been closed, which happens once close has begun.
        return requests.trySend(request).isSuccess
    }

    private suspend fun close() {
        // Closing the channel first makes later enqueue calls fail. cancelAndJoin then stops the
        // writer, so any requests still queued are not written.
        requests.close()
        writerJob?.cancelAndJoin()
        notificationJob?.cancelAndJoin()
        // The connection is closed only after both jobs have finished, so neither job is still
        // using it.
        connection.close()
        scope.coroutineContext[Job]?.cancel()
    }

    private fun emitExitBootloaderCompletion(targetClass: Class<*>?) {
        val bundle = Bundle()
        // The payload is a single zero byte, delivered through the same action and receiver as
        // real notifications.
        bundle.putByteArray(
            "com.cypress.cysmart.backgroundservices.EXTRA_BYTE_VALUE",
            byteArrayOf(0)
        )
        targetClass?.let {
            // The target class is attached only when one was given.
            bundle.putSerializable("extraClass", it)
        }
        ContextUtils.createIntentAndBroadcast(
            applicationContext,
            "com.fendebex.bluetooth.fota.constants.ACTION_OTA_DATA_AVAILABLE",
            bundle,
            PulseDfuResponseReceiver::class.java
        )
    }

    private data class WriteRequest(
        val value: ByteArray,
        val isExitBootloaderCommand: Boolean,
        val targetClass: Class<*>?
    )

    companion object {
        private const val TAG = "PulseDfu"
        private const val OPERATION_TIMEOUT_MILLIS = 10_000L
        private const val BOND_TIMEOUT_MILLIS = 30_000L
        private const val COMPANION_APPROVAL_TIMEOUT_MILLIS = 30_000L
        private const val CONNECTION_TIMEOUT_MILLIS = 30_000L
        private const val WRITE_RETRY_DELAY_MILLIS = 100L
        private const val MAXIMUM_DFU_MTU = 517

        private val DFU_CHARACTERISTIC = BleCharacteristic(
            serviceUuid = PulseDfuProfile.DfuService.uuid,
            characteristicUuid = PulseDfuProfile.DfuCharacteristic.uuid
        )

        /**
         * The mutex serialises start and stop, so at most one session is being created or torn
         * down at a time.
         */
        private val sessionMutex = Mutex()
        /**
         * An atomic reference lets enqueue read the current session without taking the mutex.
         */
        private val activeSession = AtomicReference<NordicPulseDfuTransport?>(null)

        suspend fun start(
            context: Context,
            address: String,
            shouldBond: Boolean,
            companionRequest: SbCompanionRequest?
        ): BleResult<Unit> {
            return sessionMutex.withLock {
                var startedSession: NordicPulseDfuTransport? = null
                try {
                    // The previous session, if any, is removed and fully closed before a new
                    // connection is created.
                    activeSession.getAndSet(null)?.close()
                    // The return inside these branches leaves the outer start directly, because
                    // withLock is inline. No session exists yet, so there is nothing to close.
                    val identity = when (val identityResult = WearableIdentity.create(address)) {
                        is BleResult.Failure -> return identityResult
                        is BleResult.Success -> identityResult.value
                    }
                    val connection = when (
                        val connectionResult = NordicBleConnectionFactory(context.applicationContext)
                            .create(identity)
                    ) {
                        is BleResult.Failure -> return connectionResult
                        is BleResult.Success -> connectionResult.value
                    }
                    val session = NordicPulseDfuTransport(context, connection)
                    startedSession = session
                    // A failed start closes the half-built session. Only a successful one becomes
                    // active and announces readiness.
                    session.start(shouldBond, companionRequest).also { result ->
                        if (result is BleResult.Failure) {
                            session.close()
                        } else {
                            activeSession.set(session)
                            DfuEventsHub.emitPulseDfuReady()
                        }
                    }
                } catch (exception: CancellationException) {
                    // Cleanup runs under NonCancellable so the close calls can suspend even though
                    // the coroutine is being cancelled. The exception is then rethrown.
                    withContext(NonCancellable) { startedSession?.close() }
                    throw exception
                }
            }
        }

        /**
         * Returns null when no session was active, and Unit after closing one.
         */
        suspend fun stop(): Unit? = sessionMutex.withLock {
            activeSession.getAndSet(null)?.close()
        }

        fun enqueue(
            valueByte: ByteArray,
            isExitBootloaderCommand: Boolean,
            targetClass: Class<*>?
        ) {
            // The bytes are copied, so if the caller changes its array afterwards, the queued
            // packet is not affected.
            val accepted = activeSession.get()?.enqueue(
                WriteRequest(
                    value = valueByte.copyOf(),
                    isExitBootloaderCommand = isExitBootloaderCommand,
                    targetClass = targetClass
                )
            ) ?: false
            // Rejection happens when no session is active or its channel is already closed. It is
            // logged and surfaced as a connection error instead of being dropped silently.
            if (!accepted) {
                SbLog.loge(TAG, "Pulse OTA packet rejected because no Nordic DFU session is ready.")
                DfuEventsHub.emitDfuError(
                    R.string.BLUETOOTH_ERROR_FOTA_GENERAL_CONNECTION_TITLE,
                    R.string.BLUETOOTH_ERROR_FOTA_INTERRUPTION_ADDITIONAL_MESSAGE
                )
            }
        }

        private fun unavailableDfuService() = connectionUnavailable(
            "The Pulse DFU service was not discovered after connecting."
        )

        /**
         * The failure is marked retryable, and the same failure covers both an explicit rejection
         * and the approval timeout.
         */
        private fun pairingRejected(): BleResult.Failure {
            return BleResult.Failure(
                BleFailure(
                    code = BleFailureCode.BOND_FAILED,
                    diagnosticMessage = "Pulse DFU companion association was rejected or timed out.",
                    operation = "nordic.pulse_dfu.pair",
                    isRetryable = true
                )
            )
        }

        /**
         * The default message is used when no more specific reason is given.
         */
        private fun connectionUnavailable(
            message: String = "The Pulse DFU connection is not ready."
        ): BleResult.Failure {
            return BleResult.Failure(
                BleFailure(
                    code = BleFailureCode.NOT_CONNECTED,
                    diagnosticMessage = message,
                    operation = "nordic.pulse_dfu",
                    isRetryable = true
                )
            )
        }

    }
}
