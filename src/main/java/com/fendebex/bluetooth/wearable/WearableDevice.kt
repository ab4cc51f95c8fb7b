package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleConnectionOptions
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.media.WearableDeviceMediaControl
import com.fendebex.bluetooth.wearable.metronome.WearableDeviceMetronome
import com.fendebex.bluetooth.wearable.notifications.WearableDeviceNotifications
import com.fendebex.bluetooth.wearable.practice.WearableDevicePracticeTracking
import com.fendebex.bluetooth.wearable.settings.WearableDeviceSettings
import com.fendebex.bluetooth.wearable.stepcounter.WearableDeviceStepCounter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The capability properties throw UnsupportedOperationException unless an implementation overrides
 * them. Callers should only read the ones a given implementation provides. removeBond and
 * prepareForUnpair do not throw by default: they report a failure or UNAVAILABLE.
 */
interface WearableDevice {
    /**
     * identity.address is also carried in the default removeBond failure.
     */
    val identity: WearableIdentity

    /**
     * Being a StateFlow, state always holds a current snapshot and replays it to new collectors.
     * readyEvents is a plain Flow with no current value.
     */
    val state: StateFlow<WearableDeviceState>
    val readyEvents: Flow<WearableReadyEvent>

    /**
     * Typed device-settings boundary for this logical wearable.
     *
     * The default implementation throws [UnsupportedOperationException].
     */
    val settings: WearableDeviceSettings
        get() = throw UnsupportedOperationException(
            "This wearable implementation does not expose device settings."
        )

    /**
     * Metronome boundary for this logical wearable.
     *
     * The default implementation throws [UnsupportedOperationException].
     */
    val metronome: WearableDeviceMetronome
        get() = throw UnsupportedOperationException(
            "This wearable implementation does not expose metronome communication."
        )

    /**
     * Practice-tracking boundary for this logical wearable.
     *
     * The default implementation throws [UnsupportedOperationException].
     */
    val practiceTracking: WearableDevicePracticeTracking
        get() = throw UnsupportedOperationException(
            "This wearable implementation does not expose practice tracking communication."
        )

    /**
     * Step-counter boundary for this logical wearable.
     *
     * The default implementation throws [UnsupportedOperationException].
     */
    val stepCounter: WearableDeviceStepCounter
        get() = throw UnsupportedOperationException(
            "This wearable implementation does not expose step-counter communication."
        )

    /**
     * Notification boundary for this logical wearable.
     *
     * The default implementation throws [UnsupportedOperationException].
     */
    val notifications: WearableDeviceNotifications
        get() = throw UnsupportedOperationException(
            "This wearable implementation does not expose notification communication."
        )

    /**
     * Media-control boundary for this logical wearable.
     *
     * The default implementation throws [UnsupportedOperationException].
     */
    val mediaControl: WearableDeviceMediaControl
        get() = throw UnsupportedOperationException(
            "This wearable implementation does not expose media communication."
        )

    /**
     * The default options are a new BleConnectionOptions() built on each call that omits them.
     */
    suspend fun connect(options: BleConnectionOptions = BleConnectionOptions()): BleResult<Unit>

    /**
     * disconnect is separate from cancelConnection, which targets an attempt that is still in
     * flight.
     */
    suspend fun disconnect(): BleResult<Unit>

    /**
     * Cancels an in-flight connection attempt.
     */
    suspend fun cancelConnection(): BleResult<Unit>

    /**
     * Removes the local platform bond for this logical device when supported.
     *
     * The default implementation fails with [BleFailureCode.UNSUPPORTED_DEVICE_PROFILE].
     */
    suspend fun removeBond(): BleResult<Unit> = BleResult.Failure(
        BleFailure(
            code = BleFailureCode.UNSUPPORTED_DEVICE_PROFILE,
            diagnosticMessage = "This wearable implementation does not expose platform bond removal.",
            operation = "wearable.removeBond",
            identityAddress = identity.address
        )
    )

    /**
     * Requests device-side cleanup before the host removes any local platform bond.
     *
     * The default implementation reports [WearableUnpairCommandOutcome.UNAVAILABLE].
     */
    suspend fun prepareForUnpair(): BleResult<WearableUnpairCommandOutcome> =
        BleResult.Success(WearableUnpairCommandOutcome.UNAVAILABLE)
}
