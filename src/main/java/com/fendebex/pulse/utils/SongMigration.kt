/*
 * Process-wide mutable state for song migration: counters, a chunk count, a progress value, and
 * lists of songs and of objects to pin or unpin.
 */
package com.fendebex.pulse.utils

import com.parse.ParseObject
import com.fendebex.pulse.data.model.parseobjects.Song

object SongMigration {

    // region Song migration
    var skip = 0;
    var limit = 0;
    var total = 0;
    var max = 50;
    var processedChunk = 0;
    var progress = 0f;
    val objectsToPin = ArrayList<ParseObject>();
    val objectsToUnPin = ArrayList<ParseObject>();
    val songs = ArrayList<Song>();
    // endregion
}
