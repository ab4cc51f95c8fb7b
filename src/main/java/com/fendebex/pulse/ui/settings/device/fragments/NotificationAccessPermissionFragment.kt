/*
 * Shows a Compose screen that asks the user to grant notification access, and leaves the screen
 * once access is in place. Tapping grant sets a flag and opens the system settings. When the
 * fragment resumes afterwards, onResume checks that flag together with SbPermissionUtils and
 * navigates back if access is granted. Back presses and the screen's back button both go through
 * navigateBack. The navigation bar is hidden on each resume and shown again when the view is torn
 * down.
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
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.pulse.ui.settings.device.compose.NotificationAccessPermissionScreen
import com.fendebex.pulse.ui.settings.navigation.navigateBackFromSettings
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils

class NotificationAccessPermissionFragment : Fragment() {

    /**
     * Stays false until the grant button is used, so a resume with access already granted before
     * any tap does not close the screen.
     */
    private var hasOpenedPermissionSettings = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // Ties disposal of the composition to the view's lifecycle, so it ends with onDestroyView
        // rather than when the window detaches.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            NotificationAccessPermissionScreen(
                onBackClick = ::navigateBack,
                onGrantPermissionClick = ::openNotificationAccessSettings
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnBackPressedCallBack()
    }

    override fun onResume() {
        super.onResume()
        SystembarUtils.hideNavigationBar(requireActivity())
        // Leave once the user has come back from the system settings with access granted.
        if (hasOpenedPermissionSettings &&
            SbPermissionUtils.notificationAccessPermissionIsGranted(requireContext())
        ) {
            navigateBack()
        }
    }

    override fun onDestroyView() {
        // Restores the bar hidden in onResume; activity may already be null here, hence the safe
        // call instead of requireActivity.
        activity?.let { SystembarUtils.showNavigationBar(it) }
        super.onDestroyView()
    }

    private fun navigateBack() {
        navigateBackFromSettings()
    }

    private fun setOnBackPressedCallBack() {
        val onBackPressedCallback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = navigateBack()
            }

        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed and
        // added again for each new view.
        requireActivity().onBackPressedDispatcher.addCallback(
            this.viewLifecycleOwner,
            onBackPressedCallback
        )
    }

    private fun openNotificationAccessSettings() {
        // Set before leaving for settings so that the onResume on return knows to check whether
        // access was granted.
        hasOpenedPermissionSettings = true
        SbPermissionUtils.navigateToNotificationAccessPermissionScreen(
            requireActivity()
        )
    }
}
