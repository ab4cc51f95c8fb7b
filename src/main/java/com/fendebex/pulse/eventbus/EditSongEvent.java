/*
 * Holds a song and its int position in final fields set by the constructor.
 */
package com.fendebex.pulse.eventbus;

import com.fendebex.pulse.pojos.ParseSong;

public class EditSongEvent {

    public final ParseSong song;
    public final int position;

    public EditSongEvent(ParseSong song, int position) {
        this.song = song;
        this.position = position;
    }
}
