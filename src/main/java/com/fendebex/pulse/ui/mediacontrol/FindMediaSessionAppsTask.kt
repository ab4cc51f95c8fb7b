/*
 * Feeds a FindMediaAppsTask with media apps built from the sessions that MediaSessionManager
 * reports as active for the given listener component, leaving package lookup and ordering to
 * MediaAppControllerUtils.
 */
package com.fendebex.pulse.ui.mediacontrol

import android.content.ComponentName
import android.content.pm.PackageManager
import android.content.res.Resources
import android.media.session.MediaSessionManager

class FindMediaSessionAppsTask(
    private val mediaSessionManager: MediaSessionManager,
    private val listenerComponent: ComponentName,
    private val packageManager: PackageManager,
    private val resources: Resources,
    callback: FindMediaAppsTask.AppListUpdatedCallback
) : FindMediaAppsTask(callback, false) {
    /**
     * Queries the live sessions on each call, so nothing is cached between runs.
     */
    override fun getMediaApps(): List<MediaAppDetails> {
        return MediaAppControllerUtils.getMediaAppsFromControllers(
            mediaSessionManager.getActiveSessions(listenerComponent),
            packageManager,
            resources
        )
    }
}
