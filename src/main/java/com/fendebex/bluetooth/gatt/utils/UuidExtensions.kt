package com.fendebex.bluetooth.gatt.utils

import android.os.ParcelUuid
import java.util.UUID

/**
 * A convenience method to convert an Int into a UUID.
 *
 * The lower 16 bits are encoded into the format: 0000XXXX-0000-1000-8000-00805F9B34FB
 * */
fun Int.toUuid() : UUID {
	// Only the low 16 bits are kept, so 0x1180D gives 0000180d-0000-1000-8000-00805f9b34fb, in
	// lowercase hex.
	return UUID.fromString("0000%04x-0000-1000-8000-00805f9b34fb".format(this and 0xFFFF))
}


/**
 * A convenience method to convert a string into a UUID.
 * */
fun String.toUuid() : UUID {
	return UUID.fromString(this)
}


/**
 * A convenience method to convert UUID into a ParcelUuid.
 * */
fun UUID.toParcelUuid() : ParcelUuid {
	return ParcelUuid.fromString(this.toString())
}
