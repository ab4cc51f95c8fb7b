/*
 * Shows a device's notification settings in a Compose screen and writes each user change back to
 * the selected CoreDevice. The fragment reads the device in onCreate and again in onResume, then
 * builds a fresh UI state snapshot from the device's fields. Each handler checks the current
 * snapshot's edit flags, sets one device field, and calls persistAndSync. persistAndSync stores
 * the device in DeviceRepository, rebuilds the state and asks the settings listener to sync. If no
 * CoreDevice is selected, the screen pops itself off the back stack as soon as its view is
 * created.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.content.Context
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
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbNotificationVibrations
import com.fendebex.pulse.ui.settings.device.DeviceRepository
import com.fendebex.pulse.ui.settings.device.deviceSettingsActions
import com.fendebex.pulse.ui.settings.device.selectedSettingsDevice
import com.fendebex.pulse.ui.settings.device.compose.DeviceNotificationsScreen
import com.fendebex.pulse.ui.settings.device.compose.DeviceNotificationsUiState
import com.fendebex.pulse.ui.settings.device.compose.NotificationVibrationIntensity
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils

/**
 * Compose screen for device notifications settings.
 *
 * This class hosts compose root and wires UI events into core property updates.
 */
class DeviceNotificationsFragment : Fragment() {
    /**
     * Stays null when the selected settings device is missing or is not a CoreDevice, and every
     * handler then returns without doing anything.
     */
    private var coreDevice: CoreDevice? = null
    private var deviceSettingsListener: DeviceSettingsListener? = null
    /**
     * Held in Compose mutable state, so each new snapshot assigned in rebuildUiState recomposes
     * the screen that reads it inside setContent.
     */
    private var uiState by mutableStateOf(DeviceNotificationsUiState())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast leaves coreDevice null for any other device type, which onViewCreated
        // treats as a reason to leave the screen.
        coreDevice = selectedSettingsDevice() as? CoreDevice
        deviceSettingsListener = deviceSettingsActions()
        if (coreDevice != null) {
            rebuildUiState()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the view's lifecycle rather than the fragment's,
            // so the composition is released whenever the view is destroyed.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                DeviceNotificationsScreen(
                    uiState = uiState,
                    onBackClick = ::navigateBack,
                    onGrantPermissionClick = ::openNotificationPermissionSettings,
                    onNotificationsChanged = ::handleNotificationsChanged,
                    onVibrationAlertsChanged = ::handleVibrationAlertsChanged,
                    onLightAlertsChanged = ::handleLightAlertsChanged,
                    onVibrationIntensitySelected = ::handleVibrationIntensitySelected,
                )
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Leaves before the back callback is registered, so a screen without a device never takes
        // over the system back action.
        if (coreDevice == null) {
            navigateBack()
            return
        }
        setOnBackPressedCallBack()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the selection and rebuilds on every resume, so the permission status is checked
        // again after the user returns from the system screen opened by
        // openNotificationPermissionSettings.
        coreDevice = selectedSettingsDevice() as? CoreDevice
        rebuildUiState()
    }

    /** Handles notifications toggle and persists core value to device. */
    fun handleNotificationsChanged(isChecked: Boolean) {
        val device = coreDevice ?: return
        // The guard reads the last built snapshot, so a change made after the state was built is
        // judged by the older flags until the next rebuild.
        if (!uiState.canEditNotifications) return
        device.notificationControl =
            if (isChecked) SbDeviceControl.on else SbDeviceControl.off
        persistAndSync(device)
    }

    /** Handles vibration alerts toggle and persists core value to device. */
    fun handleVibrationAlertsChanged(isChecked: Boolean) {
        val device = coreDevice ?: return
        if (!uiState.canEditDependentOptions) return
        device.notificationVibrations =
            if (isChecked) SbNotificationVibrations.on else SbNotificationVibrations.off
        persistAndSync(device)
    }

    /** Handles light alerts toggle and persists core value to device. */
    fun handleLightAlertsChanged(isChecked: Boolean) {
        val device = coreDevice ?: return
        // Light alerts need the dependent-option flag and also light support reported by the
        // device itself; if either is missing, the toggle is ignored.
        if (!uiState.canEditDependentOptions || !device.canSupportNotificationLights) return
        device.notificationFlash =
            if (isChecked) SbDeviceControl.on else SbDeviceControl.off
        persistAndSync(device)
    }

    /** Maps UI intensity selection into core vibration level and persists it. */
    fun handleVibrationIntensitySelected(intensity: NotificationVibrationIntensity) {
        val device = coreDevice ?: return
        if (!uiState.canEditVibrationIntensity || !device.supportsNotificationVibrationLevel) return
        // Only PROMINENT writes on; any other intensity, including DEFAULT, writes off. Selecting
        // DEFAULT therefore stores off, and rebuildUiState reads that back as DEFAULT.
        device.notificationVibrationLevel =
            if (intensity == NotificationVibrationIntensity.PROMINENT) SbDeviceControl.on else SbDeviceControl.off
        persistAndSync(device)
    }

    /** Opens system-level notification access grant screen. */
    fun openNotificationPermissionSettings() {
        // The system screen opens only while the current state asks for the permission popup.
        if (!uiState.shouldShowPermissionPopup) return
        SbPermissionUtils.navigateToNotificationAccessPermissionScreen(requireActivity())
    }

    /** Common persistence path to keep local repo and settings listener synchronized. */
    private fun persistAndSync(device: CoreDevice) {
        // The repository receives the changed device before the state is rebuilt and before the
        // listener is asked to sync. When the listener is null, the sync step is skipped, but the
        // repository and on-screen state still change.
        DeviceRepository.init(device)
        coreDevice = device
        rebuildUiState()
        deviceSettingsListener?.syncWearableNotificationSettingsToCore()
    }

    private fun rebuildUiState() {
        val device = coreDevice ?: return
        uiState = DeviceNotificationsUiState(
            notificationsEnabled = device.notificationControl == SbDeviceControl.on,
            vibrationAlertsEnabled = device.notificationVibrations == SbNotificationVibrations.on,
            lightAlertsEnabled = device.notificationFlash == SbDeviceControl.on,
            vibrationIntensity = if (device.notificationVibrationLevel == SbDeviceControl.on) {
                NotificationVibrationIntensity.PROMINENT
            } else {
                NotificationVibrationIntensity.DEFAULT
            },
            supportsNotificationLights = device.canSupportNotificationLights,
            supportsVibrationIntensity = device.supportsNotificationVibrationLevel,
            hasNotificationPermission = context?.let {
                SbPermissionUtils.notificationAccessPermissionIsGranted(it)
            } ?: true,
            isGuestMode = device.isInUseByOwner == false,
        )
    }

    /** Returns user back to previous screen. */
    fun navigateBack() {
        findNavController().popBackStack()
    }

    /** System back handler bridge to the in-app back navigation behavior. */
    private fun setOnBackPressedCallBack() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateBack()
            }
        }
        // Registering with viewLifecycleOwner removes the callback when the view is destroyed, so
        // a recreated view does not pile up duplicate back handlers.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }
}
