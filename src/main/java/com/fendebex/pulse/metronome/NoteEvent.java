/*
 * Holds one metronome click: its length as a fraction of a beat, its accent level and a length
 * scaled by measureLength. The constructor maps a pattern accent index from 0 to 3 through one of
 * two tables. Unaccented patterns turn 2 into 1, so only accented patterns give Metronome's high
 * tick (2), and 3 stays 3, which Metronome plays as silence.
 */
package com.fendebex.pulse.metronome;

public class NoteEvent {

    public static final float QUARTER = .5f;
    public static final float EIGHTH = .25f;
    public static final float TRIPLET = .166666667f;
    public static final float SIXTEENTH = .125f;
    public static final float DOTTED_EIGHTH = .375f;

    private int accent;
    private float musicalValue;
    private int durationInMillis;

    public static final int[] normalAccents = {0, 1, 1, 3};
    public static final int[] accentedAccents = {0, 1, 2, 3};

    public NoteEvent(float musicalValue, int accent, int measureLength, boolean accented) {
        this.musicalValue = musicalValue;
        // In measureLength's units, e.g. 22050 * 0.25 = 5512 after truncation.
        this.durationInMillis = (int) (measureLength * musicalValue);
        // The accent index must be 0 to 3, the length of both tables.
        if (accented) {
            this.accent = accentedAccents[accent];
        } else {
            this.accent = normalAccents[accent];
        }
    }

    public int getAccent() {
        return accent;
    }

    public void setAccent(int accent) {
        this.accent = accent;
    }

    public float getMusicalValue() {
        return musicalValue;
    }

    public void setMusicalValue(float musicalValue) {
        this.musicalValue = musicalValue;
    }

    public int getDurationInMillis() {
        return durationInMillis;
    }

    public void setDurationInMillis(int durationInMillis) {
        this.durationInMillis = durationInMillis;
    }


}
