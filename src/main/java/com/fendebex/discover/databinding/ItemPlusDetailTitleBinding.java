/*
 * Gives typed access to the root ConstraintLayout of the item_plus_detail_title layout and its
 * three children line, loutLogo and tv_plus_deal_guide. inflate builds the tree and hands it to
 * bind, which returns a binding only when all three children are found.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;

public final class ItemPlusDetailTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View line;

  @NonNull
  public final LinearLayout loutLogo;

  @NonNull
  public final TextView tvPlusDealGuide;

  private ItemPlusDetailTitleBinding(@NonNull ConstraintLayout rootView, @NonNull View line,
      @NonNull LinearLayout loutLogo, @NonNull TextView tvPlusDealGuide) {
    this.rootView = rootView;
    this.line = line;
    this.loutLogo = loutLogo;
    this.tvPlusDealGuide = tvPlusDealGuide;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlusDetailTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned unattached and without a container's layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlusDetailTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_plus_detail_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlusDetailTitleBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.line;
      // R.id.line is the same ID the ItemPlusDetailBinding layout uses. Lookups search only under
      // this rootView, so the two layouts do not interfere.
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.loutLogo;
      LinearLayout loutLogo = ViewBindings.findChildViewById(rootView, id);
      if (loutLogo == null) {
        break missingId;
      }

      id = R.id.tv_plus_deal_guide;
      TextView tvPlusDealGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvPlusDealGuide == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other type throws
      // ClassCastException.
      return new ItemPlusDetailTitleBinding((ConstraintLayout) rootView, line, loutLogo,
          tvPlusDealGuide);
    }
    // For example, if loutLogo is absent, id is R.id.loutLogo here and the exception message ends
    // with that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
