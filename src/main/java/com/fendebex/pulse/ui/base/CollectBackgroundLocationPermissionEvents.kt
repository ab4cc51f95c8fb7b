/*
 * Collects background location permission requests for this activity, sending every emitted
 * payload to one BackgroundLocationPermissionCollector.
 */
package com.fendebex.pulse.ui.base

import com.fendebex.pulse.utilities.permissions.events.PermissionEventHub

suspend fun BaseActivity.collectBackgroundLocationPermissionEvents() {
    PermissionEventHub.requestBackgroundLocationPermissionEvents.collect(
        BackgroundLocationPermissionCollector(this)
    )
}
