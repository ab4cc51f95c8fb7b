package com.fendebex.pulse.utilities.background

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.utilities.permissions.events.PermissionEventHub
import java.util.concurrent.TimeUnit

class BackgroundWorkerUtils {

    var mListener: BackgroundServicesListener? = null

    //region Companion
    companion object {
        /**
         * Starts the background timer
         * @param context
         * @return Background services work Id
         */
        fun startBackgroundTimers(
            context: Context
        ): String {
            // The first timer always starts at round 1, so the first power-off check comes 20
            // minutes after this call.
            return StartBackgroundServicesTimerWork.scheduleWork(context, 1)
        }

        /**
         * Disables the background timer work with the passed Id
         * @param context
         * @param jobId
         */
        fun disableBackgroundTimers(
            context: Context,
            jobId: String
        ) {
            try {
                // Cancels every request carrying this tag, and all timers share one tag, so every
                // pending timer stops. Errors are swallowed so a failed cancel never stops the
                // caller.
                val operation = WorkManager.getInstance(context).cancelAllWorkByTag(jobId)
                SbLog.log(
                    "BackgroundServices",
                    "job disabled with Id: $jobId: $operation"
                )
            } catch (e: Exception) {
                // safe surround
            }
        }

        /**
         * Restarts the background timers
         * @param context
         * @param jobId
         * @param round
         * @return Background services work Id
         */
        fun restartBackgroundTimers(
            context: Context,
            jobId: String,
            round: Int
        ): String {
            SbLog.log("BackgroundServices", "restartBackgroundTimers, id: $jobId, round: $round")

            // Cancel must come before scheduling: the new request gets the same tag, so cancelling
            // afterwards would remove it too.
            disableBackgroundTimers(context, jobId)

            return StartBackgroundServicesTimerWork.scheduleWork(context, round)
        }

        /**
         * Extends the background timer while something is still active, otherwise powers everything off
         * @param context
         * @param jobId
         * @param round
         * @param mListener
         * @param numDevicesConnected
         * @param isAppVisible
         * @param isMetronomePlaying
         * @param isAbletonLinkConnected
         * @param isAnyMidiDeviceConnected
         * @return Background services work Id
         */
        fun processRequirementsForAppExit(
            context: Context,
            jobId: String,
            round: Int,
            mListener: BackgroundServicesListener,
            numDevicesConnected: Int,
            isAppVisible: Boolean,
            isMetronomePlaying: Boolean,
            isAbletonLinkConnected: Boolean,
            isAnyMidiDeviceConnected: Boolean
        ): String {
            if (!isAppVisible) {
                // Rounds 1 and 2 extend while anything is active; round 3 never does. Example:
                // active throughout gives rounds 1, 2, 3 and an exit after 3 × 20 = 60 minutes;
                // idle at the first check exits after 20.
                if (round <= 2 && (isAbletonLinkConnected || isAnyMidiDeviceConnected || isMetronomePlaying || numDevicesConnected > 0 )) {
                    SbLog.log("BackgroundServices", "extendBackgroundTimerForAnother20Minutes")
                    return restartBackgroundTimers(context, jobId, round + 1)
                } else {
                    SbLog.log("BackgroundServices", "exit after ${round * 20} minutes")
                    mListener.powerOffAllConnectedPulses()
                    // Powers off all background services after a short delay
                    object : Thread() {
                        override fun run() {
                            try {
                                // Pulses are powered off first; services follow 2 seconds later on
                                // a separate thread so the caller is not blocked. If interrupted,
                                // services stay on.
                                sleep(2000)
                                mListener.powerOffAllBackgroundServices()
                            } catch (e: InterruptedException) {
                                SbLog.logToCloud(e)
                            }
                        }
                    }.start()
                }
            }

            // Reached when the app is visible or after powering off; no new timer is scheduled on
            // this path.
            return ""
        }
    }
    //endregion

    //region interfaces
    interface BackgroundServicesListener {
        fun powerOffAllConnectedPulses()
        fun powerOffAllBackgroundServices()
    }
    //endregion

    /**
     * Worker that reports the elapsed background timer after a 20 minutes delay
     */
    class StartBackgroundServicesTimerWork constructor(
        val context: Context,
        val params: WorkerParameters
    ) : Worker(context, params) {

        companion object {
            const val TAG = "job_background_timers_background_services_utils"

            /**
             * Creates and schedules a new timer worker.
             */
            fun scheduleWork(
                context: Context,
                round: Int
            ): String {
                val data = Data.Builder().putInt("round", round).build()
                val workRequest = OneTimeWorkRequest.Builder(StartBackgroundServicesTimerWork::class.java)
                    .setInitialDelay(20, TimeUnit.MINUTES)
                    .setInputData(data)
                    .addTag(TAG)
                    .build()

                WorkManager.getInstance(context).enqueue(workRequest)

                // Returns the shared tag, not the request id, so callers cancel by tag.
                return TAG
            }
        }

        override fun doWork(): Result {
            // Missing input falls back to round 1.
            val round = params.inputData.getInt("round", 1)
            // Only reports the round; whoever handles this event decides whether to extend or
            // power off.
            PermissionEventHub.emitBackgroundTimerElapsed(round)
            return Result.success()
        }
    }
}
