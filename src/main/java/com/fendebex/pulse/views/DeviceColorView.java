/*
 * Three selectable boxes each pair an accent icon with an image chosen by an integer value. One
 * box is selected at a time and drawn in the highlight and selected colors, while the others use
 * the background and disabled colors. The four colors are read from theme attributes when the view
 * is built, and the box, accent and image views are looked up once inflation finishes. Touching a
 * box moves the selection there and reports that box's value to the listener. Values index into
 * the array given to setDrawableIds, so that array must be set before any setValue call.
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

public class DeviceColorView extends LinearLayout  implements View.OnTouchListener {

    AccentSelectionListener mListener;

    ImageView[] accents = new ImageView[3];
    ImageView[] images = new ImageView[3];
    private int selection = 0;

    RelativeLayout[] boxes = new RelativeLayout[3];
    /**
     * Current value per box, each an index into drawableIds; all start at 0.
     */
    int[] values = new int[3];

    int disabledColor;
    int backgroundColor;
    int selectedColor;
    int highlightColor;

    /**
     * Maps a value to an image resource; null until setDrawableIds is called.
     */
    int[] drawableIds;

    public DeviceColorView(Context context) {
        super(context);
        init(context);
    }

    public DeviceColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnAccentSelectionListener(AccentSelectionListener listener) {
        mListener = listener;
    }

    /**
     * Runs only when this view is inflated from XML, so the view arrays stay empty otherwise. It
     * styles each box from the current selection, which is box 0 at first, and routes every box's
     * touches to onTouch.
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
            } else {
                accents[i].setColorFilter(selectedColor);
                boxes[i].setBackgroundColor(highlightColor);
            }
            boxes[i].setOnTouchListener(this);
        }
    }

    public int getSelected() {
        return selection;
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_device_color, this);

        // Reads four theme colors in the order beatColor, tickColor, SBBackgroundColor,
        // highlightColor, so index 0 becomes disabledColor and index 1 selectedColor; an attribute
        // the theme lacks yields 0.
        TypedArray a = getContext().obtainStyledAttributes(new int[] { R.attr.beatColor, R.attr.tickColor, R.attr.SBBackgroundColor, R.attr.highlightColor });
        disabledColor = a.getColor(0, 0);
        selectedColor = a.getColor(1, 0);
        backgroundColor = a.getColor(2, 0);
        highlightColor = a.getColor(3, 0);
        // Hands the TypedArray back for reuse, so it must not be read after this.
        a.recycle();
    }

    public void setDrawableIds(int[] ids) {
        this.drawableIds = ids;
    }

    /**
     * Stores the value for box index 0 to 2 and shows drawableIds[value]; for example, index 2
     * with value 1 shows the second resource in the third box.
     */
    public void setValue(int index, int value) {
        values[index] = value;
        images[index].setImageResource(drawableIds[value]);
    }

    /**
     * Works like setValue(index, value) but targets the selected box.
     */
    public void setValue(int value) {
        values[selection] = value;
        images[selection].setImageResource(drawableIds[value]);
    }

    public int getValue(int index) {
        return values[index];
    }

    /**
     * Runs for every motion event on a box, including down, move and up, so one touch can report
     * the same value several times. It returns true for the three boxes, consuming their events.
     * The listener must be set before the first touch.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        int id = view.getId();
        boolean handled = true;

        switch (id) {
            case R.id.box1:
                selection = 0;
                boxes[0].setBackgroundColor(highlightColor);
                accents[0].setColorFilter(selectedColor);
                boxes[1].setBackgroundColor(backgroundColor);
                accents[1].setColorFilter(disabledColor);
                boxes[2].setBackgroundColor(backgroundColor);
                accents[2].setColorFilter(disabledColor);

                mListener.onAccentSelection(values[0]);
                break;
            case R.id.box2:
                selection = 1;
                boxes[1].setBackgroundColor(highlightColor);
                accents[1].setColorFilter(selectedColor);

                boxes[0].setBackgroundColor(backgroundColor);
                accents[0].setColorFilter(disabledColor);
                boxes[2].setBackgroundColor(backgroundColor);
                accents[2].setColorFilter(disabledColor);

                mListener.onAccentSelection(values[1]);
                break;
            case R.id.box3:
                selection = 2;
                boxes[2].setBackgroundColor(highlightColor);
                accents[2].setColorFilter(selectedColor);

                boxes[0].setBackgroundColor(backgroundColor);
                accents[0].setColorFilter(disabledColor);
                boxes[1].setBackgroundColor(backgroundColor);
                accents[1].setColorFilter(disabledColor);

                mListener.onAccentSelection(values[2]);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public interface AccentSelectionListener {
        void onAccentSelection(int accentValue);
    }
}
