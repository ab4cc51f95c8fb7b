/*
 * Tracks one awaited Pulse status response: its settings context, a deferred completed with the
 * event, and an initially false flag for whether the request went out.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred

internal data class PendingStatusResponse(
    val context: PulseDeviceSettingsContext,
    val completion: CompletableDeferred<StatusResponseEvent>,
    val requestIssued: AtomicBoolean = AtomicBoolean(false),
)
