/*
 * Binds R.layout.recyclerview_row_discover_detail_card_app, whose root is a ScrollView, and
 * exposes one ImageView and seven TextViews found beneath it. inflate creates the tree from the
 * layout and passes it to bind; bind also accepts a tree already inflated elsewhere. bind searches
 * for the eight children in a fixed order and stops at the first that is absent, naming it in a
 * NullPointerException. A partial binding is therefore never built. All fields are final and are
 * set once in the private constructor.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;

public final class RecyclerviewRowDiscoverDetailCardAppBinding implements ViewBinding {
  /**
   * Held as ScrollView because bind casts the root to that type; getRoot returns this same
   * instance.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView imgDiscoverDetailCardFooter;

  @NonNull
  public final TextView txtDiscoverDetailCardFooterSubtitle;

  @NonNull
  public final TextView txtDiscoverDetailCardFooterText;

  @NonNull
  public final TextView txtDiscoverDetailCardFooterTitle;

  @NonNull
  public final TextView txtDiscoverDetailCardSectionTitle;

  @NonNull
  public final TextView txtDiscoverDetailCardSubtitle1;

  @NonNull
  public final TextView txtDiscoverDetailCardSubtitle2;

  @NonNull
  public final TextView txtDiscoverDetailCardSubtitle3;

  private RecyclerviewRowDiscoverDetailCardAppBinding(@NonNull ScrollView rootView,
      @NonNull ImageView imgDiscoverDetailCardFooter,
      @NonNull TextView txtDiscoverDetailCardFooterSubtitle,
      @NonNull TextView txtDiscoverDetailCardFooterText,
      @NonNull TextView txtDiscoverDetailCardFooterTitle,
      @NonNull TextView txtDiscoverDetailCardSectionTitle,
      @NonNull TextView txtDiscoverDetailCardSubtitle1,
      @NonNull TextView txtDiscoverDetailCardSubtitle2,
      @NonNull TextView txtDiscoverDetailCardSubtitle3) {
    this.rootView = rootView;
    this.imgDiscoverDetailCardFooter = imgDiscoverDetailCardFooter;
    this.txtDiscoverDetailCardFooterSubtitle = txtDiscoverDetailCardFooterSubtitle;
    this.txtDiscoverDetailCardFooterText = txtDiscoverDetailCardFooterText;
    this.txtDiscoverDetailCardFooterTitle = txtDiscoverDetailCardFooterTitle;
    this.txtDiscoverDetailCardSectionTitle = txtDiscoverDetailCardSectionTitle;
    this.txtDiscoverDetailCardSubtitle1 = txtDiscoverDetailCardSubtitle1;
    this.txtDiscoverDetailCardSubtitle2 = txtDiscoverDetailCardSubtitle2;
    this.txtDiscoverDetailCardSubtitle3 = txtDiscoverDetailCardSubtitle3;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardAppBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes from the XML have no container to resolve
    // against and are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardAppBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false even when a parent is given: the inflater then returns the inflated
    // ScrollView rather than the parent, and bind needs that root.
    View root = inflater.inflate(R.layout.recyclerview_row_discover_detail_card_app, parent, false);
    if (attachToParent) {
      // Only reached with attachToParent true, where a null parent throws at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowDiscoverDetailCardAppBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.img_discover_detail_card_footer;
      // findChildViewById looks only under rootView's children, so an ID placed on the ScrollView
      // itself would not be found.
      ImageView imgDiscoverDetailCardFooter = ViewBindings.findChildViewById(rootView, id);
      if (imgDiscoverDetailCardFooter == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_card_footer_subtitle;
      TextView txtDiscoverDetailCardFooterSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardFooterSubtitle == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_card_footer_text;
      TextView txtDiscoverDetailCardFooterText = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardFooterText == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_card_footer_title;
      TextView txtDiscoverDetailCardFooterTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardFooterTitle == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_card_section_title;
      TextView txtDiscoverDetailCardSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardSectionTitle == null) {
        break missingId;
      }

      // The numbered subtitles are checked in order 1, 2, 3. If only _2 is absent, _1 succeeds, _2
      // breaks out, and _3 is never searched.
      id = R.id.txt_discover_detail_card_subtitle_1;
      TextView txtDiscoverDetailCardSubtitle1 = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardSubtitle1 == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_card_subtitle_2;
      TextView txtDiscoverDetailCardSubtitle2 = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardSubtitle2 == null) {
        break missingId;
      }

      id = R.id.txt_discover_detail_card_subtitle_3;
      TextView txtDiscoverDetailCardSubtitle3 = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverDetailCardSubtitle3 == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; a root that is not a ScrollView throws
      // ClassCastException here.
      return new RecyclerviewRowDiscoverDetailCardAppBinding((ScrollView) rootView,
          imgDiscoverDetailCardFooter, txtDiscoverDetailCardFooterSubtitle,
          txtDiscoverDetailCardFooterText, txtDiscoverDetailCardFooterTitle,
          txtDiscoverDetailCardSectionTitle, txtDiscoverDetailCardSubtitle1,
          txtDiscoverDetailCardSubtitle2, txtDiscoverDetailCardSubtitle3);
    }
    // id is the last ID tried, which is the missing one. If the footer image is missing, the
    // message is "Missing required view with ID: " followed by a name like
    // package:id/img_discover_detail_card_footer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
