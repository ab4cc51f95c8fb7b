/*
 * Event announcing an updated setlist, carried in a final public field.
 */
package com.fendebex.pulse.ui.library.setlists.eventbus;

import com.fendebex.pulse.data.model.parseobjects.Setlist;

public class UpdateSetlistEvent {
    public final Setlist setlist;

    public UpdateSetlistEvent(Setlist setlist) {
        this.setlist = setlist;
    }
}
