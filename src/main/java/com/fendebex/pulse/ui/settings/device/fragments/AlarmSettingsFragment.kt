/*
 * Lets the user choose between two alarm vibration patterns for the selected device and passes
 * each new choice on as a debug setting. The chosen pattern lives in Compose state. It is derived
 * from the device's alarmStartStrong flag in onCreate and again in onResume. The Compose screen
 * reads that state and calls back into handlePatternSelected or navigateBack. If no CoreDevice is
 * selected, the screen pops itself off the back stack as soon as its view is created.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.pulse.ui.settings.device.deviceSettingsActions
import com.fendebex.pulse.ui.settings.device.selectedSettingsDevice
import com.fendebex.pulse.ui.settings.device.compose.AlarmSettingsScreen
import com.fendebex.pulse.ui.settings.device.compose.AlarmSettingsUiState
import com.fendebex.pulse.ui.settings.device.compose.AlarmVibrationPattern
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener

class AlarmSettingsFragment : Fragment() {

    private var coreDevice: CoreDevice? = null
    private var deviceSettingsListener: DeviceSettingsListener? = null
    /**
     * Compose-observable state, so assigning it recomposes AlarmSettingsScreen; this initial value
     * is replaced by rebuildSelectedPattern in onCreate.
     */
    private var selectedPattern by mutableStateOf(AlarmVibrationPattern.GRADUAL_BUILD_UP)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A selected device that is not a CoreDevice is treated as absent, which leaves coreDevice
        // null.
        coreDevice = this.selectedSettingsDevice()?.let { device ->
            if (device is CoreDevice) device else null
        }
        deviceSettingsListener = this.deviceSettingsActions()
        rebuildSelectedPattern()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                AlarmSettingsScreen(
                    uiState = AlarmSettingsUiState(selectedPattern = selectedPattern),
                    onBackClick = ::navigateBack,
                    onPatternSelected = ::handlePatternSelected
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no CoreDevice there is nothing to configure, so the screen leaves before
        // registering its back callback.
        if (coreDevice == null) {
            navigateBack()
            return
        }

        setOnBackPressedCallBack()
    }

    override fun onResume() {
        super.onResume()
        // The device is read again on every resume, so a change made while this screen was paused
        // shows up here.
        coreDevice = this.selectedSettingsDevice()?.let { device ->
            if (device is CoreDevice) device else null
        }
        rebuildSelectedPattern()
    }

    internal fun handlePatternSelected(pattern: AlarmVibrationPattern) {
        // Ignores taps when there is no device, and ignores a re-tap of the current pattern, so
        // the same setting is not sent twice.
        if (coreDevice == null || pattern == selectedPattern) return
        selectedPattern = pattern
        // The flag is true only for INSTANT_PEAK; for example, picking GRADUAL_BUILD_UP sends
        // false.
        deviceSettingsListener?.setValueForDebugKind(
            SbBleDebugType.ALARM_SETTINGS,
            pattern == AlarmVibrationPattern.INSTANT_PEAK
        )
    }

    private fun rebuildSelectedPattern() {
        // Only SbDeviceControl.on maps to INSTANT_PEAK; any other value, or a null device, shows
        // GRADUAL_BUILD_UP.
        selectedPattern = if (coreDevice?.alarmStartStrong == SbDeviceControl.on) {
            AlarmVibrationPattern.INSTANT_PEAK
        } else {
            AlarmVibrationPattern.GRADUAL_BUILD_UP
        }
    }

    internal fun navigateBack() {
        findNavController().popBackStack()
    }

    private fun setOnBackPressedCallBack() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateBack()
            }
        }
        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed and
        // is added again with each new view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            callback
        )
    }
}
