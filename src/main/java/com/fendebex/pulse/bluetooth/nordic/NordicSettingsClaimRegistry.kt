/*
 * Tracks, per wearable identity, the settings claim that owns a device, any maintenance run
 * holding it exclusively, and a fallback legacy gate, all guarded by one monitor. Registering or
 * starting maintenance blocks the legacy gate, revokes what came before and collects the
 * unfinished drains of earlier owners. The caller then waits on that drain outside the monitor
 * before taking over. Work enters through acquire or acquireForRoute, which refuse it while a
 * maintenance boundary is installed. Claims and boundaries are removed only if the map still holds
 * the exact instance being cleaned up, so an older owner's cleanup leaves a newer one in place.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.WearableDeviceLease
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

class NordicSettingsClaimRegistry {
  private val lock = Any()
  /**
   * One mutex per device address, handed out by operationLock. Unlike the other maps it is read
   * outside the monitor, and entries are never removed here.
   */
  private val operationLocks = ConcurrentHashMap<String, Mutex>()
  /**
   * A claim revoked by maintenance is not taken out of this map; only unregister removes claims.
   */
  private val claims = LinkedHashMap<WearableIdentity, NordicSettingsClaim>()
  /**
   * Holds gates for work routed without a claim. A gate is dropped once the identity has neither a
   * claim nor a maintenance boundary.
   */
  private val legacyGates = LinkedHashMap<WearableIdentity, NordicLegacySettingsGate>()
  /**
   * Holds at most one boundary per identity. A newer maintenance run replaces the entry and waits
   * on the old boundary as part of its drain.
   */
  private val maintenanceBoundaries = LinkedHashMap<WearableIdentity, NordicSettingsMaintenanceBoundary>()

  /**
   * Allocates only on a miss. putIfAbsent settles races, so concurrent callers for one address end
   * up with the same Mutex and the losing candidate is discarded.
   */
  internal fun operationLock(identity: WearableIdentity): Mutex =
    operationLocks[identity.address] ?: Mutex().let { candidate ->
      operationLocks.putIfAbsent(identity.address, candidate) ?: candidate
    }

  suspend fun register(device: WearableDevice): BleResult<NordicSettingsClaim> =
    register(device.identity, device)

  suspend fun register(lease: WearableDeviceLease): BleResult<NordicSettingsClaim> {
    val device = lease.device
    return register(device.identity, device)
  }

  suspend fun register(
    identity: WearableIdentity,
    device: WearableDevice,
  ): BleResult<NordicSettingsClaim> {
    // The failure reports the requested identity's address, not the device's.
    if (device.identity != identity) {
      val failure = ownershipMismatch(identity)
      return BleResult.Failure(failure)
    }
    // Publish the new claim right away; it only becomes active once all earlier owners have drained.
    val claim: NordicSettingsClaim
    val drain = synchronized(lock) {
      val legacyDrain = legacyGates
        .getOrPut(identity, ::NordicLegacySettingsGate)
        .block()
      val previous = claims[identity]
      val previousDrain = previous?.revoke()
      // Joins the old claim's drain, the legacy drain and any current maintenance boundary, so
      // activation waits for all of them.
      val ownershipDrain = combineOwnershipDrains(
        previousDrain,
        legacyDrain,
        maintenanceBoundaries[identity],
      )
      claim = NordicSettingsClaim(identity, device, ownershipDrain)
      claims[identity] = claim
      ownershipDrain
    }

    try {
      // The wait happens outside the lock. ensureActive also catches a cancellation that arrived
      // when there was nothing to wait for. Either way the published claim is withdrawn before
      // rethrowing.
      drain?.await()
      currentCoroutineContext().ensureActive()
    } catch (cancellation: CancellationException) {
      discardUnpublishedClaim(claim)
      throw cancellation
    }

    try {
      val activated = synchronized(lock) {
        // Activation succeeds only if no later register or unregister replaced this exact instance
        // while it waited.
        claims[identity] === claim && claim.activateAfterPredecessorDrain()
      }
      // Cancellation is checked again after activation, so a cancelled caller never keeps an
      // activated claim; the catch below unregisters it.
      currentCoroutineContext().ensureActive()
      if (activated) return BleResult.Success(claim)
      discardUnpublishedClaim(claim)
      // A superseded registration fails as CANCELLED and not retryable.
      return BleResult.Failure(supersededRegistration(identity))
    } catch (cancellation: CancellationException) {
      discardUnpublishedClaim(claim)
      throw cancellation
    }
  }

  suspend fun register(
    identity: WearableIdentity,
    lease: WearableDeviceLease,
  ): BleResult<NordicSettingsClaim> = register(identity, lease.device)

  /**
   * An invalid address returns its creation failure unchanged and leaves the registry untouched.
   */
  suspend fun register(
    address: String,
    device: WearableDevice,
  ): BleResult<NordicSettingsClaim> = when (val identity = WearableIdentity.create(address)) {
    is BleResult.Failure -> identity
    is BleResult.Success -> register(identity.value, device)
  }

  suspend fun register(
    address: String,
    lease: WearableDeviceLease,
  ): BleResult<NordicSettingsClaim> = register(address, lease.device)

  /**
   * Returns true when the claim was current at call time. It still returns true if a newer claim
   * replaces it before the final check, in which case nothing is removed.
   */
  suspend fun unregister(claim: NordicSettingsClaim): Boolean {
    val shouldRemove: Boolean
    val drain = synchronized(lock) {
      if (claims[claim.identity] === claim) {
        shouldRemove = true
        // A claim that is already revoked, for example by maintenance, reuses its existing drain
        // instead of being revoked again.
        claim.revokedDrain() ?: claim.revoke()
      } else {
        shouldRemove = false
        // A superseded claim is not removed, but the caller still waits for its drain.
        claim.revokedDrain()
      }
    }
    // The wait and removal run non-cancellable, so a cancelled caller cannot leave a current claim
    // behind.
    return withContext(NonCancellable) {
      drain?.await()
      if (shouldRemove) synchronized(lock) {
        if (claims[claim.identity] === claim) {
          claims.remove(claim.identity)
          // While maintenance holds the identity the gate is kept; finishMaintenance drops it
          // later if no claim remains.
          if (maintenanceBoundaries[claim.identity] == null) {
            legacyGates.remove(claim.identity)
          }
        }
      }
      shouldRemove
    }
  }

  /**
   * Maintenance takes precedence: while a boundary exists, work is refused even if a claim is
   * present.
   */
  internal fun acquire(identity: WearableIdentity): NordicSettingsClaimAcquisition =
    synchronized(lock) {
      if (maintenanceBoundaries[identity] != null) {
        return NordicSettingsClaimAcquisition.Revoked
      }
      val claim = claims[identity] ?: return NordicSettingsClaimAcquisition.NotClaimed
      val admission = claim.admit()
      if (admission != null) {
        NordicSettingsClaimAcquisition.Admitted(admission)
      } else {
        NordicSettingsClaimAcquisition.Revoked
      }
    }

  /**
   * Without a claim, work falls back to the legacy gate, which is created on demand. A null
   * admission from either the claim or the gate yields Revoked.
   */
  internal fun acquireForRoute(identity: WearableIdentity): NordicSettingsRouteAcquisition =
    synchronized(lock) {
      if (maintenanceBoundaries[identity] != null) {
        return NordicSettingsRouteAcquisition.Revoked
      }
      val claim = claims[identity]
      if (claim != null) {
        val admission = claim.admit()
        if (admission != null) {
          NordicSettingsRouteAcquisition.NordicAdmitted(admission)
        } else {
          NordicSettingsRouteAcquisition.Revoked
        }
      } else {
        val gate = legacyGates.getOrPut(identity, ::NordicLegacySettingsGate)
        val admission = gate.admit()
        if (admission != null) {
          NordicSettingsRouteAcquisition.LegacyAdmitted(admission)
        } else {
          NordicSettingsRouteAcquisition.Revoked
        }
      }
    }

  /**
   * Runs under NonCancellable, so cancelling the caller interrupts neither the wait nor the block.
   * The boundary is finished even when the block throws.
   */
  suspend fun <T> withExclusiveMaintenance(
    identity: WearableIdentity,
    block: suspend () -> T,
  ): T {
    val token = beginMaintenance(identity)
    return withContext(NonCancellable) {
      try {
        token.admittedWorkDrain?.await()
        block()
      } finally {
        finishMaintenance(token)
      }
    }
  }

  fun current(identity: WearableIdentity): NordicSettingsClaim? =
    synchronized(lock) { claims[identity] }

  fun current(address: String): BleResult<NordicSettingsClaim?> =
    when (val identity = WearableIdentity.create(address)) {
      is BleResult.Failure -> identity
      is BleResult.Success -> BleResult.Success(current(identity.value))
    }

  /**
   * The boundary is installed before any waiting, so acquire starts refusing work at once. The
   * drain includes the previous boundary, so overlapping maintenance runs proceed one after
   * another in start order.
   */
  private fun beginMaintenance(identity: WearableIdentity): NordicSettingsMaintenanceToken =
    synchronized(lock) {
      val legacyDrain = legacyGates
        .getOrPut(identity, ::NordicLegacySettingsGate)
        .block()
      val previous = claims[identity]
      val previousDrain = previous?.revoke()
      val previousMaintenanceDrain = maintenanceBoundaries[identity]
      val maintenanceBoundary = NordicSettingsMaintenanceBoundary()
      maintenanceBoundaries[identity] = maintenanceBoundary
      NordicSettingsMaintenanceToken(
        identity = identity,
        boundary = maintenanceBoundary,
        admittedWorkDrain = combineOwnershipDrains(
          previousMaintenanceDrain,
          previousDrain,
          legacyDrain,
        ),
      )
    }

  /**
   * Only the owning boundary is removed, because a later run may already have replaced it.
   * complete is called outside the lock in every case, releasing anything that waits on this
   * boundary.
   */
  private fun finishMaintenance(token: NordicSettingsMaintenanceToken) {
    synchronized(lock) {
      if (maintenanceBoundaries[token.identity] === token.boundary) {
        maintenanceBoundaries.remove(token.identity)
        if (claims[token.identity] == null) {
          legacyGates.remove(token.identity)
        }
      }
    }
    token.boundary.complete()
  }

  private suspend fun discardUnpublishedClaim(claim: NordicSettingsClaim) {
    // Keeps the cleanup non-cancellable, so a cancelled register still releases its claim before
    // rethrowing.
    withContext(NonCancellable) {
      unregister(claim)
    }
  }

  /**
   * Drops null and completed drains. For example, (null, done, pending) yields pending alone, two
   * pending drains are wrapped in one combined drain, and null means there is nothing to wait for.
   */
  private fun combineOwnershipDrains(
    vararg candidates: NordicSettingsOwnershipDrain?,
  ): NordicSettingsOwnershipDrain? =
    when (val drains = candidates.filterNotNull().filterNot { it.isCompleted }) {
      emptyList<NordicSettingsOwnershipDrain>() -> null
      else -> when (drains.size) {
        1 -> drains.single()
        else -> NordicSettingsCombinedDrain(drains)
      }
    }

  private fun ownershipMismatch(requested: WearableIdentity): BleFailure = BleFailure(
    code = BleFailureCode.INVALID_STATE,
    diagnosticMessage = "Nordic settings claim identity does not match the device owner.",
    operation = OPERATION_REGISTER,
    identityAddress = requested.address,
  )

  private fun supersededRegistration(identity: WearableIdentity): BleFailure = BleFailure(
    code = BleFailureCode.CANCELLED,
    diagnosticMessage = "Nordic settings claim was superseded before activation.",
    operation = OPERATION_REGISTER,
    identityAddress = identity.address,
    isRetryable = false,
  )

  private companion object {
    const val OPERATION_REGISTER = "nordic.settings_claim.register"
  }
}
