/*
 * An image view that shows one beat: its background is one of four drawables, chosen by an accent
 * type from 0 to 3. Each click moves to the next type, wrapping to 0, and reports the view's id
 * and new type to a listener. tick tints the current background with a given color, and reset
 * tints it back with the theme's beat color. Only the constructor that takes an id and an accent
 * runs init, so views made with the other constructors have no drawables or click handling until
 * init is called.
 */
package com.fendebex.pulse.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fendebex.pulse.R;

public class AccentView extends ImageView implements View.OnClickListener {

    private int beatColor;
    private int tickColor;

    /**
     * Four backgrounds indexed by accent type; index 3 holds the rest drawable.
     */
    private Drawable[] accentDrawables;

    public int mId = 0;
    private OnBeatChangedListener mListener;
    public int accentType = 0;

    private Drawable twoDrawable;

    public interface OnBeatChangedListener {
        void onBeatChanged(int id, int type);
    }
    public AccentView(Context context) {
        super(context);
        accentDrawables = new Drawable[4];
    }

    public AccentView(Context context, int id, int accent, int visible) {
        super(context);
        mId = id;
        accentType = accent;
        accentDrawables = new Drawable[4];
        init(id, accent,visible);
    }

    public AccentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        accentDrawables = new Drawable[4];
    }

    public AccentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        accentDrawables = new Drawable[4];
    }

    @Override
    public void onClick(View v) {
        // Advances the type before notifying, so the listener receives the new type; from 3 it
        // becomes 0.
        setAccentType(accentType + 1);
        if (mListener != null) {
            mListener.onBeatChanged(mId, accentType);
        }
    }

    public void setOnBeatChangedListener(OnBeatChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void init(int id, int accent, int visible) {
        mId = id;
        accentType = accent;
        // Reads the two colors from the current theme; a missing value falls back to black further
        // down.
        final TypedArray a = getContext().obtainStyledAttributes(new int[]{R.attr.beatColor, R.attr.tickColor});
        accentDrawables[0] = getDrawable(R.drawable.ic_accent_0);
        accentDrawables[1] = getDrawable(R.drawable.ic_accent_1);
        accentDrawables[2] = getDrawable(R.drawable.ic_accent_2);
        accentDrawables[3] = getDrawable(R.drawable.ic_rest);

        beatColor = a.getColor(0, Color.BLACK);
        tickColor = a.getColor(1, Color.BLACK);
        a.recycle();

        // A visible value of 0 shows the rest drawable whatever the accent; otherwise the accent
        // picks the drawable and must be between 0 and 3.
        if(visible != 0) {
            setBackground(accentDrawables[accent]);
        } else {
            setBackground(accentDrawables[3]);
        }
        getBackground().setColorFilter(tickColor, PorterDuff.Mode.SRC_ATOP);
        getBackground().setColorFilter(null);
        // The second call replaces the first, so every drawable, including the one just set as
        // background, ends up tinted with the beat color.
        for (int i = 0; i < accentDrawables.length; ++i) {
            accentDrawables[i].setColorFilter(tickColor, PorterDuff.Mode.SRC_ATOP);
            accentDrawables[i].setColorFilter(beatColor, PorterDuff.Mode.SRC_ATOP);
        }
        setOnClickListener(this);
    }

    public void tick(int color) {
        Drawable d = getBackground();
        // Tints whichever background is current when called; a later setAccentType swaps in a
        // different drawable that carries the beat tint.
        d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void reset() {
        Drawable d = getBackground();
        d.setColorFilter(beatColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public int getId() {
        return mId;
    }

    public int getAccentType() {
        return accentType;
    }

    public final Drawable getDrawable(int resId) {
        // Uses ContextCompat on Lollipop and later, and Resources.getDrawable on earlier versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                ContextCompat.getDrawable(getContext(), resId)
                :
                getContext().getResources().getDrawable(resId);
    }

    public void setAccentType(int newaccent) {
        accentType = newaccent;
        // Values of 4 or more wrap to 0, so repeated clicks cycle through all four drawables.
        if (accentType >= accentDrawables.length) {
            accentType = 0;
        }

        setBackground(accentDrawables[accentType]);
    }
}
