/*
 * Tracks ownership and purchase history for Core-family devices once they finish connecting over
 * Nordic, and announces unlocks through DeviceEventHub. Only CoreDevice instances are handled, and
 * any other device returns at once. applyNordicReady works out ownership, records the connection,
 * emits an unlock only after a fresh first-use unlock, and then hands off to
 * NordicFirstUseContactTunerRestorer. publishLegacyFirstUseUnlock always treats the device as
 * owned and unlocked. Both paths go through recordUserConnection, which reads the existing product
 * flags before markCurrentProduct sets the flag for this device, then saves the Parse user in the
 * background.
 */
package com.fendebex.pulse.bluetooth.nordic

import android.content.Context
import com.parse.ParseUser
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.util.Date

internal object CoreFirstUseUnlockAppState {
    private const val CORE_FIRST_CONNECTED_AT = "coreFirstConnectedAt"
    private const val IS_CORE_POLYCARBONATE_USER = "isCorePolycarbonateUser"
    private const val IS_CORE_STEEL_USER = "isCoreSteelUser"
    private const val IS_CORE_TWO_POLYCARBONATE_USER = "isCore2PolycarbonateUser"
    private const val IS_CORE_TWO_STEEL_USER = "isCore2SteelUser"
    private const val IS_MULTIPLE_WEARABLE_USER = "isMultipleWearableUser"
    private const val IS_SPARK_USER = "isSparkUser"

    fun applyNordicReady(context: Context, device: SbDevice, didPerformFirstUseUnlock: Boolean) {
        val coreDevice = device as? CoreDevice ?: return
        // The device is owned if an unlock just happened or its userInstallationId matches the
        // current user; a null installation id counts as not owned unless the unlock flag is set.
        coreDevice.isInUseByOwner =
            didPerformFirstUseUnlock ||
                coreDevice.userInstallationId?.let(ParseUtilities::userIdMatchesCurrentUser) == true
        // The multiple-wearable flag is only considered on a fresh unlock, so an ordinary
        // reconnect never sets it.
        recordUserConnection(coreDevice, markMultipleWearable = didPerformFirstUseUnlock)
        if (didPerformFirstUseUnlock) {
            DeviceEventHub.emitDeviceUnlocked(true, coreDevice.macAddress)
        }
        NordicFirstUseContactTunerRestorer.restoreIfEntitled(
            context,
            coreDevice,
            didPerformFirstUseUnlock,
        )
    }

    fun publishLegacyFirstUseUnlock(device: SbDevice) {
        val coreDevice = device as? CoreDevice ?: return
        coreDevice.isInUseByOwner = true
        recordUserConnection(coreDevice, markMultipleWearable = true)
        DeviceEventHub.emitDeviceUnlocked(true, coreDevice.macAddress)
    }

    private fun recordUserConnection(device: CoreDevice, markMultipleWearable: Boolean) {
        // Without a signed-in Parse user nothing is recorded or saved.
        val user = ParseUser.getCurrentUser() ?: return
        // This is computed before markCurrentProduct runs, so the flag for this device does not
        // count as an earlier device. For example, a user with no flags unlocking a CORE2 steel
        // device reads false here and is not marked as a multiple-wearable user.
        val hasConnectedDeviceBefore =
            user.getBoolean(IS_CORE_STEEL_USER) ||
                user.getBoolean(IS_CORE_TWO_STEEL_USER) ||
                user.getBoolean(IS_CORE_POLYCARBONATE_USER) ||
                user.getBoolean(IS_CORE_TWO_POLYCARBONATE_USER) ||
                user.getBoolean(IS_SPARK_USER)

        markCurrentProduct(user, device)

        if (markMultipleWearable && hasConnectedDeviceBefore) {
            user.put(IS_MULTIPLE_WEARABLE_USER, true)
        }

        // The first-connection date is written only when it is absent and is never overwritten
        // here.
        if (user.getDate(CORE_FIRST_CONNECTED_AT) == null) {
            user.put(CORE_FIRST_CONNECTED_AT, Date())
        }

        // The save is asynchronous and its callback does nothing, so the outcome is not observed.
        user.saveInBackground {}
    }

    private fun markCurrentProduct(user: ParseUser, device: CoreDevice) {
        // CARBON and STEEL both count as steel, and the polycarbonate colours and IVORY count as
        // polycarbonate. SPARK is flagged whatever its variant, and any other identifier or
        // variant sets nothing.
        when (device.productIdentifer) {
            CoreProductIdentifier.CORE -> when (device.productVariant) {
                CoreProductVariant.CARBON, CoreProductVariant.STEEL -> user.put(IS_CORE_STEEL_USER, true)
                CoreProductVariant.POLYCARBONATE,
                CoreProductVariant.POLYCARBONATE_BLACK,
                CoreProductVariant.POLYCARBONATE_BLUE,
                CoreProductVariant.IVORY,
                -> user.put(IS_CORE_POLYCARBONATE_USER, true)
                else -> Unit
            }

            CoreProductIdentifier.CORE2 -> when (device.productVariant) {
                CoreProductVariant.CARBON, CoreProductVariant.STEEL -> user.put(IS_CORE_TWO_STEEL_USER, true)
                CoreProductVariant.POLYCARBONATE,
                CoreProductVariant.POLYCARBONATE_BLACK,
                CoreProductVariant.POLYCARBONATE_BLUE,
                CoreProductVariant.IVORY,
                -> user.put(IS_CORE_TWO_POLYCARBONATE_USER, true)
                else -> Unit
            }

            CoreProductIdentifier.SPARK -> user.put(IS_SPARK_USER, true)
            else -> Unit
        }
    }
}
