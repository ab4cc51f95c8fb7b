/*
 * Reads and writes one wearable's settings over a single BLE characteristic and publishes each
 * confirmed result through a state coordinator. Refresh, update, submit and notification handling
 * all pass through one mutex. That work ends in refreshLocked or updateLocked, which subscribe
 * once, then read, or patch, write and read back, and pass each confirmed snapshot to
 * persistConfirmed. That method saves the snapshot to the repository before publishing it.
 * Incoming notifications are filtered by sequence numbers that reads advance, and are skipped for
 * a generation after a write whose result was never confirmed. Initial sync is staged:
 * resolveStagedOperation first, then seedDefaultsBeforeUnlock, then synchronizeStaged, which
 * replays queued mutations from the mutation store for each owner.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleNotification
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleRetryPolicy
import com.fendebex.bluetooth.transport.BleSubscriptionType
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Live settings controller bound to one wearable-handle generation. */
public class CoreConsolidatedSettingsController(
    private val identity: WearableIdentity,
    private val handleSessionId: Long,
    private val connection: BleConnection,
    private val deviceState: StateFlow<WearableDeviceState>,
    private val repository: DeviceSettingsRepository,
    private val mutationStore: DeviceSettingsMutationStore,
    private val defaultsProvider: DeviceSettingsDefaultsProvider,
    private val isProfileQuarantined: (DeviceProfileSnapshot) -> Boolean,
    logger: BleEventLogger = BleEventLogger.NONE,
    monotonicClockMillis: () -> Long = {
        System.nanoTime() / NANOS_PER_MILLISECOND
    },
) {
    // Kotlin's Mutex is not reentrant. Code that already holds it, including a
    // withExclusiveOperation block, must not call refresh, update, submit or
    // withExclusiveOperation, or it will suspend forever.
    private val operationMutex = Mutex()
    // Builds every failure value and completion log here, timing operations with the injected
    // monotonic clock.
    private val diagnostics = DeviceSettingsDiagnostics(
        identity = identity,
        logger = logger,
        monotonicClockMillis = monotonicClockMillis
    )
    // Owns the published state and resolves the device context for each operation. It also handles
    // closing and rollback after cancellation.
    internal val stateCoordinator = DeviceSettingsStateCoordinator(
        deviceState = deviceState,
        diagnostics = diagnostics
    )
    // Set to true by the first successful subscribe and never reset in this class. After that,
    // ensureSubscribed only checks that the generation is still current.
    private var subscriptionAcquired: Boolean = false
    // Highest sequence of a notification that passed the characteristic and generation checks.
    // Notifications at or below it are dropped as repeats.
    private var handledNotificationSequence: Long = 0L
    // Highest sequence returned by readWithNotificationBarrier. For example, after a read reports
    // 12, notifications 11 and 12 are ignored and 13 is handled.
    private var ignoredNotificationSequence: Long = 0L
    // Generation whose notifications are skipped because a write left the device value
    // unconfirmed. A later successful persist on that same generation clears it.
    private var notificationSuppressedGeneration: DeviceSettingsGeneration? = null
    public val state: StateFlow<DeviceSettingsState> = stateCoordinator.state

    public fun start(scope: CoroutineScope) {
        // Each state goes to the coordinator, which drops superseded ones; notifications are
        // handled by their own collector.
        scope.launch {
            // Uses the controller as the collector, so every emission of deviceState is handed to
            // the controller's own handling.
            deviceState.collect(DeviceStateCollector(this@CoreConsolidatedSettingsController))
        }
        scope.launch {
            // Here `this` is the launched coroutine's scope, which is passed to the notification
            // collector together with the controller.
            connection.notifications.collect(BleNotificationCollector(this, this@CoreConsolidatedSettingsController))
        }
    }

    // Returns the coordinator's answer unchanged; the coordinator decides whether this call is the
    // one that starts closing.
    public fun beginClose(): Boolean = stateCoordinator.beginClose()

    // Takes and at once releases the lock, so this returns only after any operation holding it has
    // finished. kotlinx Mutex serves waiters in order, so operations queued earlier finish first
    // too.
    public suspend fun drainActiveOperation() { operationMutex.withLock { } }

    // Runs the caller's block under the same lock, so it cannot interleave with settings
    // operations or notification handling.
    public suspend fun <T> withExclusiveOperation(block: suspend () -> T): T =
        operationMutex.withLock { block() }

    public suspend fun refresh(): BleResult<DeviceSettingsSnapshot> {
        val startedAt = diagnostics.nowMillis()
        // Tells cancellation while waiting for the lock apart from cancellation during the work,
        // since only the latter may have changed published state.
        var lockAcquired = false
        // The context is resolved before locking, so a failure such as closed or disconnected
        // returns at once without waiting for the lock.
        val result = when (val context = stateCoordinator.resolveContext(OPERATION_REFRESH)) {
            is BleResult.Failure -> BleResult.Failure(context.failure)
            is BleResult.Success -> try {
                operationMutex.withLock {
                    lockAcquired = true
                    // The admission is built from the context resolved here, and refreshLocked
                    // checks it before every publish and every step.
                    val admission = SettingsOperationAdmission.live(context.value, stateCoordinator)
                    refreshLocked(context.value, admission)
                }
            } catch (cancellation: CancellationException) {
                // Only roll back state once this operation held the lock.
                if (lockAcquired) stateCoordinator.restoreAfterCancellation(context.value)
                throw cancellation
            }
        }
        // Only a successful refresh yields a snapshot; on failure the log gets a null product and
        // a payload size of 0.
        val snapshot = (result as? BleResult.Success)?.value
        diagnostics.logCompletion(
            operation = OPERATION_REFRESH,
            settingId = "DEVICE_SETTINGS_SNAPSHOT",
            product = snapshot?.product,
            payloadSize = snapshot?.let { DeviceSettingsCodec.encode(it).size } ?: 0,
            retryCount = 0,
            startedAtMillis = startedAt,
            result = result
        )
        return result
    }

    public suspend fun update(
        mutations: List<DeviceSettingsMutation>
    ): BleResult<DeviceSettingsSnapshot> {
        val startedAt = diagnostics.nowMillis()
        var lockAcquired = false
        // Same pattern as refresh, but UpdateExecution also carries the retry count and payload
        // size for the log.
        val execution = when (val context = stateCoordinator.resolveContext(OPERATION_UPDATE)) {
            is BleResult.Failure -> UpdateExecution(BleResult.Failure(context.failure))
            is BleResult.Success -> try {
                operationMutex.withLock {
                    lockAcquired = true
                    val admission = SettingsOperationAdmission.live(context.value, stateCoordinator)
                    updateLocked(mutations, context.value, admission)
                }
            } catch (cancellation: CancellationException) {
                // Only roll back state once this operation held the lock.
                if (lockAcquired) stateCoordinator.restoreAfterCancellation(context.value)
                throw cancellation
            }
        }
        diagnostics.logCompletion(
            operation = OPERATION_UPDATE,
            settingId = mutations.joinToString(",") { it.field.name }
                .ifEmpty { "EMPTY_MUTATION" },
            product = execution.product,
            payloadSize = execution.payloadSize,
            retryCount = execution.retryCount,
            startedAtMillis = startedAt,
            result = execution.result
        )
        return execution.result
    }

    public suspend fun submit(
        mutations: List<DeviceSettingsMutation>
    ): BleResult<DeviceSettingsUpdateOutcome> =
        submit(DeviceSettingsFieldOwner.S_9740, mutations, OPERATION_SUBMIT)

    public suspend fun submit(
        owner: DeviceSettingsFieldOwner,
        mutations: List<DeviceSettingsMutation>
    ): BleResult<DeviceSettingsUpdateOutcome> {
        // S_9740 and any owner not listed share the generic submit label.
        val operation = when (owner) {
            // The label only names the operation in failures and logs; the owner passed on is what
            // limits which fields may be written.
            DeviceSettingsFieldOwner.S_9742 -> OPERATION_NOTIFICATION_SUBMIT
            DeviceSettingsFieldOwner.S_9743 -> OPERATION_STEP_COUNTER_SUBMIT
            else -> OPERATION_SUBMIT
        }
        return submit(owner, mutations, operation)
    }

    private suspend fun submit(
        owner: DeviceSettingsFieldOwner,
        mutations: List<DeviceSettingsMutation>,
        operation: String
    ): BleResult<DeviceSettingsUpdateOutcome> {
        val startedAt = diagnostics.nowMillis()
        // Unlike refresh and update, the whole check, enqueue and write sequence runs inside the
        // lock, so no other operation can run between enqueue and acknowledge.
        val result = operationMutex.withLock {
            // A closed controller is checked first, before validation or any storage work.
            if (stateCoordinator.isClosed()) {
                BleResult.Failure(diagnostics.closedFailure(operation))
            } else if (mutations.any { it.field.owner != owner }) {
                BleResult.Failure(
                    diagnostics.unsupportedPendingFieldFailure(
                        mutations.first { it.field.owner != owner }.field,
                        operation
                    )
                )
            } else {
                // NOT_CONNECTED becomes a null context so a disconnected submit can still be
                // queued; any other context failure ends the call.
                val currentContext = when (val context = stateCoordinator.resolveContext(operation)) {
                    is BleResult.Success -> context.value
                    is BleResult.Failure -> when (context.failure.code) {
                        BleFailureCode.NOT_CONNECTED -> null
                        else -> return@withLock BleResult.Failure(context.failure)
                    }
                }
                // Support-matrix checks only run when a context exists. While disconnected, fields
                // are queued unchecked, and synchronizeStaged later skips unwritable ones.
                currentContext?.let { deviceContext ->
                    val unsupportedField = mutations.firstOrNull { mutation ->
                        !DeviceSettingsSupportMatrix.isWritableBy(
                            owner, deviceContext.product, deviceContext.firmware, mutation.field
                        )
                    }
                    unsupportedField?.let {
                        return@withLock BleResult.Failure(
                            diagnostics.unsupportedFieldFailure(
                                context = deviceContext,
                                field = it.field,
                                access = DeviceSettingsSupportMatrix.accessFor(
                                    deviceContext.product,
                                    deviceContext.firmware,
                                    it.field
                                ),
                                operation = operation
                            )
                        )
                    }
                }
                // Mutations are persisted as USER entries before any write, so a write that fails
                // or never starts leaves them pending for synchronizeStaged.
                val pending = when (val enqueued = mutationStore.enqueue(identity, mutations, DeviceSettingsMutationSource.USER)) {
                    is BleResult.Failure -> return@withLock BleResult.Failure(enqueued.failure)
                    is BleResult.Success -> enqueued.value
                }
                // The context is resolved again because enqueue suspends and the link may drop
                // meanwhile. NOT_CONNECTED now counts as success with a Queued outcome.
                val context = when (val currentContext = stateCoordinator.resolveContext(operation)) {
                    is BleResult.Success -> currentContext.value
                    is BleResult.Failure -> when (currentContext.failure.code) {
                        BleFailureCode.NOT_CONNECTED ->
                            return@withLock BleResult.Success(
                                DeviceSettingsUpdateOutcome.Queued(
                                    pending.mapTo(LinkedHashSet()) { it.field }
                                )
                            )
                        else -> return@withLock BleResult.Failure(currentContext.failure)
                    }
                }
                // A quarantined profile does not fail the submit. The mutations stay queued in the
                // store, and no write is attempted.
                if (isProfileQuarantined(context.profile)) {
                    return@withLock BleResult.Success(
                        DeviceSettingsUpdateOutcome.Queued(pending.mapTo(LinkedHashSet()) { it.field })
                    )
                }
                val admission = SettingsOperationAdmission.live(context, stateCoordinator)
                val execution = try {
                    // Passing owner makes updateLocked check writability for this owner rather
                    // than the S_9740 default.
                    updateLocked(
                        mutations, context, admission, operation = operation, owner = owner
                    )
                } catch (cancellation: CancellationException) {
                    // This operation holds the lock here, so state is rolled back.
                    stateCoordinator.restoreAfterCancellation(context)
                    throw cancellation
                }
                // Pending entries are acknowledged only after the device confirmed the write. On a
                // failed write they remain in the store to be replayed.
                when (val updated = execution.result) {
                    is BleResult.Failure -> BleResult.Failure(updated.failure)
                    is BleResult.Success -> when (val acknowledged = mutationStore.acknowledge(identity, pending)) {
                        is BleResult.Failure -> BleResult.Failure(acknowledged.failure)
                        is BleResult.Success -> BleResult.Success(DeviceSettingsUpdateOutcome.Confirmed(updated.value))
                    }
                }
            }
        }
        // Only a Confirmed outcome supplies product and payload size to the log; Queued outcomes
        // and failures log null and 0.
        val outcome = (result as? BleResult.Success)?.value as? DeviceSettingsUpdateOutcome.Confirmed
        diagnostics.logCompletion(
            operation = operation,
            settingId = mutations.joinToString(",") { it.field.name }
                .ifEmpty { "EMPTY_MUTATION" },
            product = outcome?.snapshot?.product,
            payloadSize = outcome?.snapshot?.let { DeviceSettingsCodec.encode(it).size } ?: 0,
            retryCount = 0,
            startedAtMillis = startedAt,
            result = result
        )
        return result
    }

    public fun resolveStagedOperation(
        profile: DeviceProfileSnapshot,
        isCurrentGeneration: () -> Boolean
    ): BleResult<CoreConsolidatedSettingsStage> {
        // Resolves a context for this handle session from the given profile instead of from the
        // current device state.
        val context = when (
            val resolved = stateCoordinator.resolveStagedContext(
                profile = profile,
                handleSessionId = handleSessionId,
                operation = OPERATION_INITIAL_SYNC
            )
        ) {
            is BleResult.Failure -> return BleResult.Failure(resolved.failure)
            is BleResult.Success -> resolved.value
        }
        // A staged admission also gets the connection and the caller's generation check, which
        // isCurrent consults from then on.
        val admission = SettingsOperationAdmission.staged(
            context, connection, stateCoordinator, isCurrentGeneration
        )
        // Checked once before returning, so a stage that is already stale is never handed to the
        // caller.
        return if (admission.isCurrent()) {
            BleResult.Success(CoreConsolidatedSettingsStage(context, admission))
        } else {
            BleResult.Failure(
                diagnostics.staleGenerationFailure(OPERATION_INITIAL_SYNC)
            )
        }
    }

    public suspend fun seedDefaultsBeforeUnlock(
        stage: CoreConsolidatedSettingsStage,
        shouldSeed: Boolean
    ): BleResult<Unit> {
        if (!shouldSeed) return BleResult.Success(Unit)
        // Defaults are limited to fields that S_9740 may write on this product and firmware.
        val defaults = defaultsProvider.mutationsFor(
            product = stage.context.product,
            firmware = stage.context.firmware
        ).filter { mutation ->
            DeviceSettingsSupportMatrix.isWritableBy(
                owner = DeviceSettingsFieldOwner.S_9740,
                product = stage.context.product,
                firmware = stage.context.firmware,
                field = mutation.field
            )
        }
        // When there are no applicable defaults, this returns success without checking currency or
        // touching the store.
        if (defaults.isEmpty()) return BleResult.Success(Unit)
        // Currency is checked both before and after the store write. If the generation changes
        // during seeding, the result is stale even though the store call may already have
        // succeeded.
        if (!stage.admission.isCurrent()) {
            return BleResult.Failure(diagnostics.staleGenerationFailure(OPERATION_INITIAL_SYNC))
        }
        when (val seeded = mutationStore.seedDefaultsIfAbsent(identity, defaults)) {
            is BleResult.Failure -> return BleResult.Failure(seeded.failure)
            is BleResult.Success -> Unit
        }
        if (stage.admission.isCurrent()) return BleResult.Success(Unit)
        return BleResult.Failure(diagnostics.staleGenerationFailure(OPERATION_INITIAL_SYNC))
    }

    public suspend fun synchronizeStaged(
        stage: CoreConsolidatedSettingsStage
    ): BleResult<Unit> {
        val context = stage.context
        val admission = stage.admission
        // Unlike submit, which queues, a quarantined profile here ends staged sync with a
        // stale-generation failure.
        if (isProfileQuarantined(context.profile)) {
            return BleResult.Failure(
                diagnostics.staleGenerationFailure(OPERATION_INITIAL_SYNC)
            )
        }
        // This is called directly, without taking operationMutex; the fresh read becomes the
        // baseline for S_9740 writes only.
        val initial = when (val refreshed = refreshLocked(context, admission, OPERATION_INITIAL_SYNC)) {
            is BleResult.Failure -> return BleResult.Failure(refreshed.failure)
            is BleResult.Success -> refreshed.value
        }
        // Loads every pending mutation for this identity, whatever its source.
        val pending = when (val loaded = mutationStore.load(identity)) {
            is BleResult.Failure -> return BleResult.Failure(loaded.failure)
            is BleResult.Success -> loaded.value
        }
        // Owners are replayed in this fixed order. The first failure returns at once, so later
        // owners' entries stay pending.
        listOf(
            DeviceSettingsFieldOwner.S_9740,
            DeviceSettingsFieldOwner.S_9742,
            DeviceSettingsFieldOwner.S_9743
        ).forEach { owner ->
            val ownerMutations = pending.filter { mutation ->
                mutation.field.owner == owner &&
                    DeviceSettingsSupportMatrix.isWritableBy(
                        owner, context.product, context.firmware, mutation.field
                    )
            }
            if (ownerMutations.isNotEmpty()) {
                val execution = updateLocked(
                    mutations = ownerMutations.map { it.mutation },
                    context = context,
                    admission = admission,
                    baselineOverride = if (owner == DeviceSettingsFieldOwner.S_9740) initial else null,
                    operation = OPERATION_INITIAL_SYNC,
                    owner = owner
                )
                when (val updated = execution.result) {
                    is BleResult.Failure -> return BleResult.Failure(updated.failure)
                    is BleResult.Success -> when (
                        val acknowledged = mutationStore.acknowledge(identity, ownerMutations)
                    ) {
                        is BleResult.Failure -> return BleResult.Failure(acknowledged.failure)
                        is BleResult.Success -> Unit
                    }
                }
            }
        }
        return BleResult.Success(Unit)
    }

    // Early exits rely on the defaults, so a failure before any write logs a payload size of 0 and
    // a retry count of 0.
    private data class UpdateExecution(
        val result: BleResult<DeviceSettingsSnapshot>,
        val product: DeviceSettingsProduct? = null,
        val payloadSize: Int = 0,
        val retryCount: Int = 0
    )

    private suspend fun refreshLocked(
        context: DeviceSettingsContext,
        admission: SettingsOperationAdmission,
        operation: String = OPERATION_REFRESH
    ): BleResult<DeviceSettingsSnapshot> {
        /**
         * If READING cannot be published, the generation changed. This returns stale without
         * publishing a failure for the newer generation.
         */
        if (!admission.publishProgress(DeviceSettingsStatus.READING)) {
            return BleResult.Failure(diagnostics.staleGenerationFailure(operation))
        }
        ensureSubscribed(context, admission).let { subscribed ->
            when (subscribed) {
                is BleResult.Failure -> {
                    // Failures here are published with a null snapshot, so no new snapshot goes
                    // out with the error.
                    admission.publishFailure(subscribed.failure, null)
                    return BleResult.Failure(subscribed.failure)
                }
                is BleResult.Success -> Unit
            }
        }
        /**
         * The read label adds a suffix to the operation, for example
         * "wearable.settings.refresh.read".
         */
        val snapshot = readSnapshot(context, "$operation.read", admission).let { result ->
            when (result) {
                is BleResult.Failure -> {
                    admission.publishFailure(result.failure, null)
                    return BleResult.Failure(result.failure)
                }
                is BleResult.Success -> result.value
            }
        }
        /**
         * A successful persist clears any notification suppression for this generation, so
         * notifications are applied again.
         */
        return persistConfirmed(context, snapshot, operation, admission).also { result ->
            if (result is BleResult.Success) clearNotificationSuppression(context)
        }
    }

    private suspend fun updateLocked(
        mutations: List<DeviceSettingsMutation>,
        context: DeviceSettingsContext,
        admission: SettingsOperationAdmission,
        baselineOverride: DeviceSettingsSnapshot? = null,
        operation: String = OPERATION_UPDATE,
        owner: DeviceSettingsFieldOwner = DeviceSettingsFieldOwner.S_9740
    ): UpdateExecution {
        // An empty list is rejected and published as invalid data before any BLE traffic.
        if (mutations.isEmpty()) {
            val failure = diagnostics.invalidDataFailure(
                operation, "A settings update must contain at least one mutation."
            )
            admission.publishFailure(failure, null)
            return UpdateExecution(BleResult.Failure(failure))
        }
        // Counts per field; for example [Flag X, Flag X, Flag Y] counts X as 2, so X is reported.
        // The first field in count order with more than one entry is chosen.
        val duplicateField = mutations.groupingBy { it.field }.eachCount()
            .entries.firstOrNull { it.value > 1 }?.key
        if (duplicateField != null) {
            val failure = diagnostics.invalidDataFailure(
                operation,
                "A settings update cannot contain duplicate $duplicateField mutations."
            )
            admission.publishFailure(failure, null)
            return UpdateExecution(BleResult.Failure(failure))
        }
        // The first unwritable mutation in list order is reported, together with its access level
        // from the support matrix.
        mutations.firstOrNull { mutation ->
            !DeviceSettingsSupportMatrix.isWritableBy(
                owner, context.product, context.firmware, mutation.field
            )
        }?.let { mutation ->
            val access = DeviceSettingsSupportMatrix.accessFor(
                context.product, context.firmware, mutation.field
            )
            val failure = diagnostics.unsupportedFieldFailure(context, mutation.field, access, operation)
            admission.publishFailure(failure, null)
            return UpdateExecution(BleResult.Failure(failure), product = context.product)
        }
        // Runs only after validation, so rejected input never moves the state to WRITING.
        if (!admission.publishProgress(DeviceSettingsStatus.WRITING)) {
            return UpdateExecution(
                BleResult.Failure(diagnostics.staleGenerationFailure(operation)),
                product = context.product
            )
        }
        ensureSubscribed(context, admission).let { subscribed ->
            when (subscribed) {
                is BleResult.Failure -> {
                    admission.publishFailure(subscribed.failure, null)
                    return UpdateExecution(
                        BleResult.Failure(subscribed.failure),
                        product = context.product
                    )
                }
                is BleResult.Success -> Unit
            }
        }
        // A supplied baseline skips the baseline read, so synchronizeStaged can reuse its
        // refreshed snapshot.
        var baseline = baselineOverride ?: readSnapshot(
            context, "$operation.read_baseline", admission
        ).let { result ->
            when (result) {
                is BleResult.Failure -> {
                    admission.publishFailure(result.failure, null)
                    return UpdateExecution(
                        BleResult.Failure(result.failure),
                        product = context.product
                    )
                }
                is BleResult.Success -> result.value
            }
        }
        // pending always stays equal to mutations; each attempt applies the same mutations to the
        // latest baseline.
        var pending = mutations
        var retryCount = 0
        var payloadSize = 0
        // With MAX_UPDATE_RETRY_COUNT of 1, there are at most two writes. After attempt 0 does not
        // match, retryCount becomes 1; if attempt 1 does not match either, 1 >= 1 ends the loop
        // with a confirmation failure.
        while (true) {
            val patched = try {
                // A codec IllegalArgumentException becomes published invalid data and ends the
                // update without writing.
                DeviceSettingsCodec.patch(baseline, pending)
            } catch (error: IllegalArgumentException) {
                val failure = diagnostics.invalidDataFailure(
                    operation, error.message ?: "The settings mutation was invalid."
                )
                admission.publishFailure(failure, null)
                return UpdateExecution(
                    BleResult.Failure(failure),
                    product = context.product,
                    retryCount = retryCount
                )
            }
            val encoded = DeviceSettingsCodec.encode(patched)
            payloadSize = encoded.size
            // Currency is checked after encoding, just before the write, so a stale generation
            // never sends bytes.
            if (!admission.isCurrent()) {
                return UpdateExecution(
                    BleResult.Failure(diagnostics.staleGenerationFailure(operation)),
                    product = context.product,
                    payloadSize = payloadSize,
                    retryCount = retryCount
                )
            }
            // The write options are bound to this context's generation, and writes use their own
            // retry policy.
            val writeResult = try {
                connection.write(
                    characteristic = context.policy.characteristic,
                    value = encoded,
                    writeType = context.policy.writeType,
                    options = context.bindToGeneration(WRITE_OPTIONS)
                )
            } catch (cancellation: CancellationException) {
                // After cancellation mid-write the device value is unknown. Notifications for this
                // generation are ignored until a later persist succeeds, and callers roll back
                // published state.
                suppressNotificationsUntilRefresh(context)
                throw cancellation
            }
            // A non-retryable write failure is reported directly; other outcomes still go
            // through readback to learn what the device actually holds.
            if (writeResult is BleResult.Failure && !writeResult.failure.isRetryable) {
                // In this case the device may hold any value, so notifications are suppressed,
                // just as when the readback fails or confirmation runs out.
                suppressNotificationsUntilRefresh(context)
                admission.publishFailure(writeResult.failure, null)
                return UpdateExecution(
                    BleResult.Failure(writeResult.failure),
                    product = context.product,
                    payloadSize = payloadSize,
                    retryCount = retryCount
                )
            }
            val confirmed = readSnapshot(context, "$operation.readback", admission).let { result ->
                when (result) {
                    is BleResult.Failure -> {
                        // After a retryable write failure, a failed readback reports the write's
                        // failure rather than the read's.
                        val failure = if (writeResult is BleResult.Failure) {
                            writeResult.failure
                        } else {
                            result.failure
                        }
                        suppressNotificationsUntilRefresh(context)
                        admission.publishFailure(failure, null)
                        return UpdateExecution(
                            BleResult.Failure(failure),
                            product = context.product,
                            payloadSize = payloadSize,
                            retryCount = retryCount
                        )
                    }
                    is BleResult.Success -> result.value
                }
            }
            // Only the mutated fields are compared; other values in the readback may differ from
            // the baseline.
            if (confirmed.matches(pending)) {
                return persistConfirmed(context, confirmed, operation, admission).also { result ->
                    if (result is BleResult.Success) clearNotificationSuppression(context)
                }.let { result ->
                    UpdateExecution(result, context.product, payloadSize, retryCount)
                }
            }
            // The readback becomes the next baseline, so the retry keeps whatever the device now
            // holds for fields that were not mutated.
            baseline = confirmed
            if (retryCount >= MAX_UPDATE_RETRY_COUNT) {
                val failure = diagnostics.confirmationFailure(
                    context, pending.map { it.field }, operation
                )
                suppressNotificationsUntilRefresh(context)
                admission.publishFailure(failure, null)
                return UpdateExecution(
                    BleResult.Failure(failure), context.product, payloadSize, retryCount
                )
            }
            retryCount += 1
        }
    }

    private suspend fun ensureSubscribed(
        context: DeviceSettingsContext,
        admission: SettingsOperationAdmission
    ): BleResult<Unit> {
        // Once subscribed, later calls do no BLE work and only check that the admission is still
        // current.
        if (subscriptionAcquired) {
            return if (admission.isCurrent()) {
                BleResult.Success(Unit)
            } else {
                BleResult.Failure(diagnostics.staleGenerationFailure(OPERATION_SUBSCRIBE))
            }
        }
        val result = connection.subscribe(
            characteristic = context.policy.characteristic,
            subscriptionType = BleSubscriptionType.NOTIFICATION,
            options = context.bindToGeneration(SUBSCRIBE_OPTIONS)
        )
        if (result is BleResult.Success) {
            // The flag is set even if the generation went stale during the call, so later calls do
            // not subscribe again.
            subscriptionAcquired = true
            if (!admission.isCurrent()) {
                return BleResult.Failure(
                    diagnostics.staleGenerationFailure(OPERATION_SUBSCRIBE)
                )
            }
        }
        // A failed subscribe is returned as is, and the flag stays false so the next operation
        // tries again.
        return result
    }

    private suspend fun readSnapshot(
        context: DeviceSettingsContext,
        operation: String,
        admission: SettingsOperationAdmission
    ): BleResult<DeviceSettingsSnapshot> {
        if (!admission.isCurrent()) {
            return BleResult.Failure(diagnostics.staleGenerationFailure(operation))
        }
        // The barrier read returns the value together with a notification sequence, which marks
        // notifications older than this read.
        return when (
            val result = connection.readWithNotificationBarrier(
                characteristic = context.policy.characteristic,
                options = context.bindToGeneration(READ_OPTIONS)
            )
        ) {
            is BleResult.Failure -> BleResult.Failure(result.failure)
            is BleResult.Success -> {
                // maxOf keeps the ignored threshold from moving back if a read reports a lower
                // sequence.
                ignoredNotificationSequence = maxOf(
                    ignoredNotificationSequence,
                    result.value.notificationSequence
                )
                // The sequence is recorded before this currency check, so even a stale read still
                // hides older notifications.
                if (!admission.isCurrent()) {
                    return BleResult.Failure(diagnostics.staleGenerationFailure(operation))
                }
                val value = result.value.value
                try {
                    BleResult.Success(
                        DeviceSettingsCodec.decode(
                            product = context.product,
                            firmware = context.firmware,
                            connectionGeneration = context.profile.connectionGeneration,
                            serviceGeneration = context.profile.serviceGeneration,
                            payload = value
                        )
                    )
                } catch (error: IllegalArgumentException) {
                    // Decode failures include the payload length so the invalid-data log shows how
                    // many bytes arrived.
                    BleResult.Failure(
                        diagnostics.invalidDataFailure(
                            operation, error.message ?: "The device settings payload was invalid.", value.size
                        )
                    )
                }
            }
        }
    }

    internal suspend fun handleNotification(notification: BleNotification) {
        // Takes the operation lock, so a notification waits until any read or write in progress
        // has finished and updated the sequence thresholds.
        operationMutex.withLock {
            if (notification.sequence <= ignoredNotificationSequence ||
                notification.sequence <= handledNotificationSequence
            ) {
                return@withLock
            }
            // Without a usable context, for example when closed or disconnected, the notification
            // is dropped without logging.
            val context = when (val resolved = stateCoordinator.resolveContext(OPERATION_NOTIFICATION)) {
                is BleResult.Success -> resolved.value
                is BleResult.Failure -> return@withLock
            }
            // Notifications for another characteristic or generation return before the sequence is
            // recorded, so they do not raise handledNotificationSequence.
            if (
                notification.characteristic != context.policy.characteristic ||
                notification.connectionGeneration != context.profile.connectionGeneration ||
                notification.serviceGeneration != context.profile.serviceGeneration
            ) return@withLock
            // Recorded before the suppression check and decoding, so a suppressed or malformed
            // notification is not processed again.
            handledNotificationSequence = notification.sequence
            // While suppressed, notifications still advance the sequence but are not applied until
            // the next successful persist clears suppression.
            if (notificationSuppressedGeneration == context.generation()) return@withLock
            val snapshot = try {
                DeviceSettingsCodec.decode(
                    product = context.product,
                    firmware = context.firmware,
                    connectionGeneration = notification.connectionGeneration,
                    serviceGeneration = notification.serviceGeneration,
                    payload = notification.value
                )
            } catch (error: IllegalArgumentException) {
                val failure = diagnostics.invalidDataFailure(
                    OPERATION_NOTIFICATION,
                    error.message ?: "The settings notification was invalid.",
                    notification.value.size
                )
                // Published only if the context's generation is still current, then logged as a
                // failed notification.
                stateCoordinator.publishFailureIfCurrent(context, failure)
                diagnostics.logNotification(
                    operation = OPERATION_NOTIFICATION,
                    product = context.product,
                    payloadSize = notification.value.size,
                    result = BleResult.Failure(failure)
                )
                return@withLock
            }
            val admission = SettingsOperationAdmission.live(context, stateCoordinator)
            // Takes the same persist-then-publish path as a read, so a notification that arrives
            // stale is saved and then discarded from the repository.
            val persisted = persistConfirmed(context, snapshot, OPERATION_NOTIFICATION, admission)
            diagnostics.logNotification(
                operation = OPERATION_NOTIFICATION,
                product = context.product,
                payloadSize = notification.value.size,
                result = persisted
            )
        }
    }

    private fun suppressNotificationsUntilRefresh(context: DeviceSettingsContext) {
        notificationSuppressedGeneration = context.generation()
    }

    private fun clearNotificationSuppression(context: DeviceSettingsContext) {
        if (notificationSuppressedGeneration == context.generation()) {
            notificationSuppressedGeneration = null
        }
    }

    // Saves to the repository before publishing, so published state never runs ahead of stored
    // state.
    private suspend fun persistConfirmed(
        context: DeviceSettingsContext,
        snapshot: DeviceSettingsSnapshot,
        operation: String,
        admission: SettingsOperationAdmission
    ): BleResult<DeviceSettingsSnapshot> {
        // A stale admission returns before touching the repository, and no failure is published.
        if (!admission.isCurrent()) {
            val failure = diagnostics.staleGenerationFailure(operation)
            return BleResult.Failure(failure)
        }
        val persisted = try {
            repository.saveConfirmed(identity, handleSessionId, snapshot)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            // Only the exception's class name goes into the failure, not its message.
            BleResult.Failure(
                diagnostics.repositoryExceptionFailure(
                    operation,
                    exception.javaClass.name
                )
            )
        }
        return when (persisted) {
            is BleResult.Failure -> {
                val failure = diagnostics.repositoryFailure(operation, persisted.failure)
                // The failure is published together with the snapshot the device confirmed, even
                // though saving it failed.
                admission.publishFailure(failure, snapshot)
                BleResult.Failure(failure)
            }
            is BleResult.Success -> {
                // False means the generation moved on after saving. The saved snapshot is then
                // removed, and the caller gets a stale failure if removal works or a cleanup
                // failure if it does not.
                if (admission.publishConfirmed(snapshot)) {
                    BleResult.Success(snapshot)
                } else {
                    discardStaleConfirmed(snapshot, operation).let { cleanup ->
                        when (cleanup) {
                            is BleResult.Success -> BleResult.Failure(
                                diagnostics.staleGenerationFailure(operation)
                            )
                            is BleResult.Failure -> BleResult.Failure(cleanup.failure)
                        }
                    }
                }
            }
        }
    }

    // Removes a snapshot saved for this handle session; failures keep only the failure code name
    // or the exception class name.
    private suspend fun discardStaleConfirmed(
        snapshot: DeviceSettingsSnapshot,
        operation: String
    ): BleResult<DeviceSettingsSnapshot> = try {
        when (val result = repository.discardConfirmed(identity, handleSessionId, snapshot)) {
            is BleResult.Success -> BleResult.Success(snapshot)
            is BleResult.Failure -> BleResult.Failure(
                diagnostics.persistenceCleanupFailure(operation, result.failure.code.name)
            )
        }
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        BleResult.Failure(
            diagnostics.persistenceCleanupFailure(operation, exception.javaClass.name)
        )
    }

    private companion object {
        const val OPERATION_REFRESH = "wearable.settings.refresh"
        const val OPERATION_UPDATE = "wearable.settings.update"
        const val OPERATION_SUBMIT = "wearable.settings.submit"
        const val OPERATION_NOTIFICATION_SUBMIT = "wearable.settings.notification_submit"
        const val OPERATION_STEP_COUNTER_SUBMIT = "wearable.settings.step_counter_submit"
        const val OPERATION_NOTIFICATION = "wearable.settings.notification"
        const val OPERATION_SUBSCRIBE = "wearable.settings.subscribe"
        const val OPERATION_INITIAL_SYNC = "wearable.settings.initial_sync"
        /**
         * Number of extra write attempts after the first unmatched readback.
         */
        const val MAX_UPDATE_RETRY_COUNT = 1
        /**
         * Converts System.nanoTime to milliseconds for the default monotonic clock.
         */
        const val NANOS_PER_MILLISECOND = 1_000_000L
        val READ_OPTIONS = BleOperationOptions(
            retryPolicy = BleRetryPolicy(1, 100L)
        )
        val WRITE_OPTIONS = BleOperationOptions(
            retryPolicy = BleRetryPolicy(0)
        )
        val SUBSCRIBE_OPTIONS = BleOperationOptions(
            retryPolicy = BleRetryPolicy(1, 100L)
        )
    }

    // Matches when every mutated field in the snapshot equals the requested value. Flags compare
    // isEnabled for the field, and Language compares languageByte with the mutation's
    // unsignedValue.
    private fun DeviceSettingsSnapshot.matches(mutations: List<DeviceSettingsMutation>): Boolean =
        mutations.all { mutation ->
            when (mutation) {
                is DeviceSettingsMutation.Flag -> isEnabled(mutation.field) == mutation.enabled
                is DeviceSettingsMutation.Language -> languageByte == mutation.unsignedValue
            }
        }
}
