package com.fendebex.pulse.ui.instruments.utils

import android.os.Handler
import android.os.Looper
import com.parse.FindCallback
import com.parse.ParseAnonymousUtils
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.SaveCallback
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentForUser
import com.fendebex.pulse.ui.tracking.util.TrackingManager

class InstrumentRepository private constructor() {

    @Volatile
    var instrumentCacheReady: Boolean = false
        private set

    fun isInstrumentCacheReady(): Boolean = instrumentCacheReady

    /**
     * Callbacks are posted through this handler, so they always run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val requestLock = Any()
    private val pendingCallbacks =
        mutableListOf<Pair<(List<InstrumentForUser>) -> Unit, (String) -> Unit>>()
    private var isFetchInFlight = false
    private var fetchGeneration = 0

    /** Instruments returned by the latest successful fetch. */
    internal var cachedInstruments: List<InstrumentForUser> = emptyList()

    /** Optimistic delete: hidden from UI and [numberOfInstruments] until server confirms. */
    private val pendingDeleteInstrumentIds = mutableSetOf<String>()

    /**
     * Snapshot of the cached instruments, with pending deletes excluded.
     */
    fun getCachedInstruments(): List<InstrumentForUser> =
        synchronized(requestLock) { visibleInstrumentsLocked(cachedInstruments) }

    /**
     * Checks whether the instrument is pending local delete; safe to call from the main thread.
     */
    fun isInstrumentDeletePending(instrumentId: String?): Boolean {
        if (instrumentId == null) return false
        return synchronized(requestLock) {
            pendingDeleteInstrumentIds.contains(instrumentId)
        }
    }

    /**
     * Marks delete as pending and notifies listeners of the filtered list (hidden row + updated counts).
     */
    fun markInstrumentDeletePending(instrumentId: String) {
        // The lock covers only the state change. Publishing happens outside it, so TrackingManager
        // is never called while the lock is held.
        val visible = synchronized(requestLock) {
            pendingDeleteInstrumentIds.add(instrumentId)
            visibleInstrumentsLocked(cachedInstruments)
        }
        publishVisibleInstrumentList(visible)
    }

    /**
     * Clears a pending delete so the row is visible again.
     */
    fun clearPendingInstrumentDelete(instrumentId: String) {
        val visible = synchronized(requestLock) {
            pendingDeleteInstrumentIds.remove(instrumentId)
            visibleInstrumentsLocked(cachedInstruments)
        }
        publishVisibleInstrumentList(visible)
    }

    /** Clear local state when session ends so the next user never sees stale instruments. */
    fun clearForLogout() {
        synchronized(requestLock) {
            pendingCallbacks.clear()
            isFetchInFlight = false
            fetchGeneration++
            cachedInstruments = emptyList()
            pendingDeleteInstrumentIds.clear()
        }
        // These fields are reset after the locked state is cleared. Listeners then receive an
        // empty list and a count of 0.
        numberOfInstruments = 0
        instrumentCacheReady = false
        TrackingManager.replaceInstrumentListFromRepository(emptyList())
    }

    /**
     * Prefetches instruments when the app starts.
     * No-op if nobody or an anonymous user is logged in.
     */
    fun prefetchInstrumentsOnAppStart() {
        val user = ParseUser.getCurrentUser() ?: return
        if (ParseAnonymousUtils.isLinked(user)) return
        // Empty callbacks still join an in-flight fetch rather than starting a second one.
        fetchInstrumentsForUser({ }, { })
    }

    /**
     * Filters out rows marked deleted and pending deletes from a cached snapshot.
     */
    private fun visibleInstrumentsLocked(source: List<InstrumentForUser>): List<InstrumentForUser> =
        source.filter { inst ->
            if (inst.getBoolean("isDeleted")) return@filter false
            // A row with no objectId can never match a pending delete, so it stays visible unless
            // flagged isDeleted.
            val id = inst.objectId
            !(id != null && pendingDeleteInstrumentIds.contains(id))
        }

    private fun publishVisibleInstrumentList(instruments: List<InstrumentForUser>) {
        numberOfInstruments = instruments.size
        TrackingManager.replaceInstrumentListFromRepository(instruments)
    }

    /**
     * Once the server confirms, the id leaves both the pending set and the cache. A later
     * clearPendingInstrumentDelete cannot bring the row back.
     */
    private fun removeDeletedInstrumentFromCache(deletedId: String) {
        val visible = synchronized(requestLock) {
            pendingDeleteInstrumentIds.remove(deletedId)
            cachedInstruments = cachedInstruments.filter { it.objectId != deletedId }
            visibleInstrumentsLocked(cachedInstruments)
        }
        publishVisibleInstrumentList(visible)
    }

    /**
     * Fetches instruments for the current user from Parse.
     * Concurrent requests share one query; every caller's callbacks are invoked on the main thread.
     */
    fun fetchInstrumentsForUser(
        onSuccess: (List<InstrumentForUser>) -> Unit,
        onError: (String) -> Unit
    ) {
        // With no user, onError runs at once on the calling thread. The callback is not queued and
        // not posted.
        val user = ParseUser.getCurrentUser()
        if (user == null) {
            onError("Not logged in")
            return
        }

        synchronized(requestLock) {
            pendingCallbacks.add(onSuccess to onError)
            // A caller arriving while a query is running only queues its callbacks. The running
            // query's result is delivered to every queued pair, so only one request is in flight
            // at a time.
            if (isFetchInFlight) return
            isFetchInFlight = true
        }

        runInstrumentQuery(user)
    }

    private fun runInstrumentQuery(user: ParseUser) {
        val expectedUserId = user.objectId
        val generation = synchronized(requestLock) { fetchGeneration }
        val query: ParseQuery<InstrumentForUser> = ParseQuery.getQuery(InstrumentForUser::class.java)
        query.whereEqualTo("user", user)
        query.whereEqualTo("isDeleted", false)
        query.include("defaultInstrument")
        query.orderByAscending("position")

        query.findInBackground(FindCallback { instruments, e ->
            val callbacks = synchronized(requestLock) {
                // The queue is taken and cleared under the lock before the user check. Callbacks
                // added after this point start a new query instead of being lost.
                if (generation != fetchGeneration) return@FindCallback
                isFetchInFlight = false
                val snapshot = pendingCallbacks.toList()
                pendingCallbacks.clear()
                snapshot
            }

            // The user is checked again after the query returns. If the session ended or switched,
            // the results are dropped and the cache is left untouched, so one user's rows never
            // reach another.
            val currentUser = ParseUser.getCurrentUser()
            val removed = currentUser == null
            val changedUser = !removed && currentUser?.objectId != expectedUserId

            when {
                removed -> {
                    mainHandler.post {
                        callbacks.forEach { (_, onError) -> onError("Not logged in") }
                    }
                }
                changedUser -> {
                    mainHandler.post {
                        callbacks.forEach { (_, onError) -> onError("User changed during fetch") }
                    }
                }
                e != null -> {
                    val message = e.message ?: "Error fetching instruments"
                    mainHandler.post {
                        callbacks.forEach { (_, onError) -> onError(message) }
                    }
                }
                else -> {
                    // A null result counts as an empty list. The cache is still marked ready.
                    val results = instruments ?: emptyList()
                    val visible: List<InstrumentForUser>
                    synchronized(requestLock) {
                        // Keep full results; pending-delete rows are filtered out only when publishing.
                        cachedInstruments = results.toList()
                        visible = visibleInstrumentsLocked(cachedInstruments)
                    }
                    publishVisibleInstrumentList(visible)
                    // This is set only after the count and the tracking list are published. A
                    // reader that sees true also sees that list.
                    instrumentCacheReady = true
                    // Callbacks all receive the filtered list. A row whose delete is pending is
                    // already hidden from them.
                    mainHandler.post {
                        callbacks.forEach { (onSuccess, _) -> onSuccess(visible) }
                    }
                }
            }
        })
    }

    /**
     * Soft-deletes instrument by setting isDeleted = true.
     */
    fun deleteInstrument(
        instrument: InstrumentForUser,
        onSuccess: () -> Unit,
        onError: (ParseException) -> Unit
    ) {
        // The id is read before saving. An instrument with a null id is saved, but the cache is
        // not touched.
        val deletedInstrumentId = instrument.objectId
        instrument.isDeleted = true
        instrument.saveInBackground { e ->
            if (e == null) {
                if (deletedInstrumentId != null) {
                    removeDeletedInstrumentFromCache(deletedInstrumentId)
                }
                onSuccess()
            } else {
                // The local flag is reset on failure, so this object again reports isDeleted as
                // false.
                instrument.isDeleted = false
                onError(e)
            }
        }
    }

    /**
     * Restores a soft-deleted instrument by setting isDeleted = false.
     */
    fun restoreInstrument(
        instrument: InstrumentForUser,
        onSuccess: () -> Unit,
        onError: (ParseException) -> Unit
    ) {
        // The cache and count are not updated here. The row appears only after the next fetch.
        instrument.isDeleted = false
        instrument.saveInBackground { e ->
            if (e == null) onSuccess() else onError(e)
        }
    }

    /**
     * Reorders user instruments according to the given list order.
     */
    fun reorderInstruments(
        userId: String,
        instruments: List<InstrumentForUser>,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Build a map: instrumentId -> newIndex
        val instrumentIdToIndex = instruments.mapIndexed { index, instrument ->
            instrument.objectId to index
        }.toMap()

        val query: ParseQuery<InstrumentForUser> =
            ParseQuery.getQuery(InstrumentForUser::class.java)
        query.whereEqualTo("user", ParseObject.createWithoutData(ParseUser::class.java, userId))
        query.include("instrument")

        query.findInBackground(FindCallback { results, e ->
            if (e != null) {
                onError(e.message ?: "Error fetching instruments for reordering")
                return@FindCallback
            }

            results!!.forEach { userInstrument ->
                val instrumentId = userInstrument.objectId
                // Rows missing from the list keep their old "position".
                // For the list [A, B, C], A gets 0, B gets 1 and C gets 2.
                val newOrder = instrumentId?.let { instrumentIdToIndex[it] }
                if (newOrder != null) {
                    userInstrument.put("position", newOrder)
                }
            }

            // Every fetched row is saved, including rows that were not changed.
            ParseObject.saveAllInBackground(results, SaveCallback { saveException ->
                if (saveException == null) {
                    onSuccess()
                } else {
                    onError(saveException.message ?: "Error reordering instruments")
                }
            })
        })
    }

    companion object {
        internal var instance: InstrumentRepository? = null

        /** Number of visible instruments last published from the cache. */
        @Volatile
        var numberOfInstruments: Int = 0
            private set

        fun getInstance(): InstrumentRepository {
            if (instance == null) {
                instance = InstrumentRepository()
            }
            return instance!!
        }
    }
}
