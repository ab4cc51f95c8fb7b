/*
 * Holds the colour choices for three accent slots. initialiseColorSettings comes first: it stores
 * the device, loads the colour list from DeviceColorRepo, makes slot one active and switches
 * visual settings on. bmClicked then picks the active slot, and selectAccentColor writes the
 * chosen list index and its drawable into that slot's LiveData. getIndexForSbDeviceColor maps a
 * device colour back to its position in the same list.
 */
package com.fendebex.pulse.ui.settings.device.devicecolor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.constants.SbDeviceColorConstants

class DeviceColorViewModel : ViewModel() {
    var device: SbDevice? = null
    val colorSettingList: MutableLiveData<ArrayList<ColorSettingsItem>> =
        MutableLiveData<ArrayList<ColorSettingsItem>>()
    val swOneChecked: MutableLiveData<Boolean> = MutableLiveData()
    val swTwoChecked: MutableLiveData<Boolean> = MutableLiveData()
    val swThreeChecked: MutableLiveData<Boolean> = MutableLiveData()
    val visualSettingsStatus: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Last id passed to bmClicked, stored even when it is not 1, 2 or 3.
     */
    var accentSettingsSelected = MutableLiveData<Int>()

    /**
     * Positions in colorSettingList chosen for each slot, set together with the matching drawable
     * below.
     */
    var accent1ColorIndex = MutableLiveData<Int>()
    var accent2ColorIndex = MutableLiveData<Int>()
    var accent3ColorIndex = MutableLiveData<Int>()

    var accent1IconDrawable = MutableLiveData<Int>()
    var accent2IconDrawable = MutableLiveData<Int>()
    var accent3IconDrawable = MutableLiveData<Int>()

    companion object {
        const val CORE_COLOR_OPTIONS = 12
        const val PULSE_COLOR_OPTIONS = 6
        const val PULSE_LEGACY_COLOR_OPTIONS = 4
    }

    /**
     * Ids 1 to 3 make exactly one switch true, so bmClicked(2) gives false, true, false. Any other
     * id is still stored in accentSettingsSelected but leaves the switches unchanged.
     */
    fun bmClicked(btnId: Int) {
        accentSettingsSelected.value = btnId
        val bFalse = false
        val bTrue = true

        when (btnId) {
            1 -> {
                swOneChecked.value = bTrue; swTwoChecked.value = bFalse; swThreeChecked.value = bFalse
            }
            2 -> {
                swOneChecked.value = bFalse; swTwoChecked.value = bTrue; swThreeChecked.value = bFalse
            }
            3 -> {
                swOneChecked.value = bFalse; swTwoChecked.value = bFalse; swThreeChecked.value = bTrue
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Returns the first position whose sbColorCore equals the colour's displayColorInt. A null
     * colour, an unset or empty list, or no match all give 0, the same as a match on the first
     * entry.
     */
    fun getIndexForSbDeviceColor(sbDeviceColor: SbDeviceColor?): Int {
        if (sbDeviceColor != null) {
            val sbDeviceColorInt = sbDeviceColor.displayColorInt
            for (loop in 0.until(colorSettingList.value?.size ?: 0)) {
                // A missing entry is compared as sbDeviceUiColorNoColor.
                val colorLoopInt = colorSettingList.value?.get(loop)?.sbColorCore
                    ?: SbDeviceColorConstants.sbDeviceUiColorNoColor
                if (colorLoopInt == sbDeviceColorInt) {
                    return loop
                }
            }
        }
        return 0
    }

    /**
     * Slot one starts active, so a selectAccentColor call made before any bmClicked call fills
     * accent 1.
     */
    fun initialiseColorSettings(mDevice: SbDevice) {
        device = mDevice
        colorSettingList.value = DeviceColorRepo.DeviceColorList
        swOneChecked.value = true
        swTwoChecked.value = false
        swThreeChecked.value = false
        visualSettingsStatus.value = true
    }

    /**
     * Updates every slot whose switch is true. bmClicked and initialiseColorSettings leave only
     * one switch on, so normally only one slot changes. For example, after bmClicked(3),
     * selectAccentColor(5) sets accent3ColorIndex to 5 and accent3IconDrawable to the drawable of
     * entry 5. An index outside the list makes get throw. If the list is unset, the drawable
     * becomes null but the index is still stored.
     */
    fun selectAccentColor(colorIndex: Int) {
        if (swOneChecked.value == true) {
            accent1IconDrawable.value =
                colorSettingList.value?.get(colorIndex)?.colorDrawable
            accent1ColorIndex.value = colorIndex
        }

        if (swTwoChecked.value == true) {
            accent2IconDrawable.value =
                colorSettingList.value?.get(colorIndex)?.colorDrawable
            accent2ColorIndex.value = colorIndex
        }

        if (swThreeChecked.value == true) {
            accent3IconDrawable.value =
                colorSettingList.value?.get(colorIndex)?.colorDrawable
            accent3ColorIndex.value = colorIndex
        }
    }

    /**
     * Needs initialiseColorSettings first; until visualSettingsStatus holds a value, the non-null
     * assertion throws.
     */
    fun veStatusChanged() {
        visualSettingsStatus.value = !visualSettingsStatus.value!!
    }
}
