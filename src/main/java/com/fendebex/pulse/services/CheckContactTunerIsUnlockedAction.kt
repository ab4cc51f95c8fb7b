package com.fendebex.pulse.services

import com.fendebex.devices.CoreDevice

/**
 * Checks the Contact Tuner unlock state and completes or releases pending restore state.
 *
 * Parameters:
 *  - [pendingStore]: Store of pending claim/restore handles, keyed by serial number.
 *  - [serialNumber]: Serial number identifying the tuner.
 *  - [deviceWasJustUnlocked]: When true and nothing is pending, the check is skipped.
 *  - [initialDevice]: Device the check started with; when nothing is pending and it is
 *    already unlocked, the check is skipped.
 *  - [service]: Service used to look up the live device and wait for it in the dock.
 *  - [macAddress]: Mac address of the tuner, used to look up the live device.
 */
internal class CheckContactTunerIsUnlockedAction(
    private val pendingStore: ContactTunerPendingRestoreStore,
    private val serialNumber: String,
    private val deviceWasJustUnlocked: Boolean,
    private val initialDevice: CoreDevice,
    private val service: MainService,
    private val macAddress: String,
) {
    suspend operator fun invoke() {
        val pending = pendingStore.loadAll(serialNumber)
        if (deviceWasJustUnlocked && pending.isEmpty()) {
            return
        }
        if (pending.isEmpty() && initialDevice.isContactTunerUnlocked) {
            return
        }

        // A null entitlement result stops here without changing the device lock or any pending
        // handle.
        val entitled = findContactTunerEntitlement(serialNumber) ?: return
        val liveDevice = service.currentContactTunerCore(macAddress, serialNumber)
        // When not entitled, only RESTORE_PENDING handles are dropped; CLAIM_IN_PROGRESS handles
        // stay stored.
        if (!entitled) {
            liveDevice?.isContactTunerUnlocked = false
            pending
                .filter { it.state == ContactTunerPendingRestoreState.RESTORE_PENDING }
                .forEach { handle -> pendingStore.clearPending(handle) }
            return
        }

        // With no live device, nothing is transitioned or cleared, so pending handles remain for a
        // later run.
        val deviceForUnlock = liveDevice ?: return
        deviceForUnlock.isContactTunerUnlocked = true

        // A claim becomes a restore target only if its transition returns a handle; null drops it.
        val restoreTargets = pending.mapNotNull { handle ->
            when (handle.state) {
                ContactTunerPendingRestoreState.CLAIM_IN_PROGRESS ->
                    pendingStore.transitionToRestorePending(handle)
                ContactTunerPendingRestoreState.RESTORE_PENDING -> handle
            }
        }
        if (restoreTargets.isEmpty()) return

        // Handles are cleared only once the device is found again and reported ready in the dock.
        val target = service.currentContactTunerCore(macAddress, serialNumber) ?: return
        val readyInDock = service.awaitContactTunerInAppDock(target.macAddress)
        if (!readyInDock) return

        restoreTargets.forEach { handle -> pendingStore.clearPending(handle) }
    }
}
