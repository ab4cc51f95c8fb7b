package com.fendebex.standins

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.bluetooth.gatt.utils.multipacket.CRC16
import com.fendebex.bluetooth.gatt.utils.multipacket.SbMultipacket
import com.fendebex.bluetooth.wearable.FendebexGattProfile as P
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.CRC32

/**
 * Stands for a Fendebex wearable (Pulse, Core, Core 2, Spark), the device the app pairs with over Bluetooth LE; the
 * wearable itself is not rebuilt. It is a plain GATT peer on Robolectric's Bluetooth shadows (the radio here): a scan
 * finds its advertisement (name, operation service), a connection (`BluetoothDevice.connectGatt`, as Nordic's
 * BleManager and SweetBlue call it) reaches it, service discovery finds the services and characteristics of
 * [com.fendebex.bluetooth.wearable.FendebexGattProfile] for its product (Device Information as the app's
 * DeviceProfileDecoders read it: manufacturer, model P01/P02, x.y.z revisions; Core family: the serial in the
 * advertisement's manufacturer data; Battery, the operation service with settings, system operation, user installation id (ownership / first-use
 * unlock), practice tracking, step counter, notifications and media control, the metronome service with play/pause,
 * configuration (tempo), sync, settings and setlist control; Pulse: its TX/RX pair and its bootloader's DFU service,
 * which takes an image row by row into [pulseRows]). It keeps what is written to each characteristic and answers
 * reads from that; a write to a characteristic that notifies is confirmed by notifying the value kept, once the app has enabled notifications on it. Two channels answer requests: the step counter hands over
 * its [steps] on 0x80 (framed as the app's decoder reads them, CRC16 MODBUS) and clears them on 0x81; practice
 * tracking hands over its recorded [sessions] (ProtoPractice) on 0x80, the [activeSession] on 0x82 (else "no active
 * session"), forgets synced sessions on 0x81, and keeps what the app sends (active session, instruments, streak,
 * pause/continue) in [practiceData]; notifications, media info, play state and rhythm are kept, not echoed. [notify]
 * sends a value from the device side (a button press, a one-byte media command, a session ended) the way the device would. A Core family
 * device pairs when connected and drops the link itself when the app announces a voluntary disconnection. Told to
 * enter its bootloader (system operation 6), it drops the link and its Secure DFU bootloader (service FE59) advertises
 * under its address + 1; the bootloader takes an image (Nordic's Secure DFU objects: select, create, packets, CRC32
 * checksum, execute), keeps it in [image] and restarts into it: the image is the firmware revision it then reports.
 */
class WearableStandIn(
    val product: Product = Product.CORE_TWO,
    val address: String = "C0:FE:DE:00:00:02",
    val name: String = product.displayName,
    firmwareVersion: String = "2.4.0",
) {
    /** [model]: the Model Number a device of the product answers; [serial]: the serial it advertises (Core family:
     *  product letter, variant digit); [protocol]: its Software Revision (the protocol it speaks, at most 4.0.0 / 2.0.0). */
    enum class Product(val displayName: String, val operationService: UUID, val model: String, val serial: String?, val protocol: String) {
        PULSE("Pulse", P.PULSE_SERVICE, "P01", null, "3.0.0"),
        CORE("Core", P.CORE_OPERATION_SERVICE, "P02", "C1A000000001", "2.0.0"),
        CORE_TWO("Core 2", P.CORE_TWO_OPERATION_SERVICE, "P02", "X1A000000002", "2.0.0"),
        SPARK("Spark", P.SPARK_OPERATION_SERVICE, "P02", "S1A000000003", "2.0.0"),
    }

    /** The value each characteristic holds now (what was last written, or what the device starts with). */
    val values = ConcurrentHashMap<UUID, ByteArray>()

    /** Every write the app made, in order. */
    val writes = CopyOnWriteArrayList<Pair<UUID, ByteArray>>()
    /** Step counts the device counted: the hour's start (epoch seconds) to its steps. */
    val steps = sortedMapOf<Long, Long>()

    /** Practice sessions recorded on the device and not yet synced. */
    val sessions = CopyOnWriteArrayList<ProtoPractice.Session>()
    var activeSession: ProtoPractice.Session? = null
    var practicePaused = false

    /** What the app sent over practice tracking, by command (0x83 active session, 0x87 instruments, 0x88 streak). */
    val practiceData = ConcurrentHashMap<Int, ByteArray>()
    private val incoming = mutableListOf<ByteArray>()
    private val notifying = ConcurrentHashMap.newKeySet<UUID>()
    private val links = CopyOnWriteArrayList<Link>()
    private val main = Handler(Looper.getMainLooper())
    private var context: Context? = null

    /** The firmware image the bootloader took, once executed. */
    var image: ByteArray? = null
    private var dfuData = ByteArray(0)
    private var dfuObjectType = 0

    init {
        values[P.MANUFACTURER_NAME_CHARACTERISTIC_UUID] = "Fendebex".toByteArray()
        values[P.MODEL_NUMBER_CHARACTERISTIC_UUID] = product.model.toByteArray()
        values[P.FIRMWARE_REVISION_CHARACTERISTIC_UUID] = firmwareVersion.toByteArray()
        values[P.HARDWARE_REVISION_CHARACTERISTIC_UUID] = "1.0.0".toByteArray()
        values[P.SOFTWARE_REVISION_CHARACTERISTIC_UUID] = product.protocol.toByteArray()
        values[P.BATTERY_LEVEL_CHARACTERISTIC_UUID] = byteArrayOf(85)
        if (product != Product.PULSE) {
            values[P.CORE_CHARGER_STATE_CHARACTERISTIC_UUID] = byteArrayOf(0)
            // device settings: four mask bytes (little-endian, nothing set) and the language byte
            values[P.CORE_SETTINGS_CHARACTERISTIC_UUID] = ByteArray(5)
            // a new device: no owner yet
            values[P.CORE_USER_INSTALLATION_ID_CHARACTERISTIC_UUID] = "DEADBEEF66".toByteArray()
        }
    }

    /** Makes the device present: the adapter is on, the device is known by its address and a scan finds it. */
    fun install(context: Context): BluetoothDevice {
        this.context = context.applicationContext
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
        shadowOf(device).setGattConnectionInterceptor { gatt -> attach(gatt, services()) }
        val record = ScanRecord.parseFromBytes(advertisement())
        adapter.bluetoothLeScanner?.let { shadowOf(it).addScanResult(ScanResult(device, record, -55, 0L)) }
        return device
    }

    /** The device restarts as its bootloader: a device of its own (address + 1) that a scan finds by its DFU service. */
    private fun enterBootloader() {
        val adapter = (context!!.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val last = address.takeLast(2).toInt(16)
        val device = adapter.getRemoteDevice(address.dropLast(2) + "%02X".format((last + 1) % 256))
        shadowOf(device).setName(BOOTLOADER_NAME)
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
        val dfu = service(DFU_SERVICE, PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE or PROPERTY_NOTIFY, DFU_CONTROL_POINT, DFU_PACKET)
        shadowOf(device).setGattConnectionInterceptor { gatt -> attach(gatt, listOf(dfu), bootloader = true) }
        val record = ScanRecord.parseFromBytes(advertisement(DFU_SERVICE, BOOTLOADER_NAME, null))
        adapter.bluetoothLeScanner?.let { shadowOf(it).addScanResult(ScanResult(device, record, -55, 0L)) }
    }

    /** Secure DFU control point: each request is answered 0x60, its op code, 1 (success) and its values. */
    private fun dfu(value: ByteArray): List<ByteArray> {
        val op = value[0]
        fun ok(vararg ints: Int) = listOf(byteArrayOf(0x60, op, 1) + ints.fold(ByteArray(0)) { a, i ->
            a + ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(i).array() })
        return when (op.toInt()) {
            0x06 -> ok(4096, 0, 0).also { dfuData = ByteArray(0) } // select: nothing kept from an earlier transfer
            0x01 -> ok().also { dfuObjectType = value[1].toInt() } // create
            0x03 -> ok(dfuData.size, CRC32().apply { update(dfuData) }.value.toInt()) // checksum
            0x04 -> ok().also { if (dfuObjectType == 2) main.postDelayed({ boot() }, 100) } // execute: the image is complete, the device restarts once it has answered
            0x02 -> ok() // packet receipt notifications
            else -> listOf(byteArrayOf(0x60, op, 2))
        }
    }

    /** Restarts into the image taken: the bootloader's link drops, the device reports the image's revision. */
    private fun boot() {
        image = dfuData
        values[P.FIRMWARE_REVISION_CHARACTERISTIC_UUID] = dfuData.takeWhile { it != 0.toByte() }.toByteArray()
        links.filter { it.gatt.device.address != address }.forEach { it.onConnectionStateChange(it.gatt, 0x13, BluetoothGatt.STATE_DISCONNECTED) }
    }

    /** Sends [value] from the device on [characteristic] (kept as its value), if the app listens to it. */
    fun notify(characteristic: UUID, value: ByteArray) {
        values[characteristic] = value
        if (characteristic in notifying) links.forEach { it.changed(characteristic, value) }
    }

    /** The notifications a write asks for, or null where the device only confirms the value written. */
    private fun answer(characteristic: UUID, value: ByteArray): List<ByteArray>? = when {
        value.isEmpty() -> null
        characteristic == P.CORE_TWO_STEP_COUNTER_CHARACTERISTIC_UUID -> when (value[0].toInt() and 0xFF) {
            0x80 -> stepFrames()
            0x81 -> emptyList<ByteArray>().also { synchronized(steps) { steps.clear() } }
            else -> emptyList()
        }
        characteristic == P.CORE_PRACTICE_TRACKING_CHARACTERISTIC_UUID -> practice(value)
        characteristic == DFU_CONTROL_POINT -> dfu(value)
        characteristic == DFU_PACKET -> emptyList<ByteArray>().also { dfuData += value }
        characteristic == PULSE_DFU_CHARACTERISTIC -> pulseBootloader(value)
        // the phone's notifications and media info are shown, not confirmed; the device sends media commands itself, and
        // its play/pause and rhythm only when changed on the device (the app confirms a rhythm the device sends)
        characteristic == P.CORE_METRONOME_PLAY_PAUSE_CHARACTERISTIC_UUID ||
            characteristic == P.CORE_METRONOME_CONFIGURATION_CHARACTERISTIC_UUID ||
            characteristic == P.CORE_ANDROID_NOTIFICATION_CHARACTERISTIC_UUID ||
            characteristic == P.CORE_ANDROID_MEDIA_CONTROL_CHARACTERISTIC_UUID -> emptyList()
        else -> null
    }

    /** The Pulse bootloader's flash: (array id, row number) to the data programmed there. */
    val pulseRows = ConcurrentHashMap<Pair<Int, Int>, ByteArray>()
    /** The silicon id and revision the Pulse bootloader reports; a Pulse image (.cyacd) names them in its header. */
    var pulseSiliconId = 0x1E9602AA
    var pulseSiliconRev = 0
    private var pulseRowData = ByteArray(0)

    /** The Pulse bootloader (Cypress) on the Pulse DFU characteristic: a command is 01, command, length (low byte
     *  first), data, checksum, 17; each is answered the same way with status 0 in the command's place. */
    private fun pulseBootloader(value: ByteArray): List<ByteArray> {
        val data = value.copyOfRange(4, 4 + ((value[2].toInt() and 0xFF) or ((value[3].toInt() and 0xFF) shl 8)))
        fun reply(vararg bytes: Int): List<ByteArray> {
            val packet = byteArrayOf(1, 0, bytes.size.toByte(), 0) + bytes.map { it.toByte() }
            val sum = -packet.sumOf { it.toInt() and 0xFF } and 0xFFFF
            return listOf(packet + byteArrayOf(sum.toByte(), (sum shr 8).toByte(), 0x17))
        }
        fun row() = (data[0].toInt() and 0xFF) to ((data[1].toInt() and 0xFF) or ((data[2].toInt() and 0xFF) shl 8))
        val id = pulseSiliconId
        return when (value[1].toInt()) {
            // enter: silicon id (low byte first), revision, bootloader version
            0x38 -> reply(id and 0xFF, (id shr 8) and 0xFF, (id shr 16) and 0xFF, id ushr 24, pulseSiliconRev, 0, 0, 1)
            0x32 -> reply(0, 0, PULSE_LAST_ROW and 0xFF, PULSE_LAST_ROW shr 8) // flash size: rows 0 to the last
            0x37 -> reply().also { pulseRowData += data } // the first part of a row
            0x39 -> reply().also { pulseRows[row()] = pulseRowData + data.copyOfRange(3, data.size); pulseRowData = ByteArray(0) }
            0x3A -> reply(-(pulseRows[row()]?.sumOf { it.toInt() and 0xFF } ?: 0) and 0xFF) // verify row: its checksum
            0x31 -> reply(if (pulseApplicationValid()) 1 else 0) // verify application checksum
            0x3B -> emptyList() // exit: the device starts the application
            else -> listOf(byteArrayOf(1, 0x0B, 0, 0, -12, -1, 0x17)) // unknown command
        }
    }

    /** How a Cypress bootloader checks its application: the metadata (the last 64 bytes of the flash's last row) holds
     *  the application's checksum (+0) and length (+9, low byte first); the application's bytes (the rows below, in
     *  order) summed with the checksum give 0 (8 bits), and they are not all erased (0 or FF). The .cyacd header's
     *  checksum type is that of the packets (sum or CRC-16), not this one. */
    private fun pulseApplicationValid(): Boolean {
        val metadata = pulseRows[0 to PULSE_LAST_ROW]?.takeLast(64) ?: return false
        val length = ByteBuffer.wrap(metadata.subList(9, 13).toByteArray()).order(ByteOrder.LITTLE_ENDIAN).int
        val application = pulseRows.filterKeys { it.second < PULSE_LAST_ROW }.toSortedMap(compareBy({ it.first }, { it.second }))
            .values.flatMap { it.asList() }.take(length)
        return application.any { it != 0.toByte() && it != (-1).toByte() } && (application.sum() + metadata[0]) and 0xFF == 0
    }

    private fun stepFrames(): List<ByteArray> {
        val records = ByteBuffer.allocate(synchronized(steps) { steps.size } * 8).order(ByteOrder.LITTLE_ENDIAN)
        synchronized(steps) { steps.forEach { (start, count) -> records.putInt(start.toInt()).putInt(count.toInt()) } }
        val payload = records.array()
        if (payload.size <= 32) return listOf(byteArrayOf(1, 3) + payload)
        val crc = CRC16.MODBUS(payload, 0, payload.size)
        val chunks = payload.toList().chunked(32).mapIndexed { i, chunk ->
            byteArrayOf(1, 1, ((i + 1) shr 8).toByte(), (i + 1).toByte()) + chunk.toByteArray()
        }
        return listOf(byteArrayOf(1, 0, (payload.size shr 8).toByte(), payload.size.toByte())) + chunks +
            listOf(byteArrayOf(1, 2, (crc shr 8).toByte(), crc.toByte()))
    }

    private fun practice(value: ByteArray): List<ByteArray> {
        val command = value[0].toInt() and 0xFF
        fun frames(answer: Int, payload: ByteArray) = SbMultipacket(payload, answer.toByte()).packets
        return when (command) {
            0x80 -> if (sessions.isEmpty()) listOf(byteArrayOf(0x09)) else frames(0x01, ProtoPractice(sessions.toList()).encode())
            0x81 -> emptyList<ByteArray>().also { sessions.clear() }
            0x82 -> activeSession?.let { frames(0x02, it.encode()) } ?: listOf(byteArrayOf(0x09))
            0x84 -> emptyList<ByteArray>().also { activeSession = null }
            0x85, 0x86 -> emptyList<ByteArray>().also { practicePaused = command == 0x85 }
            else -> {
                val data = when (value.getOrNull(1)?.toInt()) {
                    3 -> value.copyOfRange(2, value.size)
                    0 -> null.also { incoming.clear() }
                    1 -> null.also { incoming += value.copyOfRange(4, value.size) }
                    2 -> incoming.flatMap { it.toList() }.toByteArray().also { incoming.clear() }
                    else -> null
                }
                if (data != null) {
                    practiceData[command] = data
                    if (command == 0x83) activeSession = runCatching { ProtoPractice.Session.ADAPTER.decode(data) }.getOrNull()
                }
                emptyList()
            }
        }
    }

    private fun advertisement(service: UUID = product.operationService, name: String = this.name, serialNumber: String? = product.serial): ByteArray {
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(service.leastSignificantBits).putLong(service.mostSignificantBits).array()
        val n = name.toByteArray()
        // Core family: manufacturer data (company id 0xFFFF) with the serial in bytes 4..15 after 4 zero bytes
        val serial = serialNumber?.let { ByteArray(4) + it.toByteArray() } ?: ByteArray(0)
        val manufacturer = if (serial.isEmpty()) serial else byteArrayOf((serial.size + 3).toByte(), 0xFF.toByte(), -1, -1) + serial
        return byteArrayOf(2, 0x01, 0x06, 17, 0x07) + uuid + byteArrayOf((n.size + 1).toByte(), 0x09) + n + manufacturer
    }

    private fun services(): List<BluetoothGattService> {
        val rw = PROPERTY_READ or PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE
        val rwn = rw or PROPERTY_NOTIFY
        val info = service(P.DEVICE_INFORMATION_SERVICE, PROPERTY_READ, P.MANUFACTURER_NAME_CHARACTERISTIC_UUID,
            P.MODEL_NUMBER_CHARACTERISTIC_UUID, P.FIRMWARE_REVISION_CHARACTERISTIC_UUID,
            P.HARDWARE_REVISION_CHARACTERISTIC_UUID, P.SOFTWARE_REVISION_CHARACTERISTIC_UUID)
        val battery = service(P.BATTERY_SERVICE, PROPERTY_READ or PROPERTY_NOTIFY, P.BATTERY_LEVEL_CHARACTERISTIC_UUID)
        if (product == Product.PULSE) {
            // commands are written to RX, the device answers on TX
            val pulse = service(P.PULSE_SERVICE, PROPERTY_READ or PROPERTY_NOTIFY, P.PULSE_TX_CHARACTERISTIC)
            service(P.PULSE_SERVICE, rw, P.PULSE_RX_CHARACTERISTIC).characteristics.forEach(pulse::addCharacteristic)
            return listOf(info, battery, pulse, service(P.PULSE_DFU_SERVICE, rwn, PULSE_DFU_CHARACTERISTIC))
        }
        val operation = service(product.operationService, rwn, P.CORE_SETTINGS_CHARACTERISTIC_UUID,
            P.CORE_SYSTEM_OPERATION_CHARACTERISTIC_UUID, P.CORE_ADVERTISEMENT_COLOR_CHARACTERISTIC_UUID,
            P.CORE_MULTILINK_AWARENESS_CHARACTERISTIC_UUID, P.CORE_CHARGER_STATE_CHARACTERISTIC_UUID,
            P.CORE_USER_INSTALLATION_ID_CHARACTERISTIC_UUID, P.CORE_PRACTICE_TRACKING_CHARACTERISTIC_UUID,
            P.CORE_ANDROID_NOTIFICATION_CHARACTERISTIC_UUID, P.CORE_ANDROID_MEDIA_CONTROL_CHARACTERISTIC_UUID,
            P.CORE_TWO_STEP_COUNTER_CHARACTERISTIC_UUID, UI_NAVIGATION, TIME_SETTING, DEVICE_NAME, APP_DOCK)
        val metronome = service(P.CORE_METRONOME_SERVICE, rwn, P.CORE_METRONOME_PLAY_PAUSE_CHARACTERISTIC_UUID,
            P.CORE_METRONOME_CONFIGURATION_CHARACTERISTIC_UUID, P.CORE_METRONOME_SYNC_CHARACTERISTIC_UUID,
            P.CORE_METRONOME_SETTINGS_CHARACTERISTIC_UUID, P.CORE_METRONOME_SETLIST_CONTROL_CHARACTERISTIC_UUID,
            P.CORE_LED_AND_HAPTIC_EFFECT_PREVIEW_CHARACTERISTIC_UUID)
        return listOf(info, battery, operation, metronome)
    }

    private fun service(uuid: UUID, properties: Int, vararg characteristics: UUID) =
        BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            characteristics.forEach { c ->
                val permissions = BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
                // practice tracking answers by indication
                val own = if (c == P.CORE_PRACTICE_TRACKING_CHARACTERISTIC_UUID) properties or PROPERTY_INDICATE else properties
                addCharacteristic(BluetoothGattCharacteristic(c, own, permissions).apply {
                    // the radio (ShadowBluetoothGatt) answers a read only when the characteristic holds a value
                    @Suppress("DEPRECATION") value = values[c] ?: ByteArray(0)
                    if (properties and PROPERTY_NOTIFY != 0) {
                        addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
                    }
                })
            }
        }

    /** Joins a new connection: its discovery finds our services, and the app's callback is answered from our state. */
    private fun attach(gatt: BluetoothGatt, services: List<BluetoothGattService>, bootloader: Boolean = false) {
        val shadow = shadowOf(gatt)
        services.forEach { s ->
            shadow.addDiscoverableService(s)
            s.characteristics.filter { it.properties and PROPERTY_NOTIFY != 0 }.forEach(shadow::allowCharacteristicNotification)
        }
        // a Core family device asks for pairing (just works) as soon as it is connected, as its characteristics need it
        if (product != Product.PULSE && !bootloader && gatt.device.bondState != BluetoothDevice.BOND_BONDED) {
            listOf(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED).forEach { state ->
                shadowOf(gatt.device).setBondState(state)
                context?.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, gatt.device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state))
            }
        }
        val link = Link(gatt, shadow.gattCallback)
        links += link
        shadow.setGattCallback(link)
        main.post { gatt.connect() }
    }

    private inner class Link(val gatt: BluetoothGatt, val app: BluetoothGattCallback) : BluetoothGattCallback() {
        fun changed(uuid: UUID, value: ByteArray) {
            val characteristic = gatt.services.flatMap { it.characteristics }.firstOrNull { it.uuid == uuid } ?: return
            main.post {
                @Suppress("DEPRECATION") characteristic.value = value
                app.onCharacteristicChanged(gatt, characteristic, value)
            }
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) links.remove(this)
            app.onConnectionStateChange(gatt, status, newState)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

        @Suppress("DEPRECATION")
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val value = characteristic.value ?: ByteArray(0)
            writes += characteristic.uuid to value
            values[characteristic.uuid] = value
            app.onCharacteristicWrite(gatt, characteristic, status)
            // a voluntary disconnection (system operation 8) ends the link from the device's side a moment after it answered,
            // unless the app has closed it first, as does entering the bootloader (6), after which the bootloader advertises
            if (characteristic.uuid == P.CORE_SYSTEM_OPERATION_CHARACTERISTIC_UUID && value.size == 1 && value[0].toInt() in listOf(6, 8)) {
                main.postDelayed({ if (this in links) onConnectionStateChange(gatt, 0x13, BluetoothGatt.STATE_DISCONNECTED) }, 100)
                if (value[0].toInt() == 6) main.post { enterBootloader() }
            }
            val answers = answer(characteristic.uuid, value)
            when {
                answers != null -> answers.forEach { notify(characteristic.uuid, it) }
                characteristic.properties and PROPERTY_NOTIFY != 0 -> notify(characteristic.uuid, value)
            }
        }

        @Suppress("DEPRECATION")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            val kept = values[characteristic.uuid] ?: ByteArray(0)
            characteristic.value = kept
            app.onCharacteristicRead(gatt, characteristic, kept, status)
        }

        @Suppress("DEPRECATION")
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            val on = descriptor.value?.let { it.isNotEmpty() && it[0].toInt() != 0 } ?: false
            if (on) notifying += descriptor.characteristic.uuid else notifying -= descriptor.characteristic.uuid
            app.onDescriptorWrite(gatt, descriptor, status)
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(gatt, mtu, status)
        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) = app.onReadRemoteRssi(gatt, rssi, status)
        override fun onPhyRead(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) = app.onPhyRead(gatt, txPhy, rxPhy, status)
        override fun onPhyUpdate(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) = app.onPhyUpdate(gatt, txPhy, rxPhy, status)
        override fun onReliableWriteCompleted(gatt: BluetoothGatt, status: Int) = app.onReliableWriteCompleted(gatt, status)
        override fun onServiceChanged(gatt: BluetoothGatt) = app.onServiceChanged(gatt)
        override fun onConnectionUpdated(gatt: BluetoothGatt, interval: Int, latency: Int, timeout: Int, status: Int) =
            app.onConnectionUpdated(gatt, interval, latency, timeout, status)
    }

    private companion object {
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")
        val UI_NAVIGATION: UUID = UUID.fromString("F88E020C-7D7A-4745-8351-D5A32EA27B31")
        // the operation service's clock, name and App Dock (the app's settings routes name them)
        val TIME_SETTING: UUID = UUID.fromString("6D869FA1-F69C-418E-9988-E7352744BDA0")
        val DEVICE_NAME: UUID = UUID.fromString("7157F0E4-95FF-443F-B32C-DB8816C2D2FC")
        val APP_DOCK: UUID = UUID.fromString("FB130939-37B6-5621-4505-D6712D52F13E")
        // Nordic's Secure DFU bootloader: its service, control point and packet characteristics
        val DFU_SERVICE: UUID = UUID.fromString("0000FE59-0000-1000-8000-00805F9B34FB")
        val DFU_CONTROL_POINT: UUID = UUID.fromString("8EC90001-F315-4F60-9FB8-838830DAEA50")
        val DFU_PACKET: UUID = UUID.fromString("8EC90002-F315-4F60-9FB8-838830DAEA50")
        const val BOOTLOADER_NAME = "Fendebex Update"
        // the Pulse bootloader's command characteristic, in the Pulse DFU service
        val PULSE_DFU_CHARACTERISTIC: UUID = UUID.fromString("00060001-F8CE-11E4-ABF4-0002A5D5C51B")
        // the Pulse's flash: rows 0 to 511 of array 0, the last holding the application's metadata
        const val PULSE_LAST_ROW = 0x1FF
    }
}
