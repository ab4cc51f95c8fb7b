/*
 * Gives typed access to the root LinearLayout of the item_plus_detail layout and twelve views
 * inside it: two MaterialButtons, an ImageView, a View, a RelativeLayout, a RecyclerView and six
 * TextViews. Either inflate overload creates the view tree and passes its root to bind. bind
 * fetches the twelve children in the order of the fields. It builds the binding through the
 * private constructor only when every one is present, and otherwise throws on the first absent ID.
 * After that, the binding is a set of final references with no further state or behavior.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.discover.R;

public final class ItemPlusDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnUnveiCode;

  @NonNull
  public final MaterialButton btnVisitWebsite;

  @NonNull
  public final ImageView imgCopy;

  @NonNull
  public final View line;

  @NonNull
  public final RelativeLayout loutDiscountToCopy;

  @NonNull
  public final RecyclerView rcProductImages;

  @NonNull
  public final TextView tvCopy;

  @NonNull
  public final TextView tvDiscountCode;

  @NonNull
  public final TextView txtProductDescription;

  @NonNull
  public final TextView txtProductTitle;

  @NonNull
  public final TextView txtReadMore;

  @NonNull
  public final TextView txtValid;

  private ItemPlusDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnUnveiCode, @NonNull MaterialButton btnVisitWebsite,
      @NonNull ImageView imgCopy, @NonNull View line,
      @NonNull RelativeLayout loutDiscountToCopy, @NonNull RecyclerView rcProductImages,
      @NonNull TextView tvCopy, @NonNull TextView tvDiscountCode,
      @NonNull TextView txtProductDescription, @NonNull TextView txtProductTitle,
      @NonNull TextView txtReadMore, @NonNull TextView txtValid) {
    this.rootView = rootView;
    this.btnUnveiCode = btnUnveiCode;
    this.btnVisitWebsite = btnVisitWebsite;
    this.imgCopy = imgCopy;
    this.line = line;
    this.loutDiscountToCopy = loutDiscountToCopy;
    this.rcProductImages = rcProductImages;
    this.tvCopy = tvCopy;
    this.tvDiscountCode = tvDiscountCode;
    this.txtProductDescription = txtProductDescription;
    this.txtProductTitle = txtProductTitle;
    this.txtReadMore = txtReadMore;
    this.txtValid = txtValid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlusDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the result is unattached and the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlusDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater give the root layout parameters from the parent
    // without attaching it, so bind gets the item root rather than the parent.
    View root = inflater.inflate(R.layout.item_plus_detail, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlusDetailBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.btn_unvei_code;
      // findChildViewById is generic, so the type is fixed by this assignment. If the view with
      // this ID were, say, a plain Button rather than a MaterialButton, a ClassCastException is
      // thrown here instead of the missing-view exception.
      MaterialButton btnUnveiCode = ViewBindings.findChildViewById(rootView, id);
      if (btnUnveiCode == null) {
        break missingId;
      }

      id = R.id.btn_visit_website;
      MaterialButton btnVisitWebsite = ViewBindings.findChildViewById(rootView, id);
      if (btnVisitWebsite == null) {
        break missingId;
      }

      id = R.id.img_copy;
      ImageView imgCopy = ViewBindings.findChildViewById(rootView, id);
      if (imgCopy == null) {
        break missingId;
      }

      id = R.id.line;
      // Typed as plain View, so any widget carrying this ID satisfies the lookup.
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.lout_discount_to_copy;
      RelativeLayout loutDiscountToCopy = ViewBindings.findChildViewById(rootView, id);
      if (loutDiscountToCopy == null) {
        break missingId;
      }

      id = R.id.rc_product_images;
      RecyclerView rcProductImages = ViewBindings.findChildViewById(rootView, id);
      if (rcProductImages == null) {
        break missingId;
      }

      id = R.id.tv_copy;
      TextView tvCopy = ViewBindings.findChildViewById(rootView, id);
      if (tvCopy == null) {
        break missingId;
      }

      id = R.id.tv_discount_code;
      TextView tvDiscountCode = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscountCode == null) {
        break missingId;
      }

      id = R.id.txt_product_description;
      TextView txtProductDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtProductDescription == null) {
        break missingId;
      }

      id = R.id.txt_product_title;
      TextView txtProductTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtProductTitle == null) {
        break missingId;
      }

      id = R.id.txt_read_more;
      TextView txtReadMore = ViewBindings.findChildViewById(rootView, id);
      if (txtReadMore == null) {
        break missingId;
      }

      id = R.id.txt_valid;
      TextView txtValid = ViewBindings.findChildViewById(rootView, id);
      if (txtValid == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded. The cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new ItemPlusDetailBinding((LinearLayout) rootView, btnUnveiCode, btnVisitWebsite,
          imgCopy, line, loutDiscountToCopy, rcProductImages, tvCopy, tvDiscountCode,
          txtProductDescription, txtProductTitle, txtReadMore, txtValid);
    }
    // id is the last ID assigned before the break, which is the first absent view. For example,
    // with tv_copy absent the message names tv_copy even if later views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
