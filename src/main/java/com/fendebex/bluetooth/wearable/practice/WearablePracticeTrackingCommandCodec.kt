/*
 * Turns practice-tracking operations into lists of GATT write commands for Core-family wearables,
 * or into BleResult failures. Fixed-code operations go through single, which builds command bytes
 * with GattCorePackagesBuilder and passes them to coreCommands. Operations that carry data go
 * through multipacket, which splits the caller's payload with SbMultipacket into one Command per
 * packet. Both paths target the product's practice-tracking characteristic with WITH_RESPONSE
 * writes, and both reject PULSE and UNKNOWN products. Each Command holds its own copy of the
 * bytes, so later changes to the caller's array do not reach the built commands.
 */
package com.fendebex.bluetooth.wearable.practice

import com.fendebex.bluetooth.gatt.GattCorePackagesBuilder
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.bluetooth.gatt.utils.multipacket.SbMultipacket
import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleWriteType
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.profile.WearableProduct

object WearablePracticeTrackingCommandCodec {
    /**
     * INSTRUMENTS, STREAK and ACTIVE_SESSION are accepted only by multipacket; the other six
     * entries are accepted only by single.
     */
    enum class Operation {
        PAUSE,
        CONTINUE,
        INSTRUMENTS,
        STREAK,
        ACTIVE_SESSION,
        SESSION_ENDED,
        REQUEST_CACHED_SESSION,
        REQUEST_ACTIVE_SESSION,
        SYNC_SUCCESS,
    }

    data class Command(
        val operation: Operation,
        val characteristic: BleCharacteristic,
        val payload: ByteArray,
        val writeType: BleWriteType,
    ) {
        /**
         * payload is a val but its array can still be mutated, so this returns a fresh array for
         * readers that must leave the stored bytes untouched.
         */
        fun payloadCopy(): ByteArray = payload.copyOf()
    }

    /**
     * For example, PAUSE builds SEND_PAUSE_EVENT data and yields a one-element list on Core-family
     * products. Multipacket operations fall to the else branch and fail as
     * INVALID_DEVICE_SETTING_DATA before the product is checked. So a PULSE asking for STREAK here
     * gets an invalid-data failure rather than an unsupported-profile one.
     */
    fun single(product: WearableProduct, operation: Operation): BleResult<List<Command>> {
        val data = when (operation) {
            Operation.PAUSE -> GattCorePackagesBuilder.buildPTCommandData(
                PracticeTrackingCommand.SEND_PAUSE_EVENT,
            )
            Operation.CONTINUE -> GattCorePackagesBuilder.buildPTCommandData(
                PracticeTrackingCommand.SEND_CONTINUE_EVENT,
            )
            Operation.SESSION_ENDED -> GattCorePackagesBuilder.buildPTCommandData(
                PracticeTrackingCommand.SEND_ACTIVE_SESSION_ENDED,
            )
            Operation.REQUEST_CACHED_SESSION -> GattCorePackagesBuilder.buildPTCommandData(
                PracticeTrackingCommand.SEND_REQUEST_CACHED_SESSION,
            )
            Operation.REQUEST_ACTIVE_SESSION -> GattCorePackagesBuilder.buildPTCommandData(
                PracticeTrackingCommand.SEND_REQUEST_ACTIVE_SESSION,
            )
            Operation.SYNC_SUCCESS -> GattCorePackagesBuilder.buildPTCommandData(
                PracticeTrackingCommand.SUCCESS,
            )
            else -> return invalid(operation, product, "Operation requires a multipacket payload.")
        }
        // The product check happens in coreCommands, after the command bytes have been built.
        return coreCommands(product, operation, data)
    }

    fun multipacket(
        product: WearableProduct,
        operation: Operation,
        payload: ByteArray,
    ): BleResult<List<Command>> {
        // The empty check runs first, so an empty payload is reported as invalid even for an
        // unsupported product.
        if (payload.isEmpty()) return invalid(operation, product, "Practice payload cannot be empty.")
        val command = when (operation) {
            Operation.INSTRUMENTS -> PracticeTrackingCommand.SEND_INSTRUMENT
            Operation.STREAK -> PracticeTrackingCommand.SEND_STREAK
            Operation.ACTIVE_SESSION -> PracticeTrackingCommand.SEND_ACTIVE_SESSION
            else -> return invalid(operation, product, "Operation is not a multipacket payload.")
        }
        // This when is an expression over the enum with no else, so a new WearableProduct entry
        // will not compile until it is placed in one of these groups.
        val characteristic = when (product) {
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            WearableProduct.SPARK,
            -> FendebexGattProfile.corePracticeTrackingCharacteristic(product)
            WearableProduct.PULSE,
            WearableProduct.UNKNOWN,
            -> return unsupported(operation, product)
        }
        // SbMultipacket gets a copy of the payload and the command code narrowed to a byte. Each
        // packet becomes one Command on the same characteristic, and the list keeps the packets'
        // order.
        return BleResult.Success(
            SbMultipacket(payload.copyOf(), command.command.toByte()).packets.map { packet ->
                Command(operation, characteristic, packet.copyOf(), BleWriteType.WITH_RESPONSE)
            },
        )
    }

    private fun coreCommands(
        product: WearableProduct,
        operation: Operation,
        payload: ByteArray,
    ): BleResult<List<Command>> {
        // Rejects an empty array from the builder rather than producing a zero-length write.
        if (payload.isEmpty()) return invalid(operation, product, "Practice command cannot be empty.")
        return when (product) {
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            WearableProduct.SPARK,
            -> BleResult.Success(
                listOf(
                    Command(
                        operation = operation,
                        characteristic =
                            FendebexGattProfile.corePracticeTrackingCharacteristic(
                                product,
                            ),
                        payload = payload.copyOf(),
                        writeType = BleWriteType.WITH_RESPONSE,
                    ),
                ),
            )
            WearableProduct.PULSE,
            WearableProduct.UNKNOWN,
            -> unsupported(operation, product)
        }
    }

    /**
     * The type parameter lets this one failure fill any BleResult success type, such as
     * List<Command>.
     */
    private fun <T> unsupported(operation: Operation, product: WearableProduct): BleResult<T> =
        BleResult.Failure(
            failure(
                operation = operation,
                product = product,
                code = BleFailureCode.UNSUPPORTED_DEVICE_PROFILE,
                message = "Practice tracking requires a Core-family product.",
            ),
        )

    private fun <T> invalid(
        operation: Operation,
        product: WearableProduct,
        message: String,
    ): BleResult<T> =
        BleResult.Failure(
            failure(
                operation,
                product,
                BleFailureCode.INVALID_DEVICE_SETTING_DATA,
                message,
            ),
        )

    /**
     * For SYNC_SUCCESS the operation label is "nordic.practice_tracking.sync_success". Only
     * INVALID_DEVICE_SETTING_DATA is marked non-retryable, so unsupported-profile failures come
     * back with isRetryable true.
     */
    private fun failure(
        operation: Operation,
        product: WearableProduct,
        code: BleFailureCode,
        message: String,
    ): BleFailure =
        BleFailure(
            code = code,
            diagnosticMessage = message,
            operation = "nordic.practice_tracking.${operation.name.lowercase()}",
            isRetryable = code != BleFailureCode.INVALID_DEVICE_SETTING_DATA,
        )
}
