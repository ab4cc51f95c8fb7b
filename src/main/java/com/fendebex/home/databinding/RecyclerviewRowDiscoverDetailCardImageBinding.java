/*
 * Binds the recyclerview_row_discover_detail_card_image layout: a LinearLayout root with one
 * ImageView and two TextViews. These are the same cover, description and title ids the header
 * bindings require, without the button group. Either inflate overload leads to bind, which returns
 * a complete binding or throws naming the first missing id.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.home.R;

public final class RecyclerviewRowDiscoverDetailCardImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgDiscoverDetailCardCover;

  @NonNull
  public final TextView txtDiscoverDetailCardDesc;

  @NonNull
  public final TextView txtDiscoverDetailCardTitle;

  /**
   * Only bind calls this, after every lookup has succeeded.
   */
  private RecyclerviewRowDiscoverDetailCardImageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgDiscoverDetailCardCover,
      @NonNull TextView txtDiscoverDetailCardDesc,
      @NonNull TextView txtDiscoverDetailCardTitle) {
    this.rootView = rootView;
    this.imgDiscoverDetailCardCover = imgDiscoverDetailCardCover;
    this.txtDiscoverDetailCardDesc = txtDiscoverDetailCardDesc;
    this.txtDiscoverDetailCardTitle = txtDiscoverDetailCardTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardImageBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardImageBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in the inflater call so the result is the layout root; when
    // attachToParent is set, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.recyclerview_row_discover_detail_card_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardImageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run cover, description, title. For example, with both description and title absent,
    // id stops at txt_discover_detail_card_desc, and that is the one reported.
    missingId: {
      id = R.id.img_discover_detail_card_cover;
      ImageView imgDiscoverDetailCardCover = ViewBindings.findChildViewById(rootView, id);
      if (imgDiscoverDetailCardCover == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_card_desc;
      TextView txtDiscoverDetailCardDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardDesc == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_card_title;
      TextView txtDiscoverDetailCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all three children
      // were found.
      return new RecyclerviewRowDiscoverDetailCardImageBinding((LinearLayout) rootView,
          imgDiscoverDetailCardCover, txtDiscoverDetailCardDesc, txtDiscoverDetailCardTitle);
    }
    // Converts the failing id to its resource name and throws NullPointerException instead of
    // returning a partly filled binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
