/*
 * When a permission flow completes, this connects to the last used device. On Android 12 (S) and
 * later, it first asks for the Bluetooth connect and scan permissions if they are missing.
 */
package com.fendebex.pulse.ui.metronome.metro

import android.Manifest
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.fendebex.commons.R
import com.fendebex.pulse.ui.base.ManagerActivity
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.utilities.permissions.DefaultSbPermissionCompletionListener
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils
import com.vmadalin.easypermissions.EasyPermissions

/**
 * The activity must be a ManagerActivity, or the cast in the superclass call throws. The fragment
 * must be attached to a MainActivity when onSuccess runs.
 */
class ConnectToLastUsedDeviceListener(
    private val fragment: MetronomeBaseFragment,
    activity: FragmentActivity
) : DefaultSbPermissionCompletionListener(activity as ManagerActivity) {

    override fun onSuccess() {
        // Below S these runtime permissions do not exist, so the final branch connects without
        // them.
        if (SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(activity)) {
            (fragment.requireActivity() as MainActivity).onConnectToLastUsedDevice()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // This branch only asks for the permissions, using request code 165. It does not
            // connect.
            EasyPermissions.requestPermissions(
                fragment,
                fragment.getString(R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_TITLE),
                165,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )
        } else {
            (fragment.requireActivity() as MainActivity).onConnectToLastUsedDevice()
        }
    }
}
