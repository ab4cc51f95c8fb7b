package com.fendebex.pulse.ui.mediacontrol

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.media.session.MediaSession

/**
 * An app with an active media session: its package, label and the token to control it with.
 */
class MediaAppDetails(
    applicationInfo: ApplicationInfo,
    packageManager: PackageManager,
    @Suppress("UNUSED_PARAMETER") resources: Resources,
    val sessionToken: MediaSession.Token?,
) {
    val packageName: String = applicationInfo.packageName
    val appName: String = applicationInfo.loadLabel(packageManager).toString()
}
