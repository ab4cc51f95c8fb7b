/*
 * Reads a characteristic after two checks. An admission failure for the read is returned first.
 * Next the characteristic is resolved. Only a successfully resolved platform characteristic
 * reaches the timed read request.
 */
package com.fendebex.bluetooth.transport.nordic

import android.bluetooth.BluetoothGattCharacteristic
import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleReadSnapshot
import com.fendebex.bluetooth.transport.BleResult

internal suspend fun readWithNotificationBarrierResult(
    connection: NordicBleConnection,
    options: BleOperationOptions,
    characteristic: BleCharacteristic
): BleResult<BleReadSnapshot> {
    // A non-null admission failure ends the call before any characteristic lookup.
    connection.generationAdmissionFailure(options, NordicBleOperation.READ)?.let { return it }
    when (
        val resolved = connection.resolveCharacteristic(
            characteristic,
            NordicBleOperation.READ
        )
    ) {
        is BleResult.Failure -> return resolved
        is BleResult.Success<*> -> {
            // The resolved value is cast to the Android characteristic type that the read request
            // takes.
            return connection.performReadRequest(
                resolved.value as BluetoothGattCharacteristic,
                options.timeoutMillis
            )
        }
    }
}
