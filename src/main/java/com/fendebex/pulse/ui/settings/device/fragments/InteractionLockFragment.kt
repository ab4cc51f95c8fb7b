/*
 * Shows a Compose screen of interaction lock switches for the selected Pulse device and applies
 * each toggle. onCreate and onResume read the device and its lock flags into uiState, which the
 * screen reads. Four of the switches update uiState, then send the full lock configuration through
 * the settings listener. The switch-songs toggle instead writes the device field, saves the device
 * locally and re-initialises DeviceRepository. If the selected device is not a PulseDevice, the
 * view pops back as soon as it is created.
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
import com.fendebex.devices.InteractionLockAccess
import com.fendebex.devices.PulseDevice
import com.fendebex.pulse.ui.settings.device.DeviceRepository
import com.fendebex.pulse.ui.settings.device.compose.InteractionLockScreen
import com.fendebex.pulse.ui.settings.device.compose.InteractionLockUiState
import com.fendebex.pulse.ui.settings.device.deviceSettingsActions
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener
import com.fendebex.pulse.ui.settings.device.selectedSettingsDevice
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities

class InteractionLockFragment : Fragment() {

    private var pulseDevice: PulseDevice? = null
    private var deviceSettingsListener: DeviceSettingsListener? = null
    /**
     * Backed by Compose mutable state, so each assignment in the handlers recomposes
     * InteractionLockScreen with the new values.
     */
    private var uiState by mutableStateOf(InteractionLockUiState())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast gives null when the selected device is not a PulseDevice, and
        // onViewCreated then leaves the screen.
        pulseDevice = selectedSettingsDevice() as? PulseDevice
        deviceSettingsListener = deviceSettingsActions()
        rebuildUiState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, not when
            // the ComposeView is detached from its window.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                InteractionLockScreen(
                    uiState = uiState,
                    onBackClick = ::navigateBack,
                    onInteractionLockChanged = ::handleInteractionLockChanged,
                    onStartPauseChanged = ::handleStartPauseChanged,
                    onTapTempoChanged = ::handleTapTempoChanged,
                    onChangeBpmChanged = ::handleChangeBpmChanged,
                    onSwitchSongsChanged = ::handleSwitchSongsChanged
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The check runs here rather than in onCreate because findNavController needs the view to
        // exist.
        if (pulseDevice == null) {
            navigateBack()
            return
        }

        setOnBackPressedCallBack()
    }

    override fun onResume() {
        super.onResume()
        // Reads the device again on resume, so the flags it currently holds replace any uiState
        // the handlers set before the pause.
        pulseDevice = selectedSettingsDevice() as? PulseDevice
        rebuildUiState()
    }

    /**
     * These four handlers change only uiState and send the result; they do not write the lock
     * fields on pulseDevice.
     */
    private fun handleInteractionLockChanged(isChecked: Boolean) {
        updateWearableUiState(uiState.copy(isInteractionLockEnabled = isChecked))
    }

    private fun handleStartPauseChanged(isChecked: Boolean) {
        updateWearableUiState(uiState.copy(isStartPauseLocked = isChecked))
    }

    private fun handleTapTempoChanged(isChecked: Boolean) {
        updateWearableUiState(uiState.copy(isTapTempoLocked = isChecked))
    }

    private fun handleChangeBpmChanged(isChecked: Boolean) {
        updateWearableUiState(uiState.copy(isChangeBpmLocked = isChecked))
    }

    private fun handleSwitchSongsChanged(isChecked: Boolean) {
        // With no device the toggle is ignored and uiState is not changed, so the switch keeps its
        // old value.
        val pulse = pulseDevice ?: return
        pulse.isSwitchingSongsInSetlistLocked = isChecked
        uiState = uiState.copy(isSwitchSongsLocked = isChecked)
        // This lock is not sent through the listener; it is stored on the device object, saved
        // locally and loaded into the repository.
        ParseSbDeviceUtilities.saveDeviceLocally(pulse)
        DeviceRepository.init(pulse)
    }

    private fun updateWearableUiState(updatedState: InteractionLockUiState) {
        val pulse = pulseDevice ?: return
        // uiState is set before sending, so the screen shows the new value even if the listener is
        // null and nothing is sent.
        uiState = updatedState
        sendInteractionLockToPulse(pulse, updatedState)
    }

    private fun sendInteractionLockToPulse(
        pulse: PulseDevice,
        requestedState: InteractionLockUiState
    ) {
        // Both access sets are built from the whole requested state, so every toggle resends the
        // full configuration. Cap-sense access also depends on whether the device supports locking
        // play/pause.
        val capSenseAccess = InteractionLockAccess.capSenseAccessSet(
            requestedState.isInteractionLockEnabled,
            requestedState.isTapTempoLocked,
            requestedState.isStartPauseLocked,
            pulse.supportsInteractionLockPlayPause
        )
        val wheelAccess = InteractionLockAccess.wheelAccessSet(
            requestedState.isInteractionLockEnabled,
            requestedState.isChangeBpmLocked
        )
        // All four flags are passed along with the computed access sets and the device's MAC
        // address.
        deviceSettingsListener?.sendPulseInteractionLock(
            pulse.macAddress,
            capSenseAccess,
            wheelAccess,
            requestedState.isInteractionLockEnabled,
            requestedState.isTapTempoLocked,
            requestedState.isStartPauseLocked,
            requestedState.isChangeBpmLocked
        )
    }

    private fun rebuildUiState() {
        // Without a device, uiState keeps its default values.
        val pulse = pulseDevice ?: return
        uiState = InteractionLockUiState(
            isInteractionLockEnabled = pulse.isInteractionLockActive,
            isStartPauseLocked = pulse.isPlayPauseLocked,
            isTapTempoLocked = pulse.isTapLocked,
            isChangeBpmLocked = pulse.isWheelLocked,
            isSwitchSongsLocked = pulse.isSwitchingSongsInSetlistLocked
        )
    }

    private fun navigateBack() {
        findNavController().popBackStack()
    }

    private fun setOnBackPressedCallBack() {
        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    navigateBack()
                }
            }
        // Tying the callback to viewLifecycleOwner removes it when the view is destroyed, so a
        // recreated view does not stack duplicate callbacks.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }
}
