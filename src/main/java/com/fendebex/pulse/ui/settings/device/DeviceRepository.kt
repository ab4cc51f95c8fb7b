/*
 * Holds one shared device in an observable state flow that starts at null; callers replace it, set
 * it only while empty, transform it, or reset it to null.
 */
package com.fendebex.pulse.ui.settings.device

import com.fendebex.devices.SbDevice
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object DeviceRepository {

    private val _device = MutableStateFlow<SbDevice?>(null)

    val device: StateFlow<SbDevice?> = _device

    fun init(device: SbDevice) {
        _device.value = device
    }

    fun initIfEmpty(device: SbDevice) {
        if (_device.value == null) {
            _device.value = device
        }
    }

    fun updateDevice(transform: (SbDevice) -> SbDevice) {
        // When nothing is held the transform is skipped and the value stays null.
        _device.value = _device.value?.let(transform)
    }

    fun clear() {
        _device.value = null
    }
}
