/*
 * Turns practice-tracking notifications from core-line wearables into events: a lone command byte,
 * a payload from one frame or reassembled from several, or a raw copy of anything it cannot parse.
 * decode filters by product and characteristic, tracks the connection and service generation, and
 * passes multipacket commands to decodeMultipacket, which buffers fragments in packets across
 * calls. Because that buffer lives in the instance, notifications must arrive in order, and
 * fragments from different streams would mix.
 */
package com.fendebex.bluetooth.wearable.practice

import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.bluetooth.gatt.utils.multipacket.MultipacketCommand
import com.fendebex.bluetooth.gatt.utils.multipacket.SbMultipacket
import com.fendebex.bluetooth.transport.BleNotification
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.profile.WearableProduct

class WearablePracticeTrackingEventDecoder {
    /**
     * Payload fragments of the transfer in progress, in arrival order; cleared on a start frame,
     * after a stop frame, and when the generation changes.
     */
    private val packets = arrayListOf<ByteArray>()
    /**
     * Generation the buffered fragments belong to; null until the first matching notification.
     */
    private var generation: Generation? = null

    fun decode(
        product: WearableProduct,
        notification: BleNotification,
    ): WearablePracticeTrackingEvent? {
        // Null here, unlike Raw, means the notification is not this decoder's to handle.
        if (product !in CORE_PRODUCTS ||
            notification.characteristic !=
                FendebexGattProfile.corePracticeTrackingCharacteristic(product)
        ) {
            return null
        }
        val currentGeneration = Generation(
            notification.connectionGeneration,
            notification.serviceGeneration,
        )
        // A new connection or service generation drops old fragments so they never join a new
        // transfer.
        if (generation != currentGeneration) {
            generation = currentGeneration
            packets.clear()
        }

        val value = notification.value
        if (value.isEmpty()) return raw(notification)
        // Masking reads the byte unsigned, e.g. 0xF0 becomes 240 rather than -16.
        val command = value[0].toInt() and 0xFF
        if (
            command == PracticeTrackingCommand.NO_ACTIVE_SESSION.command ||
            command == PracticeTrackingCommand.RECEIVE_PAUSE_EVENT.command ||
            command == PracticeTrackingCommand.RECEIVE_CONTINUE_EVENT.command ||
            command == PracticeTrackingCommand.RECEIVE_DELETE_SESSION.command
        ) {
            // These commands carry no payload: only [cmd] or [cmd, SINGLE_ID] is accepted, and any
            // other form becomes Raw.
            if (value.size != 1 && (value.size != 2 || (value[1].toInt() and 0xFF) != MultipacketCommand.SINGLE_ID.rawValue)) {
                return raw(notification)
            }
            return WearablePracticeTrackingEvent.Command(
                command,
                currentGeneration.connection,
                currentGeneration.services,
            )
        }
        if (
            command != PracticeTrackingCommand.SYNC_SESSIONS.command &&
            command != PracticeTrackingCommand.RECEIVE_ACTIVE_SESSION_FROM_REQUEST.command &&
            command != PracticeTrackingCommand.RECEIVE_ACTIVE_SESSION_NO_REQUEST.command &&
            command != PracticeTrackingCommand.RECEIVE_END_SESSION.command &&
            command != PracticeTrackingCommand.RECEIVE_EDIT_SESSION.command
        ) {
            return raw(notification)
        }
        // The command byte is dropped; the rest is a multipacket frame led by its id byte.
        return decodeMultipacket(command, value.copyOfRange(1, value.size), currentGeneration, notification)
    }

    private fun decodeMultipacket(
        command: Int,
        frame: ByteArray,
        currentGeneration: Generation,
        notification: BleNotification,
    ): WearablePracticeTrackingEvent? {
        if (frame.isEmpty()) return raw(notification)
        val id = frame[0].toInt() and 0xFF
        if (id == MultipacketCommand.SINGLE_ID.rawValue) {
            // The payload is everything after the id, e.g. [SINGLE_ID, 7, 9] gives [7, 9]; a lone
            // id becomes Raw.
            if (frame.size <= 1) return raw(notification)
            return payload(command, frame.copyOfRange(1, frame.size), currentGeneration)
        }
        if (id == MultipacketCommand.START_ID.rawValue) {
            // Null tells the caller no event is complete yet.
            packets.clear()
            return null
        }
        if (id == MultipacketCommand.CONTINUE_ID.rawValue) {
            // The id and the next two bytes are skipped and only the rest is buffered, so a frame
            // needs at least four bytes.
            if (frame.size <= 3) return raw(notification)
            packets.add(frame.copyOfRange(3, frame.size))
            return null
        }
        if (id == MultipacketCommand.STOP_ID.rawValue) {
            // A stop frame must carry exactly two bytes after the id, which go with the fragments
            // to SbMultipacket; a null result gives Raw, and the buffer is cleared either way.
            if (frame.size != 3) return raw(notification)
            val payload = SbMultipacket.createByteArrayFromPackets(
                packets,
                frame.copyOfRange(1, frame.size),
            )
            packets.clear()
            return payload?.let { payload(command, it, currentGeneration) } ?: raw(notification)
        }
        return raw(notification)
    }

    /**
     * Copying keeps the event from sharing the array with the caller.
     */
    private fun payload(
        command: Int,
        bytes: ByteArray,
        generation: Generation,
    ): WearablePracticeTrackingEvent = WearablePracticeTrackingEvent.Payload(
        command,
        bytes.copyOf(),
        generation.connection,
        generation.services,
    )

    /**
     * Keeps the whole notification value, command byte included.
     */
    private fun raw(notification: BleNotification) = WearablePracticeTrackingEvent.Raw(
        notification.value.copyOf(),
        notification.connectionGeneration,
        notification.serviceGeneration,
    )

    private data class Generation(val connection: Long, val services: Long)

    private companion object {
        // Only these products are decoded; any other gets null from decode.
        val CORE_PRODUCTS = setOf(
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            WearableProduct.SPARK,
        )
    }
}
