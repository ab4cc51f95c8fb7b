/*
 * Event carrying a song, its list position and an int type; all three are final and set at
 * construction.
 */
package com.fendebex.pulse.ui.library.songs.eventbus;

import com.fendebex.pulse.data.model.parseobjects.Song;

public class EditSongEvent {
    public final Song song;
    public final int position;
    public final int type;

    public EditSongEvent(Song song, int position, int type) {
        this.song = song;
        this.position = position;
        this.type = type;
    }

}
