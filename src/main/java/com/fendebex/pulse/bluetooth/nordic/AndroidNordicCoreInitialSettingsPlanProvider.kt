package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.bluetooth.wearable.settings.core.CoreInitialSettingsPlan
import com.fendebex.bluetooth.wearable.settings.core.CoreInitialSettingsPlanProvider
import com.fendebex.bluetooth.wearable.settings.core.CoreOwnershipInitialization
import java.time.Instant
import java.time.ZoneId

/**
 * The app's Core initial-settings plan: time and zone of this phone; with a signed-in user, the
 * ownership (the user's installation id, and a first-use unlock when the id on the device isn't
 * the user's, as ParseSbDeviceUtilities.shouldUnlockDevice decides). An unlock of a device whose
 * serial number the app already stores is a reset recovery: defaults are seeded first, and the
 * contact tuner is marked for restore (by serial number, the key of its pending-restore store).
 * Pulse and unknown products get no plan.
 */
class AndroidNordicCoreInitialSettingsPlanProvider(
    private val currentUserId: () -> String?,
    private val isLoggedIn: () -> Boolean,
    private val shouldUnlockDevice: (String) -> Boolean,
    private val markContactTunerPending: suspend (String) -> Boolean,
    private val loadPersistedSerialNumber: suspend (WearableIdentity, WearableProduct) -> String?,
) : CoreInitialSettingsPlanProvider {

    override suspend fun create(
        identity: WearableIdentity,
        profile: DeviceProfileSnapshot,
    ): BleResult<CoreInitialSettingsPlan?> {
        if (profile.product == WearableProduct.PULSE || profile.product == WearableProduct.UNKNOWN) {
            return BleResult.Success(null)
        }
        val userId = currentUserId()?.takeIf { isLoggedIn() }
        val ownership = userId?.let {
            CoreOwnershipInitialization(
                userInstallationId = it,
                shouldUnlock = shouldUnlockDevice(profile.userInstallationId?.value.orEmpty()),
            )
        }
        val serialNumber = profile.serialNumber
        val resetRecovery = ownership?.shouldUnlock == true && serialNumber != null &&
            loadPersistedSerialNumber(identity, profile.product) == serialNumber
        if (resetRecovery) {
            markContactTunerPending(serialNumber!!)
        }
        return BleResult.Success(
            CoreInitialSettingsPlan(
                ownership = ownership,
                instant = Instant.now(),
                zoneId = ZoneId.systemDefault(),
                seedDefaultsBeforeUnlock = resetRecovery,
            )
        )
    }
}
