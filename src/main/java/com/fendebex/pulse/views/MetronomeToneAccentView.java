/*
 * Shows three selectable boxes, each with an accent image and a text label, and keeps one of them
 * highlighted as the current accent. init inflates the layout and reads four theme colours;
 * onFinishInflate then finds the child views, paints the initial selection and registers this view
 * as touch listener on each box. A touch-down on a box moves the highlight there and passes that
 * box's stored string to the AccentSelectionListener. values and labels are parallel by index and
 * are filled through setValue.
 */
package com.fendebex.pulse.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendebex.pulse.R;

public class MetronomeToneAccentView extends LinearLayout implements View.OnTouchListener {

    /**
     * All four arrays share index 0..2, matching box1..box3, accent1..accent3 and text1..text3.
     */
    ImageView[] accents = new ImageView[3];
    TextView[] labels = new TextView[3];

    /**
     * disabledColor and selectedColor tint the accent images; backgroundColor and highlightColor
     * fill the boxes.
     */
    int disabledColor, selectedColor, backgroundColor, highlightColor;
    /**
     * Index of the highlighted box, 0..2, starting with the first box.
     */
    private int selection = 0;
    RelativeLayout[] boxes = new RelativeLayout[3];
    String[] values = new String[3];

    public interface AccentSelectionListener {
        void onAccentSelection(String value);
    }

    AccentSelectionListener mListener;

    public MetronomeToneAccentView(Context context) {
        super(context);
        init(context);
    }

    public MetronomeToneAccentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MetronomeToneAccentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnAccentSelectionListener(AccentSelectionListener listener) {
        this.mListener = listener;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        accents[0] = (ImageView) findViewById(R.id.accent1);
        accents[1] = (ImageView) findViewById(R.id.accent2);
        accents[2] = (ImageView) findViewById(R.id.accent3);

        boxes[0] = (RelativeLayout) findViewById(R.id.box1);
        boxes[1] = (RelativeLayout) findViewById(R.id.box2);
        boxes[2] = (RelativeLayout) findViewById(R.id.box3);

        labels[0] = (TextView) findViewById(R.id.text1);
        labels[1] = (TextView) findViewById(R.id.text2);
        labels[2] = (TextView) findViewById(R.id.text3);

        // Paints the stored selection so the first render matches selection, here the first box.
        for(int i = 0; i < accents.length; i++) {
            if(i != selection) {
                accents[i].setColorFilter(disabledColor);
                boxes[i].setBackgroundColor(backgroundColor);
            }
            else {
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
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the children into this view during construction, so onFinishInflate can find
        // them by id.
        layoutInflater.inflate(R.layout.view_accent_tone, this);

        TypedArray a = getContext().
                obtainStyledAttributes(new int[]{R.attr.beatColor, R.attr.tickColor, R.attr.SBBackgroundColor, R.attr.highlightColor});
        // Indices follow the order of the attribute array; an attribute missing from the theme
        // yields 0.
        disabledColor = a.getColor(0, 0);
        selectedColor = a.getColor(1, 0);
        backgroundColor = a.getColor(2, 0);
        highlightColor = a.getColor(3, 0);
        a.recycle();
    }



    public void setDrawableIds(int[] ids) {
    }

    /**
     * accent must be 0..2, since the arrays hold three entries.
     */
    public void setValue(int accent, String value) {
        values[accent] = value;
        labels[accent].setText(value);
    }

    /**
     * Writes to whichever box is currently selected.
     */
    public void setValue(String value) {
        values[selection] = value;
        labels[selection].setText(value);
    }

    public String getValue(int accent){
        return values[accent];
    }

    public void setSelection(int selection) {
        //nothing
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the touch-down selects; other actions return false.
        if(event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        switch (v.getId())
        {
            // Each case highlights its box, greys the other two and reports that box's value,
            // which stays null until setValue has filled it. The listener must be set before the
            // first touch, as it is called directly.
            case R.id.box1:
                selection = 0;
                boxes[0].setBackgroundColor(highlightColor);
                accents[0].setColorFilter(selectedColor);
                boxes[1].setBackgroundColor(backgroundColor);
                accents[1].setColorFilter(disabledColor);
                boxes[2].setBackgroundColor(backgroundColor);
                accents[2].setColorFilter(disabledColor);
                mListener.onAccentSelection(values[0]);
                return true;
            case R.id.box2:
                selection = 1;
                boxes[1].setBackgroundColor(highlightColor);
                accents[1].setColorFilter(selectedColor);
                boxes[0].setBackgroundColor(backgroundColor);
                accents[0].setColorFilter(disabledColor);
                boxes[2].setBackgroundColor(backgroundColor);
                accents[2].setColorFilter(disabledColor);
                mListener.onAccentSelection(values[1]);
                return true;
            case R.id.box3:
                selection = 2;
                boxes[2].setBackgroundColor(highlightColor);
                accents[2].setColorFilter(selectedColor);
                boxes[0].setBackgroundColor(backgroundColor);
                accents[0].setColorFilter(disabledColor);
                boxes[1].setBackgroundColor(backgroundColor);
                accents[1].setColorFilter(disabledColor);
                mListener.onAccentSelection(values[2]);
                return true;
        }

        // Touches on views other than the three boxes are left unhandled.
        return false;
    }
}
