package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import com.fendebex.bluetooth.wearable.profile.WearableProduct

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DeviceSettingsStateCoordinator(
    private val deviceState: StateFlow<WearableDeviceState>,
    private val diagnostics: DeviceSettingsDiagnostics,
) {
    /**
     * Every write to mutableState and activeGeneration happens under this lock, so the "is
     * current" check and the publish are atomic with respect to reconciliation.
     */
    private val stateLock = Any()
    private val closed = AtomicBoolean(false)
    private val mutableState = MutableStateFlow(DeviceSettingsState())

    /** Current device settings state. */
    val state: StateFlow<DeviceSettingsState> = mutableState.asStateFlow()

    /**
     * Null while no ready, supported and generation-consistent device is connected, or after
     * close.
     */
    private var activeGeneration: DeviceSettingsGeneration? = null

    /**
     * Starts terminal state publication.
     *
     * @return `true` for the first caller and `false` for an idempotent duplicate.
     */
    fun beginClose(): Boolean {
        // The compare-and-set lets only the first caller publish the terminal state. Later
        // reconciles still force UNAVAILABLE, because reconcileDeviceStateLocked checks closed
        // first.
        if (!closed.compareAndSet(false, true)) return false
        synchronized(stateLock) {
            activeGeneration = null
            mutableState.value = DeviceSettingsState(status = DeviceSettingsStatus.UNAVAILABLE)
        }
        return true
    }

    /** @return `true` after [beginClose] has accepted terminal publication. */
    fun isClosed(): Boolean = closed.get()

    /**
     * @param operation The calling operation for stable diagnostics.
     * @return A current settings request identity, or the context failure.
     */
    fun resolveContext(operation: String): BleResult<DeviceSettingsContext> {
        synchronized(stateLock) {
            val deviceState = deviceState.value
            // Reconciles before resolving, so activeGeneration is derived from the same
            // device-state read as the returned context. Otherwise isCurrent could reject the
            // context straight away.
            reconcileDeviceStateLocked(deviceState)
            return resolveContextLocked(deviceState, operation)
        }
    }

    /**
     * @param profile The staged profile.
     * @param handleSessionId The handle session on which [profile] was staged.
     * @param operation The calling operation for stable diagnostics.
     * @return A current request identity, or the failure that prevents one.
     */
    fun resolveStagedContext(
        profile: DeviceProfileSnapshot,
        handleSessionId: Long,
        operation: String,
    ): BleResult<DeviceSettingsContext> = synchronized(stateLock) {
        when {
            closed.get() -> BleResult.Failure(diagnostics.closedFailure(operation))
            // A staged profile is accepted only for the handle session it was staged on. Device
            // state is not reconciled here; the profile itself is resolved.
            profile.handleSessionId != handleSessionId ->
                BleResult.Failure(diagnostics.staleGenerationFailure(operation))
            else -> resolveProfileContextLocked(profile, operation)
        }
    }

    /**
     * Reconciles a device-state observation with settings availability.
     *
     * @param wearableState The observed device state. It is only reconciled while it still
     * equals the current device state.
     */
    fun handleDeviceState(wearableState: WearableDeviceState) {
        synchronized(stateLock) {
            // Drops an observation that has since been superseded. Otherwise a late delivery of an
            // older device state could overwrite the state reconciled from a newer one.
            if (wearableState != deviceState.value) return
            reconcileDeviceStateLocked(wearableState)
        }
    }

    /**
     * @param context The settings request identity to validate.
     * @return `true` only if it still names the exact current ready generation and profile.
     */
    fun isCurrent(context: DeviceSettingsContext): Boolean =
        synchronized(stateLock) { isCurrentLocked(context) }

    /**
     * Publishes an in-progress state if the operation is still current.
     *
     * @param context The settings request identity.
     * @param status An in-progress status.
     * @return `true` when it remained current and progress was published.
     */
    fun publishProgressIfCurrent(
        context: DeviceSettingsContext,
        status: DeviceSettingsStatus,
    ): Boolean = synchronized(stateLock) {
        if (!isCurrentLocked(context)) return@synchronized false
        val currentSnapshot = currentSnapshotFor(context)
        mutableState.value = DeviceSettingsState(status = status, snapshot = currentSnapshot)
        true
    }

    /**
     * Publishes a failure if, and only if, the operation remains current.
     *
     * @param context The settings request identity.
     * @param failure The exact typed failure to expose.
     * @param snapshot An optional snapshot; the current one is kept when `null`.
     */
    fun publishFailureIfCurrent(
        context: DeviceSettingsContext,
        failure: BleFailure,
        snapshot: DeviceSettingsSnapshot? = null,
    ) {
        synchronized(stateLock) {
            if (!isCurrentLocked(context)) return
            mutableState.value = DeviceSettingsState(
                status = DeviceSettingsStatus.FAILED,
                snapshot = snapshot ?: mutableState.value.snapshot,
                lastFailure = failure,
            )
        }
    }

    /**
     * Publishes a successfully confirmed snapshot.
     *
     * @param context The settings request identity.
     * @param snapshot The complete confirmed snapshot to display.
     * @return `true` when the operation remained current.
     */
    fun publishConfirmedIfCurrent(
        context: DeviceSettingsContext,
        snapshot: DeviceSettingsSnapshot,
    ): Boolean = synchronized(stateLock) {
        if (!isCurrentLocked(context)) return@synchronized false
        mutableState.value = DeviceSettingsState(
            status = DeviceSettingsStatus.READY,
            snapshot = snapshot,
        )
        true
    }

    /**
     * Restores an idle or ready state after a cancelled in-progress operation.
     *
     * @param context The immutable identity captured by the cancelled operation.
     */
    fun restoreAfterCancellation(context: DeviceSettingsContext) {
        synchronized(stateLock) {
            if (!isCurrentLocked(context)) return
            // Only READING and WRITING are rolled back. A READY or FAILED state published by
            // another operation in the meantime is left alone.
            if (mutableState.value.status !in IN_PROGRESS_STATUSES) return

            val currentSnapshot = currentSnapshotFor(context)
            mutableState.value = DeviceSettingsState(
                status = if (currentSnapshot == null) {
                    DeviceSettingsStatus.IDLE
                } else {
                    DeviceSettingsStatus.READY
                },
                snapshot = currentSnapshot,
            )
        }
    }

    private fun resolveContextLocked(
        deviceState: WearableDeviceState,
        operation: String,
    ): BleResult<DeviceSettingsContext> {
        if (closed.get() || deviceState.connectionState == WearableConnectionState.CLOSED) {
            return BleResult.Failure(diagnostics.closedFailure(operation))
        }
        val profile = deviceState.profile
        if (deviceState.connectionState != WearableConnectionState.READY || profile == null) {
            return BleResult.Failure(diagnostics.notConnectedFailure(operation))
        }
        // A profile read before a reconnect or service rediscovery carries older generations and
        // is rejected as stale, not as disconnected.
        if (
            profile.connectionGeneration != deviceState.connectionGeneration ||
                profile.serviceGeneration != deviceState.serviceGeneration
        ) return BleResult.Failure(diagnostics.staleGenerationFailure(operation))
        return resolveProfileContextLocked(profile, operation)
    }

    private fun resolveProfileContextLocked(
        profile: DeviceProfileSnapshot,
        operation: String,
    ): BleResult<DeviceSettingsContext> {
        val firmware = profile.firmwareRevision ?: return BleResult.Failure(
            diagnostics.invalidDataFailure(
                operation,
                "The initialized profile has no firmware revision.",
            ),
        )
        val product = profile.product.toDeviceSettingsProduct() ?: return BleResult.Failure(
            diagnostics.unsupportedProductFailure(
                operation,
                profile.product,
                "Unknown device profile product.",
            ),
        )
        val policy = DeviceSettingsSupportMatrix.policyFor(product)
        if (!policy.consolidatedSnapshotSupported) {
            return BleResult.Failure(
                diagnostics.unsupportedProductFailure(
                    operation,
                    profile.product,
                    requireNotNull(policy.unsupportedReason),
                ),
            )
        }
        return BleResult.Success(
            DeviceSettingsContext(
                profile = profile,
                firmware = firmware,
                product = product,
                policy = SupportedDeviceSettingsPolicy(
                    requireNotNull(policy.characteristic),
                    requireNotNull(policy.writeType),
                ),
            ),
        )
    }

    private fun reconcileDeviceStateLocked(deviceState: WearableDeviceState) {
        if (closed.get()) {
            activeGeneration = null
            mutableState.value = DeviceSettingsState(status = DeviceSettingsStatus.UNAVAILABLE)
            return
        }
        val profile = deviceState.profile
        // The `== true` makes a missing profile or unmapped product count as unsupported.
        val supportedProduct = profile?.product?.toDeviceSettingsProduct()
            ?.let(DeviceSettingsSupportMatrix::policyFor)
            ?.consolidatedSnapshotSupported == true
        val generation = profile
            ?.takeIf { deviceState.connectionState == WearableConnectionState.READY && supportedProduct }
            ?.takeIf {
                it.connectionGeneration == deviceState.connectionGeneration &&
                    it.serviceGeneration == deviceState.serviceGeneration
            }
            ?.let {
                DeviceSettingsGeneration(
                    connection = it.connectionGeneration,
                    services = it.serviceGeneration,
                )
            }

        if (generation == null) {
            activeGeneration = null
            // Leaves an existing UNAVAILABLE state untouched instead of replacing it on every
            // unsupported observation.
            if (mutableState.value.status != DeviceSettingsStatus.UNAVAILABLE) {
                mutableState.value = DeviceSettingsState(status = DeviceSettingsStatus.UNAVAILABLE)
            }
            return
        }
        // A new generation resets to IDLE and discards the previous snapshot and failure. Repeated
        // observations of the same generation keep READY or FAILED as published.
        if (activeGeneration != generation) {
            activeGeneration = generation
            mutableState.value = DeviceSettingsState(status = DeviceSettingsStatus.IDLE)
        }
    }

    /**
     * Besides the generations, a change of product or firmware revision also invalidates a
     * context, as does a generation change that has not been reconciled yet.
     */
    private fun isCurrentLocked(context: DeviceSettingsContext): Boolean {
        val deviceState = deviceState.value
        val profile = deviceState.profile
        return !closed.get() &&
            deviceState.connectionState == WearableConnectionState.READY &&
            profile != null &&
            profile.connectionGeneration == context.profile.connectionGeneration &&
            profile.serviceGeneration == context.profile.serviceGeneration &&
            profile.product.toDeviceSettingsProduct() == context.product &&
            profile.firmwareRevision == context.firmware &&
            activeGeneration == context.generation()
    }

    private fun currentSnapshotFor(
        context: DeviceSettingsContext,
    ): DeviceSettingsSnapshot? = mutableState.value.snapshot?.takeIf {
        // A snapshot survives only when both its connection and service generations match the
        // context. After a reconnect it is dropped, and cancellation falls back to IDLE.
        it.connectionGeneration == context.profile.connectionGeneration &&
            it.serviceGeneration == context.profile.serviceGeneration
    }

    private fun WearableProduct.toDeviceSettingsProduct(): DeviceSettingsProduct? = when (this) {
        WearableProduct.PULSE -> DeviceSettingsProduct.PULSE
        WearableProduct.CORE -> DeviceSettingsProduct.CORE
        WearableProduct.CORE_TWO -> DeviceSettingsProduct.CORE_TWO
        WearableProduct.SPARK -> DeviceSettingsProduct.SPARK
        // UNKNOWN has no settings product and yields unsupportedProductFailure. No WearableProduct
        // maps to PULSE_TWO here.
        WearableProduct.UNKNOWN -> null
    }

    private companion object {
        val IN_PROGRESS_STATUSES: Set<DeviceSettingsStatus> = setOf(
            DeviceSettingsStatus.READING,
            DeviceSettingsStatus.WRITING,
        )
    }
}
