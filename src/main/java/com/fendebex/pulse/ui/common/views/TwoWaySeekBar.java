/*
 * Draws a seek bar as a two-way control centered on the middle of its range. onDraw paints a thin
 * track in the background color, then a primary-color fill running from the horizontal center
 * toward the side of the progress. The fill's length grows with the distance of progress from max
 * / 2. Finally the superclass draws its own visuals on top.
 */
package com.fendebex.pulse.ui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.fendebex.pulse.R;

public class TwoWaySeekBar extends AppCompatSeekBar {
  private Paint paint;
  private Rect rect;
  private int seekbar_height;
  int primaryColor;
  int backgroundColor;

  public TwoWaySeekBar(Context context) {
    super(context);
    TypedArray arrowThemeAttribs = getContext().obtainStyledAttributes(new int[]{R.attr.SBOfflineColor, R.attr.SBPrimaryColor});
    primaryColor = arrowThemeAttribs.getColor(1, 0);
    backgroundColor = arrowThemeAttribs.getColor(0, 0);

    arrowThemeAttribs.recycle();

    rect = new Rect();
    paint = new Paint();
    seekbar_height = 6;
  }

  public TwoWaySeekBar(Context context, AttributeSet attr) {
    super(context, attr);
    TypedArray l_Attr = getContext().obtainStyledAttributes(new int[]{R.attr.SBArrowColorOff, R.attr.SBPrimaryColor});
    primaryColor = l_Attr.getColor(1, 0);
    backgroundColor = l_Attr.getColor(0, 0);

    l_Attr.recycle();

    rect = new Rect();
    paint = new Paint();
    seekbar_height = 6;
  }

  /**
   * This constructor reads no theme colors, so both stay 0, which as an ARGB color is fully
   * transparent.
   */
  public TwoWaySeekBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    rect = new Rect();
    paint = new Paint();
    seekbar_height = 6;
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    // The track spans the width inset by the thumb offset, seekbar_height pixels tall and
    // vertically centered.
    rect.set(getThumbOffset(), getHeight() /2 - seekbar_height /2, getWidth()  -  getThumbOffset(), getHeight() /2 + seekbar_height /2);
    paint.setColor(backgroundColor);
    canvas.drawRect(rect, paint);

    int thumb_half_width = getThumb().getBounds().width()/2;

    // Example: max 100, progress 75, width 400 and a thumb 20 wide give v = 25 / 50 = 0.5, so the
    // fill runs from x 200 to 200 + 190 * 0.5 = 295. Progress exactly at max / 2 draws no fill.
    if(getProgress() > getMax() /2)
    {
      float a = (float)getProgress() - (float)getMax() /2 ;
      float b = (float)getMax()/2;
      float v = a / b;

      rect.set(getWidth() /2, getHeight() /2 - seekbar_height /2, getWidth()/2 + (int)((getWidth()/2 - thumb_half_width) *v), getHeight() /2 + seekbar_height /2);
      paint.setColor(primaryColor);
      canvas.drawRect(rect, paint);
    }
    if(getProgress() < getMax() /2)
    {
      float a = (float)getMax() /2 - (float)getProgress();
      float b = (float)getMax()/ 2 ;
      float v = a / b;

      rect.set(getWidth() /2 - (int)((getWidth()/2 - thumb_half_width)* v), getHeight() /2 - seekbar_height /2, getWidth() /2 , getHeight() /2 + seekbar_height /2);
      paint.setColor(primaryColor);
      canvas.drawRect(rect, paint);
    }

    // Called last so the thumb and default visuals sit above the custom bars.
    super.onDraw(canvas);

  }
}
