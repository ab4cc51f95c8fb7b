/*
 * Shows and edits a device's display wake settings: raise to wake, how long the screen stays on
 * after an interaction, and how long it stays on while the metronome runs. The fragment keeps one
 * Compose-observed DisplayWakeUiState, which onCreate and onResume rebuild from the selected
 * CoreDevice. Each handler changes one field and then pushes the whole state through the settings
 * listener as four booleans. If the selected device is not a CoreDevice, the screen pops itself
 * once its view is created. The extension functions at the bottom map device fields to UI options.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.fendebex.devices.CoreDevice
import com.fendebex.pulse.ui.settings.device.deviceSettingsActions
import com.fendebex.pulse.ui.settings.device.selectedSettingsDevice
import com.fendebex.pulse.ui.settings.device.compose.DisplayWakeAfterInteractionOption
import com.fendebex.pulse.ui.settings.device.compose.DisplayWakeMetronomeOption
import com.fendebex.pulse.ui.settings.device.compose.DisplayWakeScreen
import com.fendebex.pulse.ui.settings.device.compose.DisplayWakeUiState
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbRaiseToWake

class DeviceWakelockFragment : Fragment() {
  /**
   * This is held in Compose state, so the screen recomposes whenever a handler or rebuildUiState
   * assigns a new copy.
   */
  private var uiState by mutableStateOf(DisplayWakeUiState())
  private var coreDevice: CoreDevice? = null
  private var deviceSettingsListener: DeviceSettingsListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A missing selected device, or one of another type, becomes null here, which turns every
    // handler into a no-op.
    coreDevice = selectedSettingsDevice() as? CoreDevice
    deviceSettingsListener = deviceSettingsActions()
    rebuildUiState()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View =
    ComposeView(requireContext()).apply {
      // The composition is disposed with the view's lifecycle rather than the fragment's, so a
      // recreated view starts a fresh composition.
      setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
      setContent {
        // The handlers are remembered with the fragment as key, so the same function references
        // survive recomposition.
        DisplayWakeScreen(
          uiState = uiState,
          onBackClick = remember(this@DeviceWakelockFragment) { this@DeviceWakelockFragment::navigateBack },
          onRaiseToWakeChanged = remember(this@DeviceWakelockFragment) { this@DeviceWakelockFragment::handleRaiseToWakeChanged },
          onAfterInteractionSelected = remember(this@DeviceWakelockFragment) { this@DeviceWakelockFragment::handleAfterInteractionSelected },
          onMetronomeOptionSelected = remember(this@DeviceWakelockFragment) { this@DeviceWakelockFragment::handleMetronomeOptionSelected }
        )
      }
    }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Without a CoreDevice there is nothing to show, so the screen leaves before registering its
    // back callback.
    if (coreDevice == null) {
      navigateBack()
      return
    }

    setOnBackPressedCallBack()
  }

  override fun onResume() {
    super.onResume()
    // The device is re-read on every resume, so state edited in handlers is replaced by whatever
    // the device reports at that point.
    coreDevice = selectedSettingsDevice() as? CoreDevice
    rebuildUiState()
  }

  private fun rebuildUiState() {
    val device = coreDevice ?: return
    uiState = device.toDisplayWakeUiState()
  }

  fun navigateBack() {
    findNavController().popBackStack()
  }

  fun handleRaiseToWakeChanged(isEnabled: Boolean) {
    coreDevice ?: return
    // An unchanged value returns early, so repeated events do not resend identical settings.
    if (isEnabled == uiState.isRaiseToWakeEnabled) return

    uiState = uiState.copy(isRaiseToWakeEnabled = isEnabled)
    sendSettingsToCore()
  }

  fun handleAfterInteractionSelected(option: DisplayWakeAfterInteractionOption) {
    coreDevice ?: return
    if (option == uiState.afterInteractionOption) return
    // The option is ignored while raise to wake is off, so neither sub-option can change then; the
    // metronome handler keeps the same rule.
    if (!uiState.isRaiseToWakeEnabled) return

    uiState = uiState.copy(afterInteractionOption = option)
    sendSettingsToCore()
  }

  fun handleMetronomeOptionSelected(option: DisplayWakeMetronomeOption) {
    coreDevice ?: return
    if (option == uiState.metronomeOption) return
    if (!uiState.isRaiseToWakeEnabled) return

    uiState = uiState.copy(metronomeOption = option)
    sendSettingsToCore()
  }

  private fun sendSettingsToCore() {
    // The three-way metronome option is split into two flags: 120 seconds sets the first,
    // indefinite sets the second, and twenty seconds sends both false. For example, raise on,
    // sixty seconds and indefinite send true, true, false, true.
    deviceSettingsListener?.setDisplayWakeSettings(
      uiState.isRaiseToWakeEnabled,
      uiState.afterInteractionOption == DisplayWakeAfterInteractionOption.SIXTY_SECONDS,
      uiState.metronomeOption == DisplayWakeMetronomeOption.ONE_HUNDRED_TWENTY_SECONDS,
      uiState.metronomeOption == DisplayWakeMetronomeOption.INDEFINITE
    )
  }

  /**
   * set onBackpressed callBack function of the fragment
   */
  private fun setOnBackPressedCallBack() {
    val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        navigateBack()
      }
    }
    // Tying the callback to viewLifecycleOwner removes it when the view is destroyed, so callbacks
    // do not pile up across view recreations.
    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
  }
}

/**
 * supportsExtendedWakeSettings is copied from the device here, and none of the handlers changes
 * it.
 */
fun CoreDevice.toDisplayWakeUiState() = DisplayWakeUiState(
    isRaiseToWakeEnabled = this.raiseToWake == SbRaiseToWake.on,
    supportsExtendedWakeSettings = this.supportsExtendedWakelockSettings,
    afterInteractionOption = this.extendedSleepTimeOut.toAfterInteractionOption(),
    metronomeOption = this.toMetronomeOption(),
)

/**
 * Only on maps to sixty seconds; every other control value falls back to ten seconds.
 */
private fun SbDeviceControl.toAfterInteractionOption() =
    when (this) {
        SbDeviceControl.on -> DisplayWakeAfterInteractionOption.SIXTY_SECONDS
        else -> DisplayWakeAfterInteractionOption.TEN_SECONDS
    }

private fun CoreDevice.toMetronomeOption() =
    when {
        // This check comes first, so if both metronome flags are on the result is 120 seconds
        // rather than indefinite; sendSettingsToCore never sets both.
        metronomeExtendedSleepTimeout == SbDeviceControl.on -> DisplayWakeMetronomeOption.ONE_HUNDRED_TWENTY_SECONDS

        metronomeNoSleep == SbDeviceControl.on -> DisplayWakeMetronomeOption.INDEFINITE

        else -> DisplayWakeMetronomeOption.TWENTY_SECONDS
    }
