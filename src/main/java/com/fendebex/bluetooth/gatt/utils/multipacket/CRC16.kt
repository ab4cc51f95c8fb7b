package com.fendebex.bluetooth.gatt.utils.multipacket

/**
 * CRC-16 checksums of multipacket payloads.
 */
object CRC16 {

	/**
	 * CRC-16/MODBUS (reflected polynomial 0xA001, initial value 0xFFFF) of length bytes of data
	 * from offset; the result is in 0..0xFFFF.
	 */
	@JvmStatic
	fun MODBUS(data: ByteArray, offset: Int, length: Int): Int {
		var crc = 0xFFFF
		for (i in offset until offset + length) {
			crc = crc xor (data[i].toInt() and 0xFF)
			repeat(8) {
				crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1
			}
		}
		return crc
	}
}
