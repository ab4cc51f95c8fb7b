package com.fendebex.devices.arch.syncable

import android.os.Handler

import com.fendebex.devices.arch.ConnectableDevice
import com.fendebex.devices.arch.SyncableDevice

import java.util.ArrayList

interface FendebexSyncDevice : SyncableDevice, ConnectableDevice {

  companion object {
    /**
     * Sentinel for a timestamp diff that holds no measurement.
     */
    const val INVALID_TIMESTAMP_DIFF:Long = -1
  }

  /**
   * Timestamp diffs measured during the timestamp sync series.
   */
  var timestampDiffs:ArrayList<Long>

  /**
   * The smallest of the measured timestamp diffs.
   */
  val minTimestampDiff: Long

  /**
   * Runs the timestamp sync series.
   */
  var timestampSyncRunnable: Runnable?

  /**
   * Needed to schedule the timestamp sync series
   */
  var timestampSyncHandler: Handler?

  var isTimestampSyncSeriesInProgress: Boolean

  /**
   * The length of the timestamp sync series
   */
  var timestampSyncSeriesLength:Int

  /**
   * Returns the series state to its initial values before another series can run.
   */
  fun resetTimestampSyncVariables()

}
