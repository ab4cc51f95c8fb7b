/*
 * Wraps another step counter so that each call first checks a lease predicate. While the lease is
 * active, calls go straight to the delegate. Once it is inactive, command methods return a CLOSED
 * failure and event collection returns without collecting. The events flow is exposed as the
 * delegate's own, with no lease check.
 */
package com.fendebex.bluetooth.wearable.stepcounter

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import kotlinx.coroutines.flow.Flow

internal class SharedLeaseWearableDeviceStepCounter(
    private val delegate: WearableDeviceStepCounter,
    private val identity: WearableIdentity,
    private val isLeaseActive: () -> Boolean,
) : WearableDeviceStepCounter {
    override val events: Flow<WearableStepCounterEvent> = delegate.events

    override suspend fun collectEvents(
        onReady: suspend () -> Unit,
        consumer: suspend (WearableStepCounterEvent) -> Unit,
    ) {
        // The lease is checked only once, at the start. When it is inactive, onReady and consumer
        // are never called. Collection that is already running is not stopped here if the lease
        // later ends.
        if (isLeaseActive()) {
            delegate.collectEvents(onReady = onReady, consumer = consumer)
        }
    }

    override suspend fun setEnabled(enabled: Boolean): BleResult<Unit> = route("set_enabled") {
        delegate.setEnabled(enabled)
    }

    override suspend fun requestRecords(): BleResult<Unit> = route("request_records") {
        delegate.requestRecords()
    }

    override suspend fun acknowledgeRecords(): BleResult<Unit> = route("acknowledge_records") {
        delegate.acknowledgeRecords()
    }

    /**
     * The predicate is evaluated on every call, not cached. The operation name becomes the suffix
     * of the failure's key, so "request_records" gives
     * "wearable.shared.step_counter.request_records", and the device address is attached.
     */
    private suspend fun route(
        operation: String,
        action: suspend () -> BleResult<Unit>,
    ): BleResult<Unit> = if (isLeaseActive()) {
        action()
    } else {
        BleResult.Failure(
            BleFailure(
                BleFailureCode.CLOSED,
                "The shared wearable lease has been released.",
                "wearable.shared.step_counter.$operation",
                identity.address,
            ),
        )
    }
}
