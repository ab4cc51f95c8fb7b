/*
 * A custom view that fills a bar upward from the bottom of its content area, with the bar's height
 * set by an accent level from 0 to 3. Each touch-down advances the level and wraps it back to 0
 * after 3, then redraws the bar. When a listener is set and the view's tag holds an integer
 * string, the touch also reports that tag as the id along with the new level. The fill color comes
 * from the styled attributes, falling back to the color given to the constructor, and setColor
 * updates both the stored color and the paint onDraw uses.
 */
package com.fendebex.pulse.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fendebex.pulse.R;
import com.fendebex.commons.util.MeasureUtils;

public class AccentItem extends View {
    /**
     * Fill color; init replaces it with the styled attribute at index 0 when one is set, keeping
     * this value as the fallback.
     */
    private int mAccentColor = Color.RED;
    private float mExampleDimension = 0;
    private Drawable mExampleDrawable;
    private Paint mPaint;
    private float density;
    /**
     * Accent level, cycled 0, 1, 2, 3 by touches; onDraw maps it to the filled fraction of the
     * height.
     */
    private int accent = 0;
    /**
     * Height in pixels from the color constructor; only onMeasure reads it, and zero means none
     * was given.
     */
    private int height = 0;
    private AccentItemListener mListener;

    public interface AccentItemListener {
        void onAccentChanged(int id, int accent);
    }

    public void setAccentItemListener(AccentItemListener listener) {
        mListener = listener;
    }

    public AccentItem(Context context, int color, int dpHeight) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        mAccentColor = color;
        // Converts dp to pixels with the density read on the line above, so density must be set
        // before this call.
        height = MeasureUtils.dpToPixels(density, dpHeight);
        init(null, 0);
    }

    public AccentItem(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        init(null, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event advances the level, so one tap changes it once rather than also on
        // the up event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ++accent;
            // Wraps after 3: from 3 a touch gives 0, which keeps the value inside the four cases
            // onDraw handles.
            if (accent > 3) accent = 0;
            invalidate();
            if (mListener != null) {
                // The tag must be a String holding a decimal integer; a tag of another type throws
                // ClassCastException and a non-numeric one throws NumberFormatException.
                String tag = (String) getTag();
                if (tag != null) {
                    int id = Integer.parseInt(tag);
                    mListener.onAccentChanged(id, accent);
                }
            }
        }
        // Returns the superclass result, so whether the gesture is consumed depends on View's own
        // handling, such as whether the view is clickable.
        return super.onTouchEvent(event);
    }

    public AccentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        init(attrs, 0);
    }

    public AccentItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.AccentItem, defStyle, 0);

        // Index 0 of the styleable array is the color; an absent value keeps whatever color was
        // set before init ran.
        mAccentColor = a.getColor(
                0,
                mAccentColor);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mAccentColor);

        if (a.hasValue(1)) {
            mExampleDrawable = a.getDrawable(1);
            mExampleDrawable.setCallback(this);
        }

        // Recycling hands the array back to the framework, so neither it nor its values may be
        // used after this line.
        a.recycle();

        // Without this flag, a plain View with no background may skip onDraw entirely.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        // Maps the level to the filled fraction: 0 is half, 1 is three quarters, 2 is full and 3
        // is a quarter; any other value keeps the default of half.
        float accentFactor = 0.5f;
        switch (accent) {
            case 0:
                accentFactor = 0.5f;
                break;
            case 1:
                accentFactor = 0.75f;
                break;
            case 2:
                accentFactor = 1.0f;
                break;
            case 3:
                accentFactor = 0.25f;
                break;
        }
        int contentHeight = getHeight() - paddingTop - paddingBottom
                - getBottomPaddingOffset() - getTopPaddingOffset();
        // The bar runs from contentHeight*(1-factor) down to contentHeight+paddingTop; for
        // example, contentHeight 100, paddingTop 0 and level 1 give a top of 25 and a bottom of
        // 100. The right edge is contentWidth, not shifted by the left padding.
        canvas.drawRect(paddingLeft, contentHeight * (1.0f - accentFactor), contentWidth, contentHeight + paddingTop, mPaint);
    }

    /**
     * Gets the example color attribute value.
     *
     * @return The example color attribute value.
     */
    public int getExampleColor() {
        return mAccentColor;
    }

    /**
     * Sets the view's example color attribute value.
     *
     * @param exampleColor The example color attribute value to use.
     */
    public void setExampleColor(int exampleColor) {
        // Only stores the color; unlike setColor, this does not update the paint, so the drawn
        // color stays the same.
        mAccentColor = exampleColor;
    }

    /**
     * Gets the example dimension attribute value.
     *
     * @return The example dimension attribute value.
     */
    public float getExampleDimension() {
        return mExampleDimension;
    }

    /**
     * Sets the view's example dimension attribute value.
     *
     * @param exampleDimension The example dimension attribute value to use.
     */
    public void setExampleDimension(float exampleDimension) {
        mExampleDimension = exampleDimension;
    }

    /**
     * Gets the example drawable attribute value.
     *
     * @return The example drawable attribute value.
     */
    public Drawable getExampleDrawable() {
        return mExampleDrawable;
    }

    /**
     * Sets the view's example drawable attribute value.
     *
     * @param exampleDrawable The example drawable attribute value to use.
     */
    public void setExampleDrawable(Drawable exampleDrawable) {
        mExampleDrawable = exampleDrawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (height != 0) {
            int parentWidth = getDefaultSize(0, widthMeasureSpec);
            // Both branches take width and height from the width spec, so the view is as tall as
            // it is wide.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, widthMeasureSpec));
        } else {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, widthMeasureSpec));
        }
    }

    public void setColor(int newColor) {
        mAccentColor = newColor;
        mPaint.setColor(mAccentColor);
    }

    public void setAccent(int accent) {
        // No range check: values outside 0 to 3 draw at half height, and the next touch turns any
        // value of 3 or more into 0.
        this.accent = accent;
        invalidate();
    }

    public int getAccent() {
        return accent;
    }
}
