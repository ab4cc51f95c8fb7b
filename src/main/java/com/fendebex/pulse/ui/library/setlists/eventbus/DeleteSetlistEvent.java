/*
 * Event asking for a setlist to be deleted, carrying the setlist and its list position, both fixed
 * at construction.
 */
package com.fendebex.pulse.ui.library.setlists.eventbus;

import com.fendebex.pulse.data.model.parseobjects.Setlist;

public class DeleteSetlistEvent {
    public final Setlist setlist;
    public final int position;

    public DeleteSetlistEvent(Setlist setlist, int position) {
        this.setlist = setlist;
        this.position = position;
    }
}
