/*
 * Wraps the default Bluetooth adapter in static helpers that report whether Bluetooth is on and
 * turn it off, on, or off then on without prompting the user. Restarting disables at once and
 * re-enables 500 ms later.
 */
package com.fendebex.pulse.utilities.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.fendebex.commons.util.DeviceUtils

import kotlin.jvm.JvmStatic

object SBBluetoothUtils {

    @JvmStatic
    fun isBluetoothEnabled(mContext: Context?): Boolean {
        val deviceSupportsBle = DeviceUtils.deviceSupportsBle(mContext)
        // Devices without BLE report false without querying the adapter.
        if(deviceSupportsBle) {
            val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            return mBluetoothAdapter!!.isEnabled
        } else {
            return false
        }
    }

    @JvmStatic
    fun enableBluetoothSilently() {
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        mBluetoothAdapter!!.enable()
    }

    @JvmStatic
    fun disableBluetoothSilently() {
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        mBluetoothAdapter!!.disable()
    }

    @JvmStatic
    fun restartBluetoothSilently() {
        disableBluetoothSilently()
        val timerTask = Runnable { enableBluetoothSilently() }
        // Posting to the main looper runs the delayed enable on the main thread, whatever thread
        // called this.
        Handler(Looper.getMainLooper()).postDelayed(timerTask, 500)
    }
}
