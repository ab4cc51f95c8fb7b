/*
 * Tracks practice sessions for the signed-in user: it starts, pauses, ends, edits, deletes and
 * restores them around the shared TrackingSession.practiceSessionModel. It persists sessions
 * through the Parse SDK, using saveInBackground when the network is up and saveEventually or the
 * local datastore when it is not, and mirrors small pieces of state in SharedPreferences so
 * tracking survives a process restart. Durations come from an events list of [typeValue,
 * epochSeconds] pairs, in which start and end entries are matched up to total paused, metronome
 * and learning time. A one-minute in-memory cache of ended sessions, bound to one user id, backs
 * paging and the last-session date, and most write paths clear it when they finish. Commands and
 * session data go out as LocalBroadcastManager intents on one action string and arrive as
 * ProtoPractice messages. The weekly streak is refreshed through a cloud function only after the
 * user's time zone has been written to the backend.
 */
package com.fendebex.pulse.ui.tracking.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.parse.DeleteCallback
import com.parse.FindCallback
import com.parse.FunctionCallback
import com.parse.GetCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.SaveCallback
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoStreak
import com.fendebex.commons.R
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.HomeBannerStorage
import com.fendebex.commons.util.NetworkUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.material_dialogs.StackMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.home.v4.practice.PracticeStreakCloudResumePolicy
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentForUser
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.tracking.events.PracticeTrackingEventHub
import com.fendebex.pulse.ui.tracking.model.ActivityPlayTimeModel
import com.fendebex.pulse.ui.tracking.model.PersonalHighScore
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.ui.tracking.model.SongsPlayedItem
import com.fendebex.pulse.ui.tracking.model.TrackingSession
import com.fendebex.pulse.utilities.CpuWakeLockManager
import com.fendebex.user.utils.ParseUserUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope

/**
 * Process-wide singleton whose plain fields are read and written by UI code and by asynchronous
 * Parse callbacks alike, with no locking; callers must not assume any field keeps its value across
 * an async call.
 */
object TrackingManager {

    /**
     * Seconds in a day minus one (23·3600 + 59·60 + 59 = 86399); getFormattedTime renders any
     * longer non-pause duration as the fixed text 23h 59m 59s followed by "+".
     */
    val sessionLimit = 86399
    val GOAL_STEP = 5
    /**
     * Used by every minutes-to-date and date-to-minutes conversion for goals, as a Long so that
     * multiplying it by an Int minute count cannot overflow Int.
     */
    private const val MILLIS_PER_MINUTE = 60000L

    /**
     * Shared instrument list; getInstrumentIfOnlyOne, getInstrumentById and
     * prepareNSendInstruments fetch only when it is empty, and getLastUsedInstrument searches only
     * this list by objectId without fetching.
     */
    val instrumentList = arrayListOf<InstrumentForUser>()
    /**
     * Local-datastore pin label that fetchEndedSessions clears and refills, so offline reads of
     * ended sessions see the last list fetched online.
     */
    private const val ENDED_SESSIONS_PIN = "EndedPracticeSessions"
    /**
     * Cache lifetime: a list fetched at time t is served without a query until t + 59,999 ms, then
     * refetched.
     */
    private const val SESSIONS_CACHE_TTL_MS = 60_000L

    var practiceTrackingStreak: PracticeTrackingStreak? = null
    var personalHighScore: PersonalHighScore? = null
    /** Set when the user took the level-up offer after a session; read when Home is shown next. */
    var shouldRefreshEnhancedLevelUpComparisonHintWhenViewingHome = false

    /**
     * Cache triple: the list, the user it belongs to and when it was fetched; fetchEndedSessions
     * fills all three together and invalidateEndedSessionsCache clears all three together.
     */
    private var endedSessionsCache: List<PracticeTrackingSession>? = null
    private var endedSessionsCacheUserId: String? = null
    private var endedSessionsFetchedAt: Long = 0L

    /**
     * Time zone id and user id that synchronizeUserTimeZone last saw written to the backend; they
     * let repeated streak refreshes skip network writes while the device zone and the signed-in
     * user stay the same.
     */
    private var confirmedTimeZoneId: String? = null
    private var confirmedTimeZoneUserId: String? = null

    /**
     * Refills the existing list in place rather than replacing the field, so code holding a
     * reference to instrumentList sees the new contents.
     */
    fun replaceInstrumentListFromRepository(instruments: List<InstrumentForUser>) {
        instrumentList.clear()
        instrumentList.addAll(instruments)
    }

    /**
     * Resetting the timestamp to 0 as well makes isEndedSessionsCacheFresh false even before the
     * next fetch stores a list.
     */
    internal fun invalidateEndedSessionsCache() {
        endedSessionsCache = null
        endedSessionsCacheUserId = null
        endedSessionsFetchedAt = 0L
    }

    /**
     * Fresh only when a list exists and is younger than SESSIONS_CACHE_TTL_MS; an empty but
     * non-null list counts as a valid cached result.
     */
    private fun isEndedSessionsCacheFresh(): Boolean =
        endedSessionsCache != null && System.currentTimeMillis() - endedSessionsFetchedAt < SESSIONS_CACHE_TTL_MS

    /**
     * Delivers the current user's ended, not soft-deleted sessions, newest endDate first and at
     * most 500. The cache is served when fresh unless force is true. The completion gets an empty
     * list for a missing or unregistered user, on a query error, or when the signed-in user
     * changed while the query ran.
     */
    private fun fetchEndedSessions(
        force: Boolean = false,
        completion: (List<PracticeTrackingSession>) -> Unit
    ) {
        val currentUser = ParseUserUtils().getCurrentUser()
        val userId = currentUser?.objectId
        // Without a registered user the cache is dropped too, so a later sign-in cannot be served
        // the previous user's list.
        if (currentUser == null || userId == null || !ParseUtils().isRegistered()) {
            invalidateEndedSessionsCache()
            completion(emptyList())
            return
        }

        // Switching accounts discards the other user's list before the freshness check can accept
        // it.
        if (endedSessionsCacheUserId != userId) {
            invalidateEndedSessionsCache()
        }

        if (!force && isEndedSessionsCacheFresh()) {
            completion(endedSessionsCache.orEmpty())
            return
        }

        // Requiring both dates and excluding isDeleted == true keeps ongoing and soft-deleted
        // sessions out; the two include calls load the instrument pointers so callers can read the
        // instrument without extra fetches.
        val query = ParseQuery.getQuery(PracticeTrackingSession::class.java)
        query.whereEqualTo("user", currentUser)
        query.whereNotEqualTo("isDeleted", true)
        query.whereExists("startDate")
        query.whereExists("endDate")
        query.orderByDescending("endDate")
        query.include("instrumentForUser")
        query.include("instrumentForUser.defaultInstrument")
        query.setLimit(500)
        // Offline, the same query runs against the local datastore, which holds the sessions
        // pinned under ENDED_SESSIONS_PIN and any others pinned elsewhere in this object.
        if (!NetworkUtils.isNetworkAvailable(App.instance())) {
            query.fromLocalDatastore()
        }

        // The user check is repeated inside the callback because the account may have changed
        // while the query was in flight; results for a former user are dropped and never cached.
        query.findInBackground(FindCallback<PracticeTrackingSession> { sessions, e ->
            if (ParseUserUtils().getCurrentUser()?.objectId != userId || !ParseUtils().isRegistered()) {
                completion(emptyList())
                return@FindCallback
            }
            if (e != null) {
                Log.w("MC_PRACTICE", "fetchEndedSessions failed code=${e.code}")
                completion(emptyList())
                return@FindCallback
            }
            val list = sessions.orEmpty()
            PracticeSessionDebugLogger.logSessions(
                "fetchEndedSessions",
                list,
                "force=$force network=${NetworkUtils.isNetworkAvailable(App.instance())}"
            )
            // The cache is stamped only on success, so an error leaves the previous cache and
            // timestamp untouched.
            endedSessionsCache = list
            endedSessionsCacheUserId = userId
            endedSessionsFetchedAt = System.currentTimeMillis()
            // Unpins the whole label first and pins the new list from the unpin callback, so the
            // label ends up holding only the latest list; the callback ignores the unpin error and
            // pins anyway.
            ParseObject.unpinAllInBackground(
                ENDED_SESSIONS_PIN,
                DeleteCallback {
                    ParseObject.pinAllInBackground(ENDED_SESSIONS_PIN, list)
                }
            )
            // Runs right away, without waiting for the pinning to finish.
            completion(list)
        })
    }

    /**
     * Public entry for screens that changed sessions themselves and need the next list read to
     * query again.
     */
    fun invalidatePracticeSessionsListCache() {
        invalidateEndedSessionsCache()
    }

    /**
     * SharedPreferences keys; values under them survive restarts, and stopTracking resets the
     * goal, songs, recap, paused time, last activity and events entries.
     */
    private const val KEY_TRACKING_STATUS = "tracking_status"
    private const val KEY_TRACKING_GOAL_SESSION = "tracking_goal_session"
    private const val KEY_SONGS_PLAYED = "tracking_songs_played_list"
    private const val KEY_SESSION_RECAP = "tracking_session_recap"
    private const val KEY_TRACKING_PASSED_TIME = "tracking_passed_time"
    private const val KEY_TRACKING_TOTAL_PAUSED_TIME = "tracking_total_paused_time"
    private const val KEY_LAST_KNOWN_ACTIVITY = "last_known_activity"
    private const val KEY_TRACKING_IS_PAUSED = "tracking_is_paused"
    private const val KEY_SELECTED_EMOJI = "tracking_selected_emoji"

    private const val KEY_SESSION_PLAN = "tracking_session_plan"

    private const val KEY_EVENTS_LIST = "tracking_events_list"
    private const val KEY_METRONOME_PLAYING_STATUS = "metronome_playing_status"
    private const val KEY_AUTO_TRACKING = "auto_tracking"
    private const val KEY_AUTO_TRACKING_POPUP_SHOWN = "auto_tracking_popup_shown"
    private const val KEY_AUTO_TRACKING_CONSECUTIVE_SESSION_DELETIONS =
        "auto_tracking_consecutive_session_deletions"

    /**
     * Reports whether the user has any session at all, including ongoing and soft-deleted ones,
     * because nothing here filters on dates or isDeleted; a query error reports false.
     */
    fun userHasAnyPracticeSession(completion: (Boolean) -> Unit) {
        val currentUser = ParseUserUtils().getCurrentUser()
        if (currentUser == null || !ParseUtils().isRegistered()) {
            completion(false)
            return
        }

        val query = ParseQuery.getQuery(PracticeTrackingSession::class.java)
        query.whereEqualTo("user", currentUser)
        query.limit = 1
        if (!NetworkUtils.isNetworkAvailable(App.instance())) {
            query.fromLocalDatastore()
        }

        query.findInBackground(FindCallback<PracticeTrackingSession> { results, e ->
            completion(e == null && !results.isNullOrEmpty())
        })
    }

    /**
     * Keeps the persisted tracking flag and the wake-lock reason in step, so every path that
     * starts or stops tracking also acquires or releases the CPU wake lock.
     */
    fun setTrackingStatus(trackingStatus: Boolean, context: Context) {
        SharedPreferencesUtils.setBoolean(context, KEY_TRACKING_STATUS, trackingStatus)
        CpuWakeLockManager.setActive(
            context,
            CpuWakeLockManager.Reason.PRACTICE_TRACKING,
            trackingStatus
        )
    }

    /**
     * Activity overload that forwards the application context, so the save callbacks do not keep
     * the Activity alive.
     */
    fun savePracticeTrackingSession(
        activity: Activity,
        practiceTrackingSession: PracticeTrackingSession,
        instrumentForUser: InstrumentForUser?
    ) {
        savePracticeTrackingSession(activity.applicationContext, practiceTrackingSession, instrumentForUser)
    }

    /**
     * Attaches the instrument (null clears it) and saves the session. Both network paths clear the
     * ended-session cache in their callback, success or not, and mark the streak as needing a
     * cloud sync only when the save succeeded.
     */
    fun savePracticeTrackingSession(
        context: Context,
        practiceTrackingSession: PracticeTrackingSession,
        instrumentForUser: InstrumentForUser?
    ) {
        val appContext = context.applicationContext
        Log.i("Saving session", "Dated:" + practiceTrackingSession.startDate)
        practiceTrackingSession.instrumentForUser = instrumentForUser

        if (NetworkUtils.isNetworkAvailable(appContext)) {
            practiceTrackingSession.saveInBackground(SaveCallback { e ->
                if (e != null) {
                    e.sendErrorToFireBase(appContext)
                }
                invalidateEndedSessionsCache()
                if (e == null) {
                    PracticeStreakCloudResumePolicy.markStreakNeedsCloudSync(appContext)
                }
            })
        } else {
            practiceTrackingSession.saveEventually(SaveCallback { e ->
                if (e != null) {
                    e.sendErrorToFireBase(appContext)
                }
                invalidateEndedSessionsCache()
                if (e == null) {
                    PracticeStreakCloudResumePolicy.markStreakNeedsCloudSync(appContext)
                }
            })
        }
    }

    /**
     * Pins the active model locally first and saves it only after the pin succeeds; a pin error
     * stops the chain silently, with no save and no report.
     */
    fun saveSession(context: Context) {
        TrackingSession.practiceSessionModel?.pinInBackground {
            if (it == null) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    TrackingSession.practiceSessionModel?.saveInBackground { e ->
                        if (e != null) {
                            e.sendErrorToFireBase(context)
                        }
                    }
                } else {
                    TrackingSession.practiceSessionModel?.saveEventually { e ->
                        if (e != null) {
                            e.sendErrorToFireBase(context)
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends the active session. Offline, it stamps endDate (the given one or now), queues
     * saveEventually, stores a local copy and pins the model, then calls modelRemoved whether the
     * pin fails or not. Online, it first asks the server whether this session already has an
     * endDate and picks the path from the answer; modelRemoved is called on every path except a
     * dialog that is never acknowledged.
     */
    fun endSession(
        context: Context,
        isPreEnd: Boolean = false,
        endDate: Date? = null,
        modelRemoved: () -> Unit
    ) {

        // Closes an open metronome interval before the session ends, so the events list has a
        // matching METRONOME_PAUSE for the last play.
        if (isMetronomePlaying()) createEvent(ProtoPractice.Session.EventType.METRONOME_PAUSE)

        // Copies the instrument image to the home banner; this runs on its own and does not delay
        // ending.
        storeInstrument(context, TrackingSession.practiceSessionModel)

        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (endDate == null) {
                TrackingSession.practiceSessionModel?.endDate = Date()
            } else {
                TrackingSession.practiceSessionModel?.endDate = endDate
            }

            // The queued save carries no callback; errors surface only through the pin callback
            // below.
            TrackingSession.practiceSessionModel?.saveEventually()
            cacheEndedPracticeSession(context)
            TrackingSession.practiceSessionModel?.pinInBackground {
                if (it == null) {
                    modelRemoved.invoke()
                } else {
                    it.sendErrorToFireBase(context)
                    modelRemoved.invoke()
                }
            }

        } else {
            // Matches the active session only if the server copy already has an endDate, so an
            // empty result means the session is still open on the server.
            val query = ParseQuery.getQuery(PracticeTrackingSession::class.java)
            query.whereEqualTo("user", ParseUser.getCurrentUser())
            query.whereExists("endDate")
            query.whereEqualTo("objectId", TrackingSession.practiceSessionModel?.objectId)
            query.findInBackground { sessions, e ->
                if (e == null) {
                    if (!sessions.isNullOrEmpty()) {

                        // A pre-end keeps the endDate already on the model, because
                        // endSessionFromThisDevice does not stamp one when isPreEnd is true.
                        if (isPreEnd) {
                            endSessionFromThisDevice(isPreEnd) {
                                modelRemoved.invoke()
                            }
                        } else {

                            // The server copy is already ended: the user is told no changes were
                            // applied, and only after acknowledging is the server copy adopted and
                            // ended through endSessionFromThisDevice.
                            val message = context
                                .resources
                                .getString(R.string.NO_CHANGES_APPLIED_ALERT_MESSAGE)

                            val title = context
                                .resources
                                .getString(R.string.NO_CHANGES_APPLIED_ALERT_TITLE)

                            val okButton = context.resources.getString(R.string.GENERAL_ACKNOWLEDGE)

                            BasicMaterialDialog.getInstance(
                                title,
                                message,
                                null,
                                okButton
                            ).also { basicMaterialDialog ->
                                basicMaterialDialog.setAction1ClickListener {
                                    // Replaces the local model with the server copy before ending,
                                    // so the save goes through the object returned by the query.
                                    TrackingSession.practiceSessionModel = sessions.first()

                                    val session = sessions.first()

                                    Log.d("MC_", "session ended , ${session.endDate}")

                                    endSessionFromThisDevice {
                                        invalidateEndedSessionsCache()
                                        modelRemoved.invoke()
                                    }
                                }
                            }.run {
                                // The dialog needs a FragmentManager; without an
                                // AppCompatActivity, modelRemoved is called without ending
                                // anything locally.
                                if (context is AppCompatActivity) {
                                    this.show(context.supportFragmentManager, "")
                                } else {
                                    modelRemoved.invoke()
                                }
                            }
                        }
                    } else {
                        // Nothing ended on the server yet, so this device stamps the endDate and
                        // saves.
                        endSessionFromThisDevice {
                            invalidateEndedSessionsCache()
                            modelRemoved.invoke()
                        }
                    }
                } else {
                    // Error codes 100 and -1 take the same route as the offline branch (local
                    // endDate, saveEventually, local copy, pin); any other error still tries a
                    // direct save through endSessionFromThisDevice.
                    if (e.code == 100 || e.code == -1) {
                        if (endDate == null) {
                            TrackingSession.practiceSessionModel?.endDate = Date()
                        } else {
                            TrackingSession.practiceSessionModel?.endDate = endDate
                        }

                        TrackingSession.practiceSessionModel?.saveEventually()
                        cacheEndedPracticeSession(context)
                        TrackingSession.practiceSessionModel?.pinInBackground {
                            if (it == null) {
                                invalidateEndedSessionsCache()
                                modelRemoved.invoke()
                            } else {
                                it.sendErrorToFireBase(context)
                                invalidateEndedSessionsCache()
                                modelRemoved.invoke()
                            }
                        }
                    } else {
                        endSessionFromThisDevice {
                            invalidateEndedSessionsCache()
                            modelRemoved.invoke()
                        }
                    }
                }
            }
        }
    }

    /**
     * Hard-deletes the active model. With no model, or when offline and queueing is not allowed,
     * it reports OBJECT_NOT_FOUND or CONNECTION_FAILED to deleteFailed on the main thread. On
     * success it removes the local copy, stops tracking, clears the cache and then calls
     * modelRemoved.
     */
    fun deleteSession(
        context: Context,
        allowOfflineQueue: Boolean = false,
        deleteFailed: (ParseException) -> Unit = {},
        modelRemoved: () -> Unit
    ) {
        val model = TrackingSession.practiceSessionModel
        val hasInternet = NetworkUtils.isNetworkAvailable(context)

        if (model == null || (!hasInternet && !allowOfflineQueue)) {
            val errorCode = if (model == null) {
                ParseException.OBJECT_NOT_FOUND
            } else {
                ParseException.CONNECTION_FAILED
            }
            val errorMessage = context.getString(
                if (model == null) R.string.GENERAL_ALERT_TITLE_ERROR else R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET
            )
            // The early failure is posted to the main looper, so it reaches the caller the same
            // way as the asynchronous failures below and never runs synchronously inside this
            // call.
            Handler(Looper.getMainLooper()).post {
                deleteFailed(ParseException(errorCode, errorMessage))
            }
            return
        }

        // Offline with queueing allowed, the delete goes through deleteEventually; online, it
        // always goes through deleteInBackground.
        val queueOfflineDeletion = !hasInternet && allowOfflineQueue
        deleteSession(model, queueOfflineDeletion, deleteFailed) {
            PracticeTrackingLocalStorage.deletePracticeSessionLocally(context, model)
            // Runs after the server delete, so the broadcast that stopTracking sends (model was
            // non-null) goes out only for a session that was actually removed.
            TrackingManager.stopTracking(context)
            invalidateEndedSessionsCache()
            modelRemoved()
        }
    }

    /**
     * Posts to the main looper so the soft-delete callbacks always run on the UI thread, whatever
     * thread the Parse callback used.
     */
    private fun deleteSessionRunOnMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    /**
     * Soft delete: sets isDeleted to true and saves, which fetchEndedSessions then excludes;
     * restoreDeletedSession reverses it. A null session only calls deleteFailed, on the main
     * thread.
     */
    fun deleteSession(
        session: PracticeTrackingSession?,
        sessionRemoved: () -> Unit,
        deleteFailed: (() -> Unit)? = null
    ) {
        if (session == null) {
            deleteSessionRunOnMain { deleteFailed?.invoke() }
            return
        }

        session.put("isDeleted", true)

        // Offline it queues saveEventually, whose callback runs once the queued save completes;
        // online it saves directly. Both callbacks clear the cache only on success.
        val isOffline = !NetworkUtils.isNetworkAvailable(App.instance())
        if (isOffline) {
            session.saveEventually {
                deleteSessionRunOnMain {
                    if (it == null) {
                        invalidateEndedSessionsCache()
                        sessionRemoved.invoke()
                    } else {
                        it.sendErrorToFireBase(App.instance().applicationContext)
                        deleteFailed?.invoke()
                    }
                }
            }
        } else {
            session.saveInBackground {
                deleteSessionRunOnMain {
                    if (it == null) {
                        invalidateEndedSessionsCache()
                        sessionRemoved.invoke()
                    } else {
                        it.sendErrorToFireBase(App.instance().applicationContext)
                        deleteFailed?.invoke()
                    }
                }
            }
        }
    }

    /**
     * Main-thread poster for the restore callbacks, kept apart from the delete helpers but doing
     * the same thing.
     */
    private fun restoreDeletedSessionRunOnMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    /**
     * Reverses a soft delete by setting isDeleted back to false; apart from the flag value it
     * follows the same offline/online and main-thread rules as the soft-delete overload.
     */
    fun restoreDeletedSession(
        session: PracticeTrackingSession?,
        sessionRestored: () -> Unit,
        restoreFailed: (() -> Unit)? = null
    ) {
        if (session == null) {
            restoreDeletedSessionRunOnMain { restoreFailed?.invoke() }
            return
        }

        session.put("isDeleted", false)

        val isOffline = !NetworkUtils.isNetworkAvailable(App.instance())
        if (isOffline) {
            session.saveEventually {
                restoreDeletedSessionRunOnMain {
                    if (it == null) {
                        invalidateEndedSessionsCache()
                        sessionRestored.invoke()
                    } else {
                        it.sendErrorToFireBase(App.instance().applicationContext)
                        restoreFailed?.invoke()
                    }
                }
            }
        } else {
            session.saveInBackground {
                restoreDeletedSessionRunOnMain {
                    if (it == null) {
                        invalidateEndedSessionsCache()
                        sessionRestored.invoke()
                    } else {
                        it.sendErrorToFireBase(App.instance().applicationContext)
                        restoreFailed?.invoke()
                    }
                }
            }
        }
    }

    /**
     * Main-thread poster used by deleteSessionPermanently.
     */
    private fun deleteSessionPermanentlyRunOnMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    /**
     * Removes the row itself instead of flagging it; unlike the private hard delete, it does not
     * unpin the object from the local datastore.
     */
    fun deleteSessionPermanently(
        session: PracticeTrackingSession?,
        sessionRemoved: () -> Unit,
        deleteFailed: (() -> Unit)? = null
    ) {
        if (session == null) {
            deleteSessionPermanentlyRunOnMain { deleteFailed?.invoke() }
            return
        }

        val isOffline = !NetworkUtils.isNetworkAvailable(App.instance())
        if (isOffline) {
            session.deleteEventually {
                deleteSessionPermanentlyRunOnMain {
                    if (it == null) {
                        invalidateEndedSessionsCache()
                        sessionRemoved.invoke()
                    } else {
                        it.sendErrorToFireBase(App.instance().applicationContext)
                        deleteFailed?.invoke()
                    }
                }
            }
        } else {
            session.deleteInBackground {
                deleteSessionPermanentlyRunOnMain {
                    if (it == null) {
                        invalidateEndedSessionsCache()
                        sessionRemoved.invoke()
                    } else {
                        it.sendErrorToFireBase(App.instance().applicationContext)
                        deleteFailed?.invoke()
                    }
                }
            }
        }
    }

    /**
     * Stamps endDate with now unless isPreEnd, then saves. Without a model it only clears the
     * tracking flag and the last activity. After the save, success or failure, modelRemoved runs
     * first, then the flag and the last-activity time are cleared; only a successful save marks
     * the streak for cloud sync and stores a local copy.
     */
    private fun endSessionFromThisDevice(isPreEnd: Boolean = false, modelRemoved: () -> Unit) {
        if (!isPreEnd) {
            TrackingSession.practiceSessionModel?.endDate = Date()
        }

        val sessionModel = TrackingSession.practiceSessionModel
        if (sessionModel == null) {
            setTrackingStatus(false, App.instance())
            saveLastKnowActivityLocally(CommonAppContext.context, 0)
            invalidateEndedSessionsCache()
            modelRemoved()
            return
        }

        sessionModel.saveInBackground { e ->
            if (e != null) {
                e.sendErrorToFireBase(App.instance().applicationContext)
            }
            if (e == null) {
                PracticeStreakCloudResumePolicy.markStreakNeedsCloudSync(App.instance().applicationContext)
                cacheEndedPracticeSession(App.instance().applicationContext)
            }

            modelRemoved()
            setTrackingStatus(false, App.instance())
            saveLastKnowActivityLocally(CommonAppContext.context, 0)
            invalidateEndedSessionsCache()
        }
    }

    /**
     * Stores a local copy only for a model that has both dates, so an ongoing session never enters
     * the ended-session storage.
     */
    private fun cacheEndedPracticeSession(context: Context) {
        val sessionModel = TrackingSession.practiceSessionModel ?: return
        val startDate = sessionModel.startDate
        val endDate = sessionModel.endDate
        if (startDate == null || endDate == null) {
            return
        }

        PracticeTrackingLocalStorage.storePracticeSessionLocally(
            context.applicationContext,
            sessionModel
        )
    }

    /**
     * Pending delayed snackbar from practiceTrackingReceivedEditSession; non-null means a repeat
     * snackbar is scheduled, and a new edit cancels and replaces it.
     */
    internal var practiceTrackingEditSnackJob: Job? = null

    fun storeInstrument(context: Context, session: PracticeTrackingSession?) {
        // Stores the image of the session's instrument as the user's home banner.
        val ctx = context.applicationContext
        // Banners are stored per user id, so nothing is saved without a signed-in user.
        val userId = ParseUser.getCurrentUser()?.objectId ?: return
        // Downloads the image asynchronously; nothing happens when the session, its instrument or
        // its image file is null, or when the download fails or returns no data.
        session?.instrumentForUser?.imageFile?.getDataInBackground { data, e ->
            if (e == null && data != null) {
                HomeBannerStorage.saveBanner(ctx, userId, data)
            }
        }
    }

    /**
     * Hard delete followed by unpinning from the local datastore. A delete error is reported and
     * passed to deleteFailed. An unpin error is only reported, and modelRemoved still runs; both
     * callbacks are posted to the main thread.
     */
    private fun deleteSession(
        model: PracticeTrackingSession,
        queueOfflineDeletion: Boolean,
        deleteFailed: (ParseException) -> Unit,
        modelRemoved: () -> Unit
    ) {
        val deleteCallback = DeleteCallback {
            if (it != null) {
                it.sendErrorToFireBase(App.instance().applicationContext)
                Handler(Looper.getMainLooper()).post { deleteFailed(it) }
                return@DeleteCallback
            }

            model.unpinInBackground { e ->
                if (e != null) {
                    e.sendErrorToFireBase(App.instance().applicationContext)
                }

                invalidateEndedSessionsCache()
                Handler(Looper.getMainLooper()).post { modelRemoved() }
            }
        }

        // deleteEventually queues the delete for when the network returns; the same callback
        // handles both modes.
        if (queueOfflineDeletion) {
            model.deleteEventually(deleteCallback)
        } else {
            model.deleteInBackground(deleteCallback)
        }
    }

    /**
     * Looks for the current user's session without an endDate and restores it into the shared
     * state. No signed-in user stops tracking and returns null. The callback always receives the
     * in-memory model as it stands after the lookup, so a query error returns whatever was already
     * loaded.
     */
    fun getOnGoingSession(
        context: Context,
        gotPracticeModel: (PracticeTrackingSession?) -> Unit
    ) {
        if (ParseUser.getCurrentUser() == null) {
            stopTracking(context)
            gotPracticeModel(null)
            return
        }

        val isNetworkAvailable = NetworkUtils.isNetworkAvailable(context)

        // Offline, the local datastore is the only source: an error keeps the current model, an
        // empty result stops tracking, and otherwise the first match is restored.
        if (!isNetworkAvailable) {
            val query = ParseQuery.getQuery(PracticeTrackingSession::class.java)
            query.fromLocalDatastore()
            query.whereEqualTo("user", ParseUser.getCurrentUser())
            query.whereDoesNotExist("endDate")
            query.include("instrumentForUser")
            query.include("instrumentForUser.defaultInstrument")

            query.findInBackground(FindCallback<PracticeTrackingSession> { sessionList, e ->
                if (e != null) {
                    gotPracticeModel(TrackingSession.practiceSessionModel)
                    return@FindCallback
                }

                if (sessionList.isNullOrEmpty()) {
                    stopTracking(context)
                    gotPracticeModel(null)
                } else {
                    sessionList.firstOrNull()?.let {
                        restoreOngoingSession(context, it)
                    }

                    gotPracticeModel(TrackingSession.practiceSessionModel)
                    return@FindCallback
                }
            })
        } else {
            val query = ParseQuery.getQuery(PracticeTrackingSession::class.java)
            query.whereEqualTo("user", ParseUser.getCurrentUser())
            query.whereDoesNotExist("endDate")
            query.include("instrumentForUser")
            query.include("instrumentForUser.defaultInstrument")
            query.findInBackground(FindCallback<PracticeTrackingSession> { sessionList, e ->
                if (e == null) {
                    // The server knows of no open session, but the forgotten-session rules say the
                    // in-memory one still counts, so it is handed back unchanged instead of being
                    // cleared.
                    if (sessionList.isNullOrEmpty()) {
                        if (isAnyForgottenSessionThere()) {
                            val sid = TrackingSession.practiceSessionModel?.objectId
                            Log.d("MC_", "getOnGoingSession: no query result but forgotten flag is TRUE, using local practiceSessionModel id=$sid")
                            gotPracticeModel(TrackingSession.practiceSessionModel)
                        } else {
                            Log.d("MC_", "getOnGoingSession: no ongoing or forgotten session \u2013 stopping tracking")
                            stopTracking(context)
                            TrackingSession.practiceSessionModel = null
                            gotPracticeModel(null)
                        }
                    } else {
                        val serverSession = sessionList.firstOrNull()
                        Log.d(
                            "MC_",
                            "The session coming from server is : ${serverSession?.keySet()} and instrument is: ${serverSession?.instrumentForUser}" +
                                " and startDate is : ${serverSession?.startDate} and endDate is: ${serverSession?.endDate}" +
                                " and events are ${serverSession?.events}"
                        )
                        // The server copy replaces the local model, so edits made elsewhere win
                        // over local state.
                        serverSession?.let {
                            restoreOngoingSession(context, it)
                        }
                        gotPracticeModel(TrackingSession.practiceSessionModel)
                    }
                } else {
                    // Network or server errors change nothing and return the current model.
                    gotPracticeModel(TrackingSession.practiceSessionModel)
                }
            })
        }
    }

    /**
     * Adopts an open session as the active one. A missing or non-positive startDate stops tracking
     * instead. The last-known activity is seeded with the start only when none is stored, so an
     * existing later activity time is kept; the goal minutes are rebuilt from goalDate −
     * startDate, e.g. 10:00 to 10:45 gives 45.
     */
    private fun restoreOngoingSession(context: Context, session: PracticeTrackingSession) {
        val startTime = session.startDate?.time ?: 0L
        if (startTime <= 0L) {
            stopTracking(context)
            return
        }

        TrackingSession.practiceSessionModel = session
        if (getLastKnownActivityFromStorage(context) <= 0L) {
            saveLastKnowActivityLocally(context, startTime)
        }
        setTrackingStatus(true, context)
        saveTrackingStartedTime(context, startTime)
        SharedPreferencesUtils.setInt(context, KEY_TRACKING_GOAL_SESSION, trackingGoalMinutes(session))
    }

    /**
     * Local-datastore variant of the open-session lookup: a hit becomes the active model, and a
     * miss stops tracking only when no forgotten session applies; the callback always gets the
     * current model.
     */
    private fun checkForOfflineSession(gotPracticeModel: (PracticeTrackingSession?) -> Unit) {
        val query = ParseQuery.getQuery(PracticeTrackingSession::class.java)
        query.fromLocalDatastore()
        query.whereEqualTo("user", ParseUser.getCurrentUser())
        query.whereDoesNotExist("endDate")
        query.include("instrumentForUser")
        query.include("instrumentForUser.defaultInstrument")
        query.getFirstInBackground(GetCallback<PracticeTrackingSession> { session, e ->
            if (e == null) {
                if (session != null) {
                    TrackingSession.practiceSessionModel = session
                } else {
                    if (!isAnyForgottenSessionThere()) {
                        stopTracking(App.instance())
                    }
                }
            }

            gotPracticeModel(TrackingSession.practiceSessionModel)
        })
    }

    /**
     * Marks tracking active and stores now as the start time; it creates no session model, so
     * callers set TrackingSession.practiceSessionModel themselves and often overwrite the start
     * time right after.
     */
    fun startTracking(context: Context) {
        PracticeLevelAppIconUnlockPolicy.captureCurrentBand(context)
        PracticeSessionActivityUpdates.recordInteractionAndSave(App.instance())
        setTrackingStatus(true, context)
        saveTrackingPassedTime(context)
    }

    /**
     * Resets every piece of tracking state. The broadcast is decided from whether a model existed
     * before it is cleared, so the peer is told SEND_ACTIVE_SESSION_ENDED only when a session was
     * actually active.
     */
    fun stopTracking(context: Context) {
        val shouldNotifyCore = TrackingSession.practiceSessionModel != null
        setTrackingStatus(false, context)
        SharedPreferencesUtils.setInt(context, KEY_TRACKING_GOAL_SESSION, 0)
        // Runs while the model is still set, so it also empties the model's songsPlayed map before
        // the model is dropped.
        saveSongsPlayedListToSharedPreferences(context, arrayListOf())
        SharedPreferencesUtils.remove(context, KEY_SESSION_RECAP)
        SharedPreferencesUtils.setLong(context, KEY_TRACKING_TOTAL_PAUSED_TIME, 0)
        saveLastKnowActivityLocally(context, 0)
        // Resets the memo read by getTrackingPassedTimeForBottomNavigationAndDuration, so the next
        // call computes again.
        TrackingSession.pausedTime = 0L
        TrackingSession.practiceSessionModel = null
        SharedPreferencesUtils.remove(context, KEY_EVENTS_LIST)

        if (shouldNotifyCore) {
            broadcastPracticeTrackingCommandToCore(
                PracticeTrackingCommand.SEND_ACTIVE_SESSION_ENDED.command,
                context
            )
        }
    }

    /**
     * All commands to the peer share this action string; the receiver tells them apart by the
     * integer PracticeTrackingCommand extra.
     */
    private fun broadcastPracticeTrackingCommandToCore(command: Int, context: Context) {
        Intent("com.fendebex.pulse.ACTION_PRACTICE_TRACKING_UPDATES").also { intent ->
            intent.putExtra("PracticeTrackingCommand", command)
            LocalBroadcastManager.getInstance(context.applicationContext).sendBroadcast(intent)
        }
    }

    /**
     * Decides from the in-memory model only: a positive startDate and no endDate. The persisted
     * flag is ignored, so after a restart this is false until a session is restored.
     */
    fun isTrackingGoingOn(context: Context): Boolean {
        if ((TrackingSession.practiceSessionModel?.startDate?.time ?: 0) <= 0) {
            return false
        }

        if (TrackingSession.practiceSessionModel?.startDate != null &&
                TrackingSession.practiceSessionModel != null &&
                TrackingSession.practiceSessionModel?.endDate == null
        ) {
            return true
        }

        return false
    }

    /**
     * Reads only the persisted flag, which can stay true after the model is gone;
     * hasPersistedTrackingSession also requires a stored start time.
     */
    fun getLocalTrackingSessionStatus(context: Context): Boolean {
        return SharedPreferencesUtils.getBoolean(context, KEY_TRACKING_STATUS, false)
    }

    /**
     * True only when the flag is set and a positive start timestamp is stored; getStartedTime uses
     * this before trusting the stored value.
     */
    fun hasPersistedTrackingSession(context: Context): Boolean {
        return getLocalTrackingSessionStatus(context) &&
            SharedPreferencesUtils.getLong(context, KEY_TRACKING_PASSED_TIME, 0L) > 0L
    }

    /**
     * KEY_TRACKING_PASSED_TIME holds a start timestamp in epoch milliseconds, not an elapsed
     * duration.
     */
    private fun saveTrackingPassedTime(context: Context) {
        SharedPreferencesUtils.setLong(context, KEY_TRACKING_PASSED_TIME, System.currentTimeMillis())
    }

    /**
     * Overwrites the stored start with the session's real start, e.g. after startTracking wrote
     * "now" for a session that began earlier.
     */
    fun saveTrackingStartedTime(context: Context, startedTime: Long) {
        SharedPreferencesUtils.setLong(context, KEY_TRACKING_PASSED_TIME, startedTime)
    }

    /**
     * Start in epoch ms: the model's startDate first, then the persisted start when a persisted
     * session exists, otherwise 0.
     */
    fun getStartedTime(): Long {
        return TrackingSession.practiceSessionModel?.startDate?.time
            ?: if (hasPersistedTrackingSession(App.instance())) {
                SharedPreferencesUtils.getLong(App.instance(), KEY_TRACKING_PASSED_TIME, 0L)
            } else {
                0L
            }
    }

    fun getEndTime(): Long = TrackingSession.practiceSessionModel?.endDate?.time ?: 0L

    /**
     * Active time without pauses in ms: for an ongoing session now − start, otherwise endDate −
     * startDate, minus paused seconds × 1000. Example: start 10:00:00, now 10:30:00, 300 s paused
     * gives 1,800,000 − 300,000 = 1,500,000 ms (25 minutes). It also clears the pausedTime memo.
     */
    fun getTrackingPassedTimeWithoutPauseTime(context: Context, isSessionGoingOn: Boolean = false): Long {
        TrackingSession.pausedTime = 0L

        return if (isSessionGoingOn)
            ((System.currentTimeMillis() - getStartedTime()) - (getEventTime(PracticeSessionsDataUtil.PracticeTrackingActivityType.PAUSED) * 1000L))
        else
            ((TrackingSession.practiceSessionModel?.endDate?.time ?: 0) - (TrackingSession.practiceSessionModel?.startDate?.time ?: 0)) - (getEventTime(PracticeSessionsDataUtil.PracticeTrackingActivityType.PAUSED) * 1000L)
    }

    /**
     * Memoised elapsed time: the first non-zero value computed is stored in
     * TrackingSession.pausedTime and returned unchanged until stopTracking or
     * getTrackingPassedTimeWithoutPauseTime resets the memo to 0. The fresh difference is computed
     * on every call but used only when the memo is 0.
     */
    fun getTrackingPassedTimeForBottomNavigationAndDuration(): Long {
        val calculateTimeDifference = (System.currentTimeMillis() - (TrackingSession.practiceSessionModel?.startDate?.time ?: 0)) - (getEventTime(PracticeSessionsDataUtil.PracticeTrackingActivityType.PAUSED) * 1000L)

        if (TrackingSession.pausedTime != 0L) {
            return TrackingSession.pausedTime
        } else {
            TrackingSession.pausedTime = calculateTimeDifference
        }

        return TrackingSession.pausedTime
    }

    /**
     * Raw wall-clock span of the model in ms, pauses included.
     */
    fun getTotalPracticeTime(): Long {
        return (TrackingSession.practiceSessionModel?.endDate?.time
                ?: 0) - (TrackingSession.practiceSessionModel?.startDate?.time ?: 0)
    }

    /**
     * Sets goalDate to start + goal minutes, or now + goal when the model has no start; a goal of
     * 0 or less clears goalDate. Example: start 10:00 and goal 30 give 10:30. The goal is also
     * written to preferences, even when no model exists.
     */
    fun saveTrackingGoalSession(context: Context, goal: Int) {
        TrackingSession.practiceSessionModel?.apply {
            goalDate = if (goal > 0) {
                convertMinutesToDate(goal, startDate?.time)
                    ?: convertMinutesToDate(goal)
            } else {
                null
            }
        }
        SharedPreferencesUtils.setInt(context, KEY_TRACKING_GOAL_SESSION, goal)
    }

    /**
     * With a started model, the goal comes only from its goalDate (0 if none), so preferences
     * cannot disagree with the model; otherwise the stored preference is returned.
     */
    fun getTrackingGoalSession(context: Context): Int {
        val session = TrackingSession.practiceSessionModel
        val startTime = session?.startDate?.time ?: 0L
        if (startTime > 0L) {
            return trackingGoalMinutes(session!!)
        }

        return SharedPreferencesUtils.getInt(context, KEY_TRACKING_GOAL_SESSION, 0)
    }

    /** Goal length in minutes for a stored session (goalDate - startDate). */
    fun getTrackingGoalSessionForOldSession(startDate: Long, goalTime: Long): Int {
        // Floor division, clamped to 0..Int.MAX_VALUE: 45 min 30 s gives 45, and a goal before the
        // start gives 0.
        return ((goalTime - startDate) / MILLIS_PER_MINUTE)
            .coerceAtLeast(0L)
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()
    }

    /**
     * Same computation for a live session; a missing startDate or goalDate yields 0.
     */
    private fun trackingGoalMinutes(session: PracticeTrackingSession): Int {
        val startTime = session.startDate?.time ?: return 0
        val goalEndTime = session.goalDate?.time ?: return 0
        return ((goalEndTime - startTime) / MILLIS_PER_MINUTE)
            .coerceAtLeast(0L)
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()
    }

    /**
     * Fills the stored active-user count, formatted for the default locale, into the %d
     * placeholder with a text replace, because a grouped number such as "12,345" cannot go through
     * %d formatting.
     */
    fun getActiveMusicians(): String {
        val numberOfActiveUsers = SharedPreferencesUtils.getInt(
            App.instance(),
            "number_of_active_users",
            0
        )

        val formattedNumber = NumberFormat.getInstance().format(numberOfActiveUsers)
        val message = App.instance()
            .resources
            .getString(R.string.NUMBER_OF_MUSICIANS_CURRENTLY_PRACTICING)

        return message.replace("%d", formattedNumber)
    }

    /**
     * Returns the stored count jittered by up to ±5 % (truncated), e.g. 1000 gives a range of 50
     * and a random value in 950..1050 inclusive; counts below 20 give a range of 0 and are
     * returned exactly, and 0 or less returns 0.
     */
    fun getActivePracticingMusicians(): Int {
        val numberOfActiveUsers =
            SharedPreferencesUtils.getInt(App.instance(), "number_of_active_users", 0)

        if (numberOfActiveUsers <= 0) {
            return 0
        }

        val percentageRange = (numberOfActiveUsers * 0.05).toInt()
        if (percentageRange == 0) {
            return numberOfActiveUsers
        }

        val minimum = numberOfActiveUsers - percentageRange
        val maximum = numberOfActiveUsers + percentageRange

        return Random.nextInt(minimum, maximum + 1)
    }

    /**
     * Without a registered user it reports error 206 and does nothing else. Otherwise it queries
     * ended sessions and, when any come back, makes the first one
     * TrackingSession.practiceSessionModel. The streak refresh starts at once, in parallel, and
     * only its result reaches streakFetchedCallback.
     */
    fun fetchPracticeTrackingInfoOnAppStart(streakFetchedCallback: (ParseException?) -> Unit) {
        val query = ParseQuery.getQuery(PracticeTrackingSession::class.java)
        val currentUser = ParseUserUtils().getCurrentUser()
        if (currentUser == null || !ParseUtils().isRegistered()) {
            streakFetchedCallback(ParseException(206, "Practice streak refresh requires a registered user"))
            return
        }

        query.whereEqualTo("user", currentUser)
        query.whereExists("endDate")
        query.include("instrumentForUser")
        query.include("instrumentForUser.defaultInstrument")

        query.findInBackground(FindCallback<PracticeTrackingSession> { sessionList, e ->
            if (sessionList?.firstOrNull() != null) {
                TrackingSession.practiceSessionModel = sessionList.firstOrNull()
            }
        })

        TrackingManager.fetchPracticeStreakObject(streakFetchedCallback)
    }

    /**
     * Snapshots the user id and the device time zone, synchronizes the time zone to the backend,
     * and only then asks the cloud for the streak. A sync error marks the streak as needing sync;
     * a user change reports 206; a zone change during the sync restarts the whole refresh.
     */
    fun fetchPracticeStreakObject(fetchedCallback: (ParseException?) -> Unit) {
        val currentUser = ParseUserUtils().getCurrentUser()
        if (currentUser == null || !ParseUtils().isRegistered()) {
            fetchedCallback(ParseException(206, "Practice streak refresh requires a registered user"))
            return
        }

        val userId = currentUser.objectId
        val timeZoneId = TimeZone.getDefault().id
        val appCtx = App.instance().applicationContext

        synchronizeUserTimeZone(currentUser) { timeZoneError ->
            if (timeZoneError != null) {
                PracticeStreakCloudResumePolicy.markStreakNeedsCloudSync(appCtx)
                fetchedCallback(timeZoneError)
                return@synchronizeUserTimeZone
            }
            if (ParseUserUtils().getCurrentUser()?.objectId != userId ||
                !ParseUtils().isRegistered()
            ) {
                fetchedCallback(ParseException(
                    206,
                    "Practice streak refresh user changed"
                ))
                return@synchronizeUserTimeZone
            }
            if (TimeZone.getDefault().id != timeZoneId) {
                // The timezone changed during the sync; restart so the cloud function
                // runs under the device's current timezone.
                fetchPracticeStreakObject(fetchedCallback)
                return@synchronizeUserTimeZone
            }

            fetchPracticeStreakFromCloud(userId, timeZoneId, appCtx, fetchedCallback)
        }
    }

    /**
     * Calls the cloud function with no parameters and re-checks the user and the time zone when it
     * answers, since either can change while the call runs; a changed zone restarts via
     * fetchPracticeStreakObject.
     */
    private fun fetchPracticeStreakFromCloud(
        requestedUserId: String?,
        requestedTimeZone: String,
        appCtx: Context,
        fetchedCallback: (ParseException?) -> Unit
    ) {
        ParseCloud.callFunctionInBackground(
            "updateWeeklyStreakOverview",
            HashMap<String, Any>(),
            FunctionCallback<PracticeTrackingStreak> { streak, e ->
                val sessionStillValid = ParseUserUtils().getCurrentUser()
                    ?.objectId == requestedUserId &&
                    ParseUtils().isRegistered()
                if (!sessionStillValid) {
                    fetchedCallback(ParseException(
                        206,
                        "Practice streak refresh user changed"
                    ))
                    return@FunctionCallback
                }
                if (TimeZone.getDefault().id != requestedTimeZone) {
                    fetchPracticeStreakObject(fetchedCallback)
                    return@FunctionCallback
                }

                when {
                    // A returned streak becomes the shared streak and is marked synced. The
                    // callback reports success at once, before the asynchronous last-session date
                    // below has arrived.
                    streak != null -> {
                        PracticeTrackingStreak.streakUserObject = streak
                        // Filled from the ended-session cache or query; nothing is stored when the
                        // user has no ended session.
                        getLastEndedPracticeSessionDate { endDate ->
                            PracticeTrackingStreak.lastEndedPracticeSessionDate = endDate
                        }
                        PracticeStreakCloudResumePolicy.markStreakCloudSynced(appCtx)
                        fetchedCallback(null)
                    }
                    // Order of the branches matters: an existing local streak is preferred over
                    // creating a default, so a default is made only when neither the cloud nor
                    // memory has one.
                    PracticeTrackingStreak.streakUserObject != null -> {
                        // The cloud returned nothing but a local streak exists; keep it so
                        // the next refresh updates the same row instead of creating a new one.
                        PracticeStreakCloudResumePolicy.markStreakNeedsCloudSync(appCtx)
                        fetchedCallback(e ?: ParseException(
                            ParseException.OTHER_CAUSE,
                            "Practice streak refresh returned no object"
                        ))
                    }
                    // Checked only after the local-streak case, so a zone change alone never
                    // replaces an existing local streak.
                    PracticeStreakCloudResumePolicy.hasStreakTimeZoneChanged(appCtx) -> {
                        // The timezone changed: don't create a streak yet, wait for a retry.
                        PracticeStreakCloudResumePolicy.markStreakNeedsCloudSync(appCtx)
                        fetchedCallback(e ?: ParseException(
                            ParseException.OTHER_CAUSE,
                            "Practice streak refresh returned no object"
                        ))
                    }
                    else -> {
                        // No local and no cloud streak: create the default object.
                        val defaultStreak = TrackingManager.createDefaultStreakObject()
                        // The default becomes the shared streak before its save finishes, so
                        // readers see it even if the save fails.
                        PracticeTrackingStreak.streakUserObject = defaultStreak
                        defaultStreak.saveInBackground { saveError ->
                            if (saveError != null) {
                                saveError.sendErrorToFireBase(appCtx)
                            }
                            if (saveError == null) {
                                PracticeStreakCloudResumePolicy.markStreakCloudSynced(appCtx)
                            } else {
                                PracticeStreakCloudResumePolicy.markStreakNeedsCloudSync(appCtx)
                            }
                            // The cloud error takes precedence over the save result, so the caller
                            // sees a failure when the cloud call failed even if the default was
                            // saved.
                            fetchedCallback(e ?: saveError)
                        }
                    }
                }
            }
        )
    }

    /**
     * Makes sure the installation points at this user and that the user's timeZone field matches
     * the device zone. The network is skipped only when all five checks pass: confirmed user,
     * confirmed zone, installation user, installation timeZone and user timeZone. A missing
     * objectId fails with 206 before anything is written.
     */
    private fun synchronizeUserTimeZone(
        user: ParseUser,
        completion: (ParseException?) -> Unit
    ) {
        val userId = user.objectId
        if (userId == null) {
            completion(ParseException(
                206,
                "Timezone sync requires a saved user"
            ))
            return
        }

        val deviceTimeZoneId = TimeZone.getDefault().id
        val installation = ParseInstallation.getCurrentInstallation()
        // Users are compared by objectId, so a different instance of the same user still counts as
        // a match.
        val installationUserMatches =
            (installation?.getParseObject("user") as? ParseUser)?.objectId == userId
        val installationTimeZoneMatches =
            installation?.getString("timeZone") == deviceTimeZoneId
        val userTimeZoneMatches = user.getString("timeZone") == deviceTimeZoneId
        val alreadySynced = confirmedTimeZoneUserId == userId &&
            confirmedTimeZoneId == deviceTimeZoneId &&
            installationUserMatches &&
            installationTimeZoneMatches &&
            userTimeZoneMatches
        if (alreadySynced) {
            completion(null)
            return
        }

        // Clear the previous confirmation before the new write so overlapping
        // refreshes don't skip the backend update.
        confirmedTimeZoneUserId = null
        confirmedTimeZoneId = null

        // Records the confirmation only when there was no error, the same user is still signed in
        // and the device zone has not moved; otherwise the next refresh checks again.
        val finalize: (ParseException?) -> Unit = { error ->
            if (error == null &&
                ParseUserUtils().getCurrentUser()?.objectId == userId &&
                TimeZone.getDefault().id == deviceTimeZoneId
            ) {
                confirmedTimeZoneUserId = userId
                confirmedTimeZoneId = deviceTimeZoneId
            }
            completion(error)
        }

        // Without an installation object only the user's timeZone is verified and written.
        if (installation == null) {
            verifyAndPersistUserTimeZone(user, deviceTimeZoneId, finalize)
            return
        }

        // The installation is saved on every sync that is not skipped; the user pointer is set
        // only when it does not match yet.
        if (!installationUserMatches) {
            installation.put("user", user)
        }

        // An installation save error goes straight to completion, bypassing finalize, so the
        // confirmation stays cleared.
        installation.saveInBackground { error ->
            if (error != null) {
                completion(error)
                return@saveInBackground
            }

            verifyAndPersistUserTimeZone(user, deviceTimeZoneId, finalize)
        }
    }

    /**
     * Fetches the user from the server, checks the session and zone again, and writes timeZone
     * only when the server value differs; each zone change seen during the chain restarts
     * synchronizeUserTimeZone.
     */
    private fun verifyAndPersistUserTimeZone(
        user: ParseUser,
        expectedTimeZone: String,
        completion: (ParseException?) -> Unit
    ) {
        // Re-fetch the user so the server's timeZone is checked rather than the local cache.
        user.fetchInBackground(GetCallback<ParseObject> { _, fetchError ->
            if (fetchError != null) {
                completion(fetchError)
                return@GetCallback
            }

            val sessionStillValid = ParseUserUtils().getCurrentUser()?.objectId == user.objectId &&
                ParseUtils().isRegistered()
            if (!sessionStillValid) {
                completion(ParseException(
                    206,
                    "Timezone sync user changed"
                ))
                return@GetCallback
            }

            if (TimeZone.getDefault().id != expectedTimeZone) {
                // The device timezone changed meanwhile; restart the whole sync.
                synchronizeUserTimeZone(user, completion)
                return@GetCallback
            }

            // Nothing to write when the server already holds the device zone.
            if (user.getString("timeZone") == expectedTimeZone) {
                completion(null)
                return@GetCallback
            }

            user.put("timeZone", expectedTimeZone)
            // A zone change that happens during the save restarts the sync, so the backend ends up
            // with the zone current at completion.
            user.saveInBackground { saveError ->
                if (saveError == null && TimeZone.getDefault().id != expectedTimeZone) {
                    synchronizeUserTimeZone(user, completion)
                    return@saveInBackground
                }

                completion(saveError)
            }
        })
    }

    /**
     * Default streak: a goal of 7, 0 streak days, and a weekly overview with all seven days false
     * and 7 missing days. The cast works because mapOf with several pairs builds a LinkedHashMap,
     * which is a HashMap.
     */
    fun createDefaultStreakObject(): PracticeTrackingStreak {
        return PracticeTrackingStreak().apply {
            this.user = ParseUserUtils().getCurrentUser()
            this.streakGoal = 7
            this.streakDays = 0
            this.todayIndex = this.getCurrentDayIndex()

            this.weeklyOverview = mapOf(
                "weeklyGoalAchieved" to false,
                "isPreviousWeekConnected" to false,
                "missingDays" to 7,
                "days" to listOf(false, false, false, false, false, false, false)
            ) as HashMap<String, Any>
        }
    }

    /**
     * Uses the newest ended session (by endDate) and passes its startDate; with no ended sessions
     * the callback is never called.
     */
    private fun getLastEndedPracticeSessionDate(fetchedCallback: (Date) -> Unit) {
        fetchEndedSessions { sessions ->
            sessions.firstOrNull()?.let { fetchedCallback(it.startDate) }
        }
    }

    /**
     * Pages over the cached list of at most 500 sessions. Example with 45 sessions and limit 20:
     * skip 0 gives 0..19, skip 40 gives 40..44, skip 60 gives an empty page.
     */
    fun getPracticeSessionsPaged(
        skip: Int = 0,
        limit: Int = 20,
        completion: ((List<PracticeTrackingSession>) -> Unit)?
    ) {
        fetchEndedSessions { sessions ->
            val page = if (skip >= sessions.size) {
                emptyList()
            } else {
                // Clamping the end keeps subList inside the list for the last partial page.
                val end = (skip + limit).coerceAtMost(sessions.size)
                sessions.subList(skip, end)
            }
            PracticeSessionDebugLogger.logSessions(
                "getPracticeSessionsPaged",
                page,
                "skip=$skip limit=$limit total=${sessions.size}"
            )
            completion?.invoke(page)
        }
    }

    /**
     * Creates and saves an auto-started session when the metronome starts; only an authenticated,
     * registered user may start one, otherwise it just logs. The model is published and the
     * tracking flag set before the save is queued, then the remaining work continues on a
     * coroutine.
     */
    private fun startAutoPracticeSession(context: Context?) {
        val appContext = (context ?: App.instance()).applicationContext

        val user = ParseUserUtils().getCurrentUser()
        val isUserValid = if (user != null) {
            user.isAuthenticated && ParseUserUtils().isRegistered()
        } else {
            false
        }

        if (!isUserValid) {
            if (user == null) {
                Log.e("MC_", "User must be valid to start a session")
            } else {
                Log.e("MC_", "User must be logged in to start a session")
            }
            return
        }

        PracticeLevelAppIconUnlockPolicy.captureCurrentBand(appContext)
        // Start is now; the goal is the stored preference added to that start in minutes, and no
        // goalDate is set when the preference is 0 or less.
        val newPracticeModel = PracticeTrackingSession().also {
            it.user = user
            it.startDate = Date()
            it.updateStartLocalDate()
            it.isAutoStart = true
            it.instrumentForUser = getLastUsedInstrument(appContext)

            if (it.instrumentForUser == null) {
                // Needs the instrument list: when it is empty, the list is fetched first, so this
                // assignment may happen after the model has already been handed to save.
                getInstrumentIfOnlyOne { instrumentForUser ->
                    it.instrumentForUser = instrumentForUser
                }
            }

            val goal = getGoalInMinutes()
            if (goal > 0) {
                it.goalDate = addGoalToStartedDate(it.startDate!!, goal)
            }
        }

        // Published before recording the interaction, so PracticeSessionActivityUpdates and later
        // events see the new session.
        TrackingSession.practiceSessionModel = newPracticeModel

        TrackingSession.practiceSessionModel?.setDefaultValues()

        PracticeSessionActivityUpdates.recordInteractionAndSave(appContext)

        setTrackingStatus(true, appContext)
        saveTrackingPassedTime(appContext)
        updateStreakOnboardingIfNeeded(appContext)

        if (NetworkUtils.isNetworkAvailable(appContext)) {
            newPracticeModel.saveInBackground(SaveCallback { e ->
                if (e != null) {
                    e.sendErrorToFireBase(appContext)
                }
            })
        } else {
            newPracticeModel.saveEventually(SaveCallback { e ->
                if (e != null) {
                    e.sendErrorToFireBase(appContext)
                }
            })
        }

        invalidateEndedSessionsCache()
        // Stores the model's exact start rather than the slightly later time written by
        // saveTrackingPassedTime above.
        saveTrackingStartedTime(appContext, newPracticeModel.startDate!!.time)

        // Hands the new model to the two-argument startAutoPracticeSession on a GlobalScope
        // coroutine, after all the synchronous setup above is done.
        GlobalScope.launch {
            startAutoPracticeSession(context ?: appContext, newPracticeModel)
        }
    }

    /**
     * Looks up the instrument id stored under "selected_instrument_by_user_id" in instrumentList
     * only; an empty id, an empty list or no match gives null.
     */
    private fun getLastUsedInstrument(context: Context): InstrumentForUser? {
        val lastInstrumentUsedObjectId = SharedPreferencesUtils.getString(
            context,
            "selected_instrument_by_user_id",
            ""
        )

        var lastInstrument: InstrumentForUser? = null

        if (lastInstrumentUsedObjectId.length > 0) {
            for (instrument in instrumentList) {
                val instrumentObjectId = instrument.objectId

                if (instrumentObjectId == lastInstrumentUsedObjectId) {
                    lastInstrument = instrument
                    break
                }
            }
        }
        return lastInstrument
    }

    /**
     * Creates a streak with goal 3 and onboarding pending when none exists, then, because it is
     * not onboarded, flips it to onboarded and saves again; a freshly created streak is thus saved
     * twice and ends onboarded, while an already onboarded one is left alone.
     */
    private fun updateStreakOnboardingIfNeeded(context: Context) {
        var streak = PracticeTrackingStreak.streakUserObject
        if (streak == null) {
            streak = PracticeTrackingStreak().apply {
                this.user = ParseUserUtils().getCurrentUser()
                this.streakGoal = 3
                this.isOnboarded = false
                this.needsOnboardingPresentation = true
            }
            streak.saveInBackground { e ->
                if (e != null) {
                    e.sendErrorToFireBase(context)
                }
            }
            PracticeTrackingStreak.streakUserObject = streak
        }

        val isOnboarded = streak?.isOnboarded ?: return
        if (isOnboarded) {
            return
        }

        streak.isOnboarded = true
        streak.needsOnboardingPresentation = false
        streak.saveInBackground { e ->
            if (e != null) {
                e.sendErrorToFireBase(context)
            }
        }
    }

    /**
     * Changing the setting resets the deletion counter; writing the same value keeps it.
     */
    fun setAutoTrackingStatus(status: Boolean, context: Context?) {
        if (status != isAutoTrackingEnabled(context)) {
            resetAutoTrackingDeletedSessionCount(context)
        }
        SharedPreferencesUtils.setBoolean(context, KEY_AUTO_TRACKING, status)
    }

    /**
     * Auto tracking is on by default until the user turns it off.
     */
    fun isAutoTrackingEnabled(context: Context?): Boolean {
        return SharedPreferencesUtils.getBoolean(context, KEY_AUTO_TRACKING, true)
    }

    fun setAutoTrackingPopupShown(context: Context?) {
        SharedPreferencesUtils.setBoolean(context, KEY_AUTO_TRACKING_POPUP_SHOWN, true)
    }

    fun isAutoTrackingPopupShown(context: Context?): Boolean {
        return SharedPreferencesUtils.getBoolean(context, KEY_AUTO_TRACKING_POPUP_SHOWN, false)
    }

    /**
     * Counts consecutive deletions of auto-tracked sessions, capped at 3: 2 becomes 3, and 3 stays
     * 3.
     */
    fun increaseAutoTrackingDeletedSession(context: Context?) {
        SharedPreferencesUtils.setInt(
            context,
            KEY_AUTO_TRACKING_CONSECUTIVE_SESSION_DELETIONS,
            (getAutoTrackingSessionCount(context) + 1).coerceAtMost(3)
        )
    }

    fun resetAutoTrackingDeletedSessionCount(context: Context?) {
        SharedPreferencesUtils.setInt(
            context,
            KEY_AUTO_TRACKING_CONSECUTIVE_SESSION_DELETIONS,
            0
        )
    }

    fun getAutoTrackingSessionCount(context: Context?): Int {
        return SharedPreferencesUtils.getInt(
            context,
            KEY_AUTO_TRACKING_CONSECUTIVE_SESSION_DELETIONS,
            0
        )
    }

    /**
     * Stores the mood on the live model and in preferences; getEmoji reads only the model.
     */
    fun setEmoji(context: Context, selectedEmoji: Int) {
        TrackingSession.practiceSessionModel?.mood = selectedEmoji
        SharedPreferencesUtils.setInt(context, KEY_SELECTED_EMOJI, selectedEmoji)
    }

    /**
     * Returns -1 when there is no model or no mood, so it is never null despite the nullable type.
     */
    fun getEmoji(): Int? = TrackingSession.practiceSessionModel?.mood ?: -1

    /**
     * Strictly greater: with a 30-minute goal, 1,800,000 ms is not reached and 1,800,001 ms is; a
     * goal of 0 is reached by any positive time.
     */
    fun isReachedGoal(context: Context, isSessionGoingOn: Boolean = false): Boolean {
        return (getTrackingPassedTimeWithoutPauseTime(context, isSessionGoingOn) > getTrackingGoalSession(context) * 60000L)
    }

    /**
     * Always persists the paused flag, but records PRACTICE_PAUSE or PRACTICE_CONTINUE only while
     * the maximum session length is not reached, so the events list stops growing at the limit.
     */
    fun setPause(context: Context, isPause: Boolean, maxTimeLimitReached: Boolean = false) {

        SharedPreferencesUtils.setBoolean(context, KEY_TRACKING_IS_PAUSED, isPause)

        if (!maxTimeLimitReached) {
            if (!isPause) {
                createEvent(ProtoPractice.Session.EventType.PRACTICE_CONTINUE)
            } else {
                createEvent(ProtoPractice.Session.EventType.PRACTICE_PAUSE)
            }
        }
    }

    fun isTrackingPaused(context: Context): Boolean {
        return SharedPreferencesUtils.getBoolean(context, KEY_TRACKING_IS_PAUSED, false)
    }

    /**
     * Counts plays per item id in the preference list: an existing entry is incremented and a new
     * one starts at "1x". The cleaned title is used only for new entries; existing ones keep their
     * stored title.
     */
    fun updateItemInSongsPlayedList(context: Context, itemId: String, songTitle: String?) {
        // Strip '.' and '$' from song titles.
        val cleanedSongTitle = songTitle?.replace(".", "")?.replace("$", "")

        val songsPlayedListFromSharedPreferences = getSongsPlayedListFromSharedPreferences(context)

        var item = songsPlayedListFromSharedPreferences.find { it.songId == itemId }

        if (item != null) {

            // The display text is built from the old count plus one before the increment, so both
            // fields agree: played 2 becomes "3x" and 3.
            item.songsPlayedCount = "${item.played + 1}x"
            item.played += 1
        } else {
            // The item doesn't exist, so add a new item to the list.
            songsPlayedListFromSharedPreferences.add(SongsPlayedItem(cleanedSongTitle, "1x", itemId, 1))
        }

        // Save the updated list back to shared preferences.
        saveSongsPlayedListToSharedPreferences(context, songsPlayedListFromSharedPreferences)
    }

    /**
     * Writes the list as JSON and mirrors it onto the model as a title → count map; items with a
     * null title are dropped, and repeated titles collapse to the last one because of toMap.
     */
    private fun saveSongsPlayedListToSharedPreferences(context: Context, itemList: MutableList<SongsPlayedItem>) {

        val json = Gson().toJson(itemList)
        SharedPreferencesUtils.setString(context, KEY_SONGS_PLAYED, json)
        // Save to the session object as well.
        TrackingSession.practiceSessionModel?.songsPlayed =
            itemList.mapNotNull { item -> item.songTitle?.let { it to item.played } }.toMap()
    }

    /**
     * An empty stored string means no songs yet and returns a fresh list.
     */
    private fun getSongsPlayedListFromSharedPreferences(context: Context): MutableList<SongsPlayedItem> {

        val json = SharedPreferencesUtils.getString(context, KEY_SONGS_PLAYED, "")
        val type = object : TypeToken<ArrayList<SongsPlayedItem>>() {}.type

        if (json != "") {
            return Gson().fromJson(json, type)
        }

        return arrayListOf()
    }

    /**
     * Builds display items from the model's songsPlayed map, showing each count as "<n>x"; with no
     * model or no map it returns an empty list.
     */
    fun getSongsPlayedOnlyForAdapter(): List<SongsPlayedItem> {
        return TrackingSession.practiceSessionModel?.songsPlayed?.let { songs ->
            songs.map {
                SongsPlayedItem(it.key, "${it.value}x", "")
            }.sortedByDescending { it.played }.toMutableList()
        } ?: arrayListOf()
    }

    /**
     * Same conversion for a map supplied by the caller, such as a stored session's songsPlayed; a
     * null map gives an empty list.
     */
    fun getSongsPlayedOnlyForAdapterWithGivenList(songs: Map<String, Int?>?): List<SongsPlayedItem> {
        return songs?.let {
            return it.map {
                SongsPlayedItem(it.key, "${it.value}x", "")
            }.sortedByDescending { it.played }.toMutableList()
        } ?: arrayListOf()
    }

    /**
     * Scopes the plan by user and instrument as tracking_session_plan_<userId>_<instrumentId>. A
     * blank instrumentId falls back to the selected instrument in preferences; with no user or no
     * instrument it returns null, and saving and reading become no-ops.
     */
    private fun getSessionPlanStorageKey(context: Context, instrumentId: String?): String? {
        val userId = ParseUser.getCurrentUser()?.objectId ?: return null
        val effectiveInstrumentId = instrumentId?.takeIf { it.isNotBlank() }
            ?: SharedPreferencesUtils.getString(
                context,
                "selected_instrument_by_user_id",
                ""
            ).takeIf { it.isNotBlank() }
            ?: return null

        return "$KEY_SESSION_PLAN" + "_" + userId + "_" + effectiveInstrumentId
    }

    /**
     * Silently drops the plan when no scoped key can be built.
     */
    fun saveSessionPlan(context: Context, sessionPlan: String, instrumentId: String? = null) {
        val key = getSessionPlanStorageKey(context, instrumentId) ?: return
        SharedPreferencesUtils.setString(context, key, sessionPlan)
    }

    /**
     * Reads the scoped plan. Otherwise it moves a plan found under the unscoped key to the first
     * scoped key asked for and blanks the unscoped key, so the move happens once and other
     * instruments start empty.
     */
    fun getSessionPlan(context: Context, instrumentId: String? = null): String {
        val key = getSessionPlanStorageKey(context, instrumentId) ?: return ""
        val scopedSessionPlan = SharedPreferencesUtils.getString(context, key, "")
        if (scopedSessionPlan.isNotEmpty()) {
            return scopedSessionPlan
        }

        // Move a plan stored under the unscoped key to the scoped key.
        val legacySessionPlan = SharedPreferencesUtils.getString(context, KEY_SESSION_PLAN, "")
        if (legacySessionPlan.isNotEmpty()) {
            SharedPreferencesUtils.setString(context, key, legacySessionPlan)
            SharedPreferencesUtils.setString(context, KEY_SESSION_PLAN, "")
            return legacySessionPlan
        }

        return ""
    }

    /**
     * Now plus the minutes, used as the goal end when the session has no start.
     */
    fun convertMinutesToDate(minutes: Int): Date? {
        val currentTimeMillis = System.currentTimeMillis() + minutes.toLong() * MILLIS_PER_MINUTE

        return Date(currentTimeMillis)
    }

    /**
     * Returns null for a null start so callers can fall back to the now-based overload.
     */
    fun convertMinutesToDate(minutes: Int, startDate: Long?): Date? {
        val millis = startDate?.plus(minutes.toLong() * MILLIS_PER_MINUTE)

        return millis?.let { Date(it) }
    }

    /**
     * Floors milliseconds to whole minutes: 150,000 ms gives 2.
     */
    fun convertDateToMinutes(date: Long): Int {
        return (date / 1000 / 60).toInt()
    }

    /**
     * Stores the recap on the model and in preferences; getSessionRecap reads only the model.
     */
    fun saveSessionRecap(context: Context, sessionRecap: String) {
        TrackingSession.practiceSessionModel?.sessionRecap = sessionRecap
        SharedPreferencesUtils.setString(context, KEY_SESSION_RECAP, sessionRecap)
    }

    fun getSessionRecap(context: Context): String? {
        return TrackingSession.practiceSessionModel?.sessionRecap
    }

    /**
     * Adds the minutes through Calendar, so 10:50 plus 20 gives 11:10 on the next hour or day as
     * needed.
     */
    fun addGoalToStartedDate(date: Date, minutesToAdd: Int): Date {

        Log.d("MC_", "add $minutesToAdd to startDate : $date")
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.MINUTE, minutesToAdd)
        return calendar.time
    }

    /**
     * Epoch ms of the last user interaction; 0 means none, which the forgotten-session checks
     * treat as missing.
     */
    fun saveLastKnowActivityLocally(context: Context, lastActivityTime: Long) {
        SharedPreferencesUtils.setLong(context, KEY_LAST_KNOWN_ACTIVITY, lastActivityTime)
    }

    fun getLastKnownActivityFromStorage(context: Context): Long {
        return SharedPreferencesUtils.getLong(context, KEY_LAST_KNOWN_ACTIVITY, 0)
    }

    /**
     * Forgotten when no goal is set: three or more whole hours since the last activity, with floor
     * division so 2 h 59 min gives 2 and false; a future timestamp gives a negative value and
     * false.
     */
    fun is3HoursPassedFromLastKnownActivityWithoutGoal(): Boolean {

        if (!getLocalTrackingSessionStatus(App.instance())) return false

        val startedTime = getLastKnownActivityFromStorage(App.instance())

        if (startedTime == 0L) {
            return false
        } else {

            val currentTime = System.currentTimeMillis()

            val convertSubToHours = (currentTime - startedTime) / 3600000
            return if (convertSubToHours >= 3 && getLocalTrackingSessionStatus(App.instance())) {
                true
            } else {
                false
            }
        }
    }

    /**
     * Forgotten when a goal is set: two or more whole hours since the last activity and the goal
     * already reached, measuring the session as still running.
     */
    fun is2HoursPassedFromLastKnownActivityWithGoalSet(): Boolean {

        if (!getLocalTrackingSessionStatus(App.instance())) return false

        val startedTime = getLastKnownActivityFromStorage(App.instance())

        if (startedTime == 0L) {
            return false
        } else {

            val currentTime = System.currentTimeMillis()

            // Last activity more than 10 minutes in the future: stop tracking.
            if ((startedTime - currentTime) > (600000)) {
                // Stops tracking as a side effect, not only as a check, so calling this method can
                // clear the session.
                stopTracking(App.instance())
                return false
            }

            val convertSubToHours = (currentTime - startedTime) / 3600000
            return if (convertSubToHours >= 2 && getLocalTrackingSessionStatus(App.instance()) && isReachedGoal(App.instance(), true)) {
                true
            } else {
                false
            }
        }
    }

    /**
     * Decides whether an open session was left running. No model, an ended model or one without a
     * start, a missing last activity or one in the future stop tracking and return false;
     * otherwise the 2-hour rule applies when a goal is set and the 3-hour rule when not.
     */
    fun isAnyForgottenSessionThere(): Boolean {
        if (!getLocalTrackingSessionStatus(App.instance())) return false

        val sessionModel = TrackingSession.practiceSessionModel ?: return false

        if (sessionModel.endDate == null && (sessionModel.startDate?.time ?: 0L) > 0L) {
            val startedTime = getLastKnownActivityFromStorage(App.instance())
            if (startedTime == 0L || startedTime > System.currentTimeMillis()) {
                stopTracking(App.instance())
                return false
            } else {
                if (getTrackingGoalSession(App.instance()) > 0) {
                    return is2HoursPassedFromLastKnownActivityWithGoalSet()
                } else {
                    return is3HoursPassedFromLastKnownActivityWithoutGoal()
                }
            }
        } else {
            stopTracking(App.instance())
            return false
        }
    }

    /**
     * Appends [typeValue, epochSeconds] to the active model and saves it. Calls from other threads
     * are reposted to the main thread and dropped when the active model changed meanwhile
     * (identity check); recordInteraction can also reject the event.
     */
    private fun addEventToList(eventToAdd: ProtoPractice.Session.Event) {
        val sessionModel = TrackingSession.practiceSessionModel ?: return

        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                if (TrackingSession.practiceSessionModel === sessionModel) {
                    addEventToList(eventToAdd)
                }
            }
            return
        }

        if (!PracticeSessionActivityUpdates.recordInteraction(
                App.instance(),
                sessionModel
            )
        ) {
            return
        }

        // Reassigning through the events property means the setter runs even when the existing
        // list was changed in place.
        sessionModel.events = (sessionModel.events ?: arrayListOf()).apply {
            add(listOf(
                eventToAdd.type.value,
                eventToAdd.timestamp
            ))
        }

        sessionModel.saveInBackground {
            if (it != null) {
                it.sendErrorToFireBase(App.instance().applicationContext)
            }
        }
    }

    /**
     * Records a timestamped event in seconds. PRACTICE_PAUSE also closes an open metronome or
     * learning interval; PRACTICE_CONTINUE reopens metronome time when it is still playing;
     * metronome and learning events are recorded only while not paused. Any other type is ignored.
     */
    fun createEvent(eventType: ProtoPractice.Session.EventType) {
        val eventToAdd = ProtoPractice.Session.Event((System.currentTimeMillis() / 1000).toInt(), eventType)
        // Captured before the pause is appended, so the open-interval checks look at the state
        // just before pausing.
        var events = getEventsList(KEY_EVENTS_LIST)

        if (eventType == ProtoPractice.Session.EventType.PRACTICE_PAUSE) {

            addEventToList(eventToAdd)

            if (isEventUnclosed(PracticeSessionsDataUtil.PracticeTrackingActivityType.METRONOME, events)) {
                addEventToList(ProtoPractice.Session.Event((System.currentTimeMillis() / 1000).toInt(), ProtoPractice.Session.EventType.METRONOME_PAUSE))
            }
            if (isEventUnclosed(PracticeSessionsDataUtil.PracticeTrackingActivityType.LEARN_CONTENT,events)) {
                addEventToList(ProtoPractice.Session.Event((System.currentTimeMillis() / 1000).toInt(), ProtoPractice.Session.EventType.LEARN_STOP))
            }
        } else if (eventType == ProtoPractice.Session.EventType.PRACTICE_CONTINUE) {
            // setPause writes the paused flag before calling here, so the nested METRONOME_PLAY
            // passes the not-paused check.
            addEventToList(eventToAdd)
            if (isMetronomePlaying()) {
                createEvent(ProtoPractice.Session.EventType.METRONOME_PLAY)
            }
        } else if (eventType == ProtoPractice.Session.EventType.METRONOME_PLAY || eventType == ProtoPractice.Session.EventType.METRONOME_PAUSE) {
            if (!isTrackingPaused(App.instance())) {
                addEventToList(eventToAdd)
            }
        } else if (eventType == ProtoPractice.Session.EventType.LEARN_START || eventType == ProtoPractice.Session.EventType.LEARN_STOP) {
            if (!isTrackingPaused(App.instance())) {
                addEventToList(eventToAdd)
            }
        }
    }

    /**
     * Plain forwarder to createEvent.
     */
    fun createMetronomeStartEvent(eventType: ProtoPractice.Session.EventType) {
        createEvent(eventType)
    }

    /**
     * The key is not used: events always come from the live model, and null when no model exists.
     */
    private fun getEventsList(key: String): java.util.ArrayList<List<Int>>? {
        return TrackingSession.practiceSessionModel?.events
    }

    /**
     * Only for registered users. A running session records the play or pause event. Without one,
     * starting the metronome with auto tracking on creates a session and then records its first
     * METRONOME_PLAY, which is why the second check comes after the first.
     */
    fun setMetronomePlayingStatus(status: Boolean, activity: Activity? = null) {
        if (ParseUserUtils().getCurrentUser() != null && ParseUtils().isRegistered()) {
            SharedPreferencesUtils.setBoolean(
                App.instance(),
                KEY_METRONOME_PLAYING_STATUS,
                status
            )

            if (isTrackingGoingOn(App.instance())) {
                createEvent(if (status) ProtoPractice.Session.EventType.METRONOME_PLAY else ProtoPractice.Session.EventType.METRONOME_PAUSE)
            }

            if (!isTrackingGoingOn(App.instance())) {
                if (isAutoTrackingEnabled(App.instance()) && status) {

                    Log.d("MC_", "started auto tracking...")
                    startAutoPracticeSession(activity)
                    createEvent(ProtoPractice.Session.EventType.METRONOME_PLAY)
                }
            }
        }
    }

    /**
     * Last persisted metronome state; false until a registered user has set it.
     */
    fun isMetronomePlaying(): Boolean {
        return SharedPreferencesUtils.getBoolean(
            App.instance(),
            KEY_METRONOME_PLAYING_STATUS,
            false
        )
    }

    /**
     * Total seconds of one activity from the events list. Without a range, each start is queued
     * and the next end closes all queued starts. With a range, only the first unmatched start
     * counts and times are clamped into the range. Example: pause at 100, continue at 160, pause
     * at 200, continue at 230 gives 90; with a range of 150..220 it gives 10 + 20 = 30.
     */
    fun getEventTime(
        event: PracticeSessionsDataUtil.PracticeTrackingActivityType,
         eventsListFromPracticeObject: java.util.ArrayList<List<Int>>? = null,
        startTimeMillis: Long? = null,
        endTimeMillis: Long? = null
    ): Int {
        val start = getEventStart(event)
        val end = getEventEnd(event)
        //We might have multiple start and end of an event. Ex: starting and ending pauses multiple times
        var startTimeList = arrayListOf<Int>()
        val events = eventsListFromPracticeObject
            ?: getEventsList(KEY_EVENTS_LIST)
        val rangeStartSec = startTimeMillis?.let { (it / 1000).toInt() }
        val rangeEndSec = endTimeMillis?.let { (it / 1000).toInt() }
        val isRangeFiltered = rangeStartSec != null || rangeEndSec != null
        // An inverted range has no length and yields 0.
        if (rangeStartSec != null && rangeEndSec != null && rangeStartSec > rangeEndSec) {
            return 0
        }

        var totalDuration = 0
        // First unmatched start while counting within a time range.
        var pendingStartSec: Int? = null

        events?.forEach {
            // Entries shorter than two values are skipped instead of failing.
            val eventType = it.getOrNull(0) ?: return@forEach
            val timeSec = it.getOrNull(1) ?: return@forEach
            val effectiveTimeSec = when {
                rangeStartSec != null && timeSec < rangeStartSec -> rangeStartSec
                rangeEndSec != null && timeSec > rangeEndSec -> rangeEndSec
                else -> timeSec
            }

            when (eventType) {
                start?.value -> {
                    if (isRangeFiltered) {
                        if (pendingStartSec == null) pendingStartSec = effectiveTimeSec
                    } else {
                        startTimeList.add(effectiveTimeSec)
                    }
                }
                end?.value -> {
                    if (isRangeFiltered) {
                        val startSec = pendingStartSec
                        if (startSec != null) {
                            totalDuration += (effectiveTimeSec - startSec).coerceAtLeast(0)
                            pendingStartSec = null
                        }
                        return@forEach
                    }

                    startTimeList.forEach { startTime ->
                        val endTime = effectiveTimeSec
                        totalDuration += (endTime - startTime).coerceAtLeast(0)
                    }
                    startTimeList.clear()
                }

                // Pause and continue entries need no handling when another activity type is
                // measured; for PAUSED they are already taken by the start and end branches above,
                // because when picks the first match.
                ProtoPractice.Session.EventType.PRACTICE_PAUSE.value -> {
                }

                ProtoPractice.Session.EventType.PRACTICE_CONTINUE.value -> {
                }
            }
        }

        /**
         * If the event was started but not closed, count it up to the range end,
         * or up to now when no range end is given.
         */
        if (isEventUnclosed(event, events)) {
            // An interval still open counts up to the range end, or up to now when no end is
            // given.
            val fallbackEndSec = rangeEndSec ?: (System.currentTimeMillis() / 1000).toInt()
            if (isRangeFiltered) {
                val startSec = pendingStartSec
                if (startSec != null) {
                    totalDuration += (fallbackEndSec - startSec).coerceAtLeast(0)
                }
            } else {
                startTimeList.forEach { startTime ->
                    totalDuration += (fallbackEndSec - startTime).coerceAtLeast(0)
                }
            }
        }

        // With both bounds, the total cannot exceed the range length, even when starts overlap.
        if (rangeStartSec != null && rangeEndSec != null) {
            val rangeDurationSec = rangeEndSec - rangeStartSec
            totalDuration = totalDuration.coerceAtMost(rangeDurationSec)
        }

        return totalDuration
    }

    /**
     * Returns the formatted total time of one activity and the timestamp of its first start (0 if
     * none). Unlike getEventTime, it takes no range and does not clamp negative spans, and each
     * entry must have at least two values. An open interval counts up to now only when the last
     * pause/continue entry left the session running.
     */
    fun getTotalEventTimeWithFirstPlayed(
        event: PracticeSessionsDataUtil.PracticeTrackingActivityType,
         eventsListFromPracticeObject: java.util.ArrayList<List<Int>>? = null
    ): ActivityPlayTimeModel {
        val start = getEventStart(event)
        val end = getEventEnd(event)
        //We might have multiple start and end of an event. Ex: starting and ending pauses multiple times
        var startTimeList = arrayListOf<Int>()
        val events = eventsListFromPracticeObject
            ?: getEventsList(KEY_EVENTS_LIST)
        // First start in list order, taken as the first-played time.
        val firstPlayedTime = events?.find { it[0] == start?.value }?.get(1)
        var totalDurationInSeconds = 0
        var isPaused = false

        events?.forEach {
            val eventType = it[0]
            val time = it[1]

            when (eventType) {
                start?.value -> {
                    startTimeList.add(time)
                }
                end?.value -> {
                    startTimeList.forEach { startTime ->
                        val endTime = time
                        totalDurationInSeconds += (endTime - startTime)
                    }
                    startTimeList.clear()
                }

                ProtoPractice.Session.EventType.PRACTICE_PAUSE.value -> {
                    isPaused = true
                }

                ProtoPractice.Session.EventType.PRACTICE_CONTINUE.value -> {
                    isPaused = false
                }
            }
        }

        /**
         * If the event was started but not closed and the session is not paused,
         * count it up to now.
         */
        if (isEventUnclosed(event, events) && !isPaused) {
            // Counts each queued start up to the current second.
            val currentTime = (System.currentTimeMillis() / 1000).toInt()
                startTimeList.forEach { startTime ->
                    totalDurationInSeconds += (currentTime - startTime)
                }
        }

        return ActivityPlayTimeModel(getFormattedTime(totalDurationInSeconds), firstPlayedTime ?: 0)
    }

    /**
     * Moves event times that lie before the session start up to the start,
     * e.g. after the user moved the start time of the practice session later.
     *
     * @param practiceModel Optional. If provided, its events are adjusted;
     *                      otherwise those of the active practice session.
     */
    fun modifyEventsAfterStartEdit(practiceModel: PracticeTrackingSession? = null) {
        // Start in ms: the given model, then the live model, then now. Events before it are moved
        // to the start second, e.g. an event 120 s before a start S becomes S. The stored list is
        // changed in place and nothing is saved here.
        val startTime = practiceModel?.startDate?.time ?: TrackingSession.practiceSessionModel?.startDate?.time ?: System.currentTimeMillis()
        val events = getEditableEvents(practiceModel)
        if (!events.isNullOrEmpty()) {
            // Iterates over a copy so the in-place assignments do not disturb the loop; entries
            // without a timestamp or type are left alone.
            events.toMutableList().forEachIndexed { index, event ->
                val eventTime = event.getOrNull(1)?.toLong() ?: return@forEachIndexed
                val startSec = startTime / 1000
                if (eventTime < startSec) {
                    events[index] = listOf(event.firstOrNull() ?: return@forEachIndexed, startSec.toInt())
                }
            }
        }
    }

    /**
     * Moves event times that lie after the session end back to the end,
     * e.g. after the user moved the end time of the practice session earlier.
     *
     * @param practiceModel Optional. If provided, its events are adjusted;
     *                      otherwise those of the active practice session.
     */
    fun modifyEventsAfterEndEdit(practiceModel: PracticeTrackingSession? = null) {
        // End in ms: the given model, then the live model, then now. Events after it are moved
        // back to the end second; as with the start edit, the list is changed in place and not
        // saved.
        val endTime = practiceModel?.endDate?.time ?: TrackingSession.practiceSessionModel?.endDate?.time ?: System.currentTimeMillis()
        val events = getEditableEvents(practiceModel)
        if (!events.isNullOrEmpty()) {
            events.toMutableList().forEachIndexed { index, event ->
                val eventTime = event.getOrNull(1)?.toLong() ?: return@forEachIndexed
                val endSec = endTime / 1000
                if (eventTime > endSec) {
                    events[index] = listOf(event.firstOrNull() ?: return@forEachIndexed, endSec.toInt())
                }
            }
        }
    }

    /**
     * Returns the live list stored under "events" through an unchecked cast, so writes change the
     * model directly; null when the field is missing or not a mutable list.
     */
    private fun getEditableEvents(practiceModel: PracticeTrackingSession?): MutableList<List<Int>>? {
        return practiceModel?.get("events") as? MutableList<List<Int>>
            ?: TrackingSession.practiceSessionModel?.get("events") as? MutableList<List<Int>>
    }

    /**
     * Start event for each measured activity; any other type maps to null, so getEventTime matches
     * nothing and returns 0.
     */
    private fun getEventStart(event: PracticeSessionsDataUtil.PracticeTrackingActivityType): ProtoPractice.Session.EventType? {
        return when (event) {
            PracticeSessionsDataUtil.PracticeTrackingActivityType.PAUSED -> ProtoPractice.Session.EventType.PRACTICE_PAUSE
            PracticeSessionsDataUtil.PracticeTrackingActivityType.METRONOME -> ProtoPractice.Session.EventType.METRONOME_PLAY
            PracticeSessionsDataUtil.PracticeTrackingActivityType.LEARN_CONTENT -> ProtoPractice.Session.EventType.LEARN_START
            else -> null
        }
    }

    /**
     * End event that closes the matching start from getEventStart.
     */
    private fun getEventEnd(event: PracticeSessionsDataUtil.PracticeTrackingActivityType): ProtoPractice.Session.EventType? {
        return when (event) {
            PracticeSessionsDataUtil.PracticeTrackingActivityType.PAUSED -> ProtoPractice.Session.EventType.PRACTICE_CONTINUE
            PracticeSessionsDataUtil.PracticeTrackingActivityType.METRONOME -> ProtoPractice.Session.EventType.METRONOME_PAUSE
            PracticeSessionsDataUtil.PracticeTrackingActivityType.LEARN_CONTENT -> ProtoPractice.Session.EventType.LEARN_STOP
            else -> null
        }
    }

    /**
     * Formats seconds as hours, minutes and seconds with localized unit strings, omitting zero
     * parts: 3725 gives "1<h> 2<m> 5<s>", and 0 gives an empty string. Non-pause values above
     * sessionLimit show the capped text instead.
     */
    fun getFormattedTime(totalTime: Int, isPauseTime: Boolean = false): String {
        val stringBuilder = StringBuilder()
        if (totalTime > sessionLimit && !isPauseTime) {
            val hours = 23.toString() + App.instance().resources.getString(R.string.TIME_UNIT_HOURS) + " "
            val minutes = 59.toString() + App.instance().resources.getString(R.string.TIME_UNIT_MINUTES) + " "
            val seconds = 59.toString() + App.instance().resources.getString(R.string.TIME_UNIT_SECONDS) + " "
            return hours + minutes + seconds + "+"
        } else {
            val totalTimeMillis = totalTime * 1000L
            val hours = TimeUnit.MILLISECONDS.toHours(totalTimeMillis)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(totalTimeMillis) % 60
            val seconds = TimeUnit.MILLISECONDS.toSeconds(totalTimeMillis) % 60

            if (hours > 0) {
                stringBuilder.append(hours.toString() + App.instance().resources.getString(R.string.TIME_UNIT_HOURS)+" ")
            }

            if (minutes > 0) {
                stringBuilder.append(minutes.toString() + App.instance().resources.getString(R.string.TIME_UNIT_MINUTES)+" ")
            }

            if (seconds > 0) {
                stringBuilder.append(seconds.toString() + App.instance().resources.getString(R.string.TIME_UNIT_SECONDS))
            }

            return stringBuilder.toString()
        }

    }

    /**
     * Time not spent on the metronome, learning or pauses, in seconds and never negative. Example:
     * a 3600 s session with 600 s metronome, 300 s learning and 120 s paused gives 2580 s. Without
     * sessionDuration, the live model's start to now is used.
     */
    fun getRegularPracticeTimeForActivityTracking(
        eventsList: ArrayList<List<Int>>? = null,
        sessionDuration: Long? = null,
        startTimeMillis: Long? = null,
        endTimeMillis: Long? = null
    ): ActivityPlayTimeModel {
        val metronomeTime = getEventTime(
            PracticeSessionsDataUtil.PracticeTrackingActivityType.METRONOME,
            eventsList,
            startTimeMillis,
            endTimeMillis
        )
        val pauseTime = getEventTime(
            PracticeSessionsDataUtil.PracticeTrackingActivityType.PAUSED,
            eventsList,
            startTimeMillis,
            endTimeMillis
        )
        val learnTime = getEventTime(
            PracticeSessionsDataUtil.PracticeTrackingActivityType.LEARN_CONTENT,
            eventsList,
            startTimeMillis,
            endTimeMillis
        )

        val practiceTime = metronomeTime + learnTime + pauseTime
        val sessionDurationMillis = sessionDuration ?: (
            System.currentTimeMillis() -
                (TrackingSession.practiceSessionModel?.startDate?.time ?: 0L))
        val practiceTimeForEvents = sessionDurationMillis - (practiceTime * 1000L)

        val sessionSeconds = (practiceTimeForEvents / 1000).coerceAtLeast(0L).toInt()

        return ActivityPlayTimeModel(getFormattedTime(sessionSeconds),0, sessionSeconds.toLong())
    }

    /**
     * Session length minus [PracticeSessionsDataUtil.PracticeTrackingActivityType.PAUSED] time only,
     * clamped to the given range.
     */
    fun getTotalPracticeTimeWithoutPause(
        eventsList: ArrayList<List<Int>>? = null,
        sessionDuration: Long? = null,
        startTimeMillis: Long? = null,
        endTimeMillis: Long? = null
    ): ActivityPlayTimeModel {
        // Pauses are measured in the same optional range as the session duration, so both refer to
        // the same window.
        val pauseTimeSeconds = getEventTime(
            PracticeSessionsDataUtil.PracticeTrackingActivityType.PAUSED,
            eventsList,
            startTimeMillis,
            endTimeMillis
        )
        val pauseTimeMillis = pauseTimeSeconds * 1000
        val eventsCount = eventsList?.size ?: 0
        Log.d(
            "MC_PRACTICE",
            "getTotalPracticeTimeWithoutPause totalPauseMs=$pauseTimeMillis sessionDurationMs=$sessionDuration eventsCount=$eventsCount"
        )
        val sessionDurationMillis = sessionDuration ?: (
            System.currentTimeMillis() -
                (TrackingSession.practiceSessionModel?.startDate?.time ?: 0L)
            )
        // Clamped at 0 so a pause total longer than the session never shows as negative; e.g.
        // 3,600,000 ms minus 600,000 ms paused gives 3000 s.
        val practiceTimeMillis = (sessionDurationMillis - pauseTimeMillis)
            .coerceAtLeast(0L)
        val sessionSeconds = (practiceTimeMillis / 1000).toInt()
        return ActivityPlayTimeModel(getFormattedTime(sessionSeconds), 0, sessionSeconds.toLong())
    }

    /**
     * Checks whether the last start of the event (e.g. metronome play, learn start)
     * has not been closed by a later end event.
     */
    fun isEventUnclosed(eventType: PracticeSessionsDataUtil.PracticeTrackingActivityType, events: ArrayList<List<Int>>?): Boolean {
        // Takes the last start entry; any end entry with a strictly later timestamp closes it, so
        // an end in the same second as the start still leaves it open. With no start at all the
        // result is false.
        val isStartFound: List<Int>? = events?.lastOrNull { it[0] == (getEventStart(eventType)?.value) }

        return if (isStartFound != null) {
            if (events.isNullOrEmpty()) {
                true
            } else {

                events.forEach {
                    if (it[0] == (getEventEnd(eventType)?.value) && it[1] > isStartFound[1]) {
                        return false
                    }
                }

                return true
            }
        } else {
            false
        }
    }

    /**
     * The stored goal preference, used as the goal for new auto-started sessions.
     */
    fun getGoalInMinutes(): Int {
        return SharedPreferencesUtils.getInt(App.instance(), KEY_TRACKING_GOAL_SESSION, 0)
    }

    /**
     * If a session is already going on, asks the user which session to keep; otherwise starts the received one.
     */
    fun practiceTrackingSessionReceivedNoRequest(activity: Activity, session: ProtoPractice.Session) {
        // With a session already running, the user chooses which one to keep; the dialog needs an
        // AppCompatActivity, and otherwise nothing happens.
        if (isTrackingGoingOn(activity)) {
            TrackingSession.practiceSessionModel?.let {
                showDialogueForSessionSelection(
                    activity as? AppCompatActivity,
                    session,
                    it
                )
            }
        } else {
            startNewSession(activity, session)
        }
    }

    /**
     * Applies a pause or continue command from the peer. The elapsed unpaused time is measured
     * before the state changes, so setPause records no event once the maximum length is reached.
     * The event hub is notified, the matching SEND command is broadcast and a snackbar is shown;
     * other commands are ignored.
     */
    fun practiceTrackingCommandReceived(command: PracticeTrackingCommand, currentActivity: Activity) {
        val totalTimePagePassedWithoutPauseMs = getTrackingPassedTimeWithoutPauseTime(currentActivity, true)
        when (command) {
            PracticeTrackingCommand.RECEIVE_CONTINUE_EVENT -> {
                setPause(
                    currentActivity,
                    false,
                    PracticeSessionsDataUtil.isSessionMaxDurationReached(totalTimePagePassedWithoutPauseMs)
                )
                PracticeTrackingEventHub.emitPracticeTrackingCommand(PracticeTrackingCommand.RECEIVE_CONTINUE_EVENT)
                sendPracticeTrackingCommandToCore(PracticeTrackingCommand.SEND_CONTINUE_EVENT.command, currentActivity)
                SnackBarManager.showSnackBarWithCustomIcon(
                    com.fendebex.pulse.R.drawable.ic_snackbar_continue,
                    currentActivity.getString(R.string.PRACTICE_SESSION_CONTINUED_POPUP),
                    currentActivity
                )
            }
            PracticeTrackingCommand.RECEIVE_PAUSE_EVENT -> {
                setPause(
                    currentActivity,
                    true,
                    PracticeSessionsDataUtil.isSessionMaxDurationReached(totalTimePagePassedWithoutPauseMs)
                )

                PracticeTrackingEventHub.emitPracticeTrackingCommand(PracticeTrackingCommand.RECEIVE_PAUSE_EVENT)
                sendPracticeTrackingCommandToCore(PracticeTrackingCommand.SEND_PAUSE_EVENT.command, currentActivity)
                SnackBarManager.showSnackBarWithCustomIcon(
                    com.fendebex.pulse.R.drawable.ic_snackbar_pause,
                    currentActivity.getString(R.string.PRACTICE_SESSION_PAUSED_POPUP),
                    currentActivity
                )
            }
            else -> {}
        }
    }

    /**
     * Ignored unless a session is running; the proto's fields are copied onto the live model
     * before the suspend overload finishes the ending on a GlobalScope coroutine.
     */
    fun practiceTrackingReceivedEndSession(activity: Activity, session: ProtoPractice.Session) {
        if (isTrackingGoingOn(activity)) {
            TrackingSession.practiceSessionModel?.let {
                PracticeTrackingConverter.updateProtoSessionToParseSession(session, it)
                GlobalScope.launch {
                    practiceTrackingReceivedEndSession(session, it, activity)
                }
            }
        }
    }

    /**
     * Queues the delete even offline. The Activity is held weakly and used for snackbars only
     * while it is neither finishing nor destroyed; the event hub is notified on success whether or
     * not a snackbar could be shown.
     */
    fun practiceTrackingReceivedDeleteSession(activity: Activity) {
        if (isTrackingGoingOn(activity)) {
            val activityRef = WeakReference(activity)
            deleteSession(
                context = activity.applicationContext,
                allowOfflineQueue = true,
                deleteFailed = { error ->
                    val currentActivity = activityRef.get()
                    if (currentActivity != null &&
                        !currentActivity.isFinishing &&
                        !currentActivity.isDestroyed
                    ) {
                        showSnack(
                            currentActivity,
                            error.message ?: currentActivity.getString(R.string.GENERAL_ALERT_TITLE_ERROR)
                        )
                    }
                }
            ) {
                val currentActivity = activityRef.get()
                if (currentActivity != null &&
                    !currentActivity.isFinishing &&
                    !currentActivity.isDestroyed
                ) {
                    showSnack(
                        currentActivity,
                        currentActivity.getString(R.string.PRACTICE_TRACKING_DELETED),
                        com.fendebex.pulse.R.drawable.ic_snackbar_tick
                    )
                }
                PracticeTrackingEventHub.emitPracticeTrackingCommand(PracticeTrackingCommand.RECEIVE_DELETE_SESSION)
            }
        }
    }

    /**
     * Applies an edit to the live model without checking that tracking is running; with no model
     * the edit is dropped.
     */
    fun practiceTrackingReceivedEditSession(activity: Activity, session: ProtoPractice.Session) {
        TrackingSession.practiceSessionModel?.let {
            PracticeTrackingConverter.updateProtoSessionToParseSession(session, it)
            GlobalScope.launch {
                practiceTrackingReceivedEditSession(session, it, activity)
            }
        }
    }

    /**
     * The peer reports no active session while this side still has one, so the local session is
     * sent back to it.
     */
    fun practiceTrackingReceivedNoActiveSession(activity: Activity) {
        if (isTrackingGoingOn(activity)) {
            TrackingSession.practiceSessionModel?.let {
                sendActiveSessionToCore(activity, it)
            }
        }
    }

    fun practiceTrackingReceivedSyncSessions(activity: Activity, protoSession: ProtoPractice) {
        practiceTrackingReceivedSyncSessions(activity.applicationContext, protoSession)
    }

    /**
     * Uses the application context, because the coroutine can outlive the Activity that received
     * the sync.
     */
    fun practiceTrackingReceivedSyncSessions(context: Context, protoSession: ProtoPractice) {
        val appContext = context.applicationContext
        GlobalScope.launch {
            practiceTrackingReceivedSyncSessions(protoSession, appContext)
        }
    }

    fun sendPracticeTrackingCommandToCore(command: Int, currentActivity: Activity) {
        broadcastPracticeTrackingCommandToCore(command, currentActivity)
    }

    /**
     * Converts the proto to a new Parse session and finishes the start on a coroutine.
     */
    private fun startNewSession(activity: Activity, session: ProtoPractice.Session) {
        val practiceTrackingSession = PracticeTrackingConverter.convertProtoSessionToParseSession(session)
        GlobalScope.launch {
            startNewSession(session, practiceTrackingSession, activity)
        }
    }

    /**
     * Action 1, labelled with KEEP_APP_SESSION, resends the local session to the peer. Action 2,
     * labelled with KEEP_WEARABLE_SESSION, overwrites the local model's fields with the received
     * session, restarts tracking on it, sends it back and saves it.
     */
    private fun showDialogueForSessionSelection(
        activity: AppCompatActivity?,
        session: ProtoPractice.Session,
        practiceTrackingSession: PracticeTrackingSession
    ) {
        if (activity == null) {
            return
        }

        val title = activity.getString(R.string.DUPLICATE_PRACTICE_SESSION_ALERT_TITLE)
        val message = activity.getString(R.string.DUPLICATE_PRACTICE_SESSION_CORE_MESSAGE)
        val stopDevice = activity.getString(R.string.KEEP_WEARABLE_SESSION)
        val stopPhone = activity.getString(R.string.KEEP_APP_SESSION)

        StackMaterialDialog.getInstance(
            title,
            message,
            R.drawable.ic_alert_duplicate,
            stopPhone,
            stopDevice
        ).also { alertDialog ->

            alertDialog.setAction1ClickListener {
                sendActiveSessionToCore(activity, practiceTrackingSession)
            }

            alertDialog.setAction2ClickListener {
                PracticeTrackingConverter.updateProtoSessionToParseSession(session, practiceTrackingSession)

                // startTracking stores now as the start, so the next line must run after it to
                // restore the session's real start time.
                TrackingManager.startTracking(activity)
                TrackingManager.saveTrackingStartedTime(activity, practiceTrackingSession.startDate!!.time)
                TrackingSession.practiceSessionModel = practiceTrackingSession

                sendActiveSessionToCore(activity, practiceTrackingSession)

                if (NetworkUtils.isNetworkAvailable(activity)) {
                    practiceTrackingSession.saveInBackground(SaveCallback {
                        if (it != null) {
                            it.sendErrorToFireBase(activity)
                        }
                    })
                } else {
                    practiceTrackingSession.saveEventually(SaveCallback {
                        if (it != null) {
                            it.sendErrorToFireBase(activity)
                        }
                    })
                }
            }

            alertDialog.show(activity.supportFragmentManager, "showDialogueForSessionSelection")
        }
    }

    /**
     * Sends the session as encoded proto bytes under "Data". Broadcast failures are swallowed by
     * runCatching, and the event hub is notified even when the broadcast failed.
     */
    fun sendActiveSessionToCore(activity: Activity?, practiceTrackingSession: PracticeTrackingSession) {
        val activityForBroadcast = activity
        val broadcastAction = "com.fendebex.pulse.ACTION_PRACTICE_TRACKING_UPDATES"
        Intent(broadcastAction).also { intent ->
            intent.putExtra(
                "PracticeTrackingCommand",
                PracticeTrackingCommand.SEND_ACTIVE_SESSION.command
            )
            intent.putExtra("Data", practiceTrackingSession.convertToProto().encode())
            runCatching {
                LocalBroadcastManager.getInstance(
                    activityForBroadcast ?: App.instance()
                ).sendBroadcast(intent)
            }
        }
        PracticeTrackingEventHub.emitPracticeTrackingCommand(PracticeTrackingCommand.SEND_ACTIVE_SESSION)
    }

    /**
     * Calls onSuccess only when the user has exactly one instrument; a cached list of several does
     * nothing. An empty list triggers a fetch, after which instrumentList, which this method does
     * not fill itself, is checked again.
     */
    fun getInstrumentIfOnlyOne(onSuccess: (InstrumentForUser) -> Unit) {
        if (instrumentList.isNotEmpty()) {
            if (instrumentList.size == 1) {
                onSuccess(instrumentList[0])
            }
            return
        }

        fetchInstrumentsForUser(
            onSuccess = {
                if (instrumentList.size == 1) {
                    onSuccess(instrumentList[0])
                }
            },
            onError = {}
        )
    }

    /**
     * With a cached list, a miss calls onError. After a fetch, onSuccess runs even when the id is
     * not found, and receives null.
     */
    fun getInstrumentById(
        objectId: String,
        onSuccess: (InstrumentForUser?) -> Unit,
        onError: () -> Unit
    ) {
        if (instrumentList.isNotEmpty()) {
            getInstrumentForUser(objectId)
                ?.let(onSuccess)
                ?: onError()
            return
        }

        fetchInstrumentsForUser(
            onSuccess = {
                onSuccess(getInstrumentForUser(objectId))
            },
            onError = { onError() }
        )
    }

    private fun getInstrumentForUser(objectId: String): InstrumentForUser? {
        return instrumentList.firstOrNull { it.objectId == objectId }
    }

    /**
     * Wraps the repository error in an Exception for callers.
     */
    private fun fetchInstrumentsForUser(onSuccess: () -> Unit, onError: (Exception) -> Unit) {
        InstrumentRepository.getInstance().fetchInstrumentsForUser({ onSuccess() }) { error ->
            onError(Exception(error))
        }
    }

    /**
     * On MainActivity the snackbar is anchored to its navigation, so it is not drawn over it.
     */
    internal fun showSnack(activity: Activity, messageToShow: String, icon: Int? = null) {
        SnackBarManager.showSnackBarWithCustomIcon(
            icon,
            messageToShow,
            activity,
            (activity as? MainActivity)?.mainNavigationAnchor
        )
    }

    /**
     * Reuses the cached list only when it is unchanged and its first instrument belongs to the
     * current user; otherwise it clears the list and refetches. Nothing is sent when the fetch
     * fails or returns no instruments.
     */
    fun prepareNSendInstruments(context: Context, isDataChanged: Boolean, targetAddress: String? = null) {
        if (instrumentList.isNotEmpty() && !isDataChanged) {
            val currentUser = ParseUser.getCurrentUser()
            if (instrumentList[0].user == currentUser) {
                sendInstruments(context, targetAddress)
            } else {
                instrumentList.clear()
                prepareNSendInstruments(context, true, targetAddress)
            }
            return
        }

        fetchInstrumentsForUser(
            onSuccess = {
                if (instrumentList.isNotEmpty()) {
                    sendInstruments(context, targetAddress)
                }
            },
            onError = {}
        )
    }

    fun prepareNSendInstruments(activity: Activity, isDataChanged: Boolean) {
        prepareNSendInstruments(activity as Context, isDataChanged)
    }

    /**
     * Sends at most the first 10 instruments as one encoded proto; targetAddress, when given,
     * selects a single device.
     */
    private fun sendInstruments(context: Context, targetAddress: String? = null) {
        val instrumentListTocore = arrayListOf<InstrumentForUser>()
        val maxItems = if (instrumentList.size > 10) 10 else instrumentList.size
        for (i in 0 until maxItems) {
            instrumentListTocore.add(instrumentList[i])
        }

        val intent = Intent("com.fendebex.pulse.ACTION_PRACTICE_TRACKING_UPDATES")
        intent.putExtra("PracticeTrackingCommand", PracticeTrackingCommand.SEND_INSTRUMENT.command)
        intent.putExtra("Data", InstrumentForUser.toProtoInstrument(instrumentListTocore).encode())
        if (targetAddress != null) {
            intent.putExtra("com.fendebex.pulse.DEVICE_ADDRESS", targetAddress)
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Starts handleFetchStreak on a GlobalScope coroutine.
     */
    fun fetchAndSendStreakToCore(context: Context, targetAddress: String? = null) {
        GlobalScope.launch {
            handleFetchStreak(context, targetAddress)
        }
    }

    fun fetchAndSendStreakToCore(activity: Activity) {
        fetchAndSendStreakToCore(activity as Context, null)
    }

    /**
     * Queries the user's streak rows and sends the first, converted against the given session's
     * start; nothing is sent when no row is found or conversion yields null.
     */
    internal fun fetchAndSendPracticeStreak(context: Context, practiceTrackingSession: PracticeTrackingSession, targetAddress: String? = null) {
        val currentUser = ParseUserUtils().getCurrentUser()
        if (currentUser == null || !ParseUtils().isRegistered()) {
            return
        }

        val query = ParseQuery.getQuery(PracticeTrackingStreak::class.java)
        query.whereEqualTo("user", currentUser)
        query.findInBackground(FindCallback<PracticeTrackingStreak> { sessionList, e ->
            if (!sessionList.isNullOrEmpty()) {
                val protoStreak = sessionList.first()?.convertToProtoStreak(practiceTrackingSession.startDate) ?: return@FindCallback

                sendPracticeStreakToCore(context, protoStreak, targetAddress)
            }
        })
    }

    /**
     * Broadcasts the encoded streak with the SEND_STREAK command, optionally addressed to one
     * device.
     */
    internal fun sendPracticeStreakToCore(context: Context, protoStreak: ProtoStreak, targetAddress: String? = null) {
        val intent = Intent("com.fendebex.pulse.ACTION_PRACTICE_TRACKING_UPDATES")
        intent.putExtra("PracticeTrackingCommand", PracticeTrackingCommand.SEND_STREAK.command)
        intent.putExtra("Data", protoStreak.encode())
        if (targetAddress != null) {
            intent.putExtra("com.fendebex.pulse.DEVICE_ADDRESS", targetAddress)
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Returns the session with the newest startDate. It does not filter on endDate or isDeleted,
     * so an ongoing or soft-deleted session can be returned; an empty result or a query error
     * calls onFailure.
     */
    internal fun fetchLastPracticeTrackingSession(onSuccess: (practiceSessionModel: PracticeTrackingSession) -> Unit, onFailure: () -> Unit) {
        val query = ParseQuery.getQuery(PracticeTrackingSession::class.java)
        val currentUser = ParseUserUtils().getCurrentUser()

        if (currentUser == null || !ParseUtils().isRegistered()) {
            onFailure()
            return
        }

        query.whereEqualTo("user", currentUser)
        query.orderByDescending("startDate")
        query.findInBackground(FindCallback<PracticeTrackingSession> { sessionList, e ->
            if (!sessionList.isNullOrEmpty()) {
                val protoSession = sessionList.first() ?: return@FindCallback

                onSuccess(protoSession)
            } else {
                onFailure()
            }
        })
    }

    /**
     * Strictly greater, matching isReachedGoal: a 30-minute goal needs more than 1,800,000 ms.
     */
    fun isReachedGoalForOldSession(sessionDuration: Long, goal: Int): Boolean {

        return (sessionDuration > goal * 60000L)
    }

    /**
     * Runs on the main thread and uses the shared streak when present, otherwise queries for one;
     * both convert against the latest session's start.
     */
    suspend fun handleFetchStreak(context: Context, targetAddress: String?) {
        withContext(Dispatchers.Main) {
            fetchLastPracticeTrackingSession(onSuccess = { session ->
                if (PracticeTrackingStreak.streakUserObject == null) {
                    fetchAndSendPracticeStreak(context, session, targetAddress)
                } else {
                    val streak = PracticeTrackingStreak.streakUserObject!!.convertToProtoStreak(session.startDate)
                    sendPracticeStreakToCore(context, streak, targetAddress)
                }
            }, onFailure = {})
        }
    }

    /**
     * Applies an edit received from the peer. The instrument is resolved from the cached list at
     * once, or after a fetch. The model is published and the hub notified. Without a pending job
     * the snackbar shows at once; a new job then shows it again 2.5 s after the latest edit, and
     * earlier pending jobs are cancelled. The session is saved and the ended-session cache cleared
     * whatever the result.
     */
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

            TrackingSession.practiceSessionModel = practiceSession

            PracticeTrackingEventHub.emitPracticeTrackingCommand(PracticeTrackingCommand.RECEIVE_EDIT_SESSION)
            if (practiceTrackingEditSnackJob == null) {
                SnackBarManager.showSnackBarWithCustomIcon(
                    com.fendebex.pulse.R.drawable.ic_snackbar_tick,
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
                    com.fendebex.pulse.R.drawable.ic_snackbar_tick,
                    activity.getString(
                        com.fendebex.commons.R.string.PRACTICE_TRACKING_SESSION_UPDATED_TITLE
                    ), activity
                )
                practiceTrackingEditSnackJob = null
            }
            if (NetworkUtils.isNetworkAvailable(activity)) {
                practiceSession.saveInBackground {
                    it?.let { e ->
                        e.sendErrorToFireBase(App.instance().applicationContext)
                    }
                    invalidateEndedSessionsCache()
                }
            } else {
                practiceSession.saveEventually {
                    it?.let { e ->
                        e.sendErrorToFireBase(App.instance().applicationContext)
                    }
                    invalidateEndedSessionsCache()
                }
            }
        }
    }

    /**
     * Starts a session received from the peer, on the main thread. Tracking is started, the stored
     * start is overwritten with the session's start, the model is published, and the interaction
     * is recorded before the session is sent back, announced with a snackbar and saved.
     */
    fun startNewSession(
        session: ProtoPractice.Session,
        practiceTrackingSession: PracticeTrackingSession,
        activity: Activity
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {

                if (!session.instrument_id.isNullOrEmpty())
                    getInstrumentById(session.instrument_id!!,
                        {
                            practiceTrackingSession.instrumentForUser = it
                        },
                        {
                            practiceTrackingSession.instrumentForUser = null
                        })
                else
                    practiceTrackingSession.instrumentForUser = null

                // startTracking writes now as the start, so saveTrackingStartedTime below must
                // follow it to keep the session's real start.
                startTracking(activity)

                //save start time of tracking session
                saveTrackingStartedTime(
                    activity,
                    practiceTrackingSession.startDate.time
                )

                TrackingSession.practiceSessionModel = practiceTrackingSession

                //record last user interaction time
                PracticeSessionActivityUpdates.recordInteractionAndSave(activity)

                //send active practice session to core
                sendActiveSessionToCore(activity, practiceTrackingSession)

                //show snackbar message
                activity.getString(
                    com.fendebex.commons.R.string.PRACTICE_SESSION_STARTED_POPUP
                ).also {
                    showSnack(
                        activity, it, com.fendebex.pulse.R.drawable.ic_snackbar_tick
                    )
                }

                if (NetworkUtils.isNetworkAvailable(activity)) {
                    practiceTrackingSession.saveInBackground {
                        it?.also {
                            it.sendErrorToFireBase(activity)
                        }
                    }
                } else {
                    practiceTrackingSession.saveEventually {
                        it?.also {
                            it.sendErrorToFireBase(activity)
                        }
                    }
                }
            }
        }
    }
}
