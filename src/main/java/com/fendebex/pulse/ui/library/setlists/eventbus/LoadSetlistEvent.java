/*
 * Event carrying a loaded setlist and a reset flag, both fixed when the event is constructed.
 */
package com.fendebex.pulse.ui.library.setlists.eventbus;

import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist;

public class LoadSetlistEvent {
    public final LoadedParseSetlist setlist;
    public final boolean reset;

    public LoadSetlistEvent(LoadedParseSetlist setlist, boolean reset) {
        this.setlist = setlist;
        this.reset = reset;
    }
}
