/*
 * Event carrying an updated song together with its list position, both final public fields.
 */
package com.fendebex.pulse.ui.library.songs.eventbus;

import com.fendebex.pulse.data.model.parseobjects.Song;

public class SongUpdateEvent {
    public final Song song;
    public final int position;

    public SongUpdateEvent(Song song, int position) {
        this.song = song;
        this.position = position;
    }
}
