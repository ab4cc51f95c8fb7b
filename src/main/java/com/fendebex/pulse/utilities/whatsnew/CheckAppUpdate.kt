/*
 * Reports whether the app was upgraded since the last check by comparing the current version name
 * with the one stored in shared preferences. Each call overwrites the stored value with the
 * current name, so only the first call after an upgrade can return true.
 */
package com.fendebex.pulse.utilities.whatsnew

import android.content.Context
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.SemanticVersion
import com.fendebex.pulse.utilities.Utils

object CheckAppUpdate {
    fun isNewVersionInstalled(context: Context): Boolean {
        val currentVersionName = Utils.appVersionName
        val lastVersionName =
            SharedPreferencesUtils.getString(context, "last_app_version_name")

        // An empty stored value, as on a first launch, only records the current version and
        // reports no update.
        if (lastVersionName.isEmpty()) {
            SharedPreferencesUtils.setString(
                context,
                "last_app_version_name",
                currentVersionName
            )
        } else {
            SharedPreferencesUtils.setString(
                context,
                "last_app_version_name",
                currentVersionName
            )
            val currentVersionNumber = SemanticVersion(
                Utils.getAppVersionNameWithNumbersOnly(currentVersionName)
            )
            val lastVersionNumber = SemanticVersion(
                Utils.getAppVersionNameWithNumbersOnly(lastVersionName)
            )

            // Both names go through getAppVersionNameWithNumbersOnly before parsing, and the
            // answer comes from SemanticVersion.isUpdate.
            return currentVersionNumber.isUpdate(lastVersionNumber)
        }

        return false
    }
}
