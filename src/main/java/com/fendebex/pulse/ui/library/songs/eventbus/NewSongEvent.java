/*
 * Event announcing a newly created song, held in a final field.
 */
package com.fendebex.pulse.ui.library.songs.eventbus;

import com.fendebex.pulse.data.model.parseobjects.Song;

public class NewSongEvent {
    public final Song song;

    public NewSongEvent(Song song) {
        this.song = song;
    }
}
