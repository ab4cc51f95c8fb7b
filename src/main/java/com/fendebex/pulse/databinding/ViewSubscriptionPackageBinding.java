/*
 * Wraps an inflated subscription-package row. It inflates the row layout or takes an existing
 * view, looks up eight required child views by id, and holds them in public final fields for
 * callers to fill in. Both inflate overloads end in bind, which is the only place a binding is
 * built, so every instance has all of its views non-null. A missing child makes bind fail with the
 * resource name of the first id it could not find.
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

import com.fendebex.pulse.R;

public final class ViewSubscriptionPackageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView discountBadgeTextView;

  @NonNull
  public final FrameLayout discountBadgeView;

  @NonNull
  public final TextView discountPriceTextView;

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

  private ViewSubscriptionPackageBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView discountBadgeTextView, @NonNull FrameLayout discountBadgeView,
      @NonNull TextView discountPriceTextView, @NonNull TextView originPriceTextView,
      @NonNull RelativeLayout packageParentView, @NonNull RadioButton radioButton,
      @NonNull View spaceDiscountBadgeView, @NonNull TextView trialDurationTextView) {
    this.rootView = rootView;
    this.discountBadgeTextView = discountBadgeTextView;
    this.discountBadgeView = discountBadgeView;
    this.discountPriceTextView = discountPriceTextView;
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
  public static ViewSubscriptionPackageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSubscriptionPackageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout params. Attaching is
    // done by addView below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.view_subscription_package, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSubscriptionPackageBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before looking it up, so after a break the variable still holds the
    // id of the first missing view, and later views are not checked.
    missingId: {
      id = R.id.discountBadgeTextView;
      TextView discountBadgeTextView = ViewBindings.findChildViewById(rootView, id);
      if (discountBadgeTextView == null) {
        break missingId;
      }

      id = R.id.discountBadgeView;
      FrameLayout discountBadgeView = ViewBindings.findChildViewById(rootView, id);
      if (discountBadgeView == null) {
        break missingId;
      }

      id = R.id.discountPriceTextView;
      TextView discountPriceTextView = ViewBindings.findChildViewById(rootView, id);
      if (discountPriceTextView == null) {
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

      // Casting the root throws ClassCastException if bind is given a view that is not a
      // RelativeLayout, even when every child is found.
      return new ViewSubscriptionPackageBinding((RelativeLayout) rootView, discountBadgeTextView,
          discountBadgeView, discountPriceTextView, originPriceTextView, packageParentView,
          radioButton, spaceDiscountBadgeView, trialDurationTextView);
    }
    // For example, if only discountPriceTextView is missing, id is R.id.discountPriceTextView and
    // getResourceName returns its package:id/discountPriceTextView form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
