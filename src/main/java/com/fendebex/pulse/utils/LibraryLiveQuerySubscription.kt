/*
 * Mirrors live Parse changes for one query into the local datastore. Created and updated objects
 * are saved locally, and deleted ones are unpinned. subscribe registers three handlers, each on
 * its own subscription from the shared LiveQueryManager.client, and unsubscribe removes the query
 * from that client. Each handler casts the incoming object to LibraryRecord, so the query must
 * target LibraryRecord types or the cast throws. postLibrary is called only when the local save or
 * unpin reports no error.
 */
package com.fendebex.pulse.utils

import android.content.Context
import com.parse.DeleteCallback
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.livequery.SubscriptionHandling
import com.fendebex.pulse.ui.library.data.LibraryRecord

// Live query object realtime

class LibraryLiveQuerySubscription(val query: ParseQuery<ParseObject>) {
    /**
     * The three handles stay null until subscribe, and remain null if LiveQueryManager.client is
     * null.
     */
    private var createdSubscription: SubscriptionHandling<ParseObject>? = null
    private var updatedSubscription: SubscriptionHandling<ParseObject>? = null
    private var deletedSubscription: SubscriptionHandling<ParseObject>? = null



    fun subscribe(context: Context) {
        subscribeToRecordCreated(context)
        subscribeToRecordUpdated(context)
        // The delete handler takes no context because unpinning needs none.
        subscribeToRecordDeleted()
    }

    private fun subscribeToRecordCreated(context: Context) {
        createdSubscription = LiveQueryManager.client?.subscribe(query)?.apply {
            handleEvent(SubscriptionHandling.Event.CREATE) { _, parseObject ->
                (parseObject as LibraryRecord).saveLocally(context) { e ->
                    if (e == null) {
                        postLibrary()
                    }
                }
            }
        }
    }

    private fun subscribeToRecordUpdated(context: Context) {
        updatedSubscription = LiveQueryManager.client?.subscribe(query)?.apply {
            handleEvent(SubscriptionHandling.Event.UPDATE) { _, parseObject ->
                (parseObject as LibraryRecord).apply {
                    // restoreIfNeeded runs before the save, so the locally saved copy reflects
                    // whatever it changes.
                    RevertUtils.restoreIfNeeded(this)
                    saveLocally(context) { e ->
                        if (e == null) {
                            postLibrary()
                        }
                    }
                }

            }
        }
    }


    private fun subscribeToRecordDeleted() {
        deletedSubscription = LiveQueryManager.client?.subscribe(query)?.apply {
            handleEvent(SubscriptionHandling.Event.DELETE) { _, parseObject ->
                (parseObject as LibraryRecord).unpinInBackground(DeleteCallback { e ->
                    if (e == null) {
                        postLibrary()
                    }
                })
            }
        }
    }

    fun unsubscribe() {
        // This unsubscribes by query through the client and leaves the three stored handles set.
        LiveQueryManager.client?.unsubscribe(query)
    }

    private fun postLibrary() {
    }
}
