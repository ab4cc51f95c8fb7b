/*
 * Shows four color buttons in a radio group inflated from a layout, and reports the color tied to
 * whichever button gets checked. The colors array holds one color per button, in the order of the
 * group's children. It feeds the callbacks and also records each recolor. setColors repaints every
 * button, while setColorOnSelected repaints only the checked one.
 */
package com.fendebex.pulse.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.fendebex.pulse.R;

public class ColorButtonGroup extends FrameLayout {

    private OnColorSelectedListener mListener;
    private RadioGroup radioGroup;
    /**
     * Must keep four entries to match the four button ids in the check listener; setColors refuses
     * arrays of any other length.
     */
    private int[] colors = new int[]{Color.RED,Color.GREEN,Color.BLUE,Color.YELLOW};

    public ColorButtonGroup(Context context) {
        super(context);
    }

    public ColorButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View stateView = layoutInflater.inflate(R.layout.view_color_buttons, this, true);

        radioGroup = (RadioGroup) stateView.findViewById(R.id.radioGroup);

        // Maps the checked button's id to its slot in colors; for example, colorButton3 reports
        // colors[2]. Any other id is ignored, as are checks made while no listener is set.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mListener!=null) {
                    switch (checkedId) {
                        case R.id.colorButton1:
                            mListener.OnColorSelected(colors[0]);
                            break;
                        case R.id.colorButton2:
                            mListener.OnColorSelected(colors[1]);
                            break;
                        case R.id.colorButton3:
                            mListener.OnColorSelected(colors[2]);
                            break;
                        case R.id.colorButton4:
                            mListener.OnColorSelected(colors[3]);
                            break;
                    }
                }
            }
        });
    }

    /**
     * The array is stored as given, not copied, so later recolors write into the caller's array
     * too.
     */
    public void setColors(int[] colorArray) {
        if (colorArray.length == colors.length) {
            colors = colorArray;
            updateColors();
        }
    }

    private void updateColors() {
        for (int i=0; i<colors.length; i++) {
            setButtonColor(i, colors[i]);
        }
    }

    /**
     * Returns the checked button's position among the radio group's children, or -1 when no
     * child's id matches the checked id.
     */
    public int getCheckedButtonIndex() {
        for (int i=0; i< radioGroup.getChildCount(); i++) {
            if (radioGroup.getChildAt(i).getId() == radioGroup.getCheckedRadioButtonId())
                return i;
        }

        return -1;
    }

    public void setColorOnSelected(int color) {
        setButtonColor(getCheckedButtonIndex(), color);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * The group reacts to the button being checked, so the selection listener fires as well.
     */
    public void setChecked(int btn) {
        ((Checkable) radioGroup.getChildAt(btn)).setChecked(true);
    }

    /**
     * Index -1, as returned by getCheckedButtonIndex when nothing is checked, is skipped. DST_OVER
     * puts the color behind the background's own pixels, so it shows through only where the
     * background is not opaque.
     */
    private void setButtonColor(int i, int c) {
        if (i!=-1 && i<colors.length) {
            View button = radioGroup.getChildAt(i);

            final Drawable bgShape = button.getBackground();
            bgShape.setColorFilter(c, PorterDuff.Mode.DST_OVER);


            colors[i] = c;
        }
    }

    public interface OnColorSelectedListener {
        void OnColorSelected(int color);
    }
}
