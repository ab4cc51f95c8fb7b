/*
 * Persists a Parse-backed record in the Parse local datastore and, when allowed, mirrors it to the
 * Parse server. A local save assigns a uniqueId if none is set, runs the beforeSaveLocally hook,
 * pins the object, then runs afterSaveLocally before reporting to the caller. A local delete does
 * not unpin: it sets deletedLocally and pins again, and the count and existence queries filter on
 * that flag. The query helpers build local-datastore queries for a given Parse class name and
 * report results through callbacks. The cloud methods pause the LiveQueryManager subscription
 * around the network call and resume it afterwards.
 */
package com.fendebex.library.data

import android.content.Context
import android.os.Handler
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.library.utils.LibraryHelper
import com.fendebex.library.utils.LiveQueryManager
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.subscriptions.SbSubscriptionManager
import java.util.Date
import java.util.UUID

/**
 * Registers this subclass with Parse under the class name "LibraryRecord", so its instances are
 * stored as objects of that class.
 */
@ParseClassName("LibraryRecord")
open class LibraryRecord : ParseObject(), LibraryRecordContract {

    /**
     * Set to true by deleteLocally instead of removing the object; countLocallyAll,
     * countLocallyByName and doIExist only match records where it is false.
     */
    var deletedLocally: Boolean by ParseDelegate<Boolean>().setDefault(false)
    var flaggedForViolatingContentPolicy: Boolean by ParseDelegate<Boolean>().setDefault(false)
    /**
     * Empty until saveLocally assigns a random UUID string; queryLocallyById and doIExist look
     * records up by this value.
     */
    var uniqueId: String by ParseDelegate<String>().setDefault("")
    var modelVersion: String? by ParseDelegate<String?>().setDefault("")


    /**
     * True only when the object has unsaved changes and already has a server objectId, which Parse
     * assigns on the first cloud save; a never-synced object returns false even when dirty.
     */
    override fun isItASyncedObjectThatHasChanged(): Boolean {
        return isDirty && objectId != null
    }

    override fun restoreByComparingToItsSyncedVersionIfNeeded() {
    }

    override fun setAllValuesUpdatedAtToNow() {
    }

    /**
     * Order matters: uniqueId is set first so hooks see it, the pin happens only if
     * beforeSaveLocally succeeds, and afterSaveLocally runs before completion. A failure at either
     * step is wrapped in Error and ends the chain.
     */
    fun saveLocally(context: Context, completion: (Error?) -> Unit) {
        // An existing id is kept, so saving the same record again does not change its identity.
        if (uniqueId.isEmpty()) {
            uniqueId = UUID.randomUUID().toString()
        }

        beforeSaveLocally { error ->
            if (error == null) {
                pinInBackground { error ->
                    if (error == null) {
                        afterSaveLocally(context)

                        SbLog.log("Success: Successfully saved record")
                        completion(null)
                    } else {
                        SbLog.log("Error: Could not complete 'pinInBackground'")
                        completion(Error(error))
                    }
                }
            } else {
                SbLog.log("Error: Could not complete 'beforeSaveLocally'")
                completion(Error(error))
            }
        }

    }

    /**
     * Pins the current state without the hooks or uniqueId assignment that saveLocally performs.
     */
    fun updateLocally(completion: (Error?) -> Unit) {
        pinInBackground { error ->
            if (error == null) {
                completion(null)
            } else {
                completion(Error(error))
            }
        }
    }

    /**
     * The default succeeds at once. An override must call completion, or saveLocally never reaches
     * the pin.
     */
    open fun beforeSaveLocally(completion: (Error?) -> Unit) {
        completion(null)
    }

    override fun afterSaveLocally(context: Context) {
    }

    /**
     * Refreshes this object from the local datastore. The returned object is not passed on; only
     * the outcome is reported.
     */
    fun fetchLocally(completion: (Error?) -> Unit) {
        fetchFromLocalDatastoreInBackground { `object`, error ->
            if (error == null) {
                completion(null)
            } else {
                completion(Error(error))
            }
        }
    }

    /**
     * Sorted by "name" ascending. An empty result is reported as (null, null), the same as when no
     * list comes back.
     */
    fun queryLocallyAll(className: String, completion: (List<ParseObject>?, Error?) -> Unit) {

        val query = ParseQuery.getQuery<ParseObject>(className)
        query?.let {
            query.fromLocalDatastore()

            //Sort choice
            query.orderByAscending("name")

            query.findInBackground { objects, error ->
                if (error == null) {
                    if (objects != null) {
                        if (objects.size > 0) {
                            completion(objects, null)
                        } else {
                            completion(null, null)
                        }
                    } else {
                        completion(null, error)
                    }
                } else {
                    completion(null, Error(error))
                }
            }
        }
    }

    /**
     * Exact match on "name". When there are no matches, the callback receives a null list with a
     * null error.
     */
    fun queryLocallyByName(className: String, name: String, completion: (List<ParseObject>?, Error?) -> Unit) {

        val query = ParseQuery.getQuery<ParseObject>(className)
        query?.let {
            query.fromLocalDatastore()

            //Sort choice
            query.orderByAscending("name")

            //Where name = name
            query.whereEqualTo("name", name)

            query.findInBackground { objects, error ->
                if (error == null) {
                    if (objects != null) {
                        if (objects.size > 0) {
                            completion(objects, null)
                        } else {
                            completion(null, error)
                        }
                    } else {
                        completion(null, error)
                    }
                } else {
                    completion(null, Error(error))
                }
            }
        }
    }

    /**
     * Takes the first match in name order. A missing match shows up as a null object, and the
     * error argument passed is null in every case.
     */
    fun queryLocallyById(className: String, uniqueId: String, completion: (ParseObject?, Error?) -> Unit) {

        val query = ParseQuery.getQuery<ParseObject>(className)
        query?.let {
            query.fromLocalDatastore()

            //Sort choice
            query.orderByAscending("name")

            //Where uniqueId = uniqueId
            query.whereEqualTo("uniqueId", uniqueId)

            query.getFirstInBackground { parseObject, parseException ->
                completion(parseObject, null)
            }
        }
    }

    /**
     * Most recently played first, ordered descending by "playedAt".
     */
    fun queryLocallyAllByLastPlayed(className: String, completion: (List<ParseObject>?, Error?) -> Unit) {
        val query = ParseQuery.getQuery<ParseObject>(className)
        query?.let {
            query.fromLocalDatastore()
            query.orderByDescending("playedAt")
            query.findInBackground { objects, error ->

                if (error == null) {

                    if (objects != null) {
                        if (objects.size > 0) {
                            completion(objects, null)
                        } else {
                            completion(null, error)
                        }
                    } else {
                        completion(null, error)
                    }
                } else {
                    completion(null, Error(error))
                }
            }
        }
    }

    /**
     * Soft delete: the record stays pinned with deletedLocally set. afterDeleteLocally runs only
     * after the pin succeeds, and before completion.
     */
    override fun deleteLocally(context: Context, completion: (Error?) -> Unit) {
        beforeDeleteLocally { error ->
            if (error == null) {
                // Set before pinning so that the stored copy carries the flag and the filtered
                // queries then exclude it.
                deletedLocally = true
                pinInBackground { error ->
                    if (error == null) {
                        afterDeleteLocally(context)

                        SbLog.log("Success: Successfully deleted record")
                        completion(null)
                    } else {
                        SbLog.log("Error: Could not complete 'pinInBackground'")
                        completion(Error(error))
                    }
                }
            } else {
                SbLog.log("Error: Could not complete 'beforeSaveLocally'")
                completion(Error(error))
            }
        }
    }

    override fun beforeDeleteLocally(completion: (Error?) -> Unit) {
    }

    override fun afterDeleteLocally(context: Context) {
    }

    /**
     * Only the first '(' and the first ')' are considered. Examples: "Song" gives "Song(1)",
     * "Song(3)" gives "Song(4)", "Song(a)" gives "Song(a)(1)", ")x(" gives ")x((1)", and "A(2)
     * B(5)" gives "A(3) B(5)".
     */
    fun checkName(duplicateName: String): String {
        val openBracket = duplicateName.indexOf('(')
        val closeBracket = duplicateName.indexOf(')')

        //If no brackets or brackets not ordered, duplicateName + "(1)"
        if (openBracket < 0 || closeBracket < 0 || closeBracket < openBracket) {
            return duplicateName + "(1)"
        }

        //If brackets, check if there are only digits in the middle
        val readyForIncrementing = duplicateName.substring(openBracket + 1..closeBracket - 1)
        val regex = "\\d+".toRegex()
        return if (regex.matches(readyForIncrementing)) {

            val currentValue = Integer.parseInt(readyForIncrementing)
            val newValue = currentValue + 1

            // The end index is exclusive, so only the digits are replaced and both brackets stay.
            duplicateName.replaceRange(openBracket + 1, closeBracket, newValue.toString())
        } else {
            //No digit so we add the brackets with the digit
            duplicateName + "(1)"
        }
    }

    /**
     * Counts records that are not soft-deleted and whose "library" equals the uniqueId of
     * Library().standardLibrary. On error the callback still receives 0 along with the Error.
     */
    fun countLocallyAll(className: String, completion: (Int?, Error?) -> Unit) {
        val query = ParseQuery.getQuery<ParseObject>(className)
        query?.let {
            query.fromLocalDatastore()

            //Where deletedLocally = false
            query.whereEqualTo("deletedLocally", false)

            //Where library = standard library
            query.whereEqualTo("library", Library().standardLibrary.uniqueId)

            query.countInBackground { count, error ->
                if (error == null) {
                    completion(count, null)
                } else {
                    completion(0, Error(error))
                }
            }
        }
    }

    /**
     * Unlike countLocallyAll, this does not filter by library. It counts exact-name matches among
     * records that are not soft-deleted.
     */
    fun countLocallyByName(className: String, name: String, completion: (Int?, Error?) -> Unit) {
        val query = ParseQuery.getQuery<ParseObject>(className)
        query?.let {
            query.fromLocalDatastore()

            //Where name = name
            query.whereEqualTo("name", name)
            query.whereEqualTo("deletedLocally", false)

            query.countInBackground { count, error ->
                if (error == null) {
                    completion(count, null)
                } else {
                    completion(0, Error(error))
                }
            }
        }
    }

    /**
     * Resolves a local edit of key against the last saved state, using dateKey as the timestamp.
     * The local date is read before revert(dateKey) restores the saved date. If the local date is
     * newer, it is put back and the unsaved value of key is kept; otherwise key is reverted too.
     * Example: local 10:05 against saved 10:00 keeps the local edit, while local 9:55 discards it.
     */
    fun compareBy(key: String, dateKey: String) {
        var date1 = get(dateKey) as Date?

        if (date1 == null) {
            // A missing date counts as the current time. When both are missing, date2 is created
            // later, so it is usually not older than date1.
            date1 = Date()
        }
        revert(dateKey)

        var date2 = get(dateKey) as Date?

        if (date2 == null) {
            date2 = Date()
        }

        // Ties take the same path as an older local date, so the saved value of key wins.
        if (date1!!.compareTo(date2) < 0) {
            revert(key)
        } else if (date1.compareTo(date2) > 0) {
            put(dateKey, date1)
        } else {
            revert(key)
        }
    }

    /**
     * Both a network connection and a Fendebex Plus subscription are required. The result is
     * delivered synchronously on the calling thread.
     */
    override fun isServerAccessibleAndUserSubscribed(context: Context, completion: (Boolean?, Error?) -> Unit) {
        // Connectivity is checked first, so an offline user gets the connection error even without
        // a subscription.
        val isOnline = ContextUtils.isConnected(context)
        if (isOnline) {
            if (SbSubscriptionManager.isFendebexPlus()) {
                completion(true, null)
            } else {
                completion(false, Error("Unable to access the server without user"))
            }
        } else {
            completion(false, Error("Unable to connect to the server"))
        }
    }

    /**
     * Does nothing when cloud sync is disabled. Otherwise the live query is unsubscribed before
     * the access check and re-subscribed in both branches, after the save whether or not it
     * failed.
     */
    open fun saveToCloudIfNeeded(context: Context) {
        if (Utils.disableLibraryCloudSync) return
        LiveQueryManager.unsubscribe()

        isServerAccessibleAndUserSubscribed(context) { isSubscribed, error ->
            if (error == null) {
                //Save to the cloud after a one second delay
                Handler().postDelayed({

                    saveInBackground { error ->
                        LiveQueryManager.subscribe(context)
                    }
                }, 1000)
            } else {
                LiveQueryManager.subscribe(context)
            }
        }
    }

    /**
     * Unregistered users are skipped as well. The live query resumes once the access check fails
     * or the batch save completes.
     */
    open fun saveToCloudIfNeeded(context: Context, records: ArrayList<LibraryRecord>?) {
        // Unlike the single-record overload, this also returns early for users who are not
        // registered, and the live query is then left as it was.
        if (Utils.disableLibraryCloudSync || !ParseUtilities.isRegistered()) return

        LiveQueryManager.unsubscribe()

        isServerAccessibleAndUserSubscribed(context) { isSubscribed, error ->
            if (error == null) {
                // All records are sent in one batch, and the subscription resumes after the batch
                // callback.
                ParseObject.saveAllInBackground(records) { error ->
                    LiveQueryManager.subscribe(context)
                }
            } else {
                LiveQueryManager.subscribe(context)
            }
        }
    }

    /**
     * Pins every record in a single call without the per-record hooks. A null list returns without
     * calling completion.
     */
    open fun saveLocally(records: ArrayList<LibraryRecord>?, completion: (Error?) -> Unit) {
        records?.let {
            pinAllInBackground(it) { error ->
                completion(if (error == null) null else Error(error))
            }
        }
    }

    /**
     * Unlike the save methods, the subscription is paused only after the access check passes. If
     * the check fails, nothing happens and the live query is left as it was.
     */
    open fun deleteToCloud(context: Context) {
        if (Utils.disableLibraryCloudSync) return

        isServerAccessibleAndUserSubscribed(context) {  isSubscribed, error ->
            if (error == null) {
                LiveQueryManager.unsubscribe()

                deleteInBackground { error ->
                    LiveQueryManager.subscribe(context)
                }
            }
        }
    }

    /**
     * Same query as queryLocallyAll, but the results are copied into an ArrayList.
     */
    fun queryLocallyAllLibraryRecordsByClassName(className: String, completion: (ArrayList<ParseObject>?, Error?) -> Unit) {
        val query = ParseQuery.getQuery<ParseObject>(className)

        query?.let {
            //Local datastore
            query.fromLocalDatastore()

            //Sort choice
            query.orderByAscending("name")

            query.findInBackground { objects, error ->
                if (error == null) {

                    if (objects != null) {
                        if (objects.size > 0) {
                            completion(ArrayList(objects), null)
                        }
                    } else {
                        completion(null, null)
                    }
                } else {
                    completion(null, Error(error))
                }
            }
        }
    }

    /**
     * Same as queryLocallyAllByLastPlayed, but the results are copied into an ArrayList.
     */
    fun queryLocallyAllLibraryRecordsWithClassNameByLastPlayed(className: String, completion: (ArrayList<ParseObject>?, Error?) -> Unit) {
        val query = ParseQuery.getQuery<ParseObject>(className)

        query?.let {
            query.fromLocalDatastore()
            query.orderByDescending("playedAt")
            query.findInBackground { objects, error ->
                if (error == null) {

                    if (objects != null) {
                        if (objects.size > 0) {
                            completion(ArrayList(objects), null)
                        }
                    } else {
                        completion(null, null)
                    }
                } else {
                    completion(null, Error(error))
                }
            }
        }
    }

    /**
     * A missing record is reported as (false, Error("Doesn't exist")), so callers have to check
     * the Boolean rather than treat every error as a failure.
     */
    fun doIExist(completion: (Boolean?, Error?) -> Unit) {

        if (uniqueId != null) {

            // Built from javaClass, so a subclass instance searches its own Parse class rather
            // than "LibraryRecord".
            val query = LibraryHelper.createQueryFromLocalDatastore(javaClass)


            if (query == null) {
                completion(false, Error("Impossible to create Query"))
                return
            }

            query.whereEqualTo("deletedLocally", false)
            query.whereEqualTo("uniqueId", uniqueId)

            query.countInBackground { count, error ->
                if (error == null) {
                    // Any positive count counts as existing, so duplicate uniqueIds still give
                    // true.
                    if (count > 0) {
                        completion(true, null)
                    } else {
                        completion(false, Error("Doesn't exist"))
                    }
                } else {
                    completion(false, Error(error))
                }
            }
        }
    }
}
