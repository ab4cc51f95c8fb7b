/*
 * A text view that keeps a list of per-beat accent values and shows them as digits, each followed
 * by two spaces, in a typeface loaded from the app's assets. Every change to the list, whether
 * replacing it, resizing it to a numerator or setting one beat, rewrites the whole text.
 */
package com.fendebex.pulse.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

public class AccentsTextView extends TextView {

    private ArrayList<Integer> accents = new ArrayList<>();

    public AccentsTextView(Context context) {
        super(context);
        init(context);
    }

    public AccentsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AccentsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // Loads the font asset on every construction; createFromAsset throws if the asset is
        // missing.
        Typeface face = Typeface.createFromAsset(context.getAssets(), "accentfont.ttf");
        setTypeface(face);
    }

    public void setAccents(ArrayList<Integer> accents) {
        // Keeps the caller's list itself, so setNumerator and changeAccentOnBeat edit that same
        // list.
        this.accents = accents;
        displayAccents();
    }

    public void setNumerator(int numerator) {
        String text = this.getText().toString();
        int curSize = accents.size();
        // Pads with accent 0 or trims from the end; for example, [2,0,1] with a numerator of 5
        // becomes [2,0,1,0,0].
        if (numerator > curSize) {
            for (int i = curSize; i < numerator; i++) {
                accents.add(0);
            }
        } else if (numerator < curSize) {
            for (int i = curSize - 1; i >= numerator; i--) {
                accents.remove(i);
            }
        }
        displayAccents();
    }

    public void changeAccentOnBeat(int beat, int accent) {
        // beat must be below the list size, or the ArrayList throws.
        accents.set(beat, accent);
        displayAccents();
    }

    private void displayAccents() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.accents.size(); i++) {
            sb.append(accents.get(i));
            sb.append("  ");
        }
        // For example, [1,0] shows as "1  0  ", including the trailing pair of spaces.
        setText(sb);
    }
}
