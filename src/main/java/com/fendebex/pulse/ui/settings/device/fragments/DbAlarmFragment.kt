/*
 * Shows an on/off switch for the selected device's volume alarm and passes each toggle on as a
 * debug setting. The switch state is Compose state, rebuilt from the device's volumeAlarm value in
 * onCreate and again in onResume. DbAlarmScreen reads that state and reports changes through
 * handleVolumeAlarmChanged, and back navigation goes through navigateBack. When no CoreDevice is
 * selected, the view pops itself off the back stack right after creation.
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
import com.fendebex.devices.arch.enums.SbVolumeAlarm
import com.fendebex.pulse.ui.settings.device.deviceSettingsActions
import com.fendebex.pulse.ui.settings.device.selectedSettingsDevice
import com.fendebex.pulse.ui.settings.device.compose.DbAlarmScreen
import com.fendebex.pulse.ui.settings.device.compose.DbAlarmUiState
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener

class DbAlarmFragment : Fragment() {

    private var coreDevice: CoreDevice? = null
    private var deviceSettingsListener: DeviceSettingsListener? = null
    /**
     * Read by DbAlarmScreen during composition, so each assignment redraws the switch; it stays
     * false until onCreate reads the device.
     */
    private var isVolumeAlarmEnabled by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A device that is not a CoreDevice counts as none, so coreDevice stays null.
        coreDevice = this.selectedSettingsDevice()?.let { device ->
            if (device is CoreDevice) device else null
        }
        deviceSettingsListener = this.deviceSettingsActions()
        rebuildVolumeAlarmState()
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
                DbAlarmScreen(
                    state = DbAlarmUiState(isVolumeAlarmEnabled = isVolumeAlarmEnabled),
                    onBackClick = ::navigateBack,
                    onVolumeAlarmChanged = ::handleVolumeAlarmChanged
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Leaves before the back callback is registered, since without a device the switch would
        // have nothing to act on.
        if (coreDevice == null) {
            navigateBack()
            return
        }

        setOnBackPressedCallBack()
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on each resume so the switch matches the device after returning from another
        // screen.
        coreDevice = this.selectedSettingsDevice()?.let { device ->
            if (device is CoreDevice) device else null
        }
        rebuildVolumeAlarmState()
    }

    internal fun handleVolumeAlarmChanged(isChecked: Boolean) {
        // There is no equality check, so every toggle with a device present is sent, even one that
        // matches the current state.
        if (coreDevice == null) return
        isVolumeAlarmEnabled = isChecked
        deviceSettingsListener?.setValueForDebugKind(
            SbBleDebugType.ENABLE_VOLUME_ALARM,
            isChecked
        )
    }

    private fun rebuildVolumeAlarmState() {
        // True only when volumeAlarm equals SbVolumeAlarm.on; a null device or any other value
        // gives false.
        isVolumeAlarmEnabled = coreDevice?.volumeAlarm == SbVolumeAlarm.on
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
        // Registered against viewLifecycleOwner, so it is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            callback
        )
    }
}
