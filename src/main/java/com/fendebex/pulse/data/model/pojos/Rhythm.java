/*
 * Holds a metronome-style rhythm: tempo, time signature, and per-beat accent and subdivision
 * values in two arrays of 16 entries by default. The setters change fields in place, and
 * setNumerator also clears accents past the new beat count. The whole rhythm round-trips through a
 * Parcel in a fixed field order.
 */
package com.fendebex.pulse.data.model.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendebex.commons.util.SbLog;

/**
 * Represents a rhythm with accents, time signature, and subdivisions.
 */
public class Rhythm implements Parcelable {
    public float bpm;

    public int numerator;
    public int denominator;
    public int accents[] = new int[16];
    public int[] subdivisions = new int[16];

    /**
     * Defaults to 120 bpm in 4/4, with an accent only on the first beat and subdivision 1 on every
     * slot.
     */
    public Rhythm() {
        this.bpm = 120;
        this.numerator = 4;
        this.denominator = 4;

        for (int i = 0; i < accents.length; i++) {
            accents[i] = 0;
            subdivisions[i] = 1;
        }

        accents[0] = 1;
    }

    /**
     * The arrays are stored by reference, not copied, so later changes by the caller show up in
     * this rhythm.
     */
    public Rhythm(float bpm, int numerator, int denominator, int accents[], int subdivisions[]) {
        this.bpm = bpm;
        this.numerator = numerator;
        this.denominator = denominator;
        this.accents = accents;
        this.subdivisions = subdivisions;
    }

    protected Rhythm(Parcel in) {

        // The reads follow the same order as writeToParcel, so the two must be changed together.
        this.bpm = in.readFloat();
        this.numerator = in.readInt();
        this.denominator = in.readInt();
        this.accents = in.createIntArray();
        this.subdivisions = in.createIntArray();

    }

    public void setAccent(int index, int accentValue) {
        // Only indexes at or past the end are logged. A negative index still throws
        // ArrayIndexOutOfBoundsException.
        if (index < accents.length) {
            accents[index] = accentValue;
        } else {
            SbLog.logToCloudNonFatalIssue("Rhythm.java", "accent out of bounds. Length=" + accents.length + "; index=" + index);
        }
    }

    public void setSubdivision(int subdivision) {
        // Sets every slot, including those past the current numerator.
        for (int i = 0; i < subdivisions.length; i++) {
            subdivisions[i] = subdivision;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeFloat(this.bpm);
        dest.writeInt(this.numerator);
        dest.writeInt(this.denominator);
        dest.writeIntArray(this.accents);
        dest.writeIntArray(this.subdivisions);

    }

    public static final Parcelable.Creator<Rhythm> CREATOR = new Parcelable.Creator<Rhythm>() {
        @Override
        public Rhythm createFromParcel(Parcel source) {
            return new Rhythm(source);
        }

        @Override
        public Rhythm[] newArray(int size) {
            return new Rhythm[size];
        }
    };

    public float getBpm() {
        return bpm;
    }

    public void setBpm(float bpm) {
        this.bpm = bpm;
    }

    public int getNumerator() {
        return numerator;
    }

    public void setNumerator(int numerator) {
        this.numerator = numerator;

        // Fill up not used accents with zero
        for (int i = numerator; i < accents.length; i++) {
            accents[i] = 0;
        }
    }

    public int getDenominator() {
        return denominator;
    }

    public void setDenominator(int denominator) {
        this.denominator = denominator;
    }

    public int[] getAccents() {
        return accents;
    }

    public void setAccents(int[] accents) {
        this.accents = accents;
    }

    public int[] getSubdivisions() {
        return subdivisions;
    }

    public void setSubdivisions(int[] subdivisions) {
        this.subdivisions = subdivisions;
    }

}
