/*
 * SDK-level checks against Build.VERSION.SDK_INT, plus a shape check for dotted version strings.
 */
package com.fendebex.commons.util

import android.os.Build

object VersionUtils {
    fun isValidVersionByItsLength(version: String): Boolean {
        // Splits on literal dots and drops trailing empty parts: "1.2.3" and "1.2.3." pass, "1.2"
        // fails, and parts are not checked to be numeric.
        val splitVersionStr = version.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return splitVersionStr.size == 3
    }

    fun isLollipopOrUp() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    /**
     * This is an exact match, true only on API 23, unlike the "OrUp" checks.
     */
    fun isMarshmallow() = Build.VERSION.SDK_INT == Build.VERSION_CODES.M
    fun isMarshmallowOrUp() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    fun isNougatOrUp() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    fun isOreoOrUp() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    fun isPieOrUp() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    fun isAndroid10OrUp() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
