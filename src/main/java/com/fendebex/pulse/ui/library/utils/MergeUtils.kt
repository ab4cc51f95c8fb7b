/*
 * Synchronises the signed-in user's standard library between the Parse local datastore and the
 * cloud, and adds helpers that recover, count and copy library records. sync wraps merge between a
 * live-query unsubscribe and a resubscribe. merge runs mergeRecords for SongSection, then Song,
 * uploads setlist covers, then runs mergeRecords for Setlist, and finally calls actions. Each
 * mergeRecords pass fills four queues held on this singleton, and actions then pins, saves, unpins
 * and deletes them together. merge clears the queues only when it starts, so they hold the work of
 * the current run. Each step starts the next from inside a Parse background callback.
 */
package com.fendebex.pulse.ui.library.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.coroutineScope
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.parse.toParseFile
import com.fendebex.commons.util.DispatchGroup
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.convertJpegToByteArrayWidthLimitSize
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.library.data.Library
import com.fendebex.pulse.ui.library.data.LibraryRecord
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utils.LibraryHelper
import com.fendebex.pulse.utils.LiveQueryManager
import com.fendebex.pulse.utils.MergeInfor
import com.fendebex.pulse.utils.RevertUtils
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.launch

object MergeUtils {

    /**
     * Log tag shared by every SbLog call in this object that passes a tag.
     */
    private val TAG: String = MergeUtils::class.java.simpleName
    /**
     * Switch for showDebugToast; while it is false, every debug toast call does nothing.
     */
    private const val DEBUG_SYNC_TOASTS = false

    /**
     * Many callers reach this from Parse background callbacks, so the toast is posted to the main
     * looper instead of being shown on the calling thread. A null context also skips the toast.
     */
    private fun showDebugToast(context: Context?, message: String) {
        if (DEBUG_SYNC_TOASTS && context != null) {
            Handler(Looper.getMainLooper()).post {
                Toast
                    .makeText(
                        context,
                        "SYNC DEBUG: $message",
                        Toast.LENGTH_LONG
                    ).show()
            }
        }
    }

    /**
     * Records that actions saves to the cloud. mergeRecords adds all local records of each class
     * here, then takes out the ones it queues for unpin or delete. actions also adds the standard
     * library.
     */
    private val recordsToSave = ArrayList<LibraryRecord>()
    /**
     * Cloud records that actions pins into the local datastore, plus the standard library that
     * actions adds.
     */
    private val recordsToPin = ArrayList<LibraryRecord>()
    /**
     * Local records flagged deletedLocally that still exist in the cloud, so actions deletes them
     * there.
     */
    private val recordsToDelete = ArrayList<LibraryRecord>()
    /**
     * Local records that were saved to the cloud before (they have an objectId) but no longer
     * appear in the cloud result. actions unpins them from the local datastore.
     */
    private val recordsToUnpin = ArrayList<LibraryRecord>()

    /**
     * Progress value passed to sync and merge completions on failure. completedProgress is passed
     * only when merge reached actions.
     */
    const val incompleteProgress = 0.0f
    const val completedProgress = 1.0f

    /**
     * Per-class ceiling on local record count. If mergeRecords finds more than this many local
     * records of a class, it aborts the merge with "Too many records".
     */
    const val maxNumberOfRecordsToMerge = 1000
    /**
     * Row limit set on every list query in this object, both cloud and local.
     */
    const val queryLimit = 10000

    /**
     * Entry point for a full sync. The completion receives a progress value, a success flag and an
     * error. It is called once on each path, after the merge and the cloud recovery step on
     * success. On failure it is called right away, while recovery keeps running in the background.
     */
    fun sync(context: Activity?, completion: (Float, Boolean, Error?) -> Unit) {

        // Unregistered users and a disabled cloud sync both end here, before any query runs and
        // before the live query is touched.
        val disableLibraryCloudSync = Utils.disableLibraryCloudSync
        if (!ParseUtilities.isRegistered() || disableLibraryCloudSync) {
            completion(incompleteProgress, false, Error("Impossible to push without a registered user"))
            return
        }

        // Start time, used only to log the sync duration in whole seconds.
        val date = Date()
        // The standard library id is logged before validation, after validation and after the
        // merge, so the logs show whether a step switched the standard library.
        val stdLibraryIdBefore = Library().standardLibrary.uniqueId
        SbLog.log(TAG, "sync() - starting sync, standardLibraryId(before)=$stdLibraryIdBefore")
        showDebugToast(context, "Starting sync...")

        // Unsubscribe live query
        LiveQueryManager.unsubscribe()

        // Validate standard library
        MigrationUtil.validateStandardLibrary { success, error ->
            val stdLibraryIdAfterValidate = Library().standardLibrary.uniqueId
            // Merge runs only when validation reports success with no error. Otherwise the live
            // query is resubscribed and the validation error is passed on.
            SbLog.log(TAG, "sync() - after validateStandardLibrary, standardLibraryId=$stdLibraryIdAfterValidate, success=$success, error=$error")
            if (success && error == null) {

                // Merge
                merge { progress, mergeSuccess, mergeError ->
                    val duration = (Date().time - date.time) / 1000
                    // Integer division gives whole seconds: a run of 2,750 ms logs as 2.
                    val stdLibraryIdAfterMerge = Library().standardLibrary.uniqueId
                    // Logs the standard library id after the merge, which can differ from the
                    // earlier values.
                    SbLog.log(TAG, "sync() - after merge, standardLibraryId=$stdLibraryIdAfterMerge, progress=$progress, success=$mergeSuccess, error=$mergeError, duration=${duration}s")

                    // Subscribe live query
                    LiveQueryManager.subscribe(context)

                    // Message logged without a tag, apart from the tagged log above.
                    val msg = "Merge has finished after: $duration seconds ⏱"
                    SbLog.log(msg)

                    // Success requires all three: a success flag, a progress equal to
                    // completedProgress, and no error. actions reports success as true even when a
                    // Parse call failed, so the error check is what catches those failures.
                    if (mergeSuccess && progress == completedProgress && mergeError == null) {
                        // Debug toast, shown only while DEBUG_SYNC_TOASTS is true.
                        showDebugToast(context, "Sync completed successfully")
                        // Recover any songs that might be missing from cloud
                        recoverMissingSongsFromCloud(context) { recovered ->
                            if (recovered) {
                                // Recovery result is only logged here. The sync completion reports
                                // success whether or not songs were recovered.
                                SbLog.log(TAG, "sync() - recovered missing songs from cloud")
                                // Debug toast for a recovery that found songs.
                                showDebugToast(context, "Recovered songs from cloud")
                            }
                            // Called only after recovery finishes, so callers see the recovered
                            // songs already pinned.
                            completion(completedProgress, true, mergeError)
                        }
                    } else {
                        // Even if merge failed, try to recover from cloud
                        recoverMissingSongsFromCloud(context) { recovered ->
                            if (recovered) {
                                // On this path the recovery result is only logged, because the
                                // sync completion below has already run by then.
                                SbLog.log(TAG, "sync() - recovered missing songs after sync failure")
                            }
                        }
                        // The launch in the activity's lifecycle scope hides the loading indicator
                        // from a coroutine tied to the activity, instead of on the background
                        // thread this callback runs on.
                        if (context is MainActivity) {
                            context.lifecycle.coroutineScope.launch {
                                context.showLoading(false)
                            }
                        }
                        // The merge error is replaced by a generic error, so callers never see
                        // which class or step failed.
                        completion(incompleteProgress, false, Error("Impossible to save all records"))
                    }
                }
            } else {
                // The live query was unsubscribed before validation, so it is subscribed again
                // here when validation fails.
                LiveQueryManager.subscribe(context)
                // Passes the validation error as it is, and it may be null when success is false.
                completion(incompleteProgress, false, error)
            }
        }
    }

    /**
     * Recovers songs and sections from the cloud that exist there but not locally.
     */
    fun recoverMissingSongsFromCloud(context: Context?, completion: ((Boolean) -> Unit)? = null) {
        // Without a registered user there is no cloud to compare against, so the completion gets
        // false right away.
        if (!ParseUtilities.isRegistered()) {
            SbLog.log(TAG, "recoverMissingSongsFromCloud() - user not registered, skip")
            // The completion is optional, so each exit path calls it with the safe-call operator.
            completion?.invoke(false)
            return
        }

        // Both counts below filter on this id, so a missing id would compare unrelated sets.
        val standardLibraryId = Library().standardLibrary.uniqueId
        // A null or empty id ends the recovery with false before any query runs.
        if (standardLibraryId.isNullOrEmpty()) {
            SbLog.log(TAG, "recoverMissingSongsFromCloud() - standard library has no uniqueId")
            completion?.invoke(false)
            return
        }

        // Check local count first
        val localSongsQuery = ParseQuery.getQuery(Song::class.java)
        // The local count reads only the device's pinned datastore.
        localSongsQuery.fromLocalDatastore()
        // Only songs of the standard library are counted.
        localSongsQuery.whereEqualTo("libraryId", standardLibraryId)
        // Songs flagged deletedLocally are left out of the local count, and the cloud count below
        // uses the same flag, so the two counts compare the same kind of songs.
        localSongsQuery.whereEqualTo("deletedLocally", false)

        // The local count runs first, and the cloud count starts only inside its callback, so both
        // counts exist when they are compared.
        localSongsQuery.countInBackground { localCount, localErr ->
            if (localErr != null) {
                // A failed local count ends the recovery with false.
                SbLog.log(TAG, "recoverMissingSongsFromCloud() - error counting local songs: $localErr")
                completion?.invoke(false)
                return@countInBackground
            }

            // Check cloud count
            val cloudSongsQuery = ParseQuery.getQuery(Song::class.java)
            // Same filters as the local count, but without fromLocalDatastore, so this count runs
            // on the server.
            cloudSongsQuery.whereEqualTo("libraryId", standardLibraryId)
            // Matches the local count's deletedLocally filter.
            cloudSongsQuery.whereEqualTo("deletedLocally", false)

            // Runs only after the local count succeeded.
            cloudSongsQuery.countInBackground { cloudCount, cloudErr ->
                if (cloudErr != null) {
                    // A failed cloud count ends the recovery with false.
                    SbLog.log(TAG, "recoverMissingSongsFromCloud() - error counting cloud songs: $cloudErr")
                    completion?.invoke(false)
                    return@countInBackground
                }

                // Logs both counts for the library id before they are compared.
                SbLog.log(TAG, "recoverMissingSongsFromCloud() - libraryId=$standardLibraryId, local=$localCount, cloud=$cloudCount")

                // Recovery starts only when the cloud has more songs than the device. For example,
                // local 8 and cloud 10 give missingCount 2. Local 10 and cloud 8 fetch nothing and
                // report false.
                if (cloudCount > localCount && cloudCount > 0) {
                    // missingCount is only used in logs and toasts. The fetch below pins every
                    // record of each class up to queryLimit, not just the missing ones.
                    val missingCount = cloudCount - localCount
                    // The message reports the count difference, not a list of songs.
                    SbLog.log(TAG, "recoverMissingSongsFromCloud() - Found $missingCount missing songs, fetching from cloud...")
                    // Debug toast shown before the fetch starts.
                    showDebugToast(context, "Found $missingCount missing songs, restoring...")

                    // Fetch all records from cloud
                    fetchRecordCloud(Song::class.java, standardLibraryId) {
                        // Song, SongSection and Setlist are fetched one after another, each
                        // starting in the previous one's completion.
                        fetchRecordCloud(SongSection::class.java, standardLibraryId) {
                            // Setlist is the last fetch, and its completion ends the recovery.
                            fetchRecordCloud(Setlist::class.java, standardLibraryId) {
                                // Logged once all three fetches have completed.
                                SbLog.log(TAG, "recoverMissingSongsFromCloud() - Successfully fetched $missingCount songs from cloud")
                                // Debug toast for a finished recovery.
                                showDebugToast(context, "Restored $missingCount songs!")
                                // Refresh the library view
                                if (context is MainActivity) {
                                    context.lifecycle.coroutineScope.launch {
                                        // Refreshes the library screen inside the activity's
                                        // lifecycle scope, so it runs only while that scope is
                                        // alive.
                                        context.refreshLibraryMainView()
                                    }
                                }
                                // true tells sync that songs were recovered.
                                completion?.invoke(true)
                            }
                        }
                    }
                } else {
                    // Covers equal counts and a device that holds more songs than the cloud.
                    SbLog.log(TAG, "recoverMissingSongsFromCloud() - No missing songs (local=$localCount, cloud=$cloudCount)")
                    // No fetch runs, and the completion gets false.
                    completion?.invoke(false)
                }
            }
        }
    }

    /**
     * Runs the merge chain in a fixed order: SongSection, Song, setlist cover upload, Setlist,
     * then actions. Each step runs only if the one before it reported no error. The first error
     * skips the rest and reaches the completion with incompleteProgress.
     */
    fun merge(completion: (Float, Boolean, Error?) -> Unit) {
        // The four queues are shared singleton state, so they are emptied here before the
        // mergeRecords passes append to them.
        recordsToSave.clear()
        recordsToUnpin.clear()
        recordsToPin.clear()
        recordsToDelete.clear()

        // Registration is checked again here because merge is public and can be called without
        // sync.
        if (ParseUtilities.isRegistered()) {
            // Each pass only queues work. Nothing is pinned, saved, unpinned or deleted until
            // actions runs at the end.
            mergeRecords(SongSection::class.java) { success, error ->
                if (error == null) {
                    // The inner lambdas reuse the names success and error, so each nested error
                    // refers to its own step.
                    mergeRecords(Song::class.java) { success, error ->
                        if (error == null) {
                            // Upload the local cover images of the setlists
                            saveSetlistCoverFiles {
                                // Then merge the setlists
                                mergeRecords(Setlist::class.java) { success, error ->
                                    if (error == null) {
                                        // actions' own success flag and error pass through
                                        // unchanged, together with completedProgress.
                                        actions { success, error ->
                                            completion(completedProgress, success, error)
                                        }
                                    } else {
                                        // Setlist merge failed after the earlier passes had
                                        // already queued their work. That work is dropped because
                                        // actions does not run.
                                        completion(incompleteProgress, false, error)
                                    }
                                }
                            }
                        } else {
                            // Song merge failed, so the cover upload and the Setlist pass are
                            // skipped.
                            completion(incompleteProgress, false, error)
                        }
                    }
                } else {
                    // SongSection merge failed, so no later step runs.
                    completion(incompleteProgress, false, error)
                }
            }
        } else {
            // Unregistered callers get this error without any query running.
            completion(incompleteProgress, false, Error("You must be logged in"))
        }
    }

    /**
     * Compares the cloud and local records of one class in the standard library and fills the
     * shared queues. Cloud records go to recordsToPin and local records to recordsToSave. Synced
     * local records missing from the cloud go to recordsToUnpin, and locally deleted records still
     * in the cloud go to recordsToDelete. It reports false on a query error or when there are too
     * many local records.
     */
    fun <T : ParseObject> mergeRecords(className: Class<T>, completion: (Boolean, Error?) -> Unit) {
        // This query has no fromLocalDatastore, so it reads the server.
        val query = ParseQuery.getQuery(className)
        // Standard library uniqueId read when the query is built.
        query?.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
        // Includes each record's coverFile pointer in the cloud result.
        query?.include("coverFile")
        // Uses the shared queryLimit.
        query?.limit = queryLimit
        // The cloud query runs first, and the local query starts inside its callback, so both
        // result sets are available for the comparison.
        query?.findInBackground { parseRecords, queryError ->
            if (queryError == null) {
                // If the result is not an ArrayList, it is replaced by an empty list, and the pass
                // then continues as if the cloud had no records.
                val parseRecords = (parseRecords as? ArrayList<LibraryRecord>) ?: arrayListOf()

                // Cloud records of the current user; libraries owned by someone else are skipped
                val currentUser = ParseUtilities.getCurrentUser()
                // Records of other classes all pass. A Library record passes only when its owner
                // matches the current user's objectId or has no owner.
                val cloudRecords = parseRecords.filter { parseRecord ->
                    if (parseRecord is Library) {
                        parseRecord.owner?.objectId == currentUser?.objectId || parseRecord.owner == null
                    } else {
                        true
                    }
                }
                // Membership in this id list decides both the unpin and the delete filters below.
                // Cloud records without a uniqueId are left out.
                val cloudRecordsIds = cloudRecords.mapNotNull { it.uniqueId }

                // The cloud returned records but none of them passed the filter: treat the result as suspicious
                val cloudQueryWasEmpty = cloudRecords.isEmpty() && parseRecords.size > 0

                // Pin cloud records
                if (cloudRecords.isNotEmpty()) {
                    // Cloud records are queued for pinning whether or not the local query below
                    // succeeds.
                    recordsToPin.addAll(cloudRecords)
                }

                // The local query comes from LibraryHelper for the same class, filtered to the
                // same library id and limit.
                val localQuery = LibraryHelper.createQueryForDataSource(className)
                // Uses the same standard library id as the cloud query.
                localQuery?.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
                // Uses the shared queryLimit.
                localQuery?.limit = queryLimit
                // Runs only after the cloud query succeeded.
                localQuery?.findInBackground { localRecords, localQueryError ->
                    if (localQueryError == null) {
                        localRecords?.let {
                            // For example, 1,001 local songs abort the whole merge with "Too many
                            // records", and nothing queued so far is acted on.
                            if (localRecords.size > maxNumberOfRecordsToMerge) {
                                // Only logs a message and shows nothing on screen.
                                exceededNumberOfRecordsNotification()
                                // The completion gets false and the "Too many records" error.
                                completion(false, Error("Too many records"))
                            } else {
                                // Unchecked cast, since the callback gives a list typed by
                                // className.
                                val localLibraryRecords = localRecords as List<LibraryRecord>
                                // Local records are queued for saving back to the cloud in
                                // actions(); those queued below for unpin or delete are taken out
                                // of the save queue again.
                                recordsToSave.addAll(localLibraryRecords)
                                // Hands the local records to RevertUtils, according to their
                                // class, before the queues are computed.
                                restoreIfNeeded(className as Class<LibraryRecord>, localLibraryRecords)

                                // Unpin local records that were synced before but are no longer in the cloud,
                                // unless the cloud result is suspicious
                                val recordsToUnpinForRecord = if (cloudQueryWasEmpty) {
                                    // Logged when the suspicious-result guard skips unpinning for
                                    // this class.
                                    SbLog.log(TAG, "mergeRecords() - SAFETY: Cloud query suspicious (empty but expected records), skipping unpin for ${className.simpleName}")
                                    // The toast count is the class's local record count, not a
                                    // count of records chosen for unpinning.
                                    showDebugToast(CommonAppContext.context, "SAFETY: Prevented deletion of ${localRecords.size} ${className.simpleName} records")
                                    // No records of this class are queued for unpinning.
                                    emptyList()
                                } else {
                                    // Example: local A (objectId set, uniqueId 1) and B (no
                                    // objectId, uniqueId 2) against cloud ids [3] unpin A only. B
                                    // was never saved, so it stays in the save queue.
                                    localLibraryRecords.filter {
                                        it.objectId != null &&
                                        !cloudRecordsIds.contains(it.uniqueId)
                                    }
                                }

                                // Delete records that were deleted locally and still exist in the cloud
                                val recordsToDeleteForRecord = if (cloudQueryWasEmpty) {
                                    // The same guard also skips deletes for this class.
                                    SbLog.log(TAG, "mergeRecords() - SAFETY: Cloud query suspicious, skipping delete for ${className.simpleName}")
                                    // No records of this class are queued for deletion.
                                    emptyList()
                                } else {
                                    // Example: a local record with deletedLocally set and uniqueId
                                    // 5 is queued for a cloud delete only while cloud ids include
                                    // 5. If the cloud no longer has it, it stays in the save
                                    // queue.
                                    localLibraryRecords.filter {
                                        it.deletedLocally &&
                                        cloudRecordsIds.contains(it.uniqueId)
                                    }
                                }

                                // Logs per-class counts, so a sync log shows how many records each
                                // queue gained.
                                SbLog.log(
                                    TAG,
                                    "mergeRecords() - ${className.simpleName}: local=${localRecords.size}, cloud=${cloudRecords.size}, " +
                                    "unpin=${recordsToUnpinForRecord.size}, delete=${recordsToDeleteForRecord.size}, " +
                                    "libraryId=${Library().standardLibrary.uniqueId}"
                                )

                                // Records queued for unpinning leave the save queue, so actions
                                // does not save them back to the cloud.
                                if (recordsToUnpinForRecord.isNotEmpty()) {
                                    recordsToUnpin.addAll(recordsToUnpinForRecord)
                                    // Removes them from the save queue.
                                    recordsToSave.removeAll(recordsToUnpinForRecord)
                                }
                                // Records queued for a cloud delete also leave the save queue.
                                if (recordsToDeleteForRecord.isNotEmpty()) {
                                    recordsToDelete.addAll(recordsToDeleteForRecord)
                                    // Removes them from the save queue.
                                    recordsToSave.removeAll(recordsToDeleteForRecord)
                                }
                                // Reports success once the queues are filled. No Parse writes have
                                // happened yet.
                                completion(true, null)
                            }
                        }
                    } else {
                        // A failed local query ends the pass with its error.
                        completion(false, Error(localQueryError))
                    }
                }
            } else {
                // A failed cloud query ends the pass before the local query runs.
                SbLog.log(TAG, "mergeRecords() - ERROR: Cloud query failed for ${className.simpleName}: ${queryError.message}")
                // The cloud error reaches merge, which stops the chain.
                completion(false, Error(queryError))
            }
        }
    }

    /**
     * Copies the records into a mutable ArrayList and passes it to
     * RevertUtils.restoreDirtyIfNeeded with the element type that matches className. Any other
     * class falls through the when and nothing happens.
     */
    fun <T : LibraryRecord> restoreIfNeeded(className: Class<T>, records: List<T>) {
        // The copy gives RevertUtils the ArrayList type its overloads take, without changing the
        // caller's list.
        val recordsList = ArrayList<LibraryRecord>(records)
        when (className) {
            // SongSection records go to the SongSection overload.
            SongSection::class.java -> {
                RevertUtils.restoreDirtyIfNeeded(recordsList as ArrayList<SongSection>)
            }
            // Song records go to the Song overload.
            Song::class.java -> {
                RevertUtils.restoreDirtyIfNeeded(recordsList as ArrayList<Song>)
            }
            // Setlist records go to the Setlist overload.
            Setlist::class.java -> {
                RevertUtils.restoreDirtyIfNeeded(recordsList as ArrayList<Setlist>)
            }
        }
    }

    /**
     * Applies the queued work as four parallel Parse calls tracked by a DispatchGroup. notify
     * passes true and allError to the completion once every call that entered has left. allError
     * is overwritten by each failing call, so the last error reported wins.
     */
    fun actions(completion: (Boolean, Error?) -> Unit) {

        // The standard library gets a fresh syncedAt and joins both the pin and the save queues.
        // An exception here is only logged, and the queues are still acted on.
        try {
            val standardLibrary = Library().standardLibrary
            standardLibrary.syncedAt = Date()
            // Queues the standard library for pinning.
            recordsToPin.add(standardLibrary)
            // Queues the standard library for saving with its new syncedAt.
            recordsToSave.add(standardLibrary)
            // Logs the library id whose syncedAt was updated.
            SbLog.log(TAG, "actions() - updated syncedAt for library ${standardLibrary.uniqueId}")
        } catch (e: Exception) {
            // The exception is logged, and actions continues with the queues as they are.
            SbLog.log(e)
        }

        // Each call below enters the group before it starts and leaves in its callback. notify at
        // the end fires when all have left, and right away when no queue had work.
        val dispatchGroup = DispatchGroup()
        // Written from the Parse callbacks, and read only when notify runs.
        var allError: Error? = null

        // Empty queues are skipped without entering the group.
        if (recordsToPin.isNotEmpty()) {
            // Enters before the pin starts and leaves in its callback.
            dispatchGroup.enter()
            // Pins recordsToPin into the local datastore.
            ParseObject.pinAllInBackground(recordsToPin) { error ->
                if (error != null) {
                    // A pin error becomes allError unless a later failing call overwrites it.
                    allError = Error(error)
                }
                // Leaves the group whether or not the pin failed.
                dispatchGroup.leave()
            }
        }

        // Saves are skipped when the queue is empty.
        if (recordsToSave.isNotEmpty()) {
            // Enters before the save starts and leaves in its callback.
            dispatchGroup.enter()
            // Saves recordsToSave, including the standard library added above.
            ParseObject.saveAllInBackground(recordsToSave) { error ->
                if (error != null) {
                    // A save error becomes allError unless a later failing call overwrites it.
                    allError = Error(error)
                }
                // Leaves the group whether or not the save failed.
                dispatchGroup.leave()
            }
        }

        // Refuse to unpin too many records at once
        if (recordsToUnpin.isNotEmpty()) {
            // The type name in the log is taken from the first queued record only, and the queue
            // can mix classes from all three passes.
            val count = recordsToUnpin.size
            // firstOrNull gives null for an empty queue.
            val firstRecord = recordsToUnpin.firstOrNull()
            // Falls back to "Unknown" when there is no first record.
            val className = firstRecord?.javaClass?.simpleName ?: "Unknown"
            // Logs the count and type before the size check.
            SbLog.log(TAG, "actions() - About to unpin $count records of type $className")
            
            // More than 50 queued unpins across all classes stops the unpin and ends actions. For
            // example, 51 unpins give false with the safety error.
            val maxSafeUnpinLimit = 50
            // The check counts the whole queue, across all three classes.
            if (count > maxSafeUnpinLimit) {
                // Logged when the unpin is refused.
                SbLog.log(TAG, "actions() - SAFETY: Aborting unpin - too many records ($count)")
                // Debug toast for the refused unpin.
                showDebugToast(CommonAppContext.context, "SAFETY: Prevented unpinning $count records")
                // Reported before notify is registered. The pin and save calls started above are
                // already running and are not waited for.
                completion(false, Error("Safety check: too many records to unpin"))
                // Returning here means neither the unpin nor the delete call below starts.
                return
            }
            
            // Enters before the unpin starts and leaves in its callback.
            dispatchGroup.enter()
            // Unpins recordsToUnpin from the local datastore.
            ParseObject.unpinAllInBackground(recordsToUnpin) { error ->
                if (error != null) {
                    // An unpin error becomes allError unless a later failing call overwrites it.
                    allError = Error(error)
                    // Logs the unpin error message.
                    SbLog.log(TAG, "actions() - ERROR unpinning: ${error.message}")
                } else {
                    // Logs the number of records unpinned.
                    SbLog.log(TAG, "actions() - Successfully unpinned $count records")
                }
                // Leaves the group whether or not the unpin failed.
                dispatchGroup.leave()
            }
        }

        // Runs only when the unpin step did not return early.
        if (recordsToDelete.isNotEmpty()) {
            // Enters before the delete starts and leaves in its callback.
            dispatchGroup.enter()
            // Deletes the locally deleted records that still exist in the cloud.
            ParseObject.deleteAllInBackground(recordsToDelete) { error ->
                if (error != null) {
                    // A delete error becomes allError unless a later failing call overwrites it.
                    allError = Error(error)
                }
                // Leaves the group whether or not the delete failed.
                dispatchGroup.leave()
            }
        }

        // The success flag is always true here. Callers detect failure through allError being
        // non-null.
        dispatchGroup.notify { completion(true, allError) }
    }

    /**
     * Writes the limit message to the log only. Nothing is shown to the user.
     */
    fun exceededNumberOfRecordsNotification() {
        // The first SbLog argument here is a title string, not the object's TAG.
        SbLog.log("Too many records", "You have exceeded the maximum number of records allowed to perform a Sync. Please remove some records and try again")
    }

    /**
     * Same as the three-argument overload, with no completion.
     */
    fun <T : LibraryRecord> fetchRecordCloud(className: Class<T>, libraryId: String) {
        // Passes null as the completion.
        fetchRecordCloud(className, libraryId, null)
    }

    /**
     * Pins every cloud record of the class with the given libraryId, up to queryLimit. The
     * completion runs after the pin finishes, or at once when the query result is null. A query
     * error is not passed on, so callers chaining fetches continue either way.
     */
    fun <T : LibraryRecord> fetchRecordCloud(className: Class<T>, libraryId: String, completion: (() -> Unit)?) {
        // This query has no fromLocalDatastore, so it reads the server.
        val query = ParseQuery.getQuery(className)
        // Filters on the libraryId passed in, not on the standard library.
        query?.whereEqualTo("libraryId", libraryId)
        // Uses the shared queryLimit.
        query?.limit = queryLimit
        // The result list is cast to the element type before pinning.
        query?.findInBackground { parseRecords, error ->
            (parseRecords as ArrayList<T>?)?.let {
                // The pin runs in the background and completion runs once it finishes, so
                // completion sees the records already pinned.
                ParseObject.pinAllInBackground(it) { completion?.invoke() }
            } ?: completion?.invoke()
        }
    }

    /**
     * Fills the shared MergeInfor object with the given limits and the current local totals, then
     * returns it. A plus entitlement sets both merge flags and returns before any count. Otherwise
     * every count is a synchronous local-datastore count, so the calling thread waits for all
     * four.
     */
    fun getMergeLimitInfor(mSongLimit: Int, mSetlistLimit: Int): MergeInfor {
        // Properties in this block write straight into the MergeInfor singleton.
        with(MergeInfor) {
            // The limits are stored before the entitlement check, so they are set on every path.
            setlistLimit = mSetlistLimit
            // Stores the song limit.
            songLimit = mSongLimit
            // With the entitlement, setlistTotal and songTotal keep whatever values an earlier
            // call left.
            if (PaywallSubscriptionManager.hasPlusEntitlement) {
                // Both flags are set to true without counting.
                isMergeSetlist = true
                // Marks songs as mergeable.
                isMergeSong = true
                // Returns the singleton early.
                return this
            }

            // The private library id comes from shared preferences under "kPrivateLibraryId".
            val context = App.instance().applicationContext
            // The two queries below that filter on this id count the private library's records.
            val kPrivateLibraryId = SharedPreferencesUtils.getString(context, "kPrivateLibraryId")

            // Counts the standard library's setlists that are not flagged deletedLocally.
            val mSetlistsParseQuery = ParseQuery.getQuery(Setlist::class.java)
            mSetlistsParseQuery?.let { query ->
                query.fromLocalDatastore()
                // Leaves out setlists flagged deletedLocally.
                query.whereEqualTo("deletedLocally", false)
                // Restricts the count to the standard library.
                query.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
            }
            // A null query counts as 0.
            val setlistStandardCount = mSetlistsParseQuery?.count() ?: 0

            // Counts the private library's setlists with the same deletedLocally filter.
            val mPersonalSetlistsParseQuery = ParseQuery.getQuery(Setlist::class.java)
            mPersonalSetlistsParseQuery?.let { query ->
                query.fromLocalDatastore()
                query.whereEqualTo("deletedLocally", false)
                // Restricts the count to the private library id.
                query.whereEqualTo("libraryId", kPrivateLibraryId)
            }
            // A null query counts as 0.
            val _setlistsTotal2 = mPersonalSetlistsParseQuery?.count() ?: 0
            // Example: 3 standard and 2 private setlists give 5. With a limit of 5, isMergeSetlist
            // becomes true, since the check below uses <=.
            setlistTotal = setlistStandardCount + _setlistsTotal2

            // Counts the standard library's songs that are not flagged deletedLocally.
            val mSongsParseQuery = ParseQuery.getQuery(Song::class.java)
            mSongsParseQuery?.let { query ->
                query.fromLocalDatastore()
                query.whereEqualTo("deletedLocally", false)
                // Restricts the count to the standard library.
                query.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
            }

            // A null query counts as 0.
            val songStandardCount = mSongsParseQuery?.count() ?: 0

            // Counts the private library's songs with the same deletedLocally filter.
            val mPersonalSongsParseQuery = ParseQuery.getQuery(Song::class.java)
            mPersonalSongsParseQuery?.let { query ->
                query.fromLocalDatastore()
                query.whereEqualTo("deletedLocally", false)
                // Restricts the count to the private library id.
                query.whereEqualTo("libraryId", kPrivateLibraryId)
            }

            // A null query counts as 0.
            val songTotal2 = mPersonalSongsParseQuery?.count() ?: 0
            // Song total across both libraries.
            songTotal = songStandardCount + songTotal2

            // The flags are only ever set to true here. When a total is over its limit, the flag
            // keeps the value left from an earlier call on the singleton.
            if (MergeInfor.setlistTotal <= mSetlistLimit)
                isMergeSetlist = true
            // Same rule for songs: a total at or under the limit sets isMergeSong.
            if (MergeInfor.songTotal <= mSongLimit)
                isMergeSong = true
        }

        // Returns the singleton itself, so every caller sees the same object.
        return MergeInfor
    }

    /**
     * Copies the private library's local sections, then songs, then setlists into new objects that
     * belong to the standard library, and pins each batch. A batch starts only after the previous
     * pin succeeded. The first failure reaches the completion. The private records themselves are
     * left in place.
     */
    fun mergeInstallAndPersonalLibrary(completion: (Boolean, Error?) -> Unit) {
        // The private library id is read once and used by all three queries.
        val kPrivateLibraryId = SharedPreferencesUtils.getString(App.instance().applicationContext, "kPrivateLibraryId")

        // Sections are copied first, then songs, then setlists, each stage starting from the
        // previous pin's callback.
        val mSectionsParseQuery = ParseQuery.getQuery(SongSection::class.java)
        mSectionsParseQuery?.let { query ->
            query.fromLocalDatastore()
            // Reads only the private library.
            query.whereEqualTo("libraryId", kPrivateLibraryId)
            // Records flagged deletedLocally are not copied.
            query.whereEqualTo("deletedLocally", false)
            // Uses the shared queryLimit.
            query.limit = queryLimit
        }

        // Section copy starts once the local query returns.
        mSectionsParseQuery?.findInBackground { parseRecords, error ->
            if (error == null) {
                // A null result skips the whole chain, and the completion is not called.
                parseRecords?.let {
                    val arr = ArrayList<SongSection>()
                    for (sectionThisLibraryId in it) {
                        // Each copy is a fresh object from initObject. Only the fields set below
                        // carry over.
                        val section = SongSection().initObject()

                        // The copy is assigned to the standard library.
                        section.libraryId = Library().standardLibrary.uniqueId
                        // The copy keeps the source uniqueId.
                        section.uniqueId = sectionThisLibraryId.uniqueId
                        // Timing values are copied only when bpm, numerator and denominator are
                        // all present. Otherwise the copy keeps what initObject gave it. The
                        // accents and subdivisions conversions are non-null-asserted.
                        if (sectionThisLibraryId.bpm != null && sectionThisLibraryId.numerator != null && sectionThisLibraryId.denominator != null) {
                            section.setValues(
                                sectionThisLibraryId.bpm!!,
                                sectionThisLibraryId.numerator!!,
                                sectionThisLibraryId.denominator!!,
                                Utils.convertArray(sectionThisLibraryId.accents)!!,
                                Utils.convertArray(sectionThisLibraryId.subdivisions)!!
                            )
                        }

                        // Sections without timing values are still added.
                        arr.add(section)
                    }

                    // Song copying waits until the section pin succeeds.
                    ParseObject.pinAllInBackground(arr) { error ->
                        if (error == null) {
                            val mSongsParseQuery = ParseQuery.getQuery(Song::class.java)
                            mSongsParseQuery?.let { query ->
                                query.fromLocalDatastore()
                                // Reads only the private library's songs.
                                query.whereEqualTo("libraryId", kPrivateLibraryId)
                                // Records flagged deletedLocally are not copied.
                                query.whereEqualTo("deletedLocally", false)
                                // Uses the shared queryLimit.
                                query.limit = queryLimit
                            }

                            // Song copy starts once the section pin succeeded.
                            mSongsParseQuery?.findInBackground { parseRecords, error ->
                                if (error == null) {
                                    // A null result skips the rest of the chain, and the
                                    // completion is not called.
                                    parseRecords?.let {
                                        val arr = ArrayList<Song>()
                                        for (songRecord in it) {
                                            // Each song copy starts from initObject.
                                            val song = Song().initObject()

                                            // Copies the name, section ids and uniqueId, and
                                            // points the copy at the standard library.
                                            // songSectionIds keep pointing at the uniqueIds copied
                                            // above.
                                            song.name = songRecord.name
                                            // The copy is assigned to the standard library.
                                            song.libraryId = Library().standardLibrary.uniqueId
                                            // Section ids carry over unchanged.
                                            song.songSectionIds = songRecord.songSectionIds
                                            // The copy keeps the source uniqueId.
                                            song.uniqueId = songRecord.uniqueId
                                            // Adds the copy to the batch pinned below.
                                            arr.add(song)
                                        }

                                        // Setlist copying waits until the song pin succeeds.
                                        ParseObject.pinAllInBackground(arr) { error ->
                                            if (error == null) {
                                                val mSetlistsParseQuery = ParseQuery.getQuery(Setlist::class.java)
                                                mSetlistsParseQuery?.let { query ->
                                                    query.fromLocalDatastore()
                                                    // Reads only the private library's setlists.
                                                    query.whereEqualTo("libraryId", kPrivateLibraryId)
                                                    // Records flagged deletedLocally are not copied.
                                                    query.whereEqualTo("deletedLocally", false)
                                                    // Uses the shared queryLimit.
                                                    query.limit = queryLimit
                                                }

                                                // Setlist copy starts once the song pin succeeded.
                                                mSetlistsParseQuery?.findInBackground { parseRecords, error ->
                                                    if (error == null) {
                                                        // A null result ends the chain without calling the
                                                        // completion.
                                                        parseRecords?.let {
                                                            val arr = ArrayList<Setlist>()
                                                            for (setlistRecord in it) {
                                                                // Setlists are built through the constructor from
                                                                // name, cover file and local cover bitmap. No
                                                                // uniqueId is copied for them here, unlike sections
                                                                // and songs.
                                                                val name = setlistRecord.name
                                                                val coverFileRecord = setlistRecord.coverFile
                                                                // The local cover bitmap is read with the
                                                                // application context.
                                                                val bitmap = setlistRecord.getLocalCoverBitmap(App.instance().applicationContext)
                                                                // Builds the new setlist from the copied name, cover
                                                                // file and bitmap.
                                                                val setlist = Setlist(name, coverFileRecord, bitmap)

                                                                // The copy is assigned to the standard library.
                                                                setlist.libraryId = Library().standardLibrary.uniqueId
                                                                // songIds carry over, so they refer to the song
                                                                // uniqueIds copied above.
                                                                setlist.songIds = setlistRecord.songIds

                                                                // Adds the copy to the batch pinned below.
                                                                arr.add(setlist)
                                                            }
                                                            // The last pin decides the final result.
                                                            ParseObject.pinAllInBackground(arr) { error ->
                                                                if (error == null) {
                                                                    // Reports success after all three batches are
                                                                    // pinned.
                                                                    completion(true, null)
                                                                } else {
                                                                    // A failed setlist pin reaches the completion.
                                                                    completion(false, Error(error))
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // A failed setlist query reaches the completion.
                                                        completion(false, Error(error))
                                                    }
                                                }
                                            } else {
                                                // A failed song pin reaches the completion.
                                                completion(false, Error(error))
                                            }
                                        }
                                    }
                                } else {
                                    // A failed song query reaches the completion.
                                    completion(false, Error(error))
                                }
                            }
                        } else {
                            // A failed section pin reaches the completion.
                            completion(false, Error(error))
                        }
                    }
                }
            } else {
                // A failed section query reaches the completion.
                completion(false, Error(error))
            }
        }
    }

    /**
     * Counts the private library's local setlists plus songs that are not flagged deletedLocally.
     * The counts are synchronous, and a null query adds nothing. For example, 2 setlists and 7
     * songs give 9.
     */
    fun getInstallationLibraryCount(): Int {
        // Starts at 0 and stays 0 when both queries are null.
        var totalCount = 0
        // Reads the private library id from shared preferences.
        val kPrivateLibraryId = SharedPreferencesUtils.getString(App.instance().applicationContext, "kPrivateLibraryId")

        val mPersonalSetlistsParseQuery = LibraryHelper.createQueryFromLocalDatastore(Setlist::class.java)
        // Restricts the setlist count to the private library.
        mPersonalSetlistsParseQuery?.whereEqualTo("libraryId", kPrivateLibraryId)
        // Leaves out setlists flagged deletedLocally.
        mPersonalSetlistsParseQuery?.whereEqualTo("deletedLocally", false)
        mPersonalSetlistsParseQuery?.let {
            // Adds the private library's setlist count.
            totalCount += mPersonalSetlistsParseQuery.count()
        }

        val mPersonalSongsParseQuery = LibraryHelper.createQueryFromLocalDatastore(Song::class.java)
        // Restricts the song count to the private library.
        mPersonalSongsParseQuery?.whereEqualTo("libraryId", kPrivateLibraryId)
        // Leaves out songs flagged deletedLocally.
        mPersonalSongsParseQuery?.whereEqualTo("deletedLocally", false)
        mPersonalSongsParseQuery?.let {
            // Adds the private library's song count.
            totalCount += mPersonalSongsParseQuery.count()
        }
        // Total of private setlists and songs.
        return totalCount
    }

    /**
     * Single-class form of the count above, with the same filters. A null query returns 0.
     */
    fun <T : ParseObject> getInstallationLibraryCount(className: Class<T>): Int {
        // Stays 0 when the query is null.
        var count = 0
        // Reads the private library id from shared preferences.
        val kPrivateLibraryId = SharedPreferencesUtils.getString(App.instance().applicationContext, "kPrivateLibraryId")
        // The query comes from LibraryHelper for the given class.
        val query = LibraryHelper.createQueryFromLocalDatastore(className)
        query?.let { parseQuery ->
            parseQuery.whereEqualTo("libraryId", kPrivateLibraryId)
            parseQuery.whereEqualTo("deletedLocally", false)
            // Synchronous count, so the caller waits.
            count = parseQuery.count()
        }
        // Returns the count, or 0 when there was no query.
        return count
    }

    /**
     * For each local, non-deleted setlist of the standard library with a local cover bitmap,
     * compresses the bitmap, uploads it as a ParseFile, then sets it as coverFile and saves the
     * setlist. Uploads and saves only start here. completion runs after the loop without waiting
     * for them, so the Setlist merge that follows can run before they finish.
     */
    private fun saveSetlistCoverFiles(completion: () -> Unit) {
        val mSetlistsParseQuery = ParseQuery.getQuery(Setlist::class.java)
        mSetlistsParseQuery?.let { query ->
            query.fromLocalDatastore()
            // Restricts the query to the standard library.
            query.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
            // Leaves out setlists flagged deletedLocally.
            query.whereEqualTo("deletedLocally", false)
        }

        // completion runs even when the query fails or returns null, so merge always moves on to
        // the Setlist pass.
        mSetlistsParseQuery?.findInBackground { parseRecords, error ->
            parseRecords?.let {
                for (setlistRecord in parseRecords) {
                    // Setlists without a local bitmap are skipped.
                    val imageBitmap = setlistRecord.getLocalCoverBitmap(App.instance().applicationContext)
                    imageBitmap?.let {
                        // Passes 20480 as the size limit to the JPEG conversion. A null result
                        // skips the upload.
                        val bytes = imageBitmap.convertJpegToByteArrayWidthLimitSize(20480)
                        // A null byte array skips the file creation.
                        val coverFile = bytes?.toParseFile("image.jpg")
                        // Nothing is uploaded when there is no file.
                        coverFile?.let {
                            // Upload errors are only reported through sendErrorToFireBase and do
                            // not reach completion.
                            coverFile.saveInBackground(com.parse.SaveCallback { error ->
                                if (error != null)
                                    // Reports the upload error.
                                    error.sendErrorToFireBase(App.instance().applicationContext)
                                // The setlist points to the new file only after the file upload
                                // succeeded.
                                if (error == null) {
                                    // Sets the uploaded file as the setlist's cover.
                                    setlistRecord.coverFile = coverFile
                                    // The setlist save is also fire-and-forget, with errors only
                                    // reported.
                                    setlistRecord.saveInBackground { error ->
                                        if (error != null)
                                            // Reports the setlist save error.
                                            error.sendErrorToFireBase(App.instance().applicationContext)
                                    }
                                }
                            })
                        }
                    }
                }
            }
            // Called once per invocation, after the loop has only started the uploads.
            completion()
        }
    }

    /**
     * If the standard library has no local songs, switches the standard library to the
     * current user's cloud library with the most songs and fetches its records.
     */
    fun recoverIfStandardLibraryEmpty(completion: ((Boolean) -> Unit)? = null) {
        // Without a registered user there is no cloud library to switch to, so the completion gets
        // false.
        if (!ParseUtilities.isRegistered()) {
            // Logged when the user is not registered.
            SbLog.log(TAG, "recoverIfStandardLibraryEmpty() - user not registered, skip")
            // The completion is optional, so each exit path calls it with the safe-call operator.
            completion?.invoke(false)
            return
        }

        // Reads the current standard library id.
        val stdId = Library().standardLibrary.uniqueId
        // A null or empty id ends the recovery with false.
        if (stdId.isNullOrEmpty()) {
            SbLog.log(TAG, "recoverIfStandardLibraryEmpty() - standard library has no uniqueId")
            completion?.invoke(false)
            return
        }

        // 1) Count local songs in current std library
        val localQuery = ParseQuery.getQuery(Song::class.java)
        // Reads only the device's pinned datastore.
        localQuery.fromLocalDatastore()
        // Restricts the count to the standard library.
        localQuery.whereEqualTo("libraryId", stdId)
        // Leaves out songs flagged deletedLocally.
        localQuery.whereEqualTo("deletedLocally", false)

        // Every later step runs inside this callback, so nothing is switched until the local count
        // is known.
        localQuery.countInBackground { localCount, localErr ->
            if (localErr != null) {
                // A failed local count ends the recovery with false.
                SbLog.log(TAG, "recoverIfStandardLibraryEmpty() - error counting local songs for stdId=$stdId : $localErr")
                completion?.invoke(false)
                return@countInBackground
            }

            // Any local song, even one, means no recovery.
            if (localCount > 0) {
                // Standard library already has songs locally; nothing to do
                SbLog.log(TAG, "recoverIfStandardLibraryEmpty() - standard library already has $localCount local songs, nothing to do")
                // The completion gets false, since nothing was switched.
                completion?.invoke(false)
                return@countInBackground
            }

            // 2) Standard is empty locally -> check the user's own libraries on cloud
            SbLog.log(TAG, "recoverIfStandardLibraryEmpty() - standard library $stdId has 0 local songs, trying recovery…")

            // The library query below filters on this user.
            val currentUser = ParseUtilities.getCurrentUser()
            // A null user ends the recovery with false.
            if (currentUser == null) {
                SbLog.log(TAG, "recoverIfStandardLibraryEmpty() - currentUser is null")
                completion?.invoke(false)
                return@countInBackground
            }

            // Server query for the user's own libraries, excluding group libraries.
            val libsQuery = ParseQuery.getQuery(Library::class.java)
            // Matches only libraries owned by the current user.
            libsQuery.whereEqualTo("owner", currentUser)
            // Excludes group libraries.
            libsQuery.whereEqualTo("isGroupLibrary", false)

            // An error or an empty list ends the recovery with false.
            libsQuery.findInBackground { userLibraries, libsErr ->
                if (libsErr != null || userLibraries.isNullOrEmpty()) {
                    SbLog.log(TAG, "recoverIfStandardLibraryEmpty() - no cloud libraries found or error=$libsErr")
                    completion?.invoke(false)
                    return@findInBackground
                }

                // Each result is cast to Library.
                val libs = userLibraries.map { it as Library }
                // Logs every found library's name and uniqueId.
                SbLog.log(TAG, "recoverIfStandardLibraryEmpty() - found ${libs.size} cloud libraries for user: ${libs.joinToString { it.name + "(" + it.uniqueId + ")" }}")

                // Tracks the per-library cloud counts. Each count enters before it starts and
                // leaves in its callback, and notify then picks the largest.
                val group = DispatchGroup()
                // Filled from the count callbacks in the order they return.
                val counts = mutableListOf<Pair<Library, Int>>()

                // 3) Count REMOTE songs for each library
                for (lib in libs) {
                    // Libraries without a uniqueId are skipped and never enter the group.
                    val libId = lib.uniqueId
                    // Skips the library with no uniqueId.
                    if (libId.isNullOrEmpty()) continue

                    // Counts all cloud songs of the library, with no deletedLocally filter, unlike
                    // the local count above.
                    val songsRemote = ParseQuery.getQuery(Song::class.java)
                    // Restricts the count to this library.
                    songsRemote.whereEqualTo("libraryId", libId)

                    // Entered before the count starts.
                    group.enter()
                    // The count error is ignored, and whatever count the callback gives is
                    // recorded.
                    songsRemote.countInBackground { libCount, _ ->
                        SbLog.log(TAG, "recoverIfStandardLibraryEmpty() - cloud library ${lib.name}($libId) has $libCount songs")
                        // Recorded in callback order.
                        counts.add(lib to libCount)
                        // Leaves the group once the count is recorded.
                        group.leave()
                    }
                }

                // Runs after every started count has returned.
                group.notify {
                    // maxByOrNull returns the first pair with the highest count, and counts is in
                    // callback order. For example, counts of 4, 12 and 12 pick the first 12 that
                    // came back.
                    val best = counts.maxByOrNull { it.second }
                    // No libraries, or a best count of 0, mean no switch.
                    if (best != null && best.second != 0) {
                        // Picks the library with the most cloud songs.
                        val targetLib = best.first
                        // Its uniqueId decides whether records are fetched.
                        val targetId = targetLib.uniqueId
                        // Logs the target library and its song count.
                        SbLog.log(TAG, "recoverIfStandardLibraryEmpty() - switching standard library to ${targetLib.name}($targetId) with ${best.second} songs")

                        // 4) Make this the standard library
                        targetLib.setAsPersistentStandardLibrary()

                        // 5) Fetch ALL records from cloud into local pin
                        if (!targetId.isNullOrEmpty()) {
                            // The standard library is switched before the fetch, so an empty
                            // targetId still switches it but reports false. Otherwise Song,
                            // SongSection and Setlist records are fetched one after another.
                            fetchRecordCloud(Song::class.java, targetId) {
                                // Sections are fetched only after the songs.
                                fetchRecordCloud(SongSection::class.java, targetId) {
                                    // Setlists are fetched last.
                                    fetchRecordCloud(Setlist::class.java, targetId) {
                                        // Logged once all three fetches have completed.
                                        SbLog.log(TAG, "recoverIfStandardLibraryEmpty() - finished fetching records for library $targetId")
                                        // true tells the caller the switch and fetch happened.
                                        completion?.invoke(true)
                                    }
                                }
                            }
                        } else {
                            // The library was switched, but the completion gets false.
                            completion?.invoke(false)
                        }
                    } else {
                        // Logged when no library has cloud songs.
                        SbLog.log(TAG, "recoverIfStandardLibraryEmpty() - no library with >0 remote songs found")
                        // No switch is made, and the completion gets false.
                        completion?.invoke(false)
                    }
                }
            }
        }
    }
}
