/*
 * Multipacket frame type codes; MultipacketCommand(raw) returns the matching entry, or null for an
 * unknown code.
 */
package com.fendebex.bluetooth.gatt.utils.multipacket

enum class MultipacketCommand( val rawValue: Int) {
	START_ID(0x00),
	CONTINUE_ID(0x01),
	STOP_ID(0x02),
	SINGLE_ID(0x03),
	REQUEST_ID(0xFF);

	companion object {
		operator fun invoke(rawValue: Int) =
				MultipacketCommand.values().firstOrNull { it.rawValue == rawValue }
	}
}
