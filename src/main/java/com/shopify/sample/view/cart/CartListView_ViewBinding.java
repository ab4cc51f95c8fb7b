/*
 * Butter Knife binding for CartListView: the constructor fills its listView field from the view
 * with id list, and unbind clears the field once, throwing if called a second time.
 */
package com.shopify.sample.view.cart;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.shopify.sample.R;

public final class CartListView_ViewBinding implements Unbinder {
  private CartListView target;

  @UiThread
  public CartListView_ViewBinding(CartListView target) {
    // Uses the target as its own source, so the lookup searches the target view's own tree.
    this(target, target);
  }

  @UiThread
  public CartListView_ViewBinding(CartListView target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CartListView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
