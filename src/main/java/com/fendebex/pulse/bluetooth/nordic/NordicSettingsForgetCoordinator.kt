/*
 * Clears a device's stored settings state while holding the claim registry's exclusive maintenance
 * for that identity. Three cleanups run in a fixed order: the mutation store, then the command
 * store, then the caller's legacy forget. Each is wrapped so that an exception becomes a retryable
 * failure instead of skipping the later steps. A cancellation is remembered until all three have
 * run and is then rethrown. Otherwise the first failure in that order is returned.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsMutationStore
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandStore
import java.util.concurrent.CancellationException

/** Serializes forget and returns cleanup failures as typed transport results. */
class NordicSettingsForgetCoordinator(
    private val claims: NordicSettingsClaimRegistry,
    private val mutationStore: DeviceSettingsMutationStore?,
    private val commandStore: WearableSettingsCommandStore?,
) {
    /** Stays fail-closed if mutation state cannot be cleared. */
    suspend fun forget(
        identity: WearableIdentity,
        legacyForget: suspend () -> Unit,
    ): BleResult<Unit> = claims.withExclusiveMaintenance(identity) {
        var cancelled: CancellationException? = null
        suspend fun attempt(
            operation: String,
            failureCode: BleFailureCode,
            action: suspend () -> BleResult<Unit>,
        ): BleResult<Unit> {
            return try {
                action()
            } catch (error: CancellationException) {
                // Only the first cancellation is kept. The step counts as success so that the
                // failure selection below ignores it.
                cancelled = cancelled ?: error
                BleResult.Success(Unit)
            } catch (error: Exception) {
                BleResult.Failure(
                    BleFailure(
                        code = failureCode,
                        diagnosticMessage = "Unexpected failure during device-settings forget cleanup.",
                        operation = operation,
                        identityAddress = identity.address,
                        isRetryable = true,
                    ),
                )
            }
        }

        val mutationClear = attempt(
            operation = OPERATION_MUTATION_CLEAR,
            failureCode = BleFailureCode.DEVICE_SETTING_PERSISTENCE_FAILED,
        ) {
            // A null store has nothing to clear, so this step succeeds.
            mutationStore?.clear(identity) ?: BleResult.Success(Unit)
        }
        val commandClear = attempt(
            operation = OPERATION_COMMAND_CLEAR,
            failureCode = BleFailureCode.DEVICE_SETTING_PERSISTENCE_FAILED,
        ) {
            commandStore?.clear(identity) ?: BleResult.Success(Unit)
        }
        val legacyCleanup = attempt(
            operation = OPERATION_LEGACY_FORGET,
            failureCode = BleFailureCode.OPERATION_FAILED,
        ) {
            // legacyForget returns nothing, so only a thrown exception can fail this step. That
            // failure is reported as OPERATION_FAILED rather than as a persistence failure.
            legacyForget()
            BleResult.Success(Unit)
        }
        // Cancellation outranks any failure: if any step was cancelled, the caller gets the
        // exception, not a BleResult.
        cancelled?.let { throw it }
        when {
            // Example: if both stores fail, the mutation-clear failure is returned and the
            // command-clear failure is dropped.
            mutationClear is BleResult.Failure -> mutationClear
            commandClear is BleResult.Failure -> commandClear
            legacyCleanup is BleResult.Failure -> legacyCleanup
            else -> BleResult.Success(Unit)
        }
    }

    /**
     * These operation names tag each BleFailure, so diagnostics show which cleanup step failed.
     */
    private companion object {
        const val OPERATION_MUTATION_CLEAR = "nordic.settings_forget.mutation_clear"
        const val OPERATION_COMMAND_CLEAR = "nordic.settings_forget.command_clear"
        const val OPERATION_LEGACY_FORGET = "nordic.settings_forget.legacy_owner"
    }
}
