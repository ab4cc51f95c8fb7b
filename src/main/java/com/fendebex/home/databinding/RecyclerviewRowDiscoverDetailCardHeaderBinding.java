/*
 * Binds the recyclerview_row_discover_detail_card_header layout: a LinearLayout root with a nested
 * LinearLayout group, a cover ImageView and two TextViews. It requires the same four ids as the
 * header2 binding but not btn_newsletter. So a view that passes header2's bind also passes this
 * one, while the reverse can throw. Both inflate overloads feed bind, which resolves the children
 * in a fixed order and throws on the first one missing.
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
      @NonNull ImageView imgDiscoverDetailCardCover,
      @NonNull TextView txtDiscoverDetailCardDesc,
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
    // No parent: the root is left detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardHeaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the LinearLayout root that bind casts; attaching in this
    // call would return the parent instead.
    View root = inflater.inflate(R.layout.recyclerview_row_discover_detail_card_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the break leaves it on the first missing child; checks run
    // group, cover, description, title.
    missingId: {
      id = R.id.headerCallToActionButtonGroup;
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

      // Reached only when all four lookups returned non-null, which is what lets the constructor's
      // parameters be @NonNull.
      return new RecyclerviewRowDiscoverDetailCardHeaderBinding((LinearLayout) rootView,
          headerCallToActionButtonGroup, imgDiscoverDetailCardCover, txtDiscoverDetailCardDesc,
          txtDiscoverDetailCardTitle);
    }
    // The resource name of the missing id, in the package:type/entry form that getResourceName
    // returns, becomes the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
