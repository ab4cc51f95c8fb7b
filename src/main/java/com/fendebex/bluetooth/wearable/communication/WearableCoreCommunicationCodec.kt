/*
 * Turns notification and media updates into lists of packets sized for a 32-byte link. Encoded
 * payloads go through encodeMultipacket, which emits one SINGLE packet when the payload fits.
 * Otherwise it emits a START packet with the chunk count, numbered CONTINUE packets, and a STOP
 * packet with a CRC16 MODBUS over the whole payload. Media info adds a one-byte prefix to every
 * packet, while availability and volume go out as short raw packets without framing.
 */
package com.fendebex.bluetooth.wearable.communication

import com.fendebex.bluetooth.gatt.pojos.SbPushNotificationData
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoMediaInfo
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoNotification
import com.fendebex.bluetooth.gatt.utils.multipacket.CRC16
import com.fendebex.bluetooth.gatt.utils.multipacket.MultipacketCommand

internal object WearableCoreCommunicationCodec {
    private const val CORE_MTU = 32
    private const val PACKET_HEADER_SIZE = 3
    private const val PREFIX_SIZE = 1

    fun notificationPosted(data: SbPushNotificationData): List<ByteArray> =
        encodeMultipacket(data.toAddOrUpdateByteArray())

    fun notificationRemoved(statusBarNotificationId: Int): List<ByteArray> =
        encodeMultipacket(
            ProtoNotification(
                operation = ProtoNotification.PNOperation.REMOVE,
                uid = statusBarNotificationId,
            ).encode(),
        )

    fun notificationsRemovedAll(): List<ByteArray> =
        encodeMultipacket(ProtoNotification(operation = ProtoNotification.PNOperation.REMOVE_ALL).encode())

    fun mediaInfo(info: ProtoMediaInfo): List<ByteArray> =
        encodeMultipacket(info.encode(), prefix = 0xca.toByte())

    fun mediaAvailability(available: Boolean): List<ByteArray> =
        listOf(byteArrayOf(if (available) 0xcb.toByte() else 0xcc.toByte()))

    /**
     * Only the low 8 bits of volume are sent, so 300 goes out as 44.
     */
    fun mediaVolume(volume: Int): List<ByteArray> =
        listOf(byteArrayOf(0xcd.toByte(), volume.toByte()))

    private fun encodeMultipacket(
        data: ByteArray,
        prefix: Byte? = null,
    ): List<ByteArray> {
        // An empty payload yields no packets at all, so nothing is sent.
        if (data.isEmpty()) return emptyList()
        val prefixSize = if (prefix == null) 0 else PREFIX_SIZE
        // A CONTINUE packet holds a 3-byte header, the optional prefix and up to 29 payload bytes
        // (28 with a prefix), filling the 32-byte MTU.
        val startArgumentSize = CORE_MTU - PACKET_HEADER_SIZE - prefixSize
        val singleSize = CORE_MTU - 1 - prefixSize
        // Without a prefix, a 30-byte payload goes out as one 31-byte packet, while 31 bytes split
        // into chunks of 29 and 2.
        if (data.size < singleSize) {
            return listOf(withPrefix(byteArrayOf(MultipacketCommand.SINGLE_ID.rawValue.toByte()) + data, prefix))
        }

        val chunks = data.asList()
            .chunked(startArgumentSize)
            .map { it.toByteArray() }
        // The chunk count, packet numbers and CRC are each written big-endian as two bytes.
        val startCount = chunks.size.toShort()
        val start = withPrefix(
            byteArrayOf(
                MultipacketCommand.START_ID.rawValue.toByte(),
                startCount.highByte(),
                startCount.lowByte(),
            ),
            prefix,
        )
        val continues =
            chunks.mapIndexed { index, chunk ->
                val packetNumber = (index + 1).toShort()
                withPrefix(
                    byteArrayOf(
                        MultipacketCommand.CONTINUE_ID.rawValue.toByte(),
                        packetNumber.highByte(),
                        packetNumber.lowByte(),
                    ) + chunk,
                    prefix,
                )
            }
        val crc = CRC16.MODBUS(data, 0, data.size).toShort()
        val stop =
            withPrefix(
                byteArrayOf(
                    MultipacketCommand.STOP_ID.rawValue.toByte(),
                    crc.highByte(),
                    crc.lowByte(),
                ),
                prefix,
            )
        return listOf(start) + continues + stop
    }

    private fun withPrefix(packet: ByteArray, prefix: Byte?): ByteArray =
        if (prefix == null) {
            packet
        } else {
            byteArrayOf(prefix) + packet
        }

    private fun Short.highByte(): Byte = ((toInt() ushr 8) and 0xff).toByte()

    private fun Short.lowByte(): Byte = (toInt() and 0xff).toByte()
}
