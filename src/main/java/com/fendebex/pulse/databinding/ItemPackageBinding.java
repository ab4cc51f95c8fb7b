/*
 * Wraps an inflated item_package layout and holds typed references to its seven named child views,
 * so callers can reach them without doing their own lookups. Callers either use one of the two
 * inflate overloads, which both end in bind, or pass an already inflated view straight to bind.
 * bind looks up each child by id in a fixed order and builds the binding only when all of them are
 * found. The first missing view stops the whole bind with an exception that names its resource id.
 * The root must be a RelativeLayout, because bind casts it.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;

public final class ItemPackageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialTextView discountBadgeTextView;

  @NonNull
  public final FrameLayout discountBadgeView;

  @NonNull
  public final TextView originPriceTextView;

  @NonNull
  public final RelativeLayout packageParentView;

  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final View spaceDiscountBadgeView;

  @NonNull
  public final TextView trialDurationTextView;

  private ItemPackageBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialTextView discountBadgeTextView, @NonNull FrameLayout discountBadgeView,
      @NonNull TextView originPriceTextView, @NonNull RelativeLayout packageParentView,
      @NonNull RadioButton radioButton, @NonNull View spaceDiscountBadgeView,
      @NonNull TextView trialDurationTextView) {
    this.rootView = rootView;
    this.discountBadgeTextView = discountBadgeTextView;
    this.discountBadgeView = discountBadgeView;
    this.originPriceTextView = originPriceTextView;
    this.packageParentView = packageParentView;
    this.radioButton = radioButton;
    this.spaceDiscountBadgeView = spaceDiscountBadgeView;
    this.trialDurationTextView = trialDurationTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPackageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so no parent layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPackageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This call always inflates with attachToRoot false and attaches separately below, so bind
    // receives the item view itself; passing true here would make inflate return the parent
    // instead.
    View root = inflater.inflate(R.layout.item_package, parent, false);
    if (attachToParent) {
      // Attaching needs a non-null parent; a null parent with attachToParent true throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPackageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A labelled block: any failed lookup breaks out with id still holding the missing view's id,
    // which skips the return and falls through to the exception below.
    missingId: {
      id = R.id.discountBadgeTextView;
      MaterialTextView discountBadgeTextView = ViewBindings.findChildViewById(rootView, id);
      if (discountBadgeTextView == null) {
        break missingId;
      }

      id = R.id.discountBadgeView;
      FrameLayout discountBadgeView = ViewBindings.findChildViewById(rootView, id);
      if (discountBadgeView == null) {
        break missingId;
      }

      id = R.id.originPriceTextView;
      TextView originPriceTextView = ViewBindings.findChildViewById(rootView, id);
      if (originPriceTextView == null) {
        break missingId;
      }

      id = R.id.packageParentView;
      RelativeLayout packageParentView = ViewBindings.findChildViewById(rootView, id);
      if (packageParentView == null) {
        break missingId;
      }

      id = R.id.radioButton;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.spaceDiscountBadgeView;
      View spaceDiscountBadgeView = ViewBindings.findChildViewById(rootView, id);
      if (spaceDiscountBadgeView == null) {
        break missingId;
      }

      id = R.id.trialDurationTextView;
      TextView trialDurationTextView = ViewBindings.findChildViewById(rootView, id);
      if (trialDurationTextView == null) {
        break missingId;
      }

      // Reached only when all seven lookups found their views; a root that is not a RelativeLayout
      // throws ClassCastException here rather than the missing-view message.
      return new ItemPackageBinding((RelativeLayout) rootView, discountBadgeTextView,
          discountBadgeView, originPriceTextView, packageParentView, radioButton,
          spaceDiscountBadgeView, trialDurationTextView);
    }
    // getResourceName turns the int id into its readable resource name, so a missing radio button
    // is reported by its radioButton entry instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
