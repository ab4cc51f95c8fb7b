/*
 * Singleton holding shared song migration state: collected songs, objects to pin and unpin,
 * paging, chunk and progress counters.
 */
package com.fendebex.library.utils

import com.parse.ParseObject
import com.fendebex.pulse.data.model.parseobjects.Song

object SongMigration {

    /**
     * These lists are vals, so resetting state means clearing them in place rather than
     * reassigning.
     */
    val songs = arrayListOf<Song>()
    val objectsToPin = arrayListOf<ParseObject>()
    val objectsToUnPin = arrayListOf<ParseObject>()
    var skip = 0
    var limit = 0
    var total = 0
    var progress = 0.0f
    var processedChunk = 0
    var max = 50
}
