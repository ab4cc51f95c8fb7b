package com.fendebex.library.utils

import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.library.data.Library

object LibraryHelper {

    private val TAG = this::class.java.simpleName

    // -- utils

    /**
     * Local datastore query limited to the records of the standard library
     */
    fun <T : ParseObject> createQueryForDataSource(subclass: Class<T>): ParseQuery<T>? {

        // Null from the base query is passed straight back, so callers must handle a null query.
        val query = createQueryFromLocalDatastore(subclass) ?: return null
        // A new Library() is made on each call; only records whose libraryId equals the standard
        // library's uniqueId are returned.
        return query.whereEqualTo(LibraryConstants.kLibraryId, Library().standardLibrary.uniqueId)
    }

    /**
     * Local datastore query leaving out records deleted locally
     */
    fun <T : ParseObject> createQueryForLocalData(subclass: Class<T>): ParseQuery<T>? {
        val query = createQueryFromLocalDatastore(subclass) ?: return null
        return query.whereEqualTo(LibraryConstants.kDeletedLocally, false)
    }

    /**
     * Query against the local datastore, ignoring ACLs
     */
    fun <T : ParseObject> createQueryFromLocalDatastore(subclass: Class<T>): ParseQuery<T>? {
        val query = ParseQuery.getQuery<T>(subclass)
        // fromLocalDatastore must come before ignoreACLs; Parse only allows ignoring ACLs on local
        // datastore queries.
        query?.fromLocalDatastore()
        query?.ignoreACLs()

        return query
    }


}
