/*
 * Requests runtime permissions through ActivityCompat and keeps each request in a map under its
 * request code. It waits there until the activity passes the matching result to
 * onRequestPermissionsResult. If every permission was granted, the listener gets onAllowed.
 * Otherwise it gets onDenied, preceded by onNeverAsk when a refused permission no longer offers a
 * rationale. The map lives in a singleton, so it is shared by every activity that uses it.
 */
package com.fendebex.pulse.utilities.permissions

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

/**
 * Asks for runtime permissions and tells each request's [PermissionListener] how it ended, once the
 * activity hands the result to [onRequestPermissionsResult].
 */
object RuntimePermissionHandler {

    enum class DENIED_REASON { DENIED, NEVER_ASK_AGAIN }

    class PermissionRequest(
        val requestCode: Int,
        val permissions: Array<out String>,
        val listener: PermissionListener
    )

    interface PermissionListener {
        fun onRationale(permissionRequest: PermissionRequest, targetActivity: Activity?, requestCode: Int, permissions: Array<out String>)
        fun onAllowed(requestCode: Int, permissions: Array<out String>)
        fun onDenied(permissionRequest: PermissionRequest, targetActivity: Activity?, requestCode: Int, permissions: Array<out String>, grantResults: IntArray, deniedReason: DENIED_REASON?)
        fun onNeverAsk(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    }

    private val pending = mutableMapOf<Int, PermissionRequest>()

    fun requestPermissions(activity: Activity, requestCode: Int, permissions: Array<out String>, listener: PermissionListener) {
        val request = PermissionRequest(requestCode, permissions, listener)
        // onRationale runs before the system request is made, and the request goes ahead whatever
        // the listener does.
        if (permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            listener.onRationale(request, activity, requestCode, permissions)
        }
        // A second request under the same code replaces the first, whose listener then never hears
        // back.
        pending[requestCode] = request
        ActivityCompat.requestPermissions(activity, permissions.map { it }.toTypedArray(), requestCode)
    }

    /** Answers the request waiting under [requestCode]; other codes are not this handler's. */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Removing the entry answers each request at most once; a code with no waiting request is
        // ignored.
        val request = pending.remove(requestCode) ?: return
        val listener = request.listener
        // An empty grantResults counts as not granted, so it falls through to the denial path.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            listener.onAllowed(requestCode, permissions)
            return
        }
        // A permission counts as refused for good when it was not granted and no rationale is
        // offered. For example, a refused entry with shouldShowRequestPermissionRationale false
        // gives NEVER_ASK_AGAIN. A grant result missing for an index counts as not granted.
        val neverAsk = permissions.indices.any {
            grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[it])
        }
        // In that case both callbacks fire, onNeverAsk first and then onDenied with
        // NEVER_ASK_AGAIN.
        if (neverAsk) listener.onNeverAsk(requestCode, permissions, grantResults)
        listener.onDenied(
            request, activity, requestCode, permissions, grantResults,
            if (neverAsk) DENIED_REASON.NEVER_ASK_AGAIN else DENIED_REASON.DENIED
        )
    }
}
