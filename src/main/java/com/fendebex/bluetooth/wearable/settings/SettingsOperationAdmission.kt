/*
 * Bundles the four checks that gate a settings write: whether it is still current, and whether
 * progress, failure or confirmation may be published. The Boolean results report whether a
 * publication was admitted. live hands every decision to DeviceSettingsStateCoordinator's
 * IfCurrent methods for one context. staged derives all decisions from one readiness check over
 * the coordinator, a generation callback and the connection's state snapshot.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleFailure

/**
 * Decides whether a write, its progress callback, and its terminal callbacks may still run.
 */
data class SettingsOperationAdmission(
    val isCurrent: () -> Boolean,
    val publishProgress: (DeviceSettingsStatus) -> Boolean,
    val publishFailure: (BleFailure, DeviceSettingsSnapshot?) -> Unit,
    val publishConfirmed: (DeviceSettingsSnapshot) -> Boolean
) {
    companion object {
        /**
         * Each lambda captures the context and the coordinator, so the coordinator decides at call
         * time, not when the admission is built.
         */
        fun live(
            context: DeviceSettingsContext,
            stateCoordinator: DeviceSettingsStateCoordinator
        ) = SettingsOperationAdmission(
            isCurrent = { stateCoordinator.isCurrent(context) },
            publishProgress = { status -> stateCoordinator.publishProgressIfCurrent(context, status) },
            publishFailure = { failure, snapshot ->
                stateCoordinator.publishFailureIfCurrent(context, failure, snapshot)
            },
            publishConfirmed = { snapshot ->
                stateCoordinator.publishConfirmedIfCurrent(context, snapshot)
            }
        )

        fun staged(
            context: DeviceSettingsContext,
            connection: BleConnection,
            stateCoordinator: DeviceSettingsStateCoordinator,
            isCurrentGeneration: () -> Boolean
        ): SettingsOperationAdmission {
            // This is re-evaluated on every call. It is true only if the coordinator is open, the
            // generation callback holds, and the connection is READY with both generations equal
            // to the profile's. For example, connection generation 4 against profile generation 3
            // gives false even when READY.
            val isReadyCurrent: () -> Boolean = {
                val snapshot = connection.state.value
                !stateCoordinator.isClosed() &&
                    isCurrentGeneration() &&
                    snapshot.connectionState == BleConnectionState.READY &&
                    snapshot.connectionGeneration == context.profile.connectionGeneration &&
                    snapshot.serviceGeneration == context.profile.serviceGeneration
            }

            // Staged admission never publishes failures; progress and confirmation require a
            // READY connection of the expected generation.
            return SettingsOperationAdmission(
                isCurrent = isReadyCurrent,
                publishProgress = { isReadyCurrent() },
                publishFailure = { _, _ -> },
                publishConfirmed = { isReadyCurrent() }
            )
        }
    }
}
