/*
 * Holds one song in a final field set by the constructor.
 */
package com.fendebex.pulse.eventbus;

import com.fendebex.pulse.pojos.ParseSong;

public class NewSongEvent {

    public final ParseSong song;

    public NewSongEvent(ParseSong song) {
        this.song = song;
    }
}
