/*
 * Binds layout_minuendo_detail_bottom_box: a LinearLayout root with a shop-now button and four
 * text views. inflate hands the inflated tree to bind, which looks up the five children by id in
 * field order and throws NullPointerException naming the first one not found. It uses the same
 * child ids as LayoutDetailsBottomShopCardBinding minus ll_info and tv_minuendo_detail_warranty.
 * It types btnShopNow as a plain Button and expects a LinearLayout root instead of a
 * ConstraintLayout.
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

public final class LayoutMinuendoDetailBottomBoxBinding implements ViewBinding {
  /**
   * Root of the box, returned by getRoot for the caller to attach or set as content.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as Button, so a MaterialButton, which extends Button, under btn_shop_now also binds
   * here.
   */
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

  private LayoutMinuendoDetailBottomBoxBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnShopNow, @NonNull TextView txtDiscoverDetailCallToActionProductName,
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
  public static LayoutMinuendoDetailBottomBoxBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the caller receives a detached root whose layout attributes
    // apply only once it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMinuendoDetailBottomBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params; attachToParent true with a null parent
    // throws NullPointerException in addView.
    View root = inflater.inflate(R.layout.layout_minuendo_detail_bottom_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMinuendoDetailBottomBoxBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is assigned before each lookup; for example, if btn_shop_now and the product name
      // resolve but the original price does not, the exception names
      // txt_discover_detail_call_to_action_product_original_price.
      id = R.id.btn_shop_now;
      // A view under btn_shop_now that is not a Button fails this assignment with
      // ClassCastException instead of the missing-view error.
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

      // Reached only after all five lookups succeed; the cast requires the layout's top element to
      // be a LinearLayout.
      return new LayoutMinuendoDetailBottomBoxBinding((LinearLayout) rootView, btnShopNow,
          txtDiscoverDetailCallToActionProductName,
          txtDiscoverDetailCallToActionProductOriginalPrice,
          txtDiscoverDetailCallToActionProductPrice, worldwideShipping);
    }
    // Only reached via a break; getResourceName gives the full "package:id/entry" name used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
