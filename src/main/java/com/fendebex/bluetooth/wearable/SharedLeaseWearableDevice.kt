/*
 * Wraps a DefaultWearableDevice for the holder of a shared lease. It builds one gated wrapper for
 * each feature area, and all of them share the same identity and isLeaseActive function. Identity,
 * state and readyEvents pass straight through, so they stay readable after release. Of the
 * lifecycle calls, only connect is forwarded while the lease is active. cancelConnection,
 * disconnect, prepareForUnpair and removeBond never reach the delegate: they fail with
 * INVALID_STATE while the lease is active and with CLOSED once it is released.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleConnectionOptions
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.media.WearableDeviceMediaControl
import com.fendebex.bluetooth.wearable.media.createSharedLeaseWearableDeviceMediaControl
import com.fendebex.bluetooth.wearable.metronome.WearableDeviceMetronome
import com.fendebex.bluetooth.wearable.metronome.createSharedLeaseWearableMetronome
import com.fendebex.bluetooth.wearable.notifications.WearableDeviceNotifications
import com.fendebex.bluetooth.wearable.notifications.createSharedLeaseWearableNotifications
import com.fendebex.bluetooth.wearable.practice.WearableDevicePracticeTracking
import com.fendebex.bluetooth.wearable.practice.createSharedLeaseWearablePracticeTracking
import com.fendebex.bluetooth.wearable.settings.WearableDeviceSettings
import com.fendebex.bluetooth.wearable.stepcounter.WearableDeviceStepCounter
import com.fendebex.bluetooth.wearable.stepcounter.createSharedLeaseWearableStepCounter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

private class SharedLeaseWearableDevice(
    private val delegate: DefaultWearableDevice,
    private val isLeaseActive: () -> Boolean
) : WearableDevice {
    /**
     * Declared before the feature wrappers because Kotlin initialises properties in declaration
     * order, so identity must already be set when the wrappers below read it.
     */
    override val identity: WearableIdentity = delegate.identity

    override val state: StateFlow<WearableDeviceState> = delegate.state

    /**
     * Each feature wrapper is created once per SharedLeaseWearableDevice and gets the same lease
     * function, so one lease decides for all of them at once.
     */
    override val settings: WearableDeviceSettings = createSharedLeaseWearableDeviceSettings(
        delegate = delegate.settings,
        identity = identity,
        isLeaseActive = isLeaseActive
    )

    override val metronome: WearableDeviceMetronome = createSharedLeaseWearableMetronome(
        delegate = delegate.metronome,
        identity = identity,
        isLeaseActive = isLeaseActive
    )

    override val practiceTracking: WearableDevicePracticeTracking = createSharedLeaseWearablePracticeTracking(
        delegate = delegate.practiceTracking,
        identity = identity,
        isLeaseActive = isLeaseActive
    )

    override val stepCounter: WearableDeviceStepCounter = createSharedLeaseWearableStepCounter(
        delegate = delegate.stepCounter,
        identity = identity,
        isLeaseActive = isLeaseActive
    )

    override val notifications: WearableDeviceNotifications = createSharedLeaseWearableNotifications(
        delegate = delegate.notifications,
        identity = identity,
        isLeaseActive = isLeaseActive
    )

    override val mediaControl: WearableDeviceMediaControl = createSharedLeaseWearableDeviceMediaControl(
        delegate = delegate.mediaControl,
        identity = identity,
        isLeaseActive = isLeaseActive
    )

    override val readyEvents: Flow<WearableReadyEvent> = delegate.readyEvents

    /**
     * connect is the only lifecycle call that is forwarded, so through this wrapper a shared
     * holder can open the link but cannot close, unpair or unbond it.
     */
    override suspend fun connect(options: BleConnectionOptions): BleResult<Unit> =
        if (isLeaseActive()) delegate.connect(options) else releasedFailure("connect")

    /**
     * Fails even while the lease is active. INVALID_STATE means the lease is held but this
     * operation needs an exclusive one, while CLOSED means the lease was released, so callers can
     * tell the two cases apart.
     */
    override suspend fun cancelConnection(): BleResult<Unit> =
        if (isLeaseActive()) sharedLifecycleFailure("cancelConnection") else releasedFailure("cancelConnection")

    override suspend fun disconnect(): BleResult<Unit> =
        if (isLeaseActive()) sharedLifecycleFailure("disconnect") else releasedFailure("disconnect")

    override suspend fun prepareForUnpair(): BleResult<WearableUnpairCommandOutcome> =
        if (isLeaseActive()) sharedLifecycleFailure("prepareForUnpair") else releasedFailure("prepareForUnpair")

    override suspend fun removeBond(): BleResult<Unit> =
        if (isLeaseActive()) sharedLifecycleFailure("removeBond") else releasedFailure("removeBond")

    /**
     * These labels have no settings segment, so "connect" becomes "wearable.shared.connect".
     */
    private fun releasedFailure(operation: String): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.CLOSED,
                diagnosticMessage = "The shared wearable lease has been released.",
                operation = "wearable.shared.$operation",
                identityAddress = identity.address
            )
        )

    /**
     * Uses the same label format as releasedFailure but with INVALID_STATE, which reports that the
     * lease is still held but is shared rather than exclusive.
     */
    private fun sharedLifecycleFailure(operation: String): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.INVALID_STATE,
                diagnosticMessage = "An exclusive wearable lease is required for this lifecycle operation.",
                operation = "wearable.shared.$operation",
                identityAddress = identity.address
            )
        )
}

internal fun createSharedLeaseWearableDevice(
    delegate: DefaultWearableDevice,
    isLeaseActive: () -> Boolean
): WearableDevice =
    SharedLeaseWearableDevice(
        delegate = delegate,
        isLeaseActive = isLeaseActive
    )
