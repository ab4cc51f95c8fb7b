/*
 * Holds typed references into the call_to_action_product layout: a shop-now button plus four text
 * views for product name, original price, current price and shipping, under a LinearLayout root.
 * The inflate overloads inflate detached, optionally attach, and delegate to bind, the single
 * place where the children are located and checked. Once built, every field is final and non-null,
 * so callers can set text or listeners without further null checks.
 */
package com.fendebex.home.databinding;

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

import com.fendebex.home.R;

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
    // With a null parent the root element's layout parameters cannot be resolved against a
    // container, and the view is left detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallToActionProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater use the parent's layout parameters
    // while still returning the layout root, which bind needs in order to cast it.
    View root = inflater.inflate(R.layout.call_to_action_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallToActionProductBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in a fixed order and stop at the first null, so only the first absent child is
    // reported. With btn_shop_now present but the product name view missing, id holds
    // txt_discover_detail_call_to_action_product_name when the block is left, and the price and
    // shipping views are never searched.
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

      // The cast requires the root to be a LinearLayout, matching the type getRoot returns.
      return new CallToActionProductBinding((LinearLayout) rootView, btnShopNow,
          txtDiscoverDetailCallToActionProductName, txtDiscoverDetailCallToActionProductOriginalPrice,
          txtDiscoverDetailCallToActionProductPrice, worldwideShipping);
    }
    // The message uses the full resource name of whichever ID was being looked up when the block
    // was left, not the Java field name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
