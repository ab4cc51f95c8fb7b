/*
 * Keeps a bounded, per-identity registry of wearable device handles and a single scan session, and
 * hands out leases on both. Shared leases on one identity reuse one handle and raise its lease
 * count, while an exclusive lease needs the identity to have no owner at all. When the last lease
 * goes, the handle is closed outside the monitor and then dropped from the registry. The monitor
 * `lock` guards the handle map, the release markers and `closed`; `scanMutex` orders scan start,
 * scan stop and the scanner step of `close`, and `closeMutex` orders whole closes. Each addition
 * or removal of a handle republishes the `devices` flow.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleLogEvent
import com.fendebex.bluetooth.transport.BleLogLevel
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.profile.ProcessWearableInitializationHandoff
import com.fendebex.bluetooth.wearable.profile.ProcessWearableProfileRepository
import com.fendebex.bluetooth.wearable.profile.WearableInitializationHandoff
import com.fendebex.bluetooth.wearable.profile.WearableProfileRepository
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsDefaultsProvider
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsMutationStore
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsRepository
import com.fendebex.bluetooth.wearable.settings.ProcessDeviceSettingsMutationStore
import com.fendebex.bluetooth.wearable.settings.ProcessDeviceSettingsRepository
import com.fendebex.bluetooth.wearable.settings.command.ProcessWearableSettingsCommandStore
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandStore
import com.fendebex.bluetooth.wearable.settings.core.CoreInitialSettingsPlanProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Default fleet implementation that owns connection creation, scan lifecycle,
 * device handles, and their coherent reactive snapshots.
 */
internal class DefaultWearableFleet(
    private val scanner: BleScanner,
    private val connectionFactory: BleConnectionFactory,
    private val logger: BleEventLogger = BleEventLogger.NONE,
    private val maximumOwnedHandles: Int = DEFAULT_MAXIMUM_OWNED_HANDLES,
    private val profileRepository: WearableProfileRepository = ProcessWearableProfileRepository(),
    private val initializationHandoff: WearableInitializationHandoff = ProcessWearableInitializationHandoff(),
    private val settingsRepository: DeviceSettingsRepository = ProcessDeviceSettingsRepository(),
    private val settingsMutationStore: DeviceSettingsMutationStore = ProcessDeviceSettingsMutationStore(),
    private val settingsCommandStore: WearableSettingsCommandStore = ProcessWearableSettingsCommandStore(),
    private val settingsDefaultsProvider: DeviceSettingsDefaultsProvider =
        DeviceSettingsDefaultsProvider.NONE,
    private val coreInitialSettingsPlanProvider: CoreInitialSettingsPlanProvider =
        CoreInitialSettingsPlanProvider.NONE,
) : WearableFleet {
    /**
     * Read-only view of `mutableDevices`, listing handles in the order they were created.
     */
    internal val devices: StateFlow<List<WearableDevice>>
    /**
     * Monitor for `handles`, `identitiesBeingReleased`, `closed` and writes to `mutableDevices`;
     * no suspending call is made while it is held.
     */
    private val lock = Any()
    /**
     * Serializes `startScan`, `stopScanLease` and the scanner part of `close`, so
     * `activeScanLease`, `failedScanStopLease` and `scannerClosed` are only touched under it.
     */
    private val scanMutex = Mutex()
    private val closeMutex = Mutex()
    /**
     * A linked map, so the published device list keeps creation order.
     */
    private val handles = linkedMapOf<WearableIdentity, HandleRecord>()
    /**
     * Identities whose handle is closing; new acquisitions of these fail until the release
     * finishes and removes the marker.
     */
    private val identitiesBeingReleased = mutableSetOf<WearableIdentity>()
    private val mutableDevices = MutableStateFlow<List<WearableDevice>>(emptyList())
    /**
     * At most one admitted scan session; a second `startScan` fails while this is set.
     */
    private var activeScanLease: DefaultBleScanLease? = null
    /**
     * A lease whose scanner stop failed, kept so that a retried `stop` on that lease calls the
     * scanner again.
     */
    private var failedScanStopLease: DefaultBleScanLease? = null
    private var closed = false
    /**
     * Set once the scanner closed successfully, so a repeated `close` does not close it twice.
     */
    private var scannerClosed = false

    init {
        // Zero or a negative capacity would make every handle creation fail, so it is rejected at
        // construction.
        require(maximumOwnedHandles > 0) { "Fleet capacity must be positive." }
        devices = mutableDevices.asStateFlow()
    }

    override fun acquireDevice(identity: WearableIdentity): BleResult<WearableDeviceLease> =
        acquireDevice(identity, discovery = null)

    override fun acquireDevice(discovery: DiscoveredWearable): BleResult<WearableDeviceLease> =
        acquireDevice(discovery.identity, discovery)

    /**
     * Shared acquisition: creates a handle for an unknown identity, refuses one that is closing or
     * exclusively held, and otherwise retains the existing handle.
     */
    private fun acquireDevice(
        identity: WearableIdentity,
        discovery: DiscoveredWearable?,
    ): BleResult<WearableDeviceLease> = synchronized(lock) {
        if (closed) return fleetClosedFailure("fleet.acquireDevice")

        val existing = handles[identity]
        if (existing == null) {
            // A new record starts with one lease, so a first shared acquire leaves `leaseCount` at
            // 1.
            createHandleLocked(identity, "fleet.acquireDevice", isExclusive = false, discovery = discovery)
        } else if (identity in identitiesBeingReleased) {
            failure(
                BleFailureCode.INVALID_STATE,
                "fleet.acquireDevice",
                "Wearable handle is being released.",
                identity,
            )
        } else if (existing.isExclusive) {
            failure(
                BleFailureCode.INVALID_STATE,
                "fleet.acquireDevice",
                "Wearable handle is held by an exclusive owner.",
                identity,
            )
        } else {
            // A fresh discovery refreshes the retained handle; acquiring by identity alone leaves
            // its discovery as it was.
            if (discovery != null) existing.handle.updateDiscovery(discovery)
            // Example: a handle with one shared lease goes to 2 here, and the new lease wraps the
            // same handle.
            existing.leaseCount += 1
            log(
                BleLogLevel.DEBUG,
                "handle_retained",
                identity,
                mapOf("leases" to existing.leaseCount.toString()),
            )
            BleResult.Success(newDeviceLease(identity, existing.handle, isExclusive = false))
        }
    }

    override fun acquireExclusiveDevice(identity: WearableIdentity): BleResult<WearableDeviceLease> =
        acquireExclusiveDevice(identity, discovery = null)

    override fun acquireExclusiveDevice(discovery: DiscoveredWearable): BleResult<WearableDeviceLease> =
        acquireExclusiveDevice(discovery.identity, discovery)

    /**
     * Exclusive acquisition succeeds only for an identity with no record and no pending release,
     * so it also fails when only shared leases exist.
     */
    private fun acquireExclusiveDevice(
        identity: WearableIdentity,
        discovery: DiscoveredWearable?,
    ): BleResult<WearableDeviceLease> = synchronized(lock) {
        if (closed) return fleetClosedFailure("fleet.acquireExclusiveDevice")
        if (identity in handles || identity in identitiesBeingReleased) {
            return failure(
                BleFailureCode.INVALID_STATE,
                "fleet.acquireExclusiveDevice",
                "Wearable address already has a retained owner.",
                identity,
            )
        }
        createHandleLocked(identity, "fleet.acquireExclusiveDevice", isExclusive = true, discovery = discovery)
    }

    /**
     * Returns the handle while it is recorded, including while its last lease is being released.
     */
    internal fun findDevice(identity: WearableIdentity): WearableDevice? = synchronized(lock) {
        handles[identity]?.handle
    }

    /**
     * Two phases: a locked phase that either drops one of several shared leases or claims the
     * handle for closing, then an unlocked close because the monitor cannot be held across a
     * suspend.
     */
    private suspend fun releaseDeviceLease(
        identity: WearableIdentity,
        expectedHandle: DefaultWearableDevice,
    ): BleResult<Unit> {
        val closeTarget = synchronized(lock) {
            if (closed) return fleetClosedFailure("fleet.releaseDeviceLease")
            val record = handles[identity] ?: return BleResult.Success(Unit)
            // A lease from an earlier handle for the same identity (released and reacquired since)
            // must not close the current handle, so it is treated as already done.
            if (record.handle !== expectedHandle) return BleResult.Success(Unit)
            // `add` returns false if the identity is already marked, so a second release cannot
            // start a second close of the same handle.
            if (!identitiesBeingReleased.add(identity)) {
                return failure(
                    BleFailureCode.INVALID_STATE,
                    "fleet.releaseDeviceLease",
                    "Wearable handle is already being released.",
                    identity,
                )
            }
            // Example: three shared leases drop to two here; the handle stays open, so the marker
            // is removed at once and nothing is republished.
            if (!record.isExclusive && record.leaseCount > 1) {
                record.leaseCount -= 1
                identitiesBeingReleased.remove(identity)
                log(
                    BleLogLevel.DEBUG,
                    "handle_lease_released",
                    identity,
                    mapOf("leases" to record.leaseCount.toString()),
                )
                return BleResult.Success(Unit)
            }
            // Last or exclusive lease: the identity stays marked so acquirers get INVALID_STATE
            // while the handle closes outside the lock.
            record.handle
        }

        try {
            // Runs the close even if the caller is cancelled, so a claimed handle is never left
            // half-released.
            return withContext(NonCancellable) {
                closeHandleSafely(closeTarget, "fleet.releaseDeviceLease")
            }
        } finally {
            // The record and marker are removed even when the close failed or threw, so the
            // identity becomes acquirable again.
            synchronized(lock) {
                handles.remove(identity)
                identitiesBeingReleased.remove(identity)
                publishHandlesLocked()
            }
            log(BleLogLevel.INFO, "handle_released", identity)
        }
    }

    override suspend fun startScan(options: BleScanOptions): BleResult<out BleScanLease> =
        scanMutex.withLock {
            // `close` sets `closed` while holding `scanMutex`, so reading it here under that mutex
            // means no session can be admitted after close has begun.
            val isClosed = synchronized(lock) { closed }
            if (isClosed) return@withLock fleetClosedFailure("fleet.startScan")
            if (activeScanLease != null) {
                return@withLock failure(
                    BleFailureCode.INVALID_STATE,
                    "fleet.startScan",
                    "Another consumer owns the active scan session.",
                )
            }
            // The lease mirrors the scanner's own state and result flows; a scanner failure is
            // returned unchanged and admits nothing.
            when (val result = scanner.startScan(options)) {
                is BleResult.Failure -> result
                is BleResult.Success -> DefaultBleScanLease(this, scanner.state, scanner.results).also {
                    // A fresh admitted session supersedes any earlier stop failure.
                    failedScanStopLease = null
                    activeScanLease = it
                }.let { BleResult.Success(it) }
            }
        }

    private suspend fun stopScanLease(lease: DefaultBleScanLease): BleResult<Unit> =
        scanMutex.withLock {
            // Three cases: the active lease stops the scanner; a lease whose earlier stop failed
            // retries only if no newer session exists; any other lease (superseded or already
            // stopped) succeeds without touching the scanner.
            when {
                activeScanLease === lease -> {
                    val stopResult = scanner.stopScan()
                    activeScanLease = null
                    // The session ends even if the scanner reported a failure, so the lease's
                    // flows are frozen at their last values.
                    lease.freezeObservations()
                    // A failed stop leaves the lease's `stopped` flag false, so its next `stop`
                    // comes back to the retry branch below.
                    failedScanStopLease = if (stopResult is BleResult.Failure) lease else null
                    stopResult
                }
                failedScanStopLease === lease && activeScanLease == null -> {
                    val result = scanner.stopScan()
                    if (result is BleResult.Success) failedScanStopLease = null
                    result
                }
                else -> BleResult.Success(Unit)
            }
        }

    /**
     * Idempotently close all handles and the scanner.
     *
     * Cleanup is best-effort: every target is attempted and the first
     * independent failure is returned. A repeated close retries the scanner
     * if it has not yet closed successfully.
     */
    internal suspend fun close(): BleResult<Unit> = withContext(NonCancellable) {
        // A second concurrent close waits here and then finds `closed` already set.
        closeMutex.withLock {
            // Takes `scanMutex` before `lock`, the same order `startScan` uses, so the two cannot
            // deadlock.
            val devicesToClose = scanMutex.withLock {
                synchronized(lock) {
                    // A repeated close captures no devices but still goes on to retry the scanner.
                    if (closed) return@withLock emptyList()
                    closed = true
                    // Marks every held identity as closing, the same state a last-lease release
                    // uses while its handle closes.
                    identitiesBeingReleased.addAll(handles.keys)
                    handles.values.map { it.handle }
                }
            }

            var firstFailure: BleResult.Failure? = null
            try {
                // Every handle is closed even after a failure; only the first failure is kept for
                // the result.
                devicesToClose.forEach { device ->
                    val result = closeHandleSafely(device)
                    if (firstFailure == null && result is BleResult.Failure) firstFailure = result
                }

                val scannerResult = scanMutex.withLock {
                    val leaseToFreeze = activeScanLease
                    activeScanLease = null
                    failedScanStopLease = null
                    // A repeated close skips a scanner that already closed successfully.
                    val result = if (scannerClosed) {
                        BleResult.Success<Unit>(Unit)
                    } else {
                        // `scannerClosed` is set only on success, so a failed or throwing scanner
                        // close is retried on the next `close`.
                        closeScannerSafely().also { if (it is BleResult.Success) scannerClosed = true }
                    }
                    // Frozen after the scanner is closed, so the lease keeps the scanner's final
                    // snapshot.
                    leaseToFreeze?.freezeObservations()
                    result
                }
                // A handle failure takes precedence over a scanner failure in the returned result.
                if (firstFailure == null && scannerResult is BleResult.Failure) {
                    firstFailure = scannerResult
                }
                firstFailure ?: BleResult.Success(Unit)
            } finally {
                // Only the call that captured handles clears the map, so a repeated close leaves
                // the registry untouched.
                if (devicesToClose.isNotEmpty()) {
                    synchronized(lock) {
                        handles.clear()
                        identitiesBeingReleased.clear()
                        publishHandlesLocked()
                    }
                }
                log(BleLogLevel.INFO, "fleet_closed", identity = null)
            }
        }
    }

    /**
     * Caller must hold `lock`. Handles still closing count toward capacity: with the default of 5
     * and five records, the sixth request gets CAPACITY_REACHED.
     */
    private fun createHandleLocked(
        identity: WearableIdentity,
        operation: String,
        isExclusive: Boolean,
        discovery: DiscoveredWearable?,
    ): BleResult<WearableDeviceLease> {
        if (handles.size >= maximumOwnedHandles) {
            return failure(
                BleFailureCode.CAPACITY_REACHED,
                operation,
                "Wearable handle capacity has been reached.",
                identity,
                mapOf("capacity" to maximumOwnedHandles.toString()),
            )
        }
        // A factory failure is returned as is and nothing is recorded or published.
        val connection = when (val result = connectionFactory.create(identity)) {
            is BleResult.Failure -> return result
            is BleResult.Success -> result.value
        }
        val handle = DefaultWearableDevice(
            identity = identity,
            connection = connection,
            initialDiscovery = discovery,
            profileRepository = profileRepository,
            initializationHandoff = initializationHandoff,
            settingsRepository = settingsRepository,
            settingsMutationStore = settingsMutationStore,
            settingsCommandStore = settingsCommandStore,
            settingsDefaultsProvider = settingsDefaultsProvider,
            coreInitialSettingsPlanProvider = coreInitialSettingsPlanProvider,
            settingsLogger = logger,
        )
        // Recorded with one lease before publishing, so observers never see a handle without a
        // record.
        handles[identity] = HandleRecord(handle, leaseCount = 1, isExclusive = isExclusive)
        publishHandlesLocked()
        log(BleLogLevel.INFO, "handle_created", identity, mapOf("ownedHandles" to handles.size.toString()))
        return BleResult.Success(newDeviceLease(identity, handle, isExclusive))
    }

    private fun newDeviceLease(
        identity: WearableIdentity,
        handle: DefaultWearableDevice,
        isExclusive: Boolean,
    ): WearableDeviceLease = DefaultWearableDeviceLease(this, identity, handle, isExclusive)

    /**
     * Turns a thrown exception into an UNKNOWN failure so a single handle cannot abort the rest of
     * shutdown.
     */
    private suspend fun closeHandleSafely(
        handle: DefaultWearableDevice,
        operation: String = "fleet.close",
    ): BleResult<Unit> = try {
        handle.close()
    } catch (error: Exception) {
        // Catches an unexpected throw from a handle without aborting the rest of shutdown.
        failure(
            BleFailureCode.UNKNOWN,
            operation,
            "Wearable handle threw while closing.",
            handle.identity,
            details = mapOf("exception" to error::class.java.name),
        )
    }

    /**
     * Same conversion as for handles, so a throwing scanner still lets `close` finish its cleanup.
     */
    private fun closeScannerSafely(): BleResult<Unit> = try {
        scanner.close()
    } catch (error: Exception) {
        failure(
            BleFailureCode.UNKNOWN,
            "fleet.closeScanner",
            "Wearable scanner threw while closing.",
            details = mapOf("exception" to error::class.java.name),
        )
    }

    private fun publishHandlesLocked() {
        // Assigns a new list each time, so collectors receive a snapshot and never the live map.
        mutableDevices.value = handles.values.map { it.handle }
    }

    private fun fleetClosedFailure(operation: String): BleResult.Failure = failure(
        BleFailureCode.CLOSED,
        operation,
        "Wearable fleet is closed.",
    )

    private fun failure(
        code: BleFailureCode,
        operation: String,
        message: String,
        identity: WearableIdentity? = null,
        details: Map<String, String> = emptyMap(),
    ): BleResult.Failure = BleResult.Failure(
        BleFailure(
            code = code,
            diagnosticMessage = message,
            operation = operation,
            identityAddress = identity?.address,
            details = details,
        ),
    )

    private fun log(
        level: BleLogLevel,
        event: String,
        identity: WearableIdentity? = null,
        attributes: Map<String, String> = emptyMap(),
    ) {
        // Logger failures are swallowed, so logging can never change an operation's result.
        runCatching {
            logger.log(
                BleLogEvent(
                    level = level,
                    source = SOURCE,
                    event = event,
                    identityAddress = identity?.address,
                    attributes = attributes,
                ),
            )
        }
    }

    /**
     * Scan lease whose flows follow the scanner's flows until frozen, then hold the final values.
     */
    internal class DefaultBleScanLease(
        private val owner: DefaultWearableFleet,
        private val sourceState: StateFlow<BleScanSnapshot>,
        private val sourceResults: StateFlow<List<DiscoveredWearable>>,
    ) : BleScanLease {
        private val observationLock = Any()
        /**
         * Collectors run on their own supervisor scope, which `freezeObservations` cancels.
         */
        private val observationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        /**
         * Seeded with the scanner's current values so `state` and `results` are readable
         * immediately.
         */
        private val mutableState = MutableStateFlow(sourceState.value)
        private val mutableResults = MutableStateFlow(sourceResults.value)
        private val stopMutex = Mutex()
        private var observationsFrozen = false
        private var stopped = false

        override val state: StateFlow<BleScanSnapshot> = mutableState.asStateFlow()
        override val results: StateFlow<List<DiscoveredWearable>> = mutableResults.asStateFlow()

        init {
            observationScope.launch {
                sourceState.collect { snapshot ->
                    synchronized(observationLock) {
                        if (!observationsFrozen) mutableState.value = snapshot
                    }
                }
            }
            observationScope.launch {
                sourceResults.collect { results ->
                    synchronized(observationLock) {
                        if (!observationsFrozen) mutableResults.value = results
                    }
                }
            }
        }

        /**
         * Idempotent after a successful stop; a failed stop leaves `stopped` false so the caller
         * can retry.
         */
        override suspend fun stop(): BleResult<Unit> = withContext(NonCancellable) {
            stopMutex.withLock {
                if (stopped) return@withLock BleResult.Success(Unit)
                val result = owner.stopScanLease(this@DefaultBleScanLease)
                if (result is BleResult.Success) stopped = true
                result
            }
        }

        /**
         * Copies the latest source values and sets the flag in one locked step, then cancels the
         * collectors outside the lock.
         */
        fun freezeObservations() {
            synchronized(observationLock) {
                if (observationsFrozen) return
                mutableState.value = sourceState.value
                mutableResults.value = sourceResults.value
                observationsFrozen = true
            }
            observationScope.cancel()
        }
    }

    private class DefaultWearableDeviceLease(
        private val owner: DefaultWearableFleet,
        private val identity: WearableIdentity,
        private val handle: DefaultWearableDevice,
        isExclusive: Boolean,
    ) : WearableDeviceLease {
        /**
         * An exclusive lease exposes the handle itself, while a shared lease gets the result of
         * `createSharedLeaseWearableDevice`, given a check that turns false once this lease is
         * released.
         */
        override val device: WearableDevice = if (isExclusive) {
            handle
        } else {
            createSharedLeaseWearableDevice(handle) { !released }
        }

        private val releaseMutex = Mutex()
        @Volatile
        private var released = false

        override suspend fun release(): BleResult<Unit> = withContext(NonCancellable) {
            releaseMutex.withLock {
                if (released) return@withLock BleResult.Success(Unit)
                // Set before asking the fleet, so later calls return success even if that release
                // reported a failure.
                released = true
                owner.releaseDeviceLease(identity, handle)
            }
        }
    }

    /**
     * `leaseCount` is changed only under the fleet's lock; exclusive records stay at 1 because no
     * further lease can join them.
     */
    private data class HandleRecord(
        val handle: DefaultWearableDevice,
        var leaseCount: Int,
        val isExclusive: Boolean,
    )

    companion object {
        /**
         * Default cap on handles held at once, counting handles still being released.
         */
        const val DEFAULT_MAXIMUM_OWNED_HANDLES = 5
        private const val SOURCE = "wearable_fleet"
    }
}
