/*
 * Binds the cart badge layout, whose root is a CartBadgeView, to its single count TextView.
 * inflate expands cart_badge_view, and bind checks for the child, throwing with the resource name
 * if it is absent.
 */
package com.shopify.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.shopify.sample.R;
import com.shopify.sample.view.widget.CartBadgeView;

public final class CartBadgeViewBinding implements ViewBinding {
  @NonNull
  private final CartBadgeView rootView;

  @NonNull
  public final TextView count;

  private CartBadgeViewBinding(@NonNull CartBadgeView rootView, @NonNull TextView count) {
    this.rootView = rootView;
    this.count = count;
  }

  @Override
  @NonNull
  public CartBadgeView getRoot() {
    return rootView;
  }

  @NonNull
  public static CartBadgeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CartBadgeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cart_badge_view, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CartBadgeViewBinding bind(@NonNull View rootView) {
    // With only one child to find, no labeled block is needed; the check and the throw sit inline.
    int id = R.id.count;
    TextView count = ViewBindings.findChildViewById(rootView, id);
    if (count == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast assumes the layout's root is a CartBadgeView and throws ClassCastException
    // otherwise.
    return new CartBadgeViewBinding((CartBadgeView) rootView, count);
  }
}
