/*
 * Binds R.layout.recyclerview_row_discover_detail_card_header2, a LinearLayout root with a button,
 * a button group, a cover image and two TextViews. inflate builds the tree and passes it to bind,
 * which finds each child by ID before the private constructor stores them as final fields.
 * RecyclerviewRowDiscoverDetailCardHeaderBinding looks up the same group, cover, description and
 * title IDs. This binding adds btn_newsletter and checks it first, so the two layouts must keep
 * those shared IDs for both bindings to succeed.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;

public final class RecyclerviewRowDiscoverDetailCardHeader2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNewsletter;

  @NonNull
  public final LinearLayout headerCallToActionButtonGroup;

  @NonNull
  public final ImageView imgDiscoverDetailCardCover;

  @NonNull
  public final TextView txtDiscoverDetailCardDesc;

  @NonNull
  public final TextView txtDiscoverDetailCardTitle;

  private RecyclerviewRowDiscoverDetailCardHeader2Binding(@NonNull LinearLayout rootView,
      @NonNull Button btnNewsletter, @NonNull LinearLayout headerCallToActionButtonGroup,
      @NonNull ImageView imgDiscoverDetailCardCover, @NonNull TextView txtDiscoverDetailCardDesc,
      @NonNull TextView txtDiscoverDetailCardTitle) {
    this.rootView = rootView;
    this.btnNewsletter = btnNewsletter;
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
  public static RecyclerviewRowDiscoverDetailCardHeader2Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardHeader2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false returns the inflated LinearLayout rather than the parent while still using
    // parent for layout params; the addView below attaches only on request.
    View root = inflater.inflate(R.layout.recyclerview_row_discover_detail_card_header2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardHeader2Binding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      // Checked first, so a layout missing both the button and the group reports btn_newsletter,
      // not the group.
      id = R.id.btn_newsletter;
      Button btnNewsletter = ViewBindings.findChildViewById(rootView, id);
      if (btnNewsletter == null) {
        break missingId;
      }

      // This ID is camelCase in the layout, so R.id keeps that exact spelling rather than the
      // snake_case used by the others.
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

      // The LinearLayout cast throws ClassCastException if the layout's root is any other type.
      return new RecyclerviewRowDiscoverDetailCardHeader2Binding((LinearLayout) rootView,
          btnNewsletter, headerCallToActionButtonGroup, imgDiscoverDetailCardCover,
          txtDiscoverDetailCardDesc, txtDiscoverDetailCardTitle);
    }
    // id names the failed lookup. For example, with the button and group present but no cover
    // image, the message ends with a name of the form package:id/img_discover_detail_card_cover.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
