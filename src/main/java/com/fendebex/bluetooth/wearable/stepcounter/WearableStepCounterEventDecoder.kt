/*
 * Reassembles step-counter notifications into step records and keeps partial-frame state between
 * calls. decode filters by product and characteristic and wipes state when the generation changes.
 * It then dispatches on frame type: start opens assembly, continuation appends ordered chunks,
 * stop joins them and checks a CRC, and single carries records directly. Intermediate frames
 * return null, and every rejection clears pending state before it returns Malformed.
 */
package com.fendebex.bluetooth.wearable.stepcounter

import com.fendebex.bluetooth.gatt.utils.multipacket.CRC16
import com.fendebex.bluetooth.transport.BleNotification
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.profile.WearableProduct

/**
 * Decodes Nordic STC notifications.
 *
 * Payload bytes are copied before parsing so caller-owned notification arrays cannot mutate state.
 */
internal class WearableStepCounterEventDecoder {
    /**
     * Generation of the last seen notification; a different pair discards any half-built frame, so
     * packets from an older link are never merged.
     */
    private var generation: Generation? = null
    private var frameStarted = false
    /**
     * Big-endian length taken from the start frame, used only as an alternative CRC length in
     * stop.
     */
    private var declaredLength = 0
    private var payloadSize = 0
    /**
     * Insertion-ordered, so iterating values yields chunks in packet-id order 1, 2, 3.
     */
    private val continuationPackets = linkedMapOf<Int, ByteArray>()

    /**
     * Returns null for other products or characteristics and for accepted start and continuation
     * frames; otherwise returns one event.
     */
    fun decode(product: WearableProduct, notification: BleNotification): WearableStepCounterEvent? {
        if ((product != WearableProduct.CORE_TWO && product != WearableProduct.SPARK) ||
            notification.characteristic != FendebexGattProfile.coreStepCounterCharacteristic(product)
        ) return null
        val nextGeneration = Generation(
            connection = notification.connectionGeneration,
            services = notification.serviceGeneration,
        )
        if (generation != nextGeneration) {
            generation = nextGeneration
            clear()
        }
        val value = notification.value
        // Byte 0 must be 1, and at least a frame-type byte must follow; anything else aborts
        // assembly.
        if (value.size < 2 || value[0].toInt() and 0xFF != 1) {
            clear()
            return malformed("unexpected_response", value.size, nextGeneration)
        }
        // After the leading byte is dropped, frame[0] is the frame type; Malformed reports
        // value.size, not the frame size.
        val frame = value.copyOfRange(1, value.size)
        return when (frame[0].toInt() and 0xFF) {
            START_ID -> start(frame, nextGeneration, value.size)
            CONTINUE_ID -> continuation(frame, nextGeneration, value.size)
            STOP_ID -> stop(frame, nextGeneration, value.size)
            SINGLE_ID -> {
                clear()
                records(frame.copyOfRange(1, frame.size), nextGeneration, value.size)
            }
            else -> {
                clear()
                malformed("unknown_frame", value.size, nextGeneration)
            }
        }
    }

    private fun start(frame: ByteArray, generation: Generation, size: Int): WearableStepCounterEvent? {
        clear()
        // A start frame is exactly the type plus two length bytes; for example, 00 00 18 declares
        // 24.
        if (frame.size != 3) return malformed("invalid_start", size, generation)
        frameStarted = true
        declaredLength = unsignedShort(frame[1], frame[2])
        return null
    }

    private fun continuation(frame: ByteArray, generation: Generation, size: Int): WearableStepCounterEvent? {
        // A continuation frame is the type, a two-byte packet id and 1 to 32 data bytes, so its
        // size is 4 to 35.
        if (!frameStarted || frame.size <= 3 || frame.size > MAX_FRAME_SIZE) {
            clear()
            return malformed("invalid_continuation_frame", size, generation)
        }
        val packetId = unsignedShort(frame[1], frame[2])
        // Ids must run 1, 2, 3 with no gaps or repeats; one out-of-order packet drops the whole
        // frame.
        if (packetId != continuationPackets.size + 1) {
            clear()
            return malformed("invalid_packet_position", size, generation)
        }
        payloadSize += frame.size - 3
        if (payloadSize > MAX_PAYLOAD_BYTES) {
            clear()
            return malformed("payload_too_large", size, generation)
        }
        continuationPackets[packetId] = frame.copyOfRange(3, frame.size)
        return null
    }

    private fun stop(frame: ByteArray, generation: Generation, size: Int): WearableStepCounterEvent? {
        // A stop frame needs an earlier start, at least one chunk, and exactly the type plus a
        // big-endian CRC.
        if (!frameStarted || frame.size != 3 || continuationPackets.isEmpty()) {
            clear()
            return malformed("incomplete_frame", size, generation)
        }
        val payload = ByteArray(payloadSize)
        var output = 0
        continuationPackets.values.forEach { packet ->
            packet.copyInto(payload, output)
            output += packet.size
        }
        val declaredCrc = unsignedShort(frame[1], frame[2])
        // The full payload is tried first. If the declared length is a positive multiple of 8
        // below the received size, its prefix is tried too; for example, declared 16 with 24 bytes
        // received also tests the first 16.
        val crcWithoutPadding = if (
            declaredLength in 1 until payload.size &&
            declaredLength % RECORD_SIZE == 0
        ) {
            payload.copyOf(declaredLength)
        } else null
        val validPayload = listOfNotNull(payload, crcWithoutPadding).firstOrNull {
            CRC16.MODBUS(it, 0, it.size) and 0xFF_FF == declaredCrc
        }
        clear()
        return if (validPayload == null) malformed("crc_mismatch", size, generation) else records(validPayload, generation, size)
    }

    private fun records(payload: ByteArray, generation: Generation, size: Int): WearableStepCounterEvent? {
        // An empty single-frame payload passes and yields Records with an empty list.
        if (payload.size % RECORD_SIZE != 0) return malformed("invalid_record_size", size, generation)
        val parsed = ArrayList<WearableStepCounterRecord>(payload.size / RECORD_SIZE)
        for (offset in payload.indices step RECORD_SIZE) {
            val timestamp = littleEndianUInt(payload, offset)
            val steps = littleEndianUInt(payload, offset + 4)
            // Both fields are unsigned little-endian 32-bit values; one zero timestamp or a count
            // above 1,000,000 rejects the whole batch.
            if (timestamp <= 0 || steps > MAX_STEPS) return malformed("invalid_record", size, generation)
            parsed += WearableStepCounterRecord(
                startEpochSeconds = timestamp,
                endEpochSeconds = timestamp + RECORD_DURATION_SECONDS,
                steps = steps,
            )
        }
        return WearableStepCounterEvent.Records(
            records = parsed,
            connectionGeneration = generation.connection,
            serviceGeneration = generation.services,
        )
    }

    private fun malformed(reason: String, size: Int, generation: Generation) = WearableStepCounterEvent.Malformed(
        reason = reason,
        payloadSize = size,
        connectionGeneration = generation.connection,
        serviceGeneration = generation.services,
    )

    /**
     * Resets only assembly state; the stored generation stays, so the next notification is
     * compared against it.
     */
    private fun clear() {
        frameStarted = false
        declaredLength = 0
        payloadSize = 0
        continuationPackets.clear()
    }

    private data class Generation(val connection: Long, val services: Long)

    private companion object {
        const val RESPONSE_RECORDS = 1
        const val START_ID = 0
        const val CONTINUE_ID = 1
        const val STOP_ID = 2
        const val SINGLE_ID = 3
        const val MAX_FRAME_SIZE = 35
        const val RECORD_SIZE = 8
        const val RECORD_DURATION_SECONDS = 3_600L
        const val MAX_STEPS = 1_000_000L
        const val MAX_PAYLOAD_BYTES = 65_535

        /**
         * Big-endian: a high byte of 0x01 and a low byte of 0x2C give 300.
         */
        fun unsignedShort(high: Byte, low: Byte) = (high.toInt() and 0xFF shl 8) or (low.toInt() and 0xFF)

        /**
         * Reads four bytes low-first into a Long, so results stay non-negative; for example, 10 0E
         * 00 00 gives 3600.
         */
        fun littleEndianUInt(bytes: ByteArray, offset: Int): Long =
            (bytes[offset].toLong() and 0xFF) or ((bytes[offset + 1].toLong() and 0xFF) shl 8) or
                ((bytes[offset + 2].toLong() and 0xFF) shl 16) or ((bytes[offset + 3].toLong() and 0xFF) shl 24)
    }
}
