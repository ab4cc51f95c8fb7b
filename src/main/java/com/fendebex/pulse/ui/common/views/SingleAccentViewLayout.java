/*
 * Lays out a row of beat indicators for a bar of up to 16 beats. Construction adds 16 hidden
 * SingleAccentView children. init(numerator, accents) or setNumerator decides how many of the
 * leading children are visible, and visibleChildren drives measuring and layout of just those.
 * tick tints one child and posts a delayed message whose arg1 is the beat index. ResetHandler
 * receives it and calls reset on that child, which restores its beat color.
 */
package com.fendebex.pulse.ui.common.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fendebex.pulse.R;

import java.lang.ref.WeakReference;

public class SingleAccentViewLayout extends ViewGroup {

  /**
   * Count of leading children shown. It must not exceed 16, since measure and layout fetch
   * children by index up to it.
   */
  private int visibleChildren;
  private int beatWidth;
  private int beatHeight;

  private int actualWidth;
  private int margin;

  private static class ResetHandler extends Handler {
    /**
     * Held weakly so queued delayed messages do not keep the layout reachable; if it has been
     * collected the message is dropped.
     */
    private WeakReference<SingleAccentViewLayout> mTarget;

    ResetHandler(SingleAccentViewLayout s) {
      mTarget = new WeakReference<>(s);
    }

    @Override
    public void handleMessage(Message msg) {
      SingleAccentViewLayout accentView = mTarget.get();
      if(accentView == null) {
        return;
      }
      SingleAccentView viewToReset = (SingleAccentView)accentView.getChildAt(msg.arg1);
      viewToReset.reset();
    }
  }

  private Handler mHandler;

  public SingleAccentViewLayout(Context context) {
    super(context);
    init();
  }

  public SingleAccentViewLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public SingleAccentViewLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public void init()
  {
    // Created once and bound to the looper of the thread building the layout, which is where reset
    // messages are delivered.
    if(mHandler == null) {
      mHandler = new ResetHandler(this);
    }
    // Appends children at indices 0 to 15, so beat positions map directly to child indices and
    // this must run only once per layout.
    for(int i = 0; i < 16; i++) {
      SingleAccentView newView = new SingleAccentView(getContext(), i, 0, 1);
      newView.setVisibility(View.GONE);
      this.addView(newView, i);
    }
  }

  public void init(int numerator, int[] accents)
  {
    // accents needs at least numerator entries. Children past numerator are hidden and set back to
    // accent type 0.
    for(int i = 0; i < 16; i++) {
      SingleAccentView view = (SingleAccentView)getChildAt(i);
      visibleChildren = numerator;
      if(i < numerator) {
        view.setAccentType(accents[i]);
        view.setVisibility(View.VISIBLE);
      } else {
        view.setAccentType(0);
        view.setVisibility(View.GONE);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    int paddedWidth = MeasureSpec.getSize(widthMeasureSpec);
    int paddedHeight = MeasureSpec.getSize(heightMeasureSpec);
    final int widthPadding = getPaddingLeft() + getPaddingRight();
    final int heightPadding = getPaddingTop() + getPaddingBottom();

    final int maxWidth = paddedWidth - widthPadding;
    final int maxHeight = paddedHeight - heightPadding;

    // Sizes beats so that n beats plus n - 1 half-beat gaps fill the width. Example: 300 px and 4
    // beats gives 300 / 5.5, so beatWidth 54.
    beatWidth = (int) ((paddedWidth - widthPadding)/(visibleChildren + (float)(visibleChildren - 1 ) * 0.5f));
    beatHeight = maxHeight;
    float marginSizeRatio = 0.5f;

    float accentSizeDP = getContext().getResources().getDimension(R.dimen.accent_size);

    // Beats are kept no wider than tall. In the example with a height of 40, beatWidth becomes 40.
    // Since 40 * 7 = 280 is under 300, the gaps grow to a full beat: margin 40 and actualWidth
    // 280.
    if(beatWidth > beatHeight) {
      beatWidth = beatHeight;
      if(beatWidth*(visibleChildren + visibleChildren - 1) < maxWidth) { // If we got too much space to spare,
        marginSizeRatio = 1f; // we'll use the extra space for margins.
      }
    }

    margin = (int)(beatWidth * marginSizeRatio);
    actualWidth = visibleChildren*beatWidth + (visibleChildren - 1)*margin;


    int beatWidthMS = MeasureSpec.makeMeasureSpec(beatWidth, MeasureSpec.EXACTLY);
    int beatHeightMS = MeasureSpec.makeMeasureSpec(beatHeight, MeasureSpec.EXACTLY);
    // Only visible children are measured; hidden ones keep whatever size they had.
    for(int i = 0; i < visibleChildren; i++)
    {
      View child = getChildAt(i);
      child.measure(beatWidthMS, beatHeightMS);
    }

    // Takes the full spec sizes whatever the measure mode.
    setMeasuredDimension(paddedWidth, paddedHeight);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int width = r - l;
    int top = getPaddingTop();
    // With four or more beats, the first is pinned at x 0 and the last at the right edge, and the
    // gap is recomputed from the real width. Example: width 300 with 4 beats of 40 gives a gap of
    // (300 - 160) / 3 = 46, placing beats at 0, 86, 172 and 260.
    if(visibleChildren >= 4) {
      View firstChild = getChildAt(0);
      firstChild.layout(0, top, beatWidth, top+beatHeight);
      int margin = (width - (visibleChildren*beatWidth))/(visibleChildren - 1);
      for(int i = 1; i < visibleChildren - 1; i++)
      {
        View child = getChildAt(i);
        child.layout((margin+beatWidth)*i, top, (margin+beatWidth)*i+beatWidth, top+beatHeight);
      }
      View lastChild = getChildAt(visibleChildren - 1);
      lastChild.layout(width-beatWidth, top, width, top+beatHeight);
    } else {
      // With fewer beats, the group is centered using the margin from onMeasure. Example: width
      // 300 with 3 beats of 40 and margin 40 gives actualWidth 200 and offset 50, so beats start
      // at 50, 130 and 210.
      int offset = (int)((width - actualWidth)/2f);
      for (int i = 0; i < visibleChildren; i++) {
        View child = getChildAt(i);
        child.layout(offset + i * (beatWidth + margin), top, offset + i * (beatWidth + margin) + beatWidth, top + beatHeight);
      }
    }
  }

  public void tick(int beat, int duration, int color) {
    SingleAccentView currentBeat = (SingleAccentView)getChildAt(beat);
    // getChildAt returns null for an index outside 0 to 15, so such beats are ignored.
    if(currentBeat != null) {
      ((SingleAccentView) getChildAt(beat)).tick(color);
      Message resetMessage = Message.obtain();
      resetMessage.arg1 = beat;
      // The tint stays for duration milliseconds, after which the handler resets this beat.
      mHandler.sendMessageDelayed(resetMessage, duration);
    }
  }

  public void setNumerator(int num) {
    if(num > visibleChildren) {
      // Newly shown children keep whatever accent type they last had.
      for(int i = visibleChildren; i < num; i++) {
        View v = getChildAt(i);
        v.setVisibility(View.VISIBLE);
      }
    } else if(num < visibleChildren) {
      // Walks down from the last visible index; shrinking from 4 to 2 hides and resets children 3
      // and 2.
      for(int i = (visibleChildren - 1); i > num - 1; i--) {
        SingleAccentView v = (SingleAccentView)getChildAt(i);
        v.setVisibility(View.GONE);
        v.reset();
      }
    }

    visibleChildren = num;
  }

  public void setAccents(int[] accents){
    // Reapplies accents for the current number of visible beats.
    this.init(visibleChildren, accents);
  }
}
