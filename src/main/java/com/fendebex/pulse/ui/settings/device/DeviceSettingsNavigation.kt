/*
 * Fragment extensions that work out which device the nested device settings screens show, build
 * the action callbacks those screens use, and close the nested stack. Inside MainActivity the
 * device comes from the fragmentDeviceSettings back stack entry. Elsewhere the hosting activity
 * supplies the repository device and acts as the listener. deviceSettingsActions calls
 * selectedSettingsDevice once to keep a snapshot, and both its resume check and its result
 * callback end in closeNestedDeviceSettings.
 */
package com.fendebex.pulse.ui.settings.device

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.fragment.findNavController
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener
import com.fendebex.pulse.ui.settings.navigation.SettingsNavigationResultContract
import com.fendebex.pulse.utilities.CommonUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun Fragment.selectedSettingsDevice(): SbDevice? {
    // Outside MainActivity there is no nav graph to read, so the repository's current device is
    // returned as it is.
    if (activity !is MainActivity) return DeviceRepository.device.value

    // getBackStackEntry throws when the destination is not on the back stack, and runCatching
    // turns that into a null result.
    val backStackEntry = runCatching {
        findNavController().getBackStackEntry(R.id.fragmentDeviceSettings)
    }.getOrNull() ?: return null

    // Saved state is read before the navigation arguments, because the device chosen below is
    // written back there.
    val routedDevice = backStackEntry.savedStateHandle.get<SbDevice>("DEVICE")
        ?: backStackEntry.arguments?.let { CommonUtils.getParcelableCompat(it, "DEVICE", SbDevice::class.java) }
        ?: return null

    // A repository device whose MAC matches the routed one, ignoring case, is preferred over the
    // routed copy; for example "aa:bb:cc:dd:ee:ff" matches "AA:BB:CC:DD:EE:FF".
    val connectedDevice = DeviceRepository.device.value
        ?.takeIf { it.macAddress.equals(routedDevice.macAddress, ignoreCase = true) }
    val selectedDevice = connectedDevice ?: routedDevice

    // Storing the choice makes later calls read back the same device from saved state.
    backStackEntry.savedStateHandle["DEVICE"] = selectedDevice
    DeviceRepository.init(selectedDevice)
    return selectedDevice
}

fun Fragment.deviceSettingsActions(): DeviceSettingsListener? {
    if (activity !is MainActivity) {
        return activity as? DeviceSettingsListener
    }

    // Weak references keep these callbacks from holding the fragment and activity alive after they
    // are destroyed.
    val fragmentRef = WeakReference(this)
    val mainActivityRef = WeakReference(activity as MainActivity)
    val appContext = requireContext().applicationContext
    // Captured once and used as the fallback device when the fragment is no longer added.
    val snapshotDevice = selectedSettingsDevice()

    // On every resume the settings close unless some active device with the snapshot's MAC has
    // connectionState 4; if the activity, the service or its device map is gone, nothing happens.
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            val fragment = fragmentRef.get() ?: return
            val activity = mainActivityRef.get() ?: return
            val activeDevices = activity.mainService?.activeDevices ?: return
            val stillConnected = activeDevices.values.any {
                it.macAddress.equals(snapshotDevice?.macAddress, ignoreCase = true) &&
                    it.connectionState == 4
            }
            if (!stillConnected) fragment.closeNestedDeviceSettings()
        }
    })

    return DeviceSettingsActions(
        { appContext!! },
        { fragmentRef.get()?.takeIf { it.isAdded }?.selectedSettingsDevice() ?: snapshotDevice },
        { mainActivityRef.get()?.mainService },
        { type, device ->
            mainActivityRef.get()?.onDeviceSettingsResult(Bundle().apply {
                putBoolean(type.name, true)
                putParcelable("DEVICE", device)
            })
            // Only a fragment that is still added navigates, so a detached one skips the close.
            fragmentRef.get()?.takeIf { it.isAdded }?.closeNestedDeviceSettings()
        },
        { delayMs, action ->
            val owner = fragmentRef.get()?.viewLifecycleOwnerLiveData?.value
            // Work is launched in the view lifecycle's scope, so destroying the view cancels it;
            // after the delay it still runs only while the view is at least STARTED.
            if (owner != null) {
                owner.lifecycleScope.launch {
                    delay(delayMs)
                    if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        action()
                    }
                }
            }
        },
    )
}

fun Fragment.closeNestedDeviceSettings() {
    if (activity !is MainActivity) {
        activity?.finish()
        return
    }

    // The root refresh is published before any check, so it is sent even when nothing is popped.
    SettingsNavigationResultContract.publishRootRefresh(parentFragmentManager)

    val navController = findNavController()
    // Popping applies only when the current destination sits under the fragmentSettings graph.
    val isNestedInSettingsHost = navController.currentDestination
        ?.hierarchy
        ?.any { it.id == R.id.fragmentSettings } == true
    if (!isNestedInSettingsHost) return

    val hasDeviceSettings = runCatching {
        navController.getBackStackEntry(R.id.fragmentDeviceSettings)
    }.isSuccess

    if (hasDeviceSettings) {
        // Pops every entry above settingsRootFragment and keeps the root, because inclusive is
        // false.
        navController.popBackStack(R.id.settingsRootFragment, false)
    }
}
