/*
 * Keeps one owned session in step with its device's connection-state stream and decides, for each
 * update, whether an automatic reconnect should begin. Every update is handled under the registry
 * mutex, and only while the registry still maps the session's identity to this exact session
 * object. A READY update promotes the session. A DISCONNECTED update may create a reconnect
 * attempt. The snapshot is republished, and any new attempt is started once the lock is released.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableConnectionState
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.sync.withLock

internal suspend fun NordicMainServiceDeviceSessionRegistry.collectDeviceState(
  session: NordicMainServiceDeviceSessionRegistry.OwnedSession
) {
  session.lease.device.state.collect { nextState ->
    var reconnectToStart: Deferred<BleResult<Unit>>? = null
    mutex.withLock {
      // Reference comparison: an update from a replaced or removed session leaves the registry
      // untouched.
      if (sessions[session.identity] !== session) return@withLock
      if (nextState.connectionState == WearableConnectionState.READY) {
        // A session being cleaned up or forgotten is not promoted to READY.
        if (session.cleanupCompletion == null && !session.forgetRequested) {
          session.hasReachedReady = true
          session.phase = NordicMainServiceDeviceSessionPhase.READY
          session.lastFailure = null
        }
      }
      // Reconnect only after a session has once been READY, and only if it is still READY or its
      // last reconnect failed with Bluetooth off; cleanup, forget or intentional disconnect rule
      // it out.
      val automaticReconnectIsPermitted =
        nextState.connectionState == WearableConnectionState.DISCONNECTED &&
          session.hasReachedReady &&
          (
            session.phase == NordicMainServiceDeviceSessionPhase.READY ||
              (
                session.phase == NordicMainServiceDeviceSessionPhase.RECONNECT_FAILED &&
                  session.lastFailure?.code == BleFailureCode.BLUETOOTH_DISABLED
              )
          ) &&
          session.cleanupCompletion == null &&
          !session.forgetRequested &&
          !session.intentionalDisconnectRequested
      if (session.connectAttempt?.isCompleted == false) {
        // A connect attempt is still running; no second one is started.
        Unit
      } else if (!closed && automaticReconnectIsPermitted) {
        reconnectToStart =
          createConnectAttempt(
            session = session,
            reconnecting = true,
            registerClaim = false,
            retainOnFailure = true,
            beforeConnect = beforeAutomaticReconnect,
          )
      }
      // Publishes on every accepted update, even when the phase did not change.
      publishSessionsLocked()
    }
    // The attempt is started after the mutex is released, so it never begins while this collector
    // holds the lock.
    reconnectToStart?.start()
  }
}
