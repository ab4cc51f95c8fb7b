/*
 * Holds a song and an int position in final fields set once by the constructor.
 */
package com.fendebex.pulse.eventbus;

import com.fendebex.pulse.pojos.ParseSong;

public class DeleteSongEvent {
    public final ParseSong song;
    public final int position;

    public DeleteSongEvent(ParseSong song, int position) {
        this.song = song;
        this.position = position;
    }
}
