/*
 * Shows the guest mode settings screen in Compose inside a fragment and routes the screen's back
 * and factory reset actions. Back, whether from the screen or the system, goes through
 * navigateBack to navigateBackFromSettings. A factory reset is sent only after the user confirms
 * in a dialog, by passing FACTORY_RESET to the host activity's listener. The navigation bar is
 * hidden while the fragment is resumed and shown again when its view is destroyed.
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
import com.fendebex.commons.R
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.pulse.ui.settings.device.compose.GuestModeScreen
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener
import com.fendebex.pulse.ui.settings.navigation.navigateBackFromSettings

class GuestModeFragment : Fragment() {

    /**
     * Null when the host activity does not implement DeviceSettingsListener; confirming the reset
     * then sends nothing and only navigates back.
     */
    private var deviceSettingsListener: DeviceSettingsListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceSettingsListener = activity as? DeviceSettingsListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the fragment's view lifecycle, so it ends with
            // onDestroyView rather than when the window detaches.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                GuestModeScreen(
                    onBackClick = ::navigateBack,
                    onFactoryResetClick = ::showResetConfirmationDialog,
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
        // Bound to viewLifecycleOwner, so the callback is removed with the view and a recreated
        // view does not register a second one.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    override fun onResume() {
        super.onResume()
        SystembarUtils.hideNavigationBar(requireActivity())
    }

    override fun onDestroyView() {
        // activity may already be null here, so the bar is restored only while a host is still
        // attached.
        activity?.let { SystembarUtils.showNavigationBar(it) }
        super.onDestroyView()
    }

    private fun navigateBack() {
        navigateBackFromSettings()
    }

    private fun showResetConfirmationDialog() {
        val title = getString(R.string.DEVICE_SETTINGS_TROUBLESHOOTING_MENU_ITEM_TITLE_RESET_TO_FACTORY_SETTINGS)
        val message = getString(R.string.DEVICE_SETTINGS_RESET_TO_DEFAULT_SETTINGS_ALERT_MESSAGE)
        val action1Label = getString(R.string.LIBRARY_ACTIONSHEET_BUTTON_DELETE)
        val action2Label = getString(R.string.DEVICE_SETTINGS_RESET_TO_DEFAULT_SETTINGS_ALERT_DECLINE)
        val action1Color =
            ColorsUtil.resolveColorInt(requireContext(), R.attr.redThemed)

        val dialog = BasicMaterialDialog.getInstance(
            title,
            message,
            com.fendebex.pulse.R.drawable.ic_factory_reset,
            action1Label,
            action2Label,
            action1Color,
        )
        dialog.setAction1ClickListener {
            deviceSettingsListener?.setValueForDebugKind(SbBleDebugType.FACTORY_RESET, true)
            // Navigate back after reset
            activity?.onBackPressedDispatcher?.onBackPressed()
            // The dispatcher sends each call to its most recently added enabled callback, so what
            // this second call reaches depends on what the first one changed.
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        activity?.supportFragmentManager?.let {
            dialog.show(it, "showResetConfirmationDialog")
        }
    }
}
