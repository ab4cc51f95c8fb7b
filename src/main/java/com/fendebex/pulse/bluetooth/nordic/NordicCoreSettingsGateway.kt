/*
 * Decides whether a settings change for one wearable runs on its Nordic settings claim, through a
 * caller-supplied legacy fallback, or not at all. Address overloads first build a
 * WearableIdentity, and single-mutation overloads wrap the mutation in a one-element list. Both
 * then reach the identity overloads, which ask the claim registry for an admission. Admitted work
 * runs under the registry's per-identity operation lock, and the admission is released in a
 * finally block inside that lock. The claim's identity is checked before anything is sent to the
 * device.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsFieldOwner
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsMutation
import kotlinx.coroutines.sync.withLock

class NordicCoreSettingsGateway(
    private val claims: NordicSettingsClaimRegistry
) {
    /**
     * Returns the same result type as the list overload it delegates to, so NotClaimed is a
     * possible outcome.
     */
    suspend fun submit(
        address: String,
        mutation: DeviceSettingsMutation
    ): NordicCoreSettingsRouteResult = submit(address, listOf(mutation))

    suspend fun submit(
        address: String,
        mutation: DeviceSettingsMutation,
        legacyFallback: suspend () -> Unit
    ): NordicCoreSettingsExecutionResult = submit(address, listOf(mutation), legacyFallback)

    suspend fun submit(
        address: String,
        mutations: List<DeviceSettingsMutation>
    ): NordicCoreSettingsRouteResult {
        // An address that WearableIdentity.create rejects returns InvalidIdentity before the
        // registry is asked for anything, so no admission is taken and none needs releasing.
        val identity = when (val identity = WearableIdentity.create(address)) {
            is BleResult.Success -> identity.value
            is BleResult.Failure -> return NordicCoreSettingsRouteResult.InvalidIdentity(identity.failure)
        }
        return submit(identity, mutations)
    }

    suspend fun submit(
        address: String,
        mutations: List<DeviceSettingsMutation>,
        legacyFallback: suspend () -> Unit
    ): NordicCoreSettingsExecutionResult {
        val identity = when (val identity = WearableIdentity.create(address)) {
            is BleResult.Success -> identity.value
            is BleResult.Failure -> return NordicCoreSettingsExecutionResult.InvalidIdentity(identity.failure)
        }
        return submit(identity, mutations, legacyFallback)
    }

    suspend fun submit(
        identity: WearableIdentity,
        mutation: DeviceSettingsMutation
    ): NordicCoreSettingsRouteResult = submit(identity, listOf(mutation))

    suspend fun submit(
        identity: WearableIdentity,
        mutation: DeviceSettingsMutation,
        legacyFallback: suspend () -> Unit
    ): NordicCoreSettingsExecutionResult = submit(identity, listOf(mutation), legacyFallback)

    /**
     * Uses claims.acquire, which has three outcomes. NotClaimed is passed back to the caller
     * instead of running any fallback. Revoked becomes a CANCELLED failure. Admitted goes on to
     * the locked submit.
     */
    suspend fun submit(
        identity: WearableIdentity,
        mutations: List<DeviceSettingsMutation>
    ): NordicCoreSettingsRouteResult = when (val acquisition = claims.acquire(identity)) {
        NordicSettingsClaimAcquisition.NotClaimed -> NordicCoreSettingsRouteResult.NotClaimed
        NordicSettingsClaimAcquisition.Revoked -> NordicCoreSettingsRouteResult.Claimed(
            BleResult.Failure(revokedFailure(identity))
        )
        is NordicSettingsClaimAcquisition.Admitted -> submitAdmitted(
            identity = identity,
            mutations = mutations,
            admission = acquisition.admission
        )
    }

    /**
     * Uses claims.acquireForRoute instead, so every outcome is handled here. LegacyAdmitted runs
     * the fallback, NordicAdmitted submits to the claimed device, and Revoked fails without
     * touching either one.
     */
    suspend fun submit(
        identity: WearableIdentity,
        mutations: List<DeviceSettingsMutation>,
        legacyFallback: suspend () -> Unit
    ): NordicCoreSettingsExecutionResult = when (val acquisition = claims.acquireForRoute(identity)) {
        is NordicSettingsRouteAcquisition.LegacyAdmitted ->
            executeLegacy(identity, acquisition.admission, legacyFallback)
        NordicSettingsRouteAcquisition.Revoked -> NordicCoreSettingsExecutionResult.Claimed(
            BleResult.Failure(revokedFailure(identity))
        )
        is NordicSettingsRouteAcquisition.NordicAdmitted -> submitNordicAdmission(
            identity = identity,
            mutations = mutations,
            admission = acquisition.admission
        )
    }

    /**
     * Address form of the notification route. An invalid address ends here just as in the other
     * address overloads.
     */
    suspend fun submitNotifications(
        address: String,
        mutations: List<DeviceSettingsMutation>,
        legacyFallback: suspend () -> Unit
    ): NordicCoreSettingsExecutionResult {
        val identity = when (val identity = WearableIdentity.create(address)) {
            is BleResult.Success -> identity.value
            is BleResult.Failure -> return NordicCoreSettingsExecutionResult.InvalidIdentity(identity.failure)
        }
        return submitNotifications(identity, mutations, legacyFallback)
    }

    /**
     * Routes like the fallback overload of submit, but an admitted Nordic claim uses
     * submitForOwner with DeviceSettingsFieldOwner.S_9742 rather than plain submit. Failures are
     * tagged with the notification operation name.
     */
    suspend fun submitNotifications(
        identity: WearableIdentity,
        mutations: List<DeviceSettingsMutation>,
        legacyFallback: suspend () -> Unit
    ): NordicCoreSettingsExecutionResult = when (
        val acquisition = claims.acquireForRoute(identity)
    ) {
        is NordicSettingsRouteAcquisition.LegacyAdmitted ->
            executeLegacy(identity, acquisition.admission, legacyFallback)
        NordicSettingsRouteAcquisition.Revoked -> NordicCoreSettingsExecutionResult.Claimed(
            BleResult.Failure(revokedFailure(identity, OPERATION_NOTIFICATION_SUBMIT))
        )
        is NordicSettingsRouteAcquisition.NordicAdmitted -> {
            val admission = acquisition.admission
            // Serialises this submission with every other locked operation the registry runs for
            // the same identity.
            val operationLock = claims.operationLock(identity)
            // The lock is taken before the try. Because of that, release always happens while the
            // lock is still held, after the device call has returned or thrown.
            operationLock.withLock {
                try {
                    val claim = admission.claim
                    // Both the claim's identity and its device's identity must equal the requested
                    // one. If either differs, the early return@withLock still passes through
                    // finally, so the admission is released.
                    if (claim.identity != identity || claim.device.identity != identity) {
                        return@withLock NordicCoreSettingsExecutionResult.Claimed(
                            BleResult.Failure(ownershipFailure(identity, OPERATION_NOTIFICATION_SUBMIT))
                        )
                    }
                    val operations = mutations.toList()
                    val result = claim.device.settings.submitForOwner(
                        owner = DeviceSettingsFieldOwner.S_9742,
                        mutations = operations
                    )
                    // The device's own BleResult is wrapped unchanged, so device-level failures
                    // come back as Claimed(Failure).
                    NordicCoreSettingsExecutionResult.Claimed(result)
                } finally {
                    admission.release()
                }
            }
        }
    }

    /**
     * Locked submit path for the three-outcome route result. Apart from the result type, it is the
     * same as submitNordicAdmission.
     */
    private suspend fun submitAdmitted(
        identity: WearableIdentity,
        mutations: List<DeviceSettingsMutation>,
        admission: NordicSettingsClaimAdmission
    ): NordicCoreSettingsRouteResult {
        val operationLock = claims.operationLock(identity)
        return operationLock.withLock {
            try {
                val claim = admission.claim
                val operations = mutations.toList()
                // Checked before any mutation reaches the device. On a mismatch nothing is sent
                // and an INVALID_STATE failure is returned.
                if (claim.identity != identity || claim.device.identity != identity) {
                    return@withLock NordicCoreSettingsRouteResult.Claimed(
                        BleResult.Failure(ownershipFailure(identity))
                    )
                }
                val result = claim.device.settings.submit(operations)
                NordicCoreSettingsRouteResult.Claimed(result)
            } finally {
                admission.release()
            }
        }
    }

    /**
     * Locked submit path for the execution result. It repeats submitAdmitted's steps so the result
     * can be NordicCoreSettingsExecutionResult.
     */
    private suspend fun submitNordicAdmission(
        identity: WearableIdentity,
        mutations: List<DeviceSettingsMutation>,
        admission: NordicSettingsClaimAdmission
    ): NordicCoreSettingsExecutionResult {
        val operationLock = claims.operationLock(identity)
        return operationLock.withLock {
            try {
                val claim = admission.claim
                val operations = mutations.toList()
                if (claim.identity != identity || claim.device.identity != identity) {
                    return@withLock NordicCoreSettingsExecutionResult.Claimed(
                        BleResult.Failure(ownershipFailure(identity))
                    )
                }
                val result = claim.device.settings.submit(operations)
                NordicCoreSettingsExecutionResult.Claimed(result)
            } finally {
                admission.release()
            }
        }
    }

    /**
     * The legacy fallback also runs under the per-identity operation lock. This keeps it from
     * overlapping Nordic submissions for the same wearable.
     */
    private suspend fun executeLegacy(
        identity: WearableIdentity,
        admission: NordicLegacySettingsAdmission,
        legacyFallback: suspend () -> Unit
    ): NordicCoreSettingsExecutionResult {
        val operationLock = claims.operationLock(identity)
        return operationLock.withLock {
            try {
                // If legacyFallback throws, the admission is still released and the exception
                // leaves through withLock. LegacyExecuted is returned only when the fallback
                // finishes normally.
                legacyFallback()
            } finally {
                admission.release()
            }
            NordicCoreSettingsExecutionResult.LegacyExecuted
        }
    }

    /**
     * Built when the admitted claim belongs to a different identity. The operation defaults to the
     * plain submit name, and only the notification route passes its own.
     */
    private fun ownershipFailure(
        identity: WearableIdentity,
        operation: String = OPERATION_SUBMIT
    ): BleFailure = BleFailure(
        code = BleFailureCode.INVALID_STATE,
        diagnosticMessage = "Nordic settings claim is not owned by the requested wearable.",
        operation = operation,
        identityAddress = identity.address
    )

    /**
     * Built for the Revoked outcome, which means the claim is being released. It is reported as
     * CANCELLED rather than INVALID_STATE so callers can tell the two cases apart.
     */
    private fun revokedFailure(
        identity: WearableIdentity,
        operation: String = OPERATION_SUBMIT
    ): BleFailure = BleFailure(
        code = BleFailureCode.CANCELLED,
        diagnosticMessage = "Nordic settings claim is being released.",
        operation = operation,
        identityAddress = identity.address
    )

    /**
     * Operation names that are attached to failures to show which route produced them.
     */
    private companion object {
        const val OPERATION_SUBMIT = "nordic.core_settings.submit"
        const val OPERATION_NOTIFICATION_SUBMIT = "nordic.core_settings.notification_submit"
    }
}
