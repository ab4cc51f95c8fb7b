/*
 * A single shared event bus for device activity: emit functions push payloads into private
 * MutableSharedFlows with tryEmit, which always succeeds because every flow drops its oldest value
 * on overflow. Observe functions collect the public read-only views while a LifecycleOwner is at
 * least STARTED. Flows with replay 1 hold the latest scan state, scan results, unlock state,
 * connected-devices snapshot and debug message, so late collectors still get them; the other flows
 * reach only collectors active at emit time. Connection attempts are tracked as tokens and phases
 * per transport and upper-cased address under one lock and published through
 * connectionAttemptStates. A caller gets a token from beginConnectionAttempt and ends that attempt
 * with completeConnectionAttempt or emitConnectionAttemptFailure, each of which rejects tokens
 * that are stale for the key.
 */
package com.fendebex.devices.events

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.SbDeviceType
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Object properties initialize in declaration order, so events, declared last, can merge the flows
 * above it; moving it higher would make it read flows that are still null.
 */
object DeviceEventHub {

    @JvmStatic
    @JvmOverloads
    fun emitConnection(
        device: SbDevice,
        transport: DeviceConnectionTransport = DeviceConnectionTransport.NORDIC
    ) {
        // With replay 0, a connection event emitted while nobody collects is dropped; the payload
        // takes macAddress and name from the device at emit time and also carries the device
        // itself.
        _connectionEvents.tryEmit(
            ConnectionPayload(
                macAddress = device.macAddress,
                name = device.name,
                device = device,
                transport = transport
            )
        )
    }

    /**
     * Collection runs in the owner's lifecycleScope, so it ends when the owner is destroyed, and
     * the returned Job lets a caller stop it sooner; onEvent runs on the main dispatcher that
     * lifecycleScope uses.
     */
    @JvmStatic
    fun observeConnection(
        owner: LifecycleOwner,
        onEvent: (ConnectionPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        // repeatOnLifecycle starts the block each time the owner reaches STARTED and cancels it
        // when the owner drops below, so connection events sent while the owner is stopped are
        // missed, not queued.
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            connectionEvents.collectLatest { onEvent(it) }
        }
    }

    // Reuses the token of an attempt that is still CONNECTING for the same
    // transport and address; otherwise starts a new attempt with a fresh token.
    @JvmStatic
    @JvmOverloads
    fun beginConnectionAttempt(
        macAddress: String,
        transport: DeviceConnectionTransport = DeviceConnectionTransport.NORDIC
    ): Long = synchronized(connectionAttemptStateLock) {
        // Case is folded in the key, so "aa:bb" and "AA:BB" over the same transport share one
        // attempt, while the same address over another transport gets its own.
        val key = connectionAttemptKey(macAddress, transport)
        val existingState = connectionAttemptStateLocked(key)
        // While the attempt is still connecting, repeated calls return the same token: if no other
        // key takes tokens meanwhile, a first call yields 1, a second call yields 1 again, and a
        // call after a failure or cancellation yields 2.
        if (existingState?.phase == ConnectionAttemptPhase.CONNECTING) {
            return@synchronized existingState.attemptToken
        }

        // The counter is shared by all keys, so tokens only grow across every address and
        // transport, and one key's tokens need not be consecutive.
        val attemptToken = connectionAttemptTokenSource.incrementAndGet()
        // Recording the newest token is what lets emitConnectionAttemptFailure and
        // completeConnectionAttempt reject calls that carry an older one.
        latestConnectionAttemptTokens[key] = attemptToken
        replaceConnectionAttemptStateLocked(
            key,
            ConnectionAttemptStatePayload(
                macAddress = macAddress,
                attemptToken = attemptToken,
                phase = ConnectionAttemptPhase.CONNECTING,
                transport = transport
            )
        )
        attemptToken
    }

    @JvmStatic
    @JvmOverloads
    fun connectionAttemptState(
        macAddress: String,
        transport: DeviceConnectionTransport = DeviceConnectionTransport.NORDIC
    ): ConnectionAttemptStatePayload? = synchronized(connectionAttemptStateLock) {
        // Returns null when nothing is stored for the key, which includes an attempt that
        // completeConnectionAttempt has removed.
        connectionAttemptStateLocked(connectionAttemptKey(macAddress, transport))
    }

    @JvmStatic
    @JvmOverloads
    fun emitConnectionAttemptFailure(
        macAddress: String,
        reason: ConnectionAttemptFailureReason,
        transport: DeviceConnectionTransport = DeviceConnectionTransport.NORDIC,
        attemptToken: Long? = null,
        androidBondStillPresent: Boolean = false
    ): Boolean {
        // The returns inside this block leave the whole function, so a rejected failure changes no
        // state, emits nothing and yields false.
        val payload = synchronized(connectionAttemptStateLock) {
            val key = connectionAttemptKey(macAddress, transport)
            val currentState = connectionAttemptStateLocked(key)
            val latestToken = latestConnectionAttemptTokens[key]
            // Picks the token to fail: a caller-supplied one that is not stale, otherwise the
            // token of the attempt still connecting, otherwise a fresh one when nothing is stored;
            // a stored terminal attempt with no token given is rejected.
            val targetToken = when {
                attemptToken != null -> {
                    // A token older than the newest for the key belongs to a superseded attempt:
                    // with latest 4, a failure for token 3 is ignored.
                    if (latestToken != null && attemptToken < latestToken) return false
                    // Equal to the newest token but with no stored state means
                    // completeConnectionAttempt already removed that attempt, so a late failure
                    // for it is ignored.
                    if (attemptToken == latestToken && currentState == null) return false
                    // A token newer than any recorded, or one for a key never seen, is used as
                    // given.
                    attemptToken
                }

                // Without a token, the failure applies to the attempt that is still connecting.
                currentState?.phase == ConnectionAttemptPhase.CONNECTING ->
                    currentState.attemptToken

                // A failure with no token and no stored attempt gets a fresh token,
                // so any older token becomes stale.
                currentState == null -> connectionAttemptTokenSource.incrementAndGet()
                else -> return false
            }

            // Rejects a target older than the stored attempt, and a second failure for an attempt
            // already FAILED or CANCELLED, so each attempt ends at most once; for example, stored
            // token 5 in FAILED with target 5 returns false.
            if (
                (currentState != null && currentState.attemptToken > targetToken) ||
                (
                    currentState?.attemptToken == targetToken &&
                        currentState.phase.isTerminal
                    )
            ) {
                return false
            }

            // A caller-supplied token can be ahead of the counter; raising the counter keeps later
            // tokens above it: with the counter at 3 and a failure for token 7, the next
            // beginConnectionAttempt returns 8.
            if (targetToken > connectionAttemptTokenSource.get()) {
                connectionAttemptTokenSource.set(targetToken)
            }
            // The failed token becomes the newest for this key, so later calls with older tokens
            // count as stale.
            latestConnectionAttemptTokens[key] = targetToken

            // Each reason maps to the terminal phase of the same name.
            val phase = when (reason) {
                ConnectionAttemptFailureReason.FAILED -> ConnectionAttemptPhase.FAILED
                ConnectionAttemptFailureReason.CANCELLED -> ConnectionAttemptPhase.CANCELLED
            }
            // The terminal state replaces any stored one for this key and stays until another
            // begin, a logout clear or a test reset; completeConnectionAttempt cannot remove it
            // because its phase check fails.
            ConnectionAttemptStatePayload(
                macAddress = macAddress,
                attemptToken = targetToken,
                phase = phase,
                transport = transport
            ).also { replaceConnectionAttemptStateLocked(key, it) }
        }

        // Emitted after the lock is released; the token in the event is the one now stored, which
        // is newly created when the caller passed none and nothing was stored.
        _connectionAttemptFailureEvents.tryEmit(
            ConnectionAttemptFailurePayload(
                macAddress = macAddress,
                reason = reason,
                transport = transport,
                attemptToken = payload.attemptToken,
                androidBondStillPresent = androidBondStillPresent
            )
        )
        return true
    }

    @JvmStatic
    @JvmOverloads
    fun completeConnectionAttempt(
        macAddress: String,
        attemptToken: Long,
        transport: DeviceConnectionTransport = DeviceConnectionTransport.NORDIC
    ): Boolean = synchronized(connectionAttemptStateLock) {
        val key = connectionAttemptKey(macAddress, transport)
        val currentState = connectionAttemptStateLocked(key)
        val latestToken = latestConnectionAttemptTokens[key]
        // Completion succeeds only for the attempt that is newest, stored and still connecting; a
        // token from an earlier begin, or a second completion for the same token, returns false.
        if (
            latestToken != attemptToken ||
            currentState?.attemptToken != attemptToken ||
            currentState.phase != ConnectionAttemptPhase.CONNECTING
        ) {
            return@synchronized false
        }

        // The finished attempt is removed rather than marked, but its token stays in
        // latestConnectionAttemptTokens, so a later failure with that token is rejected and the
        // next begin for the key starts a new attempt.
        _connectionAttemptStates.update { states ->
            states.filterNot { connectionAttemptKey(it.macAddress, it.transport) == key }
        }
        true
    }

    @JvmStatic
    fun observeConnectionAttemptFailure(
        owner: LifecycleOwner,
        onEvent: (ConnectionAttemptFailurePayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        // Failures are not replayed; one that happened while the owner was stopped is visible only
        // through connectionAttemptStates, which keeps the FAILED or CANCELLED phase.
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            connectionAttemptFailureEvents.collectLatest { onEvent(it) }
        }
    }

    /**
     * Locale.US keeps the upper-casing the same whatever the device's default locale.
     */
    private fun connectionAttemptKey(
        macAddress: String,
        transport: DeviceConnectionTransport
    ): String = "${transport.name}:${macAddress.uppercase(Locale.US)}"

    /**
     * Callers hold connectionAttemptStateLock; the list keeps at most one entry per key, so the
     * first match is the only one.
     */
    private fun connectionAttemptStateLocked(key: String): ConnectionAttemptStatePayload? =
        _connectionAttemptStates.value.firstOrNull {
            connectionAttemptKey(it.macAddress, it.transport) == key
        }

    /**
     * Drops any entry with the same key and appends the new one, which keeps one entry per key
     * with the latest change last; each call publishes a new list to connectionAttemptStates
     * collectors.
     */
    private fun replaceConnectionAttemptStateLocked(
        key: String,
        state: ConnectionAttemptStatePayload
    ) {
        _connectionAttemptStates.update { states ->
            states.filterNot { connectionAttemptKey(it.macAddress, it.transport) == key } + state
        }
    }

    /**
     * Unlike clearReplayCachesOnLogout, this also restarts the token counter, so the first
     * beginConnectionAttempt after a reset returns 1 again.
     */
    internal fun resetConnectionAttemptsForTests() {
        synchronized(connectionAttemptStateLock) {
            latestConnectionAttemptTokens.clear()
            connectionAttemptTokenSource.set(0L)
            _connectionAttemptStates.value = emptyList()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun emitDisconnection(
        name: String,
        macAddress: String,
        intended: Boolean,
        transport: DeviceConnectionTransport = DeviceConnectionTransport.NORDIC
    ) {
        // Reaches observeDisconnection and, wrapped as a Disconnection event, collectors of
        // events; with no collector of either, it is dropped.
        _disconnectionEvents.tryEmit(
            DisconnectionPayload(
                name = name,
                macAddress = macAddress,
                intended = intended,
                transport = transport
            )
        )
    }

    @JvmStatic
    fun observeDisconnection(
        owner: LifecycleOwner,
        onEvent: (DisconnectionPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        // Without replay, a disconnection emitted while the owner is below STARTED is not
        // delivered when it returns.
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            disconnectionEvents.collectLatest { onEvent(it) }
        }
    }

    @JvmStatic
    fun emitDisconnectionPowerOff(name: String, macAddress: String) {
        // Power-off events use their own flow with an 8-slot buffer and are not part of events, so
        // only observeDisconnectionPowerOff and direct collectors see them.
        _disconnectionPowerOffEvents.tryEmit(
            DisconnectionPowerOffPayload(
                name = name,
                macAddress = macAddress
            )
        )
    }

    @JvmStatic
    fun observeDisconnectionPowerOff(
        owner: LifecycleOwner,
        onEvent: (DisconnectionPowerOffPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            disconnectionPowerOffEvents.collectLatest { onEvent(it) }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun emitReconnectionFailed(
        name: String,
        macAddress: String,
        deviceType: SbDeviceType,
        androidBondStillPresent: Boolean = false
    ) {
        // androidBondStillPresent is false for callers that omit it, including Java callers
        // through the @JvmOverloads overload.
        _reconnectionFailedEvents.tryEmit(
            ReconnectionFailedPayload(
                name = name,
                macAddress = macAddress,
                deviceType = deviceType,
                androidBondStillPresent = androidBondStillPresent
            )
        )
    }

    @JvmStatic
    fun observeReconnectionFailed(
        owner: LifecycleOwner,
        onEvent: (ReconnectionFailedPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            reconnectionFailedEvents.collectLatest { onEvent(it) }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun emitScanState(isScanning: Boolean, didFail: Boolean = false) {
        // With a cache of one, a new or restarted collector gets the latest scan state at once,
        // and each emit overwrites the held value.
        _scanStateEvents.tryEmit(
            ScanStatePayload(
                isScanning = isScanning,
                didFail = didFail
            )
        )
    }

    @JvmStatic
    fun observeScanState(
        owner: LifecycleOwner,
        onEvent: (ScanStatePayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        // Each time the owner returns to STARTED, onEvent receives the held scan state again, so
        // it may see the same state more than once.
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            scanStateEvents.collectLatest { onEvent(it) }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun emitDeviceUnlocked(isUnlocked: Boolean, macAddress: String? = null) {
        // The address goes through the secondary constructor, so equality of two unlock payloads
        // ignores it.
        _deviceUnlockedEvents.tryEmit(
            DeviceUnlockedPayload(
                isUnlocked = isUnlocked,
                macAddress = macAddress
            )
        )
    }

    @JvmStatic
    fun observeDeviceUnlocked(
        owner: LifecycleOwner,
        onEvent: (DeviceUnlockedPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            deviceUnlockedEvents.collectLatest { onEvent(it) }
        }
    }

    // Falls back to "Pulse" when no device name is given.
    @JvmStatic
    fun emitDeviceLowBattery(deviceName: String?, batteryPercentage: Int) {
        _deviceLowBatteryEvents.tryEmit(
            DeviceLowBatteryPayload(
                deviceName = deviceName ?: "Pulse",
                batteryPercentage = batteryPercentage
            )
        )
    }

    @JvmStatic
    fun observeDeviceLowBattery(
        owner: LifecycleOwner,
        onEvent: (DeviceLowBatteryPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        // Low-battery events are not replayed, so an alert emitted while the owner is stopped is
        // missed.
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            deviceLowBatteryEvents.collectLatest { onEvent(it) }
        }
    }

    @JvmStatic
    fun emitDeviceNotRecognizedAsAuthentic() {
        // The payload is a singleton object, so the event carries no data and every emit is
        // identical.
        _deviceNotRecognizedAsAuthenticEvents.tryEmit(DeviceNotRecognizedAsAuthenticPayload)
    }

    @JvmStatic
    fun observeDeviceNotRecognizedAsAuthentic(
        owner: LifecycleOwner,
        onEvent: (DeviceNotRecognizedAsAuthenticPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            deviceNotRecognizedAsAuthenticEvents.collectLatest { onEvent(it) }
        }
    }

    @JvmStatic
    fun emitDeviceNotDiscoveredInTime(sbDeviceType: SbDeviceType) {
        _deviceNotDiscoveredInTimeEvents.tryEmit(
            DeviceNotDiscoveredInTimePayload(sbDeviceType = sbDeviceType)
        )
    }

    @JvmStatic
    fun observeDeviceNotDiscoveredInTime(
        owner: LifecycleOwner,
        onEvent: (DeviceNotDiscoveredInTimePayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            deviceNotDiscoveredInTimeEvents.collectLatest { onEvent(it) }
        }
    }

    @JvmStatic
    fun emitAppUpdateRequired() {
        // Sends the same singleton each time; a slow collector that falls more than eight events
        // behind loses the oldest.
        _appUpdateRequiredEvents.tryEmit(AppUpdateRequiredPayload)
    }

    @JvmStatic
    fun observeAppUpdateRequired(
        owner: LifecycleOwner,
        onEvent: (AppUpdateRequiredPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            appUpdateRequiredEvents.collectLatest { onEvent(it) }
        }
    }

    @JvmStatic
    fun emitScannedDevices(scannedDevices: List<SbDevice>) {
        // The list is stored in the payload as passed, and replay 1 keeps it for later collectors.
        _scannedDevicesEvents.tryEmit(
            ScannedDevicesPayload(scannedDevices = scannedDevices)
        )
    }

    @JvmStatic
    fun observeScannedDevices(
        owner: LifecycleOwner,
        onEvent: (ScannedDevicesPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            scannedDevicesEvents.collectLatest { onEvent(it) }
        }
    }

    // Emits a copy of the map so later changes to the source map
    // cannot change the replayed event.
    @JvmStatic
    fun emitConnectedDevicesSnapshot(activeDevices: HashMap<String, SbDevice>?) {
        // A null map becomes an empty snapshot; the HashMap copy is shallow, so the SbDevice
        // objects themselves are shared.
        _connectedDevicesSnapshotEvents.tryEmit(
            ConnectedDevicesSnapshotPayload(devices = HashMap(activeDevices ?: hashMapOf()))
        )
    }

    @JvmStatic
    fun observeConnectedDevicesSnapshot(
        owner: LifecycleOwner,
        onEvent: (ConnectedDevicesSnapshotPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Because this flow replays one value, a collector that starts later gets the most
            // recent snapshot at once, even one emitted before the observer existed.
            connectedDevicesSnapshotEvents.collectLatest { onEvent(it) }
        }
    }

    @JvmStatic
    fun emitGattToast(messageId: Int) {
        // Resource ids and debug text share one flow, so observers tell them apart by the
        // GattToastPayload subtype.
        _gattToastEvents.tryEmit(GattToastPayload.FromResource(messageId))
    }

    @JvmStatic
    fun emitGattDebugToast(message: String) {
        _gattToastEvents.tryEmit(GattToastPayload.FromDebugText(message))
    }

    @JvmStatic
    fun observeGattToast(
        owner: LifecycleOwner,
        onEvent: (GattToastPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            gattToastEvents.collectLatest { onEvent(it) }
        }
    }

    @JvmStatic
    fun emitBleDebugMessage(value: String, device: SbDevice) {
        // Replay 1 holds only the last debug message; observers started later get that one
        // message, not a history.
        _bleDebugMessageEvents.tryEmit(
            BleDebugMessagePayload(value = value, device = device)
        )
    }

    // Clears the replayed events and the connection-attempt state so that
    // collectors after logout do not receive stale values.
    @JvmStatic
    fun clearReplayCachesOnLogout() {
        // These five are every flow here created with replay 1; the other flows hold nothing to
        // clear.
        _scanStateEvents.resetReplayCache()
        _scannedDevicesEvents.resetReplayCache()
        _deviceUnlockedEvents.resetReplayCache()
        _connectedDevicesSnapshotEvents.resetReplayCache()
        _bleDebugMessageEvents.resetReplayCache()
        // The token counter is left as it is, so tokens issued after logout stay above all earlier
        // ones.
        synchronized(connectionAttemptStateLock) {
            latestConnectionAttemptTokens.clear()
            // Setting an empty list publishes it to connectionAttemptStates, and events emits no
            // attempt events for an empty list.
            _connectionAttemptStates.value = emptyList()
        }
    }

    @JvmStatic
    fun observeBleDebugMessage(
        owner: LifecycleOwner,
        onEvent: (BleDebugMessagePayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            bleDebugMessageEvents.collectLatest { onEvent(it) }
        }
    }

    data class ConnectionPayload @JvmOverloads constructor(
        val macAddress: String,
        val name: String,
        val device: SbDevice,
        val transport: DeviceConnectionTransport = DeviceConnectionTransport.NORDIC
    )

    // Connection-attempt state, stored per transport and upper-cased address.
    data class ConnectionAttemptStatePayload(
        val macAddress: String,
        val attemptToken: Long,
        val phase: ConnectionAttemptPhase,
        val transport: DeviceConnectionTransport
    )

    enum class ConnectionAttemptPhase {
        CONNECTING,
        FAILED,
        CANCELLED;

        /**
         * FAILED and CANCELLED are terminal; emitConnectionAttemptFailure refuses to end a
         * terminal attempt a second time.
         */
        val isTerminal: Boolean
            get() = this != CONNECTING
    }

    /**
     * attemptToken defaults to 0 only for direct construction; emitConnectionAttemptFailure always
     * fills it with the stored token.
     */
    data class ConnectionAttemptFailurePayload @JvmOverloads constructor(
        val macAddress: String,
        val reason: ConnectionAttemptFailureReason,
        val transport: DeviceConnectionTransport = DeviceConnectionTransport.NORDIC,
        val attemptToken: Long = 0L,
        val androidBondStillPresent: Boolean = false
    )

    /**
     * emitConnectionAttemptFailure maps each reason to the ConnectionAttemptPhase of the same
     * name.
     */
    enum class ConnectionAttemptFailureReason {
        FAILED,
        CANCELLED
    }

    data class DisconnectionPayload @JvmOverloads constructor(
        val name: String,
        val macAddress: String,
        val intended: Boolean,
        val transport: DeviceConnectionTransport = DeviceConnectionTransport.NORDIC
    )

    data class DisconnectionPowerOffPayload(
        val name: String,
        val macAddress: String
    )

    data class ReconnectionFailedPayload(
        val name: String,
        val macAddress: String,
        val deviceType: SbDeviceType,
        val androidBondStillPresent: Boolean = false
    )

    // didFail is kept outside the primary constructor, so equality and copy ignore it.
    data class ScanStatePayload(
        val isScanning: Boolean
    ) {
        /**
         * Set only by the two-argument constructor, so copy() and the one-argument constructor
         * give false; for example, ScanStatePayload(true, true) equals ScanStatePayload(true,
         * false).
         */
        private var scopedDidFail: Boolean = false

        val didFail: Boolean
            get() = scopedDidFail

        constructor(isScanning: Boolean, didFail: Boolean) : this(isScanning) {
            scopedDidFail = didFail
        }
    }

    // macAddress is optional and kept outside the primary constructor,
    // so equality and copy ignore it.
    data class DeviceUnlockedPayload(
        val isUnlocked: Boolean
    ) {
        /**
         * toString also omits the address, and copy() resets it to null.
         */
        private var scopedMacAddress: String? = null

        val macAddress: String?
            get() = scopedMacAddress

        constructor(isUnlocked: Boolean, macAddress: String?) : this(isUnlocked) {
            scopedMacAddress = macAddress
        }
    }

    data class DeviceLowBatteryPayload(
        val deviceName: String,
        val batteryPercentage: Int
    )


    /**
     * These are objects, not data classes: every event is the same instance, so observers learn
     * only that the event happened.
     */
    object AppUpdateRequiredPayload

    object DeviceNotRecognizedAsAuthenticPayload

    data class ScannedDevicesPayload(
        val scannedDevices: List<SbDevice>
    )

    data class ConnectedDevicesSnapshotPayload(
        val devices: HashMap<String, SbDevice>
    )

    data class DeviceNotDiscoveredInTimePayload(
        val sbDeviceType: SbDeviceType
    )

    // A GATT toast carries either a string resource id or raw debug text.
    sealed class GattToastPayload {
        data class FromResource(val messageId: Int) : GattToastPayload()
        data class FromDebugText(val message: String) : GattToastPayload()
    }

    data class BleDebugMessagePayload(
        val value: String,
        val device: SbDevice
    )

    /**
     * Replay 0 with a 32-slot buffer: events reach only active collectors, a slow collector can
     * fall up to 32 behind, and beyond that the oldest are dropped instead of blocking tryEmit.
     */
    private val _connectionEvents = MutableSharedFlow<ConnectionPayload>(
        replay = 0,
        extraBufferCapacity = 32,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val connectionEvents: SharedFlow<ConnectionPayload> = _connectionEvents

    /**
     * Guards latestConnectionAttemptTokens, the state-list writes and the counter's compound
     * updates; the counter is atomic, but its read-then-set in emitConnectionAttemptFailure relies
     * on this lock.
     */
    private val connectionAttemptStateLock = Any()
    private val connectionAttemptTokenSource = AtomicLong(0L)
    /**
     * Newest token per key; unlike the state list, an entry survives completion, and only a logout
     * clear or a test reset removes it.
     */
    private val latestConnectionAttemptTokens = mutableMapOf<String, Long>()
    /**
     * Holds one entry per key for attempts that are connecting or have failed or been cancelled;
     * completed attempts are removed.
     */
    private val _connectionAttemptStates = MutableStateFlow<List<ConnectionAttemptStatePayload>>(
        emptyList()
    )
    /**
     * Unlike the other streams, this always holds a current value, and StateFlow skips a published
     * list that equals the previous one.
     */
    val connectionAttemptStates: StateFlow<List<ConnectionAttemptStatePayload>> =
        _connectionAttemptStates.asStateFlow()

    private val _connectionAttemptFailureEvents = MutableSharedFlow<ConnectionAttemptFailurePayload>(
        replay = 0,
        extraBufferCapacity = 32,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val connectionAttemptFailureEvents: SharedFlow<ConnectionAttemptFailurePayload> =
        _connectionAttemptFailureEvents

    private val _disconnectionEvents = MutableSharedFlow<DisconnectionPayload>(
        replay = 0,
        extraBufferCapacity = 32,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val disconnectionEvents: SharedFlow<DisconnectionPayload> = _disconnectionEvents

    /**
     * The smaller buffers of 8 or 16 on the rarer events work the same way: once a slow collector
     * falls that far behind, the oldest pending event is dropped.
     */
    private val _disconnectionPowerOffEvents = MutableSharedFlow<DisconnectionPowerOffPayload>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val disconnectionPowerOffEvents: SharedFlow<DisconnectionPowerOffPayload> = _disconnectionPowerOffEvents

    private val _reconnectionFailedEvents = MutableSharedFlow<ReconnectionFailedPayload>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val reconnectionFailedEvents: SharedFlow<ReconnectionFailedPayload> = _reconnectionFailedEvents

    /**
     * Replay 1 with no extra buffer keeps only the newest scan state, which every new collector
     * gets first; a slow collector may skip intermediate states.
     */
    private val _scanStateEvents = MutableSharedFlow<ScanStatePayload>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val scanStateEvents: SharedFlow<ScanStatePayload> = _scanStateEvents

    private val _deviceUnlockedEvents = MutableSharedFlow<DeviceUnlockedPayload>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val deviceUnlockedEvents: SharedFlow<DeviceUnlockedPayload> = _deviceUnlockedEvents

    private val _deviceLowBatteryEvents = MutableSharedFlow<DeviceLowBatteryPayload>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val deviceLowBatteryEvents: SharedFlow<DeviceLowBatteryPayload> = _deviceLowBatteryEvents

    private val _deviceNotRecognizedAsAuthenticEvents = MutableSharedFlow<DeviceNotRecognizedAsAuthenticPayload>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val deviceNotRecognizedAsAuthenticEvents: SharedFlow<DeviceNotRecognizedAsAuthenticPayload> =
        _deviceNotRecognizedAsAuthenticEvents

    private val _deviceNotDiscoveredInTimeEvents = MutableSharedFlow<DeviceNotDiscoveredInTimePayload>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val deviceNotDiscoveredInTimeEvents: SharedFlow<DeviceNotDiscoveredInTimePayload> =
        _deviceNotDiscoveredInTimeEvents

    private val _appUpdateRequiredEvents = MutableSharedFlow<AppUpdateRequiredPayload>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val appUpdateRequiredEvents: SharedFlow<AppUpdateRequiredPayload> = _appUpdateRequiredEvents

    private val _scannedDevicesEvents = MutableSharedFlow<ScannedDevicesPayload>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val scannedDevicesEvents: SharedFlow<ScannedDevicesPayload> = _scannedDevicesEvents

    private val _connectedDevicesSnapshotEvents = MutableSharedFlow<ConnectedDevicesSnapshotPayload>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val connectedDevicesSnapshotEvents: SharedFlow<ConnectedDevicesSnapshotPayload> =
        _connectedDevicesSnapshotEvents

    private val _gattToastEvents = MutableSharedFlow<GattToastPayload>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val gattToastEvents: SharedFlow<GattToastPayload> = _gattToastEvents

    private val _bleDebugMessageEvents = MutableSharedFlow<BleDebugMessagePayload>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val bleDebugMessageEvents: SharedFlow<BleDebugMessagePayload> = _bleDebugMessageEvents

    /**
     * A buffer of one with DROP_OLDEST and no replay: a burst of updates leaves at most one
     * pending for a slow collector, and updates sent with no collector are lost.
     */
    private val _deviceUpdates = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** A device's stored state changed; the service answers with a new connected-devices snapshot. */
    val deviceUpdates: SharedFlow<Unit> = _deviceUpdates

    @JvmStatic
    fun emitDeviceUpdate() {
        // Carries no data; collectors learn only that some update happened, and several quick
        // calls may arrive as one.
        _deviceUpdates.tryEmit(Unit)
    }

    /**
     * The scan, connected-devices, scan-result, disconnection, connection-attempt and unlock events
     * as one flow of [DeviceEvent] (each attempt in a state list is one event).
     */
    val events: Flow<DeviceEvent> = merge(
        scanStateEvents.map { DeviceEvent.ScanState(it.isScanning, it.didFail) },
        connectedDevicesSnapshotEvents.map { DeviceEvent.ConnectedDevices(it.devices) },
        scannedDevicesEvents.map { DeviceEvent.ScanResult(it.scannedDevices) },
        disconnectionEvents.map { DeviceEvent.Disconnection(it) },
        connectionAttemptStates.transform { states -> states.forEach { emit(DeviceEvent.ConnectionAttemptState(it)) } },
        connectionAttemptFailureEvents.map { DeviceEvent.ConnectionAttemptFailure(it) },
        deviceUnlockedEvents.map { DeviceEvent.DeviceUnlocked(it.isUnlocked, it.macAddress) },
    )
}
