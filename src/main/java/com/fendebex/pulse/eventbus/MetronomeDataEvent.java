/*
 * Bundles a snapshot of metronome state: a loaded setlist, a custom and a preset rhythm, and flags
 * for playing and for being on the preset. All five fields are public and mutable, so any holder
 * can change them after construction.
 */
package com.fendebex.pulse.eventbus;

import com.fendebex.pulse.pojos.LoadedParseSetlist;
import com.fendebex.pulse.pojos.Rhythm;

public class MetronomeDataEvent {

    public LoadedParseSetlist setlist;
    public Rhythm             customRhythm;
    public Rhythm             presetRhythm;
    public boolean            isPlaying;
    public boolean            isOnPreset;

    public MetronomeDataEvent(LoadedParseSetlist setlist, Rhythm customRhythm, Rhythm presetRhythm, boolean isPlaying, boolean isOnPreset) {
        this.setlist = setlist;
        this.customRhythm = customRhythm;
        this.presetRhythm = presetRhythm;
        this.isPlaying = isPlaying;
        this.isOnPreset = isOnPreset;
    }
}
