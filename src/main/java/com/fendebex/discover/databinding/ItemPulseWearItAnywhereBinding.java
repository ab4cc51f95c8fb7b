/*
 * Wraps the views of the item_pulse_wear_it_anywhere layout, a ConstraintLayout holding one image
 * view and one text view, so callers reach them through typed fields instead of repeated lookups.
 * Both inflate overloads build the view tree and hand it to bind. bind finds each required child
 * by ID and builds the holder, and it can also be called directly on a view tree inflated
 * elsewhere.
 */
package com.fendebex.discover.databinding;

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

import com.fendebex.discover.R;

public final class ItemPulseWearItAnywhereBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivPulseDetailWearItAnyWhere;

  @NonNull
  public final TextView tvPulseDetailWearItAnyWhere;

  /**
   * Private so that instances come only from bind, which has already checked that every view
   * passed in is non-null.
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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPulseWearItAnywhereBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the root. The parent is still passed so that
    // its layout parameters are applied, and attaching is done separately below.
    View root = inflater.inflate(R.layout.item_pulse_wear_it_anywhere, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPulseWearItAnywhereBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out with id still set to the view that was not
    // found, so the code after the block can name it.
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

      return new ItemPulseWearItAnywhereBinding((ConstraintLayout) rootView,
          ivPulseDetailWearItAnyWhere, tvPulseDetailWearItAnyWhere);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
