/*
 * Declares the operations a library record implements around saving and deleting locally,
 * detecting changes against its synced version, refreshing update times and checking server
 * access.
 */
package com.fendebex.pulse.data

import android.content.Context

interface LibraryRecordContract {
    fun afterDeleteLocally(context: Context)

    fun afterSaveLocally(context: Context)

    fun beforeDeleteLocally(completion : (Error?) -> Unit)

    fun deleteLocally(context: Context, completion: (Error?) -> Unit)

    fun isItASyncedObjectThatHasChanged(): Boolean

    fun setAllValuesUpdatedAtToNow()

    fun restoreByComparingToItsSyncedVersionIfNeeded()

    fun isServerAccessibleAndUserSubscribed(context: Context, completion: (isSuccessful: Boolean?, error: Error?) -> Unit)
}
