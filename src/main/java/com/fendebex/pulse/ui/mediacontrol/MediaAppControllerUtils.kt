/*
 * Turns media controllers into MediaAppDetails entries. Sessions that are currently playing are
 * placed first, and controllers whose package cannot be resolved are skipped.
 */
package com.fendebex.pulse.ui.mediacontrol

import android.content.pm.PackageManager
import android.content.res.Resources
import android.media.session.MediaController
import android.media.session.PlaybackState

object MediaAppControllerUtils {
    
    @JvmStatic
    fun getMediaAppsFromControllers(
        controllers: List<MediaController>?,
        packageManager: PackageManager,
        resources: Resources
    ): List<MediaAppDetails> {
        val mediaApps = mutableListOf<MediaAppDetails>()
        
        // A null list is treated as empty and null entries are dropped. Partition keeps the
        // original order inside each group, so [paused A, playing B, playing C] becomes [B, C, A].
        val (playingControllers, notPlayingControllers) = (controllers ?: emptyList())
            .filterNotNull()
            .partition { controller ->
                controller.playbackState?.state == PlaybackState.STATE_PLAYING
            }
        
        val orderedControllers = playingControllers + notPlayingControllers
        
        for (ctrl in orderedControllers) {
            val packageName = ctrl.packageName
            // Any lookup failure, such as an uninstalled package, skips only that controller and
            // does not fail the whole list.
            val appInfo = try {
                packageManager.getApplicationInfo(packageName, 0)
            } catch (e: Exception) {
                continue
            }
            
            mediaApps.add(
                MediaAppDetails(
                    applicationInfo = appInfo,
                    packageManager = packageManager,
                    resources = resources,
                    sessionToken = ctrl.sessionToken
                )
            )
        }
        
        return mediaApps
    }
}
