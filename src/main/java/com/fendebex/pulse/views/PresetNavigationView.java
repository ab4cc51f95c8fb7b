/*
 * Builds a two-tab toggle from four children it creates itself: a custom button with its label and
 * a preset button with its label, placed side by side. Selected state on the buttons and labels
 * shows which tab is active, and the labels take their text colour from a ColorStateList. Clicking
 * an unselected button switches both pairs and reports 0 for custom or 1 for preset to the
 * listener. setPosition sets the same state without notifying anyone. The size comes from a
 * text-size attribute and the custom drawable's aspect ratio, not from the parent's specs.
 */
package com.fendebex.pulse.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendebex.pulse.R;

public class PresetNavigationView extends ViewGroup implements View.OnClickListener {

    /**
     * These tags are set on the two buttons in init, and the switch in onClick compares them.
     */
    private static final String PRESET = "preset";
    private static final String CUSTOM = "custom";
    /**
     * The listener may be null, and onClick checks for that before calling it.
     */
    public OnPresetNavigationListener mListener;

    private float textSizeInPixels;
    private float drawableRatio;

    private View presetButton;
    private View customButton;
    private TextView customText;
    private TextView presetText;

    /**
     * onClick ignores clicks while this is false. It starts true.
     */
    private boolean enabled = true;

    public PresetNavigationView(Context context) {
        super(context);
        init(context, null);
    }

    public PresetNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PresetNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setPresetNavigationListener(OnPresetNavigationListener l) {
        mListener = l;
    }

    /**
     * Index 0 selects the custom tab, and any other value selects the preset tab. The listener is
     * not called.
     */
    public void setPosition(int index) {
        if (index == 0) {
            customButton.setSelected(true);
            presetButton.setSelected(false);
            presetText.setSelected(false);
            customText.setSelected(true);
        } else {
            presetButton.setSelected(true);
            customButton.setSelected(false);
            customText.setSelected(false);
            presetText.setSelected(true);
        }
    }

    /**
     * Enabled state is passed on to the two buttons only. The labels keep their own state.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        presetButton.setEnabled(enabled);
        customButton.setEnabled(enabled);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both tabs use the sizes measured for child 0 and child 1.
        int childWidth = getChildAt(0).getMeasuredWidth();
        int childHeight = getChildAt(0).getMeasuredHeight();
        int textHeight = getChildAt(1).getMeasuredHeight();

        getChildAt(0).layout(0, 0, childWidth, childHeight);
        // Each label overlaps its button, from half a text height below the top down to the
        // button's bottom. The second tab is shifted right by one button width.
        getChildAt(1).layout(0, (int) (textHeight*0.5), childWidth, childHeight);
        getChildAt(2).layout(childWidth, 0, childWidth*2, childHeight);
        getChildAt(3).layout(childWidth, (int) (textHeight*0.5), childWidth*2, childHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A text size of 40 px gives a button 100 px tall. With a drawableRatio of 0.5 the button
        // is 200 px wide, and the whole view is 400 by 100.
        int buttonHeight = (int) (textSizeInPixels * 2.5f);
        int buttonWidth = (int)(buttonHeight / drawableRatio);
        int buttonWidthMeasureSpec = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY);
        int buttonHeightMeasureSpec = MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY);
        int textWidthMeasureSpec = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY);
        int textHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int)textSizeInPixels, MeasureSpec.EXACTLY);

        measureChild(getChildAt(0), buttonWidthMeasureSpec, buttonHeightMeasureSpec);
        measureChild(getChildAt(2), buttonWidthMeasureSpec, buttonHeightMeasureSpec);
        measureChild(getChildAt(1), textWidthMeasureSpec, textHeightMeasureSpec);
        measureChild(getChildAt(3), textWidthMeasureSpec, textHeightMeasureSpec);

        int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(buttonWidth * 2, MeasureSpec.EXACTLY);
        int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY);
        // The result ignores the incoming specs and is always two buttons wide and one button
        // high.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec2), MeasureSpec.getSize(heightMeasureSpec2));
    }

    private void init(Context context, AttributeSet attrs) {
        Resources r = getResources();
        float sp = r.getDisplayMetrics().scaledDensity;

        // Theme attributes are read by their position in this array: the preset drawable, the
        // custom drawable, then the text colours.
        TypedArray a = context.obtainStyledAttributes(new int[] { R.attr.preset_button, R.attr.custom_button,
                R.attr.navigation_view_text_color });
        Drawable preset = a.getDrawable(0);
        Drawable custom = a.getDrawable(1);
        a.getColor(2, 0);
        ColorStateList colorStateList = a.getColorStateList(2);
        a.recycle();

        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.PresetNavigationView);
        // The default is 200 px when the attribute is missing. The rounded pixel size drives
        // measuring, while the unrounded value, converted to sp, sets the text size.
        textSizeInPixels = b.getDimensionPixelSize(0, 200);
        float textSize = b.getDimension(0, 200);
        b.recycle();

        // The custom drawable's height-to-width ratio is also used for the preset button.
        drawableRatio = (float) custom.getIntrinsicHeight() / custom.getIntrinsicWidth();

        // The custom tab starts selected, which matches setPosition(0).
        customButton = new View(context);
        customButton.setSelected(true);
        customButton.setBackground(custom);
        customText = new TextView(context);
        customText.setSelected(true);
        customText.setText(context.getResources().getString(R.string.METRONOME_COMPOSE_SECTION_TITLE));
        customText.setTextSize(textSize / sp);
        customText.setGravity(Gravity.CENTER);
        customText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        customText.setTextColor(colorStateList);
        presetButton = new View(context);
        presetButton.setBackground(preset);
        presetButton.setSelected(false);
        presetText = new TextView(context);
        // A non-clickable label does not consume the touch, so taps on it reach the button beneath
        // it.
        presetText.setClickable(false);
        presetText.setFocusable(false);
        presetText.setText(context.getResources().getString(R.string.METRONOME_LOAD_SECTION_TITLE));
        presetText.setTextSize(textSize / sp);
        presetText.setGravity(Gravity.CENTER);
        presetText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        presetText.setTextColor(colorStateList);

        customButton.setTag(CUSTOM);
        presetButton.setTag(PRESET);
        customButton.setOnClickListener(this);
        presetButton.setOnClickListener(this);
        // The order of these calls fixes child indexes 0 to 3, which onMeasure and onLayout rely
        // on.
        addView(customButton);
        addView(customText);
        addView(presetButton);
        addView(presetText);
    }

    @Override
    public void onClick(View v) {
        // A click on the tab that is already selected changes nothing, so the listener fires only
        // when the selection changes.
        if (enabled) {
            String tag = (String) v.getTag();
            switch (tag) {
                case CUSTOM:
                    if (!customButton.isSelected()) {
                        customButton.setSelected(true);
                        presetButton.setSelected(false);
                        presetText.setSelected(false);
                        customText.setSelected(true);
                        if (mListener != null) {
                            mListener.onNavigation(0);
                        }
                    }
                    break;
                case PRESET:
                    if (!presetButton.isSelected()) {
                        presetButton.setSelected(true);
                        customButton.setSelected(false);
                        presetText.setSelected(true);
                        customText.setSelected(false);
                        if (mListener != null) {
                            mListener.onNavigation(1);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * nav is 0 for the custom tab and 1 for the preset tab.
     */
    public interface OnPresetNavigationListener {
        void onNavigation(int nav);
    }
}
