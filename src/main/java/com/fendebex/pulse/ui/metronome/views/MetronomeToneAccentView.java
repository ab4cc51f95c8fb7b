/*
 * Shows three touchable accent slots, keeps the highlighted one and reports its string value to a
 * listener. The constructors inflate the slot layout and read four theme colors. onFinishInflate
 * then looks up each slot's box, icon and label and paints slot 0 as selected. On a touch-down,
 * onTouch moves the highlight and passes that slot's value to the listener, so
 * setOnAccentSelectionListener must run before the first touch. Each slot also holds a label
 * string, set through setValue, and a separate tone id.
 */
package com.fendebex.pulse.ui.metronome.views;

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
import com.fendebex.pulse.ui.common.views.FontFitTextView;

/**
 * An indicator for showing / selecting Accents.
 */
public class MetronomeToneAccentView extends LinearLayout implements View.OnTouchListener {

    /**
     * Parallel arrays indexed by slot 0 to 2, filled in onFinishInflate; boxes receive the
     * touches, accents are tinted, labels show values.
     */
    ImageView[] accents = new ImageView[3];
    FontFitTextView[] labels = new FontFitTextView[3];
    private int toneId0;
    private int toneId1;
    private int toneId2;
    /**
     * Index of the highlighted slot, 0 to 2, starting at the first slot.
     */
    private int selection = 0;
    RelativeLayout[] boxes = new RelativeLayout[3];
    /**
     * Label string per slot, null until setValue fills it; this is what the listener receives.
     */
    String[] values = new String[3];

    int selectedColor;
    int disabledColor;
    int backgroundColor;
    int highlightColor;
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

    private void init(Context context) {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        // Adds the view_accent_tone children directly to this LinearLayout, so onFinishInflate can
        // find them by id.
        li.inflate(R.layout.view_accent_tone, this);

        int[] set = {
                com.fendebex.commons.R.attr.beatColor,
                com.fendebex.commons.R.attr.tickColor,
                com.fendebex.commons.R.attr.SBBackgroundColor,
                com.fendebex.commons.R.attr.highlightColor};

        // getColor indices follow the order of set: 0 beatColor becomes disabledColor, 1 tickColor
        // selectedColor, 2 box background, 3 highlight; an attribute missing from the theme yields
        // 0.
        TypedArray a = getContext().obtainStyledAttributes(set);
        disabledColor = a.getColor(0, 0);
        selectedColor = a.getColor(1, 0);
        backgroundColor = a.getColor(2, 0);
        highlightColor = a.getColor(3, 0);
        // Returns the TypedArray to the system; it must not be read afterwards.
        a.recycle();
    }

    public int getSelected() {
        return selection;
    }

    /**
     * Returns the id stored by setToneId for slot 0, 1 or 2, or 0 if that slot was never set; any
     * other index also gives 0.
     */
    public int getToneIdForAccent(int idx) {
        switch (idx) {
            case 0:
                return toneId0;
            case 1:
                return toneId1;
            case 2:
                return toneId2;
            default:
                return 0;
        }
    }

    /**
     * pos outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public String getValue(int pos) {
        return values[pos];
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

        labels[0] = (FontFitTextView) findViewById(R.id.text1);
        labels[1] = (FontFitTextView) findViewById(R.id.text2);
        labels[2] = (FontFitTextView) findViewById(R.id.text3);

        // Each box gets this view as its touch listener and starts tinted to match selection.
        for (int i = 0; i < accents.length; i++) {
            if (i == selection) {
                accents[i].setColorFilter(selectedColor);
                boxes[i].setBackgroundColor(highlightColor);
            } else {
                accents[i].setColorFilter(disabledColor);
                boxes[i].setBackgroundColor(backgroundColor);
            }
            boxes[i].setOnTouchListener(this);
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN changes selection. For example, pressing box2 sets selection 1,
        // highlights box 1, dims boxes 0 and 2, and sends values[1].
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (view.getId() == R.id.box1) {
                selection = 0;
                boxes[0].setBackgroundColor(highlightColor);
                accents[0].setColorFilter(selectedColor);
                boxes[1].setBackgroundColor(backgroundColor);
                accents[1].setColorFilter(disabledColor);
                boxes[2].setBackgroundColor(backgroundColor);
                accents[2].setColorFilter(disabledColor);
                // The value sent is null if setValue never filled this slot.
                mListener.onAccentSelection(values[0]);
                return true;
            } else if (view.getId() == R.id.box2) {
                selection = 1;
                boxes[1].setBackgroundColor(highlightColor);
                accents[1].setColorFilter(selectedColor);
                boxes[0].setBackgroundColor(backgroundColor);
                accents[0].setColorFilter(disabledColor);
                boxes[2].setBackgroundColor(backgroundColor);
                accents[2].setColorFilter(disabledColor);
                mListener.onAccentSelection(values[1]);
                return true;
            } else if (view.getId() == R.id.box3) {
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
        }
        // Reached for every action other than down, and for views that match none of the three box
        // ids, leaving the event unconsumed.
        return false;
    }

    public void setDrawableIds(int[] ids) {

    }

    public void setOnAccentSelectionListener(AccentSelectionListener mListener) {
        this.mListener = mListener;
    }

    public void setSelection(int selection) {

    }

    /**
     * An accent index outside 0 to 2 is ignored.
     */
    public void setToneId(int id, int accent) {
        switch (accent) {
            case 0:
                toneId0 = id;
                break;
            case 1:
                toneId1 = id;
                break;
            case 2:
                toneId2 = id;
                break;
        }

    }

    /**
     * Updates the stored value and its label together, so getValue matches what is shown.
     */
    public void setValue(int pos, String val) {
        values[pos] = val;
        labels[pos].setText(val);
    }

    /**
     * Same update applied to the current selection; for example, after a touch on box3 it writes
     * slot 2.
     */
    public void setValue(String val) {
        values[selection] = val;
        labels[selection].setText(val);
    }


    /**
     * Called with the label string of the slot just chosen by touch.
     */
    public interface AccentSelectionListener {
        public void onAccentSelection(String value);
    }

}
