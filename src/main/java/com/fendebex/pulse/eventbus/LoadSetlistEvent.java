/*
 * Holds a loaded setlist and a reset flag, both final and fixed by the constructor.
 */
package com.fendebex.pulse.eventbus;

import com.fendebex.pulse.pojos.LoadedParseSetlist;

public class LoadSetlistEvent {
    public final LoadedParseSetlist setlist;
    public final boolean reset;

    public LoadSetlistEvent(LoadedParseSetlist setlist, boolean reset) {
        this.setlist = setlist;
        this.reset = reset;
    }
}
