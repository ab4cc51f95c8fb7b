/*
 * Hands out at most one BLE connection per wearable address. It builds a Nordic peripheral client
 * and connection on demand and caches them in a map guarded by a single lock. create shares an
 * open cached connection, replaces one that has finished releasing, and refuses one that is still
 * closing. Construction failures become BleFailure results, and any half-built client is disposed.
 * A broadcast receiver, registered when a connection is created and unregistered once a release
 * empties the map, forwards adapter on/off changes to every cached connection.
 */
package com.fendebex.bluetooth.transport.nordic

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import com.fendebex.bluetooth.transport.BleBondState
import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleLogEvent
import com.fendebex.bluetooth.transport.BleLogLevel
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.FendebexBleEventLogger
import com.fendebex.bluetooth.wearable.BleConnectionFactory
import com.fendebex.bluetooth.wearable.WearableIdentity

internal class NordicBleConnectionFactory(
    context: Context,
    private val eventLogger: BleEventLogger = FendebexBleEventLogger,
) : BleConnectionFactory {

    /**
     * The receiver and the peripheral clients are bound to the application context, so they do not
     * depend on the lifetime of the context the caller passed in.
     */
    private val applicationContext: Context = context.applicationContext
    /**
     * This is null when the service is missing or has a different type; createNewConnectionLocked
     * then reports BLUETOOTH_UNSUPPORTED.
     */
    private val bluetoothManager =
        applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    /**
     * Guards connections and bluetoothStateReceiverRegistered; every read and write of either runs
     * inside this lock.
     */
    private val connectionLock = Any()
    /**
     * Keyed by identity.address; the linked map keeps creation order, which is the order in which
     * state changes are delivered.
     */
    private val connections = linkedMapOf<String, NordicBleConnection>()
    /**
     * Prevents a second registration; it stays false if registration threw, so the next creation
     * tries again.
     */
    private var bluetoothStateReceiverRegistered = false

    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != BluetoothAdapter.ACTION_STATE_CHANGED) {
                return
            }
            // A missing extra yields ERROR, which matches no branch. STATE_TURNING_ON is ignored,
            // so connections hear "enabled" only once the adapter is fully on, while turning off
            // already counts as disabled.
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                BluetoothAdapter.STATE_ON -> notifyBluetoothStateChanged(enabled = true)
                BluetoothAdapter.STATE_OFF,
                BluetoothAdapter.STATE_TURNING_OFF,
                -> notifyBluetoothStateChanged(enabled = false)
            }
        }
    }

    /**
     * Lookup and creation run under one lock, so two callers asking for the same address cannot
     * both build a client.
     */
    override fun create(identity: WearableIdentity): BleResult<BleConnection> {
        synchronized(connectionLock) {
            connections[identity.address]?.let { existing ->
                return if (!existing.isClosed) {
                    // An open connection is shared, so every caller for that address gets the same
                    // instance.
                    logFactoryEvent(
                        event = "connection_reused",
                        identityAddress = identity.address,
                    )
                    BleResult.Success(existing)
                } else if (existing.isReleased) {
                    // The old owner has finished releasing, so its stale entry is dropped here;
                    // the receiver is left registered and is reused by the creation below.
                    connections.remove(identity.address)
                    createNewConnectionLocked(identity)
                } else {
                    // The connection is closed but not yet released, so this refuses with CLOSED
                    // instead of opening a second client to the same device; a later create
                    // succeeds once the release callback has run.
                    BleResult.Failure(
                        NordicBleFailureMapper.failure(
                            code = BleFailureCode.CLOSED,
                            operation = NordicBleOperation.CREATE_CONNECTION,
                            identityAddress = identity.address,
                            diagnosticMessage = "The previous connection owner is still releasing resources.",
                        ),
                    )
                }
            }

            return createNewConnectionLocked(identity)
        }
    }

    /**
     * The caller must hold connectionLock, because this writes connections and the receiver flag.
     */
    private fun createNewConnectionLocked(
        identity: WearableIdentity,
    ): BleResult<BleConnection> {
        val adapter = bluetoothManager?.adapter
            ?: return BleResult.Failure(
                NordicBleFailureMapper.failure(
                    code = BleFailureCode.BLUETOOTH_UNSUPPORTED,
                    operation = NordicBleOperation.CREATE_CONNECTION,
                    identityAddress = identity.address,
                    diagnosticMessage = "This Android device does not provide a Bluetooth adapter.",
                ),
            )

        // Declared outside the try so each catch can dispose a client built before a later step
        // threw; null means there is nothing to dispose.
        var peripheralClient: NordicPeripheralClient? = null
        return try {
            // A malformed address makes this throw IllegalArgumentException, which is reported
            // below as INVALID_ADDRESS.
            val bluetoothDevice = adapter.getRemoteDevice(identity.address)
            // Reading the bond state can throw SecurityException when the Bluetooth permission is
            // missing, which yields PERMISSION_DENIED.
            val initialBondState = bluetoothDevice.bondState.toBleBondState()
            peripheralClient = NordicPeripheralClient(
                context = applicationContext,
                targetDevice = bluetoothDevice,
                identityAddress = identity.address,
                eventLogger = eventLogger,
            )
            val connection = NordicBleConnection(
                identity = identity,
                manager = peripheralClient,
                initialBondState = initialBondState,
                eventLogger = eventLogger,
                onReleased = ::removeReleasedConnection,
            )
            // Cached before the receiver is registered, so any broadcast arriving from now on
            // reaches this connection.
            connections[identity.address] = connection
            registerBluetoothStateReceiverIfNeeded()
            // A permission error while reading the adapter state is treated as enabled rather than
            // failing the whole creation.
            val currentBluetoothEnabled = try {
                adapter.isEnabled
            } catch (_: SecurityException) {
                true
            }
            // The receiver reports only changes, so the new connection is seeded with the current
            // adapter state.
            connection.onBluetoothStateChanged(currentBluetoothEnabled)
            logFactoryEvent(
                event = "connection_created",
                identityAddress = identity.address,
            )

            BleResult.Success(connection)
        } catch (exception: SecurityException) {
            peripheralClient.disposeQuietly()
            BleResult.Failure(
                NordicBleFailureMapper.failure(
                    code = BleFailureCode.PERMISSION_DENIED,
                    operation = NordicBleOperation.CREATE_CONNECTION,
                    identityAddress = identity.address,
                    diagnosticMessage = "Bluetooth permission was denied while creating the connection.",
                    details = mapOf("exception" to exception.javaClass.simpleName),
                ),
            )
        } catch (exception: IllegalArgumentException) {
            peripheralClient.disposeQuietly()
            BleResult.Failure(
                NordicBleFailureMapper.failure(
                    code = BleFailureCode.INVALID_ADDRESS,
                    operation = NordicBleOperation.CREATE_CONNECTION,
                    identityAddress = identity.address,
                    diagnosticMessage = "Android rejected the Bluetooth device address.",
                    details = mapOf("exception" to exception.javaClass.simpleName),
                ),
            )
        } catch (throwable: Throwable) {
            // Anything not matched above, including errors, is classified by fromThrowable.
            peripheralClient.disposeQuietly()
            BleResult.Failure(
                NordicBleFailureMapper.fromThrowable(
                    throwable = throwable,
                    operation = NordicBleOperation.CREATE_CONNECTION,
                    identityAddress = identity.address,
                ),
            )
        }
    }

    /**
     * Every value other than BONDING or BONDED, including BOND_NONE, becomes NOT_BONDED.
     */
    private fun Int.toBleBondState(): BleBondState =
        when (this) {
            BluetoothDevice.BOND_BONDING -> BleBondState.BONDING
            BluetoothDevice.BOND_BONDED -> BleBondState.BONDED
            else -> BleBondState.NOT_BONDED
        }

    /**
     * Takes a nullable receiver so catch blocks can call it before a client exists; dispose errors
     * are swallowed so the original failure is the one returned.
     */
    private fun NordicPeripheralClient?.disposeQuietly() {
        try {
            this?.dispose()
        } catch (_: Throwable) {
            // Cleanup failures are ignored.
        }
    }

    /**
     * Passed to each connection as onReleased. The identity check means a late callback from a
     * replaced connection cannot evict its successor: if A is replaced by B, A's callback finds B
     * and leaves the map untouched.
     */
    private fun removeReleasedConnection(connection: NordicBleConnection) {
        synchronized(connectionLock) {
            val identityAddress = connection.identityAddress
            if (connections[identityAddress] === connection) {
                connections.remove(identityAddress)
                // With the last connection gone, nothing needs adapter state, so the receiver is
                // unregistered.
                if (connections.isEmpty()) {
                    unregisterBluetoothStateReceiver()
                }
                logFactoryEvent(
                    event = "connection_released",
                    identityAddress = identityAddress,
                )
            }
        }
    }

    /**
     * Runs under connectionLock. If registration fails, existing connections keep only the state
     * they were seeded with.
     */
    private fun registerBluetoothStateReceiverIfNeeded() {
        if (bluetoothStateReceiverRegistered) {
            return
        }
        try {
            ContextCompat.registerReceiver(
                applicationContext,
                bluetoothStateReceiver,
                IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                ContextCompat.RECEIVER_EXPORTED,
            )
            bluetoothStateReceiverRegistered = true
        } catch (error: RuntimeException) {
            logFactoryEvent(
                event = "bluetooth_receiver_registration_failed",
                attributes = mapOf("exception" to error.javaClass.name),
            )
        }
    }

    /**
     * Runs under connectionLock.
     */
    private fun unregisterBluetoothStateReceiver() {
        if (!bluetoothStateReceiverRegistered) {
            return
        }
        try {
            applicationContext.unregisterReceiver(bluetoothStateReceiver)
        } catch (_: IllegalArgumentException) {
            // The receiver was not registered.
        } finally {
            // The flag is reset even when the platform says the receiver was not registered, so
            // the flag and the platform stay in agreement.
            bluetoothStateReceiverRegistered = false
        }
    }

    private fun notifyBluetoothStateChanged(enabled: Boolean) {
        // Only the copy is made under the lock. Connection callbacks run outside it, so a
        // connection removed after the copy may still receive this one notification.
        val activeConnections = synchronized(connectionLock) {
            connections.values.toList()
        }
        activeConnections.forEach { it.onBluetoothStateChanged(enabled) }
    }

    private fun logFactoryEvent(
        event: String,
        identityAddress: String? = null,
        attributes: Map<String, String> = emptyMap(),
    ) {
        // Logger exceptions are swallowed, so logging never changes a factory result.
        try {
            eventLogger.log(
                BleLogEvent(
                    level = BleLogLevel.DEBUG,
                    source = LOG_SOURCE,
                    event = event,
                    identityAddress = identityAddress,
                    attributes = attributes,
                ),
            )
        } catch (_: Throwable) {
            // Logging failures are ignored.
        }
    }

    private companion object {
        const val LOG_SOURCE = "nordic_ble_factory"
    }
}
