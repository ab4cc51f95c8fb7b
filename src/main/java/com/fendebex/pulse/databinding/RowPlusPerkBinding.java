/*
 * Binds the row_plus_perk layout, a ConstraintLayout row with a perk icon and a perk title.
 * inflate builds the row and passes it to bind. bind finds iv_row_perk and then perkTitleTextView,
 * and builds the binding only when both are present.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowPlusPerkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivRowPerk;

  @NonNull
  public final TextView perkTitleTextView;

  private RowPlusPerkBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivRowPerk,
      @NonNull TextView perkTitleTextView) {
    this.rootView = rootView;
    this.ivRowPerk = ivRowPerk;
    this.perkTitleTextView = perkTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowPlusPerkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowPlusPerkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so inflate returns the row, not parent. The manual addView gives the
    // same placement, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.row_plus_perk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowPlusPerkBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress. A missing perkTitleTextView leaves id at
    // R.id.perkTitleTextView, and the thrown message names that resource.
    missingId: {
      id = R.id.iv_row_perk;
      ImageView ivRowPerk = ViewBindings.findChildViewById(rootView, id);
      if (ivRowPerk == null) {
        break missingId;
      }

      id = R.id.perkTitleTextView;
      TextView perkTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (perkTitleTextView == null) {
        break missingId;
      }

      return new RowPlusPerkBinding((ConstraintLayout) rootView, ivRowPerk, perkTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
