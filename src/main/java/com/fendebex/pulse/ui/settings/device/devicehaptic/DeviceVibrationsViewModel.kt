/*
 * Holds the LiveData state for a device vibration settings screen: haptic rows, three mutually
 * exclusive accent switches, the selected accent, per-accent vibration values and an on/off
 * status. initialiseVibrationsSettings must run first to store the device and seed the list,
 * switches, status and selection that the other methods read or flip.
 */
package com.fendebex.pulse.ui.settings.device.devicehaptic

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fendebex.devices.SbDevice

class DeviceVibrationsViewModel : ViewModel() {

    var device: SbDevice? = null
    val vibrationsSettingList: MutableLiveData<ArrayList<HapticSettingsItem>> = MutableLiveData()

    val swOneChecked: MutableLiveData<Boolean> = MutableLiveData()
    val swTwoChecked: MutableLiveData<Boolean> = MutableLiveData()
    val swThreeChecked: MutableLiveData<Boolean> = MutableLiveData()
    val vibrationsSettingsStatus: MutableLiveData<Boolean> = MutableLiveData()

    var accentSettingsSelected: MutableLiveData<Int> = MutableLiveData()
    var accent1Vibration: MutableLiveData<Int> = MutableLiveData()
    var accent2Vibration: MutableLiveData<Int> = MutableLiveData()
    var accent3Vibration: MutableLiveData<Int> = MutableLiveData()


    fun initialiseVibrationsSettings(mDevice: SbDevice) {

        this.device = mDevice

        vibrationsSettingList.value = DeviceVibrationsRepo.getDeviceVibrationsItemList()

        swOneChecked.value = true
        swTwoChecked.value = false
        swThreeChecked.value = false

        // Enabled only when the device reports haptics on and supports the metronome modality; a
        // null device gives false.
        vibrationsSettingsStatus.value = (this.device?.let{
            it.isHapticEnabled && it.supportsMetronomeModality
        } ?: false)

        accentSettingsSelected.value = 1
    }

    fun bmClicked( btnId : Int) {
        // Ids 1 to 3 leave exactly one switch checked; any other id leaves the switches unchanged
        // but is still stored as the selected accent.
        when(btnId){
            1 -> {
                swOneChecked.value = true
                swTwoChecked.value = false
                swThreeChecked.value = false
            }
            2 -> {
                swOneChecked.value = false
                swTwoChecked.value = true
                swThreeChecked.value = false
            }
            3 -> {
                swOneChecked.value = false
                swTwoChecked.value = false
                swThreeChecked.value = true
            }
        }

        accentSettingsSelected.value = btnId
    }

    fun getLatestWaveForms(): IntArray {
        // An unset accent falls back to 1, so the result always has three entries in accent order,
        // e.g. only accent2 set to 4 gives [1, 4, 1].
        val sbHapticEffectA1 = accent1Vibration.value ?: 1
        val sbHapticEffectA2 = accent2Vibration.value ?: 1
        val sbHapticEffectA3 = accent3Vibration.value ?: 1
        return intArrayOf(sbHapticEffectA1, sbHapticEffectA2, sbHapticEffectA3)
    }

    fun veStatusChanged(){
        // Flips the status when the device supports the metronome modality, without rechecking
        // isHapticEnabled; otherwise, or with no device, forces false. The !! needs the status to
        // hold a value, which initialiseVibrationsSettings sets.
        vibrationsSettingsStatus.value = device?.let{
            it.supportsMetronomeModality && !vibrationsSettingsStatus.value!!
        } ?: false
    }
}
