/*
 * Carries a loaded setlist and a reset flag as a sticky EventBus event that LoadFragment posts and
 * consumes.
 */
package com.fendebex.pulse.ui.library.setlists.eventbus;

import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist;

public class ReloadSetlistEvent {
    public final LoadedParseSetlist setlist;
    public final boolean reset;

    public ReloadSetlistEvent(LoadedParseSetlist setlist, boolean reset) {
        this.setlist = setlist;
        this.reset = reset;
    }
}
