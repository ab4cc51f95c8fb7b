/*
 * Parse-backed record of one section of a song: tempo, time-signature numerator and denominator,
 * length, position, and per-beat accent and subdivision lists, each stored under one of the key
 * constants. Setters put values into the object and getters read them back. Two helpers unbox the
 * accent and subdivision lists into int arrays.
 */
package com.fendebex.pulse.pojos;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;

@ParseClassName("ParseSection")
public class ParseSection extends ParseObject
{
    /**
     * Key names under which the values are stored; renaming one stops reading data already saved
     * under the old name.
     */
    public final static String BPM = "bpm";
    public final static String NUMERATOR = "numerator";
    public final static String DENOMINATOR = "denominator";
    public final static String LENGTH = "length";
    public final static String POSITION = "position";
    public final static String ACCENTS = "accents";
    public final static String SUBDIVISIONS = "subdivisions";

    public ParseSection()
    {

    }

    public void setBpm(int bpm)
    {
        put(BPM, bpm);
    }

    public int getBpm()
    {
        // getInt returns 0 when the key holds no number.
        return getInt(BPM);
    }

    public void setNumerator(int numerator)
    {
        put(NUMERATOR, numerator);
    }

    public int getNumerator()
    {
        return getInt(NUMERATOR);
    }

    public void setDenominator(int denominator)
    {
        put(DENOMINATOR, denominator);
    }

    public int getDenominator()
    {
        return getInt(DENOMINATOR);
    }

    public void setLength(int length)
    {
        put(LENGTH, length);
    }

    public int getLength()
    {
        return getInt(LENGTH);
    }

    public void setPosition(int position)
    {
        put(POSITION, position);
    }

    public int getPosition()
    {
        return getInt(POSITION);
    }

    public void setAccents(ArrayList<Integer> accents)
    {
        put(ACCENTS, accents);
    }

    public ArrayList<Integer> getAccents()
    {
        // The cast needs the list returned by getList to really be an ArrayList.
        return (ArrayList<Integer>) this.<Integer>getList(ACCENTS);
    }

    public void setSubdivisions(ArrayList<Integer> subdivisions)
    {
        put(SUBDIVISIONS, subdivisions);
    }

    public ArrayList<Integer> getSubdivisions()
    {
        return (ArrayList<Integer>) this.<Integer>getList(SUBDIVISIONS);
    }

    public int[] getAccentsArray()
    {
        // Unboxes each Integer into the array; a missing key or a null element throws
        // NullPointerException.
        ArrayList<Integer> accents = (ArrayList<Integer>) this.<Integer>getList(ACCENTS);

        int[] array = new int[accents.size()];
        for (int i = 0; i < array.length; i++)
        {
            array[i] = accents.get(i);
        }

        return array;
    }

    public int[] getSubdivisionsArray()
    {
        // Same conversion as getAccentsArray, applied to the subdivision list.
        ArrayList<Integer> subdivisions = (ArrayList<Integer>) this.<Integer>getList(SUBDIVISIONS);

        int[] array = new int[subdivisions.size()];
        for (int i = 0; i < array.length; i++)
        {
            array[i] = subdivisions.get(i);
        }

        return array;
    }
}
