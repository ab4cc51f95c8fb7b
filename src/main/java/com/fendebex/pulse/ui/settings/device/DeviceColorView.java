/*
 * Shows three touchable boxes, each with an image and a tinted accent icon, one of them selected;
 * touching a box moves the highlight to it and reports that box's stored value to the listener.
 * Each entry of values is an index into drawableIds, written by setValue, which also swaps the
 * image while enabled. disable greys every box and blocks touch, and enable redraws the images and
 * highlight from values and selection. drawableIds must be set before enable or before setValue
 * while enabled, and the listener before any box is touched.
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

import java.util.Objects;

public class DeviceColorView extends LinearLayout implements View.OnTouchListener {
    /**
     * Tinted icon per box; index 0 to 2 matches box1 to box3, as in boxes and images.
     */
    private final ImageView[] accents = new ImageView[3];
    private final RelativeLayout[] boxes = new RelativeLayout[3];
    private final ImageView[] images = new ImageView[3];
    private int disabledColor;
    private boolean isEnabled = true;
    /**
     * Image resources indexed by the entries of values, so each stored value must be a valid index
     * here.
     */
    private int[] drawableIds;
    /**
     * Highlighted box, 0 to 2; starts at the first box and is kept across disable and enable.
     */
    private int selection = 0;
    private int selectedColor;
    private int backgroundColor;
    private int highlightColor;
    /**
     * Per-box drawable index, all 0 until setValue.
     */
    private final int[] values = new int[3];
    private AccentSelectionListener mListener;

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

    /**
     * Theme colors: beatColor tints unselected icons, tickColor the selected one, and the other
     * two color the boxes; each falls back to 0 if missing.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Child views added here are looked up by id in onFinishInflate.
        Objects.requireNonNull(inflater).inflate(R.layout.view_device_color, this);

        int[] attrs = {R.attr.beatColor, R.attr.tickColor, R.attr.SBBackgroundColor, R.attr.SBHighlightGrey};
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
        disabledColor = typedArray.getColor(0, 0);
        selectedColor = typedArray.getColor(1, 0);
        backgroundColor = typedArray.getColor(2, 0);
        highlightColor = typedArray.getColor(3, 0);
        typedArray.recycle();
    }

    /**
     * Selection is left as is, so a later enable restores the same highlight.
     */
    public void disable() {
        for (int i = 0; i < accents.length; i++) {
            // turn selected color to default color
            accents[i].setColorFilter(disabledColor);
            boxes[i].setBackgroundColor(backgroundColor);
        }
        isEnabled = false;
    }

    public void enable() {
        // Images are refreshed here because setValue skips them while disabled.
        for (int i = 0; i < accents.length; i++) {
            // update image
            images[i].setImageResource(drawableIds[values[i]]);

            // turn current selected color to selected color
            if (i == selection) {
                accents[i].setColorFilter(selectedColor);
                boxes[i].setBackgroundColor(highlightColor);
            } else {
                // turn other color to default color
                accents[i].setColorFilter(disabledColor);
                boxes[i].setBackgroundColor(backgroundColor);
            }
        }
        isEnabled = true;
    }

    public int getSelected() {
        return selection;
    }

    public int getValue(int index) {
        // The index must be 0 to 2.
        return values[index];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false while disabled leaves the touch unconsumed and the selection unchanged.
        if (!isEnabled) return false;

        // Runs for each event of a gesture, since true is returned; each case highlights the
        // touched box, resets the other two and reports its value.
        switch (v.getId()) {
            case R.id.box1:
                selection = 0;

                // selected color
                boxes[0].setBackgroundColor(highlightColor);
                accents[0].setColorFilter(selectedColor);

                // unselected color
                boxes[1].setBackgroundColor(backgroundColor);
                accents[1].setColorFilter(disabledColor);
                boxes[2].setBackgroundColor(backgroundColor);
                accents[2].setColorFilter(disabledColor);

                // Example: if values[0] is 2, the listener gets 2, a drawable index, not the box
                // number.
                mListener.onAccentSelection(values[0]);
                return true;
            case R.id.box2:
                selection = 1;

                // selected color
                boxes[1].setBackgroundColor(highlightColor);
                accents[1].setColorFilter(selectedColor);

                // unselected color
                boxes[0].setBackgroundColor(backgroundColor);
                accents[0].setColorFilter(disabledColor);
                boxes[2].setBackgroundColor(backgroundColor);
                accents[2].setColorFilter(disabledColor);

                mListener.onAccentSelection(values[1]);
                return true;
            case R.id.box3:
                selection = 2;

                // selected color
                boxes[2].setBackgroundColor(highlightColor);
                accents[2].setColorFilter(selectedColor);

                // unselected color
                boxes[0].setBackgroundColor(backgroundColor);
                accents[0].setColorFilter(disabledColor);
                boxes[1].setBackgroundColor(backgroundColor);
                accents[1].setColorFilter(disabledColor);

                mListener.onAccentSelection(values[2]);
                return true;
            default:
                // Touches on other views are not consumed.
                return false;
        }
    }

    public void setDrawableIds(int[] ids) {
        // Kept as given and only read when an image is set.
        drawableIds = ids;
    }

    public void setOnAccentSelectionListener(AccentSelectionListener listener) {
        mListener = listener;
    }

    /**
     * The value is stored even while disabled; its image then appears on the next enable.
     */
    public void setValue(int index, int id) {
        values[index] = id;

        if (isEnabled)
            images[index].setImageResource(drawableIds[id]);
    }

    /**
     * Writes to the selected box; e.g. with the second box selected, setValue(4) sets values[1] to
     * 4.
     */
    public void setValue(int id) {
        values[selection] = id;

        if (isEnabled)
            images[selection].setImageResource(drawableIds[id]);
    }

    /**
     * Looks up the children by id, paints the initial highlight on selection 0, and makes this
     * view the touch listener of each box.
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

    /**
     * Receives the drawable index stored for the touched box.
     */
    public interface AccentSelectionListener {
        void onAccentSelection(int id);
    }
}
