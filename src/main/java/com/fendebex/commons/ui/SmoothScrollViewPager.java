/*
 * A ViewPager subclass that only forwards its two constructors to ViewPager and adds no behavior
 * of its own.
 */
package com.fendebex.commons.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class SmoothScrollViewPager extends ViewPager {

  public SmoothScrollViewPager(Context context) {
    super(context);
  }

  public SmoothScrollViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
