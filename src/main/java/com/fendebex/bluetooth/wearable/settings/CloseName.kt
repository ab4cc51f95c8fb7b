/*
 * Suspends until the coordinator's coreNameExecutor returns from its close call.
 */
package com.fendebex.bluetooth.wearable.settings

internal suspend fun DurableWearableSettingsCommandCoordinator.closeName() {
    coreNameExecutor.close()
}
