package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;

/**
 * ctRoot and rootView are the same object, the layout's ConstraintLayout root. Both are kept so
 * the root can be used through either name.
 */
public final class ItemProductImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout ctRoot;

  @NonNull
  public final ImageView imgProduct;

  @NonNull
  public final RelativeLayout loutExpired;

  @NonNull
  public final TextView tvDiscount;

  private ItemProductImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ctRoot, @NonNull ImageView imgProduct,
      @NonNull RelativeLayout loutExpired, @NonNull TextView tvDiscount) {
    this.rootView = rootView;
    this.ctRoot = ctRoot;
    this.imgProduct = imgProduct;
    this.loutExpired = loutExpired;
    this.tvDiscount = tvDiscount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_product_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The root is taken directly instead of looked up, since findChildViewById searches only
      // below rootView and would not match the root's own id. A non-ConstraintLayout root throws
      // ClassCastException here, before any id is set.
      ConstraintLayout ctRoot = (ConstraintLayout) rootView;

      // From here each id is set before its lookup, so the failure path can name the first missing
      // view.
      id = R.id.img_product;
      ImageView imgProduct = ViewBindings.findChildViewById(rootView, id);
      if (imgProduct == null) {
        break missingId;
      }

      id = R.id.lout_expired;
      RelativeLayout loutExpired = ViewBindings.findChildViewById(rootView, id);
      if (loutExpired == null) {
        break missingId;
      }

      id = R.id.tv_discount;
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      // rootView and ctRoot receive the same reference.
      return new ItemProductImageBinding((ConstraintLayout) rootView, ctRoot, imgProduct,
          loutExpired, tvDiscount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
