/*
 * Gives typed access to the three TextViews of the product description layout. inflate builds the
 * view tree and hands it to bind, which looks up each child by id under the root and throws if any
 * is absent. So a binding that gets built holds only non-null views.
 */
package com.shopify.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.shopify.sample.R;

/**
 * Binding for product_description, included in activity_product_details: the title and the
 * regular and discounted prices of the selected variant.
 */
public final class ProductDescriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView priceDiscounted;

  @NonNull
  public final TextView productPrice;

  @NonNull
  public final TextView productTitle;

  private ProductDescriptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView priceDiscounted, @NonNull TextView productPrice,
      @NonNull TextView productTitle) {
    this.rootView = rootView;
    this.priceDiscounted = priceDiscounted;
    this.productPrice = productPrice;
    this.productTitle = productTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other binding, the layout is inflated detached so root is this layout's
    // LinearLayout, and it is added to parent only when asked.
    View root = inflater.inflate(R.layout.product_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductDescriptionBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // A break leaves the labeled block, skips the constructor and falls through to the throw, with
    // id still naming the view that was not found. Lookups run in field order, so only the first
    // missing view is reported.
    missingId: {
      id = R.id.priceDiscounted;
      TextView priceDiscounted = ViewBindings.findChildViewById(rootView, id);
      if (priceDiscounted == null) {
        break missingId;
      }

      id = R.id.productPrice;
      TextView productPrice = ViewBindings.findChildViewById(rootView, id);
      if (productPrice == null) {
        break missingId;
      }

      id = R.id.productTitle;
      TextView productTitle = ViewBindings.findChildViewById(rootView, id);
      if (productTitle == null) {
        break missingId;
      }

      return new ProductDescriptionBinding((LinearLayout) rootView, priceDiscounted, productPrice,
          productTitle);
    }
    // getResourceName gives the full name, e.g. a missing productPrice puts
    // "<package>:id/productPrice" in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
