/*
 * Inflates the item_pulse_wear_it_anywhere layout, or wraps an existing view, and keeps typed
 * references to its ConstraintLayout root, one image view and one text view. Both inflate
 * overloads end in bind, which looks up each child by id. It then either builds the holder or
 * throws an exception naming the first id it could not find.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.home.R;

public final class ItemPulseWearItAnywhereBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivPulseDetailWearItAnyWhere;

  @NonNull
  public final TextView tvPulseDetailWearItAnyWhere;

  /**
   * Private, so every instance comes from bind after both child lookups have succeeded.
   */
  private ItemPulseWearItAnywhereBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivPulseDetailWearItAnyWhere,
      @NonNull TextView tvPulseDetailWearItAnyWhere) {
    this.rootView = rootView;
    this.ivPulseDetailWearItAnyWhere = ivPulseDetailWearItAnyWhere;
    this.tvPulseDetailWearItAnyWhere = tvPulseDetailWearItAnyWhere;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPulseWearItAnywhereBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPulseWearItAnywhereBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the root still takes its layout params from
    // the parent. addView below attaches it only when asked, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_pulse_wear_it_anywhere, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPulseWearItAnywhereBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that, after a break, it still holds the id of the view
    // that was not found.
    missingId: {
      id = R.id.iv_pulse_detail_wear_it_any_where;
      AppCompatImageView ivPulseDetailWearItAnyWhere = ViewBindings.findChildViewById(rootView, id);
      if (ivPulseDetailWearItAnyWhere == null) {
        break missingId;
      }

      id = R.id.tv_pulse_detail_wear_it_any_where;
      TextView tvPulseDetailWearItAnyWhere = ViewBindings.findChildViewById(rootView, id);
      if (tvPulseDetailWearItAnyWhere == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ItemPulseWearItAnywhereBinding((ConstraintLayout) rootView,
          ivPulseDetailWearItAnyWhere, tvPulseDetailWearItAnyWhere);
    }
    // Reached only by a break: getResourceName turns the numeric id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
