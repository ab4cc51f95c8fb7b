/*
 * Shows three selectable slots, each displaying an image picked by an integer value, and reports
 * the selected slot's value to a listener. Each slot value indexes the drawableIds table, so
 * setDrawableIds must come before setValue, setValues or enable. onFinishInflate looks up each
 * slot's box, accent and image, tags each box with its index and paints slot 0 as selected.
 * onTouch reads the tag, moves the highlight and notifies the listener. disable dims every slot
 * and blocks touches until enable repaints the slots from values and selection.
 */
package com.fendebex.pulse.ui.settings.device;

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

/**
 * An indicator for showing / selecting Accents.
 */
public class DeviceHapticsView extends LinearLayout implements View.OnTouchListener {
    /**
     * Parallel arrays indexed by slot 0 to 2, filled in onFinishInflate.
     */
    private final ImageView[] accents = new ImageView[3];
    private final RelativeLayout[] boxes = new RelativeLayout[3];
    private final ImageView[] images = new ImageView[3];

    private int selection = 0;
    /**
     * Resource ids looked up by slot value; each stored value must be a valid index into this
     * array.
     */
    private int[] drawableIds;
    /**
     * Per-slot index into drawableIds, 0 until a setter changes it.
     */
    private final int[] values = new int[3];

    private int selectedColor;
    private int disabledColor;
    private int backgroundColor;
    private int highlightColor;
    private AccentSelectionListener mListener;

    /**
     * When true, slot images get the same tint as their accent; it is read on each repaint, so a
     * change shows on the next touch, enable or disable.
     */
    public boolean tintAccentIcons;
    /**
     * Gates onTouch; disable clears it and enable sets it.
     */
    private boolean isEnabled = true;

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

    private void init(Context context) {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context
                .getSystemService(infService);
        li.inflate(R.layout.view_device_color, this);


        int[] set = {
                com.fendebex.commons.R.attr.beatColor,
                com.fendebex.commons.R.attr.tickColor,
                com.fendebex.commons.R.attr.SBBackgroundColor,
                com.fendebex.commons.R.attr.SBHighlightGrey};

        // getColor indices follow the order of set: 0 beatColor becomes disabledColor, 1 tickColor
        // selectedColor, 2 background, 3 SBHighlightGrey highlightColor.
        TypedArray a = getContext().obtainStyledAttributes(set);
        disabledColor = a.getColor(0, 0);
        selectedColor = a.getColor(1, 0);
        backgroundColor = a.getColor(2, 0);
        highlightColor = a.getColor(3, 0);
        a.recycle();
    }

    /**
     * Paints all three slots as unselected, including the selected one, but leaves selection
     * unchanged so enable can restore it.
     */
    public void disable() {
        for (int i = 0; i < 3; i++) {
            if (tintAccentIcons) {
                images[i].setColorFilter(disabledColor);
            }
            accents[i].setColorFilter(disabledColor);
            boxes[i].setBackgroundColor(backgroundColor);
        }

        isEnabled = false;
    }

    /**
     * Reloads every image, then repaints by selection; for example, values {2, 0, 1} show
     * drawableIds[2], [0] and [1] in slot order.
     */
    public void enable() {
        for (int i = 0; i < 3; i++) {
            images[i].setImageResource(drawableIds[values[i]]);
            if (i == selection) {
                accents[i].setColorFilter(selectedColor);
                boxes[i].setBackgroundColor(highlightColor);
                if (tintAccentIcons) {
                    images[i].setColorFilter(selectedColor);
                }
            } else {
                accents[i].setColorFilter(disabledColor);
                boxes[i].setBackgroundColor(backgroundColor);
                if (tintAccentIcons) {
                    images[i].setColorFilter(disabledColor);
                }
            }
        }

        isEnabled = true;
    }

    public int getSelected() {
        return selection;
    }

    public int getValue(int pos) {
        return values[pos];
    }

    /**
     * Builds a new list of the three values in slot order; changing it leaves the view unchanged.
     */
    public ArrayList<Integer> getValues() {
        ArrayList<Integer> results = new ArrayList<>();
        for (int value : values) {
            results.add(value);
        }
        return results;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        accents[0] = findViewById(R.id.accent1);
        accents[1] = findViewById(R.id.accent2);
        accents[2] = findViewById(R.id.accent3);

        boxes[0] = findViewById(R.id.box1);
        boxes[1] = findViewById(R.id.box2);
        boxes[2] = findViewById(R.id.box3);

        images[0] = findViewById(R.id.image1);
        images[1] = findViewById(R.id.image2);
        images[2] = findViewById(R.id.image3);

        for (int i = 0; i < accents.length; i++) {
            if (i == selection) {
                accents[i].setColorFilter(selectedColor);
                boxes[i].setBackgroundColor(highlightColor);
                if (tintAccentIcons) {
                    images[i].setColorFilter(selectedColor);
                }
            } else {
                accents[i].setColorFilter(disabledColor);
                boxes[i].setBackgroundColor(backgroundColor);
                if (tintAccentIcons) {
                    images[i].setColorFilter(disabledColor);
                }
            }
            // The tag is the slot index as a string, which onTouch parses back to find the slot.
            boxes[i].setTag(String.valueOf(i));
            boxes[i].setOnTouchListener(this);
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The action is not checked, so each event delivered here selects a slot and notifies the
        // listener.
        if (isEnabled) {
            int pos = Integer.valueOf((String) view.getTag());
            int old = selection;
            selection = pos;
            // Repaints only when the slot changes. For example, with selection 0, a touch on the
            // box tagged "2" highlights slot 2 and dims slot 0. The listener is still called when
            // the same slot is touched again.
            if (old != selection) {
                boxes[selection].setBackgroundColor(highlightColor);
                boxes[old].setBackgroundColor(backgroundColor);
                accents[selection].setColorFilter(selectedColor);
                accents[old].setColorFilter(disabledColor);

                if (tintAccentIcons) {
                    images[selection].setColorFilter(selectedColor);
                    images[old].setColorFilter(disabledColor);
                }
            }
            mListener.onAccentSelection(values[this.selection]);
        }
        // Returning false leaves the event unconsumed, so the box's own touch handling still runs.
        return false;
    }

    public void setDrawableIds(int[] ids) {
        this.drawableIds = ids;
    }

    public void setOnAccentSelectionListener(AccentSelectionListener mListener) {
        this.mListener = mListener;
    }


    /**
     * Stores val for the selected slot and shows drawableIds[val] without notifying the listener.
     */
    public void setValue(int val) {
        values[selection] = val;
        images[selection].setImageResource(drawableIds[val]);
    }

    /**
     * The parameter hides the field, so this writes the given slot, not the selected one.
     */
    public void setValue(int selection, int val) {
        values[selection] = val;
        images[selection].setImageResource(drawableIds[val]);
    }


    /**
     * Copies entries into slots from 0 upward, so a list longer than three throws and a shorter
     * one leaves the later slots unchanged. Unlike setValue, it then notifies the listener with
     * the selected slot's value.
     */
    public void setValues(ArrayList<Integer> vals) {
        for (int i = 0; i < vals.size(); i++) {
            values[i] = vals.get(i);
            images[i].setImageResource(drawableIds[values[i]]);
        }
        mListener.onAccentSelection(values[selection]);
    }

    /**
     * Called with the integer value of the chosen slot, or of the selected slot after setValues.
     */
    public interface AccentSelectionListener {
        public void onAccentSelection(int value);
    }

}
