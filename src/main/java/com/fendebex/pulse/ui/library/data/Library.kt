/*
 * Models a Parse-backed library record and works out which library is the current user's standard
 * one. The standardLibrary getter checks an in-memory cache first, then the uniqueId stored in
 * shared preferences under a user-dependent key, then any local non-group library owned by the
 * user. If all of these miss, it creates, pins and records a new library. persistStandardLibrary
 * updates both the cache and the stored id, and each lookup path records its choice through it.
 * standardKeyId and standardName change with whether a current user exists and is registered.
 */
package com.fendebex.pulse.ui.library.data

import android.content.Context
import com.parse.ParseACL
import com.parse.ParseClassName
import com.parse.ParseException
import com.parse.ParseQuery
import com.parse.ParseUser
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.util.Date
import java.util.UUID

/**
 * A library is either a standard (personal) one or a group library.
 */
@ParseClassName("Library")
class Library : LibraryRecord() {

    //region Class Stuff
    // region Stored properties
    var standard: Library? by ParseDelegate()
    var name: String? by ParseDelegate()
    var nameUpdatedAt: Date? by ParseDelegate()
    /**
     * Nullable; the fallback lookup in standardLibrary matches only libraries stored with false.
     */
    var isGroupLibrary: Boolean? by ParseDelegate()
    /**
     * Set to the current user by initObject and replaced by setOwnershipTo; the fallback lookup
     * filters on it when a user exists.
     */
    var owner: ParseUser? by ParseDelegate()
    var syncedAt: Date? by ParseDelegate()

    /**
     * Log tag taken from the runtime class's simple name, used by the tagged SbLog calls below.
     */
    @Suppress("Unused")
    private val TAG = this::class.java.simpleName

    /**
     * Fills a freshly constructed library with a random UUID uniqueId, cleared policy and
     * local-delete flags, a model version, the current user as owner and the current time as
     * syncedAt, and returns this so it chains after Library().
     */
    fun initObject(context: Context, name: String?, isGroupLibrary: Boolean?): Library {
        this.isGroupLibrary = isGroupLibrary
        uniqueId = UUID.randomUUID().toString()
        flaggedForViolatingContentPolicy = false
        deletedLocally = false
        modelVersion = "1.0.0"
        owner = ParseUtilities.getCurrentUser()
        this.name = name
        this.isGroupLibrary = isGroupLibrary
        syncedAt = Date()
        return this
    }

    /**
     * Overwrites only the name and group flag and leaves identity and ownership as they are;
     * getPrivateLibrary uses it to rename a library it has found.
     */
    fun initName(context: Context, name: String?, isGroupLibrary: Boolean?): Library {
        this.name = name
        this.isGroupLibrary = isGroupLibrary
        return this
    }


    // Public method returning a persistent standard library.
    // If persistent standard library doesn't exist, create it and return.
    private var cachedStandardLibrary: Library? = null

    /**
     * Each read runs the lookup chain again. The cache is used only when a non-empty stored id
     * matches its uniqueId, so a different id under the current key skips the cache.
     */
    val standardLibrary: Library get() {
        val application = App.instance().applicationContext
        // The key follows user state: a registered user with objectId X reads kPersonalLibraryId
        // followed by X, while an unregistered current user reads kPrivateLibraryId.
        val storedUniqueId = SharedPreferencesUtils.getString(
            application,
            standardKeyId()
        )

        SbLog.log(TAG, "getStandardLibrary() - standardKeyId=${standardKeyId()}, storedUniqueId=$storedUniqueId, cached=${cachedStandardLibrary?.uniqueId}")

        // If we already have a cached library with the expected uniqueId, return it
        cachedStandardLibrary?.let { cached ->
            if (!storedUniqueId.isNullOrEmpty() && cached.uniqueId == storedUniqueId) {
                SbLog.log(TAG, "getStandardLibrary() - returning cached standard library ${cached.uniqueId}")
                return cached
            }
        }

        // Try to find the library by the stored uniqueId in the local datastore
        if (!storedUniqueId.isNullOrEmpty()) {
            // Synchronous local-datastore lookup; any exception it throws is logged, and the
            // getter moves on to the fallback query.
            try {
                val query = ParseQuery.getQuery(Library::class.java)
                query.fromLocalDatastore()
                query.whereEqualTo("uniqueId", storedUniqueId)
                val first = query.first as? Library
                if (first != null) {
                    SbLog.log(TAG, "getStandardLibrary() - found library by storedUniqueId=$storedUniqueId")
                    // Re-persisting fills the cache, so the next read returns early from the cache
                    // check.
                    persistStandardLibrary(first)
                    return first
                } else {
                    SbLog.log(TAG, "getStandardLibrary() - no library found for storedUniqueId=$storedUniqueId")
                }
            } catch (e: Exception) {
                SbLog.log(e)
            }
        }

        // Fallback: try to find any local non-group Library owned by the current user
        try {
            // With no current user the owner filter is not added, so any local non-group library
            // can match.
            val fallbackQuery = ParseQuery.getQuery(Library::class.java)
            fallbackQuery.fromLocalDatastore()
            val currentUser = ParseUtilities.getCurrentUser()
            if (currentUser != null) {
                fallbackQuery.whereEqualTo("owner", currentUser)
            }
            fallbackQuery.whereEqualTo("isGroupLibrary", false)
            val libs = fallbackQuery.find()
            SbLog.log(TAG, "getStandardLibrary() - local libraries for user: ${libs.joinToString { "${it.name}(${it.uniqueId})" }}")
            // With several matches, the first one returned by the datastore wins; storing its id
            // sends later reads down the stored-id path.
            if (libs.isNotEmpty()) {
                val first = libs.first()
                SbLog.log(TAG, "getStandardLibrary() - fallback to first non-group library owned by user, uniqueId=${first.uniqueId}")
                persistStandardLibrary(first)
                return first
            }
        } catch (e: Exception) {
            SbLog.log(e)
        }

        // If nothing found, create and persist a new default library
        SbLog.log(TAG, "getStandardLibrary() - creating new standard library")
        // Reached when both lookups miss or throw; the new library's id is stored before it is
        // pinned.
        return createPersistAndPinNewLibrary(application)
    }

    // Public method for loading standard library that exists in sharedPreferences and Cache.
    fun loadInitialStandardLibrary(completion: (Boolean, Error?) -> Unit) {
        val standardLibraryId = SharedPreferencesUtils.getString(
            App.instance().applicationContext, standardKeyId()
        )

        // An existing cache reports success at once, without comparing it to the stored id.
        cachedStandardLibrary?.let {
            // Library is already loaded
            completion(true, null)
            return
        }

        val query: ParseQuery<Library>? = ParseQuery.getQuery(Library::class.java)
        query?.apply {
            fromLocalDatastore()
            whereEqualTo("uniqueId", standardLibraryId)
            // Inside the callback the match is read again with query.first.
            findInBackground { _, _ ->
                try {
                    val library = query.first
                    uniqueId = library.uniqueId
                    persistStandardLibrary(library)
                } catch (exception: Exception) {
                    val uni =
                        SharedPreferencesUtils.getString(
                            App.instance().applicationContext,
                            standardKeyId()
                        )
                    // When an id is stored but no local library has it, nothing is created and the
                    // stored id is kept.
                    if (uni.isEmpty()) {
                        createPersistAndPinNewLibrary(App.instance().applicationContext)
                    }

                }
                // Called with true and null whether the lookup succeeded, a library was created,
                // or neither happened.
                completion(true, null)
            }
        }
    }

    /**
     * Sets the in-memory cache first, then stores the uniqueId under the current standardKeyId; a
     * null id leaves the cache set and the preference unchanged.
     */
    fun persistStandardLibrary(library: Library) {
        cachedStandardLibrary = library
        val uniqueId = library.uniqueId

        if (uniqueId != null) {

            SharedPreferencesUtils.setString(
                App.instance().applicationContext, standardKeyId(), uniqueId
            )
        } else {
            SbLog.log(TAG, "uniqueId is null")
        }
    }

    //Public method save a Library as persistent standard Library
    fun setAsPersistentStandardLibrary() {
        persistStandardLibrary(this)
    }

    //Public method to set object ownership to user
    fun setOwnershipTo(user: ParseUser) {
        // A new ParseACL starts with no access, so after this only the given user can read and
        // write; the pin runs in the background and is not awaited.
        owner = user
        val acl = ParseACL().apply {
            setReadAccess(user, true)
            setWriteAccess(user, true)
        }
        setACL(acl)
        pinInBackground()
    }

    //Public method to clean standard library instance and force reloading
    fun cleanCachedStandardLibrary() {
        // The next standardLibrary read then skips the cache and queries again.
        cachedStandardLibrary = null
    }

    //Get private library for non logged users
    @Throws(ParseException::class)
    fun getPrivateLibrary(): Library {
        // Looks up the id stored under kPrivateLibraryId; a library found there is renamed with
        // standardName() and marked non-group, but not saved. A ParseException from the query
        // propagates, as declared.
        SharedPreferencesUtils.getString(
            App.instance().applicationContext, "kPrivateLibraryId"
        )
            ?.let { privateLibraryId ->
                ParseQuery.getQuery(Library::class.java)
                    ?.apply {
                        fromLocalDatastore()
                        whereEqualTo("uniqueId", privateLibraryId)
                    }
                    ?.first
                    ?.let { privateLibrary ->
                        (privateLibrary as? Library)?.initName(
                            App.instance().applicationContext, standardName(), false
                        )?.let { return it }
                    }
            }
        // Otherwise a new library named Private Library is returned; it is not saved, pinned or
        // stored as the private id.
        return Library().initObject(App.instance().applicationContext, "Private Library", false)
    }


    //endregion

//region Store Stuff Locally

    override fun beforeSaveLocally(completion: (Error?) -> Unit) {
        // Validation passes only when name is non-null, and the completion is called exactly once
        // either way.
        name?.let {
            completion(null)
        } ?: completion(Error("Impossible to validate without name"))


    }
//endregion

    fun createPersistAndPinNewLibrary(context: Context): Library {
        // Persisting before pinning means the cache and stored id point at the library even if the
        // background pin later fails, which is only logged.
        val library = Library().initObject(context, standardName(), false)
        persistStandardLibrary(library)
        try {
            library.pinInBackground { e ->
                if (e != null) {
                    SbLog.log(
                        TAG,
                        "createPersistAndPinNewLibrary() - failed to pin standard library ${library.uniqueId}"
                    )
                    SbLog.log(e)
                }
            }
        } catch (e: Exception) {
            SbLog.log(e)
        }
        // Remote saving is queued only for users with the Plus entitlement; other users keep the
        // library local.
        if (PaywallSubscriptionManager.hasPlusEntitlement) {
            library.saveEventually()
        }
        return library
    }
    //region Helpers
    val standardKeyId: () -> String
        get() {
            // The property returns a new function on each read, so callers write standardKeyId()
            // and the key reflects the user's state at call time.
            return fun(): String {
                val getCurrentUser = ParseUtilities.getCurrentUser()
                if (getCurrentUser != null) {
                    return if (ParseUtilities.isRegistered()) {
                        "kPersonalLibraryId" + getCurrentUser.objectId
                    } else "kPrivateLibraryId"
                }
                return ""
            }
        }

    val standardName: () -> String
        get() {
            return fun(): String {
                // A registered user whose complete name is N gets N's Personal Library; an
                // unregistered or missing user gets Private Library.
                return if (ParseUtilities.getCurrentUser() != null && ParseUtilities.isRegistered()) {
                    "${ParseUtilities.getUserCompleteName()}'s Personal Library"
                } else "Private Library"
            }
        }
    //endregion
}
