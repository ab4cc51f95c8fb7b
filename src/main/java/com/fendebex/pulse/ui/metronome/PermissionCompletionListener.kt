/*
 * Runs after a permission flow succeeds and connects the main service to MainActivity's pending
 * device address once Bluetooth connect and scan are held. On S and later, missing permissions are
 * requested again and the pending address is left set. Below S, the connection goes ahead anyway.
 */
package com.fendebex.pulse.ui.metronome

import android.Manifest
import android.os.Build
import com.fendebex.commons.R
import com.fendebex.pulse.services.connectToDevice
import com.fendebex.pulse.utilities.permissions.DefaultSbPermissionCompletionListener
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils
import com.vmadalin.easypermissions.EasyPermissions

class PermissionCompletionListener(private val mainActivity: MainActivity) :
    DefaultSbPermissionCompletionListener(mainActivity) {
    override fun onSuccess() {
        if (SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(mainActivity)) {
            if (mainActivity.mainService != null && mainActivity.deviceAddress != null) {
                mainActivity.markUserRequestedDeviceConnection(mainActivity.deviceAddress)
                mainActivity.mainService!!.connectToDevice(mainActivity.deviceAddress!!)
            }
            // The address is cleared even when no connection was attempted, so a null service
            // drops the pending request.
            mainActivity.deviceAddress = null
        } else {
            // BLUETOOTH_CONNECT and BLUETOOTH_SCAN exist as runtime permissions only from S (API
            // 31).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                EasyPermissions.requestPermissions(
                    mainActivity,
                    mainActivity.getString(R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_TITLE),
                    160,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
                )
            } else {
                // Below S these permissions do not exist, so the missing-permission branch
                // connects just like the granted one.
                if (mainActivity.mainService != null && mainActivity.deviceAddress != null) {
                    mainActivity.markUserRequestedDeviceConnection(mainActivity.deviceAddress)
                    mainActivity.mainService!!.connectToDevice(mainActivity.deviceAddress!!)
                }
                mainActivity.deviceAddress = null
            }
        }
    }
}
