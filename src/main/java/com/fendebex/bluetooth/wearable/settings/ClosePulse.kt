/*
 * Suspends until the coordinator's pulseExecutor returns from its close call.
 */
package com.fendebex.bluetooth.wearable.settings

internal suspend fun DurableWearableSettingsCommandCoordinator.closePulse() {
    pulseExecutor.close()
}
