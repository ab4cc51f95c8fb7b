/*
 * Callbacks through which the permission checks ask the UI to show one specific prerequisite
 * dialog, on top of the success and error callbacks inherited from CompletionListener.
 */
package com.fendebex.pulse.utilities.permissions

import com.fendebex.commons.util.CompletionListener

interface SbPermissionCompletionListener : CompletionListener {
    fun showDialogForTurningOnLocationServices()
    fun showDialogForTurningOnForegroundLocationPermission()
    fun showDialogForTurningOnBackgroundLocationPermission()
    /**
     * macAddress is passed through unchanged so the dialog can refer to the device that needs
     * notification access.
     */
    fun showDialogForEnablingNotificationAccess(macAddress: String)
}
