/*
 * Mirrors server create, update and delete events for one live query into the local datastore.
 * Create and update events save the record locally, and an update first goes through
 * RevertUtils.restoreIfNeeded. Delete events unpin the record. Each local change that completes
 * without error calls postLibrary. Handlers are registered only if LiveQueryManager.client is
 * non-null when subscribe runs.
 */
package com.fendebex.library.utils

import android.content.Context
import com.parse.DeleteCallback
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.livequery.SubscriptionHandling
import com.fendebex.library.data.LibraryRecord

class LibraryLiveQuerySubscription(val query: ParseQuery<ParseObject>) {

    /**
     * Handles for the three event handlers; unsubscribe does not use them and instead passes the
     * query to the client.
     */
    private var createdSubscription: SubscriptionHandling<ParseObject>? = null
    private var updatedSubscription: SubscriptionHandling<ParseObject>? = null
    private var deletedSubscription: SubscriptionHandling<ParseObject>? = null

    fun subscribe(context: Context) {
        subscribeToRecordCreated(context)
        subscribeToRecordUpdated(context)
        subscribeToRecordDeleted()
    }

    private fun subscribeToRecordDeleted() {
        // The event object is cast to LibraryRecord, so the query must match only LibraryRecord
        // subclasses or the cast throws.
        deletedSubscription = LiveQueryManager.client?.subscribe(query)?.handleEvent(SubscriptionHandling.Event.DELETE) { query, obj ->
            val libraryRecord = obj as LibraryRecord
            libraryRecord.unpinInBackground(DeleteCallback {
                if (it == null) postLibrary()
            })
        }

    }

    private fun subscribeToRecordUpdated(context: Context) {
        updatedSubscription = LiveQueryManager.client?.subscribe(query)?.handleEvent(SubscriptionHandling.Event.UPDATE) { query, obj ->
            val libraryRecord = obj as LibraryRecord
            RevertUtils.restoreIfNeeded(libraryRecord)
            libraryRecord.saveLocally(context) {
                if(it == null) postLibrary()
            }
        }
    }

    private fun subscribeToRecordCreated(context: Context) {
        createdSubscription = LiveQueryManager.client?.subscribe(query)?.handleEvent(SubscriptionHandling.Event.CREATE) { query, obj ->
            (obj as LibraryRecord).saveLocally(context) {
                if (it == null) {
                    postLibrary()
                }
            }
        }
    }

    fun unsubscribe() {
        LiveQueryManager.client?.unsubscribe(query)
    }

     internal fun postLibrary(){
    }

}
