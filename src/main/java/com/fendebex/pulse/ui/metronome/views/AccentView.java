/*
 * Shows one beat of a metronome pattern as an image view whose background is one of four accent
 * drawables, tinted with theme or caller colors. The constructors that take an id, accentType and
 * songPart run init, which loads the drawables, resolves beatColor and tickColor from the theme
 * and registers the view as its own click listener. Each click advances the accent type, wrapping
 * back to 0, and reports the beat id and new type to the registered OnBeatChangedListener. tick
 * and reset change the tint of the current background, so a caller can flash a beat and then
 * restore it.
 */
package com.fendebex.pulse.ui.metronome.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.fendebex.commons.R;

public class AccentView extends AppCompatImageView implements View.OnClickListener {
    /**
     * Passing NO_COLOR as beatColor makes init take the beat color from the theme instead.
     */
    public static final int NO_COLOR = 0;

    private int beatColor;
    private int tickColor;

    public int accentType = 0;
    /**
     * Indexes 0 to 2 hold the accent drawables and index 3 the rest drawable; accentType is used
     * directly as an index into this array.
     */
    private Drawable[] accentDrawables = new Drawable[4];
    private Drawable[] accentTickDrawables = new Drawable[4];

    public int mId = 0;

    private OnBeatChangedListener mListener;

    /**
     * These constructors do not call init, so the drawable array stays empty and no click listener
     * is set until init runs.
     */
    public AccentView(Context context) {
        super(context);
    }

    public AccentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AccentView(Context context, int id, int accentType, int songPart) {
        this(context, id, accentType, songPart, NO_COLOR);
    }

    public AccentView(Context context, int id, int accentType, int songPart, int beatColor) {
        super(context);

        this.mId = id;
        this.accentType = accentType;
        this.beatColor = beatColor;

        init(id, accentType, songPart);
    }


    /**
     * Cycles to the next accent type and notifies the listener.
     *
     * @param v the clicked view
     */
    @Override
    public void onClick(View v) {
        // Example: from type 3 this asks for 4, which setAccentType wraps back to 0, and the
        // listener then receives 0.
        this.setAccentType(accentType + 1);
        if (mListener != null)
            mListener.onBeatChanged(mId, accentType);
    }

    public void setOnBeatChangedListener(OnBeatChangedListener listener) {
        this.mListener = listener;
    }

    public interface OnBeatChangedListener {
        void onBeatChanged(int beatId, int accentType);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Expects accentType in 0 to 3, since with a nonzero songPart it indexes accentDrawables
     * without a check.
     */
    public void init(int id, int accentType, int songPart) {
        this.mId = id;
        this.accentType = accentType;

        final int[] themeAttrs = {com.fendebex.commons.R.attr.beatColor, com.fendebex.commons.R.attr.tickColor};
        final TypedArray styledAttributes = this.getContext().obtainStyledAttributes(themeAttrs);

        accentDrawables[0] = getDrawable(com.fendebex.pulse.R.drawable.ic_accent_0);
        accentDrawables[1] = getDrawable(com.fendebex.pulse.R.drawable.ic_accent_1);
        accentDrawables[2] = getDrawable(com.fendebex.pulse.R.drawable.ic_accent_2);
        accentDrawables[3] = getDrawable(com.fendebex.pulse.R.drawable.ic_rest);

        // A beatColor given to the constructor wins; only NO_COLOR falls back to the theme
        // attribute, and then to black.
        if (this.beatColor == NO_COLOR) {
            this.beatColor = styledAttributes.getColor(0, Color.BLACK);
        }
        this.tickColor = styledAttributes.getColor(1, Color.BLACK);


        styledAttributes.recycle();

        // a songPart of 0 shows the rest drawable
        if (songPart != 0) {
            this.setBackground(this.accentDrawables[accentType]);
        } else {
            setBackground(this.accentDrawables[3]);
        }


        // clear any color filter left on the background
        getBackground().setColorFilter(tickColor, PorterDuff.Mode.SRC_ATOP);
        getBackground().setColorFilter(null);

        for (Drawable accentDrawable : accentDrawables) {
            // Each drawable ends up filtered with beatColor, so a newly shown accent appears in
            // the beat color.
            accentDrawable.setColorFilter(tickColor, PorterDuff.Mode.SRC_ATOP);
            accentDrawable.setColorFilter(beatColor, PorterDuff.Mode.SRC_ATOP);
        }
        this.setOnClickListener(this);
    }

    public void tick(int color) {
        // A color of 0 leaves the current tint in place.
        if( 0 != color ) {
            getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void reset() {
        // Reapplies beatColor to whatever drawable is the background now, undoing an earlier tick.
        getBackground().setColorFilter(beatColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Returns the beat index given at construction or in init, not any id stored through setId.
     */
    @Override
    public int getId() {
        return this.mId;
    }

    public int getAccentType() {
        return this.accentType;
    }

    public final Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(getContext(), drawableRes);
    }

    public void setAccentType(int accentType) {
        // Values at or past the array length wrap to 0, so repeated clicks cycle 0, 1, 2, 3, 0.
        if (accentType >= this.accentDrawables.length) {
            accentType = 0;
        }
        this.accentType = accentType;
        // The background becomes the array's drawable instance itself, so later tick and reset
        // calls tint that same instance.
        this.setBackground(this.accentDrawables[accentType]);
    }
}
