/*
 * Builds Parse queries that read from the local datastore with ACLs ignored. Two helpers then
 * narrow them, either to the standard library's id or to rows whose deletedLocally flag is false.
 * Both narrowing helpers start from createQueryFromLocalDatastore and return null if it does.
 */
package com.fendebex.pulse.utils

import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.pulse.ui.library.data.Library

object LibraryHelper {
    private val TAG = javaClass.simpleName

    fun <T : ParseObject> createQueryForDataSource(subclass: Class<T>): ParseQuery<T>? {
        return createQueryFromLocalDatastore(subclass)?.apply {
            // A new Library is constructed on each call just to read standardLibrary.uniqueId.
            whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
        }
    }

    fun <T : ParseObject> createQueryForLocalData(subclass: Class<T>): ParseQuery<T>? {
        return createQueryFromLocalDatastore(subclass)?.apply {
            whereEqualTo("deletedLocally", false)
        }
    }

    fun <T : ParseObject> createQueryFromLocalDatastore(subclass: Class<T>): ParseQuery<T>? {
        val query = ParseQuery.getQuery<T>(subclass)
        query?.let {
            it.fromLocalDatastore()
            // ignoreACLs lets local reads return pinned objects regardless of their ACLs.
            it.ignoreACLs()
        }
        return query
    }
}
