/*
 * Sends media-control commands to a wearable and collects its media events, touching the device
 * only while it holds a claim admission from NordicSettingsClaimRegistry, and releasing that
 * admission in finally blocks. Sends are serialized first per address by a local mutex, then per
 * identity by the registry's operation lock. A send is retried after a pause while its failure
 * code is NOT_CONNECTED or CANCELLED. Event collection loops until its coroutine is cancelled,
 * waiting and re-acquiring a claim each time.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.gatt.pojos.proto.ProtoMediaInfo
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.media.WearableMediaControlEvent
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class NordicMediaControlCommandGateway(
  private val claims: NordicSettingsClaimRegistry
) {
  /**
   * Keyed by the uppercased address, so addresses differing only in case share one mutex; entries
   * are never removed.
   */
  private val deliveryLocks = ConcurrentHashMap<String, Mutex>()

  suspend fun collectEvents(
    address: String,
    consumer: suspend (WearableMediaControlEvent) -> Unit
  ) {
    // An address that fails identity creation ends collection at once, silently and without retry.
    val identity = when (val result = WearableIdentity.create(address)) {
      is BleResult.Failure -> return
      is BleResult.Success -> result.value
    }
    while (currentCoroutineContext().isActive) {
      when (val acquisition = claims.acquire(identity)) {
        NordicSettingsClaimAcquisition.NotClaimed,
        NordicSettingsClaimAcquisition.Revoked -> {
          // NotClaimed and Revoked both wait and try again rather than ending collection.
          delay(RETRY_DELAY_MILLIS)
          continue
        }
        is NordicSettingsClaimAcquisition.Admitted -> {
          try {
            acquisition.admission.claim.device.mediaControl.events.collect { event ->
              consumer(event)
            }
          } finally {
            // Runs even when collect throws or is cancelled, so the claim is not kept after the
            // flow stops.
            acquisition.admission.release()
          }
        }
      }
      // Pauses after each collection ends, so a flow that completes at once does not make the loop
      // spin.
      delay(RETRY_DELAY_MILLIS)
    }
  }

  suspend fun sendAvailability(
    address: String,
    available: Boolean
  ): NordicMediaExecutionResult =
    routeWithRetry(address, "nordic.media.availability") { device ->
      device.mediaControl.sendAvailability(available)
    }

  suspend fun sendMediaInfo(
    address: String,
    info: ProtoMediaInfo
  ): NordicMediaExecutionResult =
    routeWithRetry(address, "nordic.media.info") { device ->
      device.mediaControl.sendMediaInfo(info)
    }

  suspend fun sendVolume(
    address: String,
    volume: Int
  ): NordicMediaExecutionResult =
    routeWithRetry(address, "nordic.media.volume") { device ->
      device.mediaControl.sendVolume(volume)
    }

  private suspend fun routeWithRetry(
    address: String,
    operation: String,
    command: suspend (WearableDevice) -> BleResult<Unit>
  ): NordicMediaExecutionResult {
    // Taken outside routeOnce, so all attempts for one address run back to back and no other send
    // can slip in between retries.
    val deliveryLock = deliveryLock(address)
    return deliveryLock.withLock {
      var lastResult: NordicMediaExecutionResult? = null
      // With 20 attempts and a 250 ms pause between them, a send waits at most about 4.75 s in
      // total, because the final attempt skips the pause.
      repeat(MAX_ROUTE_ATTEMPTS) { attempt ->
        val result = routeOnce(address, operation, command)
        lastResult = result
        if (!isRetryableClaimFailure(result)) {
          // This return leaves routeWithRetry from inside the inline repeat and withLock, which
          // also unlocks the mutex.
          return result
        }
        if (attempt + 1 < MAX_ROUTE_ATTEMPTS) {
          delay(ROUTE_RETRY_DELAY_MILLIS)
        }
      }
      // Falls back to one more attempt only if no result was recorded.
      lastResult ?: routeOnce(address, operation, command)
    }
  }

  private fun deliveryLock(address: String): Mutex =
    deliveryLocks.getOrPut(address.uppercase()) { Mutex() }

  private suspend fun routeOnce(
    address: String,
    operation: String,
    command: suspend (WearableDevice) -> BleResult<Unit>
  ): NordicMediaExecutionResult {
    val identity = when (val result = WearableIdentity.create(address)) {
      is BleResult.Failure -> return NordicMediaExecutionResult.InvalidIdentity(result.failure)
      is BleResult.Success -> result.value
    }
    // This mutex comes from the registry and is shared with any other caller that asks it for the
    // same identity.
    val operationLock = operationLock(identity)
    return operationLock.withLock {
      when (val acquisition = claims.acquireForRoute(identity)) {
        NordicSettingsRouteAcquisition.Revoked -> NordicMediaExecutionResult.Claimed(
          BleResult.Failure(revokedFailure(identity, operation))
        )
        is NordicSettingsRouteAcquisition.LegacyAdmitted -> {
          // A legacy admission is released at once and reported as unclaimed, and that failure is
          // retryable.
          acquisition.admission.release()
          NordicMediaExecutionResult.Claimed(
            BleResult.Failure(unclaimedFailure(identity, operation))
          )
        }
        is NordicSettingsRouteAcquisition.NordicAdmitted -> {
          try {
            val claim = acquisition.admission.claim
            // Both the claim and its device must match the requested identity; on a mismatch the
            // command is not sent and an unclaimed failure is returned.
            if (claim.identity != identity || claim.device.identity != identity) {
              NordicMediaExecutionResult.Claimed(
                BleResult.Failure(unclaimedFailure(identity, operation))
              )
            } else {
              NordicMediaExecutionResult.Claimed(command(claim.device))
            }
          } finally {
            acquisition.admission.release()
          }
        }
      }
    }
  }

  private fun operationLock(identity: WearableIdentity): Mutex =
    claims.operationLock(identity)

  private fun revokedFailure(
    identity: WearableIdentity,
    operation: String
  ): BleFailure =
    BleFailure(
      code = BleFailureCode.CANCELLED,
      diagnosticMessage = "Nordic media ownership is changing for this device.",
      operation = operation,
      identityAddress = identity.address,
      isRetryable = true
    )

  private fun unclaimedFailure(
    identity: WearableIdentity,
    operation: String
  ): BleFailure =
    BleFailure(
      code = BleFailureCode.NOT_CONNECTED,
      diagnosticMessage = "No ready Nordic Core claim exists for media communication.",
      operation = operation,
      identityAddress = identity.address,
      isRetryable = true
    )

  /**
   * For example, Claimed(Failure(NOT_CONNECTED)) is retried, while Claimed(Success), other failure
   * codes and InvalidIdentity return at once.
   */
  private fun isRetryableClaimFailure(result: NordicMediaExecutionResult): Boolean =
    result is NordicMediaExecutionResult.Claimed &&
      result.result is BleResult.Failure &&
      result.result.failure.code in setOf(BleFailureCode.NOT_CONNECTED, BleFailureCode.CANCELLED)

  private companion object {
    const val ROUTE_RETRY_DELAY_MILLIS = 250L
    // Attempt counter for routeWithRetry; RETRY_DELAY_MILLIS paces only the event collection loop.
    const val MAX_ROUTE_ATTEMPTS = 20
    const val RETRY_DELAY_MILLIS = 250L
  }
}
