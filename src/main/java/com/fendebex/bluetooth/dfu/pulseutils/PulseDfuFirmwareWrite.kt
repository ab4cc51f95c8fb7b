/*
 * Turns each bootloader step of a Pulse firmware update into one framed packet with
 * BootLoaderUtils.buildPacket and hands it to PulseDfuManager, together with targetClass and
 * whether the packet ends the session. Every command takes the checksum type from the file header,
 * so the header must be read first. Commands without a payload still carry the seven framing
 * bytes.
 */
package com.fendebex.bluetooth.dfu.pulseutils

import com.fendebex.bluetooth.dfu.PulseDfuManager

/**
 * Builds the bootloader commands of a Pulse firmware update and queues them on the Nordic DFU
 * transport. Write results are broadcast to targetClass.
 */
class PulseDfuFirmwareWrite(private val targetClass: Class<*>?) {

    /**
     * This is the single path to the transport; only otaExitBootloaderCmd passes isExit as true.
     */
    private fun write(command: Int, data: ByteArray, checkSumType: String?, isExit: Boolean = false) {
        PulseDfuManager.writeOtaBootLoaderCommand(
            BootLoaderUtils.buildPacket(command, data, checkSumType), isExit, targetClass
        )
    }

    fun otaEnterBootLoaderCmd(checkSumType: String?) {
        write(BootLoaderUtils.ENTER_BOOTLOADER, ByteArray(0), checkSumType)
    }

    fun otaGetFlashSizeCmd(data: ByteArray, checkSumType: String?, dataLength: Int) {
        // copyOf cuts data down to dataLength, or pads it with zeros when dataLength is larger.
        write(BootLoaderUtils.GET_FLASH_SIZE, data.copyOf(dataLength), checkSumType)
    }

    /** Array id, row number low byte first, then the row's data. */
    fun otaProgramRowCmd(rowMsb: Long, rowLsb: Long, arrayId: Int, data: ByteArray, checkSumType: String?) {
        val payload = ByteArray(data.size + 3)
        payload[0] = arrayId.toByte()
        // toByte keeps the low eight bits of each Long, so the row goes out as two bytes: rowMsb
        // 0x01 and rowLsb 0x1A are sent as 1A 01.
        payload[1] = rowLsb.toByte()
        payload[2] = rowMsb.toByte()
        System.arraycopy(data, 0, payload, 3, data.size)
        write(BootLoaderUtils.PROGRAM_ROW, payload, checkSumType)
    }

    fun otaProgramRowSendDataCmd(data: ByteArray, checkSumType: String?) {
        write(BootLoaderUtils.SEND_DATA, data, checkSumType)
    }

    fun otaVerifyRowCmd(rowMsb: Long, rowLsb: Long, model: PulseDfuFlashRowModel, checkSumType: String?) {
        write(
            BootLoaderUtils.VERIFY_ROW,
            byteArrayOf(model.arrayId.toByte(), rowLsb.toByte(), rowMsb.toByte()),
            checkSumType
        )
    }

    fun otaVerifyCheckSumCmd(checkSumType: String?) {
        write(BootLoaderUtils.VERIFY_CHECKSUM, ByteArray(0), checkSumType)
    }

    fun otaExitBootloaderCmd(checkSumType: String?) {
        write(BootLoaderUtils.EXIT_BOOTLOADER, ByteArray(0), checkSumType, isExit = true)
    }
}
