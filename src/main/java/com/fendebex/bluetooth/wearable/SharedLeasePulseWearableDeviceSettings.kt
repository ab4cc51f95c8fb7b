/*
 * Gates the Pulse settings writes and the status light refresh behind a lease check. Each
 * suspending call asks isLeaseActive at the moment it runs. If the lease is active, the call goes
 * to the wrapped PulseWearableDeviceSettings; if not, it returns a CLOSED failure without touching
 * the wrapped object. The state flow is the wrapped object's own, so readers keep seeing it
 * whether or not the lease is active. The class is private, so the factory at the end is the only
 * way to build it.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.settings.pulse.PulseDeviceSettingsState
import com.fendebex.bluetooth.wearable.settings.pulse.PulseDeviceSettingsWriteReceipt
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess
import com.fendebex.bluetooth.wearable.settings.pulse.PulseStatusLightSnapshot
import com.fendebex.bluetooth.wearable.settings.pulse.PulseWearableDeviceSettings
import kotlinx.coroutines.flow.StateFlow

/**
 * isLeaseActive is a function rather than a captured flag, so a release that happens after
 * construction is seen by the very next call.
 */
private class SharedLeasePulseWearableDeviceSettings(
    private val delegate: PulseWearableDeviceSettings,
    private val identity: WearableIdentity,
    private val isLeaseActive: () -> Boolean
) : PulseWearableDeviceSettings {
    /**
     * Not gated: this is the wrapped object's flow, and reading it involves no lease check.
     */
    override val state: StateFlow<PulseDeviceSettingsState> = delegate.state

    override suspend fun setDeviceName(name: String): BleResult<PulseDeviceSettingsWriteReceipt> {
        return if (isLeaseActive()) delegate.setDeviceName(name) else releasedFailure("pulse.deviceName")
    }

    override suspend fun setInteractionAccess(
        access: PulseInteractionAccess
    ): BleResult<PulseDeviceSettingsWriteReceipt> {
        return if (isLeaseActive()) delegate.setInteractionAccess(access) else {
            releasedFailure("pulse.interactionAccess")
        }
    }

    override suspend fun setStatusLightEnabled(
        enabled: Boolean
    ): BleResult<PulseDeviceSettingsWriteReceipt> {
        return if (isLeaseActive()) delegate.setStatusLightEnabled(enabled) else {
            releasedFailure("pulse.statusLight")
        }
    }

    override suspend fun refreshStatusLight(): BleResult<PulseStatusLightSnapshot> {
        return if (isLeaseActive()) delegate.refreshStatusLight() else releasedFailure("pulse.statusLightRefresh")
    }

    /**
     * Builds the failure that every call returns after release. For example, the label
     * "pulse.deviceName" becomes "wearable.shared.settings.pulse.deviceName", which shares its
     * prefix with the general settings wrapper. identityAddress comes from the identity given at
     * construction.
     */
    private fun releasedFailure(operation: String): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.CLOSED,
                diagnosticMessage = "The shared wearable lease has been released.",
                operation = "wearable.shared.settings.$operation",
                identityAddress = identity.address
            )
        )
}

internal fun createSharedLeasePulseWearableDeviceSettings(
    delegate: PulseWearableDeviceSettings,
    identity: WearableIdentity,
    isLeaseActive: () -> Boolean
): PulseWearableDeviceSettings =
    SharedLeasePulseWearableDeviceSettings(
        delegate = delegate,
        identity = identity,
        isLeaseActive = isLeaseActive
    )
