/*
 * Holds a loaded setlist and a reset flag in final fields; same shape as LoadSetlistEvent.
 */
package com.fendebex.pulse.eventbus;

import com.fendebex.pulse.pojos.LoadedParseSetlist;

public class ReloadSetlistEvent {
    public final LoadedParseSetlist setlist;
    public final boolean reset;

    public ReloadSetlistEvent(LoadedParseSetlist setlist, boolean reset) {
        this.setlist = setlist;
        this.reset = reset;
    }
}
