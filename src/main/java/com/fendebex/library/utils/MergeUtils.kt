/*
 * Synchronizes the standard library's song sections, songs and setlists between the Parse data
 * store and the cloud, and copies records from a private library into the standard one. sync
 * checks registration and the disable flag, drops live query subscriptions, validates the standard
 * library and then runs merge. merge clears four shared record lists and calls mergeRecords for
 * SongSection, then Song, then the setlist cover upload, then Setlist, strictly in that order.
 * Each mergeRecords call appends to those lists, and actions flushes all four at once through a
 * DispatchGroup. Because the lists live on the object, two overlapping merges would share and
 * clear the same lists. The remaining helpers count private-library records against limits and
 * clone them into the standard library.
 */
package com.fendebex.library.utils

import android.app.Activity
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.toParseFile
import com.fendebex.commons.util.DispatchGroup
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.convertJpegToByteArrayWidthLimitSize
import com.fendebex.library.data.Library
import com.fendebex.library.data.LibraryRecord
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.subscriptions.SbSubscriptionManager
import java.util.Date

/**
 * A singleton, so the record lists below are shared by every caller and every thread.
 */
object MergeUtils {
    private val TAG = MergeUtils::class.java.simpleName

    /**
     * mergeRecords rejects a class when its second query returns more than this. For example, 1000
     * records pass and 1001 fail with "Too many records".
     */
    const val maxNumberOfRecordsToMerge = 1000
    /**
     * Every query uses this as its limit. Because it is above maxNumberOfRecordsToMerge, counts
     * from 1001 to 10000 are still returned and can be rejected.
     */
    const val queryLimit = 10000
    /**
     * Only these two values are ever passed as progress, so progress acts as a finished or
     * unfinished flag rather than a fraction.
     */
    const val incompleteProgress: Float = 0F
    const val completedProgress: Float = 1F

    /**
     * These lists are filled by mergeRecords and flushed by actions. merge clears them when it
     * starts, but nothing clears them after actions runs.
     */
    private val recordsToSave = ArrayList<LibraryRecord>()
    private val recordsToPin = ArrayList<LibraryRecord>()
    private val recordsToDelete = ArrayList<LibraryRecord>()
    private val recordsToUnpin = ArrayList<LibraryRecord>()

    /**
     * function to sync and merge changes on the cloud
     */
    fun sync(context: Activity?, completion: (progress: Float, success: Boolean, errorString: Error?) -> Unit) {
        // When the user is unregistered or sync is disabled, sync fails at once, before live
        // queries are touched.
        val disableLibraryCloudSync = Utils.getDisableLibraryCloudSync()
        if (!ParseUtilities.isRegistered() || disableLibraryCloudSync) {
            completion(incompleteProgress, false, Error("Impossible to push without a registered user"))
            return
        }

        val startDate = Date()
        // Each completion path below resubscribes, whether or not the merge succeeded.
        LiveQueryManager.unsubscribe()

        MigrationUtil.validateStandardLibrary { success, error ->
            if (success && error == null) {
                merge { progress, success, mergeError ->
                    val seconds = (Date().time - startDate.time) / 1000
                    LiveQueryManager.subscribe(context)
                    SbLog.log("Merge has finished after: $seconds seconds ⏱")

                    // actions always reports success as true, so in practice a non-null mergeError
                    // is what sends a run to the failure branch.
                    if (success && progress == completedProgress && mergeError == null) {
                        completion(completedProgress, true, mergeError)
                    } else {
                        // Only a MainActivity gets its loading indicator hidden; for other
                        // activities or null, only completion is called.
                        if (context is MainActivity) {
                            context.showLoading(false)
                        }

                        // The actual merge error is replaced here by a generic message.
                        completion(incompleteProgress, false, Error("Impossible to save all records"))
                    }
                }
            } else {
                LiveQueryManager.subscribe(context)
                completion(incompleteProgress, false, error)
            }
        }
    }

    /**
     * Each step starts only when the previous one finished with a null error. The success flag
     * from mergeRecords is not checked; a "Too many records" result stops the chain because it
     * carries an error.
     */
    fun merge(completion: (progress: Float, success: Boolean, errorString: Error?) -> Unit) {
        recordsToSave.clear()
        recordsToPin.clear()
        recordsToDelete.clear()
        recordsToUnpin.clear()

        // This check repeats the one in sync because merge can also be called directly.
        if (!ParseUtilities.isRegistered()) {
            completion(incompleteProgress, false, Error("You must be logged in"))
            return
        }

        mergeRecords(SongSection::class.java) { success, mergeError ->
            if (mergeError == null) {
                mergeRecords(Song::class.java) { success,  mergeError ->
                    if (mergeError == null) {
                        // The cover upload runs between the Song and Setlist merges. Its
                        // completion carries no error, so the chain always continues past it.
                        saveSetlistCoverFiles() {
                            mergeRecords(Setlist::class.java) { success, mergeError ->
                                if (mergeError == null) {

                                    // completedProgress is passed even when actions reports an
                                    // error; callers such as sync must check mergeError.
                                    actions { success, mergeError ->
                                        completion(completedProgress, success, mergeError)
                                    }
                                } else {
                                    completion(incompleteProgress, false, mergeError)
                                }
                            }
                        }
                    } else {
                        completion(incompleteProgress, false, mergeError)
                    }
                }
            } else {
                completion(incompleteProgress, false, mergeError)
            }
        }
    }

    /**
     * This suppression covers the casts of the query result lists to LibraryRecord collections.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : ParseObject> mergeRecords(className: Class<T>, completion: (success: Boolean, errorString: Error?) -> Unit) {
        // A null query ends the method without calling completion, so whatever waits on it gets no
        // callback. The same applies to query2 and to a null record list below.
        val query = ParseQuery.getQuery(className) ?: return
        query.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
        // This pulls in the coverFile pointer's object along with each record.
        query.include("coverFile")
        query.limit = queryLimit
        query.findInBackground { pinnedRecords, error ->
            if (error != null) {
                completion(false, Error(error))
            } else {
                // idsPinned holds the uniqueIds of every record from the first query; it stays
                // empty if that result list is null.
                var idsPinned: ArrayList<String?> = ArrayList()
                (pinnedRecords as ArrayList<LibraryRecord>?)?.let { records ->
                    idsPinned = ArrayList(records.asSequence().map {
                        it.uniqueId
                    }.toList())
                    recordsToPin.addAll(records)
                }

                // The second query comes from LibraryHelper for the same class and library, and
                // its results drive the classification below.
                val query2 = LibraryHelper.createQueryForDataSource(className) ?: return@findInBackground
                query2.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
                query2.limit = queryLimit
                query2.findInBackground { records, error ->
                    if (error != null) {
                        completion(false, Error(error))
                        return@findInBackground
                    }

                    (records as List<LibraryRecord>?)?.let { js ->
                        if (error == null) {
                            if (js.size > maxNumberOfRecordsToMerge) {
                                exceededNumberOfRecordsNotification()
                                completion(false, Error("Too many records"))
                            } else {
                                    // Every record from the second query is queued for saving,
                                    // whatever it is classified as below, so one record can be
                                    // both saved and deleted.
                                    recordsToSave.addAll(js)

                                    // Restore dirty records if needed
                                    restoreIfNeeded(className as Class<LibraryRecord>, js)

                                    val cloudRecordsToSyncLocally = ArrayList<LibraryRecord>()
                                    js.forEach {
                                        // A record that has an objectId but whose uniqueId is
                                        // missing from the first query goes to unpin. For example,
                                        // a record with uniqueId "a" and a non-null objectId is
                                        // unpinned when idsPinned lacks "a".
                                        if (it.objectId != null && !idsPinned.contains(it.uniqueId)) {
                                            cloudRecordsToSyncLocally.add(it)
                                        }
                                    }
                                    val localRecordsToSyncOnCloud = ArrayList<LibraryRecord>()
                                    js.forEach {
                                        // A record marked deletedLocally whose uniqueId is also in
                                        // the first query's results is queued for deletion.
                                        if (it.deletedLocally && idsPinned.contains(it.uniqueId)) {
                                            localRecordsToSyncOnCloud.add(it)
                                        }
                                    }

                                    if (cloudRecordsToSyncLocally.isNotEmpty()) {
                                        recordsToUnpin.addAll(cloudRecordsToSyncLocally) // unpin records localy, for sync cloud changes
                                    }
                                    if (localRecordsToSyncOnCloud.isNotEmpty()) {
                                        recordsToDelete.addAll(localRecordsToSyncOnCloud) // delete local records on cloud
                                    }
                                    // error is always null at this point.
                                    completion(true, error)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * All three record classes take the same restore path; any other class does nothing. The list
     * is copied into an ArrayList first.
     */
    fun <T> restoreIfNeeded(className: Class<T>, records: List<T>) where T: LibraryRecord {
        val js = ArrayList(records)
        when (className) {
            SongSection::class.java -> RevertUtils.restoreDirtyIfNeeded(js)
            Song::class.java -> RevertUtils.restoreDirtyIfNeeded(js)
            Setlist::class.java -> RevertUtils.restoreDirtyIfNeeded(js)
        }
    }

    /**
     * The standard library record is stamped with the sync time and queued for both pinning and
     * saving.
     */
    fun actions(completion: (success: Boolean, errorString: Error?) -> Unit) {
        val standard = Library().standard
        standard?.syncedAt = Date()
        standard?.let { recordsToPin.add(it) }
        standard?.let { recordsToSave.add(it) }

        // enter is called before each background call, and leave is called in that call's
        // callback; notify then runs completion once all of them have left.
        val dispatchGroup = DispatchGroup()
        // Every callback writes to this shared variable, so when several operations fail, the
        // callback that runs last decides which error is reported. success is always true.
        var error: Error? = null
        // Pin, save, unpin and delete all start together, so no order among them is guaranteed.
        if (recordsToPin.isNotEmpty()) {
            dispatchGroup.enter()
            ParseObject.pinAllInBackground(recordsToPin) {
                if (it != null) {
                    error = Error(it)
                }
                dispatchGroup.leave()
            }
        }
        if (recordsToSave.isNotEmpty()) {
            dispatchGroup.enter()
            ParseObject.saveAllInBackground(recordsToSave) {
                if (it != null) {
                    error = Error(it)
                }
                dispatchGroup.leave()
            }
        }
        if (recordsToUnpin.isNotEmpty()) {
            dispatchGroup.enter()
            ParseObject.unpinAllInBackground(recordsToUnpin) {
                if (it != null) {
                    error = Error(it)
                }
                dispatchGroup.leave()
            }
        }
        if (recordsToDelete.isNotEmpty()) {
            dispatchGroup.enter()
            ParseObject.deleteAllInBackground(recordsToDelete) {
                if (it != null) {
                    error = Error(it)
                }
                dispatchGroup.leave()
            }
        }

        dispatchGroup.notify {
          completion(true, error)
        }
    }

    /**
     * This only logs the message. mergeRecords calls it just before reporting the "Too many
     * records" error.
     */
    fun exceededNumberOfRecordsNotification() {
        SbLog.log("Too many records", "You have exceeded the maximum number of records allowed to perform a Sync. Please remove some records and try again")
    }

    /**
     * This overload runs the fetch without any completion.
     */
    fun <T : LibraryRecord> fetchRecordCloud (className: Class<T>, libraryId: String) {
        fetchRecordCloud(className, libraryId, null)
    }

    /**
     * Records for libraryId are fetched and pinned synchronously inside the callback. A query
     * error is ignored, and completion is still called.
     */
    fun <T : LibraryRecord> fetchRecordCloud (className: Class<T>, libraryId: String, completion: (() -> Unit)?) {
        val query = ParseQuery.getQuery(className) ?: return
        query.whereEqualTo("libraryId", libraryId)
        query.limit = queryLimit
        query.findInBackground { js, error ->
            js?.let { ParseObject.pinAll(js) }

            completion?.let {
                it()
            }
        }
    }

    /**
     * This writes limits and flags into the shared MergeInfor object and returns it. Flags are
     * only ever set to true here, never reset, so a true value left by an earlier call stays true.
     */
    fun getMergeLimitInfor(mSongLimit: Int, mSetlistLimit: Int): MergeInfor {
        MergeInfor.setlistLimit = mSetlistLimit
        MergeInfor.songLimit = mSongLimit

        // Subscribers may merge both songs and setlists, and no counting is done for them.
        if (SbSubscriptionManager.isFendebexPlus) {
            MergeInfor.mergeSetlist = true
            MergeInfor.mergeSong = true
        } else {
            // The private library id is read from shared preferences under "kPrivateLibraryId".
            val mPrivateGroupId = SharedPreferencesUtils.getString(App.instance().applicationContext, "kPrivateLibraryId")
            val standardSetlistQuery = ParseQuery.getQuery(Setlist::class.java)
            // count() runs synchronously on the calling thread against the local datastore, and a
            // null query counts as 0.
            val standardSetlistCount = standardSetlistQuery?.run {
                fromLocalDatastore()
                whereEqualTo("deletedLocally", false)
                whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
                count()
            } ?: 0

            val privateSetlistQuery = ParseQuery.getQuery(Setlist::class.java)
            val privateSetlistCount = privateSetlistQuery?.run {
                fromLocalDatastore()
                whereEqualTo("deletedLocally", false)
                whereEqualTo("libraryId", mPrivateGroupId)
                count()
            } ?: 0

            val standardSongQuery = ParseQuery.getQuery(Song::class.java)
            val standardSongCount = standardSongQuery?.run {
                fromLocalDatastore()
                whereEqualTo("deletedLocally", false)
                whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
                count()
            } ?: 0

            val privateSongQuery = ParseQuery.getQuery(Song::class.java)
            val privateSongCount = privateSongQuery?.run {
                fromLocalDatastore()
                whereEqualTo("deletedLocally", false)
                whereEqualTo("libraryId", mPrivateGroupId)
                count()
            } ?: 0

            // Only records not marked deletedLocally are counted. For example, 3 standard and 2
            // private setlists give a setlistTotal of 5, which with a limit of 5 sets
            // mergeSetlist.
            MergeInfor.setlistTotal = standardSetlistCount + privateSetlistCount
            MergeInfor.songTotal = standardSongCount + privateSongCount

            if (MergeInfor.setlistTotal <= mSetlistLimit) {
                MergeInfor.mergeSetlist = true
            }

            if (MergeInfor.songTotal <= mSongLimit) {
                MergeInfor.mergeSong = true
            }
        }
        return MergeInfor
    }

    /**
     * Non-deleted sections, songs and setlists from the private library are cloned into the
     * standard library and pinned locally, each stage starting only after the previous pin
     * succeeds.
     */
    fun mergeInstallAndPersonalLibrary(completion: (Boolean, Error?) -> Unit) {
        val mPrivateGroupId = SharedPreferencesUtils.getString(App.instance().applicationContext, "kPrivateLibraryId")
        val privateSongSectionQuery = ParseQuery.getQuery(SongSection::class.java)
        privateSongSectionQuery.run {
            fromLocalDatastore()
            whereEqualTo("libraryId", mPrivateGroupId)
            whereEqualTo("deletedLocally", false)
            limit = queryLimit
        }
        privateSongSectionQuery.findInBackground { songSections, error ->
            if (error != null) {
                completion(false, Error(error))
                return@findInBackground
            }
            // A null result list ends the chain here without calling completion; the same holds
            // for songs and setlists.
            songSections?.let {
                val cloneSongSections = ArrayList<SongSection>()
                songSections.forEach { songSection ->
                    val cloneSongSection = SongSection().initObject()
                    cloneSongSection.libraryId = Library().standardLibrary.uniqueId
                    // The clone keeps the original uniqueId. Cloned songs copy songSectionIds, so
                    // those ids also refer to the cloned sections.
                    cloneSongSection.uniqueId = songSection.uniqueId
                    val bpm = songSection.bpm
                    val num = songSection.numerator
                    val denom = songSection.denominator
                    // Tempo and meter are copied only when bpm, numerator and denominator are all
                    // present; otherwise the clone keeps whatever initObject set.
                    if (bpm != null && num != null && denom != null) {
                        val accents = songSection.accents
                        val gridArr = songSection.subdivisions

                        cloneSongSection.setValues(
                                bpm, num,
                                denom,
                                Utils.convertArray(accents),
                                Utils.convertArray(gridArr))
                    }
                    cloneSongSections.add(cloneSongSection)
                }
                ParseObject.pinAllInBackground(cloneSongSections) { e ->
                    if (e == null) {
                        val privateSongsQuery = ParseQuery.getQuery(Song::class.java)
                        privateSongsQuery.run {
                            fromLocalDatastore()
                            whereEqualTo("libraryId", mPrivateGroupId)
                            whereEqualTo("deletedLocally", false)
                            limit = com.fendebex.library.utils.MergeUtils.queryLimit
                        }
                        privateSongsQuery.findInBackground { songs, error ->
                            if (error != null) {
                                completion(false, Error(error))
                                return@findInBackground
                            }
                            songs?.let {
                                val cloneSongs = ArrayList<Song>()
                                songs.forEach { song ->
                                    val cloneSong = Song().initObject()
                                    cloneSong.name = song.name
                                    cloneSong.libraryId = Library().standardLibrary.uniqueId
                                    cloneSong.songSectionIds = song.songSectionIds
                                    // The song's uniqueId is kept, so the songIds copied into the
                                    // cloned setlists still match the cloned songs.
                                    cloneSong.setUniqueId(song.uniqueId)
                                    cloneSongs.add(cloneSong)
                                }
                                ParseObject.pinAllInBackground(cloneSongs) { e ->
                                    if (e == null) {
                                        val privateSetlistQuery = ParseQuery.getQuery(Setlist::class.java)
                                        privateSetlistQuery.run {
                                            fromLocalDatastore()
                                            whereEqualTo("libraryId", mPrivateGroupId)
                                            whereEqualTo("deletedLocally", false)
                                            limit = com.fendebex.library.utils.MergeUtils.queryLimit
                                        }
                                        privateSetlistQuery.findInBackground { setlists, error ->
                                            if (error != null) {
                                                completion(false, Error(error))
                                                return@findInBackground
                                            }
                                            setlists?.let {
                                                val cloneSetlists = ArrayList<Setlist>()
                                                setlists.forEach { setlist ->
                                                    val cloneSetlist = Setlist(setlist.name, setlist.coverFile, setlist.getLocalCoverBitmap(App.instance().applicationContext))
                                                    cloneSetlist.libraryId = Library().standardLibrary.uniqueId
                                                    cloneSetlist.songIds = setlist.songIds
                                                    cloneSetlists.add(cloneSetlist)
                                                }
                                                ParseObject.pinAllInBackground(cloneSetlists) { e ->
                                                    if (e == null) {
                                                        completion(true, null)
                                                    } else {
                                                        completion(false, Error(e))
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        completion(false, Error(e))
                                    }
                                }
                            }
                        }
                    } else {
                        completion(false, Error(e))
                    }
                }
            }
        }
    }

    /**
     * Two synchronous local-datastore counts, one for setlists and one for songs, are summed for
     * the private library, excluding records marked deletedLocally. A null query adds 0.
     */
    fun getInstallationLibraryCount(): Int {
        val mPrivateLibraryId = SharedPreferencesUtils.getString(App.instance().applicationContext, "kPrivateLibraryId")
        var count = 0
        LibraryHelper.createQueryFromLocalDatastore(Setlist::class.java)?.let {
            it.whereEqualTo("libraryId", mPrivateLibraryId)
            it.whereEqualTo("deletedLocally", false)
            count += it.count()
        }

        LibraryHelper.createQueryFromLocalDatastore(Song::class.java)?.let {
            it.whereEqualTo("libraryId", mPrivateLibraryId)
            it.whereEqualTo("deletedLocally", false)
            count += it.count()
        }

        return count
    }

    /**
     * This counts one class only, and returns 0 when LibraryHelper gives no query.
     */
    fun <T: ParseObject> getInstallationLibraryCount(className: Class<T>): Int {
        val mPrivateLibraryId = SharedPreferencesUtils.getString(App.instance().applicationContext, "kPrivateLibraryId")
        var count = 0
        LibraryHelper.createQueryFromLocalDatastore(className)?.let {
            it.whereEqualTo("libraryId", mPrivateLibraryId)
            it.whereEqualTo("deletedLocally", false)
            count = it.count()
        }
        return count
    }

    // Compress cover files
    internal fun saveSetlistCoverFiles(completion: () -> Unit) {
        // For each non-deleted standard setlist that has a local cover bitmap, the bitmap is
        // re-encoded with a size argument of 20480 and uploaded as "image.jpg". The setlist's
        // cover is set and saved only after that upload succeeds.
        val query = ParseQuery.getQuery(Setlist::class.java)

        // A null query skips everything, including completion. The query error e is never checked.
        query?.run {
            fromLocalDatastore()
            whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
            whereEqualTo("deletedLocally", false)
            findInBackground { setlists, e ->
                setlists?.let {
                    for (setlist in setlists) {
                        setlist.getLocalCoverBitmap(App.instance().applicationContext)?.let {
                            it.convertJpegToByteArrayWidthLimitSize(20480)?.toParseFile("image.jpg")?.let {
                                it.saveInBackground { error ->
                                    if (error == null) {
                                        setlist.setCoverFile(it)
                                        setlist.saveInBackground()
                                    }
                                }
                            }
                        }
                    }
                }
                // completion is called as soon as the uploads are started, not when they finish,
                // so the Setlist merge can run while covers are still uploading.
                completion()
            }
        }
    }
}
