/*
 * Holds a song and an int position in final fields set by the constructor.
 */
package com.fendebex.pulse.eventbus;

import com.fendebex.pulse.pojos.ParseSong;

public class RemoveSongEvent {

    public final ParseSong song;
    public final int position;

    public RemoveSongEvent(ParseSong song, int position) {
        this.song = song;
        this.position = position;
    }
}
