/*
 * Submits a manual claim for one device serial and, once ownership is confirmed, restores the app
 * dock, tracking progress as an entry in the pending-restore store. Calls for the same serial run
 * one at a time through the restore coordinator, and a null result from it maps to
 * PREPARATION_FAILED. The entry is marked claim-in-progress before submitting and moved to
 * restore-pending when ownership is confirmed. It is cleared once the restore succeeds. When the
 * device may have been written but the result is not settled, the entry is kept.
 */
package com.fendebex.pulse.ui.settings.device.fragments.coreappdock.adapter

import com.fendebex.pulse.services.ContactTunerPendingRestoreHandle
import com.fendebex.pulse.services.ContactTunerPendingRestoreState
import com.fendebex.pulse.services.ContactTunerPendingRestoreStore
import com.fendebex.pulse.services.ContactTunerRestoreCoordinator
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class ContactTunerManualClaimCoordinator(
    private val pendingStore: ContactTunerPendingRestoreStore
) {
    /** @param submitClaim receives a callback that marks the native write as possibly started. */
    suspend fun execute(
        serialNumber: String,
        canSubmit: () -> Boolean,
        submitClaim: suspend (beforeNativeWrite: () -> Unit) -> ContactTunerClaimResolution,
        restoreAppDock: suspend () -> Boolean
    ): ContactTunerManualClaimOutcome = ContactTunerRestoreCoordinator.withSerial(serialNumber) {
        executeSerialized(serialNumber, canSubmit, submitClaim, restoreAppDock)
    } ?: ContactTunerManualClaimOutcome.PREPARATION_FAILED

    private suspend fun executeSerialized(
        serialNumber: String,
        canSubmit: () -> Boolean,
        submitClaim: suspend (beforeNativeWrite: () -> Unit) -> ContactTunerClaimResolution,
        restoreAppDock: suspend () -> Boolean
    ): ContactTunerManualClaimOutcome {
        // Set by the callback passed to submitClaim. It decides whether a failure is reported as
        // unknown and whether the finally block clears the entry.
        var nativeWriteMayHaveStarted = false
        var claimHandle: ContactTunerPendingRestoreHandle? = null
        try {
            claimHandle = pendingStore.markClaimInProgress(serialNumber)
                ?: return ContactTunerManualClaimOutcome.PREPARATION_FAILED
            if (!canSubmit()) return ContactTunerManualClaimOutcome.PREPARATION_FAILED
            val resolution = try {
                submitClaim { nativeWriteMayHaveStarted = true }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation is not turned into an outcome; the finally block
                // still runs.
                throw e
            } catch (e: Exception) {
                // Once the native write may have started, the claim state on the device is unknown.
                return if (nativeWriteMayHaveStarted) {
                    ContactTunerManualClaimOutcome.CLAIM_STATUS_UNKNOWN
                } else {
                    ContactTunerManualClaimOutcome.PREPARATION_FAILED
                }
            }
            return when (resolution) {
                ContactTunerClaimResolution.CONFIRMED_UNCLAIMED -> {
                    // Cleared here as well because, once the write may have started, the finally
                    // block leaves the entry alone.
                    clearExactly(claimHandle)
                    ContactTunerManualClaimOutcome.REJECTED
                }
                ContactTunerClaimResolution.UNKNOWN -> ContactTunerManualClaimOutcome.CLAIM_STATUS_UNKNOWN
                ContactTunerClaimResolution.CONFIRMED_OWNED ->
                    restoreConfirmedClaim(claimHandle, restoreAppDock)
            }
        } finally {
            // The entry is dropped only if the device cannot have been written. After a possible
            // write, an UNKNOWN result or a thrown failure leaves the entry in the store.
            if (!nativeWriteMayHaveStarted && claimHandle != null) {
                clearExactly(claimHandle)
            }
        }
    }

    private suspend fun restoreConfirmedClaim(
        claimHandle: ContactTunerPendingRestoreHandle,
        restoreAppDock: suspend () -> Boolean
    ): ContactTunerManualClaimOutcome {
        val restoreHandle = pendingStore.transitionToRestorePending(claimHandle)
            ?: return ContactTunerManualClaimOutcome.RESTORE_PENDING
        val pendingRestores = pendingStore.loadAll(claimHandle.serialNumber)
            .filter { it.state == ContactTunerPendingRestoreState.RESTORE_PENDING }
        // If the new handle is missing from the fresh load, nothing is restored and the outcome
        // stays RESTORE_PENDING.
        if (restoreHandle !in pendingRestores) return ContactTunerManualClaimOutcome.RESTORE_PENDING
        if (!restoreAppDock()) return ContactTunerManualClaimOutcome.RESTORE_PENDING
        // Clears every RESTORE_PENDING entry loaded for this serial, not only the entry for this
        // claim.
        pendingRestores.forEach { pendingStore.clearPending(it) }
        val stillPending = pendingStore.loadAll(claimHandle.serialNumber)
            .mapTo(HashSet()) { it.token }
        // Re-reads the stored tokens. If any cleared entry's token is still present, the result is
        // RESTORE_PENDING rather than COMPLETED.
        return if (pendingRestores.any { it.token in stillPending }) {
            ContactTunerManualClaimOutcome.RESTORE_PENDING
        } else {
            ContactTunerManualClaimOutcome.COMPLETED
        }
    }

    private suspend fun clearExactly(handle: ContactTunerPendingRestoreHandle) {
        // NonCancellable lets the clear finish even after cancellation, such as when it runs from
        // the finally block.
        withContext(NonCancellable) { pendingStore.clearPending(handle) }
    }
}
