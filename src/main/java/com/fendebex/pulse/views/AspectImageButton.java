/*
 * An image button whose measured height follows its drawable's aspect ratio at whatever width the
 * normal measuring chose, so the image keeps its proportions.
 */
package com.fendebex.pulse.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AspectImageButton extends ImageButton {

    public AspectImageButton(Context context) {
        super(context);
        Drawable d = getDrawable();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // Get the desired height directly from the drawable's aspect ratio
        Drawable d = getDrawable();

        // Ratio of width to height; for example, a 200 by 100 drawable gives 2, so a measured
        // width of 300 yields a height of 150. A drawable must be set before measuring.
        float fAspectRatio = (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();
        float fHeight = ((float) width) / fAspectRatio;

        // Set the dimensions to match the drawable ratio
        setMeasuredDimension(width, (int) fHeight);
    }

    public AspectImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
