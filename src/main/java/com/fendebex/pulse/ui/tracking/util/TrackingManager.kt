package com.fendebex.pulse.ui.tracking.util

import android.app.Activity
import android.content.Context
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.NetworkUtils
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.tracking.events.PracticeTrackingEventHub
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.ui.tracking.model.TrackingSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TrackingManager {

    private var practiceTrackingEditSnackJob: Job? = null

    suspend fun fetchAndSendStreakToCore(context: Context, targetAddress: String) {
        withContext(Dispatchers.Main) {
            fetchLastPracticeTrackingSession(onSuccess = { session ->
                if (PracticeTrackingStreak.streakUserObject == null) {
                    fetchAndSendPracticeStreak(context, session, targetAddress)
                } else {
                    val streak = PracticeTrackingStreak.streakUserObject!!.convertToProtoStreak(session.startDate)
                    sendPracticeStreakToCore(context, streak, targetAddress)
                }
            }, onError = {})
        }
    }

    suspend fun practiceTrackingReceivedEditSession(protoSession: ProtoPractice.Session, practiceSession: PracticeTrackingSession, activity: Activity) {
        withContext(Dispatchers.Main) {
            // Check, that session has instrument, else instrumentForUser field set to null when we want to save on Parse
            if (!protoSession.instrument_id.isNullOrEmpty()) {
                getInstrumentById(protoSession.instrument_id!!, onSuccess = { instrument ->
                    practiceSession.instrumentForUser = instrument
                }, onError = {
                    practiceSession.instrumentForUser = null
                })
            } else {
                practiceSession.instrumentForUser = null
            }

            // Assigned before the command is emitted, so any handler that reads
            // practiceSessionModel gets this session.
            TrackingSession.practiceSessionModel = practiceSession

            PracticeTrackingEventHub.emitPracticeTrackingCommand(PracticeTrackingCommand.RECEIVE_EDIT_SESSION)
            // Debounces the "session updated" snackbar. The first edit shows it at once. Each
            // further edit within 2500 ms cancels the pending job and starts a new one. So a burst
            // of edits gives one immediate snackbar and one more 2500 ms after the last edit.
            if (practiceTrackingEditSnackJob == null) {
                SnackBarManager.showSnackBarWithCustomIcon(
                    R.drawable.ic_snackbar_tick,
                    activity.getString(
                        com.fendebex.commons.R.string.PRACTICE_TRACKING_SESSION_UPDATED_TITLE
                    ), activity
                )
            } else {
                practiceTrackingEditSnackJob?.cancel()
            }
            practiceTrackingEditSnackJob = GlobalScope.launch(Dispatchers.Main) {
                delay(2500)
                SnackBarManager.showSnackBarWithCustomIcon(
                    R.drawable.ic_snackbar_tick,
                    activity.getString(
                        com.fendebex.commons.R.string.PRACTICE_TRACKING_SESSION_UPDATED_TITLE
                    ), activity
                )
                // Clearing the job here means the next edit after a quiet period shows the
                // snackbar immediately again.
                practiceTrackingEditSnackJob = null
            }
            // When online, the session is saved now. When offline, saveEventually queues the save
            // instead.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                practiceSession.saveInBackground {
                    it?.let { e ->
                        sendErrorToFireBase(e, App.instance().applicationContext)
                    }
                    // The cache is invalidated whether or not the save failed.
                    invalidateEndedSessionsCache()
                }
            } else {
                practiceSession.saveEventually {
                    it?.let { e ->
                        sendErrorToFireBase(e, App.instance().applicationContext)
                    }
                    invalidateEndedSessionsCache()
                }
            }
        }
    }

}
