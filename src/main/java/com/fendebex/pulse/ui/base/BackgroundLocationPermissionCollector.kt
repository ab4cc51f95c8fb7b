/*
 * Turns background location permission requests from a flow into a permission check on the
 * activity, using DefaultSbPermissionCompletionListener for the result.
 */
package com.fendebex.pulse.ui.base

import com.fendebex.pulse.utilities.permissions.DefaultSbPermissionCompletionListener
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils
import com.fendebex.pulse.utilities.permissions.events.PermissionEventHub
import kotlinx.coroutines.flow.FlowCollector

class BackgroundLocationPermissionCollector(
    private val activity: BaseActivity
) : FlowCollector<PermissionEventHub.RequestBackgroundLocationPermissionPayload> {
    override suspend fun emit(value: PermissionEventHub.RequestBackgroundLocationPermissionPayload) {
        // A payload already marked handled ends emit here and causes no permission request.
        if (value.handled) return
        // The cast throws ClassCastException if the activity is a BaseActivity that is not a
        // ManagerActivity.
        SbPermissionUtils.requestBackgroundLocationPermissionIfNeeded(
            activity,
            DefaultSbPermissionCompletionListener(activity as ManagerActivity)
        )
    }
}
