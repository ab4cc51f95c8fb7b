/*
 * Holds one song in a final field, fixed when the event is built.
 */
package com.fendebex.pulse.eventbus;

import com.fendebex.pulse.pojos.ParseSong;

public class AddToSetlistEvent {

    public final ParseSong song;

    public AddToSetlistEvent(ParseSong song) {
        this.song = song;
    }
}
