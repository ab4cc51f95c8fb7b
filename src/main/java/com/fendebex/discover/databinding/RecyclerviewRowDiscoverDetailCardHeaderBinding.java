/*
 * Binds R.layout.recyclerview_row_discover_detail_card_header, a LinearLayout root with a button
 * group, a cover image and two TextViews. inflate builds the tree and passes it to bind; bind also
 * accepts a tree inflated elsewhere. bind finds the four children in a fixed order and builds the
 * binding only when all exist. This binding makes the same lookups as
 * RecyclerviewRowDiscoverDetailCardHeader2Binding, minus btn_newsletter, so a header2 layout would
 * also bind here.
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

public final class RecyclerviewRowDiscoverDetailCardHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerCallToActionButtonGroup;

  @NonNull
  public final ImageView imgDiscoverDetailCardCover;

  @NonNull
  public final TextView txtDiscoverDetailCardDesc;

  @NonNull
  public final TextView txtDiscoverDetailCardTitle;

  private RecyclerviewRowDiscoverDetailCardHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout headerCallToActionButtonGroup,
      @NonNull ImageView imgDiscoverDetailCardCover, @NonNull TextView txtDiscoverDetailCardDesc,
      @NonNull TextView txtDiscoverDetailCardTitle) {
    this.rootView = rootView;
    this.headerCallToActionButtonGroup = headerCallToActionButtonGroup;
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
  public static RecyclerviewRowDiscoverDetailCardHeaderBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardHeaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the new LinearLayout itself for bind; passing parent
    // still gives it matching layout params.
    View root = inflater.inflate(R.layout.recyclerview_row_discover_detail_card_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.headerCallToActionButtonGroup;
      // The group is searched first; if it is absent, the error names
      // headerCallToActionButtonGroup even if the other three are also absent.
      LinearLayout headerCallToActionButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (headerCallToActionButtonGroup == null) {
        break missingId;
      }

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

      // Reached only after four successful lookups; a root that is not a LinearLayout throws
      // ClassCastException.
      return new RecyclerviewRowDiscoverDetailCardHeaderBinding((LinearLayout) rootView,
          headerCallToActionButtonGroup, imgDiscoverDetailCardCover, txtDiscoverDetailCardDesc,
          txtDiscoverDetailCardTitle);
    }
    // If, say, only the description is absent, id is R.id.txt_discover_detail_card_desc, the title
    // is never searched, and that resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
