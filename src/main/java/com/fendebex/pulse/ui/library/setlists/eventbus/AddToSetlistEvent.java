/*
 * Event carrying a single song to be added to a setlist.
 */
package com.fendebex.pulse.ui.library.setlists.eventbus;

import com.fendebex.pulse.data.model.parseobjects.Song;

public class AddToSetlistEvent {
    public final Song song;

    public AddToSetlistEvent(Song song) {
        this.song = song;
    }
}
