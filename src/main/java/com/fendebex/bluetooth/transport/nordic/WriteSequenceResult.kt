/*
 * Writes the given requests in list order, one at a time, and returns the first failure as soon as
 * it occurs, so any later writes are never sent. Each step rechecks the connection generation,
 * resolves the characteristic, and awaits the write through the operation coordinator.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleWriteRequest

internal suspend fun NordicBleConnection.writeSequenceResult(
    snapshots: List<BleWriteRequest>,
    options: BleOperationOptions,
): BleResult<Unit> {
    for (request in snapshots) {
        // This is checked again before every write, so a generation change partway through the
        // sequence stops the remaining writes.
        generationAdmissionFailure(options, NordicBleOperation.WRITE_SEQUENCE)
            ?.let { return it }
        val characteristic = when (
            val resolution = resolveCharacteristic(
                request.characteristic,
                NordicBleOperation.WRITE_SEQUENCE,
            )
        ) {
            is BleResult.Failure -> return resolution
            is BleResult.Success -> resolution.value
        }
        // The same timeout goes both into the write request and into the coordinator's await.
        val result = operationCoordinator.awaitRequest(
            request = manager.newWriteRequest(
                characteristic = characteristic,
                value = request.valueCopy(),
                writeType = request.writeType,
                timeoutMillis = options.timeoutMillis,
            ),
            operation = NordicBleOperation.WRITE_SEQUENCE,
            timeoutMillis = options.timeoutMillis,
        )
        when (result) {
            is BleResult.Success<*> -> Unit
            is BleResult.Failure -> return result
        }
    }
    // Reached only when every write succeeded, which includes an empty list.
    return BleResult.Success(Unit)
}
