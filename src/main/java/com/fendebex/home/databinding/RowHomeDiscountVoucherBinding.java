/*
 * Binds the views of the discount voucher row layout to typed fields, so callers reach them
 * without their own ID lookups. Both inflate overloads create the layout and hand its root to
 * bind. bind looks up each required child by ID and throws at the first one it cannot find;
 * otherwise it builds the binding through the private constructor. All fields are final and set
 * once from the view tree passed to bind.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.home.R;

public final class RowHomeDiscountVoucherBinding implements ViewBinding {

  /**
   * Held privately and returned by getRoot; bind passes the same ConstraintLayout here and to
   * clHomeDiscountVoucher, so both name one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clHomeDiscountVoucher;

  @NonNull
  public final FrameLayout fmPercentage;

  @NonNull
  public final ImageView ivHomeDiscountVoucherMainLogo;

  @NonNull
  public final ImageView ivHomeDiscountVoucherPercentage;

  @NonNull
  public final TextView tvHomeDiscountVoucherPercentage;

  @NonNull
  public final TextView tvHomeDiscountVoucherTitle;

  private RowHomeDiscountVoucherBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clHomeDiscountVoucher,
      @NonNull FrameLayout fmPercentage, @NonNull ImageView ivHomeDiscountVoucherMainLogo,
      @NonNull ImageView ivHomeDiscountVoucherPercentage,
      @NonNull TextView tvHomeDiscountVoucherPercentage, @NonNull TextView tvHomeDiscountVoucherTitle) {
    this.rootView = rootView;
    this.clHomeDiscountVoucher = clHomeDiscountVoucher;
    this.fmPercentage = fmPercentage;
    this.ivHomeDiscountVoucherMainLogo = ivHomeDiscountVoucherMainLogo;
    this.ivHomeDiscountVoucherPercentage = ivHomeDiscountVoucherPercentage;
    this.tvHomeDiscountVoucherPercentage = tvHomeDiscountVoucherPercentage;
    this.tvHomeDiscountVoucherTitle = tvHomeDiscountVoucherTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowHomeDiscountVoucherBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout root's own layout attributes are not turned into layout
    // parameters, and the view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowHomeDiscountVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed so the inflater returns the layout's own root rather than the parent;
    // the parent, when given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.row_home_discount_voucher, parent, false);
    // Attaching is done here instead, after inflation; a true flag with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowHomeDiscountVoucherBinding bind(@NonNull View rootView) {
    // The root view itself is also exposed as clHomeDiscountVoucher.
    ConstraintLayout clHomeDiscountVoucher = (ConstraintLayout) rootView;
    // id keeps the last ID tried, so a break out of the labelled block leaves it naming the first
    // required view that was not found.
    int id;
    missingId: {
      id = R.id.fm_percentage;
      FrameLayout fmPercentage = ViewBindings.findChildViewById(rootView, id);
      if (fmPercentage == null) {
        break missingId;
      }

      id = R.id.iv_home_discount_voucher_main_logo;
      ImageView ivHomeDiscountVoucherMainLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeDiscountVoucherMainLogo == null) {
        break missingId;
      }

      id = R.id.iv_home_discount_voucher_percentage;
      ImageView ivHomeDiscountVoucherPercentage = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeDiscountVoucherPercentage == null) {
        break missingId;
      }

      id = R.id.tv_home_discount_voucher_percentage;
      TextView tvHomeDiscountVoucherPercentage = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeDiscountVoucherPercentage == null) {
        break missingId;
      }

      id = R.id.tv_home_discount_voucher_title;
      TextView tvHomeDiscountVoucherTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeDiscountVoucherTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups returned a view.
      return new RowHomeDiscountVoucherBinding(clHomeDiscountVoucher, clHomeDiscountVoucher,
          fmPercentage, ivHomeDiscountVoucherMainLogo, ivHomeDiscountVoucherPercentage,
          tvHomeDiscountVoucherPercentage, tvHomeDiscountVoucherTitle);
    }
    // getResourceName gives the full package:type/entry name, e.g. a layout without the main logo
    // yields a message ending in :id/iv_home_discount_voucher_main_logo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
