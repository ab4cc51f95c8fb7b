/*
 * Relays a BPM value through the job scheduler. scheduleJob stores the tempo as a double extra in
 * an exact job with a 1 ms delay, and onRunJob reads it back and posts it on the default EventBus
 * as an AbletonLinkBPMCallbackEvent.
 */
package com.fendebex.pulse.utilities

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.fendebex.pulse.ui.abletonlink.AbletonLinkBPMCallbackEvent
import org.greenrobot.eventbus.EventBus

class BPMCallbackFromAbletonLinkJob : Job() {

  companion object {

    const val TAG = "job_bpm_callback_from_link_tag"

    fun scheduleJob(bpm: Float) {

      val extras = PersistableBundleCompat().apply {
        putDouble("bpm", bpm.toDouble())
      }

      JobRequest.Builder(TAG).setExact(1L).setExtras(extras).build().schedule()
    }
  }

  override fun onRunJob(params: Params): Result {

    // Falls back to 120 when the extra is missing.
    val bpm: Float = params.extras.getDouble("bpm", 120.0).toFloat()

    EventBus.getDefault().post(AbletonLinkBPMCallbackEvent(bpm))

    return Result.SUCCESS
  }
}
