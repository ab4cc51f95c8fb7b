/*
 * Holds a metronome rhythm: tempo, time signature, and per-position accent and subdivision arrays.
 * It travels through Android Parcels: CREATOR rebuilds an instance with the Parcel constructor,
 * reading in the order writeToParcel writes. An instance is built from defaults, by copying, or
 * from explicit values. All setters write into the existing arrays and never replace or resize
 * them, so the lengths fixed at construction limit every later update. setNumerator and
 * setSubdivision both treat numerator as the count of active positions.
 */
package com.fendebex.devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendebex.commons.constants.MetronomeConstants;
import com.fendebex.commons.util.SbLog;

import java.util.ArrayList;
import java.util.Arrays;

public class Rhythm implements Parcelable {

    public static final Creator<Rhythm> CREATOR = new Creator<Rhythm>() {
        @Override
        public Rhythm createFromParcel(Parcel in) {
            return new Rhythm(in);
        }

        @Override
        public Rhythm[] newArray(int size) {
            return new Rhythm[size];
        }
    };
    private float bpm;
    private int numerator; // "time signature"/"subdivisions per bar"
    private int denominator; // "time signature"/"beat length"
    /**
     * Per-position accent values. setNumerator zeroes every entry at or past the numerator, and
     * setAccent logs an index past the end instead of writing it.
     */
    private int[] accents;
    /**
     * Per-position subdivision values. The default constructor makes it 16 long, with 0x01 in the
     * first numerator slots and 0x00 after them.
     */
    private int[] subdivisions;

    /**
     * Reads a float, two ints and two int arrays, in exactly the order writeToParcel writes them.
     * Changing either side alone misreads every later field.
     */
    protected Rhythm(Parcel in) {
        subdivisions = new int[16];
        bpm = in.readFloat();
        numerator = in.readInt();
        denominator = in.readInt();
        accents = in.createIntArray();
        subdivisions = in.createIntArray();
    }

    /* Basic Constructor, Metronome starts with default values if a new object is created. */
    public Rhythm() {

        subdivisions = new int[16];
        bpm = MetronomeConstants.DEFAULT_BPM;
        numerator = MetronomeConstants.DEFAULT_NUMERATOR;
        denominator = MetronomeConstants.DEFAULT_DENOMINATOR;
        accents = MetronomeConstants.INSTANCE.defaultAccents();

        // For example, with a numerator of 4, slots 0 to 3 become 0x01 and slots 4 to 15 become
        // 0x00.
        for (int i = 0; i < numerator; i++) {
            subdivisions[i] = 0x01;
        }
        for (int i = numerator; i < subdivisions.length; i++) {
            subdivisions[i] = 0x00;
        }

    }

    /**
     * Rhythm copy Constructor
     *
     * @param rhy Rhythm that is going to be copied
     */
    public Rhythm(Rhythm rhy) {
        subdivisions = new int[16];
        bpm = rhy.getBpm();
        numerator = rhy.getNumerator();
        denominator = rhy.getDenominator();
        // The accents and subdivisions arrays are copied, so later changes on either object stay
        // separate.
        accents = rhy.getAccents() == null ? null : rhy.getAccents().clone();
        subdivisions = rhy.getSubdivisions() == null ? null : rhy.getSubdivisions().clone();
    }

    /**
     * Keeps the given arrays themselves rather than copies, so later changes the caller makes to
     * them show up in this rhythm.
     */
    public Rhythm(float bpm, int nr, int dr, int[] accents, int[] subdivisions) {
        this.bpm = bpm;
        numerator = nr;
        denominator = dr;
        this.accents = accents;
        this.subdivisions = subdivisions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(bpm);
        dest.writeInt(numerator);
        dest.writeInt(denominator);
        dest.writeIntArray(accents);
        dest.writeIntArray(subdivisions);
    }

    public float getBpm() {
        return bpm;
    }

    public void setBpm(float bpm) {
        this.bpm = bpm;
    }

    public int getNumerator() {
        return numerator;
    }

    /**
     * Only zeroes accents from the new numerator upward. Lowering it from 4 to 3 clears accents[3]
     * onward, while raising it leaves the newly active slots unchanged.
     */
    public void setNumerator(int numerator) {
        this.numerator = numerator;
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

    /**
     * Copies as many entries as the shorter array holds. With 4 slots and 6 values, only the first
     * 4 values are taken. With 6 slots and 4 values, slots 4 and 5 keep their old values.
     */
    public void setAccents(int[] accents) {
        if (this.accents == null) {
            return;
        }
        for (int i = 0; i < this.accents.length; i++) {
            if (i < accents.length) {

                this.accents[i] = accents[i];
            } else {
                break;
            }
        }
    }

    public void setAccents(ArrayList<Integer> accents) {
        for (int i = 0; i < accents.size(); i++) {
            if (i < this.accents.length) {
                this.accents[i] = accents.get(i);
            } else {
                break;
            }
        }
    }

    public int[] getSubdivisions() {
        return subdivisions;
    }

    public void setSubdivisions(int[] subdivisions) {
        if (this.subdivisions == null) {
            return;
        }
        for (int i = 0; i < this.subdivisions.length; i++) {
            if (i < subdivisions.length) {

                this.subdivisions[i] = subdivisions[i];
            } else {
                break;
            }
        }
    }

    public void setSubdivisions(ArrayList<Integer> subdivisions) {
        for (int i = 0; i < subdivisions.size(); i++) {
            if (i < this.subdivisions.length) {
                this.subdivisions[i] = subdivisions.get(i);
            } else {
                break;
            }
        }
    }

    public void setSubdivisions(int subdivision) {
        setSubdivision(subdivision);
    }

    /**
     * Writes the same value into each of the first numerator slots. It does nothing when there is
     * no array or when numerator exceeds the array's length.
     */
    public void setSubdivision(int subdivision) {
        if (subdivisions == null || numerator > subdivisions.length) return;
        for (int i = 0; i < numerator; i++) {
            subdivisions[i] = subdivision;
        }
    }

    /**
     * Treats slot 0 as the value for the whole rhythm, and falls back to 0x01 for a missing or
     * empty array.
     */
    public int getSubdivisionIdentifier() {
        return subdivisions != null && subdivisions.length > 0 ? subdivisions[0] : 0x01;
    }

    /**
     * With a null accents array this does nothing. An index at or past the end is logged instead
     * of written.
     */
    public void setAccent(int i, int accent) {
        if (accents != null) {
            if (i < accents.length) {
                accents[i] = accent;
            } else {
                SbLog.logToCloudNonFatalIssue("Rhythm.java", "accent out of bounds. Length=" + accents.length + "; index=" + i);
            }
        }
    }

    /**
     * Compare with another object be checking if the attributes are equal
     *
     * @param rhy Rhythm to be compared with this rhythm
     * @return true if equal in all fields otherwise false
     */
    public boolean equals(Rhythm rhy) {
        if (rhy == null) {
            return false;
        }
        // Because the parameter is a Rhythm, this overloads Object.equals rather than overriding
        // it. Bpm is compared with ==, and the arrays by content.
        return rhy.getBpm() == getBpm() &&
                Arrays.equals(rhy.getAccents(), getAccents()) &&
                rhy.getNumerator() == getNumerator() &&
                rhy.getDenominator() == getDenominator() &&
                Arrays.equals(rhy.getSubdivisions(), getSubdivisions());
    }

    @Override
    public String toString() {
        return "Rhythm{" +
                "bpm=" + bpm +
                ", numerator=" + numerator +
                ", denominator=" + denominator +
                ", accents=" + Arrays.toString(accents) +
                ", subdivisions=" + Arrays.toString(subdivisions) +
                '}';
    }
}
