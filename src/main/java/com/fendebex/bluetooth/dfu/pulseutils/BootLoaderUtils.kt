package com.fendebex.bluetooth.dfu.pulseutils

/**
 * Packet framing and checksums of the Pulse bootloader protocol. A packet is
 * start byte, command, data length (low byte first), data, checksum (low byte first), end byte.
 * The command codes are the bootloader states stored in PREF_BOOTLOADER_STATE ("56" = 0x38 ...).
 */
object BootLoaderUtils {
    const val PACKET_START: Byte = 0x01
    const val PACKET_END: Byte = 0x17

    const val VERIFY_CHECKSUM = 0x31
    const val GET_FLASH_SIZE = 0x32
    const val SEND_DATA = 0x37
    const val ENTER_BOOTLOADER = 0x38
    const val PROGRAM_ROW = 0x39
    const val VERIFY_ROW = 0x3A
    const val EXIT_BOOTLOADER = 0x3B

    /** Checksum type "01" in the file header means CRC-16, anything else a plain sum. */
    private const val CHECKSUM_CRC = "01"

    /** Sum of the bytes; the caller keeps the low byte. */
    @JvmStatic
    fun calculateCheckSumVerifyRow(length: Int, values: ByteArray): Int {
        var sum = 0
        for (i in 0 until length) {
            sum += values[i].toInt()
        }
        return sum
    }

    @JvmStatic
    fun calculateCheckSum(checkSumType: String?, length: Int, values: ByteArray): Int {
        return if (checkSumType.equals(CHECKSUM_CRC, ignoreCase = true)) {
            var crc = 0xFFFF
            for (i in 0 until length) {
                var b = values[i].toInt() and 0xFF
                for (bit in 0 until 8) {
                    crc = if ((crc xor b) and 0x0001 != 0) (crc shr 1) xor 0x8408 else crc shr 1
                    b = b shr 1
                }
            }
            crc = crc.inv()
            ((crc shl 8) or ((crc shr 8) and 0xFF)) and 0xFFFF
        } else {
            var sum = 0
            for (i in 0 until length) {
                sum += values[i].toInt() and 0xFF
            }
            (sum.inv() + 1) and 0xFFFF
        }
    }

    @JvmStatic
    fun buildPacket(command: Int, data: ByteArray, checkSumType: String?): ByteArray {
        val packet = ByteArray(data.size + 7)
        packet[0] = PACKET_START
        packet[1] = command.toByte()
        packet[2] = data.size.toByte()
        packet[3] = (data.size shr 8).toByte()
        System.arraycopy(data, 0, packet, 4, data.size)
        val checkSum = calculateCheckSum(checkSumType, data.size + 4, packet)
        packet[data.size + 4] = checkSum.toByte()
        packet[data.size + 5] = (checkSum shr 8).toByte()
        packet[data.size + 6] = PACKET_END
        return packet
    }

    /** Two lower-case hex digits per byte. */
    @JvmStatic
    fun toHex(vararg bytes: Byte): String = bytes.joinToString("") { String.format("%02x", it.toInt() and 0xFF) }
}
