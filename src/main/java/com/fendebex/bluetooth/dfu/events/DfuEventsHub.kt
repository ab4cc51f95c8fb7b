/*
 * Carries three kinds of DFU event from emitters to lifecycle-bound observers through process-wide
 * shared flows, one flow per event kind. Emitters call an emit method, which posts without
 * suspending. Observers register through an observe method that collects while the owner is at
 * least CREATED. Consumers then clear that flow's replay cache, so the last event is not handed to
 * the next subscriber; clearAllReplayCachesOnLogout resets all three at once.
 */
package com.fendebex.bluetooth.dfu.events

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattService
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch

object DfuEventsHub {
    /**
     * pulseTransportReady is true only for events from emitPulseDfuReady, which leaves service and
     * device null; emitDfuReady keeps the default false.
     */
    data class DfuReadyEvent(
        val service: BluetoothGattService?,
        val bluetoothDevice: BluetoothDevice?,
        val pulseTransportReady: Boolean = false
    )
    data class DfuErrorEvent(
        val errorTitleId: Int?,
        val errorMessageId: Int?
    )
    data class DfuEnterBootloaderEvent(
        val wasSuccess: Boolean
    )

    // replay=1 caches the last value so late subscribers get it immediately.
    // DROP_OLDEST means if multiple events arrive quickly, only the latest matters.
    // Call clearDfuReadyReplayCache() / clearDfuErrorReplayCache() after consuming the event.
    private val _dfuReadyEvents = MutableSharedFlow<DfuReadyEvent>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * A read-only view, so only this object can emit into the flow.
     */
    val dfuReadyEvents: SharedFlow<DfuReadyEvent> = _dfuReadyEvents

    private val _dfuErrorEvents = MutableSharedFlow<DfuErrorEvent>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val dfuErrorEvents: SharedFlow<DfuErrorEvent> = _dfuErrorEvents

    // replay=1 so a subscriber that was not collecting when the event was emitted still receives it.
    private val _dfuEnterBootloaderEvents = MutableSharedFlow<DfuEnterBootloaderEvent>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val dfuEnterBootloaderEvents: SharedFlow<DfuEnterBootloaderEvent> = _dfuEnterBootloaderEvents

    @JvmStatic
    fun emitDfuReady(service: BluetoothGattService?, bluetoothDevice: BluetoothDevice?) {
        // With DROP_OLDEST, tryEmit never suspends and always succeeds, so its result is not
        // checked; a burst of events overwrites older ones.
        _dfuReadyEvents.tryEmit(DfuReadyEvent(service, bluetoothDevice))
    }

    @JvmStatic
    fun emitPulseDfuReady() {
        _dfuReadyEvents.tryEmit(
            DfuReadyEvent(
                service = null,
                bluetoothDevice = null,
                pulseTransportReady = true
            )
        )
    }

    @JvmStatic
    fun observeDfuReady(owner: LifecycleOwner, onReady: (DfuReadyEvent) -> Unit) {
        owner.lifecycleScope.launch {
            // Collection starts when the owner reaches CREATED and is cancelled at DESTROYED. Each
            // observe call starts a new collector that first receives the cached event, if any.
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                dfuReadyEvents.collect { onReady(it) }
            }
        }
    }

    // Should be called after the event has been consumed, otherwise it replays to later subscribers.
    @JvmStatic
    fun clearDfuReadyReplayCache() {
        // Only empties the replay cache; collectors already running still receive events emitted
        // later.
        _dfuReadyEvents.resetReplayCache()
    }

    @JvmStatic
    fun emitDfuError(errorTitleId: Int?, errorMessageId: Int?) {
        _dfuErrorEvents.tryEmit(DfuErrorEvent(errorTitleId, errorMessageId))
    }

    @JvmStatic
    fun observeDfuError(owner: LifecycleOwner, onError: (DfuErrorEvent) -> Unit) {
        owner.lifecycleScope.launch {
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                dfuErrorEvents.collect { onError(it) }
            }
        }
    }

    @JvmStatic
    fun clearDfuErrorReplayCache() {
        _dfuErrorEvents.resetReplayCache()
    }

    @JvmStatic
    fun emitDfuEnterBootloader(wasSuccess: Boolean) {
        _dfuEnterBootloaderEvents.tryEmit(DfuEnterBootloaderEvent(wasSuccess))
    }

    @JvmStatic
    fun observeDfuEnterBootloader(owner: LifecycleOwner, onEvent: (DfuEnterBootloaderEvent) -> Unit) {
        owner.lifecycleScope.launch {
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                dfuEnterBootloaderEvents.collect { onEvent(it) }
            }
        }
    }

    @JvmStatic
    fun clearDfuEnterBootloaderReplayCache() {
        _dfuEnterBootloaderEvents.resetReplayCache()
    }

    /**
     * Clears all DFU event replay caches, so that stale DFU events
     * are not replayed after logout.
     */
    @JvmStatic
    fun clearAllReplayCachesOnLogout() {
        // The three resets are independent, so their order does not matter.
        clearDfuReadyReplayCache()
        clearDfuErrorReplayCache()
        clearDfuEnterBootloaderReplayCache()
    }
}
