/*
 * Wraps the inflated cart bottom bar so callers can reach its root LinearLayout. Both inflate
 * methods end in bind, which casts the given view, so the layout's root must be a LinearLayout or
 * a ClassCastException follows.
 */
package com.shopify.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.shopify.sample.R;

/**
 * Binding for layout_shop_cart_bottom, the bottom bar included in activity_cart. It has no views
 * with ids, so the root is its only reference.
 */
public final class LayoutShopCartBottomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LayoutShopCartBottomBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutShopCartBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutShopCartBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes inflate return the layout's own root rather than
    // parent, which is what bind needs. Attaching is then done by hand.
    View root = inflater.inflate(R.layout.layout_shop_cart_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutShopCartBottomBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutShopCartBottomBinding((LinearLayout) rootView);
  }
}
