/*
 * Shows a Compose screen for choosing which wrist the selected settings device is worn on, and
 * sends each change through the device settings listener. Both onCreate and onResume re-read the
 * device and rebuild the Compose-observed selectedPlacement, so the screen matches the device each
 * time the fragment returns to the foreground. A selection updates that state first, then sends a
 * boolean under the wrist placement debug kind, true for right. If no CoreDevice is available when
 * the view is created, the fragment pops itself off the back stack.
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
import com.fendebex.devices.arch.enums.SbWristPlacement
import com.fendebex.pulse.ui.settings.device.deviceSettingsActions
import com.fendebex.pulse.ui.settings.device.selectedSettingsDevice
import com.fendebex.pulse.ui.settings.device.compose.WristPlacementScreen
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener

class WristPlacementFragment : Fragment() {
    private var coreDevice: CoreDevice? = null
    private var deviceSettingsListener: DeviceSettingsListener? = null
    /**
     * Compose state: because setContent reads it, the screen recomposes whenever it changes. It
     * defaults to left until rebuildSelectedPlacement runs.
     */
    private var selectedPlacement by mutableStateOf(SbWristPlacement.left)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        coreDevice = selectedSettingsDevice() as? CoreDevice
        deviceSettingsListener = deviceSettingsActions()
        rebuildSelectedPlacement()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            WristPlacementScreen(
                selectedPlacement,
                ::navigateBack,
                ::handlePlacementSelected
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a CoreDevice, handlePlacementSelected would ignore every tap, so the screen is
        // left at once. The return also skips registering the back callback.
        if (coreDevice == null) {
            navigateBack()
            return
        }
        setOnBackPressedCallBack()
    }

    override fun onResume() {
        super.onResume()
        // Re-read here so the placement shown follows the device whenever the fragment resumes.
        coreDevice = selectedSettingsDevice() as? CoreDevice
        rebuildSelectedPlacement()
    }

    private fun handlePlacementSelected(placement: SbWristPlacement) {
        // Tapping the choice that is already selected sends nothing to the listener.
        if (coreDevice == null || placement == selectedPlacement) {
            return
        }
        selectedPlacement = placement
        deviceSettingsListener?.setValueForDebugKind(
            SbBleDebugType.WRIST_PLACEMENT,
            placement == SbWristPlacement.right
        )
    }

    private fun rebuildSelectedPlacement() {
        selectedPlacement =
            if (coreDevice?.wristPlacement == SbWristPlacement.right) {
                SbWristPlacement.right
            } else {
                SbWristPlacement.left
            }
    }

    private fun navigateBack() {
        findNavController().popBackStack()
    }

    private fun setOnBackPressedCallBack() {
        // Enabled from the start and tied to viewLifecycleOwner, so it intercepts back presses
        // only while this view exists.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = navigateBack()
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            callback
        )
    }
}
