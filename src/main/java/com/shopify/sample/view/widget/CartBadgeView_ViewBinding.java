/*
 * Butter Knife binding that sets CartBadgeView's countView from the TextView with id count and
 * clears it on unbind.
 */
package com.shopify.sample.view.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.shopify.sample.R;

public final class CartBadgeView_ViewBinding implements Unbinder {
  private CartBadgeView target;

  @UiThread
  public CartBadgeView_ViewBinding(CartBadgeView target) {
    this(target, target);
  }

  @UiThread
  public CartBadgeView_ViewBinding(CartBadgeView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if no view has this id or it is not a TextView, so a bound
    // target always has countView set.
    target.countView = Utils.findRequiredViewAsType(source, R.id.count, "field 'countView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CartBadgeView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the field, so a second unbind hits the check above and throws.
    this.target = null;

    target.countView = null;
  }
}
