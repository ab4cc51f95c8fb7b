/*
 * Lazily builds one process-wide WearableFleet from the dependency set installed earlier.
 * installProductionDependencies must run before the first getProduction, or that call throws. Once
 * a fleet exists, every later call returns it whatever Context is passed. The scanner, the
 * connection factory and the fleet all log through FendebexBleEventLogger.
 */
package com.fendebex.bluetooth.wearable

import android.content.Context
import com.fendebex.bluetooth.transport.FendebexBleEventLogger
import com.fendebex.bluetooth.transport.nordic.NordicBleConnectionFactory
import kotlin.jvm.JvmStatic

/**
 * Production wearable BLE bootstrap supplied by the application target.
 */
object WearableFleetProvider {
    private val lock = Any()
    private val productionDependencies = WearableFleetProductionDependencySlot()

    @Volatile
    private var productionInstance: WearableFleet? = null

    @JvmStatic
    fun installProductionDependencies(dependencies: WearableFleetProductionDependencies) {
        productionDependencies.install(dependencies)
    }

    @JvmStatic
    fun getProduction(context: Context): WearableFleet {
        // Lock-free fast path: the volatile field makes a fleet published by another thread
        // visible here.
        productionInstance?.let { return it }
        return synchronized(lock) {
            // Rechecked under the lock so that two threads racing past the fast path create only
            // one fleet.
            productionInstance ?: run {
                // With nothing installed this throws before anything is cached, so a call made
                // after installation can still succeed.
                val dependencies = productionDependencies.requireInstalled()
                // The application context keeps the long-lived fleet from holding on to whichever
                // Activity or Service was passed in.
                createFleet(context.applicationContext, dependencies)
                    .also { productionInstance = it }
            }
        }
    }

    @Deprecated(
        message = "Install production dependencies and call getProduction(context).",
        replaceWith = ReplaceWith("getProduction(context)")
    )
    @JvmStatic
    fun get(context: Context): WearableFleet = getProduction(context)

    private fun createFleet(
        applicationContext: Context,
        dependencies: WearableFleetProductionDependencies
    ): WearableFleet =
        DefaultWearableFleet(
            scanner = NativeBleScanner(
                context = applicationContext,
                logger = FendebexBleEventLogger
            ),
            connectionFactory = NordicBleConnectionFactory(
                context = applicationContext,
                eventLogger = FendebexBleEventLogger
            ),
            logger = FendebexBleEventLogger,
            profileRepository = dependencies.profileRepository,
            initializationHandoff = dependencies.initializationHandoff,
            settingsRepository = dependencies.settingsRepository,
            settingsMutationStore = dependencies.settingsMutationStore,
            settingsCommandStore = dependencies.settingsCommandStore,
            settingsDefaultsProvider = dependencies.settingsDefaultsProvider,
            coreInitialSettingsPlanProvider =
                dependencies.coreInitialSettingsPlanProvider
        )
}
