/*
 * Clears every pinned LoadedParseSetlist from the local datastore in one unpin call. It blocks the
 * calling thread while doing so, and Parse errors are logged and swallowed.
 */
package com.fendebex.pulse.ui.metronome

import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist

/** Removes [LoadedParseSetlist] rows from Parse Local Datastore. */
object MetronomeLoadedPresetLocalStore {

    @JvmStatic
    fun clearPinnedBlocking() {
        try {
            val query = ParseQuery.getQuery(LoadedParseSetlist::class.java).fromLocalDatastore()
            // Uses synchronous Parse calls. An empty or null result skips the unpin call.
            val rows = query.find()
            if (!rows.isNullOrEmpty()) {
                ParseObject.unpinAll(rows)
            }
        } catch (e: ParseException) {
            SbLog.log(e)
        }
    }
}
