/*
 * Immutable event message carrying a single non-null song.
 */
package com.fendebex.pulse.ui.library.songs.eventbus

import com.fendebex.pulse.data.model.parseobjects.Song

data class ReceiveSongEvent(
    val song: Song
)
