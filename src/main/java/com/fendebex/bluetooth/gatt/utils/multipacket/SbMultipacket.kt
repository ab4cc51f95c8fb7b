/*
 * Splits a payload into packets for transmission and, through the companion, rebuilds and verifies
 * a received payload. The constructor fills packets at once. Data short enough becomes one
 * SINGLE_ID packet; longer data is cut into maxPacketLength-byte chunks, each sent as a numbered
 * CONTINUE_ID packet. These are framed by a START_ID packet carrying the count and a STOP_ID
 * packet carrying a CRC16.MODBUS of the whole payload. An optional prefix byte goes in front of
 * every packet. createByteArrayFromPackets joins payload chunks and accepts them only when the CRC
 * matches.
 */
package com.fendebex.bluetooth.gatt.utils.multipacket

import com.fendebex.commons.util.toByteArray
import java.io.ByteArrayOutputStream

class SbMultipacket(
	data: ByteArray,
	prefix: Byte? = null
) {

	val TAG = this::class.java.simpleName

	// PROPERTIES //
	var packets: List<ByteArray> = ArrayList()

	// STATIC PROPERTIES //
	companion object {

		// Shared by all instances; a prefixed construction sets it to 28, leaving room for the
		// prefix byte.
		var maxPacketLength: Int = 29

		/** Returns null if the list is empty or the CRC doesn't match */
		fun createByteArrayFromPackets(
			bytesArrays: ArrayList<ByteArray>,
			twoByteCRC16FromPacket: ByteArray
		): ByteArray? {

			if (bytesArrays.isEmpty()) return null

			for (i in bytesArrays.indices) {
				bytesArrays[i].size
			}
			val os = ByteArrayOutputStream()
			for (i in bytesArrays.indices) {
				os.write(bytesArrays[i])
			}
			val output: ByteArray = os.toByteArray()

			// The CRC is encoded with the same Short toByteArray that builds the STOP packet, so
			// its byte order matches.
			if (CRC16.MODBUS(output, 0, output.size).toShort().toByteArray().contentEquals(twoByteCRC16FromPacket)) {
				return output
			}

			return null
		}

		fun removeByteFromArray(
			originalArray: ByteArray,
			indexToRemove: Int,
			noOfBytesToRemove: Int
		): ByteArray {
			// Requires indexToRemove + noOfBytesToRemove <= size, else arraycopy throws; for
			// example, [a,b,c,d] with index 1 and count 2 gives [a,d].
			val newArray = ByteArray(originalArray.size - noOfBytesToRemove)
			System.arraycopy(
				originalArray,
				0,
				newArray,
				0,
				indexToRemove
			)
			System.arraycopy(
				originalArray,
				indexToRemove + noOfBytesToRemove,
				newArray,
				indexToRemove,
				originalArray.size - indexToRemove - noOfBytesToRemove
			)
			return newArray
		}
	}

	// INIT //
	init {
		createPacketsFrom(data, prefix)
	}

	// METHODS //
	private fun createPacketsFrom(bytes: ByteArray, withPrefix: Byte? = null) {

		// Empty data leaves packets empty.
		if (bytes.isEmpty()) return

		if(withPrefix != null) maxPacketLength = 28

		// MULTIPACKET CAPABILITY //
		val multipacket = mutableListOf<ByteArray>()

		// SINGLE PACKET //
		if (bytes.size < (maxPacketLength + 2)) {
			// PREFIX(optional) | SINGLE ID | BYTES
			var singlePacket: ByteArray = byteArrayOf(MultipacketCommand.SINGLE_ID.rawValue.toByte()) + bytes
			if(withPrefix != null) {
				singlePacket = this.insertByteIntoArray(singlePacket, 0, withPrefix)
			}

			// With no prefix, up to 30 bytes fit here: 30 bytes give one 31-byte packet.
			multipacket.add(singlePacket)
		}

		// more than one packet - build what need //
		else {

			var j = 0
			var multipacketRegenerationRange = maxPacketLength

			// Chunks are filled in order; for example, 60 bytes give chunks of 29, 29 and 2, with
			// j advancing at i = 29 and i = 58.
			for (i in bytes.indices) {

				if (i >= multipacketRegenerationRange) {
					j++
					multipacketRegenerationRange += maxPacketLength
				}

				if (multipacket.size > j) {
					multipacket[j] = multipacket[j] + bytes[i]
				} else {
					multipacket.add(byteArrayOf(bytes[i]))
				}
			}

			// CONTINUE PACKETS | WITH INDEXES //
			multipacket.map {
				// indexOf compares ByteArray by identity, so it finds this chunk's own slot;
				// indexes start at 1.
				val index: ByteArray = (multipacket.indexOf(it) + 1)
					.toShort()
					.toByteArray()
				var item = byteArrayOf(MultipacketCommand.CONTINUE_ID.rawValue.toByte()) + index
				if(withPrefix != null) {
					item = this.insertByteIntoArray(item, 0, withPrefix)
				}

				multipacket[multipacket.indexOf(it)] = item + it
			}

			// assign CRC16 to bytes
			val crc16Array = CRC16.MODBUS(bytes, 0, bytes.size).toShort().toByteArray()

			// COUNT PACKETS IN MULTIPACKET | counter
			val packetsCountByteArray = multipacket.size.toShort().toByteArray()

			// PREFIX(optional) + START PACKET + PACKETS COUNT
			var startPacket = byteArrayOf(MultipacketCommand.START_ID.rawValue.toByte()) + packetsCountByteArray

			var endPacket = byteArrayOf(MultipacketCommand.STOP_ID.rawValue.toByte()) + crc16Array
			if(withPrefix != null) {
				startPacket = this.insertByteIntoArray(startPacket, 0, withPrefix)
				endPacket = this.insertByteIntoArray(endPacket, 0, withPrefix)
			}

			// The final order is START, CONTINUE 1..n, STOP; the 60-byte example yields five
			// packets with a count of 3.
			multipacket.add(0, startPacket) // at start
			multipacket.add(endPacket) // at end
		}

		this.packets = multipacket
	}

	// UTILS //
	fun insertByteIntoArray(originalArray: ByteArray, index: Int, byteToInsert: Byte) : ByteArray {
		val newArray = ByteArray(originalArray.size + 1)
		System.arraycopy(originalArray, 0, newArray, 0, index)
		newArray[index] = byteToInsert
		System.arraycopy(originalArray, index, newArray, index + 1, originalArray.size - index)
		return newArray
	}
}
