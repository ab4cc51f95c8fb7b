/*
 * Turns ticks into note events, one measure at a time, according to a subdivision code for each
 * measure. The constructor stores the subdivision and accent lists and works out fixed tick
 * positions from the measure length: the quarters, the half and the thirds of the measure. For
 * each tick, playMeasure looks up the code for the given measure index and passes the tick to one
 * of fourteen pattern methods. Each pattern method compares the tick with those positions and, on
 * an exact match, gives a new NoteEvent and the measure index to the registered EventListener.
 * Ticks between positions, and codes outside 1 to 14, send nothing.
 */
package com.fendebex.pulse.metronome;

import java.util.ArrayList;

/*
 * Plays the different subdivisions of a measure.
 * Play methods involve checking one of the subdivisions and the
 * current tick position and, if needed, sending a NoteEvent
 */

public class PatternPlayer
{
    /**
     * Tick offsets within a measure, filled by setPositions; with measureLength 96 they are 0, 24,
     * 48, 72, 32 and 64 in the order declared.
     */
    private int start, firstSixteenth, middle, lastSixteenth, secondTriplet, lastTriplet;
    /**
     * Parallel lists indexed by the measure argument of playMeasure: subdivisions picks the
     * pattern, and accents supplies the accent value put into every NoteEvent for that measure.
     */
    private ArrayList<Integer> accents, subdivisions;
    /**
     * Passed unchanged into each NoteEvent; only the constructor sets it, so a later setPositions
     * call moves the positions without changing this value.
     */
    private int measureLength;

    /**
     * Receiver of every event; it is used without a null check, so setEventListener must be called
     * before any tick matches a position.
     */
    private EventListener mListener;

    public interface EventListener
    {
        /**
         * Called once per matching tick, with the new event and the measure index it was played
         * for.
         */
        void onEventSent(NoteEvent noteEvent, int currentIndex);
    }

    public void setEventListener(EventListener eventListener)
    {
        mListener = eventListener;
    }

    public PatternPlayer(ArrayList<Integer> subdivisions, ArrayList<Integer> accents, int measureLength)
    {
        this.accents = accents;
        this.subdivisions = subdivisions;
        this.measureLength = measureLength;
        setPositions(measureLength);
    }

    /**
     * Each division is done in float and then truncated, and the last sixteenth and last triplet
     * are measured back from the end so they mirror the first ones: with measureLength 100,
     * firstSixteenth is 25, lastSixteenth 75, secondTriplet 33 and lastTriplet 67.
     */
    public void setPositions(int measureLength)
    {
        start = 0;
        firstSixteenth = (int)(measureLength / 4.0f);
        middle = (int)(measureLength / 2.0f);
        lastSixteenth = measureLength - firstSixteenth;
        secondTriplet = (int)(measureLength / 3.0f);
        lastTriplet = measureLength - secondTriplet;
    }

    /**
     * Swaps the lists without touching the tick positions or measureLength, so the new lists must
     * be indexed the same way as the measure values later passed to playMeasure.
     */
    public void changePatterns(ArrayList<Integer> subdivisions, ArrayList<Integer> accents)
    {
        this.subdivisions = subdivisions;
        this.accents = accents;
    }

    public void playMeasure(int measure, int tick)
    {
        // measure must be a valid index into subdivisions, and into accents whenever a pattern
        // fires; a code with no case below plays nothing.
        switch (subdivisions.get(measure))
        {
            case 1:
                playPattern1(tick, measure);
                break;
            case 2:
                playPattern2(tick, measure);
                break;
            case 3:
                playPattern3(tick, measure);
                break;
            case 4:
                playPattern4(tick, measure);
                break;
            case 5:
                playPattern5(tick, measure);
                break;
            case 6:
                playPattern6(tick, measure);
                break;
            case 7:
                playPattern7(tick, measure);
                break;
            case 8:
                playPattern8(tick, measure);
                break;
            case 9:
                playPattern9(tick, measure);
                break;
            case 10:
                playPattern10(tick, measure);
                break;
            case 11:
                playPattern11(tick, measure);
                break;
            case 12:
                playPattern12(tick, measure);
                break;
            case 13:
                playPattern13(tick, measure);
                break;
            case 14:
                playPattern14(tick, measure);
                break;
        }
    }

    //////////////////////////
    // PATTERN PLAY METHODS //
    //////////////////////////

    private void playPattern1(int tick, int measure)
    {
        if (tick == start)
        {
            // In every pattern method the first NoteEvent argument is half the share of the
            // measure from that note to the pattern's next note, or to the measure's end: here 1.0
            // / 2 = 0.5. The boolean is true on each pattern's first note (pattern 14 also marks
            // its second note true).
            mListener.onEventSent(new NoteEvent(0.5f, accents.get(measure), measureLength, true), measure);
        }
    }

    /**
     * Two notes, at start and middle, each 0.5 / 2 = 0.25.
     */
    private void playPattern2(int tick, int measure)
    {
        if (tick == start)
        {
            mListener.onEventSent(new NoteEvent(0.25f, accents.get(measure), measureLength, true), measure);
        }

        else if (tick == middle)
        {
            mListener.onEventSent(new NoteEvent(0.25f, accents.get(measure), measureLength, false), measure);
        }
    }

    /**
     * A single note at the middle; the first half stays silent, yet the note is still flagged true
     * as the pattern's first.
     */
    private void playPattern3(int tick, int measure)
    {
        if (tick == middle)
        {
            mListener.onEventSent(new NoteEvent(0.25f, accents.get(measure), measureLength, true), measure);
        }
    }

    /**
     * Three notes a third apart, each 1/3 / 2 = 1/6.
     */
    private void playPattern4(int tick, int measure)
    {
        if (tick == start)
        {
            mListener.onEventSent(new NoteEvent((1/6f), accents.get(measure), measureLength, true), measure);
        }

        else if (tick == secondTriplet)
        {
            mListener.onEventSent(new NoteEvent((1/6f), accents.get(measure), measureLength, false), measure);
        }

        else if (tick == lastTriplet)
        {
            mListener.onEventSent(new NoteEvent((1/6f), accents.get(measure), measureLength, false), measure);
        }
    }

    /**
     * Triplets with the first third silent; the note at secondTriplet carries the true flag.
     */
    private void playPattern5(int tick, int measure)
    {
        if (tick == secondTriplet)
        {
            mListener.onEventSent(new NoteEvent((1/6f), accents.get(measure), measureLength, true), measure);
        }

        else if (tick == lastTriplet)
        {
            mListener.onEventSent(new NoteEvent((1/6f), accents.get(measure), measureLength, false), measure);
        }
    }

    /**
     * The start note spans two thirds, hence 1/3, and is followed by the last triplet.
     */
    private void playPattern6(int tick, int measure)
    {
        if (tick == start)
        {
            mListener.onEventSent(new NoteEvent((1/3f), accents.get(measure), measureLength, true), measure);
        }

        else if (tick == lastTriplet)
        {
            mListener.onEventSent(new NoteEvent((1/6f), accents.get(measure), measureLength, false), measure);
        }
    }

    /**
     * The start note spans one third (1/6), and the note at secondTriplet runs to the end (2/3 / 2
     * = 1/3).
     */
    private void playPattern7(int tick, int measure)
    {
        if (tick == start)
        {
            mListener.onEventSent(new NoteEvent((1/6f), accents.get(measure), measureLength, true), measure);
        }

        else if (tick == secondTriplet)
        {
            mListener.onEventSent(new NoteEvent((1/3f), accents.get(measure), measureLength, false), measure);
        }
    }

    /**
     * Four notes, one on each quarter. Because the branches are else-if, positions that coincide
     * in tiny measures collapse into the first match: measureLength 2 gives firstSixteenth 0, so
     * only the start note fires at tick 0.
     */
    private void playPattern8(int tick, int measure)
    {
        if (tick == start)
        {
            mListener.onEventSent(new NoteEvent(0.125f, accents.get(measure), measureLength, true), measure);
        }

        else if (tick == firstSixteenth)
        {
            mListener.onEventSent(new NoteEvent(0.125f, accents.get(measure), measureLength, false), measure);
        }

        else if (tick == middle)
        {
            mListener.onEventSent(new NoteEvent(0.125f, accents.get(measure), measureLength, false), measure);
        }

        else if (tick == lastSixteenth)
        {
            mListener.onEventSent(new NoteEvent(0.125f, accents.get(measure), measureLength, false), measure);
        }
    }

    /**
     * Pattern 8 without the start note; firstSixteenth takes the true flag.
     */
    private void playPattern9(int tick, int measure)
    {
        if (tick == firstSixteenth)
        {
            mListener.onEventSent(new NoteEvent(0.125f, accents.get(measure), measureLength, true), measure);
        }

        else if (tick == middle)
        {
            mListener.onEventSent(new NoteEvent(0.125f, accents.get(measure), measureLength, false), measure);
        }

        else if (tick == lastSixteenth)
        {
            mListener.onEventSent(new NoteEvent(0.125f, accents.get(measure), measureLength, false), measure);
        }
    }

    /**
     * Two short notes, then one from the middle to the end, 0.5 / 2 = 0.25.
     */
    private void playPattern10(int tick, int measure)
    {
        if (tick == start)
        {
            mListener.onEventSent(new NoteEvent(0.125f, accents.get(measure), measureLength, true), measure);
        }

        else if (tick == firstSixteenth)
        {
            mListener.onEventSent(new NoteEvent(0.125f, accents.get(measure), measureLength, false), measure);
        }

        else if (tick == middle)
        {
            mListener.onEventSent(new NoteEvent(0.25f, accents.get(measure), measureLength, false), measure);
        }
    }

    /**
     * Mirror of pattern 10: a long note at start, then two short ones.
     */
    private void playPattern11(int tick, int measure)
    {
        if (tick == start)
        {
            mListener.onEventSent(new NoteEvent(0.25f, accents.get(measure), measureLength, true), measure);
        }

        else if (tick == middle)
        {
            mListener.onEventSent(new NoteEvent(0.125f, accents.get(measure), measureLength, false), measure);
        }

        else if (tick == lastSixteenth)
        {
            mListener.onEventSent(new NoteEvent(0.125f, accents.get(measure), measureLength, false), measure);
        }
    }

    private void playPattern12(int tick, int measure)
    {
        if (tick == start)
        {
            // 0.75f/2f = 0.375, because the start note spans three quarters, up to lastSixteenth.
            mListener.onEventSent(new NoteEvent(0.75f/2f, accents.get(measure), measureLength, true), measure);
        }

        else if (tick == lastSixteenth)
        {
            mListener.onEventSent(new NoteEvent(0.125f, accents.get(measure), measureLength, false), measure);
        }
    }

    /**
     * Reverse of pattern 12: a short start note, then one spanning from firstSixteenth to the end.
     */
    private void playPattern13(int tick, int measure)
    {
        if (tick == start)
        {
            mListener.onEventSent(new NoteEvent(0.125f, accents.get(measure), measureLength, true), measure);
        }

        else if (tick == firstSixteenth)
        {
            mListener.onEventSent(new NoteEvent(0.75f/2f, accents.get(measure), measureLength, false), measure);
        }
    }

    /**
     * Both the start note and the firstSixteenth note pass true, unlike the other patterns, which
     * flag only their first note.
     */
    private void playPattern14(int tick, int measure)
    {
        if (tick == start)
        {
            mListener.onEventSent(new NoteEvent(0.125f, accents.get(measure), measureLength, true), measure);
        }

        else if (tick == firstSixteenth)
        {
            mListener.onEventSent(new NoteEvent(0.25f, accents.get(measure), measureLength, true), measure);
        }

        else if (tick == lastSixteenth)
        {
            mListener.onEventSent(new NoteEvent(0.125f, accents.get(measure), measureLength, false), measure);
        }
    }




}
