/*
 * Process-wide holder of the live query client and of one subscription each for setlists, songs
 * and song sections, all filtered to the standard library's id. The init block runs on first
 * access to the object and creates the client and the three queries. subscribe and unsubscribe
 * then pass the call on to the three subscriptions in the same order.
 */
package com.fendebex.library.utils

import android.content.Context
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.livequery.ParseLiveQueryClient
import com.fendebex.library.data.Library
import com.fendebex.library.utils.LibraryConstants.kLibraryId
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection

object LiveQueryManager {

    private val TAG = this::class.java.simpleName
    var setlistSubscription: LibraryLiveQuerySubscription? = null
    var songSectionSubscription: LibraryLiveQuerySubscription? = null
    var songSubscription: LibraryLiveQuerySubscription? = null
    /**
     * LibraryLiveQuerySubscription reads this field, so it must be set before any subscription
     * subscribes; the init block sets it first.
     */
    var client: ParseLiveQueryClient? = null

    init {
        client = ParseLiveQueryClient.Factory.getClient()

        // The cast makes each query fit the ParseQuery<ParseObject> parameter of
        // LibraryLiveQuerySubscription, and the same variable is reused for all three classes.
        var queryToLive = ParseQuery.getQuery(Setlist::class.java) as ParseQuery<ParseObject>
        queryToLive.whereEqualTo(kLibraryId, Library().standardLibrary.uniqueId)
        setlistSubscription = LibraryLiveQuerySubscription(queryToLive)

        queryToLive = ParseQuery.getQuery(Song::class.java) as ParseQuery<ParseObject>
        queryToLive.whereEqualTo(kLibraryId, Library().standardLibrary.uniqueId)
        songSubscription = LibraryLiveQuerySubscription(queryToLive)

        queryToLive = ParseQuery.getQuery(SongSection::class.java) as ParseQuery<ParseObject>
        queryToLive.whereEqualTo(kLibraryId, Library().standardLibrary.uniqueId)
        songSectionSubscription = LibraryLiveQuerySubscription(queryToLive)
    }

    fun subscribe(context: Context?) {
        context?.let {
            setlistSubscription?.subscribe(context)
            songSubscription?.subscribe(context)
            songSectionSubscription?.subscribe(context)
        }
    }

    fun unsubscribe() {
        setlistSubscription?.unsubscribe()
        songSubscription?.unsubscribe()
        songSectionSubscription?.unsubscribe()
    }
}
