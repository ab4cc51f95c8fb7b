/*
 * Runs two kinds of timers for the service. The first is a background worker job, restarted while
 * the app is hidden and a practice session needs the service. The second is a main-thread duration
 * timer that stops the metronome once a set time has passed. The job id and round are file-level
 * variables; an empty id means no job is active, and each start or restart resets the round to 1.
 * The duration timer checks its end time every 100 ms, ignores a second start, and is cleared by
 * stopDurationTimer.
 */
package com.fendebex.pulse.services

import android.os.Handler
import android.os.Looper

import com.fendebex.analytics.SbAnalytics
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.ui.tracking.util.PracticeSessionActivityUpdates
import com.fendebex.pulse.utilities.background.BackgroundWorkerUtils
import com.fendebex.pulse.utilities.permissions.events.PermissionEventHub

/**
 * Id of the current background job, empty when none is scheduled; disableBackgroundTimer and
 * restartBackgroundTimer check it before acting.
 */
private var btJobId: String = ""

/**
 * Round counter, -1 until the first start, taken from each elapsed event and reset to 1 on
 * restarts.
 */
private var btRound: Int = -1

private var sessionDurationHandler: Handler? = null

private var sessionDurationRunnable: Runnable? = null

/**
 * Stops a second handleDurationTimer call from replacing a running timer.
 */
private var sessionDurationTimerRunning = false

private var sessionEndTimeMillis = 0L


/**
 * Starts a new job at round 1 and keeps the id it returns for a later disable or restart.
 */
fun startBackgroundTimer(service: MainService) {
    btRound = 1
    btJobId = BackgroundWorkerUtils.startBackgroundTimers(service.applicationContext)
}

fun disableBackgroundTimer(service: MainService) {
    if (btJobId.isNotEmpty()) {
        BackgroundWorkerUtils.disableBackgroundTimers(service.applicationContext, btJobId)
        SbLog.log("BackgroundServices", "timer disabled on round: $btRound")
        btJobId = ""
    }
}

/**
 * Restarts the running background timers while the app is not visible.
 */
fun restartBackgroundTimer(service: MainService, isAppVisible: Boolean) {
    if (!isAppVisible && btJobId.isNotEmpty()) {
        btRound = 1
        btJobId = BackgroundWorkerUtils.restartBackgroundTimers(
            service.applicationContext,
            btJobId,
            btRound
        )
    }
}

/**
 * Takes the round from the event, then either keeps the timers alive or lets
 * processRequirementsForAppExit decide from the given device, playback and visibility state.
 */
fun onBackgroundTimerElapsed(
    service: MainService,
    event: PermissionEventHub.BackgroundTimerElapsedPayload,
    connectedDevicesCount: Int,
    isAppVisible: Boolean,
    isPlaying: Boolean,
    isAbletonLinkConnected: Boolean,
    isAnyMidiDeviceConnected: Boolean
) {
    btRound = event.round
    /**
     * Keep the timers running while a practice session still needs the service
     */
    if (!isAppVisible && PracticeSessionActivityUpdates.needsService(service)) {
        btRound = 1
        btJobId = BackgroundWorkerUtils.restartBackgroundTimers(
            service.applicationContext,
            btJobId,
            btRound
        )
        return
    }
    val newJobId = BackgroundWorkerUtils.processRequirementsForAppExit(
        service.applicationContext,
        btJobId,
        btRound,
        service,
        connectedDevicesCount,
        isAppVisible,
        isPlaying,
        isAbletonLinkConnected,
        isAnyMidiDeviceConnected
    )
    // An empty result keeps the current id, so a later disable still targets the old job.
    if (newJobId.isNotEmpty()) {
        btJobId = newJobId
    }
}

/**
 * Updates the Pulse and Core device counters and tracks the end of a metronome session.
 */
fun informMetronomeSessionEnd(service: MainService) {
    // A null device map counts as empty, which gives zero for both counters before the session end
    // is tracked.
    var pulseCount = 0
    var coreCount = 0
    val activeDevices: HashMap<String, SbDevice>? = service.activeDevices
    val devices = activeDevices?.values ?: emptyList()

    for (d in devices) {
        if (d is PulseDevice) pulseCount++
        if (d is CoreDevice) coreCount++
    }
    SbAnalytics.setPulseCounter(pulseCount)
    SbAnalytics.setCoreCounter(coreCount)

    SbAnalytics.trackMetronomeSessionEnd(service)
    SbAnalytics.trackMetronomeSessionEndAndIncrementCounter(service)
}

/**
 * While a timer runs, later calls return at once and keep the first end time. durationSeconds is
 * multiplied as a Long, so 90 sets an end 90000 ms from now.
 */
fun handleDurationTimer(service: MainService, durationSeconds: Int) {
    if (sessionDurationHandler == null) sessionDurationHandler = Handler(Looper.getMainLooper())
    val handler = sessionDurationHandler ?: return
    if (sessionDurationTimerRunning) return
    sessionEndTimeMillis = System.currentTimeMillis() + (durationSeconds * 1000L)
    sessionDurationTimerRunning = true
    sessionDurationRunnable?.let { handler.removeCallbacks(it) }
    sessionDurationRunnable = Runnable {
        try {
            val now = System.currentTimeMillis()
            // After stopDurationTimer clears the field, a run that starts now exits here without
            // stopping the metronome.
            val runnable = sessionDurationRunnable ?: return@Runnable
            if (now >= sessionEndTimeMillis) {
                service.setMetronomePlayPauseState(false, false, false)
                ContextUtils.createIntentAndBroadcastLocally(
                    service.applicationContext,
                    "com.fendebex.pulse.ACTION_METRONOME_ON_OFF",
                    null,
                    null
                )
                sessionDurationTimerRunning = false
                handler.removeCallbacks(runnable)
            } else {
                // Posts itself again after 100 ms, so the end time is checked about ten times a
                // second.
                handler.postDelayed(runnable, 100)
            }
        } catch (e: Exception) {
            // Any exception clears the timer, so a later call can start it again.
            sessionDurationTimerRunning = false
            sessionDurationRunnable?.let { handler.removeCallbacks(it) }
            SbLog.loge("MainServiceBackgroundTimers", "Error handling duration timer", e)
        }
    }
    handler.post(sessionDurationRunnable!!)
}

/**
 * Removing the callback and nulling the runnable together cancel pending posts and make any run
 * that starts afterwards return early.
 */
fun stopDurationTimer(service: MainService) {
    sessionDurationRunnable?.let { sessionDurationHandler?.removeCallbacks(it) }
    sessionDurationRunnable = null
    sessionDurationTimerRunning = false
}
