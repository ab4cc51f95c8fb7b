/*
 * A three-box selector like the color view, built from the same layout and theme colors, except
 * that the value images are tinted with the selection as well and each box keeps its index in its
 * tag. Touching a box restyles only the old and new selection, then reports the selected value.
 * setValues loads all values at once and also reports the selected one, so the listener must be
 * set before either is used. getValues hands the values back as a new list.
 */
package com.fendebex.pulse.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fendebex.pulse.R;

import java.util.ArrayList;

public class DeviceHapticsView extends LinearLayout  implements View.OnTouchListener {

    AccentSelectionListener mListener;

    ImageView[] accents = new ImageView[3];
    ImageView[] images = new ImageView[3];
    private int selection = 0;

    RelativeLayout[] boxes = new RelativeLayout[3];
    int[] values = new int[3];

    int disabledColor;
    int backgroundColor;
    int selectedColor;
    int highlightColor;

    int[] drawableIds;

    public DeviceHapticsView(Context context) {
        super(context);
        init(context);
    }

    public DeviceHapticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceHapticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public interface AccentSelectionListener {
        void onAccentSelection(int accentValue);
    }

    public void setOnAccentSelectionListener(AccentSelectionListener listener) {
        this.mListener = listener;
    }

    /**
     * Called only when this view is inflated from XML. It tints each box, accent and image by
     * whether its index equals selection, which is 0 at first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        accents[0] = (ImageView) findViewById(R.id.accent1);
        accents[1] = (ImageView) findViewById(R.id.accent2);
        accents[2] = (ImageView) findViewById(R.id.accent3);

        boxes[0] = (RelativeLayout) findViewById(R.id.box1);
        boxes[1] = (RelativeLayout) findViewById(R.id.box2);
        boxes[2] = (RelativeLayout) findViewById(R.id.box3);

        images[0] = (ImageView) findViewById(R.id.image1);
        images[1] = (ImageView) findViewById(R.id.image2);
        images[2] = (ImageView) findViewById(R.id.image3);

        for (int i=0; i<accents.length; i++) {
            if (i!=selection) {
                accents[i].setColorFilter(disabledColor);
                boxes[i].setBackgroundColor(backgroundColor);
                images[i].setColorFilter(disabledColor);
            } else {
                accents[i].setColorFilter(selectedColor);
                boxes[i].setBackgroundColor(highlightColor);
                images[i].setColorFilter(selectedColor);
            }
            // the tag holds the box index, read back in onTouch
            boxes[i].setTag(String.valueOf(i));
            boxes[i].setOnTouchListener(this);
        }
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_device_color, this);

        TypedArray a = getContext().obtainStyledAttributes(new int[] { R.attr.beatColor, R.attr.tickColor, R.attr.SBBackgroundColor, R.attr.highlightColor });
        disabledColor = a.getColor(0, 0);
        selectedColor = a.getColor(1, 0);
        backgroundColor = a.getColor(2, 0);
        highlightColor = a.getColor(3, 0);
        a.recycle();
    }

    public void setDrawableIds(int[] ids) {
        this.drawableIds = ids;
    }

    public void setValue(int index, int value) {
        values[index] = value;
        images[index].setImageResource(drawableIds[value]);
    }

    /**
     * Copies up to three values in list order; a shorter list leaves the remaining boxes
     * unchanged, and more than three runs past the arrays. It reports the selected box's value
     * afterwards; for example, selection 1 with the list [4, 0, 2] reports 0.
     */
    public void setValues(ArrayList<Integer> values) {
        for (int i=0; i<values.size(); i++) {
            this.values[i] = values.get(i);
            images[i].setImageResource(drawableIds[this.values[i]]);
        }

        mListener.onAccentSelection(this.values[selection]);
    }

    /**
     * Builds a fresh boxed list on each call, so changing it does not alter this view's values.
     */
    public ArrayList<Integer> getValues() {
        ArrayList<Integer> l = new ArrayList<Integer>();
        for (int i=0; i<values.length; i++) {
            l.add(values[i]);
        }

        return l;
    }

    public int getSelected() {
        return selection;
    }

    public void setValue(int value) {
        values[selection] = value;
        images[selection].setImageResource(drawableIds[value]);
    }

    public int getValue(int index) {
        return values[index];
    }

    /**
     * Parses the box index from the tag. For example, with selection 0, a touch on box3 (tag "2")
     * highlights the third box, resets the first and leaves the second as it was. The listener
     * fires on every motion event, even when the same box is touched again.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {


        int previous = selection;
        selection = Integer.valueOf((String)view.getTag());

        if (previous!=selection) {
            boxes[selection].setBackgroundColor(highlightColor);
            boxes[previous].setBackgroundColor(backgroundColor);

            accents[selection].setColorFilter(selectedColor);
            accents[previous].setColorFilter(disabledColor);

            images[selection].setColorFilter(selectedColor);
            images[previous].setColorFilter(disabledColor);
        }

        mListener.onAccentSelection(values[selection]);

        // Returning false lets the box's own touch handling run after this listener.
        return false;
    }
}
