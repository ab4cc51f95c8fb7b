/*
 * An image view that shows one beat of a bar. Its background is one of four drawables, three
 * accent levels plus a rest symbol, chosen by accentType. init loads the drawables and the theme
 * colors and tints them. tick tints the background with a given color and reset restores the theme
 * beat color, so a caller flashes a beat by calling tick and later reset.
 */
package com.fendebex.pulse.ui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.fendebex.pulse.R;

public class SingleAccentView extends AppCompatImageView {

  /**
   * Returned by the overridden getId in place of the view's normal id.
   */
  public int mId = 0;

  public int accentType = 0;
  /**
   * Indices 0 to 2 are accent levels and 3 is rest. Elements stay null until init runs, and among
   * the constructors only the four-argument one calls it.
   */
  private Drawable[] accentDrawables = new Drawable[4];
  private int beatColor;
  private int tickColor;

  public SingleAccentView(Context context) {
    super(context);
  }

  public SingleAccentView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SingleAccentView(Context context, AttributeSet attrs, int defStyle){
    super(context, attrs, defStyle);
  }

  public SingleAccentView(Context context, int id, int accentType, int isEnabled)
  {
    super(context);
    mId = id;
    this.accentType = accentType;
    init(mId, accentType, isEnabled);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  public void init(int id, int accentType, int isEnabled)
  {
    mId = id;
    this.accentType = accentType;
    // Index 0 of the result holds latencyBeatColor and index 1 holds tickColor, matching the
    // getColor calls below.
    TypedArray pulseViewTheme = getContext().obtainStyledAttributes(new int[]{R.attr.latencyBeatColor, R.attr.tickColor});

    accentDrawables[0] = getDrawable(R.drawable.ic_accent_0);
    accentDrawables[1] = getDrawable(R.drawable.ic_accent_1);
    accentDrawables[2] = getDrawable(R.drawable.ic_accent_2);
    accentDrawables[3] = getDrawable(R.drawable.ic_rest);

    beatColor = pulseViewTheme.getColor(0, Color.BLACK);
    tickColor = pulseViewTheme.getColor(1, Color.BLACK);
    pulseViewTheme.recycle();
    // A disabled beat shows the rest drawable whatever its accentType. Here accentType indexes the
    // array unchecked, so it must be 0 to 3.
    if(isEnabled != 0) {
      setBackground(accentDrawables[accentType]);
    } else {
      setBackground(accentDrawables[3]);
    }
    getBackground().setColorFilter(tickColor, PorterDuff.Mode.SRC_ATOP);
    getBackground().setColorFilter(null);

    // After this loop every drawable, including the current background, carries a beatColor
    // SRC_ATOP filter, because each second setColorFilter call replaces the first.
    for(int i = 0; i < accentDrawables.length; i++){
      accentDrawables[i].setColorFilter(tickColor,PorterDuff.Mode.SRC_ATOP);
      accentDrawables[i].setColorFilter(beatColor,PorterDuff.Mode.SRC_ATOP);
    }
  }

  public void tick(int color) {
    getBackground().setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
  }

  public void reset() {
    getBackground().setColorFilter(beatColor,PorterDuff.Mode.SRC_ATOP);
  }

  @Override
  public int getId() {
    return mId;
  }

  public final Drawable getDrawable(int id) {
    return ContextCompat.getDrawable(getContext(), id);
  }

  public void setAccentType(int type)
  {
    // Only the upper bound is checked: a type of 4 or more, for example 5, falls back to accent 0.
    if (type >= accentDrawables.length) {
      this.accentType = 0;
    } else
    {
      this.accentType = type;
    }
    setBackground(accentDrawables[this.accentType]);
  }
}
