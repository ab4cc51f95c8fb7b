/*
 * Applies the same lease gate to the general device settings. Every suspending read, write,
 * submit, reset and time call checks isLeaseActive when invoked. It then either passes its
 * arguments unchanged to the wrapped WearableDeviceSettings or returns a CLOSED failure. The pulse
 * sub-settings are wrapped once, with the same identity and lease function, so both layers react
 * to the same release. The state flow is the wrapped object's own and is not gated.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsFieldOwner
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsMutation
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsSnapshot
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsState
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsUpdateOutcome
import com.fendebex.bluetooth.wearable.settings.WearableDeviceNameWriteReceipt
import com.fendebex.bluetooth.wearable.settings.WearableDeviceSettings
import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfiguration
import com.fendebex.bluetooth.wearable.settings.appdock.CoreAppDockWriteReceipt
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandOutcome
import com.fendebex.bluetooth.wearable.settings.core.CoreDeviceSettingsCommandReceipt
import com.fendebex.bluetooth.wearable.settings.pulse.PulseDeviceSettingsWriteReceipt
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess
import com.fendebex.bluetooth.wearable.settings.pulse.PulseWearableDeviceSettings
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.flow.StateFlow

/**
 * Unlike the device wrapper, no call here fails while the lease is active. A shared holder may run
 * all of these, factoryReset included, until the lease is released.
 */
private class SharedLeaseWearableDeviceSettings(
    private val delegate: WearableDeviceSettings,
    private val identity: WearableIdentity,
    private val isLeaseActive: () -> Boolean
) : WearableDeviceSettings {
    override val state: StateFlow<DeviceSettingsState> = delegate.state

    /**
     * Built once at construction. Its failures add a "pulse." segment after
     * "wearable.shared.settings.", so a release is reported in the same way through
     * pulse.setDeviceName or through setDeviceName here.
     */
    override val pulse: PulseWearableDeviceSettings = createSharedLeasePulseWearableDeviceSettings(
        delegate = delegate.pulse,
        identity = identity,
        isLeaseActive = isLeaseActive
    )

    /**
     * Labels are short keys rather than method names. setDeviceName reports "deviceName" while
     * submitDeviceName reports "submitDeviceName", so the two stay distinct in failures.
     */
    override suspend fun setDeviceName(name: String): BleResult<WearableDeviceNameWriteReceipt> =
        if (isLeaseActive()) delegate.setDeviceName(name) else releasedFailure("deviceName")

    override suspend fun submitDeviceName(
        name: String
    ): BleResult<WearableSettingsCommandOutcome<WearableDeviceNameWriteReceipt>> =
        if (isLeaseActive()) delegate.submitDeviceName(name) else releasedFailure("submitDeviceName")

    override suspend fun submitPulseInteractionAccess(
        access: PulseInteractionAccess
    ): BleResult<WearableSettingsCommandOutcome<PulseDeviceSettingsWriteReceipt>> =
        if (isLeaseActive()) delegate.submitPulseInteractionAccess(access) else {
            releasedFailure("submitPulseInteractionAccess")
        }

    override suspend fun submitPulseStatusLightEnabled(
        enabled: Boolean
    ): BleResult<WearableSettingsCommandOutcome<PulseDeviceSettingsWriteReceipt>> =
        if (isLeaseActive()) delegate.submitPulseStatusLightEnabled(enabled) else {
            // The label is "submitPulseStatusLight", without the Enabled suffix of the method
            // name.
            releasedFailure("submitPulseStatusLight")
        }

    /**
     * Reads are gated as well, so after release a caller gets CLOSED instead of a fresh
     * configuration. state, however, still exposes whatever value the wrapped flow holds.
     */
    override suspend fun readAppDockConfiguration(): BleResult<AppDockConfiguration> =
        if (isLeaseActive()) delegate.readAppDockConfiguration() else releasedFailure("appDock.read")

    override suspend fun submitAppDockConfiguration(
        configuration: AppDockConfiguration
    ): BleResult<WearableSettingsCommandOutcome<CoreAppDockWriteReceipt>> =
        if (isLeaseActive()) delegate.submitAppDockConfiguration(configuration) else releasedFailure("appDock.submit")

    /**
     * factoryReset and unlockFirstUse only need an active shared lease, unlike the device
     * wrapper's disconnect or removeBond, which never pass through.
     */
    override suspend fun factoryReset(): BleResult<CoreDeviceSettingsCommandReceipt> =
        if (isLeaseActive()) delegate.factoryReset() else releasedFailure("factoryReset")

    override suspend fun unlockFirstUse(): BleResult<CoreDeviceSettingsCommandReceipt> =
        if (isLeaseActive()) delegate.unlockFirstUse() else releasedFailure("unlockFirstUse")

    override suspend fun setUserInstallationId(
        userInstallationId: String
    ): BleResult<CoreDeviceSettingsCommandReceipt> =
        if (isLeaseActive()) delegate.setUserInstallationId(userInstallationId) else {
            releasedFailure("userInstallationId")
        }

    /**
     * instant and zoneId are forwarded exactly as given, with no conversion here.
     */
    override suspend fun setTime(
        instant: Instant,
        zoneId: ZoneId
    ): BleResult<CoreDeviceSettingsCommandReceipt> =
        if (isLeaseActive()) delegate.setTime(instant, zoneId) else releasedFailure("time")

    override suspend fun refresh(): BleResult<DeviceSettingsSnapshot> =
        if (isLeaseActive()) delegate.refresh() else releasedFailure("refresh")

    /**
     * This wrapper does no checks on the mutation list, so an empty list reaches the wrapped
     * object as it is.
     */
    override suspend fun update(
        mutations: List<DeviceSettingsMutation>
    ): BleResult<DeviceSettingsSnapshot> =
        if (isLeaseActive()) delegate.update(mutations) else releasedFailure("update")

    override suspend fun submit(
        mutations: List<DeviceSettingsMutation>
    ): BleResult<DeviceSettingsUpdateOutcome> =
        if (isLeaseActive()) delegate.submit(mutations) else releasedFailure("submit")

    override suspend fun submitForOwner(
        owner: DeviceSettingsFieldOwner,
        mutations: List<DeviceSettingsMutation>
    ): BleResult<DeviceSettingsUpdateOutcome> =
        if (isLeaseActive()) delegate.submitForOwner(owner, mutations) else releasedFailure("submitForOwner")

    /**
     * For example, refresh after release returns CLOSED with the operation
     * "wearable.shared.settings.refresh" and the identity's address. Only the label changes from
     * one call to another.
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

/**
 * SharedLeaseWearableDevice calls this for its settings property. The declared return type keeps
 * the private wrapper class hidden.
 */
internal fun createSharedLeaseWearableDeviceSettings(
    delegate: WearableDeviceSettings,
    identity: WearableIdentity,
    isLeaseActive: () -> Boolean
): WearableDeviceSettings =
    SharedLeaseWearableDeviceSettings(
        delegate = delegate,
        identity = identity,
        isLeaseActive = isLeaseActive
    )
