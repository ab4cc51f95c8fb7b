/*
 * Declares what a library record must support: detecting changes against its synced copy and
 * restoring from it, local save and delete hooks, and a reachability-plus-subscription check.
 */
package com.fendebex.library.data

import android.content.Context

interface LibraryRecordContract {
    fun setAllValuesUpdatedAtToNow()

    fun isItASyncedObjectThatHasChanged(): Boolean

    fun restoreByComparingToItsSyncedVersionIfNeeded()

    fun isServerAccessibleAndUserSubscribed(context:  Context, callback: (isSubscribedAndReachable: Boolean, e: Error?) -> Unit)

    fun beforeDeleteLocally(callback: (e: Error?) -> Unit)

    fun afterDeleteLocally(context: Context)

    fun afterSaveLocally(context:  Context)

    fun deleteLocally(context:  Context, callback: (e : Error?) -> Unit)
}
