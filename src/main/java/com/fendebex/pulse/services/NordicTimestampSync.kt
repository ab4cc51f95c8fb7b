/*
 * Decodes a timestamp-sync payload into a sample. It returns null for the no-sample marker and for
 * any other length or first byte.
 */
package com.fendebex.pulse.services

// Payload is either [0x01] (no sample) or [0x00, 4-byte big-endian timestamp, index].
fun decodeNordicTimestampSyncPayload(
    payload: ByteArray,
): NordicTimestampSyncSample? {
    if (payload.size == 1 && payload[0] == 1.toByte()) return null
    if (payload.size == 6 && payload[0] == 0.toByte()) {
        // Masking with 0xff keeps bytes unsigned; for example, 00 00 01 00 gives 256.
        val timestamp = ((payload[1].toLong() and 0xffL) shl 24) or
            ((payload[2].toLong() and 0xffL) shl 16) or
            ((payload[3].toLong() and 0xffL) shl 8) or
            (payload[4].toLong() and 0xffL)
        return NordicTimestampSyncSample(timestamp = timestamp, index = payload[5].toInt() and 0xff)
    }
    return null
}
