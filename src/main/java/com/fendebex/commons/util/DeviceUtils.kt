/*
 * Builds a display name for the device and reports hardware features from PackageManager system
 * features. A null context gives false in every feature check. The object also holds four string
 * constants.
 */
package com.fendebex.commons.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import kotlin.jvm.JvmStatic

object DeviceUtils {
    const val DEVICE_DISCONNECTED = "Device_Disconnected"
    const val DEVICE_REMOVED = "Device_Removed"
    const val DEVICE_POWER_OFF = "Device_Power_Off"
    const val DEVICE_FACTORY_RESETTING = "Device_Factory_Resetting"

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Example: manufacturer "Google" with model "Pixel 7" gives "Google Pixel 7"; a model that
        // already starts with the manufacturer is used alone. capitalize only uppercases the first
        // character.
        return if (model.startsWith(manufacturer)) {
            model.capitalize()
        } else {
            manufacturer.capitalize() + " " + model
        }
    }

    fun deviceSupportsMidi(mContext: Context?): Boolean {
        // The && chain short-circuits, so a null context returns false before packageManager is
        // touched; the VersionUtils check comes before the feature query.
        return mContext != null && VersionUtils.isMarshmallowOrUp() && mContext.packageManager != null && mContext.packageManager.hasSystemFeature(PackageManager.FEATURE_MIDI)
    }

    @JvmStatic
    fun deviceSupportsBle(context: Context?): Boolean {
        // Safe calls turn a null context or package manager into null, and null == true is false.
        return context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == true
    }

    @JvmStatic
    fun deviceSupportsFastAudioPath(context: Context?): Boolean {
        // Both the pro-audio feature and the low-latency feature must be present.
        return (context != null && context.packageManager != null && VersionUtils.isMarshmallowOrUp()
                && context.packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO)
                && context.packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY))
    }
}
