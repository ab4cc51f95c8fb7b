/*
 * Gives typed access to the views of the discount voucher row layout so callers avoid repeated id
 * lookups. Both inflate overloads build the view tree from the row layout and pass its root to
 * bind. Bind finds five required children by id in a fixed order and throws at the first one that
 * is absent. The root doubles as clHomeDiscountVoucher, so that field and getRoot return the same
 * object.
 */
package com.fendebex.discover.databinding;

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

import com.fendebex.discover.R;

public final class RowHomeDiscountVoucherBinding implements ViewBinding {
  /**
   * Same object as clHomeDiscountVoucher, since bind passes the root view for both.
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

  /**
   * Private, so instances come only from bind once every lookup has succeeded, which keeps the
   * NonNull fields true.
   */
  private RowHomeDiscountVoucherBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clHomeDiscountVoucher, @NonNull FrameLayout fmPercentage,
      @NonNull ImageView ivHomeDiscountVoucherMainLogo,
      @NonNull ImageView ivHomeDiscountVoucherPercentage,
      @NonNull TextView tvHomeDiscountVoucherPercentage,
      @NonNull TextView tvHomeDiscountVoucherTitle) {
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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowHomeDiscountVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here: a non-null parent only supplies the root's layout params, and
    // addView adds the root afterwards. So attachToParent may be true only with a non-null parent.
    View root = inflater.inflate(R.layout.row_home_discount_voucher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowHomeDiscountVoucherBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id first, so a break leaves id naming the first missing view. If only
    // iv_home_discount_voucher_percentage is absent, two lookups pass, id holds its id, and the
    // message names it.
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even when every child exists.
      ConstraintLayout clHomeDiscountVoucher = (ConstraintLayout) rootView;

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

      return new RowHomeDiscountVoucherBinding((ConstraintLayout) rootView, clHomeDiscountVoucher,
          fmPercentage, ivHomeDiscountVoucherMainLogo, ivHomeDiscountVoucherPercentage,
          tvHomeDiscountVoucherPercentage, tvHomeDiscountVoucherTitle);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
