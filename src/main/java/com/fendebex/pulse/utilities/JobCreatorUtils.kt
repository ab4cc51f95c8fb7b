/*
 * Maps job tags to new Job instances for the job library. Each tag here matches the TAG constant
 * that the corresponding job's scheduler passes to JobRequest.Builder, and any other tag yields
 * null.
 */
package com.fendebex.pulse.utilities

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator
import com.fendebex.pulse.utilities.background.BackgroundServicesUtils

/**
 * The job creation class
 */
class JobCreatorUtils : JobCreator {
  override fun create(tag: String): Job? {

    return when (tag) {
      BPMCallbackFromAbletonLinkJob.TAG -> BPMCallbackFromAbletonLinkJob()
      BackgroundServicesUtils.StartBackgroundServicesTimerJob.TAG -> {
        BackgroundServicesUtils.StartBackgroundServicesTimerJob()
      }
      OnboardingPowerOnSBPNotFoundHotFixJob.TAG -> OnboardingPowerOnSBPNotFoundHotFixJob()

      else -> null
    }
  }
}
