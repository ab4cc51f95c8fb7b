/*
 * Holds the tone settings screen state as LiveData: three accent names and volumes, which of three
 * accent switches is on, the selected accent and its volume, the master volume and the main switch
 * state. initialiseDefault seeds every field and selects accent 0, and bmClicked later moves the
 * selection. Call initialiseDefault first, or bmClicked copies a null volume into
 * accentVolSelected.
 */
package com.fendebex.pulse.ui.settings.app.tone

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ToneSettingsFragmentViewModel : ViewModel() {
    val accentToneVolumeOne = MutableLiveData<Int>()
    val accentToneVolumeTwo = MutableLiveData<Int>()
    val accentToneVolumeThree = MutableLiveData<Int>()

    // accent names
    val accentToneOneStr = MutableLiveData<String>()
    val accentToneTwoStr = MutableLiveData<String>()
    val accentToneThreeStr = MutableLiveData<String>()

    // which accent switch is currently checked
    val swOneChecked = MutableLiveData<Boolean>()
    val swTwoChecked = MutableLiveData<Boolean>()
    val swThreeChecked = MutableLiveData<Boolean>()

    val toneSettingsStatus = MutableLiveData<Boolean>()

    var accentToneSelected = MutableLiveData<Int>()

    var accentVolSelected = MutableLiveData<Int>()

    var masterVolume = MutableLiveData<Int>()

    var clickedAccentMarker = MutableLiveData<Int>()

    init {
        // Only the selection index gets a value here; every other field stays null until
        // initialiseDefault runs.
        accentToneSelected.value = 0
    }

    /**
     * Makes btnId the selected accent: exactly one switch flag turns true and accentVolSelected
     * takes that accent's stored volume, e.g. btnId 1 sets swTwoChecked and copies
     * accentToneVolumeTwo. An id outside 0..2 still updates accentToneSelected and
     * clickedAccentMarker but leaves the switches and volume unchanged.
     */
    fun bmClicked(btnId: Int) {
        accentToneSelected.value = btnId
        clickedAccentMarker.value = btnId
        when (btnId) {
            0 -> {
                swOneChecked.value = true
                swTwoChecked.value = false
                swThreeChecked.value = false
                accentVolSelected.value = accentToneVolumeOne.value
            }
            1 -> {
                swOneChecked.value = false
                swTwoChecked.value = true
                swThreeChecked.value = false
                accentVolSelected.value = accentToneVolumeTwo.value
            }
            2 -> {
                swOneChecked.value = false
                swTwoChecked.value = false
                swThreeChecked.value = true
                accentVolSelected.value = accentToneVolumeThree.value
            }
        }
    }

    fun onToneMainSwitchCheckedChanged(isChecked: Boolean) {
        // Returning on an unchanged value keeps observers from being notified again when the
        // switch reports the state it was just given.
        if (toneSettingsStatus.value == isChecked) return
        toneSettingsStatus.value = isChecked
    }

    fun initialiseDefault(
        metronomeMuted: Boolean,
        appMasterVolume: Int,
        accentTone1: String,
        accentTone2: String,
        accentTone3: String,
        accentVol1: Int,
        accentVol2: Int,
        accentVol3: Int,
    ) {
        accentToneOneStr.value = accentTone1
        accentToneTwoStr.value = accentTone2
        accentToneThreeStr.value = accentTone3

        /**
         * 0 --> Accent_One
         * 1 --> Accent_Two
         * 2 --> Accent_Three
         */

        swOneChecked.value = true
        swTwoChecked.value = false
        swThreeChecked.value = false
        // Matches the switch flags above, so the screen starts on accent 0 with accentVolSelected
        // taken from accentVol1.
        accentToneSelected.value = 0

        toneSettingsStatus.value = metronomeMuted
        accentToneVolumeOne.value = accentVol1
        accentToneVolumeTwo.value = accentVol2
        accentToneVolumeThree.value = accentVol3

        // default
        accentVolSelected.value = accentVol1
        masterVolume.value = appMasterVolume
    }
}
