/*
 * Event reporting that a list of songs was added to a setlist; both fields are public and can be
 * reassigned after construction.
 */
package com.fendebex.pulse.ui.library.setlists.eventbus;

import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.data.model.parseobjects.Song;

import java.util.ArrayList;

public class AddedToSetlistEvent {
    public ArrayList<Song> songs;
    public Setlist setlist;

    public AddedToSetlistEvent(Setlist setlist, ArrayList<Song> songs) {
        this.songs = songs;
        this.setlist = setlist;
    }
}
