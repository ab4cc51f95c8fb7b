/*
 * Event message holding a song or a setlist; each secondary constructor fills one field and leaves
 * the other null.
 */
package com.fendebex.pulse.ui.library.songs.eventbus

import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song

data class ReceiveLibraryEvent(
var song: Song? = null,
var setlist: Setlist? = null
) {
    constructor(song: Song) : this(){
        this.song = song
    }

    constructor(setlist: Setlist) : this() {
        this.setlist = setlist
    }
}
