/*
 * Starts a subscription on a characteristic through the subscription coordinator, keyed by the
 * characteristic itself, but only after the connection generation check passes.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleRetryPolicy
import com.fendebex.bluetooth.transport.BleSubscriptionType

internal suspend fun NordicBleConnection.subscribeResult(
    characteristic: BleCharacteristic,
    subscriptionType: BleSubscriptionType,
    options: BleOperationOptions,
): BleResult<Unit> {
    // Reject the request if its connection generation is no longer admitted.
    generationAdmissionFailure(options, NordicBleOperation.SUBSCRIBE)
        ?.let { return it }
    // The manager may swap the requested type for an effective type for this characteristic, and
    // the caller's retry policy is always replaced by a default BleRetryPolicy().
    return subscriptionCoordinator.subscribe(
        key = characteristic,
        type = manager.effectiveSubscriptionType(characteristic, subscriptionType),
        options = options.withRetryPolicy(
            BleRetryPolicy(),
        ),
    )
}
