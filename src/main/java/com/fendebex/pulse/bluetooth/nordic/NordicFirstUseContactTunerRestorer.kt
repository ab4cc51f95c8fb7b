/*
 * Restores Contact Tuner access on CORE2 and SPARK devices after first use. A background coroutine
 * runs per serial number. Inside ContactTunerRestoreCoordinator it loads the pending restore
 * records, asks Parse whether an unlock record exists, and updates the device projection's
 * unlocked flag to match. When the device is entitled, it moves the Contact Tuner entry into the
 * app dock through a settings transaction. Pending records are cleared only after that dock write
 * succeeds.
 */
package com.fendebex.pulse.bluetooth.nordic

import android.content.Context
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandOutcome
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.pulse.services.ContactTunerAppDockRestorer
import com.fendebex.pulse.services.ContactTunerPendingRestoreState
import com.fendebex.pulse.services.ContactTunerPendingRestoreStore
import com.fendebex.pulse.services.ContactTunerRestoreCoordinator
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object NordicFirstUseContactTunerRestorer {
    private const val RESTORE_OPERATION = "nordic.contact_tuner.pending_restore"
    private const val CONTACT_TUNER_UNLOCK_CLASS = "CoreContactTunerUnlockCode"
    private const val SERIAL_NUMBER_FIELD = "serialNumber"

    /**
     * SupervisorJob keeps one failed restore from cancelling the others launched on this scope,
     * and Dispatchers.IO keeps the store and network work off the caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val deviceProjection = NordicContactTunerDeviceProjection()

    /**
     * Returns at once and does the work asynchronously. With forceRestore, a pending record is
     * written first, so the run goes ahead even when the projection already reports the device as
     * unlocked.
     */
    fun restoreIfEntitled(context: Context, device: CoreDevice, forceRestore: Boolean) {
        if (!supportsContactTunerRestore(device)) return
        val serialNumber = device.serialNumber
        // A serial that is empty after trimming stops here, before anything is launched. The store
        // and Parse use the raw serial, while the projection uses the trimmed one.
        val normalizedSerialNumber = normalizedSerial(serialNumber) ?: return
        scope.launch {
            val store = ContactTunerPendingRestoreStore.shared(context)
            val forcedHandle = if (forceRestore) {
                // If markPending yields no handle, the forced run is abandoned.
                store.markPending(serialNumber) ?: return@launch
            } else {
                null
            }
            ContactTunerRestoreCoordinator.withSerial(serialNumber) {
                val pending = store.loadAll(serialNumber)
                // The forced handle is gone when another run under the same serial already cleared
                // it, so there is nothing left to do.
                if (forcedHandle != null && forcedHandle !in pending) return@withSerial
                // When nothing is pending and the device is already unlocked, the network query is
                // skipped.
                if (pending.isEmpty() && deviceProjection.isUnlocked(device, normalizedSerialNumber)) return@withSerial
                // Null means the query failed, so pending records stay in place for a later
                // attempt.
                val entitled = findEntitlement(serialNumber) ?: return@withSerial
                if (entitled) {
                    val unlockSerial = deviceProjection.updateUnlocked(device, normalizedSerialNumber, true)
                        ?: return@withSerial
                    // CLAIM_IN_PROGRESS records are moved back to RESTORE_PENDING. Any that
                    // transitionToRestorePending returns as null are dropped.
                    val activeHandles = pending.mapNotNull { current ->
                        when (current.state) {
                            ContactTunerPendingRestoreState.RESTORE_PENDING -> current
                            ContactTunerPendingRestoreState.CLAIM_IN_PROGRESS -> {
                                store.transitionToRestorePending(current)
                            }
                        }
                    }
                    if (activeHandles.isEmpty()) return@withSerial
                    // On a failed dock write the pending records are kept, so a later call
                    // retries.
                    if (!restoreAppDock(unlockSerial)) return@withSerial
                    activeHandles.forEach { store.clearPending(it) }
                } else {
                    deviceProjection.updateUnlocked(device, normalizedSerialNumber, false)
                    // Only RESTORE_PENDING records are cleared when the device is not entitled;
                    // CLAIM_IN_PROGRESS records are left untouched.
                    pending.filter { it.state == ContactTunerPendingRestoreState.RESTORE_PENDING }
                        .forEach { store.clearPending(it) }
                }
            }
        }
    }

    /**
     * Returns true when at least one unlock record matches the serial, false when none match, and
     * null on a query error.
     */
    private suspend fun findEntitlement(serialNumber: String): Boolean? =
        suspendCancellableCoroutine { continuation ->
            val query = ParseQuery.getQuery<ParseObject>(CONTACT_TUNER_UNLOCK_CLASS)
            query.whereEqualTo(SERIAL_NUMBER_FIELD, serialNumber)
            query.findInBackground { result, error ->
                if (continuation.isActive) {
                    continuation.resume(if (error == null) !result.isNullOrEmpty() else null)
                }
            }
        }

    private suspend fun restoreAppDock(macAddress: String): Boolean {
        // The first lambda builds a retryable INVALID_STATE failure for the gateway; the trailing
        // lambda does the on-device work.
        val transaction = NordicWearableRuntime.deviceSettingsGateway.executeAppDockTransaction(
            macAddress,
            {
                BleResult.Failure(
                    BleFailure(
                        code = BleFailureCode.INVALID_STATE,
                        diagnosticMessage = "Nordic Contact Tuner repair lost its settings claim.",
                        operation = RESTORE_OPERATION,
                        identityAddress = macAddress,
                        isRetryable = true,
                    ),
                )
            },
        ) { device ->
            restoreAppDockOnDevice(device)
        }
        // Only a successful transaction whose value is true counts as restored.
        return (transaction as? BleResult.Success)?.value == true
    }

    /**
     * Read and submit failures pass through unchanged. An entry that is already included reports
     * true without a write, and a null from moveToIncluded reports false.
     */
    private suspend fun restoreAppDockOnDevice(device: WearableDevice): BleResult<Boolean> {
        return when (val read = device.settings.readAppDockConfiguration()) {
            is BleResult.Failure -> read
            is BleResult.Success -> {
                val current = read.value
                if (ContactTunerAppDockRestorer.isIncluded(current)) {
                    return BleResult.Success(true)
                }
                val restored = ContactTunerAppDockRestorer.moveToIncluded(current)
                    ?: return BleResult.Success(false)
                when (val submit = device.settings.submitAppDockConfiguration(restored)) {
                    is BleResult.Failure -> submit
                    is BleResult.Success -> BleResult.Success(
                        submit.value is WearableSettingsCommandOutcome.Applied,
                    )
                }
            }
        }
    }

    /**
     * Only these two products take part in the restore.
     */
    private fun supportsContactTunerRestore(device: CoreDevice): Boolean =
        device.productIdentifer == CoreProductIdentifier.CORE2 ||
            device.productIdentifer == CoreProductIdentifier.SPARK

    private fun normalizedSerial(value: String): String? =
        value
            .trim { it == '\u0000' || it.isWhitespace() }
            .takeIf { it.isNotEmpty() }
}
