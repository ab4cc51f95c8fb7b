/*
 * Draws a 1dp divider after each item of a RecyclerView that uses a LinearLayoutManager, in the
 * color of the theme attribute in ATTRS, optionally inset by a 16dp margin. getItemOffsets
 * reserves dividerSize after every item, to the bottom or the right depending on orientation.
 * onDraw then paints one rectangle in that gap for each attached child in the range set by
 * startingChild and lastChildrenToIgnore. The skip setters change those two fields, which both
 * draw methods read on the next draw pass.
 */
package com.fendebex.commons.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.commons.R;
import com.fendebex.commons.util.ContextUtils;

public class DividerDecoration extends RecyclerView.ItemDecoration {

  /**
   * Only index 0 is read, so the constructor's getColor(0, 0) refers to this attribute.
   */
  private static final int[] ATTRS = new int[]{R.attr.neutral600};
  public static final int HORIZONTAL_LIST = 0;
  public static final int VERTICAL_LIST = 1;

  // default 0
  private int startingChild = 0;
  // default 0
  private int lastChildrenToIgnore = 0;
  private int color;
  private int marginSize;
  private int dividerSize;
  private Paint mPaint;

  public DividerDecoration(Context context, Boolean withMargin) {
    final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
    // If the theme does not define the attribute, the fallback 0 is a fully transparent color.
    color = styledAttributes.getColor(0, 0);

    // The TypedArray is returned to the pool here and must not be read after this call.
    styledAttributes.recycle();

    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // set fill style
    mPaint.setStyle(Paint.Style.FILL);
    // set color
    mPaint.setColor(color);

    // Both sizes are dp values converted to pixels, so they scale with screen density.
    dividerSize = ContextUtils.dpToPx(context, 1);
    marginSize = ContextUtils.dpToPx(context, 16);

    // withMargin is a boxed Boolean, so passing null throws NullPointerException on unboxing.
    if (!withMargin) {
      marginSize = 0;
    }
  }

  @Override
  public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    super.onDraw(canvas, parent, state);

    // LinearLayoutManager reports VERTICAL as 1 and HORIZONTAL as 0, which match VERTICAL_LIST and
    // HORIZONTAL_LIST.
    if (getOrientation(parent) == VERTICAL_LIST) {
      drawVertical(canvas, parent);
    } else {
      drawHorizontal(canvas, parent);
    }
  }

  /**
   * GridLayoutManager passes the cast because it extends LinearLayoutManager. A null layout
   * manager also passes the cast, then fails with NullPointerException on getOrientation.
   */
  private int getOrientation(RecyclerView parent) {
    LinearLayoutManager layoutManager;
    try {
      layoutManager = (LinearLayoutManager) parent.getLayoutManager();
    } catch (ClassCastException e) {
      throw new IllegalStateException(
          "DividerDecoration can only be used with a LinearLayoutManager.", e);
    }
    return layoutManager.getOrientation();
  }

  /**
   * Draw divider for Vertical List
   */
  public void drawVertical(Canvas c, RecyclerView parent) {
    // The divider spans the padded width minus the margin on each side. For example, width 400, no
    // padding and a 32px margin give left 32 and right 368.
    final int left = parent.getPaddingLeft() + marginSize;
    final int right = parent.getWidth() - parent.getPaddingRight() - marginSize;
    final int top = parent.getPaddingTop();
    final int bottom = parent.getHeight() - parent.getPaddingBottom();

    final int childCount = parent.getChildCount();

    // The loop draws children from startingChild up to childCount minus lastChildrenToIgnore. With
    // 5 children and both values at 1, it draws indices 1 to 3.
    for (int indexChild = startingChild;
        indexChild < childCount - lastChildrenToIgnore; indexChild++) {
      final View child = parent.getChildAt(indexChild);

      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      // The divider starts just below the child's bottom margin and is clamped to the padded area.
      // For example, a child bottom of 100 and dividerSize 2 draw from 100 to 102.
      final int startPosition = Math.max(top, child.getBottom() + params.bottomMargin);
      final int endPosition = Math.min(bottom, startPosition + dividerSize);

      c.drawRect(left, startPosition, right, endPosition, mPaint);
    }
  }

  /**
   * Draw divider for Horizontal List
   */
  public void drawHorizontal(Canvas c, RecyclerView parent) {
    // This mirrors drawVertical: the margin insets top and bottom, and each divider is placed to
    // the right of its child.
    final int top = parent.getPaddingTop() + marginSize;
    final int bottom = parent.getHeight() - parent.getPaddingBottom() - marginSize;
    final int left = parent.getPaddingLeft();
    final int right = parent.getWidth() - parent.getPaddingRight();

    final int childCount = parent.getChildCount();

    for (int indexChild = startingChild;
        indexChild < childCount - lastChildrenToIgnore; indexChild++) {
      final View child = parent.getChildAt(indexChild);

      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      final int startPosition = Math.max(left, child.getRight() + params.rightMargin);
      final int endPosition = Math.min(right, startPosition + dividerSize);

      c.drawRect(startPosition, top, endPosition, bottom, mPaint);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);

    if (getOrientation(parent) == VERTICAL_LIST) {
      // Space is reserved for every item, including children the skip settings leave undrawn.
      outRect.set(0, 0, 0, dividerSize);
    } else {
      outRect.set(0, 0, dividerSize, 0);
    }
  }

  /**
   * Either branch sets both fields, so the call replaces any earlier skip setting.
   */
  public void shouldSkipFirstAndLastChildren(boolean shouldSkipFirstAndLastChildren) {
    if (shouldSkipFirstAndLastChildren) {
      startingChild = 1;
      lastChildrenToIgnore = 1;
    } else {
      startingChild = 0;
      lastChildrenToIgnore = 0;
    }
  }

  /**
   * startingChild 2 leaves the children at indices 0 and 1 without a drawn divider, as well as the
   * last child.
   */
  public void shouldSkipSecondAndLastChildren(boolean shouldSkipSecondAndLastChildren) {
    if (shouldSkipSecondAndLastChildren) {
      startingChild = 2;
      lastChildrenToIgnore = 1;
    } else {
      startingChild = 0;
      lastChildrenToIgnore = 0;
    }
  }

  /**
   * True changes only lastChildrenToIgnore and keeps the current startingChild, while false resets
   * both fields.
   */
  public void shouldSkipLastThreeChildren(boolean shouldSkipLastThreeChildren) {
    if (shouldSkipLastThreeChildren) {
      lastChildrenToIgnore = 3;
    } else {
      startingChild = 0;
      lastChildrenToIgnore = 0;
    }
  }
}
