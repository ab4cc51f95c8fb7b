/*
 * Binds the call_to_action_product layout, a LinearLayout root holding a Button and four
 * TextViews. inflate builds the view tree and passes it to bind, and bind can also be called
 * directly on an existing view. Lookups run in a fixed order and stop at the first absent id,
 * which is thrown as a NullPointerException naming that resource. A returned binding therefore has
 * every field non-null, and a caller never has to null-check the views it reads.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;

public final class CallToActionProductBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnShopNow;

  @NonNull
  public final TextView txtDiscoverDetailCallToActionProductName;

  @NonNull
  public final TextView txtDiscoverDetailCallToActionProductOriginalPrice;

  @NonNull
  public final TextView txtDiscoverDetailCallToActionProductPrice;

  @NonNull
  public final TextView worldwideShipping;

  private CallToActionProductBinding(@NonNull LinearLayout rootView, @NonNull Button btnShopNow,
      @NonNull TextView txtDiscoverDetailCallToActionProductName,
      @NonNull TextView txtDiscoverDetailCallToActionProductOriginalPrice,
      @NonNull TextView txtDiscoverDetailCallToActionProductPrice,
      @NonNull TextView worldwideShipping) {
    this.rootView = rootView;
    this.btnShopNow = btnShopNow;
    this.txtDiscoverDetailCallToActionProductName = txtDiscoverDetailCallToActionProductName;
    this.txtDiscoverDetailCallToActionProductOriginalPrice = txtDiscoverDetailCallToActionProductOriginalPrice;
    this.txtDiscoverDetailCallToActionProductPrice = txtDiscoverDetailCallToActionProductPrice;
    this.worldwideShipping = worldwideShipping;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallToActionProductBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, so the root view is left without
    // parent-derived layout params until a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallToActionProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachment off lets the inflater build layout params from
    // parent; attaching is then done by hand, so attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.call_to_action_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallToActionProductBinding bind(@NonNull View rootView) {
    // Each step stores its id before looking it up and breaks out of the labeled block on a null
    // result. For example, if only worldwide_shipping is missing, the four earlier lookups
    // succeed, the break leaves id as R.id.worldwide_shipping, and that name goes into the
    // message.
    int id;
    missingId: {
      id = R.id.btn_shop_now;
      Button btnShopNow = ViewBindings.findChildViewById(rootView, id);
      if (btnShopNow == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_call_to_action_product_name;
      TextView txtDiscoverDetailCallToActionProductName = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCallToActionProductName == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_call_to_action_product_original_price;
      TextView txtDiscoverDetailCallToActionProductOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCallToActionProductOriginalPrice == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_call_to_action_product_price;
      TextView txtDiscoverDetailCallToActionProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCallToActionProductPrice == null) {
        break missingId;
      }

      id = R.id.worldwide_shipping;
      TextView worldwideShipping = ViewBindings.findChildViewById(rootView, id);
      if (worldwideShipping == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast throws ClassCastException if the
      // supplied root is not a LinearLayout.
      return new CallToActionProductBinding((LinearLayout) rootView, btnShopNow,
          txtDiscoverDetailCallToActionProductName, txtDiscoverDetailCallToActionProductOriginalPrice,
          txtDiscoverDetailCallToActionProductPrice, worldwideShipping);
    }
    // The resource name is resolved from the view's own resources, so the message shows the full
    // name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
