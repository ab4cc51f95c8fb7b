/*
 * Wraps two event-hub emissions in one-time WorkManager jobs. Each scheduleJob packs its argument
 * into input Data under a fixed key, builds a tagged OneTimeWorkRequest and enqueues it. When
 * WorkManager runs the worker, doWork reads the value back under the same key, forwards it to the
 * hub and always reports success.
 */
package com.fendebex.pulse.utilities

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.ui.onboarding.events.OnboardingEventHub
import com.fendebex.pulse.ui.settings.app.abletonlink.AbletonLinkEventHub
import java.time.Duration
import java.util.concurrent.TimeUnit

class WorkCreatorUtils {

    class BPMCallbackFromAbletonLinkWork(
            val context: Context,
            val params: WorkerParameters) : Worker(context, params) {

        override fun doWork() = run {
            // The key must match the one written in scheduleJob; if the value is absent, the
            // worker emits 120. The Float is stored as a Double by putDouble and narrowed back
            // here.
            AbletonLinkEventHub.emitBpmCallback(params.inputData.getDouble("bpm", 120.0).toFloat())

            Result.success()
        }

        companion object {
            const val TAG = "job_bpm_callback_from_link_tag"
            fun scheduleJob(context: Context,
                            bpm: Float) {

                val inputData = Data.Builder()
                        .putDouble("bpm", bpm.toDouble())
                        .build()

                // Runs once, as soon as WorkManager allows. Each call enqueues a separate request,
                // and nothing here replaces an earlier one.
                val request = OneTimeWorkRequest.Builder(
                        BPMCallbackFromAbletonLinkWork::class.java)
                        .setInputData(inputData)
                        .addTag(TAG)
                        .build()

                WorkManager.getInstance(context).enqueue(request)
            }
        }
    }

    class OnboardingPowerOnSBPNotFoundHotFixWork(val context: Context,
                                                 val params: WorkerParameters) :
            Worker(context, params) {

        override fun doWork() = run {
            // Falls back to round 3 when the input has no "round" entry; the key must match the
            // one in scheduleJob.
            OnboardingEventHub.emitPowerOnSbpNotFoundHotFixRound(params.inputData.getInt("round", 3))
            Result.success()
        }

        companion object {
            const val TAG = "job_onboarding_power_on_sbp_not_found_hot_fix_tag"
            fun scheduleJob(context: Context,
                            round: Int) {

                val inputData = Data.Builder()
                        .putInt("round", round)
                        .build()
                SbLog.log("Onboarding", "powerOnHack round: $round")
                val request = OneTimeWorkRequest.Builder(
                        OnboardingPowerOnSBPNotFoundHotFixWork::class.java)
                        .setInitialDelay(5, TimeUnit.SECONDS)
                        .setInputData(inputData)
                        .addTag(TAG)
                        .build()

                WorkManager.getInstance(context).enqueue(request)
            }
        }
    }
}
