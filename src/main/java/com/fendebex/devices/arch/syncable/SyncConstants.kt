package com.fendebex.devices.arch.syncable

object SyncConstants {

  // the amount of SBP intervals in a given change, for the
  // change value to be considered stable
  const val SB_SYNC_INTERVALS_FOR_PROCESSING  =               4

  // the threshold is one greater, because zero is included
  const val SB_SYNC_SKEW_ACCEPTANCE_THRESHOLD =               SB_SYNC_INTERVALS_FOR_PROCESSING + 1

  // sync intervals for a stable and an unstable sync
  const val SB_SYNC_INTERVAL_STABLE =             4f
  const val SB_SYNC_INTERVAL_UNSTABLE =           0.5f

  // maximum value used to determine if a given latency value is invalid
  const val SB_MAX_LATENCY =             250f

  const val DEFAULT_PRE_DELAY =           5.3f
  const val FIXED_SBP_PROCESSING_TIME =   2.0f

  const val SKEW_POLARITY_SCALAR_STEP_SIZE = 0.10f

  const val MIN_SKEW_FOR_STABLE_SYNC = 0.01f

  const val TIMESTAMP_SYNC_SERIES_TIMEOUT_INTERVAL:Long = 1500

  const val DEFAULT_TIMESTAMP_SYNC_LENGTH = 10

  /**
   * Compared with the absolute average skew; at or below it deltaSkew is reset to 0.
   */
  const val SB_SYNC_SKEW_CONVERGENCE_THRESHOLD = 0.001

  /**
   * Equals the acceptance threshold, so the queue is full when filtering begins.
   */
  const val SKEW_QUEUE_SIZE = 5

  /**
   * The scalar is clamped between a tenth of this and 0.1 below it.
   */
  const val DELTA_SKEW_DIVISOR = 25.0f
}
