/*
 * Holds one process-wide live query client and three LibraryLiveQuerySubscription instances, for
 * setlists, songs and song sections. Each is limited to the standard library's id. All of them are
 * built in init, on first access to the object. subscribe and unsubscribe then pass the call on to
 * all three in the same order. LibraryLiveQuerySubscription reads client from here, so a null
 * client makes every subscription a no-op.
 */
package com.fendebex.pulse.utils

import android.content.Context
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.livequery.ParseLiveQueryClient
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.ui.library.data.Library

object LiveQueryManager {
    private val TAG = javaClass.simpleName
    var client: ParseLiveQueryClient? = null

    var setlistSubscription: LibraryLiveQuerySubscription? = null
    var songSubscription: LibraryLiveQuerySubscription? = null
    var songSectionSubscription: LibraryLiveQuerySubscription? = null

    init {
        client = ParseLiveQueryClient.Factory.getClient()
        // getQuery returns a typed query, and the unchecked cast to ParseQuery<ParseObject> lets
        // one subscription class serve all three record types.
        val setlistQuery = Setlist::class.java.let { ParseQuery.getQuery(it) } as ParseQuery<ParseObject>
        // The library id is read once here, so a later change of standard library does not reach
        // these queries.
        setlistQuery.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
        setlistSubscription =
            LibraryLiveQuerySubscription(setlistQuery)

        val songQuery = Song::class.java.let { ParseQuery.getQuery(it) } as ParseQuery<ParseObject>
        songQuery.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
        songSubscription = LibraryLiveQuerySubscription(songQuery)

        val songSectionQuery = SongSection::class.java.let { ParseQuery.getQuery(it) } as ParseQuery<ParseObject>
        songSectionQuery.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
        songSectionSubscription =
                LibraryLiveQuerySubscription(songSectionQuery)

    }

    fun subscribe(context: Context?) {
        // A null context silently skips all three subscriptions.
        context?.let {
            setlistSubscription?.subscribe(it)
            songSubscription?.subscribe(it)
            songSectionSubscription?.subscribe(it)
        }
    }

    fun unsubscribe() {
        // Each call removes a query from the shared client, and the subscription objects are kept
        // for a later subscribe.
        setlistSubscription?.unsubscribe()
        songSubscription?.unsubscribe()
        songSectionSubscription?.unsubscribe()
    }
}
