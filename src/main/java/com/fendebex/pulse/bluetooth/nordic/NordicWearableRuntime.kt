/*
 * Builds and holds the process-wide wiring for Nordic wearables. One claim registry is shared by
 * every command gateway and by the claim and forget calls. initialize builds the settings stores
 * and production dependencies once and hands them to WearableFleetProvider. forgetDevice checks
 * the address and then passes the shared claims and installed stores to a
 * NordicSettingsForgetCoordinator. Before initialize has run, those stores are still null when
 * forgetDevice reads them.
 */
package com.fendebex.pulse.bluetooth.nordic

import android.content.Context
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.WearableFleetProductionDependencies
import com.fendebex.bluetooth.wearable.WearableFleetProvider
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsMutationStore
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandStore
import com.fendebex.pulse.services.ContactTunerPendingRestoreStore
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.util.concurrent.CancellationException

object NordicWearableRuntime {
    private val lock = Any()
    /**
     * Shared by all seven gateways, so a claim registered through registerSettingsClaim is visible
     * to each of them and to the forget coordinator.
     */
    private val settingsClaims = NordicSettingsClaimRegistry()
    /**
     * Set only inside initialize, after the dependencies are installed; it stays null until then
     * and is passed to the coordinator as is.
     */
    @Volatile private var installedMutationStore: DeviceSettingsMutationStore? = null
    @Volatile private var installedCommandStore: WearableSettingsCommandStore? = null

    /**
     * Acts as the initialized flag and is written last, so a thread that sees it non-null also
     * sees both stores already set.
     */
    @Volatile private var installedDependencies: WearableFleetProductionDependencies? = null

    internal val coreSettingsGateway = NordicCoreSettingsGateway(settingsClaims)
    internal val deviceSettingsGateway = NordicDeviceSettingsCommandGateway(settingsClaims)
    internal val metronomeGateway = NordicMetronomeCommandGateway(settingsClaims)
    internal val practiceTrackingGateway = NordicPracticeTrackingCommandGateway(settingsClaims)
    internal val stepCounterGateway = NordicStepCounterCommandGateway(settingsClaims)
    internal val notificationGateway = NordicNotificationCommandGateway(settingsClaims)
    internal val mediaControlGateway = NordicMediaControlCommandGateway(settingsClaims)

    internal suspend fun registerSettingsClaim(
        device: WearableDevice,
    ): BleResult<NordicSettingsClaim> = settingsClaims.register(device)

    internal suspend fun unregisterSettingsClaim(claim: NordicSettingsClaim): Boolean =
        settingsClaims.unregister(claim)

    internal suspend fun forgetDevice(
        address: String,
        legacyForget: suspend () -> Unit,
    ): BleResult<Unit> {
        val identity = WearableIdentity.create(address)
        if (identity is BleResult.Failure) {
            // Invalid identity: only the legacy forget runs; its errors are ignored, cancellation is not.
            return try {
                legacyForget()
                identity
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                identity
            }
        }
        // Only a Success can reach here, because a Failure returned above.
        val wearableIdentity = (identity as BleResult.Success).value
        // A new coordinator is built on each call, taking whatever store values are installed at
        // that moment.
        return NordicSettingsForgetCoordinator(
            claims = settingsClaims,
            mutationStore = installedMutationStore,
            commandStore = installedCommandStore,
        ).forget(wearableIdentity, legacyForget)
    }

    @JvmStatic
    fun initialize(context: Context) {
        // The unlocked check skips the lock once setup is done, and the check inside the lock
        // stops two racing threads from both building dependencies.
        if (installedDependencies != null) return
        synchronized(lock) {
            if (installedDependencies != null) return
            // Every store and callback below gets the application context rather than the context
            // passed in.
            val appContext = context.applicationContext
            val outbox = NordicInitialSyncOutbox
            val mutationStore = SharedPreferencesDeviceSettingsMutationStore(appContext)
            val commandStore = SharedPreferencesWearableSettingsCommandStore(appContext)
            val settingsDefaults = AndroidNordicFirstConnectionSettingsDefaults(appContext)
            val sbDeviceStore = ParseNordicSbDeviceStore()
            val coreProvider = AndroidNordicCoreInitialSettingsPlanProvider(
                currentUserId = ParseUtilities::userId,
                isLoggedIn = { ParseUtilities.getCurrentUser() != null },
                shouldUnlockDevice = ParseSbDeviceUtilities::shouldUnlockDevice,
                markContactTunerPending = { address ->
                    ContactTunerPendingRestoreStore.shared(appContext).markPending(address) != null
                },
                loadPersistedSerialNumber = { identity, product ->
                    sbDeviceStore.load(identity, product)
                        .let { result -> (result as? NordicSbDeviceStoreResult.Success)?.value }
                        ?.serialNumber
                },
            )
            // The bridge gets its own ParseNordicSbDeviceStore instance, separate from
            // sbDeviceStore above.
            val settingsBridge = NordicWearableAppBridge(
                store = ParseNordicSbDeviceStore(),
                initialSyncOutbox = outbox,
                readyPublisher = AppNordicWearableReadyPublisher(appContext),
            )
            // The one bridge fills the profile, handoff and settings repository roles.
            val dependencies = WearableFleetProductionDependencies(
                profileRepository = settingsBridge,
                initializationHandoff = settingsBridge,
                settingsRepository = settingsBridge,
                settingsMutationStore = mutationStore,
                settingsCommandStore = commandStore,
                settingsDefaultsProvider = settingsDefaults,
                coreInitialSettingsPlanProvider = coreProvider,
            )
            // Installed before any field is recorded, so if this throws, installedDependencies
            // stays null and a later initialize call tries again.
            WearableFleetProvider.installProductionDependencies(dependencies)
            installedMutationStore = mutationStore
            installedCommandStore = commandStore
            installedDependencies = dependencies
        }
    }
}
