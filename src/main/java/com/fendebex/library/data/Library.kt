/*
 * Models a library record stored through Parse and keeps track of one per-user standard library.
 * That library's uniqueId is saved in shared preferences under a key that depends on whether the
 * current user is registered, and the object itself is held in cachedStandardLibrary.
 * getStandardLibrary and loadInitialStandardLibrary look in the preference, the cache and the
 * local datastore, in that order. When nothing usable turns up, they create, pin and persist a new
 * library. persistStandardLibrary is the shared step that updates both the cache and the
 * preference.
 */
package com.fendebex.library.data

import android.content.Context
import com.parse.ParseACL
import com.parse.ParseClassName
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.subscriptions.SbSubscriptionManager
import java.util.Date
import java.util.UUID

@ParseClassName("Library")
class Library() : LibraryRecord() {
    /**
     * Tag used for the log line in persistStandardLibrary.
     */
    private val TAG = this::class.java.simpleName

    /**
     * Set by persistStandardLibrary and cleared by cleanCachedStandardLibrary; once set, it
     * short-circuits both standard-library lookups.
     */
    var cachedStandardLibrary: Library? by ParseDelegate()
    var standard: Library? by ParseDelegate()
    var name: String? by ParseDelegate()
    var nameUpdatedAt: Date? by ParseDelegate()
    var isGroupLibrary: Boolean? by ParseDelegate()
    var owner: ParseUser? by ParseDelegate()
    var syncedAt: Date? by ParseDelegate()

    /**
     * Fills a fresh record: a random UUID as uniqueId, both flags off, model version 1.0.0, the
     * current user as owner and syncedAt set to now.
     */
    fun initObject(context: Context, name: String, isGroupLibrary: Boolean?): Library {
        this.isGroupLibrary = isGroupLibrary
        this.uniqueId = UUID.randomUUID().toString()
        this.setFlaggedForViolatingContentPolicy(false)
        this.setDeletedLocally(false)
        this.setModelVersion("1.0.0")
        this.owner = ParseUtilities.getCurrentUser()
        this.name = name
        this.isGroupLibrary = isGroupLibrary
        this.syncedAt = Date()
        return this
    }

    /**
     * Changes only the name and the group flag, keeping uniqueId, owner and sync dates, so an
     * existing record can be relabelled as the standard library.
     */
    fun initName(context: Context, name: String, isGroupLibrary: Boolean?): Library {
        this.name = name
        this.isGroupLibrary = isGroupLibrary
        return this
    }

    /**
     * Returns a new library when no id is stored, even if the local store already holds one;
     * otherwise it returns the cache, then the first local library owned by the current user, and
     * only then a new one.
     */
    fun getStandardLibrary(): Library {
        if (SharedPreferencesUtils.getString(
                App.instance().applicationContext,
                standardKeyId()
            ) == null
        ) {
            return createPersistAndPinNewLibrary(App.instance().applicationContext)
        } else if (this.cachedStandardLibrary != null) {
            return this.cachedStandardLibrary!!
        }
        val localQuery =
            ParseQuery.getQuery(
                Library::class.java
            )
        if (localQuery != null) {
            localQuery.fromLocalDatastore()
            localQuery.whereEqualTo("owner", ParseUtilities.getCurrentUser())
            // getFirst throws when nothing matches, so an empty result ends in the catch block and
            // a new library is created.
            return try {
                val firstLibrary =
                    localQuery.first as Library
                val standardLibrary =
                    firstLibrary.initName(
                        App.instance().applicationContext,
                        standardName(),
                        false
                    )
                // Copies the found record's uniqueId onto this instance as well as caching the
                // found record.
                this.uniqueId = firstLibrary.uniqueId
                persistStandardLibrary(standardLibrary)
                standardLibrary
            } catch (e: Exception) {
                createPersistAndPinNewLibrary(App.instance().applicationContext)
            }
        } else {
            return createPersistAndPinNewLibrary(App.instance().applicationContext)
        }
    }

    /**
     * Reports success through the completion both on a cache hit and after the background query
     * finishes; no error is ever passed.
     */
    fun loadInitialStandardLibrary(completion: (success: Boolean?, error: Error?) -> Unit) {
        val standardUniqueId = SharedPreferencesUtils.getString(
            App.instance().applicationContext,
            standardKeyId()
        )
        if (this.cachedStandardLibrary != null) {
            completion(true, null)
        } else {
            val localQuery =
                ParseQuery.getQuery(
                    Library::class.java
                )
            if (localQuery != null) {
                localQuery.fromLocalDatastore()
                localQuery.whereEqualTo("uniqueId", standardUniqueId)
                // Inside the callback the query is read again with first, which throws when no
                // record has the stored uniqueId.
                localQuery.findInBackground { objects, e ->
                    try {
                        val firstLibrary =
                            localQuery.first as Library
                        this.uniqueId = firstLibrary.uniqueId
                        persistStandardLibrary(firstLibrary)
                    } catch (e: Exception) {
                        // A new library is created only when no id is stored; with a stored id but
                        // no local match, nothing is created and the cache stays empty.
                        if (SharedPreferencesUtils.getString(
                                App.instance().applicationContext,
                                standardKeyId()
                            ).isNullOrEmpty()
                        ) {
                            createPersistAndPinNewLibrary(App.instance().applicationContext)
                        }
                    }
                    completion(true, null)
                }
            }
        }
    }

    /**
     * The cache is set even when uniqueId is null, but then the preference is not written, so
     * getStandardLibrary still finds no stored id next time.
     */
    fun persistStandardLibrary(library: Library) {
        this.cachedStandardLibrary = library
        val uniqueId = library.uniqueId
        if (uniqueId == null) {
            SbLog.log(TAG, "uniqueId is null")
        } else {
            SharedPreferencesUtils.setString(
                App.instance().applicationContext,
                standardKeyId(),
                uniqueId
            )
        }
    }

    /**
     * A lambda, so the name is recomputed on each call: a registered, signed-in user gets their
     * full name followed by 's Personal Library; anyone else gets Private Library.
     */
    val standardName: () -> String
        get() = {
            if (ParseUtilities.getCurrentUser() != null && ParseUtilities.isRegistered()) "${ParseUtilities.getUserCompleteName()}'s Personal Library" else "Private Library"
        }

    // Preferences key under which the standard library's uniqueId is stored
    val standardKeyId: () -> String
        get() = {
            val currentUser =
                ParseUtilities.getCurrentUser()
            if (currentUser == null) {
                ""
            } else {
                // Each registered account gets its own key through its objectId, while
                // unregistered users share kPrivateLibraryId, the key getPrivateLibrary reads.
                if (ParseUtilities.isRegistered()) "kPersonalLibraryId${currentUser.objectId}" else "kPrivateLibraryId"
            }
        }

    fun setAsPersistentStandardLibrary() {
        persistStandardLibrary(this)
    }

    /**
     * Grants read and write access only to the given user, then pins locally in the background
     * without saving to the server here.
     */
    fun setOwnershipTo(user: ParseUser) {
        this.owner = user
        val acl = ParseACL()
        acl.setReadAccess(user, true)
        acl.setWriteAccess(user, true)
        this.setACL(acl)
        this.pinInBackground()
    }

    /**
     * Forces the next lookup to resolve the standard library again from preferences and the local
     * store.
     */
    fun cleanCachedStandardLibrary() {
        this.cachedStandardLibrary = null
    }

    /**
     * Reads the fixed unregistered key; getFirst throws ParseException when no record matches, and
     * that exception propagates to the caller instead of reaching the else branch.
     */
    @Throws(ParseException::class)
    fun getPrivateLibrary(): Library {
        val privateLibraryUniqueId = SharedPreferencesUtils.getString(
            App.instance().applicationContext,
            "kPrivateLibraryId"
        )
        if (privateLibraryUniqueId == null) {
            return Library().initObject(
                App.instance().applicationContext,
                "Private Library",
                false
            )
        } else {
            // Queries Library records by uniqueId; a hit that is not a Library counts as not found.
            val localQuery = ParseQuery.getQuery(Library::class.java)
            if (localQuery != null) {
                localQuery.fromLocalDatastore()
                localQuery.whereEqualTo("uniqueId", privateLibraryUniqueId)
                val privateLibrary =
                    localQuery.first as? Library
                return if (privateLibrary != null) {
                    // A found library only takes the standard name; its uniqueId and owner are kept.
                    privateLibrary.initName(
                        App.instance().applicationContext,
                        standardName(),
                        false
                    )
                } else {
                    // A new library returned here is neither pinned nor recorded in preferences.
                    Library().initObject(App.instance().applicationContext, "Private Library", false)
                }
            } else {
                return Library().initObject(
                    App.instance().applicationContext,
                    "Private Library",
                    false
                )
            }
        }
    }

    /**
     * A name is the only requirement for a local save to pass validation.
     */
    override fun beforeSaveLocally(completion: (error: Error?) -> Unit) {
        if (this.name != null) {
            completion(null)
        } else {
            completion(Error("Impossible to validate without name"))
        }
    }

    fun createPersistAndPinNewLibrary(context: Context): Library {
        val standardLibrary =
            Library().initObject(context, standardName(), false)
        // Pins synchronously before the id is recorded, so local queries on the stored uniqueId
        // can find the record; the server save is queued only for subscribers.
        standardLibrary.pin()
        persistStandardLibrary(standardLibrary)
        if (SbSubscriptionManager.isFendebexPlus()) {
            standardLibrary.saveEventually()
        }
        return standardLibrary
    }
}
