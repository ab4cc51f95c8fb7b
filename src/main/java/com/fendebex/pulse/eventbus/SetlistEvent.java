/*
 * Holds one setlist in a final field set by the constructor.
 */
package com.fendebex.pulse.eventbus;

import com.fendebex.pulse.pojos.ParseSetlist;

public class SetlistEvent {

    public final ParseSetlist setlist;

    public SetlistEvent(ParseSetlist setlist) {
        this.setlist = setlist;
    }

}
