/*
 * Decides whether location services allow BLE scanning. On API 31 and later the check always
 * passes; on earlier versions it asks LocationManager whether the GPS or network provider is on.
 */
package com.fendebex.bluetooth

import android.content.Context
import android.location.LocationManager
import android.os.Build

import com.fendebex.commons.util.SbLog

object LocationUtils {

    val TAG: String = LocationUtils::class.java.simpleName

    // From Android 12 (API 31) on, location services are treated as not needed for BLE scanning
    fun isLocationServiceEnabledForBleScanning(context: Context?): Boolean {
        // On S and later the context is never consulted, so even a null context yields true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            true
        } else if (context != null) {
            isAndroidLocationServiceEnabled(context.applicationContext)
        } else {
            false
        }
    }

    fun isAndroidLocationServiceEnabled(context: Context?): Boolean {
        val locationManager =
            context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

        var gpsEnabled = false
        var networkEnabled = false

        // Each provider is queried in its own try, so a SecurityException on GPS still lets the
        // network check run; a failed check counts as disabled and is logged.
        try {
            gpsEnabled =
                locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
        } catch (e: SecurityException) {
            SbLog.logToCloudException(TAG, "GPS Enabled " + e.message)
        }

        try {
            networkEnabled =
                locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ?: false
        } catch (e: SecurityException) {
            SbLog.logToCloudException(TAG, "NetworkEnabled " + e.message)
        }

        return gpsEnabled || networkEnabled
    }
}
