/*
 * Keeps a per-user JSON file of practice tracking sessions fetched from Parse, and keeps it in
 * step with local edits. storePracticeSessionsToJson pages through the server query, newest first,
 * and streams the results into a temp file that then replaces the cache.
 * backupPracticeSessionsToJsonIfNecessary starts that rebuild when the stored cache version is old
 * or the newest end date online differs from the newest one stored locally.
 * storePracticeSessionLocally and deletePracticeSessionLocally read the whole file, edit the list
 * and rewrite it the same way. The three writers share one flag so only one runs at a time, and
 * each successful write sends a local broadcast.
 */
package com.fendebex.pulse.ui.tracking.util

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.parse.ParseException
import com.parse.ParseQuery
import com.parse.ParseUser
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.NetworkUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.user.utils.ParseUserUtils
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PracticeTrackingLocalStorage {
    private const val TAG = "PracticeTrackingLocalStorage"
    private const val FILE_PREFIX = "PracticeSessions"

    private val gson = GsonBuilder().create()
    /**
     * Claimed with compareAndSet before a writer launches its coroutine and cleared in that
     * coroutine's finally block; a request that arrives while the flag is set returns at once and
     * is dropped, not queued.
     */
    private val isStoringSessions = AtomicBoolean(false)

    fun backupPracticeSessionsToJsonIfNecessary(context: Context) {
        val user = ParseUserUtils().getCurrentUser() ?: return
        // This only reads the flag. The rebuild claims it later in storePracticeSessionsToJson, so
        // if a write starts in between, that call returns without doing anything.
        if (!ParseUtils().isRegistered() || !NetworkUtils.isNetworkAvailable(context) || isStoringSessions.get()) return

        GlobalScope.launch(Dispatchers.IO) {
            try {
                val userId = user.objectId ?: return@launch
                val cacheVersion = getCacheVersion(context, userId)
                // A cache that was never versioned reads as 0, and any version below CACHE_VERSION
                // is rebuilt in full without comparing sessions.
                if (cacheVersion < CACHE_VERSION) {
                    storePracticeSessionsToJson(context)
                    return@launch
                }

                val query = buildBaseQuery(user)
                // With the descending endDate order from buildBaseQuery, a limit of 1 returns only
                // the newest session online.
                query.limit = 1
                val lastSessionOnline = try {
                    query.first
                } catch (e: ParseException) {
                    // When there are no sessions online the check ends here and the cache is left
                    // alone; any other Parse error reaches the outer catch and is logged.
                    if (e.code == ParseException.OBJECT_NOT_FOUND) {
                        null
                    } else {
                        throw e
                    }
                } ?: return@launch

                // Refresh the cache only when the newest session online differs from the newest one stored locally
                val lastSessionOnlineData = PracticeTrackingSessionData.fromSession(lastSessionOnline)
                val lastSessionLocal = getLastStoredPracticeSessionLocally(context)
                // Only end dates are compared. For example, a local newest end of 1000 against an
                // online newest end of 2000 triggers a rebuild. A missing or unreadable file gives
                // null, which also triggers one. An edit that keeps the newest end date does not.
                if (lastSessionLocal?.endDateMillis != lastSessionOnlineData.endDateMillis) {
                    storePracticeSessionsToJson(context)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to check latest practice session", e)
            }
        }
    }

    fun storePracticeSessionsToJson(context: Context) {
        val user = ParseUserUtils().getCurrentUser() ?: return
        if (!ParseUtils().isRegistered()) return
        val userId = user.objectId ?: return
        if (!NetworkUtils.isNetworkAvailable(context)) return
        // The flag is claimed after every early return, so no path that sets it can exit without
        // reaching the finally that clears it.
        if (!isStoringSessions.compareAndSet(false, true)) return

        GlobalScope.launch(Dispatchers.IO) {
            try {
                val file = getFileForUser(context, userId)
                if (!file.parentFile.exists()) {
                    file.parentFile.mkdirs()
                }

                // The data is written to "<name>.tmp" beside the cache, so the real file is only
                // replaced once the array is complete.
                val tmpFile = File(file.parentFile, "${file.name}.tmp")
                if (tmpFile.exists()) {
                    tmpFile.delete()
                }

                var cutoffDate: Date? = null
                var totalCount = 0
                var hasQueryError = false
                var wroteAny = false

                // The JSON array is built by hand: "[" here, each batch's inner elements appended
                // after it, and "]" at the end. Only one batch of sessions is held in memory at a
                // time.
                tmpFile.writeText("[")

                // Fetch in batches ordered by end date, continuing below the last end date of the previous batch
                while (true) {
                    val query = buildBaseQuery(user)
                    if (cutoffDate != null) {
                        // Each page asks for end dates strictly earlier than the last end date of
                        // the previous page.
                        query.whereLessThan("endDate", cutoffDate)
                    }
                    query.setLimit(BATCH_SIZE)

                    val fetched = try {
                        query.find()
                    } catch (e: ParseException) {
                        Log.e(TAG, "Error fetching practice sessions", e)
                        hasQueryError = true
                        break
                    }

                    if (fetched.isEmpty()) {
                        break
                    }

                    val batchData = fetched.map { PracticeTrackingSessionData.fromSession(it) }
                    val batchJson = gson.toJson(batchData).trim()
                    // Stripping the brackets leaves the comma-separated elements so they can be
                    // joined into the single outer array.
                    val batchInner = batchJson.removePrefix("[").removeSuffix("]")

                    if (batchInner.isNotEmpty()) {
                        val chunk = buildString {
                            // A comma goes only before chunks after the first. For example, chunks
                            // "{a},{b}" and "{c}" end up as "[{a},{b},{c}]".
                            if (wroteAny) append(",")
                            append(batchInner)
                        }
                        appendToFile(tmpFile, chunk)
                        wroteAny = true
                        totalCount += fetched.size
                    }

                    // A short batch means the results are exhausted. For example, 2500 sessions
                    // arrive as 1000, 1000 and 500, and the loop stops after the third query. With
                    // exactly 2000 sessions, a third query returns nothing and the empty check
                    // ends the loop.
                    if (fetched.size < BATCH_SIZE) {
                        break
                    }

                    cutoffDate = fetched.lastOrNull()?.endDate
                }

                // On a query error the partial temp file is discarded, and the existing cache and
                // its version stay untouched.
                if (hasQueryError) {
                    tmpFile.delete()
                    return@launch
                }

                appendToFile(tmpFile, "]")

                // Between this delete and the rename there is no cache file, so loads during that
                // gap return null.
                if (file.exists()) {
                    val deleted = file.delete()
                    if (!deleted) {
                        Log.e(TAG, "Failed to delete old cache file")
                    }
                }

                if (!tmpFile.renameTo(file)) {
                    Log.e(TAG, "Failed to rename temp cache file")
                    tmpFile.delete()
                    return@launch
                }

                Log.d(TAG, "Practice sessions cached: $totalCount")
                // The version is recorded only after a complete rebuild, so a failed run keeps the
                // old version and the next backup check rebuilds again.
                setCacheVersion(context, userId)
                notifyCalendarUpdated(context)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to store practice sessions", e)
                // Cleanup errors are swallowed so they cannot replace the failure already logged.
                // The finally block still clears the flag.
                try {
                    val file = getFileForUser(context, userId)
                    val tmpFile = File(file.parentFile, "${file.name}.tmp")
                    if (tmpFile.exists()) {
                        tmpFile.delete()
                    }
                } catch (_: Exception) {
                }
            } finally {
                isStoringSessions.set(false)
            }
        }
    }

    /**
     * Returns null when there is no current user, the user is unregistered, the file is missing or
     * the JSON can't be read. A file holding an empty array gives an empty list.
     */
    fun loadPracticeSessionsFromFile(context: Context): List<PracticeTrackingSessionData>? {
        val user = ParseUserUtils().getCurrentUser() ?: return null
        if (!ParseUtils().isRegistered()) return null
        val userId = user.objectId ?: return null
        val file = getFileForUser(context, userId)
        if (!file.exists()) return null

        return try {
            val json = file.readText()
            val listType = object : TypeToken<List<PracticeTrackingSessionData>>() {}.type
            // Dedup example: for [A(u,1), B(u,2), C(u,1)], reversing gives [C,B,A], distinctBy
            // keeps [C,B], and reversing back gives [B,C].
            val sessions = gson.fromJson<List<PracticeTrackingSessionData>>(json, listType)
            // Keep the last occurrence of each (userId, startDate) pair, preserving order
            val deduped = sessions?.asReversed()
                ?.distinctBy { Pair(it.userId, it.startDateMillis) }
                ?.asReversed()
            Log.d("MC_PRACTICE", "PracticeTrackingLocalStorage.loadPracticeSessionsFromFile count=${deduped?.size ?: 0} file=${file.name}")
            deduped
        } catch (e: Exception) {
            Log.e(TAG, "Failed to read practice sessions cache", e)
            null
        }
    }

    fun getLastStoredPracticeSessionLocally(context: Context): PracticeTrackingSessionData? {
        val sessions = loadPracticeSessionsFromFile(context) ?: return null
        // Sessions without an end date rank lowest through Long.MIN_VALUE. The result is null when
        // the load fails or the list is empty.
        return sessions.maxByOrNull { it.endDateMillis ?: Long.MIN_VALUE }
    }

    fun storePracticeSessionLocally(context: Context, session: PracticeTrackingSession) {
        val user = ParseUserUtils().getCurrentUser() ?: return
        if (!ParseUtils().isRegistered()) return
        // Unlike the full rebuild, this does not check the network, because it only rewrites the
        // local file.
        if (!isStoringSessions.compareAndSet(false, true)) return

        GlobalScope.launch(Dispatchers.IO) {
            try {
                val data = PracticeTrackingSessionData.fromSession(session)
                val existing = loadPracticeSessionsFromFile(context)?.toMutableList() ?: mutableListOf()
                // A match on objectId, or on the same user and start time, replaces the first such
                // entry in place. Any further duplicates are collapsed later by the dedup in
                // loadPracticeSessionsFromFile.
                val existingIndex = existing.indexOfFirst {
                    it.objectId == data.objectId || (it.userId == data.userId && it.startDateMillis == data.startDateMillis)
                }
                if (existingIndex >= 0) {
                    existing[existingIndex] = data
                } else {
                    existing.add(data)
                }

                // The user id is checked only after the list is built; if it is null, nothing is
                // written and the finally block still clears the flag.
                val userId = user.objectId ?: return@launch
                val file = getFileForUser(context, userId)
                if (!file.parentFile.exists()) {
                    file.parentFile.mkdirs()
                }

                val tmpFile = File(file.parentFile, "${file.name}.tmp")
                if (tmpFile.exists()) {
                    tmpFile.delete()
                }

                val json = gson.toJson(existing)
                tmpFile.writeText(json)
                if (file.exists()) {
                    val deleted = file.delete()
                    if (!deleted) {
                        Log.e(TAG, "Failed to delete old cache file")
                    }
                }
                if (!tmpFile.renameTo(file)) {
                    Log.e(TAG, "Failed to rename temp cache file")
                    tmpFile.delete()
                } else {
                    notifyCalendarUpdated(context)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to store practice session locally", e)
            } finally {
                isStoringSessions.set(false)
            }
        }
    }

    fun deletePracticeSessionLocally(context: Context, session: PracticeTrackingSession) {
        val user = ParseUserUtils().getCurrentUser() ?: return
        if (!ParseUtils().isRegistered()) return
        if (!isStoringSessions.compareAndSet(false, true)) return

        GlobalScope.launch(Dispatchers.IO) {
            try {
                val existing = loadPracticeSessionsFromFile(context)?.toMutableList() ?: mutableListOf()
                // Removal matches on objectId only, while the store path also matches on user and
                // start time.
                existing.removeAll { it.objectId == session.getObjectId() }
                val userId = user.objectId ?: return@launch
                val file = getFileForUser(context, userId)
                if (!file.parentFile.exists()) {
                    file.parentFile.mkdirs()
                }

                val tmpFile = File(file.parentFile, "${file.name}.tmp")
                if (tmpFile.exists()) {
                    tmpFile.delete()
                }

                val json = gson.toJson(existing)
                tmpFile.writeText(json)
                if (file.exists()) {
                    val deleted = file.delete()
                    if (!deleted) {
                        Log.e(TAG, "Failed to delete old cache file")
                    }
                }
                if (!tmpFile.renameTo(file)) {
                    Log.e(TAG, "Failed to rename temp cache file")
                    tmpFile.delete()
                } else {
                    notifyCalendarUpdated(context)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to delete practice session locally", e)
            } finally {
                isStoringSessions.set(false)
            }
        }
    }

    /**
     * Both the newest-session check and the cutoff paging depend on this descending endDate order,
     * and the existence filters ensure every returned session has a start and an end date.
     */
    private fun buildBaseQuery(user: ParseUser): ParseQuery<PracticeTrackingSession> {
        val query = ParseQuery.getQuery(PracticeTrackingSession::class.java)
        query.whereEqualTo("user", user)
        query.whereNotEqualTo("isDeleted", true)
        query.whereExists("startDate")
        query.whereExists("endDate")
        query.orderByDescending("endDate")
        return query
    }

    private fun getFileForUser(context: Context, userId: String): File {
        // There is one file per user id in the app's internal files directory, so switching
        // accounts reads a different file.
        return File(context.filesDir, "${FILE_PREFIX}${userId}.json")
    }

    private const val CACHE_VERSION = 2
    private const val CACHE_VERSION_PREFIX = "PracticeSessionsCacheVersion"

    private fun getCacheVersion(context: Context, userId: String): Int {
        // The key is per user, and a missing key reads as 0, which is below CACHE_VERSION.
        return SharedPreferencesUtils.getInt(context, "$CACHE_VERSION_PREFIX$userId", 0)
    }

    private fun setCacheVersion(context: Context, userId: String) {
        SharedPreferencesUtils.setInt(context, "$CACHE_VERSION_PREFIX$userId", CACHE_VERSION)
    }

    private const val BATCH_SIZE = 1000
    /**
     * Public so that receivers elsewhere in the app can register for this action with
     * LocalBroadcastManager.
     */
    const val ACTION_PRACTICE_CALENDAR_UPDATED = "com.fendebex.pulse.ACTION_PRACTICE_CALENDAR_UPDATED"

    private fun appendToFile(file: File, text: String) {
        // Opened in append mode and closed after each chunk, so every batch is added after the
        // text already written.
        FileOutputStream(file, true).use { output ->
            output.write(text.toByteArray(Charsets.UTF_8))
        }
    }

    private fun notifyCalendarUpdated(context: Context) {
        // LocalBroadcastManager delivers this intent only to receivers in this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_PRACTICE_CALENDAR_UPDATED))
    }
}
