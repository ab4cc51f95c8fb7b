package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.DiscoveredWearable
import com.fendebex.bluetooth.wearable.WearableFleet
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class NordicMainServiceDeviceSessionRegistry(
  private val fleet: WearableFleet,
  private val latestDiscovery: (WearableIdentity) -> DiscoveredWearable?,
  private val scope: CoroutineScope,
) {

  @Volatile
  internal var closed = false
  internal val mutex = Mutex()
  internal val sessions = LinkedHashMap<WearableIdentity, OwnedSession>()
  internal val forgets = LinkedHashMap<WearableIdentity, CompletableDeferred<BleResult<Unit>>>()

  internal suspend fun suppressConnectForForget(session: OwnedSession): BleResult<Unit> {
    // NonCancellable lets the forget bookkeeping and cancel cleanup finish even if the caller is
    // cancelled midway.
    return withContext(NonCancellable) {
      val connectAttempt =
        mutex.withLock {
          session.forgetRequested = true
          session.phase = NordicMainServiceDeviceSessionPhase.FORGETTING
          publishSessionsLocked()
          // Only an unfinished attempt is captured; a completed one needs no cancel or join.
          session.connectAttempt?.takeUnless { it.isCompleted }
        }
      // Cancel and join run after the lock is released, so the mutex is not held while waiting on
      // the attempt.
      connectAttempt?.cancel(CancellationException("Device forget superseded connection setup."))
      val cancelResult =
        safeCleanupResult("nordic.main_service.device.cancel", session.identity) {
          cancelResult(session)
        }
      // Waits for the cancelled attempt to unwind before the phase is restored below.
      connectAttempt?.join()
      mutex.withLock {
        // The session may have been replaced while unlocked; only the registered instance is
        // marked again.
        if (sessions[session.identity] === session) {
          session.phase = NordicMainServiceDeviceSessionPhase.FORGETTING
          publishSessionsLocked()
        }
      }
      cancelResult
    }
  }

  suspend fun close(): BleResult<Unit> {
    return withContext(NonCancellable) {
      closed = true
      val forgetCompletions =
        mutex.withLock {
          forgets.values.toList()
        }
      // Pending forgets finish before disconnecting; the first failure seen is reported.
      var firstFailure: BleFailure? = null
      for (forget in forgetCompletions) {
        val result = forget.await()
        if (firstFailure == null && result is BleResult.Failure) {
          firstFailure = result.failure
        }
      }
      // A disconnect failure is reported only when no forget failed.
      val disconnectResult = disconnectAll()
      if (firstFailure == null && disconnectResult is BleResult.Failure) {
        firstFailure = disconnectResult.failure
      }
      firstFailure?.let { BleResult.Failure(it) }
        ?: BleResult.Success(Unit)
    }
  }

  private fun acquireExclusive(identity: WearableIdentity): BleResult<AcquiredLease> {
    return try {
      val discovery = latestDiscovery(identity)
      when (
        val result =
          discovery?.let(fleet::acquireExclusiveDevice)
            ?: fleet.acquireExclusiveDevice(identity)
      ) {
        is BleResult.Success -> BleResult.Success(AcquiredLease(result.value))
        is BleResult.Failure -> result
      }
    } catch (e: Exception) {
      unexpectedFailure("nordic.main_service.device.acquire", identity)
    }
  }

  internal fun createConnectAttempt(
    session: OwnedSession,
    reconnecting: Boolean,
    registerClaim: Boolean,
    retainOnFailure: Boolean,
    beforeConnect: (suspend () -> BleResult<Unit>)? = null,
  ): Deferred<BleResult<Unit>> {
    // LAZY start means the attempt does not run until started or awaited, so the session fields
    // below are set first.
    val task =
      scope.async(start = CoroutineStart.LAZY) {
        executeConnectAttempt(
          session = session,
          reconnecting = reconnecting,
          registerClaim = registerClaim,
          retainOnFailure = retainOnFailure,
          beforeConnect = beforeConnect,
        )
      }
    session.connectAttempt = task
    session.reconnecting = reconnecting
    session.lastFailure = null
    session.phase =
      when {
        registerClaim -> NordicMainServiceDeviceSessionPhase.CLAIMING_SETTINGS
        reconnecting -> NordicMainServiceDeviceSessionPhase.RECONNECTING
        else -> NordicMainServiceDeviceSessionPhase.CONNECTING
      }
    // Requires the caller to hold the mutex.
    publishSessionsLocked()
    if (registerClaim) {
      // Ensures registration waiters are released with a cancellation failure if the attempt ends
      // without completing it.
      task.invokeOnCompletion {
        if (!session.registrationCompletion.isCompleted) {
          session.registrationCompletion.complete(
            cancelledFailure("nordic.main_service.settings.register", session.identity),
          )
        }
      }
    }
    return task
  }

}
