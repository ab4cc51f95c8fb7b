/*
 * Event asking for songs for the given setlist, held in a final field.
 */
package com.fendebex.pulse.ui.library.songs.eventbus;

import com.fendebex.pulse.data.model.parseobjects.Setlist;

public class RequestSongEvent {
    public final Setlist setlist;

    public RequestSongEvent(Setlist setlist) {
        this.setlist = setlist;
    }
}
