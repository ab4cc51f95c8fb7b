/*
 * Adapts a single-device BleManager so the rest of the transport can build GATT requests, look up
 * discovered characteristics and follow connection and bonding events through one Listener.
 * newConnectRequest stores the bond-before-discovery option, and getServiceDiscoveryDelay reads it
 * when discovery is about to start. isRequiredServiceSupported then rebuilds the characteristic
 * map and service UUID set that the lookup, snapshot and diagnostic methods read. Value callbacks
 * are tracked per key so they can be replaced, and they are dropped when services are invalidated
 * or the client is disposed. After dispose the listener is cleared and attachListener refuses a
 * new one.
 */
package com.fendebex.bluetooth.transport.nordic

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import com.fendebex.bluetooth.transport.BleBondState
import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleConnectionOptions
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleLogEvent
import com.fendebex.bluetooth.transport.BleLogLevel
import com.fendebex.bluetooth.transport.BleSubscriptionType
import com.fendebex.bluetooth.transport.BleWriteType
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.ConnectRequest
import no.nordicsemi.android.ble.ConnectionPriorityRequest
import no.nordicsemi.android.ble.DisconnectRequest
import no.nordicsemi.android.ble.MtuRequest
import no.nordicsemi.android.ble.ReadRequest
import no.nordicsemi.android.ble.Request
import no.nordicsemi.android.ble.WriteRequest
import no.nordicsemi.android.ble.observer.BondingObserver
import no.nordicsemi.android.ble.observer.ConnectionObserver
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Wraps Nordic's [BleManager] for a single peripheral, tracking discovered
 * services, characteristics and registered value callbacks, and forwarding
 * connection and bonding events to an attached [Listener].
 */
internal class NordicPeripheralClient(
    context: Context,
    private val targetDevice: BluetoothDevice,
    private val identityAddress: String,
    private val eventLogger: BleEventLogger,
) :
    BleManager(context.applicationContext),
    ConnectionObserver,
    BondingObserver {

    /**
     * Every event this client sends to eventLogger, from log and from logPreDiscoveryBond, carries
     * this source tag.
     */
    private companion object {
        internal const val LOG_SOURCE = "nordic_ble"
    }

    /**
     * Receives the connection, bonding and service-invalidation events forwarded below, without
     * the BluetoothDevice argument, since the client only ever serves targetDevice.
     */
    interface Listener {
        fun onDeviceConnecting()
        fun onDeviceConnected()
        fun onDeviceFailedToConnect(reason: Int)
        fun onDeviceReady()
        fun onDeviceDisconnecting()
        fun onDeviceDisconnected(reason: Int)
        fun onBondingRequired()
        fun onBonded()
        fun onBondingFailed()
        fun onServicesInvalidated()
    }

    /**
     * Remembers which native characteristic and subscription kind a callback was set on, so
     * removeValueCallback can call the matching remove method.
     */
    private data class CallbackRegistration(
        val characteristic: BluetoothGattCharacteristic,
        val type: BleSubscriptionType,
    )

    /**
     * Null before attachListener and after dispose; every forwarder uses a safe call, so events
     * arriving then are dropped.
     */
    @Volatile
    private var listener: Listener? = null

    /**
     * Overwritten from the options by each newConnectRequest, and read once service discovery is
     * about to start.
     */
    @Volatile
    private var bondBeforeServiceDiscovery = false

    /**
     * True when the last pre-discovery pass joined a bond already in progress or asked for a new
     * one; reset at the start of every getServiceDiscoveryDelay call.
     */
    @Volatile
    var preDiscoveryBondAttempted = false
        private set

    /**
     * Set when createBond was refused or threw, or when onBondingFailed arrives after an attempt
     * was recorded.
     */
    @Volatile
    var preDiscoveryBondFailed = false
        private set

    /**
     * Keyed by service UUID plus characteristic UUID, so the same characteristic UUID under two
     * services yields two entries.
     */
    private val characteristics =
        ConcurrentHashMap<BleCharacteristic, BluetoothGattCharacteristic>()
    /**
     * Holds at most one registration per key, because registerValueCallback removes any earlier
     * one first.
     */
    private val callbackRegistrations =
        ConcurrentHashMap<BleCharacteristic, CallbackRegistration>()
    /**
     * Makes dispose run once, and stops attachListener and new pre-discovery bonds afterwards.
     */
    private val disposed = AtomicBoolean(false)
    /**
     * Always replaced as a whole unmodifiable set rather than mutated, so readers get a consistent
     * snapshot.
     */
    private val discoveredServiceUuids = AtomicReference<Set<UUID>>(emptySet())

    /**
     * Registers this instance as its own observer so the overrides below receive the library's
     * connection and bonding events.
     */
    init {
        setConnectionObserver(this)
        setBondingObserver(this)
    }

    // Optionally starts or joins bonding before service discovery begins.
    override fun getServiceDiscoveryDelay(bonded: Boolean): Int {
        // Cleared first so results from an earlier connection attempt cannot carry into this one.
        preDiscoveryBondAttempted = false
        preDiscoveryBondFailed = false
        if (bondBeforeServiceDiscovery && !disposed.get()) {
            // Bonded needs nothing, bonding in progress is joined without a second request, and
            // only NOT_BONDED issues createBond.
            when (currentBondState()) {
                BleBondState.BONDED -> Unit
                BleBondState.BONDING -> {
                    preDiscoveryBondAttempted = true
                    logPreDiscoveryBond("pre_discovery_bond_joined")
                }

                BleBondState.NOT_BONDED -> {
                    preDiscoveryBondAttempted = true
                    preDiscoveryBondFailed =
                        try {
                            logPreDiscoveryBond("pre_discovery_bond_requested")
                            // Counts as failed only when createBond returns false and the device
                            // is still NOT_BONDED; a false return while the state has moved to
                            // bonding or bonded is treated as success.
                            !targetDevice.createBond() &&
                                currentBondState() == BleBondState.NOT_BONDED
                        } catch (_: SecurityException) {
                            // A SecurityException from the platform call is treated as a rejected
                            // bond.
                            true
                        }
                }
            }
        }
        // Logs the rejection that was just decided above; a later failure reported through
        // onBondingFailed sets the flag without logging here.
        if (preDiscoveryBondFailed) {
            logPreDiscoveryBond("pre_discovery_bond_rejected")
        }
        // The delay value itself comes from the base class; this override only adds the bonding
        // side effect.
        return super.getServiceDiscoveryDelay(bonded)
    }

    override fun initialize() = Unit

    /**
     * Clears both caches first so characteristics from an earlier discovery do not survive;
     * putIfAbsent keeps the first instance when a service and characteristic UUID pair repeats.
     */
    override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
        characteristics.clear()
        discoveredServiceUuids.set(emptySet())
        val discoveredServices = linkedSetOf<UUID>()
        for (service in gatt.services) {
            discoveredServices.add(service.uuid)
            for (characteristic in service.characteristics) {
                characteristics.putIfAbsent(
                    BleCharacteristic(service.uuid, characteristic.uuid),
                    characteristic,
                )
            }
        }
        discoveredServiceUuids.set(Collections.unmodifiableSet(discoveredServices))
        // True when at least one primary service is in NORMAL_CONNECTION_SERVICE_UUIDS; secondary
        // services still fill the caches but cannot satisfy this check.
        return gatt.services.any { service ->
            service.type == BluetoothGattService.SERVICE_TYPE_PRIMARY &&
                service.uuid in FendebexGattProfile.NORMAL_CONNECTION_SERVICE_UUIDS
        }
    }

    /**
     * The ConnectionObserver overload below does nothing, so readiness reaches the listener only
     * through this method.
     */
    override fun onDeviceReady() {
        listener?.onDeviceReady()
    }

    override fun onDeviceReady(device: BluetoothDevice) = Unit

    override fun onServicesInvalidated() {
        // Callbacks go first because they are tied to the old characteristic objects that the
        // following lines discard.
        clearCallbackRegistrations()
        characteristics.clear()
        discoveredServiceUuids.set(emptySet())
        listener?.onServicesInvalidated()
    }

    fun attachListener(listener: Listener) {
        check(!disposed.get()) { "Cannot attach a listener to a disposed Nordic client." }
        this.listener = listener
    }

    /**
     * Only the priority and the message length are logged, never the text; runCatching keeps a
     * failing logger from throwing back into the library.
     */
    override fun log(priority: Int, message: String) {
        runCatching {
            eventLogger.log(
                BleLogEvent(
                    level = priority.toBleLogLevel(),
                    source = LOG_SOURCE,
                    event = "sdk_log",
                    identityAddress = identityAddress,
                    attributes = mapOf(
                        "priority" to priority.toString(),
                        "message_length" to message.length.toString(),
                    ),
                ),
            )
        }
    }

    fun newConnectRequest(
        options: BleConnectionOptions,
        useNativeRetries: Boolean,
    ): ConnectRequest {
        // Stored before the request is built so the later discovery hook sees this connection's
        // setting.
        bondBeforeServiceDiscovery = options.bondBeforeServiceDiscovery
        return connect(targetDevice)
            .useAutoConnect(options.autoConnect)
            .timeout(options.timeoutMillis)
            .also { request ->
                if (useNativeRetries) {
                    // The delay is clamped to Int range, so 5_000_000_000 ms becomes
                    // 2_147_483_647; without native retries no retry is set on the request.
                    request.retry(
                        options.retryPolicy.retryCount,
                        options.retryPolicy.delayMillis
                            .coerceAtMost(Int.MAX_VALUE.toLong())
                            .toInt(),
                    )
                }
            }
    }

    fun newDisconnectRequest(timeoutMillis: Long): DisconnectRequest =
        disconnect().timeout(timeoutMillis)

    fun newBondRequest(): Request = createBondInsecure()

    fun newRemoveBondRequest(): Request = removeBond()

    fun newRefreshGattCacheRequest(): Request = refreshDeviceCache()

    fun newMtuRequest(mtu: Int): MtuRequest = requestMtu(mtu)

    fun currentMtu(): Int = mtu

    /**
     * A connectionState other than 0, which is BluetoothProfile.STATE_DISCONNECTED, lets a
     * connecting or disconnecting session count as active.
     */
    fun hasActiveConnectionSession(): Boolean = isConnected || connectionState != 0

    fun newConnectionPriorityRequest(priority: Int): ConnectionPriorityRequest =
        requestConnectionPriority(priority)

    fun newReadRequest(
        characteristic: BluetoothGattCharacteristic,
        timeoutMillis: Long,
    ): ReadRequest = readCharacteristic(characteristic)

    fun newWriteRequest(
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray,
        writeType: BleWriteType,
        timeoutMillis: Long,
    ): WriteRequest {
        // Maps the transport write type onto the platform constants; the two cases cover both enum
        // values.
        val nordicWriteType =
            when (writeType) {
                BleWriteType.WITH_RESPONSE ->
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT

                BleWriteType.WITHOUT_RESPONSE ->
                    BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            }
        // The payload is copied so the caller changing its array afterwards cannot alter the
        // queued bytes.
        return writeCharacteristic(characteristic, value.copyOf(), nordicWriteType)
    }

    /**
     * Chooses among the four enable/disable requests from the subscription kind and the enabled
     * flag.
     */
    fun newSubscriptionRequest(
        characteristic: BluetoothGattCharacteristic,
        type: BleSubscriptionType,
        enabled: Boolean,
        timeoutMillis: Long,
    ): WriteRequest =
        when (type) {
            BleSubscriptionType.NOTIFICATION -> {
                if (enabled) {
                    enableNotifications(characteristic)
                } else {
                    disableNotifications(characteristic)
                }
            }

            BleSubscriptionType.INDICATION -> {
                if (enabled) {
                    enableIndications(characteristic)
                } else {
                    disableIndications(characteristic)
                }
            }
        }

    fun findCharacteristic(
        characteristic: BleCharacteristic,
    ): BluetoothGattCharacteristic? = characteristics[characteristic]

    fun hasService(serviceUuid: UUID): Boolean =
        serviceUuid in discoveredServiceUuids.get()

    fun currentBondState(): BleBondState =
        when (targetDevice.bondState) {
            BluetoothDevice.BOND_BONDED -> BleBondState.BONDED
            BluetoothDevice.BOND_BONDING -> BleBondState.BONDING
            else -> BleBondState.NOT_BONDED
        }

    fun discoveredServiceUuidsSnapshot(): Set<UUID> = discoveredServiceUuids.get()

    /**
     * Derived from the characteristic map keys, so it is empty before discovery or after
     * invalidation.
     */
    fun discoveredCharacteristicUuidsSnapshot(serviceUuid: UUID): Set<UUID> =
        characteristics.keys
            .asSequence()
            .filter { key -> key.serviceUuid == serviceUuid }
            .map { key -> key.characteristicUuid }
            .toSet()

    /**
     * The properties bitmask is printed in upper-case hex, so READ (2) plus NOTIFY (16) gives
     * "0x12"; UUID lists are sorted and comma-joined, and are empty strings when nothing was
     * found.
     */
    fun characteristicDiagnostics(
        key: BleCharacteristic,
        characteristic: BluetoothGattCharacteristic,
    ): Map<String, String> =
        mapOf(
            "service_uuid" to key.serviceUuid.toString(),
            "requested_characteristic_uuid" to key.characteristicUuid.toString(),
            "discovered_characteristic_uuids" to
                discoveredCharacteristicUuidsSnapshot(key.serviceUuid)
                    .sortedBy(UUID::toString)
                    .joinToString(",", transform = UUID::toString),
            "android_characteristic_properties" to
                "0x${characteristic.properties.toString(16).uppercase()}",
            "android_descriptor_uuids" to
                characteristic.descriptors
                    .sortedBy { descriptor -> descriptor.uuid.toString() }
                    .joinToString(",") { descriptor -> descriptor.uuid.toString() },
        )

    /**
     * Falls back to INDICATION only when NOTIFICATION was asked for and the characteristic lacks
     * NOTIFY but has INDICATE; properties 0x20 give INDICATION, 0x30 keep NOTIFICATION, and an
     * unknown key keeps the request.
     */
    fun effectiveSubscriptionType(
        key: BleCharacteristic,
        requested: BleSubscriptionType,
    ): BleSubscriptionType {
        if (requested != BleSubscriptionType.NOTIFICATION) {
            return requested
        }

        val nativeCharacteristic = findCharacteristic(key) ?: return requested
        val supportsNotifications =
            (nativeCharacteristic.properties and
                BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
        val supportsIndications =
            (nativeCharacteristic.properties and
                BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
        return if (!supportsNotifications && supportsIndications) {
            BleSubscriptionType.INDICATION
        } else {
            requested
        }
    }

    fun registerValueCallback(
        key: BleCharacteristic,
        characteristic: BluetoothGattCharacteristic,
        type: BleSubscriptionType,
        onValueChanged: (ByteArray) -> Unit,
    ) {
        // The old callback is removed first so a key never has two callbacks live at once.
        removeValueCallback(key)
        when (type) {
            BleSubscriptionType.NOTIFICATION -> setNotificationCallback(characteristic)
            BleSubscriptionType.INDICATION -> setIndicationCallback(characteristic)
        }.with { _, data ->
            onValueChanged(data.value?.copyOf() ?: byteArrayOf())
        }
        // Registration is recorded after the callback is set, so a later remove or clear can undo
        // it.
        callbackRegistrations[key] = CallbackRegistration(characteristic, type)
    }

    /**
     * Does nothing when no callback is registered for the key.
     */
    fun removeValueCallback(key: BleCharacteristic) {
        val registration = callbackRegistrations.remove(key) ?: return
        when (registration.type) {
            BleSubscriptionType.NOTIFICATION ->
                removeNotificationCallback(registration.characteristic)

            BleSubscriptionType.INDICATION ->
                removeIndicationCallback(registration.characteristic)
        }
    }

    fun cancelRequests() = cancelQueue()

    fun dispose() {
        // compareAndSet lets only the first caller run teardown; later calls return at once.
        if (!disposed.compareAndSet(false, true)) return
        // The listener is dropped first so events raised during teardown are not forwarded.
        listener = null
        // Each step runs in its own runCatching so one failure does not skip the rest; the first
        // failure is rethrown once every step has run.
        var failure: Throwable? = null
        runCatching { cancelQueue() }.onFailure { failure = failure ?: it }
        runCatching { clearCallbackRegistrations() }.onFailure { failure = failure ?: it }
        characteristics.clear()
        discoveredServiceUuids.set(emptySet())
        runCatching {
            setConnectionObserver(null)
            setBondingObserver(null)
        }.onFailure { failure = failure ?: it }
        runCatching { super.close() }.onFailure { failure = failure ?: it }
        failure?.let { throw it }
    }

    override fun onDeviceConnecting(device: BluetoothDevice) =
        listener?.onDeviceConnecting() ?: Unit

    override fun onDeviceConnected(device: BluetoothDevice) =
        listener?.onDeviceConnected() ?: Unit

    override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) =
        listener?.onDeviceFailedToConnect(reason) ?: Unit

    override fun onDeviceDisconnecting(device: BluetoothDevice) =
        listener?.onDeviceDisconnecting() ?: Unit

    override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) =
        listener?.onDeviceDisconnected(reason) ?: Unit

    override fun onBondingRequired(device: BluetoothDevice) =
        listener?.onBondingRequired() ?: Unit

    override fun onBonded(device: BluetoothDevice) = listener?.onBonded() ?: Unit

    /**
     * A bond failure with no pre-discovery attempt recorded leaves the failed flag untouched, but
     * the listener is told in both cases.
     */
    override fun onBondingFailed(device: BluetoothDevice) {
        if (preDiscoveryBondAttempted) {
            preDiscoveryBondFailed = true
        }
        listener?.onBondingFailed()
    }

    private fun clearCallbackRegistrations() {
        // Keys are copied to a list because removeValueCallback removes entries from the map while
        // it is being walked.
        for (characteristic in callbackRegistrations.keys.toList()) {
            removeValueCallback(characteristic)
        }
    }

    private fun logPreDiscoveryBond(event: String) {
        runCatching {
            eventLogger.log(
                BleLogEvent(
                    level = BleLogLevel.INFO,
                    source = LOG_SOURCE,
                    event = event,
                    identityAddress = identityAddress,
                ),
            )
        }
    }

    /**
     * Thresholds follow android.util.Log priorities: ASSERT (7) and ERROR (6) map to ERROR, WARN
     * (5) to WARNING, INFO (4) to INFO, and DEBUG or VERBOSE to DEBUG.
     */
    private fun Int.toBleLogLevel(): BleLogLevel =
        when {
            this >= android.util.Log.ERROR -> BleLogLevel.ERROR
            this >= android.util.Log.WARN -> BleLogLevel.WARNING
            this >= android.util.Log.INFO -> BleLogLevel.INFO
            else -> BleLogLevel.DEBUG
        }
}
