/*
 * Plain holder for one metronome state snapshot: a setlist, two rhythms and two flags, all public
 * and mutable, filled by a single constructor.
 */
package com.fendebex.pulse.ui.metronome.eventbus;

import com.fendebex.devices.Rhythm;
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist;

public class MetronomeDataEvent {
    public LoadedParseSetlist setlist;
    public Rhythm composeRhythm;
    public Rhythm loadRhythm;
    public boolean isPlaying;
    public boolean isOnPreset;

    /**
     * Stores each argument by reference as given, with no null checks or copying.
     */
    public MetronomeDataEvent(LoadedParseSetlist setlist, Rhythm composeRhythm, Rhythm loadRhythm, boolean isPlaying, boolean isOnPreset) {
        this.setlist = setlist;
        this.composeRhythm = composeRhythm;
        this.loadRhythm = loadRhythm;
        this.isPlaying = isPlaying;
        this.isOnPreset = isOnPreset;
    }
}
