package com.fendebex.pulse.ui.tracking.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.parse.ParseUser
import com.parse.SaveCallback
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.ui.tracking.model.TrackingSession
import java.util.Date

object PracticeSessionActivityUpdates {
    private const val TAG = "MC_PRACTICE"
    /**
     * Lets callers on other threads hand work to the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun currentSession(): PracticeTrackingSession? {
        val parseUserId = ParseUser.getCurrentUser()?.objectId ?: return null
        if (!ParseUtils().isRegistered()) return null
        val session = TrackingSession.practiceSessionModel ?: return null
        if (!session.isDataAvailable) return null

        val sessionUserId = session.getParseObject("user")?.objectId
        // Only an open session of the current user with a positive start time counts as live.
        if (sessionUserId != parseUserId) return null
        if (session.getDate("endDate") != null) return null
        if ((session.getDate("startDate")?.time ?: 0L) <= 0L) return null
        return session
    }

    fun needsService(context: Context): Boolean {
        if (ParseUser.getCurrentUser()?.objectId == null) return false
        if (!ParseUtils().isRegistered()) return false
        if (!TrackingManager.getLocalTrackingSessionStatus(context)) return false

        val liveSession = TrackingSession.practiceSessionModel
        // Until the model is loaded, a persisted session alone decides whether the service is
        // needed.
        if (liveSession == null) return TrackingManager.hasPersistedTrackingSession(context)

        return currentSession() != null
    }

    /**
     * Stamps the last known activity on the live session and stores it locally.
     * Returns false when the given session is no longer the current one.
     */
    fun recordInteraction(context: Context, session: PracticeTrackingSession): Boolean {
        // Throws IllegalStateException off the main thread; session stamping happens only on the
        // main thread.
        check(Looper.myLooper() == Looper.getMainLooper())

        // Validate the exact live object, not only its current objectId.
        if (currentSession() !== session) return false

        val activityAt = Date()
        session.lastKnownActivityAt = activityAt
        TrackingManager.saveLastKnowActivityLocally(context.applicationContext, activityAt.time)
        return true
    }

    /**
     * Records an interaction on the main thread and, if it was applied,
     * queues a save of the session.
     */
    fun recordInteractionAndSave(context: Context) {
        // The session is captured now. If it is replaced before the posted runnable runs, the
        // identity check in recordInteraction rejects it.
        val session = TrackingSession.practiceSessionModel ?: return
        val app = context.applicationContext
        val applyInteraction = Runnable {
            if (recordInteraction(app, session)) {
                queueSave(session, "interaction")
            }
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyInteraction.run()
        } else {
            mainHandler.post(applyInteraction)
        }
    }

    /**
     * Stamps the current time on a live, already saved session and queues a save.
     */
    fun sendHeartbeat(context: Context, session: PracticeTrackingSession) {
        check(Looper.myLooper() == Looper.getMainLooper())

        if (!TrackingManager.getLocalTrackingSessionStatus(context)) return
        // A null objectId means the session was never saved, so no heartbeat is sent until the
        // first save.
        if (currentSession() !== session || session.getObjectId() == null) return

        val cutoff = Date()
        session.lastKnownActivityAt = cutoff
        queueSave(session, "heartbeat")
    }

    private fun queueSave(session: PracticeTrackingSession, source: String) {
        try {
            // saveEventually queues the save and retries it when the network is available;
            // failures are only logged.
            session.saveEventually(SaveCallback { error ->
                if (error != null) {
                    Log.w(TAG, "practiceActivity source=$source failed code=${error.code}")
                }
            })
        } catch (error: Exception) {
            // Only the exception type is logged
            Log.w(
                TAG,
                "practiceActivity source=$source queueFailed type=${error.javaClass.simpleName}"
            )
        }
    }
}
