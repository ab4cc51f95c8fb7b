/*
 * Event announcing a new setlist; isDuplicate stays false unless the two-argument constructor sets
 * it, and it can still be changed afterwards.
 */
package com.fendebex.pulse.ui.library.setlists.eventbus;

import com.fendebex.pulse.data.model.parseobjects.Setlist;

public class NewSetlistEvent {
    public final Setlist setlist;
    public boolean isDuplicate = false;

    public NewSetlistEvent(Setlist setlist) {
        this.setlist = setlist;
    }

    public NewSetlistEvent(Setlist setlist, boolean isDuplicate) {
        this.setlist = setlist;
        this.isDuplicate = isDuplicate;
    }
}
