package com.fendebex.bluetooth.wearable.practice

import android.app.Application
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.bluetooth.gatt.utils.multipacket.MultipacketCommand
import com.fendebex.bluetooth.gatt.utils.multipacket.SbMultipacket
import com.fendebex.bluetooth.transport.BleNotification
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleWriteType
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The codecs need no app: a plain Application stands in for the manifest's. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WearablePracticeTrackingCodecTest {

    private val product = WearableProduct.CORE_TWO
    private val characteristic = FendebexGattProfile.corePracticeTrackingCharacteristic(product)
    private val session = ByteArray(70) { (it * 7 + 3).toByte() }

    @Test
    fun activeSessionIsSentAsCrcCheckedMultipacketAndTheAnswerIsReassembled() {
        // App -> wearable: the active session goes out as start, continue and stop frames, each
        // led by the command byte, to the practice tracking characteristic with a response.
        val sent = WearablePracticeTrackingCommandCodec.multipacket(
            product,
            WearablePracticeTrackingCommandCodec.Operation.ACTIVE_SESSION,
            session,
        ) as BleResult.Success
        val frames = sent.value.map { it.payloadCopy() }
        assertTrue(sent.value.all { it.characteristic == characteristic && it.writeType == BleWriteType.WITH_RESPONSE })
        assertTrue(frames.all { it[0] == PracticeTrackingCommand.SEND_ACTIVE_SESSION.command.toByte() })
        assertEquals(MultipacketCommand.START_ID.rawValue, frames.first()[1].toInt())
        assertEquals(MultipacketCommand.STOP_ID.rawValue, frames.last()[1].toInt())
        val continued = ArrayList(frames.drop(1).dropLast(1).map { it.copyOfRange(4, it.size) })
        assertArrayEquals(session, SbMultipacket.createByteArrayFromPackets(continued, frames.last().copyOfRange(2, 4)))

        // Wearable -> app: its answer in the same framing comes out as one payload event of the
        // current generations; the frames before the stop frame yield nothing.
        val decoder = WearablePracticeTrackingEventDecoder()
        val answer = answerFrames(PracticeTrackingCommand.RECEIVE_ACTIVE_SESSION_FROM_REQUEST, session)
        val events = answer.map { decoder.decode(product, BleNotification(characteristic, it, 4L, 2L)) }
        assertTrue(events.dropLast(1).all { it == null })
        assertEquals(
            WearablePracticeTrackingEvent.Payload(PracticeTrackingCommand.RECEIVE_ACTIVE_SESSION_FROM_REQUEST.command, session, 4L, 2L),
            events.last(),
        )
    }

    @Test
    fun answerWithABrokenChecksumIsReportedRawAndNotAsAPayload() {
        val decoder = WearablePracticeTrackingEventDecoder()
        val answer = answerFrames(PracticeTrackingCommand.SYNC_SESSIONS, session)
        val stop = answer.last().clone().also { it[3] = (it[3] + 1).toByte() }
        answer.dropLast(1).forEach { assertNull(decoder.decode(product, BleNotification(characteristic, it, 1L, 1L))) }

        val event = decoder.decode(product, BleNotification(characteristic, stop, 1L, 1L))

        assertEquals(WearablePracticeTrackingEvent.Raw(stop, 1L, 1L), event)
        // The fragments were dropped with the broken message: a lone stop frame can't complete it.
        assertEquals(
            WearablePracticeTrackingEvent.Raw(answer.last(), 1L, 1L),
            decoder.decode(product, BleNotification(characteristic, answer.last(), 1L, 1L)),
        )
    }

    private fun answerFrames(command: PracticeTrackingCommand, payload: ByteArray): List<ByteArray> =
        SbMultipacket(payload, command.command.toByte()).packets
}
