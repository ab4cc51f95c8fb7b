/*
 * Exposes static entry points that pass Pulse DFU start, stop and boot-loader command writes to
 * NordicPulseDfuTransport. The private constructor leaves the companion object as the only way in.
 * Every writeOtaBootLoaderCommand overload ends in the three-argument form, which enqueues the
 * bytes on the transport.
 */
package com.fendebex.bluetooth.dfu

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import com.fendebex.bluetooth.SbCompanionRequest
import com.fendebex.bluetooth.transport.BleResult

/**
 * Facade over the Pulse DFU transport.
 */
class PulseDfuManager private constructor() {

    companion object {

        /**
         * Returns the transport's BleResult unchanged.
         */
        suspend fun start(
            context: Context,
            address: String,
            shouldBond: Boolean,
            companionRequest: SbCompanionRequest?,
        ): BleResult<Unit> {
            return NordicPulseDfuTransport.start(context, address, shouldBond, companionRequest)
        }

        suspend fun stop() {
            NordicPulseDfuTransport.stop()
        }

        /**
         * Treats the bytes as a normal command by passing false for the exit-bootloader flag.
         */
        @JvmStatic
        fun writeOtaBootLoaderCommand(valueByte: ByteArray, targetClass: Class<*>?) {
            writeOtaBootLoaderCommand(valueByte, false, targetClass)
        }

        @JvmStatic
        fun writeOtaBootLoaderCommand(
            valueByte: ByteArray,
            isExitBootloaderCmd: Boolean,
            targetClass: Class<*>?,
        ) {
            NordicPulseDfuTransport.enqueue(
                valueByte = valueByte,
                isExitBootloaderCommand = isExitBootloaderCmd,
                targetClass = targetClass,
            )
        }

        /**
         * The characteristic argument is ignored, so the bytes are enqueued exactly as in the
         * two-argument form, with the exit flag false.
         */
        @JvmStatic
        fun writeOtaBootLoaderCommand(
            @Suppress("UNUSED_PARAMETER") characteristic: BluetoothGattCharacteristic,
            valueByte: ByteArray,
            targetClass: Class<*>?,
        ) {
            writeOtaBootLoaderCommand(valueByte, targetClass)
        }

        /**
         * The characteristic argument is ignored here as well, and the exit flag is passed through
         * unchanged.
         */
        @JvmStatic
        fun writeOtaBootLoaderCommand(
            @Suppress("UNUSED_PARAMETER") characteristic: BluetoothGattCharacteristic,
            valueByte: ByteArray,
            isExitBootloaderCmd: Boolean,
            targetClass: Class<*>?,
        ) {
            writeOtaBootLoaderCommand(valueByte, isExitBootloaderCmd, targetClass)
        }
    }
}
