/*
 * Bundles the collaborators that WearableFleetProvider hands to DefaultWearableFleet when it
 * builds the production fleet. The two primary-constructor properties are always supplied, while
 * the five settings collaborators start as process-scoped or NONE defaults and can be replaced
 * only through the secondary constructor. As a data class, its equals, hashCode, toString and copy
 * consider just the two primary properties, so copy() returns an object whose settings fields are
 * back at their defaults.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.wearable.profile.WearableInitializationHandoff
import com.fendebex.bluetooth.wearable.profile.WearableProfileRepository
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsDefaultsProvider
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsMutationStore
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsRepository
import com.fendebex.bluetooth.wearable.settings.ProcessDeviceSettingsMutationStore
import com.fendebex.bluetooth.wearable.settings.ProcessDeviceSettingsRepository
import com.fendebex.bluetooth.wearable.settings.command.ProcessWearableSettingsCommandStore
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandStore
import com.fendebex.bluetooth.wearable.settings.core.CoreInitialSettingsPlanProvider

/**
 * Application-scoped collaborators required to create the real wearable BLE runtime.
 */
data class WearableFleetProductionDependencies(
    val profileRepository: WearableProfileRepository,
    val initializationHandoff: WearableInitializationHandoff
) {
    /**
     * Property initializers run during the primary constructor, so these defaults are built even
     * when the secondary constructor then replaces them.
     */
    var settingsRepository: DeviceSettingsRepository =
        ProcessDeviceSettingsRepository()
        /**
         * The private setter leaves the secondary constructor as the only way to choose a
         * non-default value, and the fields cannot change after construction.
         */
        private set
    var settingsMutationStore: DeviceSettingsMutationStore =
        ProcessDeviceSettingsMutationStore()
        private set
    var settingsCommandStore: WearableSettingsCommandStore =
        ProcessWearableSettingsCommandStore()
        private set
    var settingsDefaultsProvider: DeviceSettingsDefaultsProvider =
        DeviceSettingsDefaultsProvider.NONE
        private set
    var coreInitialSettingsPlanProvider: CoreInitialSettingsPlanProvider =
        CoreInitialSettingsPlanProvider.NONE
        private set

    /**
     * Delegates to the primary constructor first and then assigns each settings field. An omitted
     * defaults provider or plan provider falls back to NONE.
     */
    constructor(
        profileRepository: WearableProfileRepository,
        initializationHandoff: WearableInitializationHandoff,
        settingsRepository: DeviceSettingsRepository,
        settingsMutationStore: DeviceSettingsMutationStore,
        settingsCommandStore: WearableSettingsCommandStore,
        settingsDefaultsProvider: DeviceSettingsDefaultsProvider = DeviceSettingsDefaultsProvider.NONE,
        coreInitialSettingsPlanProvider: CoreInitialSettingsPlanProvider =
            CoreInitialSettingsPlanProvider.NONE
    ) : this(profileRepository, initializationHandoff) {
        this.settingsRepository = settingsRepository
        this.settingsMutationStore = settingsMutationStore
        this.settingsCommandStore = settingsCommandStore
        this.settingsDefaultsProvider = settingsDefaultsProvider
        this.coreInitialSettingsPlanProvider = coreInitialSettingsPlanProvider
    }
}
