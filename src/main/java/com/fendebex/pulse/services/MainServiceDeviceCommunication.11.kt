package com.fendebex.pulse.services

import androidx.lifecycle.lifecycleScope
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.pulse.bluetooth.nordic.CoreFirstUseUnlockAppState
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import java.util.Date
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

@Deprecated("MainService callbacks should await submitCoreFirstUseUnlockIfNeeded.")
fun MainService.sendFirstUseUnlockIfNeeded(
    macAddress: String,
    userIdFromDevice: String
): Boolean {
    // The decision is computed before the launch, so the returned value never waits for the
    // submission or reflects its outcome.
    val shouldUnlock = ParseSbDeviceUtilities.shouldUnlockDevice(userIdFromDevice)
    lifecycleScope.launch {
        submitCoreFirstUseUnlockIfNeeded(macAddress, userIdFromDevice)
    }
    return shouldUnlock
}

private fun recordLegacyCoreConnectionMetadata(device: CoreDevice) {
    // Without a signed-in user nothing is recorded.
    val currentUser = ParseUser.getCurrentUser() ?: return

    when (device.productIdentifer) {
        CoreProductIdentifier.CORE -> when (device.productVariant) {
            CoreProductVariant.CARBON,
            CoreProductVariant.STEEL -> currentUser.put("isCoreSteelUser", true)
            CoreProductVariant.POLYCARBONATE,
            CoreProductVariant.POLYCARBONATE_BLACK,
            CoreProductVariant.POLYCARBONATE_BLUE,
            CoreProductVariant.IVORY -> currentUser.put("isCorePolycarbonateUser", true)
            else -> {}
        }
        CoreProductIdentifier.CORE2 -> when (device.productVariant) {
            CoreProductVariant.CARBON,
            CoreProductVariant.STEEL -> currentUser.put("isCore2SteelUser", true)
            CoreProductVariant.POLYCARBONATE,
            CoreProductVariant.POLYCARBONATE_BLACK,
            CoreProductVariant.POLYCARBONATE_BLUE,
            CoreProductVariant.IVORY -> currentUser.put("isCore2PolycarbonateUser", true)
            else -> {}
        }
        CoreProductIdentifier.SPARK -> currentUser.put("isSparkUser", true)
        else -> {}
    }

    // Only the first connection sets this date; later connections keep it.
    if (currentUser.getDate("coreFirstConnectedAt") == null) {
        currentUser.put("coreFirstConnectedAt", Date())
    }

    // Flags are only ever set to true, never cleared. The save runs in the background and its
    // empty callback ignores failures.
    currentUser.saveInBackground {}
}

fun CoreDevice.supportsContactTunerRecovery(): Boolean {
    return productIdentifer == CoreProductIdentifier.CORE2 ||
            productIdentifer == CoreProductIdentifier.SPARK
}

fun MainService.updateUserOnFirstUnlock(device: SbDevice) {
    CoreFirstUseUnlockAppState.publishLegacyFirstUseUnlock(device)
}

fun MainService.checkIfContactTunerIsUnlocked(
    macAddress: String,
    userIdFromDevice: String,
    deviceWasJustUnlocked: Boolean
) {
    val contactTunerCore = currentContactTunerCore(macAddress) ?: return
    val serialNumber = contactTunerCore.serialNumber
    // A blank serial returns early because the pending-restore store is keyed by serial.
    if (serialNumber.isBlank()) {
        return
    }

    lifecycleScope.launch {
        val pendingRestoreStore = ContactTunerPendingRestoreStore.shared(applicationContext)
        ContactTunerRestoreCoordinator.withSerial(serialNumber) {
            // A fresh unlock clears the pending-restore flag and returns before the cached unlock
            // code is consulted.
            if (deviceWasJustUnlocked) {
                mainContactTunerUnlockState.value = ContactTunerUnlockUiState.Unlocked
                mainContactTunerForceSync.value = null
                pendingRestoreStore.set(serialNumber, false)
                SbLogger.logContactTuner(
                    "MainService: queued first use unlock path",
                    mapOf("deviceID" to contactTunerCore.macAddress)
                )
                return@withSerial
            }

            mainContactTunerForceSync.value = null

            val cachedUnlockCode = pendingRestoreStore.getUnlockCode(serialNumber)
            // A cached code means a restore is retried instead of showing the tuner as locked.
            if (cachedUnlockCode != null) {
                mainContactTunerUnlockState.value =
                    ContactTunerUnlockUiState.PendingRestore(cachedUnlockCode)
                SbLogger.logContactTuner(
                    "MainService: retrying Parse restore from cached unlock code",
                    mapOf("deviceID" to contactTunerCore.macAddress)
                )
                return@withSerial
            }

            mainContactTunerUnlockState.value = ContactTunerUnlockUiState.Locked
            SbLogger.logContactTuner(
                "MainService: leaving contact tuner locked pending device unlock code flow",
                mapOf("deviceID" to contactTunerCore.macAddress)
            )
        }
    }
}

private fun MainService.currentContactTunerCore(
    macAddress: String,
    serialNumber: String? = null
): CoreDevice? {
    var currentCore: CoreDevice? = null

    // Only the first device with a matching MAC address is considered
    for (deviceFromList in ConnectedDevicesLiveData.get().value ?: emptyList()) {
        if (deviceFromList.macAddress.equals(macAddress, ignoreCase = true)) {
            // Matching is case-insensitive and stops at the first hit, so a non-Core device at
            // that MAC yields null even if a later entry is a Core.
            currentCore = deviceFromList as? CoreDevice
            break
        }
    }

    val core = currentCore ?: return null
    // The serial filter applies only when a serial is passed.
    if (serialNumber != null && core.serialNumber != serialNumber) {
        return null
    }
    if (!core.supportsContactTunerRecovery()) {
        return null
    }
    return core
}

private suspend fun findContactTunerEntitlement(
    serialNumber: String
): Boolean? = suspendCancellableCoroutine { continuation ->
    val query = ParseQuery.getQuery<ParseObject>("CoreContactTunerUnlockCode")
    query.whereEqualTo("serialNumber", serialNumber)
    query.findInBackground { objects, error ->
        if (continuation.isActive) {
            // A cancelled caller ignores a late callback. The result is null when the query failed
            // and false when no row matched, so an unknown answer is kept apart from "not
            // entitled".
            continuation.resume(
                if (error == null) {
                    !objects.isNullOrEmpty()
                } else {
                    null
                }
            )
        }
    }
}

fun MainService.onDevicesLoaded(devicesFromParse: ArrayList<SbDevice>) {
}
