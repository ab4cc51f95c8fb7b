/*
 * Delivers a round number after five seconds during onboarding. scheduleJob logs the round and
 * schedules an exact job that carries it, and onRunJob posts an
 * OnboardingPowerOnSBPNotFoundHotFixEvent with that round on the default EventBus.
 */
package com.fendebex.pulse.utilities

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.ui.onboarding.eventbus.OnboardingPowerOnSBPNotFoundHotFixEvent
import org.greenrobot.eventbus.EventBus

/**
 * This job is used for making a delayed callback with the current round
 * while searching for SBP during onboarding.
 */
class OnboardingPowerOnSBPNotFoundHotFixJob : Job() {

  companion object {

    const val TAG = "job_onboarding_power_on_sbp_not_found_hot_fix_tag"

    fun scheduleJob(round: Int) {
      val extra = PersistableBundleCompat().apply {
        putInt("round", round)
      }

      // Logged at scheduling time, five seconds before the event is posted.
      SbLog.log("Onboarding", "powerOnHack round: $round")

      JobRequest.Builder(TAG)
        .setExact(5 * 1000L)
        .setExtras(extra)
        .build()
        .schedule()
    }
  }

  override fun onRunJob(params: Params): Result {

    // Defaults to round 3 if the extra is absent.
    val round: Int = params.extras.getInt("round", 3)

    EventBus.getDefault().post(OnboardingPowerOnSBPNotFoundHotFixEvent(round))

    return Result.SUCCESS
  }

  /**
   * Adds only a log line to the base rescheduling behaviour.
   */
  override fun onReschedule(newJobId: Int) {
    super.onReschedule(newJobId)
    SbLog.log(
      "JobCreatorUtils",
      "OnboardingPowerOnSBPNotFoundHotFixEvent rescheduled!"
    )
  }
}
