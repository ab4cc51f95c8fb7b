/*
 * Stores one section of a song as a Parse object: tempo, time signature as numerator and
 * denominator, length, position, and two integer lists for accents and subdivisions. Setters write
 * each value under its key constant and getters read it back. The array getters turn the boxed
 * lists into int arrays for callers that need primitives.
 */
package com.fendebex.pulse.data.model.parseobjects;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.fendebex.commons.util.RhythmUtilities;

import java.util.ArrayList;

@ParseClassName("ParseSection")
public class ParseSection extends ParseObject {


    public static final String BPM = "bpm";
    public static final String NUMERATOR = "numerator";
    public static final String DENOMINATOR = "denominator";
    public static final String LENGTH = "length";
    public static final String POSITION = "position";
    public static final String ACCENTS = "accents";
    public static final String SUBDIVISIONS = "subdivisions";

    public ParseSection() {
    }

    public void setBpm(float bpm) {
        // The value goes through RhythmUtilities before storing, so getBpm returns what that
        // helper produced rather than the raw float passed in.
        put(BPM, RhythmUtilities.getBpmWithOnlyOneDecimalPoint(bpm));
    }

    public float getBpm() {
        // getNumber gives a Number, so the value comes back as a float whatever numeric type was
        // stored.
        return getNumber(BPM).floatValue();
    }

    public void setNumerator(int numerator) {
        put(NUMERATOR, numerator);
    }

    public int getNumerator() {
        return getInt(NUMERATOR);
    }

    public void setDenominator(int denominator) {
        put(DENOMINATOR, denominator);
    }

    public int getDenominator() {
        return getInt(DENOMINATOR);
    }

    public void setLength(int length) {
        put(LENGTH, length);
    }

    public int getLength() {
        return getInt(LENGTH);
    }

    public void setPosition(int position) {
        put(POSITION, position);
    }

    public int getPosition() {
        return getInt(POSITION);
    }

    public void setAccents(ArrayList<Integer> accents) {
        put(ACCENTS, accents);
    }

    public ArrayList<Integer> getAccents() {
        // The double cast through the raw ArrayList type turns the untyped list into a list of
        // Integer without checking its elements, so a wrong element type only fails when it is
        // read.
        return (ArrayList<Integer>)(ArrayList)getList(ACCENTS);
    }

    public void setSubdivisions(ArrayList<Integer> subdivisions) {
        put(SUBDIVISIONS, subdivisions);
    }

    public ArrayList<Integer> getSubdivisions() {
        return (ArrayList<Integer>) (ArrayList) getList(SUBDIVISIONS);
    }

    // Copies the stored list into a primitive int array
    public int[] getAccentsArray() {
        ArrayList<Integer> list = (ArrayList<Integer>)(ArrayList)getList(ACCENTS);
        int[] result = new int[list.size()];

        // Each element is unboxed by the assignment, so a null entry throws NullPointerException.
        for (int i = 0; i < result.length; i ++)
            result[i] = list.get(i);

        return result;
    }

    public int[] getSubdivisionsArray() {
        ArrayList<Integer> list = (ArrayList<Integer>) (ArrayList) getList(SUBDIVISIONS);
        int[] result = new int[list.size()];

        // Same unboxing copy as getAccentsArray, applied to the subdivisions list.
        for (int i = 0; i < result.length; i ++)
            result[i] = list.get(i);

        return result;
    }

}
