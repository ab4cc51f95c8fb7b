/*
 * Pure decision functions that turn connection flags into connection options, next connection
 * states and yes/no choices for retries, cancellation, disconnect and auto-reconnect. The object
 * holds no state, so every answer depends only on the arguments the caller passes. Several rules
 * only apply after the session has reached ready, through hasReachedReady.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleConnectionOptions
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleRetryPolicy

internal object NordicBleLifecyclePolicy {
    /**
     * Only autoConnect can differ from requested, and every other field is copied from requested.
     * For example, requested false, retained true and ready true gives true, while ready false
     * gives false.
     */
    fun effectiveConnectionOptions(
        requested: BleConnectionOptions,
        retained: BleConnectionOptions?,
        hasReachedReady: Boolean
    ): BleConnectionOptions = requested.copy(
        autoConnect = if (hasReachedReady && retained != null) {
            retained.autoConnect
        } else {
            requested.autoConnect
        }
    )

    fun stateAfterBluetoothEnabled(
        currentState: BleConnectionState,
        retainedAutoReconnect: Boolean,
        nativeSessionActive: Boolean
    ): BleConnectionState = when {
        // Only this case changes the state: a retained auto-reconnect still RECONNECTING with no
        // native session drops to DISCONNECTED. Every other input returns currentState unchanged.
        retainedAutoReconnect &&
            currentState == BleConnectionState.RECONNECTING &&
            !nativeSessionActive -> BleConnectionState.DISCONNECTED
        else -> currentState
    }

    /**
     * The branch order matters because DISCONNECTING and RECONNECTING are kept first, so an active
     * native session cannot turn them into DISCOVERING_SERVICES.
     */
    fun stateAfterServicesInvalidated(
        currentState: BleConnectionState,
        nativeSessionActive: Boolean,
        lastAutoConnect: Boolean,
        hasReachedReady: Boolean
    ): BleConnectionState = when {
        currentState == BleConnectionState.DISCONNECTING ->
            BleConnectionState.DISCONNECTING

        currentState == BleConnectionState.RECONNECTING ->
            BleConnectionState.RECONNECTING

        nativeSessionActive -> BleConnectionState.DISCOVERING_SERVICES

        hasRetainedNativeAutoConnect(
            lastAutoConnect = lastAutoConnect,
            hasReachedReady = hasReachedReady
        ) -> BleConnectionState.RECONNECTING

        else -> BleConnectionState.DISCONNECTED
    }

    /**
     * retryCount counts retries, not attempts. With retryCount 2, completedRetries 0 and 1 allow a
     * retry and 2 stops. A retryCount of zero or less never retries, and a non-retryable failure
     * never retries.
     */
    fun shouldRetryOperation(
        failure: BleFailure,
        completedRetries: Int,
        policy: BleRetryPolicy
    ): Boolean = failure.isRetryable && completedRetries < policy.retryCount

    fun hasRetainedNativeAutoConnect(
        lastAutoConnect: Boolean,
        hasReachedReady: Boolean
    ): Boolean = lastAutoConnect && hasReachedReady

    /**
     * Either a completed cancellation or a stale admission epoch is enough to treat the connect as
     * cancelled.
     */
    fun isConnectAdmissionCancelled(
        activeCancellationCompleted: Boolean,
        admissionEpochMatches: Boolean
    ): Boolean = activeCancellationCompleted || !admissionEpochMatches

    // Only disconnection reason codes 3 and 2 allow an automatic reconnect.
    fun shouldAutoReconnect(
        autoConnectEnabled: Boolean,
        hasReachedReady: Boolean,
        reason: Int
    ): Boolean = autoConnectEnabled &&
        hasReachedReady &&
        (
            reason == 3 ||
                reason == 2
            )

    fun shouldDisconnectForConnectionCancellation(
        pendingConnectOwnsSession: Boolean,
        nativeAutoReconnectPending: Boolean
    ): Boolean = pendingConnectOwnsSession || nativeAutoReconnectPending

    /**
     * All three flags must hold, so a session that never reached ready keeps no auto-reconnect.
     */
    fun shouldRetainAutoReconnectAfterBluetoothDisabled(
        autoConnectEnabled: Boolean,
        hasReachedReady: Boolean,
        bluetoothDisabled: Boolean
    ): Boolean = autoConnectEnabled && hasReachedReady && bluetoothDisabled
}
