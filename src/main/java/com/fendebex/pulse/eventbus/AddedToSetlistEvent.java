/*
 * Pairs a setlist with a list of songs; both fields are public and non-final, so any receiver can
 * reassign them after construction.
 */
package com.fendebex.pulse.eventbus;

import com.fendebex.pulse.pojos.ParseSetlist;
import com.fendebex.pulse.pojos.ParseSong;

import java.util.ArrayList;

public class AddedToSetlistEvent {

    public ArrayList<ParseSong> songs;
    public ParseSetlist setlist;

    public AddedToSetlistEvent(ParseSetlist setlist, ArrayList<ParseSong> songs) {
        this.songs = songs;
        this.setlist = setlist;
    }
}
