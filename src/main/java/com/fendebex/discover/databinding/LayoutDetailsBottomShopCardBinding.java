package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.discover.R;

/**
 * Binding for layout_details_bottom_shop_card. All seven child views are required, and the root
 * must be a ConstraintLayout or the cast in bind throws ClassCastException.
 */
public final class LayoutDetailsBottomShopCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnShopNow;

  @NonNull
  public final LinearLayoutCompat llInfo;

  @NonNull
  public final TextView tvMinuendoDetailWarranty;

  @NonNull
  public final TextView txtDiscoverDetailCallToActionProductName;

  @NonNull
  public final TextView txtDiscoverDetailCallToActionProductOriginalPrice;

  @NonNull
  public final TextView txtDiscoverDetailCallToActionProductPrice;

  @NonNull
  public final TextView worldwideShipping;

  private LayoutDetailsBottomShopCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnShopNow, @NonNull LinearLayoutCompat llInfo,
      @NonNull TextView tvMinuendoDetailWarranty,
      @NonNull TextView txtDiscoverDetailCallToActionProductName,
      @NonNull TextView txtDiscoverDetailCallToActionProductOriginalPrice,
      @NonNull TextView txtDiscoverDetailCallToActionProductPrice,
      @NonNull TextView worldwideShipping) {
    this.rootView = rootView;
    this.btnShopNow = btnShopNow;
    this.llInfo = llInfo;
    this.tvMinuendoDetailWarranty = tvMinuendoDetailWarranty;
    this.txtDiscoverDetailCallToActionProductName = txtDiscoverDetailCallToActionProductName;
    this.txtDiscoverDetailCallToActionProductOriginalPrice = txtDiscoverDetailCallToActionProductOriginalPrice;
    this.txtDiscoverDetailCallToActionProductPrice = txtDiscoverDetailCallToActionProductPrice;
    this.worldwideShipping = worldwideShipping;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDetailsBottomShopCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDetailsBottomShopCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so it returns the inflated root rather than parent; parent
    // only provides layout params. attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.layout_details_bottom_shop_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDetailsBottomShopCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Views are checked in field order, so when several are missing the message names only the
    // first, e.g. btn_shop_now is reported before ll_info.
    missingId: {
      id = R.id.btn_shop_now;
      MaterialButton btnShopNow = ViewBindings.findChildViewById(rootView, id);
      if (btnShopNow == null) {
        break missingId;
      }

      id = R.id.ll_info;
      LinearLayoutCompat llInfo = ViewBindings.findChildViewById(rootView, id);
      if (llInfo == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_detail_warranty;
      TextView tvMinuendoDetailWarranty = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoDetailWarranty == null) {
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

      // Reached only when every lookup succeeded. The cast assumes the layout root is a
      // ConstraintLayout.
      return new LayoutDetailsBottomShopCardBinding((ConstraintLayout) rootView, btnShopNow,
          llInfo, tvMinuendoDetailWarranty, txtDiscoverDetailCallToActionProductName,
          txtDiscoverDetailCallToActionProductOriginalPrice,
          txtDiscoverDetailCallToActionProductPrice, worldwideShipping);
    }
    // getResourceName renders the numeric id as package:type/name for the message. It throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
