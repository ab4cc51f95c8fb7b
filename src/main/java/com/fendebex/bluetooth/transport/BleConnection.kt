/*
 * Declares the contract for one BLE session. Its suspend operations report their outcome through
 * BleResult. Connection state is exposed as a StateFlow of snapshots, and incoming notifications
 * as a Flow. Two operations have default bodies built on the abstract read and write, so an
 * implementation only has to supply those primitives. cancelPendingOperations is the only
 * operation that does not suspend.
 */
package com.fendebex.bluetooth.transport

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Facade for one BLE session.
 */
interface BleConnection {
    /**
     * As a StateFlow it always holds a current snapshot, which can be read without suspending.
     */
    val state: StateFlow<BleConnectionSnapshot>
    val notifications: Flow<BleNotification>

    suspend fun connect(options: BleConnectionOptions = BleConnectionOptions()): BleResult<Unit>
    suspend fun disconnect(options: BleOperationOptions = BleOperationOptions()): BleResult<Unit>
    suspend fun cancelConnection(options: BleOperationOptions = BleOperationOptions()): BleResult<Unit>
    suspend fun bond(options: BleOperationOptions = BleOperationOptions()): BleResult<Unit>
    suspend fun removeBond(options: BleOperationOptions = BleOperationOptions()): BleResult<Unit>
    suspend fun requestMtu(mtu: Int, options: BleOperationOptions = BleOperationOptions()): BleResult<Int>
    suspend fun refreshGattCache(options: BleOperationOptions = BleOperationOptions()): BleResult<Unit>
    suspend fun requestConnectionPriority(
        priority: BleConnectionPriority,
        options: BleOperationOptions = BleOperationOptions(),
    ): BleResult<Unit>

    suspend fun read(characteristic: BleCharacteristic, options: BleOperationOptions = BleOperationOptions()): BleResult<ByteArray>
    /**
     * The default body does a plain read and wraps the bytes in BleReadSnapshot, passing any
     * Failure through unchanged. It adds no ordering against notifications beyond what read gives,
     * unless an implementation overrides it.
     */
    suspend fun readWithNotificationBarrier(
        characteristic: BleCharacteristic,
        options: BleOperationOptions = BleOperationOptions(),
    ): BleResult<BleReadSnapshot> =
        when (val result = read(characteristic, options)) {
            is BleResult.Failure -> result
            is BleResult.Success -> BleResult.Success(BleReadSnapshot(result.value))
        }
    suspend fun write(
        characteristic: BleCharacteristic,
        value: ByteArray,
        writeType: BleWriteType = BleWriteType.WITH_RESPONSE,
        options: BleOperationOptions = BleOperationOptions(),
    ): BleResult<Unit>

    suspend fun writeSequence(
        requests: List<BleWriteRequest>,
        options: BleOperationOptions = BleOperationOptions(),
    ): BleResult<Unit> {
        // Requests are written in list order with the same options. The first Failure is returned
        // at once, so later requests are never sent. For example, with three requests where the
        // second fails, the third is skipped.
        requests.forEach { request ->
            when (
                val result = write(
                    characteristic = request.characteristic,
                    value = request.valueCopy(),
                    writeType = request.writeType,
                    options = options,
                )
            ) {
                is BleResult.Failure -> return result
                is BleResult.Success -> Unit
            }
        }
        // An empty list reaches this line directly and counts as success.
        return BleResult.Success(Unit)
    }

    suspend fun subscribe(
        characteristic: BleCharacteristic,
        subscriptionType: BleSubscriptionType,
        options: BleOperationOptions = BleOperationOptions(),
    ): BleResult<Unit>

    suspend fun unsubscribe(characteristic: BleCharacteristic, options: BleOperationOptions = BleOperationOptions()): BleResult<Unit>
    fun cancelPendingOperations(): BleResult<Unit>
    suspend fun close(): BleResult<Unit>
}
