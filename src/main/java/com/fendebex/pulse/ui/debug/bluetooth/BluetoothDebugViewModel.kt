/*
 * Holds the debug screen's state as LiveData: a list of debug items built from a device through
 * the repository, plus device, firmware and file path holders that callers set.
 */
package com.fendebex.pulse.ui.debug.bluetooth

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.parse.ParseObject
import com.fendebex.devices.SbDevice

class BluetoothDebugViewModel(val repo: PresetDebugItemRepo) : ViewModel() {

    // Bluetooth general
    val presetDebugItemList = MutableLiveData<List<DebugItemContract>>()
    var deviceToUpgrade = MutableLiveData<SbDevice>()
    var firmwareParseObject = MutableLiveData<ParseObject>()
    var firmwareComparison = MutableLiveData<Int>()
    var filePath = MutableLiveData<String>()

    fun initList(device: SbDevice) {
        // Assigning value must happen on the main thread, and toList gives observers a new list.
        presetDebugItemList.value = repo.setupCoreDeviceSettingsItems(device).toList()
    }
}
