/*
 * Shows an editor for the selected device's name and sends the new name to the
 * DeviceSettingsListener as a NAME_CHANGE debug trigger. The result comes back through a callback.
 * That callback acts only if this screen is still the current navigation destination, so a late
 * reply cannot close or annotate a different screen. Success pops back, and failure shows a long
 * snackbar.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.snackbar_manager.SnackbarPositioning
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.deviceSettingsActions
import com.fendebex.pulse.ui.settings.device.selectedSettingsDevice
import com.fendebex.pulse.ui.settings.device.compose.DeviceNameScreen
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener

class DeviceNameFragment : Fragment() {

    private var device: SbDevice? = null
    private var deviceSettingsListener: DeviceSettingsListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        device = selectedSettingsDevice()
        deviceSettingsListener = deviceSettingsActions()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // An empty field is shown when no device is selected.
                DeviceNameScreen(
                    initialName = device?.name ?: "",
                    onDone = ::saveName,
                    onBackClick = ::navigateBack,
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnBackPressedCallBack()
    }

    private fun setOnBackPressedCallBack() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateBack()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    private fun saveName(newName: String) {
        // With no device to rename, the screen closes instead of reporting a failure.
        if (device == null) {
            navigateBack()
            return
        }
        val settingsListener = deviceSettingsListener
        // Without a listener nothing can be sent, so this is reported the same way as a failed
        // update.
        if (settingsListener == null) {
            showNameUpdateFailure()
            return
        }
        // The reply may arrive after the user has left or the view was destroyed, which is why the
        // callback checks visibility first.
        settingsListener.triggerForDebugKind(SbBleDebugType.NAME_CHANGE, newName) { isOk ->
            if (!isNameScreenVisible()) return@triggerForDebugKind

            if (isOk) {
                navigateBack()
            } else {
                showNameUpdateFailure()
            }
        }
    }

    private fun isNameScreenVisible(): Boolean {
        // Checked before findNavController, which needs the fragment to be attached, and view is
        // null once the view is destroyed.
        if (!isAdded || view == null) return false

        // If another destination is on top, popBackStack would pop that screen instead of this
        // one.
        return findNavController().currentDestination?.id == R.id.fragmentDeviceName
    }

    private fun showNameUpdateFailure() {
        // Does nothing when the view is already gone.
        view?.let {
            val sb = Snackbar.make(SnackbarPositioning.windowHost(it),getString(com.fendebex.commons.R.string.DEVICE_SETTINGS_POPUP_DEVICE_NAME_UPDATE_FAILED),
                Snackbar.LENGTH_LONG)
            // SnackbarPositioning.apply runs on the built snackbar before it is shown.
            SnackbarPositioning.apply(sb)
            sb.show()
        }
    }

    fun navigateBack() {
        findNavController().popBackStack()
    }
}
