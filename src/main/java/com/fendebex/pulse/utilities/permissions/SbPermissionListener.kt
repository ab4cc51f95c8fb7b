/*
 * Implements RuntimePermissionHandler.PermissionListener purely as a logging hook for rationale,
 * grant, denial and never-ask events. Each callback writes a line to SbLog only when loggingActive
 * is true and otherwise does nothing. No callback changes state, shows UI or notifies other code,
 * so permission outcomes must be handled elsewhere.
 */
package com.fendebex.pulse.utilities.permissions

import android.app.Activity
import android.content.Context

import com.fendebex.commons.util.SbLog

class SbPermissionListener(private val applicationContext: Context?) : RuntimePermissionHandler.PermissionListener {
    val TAG = javaClass.simpleName
    val loggingActive = false

    override fun onRationale(permissionRequest: RuntimePermissionHandler.PermissionRequest, targetActivity: Activity?, requestCode: Int, permissions: Array<out String>) {
        // Without an activity there is nothing to show a rationale on, so the callback returns
        // before any logging.
        if (targetActivity == null) {
            return
        }
        if (loggingActive) {
            SbLog.log(TAG, "onRationale: $permissions")
        }
    }

    override fun onAllowed(requestCode: Int, permissions: Array<out String>) {
        if (loggingActive) {
            SbLog.log(TAG, "onAllowed: $permissions")
        }

    }

    /**
     * deniedReason and grantResults are accepted but not read; only the permission names reach the
     * log.
     */
    override fun onDenied(permissionRequest: RuntimePermissionHandler.PermissionRequest, targetActivity: Activity?, requestCode: Int, permissions: Array<out String>, grantResults: IntArray, deniedReason: RuntimePermissionHandler.DENIED_REASON?) {
        if (loggingActive) {
            SbLog.log(TAG, "onDenied: $permissions")
        }
    }

    override fun onNeverAsk(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (loggingActive) {
            SbLog.log(TAG, "onNeverAsk: $permissions")
        }
    }

}
