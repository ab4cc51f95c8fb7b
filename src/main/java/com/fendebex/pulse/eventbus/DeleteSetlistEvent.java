/*
 * Holds a setlist and an int position, both final and set only by the constructor.
 */
package com.fendebex.pulse.eventbus;

import com.fendebex.pulse.pojos.ParseSetlist;

public class DeleteSetlistEvent {
    public final ParseSetlist setlist;
    public final int position;

    public DeleteSetlistEvent(ParseSetlist setlist, int position) {
        this.setlist = setlist;
        this.position = position;
    }
}
