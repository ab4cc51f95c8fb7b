/*
 * Once the generic permission step succeeds, connects to the device at the given address through
 * the activity's main service. On Android 12 and later it first checks that the Bluetooth connect
 * and scan permissions are held. Before each connection attempt, the activity records that the
 * user requested this address.
 */
package com.fendebex.pulse.ui.metronome

import android.Manifest
import android.os.Build
import com.fendebex.commons.R
import com.fendebex.pulse.services.connectToDevice
import com.fendebex.pulse.utilities.permissions.DefaultSbPermissionCompletionListener
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils
import com.vmadalin.easypermissions.EasyPermissions

class OnDeviceConnectPermissionListener(private val mainActivity: MainActivity, private val macAddress: String) : DefaultSbPermissionCompletionListener(mainActivity) {
    override fun onSuccess() {
        // If the main service is null, nothing runs at all.
        mainActivity.mainService?.let {
            if(SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(mainActivity)) {
                mainActivity.markUserRequestedDeviceConnection(macAddress)
                it.connectToDevice(macAddress)
           } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                EasyPermissions.requestPermissions(
                    mainActivity,
                    mainActivity.getString(R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_TITLE),
                    161,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
                )
            } else {
                // Below API level S there is nothing to request at runtime, so the connection is
                // attempted even though the check failed.
                mainActivity.markUserRequestedDeviceConnection(macAddress)
                it.connectToDevice(macAddress)
            }
        }
    }
}
