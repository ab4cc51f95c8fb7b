/*
 * Binds R.layout.recyclerview_row_discover_detail_card_image, a LinearLayout root holding a cover
 * ImageView and title and description TextViews. inflate builds the tree and passes it to bind,
 * which looks up all three children in a fixed order before the private constructor stores them.
 * These three IDs are also required by both detail card header bindings, so any layout that
 * satisfies those bindings satisfies this one too.
 */
package com.fendebex.discover.databinding;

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

import com.fendebex.discover.R;

public final class RecyclerviewRowDiscoverDetailCardImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgDiscoverDetailCardCover;

  @NonNull
  public final TextView txtDiscoverDetailCardDesc;

  @NonNull
  public final TextView txtDiscoverDetailCardTitle;

  private RecyclerviewRowDiscoverDetailCardImageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgDiscoverDetailCardCover, @NonNull TextView txtDiscoverDetailCardDesc,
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
    // Attach false returns the inflated root, not the parent, while parent still sizes its layout
    // params; attaching is done below if requested.
    View root = inflater.inflate(R.layout.recyclerview_row_discover_detail_card_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardImageBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.img_discover_detail_card_cover;
      // Looks only beneath the root's children; a null result skips the remaining lookups and goes
      // to the error path.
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

      // The LinearLayout cast throws ClassCastException for a root of another type, after all
      // three lookups have passed.
      return new RecyclerviewRowDiscoverDetailCardImageBinding((LinearLayout) rootView,
          imgDiscoverDetailCardCover, txtDiscoverDetailCardDesc, txtDiscoverDetailCardTitle);
    }
    // With the cover found but no description, id is R.id.txt_discover_detail_card_desc and the
    // message ends with a name like package:id/txt_discover_detail_card_desc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
