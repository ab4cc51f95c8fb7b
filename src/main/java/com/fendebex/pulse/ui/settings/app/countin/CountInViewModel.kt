/*
 * Holds the count-in settings screen state as LiveData: an enabled switch, a voice switch and a
 * choice among three bar flags. initaliseDefaultSettings must run before either toggle method,
 * because the toggles force-unwrap the switch values and throw while those are null. Each toggle
 * flips its switch and copies the result into the matching status field. For bar counts 1 to 3,
 * one bar flag is set true and the other two false.
 */
package com.fendebex.pulse.ui.settings.app.countin

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CountInViewModel : ViewModel() {

  val countInSettingsStatus = MutableLiveData<Boolean>()
  val countInSwitchSettingsStatus = MutableLiveData<Boolean>()
  val countInVoiceStatus = MutableLiveData<Boolean>()
  val countInVoiceSwitchStatus = MutableLiveData<Boolean>()

  val swBar1Status = MutableLiveData<Boolean>()
  val swBar2Status = MutableLiveData<Boolean>()
  val swBar3Status = MutableLiveData<Boolean>()
  val barSelected = MutableLiveData<Int>()

  fun countInStatusChanged() {
    // Example: a switch value of false becomes true, and countInSettingsStatus then reads true as
    // well.
    countInSwitchSettingsStatus.value = !(countInSwitchSettingsStatus.value!!)
    countInSettingsStatus.value = countInSwitchSettingsStatus.value!!
  }

  fun countInVolumeStatusChanged() {
    countInVoiceSwitchStatus.value = !(countInVoiceSwitchStatus.value!!)
    countInVoiceStatus.value = countInVoiceSwitchStatus.value!!
  }

  /**
   * Sets only the two switch fields, so countInSettingsStatus and countInVoiceStatus stay unset
   * until a toggle runs.
   */
  fun initaliseDefaultSettings(
    isCountInEnabled: Boolean,
    countInNumBars: Int,
    isCountInVoiceEnabled: Boolean
  ) {
    countInSwitchSettingsStatus.value = isCountInEnabled
    countInVoiceSwitchStatus.value = isCountInVoiceEnabled

    // A count outside 1 to 3 leaves all three bar flags unchanged, but barSelected below still
    // stores it.
    when (countInNumBars) {
      1 -> {
        swBar1Status.value = true
        swBar2Status.value = false
        swBar3Status.value = false
      }
      2 -> {
        swBar1Status.value = false
        swBar2Status.value = true
        swBar3Status.value = false
      }
      3 -> {
        swBar1Status.value = false
        swBar2Status.value = false
        swBar3Status.value = true
      }
    }
    this.barSelected.value = countInNumBars
  }

  public fun swBarClicked(btnId: Int) {
    // barSelected changes before the bar flags, so its observers run while the old flags are still
    // in place.
    barSelected.value = btnId
    when (btnId) {
      1 -> {
        swBar1Status.value = true
        swBar2Status.value = false
        swBar3Status.value = false
      }
      2 -> {
        swBar1Status.value = false
        swBar2Status.value = true
        swBar3Status.value = false
      }
      3 -> {
        swBar1Status.value = false
        swBar2Status.value = false
        swBar3Status.value = true
      }
    }
  }
}
