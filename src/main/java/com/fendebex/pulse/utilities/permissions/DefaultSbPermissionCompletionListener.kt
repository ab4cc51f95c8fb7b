/*
 * Default SbPermissionCompletionListener that forwards every dialog request to the optional
 * ManagerActivity and only logs errors. A null activity turns each dialog callback into a no-op.
 * onSuccess is empty, so the class is open for callers that must continue once all prerequisites
 * pass.
 */
package com.fendebex.pulse.utilities.permissions

import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.ui.base.ManagerActivity

open class DefaultSbPermissionCompletionListener: SbPermissionCompletionListener {
    val activity: ManagerActivity?

    constructor(activity: ManagerActivity?) {
        this.activity = activity
    }

    override fun onSuccess() {}

    override fun showDialogForTurningOnLocationServices() {
        activity?.showDialogForTurningOnLocationServices()
    }

    override fun showDialogForTurningOnForegroundLocationPermission() {
        activity?.showDialogForTurningOnForegroundLocationPermission()
    }

    override fun showDialogForTurningOnBackgroundLocationPermission() {
        activity?.showDialogForTurningOnBackgroundLocationPermission()
    }

    override fun showDialogForEnablingNotificationAccess(macAddress: String) {
        activity?.showDialogForEnablingNotificationAccess(macAddress)
    }

    override fun onError(ex: Exception) {
        // Errors go to SbLog only; nothing is shown to the user.
        SbLog.log(ex)
    }

}
