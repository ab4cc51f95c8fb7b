/*
 * Sends wearable settings commands either to a claimed Nordic device or to a legacy callback
 * supplied by the caller. NordicSettingsClaimRegistry decides which path applies to the wearable's
 * identity. Each public method only picks an operation tag and a command lambda, then calls route
 * or routeWithLegacy; address overloads first parse the address with WearableIdentity.create. Work
 * the registry admits runs under the registry's per-identity operation lock and releases its
 * admission in a finally block. App Dock operations also take a per-address Mutex owned by this
 * class, before the registry lock.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.settings.WearableDeviceNameWriteReceipt
import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfiguration
import com.fendebex.bluetooth.wearable.settings.appdock.CoreAppDockWriteReceipt
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandOutcome
import com.fendebex.bluetooth.wearable.settings.core.CoreDeviceSettingsCommandReceipt
import com.fendebex.bluetooth.wearable.settings.pulse.PulseDeviceSettingsWriteReceipt
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess
import com.fendebex.bluetooth.wearable.settings.pulse.PulseStatusLightSnapshot
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps no device state beyond the App Dock locks. Whether a wearable is claimed, revoked or on
 * the legacy route comes only from claims, asked again on every call.
 */
internal class NordicDeviceSettingsCommandGateway(
    private val claims: NordicSettingsClaimRegistry,
) {
    /**
     * Keyed by the parsed identity's address, not the caller's raw string, and filled lazily by
     * appDockOperationLock.
     */
    private val appDockOperationLocks = ConcurrentHashMap<String, Mutex>()

    /**
     * The identity overload skips address parsing, so it only yields NotClaimed or Claimed. The
     * address overload below can also yield InvalidIdentity.
     */
    suspend fun setDeviceName(
        identity: WearableIdentity,
        name: String,
    ): NordicDeviceSettingsCommandRouteResult<WearableSettingsCommandOutcome<WearableDeviceNameWriteReceipt>> =
        route(
            identity = identity,
            operation = OPERATION_DEVICE_NAME,
            command = { device -> device.settings.submitDeviceName(name) },
        )

    suspend fun setDeviceName(
        address: String,
        name: String,
    ): NordicDeviceSettingsCommandRouteResult<WearableSettingsCommandOutcome<WearableDeviceNameWriteReceipt>> =
        route(
            address = address,
            operation = OPERATION_DEVICE_NAME,
            command = { device -> device.settings.submitDeviceName(name) },
        )

    /**
     * Legacy-capable variant: when the registry admits the legacy route, legacyFallback runs
     * instead of submitDeviceName, and the result is LegacyExecuted with no receipt.
     */
    suspend fun setDeviceName(
        address: String,
        name: String,
        legacyFallback: suspend () -> Unit,
    ): NordicDeviceSettingsCommandExecutionResult<WearableSettingsCommandOutcome<WearableDeviceNameWriteReceipt>> =
        routeWithLegacy(
            address = address,
            operation = OPERATION_DEVICE_NAME,
            legacyFallback = legacyFallback,
            command = { device -> device.settings.submitDeviceName(name) },
        )

    /**
     * The Pulse-specific submit is reached only after the claim and its device both match
     * identity; otherwise the result is a Claimed ownership failure.
     */
    suspend fun setInteractionAccess(
        identity: WearableIdentity,
        access: PulseInteractionAccess,
    ): NordicDeviceSettingsCommandRouteResult<WearableSettingsCommandOutcome<PulseDeviceSettingsWriteReceipt>> =
        route(
            identity = identity,
            operation = OPERATION_INTERACTION_ACCESS,
            command = { device -> device.settings.submitPulseInteractionAccess(access) },
        )

    suspend fun setInteractionAccess(
        address: String,
        access: PulseInteractionAccess,
        legacyFallback: suspend () -> Unit,
    ): NordicDeviceSettingsCommandExecutionResult<WearableSettingsCommandOutcome<PulseDeviceSettingsWriteReceipt>> =
        routeWithLegacy(
            address = address,
            operation = OPERATION_INTERACTION_ACCESS,
            legacyFallback = legacyFallback,
            command = { device -> device.settings.submitPulseInteractionAccess(access) },
        )

    /**
     * Routed exactly like setDeviceName. Only the command lambda and the operation tag differ.
     */
    suspend fun setStatusLightEnabled(
        identity: WearableIdentity,
        enabled: Boolean,
    ): NordicDeviceSettingsCommandRouteResult<WearableSettingsCommandOutcome<PulseDeviceSettingsWriteReceipt>> =
        route(
            identity = identity,
            operation = OPERATION_STATUS_LIGHT_WRITE,
            command = { device -> device.settings.submitPulseStatusLightEnabled(enabled) },
        )

    suspend fun setStatusLightEnabled(
        address: String,
        enabled: Boolean,
    ): NordicDeviceSettingsCommandRouteResult<WearableSettingsCommandOutcome<PulseDeviceSettingsWriteReceipt>> =
        route(
            address = address,
            operation = OPERATION_STATUS_LIGHT_WRITE,
            command = { device -> device.settings.submitPulseStatusLightEnabled(enabled) },
        )

    /**
     * The legacy callback takes no enabled flag, so the caller must capture it in legacyFallback.
     */
    suspend fun setStatusLightEnabled(
        address: String,
        enabled: Boolean,
        legacyFallback: suspend () -> Unit,
    ): NordicDeviceSettingsCommandExecutionResult<WearableSettingsCommandOutcome<PulseDeviceSettingsWriteReceipt>> =
        routeWithLegacy(
            address = address,
            operation = OPERATION_STATUS_LIGHT_WRITE,
            legacyFallback = legacyFallback,
            command = { device -> device.settings.submitPulseStatusLightEnabled(enabled) },
        )

    /**
     * Reads through settings.pulse and returns the snapshot itself, not a
     * WearableSettingsCommandOutcome like the write methods.
     */
    suspend fun refreshStatusLight(
        identity: WearableIdentity,
    ): NordicDeviceSettingsCommandRouteResult<PulseStatusLightSnapshot> =
        route(
            identity = identity,
            operation = OPERATION_STATUS_LIGHT_REFRESH,
            command = { device -> device.settings.pulse.refreshStatusLight() },
        )

    /**
     * Holds the App Dock lock for the whole claim acquisition and read. A read therefore cannot
     * overlap an App Dock write or transaction for the same address.
     */
    suspend fun readAppDockConfiguration(
        address: String,
    ): NordicDeviceSettingsCommandRouteResult<AppDockConfiguration> =
        withAppDockOperationLock(
            address = address,
            invalidIdentity = { failure -> NordicDeviceSettingsCommandRouteResult.InvalidIdentity(failure) },
            operation = { identity ->
                route(
                    identity = identity,
                    operation = OPERATION_APP_DOCK_READ,
                    command = { device -> device.settings.readAppDockConfiguration() },
                )
            },
        )

    /**
     * The address is parsed once, in withAppDockOperationLock, and the identity overload of
     * routeWithLegacy is then used. A bad address becomes ExecutionResult.InvalidIdentity without
     * touching the registry.
     */
    suspend fun readAppDockConfiguration(
        address: String,
        legacyFallback: suspend () -> Unit,
    ): NordicDeviceSettingsCommandExecutionResult<AppDockConfiguration> =
        withAppDockOperationLock(
            address = address,
            invalidIdentity = { failure -> NordicDeviceSettingsCommandExecutionResult.InvalidIdentity(failure) },
            operation = { identity ->
                routeWithLegacy(
                    identity = identity,
                    operation = OPERATION_APP_DOCK_READ,
                    legacyFallback = legacyFallback,
                    command = { device -> device.settings.readAppDockConfiguration() },
                )
            },
        )

    /**
     * The write is serialized against App Dock reads and transactions on the same address by the
     * App Dock lock, then routed like any claimed command.
     */
    suspend fun setAppDockConfiguration(
        address: String,
        configuration: AppDockConfiguration,
    ): NordicDeviceSettingsCommandRouteResult<WearableSettingsCommandOutcome<CoreAppDockWriteReceipt>> =
        withAppDockOperationLock(
            address = address,
            invalidIdentity = { failure -> NordicDeviceSettingsCommandRouteResult.InvalidIdentity(failure) },
            operation = { identity ->
                route(
                    identity = identity,
                    operation = OPERATION_APP_DOCK_WRITE,
                    command = { device -> device.settings.submitAppDockConfiguration(configuration) },
                )
            },
        )

    /**
     * legacyFallback also runs inside the App Dock lock, so a legacy write is serialized with
     * Nordic App Dock work too.
     */
    suspend fun setAppDockConfiguration(
        address: String,
        configuration: AppDockConfiguration,
        legacyFallback: suspend () -> Unit,
    ): NordicDeviceSettingsCommandExecutionResult<WearableSettingsCommandOutcome<CoreAppDockWriteReceipt>> =
        withAppDockOperationLock(
            address = address,
            invalidIdentity = { failure -> NordicDeviceSettingsCommandExecutionResult.InvalidIdentity(failure) },
            operation = { identity ->
                routeWithLegacy(
                    identity = identity,
                    operation = OPERATION_APP_DOCK_WRITE,
                    legacyFallback = legacyFallback,
                    command = { device -> device.settings.submitAppDockConfiguration(configuration) },
                )
            },
        )

    /**
     * Runs a whole caller-defined App Dock exchange under one hold of the App Dock lock, so
     * several steps can run without another App Dock call slipping in. It flattens routing into a
     * plain BleResult: Claimed yields nordicTransaction's result, LegacyExecuted yields the
     * captured legacy result, and a bad address yields Failure.
     */
    suspend fun <T> executeAppDockTransaction(
        address: String,
        legacyTransaction: suspend () -> BleResult<T>,
        nordicTransaction: suspend (WearableDevice) -> BleResult<T>,
    ): BleResult<T> =
        withAppDockOperationLock(
            address = address,
            invalidIdentity = { failure -> BleResult.Failure(failure) },
            operation = { identity ->
                // Captures the legacy transaction's result, since the legacy route only reports completion.
                var legacyResult: BleResult<T>? = null
                when (
                    val result = routeWithLegacy(
                        identity = identity,
                        operation = OPERATION_APP_DOCK_TRANSACTION,
                        legacyFallback = { legacyResult = legacyTransaction() },
                        command = nordicTransaction,
                    )
                ) {
                    is NordicDeviceSettingsCommandExecutionResult.Claimed -> result.result
                    // Example: the registry returns LegacyAdmitted, so executeLegacy calls the
                    // lambda. The lambda stores legacyTransaction's BleResult in legacyResult,
                    // LegacyExecuted then arrives here, and that stored value is returned.
                    NordicDeviceSettingsCommandExecutionResult.LegacyExecuted -> {
                        // If legacyTransaction throws, the exception leaves executeLegacy after
                        // the admission is released and never reaches this branch. The
                        // INVALID_STATE failure covers only a null legacyResult.
                        legacyResult ?: BleResult.Failure(
                            BleFailure(
                                code = BleFailureCode.INVALID_STATE,
                                diagnosticMessage = "Legacy App Dock transaction completed without a result.",
                                operation = OPERATION_APP_DOCK_TRANSACTION,
                                identityAddress = identity.address,
                            ),
                        )
                    }
                    is NordicDeviceSettingsCommandExecutionResult.InvalidIdentity -> {
                        BleResult.Failure(result.failure)
                    }
                }
            },
        )

    /**
     * No App Dock lock is taken here. Once admitted, the command still runs under the registry's
     * per-identity operation lock like every other routed command.
     */
    suspend fun factoryReset(
        address: String,
    ): NordicDeviceSettingsCommandRouteResult<CoreDeviceSettingsCommandReceipt> =
        route(
            address = address,
            operation = OPERATION_FACTORY_RESET,
            command = { device -> device.settings.factoryReset() },
        )

    /**
     * On the legacy route no receipt exists, so callers must rely on legacyFallback for the legacy
     * outcome.
     */
    suspend fun factoryReset(
        address: String,
        legacyFallback: suspend () -> Unit,
    ): NordicDeviceSettingsCommandExecutionResult<CoreDeviceSettingsCommandReceipt> =
        routeWithLegacy(
            address = address,
            operation = OPERATION_FACTORY_RESET,
            legacyFallback = legacyFallback,
            command = { device -> device.settings.factoryReset() },
        )

    /**
     * Routed the same way as factoryReset, with its own operation tag on any failure.
     */
    suspend fun unlockFirstUse(
        address: String,
    ): NordicDeviceSettingsCommandRouteResult<CoreDeviceSettingsCommandReceipt> =
        route(
            address = address,
            operation = OPERATION_FIRST_USE_UNLOCK,
            command = { device -> device.settings.unlockFirstUse() },
        )

    suspend fun unlockFirstUse(
        address: String,
        legacyFallback: suspend () -> Unit,
    ): NordicDeviceSettingsCommandExecutionResult<CoreDeviceSettingsCommandReceipt> =
        routeWithLegacy(
            address = address,
            operation = OPERATION_FIRST_USE_UNLOCK,
            legacyFallback = legacyFallback,
            command = { device -> device.settings.unlockFirstUse() },
        )

    /**
     * The whole ownership sequence runs as one command under a single admission and one hold of
     * the operation lock. It returns a list of receipts; userInstallationId and shouldUnlock are
     * passed through unchanged.
     */
    suspend fun initializeCoreOwnership(
        address: String,
        userInstallationId: String,
        shouldUnlock: Boolean,
    ): NordicDeviceSettingsCommandRouteResult<List<CoreDeviceSettingsCommandReceipt>> =
        route(
            address = address,
            operation = OPERATION_INITIALIZE_OWNERSHIP,
            command = { device ->
                initializeCoreOwnershipOnDevice(
                    device = device,
                    userInstallationId = userInstallationId,
                    shouldUnlock = shouldUnlock,
                )
            },
        )

    /**
     * Works as a gate for a legacy ownership callback: the callback runs only if the registry
     * admits the legacy route. On a Nordic admission the command touches no device and yields
     * Success(Unit) after the ownership check. On Revoked it yields a CANCELLED failure. In both
     * of those cases the callback is skipped.
     */
    suspend fun admitLegacyCoreOwnershipCallback(
        address: String,
        legacyFallback: suspend () -> Unit,
    ): NordicDeviceSettingsCommandExecutionResult<Unit> =
        routeWithLegacy(
            address = address,
            operation = OPERATION_LEGACY_OWNERSHIP_CALLBACK,
            legacyFallback = legacyFallback,
            command = { BleResult.Success(Unit) },
        )

    /**
     * Same steps as the other initializeCoreOwnership overload, except that a legacy admission
     * runs legacyFallback instead of the ownership sequence.
     */
    suspend fun initializeCoreOwnership(
        address: String,
        userInstallationId: String,
        shouldUnlock: Boolean,
        legacyFallback: suspend () -> Unit,
    ): NordicDeviceSettingsCommandExecutionResult<List<CoreDeviceSettingsCommandReceipt>> =
        routeWithLegacy(
            address = address,
            operation = OPERATION_INITIALIZE_OWNERSHIP,
            legacyFallback = legacyFallback,
            command = { device ->
                initializeCoreOwnershipOnDevice(
                    device = device,
                    userInstallationId = userInstallationId,
                    shouldUnlock = shouldUnlock,
                )
            },
        )

    /**
     * The installation id is forwarded as given; no validation happens in this class.
     */
    suspend fun setUserInstallationId(
        address: String,
        userInstallationId: String,
    ): NordicDeviceSettingsCommandRouteResult<CoreDeviceSettingsCommandReceipt> =
        route(
            address = address,
            operation = OPERATION_USER_INSTALLATION_ID,
            command = { device -> device.settings.setUserInstallationId(userInstallationId) },
        )

    suspend fun setUserInstallationId(
        address: String,
        userInstallationId: String,
        legacyFallback: suspend () -> Unit,
    ): NordicDeviceSettingsCommandExecutionResult<CoreDeviceSettingsCommandReceipt> =
        routeWithLegacy(
            address = address,
            operation = OPERATION_USER_INSTALLATION_ID,
            legacyFallback = legacyFallback,
            command = { device -> device.settings.setUserInstallationId(userInstallationId) },
        )

    /**
     * The instant and zone are passed to the device as given; no conversion to local time happens
     * here.
     */
    suspend fun setTime(
        address: String,
        instant: Instant,
        zoneId: ZoneId,
    ): NordicDeviceSettingsCommandRouteResult<CoreDeviceSettingsCommandReceipt> =
        route(
            address = address,
            operation = OPERATION_TIME,
            command = { device -> device.settings.setTime(instant, zoneId) },
        )

    suspend fun setTime(
        address: String,
        instant: Instant,
        zoneId: ZoneId,
        legacyFallback: suspend () -> Unit,
    ): NordicDeviceSettingsCommandExecutionResult<CoreDeviceSettingsCommandReceipt> =
        routeWithLegacy(
            address = address,
            operation = OPERATION_TIME,
            legacyFallback = legacyFallback,
            command = { device -> device.settings.setTime(instant, zoneId) },
        )

    /**
     * Address form of the identity-based refreshStatusLight; a parse failure returns
     * InvalidIdentity before the registry is asked.
     */
    suspend fun refreshStatusLight(
        address: String,
    ): NordicDeviceSettingsCommandRouteResult<PulseStatusLightSnapshot> =
        route(
            address = address,
            operation = OPERATION_STATUS_LIGHT_REFRESH,
            command = { device -> device.settings.pulse.refreshStatusLight() },
        )

    /**
     * On the legacy route the result carries no snapshot, so a fresh status light state is
     * available only from a Claimed result.
     */
    suspend fun refreshStatusLight(
        address: String,
        legacyFallback: suspend () -> Unit,
    ): NordicDeviceSettingsCommandExecutionResult<PulseStatusLightSnapshot> =
        routeWithLegacy(
            address = address,
            operation = OPERATION_STATUS_LIGHT_REFRESH,
            legacyFallback = legacyFallback,
            command = { device -> device.settings.pulse.refreshStatusLight() },
        )

    /**
     * Parses the address before locking, so an invalid address returns through invalidIdentity
     * without creating a map entry. invalidIdentity lets each caller shape the failure into its
     * own result type.
     */
    private suspend fun <T> withAppDockOperationLock(
        address: String,
        invalidIdentity: (BleFailure) -> T,
        operation: suspend (WearableIdentity) -> T,
    ): T =
        when (val identity = WearableIdentity.create(address)) {
            is BleResult.Failure -> invalidIdentity(identity.failure)
            is BleResult.Success -> {
                // Concurrent callers for one address get the same Mutex, since putIfAbsent returns
                // any entry stored first.
                val lock = appDockOperationLock(identity.value)
                // operation must not call another App Dock method for the same address. A kotlinx
                // Mutex is not reentrant, so the nested withLock would wait on itself forever.
                lock.withLock { operation(identity.value) }
            }
        }

    // One shared lock per wearable address serializes App Dock operations.
    private fun appDockOperationLock(identity: WearableIdentity): Mutex =
        appDockOperationLocks[identity.address]
            ?: Mutex().let { lock ->
                appDockOperationLocks.putIfAbsent(identity.address, lock) ?: lock
            }

    /**
     * Uses claims.acquire, which yields only NotClaimed, Revoked or Admitted. No legacy path
     * exists here, so NotClaimed goes back for the caller to handle.
     */
    private suspend fun <T> route(
        identity: WearableIdentity,
        operation: String,
        command: suspend (WearableDevice) -> BleResult<T>,
    ): NordicDeviceSettingsCommandRouteResult<T> =
        when (val acquisition = claims.acquire(identity)) {
            NordicSettingsClaimAcquisition.NotClaimed -> {
                // The command is not run and no admission was obtained, so nothing needs
                // releasing.
                NordicDeviceSettingsCommandRouteResult.NotClaimed
            }

            NordicSettingsClaimAcquisition.Revoked -> {
                // Revoked is reported as a Claimed CANCELLED failure, not as NotClaimed, so the
                // result reads as a failed claimed command rather than an unclaimed wearable. No
                // admission exists on this branch.
                NordicDeviceSettingsCommandRouteResult.Claimed(
                    BleResult.Failure(revokedFailure(identity, operation)),
                )
            }

            is NordicSettingsClaimAcquisition.Admitted -> {
                // Only the Admitted branch carries an admission, and executeAdmitted is
                // responsible for releasing it.
                executeAdmitted(
                    identity = identity,
                    operation = operation,
                    admission = acquisition.admission,
                    command = command,
                )
            }
        }

    private suspend fun <T> route(
        address: String,
        operation: String,
        command: suspend (WearableDevice) -> BleResult<T>,
    ): NordicDeviceSettingsCommandRouteResult<T> =
        when (val identity = WearableIdentity.create(address)) {
            is BleResult.Failure -> {
                NordicDeviceSettingsCommandRouteResult.InvalidIdentity(identity.failure)
            }

            is BleResult.Success -> {
                // Calls the identity overload, so both entry points share one claim-handling path.
                route(
                    identity = identity.value,
                    operation = operation,
                    command = command,
                )
            }
        }

    /**
     * Uses claims.acquireForRoute, whose three outcomes choose between running legacyFallback,
     * failing with CANCELLED, and running command on the Nordic device. There is no NotClaimed
     * result here because the legacy path takes that role.
     */
    private suspend fun <T> routeWithLegacy(
        identity: WearableIdentity,
        operation: String,
        legacyFallback: suspend () -> Unit,
        command: suspend (WearableDevice) -> BleResult<T>,
    ): NordicDeviceSettingsCommandExecutionResult<T> =
        when (val acquisition = claims.acquireForRoute(identity)) {
            is NordicSettingsRouteAcquisition.LegacyAdmitted -> {
                // legacyFallback runs under the same per-identity operation lock as Nordic
                // commands, so legacy and Nordic work for one wearable do not overlap.
                executeLegacy(
                    identity = identity,
                    admission = acquisition.admission,
                    legacyFallback = legacyFallback,
                )
            }

            NordicSettingsRouteAcquisition.Revoked -> {
                // As in route, a revoked claim runs neither command nor legacyFallback.
                NordicDeviceSettingsCommandExecutionResult.Claimed(
                    BleResult.Failure(revokedFailure(identity, operation)),
                )
            }

            is NordicSettingsRouteAcquisition.NordicAdmitted -> {
                executeNordicAdmission(
                    identity = identity,
                    operation = operation,
                    admission = acquisition.admission,
                    command = command,
                )
            }
        }

    private suspend fun <T> routeWithLegacy(
        address: String,
        operation: String,
        legacyFallback: suspend () -> Unit,
        command: suspend (WearableDevice) -> BleResult<T>,
    ): NordicDeviceSettingsCommandExecutionResult<T> =
        when (val identity = WearableIdentity.create(address)) {
            is BleResult.Failure -> {
                NordicDeviceSettingsCommandExecutionResult.InvalidIdentity(identity.failure)
            }

            is BleResult.Success -> {
                // Calls the identity overload; an InvalidIdentity result arises only from this
                // address parse.
                routeWithLegacy(
                    identity = identity.value,
                    operation = operation,
                    legacyFallback = legacyFallback,
                    command = command,
                )
            }
        }

    /**
     * Both claim.identity and claim.device.identity must equal the requested identity. If either
     * differs, the command is not run and an INVALID_STATE ownership failure comes back as
     * Claimed.
     */
    private suspend fun <T> executeAdmitted(
        identity: WearableIdentity,
        operation: String,
        admission: NordicSettingsClaimAdmission,
        command: suspend (WearableDevice) -> BleResult<T>,
    ): NordicDeviceSettingsCommandRouteResult<T> =
        claims.operationLock(identity).withLock {
            try {
                val claim = admission.claim
                // The check runs inside the operation lock, just before the command would use
                // claim.device.
                if (claim.identity != identity || claim.device.identity != identity) {
                    NordicDeviceSettingsCommandRouteResult.Claimed(
                        BleResult.Failure(ownershipFailure(identity, operation)),
                    )
                } else {
                    NordicDeviceSettingsCommandRouteResult.Claimed(command(claim.device))
                }
            } finally {
                // Release sits in finally inside withLock. The admission is therefore given back
                // even when command throws or the ownership check fails, and before the operation
                // lock is freed.
                admission.release()
            }
        }

    /**
     * Same steps as executeAdmitted, wrapped in the execution result type used by the
     * legacy-capable routes.
     */
    private suspend fun <T> executeNordicAdmission(
        identity: WearableIdentity,
        operation: String,
        admission: NordicSettingsClaimAdmission,
        command: suspend (WearableDevice) -> BleResult<T>,
    ): NordicDeviceSettingsCommandExecutionResult<T> =
        claims.operationLock(identity).withLock {
            try {
                val claim = admission.claim
                if (claim.identity != identity || claim.device.identity != identity) {
                    NordicDeviceSettingsCommandExecutionResult.Claimed(
                        BleResult.Failure(ownershipFailure(identity, operation)),
                    )
                } else {
                    NordicDeviceSettingsCommandExecutionResult.Claimed(command(claim.device))
                }
            } finally {
                // Released in finally for the same reason as in executeAdmitted: a throwing
                // command must not keep the admission.
                admission.release()
            }
        }

    /**
     * Typed with Nothing because the legacy path produces no Nordic result, so LegacyExecuted fits
     * any caller's result type.
     */
    private suspend fun executeLegacy(
        identity: WearableIdentity,
        admission: NordicLegacySettingsAdmission,
        legacyFallback: suspend () -> Unit,
    ): NordicDeviceSettingsCommandExecutionResult<Nothing> =
        claims.operationLock(identity).withLock {
            try {
                // If legacyFallback throws, LegacyExecuted is not returned, and the exception
                // propagates after the admission is released.
                legacyFallback()
                NordicDeviceSettingsCommandExecutionResult.LegacyExecuted
            } finally {
                admission.release()
            }
        }

    /**
     * Records the operation tag and the requested address, so the failure shows which command was
     * refused for which wearable.
     */
    private fun ownershipFailure(
        identity: WearableIdentity,
        operation: String,
    ): BleFailure =
        BleFailure(
            code = BleFailureCode.INVALID_STATE,
            diagnosticMessage = "Nordic settings claim is not owned by the requested wearable.",
            operation = operation,
            identityAddress = identity.address,
        )

    /**
     * CANCELLED separates a claim being released from an ownership mismatch, which uses
     * INVALID_STATE.
     */
    private fun revokedFailure(
        identity: WearableIdentity,
        operation: String,
    ): BleFailure =
        BleFailure(
            code = BleFailureCode.CANCELLED,
            diagnosticMessage = "Nordic settings claim is being released.",
            operation = operation,
            identityAddress = identity.address,
        )

    /**
     * Tags stored in BleFailure.operation by this class's failures. Each command kind has its own
     * tag, and the legacy ownership callback gate uses a tag separate from
     * initializeCoreOwnership.
     */
    private companion object {
        const val OPERATION_DEVICE_NAME = "nordic.device_settings.device_name"
        const val OPERATION_INTERACTION_ACCESS = "nordic.device_settings.interaction_access"
        const val OPERATION_STATUS_LIGHT_WRITE = "nordic.device_settings.status_light.write"
        const val OPERATION_STATUS_LIGHT_REFRESH = "nordic.device_settings.status_light.refresh"
        const val OPERATION_APP_DOCK_READ = "nordic.device_settings.app_dock.read"
        const val OPERATION_APP_DOCK_WRITE = "nordic.device_settings.app_dock.write"
        const val OPERATION_APP_DOCK_TRANSACTION =
            "nordic.device_settings.app_dock.transaction"
        const val OPERATION_FACTORY_RESET = "nordic.device_settings.factory_reset"
        const val OPERATION_FIRST_USE_UNLOCK =
            "nordic.device_settings.first_use_unlock"
        const val OPERATION_USER_INSTALLATION_ID =
            "nordic.device_settings.user_installation_id"
        const val OPERATION_TIME = "nordic.device_settings.time"
        const val OPERATION_INITIALIZE_OWNERSHIP =
            "nordic.device_settings.initialize_ownership"
        const val OPERATION_LEGACY_OWNERSHIP_CALLBACK =
            "nordic.device_settings.legacy_ownership_callback"
    }
}
