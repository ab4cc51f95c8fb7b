/*
 * Holds the one dependency set that WearableFleetProvider uses. Installs are serialized by a lock,
 * while reads go through a volatile field without locking.
 */
package com.fendebex.bluetooth.wearable

/**
 * Installs app-owned production dependencies once and rejects conflicting replacements.
 */
internal class WearableFleetProductionDependencySlot {
    private val lock = Any()

    @Volatile
    private var installed: WearableFleetProductionDependencies? = null

    fun install(dependencies: WearableFleetProductionDependencies) {
        synchronized(lock) {
            val existing = installed
            // Installing the same instance again does nothing. Any other instance throws
            // IllegalStateException, even one that is equal by value.
            check(existing == null || existing === dependencies) {
                "Production wearable fleet dependencies were already installed."
            }
            if (existing == null) {
                installed = dependencies
            }
        }
    }

    fun requireInstalled(): WearableFleetProductionDependencies =
        installed ?: error(
            "Production wearable fleet dependencies must be installed before getProduction()."
        )
}
