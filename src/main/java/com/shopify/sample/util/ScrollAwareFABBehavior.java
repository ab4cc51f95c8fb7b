/*
 * Makes a floating action button hide while content scrolls down and reappear when it scrolls back
 * up, by joining vertical nested scrolls in a CoordinatorLayout.
 */
package com.shopify.sample.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

@SuppressWarnings("unused")
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

  /**
   * The (Context, AttributeSet) constructor is what CoordinatorLayout uses when the behavior is
   * named in a layout attribute; both arguments are ignored.
   */
  public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
    super();
  }

  @Override
  public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout,
      final FloatingActionButton child, final View directTargetChild, final View target,
      final int nestedScrollAxes) {
    // Accepting every vertical nested scroll is what makes onNestedScroll get called for this
    // button.
    return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(
        coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
  }

  @Override
  public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
      View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
        dyUnconsumed);

    // Positive dyConsumed is a downward scroll the target consumed and negative an upward one; the
    // visibility checks keep hide and show from being repeated.
    if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
      child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
        @Override
        public void onHidden(FloatingActionButton fab) {
          super.onHidden(fab);
          // INVISIBLE replaces the GONE that hide would leave, so the button keeps its layout
          // space.
          fab.setVisibility(View.INVISIBLE);
        }
      });
    } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
      child.show();
    }
  }
}
