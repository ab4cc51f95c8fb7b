/*
 * Declares the callback that receives a newly reported latency value.
 */
package com.fendebex.commons.audiomanager

interface AudioLatencyChangeListener {
  fun audioLatencyChanged(latency: Int)
}
