package com.fendebex.devices.arch.syncable

import com.fendebex.devices.arch.syncable.SyncConstants.MIN_SKEW_FOR_STABLE_SYNC
import com.fendebex.devices.arch.syncable.SyncConstants.SB_SYNC_SKEW_ACCEPTANCE_THRESHOLD
import com.fendebex.devices.utilities.UpdateStableSyncStateListener
import kotlin.math.abs

/**
 * Keeps per-device state: skew queue, last filtered skew and correctedTimeStamp. reset() leaves
 * correctedTimeStamp as is.
 */
class SbClassicSync {
  var queue: SbClassicSyncQueue = SbClassicSyncQueue()
  var lastSyncSkew: Float = 0f
  var timeOfSendMs: Long = 0
  var correctedTimeStamp:Float = 0f

  fun reset() {
    queue.clear()
    lastSyncSkew = 0f
    timeOfSendMs = 0
  }

  fun calculateSkew(phoneTimeStamp:Float, macAddress: String, listener: UpdateStableSyncStateListener?):Float {

    // skew is the accumulated divergence since the last sync pulse, relative to the core's
    // time stamp
    val skew = correctedTimeStamp - phoneTimeStamp

    // increase skewCounter only while it's not yet at the max count,
    // so we can perform queue operations further down
    if (queue.skewCounter < SB_SYNC_SKEW_ACCEPTANCE_THRESHOLD) {
      queue.skewCounter++
    }
    // always insert the current computed skew value into the queue
    queue.prependToQueue(skew)

    // if we're far off from Core's time stamp, the sync is not stable
    if (abs(skew) > 0.1) {

      listener?.updateStableSyncStateForClassicSyncDevice(false, macAddress)
    }

    // Filtering starts with the fifth sample; until then the raw skew is returned.
    if ((queue.skewCounter > SB_SYNC_SKEW_ACCEPTANCE_THRESHOLD - 1)) {

      // custom process queue
      val filteredSkew = queue.processQueueCustomFilter(listener, macAddress)

      if (!filteredSkew.isNaN()) {
        // calculate final derived skew value
        if (queue.isStable) {
          return filteredSkew + queue.deltaSkew
        }

        // once the counter is met, update lastSyncSkew and return the filtered skew
        if (queue.skewCounter > SB_SYNC_SKEW_ACCEPTANCE_THRESHOLD - 1) {
          // Two filtered skews in a row below 0.01, e.g. 0.005 then 0.004, report stable. Zeroing
          // lastSyncSkew makes the next report need a new pair.
          if (abs(filteredSkew) < MIN_SKEW_FOR_STABLE_SYNC &&
            abs(lastSyncSkew) < MIN_SKEW_FOR_STABLE_SYNC &&
            lastSyncSkew != 0f) {
              // if we're at a stable sync, reset lastSyncSkew for further subsequent operations
            lastSyncSkew = 0f
            listener?.updateStableSyncStateForClassicSyncDevice(true, macAddress)
            return filteredSkew
          } else {
            // overwrite lastSyncSkew, as it'll be used for further subsequent operations
            lastSyncSkew = filteredSkew
            return filteredSkew
          }
        }
        return filteredSkew
      }
    }

    return skew
  }
}
