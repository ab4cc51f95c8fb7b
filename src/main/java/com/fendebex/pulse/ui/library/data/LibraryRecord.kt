/*
 * Keeps library items as Parse objects in the device's local datastore, can push them to the Parse
 * server, and is the base for concrete record types. Local saves and deletes run a before-hook,
 * then pinInBackground, then an after-hook, and report through a completion that takes a nullable
 * Error. Deletion is a soft delete: it sets deletedLocally and pins the record again. The query
 * and count helpers build local-datastore ParseQuery objects for any class name. Most cloud paths
 * check connectivity and the Plus entitlement, and pause LiveQueryManager while the network call
 * runs.
 */
package com.fendebex.pulse.ui.library.data

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.parse.CountCallback
import com.parse.DeleteCallback
import com.parse.FindCallback
import com.parse.GetCallback
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.SaveCallback
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.data.LibraryRecordContract
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utils.LibraryHelper
import com.fendebex.pulse.utils.LiveQueryManager
import java.util.Date
import java.util.UUID

/**
 * The annotation names the Parse class that objects of this type are stored under.
 */
@ParseClassName("LibraryRecord")
open class LibraryRecord : ParseObject(), LibraryRecordContract {

    /**
     * ParseDelegate backs these fields with Parse keys and supplies the default when a key is
     * absent. The count helpers and doIExist only match records whose deletedLocally is false.
     */
    var deletedLocally: Boolean by ParseDelegate<Boolean>().setDefault(false)
    var flaggedForViolatingContentPolicy: Boolean by ParseDelegate<Boolean>().setDefault(false)
    /**
     * Stays empty until saveLocally assigns a random UUID. doIExist uses it as the record's
     * identity.
     */
    var uniqueId: String by ParseDelegate<String>().setDefault("")
    var modelVersion: String? by ParseDelegate<String?>().setDefault("")

    /**
     * Unlike the fields above, no default is set on this delegate.
     */
    var locallyCreatedAt: Date? by ParseDelegate()

    /**
     * The default hook completes at once with no error, so saveLocally goes straight to pinning.
     * Subclasses can override it to prepare or reject a save.
     */
    open fun beforeSaveLocally(completion: (Error?) -> Unit) {
        completion(null)
    }

    override fun afterSaveLocally(context: Context) {
    }

    override fun beforeDeleteLocally(completion: (Error?) -> Unit) {
    }

    override fun afterDeleteLocally(context: Context) {
    }

    override fun restoreByComparingToItsSyncedVersionIfNeeded() {
    }

    override fun setAllValuesUpdatedAtToNow() {
    }

    /**
     * The steps run in order: assign an id, run the before-hook, pin, then run the after-hook. The
     * after-hook runs only if pinning succeeds. A failure at either stage is wrapped in Error and
     * passed to completion.
     */
    fun saveLocally(
        context: Context,
        completion: (Error?) -> Unit
    ) {
        // An existing id is kept, so saving the same record again does not give it a new identity.
        // The id is assigned before the hook runs, so the hook already sees it.
        if (uniqueId.isEmpty()) {
            uniqueId = UUID.randomUUID().toString()
        }
        beforeSaveLocally { error ->
            if (error == null) {
                this.pinInBackground(SaveCallback { error1 ->
                    if (error1 == null) {
                        afterSaveLocally(context)
                        SbLog.log("Success: Successfully saved record")
                        completion(null)
                    } else {
                        SbLog.log("Error: Could not complete 'pinInBackground'")
                        completion(Error(error1))
                    }
                })
            } else {
                SbLog.log("Error: Could not complete 'beforeSaveLocally'")
                completion(Error(error))
            }
        }
    }

    /**
     * Pins the record again without assigning an id or running any hooks. A null exception passes
     * through unchanged as null.
     */
    fun updateLocally(completion: (Error?) -> Unit) {

        this.pinInBackground(SaveCallback { error ->
            if (error == null) {
                completion(error)
            } else {
                completion(Error(error))
            }
        })
    }

    /**
     * Reloads this object's fields from the local datastore. The fetched object is ignored, and
     * only success or failure reaches completion.
     */
    fun fetchLocally(completion: (Error?) -> Unit) {
        fetchFromLocalDatastoreInBackground(GetCallback { _, error ->
            if (error == null) {
                completion(null)
            } else {
                completion(Error(error))
            }
        })
    }

    /**
     * Returns the records sorted by name, A to Z. An empty result comes back as (null, null), so
     * callers must treat a null list with a null error as "nothing found".
     */
    fun queryLocallyAll(
        className: String,
        completion: (List<ParseObject>?, Error?) -> Unit
    ) {

        // If getQuery yields null, the apply block is skipped and completion is not called.
        ParseQuery.getQuery<ParseObject>(className)?.apply {
            fromLocalDatastore()
            orderByAscending("name")
            findInBackground(FindCallback { parseRecords, error ->
                when {
                    error == null -> parseRecords?.let {
                        if (it.isNotEmpty()) {
                            completion(parseRecords, null)
                        } else {
                            completion(null, null)
                        }
                    } ?: completion(null, error)
                    else -> completion(null, Error(error))
                }
            })
        }
    }

    /**
     * Matches the name exactly. An empty result comes back as a null list with the error that was
     * passed in, which is null on this branch.
     */
    fun queryLocallyByName(
        className: String,
        name: String,
        completion: (List<ParseObject>?, Error?) -> Unit
    ) {
        ParseQuery.getQuery<ParseObject>(className)?.apply {
            fromLocalDatastore()
            orderByAscending("name")
            whereEqualTo("name", name)
            findInBackground(FindCallback { parseRecords, error ->
                when {
                    error == null -> parseRecords?.let {
                        if (it.isNotEmpty()) {
                            completion(parseRecords, null)
                        } else {
                            completion(null, error)
                        }
                    } ?: completion(null, error)
                    else -> completion(null, Error(error))
                }
            })
        }
    }

    /**
     * Orders by playedAt descending, so the most recently played record comes first.
     */
    fun queryLocallyAllByLastPlayed(className: String, completion: (List<ParseObject>?, Error?) -> Unit) {
        ParseQuery.getQuery<ParseObject>(className)?.apply {
            fromLocalDatastore()
            orderByDescending("playedAt")
            findInBackground(FindCallback { parseRecords, error ->
                when {
                    error == null -> parseRecords?.let {
                        if (it.isNotEmpty()) {
                            completion(it, null)
                        } else {
                            completion(null, error)
                        }
                    } ?: completion(null, error)
                    else -> completion(null, Error(error))
                }
            })
        }
    }

    /**
     * Pins the flagged record instead of unpinning it. The record stays on the device, and the
     * queries that filter on deletedLocally == false skip it.
     */
    override fun deleteLocally(context: Context, completion: (Error?) -> Unit) {

        beforeDeleteLocally { error ->
            if (error == null) {
                deletedLocally = true
                this.pinInBackground(SaveCallback { error1 ->
                    if (error1 == null) {
                        afterDeleteLocally(context)
                        SbLog.log("Success: Successfully deleted record")
                        completion(null)
                    } else {
                        SbLog.log("Error: Could not complete 'pinInBackground'")
                        completion(Error(error1))
                    }
                })
            } else {
                SbLog.log("Error: Could not complete 'beforeSaveLocally'")
                completion(Error(error))
            }
        }
    }

    /**
     * Builds the next duplicate name from the first '(' and the first ')'. For example, "Mix(9)"
     * becomes "Mix(10)" and "Mix" becomes "Mix(1)". "Mix(a)" and "()" do not contain digits only,
     * so "(1)" is added: "Mix(a)(1)" and "()(1)".
     */
    fun checkName(duplicateName: String): String {
        val openTokenIndex = duplicateName.indexOf('(')
        val closeTokenIndex = duplicateName.indexOf(')')
        if (openTokenIndex >= 0 && closeTokenIndex >= 0) {
            val numberStr =
                duplicateName.substring((openTokenIndex + 1)..(closeTokenIndex - 1))
            if (numberStr.matches("\\d+".toRegex())) {
                // Only the digits between the parentheses are replaced, so the brackets and any
                // text around them stay as they are.
                return duplicateName.replaceRange(openTokenIndex + 1, closeTokenIndex, (numberStr.toInt() + 1).toString())
            }
        }
        return "$duplicateName(1)"
    }

    /**
     * Counts records that are not soft-deleted and whose library key equals the standard library's
     * uniqueId. On failure it reports 0 together with the error.
     */
    fun countLocallyAll(
        className: String,
        completion: (Int?, Error?) -> Unit
    ) {
        ParseQuery.getQuery<ParseObject>(className)?.apply {
            fromLocalDatastore()
            whereEqualTo("deletedLocally", false)
            // The standard library's id is read through a new Library instance on each call.
            whereEqualTo("library", Library().standardLibrary.uniqueId)

            countInBackground(CountCallback { count, error ->
                if (error == null) {
                    completion(count, null)
                } else {
                    completion(0, Error(error))
                }
            })
        }
    }

    /**
     * Unlike countLocallyAll, this does not restrict the count to the standard library.
     */
    fun countLocallyByName(
        className: String,
        name: String,
        completion: (Int?, Error?) -> Unit
    ) {
        ParseQuery.getQuery<ParseObject>(className)?.apply {
            fromLocalDatastore()
            whereEqualTo("name", name)
            whereEqualTo("deletedLocally", false)

            countInBackground(CountCallback { count, error ->
                if (error == null) {
                    completion(count, null)
                } else {
                    completion(0, Error(error))
                }
            })
        }
    }

    /**
     * Settles a conflict between the unsaved and the saved value of key by comparing timestamps.
     * revert(dateKey) drops the unsaved date, so the second get returns the saved one. Example:
     * local 10:05 against saved 10:00 keeps the local value of key and puts 10:05 back. An older
     * local date, or an equal one, reverts key. A missing date counts as the current time.
     */
    fun compareBy(key: String, dateKey: String) {
        val selfDate = if (get(dateKey) == null) Date() else get(dateKey) as Date
        revert(dateKey)
        val savedDate = if (get(dateKey) == null) Date() else get(dateKey) as Date
        when {
            selfDate < savedDate -> revert(key)
            selfDate > savedDate -> put(dateKey, selfDate)
            else -> revert(key)
        }
    }

    /**
     * Has an objectId, so it has been saved to the server, and it carries unsaved changes.
     */
    override fun isItASyncedObjectThatHasChanged(): Boolean {
        return isDirty && objectId != null
    }

    /**
     * Checks connectivity first, then the entitlement. Completion gets (true, null) only when both
     * pass, and callers branch on the error alone.
     */
    override fun isServerAccessibleAndUserSubscribed(
        context: Context,
        completion: (Boolean?, Error?) -> Unit
    ) {
        if (ContextUtils.isConnected(context)) {
            if (PaywallSubscriptionManager.hasPlusEntitlement) {
                completion(true, null)
            } else {
                completion(false, Error("Unable to access the server without user"))
            }
        } else {
            completion(false, Error("Unable to connect to the server"))
        }
    }

    /**
     * After the check passes, the save is posted with a 1000 ms delay on the Looper of the thread
     * that runs the check's callback.
     */
    open fun saveToCloudIfNeeded(context: Context) {
        if (!Utils.disableLibraryCloudSync) {
            // Live query updates stay off while the upload is pending. Otherwise the save could
            // come back as a remote change. They resume in the save callback whatever the result,
            // or at once when the access check fails.
            LiveQueryManager.unsubscribe()
            isServerAccessibleAndUserSubscribed(context) { success, error ->
                if (error == null) {
                    Looper.myLooper()?.let {
                        val handler = Handler(it)
                        handler.postDelayed({
                            // A failed save is passed to sendErrorToFireBase. Live queries are
                            // subscribed again whatever the result.
                            this@LibraryRecord.saveInBackground(SaveCallback { parseException ->
                                parseException?.let { it ->
                                    it.sendErrorToFireBase(context)
                                }
                                LiveQueryManager.subscribe(context)
                            })
                        }, 1000)
                    }
                } else {
                    LiveQueryManager.subscribe(context)
                }
            }
        }
    }

    /**
     * After a 100 ms delay, saves each section of the song in its own background call. Each
     * failure is passed to sendErrorToFireBase.
     */
    fun saveSongSectionsToCloudIfNeeded(context: Context, song: Song) {
        if (!Utils.disableLibraryCloudSync) {
            LiveQueryManager.unsubscribe()
            isServerAccessibleAndUserSubscribed(context) { success, error ->
                if (error == null) {
                    Looper.myLooper()?.let {
                        val handler = Handler(it)
                        handler.postDelayed({
                            song.sections.forEach { record ->
                                record.saveInBackground(SaveCallback { parseException ->
                                    parseException?.sendErrorToFireBase(context)
                                })
                            }
                        }, 100)
                    }
                }
            }
        }
    }

    // Used when more than one object needs to be synced at once
    open fun saveToCloudIfNeeded(context: Context, records: ArrayList<LibraryRecord>) {
        // The batch variant also requires a registered user. Live queries come back once the
        // batch save finishes or the access check fails.
        if (!Utils.disableLibraryCloudSync && ParseUtilities.isRegistered()) {
            LiveQueryManager.unsubscribe()
            isServerAccessibleAndUserSubscribed(context) { success, error ->
                if (error == null) {
                    // Saves all records in one ParseObject batch call. The callback subscribes
                    // again without checking its result.
                    saveAllInBackground(records) {
                        LiveQueryManager.subscribe(context)
                    }
                } else {
                    LiveQueryManager.subscribe(context)
                }
            }
        }
    }

    /**
     * Pins the whole list in one call, and any exception is wrapped in Error. A null list does
     * nothing, and completion is not called.
     */
    open fun saveLocally(
        records: ArrayList<LibraryRecord>?,
        completion: (Error?) -> Unit
    ) {
        records?.let {
            ParseObject.pinAllInBackground(it) { parseException ->
                completion(parseException?.let { error -> Error(error) })
            }
        }
    }

    open fun deleteToCloud(context: Context) {
        if (!Utils.disableLibraryCloudSync) {
            // Unlike the save paths, live queries are unsubscribed only after the access check
            // passes. They come back once the delete finishes.
            isServerAccessibleAndUserSubscribed(context) { user, error ->
                if (error == null) {
                    LiveQueryManager.unsubscribe()
                    // The delete's exception is ignored. The callback only subscribes to live
                    // queries again.
                    this.deleteInBackground(DeleteCallback { parseException ->
                        LiveQueryManager.subscribe(context)
                    })
                }
            }
        }
    }

    /**
     * Works like queryLocallyAll but hands back an ArrayList copy. A null or empty result comes
     * back as (null, null).
     */
    fun queryLocallyAllLibraryRecordsByClassName(
        className: String,
        completion: (ArrayList<ParseObject>?, Error?) -> Unit
    ) {
        ParseQuery.getQuery<ParseObject>(className)?.apply {
            fromLocalDatastore()
            orderByAscending("name")
            findInBackground(FindCallback { parseRecords, error ->
                when {
                    error == null -> parseRecords?.let {
                        if (it.isNotEmpty()) {
                            completion(ArrayList(parseRecords), null)
                        } else {
                            completion(null, null)
                        }
                    } ?: completion(null, null)
                    else -> completion(null, Error(error))
                }
            })
        }
    }

    /**
     * Most recently played comes first. An empty or null result comes back as (null, null).
     */
    fun queryLocallyAllLibraryRecordsWithClassNameByLastPlayed(
        className: String,
        completion: (ArrayList<ParseObject>?, Error?) -> Unit
    ) {
        ParseQuery.getQuery<ParseObject>(className)?.apply {
            fromLocalDatastore()
            orderByDescending("playedAt")
            findInBackground(FindCallback { parseRecords, error ->
                when {
                    error == null -> parseRecords?.let {
                        if (it.isNotEmpty()) {
                            completion(ArrayList(parseRecords), null)
                        } else {
                            completion(null, null)
                        }
                    } ?: completion(null, null)
                    else -> completion(null, Error(error))
                }
            })
        }
    }

    /**
     * Counts the pinned records of this object's runtime class that are not soft-deleted and share
     * its uniqueId. A count above zero gives (true, null). Otherwise absence is reported as false
     * with a "Doesn't exist" Error, so callers cannot tell it from a failure by the error alone.
     */
    fun doIExist(completion: (Boolean?, Error?) -> Unit) {
        this.uniqueId?.let { it ->
            val query = LibraryHelper.createQueryFromLocalDatastore(this::class.java)
            // If LibraryHelper cannot build the query, completion gets false with an Error.
            query?.apply {
                whereEqualTo("deletedLocally", false)
                whereEqualTo("uniqueId", it)
                countInBackground(CountCallback { count, error ->
                    if (error == null) {
                        if (count > 0) {
                            completion(true, null)
                        } else {
                            completion(false, Error("Doesn't exist"))
                        }
                    } else {
                        completion(false, Error(error))
                    }
                })
            } ?: completion(false, Error("Impossible to create Query"))
        }
    }
}
