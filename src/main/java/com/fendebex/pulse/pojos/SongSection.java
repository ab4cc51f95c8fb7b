/*
 * Holds one song section's tempo, time signature, measure count and per-beat accent and
 * subdivision lists, and passes between Android components as a Parcelable. Song reads these
 * values to total the song's length and time and to copy them into Parse objects.
 */
package com.fendebex.pulse.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SongSection implements Parcelable{
    private int bpm;
    private int denominator;
    private int numerator;
    private ArrayList<Integer> accents;
    /**
     * Initialized empty so the constructor can append to it; the Parcel constructor replaces it.
     */
    private ArrayList<Integer> subdivisions = new ArrayList<>();
    private int numberOfMeasures;

    public int getNumberOfMeasures() {
        return numberOfMeasures;
    }

    public void setNumberOfMeasures(int numberOfMeasures) {
        this.numberOfMeasures = numberOfMeasures;
    }

    public int getBpm() {
        return bpm;
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public ArrayList<Integer> getAccents() {
        return accents;
    }

    public void setAccents(ArrayList<Integer> accents) {
        this.accents = accents;
    }

    public int getNumerator() {
        return numerator;
    }

    public void setNumerator(int numerator) {
        this.numerator = numerator;
    }

    public int getDenominator() {
        return denominator;
    }

    public void setDenominator(int denominator) {
        this.denominator = denominator;
    }

    public ArrayList<Integer> getSubdivisions() {
        return subdivisions;
    }

    public void setSubdivisions(ArrayList<Integer> subdivisions) {
        this.subdivisions = subdivisions;
    }

    /**
     * Fills subdivisions with one 1 per accent entry, so both lists have equal length; four
     * accents give [1, 1, 1, 1]. The accents list is kept by reference, not copied.
     */
    public SongSection(int bpm, ArrayList<Integer> accents, int numerator, int denominator, int numberOfMeasures){
        this.bpm = bpm;
        this.accents = accents;
        this.numerator = numerator;
        this.denominator = denominator;
        this.numberOfMeasures = numberOfMeasures;
        for(int i=0; i<accents.size(); i++){
            subdivisions.add(1);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order (bpm, accents, subdivisions, numerator, denominator, numberOfMeasures)
        // must match the reads in the Parcel constructor.
        dest.writeInt(this.bpm);
        dest.writeList(this.accents);
        dest.writeList(this.subdivisions);
        dest.writeInt(this.numerator);
        dest.writeInt(this.denominator);
        dest.writeInt(this.numberOfMeasures);
    }

    protected SongSection(Parcel in) {
        this.bpm = in.readInt();
        // Fresh lists are created because readList adds the parceled values into the list it is
        // given.
        this.accents = new ArrayList<Integer>();
        in.readList(this.accents, List.class.getClassLoader());
        this.subdivisions = new ArrayList<Integer>();
        in.readList(this.subdivisions, List.class.getClassLoader());
        this.numerator = in.readInt();
        this.denominator = in.readInt();
        this.numberOfMeasures = in.readInt();
    }

    public static final Parcelable.Creator<SongSection> CREATOR = new Parcelable.Creator<SongSection>() {
        @Override
        public SongSection createFromParcel(Parcel source) {
            return new SongSection(source);
        }

        @Override
        public SongSection[] newArray(int size) {
            return new SongSection[size];
        }
    };
}
