/*
 * Parcelable tempo and meter settings: bpm, the time signature, and per-beat accent and
 * subdivision arrays sized for up to 16 beats. The no-argument constructor gives 120 bpm in 4/4,
 * with only the first beat accented and every beat at subdivision 1. setNumerator resets the beats
 * beyond the new count to those defaults. The fields are public, and the array getters and setters
 * hand over the array itself rather than a copy.
 */
package com.fendebex.pulse.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class Rhythm implements Parcelable
{
    public int   bpm;
    public int   numerator;
    public int   denominator;
    /**
     * Index i holds the value for beat i; setNumerator relies on a length of 16.
     */
    public int[] accents      = new int[16];
    public int[] subdivisions = new int[16];

    public Rhythm()
    {
        bpm = 120;
        numerator = 4;
        denominator = 4;
        for (int i = 0; i < 16; i++)
        {
            accents[i] = 0;
            subdivisions[i] = 1;
        }
        accents[0] = 1;
    }

    /**
     * Keeps the given arrays by reference and does not check their length, though setNumerator
     * indexes up to 15.
     */
    public Rhythm(int bpm, int numerator, int denominator, int[] accents, int[] subdivisions)
    {
        this.bpm = bpm;
        this.numerator = numerator;
        this.denominator = denominator;
        this.accents = accents;
        this.subdivisions = subdivisions;
    }

    protected Rhythm(Parcel in)
    {
        this.bpm = in.readInt();
        this.numerator = in.readInt();
        this.denominator = in.readInt();
        // createIntArray reads the length that writeIntArray wrote, so the arrays keep whatever
        // size they had.
        this.accents = in.createIntArray();
        this.subdivisions = in.createIntArray();
    }

    public void setAccent(int index, int type)
    {
        // index must lie within the accents array.
        this.accents[index] = type;
    }

    /**
     * Sets every beat, including those past numerator, to the same subdivision.
     */
    public void setSubdivision(int subdivision)
    {
        for (int i = 0; i < subdivisions.length; i++)
        {
            subdivisions[i] = subdivision;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.bpm);
        dest.writeInt(this.numerator);
        dest.writeInt(this.denominator);
        // The write order must match the read order in the Parcel constructor.
        dest.writeIntArray(this.accents);
        dest.writeIntArray(this.subdivisions);
    }

    public static final Parcelable.Creator<Rhythm> CREATOR = new Parcelable.Creator<Rhythm>()
    {
        public Rhythm createFromParcel(Parcel source)
        {
            return new Rhythm(source);
        }

        public Rhythm[] newArray(int size)
        {
            return new Rhythm[size];
        }
    };

    public int getBpm()
    {
        return bpm;
    }

    public void setBpm(int bpm)
    {
        this.bpm = bpm;
    }

    public int getNumerator()
    {
        return numerator;
    }

    public void setNumerator(int numerator)
    {
        this.numerator = numerator;

        // Resets beats numerator to 15: setNumerator(3) makes beat 3 onward unaccented with
        // subdivision 1. A numerator of 16 or more skips the loop, while a negative one or an
        // array shorter than 16 throws.
        for (int i = numerator; i < 16; i++)
        {
            accents[i] = 0;
            subdivisions[i] = 1;
        }
    }

    public int getDenominator()
    {
        return denominator;
    }

    public void setDenominator(int denominator)
    {
        this.denominator = denominator;
    }

    public int[] getAccents()
    {
        return accents;
    }

    public void setAccents(int[] accents)
    {
        this.accents = accents;
    }

    public int[] getSubdivisions()
    {
        return subdivisions;
    }

    public void setSubdivisions(int[] subdivisions)
    {
        this.subdivisions = subdivisions;
    }
}
