package com.fendebex.pulse.ui.mediacontrol

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Looks up media apps off the main thread and hands the list to the callback on the caller's
 * dispatcher.
 */
abstract class FindMediaAppsTask(
    private val callback: AppListUpdatedCallback,
    private val sortAlphabetically: Boolean,
) {
    interface AppListUpdatedCallback {
        fun onAppListUpdated(mediaAppEntries: List<MediaAppDetails>)
    }

    protected abstract fun getMediaApps(): List<MediaAppDetails>

    suspend fun execute() {
        val apps = withContext(Dispatchers.IO) {
            val found = getMediaApps()
            if (sortAlphabetically) found.sortedBy { it.appName.lowercase() } else found
        }
        callback.onAppListUpdated(apps)
    }
}
