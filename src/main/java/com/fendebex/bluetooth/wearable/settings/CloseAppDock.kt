/*
 * Suspends until the coordinator's coreAppDockExecutor returns from close.
 */
package com.fendebex.bluetooth.wearable.settings

internal suspend fun DurableWearableSettingsCommandCoordinator.closeAppDock() {
    coreAppDockExecutor.close()
}
