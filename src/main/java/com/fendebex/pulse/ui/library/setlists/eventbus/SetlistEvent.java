/*
 * Event that carries a single setlist, fixed when the event is created.
 */
package com.fendebex.pulse.ui.library.setlists.eventbus;

import com.fendebex.pulse.data.model.parseobjects.Setlist;

public class SetlistEvent {
    public final Setlist setlist;

    public SetlistEvent(Setlist setlist) {
        this.setlist = setlist;
    }
}
