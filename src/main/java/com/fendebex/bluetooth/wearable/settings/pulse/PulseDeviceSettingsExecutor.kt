/*
 * Runs Pulse settings commands one at a time over a BLE connection and publishes a
 * device-confirmed status-light value as state. Each command takes the operation mutex, checks
 * that observation is running, and resolves an admission context that pins the connection and
 * service generations. It then writes to the command characteristic and checks again that the
 * context is still current. Status-light commands also write a read request and wait on a single
 * pending waiter, which the observer coroutines complete from notifications or lifecycle changes.
 * start must run before any command can succeed, and close stops the observers, fails any waiter
 * and publishes a closed state.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleNotification
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.WearableProduct

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Serialized execution owner for Pulse settings operations.
 *
 * Observation, admission and GATT generation are checked before each BLE
 * write. Generic setting writes are reported as transport-accepted but
 * unverified and never update the published state; the status light is only
 * published after a device readback.
 */
public class PulseDeviceSettingsExecutor internal constructor(
    public val identity: WearableIdentity,
    public val handleSessionId: Long,
    private val connection: BleConnection,
    private val deviceState: StateFlow<WearableDeviceState>,
    private val operationTimeoutMillis: Long = DEFAULT_OPERATION_TIMEOUT_MILLIS,
    private val statusResponseTimeoutMillis: Long =
        DEFAULT_STATUS_RESPONSE_TIMEOUT_MILLIS,
    logger: BleEventLogger = BleEventLogger.NONE,
    monotonicClockMillis: () -> Long = { System.nanoTime() / NANOS_PER_MILLISECOND },
) : PulseWearableDeviceSettings {
    // Serializes every command and the final reset in close; because of it at most one status
    // waiter can exist, which the check in requestStatusLight relies on.
    private val operationMutex = Mutex()
    // Guards started and observerJob, which start, close and requireObservation touch from
    // different threads.
    private val lifecycleLock = Any()
    // Atomic so admission and the observer paths can read it without the lock; close sets it once
    // and nothing clears it.
    private val closed = AtomicBoolean(false)
    // The one waiter that handleNotification, handleLifecycleChange or close may complete; it is
    // only swapped by compareAndSet, so a completion and the requester's cleanup cannot both claim
    // it.
    private val pendingStatusResponse =
        AtomicReference<PendingStatusResponse?>(null)
    private var observerJob: Job? = null
    // Stays true after the observers end, so a second start fails even if the observer job has
    // died.
    private var started = false

    // Generation whose status responses can no longer be matched to a request.
    private var uncertainStatusGeneration: PulseGattGeneration? = null
    // Holds at most a status-light snapshot and is replaced whole, so clearing it yields an empty
    // or closed state rather than a partial one.
    private val mutableState =
        MutableStateFlow(PulseDeviceSettingsState())
    // The default clock turns nanoTime into milliseconds, e.g. 3_500_000_000 ns gives 3_500 ms.
    private val telemetry = PulseDeviceSettingsTelemetry(logger, monotonicClockMillis)
    // Admission gets closed::get, so once close sets the flag, later resolves see it without any
    // further call from here.
    private val admission = PulseDeviceSettingsAdmission(
        handleSessionId = handleSessionId,
        connection = connection,
        deviceState = deviceState,
        operationTimeoutMillis = operationTimeoutMillis,
        isClosed = closed::get,
    )

    // Zero or negative values are rejected; a zero status timeout would make withTimeoutOrNull
    // give up at once on every readback.
    init {
        require(handleSessionId > 0L) {
            "A Pulse settings executor requires a live handle session."
        }
        require(operationTimeoutMillis > 0L) {
            "The Pulse operation timeout must be positive."
        }
        require(statusResponseTimeoutMillis > 0L) {
            "The Pulse status response timeout must be positive."
        }
    }

    override val state: StateFlow<PulseDeviceSettingsState> =
        mutableState.asStateFlow()

    // The three collectors start UNDISPATCHED, so each runs up to its first suspension before
    // start returns; the state collectors thus call handleLifecycleChange once with the current
    // values right away.
    internal fun start(scope: CoroutineScope) {
        synchronized(lifecycleLock) {
            check(!closed.get()) {
                "A closed Pulse settings executor cannot be started."
            }
            check(!started) {
                "Pulse settings observation may only be started once."
            }
            started = true
            observerJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
                // supervisorScope keeps a failure in one collector from cancelling the others, and
                // observerJob stays active while any of them runs.
                supervisorScope {
                    launch(start = CoroutineStart.UNDISPATCHED) {
                        connection.notifications.collect(::handleNotification)
                    }
                    launch(start = CoroutineStart.UNDISPATCHED) {
                        deviceState.collect { handleLifecycleChange() }
                    }
                    launch(start = CoroutineStart.UNDISPATCHED) {
                        connection.state.collect { handleLifecycleChange() }
                    }
                }
            }
        }
    }

    // Repeated calls return at once through the compareAndSet. Any waiter is failed with Closed
    // before the observers stop, so a suspended requester wakes with a closed failure instead of
    // timing out. The job is cancelled under the lock but joined outside it, because cancelAndJoin
    // suspends. The reset then waits for the mutex, so a command still running finishes first and
    // the closed state is written last.
    internal suspend fun close() {
        val job = synchronized(lifecycleLock) {
            if (!closed.compareAndSet(false, true)) {
                return
            }

            completePending(StatusResponseEvent.Closed)
            // Hands the old job out of the synchronized block and clears the field, so
            // requireObservation sees no running observer.
            observerJob.also {
                observerJob = null
                it?.cancel()
            }
        }
        job?.cancelAndJoin()

        operationMutex.withLock {
            uncertainStatusGeneration = null
            mutableState.value = PulseDeviceSettingsState(closed = true)
        }
    }

    // An encoding rejection becomes an invalid-request failure logged with payload size 0; no
    // mutex is taken and nothing is written.
    override suspend fun setDeviceName(
        name: String,
    ): BleResult<PulseDeviceSettingsWriteReceipt> {
        val startedAt = telemetry.nowMillis()
        val payload = try {
            PulseDeviceSettingsCodec.encodeDeviceName(name)
        } catch (_: IllegalArgumentException) {
            val result = BleResult.Failure(
                admission.invalidRequestFailure(OPERATION_SET_NAME),
            )
            telemetry.logCompletion(
                operation = OPERATION_SET_NAME,
                setting = PulseDeviceSetting.DEVICE_NAME,
                payloadSize = 0,
                startedAtMillis = startedAt,
                result = result,
            )
            return result
        }

        return executeUnverifiedWrite(
            operation = OPERATION_SET_NAME,
            setting = PulseDeviceSetting.DEVICE_NAME,
            payload = payload,
        ).also { result ->
            telemetry.logCompletion(
                operation = OPERATION_SET_NAME,
                setting = PulseDeviceSetting.DEVICE_NAME,
                payloadSize = payload.size,
                startedAtMillis = startedAt,
                result = result,
            )
        }
    }

    // Unlike setDeviceName, no encoding exception is caught here; any reaches the caller before
    // anything is logged.
    override suspend fun setInteractionAccess(
        access: PulseInteractionAccess,
    ): BleResult<PulseDeviceSettingsWriteReceipt> {
        val startedAt = telemetry.nowMillis()
        val payload = PulseDeviceSettingsCodec.encodeInteractionAccess(access)
        return executeUnverifiedWrite(
            operation = OPERATION_SET_INTERACTION_ACCESS,
            setting = PulseDeviceSetting.INTERACTION_ACCESS,
            payload = payload,
        ).also { result ->
            telemetry.logCompletion(
                operation = OPERATION_SET_INTERACTION_ACCESS,
                setting = PulseDeviceSetting.INTERACTION_ACCESS,
                payloadSize = payload.size,
                startedAtMillis = startedAt,
                result = result,
            )
        }
    }

    // The write only counts as success when a following readback reports the requested value. For
    // example, enabled = true with a readback of false gives a confirmation failure and publishes
    // nothing. The readback runs under its own operation name, so its failures are labelled as the
    // confirmation step.
    override suspend fun setStatusLightEnabled(
        enabled: Boolean,
    ): BleResult<PulseDeviceSettingsWriteReceipt> {
        val startedAt = telemetry.nowMillis()
        val payload = PulseDeviceSettingsCodec.encodeStatusLight(enabled)
        val result: BleResult<PulseDeviceSettingsWriteReceipt> = operationMutex.withLock {
            when (val observation = requireObservation(OPERATION_SET_STATUS_LIGHT)) {
                is BleResult.Failure -> return@withLock observation
                is BleResult.Success -> Unit
            }
            val context = when (
                val resolved = admission.resolve(OPERATION_SET_STATUS_LIGHT, requiresStatusLightSupport = true)
            ) {
                is BleResult.Failure -> return@withLock resolved
                is BleResult.Success -> resolved.value
            }
            // Checked before writing, so no command is sent on a generation where an unmatched
            // response might still arrive.
            when (
                val admitted = admitStatusResponseGeneration(context, OPERATION_SET_STATUS_LIGHT)
            ) {
                is BleResult.Failure -> return@withLock admitted
                is BleResult.Success -> Unit
            }
            when (
                val writeResult = connection.write(
                    characteristic =
                        PulseDeviceSettingsGattRoute.commandCharacteristic,
                    value = payload,
                    writeType = PulseDeviceSettingsGattRoute.commandWriteType,
                    options = admission.options(context),
                )
            ) {
                is BleResult.Failure -> return@withLock writeResult
                is BleResult.Success -> Unit
            }
            // The write went through, but the link may have moved to another generation meanwhile,
            // and a readback there would not describe this write.
            if (!admission.isCurrent(context)) {
                return@withLock BleResult.Failure(
                    admission.staleGenerationFailure(OPERATION_SET_STATUS_LIGHT),
                )
            }
            when (
                val readback = requestStatusLight(context, OPERATION_SET_STATUS_LIGHT_READBACK)
            ) {
                is BleResult.Failure -> readback
                is BleResult.Success -> if (readback.value.enabled != enabled) {
                    BleResult.Failure(admission.confirmationFailure(OPERATION_SET_STATUS_LIGHT))
                } else {
                    publishStatusLight(readback.value)
                    BleResult.Success(
                        receipt(
                            setting = PulseDeviceSetting.STATUS_LIGHT,
                            verification =
                                PulseDeviceSettingsVerification.DEVICE_READBACK_CONFIRMED,
                            context = context,
                        ),
                    )
                }
            }
        }
        // Logged after the mutex is released, so telemetry time includes waiting for earlier
        // commands.
        telemetry.logCompletion(
            operation = OPERATION_SET_STATUS_LIGHT,
            setting = PulseDeviceSetting.STATUS_LIGHT,
            payloadSize = payload.size,
            startedAtMillis = startedAt,
            result = result,
        )
        return result
    }

    override suspend fun refreshStatusLight(): BleResult<PulseStatusLightSnapshot> {
        val startedAt = telemetry.nowMillis()
        // Encoded here only to size the telemetry entry; requestStatusLight encodes its own copy
        // for the write.
        val payloadSize =
            PulseDeviceSettingsCodec.encodeStatusLightReadRequest().size
        val result: BleResult<PulseStatusLightSnapshot> = operationMutex.withLock {
            when (val observation = requireObservation(OPERATION_REFRESH_STATUS_LIGHT)) {
                is BleResult.Failure -> return@withLock observation
                is BleResult.Success -> Unit
            }
            val context = when (
                val resolved = admission.resolve(
                    OPERATION_REFRESH_STATUS_LIGHT,
                    requiresStatusLightSupport = true,
                )
            ) {
                is BleResult.Failure -> return@withLock resolved
                is BleResult.Success -> resolved.value
            }
            when (
                val admitted = admitStatusResponseGeneration(
                    context = context,
                    operation = OPERATION_REFRESH_STATUS_LIGHT,
                )
            ) {
                is BleResult.Failure -> return@withLock admitted
                is BleResult.Success -> Unit
            }
            val response = requestStatusLight(
                context = context,
                operation = OPERATION_REFRESH_STATUS_LIGHT,
            )
            // Only a successful readback is published; failures leave any earlier snapshot to
            // handleLifecycleChange.
            if (response is BleResult.Success) {
                publishStatusLight(response.value)
            }
            response
        }
        telemetry.logCompletion(
            operation = OPERATION_REFRESH_STATUS_LIGHT,
            setting = PulseDeviceSetting.STATUS_LIGHT,
            payloadSize = payloadSize,
            startedAtMillis = startedAt,
            result = result,
        )
        return result
    }

    // Skips status-generation admission because no response is awaited; the receipt only says the
    // transport accepted the bytes.
    private suspend fun executeUnverifiedWrite(
        operation: String,
        setting: PulseDeviceSetting,
        payload: ByteArray,
    ): BleResult<PulseDeviceSettingsWriteReceipt> =
        operationMutex.withLock {
            when (val observation = requireObservation(operation)) {
                is BleResult.Failure -> return@withLock observation
                is BleResult.Success -> Unit
            }
            val context = when (val resolved = admission.resolve(operation)) {
                is BleResult.Failure -> return@withLock resolved
                is BleResult.Success -> resolved.value
            }
            when (
                val writeResult = connection.write(
                    characteristic = PulseDeviceSettingsGattRoute.commandCharacteristic,
                    value = payload,
                    writeType = PulseDeviceSettingsGattRoute.commandWriteType,
                    options = admission.options(context),
                )
            ) {
                is BleResult.Failure -> return@withLock writeResult
                is BleResult.Success -> Unit
            }
            // A stale result is reported even though the bytes may already have reached the
            // device.
            if (!admission.isCurrent(context)) {
                BleResult.Failure(
                    admission.staleGenerationFailure(operation),
                )
            } else {
                BleResult.Success(
                    receipt(
                        setting = setting,
                        verification =
                            PulseDeviceSettingsVerification.TRANSPORT_ACCEPTED_UNVERIFIED,
                        context = context,
                    ),
                )
            }
        }

    // Refuses only a generation equal to the poisoned one. A context in any other generation
    // clears the mark and goes ahead. For example, with (3, 1) poisoned, a context at (3, 1)
    // fails, while one at (4, 1) clears it and succeeds.
    private fun admitStatusResponseGeneration(
        context: PulseDeviceSettingsContext,
        operation: String,
    ): BleResult<Unit> {
        val generation = PulseGattGeneration(
            context.profile.connectionGeneration,
            context.profile.serviceGeneration,
        )
        val uncertain = uncertainStatusGeneration
        return when {
            uncertain == generation -> BleResult.Failure(
                admission.uncertainStatusGenerationFailure(operation),
            )

            uncertain != null -> {
                uncertainStatusGeneration = null
                BleResult.Success(Unit)
            }

            else -> BleResult.Success(Unit)
        }
    }

    // Registers the waiter, sends the read request and maps the event it receives to a snapshot
    // stamped with the context's generations.
    private suspend fun requestStatusLight(
        context: PulseDeviceSettingsContext,
        operation: String,
    ): BleResult<PulseStatusLightSnapshot> {
        if (!admission.isCurrent(context)) {
            return BleResult.Failure(admission.staleGenerationFailure(operation))
        }

        val pending = PendingStatusResponse(
            context = context,
            completion = CompletableDeferred(),
        )
        // Under the mutex no other waiter should exist; if one does, this throws
        // IllegalStateException instead of replacing it.
        check(pendingStatusResponse.compareAndSet(null, pending)) {
            "The serialized Pulse settings executor already owns a response waiter."
        }
        try {
            // Checked again after registering, because a lifecycle change before the waiter
            // existed had nothing to mark stale.
            if (!admission.isCurrent(context)) {
                return BleResult.Failure(admission.staleGenerationFailure(operation))
            }

            // Set before the write, so a notification that arrives while write is still suspended
            // is already accepted.
            pending.requestIssued.set(true)
            when (
                val writeResult = connection.write(
                    characteristic = PulseDeviceSettingsGattRoute.commandCharacteristic,
                    value = PulseDeviceSettingsCodec.encodeStatusLightReadRequest(),
                    writeType = PulseDeviceSettingsGattRoute.commandWriteType,
                    options = admission.options(context),
                )
            ) {
                is BleResult.Failure -> {
                    // The device may have received the request despite the failure, so a late
                    // answer in this generation stays possible.
                    poisonStatusGeneration(context)
                    return writeResult
                }

                is BleResult.Success -> Unit
            }

            // A null result means no event arrived within statusResponseTimeoutMillis.
            val event = withTimeoutOrNull(statusResponseTimeoutMillis) {
                pending.completion.await()
            }
            if (event == null) {
                poisonStatusGeneration(context)
                return BleResult.Failure(
                    admission.responseTimeoutFailure(operation),
                )
            }
            return when (event) {
                is StatusResponseEvent.Value -> if (admission.isCurrent(context)) {
                    BleResult.Success(
                        PulseStatusLightSnapshot(
                            enabled = event.state.enabled,
                            connectionGeneration = context.profile.connectionGeneration,
                            serviceGeneration = context.profile.serviceGeneration,
                        ),
                    )
                } else {
                    BleResult.Failure(admission.staleGenerationFailure(operation))
                }

                // Poisoned because the unreadable answer leaves it unknown whether a matching
                // response is still on its way.
                StatusResponseEvent.Malformed -> {
                    poisonStatusGeneration(context)
                    if (!admission.isCurrent(context)) {
                        BleResult.Failure(admission.staleGenerationFailure(operation))
                    } else {
                        BleResult.Failure(
                            admission.malformedResponseFailure(operation),
                        )
                    }
                }

                // Produced by handleNotification or handleLifecycleChange once the context stopped
                // being current.
                StatusResponseEvent.Stale -> BleResult.Failure(
                    admission.staleGenerationFailure(operation),
                )

                StatusResponseEvent.Closed -> BleResult.Failure(
                    admission.closedFailure(operation),
                )
            }
        } catch (cancellation: CancellationException) {
            // A late response could still arrive for this generation.
            poisonStatusGeneration(context)
            throw cancellation
        } finally {
            // Clears the slot only if it still holds this waiter; completePending may already have
            // cleared it.
            pendingStatusResponse.compareAndSet(pending, null)
        }
    }

    // Marks the context's generation so that status commands in that same generation are refused
    // until a different generation is admitted.
    private fun poisonStatusGeneration(context: PulseDeviceSettingsContext) {
        uncertainStatusGeneration = PulseGattGeneration(
            context.profile.connectionGeneration,
            context.profile.serviceGeneration,
        )
    }

    // Runs on an observer coroutine without the mutex. It keeps only notifications on the settings
    // characteristic, for an issued waiter, in the waiter's exact connection and service
    // generations. Any other notification is dropped and the waiter keeps waiting.
    private fun handleNotification(notification: BleNotification) {
        if (notification.characteristic !=
            PulseDeviceSettingsGattRoute.notificationCharacteristic
        ) {
            return
        }

        val pending = pendingStatusResponse.get()
            ?.takeIf { it.requestIssued.get() } ?: return
        if (
            notification.connectionGeneration !=
                pending.context.profile.connectionGeneration ||
            notification.serviceGeneration !=
                pending.context.profile.serviceGeneration
        ) {
            return
        }
        if (!admission.isCurrent(pending.context)) {
            completePending(pending, StatusResponseEvent.Stale)
            return
        }

        val value = notification.value
        // Notifications shorter than MINIMUM_RECOGNIZABLE_RESPONSE_SIZE bytes are ignored
        // silently, so the waiter may still time out.
        if (value.size < MINIMUM_RECOGNIZABLE_RESPONSE_SIZE) {
            return
        }
        // A null parse result means the notification is not a status-light answer and is ignored;
        // a parse exception ends the wait as Malformed.
        val status = try {
            PulseDeviceSettingsCodec.parseStatusLightResponse(value)
        } catch (_: IllegalArgumentException) {
            completePending(pending, StatusResponseEvent.Malformed)
            return
        } ?: return

        completePending(pending, StatusResponseEvent.Value(status))
    }

    // Runs on every device or connection state emission and after each publish. It fails a waiter
    // whose context went stale. It also clears the snapshot unless both states are READY, the
    // profile is a Pulse in this handle session, and both sources report the snapshot's
    // generations. For example, with a snapshot at (5, 2), a connection generation of 6 resets the
    // state, keeping only the closed flag.
    private fun handleLifecycleChange() {
        pendingStatusResponse.get()?.let { pending ->
            if (!admission.isCurrent(pending.context)) {
                completePending(pending, StatusResponseEvent.Stale)
            }
        }
        val currentStatus = mutableState.value.statusLight ?: return

        val device = deviceState.value
        val snapshot = connection.state.value
        val deviceProfile = device.profile
        val gattReady = device.connectionState == WearableConnectionState.READY &&
            snapshot.connectionState == BleConnectionState.READY
        val stillCurrent = gattReady &&
            deviceProfile?.product == WearableProduct.PULSE &&
            deviceProfile?.handleSessionId == handleSessionId &&
            device.connectionGeneration == currentStatus.connectionGeneration &&
            device.serviceGeneration == currentStatus.serviceGeneration &&
            snapshot.connectionGeneration == currentStatus.connectionGeneration &&
            snapshot.serviceGeneration == currentStatus.serviceGeneration

        if (!stillCurrent) {
            mutableState.value = PulseDeviceSettingsState(closed = closed.get())
        }
    }

    // Used by close, which has no waiter reference of its own.
    private fun completePending(event: StatusResponseEvent) {
        pendingStatusResponse.get()?.let { pending ->
            completePending(pending, event)
        }
    }

    private fun completePending(pending: PendingStatusResponse, event: StatusResponseEvent) {
        // The compareAndSet lets only one path complete a waiter, and skips one the requester has
        // already removed.
        if (pendingStatusResponse.compareAndSet(pending, null)) {
            pending.completion.complete(event)
        }
    }

    // Checks closed first, so a closed executor reports closed rather than an inactive observer.
    // Observation counts as running only when start has run and its job is still active.
    private fun requireObservation(operation: String): BleResult<Unit> {
        if (closed.get()) {
            return BleResult.Failure(admission.closedFailure(operation))
        }

        val running = synchronized(lifecycleLock) {
            started && observerJob?.isActive == true
        }
        return if (running) {
            BleResult.Success(Unit)
        } else {
            BleResult.Failure(
                admission.invalidStateFailure(
                    operation = operation,
                    message =
                    "Pulse settings observation must be active before commands are sent.",
                ),
            )
        }
    }

    private fun publishStatusLight(snapshot: PulseStatusLightSnapshot) {
        // Nothing is published once closed is set, so the closed state is not replaced by a
        // snapshot.
        if (!closed.get()) {
            mutableState.value = PulseDeviceSettingsState(statusLight = snapshot)
            // Checked again once published: a lifecycle change observed before this write found
            // nothing to clear.
            handleLifecycleChange()
        }
    }

    // Takes the generations from the admitted context, which were checked current just before.
    private fun receipt(
        setting: PulseDeviceSetting,
        verification: PulseDeviceSettingsVerification,
        context: PulseDeviceSettingsContext,
    ): PulseDeviceSettingsWriteReceipt =
        PulseDeviceSettingsWriteReceipt(
            setting = setting,
            verification = verification,
            connectionGeneration = context.profile.connectionGeneration,
            serviceGeneration = context.profile.serviceGeneration,
        )

    // The operation strings name each step in failures and telemetry; both timeouts default to
    // 5_000 ms.
    private companion object {
        const val MINIMUM_RECOGNIZABLE_RESPONSE_SIZE: Int = 4

        const val OPERATION_SET_NAME: String = "pulse.settings.name.write"

        const val OPERATION_SET_INTERACTION_ACCESS: String =
            "pulse.settings.interaction.write"

        const val OPERATION_SET_STATUS_LIGHT: String =
            "pulse.settings.status_light.write"

        const val OPERATION_REFRESH_STATUS_LIGHT: String =
            "pulse.settings.status_light.refresh"

        const val OPERATION_SET_STATUS_LIGHT_READBACK: String =
            "pulse.settings.status_light.confirm"

        const val DEFAULT_OPERATION_TIMEOUT_MILLIS: Long = 5_000L

        const val DEFAULT_STATUS_RESPONSE_TIMEOUT_MILLIS: Long = 5_000L

        const val NANOS_PER_MILLISECOND = 1_000_000L
    }
}
