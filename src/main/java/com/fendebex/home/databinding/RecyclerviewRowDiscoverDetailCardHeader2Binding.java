/*
 * Binds the recyclerview_row_discover_detail_card_header2 layout: a LinearLayout root with a
 * Button, a nested LinearLayout group, an ImageView and two TextViews, each required. It needs the
 * same child ids as RecyclerviewRowDiscoverDetailCardHeaderBinding plus btn_newsletter, which is
 * checked first. Inflation ends in bind, which stops at the first missing id and throws, so a
 * returned instance never holds a null field.
 */
package com.fendebex.home.databinding;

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

import com.fendebex.home.R;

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
      @NonNull ImageView imgDiscoverDetailCardCover,
      @NonNull TextView txtDiscoverDetailCardDesc,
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
    // Inflating with attach false returns the layout root itself, which bind casts to
    // LinearLayout. When attachment is requested, it happens through addView on a parent that must
    // then be non-null.
    View root = inflater.inflate(R.layout.recyclerview_row_discover_detail_card_header2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardHeader2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // btn_newsletter is looked up before the ids shared with the other header binding, so a view
      // that has only those shared ids fails here, with the error naming btn_newsletter.
      id = R.id.btn_newsletter;
      Button btnNewsletter = ViewBindings.findChildViewById(rootView, id);
      if (btnNewsletter == null) {
        break missingId;
      }

      // This id is camelCase, unlike the snake_case ids around it; the other header binding looks
      // up the same id.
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

      return new RecyclerviewRowDiscoverDetailCardHeader2Binding((LinearLayout) rootView,
          btnNewsletter, headerCallToActionButtonGroup, imgDiscoverDetailCardCover,
          txtDiscoverDetailCardDesc, txtDiscoverDetailCardTitle);
    }
    // Turns the saved id into its resource name for the message. For example, a missing
    // txt_discover_detail_card_title throws only after the four earlier lookups have succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
