/*
 * Runs a 20-minute timer that decides whether to shut down background services once the app is no
 * longer visible. startBackgroundTimers schedules StartBackgroundServicesTimerJob with round 1,
 * and when that job fires it posts a BackgroundTimerElapsedEvent carrying the round.
 * processRequirementsForAppExit takes the job id, the round and the current connection state. It
 * then either reschedules for another round or powers off connected Pulses, followed two seconds
 * later, on a separate thread, by all background services.
 */
package com.fendebex.pulse.utilities.background

import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.utilities.background.eventbus.BackgroundTimerElapsedEvent
import org.greenrobot.eventbus.EventBus

class BackgroundServicesUtils {

  interface BackgroundServicesListener {
    fun powerOffAllBackgroundServices()

    fun powerOffAllConnectedPulses()
  }

  /**
   * Instance-level listener; the companion methods receive their listener as a parameter instead.
   */
  var mListener: BackgroundServicesListener? = null

  companion object {

    /**
     * Background timers work by setting android job and checking for requirements
     * Requirements are:
     *
     * 1. AbletonLink is connected or
     * 2. Any MIDI device is connected or
     * 3. A Pulse is connected or
     * 4. The metronome is playing at this moment
     *
     * 5. The time to shut down available connections is 20 minutes
     */
    fun startBackgroundTimers(): Int {
      // Returns the job id from the library, which is needed later to cancel or restart this
      // timer.
      return StartBackgroundServicesTimerJob.scheduleJob(1)
    }

    fun disableBackgroundTimers(
      jobId: Int
    ) {

      // The result is only logged; nothing depends on whether a job was actually cancelled.
      val result: Boolean = JobManager.instance().cancel(jobId)
      SbLog.log("BackgroundServices", "job disabled with Id: $jobId: $result")
    }

    fun restartBackgroundTimers(jobId: Int, round: Int): Int {

      SbLog.log(
        "BackgroundServices",
        "restartBackgroundTimers, id: $jobId, round: $round"
      )

      // Cancelling first leaves a single pending timer; the returned new id replaces jobId for
      // later calls.
      disableBackgroundTimers(jobId)

      return StartBackgroundServicesTimerJob.scheduleJob(round)
    }

    fun processRequirementsForAppExit(
      jobId: Int,
      round: Int,
      mListener: BackgroundServicesListener,
      numDevicesConnected: Int,
      isAppVisible: Boolean,
      isMetronomePlaying: Boolean,
      isAbletonLinkConnected: Boolean,
      isAnyMidiDeviceConnected: Boolean
    ): Int {

      // While the app is visible, nothing is rescheduled or shut down, and the same -1 is returned
      // as after shutdown.
      if (isAppVisible) {
        return -1
      }

      // Extension happens at most once. At round 1, any active link, MIDI device, playback or
      // connected Pulse schedules round 2. At round 2, or with nothing active, the shutdown branch
      // runs, so shutdown follows after 20 or 40 minutes.
      if (round < 2 && (isAbletonLinkConnected || isAnyMidiDeviceConnected ||
            isMetronomePlaying || numDevicesConnected > 0)
      ) {

        SbLog.log("BackgroundServices", "extendBackgroundTimerForAnother20Minutes")

        // restart for another 20 min
        return restartBackgroundTimers(jobId, round + 1)
      } else {
        // round * 20 gives the elapsed minutes, so round 2 logs 40.
        SbLog.log("BackgroundServices", "exit after ${round * 20} minutes")

        // power off connected pulse
        mListener.powerOffAllConnectedPulses()

        // stop the service here
        val timer = object : Thread() {
          // Runs off the calling thread, so the two-second wait before stopping the services does
          // not block the caller.
          override fun run() {
            try {
              Thread.sleep(2000)
              mListener.powerOffAllBackgroundServices()
            } catch (e: InterruptedException) {
              SbLog.logToCloud(e)
            }
          }
        }
        timer.start()
      }

      return -1
    }
  }

  class StartBackgroundServicesTimerJob : Job() {
    companion object {

      const val TAG: String = "job_background_timers_background_services_utils"

      fun scheduleJob(round: Int): Int {

        val extra = PersistableBundleCompat().apply {
          putInt("round", round)
        }

        return JobRequest.Builder(TAG)
          .setExact(20 * 60 * 1000L) // 20 minutes
          .setExtras(extra)
          .build().schedule()
      }
    }

    override fun onRunJob(params: Params): Result {

      // Defaults to round 1 when the extra is missing.
      val round: Int = params.extras.getInt("round", 1)

      EventBus.getDefault().post(BackgroundTimerElapsedEvent(round))

      return Result.SUCCESS
    }

    /**
     * Only adds a log line; the new id differs from the one returned by scheduleJob.
     */
    override fun onReschedule(newJobId: Int) {
      super.onReschedule(newJobId)

      SbLog.log(
        "BackgroundServices",
        "job rescheduled"
      )
    }
  }
}
